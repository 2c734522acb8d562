/*
 * Maps XML tag names to LEParser subclasses and builds a new parser for each layout element tag by
 * reflection. The static block fills the table once when the class loads. getLayoutElementParser
 * looks up the name and calls that class's public constructor taking an AVEDocument. Names missing
 * from the table get an UnknowLEParser instead.
 */
package com.ralvavan.dp.reader.parser.layoutelements;

import android.util.Log;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.parser.layoutelements.specific.LEDefinitionParser;
import com.ralvavan.dp.reader.parser.layoutelements.specific.LEMenuParser;
import com.ralvavan.dp.reader.parser.layoutelements.specific.LEScrollParser;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

public class LEParserFactory
{
    private final static String LOG_TAG = "LEParserFactory";

    /**
     * Keys are exact, case-sensitive local names; several names can share one class, as richText
     * and label both map to LETextParser.
     */
    private static Map<String, Class<?>> slayoutElementParsers = new HashMap<String, Class<?>>();

    static
    {
        // Various frame & simple case
        slayoutElementParsers.put("frame", LEFrameParser.class);
        slayoutElementParsers.put("image", LEImageParser.class);
        slayoutElementParsers.put("imageCollection", LEImageCollectionParser.class);
        slayoutElementParsers.put("pdf", LEPDFParser.class);
        slayoutElementParsers.put("actions", LEActionFrameParser.class);
        slayoutElementParsers.put("richText", LETextParser.class);
        slayoutElementParsers.put("label", LETextParser.class);
        slayoutElementParsers.put("webView", LEWebViewParser.class);
        slayoutElementParsers.put("textResizable", LETextResizableParser.class);
        slayoutElementParsers.put("video", LEVideoParser.class);
        slayoutElementParsers.put("audio", LESoundParser.class);
        slayoutElementParsers.put("animatedImage", LEAnimatedImageParser.class);
        slayoutElementParsers.put("subLayout", LESubLayoutParser.class);
        slayoutElementParsers.put("motionComposer", LEMotionComposerParser.class);

        // Physics stuff
        slayoutElementParsers.put("physicsLight", LEPhysicsLightParser.class);
        slayoutElementParsers.put("simpleMaze2", LEDragNDropParser.class);
        slayoutElementParsers.put("mazePhysics", LEMazePhysicsParser.class);

        // more GUI stuff
        slayoutElementParsers.put("actionConcentrator", LEActionConsentratorParser.class);
        slayoutElementParsers.put("multiTrigger", LETriggerParser.class);
        slayoutElementParsers.put("draw", LEDrawParser.class);
        slayoutElementParsers.put("colorPicker", LEColorPickerParser.class);

        slayoutElementParsers.put("pageActions", LEPageActionsParser.class);
        slayoutElementParsers.put("marker", LEMarkerParser.class);

        slayoutElementParsers.put("toggleButton", LEToggleButtonParser.class);

        slayoutElementParsers.put("map", LEMapParser.class);

        slayoutElementParsers.put("imageComparator", LEImageComparatorParser.class);
        slayoutElementParsers.put("karaoke", LEKaraokeParser.class);

        slayoutElementParsers.put("pdfAudio", LEPDFAudioParser.class);

        slayoutElementParsers.put("elementQuizz", LEElementQuizzParser.class);
        slayoutElementParsers.put("quizz", LEQuizzParser.class);

        slayoutElementParsers.put("slice", LESliceParser.class);
        slayoutElementParsers.put("hideAndSeek", LEHideAndSeekParser.class);
        slayoutElementParsers.put("spotDifferences", LESpotDifferencesParser.class);

        slayoutElementParsers.put("multipleDragDrop", LEMultipleDragDropParser.class);
        slayoutElementParsers.put("menubayard", LEMenuParser.class);
        slayoutElementParsers.put("scroll", LEScrollParser.class);
        slayoutElementParsers.put("definition", LEDefinitionParser.class);
    }

    /**
     * Never null for an unlisted name, but null when a listed class cannot be built: a missing
     * public (AVEDocument) constructor, a throwing constructor or a class that is not an LEParser
     * is logged and swallowed, so callers must handle null.
     */
    public static LEParser<? extends LayoutElementDescription> getLayoutElementParser(AVEDocument aveDocument, String localName)
    {
        LEParser<? extends LayoutElementDescription> parser = null;
        Class<?> parserClass = slayoutElementParsers.get(localName);

        if (parserClass != null)
        {
            try
            {
                // getConstructor only finds public constructors whose single parameter type is
                // exactly AVEDocument.
                Constructor<?> constructor = parserClass.getConstructor(AVEDocument.class);
                parser = (LEParser<? extends LayoutElementDescription>) constructor.newInstance(aveDocument);
            } catch (Exception e)
            {
                e.printStackTrace();
                Log.e(LOG_TAG, "Can't create element for node : " + localName);
            }
        } else
        {
            parser = new UnknowLEParser(aveDocument);
            Log.w(LOG_TAG, "Can't recognise LE tag " + localName + " defaulting to UnknowLEParser.");
        }

        return parser;
    }

}
