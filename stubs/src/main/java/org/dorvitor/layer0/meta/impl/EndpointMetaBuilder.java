/* Stand-in for the DorviTor host: holds what is said of an endpoint and builds its meta. */
package org.dorvitor.layer0.meta.impl;

import java.util.logging.Logger;

import org.dorvitor.layer0.bnf.IGrammarGroup;
import org.dorvitor.urii.IMetaRepresentation;

public class EndpointMetaBuilder
{
	private String mName;
	private String mDescription;
	private IGrammarGroup mGrammarRoot;
	private int mVerbs;

	public void setName(String aName)
	{
		mName = aName;
	}

	public void setDescription(String aDescription)
	{
		mDescription = aDescription;
	}

	public void setGrammarRoot(IGrammarGroup aGrammarRoot)
	{
		mGrammarRoot = aGrammarRoot;
	}

	public void setVerbs(int aVerbs)
	{
		mVerbs = aVerbs;
	}

	public IMetaRepresentation getMeta(Logger aLogger)
	{
		String name = mName;
		String description = mDescription;
		return new IMetaRepresentation()
		{
			public String getName()
			{
				return name;
			}

			public String getDescription()
			{
				return description;
			}
		};
	}
}
