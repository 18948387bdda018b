/* Stand-in for the DorviTor host: a list of tree nodes. */
package org.dorvitor.layer0.representation;

public interface IHDSNodeList
{
	int size();

	IHDSNode get(int aIndex);
}
