/* Stand-in for the DorviTor host: a SOURCE request, its arguments and the spaces injected into its scope. */
package org.dorvitor.standin;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.dorvitor.layer0.nkf.INKFRequest;
import org.dorvitor.urii.ISpace;

public class Request implements INKFRequest
{
	private final String mIdentifier;
	private final Map<String, String> mArguments = new HashMap<String, String>();
	final Map<String, Object> mValues = new HashMap<String, Object>();
	final LinkedList<ISpace> mScope = new LinkedList<ISpace>();
	Class<?> mRepresentationClass;

	public Request(String aIdentifier)
	{
		mIdentifier = aIdentifier;
	}

	public String getIdentifier()
	{
		return mIdentifier;
	}

	public int getVerb()
	{
		return VERB_SOURCE;
	}

	public String getArgumentValue(String aName)
	{
		return mArguments.get(aName);
	}

	public boolean argumentExists(String aName)
	{
		return mArguments.containsKey(aName) || mValues.containsKey(aName);
	}

	public void addArgument(String aName, String aIdentifier)
	{
		mArguments.put(aName, aIdentifier);
	}

	public void addArgumentByValue(String aName, Object aValue)
	{
		mValues.put(aName, aValue);
	}

	public void setRepresentationClass(Class<?> aClass)
	{
		mRepresentationClass = aClass;
	}

	public void injectRequestScope(ISpace aSpace)
	{
		mScope.addFirst(aSpace);
	}
}
