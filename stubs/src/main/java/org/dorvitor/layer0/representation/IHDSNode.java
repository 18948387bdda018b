/* Stand-in for the DorviTor host: a node of a tree of names and values. */
package org.dorvitor.layer0.representation;

public interface IHDSNode
{
	String getName();

	Object getValue();

	IHDSNodeList getChildren();

	/** Takes the form //name: every node of that name in this tree, in document order. */
	IHDSNodeList getNodes(String aPath);
}
