/*
 * Stand-in for the DorviTor host's start. It does the host's part and no more:
 *   request IDENTIFIER [NAME=IDENTIFIER ...]  boots the kernel, issues one SOURCE request with those
 *                                             arguments by reference and prints the result;
 *   serve PORT ZONE...                        serves HttpSoapBridge with those zones on 127.0.0.1,
 *                                             over a delegate space whose echo answers soapMessage:.*
 */
package org.dorvitor.standin;

import java.util.Arrays;

import org.dorvitor.layer0.meta.ISpaceElements;
import org.dorvitor.layer0.nkf.INKFRequest;
import org.dorvitor.layer0.nkf.INKFRequestContext;
import org.dorvitor.layer0.nkf.INKFRequestReadOnly;
import org.dorvitor.module.standard.endpoint.ConfiguredOverlayImpl;
import org.dorvitor.soap.endpoint.server.HttpSoapBridge;
import org.dorvitor.urii.IMetaRepresentation;
import org.dorvitor.urii.impl.DorviTorException;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

import com.sun.net.httpserver.HttpServer;

public class Launcher
{
	public static void main(String[] aArgs)
	{
		try
		{
			Kernel kernel = new Kernel();
			String[] rest = Arrays.copyOfRange(aArgs, 2, aArgs.length);
			if (aArgs[0].equals("serve"))
			{
				HttpServer server = serve(kernel, Integer.parseInt(aArgs[1]), rest);
				System.out.println("Serving on http://127.0.0.1:" + server.getAddress().getPort());
			}
			else
			{
				Object result = request(kernel, aArgs[1], rest);
				if (result != null)
				{
					System.out.println(text(result));
				}
			}
		}
		catch (Exception e)
		{
			String id = e instanceof DorviTorException ? "[" + ((DorviTorException) e).getId() + "] " : "";
			System.err.println(id + (e.getMessage() == null ? e.toString() : e.getMessage()));
			System.exit(1);
		}
	}

	public static Object request(Kernel aKernel, String aIdentifier, String... aArguments) throws Exception
	{
		RequestContext context = new RequestContext(aKernel, new Request("launcher:"), null, null);
		INKFRequest request = context.createRequest(aIdentifier);
		for (String argument : aArguments)
		{
			int equals = argument.indexOf('=');
			request.addArgument(argument.substring(0, equals), argument.substring(equals + 1));
		}
		return context.issueRequest(request);
	}

	/** A Document or bytes as XML text, anything else as its text. */
	public static String text(Object aResult) throws Exception
	{
		return String.valueOf(aResult instanceof Node || aResult instanceof byte[] ? Kernel.convert(aResult, String.class) : aResult);
	}

	public static HttpServer serve(Kernel aKernel, int aPort, String... aZones) throws Exception
	{
		StringBuilder config = new StringBuilder("<config>");
		for (String zone : aZones)
		{
			config.append("<zone>").append(zone).append("</zone>");
		}
		Request parameters = new Request("launcher:");
		parameters.addArgumentByValue("config", config.append("</config>").toString());
		RequestContext context = new RequestContext(aKernel, parameters, null, null);
		HttpSoapBridge bridge = new HttpSoapBridge();
		bridge.init(context, aResolution -> aResolution.getRequestToResolve().getIdentifier().matches("soapMessage:.*") ? Launcher::echo : null);
		ConfiguredOverlayImpl.IConfig zones = bridge.getConfig();
		ISpaceElements elements = zones.getElements(context);
		for (int i = 0; i < elements.size(); i++)
		{
			IMetaRepresentation meta = zones.getElementMeta(elements.getIdentifier(i).toString());
			System.out.println(meta.getName() + ": " + meta.getDescription());
		}
		return HttpTransport.start(aKernel, bridge, aPort);
	}

	/** Echoes arg:message, or answers a new SOAP 1.2 message where none is given, as for a GET. */
	private static void echo(INKFRequestContext aContext) throws Exception
	{
		INKFRequestReadOnly request = aContext.getThisRequest();
		System.out.println("echo " + request.getIdentifier() + " action " + request.getArgumentValue("action"));
		String message = request.argumentExists("message") ? "arg:message" : "active:wsNewSOAPMessage12";
		aContext.createResponseFrom(aContext.source(message, Document.class));
	}
}
