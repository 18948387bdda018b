/* Stand-in for the DorviTor host: a group of grammar parts. */
package org.dorvitor.layer0.bnf;

import java.util.List;

public interface IGrammarGroup
{
	List<Object> getParts();
}
