package org.dorvitor.soap.endpoint.accessor;

import java.io.StringReader;

import org.dorvitor.layer0.nkf.INKFRequestContext;
import org.dorvitor.soap.util.Utils;
import org.dorvitor.xml.util.XMLUtils;
import org.dorvitor.xml.xda.DOMXDA;
import org.w3c.dom.Document;

/*
 * A request is received to add an element (given in arg:header) to the Header element of arg:message (a SOAP message). 
 * The Header is either added as an element of the Envelope element, or inserted into an already existing Header element
 */
public class wsSOAPAddHeader extends wsProcessSOAPMessagePart
{

    public wsSOAPAddHeader()
    {
        this.declareThreadSafe();
    }

    /*
     * Here we deal with the insertion of the header. To do the insertion we will use
     * a trick of inserting the XML of the Header into the XML document and the loading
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
        
        // Obtain the root element of the arg:header document
        Document headerDOM = (Document)context.source("arg:header", Document.class);
        
        String localName  = headerDOM.getDocumentElement().getLocalName();
        String prefixName = headerDOM.getDocumentElement().getPrefix();
        String fullName = null;
        
        // If a prefix is specified for the element then use it in the node test path that will execute on this XMLDocument
        if (prefixName != null)
        {
            // fullName is the qualified name of the appended element, for example "ns:Token".
            // With [last()] the attribute paths below find that element.
            fullName = prefixName + ":" + localName;
        }
        else
        {
            // A path step cannot name a default namespace, so any element is matched and
            // [last()] takes the appended one.
            fullName = "*";
        }

        // If the Header element does not already exist then add it
        DOMXDA header = new DOMXDA(headerDOM);
        if (SOAP11)
        {
            if (!message.isTrue(Utils.replacePrefix("/$1:Envelope/$1:Header",envPrefix)))
            {
                DOMXDA temp = new DOMXDA(XMLUtils.parse(new StringReader(
                        "<"+envPrefix+":Header xmlns:"+envPrefix+"=\""+"http://schemas.xmlsoap.org/soap/envelope/"+"\" />")), false);
                // The new Header goes before Body, because SOAP puts the Header first. This
                // assumes the message already has a Body.
                message.insertBefore(temp, "/", Utils.replacePrefix("/$1:Envelope/$1:Body",envPrefix));
            }
            
            // The Header element exists. Append the incoming document to the existing Header element
            message.append(header, "/", "/" + envPrefix + ":Envelope/" + envPrefix + ":Header");

            // Set the value of the SOAP actor attribute
            if (argExists(context, "actor"))
            {
                String actor = context.getThisRequest().getArgumentValue("actor");
                // actor is used for SOAP 1.1 and role for SOAP 1.2. The attribute takes the
                // envelope prefix of the message.
                message.appendPath(Utils.replacePrefix("/$1:Envelope/$1:Header/",envPrefix) + fullName + "[last()]",
                        "@" + envPrefix + ":actor", actor);
            }
        }
        else
        {
            if (!message.isTrue(Utils.replacePrefix("/$1:Envelope/$1:Header",envPrefix)))
            {
                DOMXDA temp = new DOMXDA(XMLUtils.parse(new StringReader(
                        "<"+envPrefix+":Header xmlns:"+envPrefix+"=\""+"http://www.w3.org/2003/05/soap-envelope"+"\" />")), false);
                message.insertBefore(temp, "/", Utils.replacePrefix("/$1:Envelope/$1:Body",envPrefix));
            }
            
            // The Header element exists. Append the incoming document to the existing Header element
            message.append(header, "/", "/" + envPrefix + ":Envelope/" + envPrefix + ":Header");

            // Set the value of the SOAP role attribute
            if (argExists(context, "role"))
            {
                String role = context.getThisRequest().getArgumentValue("role");
                message.appendPath(Utils.replacePrefix("/$1:Envelope/$1:Header/",envPrefix) + fullName + "[last()]",
                        "@" + envPrefix + ":role", role);
            }
        }
        
        // Set mustUnderstand if specified
        if (argExists(context, "mustUnderstand"))
        {
            // Only the presence of the mustUnderstand argument counts. The value written is "1"
            // for SOAP 1.1 and "true" for SOAP 1.2.
            message.appendPath(Utils.replacePrefix("/$1:Envelope/$1:Header/",envPrefix) + fullName + "[last()]",
                    "@" + envPrefix + ":mustUnderstand", (SOAP11 ? "1" : "true"));
        }

        context.createResponseFrom(message.getDocument());
    }
}
