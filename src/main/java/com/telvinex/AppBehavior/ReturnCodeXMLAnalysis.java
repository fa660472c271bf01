/*
 * Reads return-code definitions from an XML document as a SAX handler. Each RC element becomes a
 * ReturnCodeItem whose fields come from the trimmed text of its child elements. Finished items are
 * appended to a list in document order.
 */
package com.telvinex.AppBehavior;

import android.util.Log;

import com.valtavo.matkatv.util.TelviNexUtil;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ReturnCodeXMLAnalysis extends DefaultHandler {

	private static final String LOG_TAG = "ReturnCodeXMLAnalysis";
	
	private static final String RC = "RC";
	private static final String ERROR_CODE = "ErrorCode";
	private static final String ENABLE = "Enable";
	private static final String ACTION = "Action";
	private static final String APP_BEHAVIOR = "AppBehavior";
	private static final String DESCRIPTION = "Description";
	
	private StringBuffer stringBuffer = new StringBuffer(); 
	/**
	 * A list, not a map, so items that share an error code are all kept.
	 */
	private ArrayList<ReturnCodeItem> mReturnCodeItems = new ArrayList<ReturnCodeItem>();
	private ReturnCodeItem mReturnCodeItem = null;
	
	ArrayList<ReturnCodeItem> getReturnCodeItems() {
		return mReturnCodeItems;
	}
	
	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		stringBuffer.append(ch,start,length);
		
	}
	
	@Override
	public void startElement(String uri, String localName,
							String qName, Attributes attributes) throws SAXException {
		if (localName.equals(RC)) {
			mReturnCodeItem = new ReturnCodeItem();
		}
	}
	
	@Override
	public void endElement(String uri, String localName,
							String qName) throws SAXException {
		String textContent = stringBuffer.toString().trim();
	
		try {
			// A child field outside any RC finds the current item null; the resulting
			// NullPointerException is logged by the catch and parsing goes on.
			if (localName.equals(RC)) {
				mReturnCodeItems.add(mReturnCodeItem);
				mReturnCodeItem = null;
			} else if (localName.equals(ERROR_CODE)){
				mReturnCodeItem.setId(TelviNexUtil.parseNumber(textContent));
			} else if(localName.equals(ENABLE)){
				// Only the number 1 enables the item; any other integer disables it.
				mReturnCodeItem.setEnable(Integer.parseInt(textContent) == 1? true 
						:false);
			} else if(localName.equals(ACTION)){
				mReturnCodeItem.setType(Integer.parseInt(textContent));
			} else if(localName.equals(APP_BEHAVIOR)){
				mReturnCodeItem.setAppBehavior(AppBehaviorManager.APP_BEHAVIOR_EVENT_ID.valueOf(Integer.parseInt(textContent)));
			} else if(localName.equals(DESCRIPTION)){
				mReturnCodeItem.setDescription(textContent);
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
			Log.e(LOG_TAG, "Fail to set attribute for null pointer, please check.");
		}
		// Emptied after every end tag so each element's text starts from empty.
		stringBuffer.setLength(0);
	}
}
