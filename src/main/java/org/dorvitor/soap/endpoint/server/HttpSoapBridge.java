/*
 * An overlay whose configuration, sourced from param:config, is a SoapBridgeZonesRep; that object
 * resolves requests to zones and handles them against the delegate space.
 */
package org.dorvitor.soap.endpoint.server;

import org.dorvitor.layer0.nkf.INKFRequestContext;
import org.dorvitor.layer0.representation.IHDSNode;
import org.dorvitor.module.standard.endpoint.ConfiguredOverlayImpl;

public class HttpSoapBridge extends ConfiguredOverlayImpl
{
    public HttpSoapBridge()
    {
		declareThreadSafe();
		declareUnhandledExceptionsExpired(false);
    }

	protected IConfig createConfig(INKFRequestContext aContext) throws Exception
	{
		IHDSNode config = (IHDSNode) aContext.source("param:config", IHDSNode.class);
		return new SoapBridgeZonesRep(config, getDelegateSpace(), getDelegateMeta(aContext), aContext, this);
	}

	/**
	 * Left empty: nothing is released when the configuration is discarded.
	 */
	protected void destroyConfig(IConfig rep) throws Exception
	{
	}
}
