package com.ixvano.taxappslib.xmlparser;

import android.util.Log;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * The XMLObject class offers a simple method of retaining a mapping between keys and values.
 * This is the actual object stored in the top-level XMLDictionary's array of objects, and represents each 
 * dictionary in the XML File.
 *
 */
public class XMLObject {

	
	/**
	 * Values are Strings, XMLObjects or ArrayLists of XMLObjects. A Hashtable rejects null keys
	 * and null values, and its iteration order is unspecified.
	 */
	public Hashtable<String, Object> m_Objects = new Hashtable<String, Object>();
	
	/** Returns the number of objects in the dictionary **/
	public int count () {
		return m_Objects.size();
	}
	
	/**
	 * Array entries are cast to XMLObject, which holds for the arrays the handler builds.
	 */
	public void printObjectDetails(String prefix) {
		for(Iterator<String> it = m_Objects.keySet().iterator(); it.hasNext();)
		{
			String innerKey = it.next();
			Log.i("BUG_TRACKING",prefix + innerKey);
			Object obj = objectForKey(innerKey);
			if(obj instanceof ArrayList<?>) {
				for(Iterator<?> iter = ((ArrayList<?>)obj).iterator(); iter.hasNext();) {
					((XMLObject) iter.next()).printObjectDetails(prefix + "   ");
				}
			}
			else if(obj instanceof XMLObject) {
				((XMLObject)obj).printObjectDetails(prefix + "   ");
			}
			else if (obj instanceof String) {
				Log.i("BUG_TRACKING",prefix + "foundValue" + (String)obj);
			}
		}
	}
	
	/**
	 * This splits only at the first occurrence: "a.b.c" gives ["a","b.c"], "a." gives ["a"], ".b"
	 * gives ["","b"] and "" gives an empty array.
	 */
	public static String[] splitFirst(String source, String splitter) {
	  Vector<String> rv = new Vector<String>();
	  int last = 0;

	  int next = source.indexOf(splitter,last);

	  if (next!=-1) {
	    rv.add(source.substring(last,next));
	    last = next+splitter.length();
	  }

	  if (last<source.length()) {
	    rv.add(source.substring(last,source.length()));
	  }
	  return rv.toArray(new String[rv.size()]);
	}
	
	/**
	 * This method fetches an object from the dictionary based on the provided key path.
	 *
	 * Paths are traversed using the '.' character in the provided string. If the array index or key name contains a '.' character then this method will not be able to resolve the query in a meaningful manner.
	 *
	 * @param path the parameter path is the path to the key to fetch the value for.
	 * @return the object at the selected path or null if the path could not be resolved.
	 */
	public Object getObjectAtPath(String path) {
		Log.d("BUG_TRACKING","Object path = " + path);
		// The remainder is resolved recursively in the child. There is no array indexing here, so
		// an ArrayList partway along the path gives null.
		String[] pathComponents = splitFirst(path, ".");
		
		Object o = m_Objects.get( pathComponents[0] );

		if(pathComponents.length > 1) {
			if(!(o instanceof XMLObject)) {
				return null;
			}
			XMLObject child = (XMLObject)o;
			o = child.getObjectAtPath( pathComponents[1] );
		}
		return o;
	}
	
	/** Returns an object for the specified key **/
	public Object objectForKey (String key) {
		return m_Objects.get(key);
	}
	
	/** Sets an object for the specified key. **/
	public void setObject (String key, Object object) {
		m_Objects.put(key, object);
	}

	/** Removes the specified key **/
	public void removeObjectForKey (String key) {
		m_Objects.remove(key);
	}
	
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("Object Count:"+count()+";");
		Enumeration<String> keys = m_Objects.keys();
		while (keys.hasMoreElements()) {
			String key = keys.nextElement();
			
			Object objectForKey = m_Objects.get(key);
			String objectString = null;
			if(!(objectForKey instanceof String)) {
				// Nested XMLObjects print through their own toString, so the output is recursive.
				objectString = objectForKey.toString();
			}
			else {
				objectString = (String)objectForKey;
			}
			sb.append(key+":"+objectString+";\n");
		}
		return sb.toString();
	}
	

}
