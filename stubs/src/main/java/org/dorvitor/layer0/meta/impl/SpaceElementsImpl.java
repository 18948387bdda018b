/* Stand-in for the DorviTor host: holds the elements of a space as rows of identifier, space and endpoint. */
package org.dorvitor.layer0.meta.impl;

import org.dorvitor.layer0.meta.ISpaceElements;
import org.dorvitor.layer0.util.TupleList;

public class SpaceElementsImpl implements ISpaceElements
{
	private final TupleList mElements;

	public SpaceElementsImpl(TupleList aElements)
	{
		mElements = aElements;
	}

	public int size()
	{
		return mElements.size();
	}

	public Object getIdentifier(int aIndex)
	{
		return mElements.get(aIndex)[0];
	}
}
