package org.dorvitor.soap.endpoint.accessor;

import org.dorvitor.layer0.nkf.INKFRequestContext;
import org.dorvitor.module.standard.endpoint.StandardAccessorImpl;
import org.w3c.dom.Document;

/*
 * A request is received for a SOAPMessage. 
 * Endeavour to return a template of a SOAP message to that which was requested.
 * If the request does not specify a particular version then return a 
 * SOAP message in the version specified by the initial request.
 */
public class wsNewSOAPMessage extends StandardAccessorImpl
{
    // URIs to resources that contain SOAP messages that have neutral content
    private static final String SOAP_11_MESSAGE_TEMPLATE_URI = "res:/org/dorvitor/soap/resources/SOAPMessage11.xml";
    private static final String SOAP_12_MESSAGE_TEMPLATE_URI = "res:/org/dorvitor/soap/resources/SOAPMessage12.xml";

    public wsNewSOAPMessage()
    {
        this.declareThreadSafe();
    }

    public void onSource(INKFRequestContext context) throws Exception
    {
        String type = context.getThisRequest().getArgumentValue("activeType");
        String messageTemplateURI = null;
        // Any other activeType leaves the template URI null, and the source call below is then
        // made with null.
        if(type.equals("wsNewSOAPMessage11"))
        {
            messageTemplateURI = SOAP_11_MESSAGE_TEMPLATE_URI;
        }
        else if(type.equals("wsNewSOAPMessage12"))
        {
            messageTemplateURI = SOAP_12_MESSAGE_TEMPLATE_URI;
        }
        else if(type.equals("wsNewSOAPMessage"))
        {
            // With no explicit version, the version is taken from the namespace of the arg:message
            // root element.
            Document message = (Document)context.source("arg:message",Document.class);
            String soapNS = message.getDocumentElement().getNamespaceURI();
            // Only the SOAP 1.1 envelope namespace selects the 1.1 template. Any other namespace,
            // including a wrong one or none, gets the 1.2 template.
            if ("http://schemas.xmlsoap.org/soap/envelope/".equals(soapNS))
            {
                messageTemplateURI = SOAP_11_MESSAGE_TEMPLATE_URI;
            }
            else
            {
                messageTemplateURI = SOAP_12_MESSAGE_TEMPLATE_URI;
            }
        }
        
        // The template resource is returned as sourced, with no changes, so callers get neutral
        // content for the chosen version.
        Object message = context.source(messageTemplateURI, Document.class);
        context.createResponseFrom(message);
    }
}
