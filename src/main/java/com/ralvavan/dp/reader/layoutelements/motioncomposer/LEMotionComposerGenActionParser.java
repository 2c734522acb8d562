/*
 * Turns the XML carried by a generic action into a list of motion-composer actions during the
 * parser task's background step. The fragment is wrapped in a root element and parsed with DOM,
 * with an entity resolver that supplies empty input. Each action element becomes an object chosen
 * by its name attribute. A callAction takes its list id from the id attribute, and a goTo reads
 * pause, scene, slide and state values from its actionData children. Any parse failure is logged
 * and yields an empty list.
 */
package com.ralvavan.dp.reader.layoutelements.motioncomposer;

import android.util.Log;

import com.ralvavan.dp.reader.layoutelements.GenActionParserTask;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.actions.AveGenAction;
import com.ralvavan.dp.reader.model.actions.motioncomposer.MCActionCall;
import com.ralvavan.dp.reader.model.actions.motioncomposer.MCActionGoTo;
import com.ralvavan.dp.reader.model.actions.motioncomposer.MotionComposerAction;
import com.ralvavan.dp.reader.model.actions.motioncomposer.MotionComposerActionFactory;

import java.io.IOException;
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
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class LEMotionComposerGenActionParser extends GenActionParserTask<MotionComposerAction> {

    private static final String LOG_TAG = "LEMotionComposerGenActionParser";

    public LEMotionComposerGenActionParser(AveGenAction genActionToExecute) {
        super(genActionToExecute);
    }

    @Override
    public List<MotionComposerAction> doInBackground() {

        List<MotionComposerAction> actionsMC = new ArrayList<MotionComposerAction>();

        Element elementAction = null;
        StringBuilder actionName = new StringBuilder();

        // The wrapper gives the fragment a single document element, so several sibling action
        // elements parse as one document; without it, a second top-level element would be a parse
        // error.
        String tmp = "<root> ";
        String tmp2 = " </root>";

        String xml = tmp.concat(_data.getActionXml()).concat(tmp2);

        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

        Document doc = null;

        try {
            DocumentBuilder db = dbf.newDocumentBuilder();
            // External entities are never resolved
            db.setEntityResolver(new EntityResolver() {
                @Override
                public InputSource resolveEntity(String publicId, String systemId) {
                    // An empty source makes every external entity expand to nothing, so no outside
                    // file is read while parsing.
                    return new InputSource(new StringReader(""));
                }
            });
            InputSource is = new InputSource();
            is.setCharacterStream(new StringReader(xml));
            doc = db.parse(is);
            elementAction = doc.getDocumentElement();
        } catch (ParserConfigurationException e) {
            Log.w(LOG_TAG, "ParserConfigurationException DOM : " + e);
        } catch (SAXException e) {
            Log.w(LOG_TAG, "SAXException DOM : " + e);
        } catch (IOException e) {
            Log.w(LOG_TAG, "IOException DOM : " + e);
        }

        // Any of the three caught failures leaves elementAction null, so the caller gets an empty
        // list instead of an exception.
        if (elementAction == null) {
            return actionsMC;
        }
        // getElementsByTagName searches all descendants in document order, so nested action
        // elements are collected too.
        NodeList nlAction = elementAction.getElementsByTagName("action");

        MotionComposerAction mcAction = null;

        for (int i = 0; i < nlAction.getLength(); i++) {

            Node nodeAction = nlAction.item(i);

            if (nodeAction.getNodeName().equalsIgnoreCase("action")) {

                // One builder is reused for every action and is cleared first so names do not run
                // together.
                actionName.setLength(0);
                Element element = (Element) nodeAction;

                actionName.append(element.getAttribute("name"));

                // The casts below rely on the factory returning the call subclass for "callAction"
                // and the goTo subclass for "goTo".
                mcAction = MotionComposerActionFactory.CreateAction(actionName.toString());

                if (actionName.toString().equals("callAction")) {

                    ((MCActionCall) mcAction).setListIdToExecute(element.getAttribute("id"));
                } else if (actionName.toString().equals("goTo")) {
                    // Every actionData child writes to the same goTo object, so when there are
                    // several, the last one's values win.
                    NodeList nlActionData = element.getElementsByTagName("actionData");

                    for (int j = 0; j < nlActionData.getLength(); j++) {
                        Node nodeActionData = nlActionData.item(j);
                        if (nodeActionData.getNodeName().equalsIgnoreCase("actionData")) {

                            Element element1 = (Element) nodeActionData;
                            ((MCActionGoTo) mcAction).setAndPause(Constants.parseBoolean(element1.getAttribute("andPause")));

                            if (element1.getAttribute("sceneIndex") != null) {
                                ((MCActionGoTo) mcAction).setSceneIndex(Constants.parseInt(element1.getAttribute("sceneIndex")));
                            }
                            ((MCActionGoTo) mcAction).setSlideIndex(Constants.parseInt(element1.getAttribute("slideIndex")));
                            ((MCActionGoTo) mcAction).setStateIndex(Constants.parseInt(element1.getAttribute("stateIndex")));
                        }
                    }
                }
                // One entry is added for each action element, in document order.
                actionsMC.add(mcAction);
            }
        }
        return actionsMC;
    }
}
