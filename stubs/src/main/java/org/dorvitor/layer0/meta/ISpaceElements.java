/* Stand-in for the DorviTor host: the elements that a space publishes. */
package org.dorvitor.layer0.meta;

public interface ISpaceElements
{
	int size();

	Object getIdentifier(int aIndex);
}
