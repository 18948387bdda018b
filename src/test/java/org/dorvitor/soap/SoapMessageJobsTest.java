/*
 * Checks each SOAP message job by issuing its active: identifier through Launcher.request on a
 * Kernel built once for the class. Message and part arguments are file: identifiers of temporary
 * files that file() writes, and every argument is given as a name=value string. Results are
 * compared as text, either exactly or by the fragment that the job should have produced. The
 * sample envelopes and the helpers file, request and assertFails are package-visible statics that
 * SoapHttpJobsTest reuses, and all of them depend on boot having set sKernel.
 */
package org.dorvitor.soap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;

import org.dorvitor.standin.Kernel;
import org.dorvitor.standin.Launcher;
import org.dorvitor.urii.impl.DorviTorException;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The message jobs, issued as the launcher issues them: through module.xml and the stand-in
 * kernel, with arguments by reference.
 */
public class SoapMessageJobsTest
{
	/**
	 * ENV11 holds one header entry and one body entry, so the add, get and delete jobs each have
	 * an entry to meet or to append after.
	 */
	static final String ENV11 = "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Header><t:Token xmlns:t=\"urn:t\">abc</t:Token></soap:Header><soap:Body><m:Get xmlns:m=\"urn:m\">1</m:Get></soap:Body></soap:Envelope>";
	static final String ENV12 = "<env:Envelope xmlns:env=\"http://www.w3.org/2003/05/soap-envelope\"><env:Body><m:Get xmlns:m=\"urn:m\">1</m:Get></env:Body></env:Envelope>";
	static final String FAULT11 = "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><soap:Fault><faultcode>soap:Client</faultcode><faultstring>bad</faultstring></soap:Fault></soap:Body></soap:Envelope>";
	static final String FAULT12 = "<env:Envelope xmlns:env=\"http://www.w3.org/2003/05/soap-envelope\"><env:Body><env:Fault><env:Code><env:Value>env:Sender</env:Value></env:Code></env:Fault></env:Body></env:Envelope>";
	/**
	 * TOKEN and GET are written exactly as the entries appear inside ENV11 and ENV12, so a fetched
	 * entry can be compared as a whole string.
	 */
	static final String TOKEN = "<t:Token xmlns:t=\"urn:t\">abc</t:Token>";
	static final String GET = "<m:Get xmlns:m=\"urn:m\">1</m:Get>";

	static Kernel sKernel;

	@BeforeClass
	public static void boot() throws Exception
	{
		// Each call makes a fresh Kernel; SoapHttpJobsTest calls this too, replacing any kernel
		// made before it.
		sKernel = new Kernel();
	}

	/** Writes aXML to a file and answers its file: identifier. */
	static String file(String aXML) throws Exception
	{
		// The file is removed when the JVM exits, and writeString writes UTF-8 by default.
		File file = File.createTempFile("soap", ".xml");
		file.deleteOnExit();
		Files.writeString(file.toPath(), aXML);
		return "file:" + file.getPath();
	}

	static String request(String aIdentifier, String... aArguments) throws Exception
	{
		return Launcher.text(Launcher.request(sKernel, aIdentifier, aArguments));
	}

	/**
	 * fail throws an AssertionError, which catch (Exception) does not catch, so a request that
	 * succeeds still fails the test; any exception must carry exactly aMessage.
	 */
	static void assertFails(String aMessage, String aIdentifier, String... aArguments) throws Exception
	{
		try
		{
			request(aIdentifier, aArguments);
			fail("no exception");
		}
		catch (Exception e)
		{
			assertEquals(aMessage, e.getMessage());
		}
	}

	@Test
	public void newMessage() throws Exception
	{
		assertEquals("<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body/></soap:Envelope>", request("active:wsNewSOAPMessage11"));
		assertEquals("<env:Envelope xmlns:env=\"http://www.w3.org/2003/05/soap-envelope\"><env:Body/></env:Envelope>", request("active:wsNewSOAPMessage12"));
		// Given a message, wsNewSOAPMessage answers an empty envelope of that message's SOAP
		// version, dropping its Header and Body entries.
		assertEquals(request("active:wsNewSOAPMessage11"), request("active:wsNewSOAPMessage", "message=" + file(ENV11)));
		assertEquals(request("active:wsNewSOAPMessage12"), request("active:wsNewSOAPMessage", "message=" + file(ENV12)));
	}

	@Test
	public void addHeader() throws Exception
	{
		// The attributes go on the added entry, not on the same-named entry before it.
		String result = request("active:wsSOAPAddHeader", "message=" + file(ENV11), "header=" + file("<t:Token xmlns:t=\"urn:t\"/>"), "actor=urn:a", "mustUnderstand=1");
		// The new Token goes after the existing one, with actor and mustUnderstand written in the
		// 1.1 envelope's prefix and with mustUnderstand kept as 1.
		assertTrue(result, result.contains("<soap:Header>" + TOKEN + "<t:Token xmlns:t=\"urn:t\" soap:actor=\"urn:a\" soap:mustUnderstand=\"1\"/></soap:Header>"));
		// A 1.2 message with no Header gets one, before its Body; the entry is in a default namespace.
		result = request("active:wsSOAPAddHeader", "message=" + file(ENV12), "header=" + file("<Id xmlns=\"urn:h\"/>"), "role=urn:r", "mustUnderstand=1");
		// In 1.2, role takes the place of actor and mustUnderstand=1 is written as true; the
		// expected text also fixes mustUnderstand before role.
		assertTrue(result, result.contains("<env:Header><Id xmlns=\"urn:h\" env:mustUnderstand=\"true\" env:role=\"urn:r\"/></env:Header><env:Body>"));
	}

	@Test
	public void addBody() throws Exception
	{
		String result = request("active:wsSOAPAddBody", "message=" + file(ENV12), "body=" + file("<n:Put xmlns:n=\"urn:n\"/>"));
		// The new part is appended after the existing Get, as the last child of the Body.
		assertTrue(result, result.contains("1</m:Get><n:Put xmlns:n=\"urn:n\"/></env:Body>"));
	}

	/** The entries are named with a prefix, as a SOAP entry usually is. */
	@Test
	public void deleteHeaderAndBody() throws Exception
	{
		// Deleting the only header entry leaves an empty Header element rather than removing it.
		String result = request("active:wsSOAPDeleteHeader", "message=" + file(ENV11), "header=" + file("<t:Token xmlns:t=\"urn:t\"/>"));
		assertTrue(result, result.contains("<soap:Header/>"));
		// The same deletion works when the namespace is given outright alongside the part.
		result = request("active:wsSOAPDeleteBody", "message=" + file(ENV11), "body=" + file("<m:Get xmlns:m=\"urn:m\"/>"), "namespace=urn:m");
		assertTrue(result, result.contains("<soap:Body/>"));
	}

	/** The entries are named with a prefix, as a SOAP entry usually is. */
	@Test
	public void getHeaderAndBody() throws Exception
	{
		assertEquals(TOKEN, request("active:wsSOAPGetHeader", "message=" + file(ENV11), "header=" + file("<t:Token xmlns:t=\"urn:t\"/>")));
		// Matching goes by namespace and local name: the x prefix differs, yet with
		// namespace=urn:t the entry is found and answered with its own t prefix.
		assertEquals(TOKEN, request("active:wsSOAPGetHeader", "message=" + file(ENV11), "header=" + file("<x:Token xmlns:x=\"urn:t\"/>"), "namespace=urn:t"));
		assertEquals(GET, request("active:wsSOAPGetBody", "message=" + file(ENV12), "body=" + file("<m:Get xmlns:m=\"urn:m\"/>")));
		assertEquals(GET, request("active:wsSOAPGetBody", "message=" + file(ENV12), "body=" + file("<m:Get xmlns:m=\"urn:m\"/>"), "namespace=urn:m"));
	}

	@Test
	public void hasFault() throws Exception
	{
		assertEquals("true", request("active:wsHasSOAPFault", "message=" + file(FAULT12)));
		assertEquals("false", request("active:wsHasSOAPFault", "message=" + file(ENV12)));
	}

	@Test
	public void faultToException() throws Exception
	{
		// Each pair couples a fault with the id expected on the exception, which is the fault code
		// as written, prefix included; the message must contain the fault's XML.
		for (String[] fault : new String[][] { { FAULT11, "soap:Client" }, { FAULT12, "env:Sender" } })
		{
			try
			{
				request("active:wsSOAPFaultToException", "message=" + file(fault[0]));
				fail("no exception");
			}
			catch (DorviTorException e)
			{
				assertEquals(fault[1], e.getId());
				assertTrue(e.getMessage(), e.getMessage().contains("Fault>"));
			}
		}
		// Launcher.request is used directly because a message without a fault makes the job answer
		// null instead of throwing.
		assertNull(Launcher.request(sKernel, "active:wsSOAPFaultToException", "message=" + file(ENV11)));
	}

	@Test
	public void partChecks() throws Exception
	{
		// A header entry with no namespace is rejected, here in a 1.2 message; the body check
		// names SOAP 1.1 in its message.
		assertFails("SOAP header part must have a namespace", "active:wsSOAPAddHeader", "message=" + file(ENV12), "header=" + file("<Id/>"));
		assertFails("SOAP 1.1 body part must have a namespace", "active:wsSOAPAddBody", "message=" + file(ENV11), "body=" + file("<Put/>"));
		// An explicit namespace is used for the lookup even though TOKEN itself is in urn:t, so
		// nothing matches.
		assertFails("Header entry not found", "active:wsSOAPGetHeader", "message=" + file(ENV11), "header=" + file(TOKEN), "namespace=urn:other");
		// Put does not occur in ENV11's Body, so deleting it fails rather than answering the
		// message unchanged.
		assertFails("Body entry not found", "active:wsSOAPDeleteBody", "message=" + file(ENV11), "body=" + file("<m:Put xmlns:m=\"urn:m\"/>"));
	}
}
