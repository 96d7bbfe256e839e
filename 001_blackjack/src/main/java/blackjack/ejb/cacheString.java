/*
 * Maps object keys to strings in a HashMap, returning null for keys never added.
 */
package blackjack.ejb;

import java.util.HashMap;

public class cacheString {

	private HashMap map = new HashMap();
	
	public void addDataToCache(Object key, String str) {
		map.put(key, str);
	}

	public String getCachedData(Object query) {
		// A key added with a null string also yields null here, so callers cannot tell the two
		// cases apart.
		if (map.containsKey(query)) 
			return (String)map.get(query);
		else
			return null;
	}
}
