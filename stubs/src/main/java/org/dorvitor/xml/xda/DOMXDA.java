/*
 * Stand-in for the DorviTor host's XML library: reads and edits a DOM document through XPath, on
 * the JDK's javax.xml. A path may use every prefix declared anywhere in the document.
 */
package org.dorvitor.xml.xda;

import java.io.Writer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.namespace.NamespaceContext;
import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.dorvitor.xml.util.XMLUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DOMXDA
{
	private final Document mDocument;

	public DOMXDA(Document aDocument)
	{
		this(aDocument, false);
	}

	/** A writable DOMXDA works on a copy, so the document that it is given is not changed. */
	public DOMXDA(Document aDocument, boolean aWritable)
	{
		mDocument = aWritable ? (Document) aDocument.cloneNode(true) : aDocument;
	}

	public Document getDocument()
	{
		return mDocument;
	}

	public String getPrefix(String aNamespace)
	{
		return mDocument.getDocumentElement().lookupPrefix(aNamespace);
	}

	public boolean isTrue(String aPath) throws Exception
	{
		return (Boolean) evaluate(aPath, XPathConstants.BOOLEAN);
	}

	public String eval(String aPath) throws Exception
	{
		return (String) evaluate(aPath, XPathConstants.STRING);
	}

	/** The flag is not used by this stand-in. */
	public String getText(String aPath, boolean aFlag) throws Exception
	{
		return eval(aPath);
	}

	public NodeList getNodeList(String aPath) throws Exception
	{
		return (NodeList) evaluate(aPath, XPathConstants.NODESET);
	}

	public Node getSingleNode(NodeList aNodes)
	{
		return aNodes.item(0);
	}

	/** A new document rooted at a copy of the node. */
	public Document getFragment(Node aNode) throws Exception
	{
		Document fragment = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		fragment.appendChild(fragment.importNode(aNode, true));
		return fragment;
	}

	public void append(DOMXDA aSource, String aSourcePath, String aTargetPath) throws Exception
	{
		node(aTargetPath).appendChild(copy(aSource, aSourcePath));
	}

	public void insertBefore(DOMXDA aSource, String aSourcePath, String aTargetPath) throws Exception
	{
		Node target = node(aTargetPath);
		target.getParentNode().insertBefore(copy(aSource, aSourcePath), target);
	}

	/** Sets the attribute aAttribute, given as @prefix:name, on the element at aPath. */
	public void appendPath(String aPath, String aAttribute, String aValue) throws Exception
	{
		String name = aAttribute.substring(1);
		String prefix = name.substring(0, name.indexOf(':'));
		((Element) node(aPath)).setAttributeNS(namespaces().get(prefix), name, aValue);
	}

	/** The flag is not used by this stand-in. */
	public void serialize(Writer aWriter, String aPath, boolean aFlag) throws Exception
	{
		aWriter.write(XMLUtils.serialize(node(aPath)));
	}

	/** A copy of the node at aPath in aSource, its root element where that is the document. */
	private Node copy(DOMXDA aSource, String aPath) throws Exception
	{
		Node node = aSource.node(aPath);
		if (node instanceof Document)
		{
			node = ((Document) node).getDocumentElement();
		}
		return mDocument.importNode(node, true);
	}

	private Node node(String aPath) throws Exception
	{
		return (Node) evaluate(aPath, XPathConstants.NODE);
	}

	private Object evaluate(String aPath, QName aType) throws Exception
	{
		Map<String, String> namespaces = namespaces();
		XPath xpath = XPathFactory.newInstance().newXPath();
		xpath.setNamespaceContext(new NamespaceContext()
		{
			public String getNamespaceURI(String aPrefix)
			{
				return namespaces.getOrDefault(aPrefix, XMLConstants.NULL_NS_URI);
			}

			public String getPrefix(String aNamespace)
			{
				return null;
			}

			public Iterator<String> getPrefixes(String aNamespace)
			{
				return null;
			}
		});
		return xpath.evaluate(aPath, mDocument, aType);
	}

	/** The prefixes declared anywhere in the document, with their namespaces. */
	private Map<String, String> namespaces()
	{
		Map<String, String> namespaces = new HashMap<String, String>();
		NodeList elements = mDocument.getElementsByTagName("*");
		for (int i = 0; i < elements.getLength(); i++)
		{
			NamedNodeMap attributes = elements.item(i).getAttributes();
			for (int j = 0; j < attributes.getLength(); j++)
			{
				Node attribute = attributes.item(j);
				if ("xmlns".equals(attribute.getPrefix()))
				{
					namespaces.put(attribute.getLocalName(), attribute.getNodeValue());
				}
			}
		}
		return namespaces;
	}
}
