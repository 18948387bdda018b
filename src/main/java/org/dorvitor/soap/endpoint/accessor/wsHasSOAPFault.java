package org.dorvitor.soap.endpoint.accessor;

import org.dorvitor.layer0.nkf.INKFRequestContext;
import org.dorvitor.module.standard.endpoint.StandardAccessorImpl;
import org.dorvitor.soap.util.Utils;
import org.dorvitor.xml.xda.DOMXDA;
import org.w3c.dom.Document;

/*
 * A SOAP message contains a SOAP Fault if there is a Fault element which is a child of Body.
 */
public class wsHasSOAPFault extends StandardAccessorImpl
{
    public wsHasSOAPFault()
    {
        this.declareThreadSafe();
    }

    public void onSource(INKFRequestContext context) throws Exception
    {
        Document mdom = (Document)context.source("arg:message",Document.class);
        DOMXDA dx = new DOMXDA(mdom, false);
        String soapNS = dx.getDocument().getDocumentElement().getNamespaceURI();
        String envPrefix = dx.getPrefix(soapNS);
        // The Envelope prefix is taken from the message itself, so the path matches whatever
        // prefix the sender chose. The result is TRUE only when a Fault is a direct child of Body.
        context.createResponseFrom(Boolean.valueOf(dx.isTrue(Utils.replacePrefix("/$1:Envelope/$1:Body/$1:Fault",envPrefix))));
    }
}
