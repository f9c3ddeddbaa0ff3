/*
 * Holds the version details read from an XML version document and builds them with a pull parser.
 * parse walks the parser events from start to end: the START_DOCUMENT event creates the instance,
 * and each recognised start tag copies its text into one field through the setters. An
 * XmlPullParserException is rethrown as AppException, and the stream is closed on every path.
 */
package com.rentavel.app.bean;

import android.util.Xml;

import com.rentavel.app.AppException;
import com.rentavel.app.util.LogUtil;
import com.rentavel.app.util.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 升级
 */
@SuppressWarnings("serial")
public class Update implements Serializable {

    //xml
    public static final String UTF8 = "UTF-8";
    public static final String NODE_ROOT = "version";

    /**
     * Filled from the num tag's text by StringUtils.toInt, which is given 0 as its fallback
     * argument.
     */
    private int versionCode;
    private String versionName;
    private String downloadUrl;
    private String updateLog;

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getUpdateLog() {
        return updateLog;
    }

    public void setUpdateLog(String updateLog) {
        this.updateLog = updateLog;
    }

    /**
     * Reads the stream as UTF-8 and returns the filled Update. Tags other than num, url,
     * description, time and name are passed over. Example: version containing num 12 and name 1.2
     * gives versionCode 12 and versionName 1.2, and leaves downloadUrl and updateLog null.
     */
    public static Update parse(InputStream is) throws IOException, AppException {
        Update update = null;
        XmlPullParser parser = Xml.newPullParser();
        try {
            parser.setInput(is, "utf-8");
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        // After setInput the parser reports START_DOCUMENT first, so the instance
                        // exists before any tag branch below needs to fill it.
                        update = new Update();
                        break;
                    case XmlPullParser.START_TAG:
                        if ("num".equals(parser.getName())) {
                            // nextText leaves the parser on this element's end tag, so the
                            // parser.next() at the bottom of the loop moves past it instead of
                            // reading the text again.
                            String num = parser.nextText();
                            update.setVersionCode(StringUtils.toInt(num, 0));
                            LogUtil.e("xmlnum", num);
                        } else if ("url".equals(parser.getName())) {
                            String url = parser.nextText();
                            update.setDownloadUrl(url);
                            LogUtil.e("xmlurl", url);
                        } else if ("description".equals(parser.getName())) {
                            String description = parser.nextText();
                            update.setUpdateLog(description);
                            LogUtil.e("xmldescription", description);
                        } else if ("time".equals(parser.getName())) {
                            // The time text is read and logged but not stored in any field.
                            String time = parser.nextText();
                            LogUtil.e("xmltime", time);
                        } else if ("name".equals(parser.getName())) {
                            String name = parser.nextText();
                            update.setVersionName(name);
                            LogUtil.e("xmlname", name);
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        break;
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
            // Parse errors reach the caller as AppException; an IOException passes through
            // unchanged.
            throw AppException.xml(e);
        } finally {
            // The caller's stream is closed whether parsing succeeded or threw, so it cannot be
            // read again afterwards.
            is.close();
        }
        return update;
    }
}
