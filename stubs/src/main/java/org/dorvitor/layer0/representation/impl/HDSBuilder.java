/* Stand-in for the DorviTor host: builds trees of names and values, by hand or from XML. */
package org.dorvitor.layer0.representation.impl;

import java.util.ArrayList;

import org.dorvitor.layer0.representation.IHDSNode;
import org.dorvitor.layer0.representation.IHDSNodeList;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class HDSBuilder
{
	private final HDSNode mRoot = new HDSNode(null);

	public void addNode(String aName, Object aValue)
	{
		HDSNode node = new HDSNode(aName);
		node.mValue = aValue;
		mRoot.mChildren.add(node);
	}

	public IHDSNode getRoot()
	{
		return mRoot;
	}

	/** An element becomes a node of its local name; one with no child elements keeps its text as value. */
	public static IHDSNode fromXML(Element aElement)
	{
		HDSNode node = new HDSNode(aElement.getLocalName());
		for (Node n = aElement.getFirstChild(); n != null; n = n.getNextSibling())
		{
			if (n instanceof Element)
			{
				node.mChildren.add(fromXML((Element) n));
			}
		}
		node.mValue = node.mChildren.isEmpty() ? aElement.getTextContent() : null;
		return node;
	}

	private static class HDSNodeList extends ArrayList<IHDSNode> implements IHDSNodeList
	{
	}

	private static class HDSNode implements IHDSNode
	{
		private final String mName;
		private Object mValue;
		private final HDSNodeList mChildren = new HDSNodeList();

		HDSNode(String aName)
		{
			mName = aName;
		}

		public String getName()
		{
			return mName;
		}

		public Object getValue()
		{
			return mValue;
		}

		public IHDSNodeList getChildren()
		{
			return mChildren;
		}

		public IHDSNodeList getNodes(String aPath)
		{
			HDSNodeList nodes = new HDSNodeList();
			collect(aPath.substring(2), nodes);
			return nodes;
		}

		private void collect(String aName, HDSNodeList aNodes)
		{
			if (aName.equals(mName))
			{
				aNodes.add(this);
			}
			for (IHDSNode child : mChildren)
			{
				((HDSNode) child).collect(aName, aNodes);
			}
		}
	}
}
