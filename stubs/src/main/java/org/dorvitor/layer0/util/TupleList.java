/* Stand-in for the DorviTor host: a list of rows of a fixed number of columns. */
package org.dorvitor.layer0.util;

import java.util.ArrayList;

public class TupleList extends ArrayList<Object[]>
{
	public TupleList(int aColumns, int aRows)
	{
		super(aRows);
	}

	public void put(Object[] aTuple)
	{
		add(aTuple);
	}
}
