/* Stand-in for the DorviTor host: the base of an accessor, which answers SOURCE requests. */
package org.dorvitor.module.standard.endpoint;

import org.dorvitor.layer0.meta.impl.IdentifierArgumentMetaImpl;
import org.dorvitor.layer0.nkf.INKFRequestContext;

public abstract class StandardAccessorImpl implements IStandardEndpoint
{
	protected void declareThreadSafe()
	{
	}

	protected void declareArgument(IdentifierArgumentMetaImpl aArgument)
	{
	}

	public abstract void onSource(INKFRequestContext aContext) throws Exception;

	public void onRequest(INKFRequestContext aContext) throws Exception
	{
		onSource(aContext);
	}
}
