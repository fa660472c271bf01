/*
 * Builds event definitions from an XML document as a SAX content handler, filing each one into one
 * of three maps chosen by its wrapping element: Event, DLEvent or UIEvent. characters collects
 * text into one buffer. startElement opens a new item or marks which parameter list is open.
 * endElement reads the trimmed buffer into the open item and then empties the buffer. The item and
 * parameter being built live in fields between callbacks, so the callbacks must arrive in document
 * order.
 */
package com.telvinex.AppBehavior;

import android.util.Log;

import com.valtavo.matkatv.util.TelviNexUtil;

import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class EventXMLAnalysis extends DefaultHandler {
	private static final String LOG_TAG = "EventXMLAnalysis";
	
	private static final String DLEVENT = "DLEvent";
	private static final String UIEVENT = "UIEvent";
	private static final String EVENT = "Event";
	private static final String EVENT_ID = "EventId";
	private static final String ENABLE = "Enable";
	private static final String ACTION = "Action";
	private static final String APP_BEHAVIOR = "AppBehavior";
	private static final String DESCRIPTION = "Description";
	private static final String PARAM1 = "Param1";
	private static final String PARAM2 = "Param2";
	private static final String OBJPARAM = "ObjParam";
	private static final String ITEM = "item";
	private static final String VALUE = "value";
	
	/**
	 * Holds text until the next end tag and is emptied only at the end of endElement, so text seen
	 * before a child's start tag joins the child's text; trimming removes the whitespace between
	 * tags.
	 */
	private StringBuffer stringBuffer = new StringBuffer(); 
	/**
	 * Keyed by event id; put replaces any earlier event with the same id in the same map, so a
	 * repeated id keeps only the last one.
	 */
	private HashMap<Long, EventItem> mOSMPEventItems = new HashMap<Long, EventItem>();
	private HashMap<Long, EventItem> mDownloadEventItems = new HashMap<Long, EventItem>();
	private HashMap<Long, EventItem> mAppEventItems = new HashMap<Long, EventItem>();
	private EventItem mEventItem = null;
	private EventItem.Param mParam1 = null;
	private EventItem.Param mParam2 = null;
	private EventItem.Param mObjParam = null;
	
	private boolean mIsParam1 = false;
	private boolean mIsParam2 = false;
	private boolean mIsObjParam = false;
	
	
	/**
	 * Each getter returns the handler's own map, not a copy, so callers see and can change its
	 * entries.
	 */
	HashMap<Long,EventItem> getOSMPEventItem() {
		return mOSMPEventItems;
	}
	
	HashMap<Long,EventItem> getDownloadEventItem(){
		return mDownloadEventItems;
	}
	
	HashMap<Long,EventItem> getAppEventItem(){
		return mAppEventItems;
	}
	
	/**
	 * get param which should set the value
	 * @return param
	 */
	private EventItem.Param getCurParam(){
		// Checks Param2 first, then Param1, then ObjParam, which is the reverse of endElement's
		// Param1-first order; each field is reset to null when its item closes, so normally only
		// the slot made for the current item is non-null.
		if(mParam2 != null)
			return mParam2;
		
		if(mParam1 != null)
			return mParam1;
		
		return mObjParam;
	}
	
	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		stringBuffer.append(ch,start,length);
		
	}
	
	@Override
	public void startElement(String uri, String localName,
							String qName, Attributes attributes) throws SAXException {
		if(localName.equals(EVENT) || localName.equals(DLEVENT) || localName.equals(UIEVENT)){
			mEventItem = new EventItem(); 
		} else if(localName.equals(PARAM1)) {
			mIsParam1 = true;
		} else if(localName.equals(PARAM2)) {
			mIsParam2 = true;
		}else if(localName.equals(OBJPARAM)) {
			mIsObjParam = true;
		} else if(localName.equals(ITEM)) {
			// The flag set by the enclosing parameter element picks which slot gets a new Param
			// bound to the event being built; the value attribute is parsed now, while the item's
			// text becomes its description at the end tag.
			if(mIsParam1)
				mParam1 = mEventItem.new Param();
			else if(mIsParam2)
				mParam2 = mEventItem.new Param();
			else if(mIsObjParam)
				mObjParam = mEventItem.new Param();
			
			String value = attributes.getValue(VALUE);
			try {
				EventItem.Param par = getCurParam();
				if(par != null) {
				    par.setParamValue(TelviNexUtil.parseNumber(value));
				}
				else
				    Log.w(LOG_TAG, "Failed to set parameter");
			} catch (NullPointerException e) {
				Log.e(LOG_TAG, "Fail to set attribute for null pointer, please check.", e);
			}
		}
	}
	
	@Override
	public void endElement(String uri, String localName,
							String qName) throws SAXException {
		String textContent = stringBuffer.toString().trim();
		
	
		try {
			// A closing event is filed under the id read earlier from its EventId element, and the
			// current item is cleared, so fields found outside any event raise a
			// NullPointerException that the catch below logs.
			if(localName.equals(EVENT) || localName.equals(DLEVENT) || localName.equals(UIEVENT)){
				if(localName.equals(EVENT))
					mOSMPEventItems.put(mEventItem.getId(), mEventItem);
				else if(localName.equals(DLEVENT))
					mDownloadEventItems.put(mEventItem.getId(), mEventItem);
				else if(localName.equals(UIEVENT))
					mAppEventItems.put(mEventItem.getId(), mEventItem);
				mEventItem = null;
			} else if(localName.equals(EVENT_ID)){
				// The id only becomes the map key when the enclosing event closes, so EventId must
				// appear before that end tag.
				mEventItem.setId(TelviNexUtil.parseNumber(textContent));
			} else if(localName.equals(ENABLE)){
				// Only the number 1 enables the event; 0, 2 or any other integer disables it.
				mEventItem.setEnable(Integer.parseInt(textContent) == 1? true 
						:false);
			}else if(localName.equals(ACTION)){
				mEventItem.setType(Integer.parseInt(textContent));
			}else if(localName.equals(APP_BEHAVIOR)){
				mEventItem.setAppBehavior(AppBehaviorManager.APP_BEHAVIOR_EVENT_ID.valueOf(Integer.parseInt(textContent)));
			}else if(localName.equals(DESCRIPTION)){
				mEventItem.setDescription(textContent);
			}else if(localName.equals(PARAM1)) {
				mIsParam1 = false;
			}else if(localName.equals(PARAM2)) {
				mIsParam2 = false;
			}else if(localName.equals(OBJPARAM)) {
				mIsObjParam = false;
			}else if(localName.equals(ITEM)) {
				// The item's text becomes the description of the parameter made at its start tag.
				// Param1 is checked before Param2, and Param2 before ObjParam.
				if(mIsParam1) {
					mParam1.setDescription(textContent);
					mEventItem.addParam1(mParam1);
					mParam1 = null;
				} else if(mIsParam2) {
					mParam2.setDescription(textContent);
					mEventItem.addParam2(mParam2);
					mParam2 = null;
				} else if(mIsObjParam) {
					mObjParam.setDescription(textContent);
					mEventItem.addObjParam(mObjParam);
					mObjParam = null;
				}
				
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
			Log.e(LOG_TAG, "Fail to set attribute for null pointer, please check.");
		}
		// Clearing after every end tag starts the next element's text from empty.
		stringBuffer.setLength(0);
	}
}
