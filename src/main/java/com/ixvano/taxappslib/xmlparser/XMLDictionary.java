package com.ixvano.taxappslib.xmlparser;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * The XMLDictionary class offers a simple method of retaining a mapping between keys and values. This is a model class that holds the top level XMLObjects and provides a simple interface for accessing the object using a string object path.
 *
 */
public class XMLDictionary {
	
	private static final String TAG = XMLDictionary.class.getSimpleName();
	/**
	 * The objects in the XMLDictionary as an ArrayList
	 */
	private ArrayList<XMLObject> m_xmlObjects = new ArrayList<XMLObject>();

	
	/**
	 * Parse failures are logged, not thrown, so the list always holds at least the root object at
	 * index 0.
	 */
	public XMLDictionary (InputStream is) {
		m_xmlObjects = getXMLObjects(is);
	}
	
	public XMLDictionary (String fromFilePath) {
		try {
			File file = new File(fromFilePath);
			FileInputStream fis = new FileInputStream(file);
			BufferedInputStream rStream = new BufferedInputStream(fis);
			m_xmlObjects = getXMLObjects(rStream);
			// Any IOException that reaches here comes from close(); parse errors are handled
			// inside getXMLObjects and the dictionary is already set.
			rStream.close();
		}
		catch(FileNotFoundException e1) {
			e1.printStackTrace();
			//no file: an empty dictionary, as a stream that fails to parse gives, so that paths resolve to null
			m_xmlObjects = new XMLObjectHandler().getXMLObjects();
		}
		catch(IOException e) { e.printStackTrace(); }
	}
	
	/**
	 * Parsed information. Should be used to access objects else where.
	 * 
	 * @return ArrayList<XMLObject>
	 */
	public ArrayList<XMLObject> getXMLDictionary () {
		return m_xmlObjects;
	}
	
	public int getXmlObjectCount() {
		// This counts the entries of the root object only, not nested elements.
		return m_xmlObjects.get(0).count();
	}
	
	/**
	 * This method fetches an object from the dictionary based on the provided key path.
	 *
	 * Paths are traversed using the '.' character in the provided string. If the array index or key name contains a '.' character then this method will not be able to resolve the query in a meaningful manner.
	 *
	 * @param path the parameter path is the path to the key to fetch the value for.
	 * @return the object at the selected path or null if the path could not be resolved.
	 */
	public Object getObjectAtPath (String path) {
		// For example, "a.items.0" gives ["a","items","0"] and ".a" gives ["a"]. An empty path
		// gives one empty component.
		String[] pathComponents = split(path, ".");
		
		Object branch;
		
		int index = 0;
		// The first component is always looked up in the root object at index 0.
		branch = m_xmlObjects.get(index).objectForKey(pathComponents[index]);
		
		index ++;
		while (index < pathComponents.length) {
			
			String pathComponent = pathComponents[index];
			
			if(branch instanceof ArrayList) {
				ArrayList<?> branchArray = (ArrayList<?>)branch;
				int branchSize = branchArray.size();
				
				//If our path tells us to get the last in the array do that
				
				if(pathComponent.equalsIgnoreCase("last")) {
					branch = branchArray.get(branchSize -1);
				}
				else {
					// Only plain digit strings are indices. A non-numeric or out-of-range index
					// returns null, e.g. "a.items.2" on a 2-entry array.
					if( !pathComponent.matches("[0-9]+") || branchSize <= new Integer(pathComponent).intValue() ) {
						return null;
					}
					branch = branchArray.get(new Integer(pathComponent));
				}
			}
			else if (branch != null){
				XMLObject branchObject = (XMLObject)branch;
				branch = branchObject.objectForKey(pathComponent);
			}
		
			index ++;
		}
		return branch;
	}

	/**
	 * Errors are logged, never thrown. The caller gets whatever the handler built before the
	 * failure, with the root always at index 0.
	 */
	static public ArrayList<XMLObject> getXMLObjects(InputStream is) {
		XMLObjectHandler xmlObjectHandler = new XMLObjectHandler();
		try {
			
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// Namespace awareness fills in attribute local names, which the handler uses as keys
			// on newer platforms.
			factory.setNamespaceAware(true);
			SAXParser parser = factory.newSAXParser();
			
			XMLReader xmlReader = parser.getXMLReader();
			// Refuse to load external entities where the parser allows it
			try {
				// Unsupported features throw SAXException subclasses; the warning is logged and
				// parsing continues with the parser's defaults.
				xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (SAXException e) {
				Log.w(TAG, "External entities could not be disabled");
			}
			// Set the ContentHandler...
			xmlReader.setContentHandler( xmlObjectHandler );
			
			InputSource source = new InputSource(is);
			Log.i(TAG, "Encoding: " + source.getEncoding() );
			
			// Parse the xml
			xmlReader.parse(source); 
			
		} catch (ParserConfigurationException e) {
			Log.e(TAG,e.getMessage());
			e.printStackTrace();
		} catch (SAXException e) {
			Log.e(TAG,e.getMessage());
			e.printStackTrace();
		} catch (IOException e) {
			Log.e(TAG,e.getMessage());
			e.printStackTrace();
		}

		return xmlObjectHandler.getXMLObjects();
	}
	
	/**
	 * Only one leading delimiter is stripped, and a trailing one is added so the last component is
	 * counted. The first pass sizes the array and the second fills it. "a..b" gives ["a","","b"]
	 * and "a.b." gives ["a","b"].
	 */
	private static String[] split(final String strString,
		final String strDelimiter) {
		final String[] strArray;
		int iOccurrences;
		int iIndexOfInnerString = 0;
		int iIndexOfDelimiter = 0;
		int iCounter = 0;

		if (strString == null) {
			throw new IllegalArgumentException("Input string cannot be null");
		}
		if (strDelimiter == null || strDelimiter.length() <= 0) {
			throw new IllegalArgumentException(
				"Delimiter string cannot be null");
		}

		// strip a leading delimiter and make sure there is a trailing one
		String myString = strString;
		if (myString.startsWith(strDelimiter)) {
			myString = myString.substring(strDelimiter.length());
		}
		if (!myString.endsWith(strDelimiter)) {
			myString += strDelimiter;
		}
		iIndexOfInnerString = 0;
		iOccurrences = 0;
		while (true) {
			iIndexOfDelimiter = myString
				.indexOf(strDelimiter, iIndexOfInnerString);
			if (iIndexOfDelimiter == -1) {
				break;
			}

			iOccurrences += 1;
			iIndexOfInnerString = iIndexOfDelimiter + strDelimiter.length();
		}
		strArray = new String[iOccurrences];
		/* Split at the indexed occurrences and place them in result array */
		iIndexOfInnerString = 0;
		iIndexOfDelimiter = 0;
		iCounter = 0;
		while (true) {
			iIndexOfDelimiter = myString
				.indexOf(strDelimiter, iIndexOfInnerString);
			if (iIndexOfDelimiter == -1) {
				break;
			}
			strArray[iCounter] = myString.substring(iIndexOfInnerString,
				iIndexOfDelimiter);
			iIndexOfInnerString = iIndexOfDelimiter + strDelimiter.length();
			iCounter += 1;
		}
		return strArray;
	}
	
	
}
