/*
 * Reads a list of background-music titles from an XML config file once, at construction, and
 * exposes the resulting list. Parsing waits for the first element with the title-list tag, then
 * records the data attribute of every later start tag. A missing file leaves the list empty, and
 * any other error stops the parse but keeps the titles collected up to that point.
 */
package com.lge.videostudio.fragment;

import android.content.Context;

import com.lge.videostudio.util.VLog;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class VEInternalBGM {
	private static final String TAG = "VEInternalBGM";

	private static final String VIDEOSTUDIO_PACKAGE_NAME = "com.lge.videostudio";
	private static final String VIDEOSTUDIO_CONFIG_FULLPATH = "/system/etc/%s.xml";
	
	private ArrayList<String> mArrayInternalBGMTitle = new ArrayList<String>();

	/**
	 * The list is filled before the constructor returns, so callers can read it right away.
	 */
	public VEInternalBGM(Context context) {
		parseInternalBGMTitle();
	}
	
	/**
	 * Returns the stored list itself, not a copy, so callers that modify it change the titles seen
	 * by later callers.
	 */
	public ArrayList<String> getInternalBGMTitle() {
		return mArrayInternalBGMTitle;
	}

	private void parseInternalBGMTitle() {
		FileInputStream fis = null;
		InputStreamReader isr = null;

		try {
			mArrayInternalBGMTitle.clear();
			
			// Formatting the path template with the package name gives
			// /system/etc/com.lge.videostudio.xml.
			String filename = String.format(VIDEOSTUDIO_CONFIG_FULLPATH, VIDEOSTUDIO_PACKAGE_NAME);
			VLog.i(TAG, "Config filename = " + filename);

			fis = new FileInputStream(filename);
			isr = new InputStreamReader(fis);

			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser xpp = factory.newPullParser();

			xpp.setInput(isr);
			// isTag is 0 until the title-list tag is seen and then stays 1, so every following
			// element is read, whether nested or not.
			int isTag = 0;

			int eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_DOCUMENT) {
					eventType = xpp.next();
					continue;
				}

				if (eventType == XmlPullParser.START_TAG) {
					String strTag = xpp.getName();

					if (isTag == 0 && "videostudio_internal_bgm_title".equals(strTag)) {
						isTag = 1;
					} else if (isTag == 1) {
						VLog.i(TAG, "strTag = " + strTag);
						VLog.i(TAG, "data = " + xpp.getAttributeValue(null, "data"));
						// A tag without a data attribute adds null to the list, because
						// getAttributeValue returns null when the attribute is absent.
						mArrayInternalBGMTitle.add(xpp.getAttributeValue(null, "data"));
					}
				}

				eventType = xpp.next();
			}
		} catch (FileNotFoundException e) {
			// A missing file is logged as a warning and is not treated as a failure.
			VLog.w(TAG, "video config file not found. Use default setting :" + e.toString());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (isr != null) {
				try {
					isr.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
