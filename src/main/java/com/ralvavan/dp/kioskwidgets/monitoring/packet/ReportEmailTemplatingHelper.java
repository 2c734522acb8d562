/*
 * Builds an HTML e-mail report from a raw template resource. Static helpers produce tag text and
 * HTML-encoded attributes, which subclasses can use when they implement renderHeaders and
 * renderRows. render calls both once, then copies the template line by line into a new temp file
 * in the cache directory, putting the two renderings in place of the placeholder texts. It returns
 * the file, or null on any failure.
 */
package com.ralvavan.dp.kioskwidgets.monitoring.packet;

import android.content.Context;
import android.text.TextUtils;

import com.ralvavan.kiosk.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

public abstract class ReportEmailTemplatingHelper {

	/**
	 * Starts with a space to set the link apart from the text before it; the visible label starts
	 * as "more", and both labels are carried in data attributes.
	 */
	protected static String getMoreLink(String targetId) {
		return " " + open("a",false, new AttributeCreator().add("href", "#").add("class", "more-link").add("data-target", targetId).add("data-toggle-label-1", MORE_LINK_LABEL).add("data-toggle-label-2", LESS_LINK_LABEL).getAttributes()) + MORE_LINK_LABEL + close("a");
	}
	
	public static String open(String tag) {
		return open(tag, false);
	}

	/**
	 * For example, open("br", true) gives "<br />" and open("td", false) gives "<td>".
	 */
	public static String open(String tag, boolean closeImmediately) {
		return (!closeImmediately) ? "<" + tag + ">" : "<" + tag + " />";
	}

	public static String open(String tag, boolean closeImmediately, Map<String, String> attributes) {
		final StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("<" + tag);

		// Only values are HTML-encoded, not keys, and each is written as key = "value" with spaces
		// around the equals sign.
		for(Map.Entry<String, String> entry : attributes.entrySet()) {
			 stringBuilder.append(" ").append(entry.getKey()).append(" = \"").append(TextUtils.htmlEncode(entry.getValue())).append("\"");
		}
		if(!closeImmediately) {
			stringBuilder.append(">");
		} else {
			stringBuilder.append(" />");
		}
		return stringBuilder.toString();
	}

	public static String close(String tag) {
		return "</" + tag + ">";
	}

	public String getLink(String target, String innerHTML) {
		return open("a", false, new AttributeCreator().add("href", target).getAttributes()) + innerHTML + close("a");
	}

	/**
	 * Zero or a negative count gives "".
	 */
	public static String multiAppend(String s, int times) {
		StringBuilder stringBuilder = new StringBuilder();
		for (int i = 0; i < times; i++) {
			stringBuilder.append(s);
		}

		return stringBuilder.toString();
	}

	/**
	 * For example, content "<p>x</p>" is wrapped between the doctype/head/body opening and
	 * "</body></html>".
	 */
	public static String getSimpleDoc(StringBuilder content) {
		return getDocBeginning() + content.toString() + getDocEnding();
	}

	public static String getDocBeginning() {
		return "<!DOCTYPE html><html><head><title></title></head><body>";
	}

	public static String getDocEnding() {
		return "</body></html>";
	}

	public File render(Context context) {
		File renderedFile = null;
		FileOutputStream fileOutputStream = null;
		BufferedReader bufferedReader = null;

		try {
			// createTempFile adds a unique part between prefix and suffix, so each call makes a
			// new file.
			renderedFile = File.createTempFile("email_packets_report_temp", ".html", context.getCacheDir());
			bufferedReader = new BufferedReader(new InputStreamReader(context.getResources().openRawResource(DEFAULT_TEMPLATE_RAW_RESSOUCE)));
			fileOutputStream = new FileOutputStream(renderedFile);

			// Both renderings are made before the template is read, so each subclass method runs
			// once even if its placeholder is absent.
			String headersRendering = renderHeaders();
			String rowsRendering = renderRows();
			Boolean hasBeenWriteHeaders = false;
			Boolean hasBeenWriteRows = false;

			String line;
			// readLine drops line endings and write adds none, so the output is the template lines
			// joined without newlines.
			while ((line = bufferedReader.readLine()) != null) {
				// The flag limits substitution to the first line holding the placeholder; within
				// that line replace swaps every occurrence.
				if (!hasBeenWriteHeaders && line.contains(DEFAULT_TEMPLATE_HEADER_PLACE_HOLDER)) {
					line = line.replace(DEFAULT_TEMPLATE_HEADER_PLACE_HOLDER, headersRendering);
					hasBeenWriteHeaders = true;
				}
				if (!hasBeenWriteRows && line.contains(DEFAULT_TEMPLATE_ROWS_PLACE_HOLDER)) {
					line = line.replace(DEFAULT_TEMPLATE_ROWS_PLACE_HOLDER, rowsRendering);
					hasBeenWriteRows = true;
				}
				// getBytes uses the platform's default charset.
				fileOutputStream.write(line.getBytes());
			}
			fileOutputStream.flush();
			fileOutputStream.close();
			bufferedReader.close();

			// The second argument false makes the file readable by everyone, not only its owner.
			renderedFile.setReadable(true, false);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally{
			// On success both streams are already closed, and closing them again has no effect;
			// this covers the exception path.
			try {
				if (fileOutputStream!=null)
					fileOutputStream.close();
				if (bufferedReader != null)
					bufferedReader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return renderedFile;
	}

	public abstract String renderHeaders();
	public abstract String renderRows();

	public static class AttributeCreator {
		/**
		 * HashMap, so attributes appear in hash order rather than the order they were added.
		 */
		private Map<String, String> mAttributes = new HashMap<String, String>();
		public AttributeCreator() {}

		public AttributeCreator add(String key, String value) {
			// A null or empty key is skipped; a null value is still stored.
			if (key == null || key.equals("")) {
				return this;
			}
			mAttributes.put(key, value);
			return this;
		}

		public Map<String, String> getAttributes() {
			return mAttributes;
		}
	}

	public static final int DEFAULT_TEMPLATE_RAW_RESSOUCE = R.raw.monitored_email_default_template;
	public static final String DEFAULT_TEMPLATE = "monitored_email_default_template.html";
	public static final String DEFAULT_TEMPORARY_RENDERED_FILE_NAME = "email_report_temp";

    /**
     * Literal texts searched for in the template lines and replaced by render.
     */
    public static final String DEFAULT_TEMPLATE_HEADER_PLACE_HOLDER = "template_headers_place_holder";
    public static final String DEFAULT_TEMPLATE_ROWS_PLACE_HOLDER = "template_rows_place_holder";

	public static final String MORE_LINK_LABEL = "more";
	public static final String LESS_LINK_LABEL = "less";
}
