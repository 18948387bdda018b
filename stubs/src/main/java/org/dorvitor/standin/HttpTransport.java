/*
 * Stand-in for the DorviTor host's HTTP transport, on the JDK's com.sun.net.httpserver, bound to
 * 127.0.0.1: each exchange becomes a SOURCE request res: + path issued into the overlay. An
 * identifier that the overlay does not resolve answers 404, and a failed request answers 500 with
 * the exception's text.
 */
package org.dorvitor.standin;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.dorvitor.module.standard.endpoint.ConfiguredOverlayImpl;
import org.dorvitor.urii.impl.DorviTorException;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class HttpTransport implements HttpHandler
{
	private final Kernel mKernel;
	private final ConfiguredOverlayImpl mOverlay;

	private HttpTransport(Kernel aKernel, ConfiguredOverlayImpl aOverlay)
	{
		mKernel = aKernel;
		mOverlay = aOverlay;
	}

	public static HttpServer start(Kernel aKernel, ConfiguredOverlayImpl aOverlay, int aPort) throws IOException
	{
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", aPort), 0);
		server.createContext("/", new HttpTransport(aKernel, aOverlay));
		server.start();
		return server;
	}

	public void handle(HttpExchange aExchange) throws IOException
	{
		Call call = new Call(aExchange);
		RequestContext context = new RequestContext(mKernel, new Request("res:" + aExchange.getRequestURI().getPath()), null, call);
		byte[] body = new byte[0];
		try
		{
			if (mOverlay.resolve(context) == null)
			{
				call.mCode = 404;
			}
			else
			{
				mOverlay.onRequest(context);
				if (context.mResponse == null)
				{
					call.mCode = 500;
				}
				else
				{
					body = ((String) Kernel.convert(context.mResponse.mRepresentation, String.class)).getBytes(StandardCharsets.UTF_8);
					if (context.mResponse.mMimeType != null)
					{
						aExchange.getResponseHeaders().set("Content-Type", context.mResponse.mMimeType);
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			call.mCode = 500;
			body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
		}
		aExchange.sendResponseHeaders(call.mCode, body.length == 0 ? -1 : body.length);
		try (OutputStream out = aExchange.getResponseBody())
		{
			out.write(body);
		}
	}

	/** One HTTP exchange: it answers httpRequest:/method, /header/NAME and /body, and takes httpResponse:/code. */
	static class Call
	{
		private final HttpExchange mExchange;
		private final byte[] mBody;
		int mCode = 200;

		Call(HttpExchange aExchange) throws IOException
		{
			mExchange = aExchange;
			mBody = aExchange.getRequestBody().readAllBytes();
		}

		Object source(String aPath) throws Exception
		{
			if (aPath.equals("/method"))
			{
				return mExchange.getRequestMethod();
			}
			if (aPath.startsWith("/header/"))
			{
				return mExchange.getRequestHeaders().getFirst(aPath.substring("/header/".length()));
			}
			if (aPath.equals("/body"))
			{
				return mBody;
			}
			throw new DorviTorException("NotFound", "No endpoint resolves httpRequest:" + aPath);
		}
	}
}
