/*
 * Reads the SOAP message in arg:message and, when its Body holds a Fault, throws a
 * DorviTorException built from the fault code and the serialized Fault element. When there is no
 * Fault the method returns without creating a response. Only the SOAP 1.1 envelope namespace is
 * told apart; any other namespace takes the SOAP 1.2 path.
 */
package org.dorvitor.soap.endpoint.accessor;

import java.io.StringWriter;

import org.dorvitor.layer0.nkf.INKFRequestContext;
import org.dorvitor.module.standard.endpoint.StandardAccessorImpl;
import org.dorvitor.soap.util.Utils;
import org.dorvitor.urii.impl.DorviTorException;
import org.dorvitor.xml.xda.DOMXDA;
import org.w3c.dom.Document;

/*
 * If the SOAP message contains a Fault then throw a DorviTor exception 
 */
public class wsSOAPFaultToException extends StandardAccessorImpl {

	public wsSOAPFaultToException() {
		declareThreadSafe();
	}

	public void onSource(INKFRequestContext aContext) throws Exception {
		Document d = (Document) aContext.source("arg:message", Document.class);
		DOMXDA dx = new DOMXDA(d, false);
		String soapNS = d.getDocumentElement().getNamespaceURI();
		boolean SOAP11 = soapNS.equals("http://schemas.xmlsoap.org/soap/envelope/");

		String envPrefix = dx.getPrefix(soapNS);
		if (dx.isTrue(Utils.replacePrefix("/$1:Envelope/$1:Body/$1:Fault", envPrefix))) {
			String faultcode;
			if (SOAP11) {
				// In SOAP 1.1 the faultcode child carries no namespace, so only its ancestors take
				// the envelope prefix.
				faultcode = dx.getText(Utils.replacePrefix("/$1:Envelope/$1:Body/$1:Fault/faultcode", envPrefix), false);
			} else {
				faultcode = dx.getText(Utils.replacePrefix("/$1:Envelope/$1:Body/$1:Fault/$1:Code/$1:Value", envPrefix), false);
			}
			StringWriter sw = new StringWriter(1024);
			// The whole Fault element becomes the exception's detail text.
			dx.serialize(sw, Utils.replacePrefix("/$1:Envelope/$1:Body/$1:Fault", envPrefix), false);
			throw new DorviTorException(faultcode, sw.getBuffer().toString());
		}
	}
}
