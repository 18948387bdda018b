/*
 * Returns one child of the SOAP Body in arg:message as a document of its own. The child is chosen
 * by the local name of arg:body's root element together with the optional namespace argument,
 * through getChildNodeMatching from the parent class.
 */
package org.dorvitor.soap.endpoint.accessor;

import org.dorvitor.layer0.meta.impl.IdentifierArgumentMetaImpl;
import org.dorvitor.layer0.nkf.INKFRequestContext;
import org.dorvitor.soap.util.Utils;
import org.dorvitor.xml.xda.DOMXDA;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class wsSOAPGetBody extends wsProcessSOAPMessagePart {

	public wsSOAPGetBody() {
		declareThreadSafe();
		// namespace is optional; when it is absent, null is passed on to the match.
		declareArgument(new IdentifierArgumentMetaImpl("namespace", null, null));
	}

	@Override
	public void onSource(INKFRequestContext aContext) throws Exception {
		Document d = (Document) aContext.source("arg:message", Document.class);
		DOMXDA dx = new DOMXDA(d, false);
		String soapNS = d.getDocumentElement().getNamespaceURI();
		String envPrefix = dx.getPrefix(soapNS);

		// A second DOMXDA over the same document, built with true, does the selection and the
		// fragment extraction.
		DOMXDA message = new DOMXDA(d, true);
		String namespace = null;
		if (argExists(aContext, "namespace")) {
			namespace = aContext.getThisRequest().getArgumentValue("namespace");
		}
		NodeList nl = message.getNodeList(Utils.replacePrefix("/$1:Envelope/$1:Body", envPrefix));
		Node n = message.getSingleNode(nl);

		Document body = (Document) aContext.source("arg:body", Document.class);
		// local-name() gives the local name, without its prefix, of the root of arg:body. The
		// optional namespace argument is passed along with it.
		String name = new DOMXDA(body, false).eval("local-name(/*)");
		n = getChildNodeMatching(n, name, namespace);

		// The matched child becomes the root of the returned document.
		message = new DOMXDA(message.getFragment(n), true);
		aContext.createResponseFrom(message.getDocument());
	}

}
