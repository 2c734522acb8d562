/*
 * Background task that turns an XML action string into action descriptions and runs them on a web
 * view layout element. doInBackground parses the string with SAX into an actions parser whose
 * chain has this task as its root. postExecute then hands each non-null description to the
 * executor, which must be set through setWebViewExecutor first, and then releases that executor.
 */
package com.ralvavan.dp.reader.layoutelements.webview;

import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.parser.AVEActionsParser;
import com.ralvavan.dp.reader.parser.ParserChainElement;
import com.ralvavan.utils.os.Task;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class WebViewActionParser extends Task<String, List<AveActionDescription>> implements ParserChainElement {

	/**
	 * The executor.
	 */
	private LEWebView _executor;

	/**
	 * Constructor.
	 * 
	 * @param data
	 *            : The data.
	 */
	public WebViewActionParser(String data) {
		super(data);
	}

	/**
	 * Set the executor.
	 * 
	 * @param executor
	 */
	public void setWebViewExecutor(LEWebView executor) {
		_executor = executor;
	}

	@Override
	public List<AveActionDescription> doInBackground() {

		AVEActionsParser<?> aveActionParser = new AVEActionsParser<>(null, this);
		try {
			// getBytes uses the platform default charset.
			InputStream is = new ByteArrayInputStream(_data.getBytes());
			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser parser = factory.newSAXParser();
			try {
				// the actions come from web content, external entities must not be resolved
				parser.getXMLReader().setFeature("http://xml.org/sax/features/external-general-entities", false);
				parser.getXMLReader().setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception e) {
				// the reader may not support these features
			}
			// Any parse failure is printed and swallowed, and whatever the actions parser has
			// collected is still returned.
			parser.parse(is, aveActionParser);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return aveActionParser.getAveActions();

	}

	@Override
	public void postExecute(List<AveActionDescription> result) {
		// Null or empty results run nothing; they only release the executor.
		if (result != null && result.size() > 0) {
			for (AveActionDescription description : result) {
				if (description != null && description instanceof AveActionDescription) {
					_executor.performOnAveAction(description);
				}
			}

		}
		// The executor is cleared after running, so each task drives it at most once and holds no
		// reference afterwards.
		_executor = null;
	}

	@Override
	public ParserChainElement getParentParser() {
		// This task is the top of its parser chain, so it has no parent and getRootParser returns
		// itself.
		return null;
	}

	@Override
	public ParserChainElement getRootParser() {
		return this;
	}
}
