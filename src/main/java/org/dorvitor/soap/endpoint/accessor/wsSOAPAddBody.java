package org.dorvitor.soap.endpoint.accessor;

import java.io.StringReader;

import org.dorvitor.layer0.nkf.INKFRequestContext;
import org.dorvitor.soap.util.Utils;
import org.dorvitor.xml.util.XMLUtils;
import org.dorvitor.xml.xda.DOMXDA;
import org.w3c.dom.Document;

/*
 * A request is received to add an element (given in arg:body) to the Body element of arg:message (a SOAP message). 
 * The Body is either added as an element of the Envelope element, or inserted into an already existing Body element
 */
public class wsSOAPAddBody extends wsProcessSOAPMessagePart
{

    public wsSOAPAddBody()
    {
        this.declareThreadSafe();
    }

    /*
     * Here we deal with the insertion of the body. To do the insertion we will use
     * a trick of inserting the XML of the Body into the XML document and the loading
     * as an XDA.  Whilst this carries a performance penalty there is the benefit that
     * we don't need to mess around with the DOM or XDA directly.  Just manipulating 
     * XML documents. Best done for complex tasks.
     */
    @Override
    public void onSource(INKFRequestContext context) throws Exception
    {
        Document d = (Document)context.source("arg:message" , Document.class);
        DOMXDA dx = new DOMXDA(d, false);
        String soapNS = d.getDocumentElement().getNamespaceURI();
        
        boolean SOAP11;
        // Only the SOAP 1.1 envelope namespace counts as 1.1. Every other namespace is handled as
        // 1.2, both for the namespace check and for the Body element that gets created.
        if (soapNS.equals("http://schemas.xmlsoap.org/soap/envelope/"))
        {
            SOAP11 = true;
        }
        else
        {
            SOAP11 = false;
        }
        
        String envPrefix = dx.getPrefix(soapNS);
        DOMXDA message = new DOMXDA(d, true);
        
        // Obtain the root element of the arg:body document
        Document bodyDOM = (Document)context.source("arg:body",Document.class);
        String namespaceName = bodyDOM.getDocumentElement().getNamespaceURI();

        // Raise an exception if a namespace can not be identified for the body part on SOAP 1.1.
        if(namespaceName == null && SOAP11)
        {
            throw new Exception("SOAP 1.1 body part must have a namespace");
        }
        
        // If the Body element does not already exist then add it
        DOMXDA body = new DOMXDA(bodyDOM);
        // Without an existing Body, a new empty one is appended at the end of Envelope, and the
        // new part is then placed inside it.
        if(!message.isTrue(Utils.replacePrefix("/$1:Envelope/$1:Body",envPrefix)))
        {
            if (SOAP11)
            {
                DOMXDA temp = new DOMXDA(XMLUtils.parse(new StringReader(
                        "<"+envPrefix+":Body xmlns:"+envPrefix+"=\""+"http://schemas.xmlsoap.org/soap/envelope/"+"\" />")), false);
                message.append(temp, "/", Utils.replacePrefix("/$1:Envelope", envPrefix));
            }
            else
            {
                DOMXDA temp = new DOMXDA(XMLUtils.parse(new StringReader(
                        "<"+envPrefix+":Body xmlns:"+envPrefix+"=\""+"http://www.w3.org/2003/05/soap-envelope"+"\" />")), false);
                message.append(temp, "/", Utils.replacePrefix("/$1:Envelope", envPrefix));
            }
        }
        
        // The Body element exists. Append the incoming document to the existing Body element
        message.append(body, "/", "/" + envPrefix + ":Envelope/" + envPrefix + ":Body");
        
        context.createResponseFrom(message.getDocument());
    }
}
