package org.dorvitor.soap.endpoint.accessor;

import org.dorvitor.layer0.meta.impl.IdentifierArgumentMetaImpl;
import org.dorvitor.layer0.nkf.INKFRequestContext;
import org.dorvitor.soap.util.Utils;
import org.dorvitor.xml.xda.DOMXDA;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/*
 * A request is received to remove the child element of the Body element that matches the supplied name of arg:body. 
 */
public class wsSOAPDeleteBody extends wsProcessSOAPMessagePart
{
    public wsSOAPDeleteBody()
    {
        this.declareThreadSafe();
        this.declareArgument(new IdentifierArgumentMetaImpl("namespace", null, null));
    }

    @Override
    public void onSource(INKFRequestContext context) throws Exception
    {
        Document d = (Document)context.source("arg:message" , Document.class);
        DOMXDA dx = new DOMXDA(d, false);
        String soapNS = d.getDocumentElement().getNamespaceURI();
        String envPrefix = dx.getPrefix(soapNS);
        DOMXDA message = new DOMXDA(d, true);
        
        String namespace = null;
        if (argExists(context, "namespace"))
        {
            namespace = context.getThisRequest().getArgumentValue("namespace");
        }
        
        NodeList nl = message.getNodeList(Utils.replacePrefix("/$1:Envelope/$1:Body",envPrefix));
        Node n = message.getSingleNode(nl);

        // The name of the body element to remove is the root element name of arg:body
        Document body = (Document)context.source("arg:body",Document.class);
        String name = new DOMXDA(body,false).eval("local-name(/*)");
        // The local name of arg:body's root is matched among Body's children, and when a namespace
        // argument is present it must match as well.
        n = getChildNodeMatching(n, name, namespace);

        // If nothing matches, n is null and this line throws a NullPointerException, not the "Body
        // entry not found" error that the shared base class raises.
        n.getParentNode().removeChild(n);
        context.createResponseFrom(message.getDocument());
    }
}
