/*
 * Turns the action XML of a generic action into a list of ActionData pairs, each holding a delay
 * and an action id. It wraps the XML in a root element, then walks every action element's
 * actionData children, reading the delay attribute and the text of the last actionId child. Any
 * exception stops the walk, is logged, and leaves the pairs already collected. If nothing was
 * collected, a single pair with delay 0 is returned, built from whatever text the shared builder
 * last held.
 */
package com.ralvavan.dp.reader.layoutelements.actionconcentrator;

import android.util.Log;

import com.ralvavan.dp.reader.layoutelements.GenActionParserTask;
import com.ralvavan.dp.reader.model.actions.AveGenAction;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class LEActionConcentratorGenActionParser extends GenActionParserTask<LEActionConcentratorGenActionParser.ActionData> {

	private static final String LOG_TAG = "LEActionConcentratorGenActionParser";
	
	public LEActionConcentratorGenActionParser(AveGenAction value) {
		super(value);
	}
	
	@Override
	public List<ActionData> doInBackground() {
		List<ActionData> actions = new ArrayList<ActionData>();
		DocumentBuilderFactory dbf;
		DocumentBuilder db;
		Document xmlDom;
		
		// The wrapper lets several sibling action elements parse as one document; for example
		// "<action/><action/>" becomes "<root> <action/><action/> </root>".
		final String dupXml = "<root> ".concat(_data.getActionXml()).concat(" </root>");

        dbf = DocumentBuilderFactory.newInstance();
        try {
            // Doctype declarations are rejected when the parser supports it; a parser that lacks
            // the feature just parses without this setting.
            dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException e) {
            // parser does not support this feature
        }
        
        // Shared buffer: it first takes the action's name attribute and is then overwritten by
        // each actionId. Whatever it holds at the end also feeds the fallback below.
        StringBuilder b = new StringBuilder();
        
        try
        {
            db = dbf.newDocumentBuilder();
            InputSource is = new InputSource();
            is.setCharacterStream(new StringReader(dupXml));
            xmlDom = db.parse(is);

            Element root = xmlDom.getDocumentElement();
            NodeList actionXMLNodes = root.getElementsByTagName("action");
            for(int actionIndex = 0 ; actionIndex < actionXMLNodes.getLength() ; actionIndex++)
            {
                Node currentNode = actionXMLNodes.item(actionIndex);
                if(currentNode.getNodeName().equalsIgnoreCase("action"))
                {
                    b.setLength(0);
                    b.append(((Element)currentNode).getAttribute("name"));
                    NodeList contentData = currentNode.getChildNodes();
                    
                    for(int contentDataIndex = 0 ; contentDataIndex < contentData.getLength() ; contentDataIndex++){
                        Node currentContentDataNode = contentData.item(contentDataIndex);
                        // Only direct children named actionData, compared without regard to case,
                        // produce a pair.
                        if(currentContentDataNode.getNodeName().equalsIgnoreCase("actionData"))
                        {
                            // DOM returns an empty string for a missing attribute, so a missing or
                            // non-numeric delay makes parseInt throw. That aborts the rest of the
                            // parse through the catch below.
                            int actionDelay = Integer.parseInt(((Element)currentContentDataNode).getAttribute("delay"));
                            
                            NodeList contentDataDataNodes = currentContentDataNode.getChildNodes();
                            for(int contentDataDataIndex = 0 ; contentDataDataIndex < contentDataDataNodes.getLength() ; contentDataDataIndex++)
                            {
                            	Node currentActionIdNode = contentDataDataNodes.item(contentDataDataIndex);
                                if(currentActionIdNode.getNodeName().equalsIgnoreCase("actionId"))
                                {
                                	// The last actionId child wins. With no actionId the buffer
                                	// keeps its earlier text: the action's name, or the id of a
                                	// previous actionData in the same action.
                                	b.setLength(0);
                                    // An empty actionId element has no first child, which throws
                                    // and is caught below.
                                    b.append(currentActionIdNode.getFirstChild().getNodeValue());
                                }
                            }
                            // The delay stays in seconds here; LEActionConcentrator multiplies it
                            // by 1000.
                            actions.add(new ActionData(actionDelay,b.toString()));
                        }
                    }
                }
            }
            
        } catch (Exception e) {
        	Log.e(LOG_TAG, "Error when generic action parsed.");
        	e.printStackTrace();
		}
        
        // Fallback: for example '<action name="x"/>' with no actionData yields one pair (0, "x").
        // A parse that failed before any name was read yields (0, "").
        if(actions.isEmpty()){
        	actions.add(new ActionData(0,b.toString()));
        }
        return actions;
	}

	/**
	 * Pair of a delay in seconds and an action id, set once in the constructor and never changed.
	 */
	public class ActionData{
		
		int _actionDelay;
		String _actionId;
		
		public ActionData(int actionDelay, String actionId){
			_actionDelay = actionDelay;
			_actionId = actionId;
		}
		
		public int getActionDelay() {
			return _actionDelay;
		}
		
		public String getActionId() {
			return _actionId;
		}
	}
}
