/*
 * Stand-in for the DorviTor host: the base of an overlay. The host hands it its parameters and its
 * delegate space; the configuration is created once, before the first request, and each request
 * goes to the element that the configuration resolves it to.
 */
package org.dorvitor.module.standard.endpoint;

import org.dorvitor.layer0.meta.ISpaceElements;
import org.dorvitor.layer0.meta.ISpaceMeta;
import org.dorvitor.layer0.nkf.INKFRequestContext;
import org.dorvitor.layer0.nkf.INKFResolutionContext;
import org.dorvitor.urii.IEndpoint;
import org.dorvitor.urii.IMetaRepresentation;
import org.dorvitor.urii.ISpace;

public abstract class ConfiguredOverlayImpl implements IStandardEndpoint, ISpace
{
	public interface IConfig
	{
		void onRequest(String aElementId, INKFRequestContext aContext) throws Exception;

		IMetaRepresentation getElementMeta(String aElementId);

		ISpaceElements getElements(INKFRequestContext aContext) throws Exception;

		String getResolvedElement(INKFResolutionContext aContext) throws Exception;

		ISpace[] getSpaces(INKFRequestContext aContext) throws Exception;
	}

	private INKFRequestContext mParameters;
	private ISpace mDelegateSpace;
	private IConfig mConfig;

	/** aParameters is the context in which param: identifiers are sourced. */
	public void init(INKFRequestContext aParameters, ISpace aDelegateSpace)
	{
		mParameters = aParameters;
		mDelegateSpace = aDelegateSpace;
	}

	protected abstract IConfig createConfig(INKFRequestContext aContext) throws Exception;

	protected void declareThreadSafe()
	{
	}

	protected void declareUnhandledExceptionsExpired(boolean aExpired)
	{
	}

	protected ISpace getDelegateSpace()
	{
		return mDelegateSpace;
	}

	protected ISpaceMeta getDelegateMeta(INKFRequestContext aContext)
	{
		return null;
	}

	public synchronized IConfig getConfig() throws Exception
	{
		if (mConfig == null)
		{
			mConfig = createConfig(mParameters);
		}
		return mConfig;
	}

	public IEndpoint resolve(INKFResolutionContext aContext) throws Exception
	{
		return getConfig().getResolvedElement(aContext) == null ? null : this;
	}

	public void onRequest(INKFRequestContext aContext) throws Exception
	{
		getConfig().onRequest(getConfig().getResolvedElement((INKFResolutionContext) aContext), aContext);
	}
}
