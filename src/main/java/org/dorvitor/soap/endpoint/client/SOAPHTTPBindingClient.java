/*
 * Sends a SOAP message over HTTP POST. The SOAP version is taken from the envelope namespace of
 * arg:message, and from it the HTTP headers are built that carry the action the way that version
 * needs. The request goes to active:httpPost with the endpoint URL, the message, the headers and
 * any state or config arguments, and its response is returned unchanged.
 */
package org.dorvitor.soap.endpoint.client;

import org.dorvitor.layer0.meta.impl.IdentifierArgumentMetaImpl;
import org.dorvitor.layer0.nkf.INKFRequest;
import org.dorvitor.layer0.nkf.INKFRequestContext;
import org.dorvitor.layer0.representation.impl.HDSBuilder;
import org.dorvitor.module.standard.endpoint.StandardAccessorImpl;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class SOAPHTTPBindingClient extends StandardAccessorImpl
{
	/**
	 * Version tags compared only inside this class.
	 */
	private static final String	SOAP_1_1		= "SOAPv1.1";
	private static final String	SOAP_1_2		= "SOAPv1.2";
	private static final String	ARG_ENDPOINT	= "endpoint";
	private static final String	ARG_MESSAGE		= "message";
	private static final String	ARG_ACTION		= "action";

	public SOAPHTTPBindingClient()
	{
		declareThreadSafe();
		declareArgument(new IdentifierArgumentMetaImpl(ARG_ENDPOINT, null, null));
		declareArgument(new IdentifierArgumentMetaImpl(ARG_ACTION, null, null));
	}

	public void onSource(INKFRequestContext context) throws Exception
	{
		Document mdom = (Document) context.source("arg:" + ARG_MESSAGE, Document.class);
		Node n = mdom.getDocumentElement();
		String version = null;
		String envNamespace = n.getNamespaceURI();
		// Any namespace other than the 1.1 or 1.2 envelope fails before a request is sent.
		if (envNamespace.equals("http://schemas.xmlsoap.org/soap/envelope/"))
		{
			version = SOAP_1_1;
		}
		else if (envNamespace.equals("http://www.w3.org/2003/05/soap-envelope"))
		{
			version = SOAP_1_2;
		}
		else
		{
			throw new Exception("Envelope namespace does not conform to a supported SOAP version (1.1/1.2)");
		}

		String endpoint = context.getThisRequest().getArgumentValue(ARG_ENDPOINT);
		// action may be absent; only SOAP 1.1 requires it.
		String action = context.getThisRequest().getArgumentValue(ARG_ACTION);

		HDSBuilder headers = new HDSBuilder();
		if (version.equals(SOAP_1_1))
		{
			if (action == null)
			{
				throw new Exception("No Action URI argument specified for SOAP 1.1 message");
			}
			// SOAP 1.1 puts the action in a quoted SOAPAction header, so action urn:x is sent as
			// "urn:x" with the quotes.
			headers.addNode("SOAPAction", "\"" + action + "\"");
			headers.addNode("Content-Type", "text/xml");
			headers.addNode("Accept", "text/xml");
		}
		else if (version.equals(SOAP_1_2))
		{
			headers.addNode("Accept", "application/soap+xml text/xml");
			// SOAP 1.2 carries the action as a Content-Type parameter, so urn:x gives
			// application/soap+xml; action="urn:x", and with no action just application/soap+xml.
			StringBuffer contentType = new StringBuffer(100);
			contentType.append("application/soap+xml");

			if (action != null)
			{
				contentType.append("; action=\"");
				contentType.append(action);
				contentType.append("\"");
			}

			headers.addNode("Content-Type", contentType.toString());
		}

		INKFRequest req = context.createRequest("active:httpPost");
		req.addArgument("url", endpoint);
		// Passes on the message argument's own value rather than the Document parsed above.
		req.addArgument("body", context.getThisRequest().getArgumentValue(ARG_MESSAGE));
		if (context.getThisRequest().argumentExists("state"))
		{
			// state and config are forwarded as references to this request's arguments, and only
			// when present.
			req.addArgument("state", "arg:state");
		}
		if (context.getThisRequest().argumentExists("config"))
		{
			req.addArgument("config", "arg:config");
		}
		// Headers are built here and have no identifier of their own, so they go by value.
		req.addArgumentByValue("headers", headers.getRoot());
		context.createResponseFrom(context.issueRequestForResponse(req));
	}
}
