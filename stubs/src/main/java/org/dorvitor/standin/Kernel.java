/*
 * Stand-in for the DorviTor host: a kernel that creates each accessor registered in module.xml once
 * and resolves SOURCE requests: in the spaces injected into the request's scope, then active:TYPE to
 * its accessor (with the argument activeType = TYPE), active:httpPost, arg: and param: to the
 * caller's arguments, res: to the classpath, file: to the file system and httpRequest: to the HTTP
 * exchange that the request comes from.
 */
package org.dorvitor.standin;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.dorvitor.layer0.nkf.INKFRequestContext;
import org.dorvitor.layer0.representation.IHDSNode;
import org.dorvitor.layer0.representation.IHDSNodeList;
import org.dorvitor.layer0.representation.impl.HDSBuilder;
import org.dorvitor.urii.IEndpoint;
import org.dorvitor.urii.ISpace;
import org.dorvitor.urii.impl.DorviTorException;
import org.dorvitor.xml.util.XMLUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Kernel
{
	private final Map<String, IEndpoint> mEndpoints = new HashMap<String, IEndpoint>();
	private final Logger mLogger = Logger.getLogger(Kernel.class.getName());

	public Kernel() throws Exception
	{
		mEndpoints.put("active:httpPost", this::httpPost);
		Document module = XMLUtils.parse(new InputStreamReader(Kernel.class.getResourceAsStream("/module.xml"), StandardCharsets.UTF_8));
		NodeList accessors = module.getElementsByTagName("accessor");
		for (int i = 0; i < accessors.getLength(); i++)
		{
			Element accessor = (Element) accessors.item(i);
			IEndpoint endpoint = (IEndpoint) Class.forName(accessor.getAttribute("class")).getDeclaredConstructor().newInstance();
			NodeList identifiers = accessor.getElementsByTagName("identifier");
			for (int j = 0; j < identifiers.getLength(); j++)
			{
				mEndpoints.put(identifiers.item(j).getTextContent(), endpoint);
			}
		}
	}

	/** The stand-in kernel is its own kernel context. */
	public Kernel getKernel()
	{
		return this;
	}

	public Logger getLogger()
	{
		return mLogger;
	}

	/** Issues aRequest for aCaller and answers its response, in the representation class that it asks for. */
	Response issue(RequestContext aCaller, Request aRequest) throws Exception
	{
		RequestContext context = new RequestContext(this, aRequest, aCaller, null);
		IEndpoint endpoint = null;
		for (ISpace space : aRequest.mScope)
		{
			if ((endpoint = space.resolve(context)) != null)
			{
				break;
			}
		}
		String identifier = aRequest.getIdentifier();
		if (endpoint == null && (endpoint = mEndpoints.get(identifier)) != null)
		{
			aRequest.addArgument("activeType", identifier.substring("active:".length()));
		}
		if (endpoint != null)
		{
			endpoint.onRequest(context);
		}
		else
		{
			context.createResponseFrom(sourceResource(context, identifier));
		}
		Response response = context.mResponse == null ? new Response(null, null) : context.mResponse;
		return new Response(convert(response.mRepresentation, aRequest.mRepresentationClass), response.mMimeType);
	}

	private Object sourceResource(RequestContext aContext, String aIdentifier) throws Exception
	{
		String path = aIdentifier.substring(aIdentifier.indexOf(':') + 1);
		if (aIdentifier.startsWith("arg:") || aIdentifier.startsWith("param:"))
		{
			// The argument of the caller's request: the object itself, or its identifier sourced in
			// the context that issued that request.
			Request owner = aContext.mCaller.mRequest;
			if (owner.mValues.containsKey(path))
			{
				return owner.mValues.get(path);
			}
			if (owner.getArgumentValue(path) != null)
			{
				return aContext.mCaller.mCaller.source(owner.getArgumentValue(path), null);
			}
		}
		else if (aIdentifier.startsWith("res:"))
		{
			try (InputStream in = Kernel.class.getResourceAsStream(path))
			{
				if (in != null)
				{
					return in.readAllBytes();
				}
			}
		}
		else if (aIdentifier.startsWith("file:"))
		{
			return Files.readAllBytes(Paths.get(path));
		}
		else if (aIdentifier.startsWith("httpRequest:") && aContext.getCall() != null)
		{
			return aContext.getCall().source(path);
		}
		throw new DorviTorException("NotFound", "No endpoint resolves " + aIdentifier);
	}

	/** Bytes or a String become a Document or a tree of names and values; a Document becomes a String. */
	static Object convert(Object aRepresentation, Class<?> aClass) throws Exception
	{
		if (aClass == null || aRepresentation == null || aClass.isInstance(aRepresentation))
		{
			return aRepresentation;
		}
		Object representation = aRepresentation instanceof byte[] ? new String((byte[]) aRepresentation, StandardCharsets.UTF_8) : aRepresentation;
		if (representation instanceof Node && aClass == String.class)
		{
			return XMLUtils.serialize((Node) representation);
		}
		if (representation instanceof String && (aClass == Document.class || aClass == IHDSNode.class))
		{
			representation = XMLUtils.parse(new StringReader((String) representation));
		}
		if (representation instanceof Document && aClass == IHDSNode.class)
		{
			representation = HDSBuilder.fromXML(((Document) representation).getDocumentElement());
		}
		if (!aClass.isInstance(representation))
		{
			throw new Exception("Cannot convert " + aRepresentation.getClass().getName() + " to " + aClass.getName());
		}
		return representation;
	}

	/**
	 * active:httpPost POSTs the XML text of arg:body to the url argument, with each child of the
	 * by-value headers argument as a request header, and answers the reply's body with its
	 * Content-Type, also when the status is 500.
	 */
	private void httpPost(INKFRequestContext aContext) throws Exception
	{
		String url = aContext.getThisRequest().getArgumentValue("url");
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		IHDSNodeList headers = ((IHDSNode) aContext.source("arg:headers", IHDSNode.class)).getChildren();
		for (int i = 0; i < headers.size(); i++)
		{
			connection.setRequestProperty(headers.get(i).getName(), String.valueOf(headers.get(i).getValue()));
		}
		String body = (String) aContext.source("arg:body", String.class);
		try (OutputStream out = connection.getOutputStream())
		{
			out.write(body.getBytes(StandardCharsets.UTF_8));
		}
		int code = connection.getResponseCode();
		if (code >= 400 && code != 500)
		{
			throw new DorviTorException("HTTP" + code, "HTTP " + code + " from " + url);
		}
		try (InputStream in = code == 500 ? connection.getErrorStream() : connection.getInputStream())
		{
			aContext.createResponseFrom(in.readAllBytes()).setMimeType(connection.getContentType());
		}
	}
}
