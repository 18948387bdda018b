/* Stand-in for the DorviTor host: a request that an endpoint builds before issuing it. */
package org.dorvitor.layer0.nkf;

import org.dorvitor.urii.ISpace;

public interface INKFRequest extends INKFRequestReadOnly
{
	void addArgument(String aName, String aIdentifier);

	void addArgumentByValue(String aName, Object aValue);

	void setRepresentationClass(Class<?> aClass);

	/** The request resolves in this space first, then in the spaces injected before it, then in the kernel's. */
	void injectRequestScope(ISpace aSpace);
}
