/*
 * Parses a generic action's XML text in the background into a list of attribute maps, one for each
 * actionData child of each action element, in document order. The list is the task result handed
 * back through GenActionParserTask. Failures are logged instead of thrown, so callers always get a
 * list, possibly empty.
 */
package com.ralvavan.dp.reader.layoutelements;

import android.util.Log;

import com.ralvavan.dp.reader.model.actions.AveGenAction;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Parses the XML of a generic action, {@code <action ...><actionData key="value" .../></action>},
 * into one attribute map per actionData, in document order.
 */
public class GenActionDataParser extends GenActionParserTask<Map<String, String>>
{
    private static final String LOG_TAG = "GenActionDataParser";

    public GenActionDataParser(AveGenAction data)
    {
        super(data);
    }

    @Override
    public List<Map<String, String>> doInBackground()
    {
        // The list is created before parsing, so a failure still returns a list, which is empty
        // when the XML does not parse.
        List<Map<String, String>> result = new ArrayList<Map<String, String>>();

        try
        {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // The action XML may hold several top-level elements, so it is wrapped in one root.
            String actionXml = "<root> " + _data.getActionXml() + " </root>";

            DocumentBuilder builder = factory.newDocumentBuilder();
            InputSource inputXml = new InputSource();
            inputXml.setCharacterStream(new StringReader(actionXml));
            Document doc = builder.parse(inputXml);

            // getElementsByTagName searches every descendant of the root, so action elements
            // nested inside others are found too; this tag match is case-sensitive, unlike the
            // actionData test below.
            NodeList actions = doc.getDocumentElement().getElementsByTagName("action");
            for (int i = 0; i < actions.getLength(); i++)
            {
                NodeList childNodes = actions.item(i).getChildNodes();
                // Only direct children are examined, and whitespace text nodes are named #text, so
                // they fail the name test.
                for (int j = 0; j < childNodes.getLength(); j++)
                {
                    Node actionData = childNodes.item(j);
                    if (actionData.getNodeName().equalsIgnoreCase("actionData"))
                    {
                        Map<String, String> params = new HashMap<String, String>();
                        NamedNodeMap attributes = ((Element) actionData).getAttributes();
                        for (int k = 0; k < attributes.getLength(); k++)
                        {
                            Attr attribute = (Attr) attributes.item(k);
                            // Each attribute becomes one entry; for example, actionData number="2"
                            // label="b" gives {number=2, label=b}, and the HashMap keeps no key
                            // order.
                            params.put(attribute.getNodeName(), attribute.getNodeValue());
                        }
                        result.add(params);
                    }
                }
            }
        }
        catch (Exception e)
        {
            // Any exception, such as malformed XML, is only logged, and the maps gathered before
            // it are still returned.
            Log.e(LOG_TAG, "Error when generic action parsed.", e);
        }

        return result;
    }
}
