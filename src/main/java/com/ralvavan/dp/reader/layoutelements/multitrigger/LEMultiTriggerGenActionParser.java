/*
 * Turns the XML text of a generic action into a list of string maps, one per actionData element,
 * for LEMultiTrigger to apply. The action text is wrapped in a single root element so that a
 * fragment with several top-level elements parses as one document. Each map holds the actionData's
 * "value" attribute plus every attribute of its triggerIdentifiedBy children. Parse errors are
 * logged and the maps collected before the error are kept.
 */
package com.ralvavan.dp.reader.layoutelements.multitrigger;

import android.util.Log;

import com.ralvavan.dp.reader.layoutelements.GenActionParserTask;
import com.ralvavan.dp.reader.model.actions.AveGenAction;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class LEMultiTriggerGenActionParser extends GenActionParserTask<Map<String, String>>
{
    private static final String LOG_TAG = "LETriggerGenActionParser";

    public LEMultiTriggerGenActionParser(AveGenAction data)
    {
        super(data);
    }

    @Override
    public List<Map<String, String>> doInBackground()
    {
        List<Map<String, String>> result = new ArrayList<Map<String, String>>();
        // Each actionData gets its own map, so entries changing different triggers stay apart.
        Map<String, String> params = new HashMap<String, String>();

        try
        {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Wrapping lets a fragment such as "<action/><action/>", which has no single root,
            // parse as "<root> <action/><action/> </root>".
            String actionXml = "<root> ";
            actionXml = actionXml.concat(_data.getActionXml());
            actionXml = actionXml.concat(" </root>");

            DocumentBuilder builder = factory.newDocumentBuilder();

            InputSource inputXml = new InputSource();
            inputXml.setCharacterStream(new StringReader(actionXml));
            Document doc = builder.parse(inputXml);

            Element rootElement = doc.getDocumentElement();
            // getElementsByTagName returns matching elements at any depth under the root, in
            // document order.
            NodeList actions = rootElement.getElementsByTagName("action");

            for (int i = 0; i < actions.getLength(); i++)
            {
                Node n = actions.item(i);

                if (n.getNodeName().equalsIgnoreCase("action"))
                {
                    NodeList childNodes = n.getChildNodes();

                    // Only direct children of an action are examined; whitespace text nodes
                    // between tags fail the name test and are skipped.
                    for (int j = 0; j < childNodes.getLength(); j++)
                    {
                        Node actionData = childNodes.item(j);

                        if (actionData.getNodeName().equalsIgnoreCase("actionData"))
                        {
                            // The map is added to the list before it is filled, so if an exception
                            // strikes part way through, the partly filled map is still returned.
                            params = new HashMap<String, String>();
                            result.add(params);
                            NodeList identifier = actionData.getChildNodes();

                            // DOM getAttribute gives an empty string, not null, when the attribute
                            // is absent.
                            params.put("value", ((Element)actionData).getAttribute("value"));

                            for (int k = 0; k < identifier.getLength(); k++)
                            {
                                Node entry = identifier.item(k);
                                // For example, triggerIdentifiedBy
                                // typeId="local.identifyTriggerWithIndex" index="2" adds the
                                // entries typeId and index. An attribute with the same name in a
                                // later identifier overwrites an earlier one, and one named
                                // "value" replaces the actionData value.
                                if (entry.getNodeName().equalsIgnoreCase("triggerIdentifiedBy"))
                                {
                                    NamedNodeMap nnm = ((Element)entry).getAttributes();
                                    int lengthAtt = nnm.getLength();

                                    for (int l = 0; l < lengthAtt; l++)
                                    {
                                        Attr noeudAttribut = (Attr)nnm.item(l);
                                        params.put(noeudAttribut.getNodeName(),
                                                noeudAttribut.getNodeValue());
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            // Execution then falls through, so the caller gets whatever maps were built before the
            // failure.
            Log.e(LOG_TAG, "Error when generic action parsed.");
            e.printStackTrace();
        }

        // An empty map is added when no actionData was read, even after a parse error, so the
        // caller still gets at least one entry.
        if (result.isEmpty())
        {
            result.add(params);
        }

        return result;
    }

}
