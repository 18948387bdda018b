/* Stand-in for the DorviTor host: an endpoint of the standard module. */
package org.dorvitor.module.standard.endpoint;

import org.dorvitor.urii.IEndpoint;
import org.dorvitor.urii.ISpace;

public interface IStandardEndpoint extends IEndpoint
{
	ISpace[] NO_SPACES = new ISpace[0];
}
