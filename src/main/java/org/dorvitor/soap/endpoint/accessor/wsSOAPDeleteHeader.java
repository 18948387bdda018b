package org.dorvitor.soap.endpoint.accessor;

import org.dorvitor.layer0.meta.impl.IdentifierArgumentMetaImpl;
import org.dorvitor.layer0.nkf.INKFRequestContext;
import org.dorvitor.soap.util.Utils;
import org.dorvitor.xml.xda.DOMXDA;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/*
 * A request is received to remove the child element of the Header element that matches the supplied name of arg:header. 
 */
public class wsSOAPDeleteHeader extends wsProcessSOAPMessagePart
{
    public wsSOAPDeleteHeader()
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
        
        NodeList nl = message.getNodeList(Utils.replacePrefix("/$1:Envelope/$1:Header",envPrefix));
        Node n = message.getSingleNode(nl);

        // The name of the header element to remove is the root element name of arg:header
        Document header = (Document)context.source("arg:header",Document.class);
        String name = new DOMXDA(header,false).eval("local-name(/*)");
        // Matching goes by the local name of arg:header's root element, and the namespace is
        // checked only when the namespace argument is given.
        n = getChildNodeMatching(n, name, namespace);

        // If no child matches, n is null here and the call throws a NullPointerException. Only the
        // first matching entry is removed.
        n.getParentNode().removeChild(n);
        context.createResponseFrom(message.getDocument());
    }
}
