/*
 * Maps each key to all of its values, and LinkedHashMap keeps the keys in insertion order. parse
 * fills a map from delimited key=value text, adding each value to its key's list in input order.
 * getFirst returns the first value of a key, and iteration flattens every list into name/value
 * pairs, key by key.
 */
package app.http;

import app.annotation.CollectionRepository;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import com.koushikdutta.async.http.BasicNameValuePair;
import com.koushikdutta.async.http.NameValuePair;

public class MultiValueMap extends LinkedHashMap<String, List<String>> implements Iterable<NameValuePair>
{
	public static final CollectionRepository objectPool;

	static {
		objectPool = new CollectionRepository(23);
	}

	public MultiValueMap() {

	}

	// Splits s on regex into key=value entries; values may be unquoted, keys and values may be decoded.
	public static MultiValueMap parse(final String s, final String regex, final boolean unquote, final CollectionRepository collectionRepository) {
		final MultiValueMap multiValueMap = new MultiValueMap();
		if (s == null) {
			return multiValueMap;
		}

		// For a=1&b="x"&a=2 split on & with unquote, the result is a:[1, 2] and b:[x]. Null input
		// gives an empty map, but an empty string gives a single key "" with a null value.
		final String[] split = s.split(regex);
		for (int length = split.length, i = 0; i < length; ++i) {
			// Only the first = splits, so a=b=c gives key a and value b=c. The key is trimmed but
			// the value is not, and a piece with no = gets a null value.
			final String[] split2 = split[i].split("=", 2);
			final String trim = split2[0].trim();
			String substring = null;
			if (split2.length > 1) {
				substring = split2[1];
			}

			String substring2 = substring;
			// Quotes are removed only when the value both starts and ends with one, and only that
			// single outer pair is removed.
			if (unquote) {
				substring2 = substring;
				if (substring != null) {
					substring2 = substring;
					if (substring.endsWith("\"")) {
						substring2 = substring;
						if (substring.startsWith("\"")) {
							substring2 = substring.substring(1, substring.length() - 1);
						}
					}
				}
			}
			String key;
			String value;
			if (collectionRepository != null) {
				key = collectionRepository.decodeString(trim);
				value = collectionRepository.decodeString(substring2);
			}
			else {
				key = trim;
				value = substring2;
			}

			List<String> valueList = multiValueMap.get(key);
			if (valueList == null) {
				// Lists come from createValueList on the map built above, which is always a plain
				// MultiValueMap. A subclass override therefore does not apply here.
				valueList = multiValueMap.createValueList();
				multiValueMap.put(key, valueList);
			}
			valueList.add(value);
		}
		return multiValueMap;
	}

	public final String getFirst(final String s) {
		              final List<String> value = (List<String>)this.get(s);
		              // Returns null both for an absent key and for an empty list.
		              return (value== null || value.size() == 0) ? null : (String)value.get(0);
	}

	public List createValueList() {
		return new ArrayList();
	}

	@Override
	public final Iterator<NameValuePair> iterator() {
		// The pairs are copied into a new list first, so the returned iterator walks a snapshot.
		// Later changes to the map do not affect it.
		final ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
		for (final String s : this.keySet()) {
			final Iterator<String> iterator2 = ((List<String>)this.get((Object)s)).iterator();
			while (iterator2.hasNext()) {
				pairs.add(new BasicNameValuePair(s, iterator2.next()));
			}
		}
		return pairs.iterator();
	}

}
