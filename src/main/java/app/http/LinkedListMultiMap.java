/*
 * MultiValueMap variant whose per-key value lists are NamedList instances.
 */
package app.http;

import app.tags.NamedList;

import java.util.List;

public final class LinkedListMultiMap extends MultiValueMap
{
	@Override
	public final List createValueList()
	{
		return new NamedList();
	}
}
