/* Stand-in for the DorviTor host: builds grammar groups that keep the parts they are given. */
package org.dorvitor.layer0.bnf;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class BNFGrammarFactory
{
	public static IGrammarGroup createGroup(IGrammarGroup aParent)
	{
		List<Object> parts = new ArrayList<Object>();
		IGrammarGroup group = () -> parts;
		if (aParent != null)
		{
			aParent.getParts().add(group);
		}
		return group;
	}

	public static void createRegex(IGrammarGroup aGroup, String aRegex)
	{
		aGroup.getParts().add(Pattern.compile(aRegex));
	}
}
