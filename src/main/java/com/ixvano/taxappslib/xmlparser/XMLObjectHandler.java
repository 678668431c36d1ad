package com.ixvano.taxappslib.xmlparser;

import android.os.Build;
import android.util.Log;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * This builds an XMLObject tree from SAX events using a stack. Index 0 is a root holding the
 * top-level element. Each element is stored in its parent under its qualified name. Repeated
 * siblings become an ArrayList, and text-only elements become a String in the parent.
 */
public class XMLObjectHandler extends DefaultHandler {

	private String m_CurrentText = "";
	/**
	 * This ArrayList maintains a backing store composed of XMLObjects.
	 * Create the container's first XMLObject unencumbered by the XML data.
	 * The data that is parsed will be contained in XMLObjects to follow.
	 */
	private ArrayList<XMLObject> m_dictionaryStack = new ArrayList<XMLObject>();
	
	public XMLObjectHandler() {
		//Create the container's first XMLObject unencumbered by the XML data.
		//The data that is parsed will be contained in XMLObjects to follow.
		m_dictionaryStack.add(new XMLObject());
	}
	
	
	public ArrayList<XMLObject> getXMLObjects() {
		return m_dictionaryStack;
	}
	//  ContentHandler methods
    // ===========================================================
 
    // Method  :   startElement
    @Override
	public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {
		//text before a child element is not part of any value
		m_CurrentText = "";
		// The top of the stack is the parent of the element being opened.
		XMLObject currentObject = m_dictionaryStack.get(m_dictionaryStack.size()-1);
		
		XMLObject childDictionary = new XMLObject();
		//iterate through the attributes... if any are found then add them as dictionary entries
		if ( attributes.getLength() > 0 ) {
			// On newer platforms attributes are keyed by local name, so "x:id" and "y:id" share
			// the key "id" and the last one wins.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
				for(int i = 0; i < attributes.getLength(); i++) {
					childDictionary.setObject(attributes.getQName(i), attributes.getValue(i));
				}
			}
			else {
				for(int i = 0; i < attributes.getLength(); i++) {
					childDictionary.setObject(attributes.getLocalName(i), attributes.getValue(i));
				}
			}

		}

		//Check to see if there is an object at the current key 'name'
		
		Object existingValue;
		// Both branches look up by qualified name; the empty-name checks only log.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
			if( localName.contentEquals("") ) {
				Log.e("BUG_TRACKING","localName is empty. Going to crash.");
			}
			existingValue = currentObject.objectForKey(name);
		} else {
			if( name.contentEquals("") ) {
				Log.e("BUG_TRACKING","Name is empty. Going to crash.");
			}
			existingValue = currentObject.objectForKey(name);
		}
			
		// A second element with the same name turns the parent's value into [first, second].
		if(existingValue != null) {
			ArrayList<XMLObject> array = null;
			//If an entry exists and its an array add to it
			if (existingValue instanceof ArrayList<?>) {
				array = (ArrayList<XMLObject>)existingValue;
			}
			//If it is not an array than mutate the structure into an array
			else if (existingValue instanceof XMLObject) {
				array = new ArrayList<XMLObject>();
				array.add((XMLObject)existingValue);
				currentObject.setObject(name, array);
			}
			//If it is a text value keep it in the array as an entry of its own, as endElement does
			else {
				// The earlier String is wrapped as {name: text}, the same shape endElement builds
				// for text siblings.
				XMLObject textEntry = new XMLObject();
				textEntry.setObject(name, existingValue);
				array = new ArrayList<XMLObject>();
				array.add(textEntry);
				currentObject.setObject(name, array);
			}
			
			//add item to array
			array.add(childDictionary);
		}
		else {
			
			//no existing element...
			//store key name... using name since that is what the end tag uses as well
			currentObject.setObject(name, childDictionary);
			
		}
			
		
		//push the current childDictionary on the stack
		m_dictionaryStack.add(childDictionary);
				
	}
	
    public Attributes getAttribute(Attributes attributes) {
        return attributes;
    }
    

    // Method  :   characters
    @Override
	public void characters( char[] ch, int start, int length )
        throws SAXException
    {
        // SAX can deliver one text run in several chunks, so they are appended. The buffer is
        // cleared in startElement and after endElement uses it.
        m_CurrentText = m_CurrentText.concat(new String(ch, start, length));
      

    }  // end characters()
        
   
	
	private ParsedExampleDataSet myParsedExampleDataSet = new ParsedExampleDataSet();
	
	public ParsedExampleDataSet getParsedData() {
		return this.myParsedExampleDataSet;
	}
	
    public class ParsedExampleDataSet{
    	private String extractedString = null;
    	private int extractedInt = 0;

		public String getExtractedString() {
			return extractedString;
		}

		public void setExtractedString(String extractedString) {
			this.extractedString = extractedString;
		}

		public int getExtractedInt() {
			return extractedInt;
		}

		public void setExtractedInt(int extractedInt) {
			this.extractedInt = extractedInt;
		}
		
		@Override
		public String toString(){
			return "ExtractedString = " + this.extractedString + 
			"nExtractedInt = " + this.extractedInt;
		}
    }
    
	@Override
	public void endElement (String uri, String localName, String name) throws SAXException {

		// The top of the stack is the object for the element being closed.
		XMLObject dictInProgress = m_dictionaryStack.get(m_dictionaryStack.size()-1);
		
		//The current text contains either an object or text... 
		if(m_CurrentText.length() > 0) {
			
			//If there is currentText than the dictInProgress is an XMLObject
			//that should be entered into it the current dicitonary entry.
						
			//That is unless it is was the top of the stack... which will be in another dict
			if(dictInProgress.count() == 0) {
				//case of <key>keyname</key>stuff<key>thing</key>...
				//The second key will overwrite the value with dictInProgress unless we force it
				
				//remove entry
				m_dictionaryStack.remove(dictInProgress);
				
				//use normal logic below for this value
				dictInProgress = m_dictionaryStack.get(m_dictionaryStack.size()-1);
												
				////////////
				//Check to see if there is an object at the current key 'name'
				Object existingValue = dictInProgress.objectForKey(name);
				
				// Here the element had text but no attributes or children, so its text goes into
				// the parent. Even whitespace-only text is kept. For example, <a>1</a><a>2</a>
				// first sets a="1". The second becomes [{a:"1"},{a:"2"}].
				if(existingValue != null) {
					ArrayList<XMLObject> existingObjectArray = null;
					//If an entry exists and its an array add to it
					if (existingValue instanceof ArrayList<?>) {
						existingObjectArray = (ArrayList<XMLObject>)existingValue;
						
						//make a new dictionary entry to track the actual text string
						XMLObject newEntry = new XMLObject();
						newEntry.setObject(name, m_CurrentText);
						
						//put it in place of the empty child startElement added to the array
						existingObjectArray.set(existingObjectArray.size() - 1, newEntry);
					}
					//If one if found and it is not within an array then simple add object to dictionary.
					else {
						// The existing value is the empty object startElement stored, and the text
						// replaces it.
						dictInProgress.setObject(name, m_CurrentText);
					}
					
				}
				else {
					//No existing tag value so just add it
					dictInProgress.setObject(name, m_CurrentText);
				}
				////////////
				
				
			}
			//the normal case of <tag>text</tag>
			else {
				//add text object to dictionary, unless it is only the whitespace after the last child
				if(m_CurrentText.trim().length() > 0) {
					// For an element with attributes or children, the text goes under its own
					// name. For example, <a id="1">x</a> gives {id:"1", a:"x"}.
					dictInProgress.setObject(name, m_CurrentText);
				}
				//remove entry, we're done processing this level (remove it from the top of the stack)
				m_dictionaryStack.remove(dictInProgress);
			}
			
			
			//reset m_CurrentText
			m_CurrentText = "";
		}
		//Otherwise dictInProgress is actually a container for an object so just remove it.
		else {
			//normal case of "<tag></tag> or <identifier><tag1></tag1><tag2></tag2> </identifier>"
			//done with the child level now, pop remove it
			m_dictionaryStack.remove(dictInProgress);
		}
		
		//If the object is empty then drop its entry again
		if(dictInProgress.count() == 0) {
			// This is reached only for an element with no attributes, children or text. Its empty
			// placeholder is dropped from a sibling array, so <a/><a/> leaves a single entry.
			XMLObject parentDict = m_dictionaryStack.get(m_dictionaryStack.size()-1); //should be guaranteed at least 1 element since the item at index 0 was created by the constructor
			
			Object value = parentDict.objectForKey(name);
			if(value instanceof ArrayList<?>) {
				ArrayList<XMLObject> lastObjectArray = (ArrayList<XMLObject>)value;
				//remove the last entry to cancel...
				if(lastObjectArray.size() > 0) {
					XMLObject lastObject = lastObjectArray.get(lastObjectArray.size()-1);
					lastObjectArray.remove(lastObject);
				}
			}
			else {
				XMLObject lastObject = (XMLObject)value;
				lastObject.removeObjectForKey(name);
			}
		}
	}


}
