package org.dorvitor.soap.endpoint.accessor;

import java.io.StringReader;
import java.util.HashMap;

import org.dorvitor.layer0.meta.impl.IdentifierArgumentMetaImpl;
import org.dorvitor.layer0.nkf.INKFRequestContext;
import org.dorvitor.module.standard.endpoint.StandardAccessorImpl;
import org.dorvitor.soap.util.Utils;
import org.dorvitor.xml.util.XMLUtils;
import org.dorvitor.xml.xda.DOMXDA;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/*
 * Base class of functions that assist in adding, deleting and extracting SOAP message header and body elements.
 */
public class wsProcessSOAPMessagePart extends StandardAccessorImpl
{
    // Constants for the various active types that extend this verb
    private static final String ADD_HEADER    = "wsSOAPAddHeader";
    private static final String DELETE_HEADER = "wsSOAPDeleteHeader";
    private static final String ADD_BODY      = "wsSOAPAddBody";
    private static final String DELETE_BODY   = "wsSOAPDeleteBody";
    private static final String GET_HEADER    = "wsSOAPGetHeader";
    private static final String GET_BODY      = "wsSOAPGetBody";
    
    // Constants for modes of operation of wsProcessSOAPMessagePart
    private static final int ADD_HEADER_MODE    = 1;
    private static final int DELETE_HEADER_MODE = 2;
    private static final int ADD_BODY_MODE      = 3;
    private static final int DELETE_BODY_MODE   = 4;
    private static final int GET_HEADER_MODE     = 5;
    private static final int GET_BODY_MODE       = 6;

    /**
     * This map is static and shared by every instance. Each constructor call re-puts the same six
     * entries, so the contents stay the same.
     */
    private static HashMap mModes = new HashMap(6);
    
    public wsProcessSOAPMessagePart()
    {
        mModes.put(ADD_HEADER, new Integer(ADD_HEADER_MODE));
        mModes.put(DELETE_HEADER, new Integer(DELETE_HEADER_MODE));
        mModes.put(ADD_BODY, new Integer(ADD_BODY_MODE));
        mModes.put(DELETE_BODY, new Integer(DELETE_BODY_MODE));
        mModes.put(GET_HEADER, new Integer(GET_HEADER_MODE));
        mModes.put(GET_BODY, new Integer(GET_BODY_MODE));

        this.declareThreadSafe();
        // The optional namespace argument narrows the child-element match used by the delete and
        // get modes.
        this.declareArgument(new IdentifierArgumentMetaImpl("namespace", null, null));
    }

    public void onSource(INKFRequestContext context) throws Exception
    {
        Document d = (Document)context.source("arg:message" , Document.class);
        DOMXDA dx = new DOMXDA(d, false);
        String soapNS = d.getDocumentElement().getNamespaceURI();
        
        boolean SOAP11;
        // Only the SOAP 1.1 envelope namespace counts as 1.1. Any other root namespace is handled
        // as SOAP 1.2.
        if (soapNS.equals("http://schemas.xmlsoap.org/soap/envelope/"))
        {
            SOAP11 = true;
        }
        else
        {
            SOAP11 = false;
        }
        
        // Paths are built with the message's own envelope prefix, so they resolve against the
        // prefixes declared in the document.
        String envPrefix = dx.getPrefix(soapNS);
        Object key = context.getThisRequest().getArgumentValue("activeType");
        // An activeType missing from mModes gives null here, and the switch below then throws a
        // NullPointerException.
        Integer mode = (Integer)mModes.get(key);
        // Edits are made through this writable view of the message, while dx above is read-only
        // and is only used to look up the prefix.
        DOMXDA message = new DOMXDA(d, true);
        
        switch(mode.intValue())
        {
            // In this mode, the header element (in arg:header) is appended to header of the message
            // SOAP's mustUnderstand attribute is set to "true" (or "1" if this is a SOAP 1.1 message) if "mustUnderstand" is received as an argument
            case ADD_HEADER_MODE:
            {
                // Obtain the root element of the arg:header document
                Document headerDOM = (Document)context.source("arg:header", Document.class);
                String namespaceName = headerDOM.getDocumentElement().getNamespaceURI();
                
                // Raise an exception if a namespace can not be identified for the header.
                if(namespaceName == null)
                {
                    throw new Exception("SOAP header part must have a namespace");
                }
                
                String localName  = headerDOM.getDocumentElement().getLocalName();
                String prefixName = headerDOM.getDocumentElement().getPrefix();
                String fullName = null;
                
                // If a prefix is specified for the element then use it in the node test path that will execute on this XMLDocument
                if (prefixName != null)
                {
                    // fullName is the header's own qualified name, for example "ns:Token". With
                    // [last()] it is used below as a path step to reach the appended element when
                    // its attributes are set.
                    fullName = prefixName + ":" + localName;
                }
                else
                {
                    // An unprefixed element may sit in a default namespace, which a path step
                    // cannot name, so any element is matched and [last()] takes the appended one.
                    fullName = "*";
                }

                // If the Header element does not already exist then add it
                DOMXDA header = new DOMXDA(headerDOM);
                if (SOAP11)
                {
                    // A missing Header is created before Body, because in a SOAP envelope the
                    // Header must come before the Body.
                    if (!message.isTrue(Utils.replacePrefix("/$1:Envelope/$1:Header",envPrefix)))
                    {
                        DOMXDA temp = new DOMXDA(XMLUtils.parse(new StringReader(
                                "<"+envPrefix+":Header xmlns:"+envPrefix+"=\""+"http://schemas.xmlsoap.org/soap/envelope/"+"\" />")), false);
                        message.insertBefore(temp, "/", Utils.replacePrefix("/$1:Envelope/$1:Body",envPrefix));
                    }
                    
                    // The Header element exists. Append the incoming document to the existing Header element
                    message.append(header, "/", "/" + envPrefix + ":Envelope/" + envPrefix + ":Header");

                    // Set the value of the SOAP actor attribute
                    if (argExists(context, "actor"))
                    {
                        String actor = context.getThisRequest().getArgumentValue("actor");
                        // actor is a SOAP 1.1 attribute. The SOAP 1.2 branch sets role instead.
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
                    // mustUnderstand takes "1" in SOAP 1.1 and "true" in SOAP 1.2. Only the
                    // presence of the argument matters; its value is never read.
                    message.appendPath(Utils.replacePrefix("/$1:Envelope/$1:Header/",envPrefix) + fullName + "[last()]",
                            "@" + envPrefix + ":mustUnderstand", (SOAP11 ? "1" : "true"));
                }
                break;
            }

            // Remove the header element named by the incoming arg:header document
            case DELETE_HEADER_MODE:
            {
                String namespace = null;
                if (argExists(context, "namespace"))
                {
                    namespace = context.getThisRequest().getArgumentValue("namespace");
                }
                NodeList nl = message.getNodeList(Utils.replacePrefix("/$1:Envelope/$1:Header",envPrefix));
                Node n = message.getSingleNode(nl);

                Document header = (Document)context.source("arg:header",Document.class);
                // Only the local part of the name is used for the match, so a namespace argument
                // is needed to tell apart same-named entries from different namespaces.
                String name = new DOMXDA(header,false).eval("local-name(/*)");
                n = getChildNodeMatching(n, name, namespace);
                if(n == null)
                {
                    throw new Exception("Header entry not found");
                }
                n.getParentNode().removeChild(n);
                break;
            }         
            
            // In this mode, the body element (in arg:body) is appended to body of the message
            case ADD_BODY_MODE:
            {
                // Obtain the root element of the arg:body document
                Document bodyDOM = (Document)context.source("arg:body",Document.class);
                String namespaceName = bodyDOM.getDocumentElement().getNamespaceURI();

                // Raise an exception if a namespace can not be identified for the body part on SOAP 1.1.
                if(namespaceName == null && SOAP11)
                {
                    throw new Exception("SOAP 1.1 body part must have a namespace");
                }
                
                String localName  = bodyDOM.getDocumentElement().getLocalName();
                String prefixName = bodyDOM.getDocumentElement().getPrefix();
                String fullName = null;
                
                // If a prefix is specified for the element then use it in the node test path that will execute on this XMLDocument
                if (prefixName != null)
                {
                    fullName = prefixName + ":" + localName;
                }
                else
                {
                    fullName = localName;
                }

                // If the Body element does not already exist then add it
                DOMXDA body = new DOMXDA(bodyDOM);
                // When Body is missing it is appended as the last child of Envelope, which keeps
                // it after any Header.
                if(!message.isTrue(Utils.replacePrefix("/$1:Envelope/$1:Body",envPrefix)))
                {
                    if (SOAP11)
                    {
                        DOMXDA temp = new DOMXDA(XMLUtils.parse(new StringReader(
                                "<"+envPrefix+":Body xmlns:"+envPrefix+"=\""+"http://schemas.xmlsoap.org/soap/envelope/"+"\" />")), false);
                        message.append(temp, "/", Utils.replacePrefix("/$1:Envelope",envPrefix));
                    }
                    else
                    {
                        DOMXDA temp = new DOMXDA(XMLUtils.parse(new StringReader(
                                "<"+envPrefix+":Body xmlns:"+envPrefix+"=\""+"http://www.w3.org/2003/05/soap-envelope"+"\" />")), false);
                        message.append(temp, "/", Utils.replacePrefix("/$1:Envelope",envPrefix));
                    }
                }
                
                // The Body element exists. Append the incoming document to the existing Body element
                message.append(body, "/", "/" + envPrefix + ":Envelope/" + envPrefix + ":Body");
                break;
            }
            
            // Delete a body element from the message being transformed
            case DELETE_BODY_MODE:
            {
                String namespace = null;
                if (argExists(context, "namespace"))
                {
                    namespace = context.getThisRequest().getArgumentValue("namespace");
                }
                NodeList nl = message.getNodeList(Utils.replacePrefix("/$1:Envelope/$1:Body",envPrefix));
                Node n = message.getSingleNode(nl);

                Document body = (Document)context.source("arg:body",Document.class);
                String name = new DOMXDA(body,false).eval("local-name(/*)");
                n = getChildNodeMatching(n, name, namespace);
                if(n == null)
                {
                    throw new Exception("Body entry not found");
                }
                n.getParentNode().removeChild(n);
                break;
            }
            
            // Return the matching header element as a new document.
            // The inbound message remains unchanged
            case GET_HEADER_MODE:
            {
                String namespace = null;
                if (argExists(context, "namespace"))
                {
                    namespace = context.getThisRequest().getArgumentValue("namespace");
                }
                NodeList nl = message.getNodeList(Utils.replacePrefix("/$1:Envelope/$1:Header",envPrefix));
                Node n = message.getSingleNode(nl);

                Document header = (Document)context.source("arg:header", Document.class);
                String name = new DOMXDA(header,false).eval("local-name(/*)");
                n = getChildNodeMatching(n, name, namespace);
                if(n == null)
                {
                    throw new Exception("Header entry not found");
                }
                // The result is a new document built from the matched element, so the original
                // message is not changed.
                message = new DOMXDA(message.getFragment(n), true);
                break;
            }
            
            // Return the matching body element as a new document
            // The inbound message remains unchanged
            case GET_BODY_MODE:
            {
                String namespace = null;
                if (argExists(context, "namespace"))
                {
                    namespace = context.getThisRequest().getArgumentValue("namespace");
                }
                NodeList nl = message.getNodeList(Utils.replacePrefix("/$1:Envelope/$1:Body",envPrefix));
                Node n = message.getSingleNode(nl);

                Document body = (Document)context.source("arg:body", Document.class);
                String name = new DOMXDA(body,false).eval("local-name(/*)");
                n = getChildNodeMatching(n, name, namespace);
                if(n == null)
                {
                    throw new Exception("Body entry not found");
                }
                message = new DOMXDA(message.getFragment(n), true);
                break;
            }
            
            // This branch is never reached, because an unknown activeType has already failed at
            // mode.intValue().
            default:
        }
        context.createResponseFrom(message.getDocument());
    }
    
    /*
    * Return the child node of aParent that has the specified local name and namespace
    */
    protected Node getChildNodeMatching(Node aParent, String aLocalName, String aNamespaceName)
    {
        // The first matching element child wins, so later duplicates are left alone. Returns null
        // when nothing matches.
        Node n = null;
        NodeList nl = aParent.getChildNodes();
        for(int i = 0 ; i < nl.getLength() ; i++)
        {
            if(nl.item(i).getNodeType() == Node.ELEMENT_NODE)
            {
                Node m = nl.item(i);
                // When aNamespaceName is null, the match uses the local name only, and elements in
                // any namespace qualify.
                if(m.getLocalName().equals(aLocalName))
                {
                    if(aNamespaceName != null)
                    {
                        if(aNamespaceName.equals(m.getNamespaceURI()))
                        {
                            n = m;
                            break;
                        }
                    }
                    else
                    {
                        n = m;
                        break;
                    }
                }
            }
        }
        return n;
    }
    
    protected boolean argExists(INKFRequestContext context, String aArgument) throws Exception
    {
        return context.getThisRequest().argumentExists(aArgument);
    }    
}
