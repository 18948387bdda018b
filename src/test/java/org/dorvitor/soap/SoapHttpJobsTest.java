/*
 * Exercises the SOAP HTTP binding end to end over a real HttpServer that serves two zones, the
 * literal res:/soap/echo and the pattern res:/svc/.*. Tests either post raw bodies with connect
 * and inspect status, content type and body, or issue active:SOAPHTTPBindingClient through the
 * kernel, which posts to that same server. The kernel, the sample envelopes and the request
 * helpers are static state shared with SoapMessageJobsTest. So the kernel must be booted before
 * the server is built on it, and the one server serves all tests until stop.
 */
package org.dorvitor.soap;

import static org.dorvitor.soap.SoapMessageJobsTest.ENV11;
import static org.dorvitor.soap.SoapMessageJobsTest.ENV12;
import static org.dorvitor.soap.SoapMessageJobsTest.FAULT11;
import static org.dorvitor.soap.SoapMessageJobsTest.assertFails;
import static org.dorvitor.soap.SoapMessageJobsTest.file;
import static org.dorvitor.soap.SoapMessageJobsTest.request;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.dorvitor.standin.Launcher;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/** The HTTP jobs end to end on 127.0.0.1: client, bridge and the launcher's echo service. */
public class SoapHttpJobsTest
{
	static HttpServer sServer;
	static String sBase;

	@BeforeClass
	public static void serve() throws Exception
	{
		// Called directly because SoapMessageJobsTest's @BeforeClass runs only for that class;
		// without it sKernel would still be null here.
		SoapMessageJobsTest.boot();
		sServer = Launcher.serve(SoapMessageJobsTest.sKernel, 0, "res:/soap/echo", "res:/svc/.*");
		// The base URL takes the port the server actually bound, read back from getAddress, since
		// 0 is what was asked for.
		sBase = "http://127.0.0.1:" + sServer.getAddress().getPort();
	}

	@AfterClass
	public static void stop()
	{
		// A delay of 0 stops the server without waiting for open exchanges to finish.
		sServer.stop(0);
	}

	/**
	 * With a body, setDoOutput and the write turn the request into a POST of the UTF-8 bytes; with
	 * null it stays a GET. The reply is only read when the caller asks for a code, type or stream.
	 */
	static HttpURLConnection connect(String aPath, String aBody) throws Exception
	{
		HttpURLConnection connection = (HttpURLConnection) new URL(sBase + aPath).openConnection();
		if (aBody != null)
		{
			connection.setDoOutput(true);
			try (OutputStream out = connection.getOutputStream())
			{
				out.write(aBody.getBytes("UTF-8"));
			}
		}
		return connection;
	}

	@Test
	public void clientThroughBridge() throws Exception
	{
		// The echo service reports each call on System.out, so the output is captured in an
		// autoflushing stream and restored in finally, even when an assertion fails.
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try
		{
			// The reply equals the sent envelope, so echo answers the message unchanged; the
			// second call targets /svc/a, which only the pattern zone matches.
			assertEquals(ENV11, request("active:SOAPHTTPBindingClient", "endpoint=" + sBase + "/soap/echo", "message=" + file(ENV11), "action=urn:x"));
			assertEquals(ENV12, request("active:SOAPHTTPBindingClient", "endpoint=" + sBase + "/svc/a", "message=" + file(ENV12), "action=urn:y"));
		}
		finally
		{
			System.setOut(out);
		}
		// The printed lines show the echo service sees the path as soapMessage:PATH together with
		// the SOAP action passed to the client.
		assertTrue(printed.toString(), printed.toString().contains("echo soapMessage:/soap/echo action urn:x"));
		assertTrue(printed.toString(), printed.toString().contains("echo soapMessage:/svc/a action urn:y"));
	}

	@Test
	public void faultReply() throws Exception
	{
		// A SOAP 1.1 fault posted raw is answered with 500 and text/xml, while a 1.2 envelope gets
		// application/soap+xml.
		HttpURLConnection connection = connect("/soap/echo", FAULT11);
		assertEquals(500, connection.getResponseCode());
		assertEquals("text/xml", connection.getContentType());
		// Despite the 500, the client answers the fault message rather than failing, which
		// wsHasSOAPFault then confirms.
		String reply = request("active:SOAPHTTPBindingClient", "endpoint=" + sBase + "/soap/echo", "message=" + file(FAULT11), "action=urn:x");
		assertEquals("true", request("active:wsHasSOAPFault", "message=" + file(reply)));
		assertEquals("application/soap+xml", connect("/soap/echo", ENV12).getContentType());
	}

	/** A failure in the delegate space reaches the HTTP caller as a failed request. */
	@Test
	public void delegateFailure() throws Exception
	{
		HttpURLConnection connection = connect("/soap/echo", "not xml");
		assertEquals(500, connection.getResponseCode());
		// On a 500 the reply text is on the error stream; it carries the XML parser's message for
		// the unparsable body.
		assertTrue(new String(connection.getErrorStream().readAllBytes(), "UTF-8").contains("Content is not allowed in prolog"));
	}

	@Test
	public void getAndPathsOutsideTheZones() throws Exception
	{
		HttpURLConnection connection = connect("/svc/a", null);
		assertEquals(200, connection.getResponseCode());
		// A GET on the pattern zone answers an empty SOAP 1.2 envelope, identical to what
		// wsNewSOAPMessage12 builds.
		assertEquals(request("active:wsNewSOAPMessage12"), new String(connection.getInputStream().readAllBytes(), "UTF-8"));
		// A zone must match the whole identifier.
		assertEquals(404, connect("/soap/echo/more", null).getResponseCode());
		// A path outside both zones is a 404 even with a valid envelope posted.
		assertEquals(404, connect("/other", ENV12).getResponseCode());
	}

	@Test
	public void clientChecksBeforePosting() throws Exception
	{
		// Both failures arise in the client's own checks: a 1.1 message needs an action, and an
		// Envelope in any other namespace is rejected.
		assertFails("No Action URI argument specified for SOAP 1.1 message", "active:SOAPHTTPBindingClient", "endpoint=" + sBase + "/soap/echo", "message=" + file(ENV11));
		assertFails("Envelope namespace does not conform to a supported SOAP version (1.1/1.2)", "active:SOAPHTTPBindingClient", "endpoint=" + sBase + "/soap/echo", "message=" + file("<a:Envelope xmlns:a=\"urn:a\"/>"));
	}
}
