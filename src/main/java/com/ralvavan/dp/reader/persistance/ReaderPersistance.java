/*
 * Tracks where the reader is in a document and keeps per-reader data in a shared Persistor: an
 * encrypted key string, a quick-action-buttons flag, drawing bitmaps per article, game highscores
 * and the last page read. One instance listens for page-visible events. Each event maps the
 * visible pages to a section, spread and page. These are kept in fields and, when article sessions
 * are enabled, in an in-memory Persistor keyed per article. When the reader view's global listener
 * reports a release, the last position is written into the main entry and the shared Persistor is
 * saved. Drawings and highscores are JSON strings inside that same entry, so each write reads the
 * entry, edits the JSON and puts the whole entry back.
 */
package com.ralvavan.dp.reader.persistance;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.ralvavan.dp.reader.engine.ReaderGlobalListener;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.engine.navigation.OnPageVisibleListener;
import com.ralvavan.dp.reader.layoutelements.draw.LEDraw;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Highscore;
import com.ralvavan.dp.reader.model.locations.InternalPagePositionLocation;
import com.ralvavan.dp.reader.model.locations.PagePositionLocation;
import com.ralvavan.events.DispatchListenersManager;
import com.ralvavan.framework.utils.security.CipherUtils;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Singleton between reader navigation events and storage; every persisted value lives under
 * ENTRY_KEY except per-article positions, which use ENTRY_KEY_ARTICLE plus "-" and the article
 * index.
 */
@SuppressWarnings("UnusedDeclaration")
public class ReaderPersistance implements OnPageVisibleListener, ReaderGlobalListener.OnReleasedListener
{
    /**
     * The key that stores the encrypted and encoded key string<br />
     * The storage format is Persistor -> [ENTRY_KEY] -> (KEY, encrypted_encoded_key)
     */
    private final static String ENTRY_KEY = ReaderPersistance.class.getName();

    /**
     * The key that stores the drawings<br />
     * The storage format is Persistor -> [ENTRY_KEY] -> (DRAWS, &#8249;{<br />
     * &nbsp;&#9;(&#8249;Article id:string&#8250;, [<br />
     * &nbsp;&#9;&nbsp;&#9;{overlay:int, path:string},&nbsp;...<br />
     * &nbsp;&#9;])&nbsp;...<br />
     * &#8250;}&#8250;)
     */
    private final static String DRAWS = "Draws";

    /**
     * The key that stores the highscores<br />
     * The storage format is Persistor -> [ENTRY_KEY] -> (HIGHSCORES, &#8249;{<br />
     * &nbsp;&#9;(&#8249;Game id:string&#8250;, [<br />
     * &nbsp;&#9;&nbsp;&#9;{name:string, score:long},&nbsp;...<br />
     * &nbsp;&#9;])&nbsp;...<br />
     * &#8250;}&#8250;)
     */
    private final static String HIGHSCORES = "Highscores";

    /**
     * The prefix of the entry used to store the page index for an article<br />
     * The storage format is Persistor -> [ENTRY_KEY_ARTICLE-[articleIndex]] -> ({PAGE_INDEX, pageIndex}, {PAGE_INDEX_IN_SPREAD, pageIndexInSpread})
     */
    private final static String ENTRY_KEY_ARTICLE = ReaderPersistance.class.getName() + ".article";

    /**
     * The key used to store the encrypted and encoded key string<br />
     * The storage format is Persistor -> [ENTRY_KEY]
     */
    private final static String KEY = "Hash";

    /**
     * Entry field holding "true" or "false" as written by Boolean.toString.
     */
    private static final String QUICK_ACTION_BUTTONS = "QuickActionButtons";

    private final static String ARTICLE_INDEX = "articleIndex";

    /**
     * Field name used both in the main entry, for the last page read, and in each per-article
     * entry.
     */
    private final static String PAGE_INDEX = "pageIndex";

    private final static String PAGE_INDEX_IN_SPREAD = "pageIndexInSpread";

    private Context _context;

    /**
     * Shared Persistor from Persistor.getInstance(); saveLastReadPage is the only place that calls
     * save() on it.
     */
    private Persistor _persistor;

    /**
     * Persistor created per instance that holds per-article positions for the current session;
     * this class never calls save() on it.
     */
    private Persistor _memoryPersistor;

    private ReaderView _readerView;

    private AVEDocument _document;

    /**
     * Both flags default to true and are overwritten from the document only when a context and a
     * document are present in the constructor.
     */
    private boolean _articleSessionSaved = true;

    private boolean _lastPageReadSaved = true;

    /**
     * Last position received through onPageVisible; saveLastReadPage writes these three values
     * out.
     */
    private int _articleIndex = 0;

    private int _pageIndex = 0;

    private int _pageIndexInSpread = 0;

    private static ReaderPersistance _instance;

    private ReaderPersistance(ReaderView readerView, AVEDocument document)
    {
        _readerView = readerView;
        // Without a context the instance registers no listeners, so its position stays at 0, 0, 0
        // and both flags stay true.
        _context = _readerView.getContext();

        _persistor = Persistor.getInstance();
        _memoryPersistor = new Persistor();

        if (_context != null)
        {
            // Registration makes onPageVisible and onReleased fire; without it nothing updates or
            // saves the position.
            DispatchListenersManager.getInstance().addListener(OnPageVisibleListener.class, this);
            _readerView.getGlobalListener().addOnReleasedListener(this);

            _document = document;
            if (_document != null)
            {
                _articleSessionSaved = _document.isArticleSessionSaved();
                _lastPageReadSaved = _document.isLastPageReadSaved();
            }
        }
    }

    /**
     * Gets the instance, or create and returns one.
     *
     * @param readerView The readerView. [Optional if an instance already exists]
     * @return The ReaderPersistance instance
     */
    @NonNull
    public static ReaderPersistance getInstance(ReaderView readerView, AVEDocument document)
    {
        // Only the first call's arguments are used; later calls with another view or document get
        // the existing instance unchanged.
        if (_instance == null)
            _instance = new ReaderPersistance(readerView, document);
        return _instance;
    }

    /**
     * Gets the instance or null if no instance exists.<br />
     * <em>Does not create one</em>.
     *
     * @return The ReaderPersistance instance.
     */
    @Nullable
    public static ReaderPersistance getInstance()
    {
        return _instance;
    }

    /**
     * Releases the instance.
     */
    public static void releaseInstance()
    {
        if (_instance != null)
        {
            _instance._context = null;
            // After this, getInstance() returns null until getInstance(view, document) builds a
            // new instance.
            _instance = null;
        }
    }

    /**
     * Set the document position (an article and a page are required)
     *
     * @param articleIndex     The article index
     * @param pageIndex        The page index : the position of the page spread depending on the module's viewmode
     * @param pageIndexInSpread The page index in a spread (for double page document)
     */
    private void setDocumentPosition(int articleIndex, int pageIndex, int pageIndexInSpread)
    {
        // Fields are always updated, so saveLastReadPage has the latest position even when article
        // sessions are off.
        _articleIndex = articleIndex;
        _pageIndex = pageIndex;
        _pageIndexInSpread = pageIndexInSpread;
        if (_articleSessionSaved)
        {
            // Starts from the shared Persistor's entry for the article so its other fields carry
            // over, then stores the result in the memory Persistor; e.g. article 3, spread 5, page
            // 1 gives key ENTRY_KEY_ARTICLE + "-3" with pageIndex "5" and pageIndexInSpread "1".
            Map<String, String> entry = _persistor.getEntry(ENTRY_KEY_ARTICLE + "-" + articleIndex);

            if (entry == null)
            {
                entry = new HashMap<String, String>();
            }

            entry.put(PAGE_INDEX, String.valueOf(pageIndex));
            entry.put(PAGE_INDEX_IN_SPREAD, String.valueOf(pageIndexInSpread));
            _memoryPersistor.addEntry(ENTRY_KEY_ARTICLE + "-" + articleIndex, entry);
        }
    }

    public static void setKey(String key)
    {
        // Static, so it runs without an instance and uses the shared Persistor directly.
        Map<String, String> entry = Persistor.getInstance().getEntry(ENTRY_KEY);

        if (entry == null)
            entry = new HashMap<String, String>();

        try
        {
            // If encryption throws, the stack trace is printed and the entry is still written back
            // without a new KEY value.
            entry.put(KEY, CipherUtils.encryptAndB64EncodeString(key));
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        Persistor.getInstance().addEntry(ENTRY_KEY, entry);
    }

    public static String getKey()
    {
        Map<String, String> entry = Persistor.getInstance().getEntry(ENTRY_KEY);

        if (entry != null && entry.containsKey(KEY))
        {
            try
            {
                // Returns null when the entry or KEY is missing, or when decoding throws.
                return CipherUtils.decodeB64AndDecryptString(entry.get(KEY));

            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        return null;
    }

    public void setQuickActionButton(boolean active)
    {
        Map<String, String> entry = _persistor.getEntry(ENTRY_KEY);

        if (entry == null)
            entry = new HashMap<String, String>();

        entry.put(QUICK_ACTION_BUTTONS, Boolean.toString(active));
        _persistor.addEntry(ENTRY_KEY, entry);
    }

    public boolean isQuickActionButtonActivated()
    {
        Map<String, String> entry = _persistor.getEntry(ENTRY_KEY);

        if (entry != null && entry.containsKey(QUICK_ACTION_BUTTONS))
        {
            try
            {
                // Boolean.parseBoolean returns false for anything but "true" in any case, so a
                // missing or odd value reads as inactive.
                return Boolean.parseBoolean(entry.get(QUICK_ACTION_BUTTONS));
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        return false;
    }

    public int getPageIndexForArticle(int articleIndex)
    {
        // Reads only the in-memory session store filled by setDocumentPosition, passing 0 as the
        // fallback, so a fresh instance has no stored value until a page in that article has been
        // shown.
        return _memoryPersistor.getEntry(ENTRY_KEY_ARTICLE + "-" + articleIndex, PAGE_INDEX, 0);
    }

    public int getPageIndexInSPreadForArticle(int articleIndex)
    {
        Integer indexFromPersistor;
        // Fallback spread index is 1 in right-to-left mode and 0 otherwise, used when the article
        // has no stored value.
        if (_document.isRightToLeftMode())
        {
            indexFromPersistor = 1;
        }
        else
        {
            indexFromPersistor = 0;
        }

        return _memoryPersistor.getEntry(ENTRY_KEY_ARTICLE + "-" + articleIndex, PAGE_INDEX_IN_SPREAD, indexFromPersistor);
    }

    public int getArticleIndex()
    {
        // Returns 0 when the entry or the field is missing, or when the value is not a parsable
        // number.
        int articleIndex = 0;
        Map<String, String> entry = _persistor.getEntry(ENTRY_KEY);

        if (entry != null && entry.containsKey(ARTICLE_INDEX))
        {
            try
            {
                articleIndex = Integer.parseInt(entry.get(ARTICLE_INDEX));
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        return articleIndex;
    }

    public int getPageIndex()
    {
        int pageIndex = 0;
        Map<String, String> entry = _persistor.getEntry(ENTRY_KEY);

        if (entry != null && entry.containsKey(PAGE_INDEX))
        {
            try
            {
                pageIndex = Integer.parseInt(entry.get(PAGE_INDEX));
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        return pageIndex;
    }

    public int getPageIndexInSpread()
    {
        int pageIndexInSpread;

        // Same right-to-left default as getPageIndexInSPreadForArticle, replaced by the stored
        // value when present and parsable.
        if (_document.isRightToLeftMode())
        {
            pageIndexInSpread = 1;
        }
        else
        {
            pageIndexInSpread = 0;
        }

        Map<String, String> entry = _persistor.getEntry(ENTRY_KEY);

        if (entry != null && entry.containsKey(PAGE_INDEX_IN_SPREAD))
        {
            try
            {
                pageIndexInSpread = Integer.parseInt(entry.get(PAGE_INDEX_IN_SPREAD));
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        return pageIndexInSpread;
    }

    @Override
    public void onReleased(Object object)
    {
        // Called through the reader view's global listener registered in the constructor.
        saveLastReadPage();
    }

    @SuppressLint("UseSparseArrays")
    public Map<Integer, String> getDraws(String articleId)
    {
        Map<Integer, String> draws = new HashMap<Integer, String>();
        Map<String, String> entry = _persistor.getEntry(ENTRY_KEY);

        if (entry != null)
        {
            // DRAWS holds one JSON object mapping article ids to arrays of {overlay, path}; the
            // method returns overlay id to file path for one article.
            String drawsJson = entry.get(DRAWS);

            if (drawsJson != null && drawsJson.length() > 0)
            {
                try
                {
                    JsonObject json = (JsonObject) new JsonParser().parse(drawsJson);
                    JsonArray articleDraws = json.getAsJsonArray(articleId);

                    if (articleDraws != null && articleDraws.iterator() != null)
                    {
                        // The raw cast lets the loop treat each element as a JsonObject; a
                        // non-object element throws ClassCastException, which the catch logs, and
                        // the map holds whatever was read before it.
                        for (JsonObject draw : (Iterable<JsonObject>) (Iterable) articleDraws)
                        {
                            // If an overlay id repeats, the path listed last wins.
                            draws.put(draw.get("overlay").getAsInt(), draw.get("path").getAsString());
                        }
                    }

                } catch (Exception e)
                {
                    Log.e("Persistance", "Couldn't parse the draws for " + articleId);
                    e.printStackTrace();
                }
            }
        }

        return draws;
    }

    private void persistDraw(File file, Bitmap bitmap) throws Exception
    {
        if (!file.getParentFile().exists())
        {
            file.getParentFile().mkdirs();
            // A newly created folder gets an empty ".nomedia" file, which tells Android media
            // scanning to skip the drawing images.
            new File(file.getParentFile(), ".nomedia").createNewFile();
        }

        OutputStream stream = new BufferedOutputStream(new FileOutputStream(file));

        // PNG is lossless, so Android ignores the quality argument of 100.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        stream.close();
    }

    public void resetDraw(String articleId)
    {
        Map<String, String> entry = _persistor.getEntry(ENTRY_KEY);

        if (entry == null)
            entry = new HashMap<String, String>();

        // If DRAWS is absent or empty, json stays null and nothing is changed or saved.
        String drawsJson = entry.get(DRAWS);

        try
        {
            JsonParser parser = new JsonParser();
            JsonObject json = null;

            if (drawsJson != null && drawsJson.length() > 0)
                json = (JsonObject) parser.parse(drawsJson);

            if (json != null)
            {
                JsonArray articleDraws = json.getAsJsonArray(articleId);

                if (articleDraws != null)
                {
                    Iterator<JsonElement> iterator = articleDraws.iterator();

                    while (iterator.hasNext())
                    {
                        JsonObject draw = (JsonObject) iterator.next();
                        // Each image file is deleted before its JSON element is removed, so the
                        // article ends up with an empty array rather than no key.
                        new File(draw.getAsJsonPrimitive("path").getAsString()).delete();
                        iterator.remove();
                    }

                    json.remove(articleId);
                    // Removing and re-adding the key stores the emptied array back under the
                    // article id.
                    json.add(articleId, articleDraws);
                    entry.put(DRAWS, new Gson().toJson(json));
                    _persistor.addEntry(ENTRY_KEY, entry);
                }
            }
        } catch (Exception e)
        {
            Log.e("Persistance", "Couldn't save draws for " + articleId);
            e.printStackTrace();
        }
    }

    public String setDraw(String articleId, int overlayId, Bitmap bitmap)
    {
        // The target file is picked before any JSON is parsed; LEDraw.getNextFile chooses it
        // inside the persistence folder.
        File file = LEDraw.getNextFile(new File(_persistor.getPersistanceFolderPath()));
        String path = null;
        Map<String, String> entry = _persistor.getEntry(ENTRY_KEY);

        if (entry == null)
            entry = new HashMap<String, String>();

        String drawsJson = entry.get(DRAWS);

        try
        {
            JsonParser parser = new JsonParser();
            JsonObject json = null;

            if (drawsJson != null && drawsJson.length() > 0)
                json = (JsonObject) parser.parse(drawsJson);

            JsonArray articleDraws;

            // With no stored JSON a fresh object is made; with stored JSON but no array for the
            // article, the new array is attached by the add after the loop.
            if (json == null)
            {
                json = new JsonObject();
                articleDraws = new JsonArray();
                json.add(articleId, articleDraws);
            }
            else
            {
                articleDraws = json.getAsJsonArray(articleId);

                if (articleDraws == null)
                    articleDraws = new JsonArray();
            }

            Iterator<JsonElement> iterator = articleDraws.iterator();

            // Any earlier drawing for the same overlay is deleted from disk and from the array, so
            // each overlay keeps at most one drawing per article.
            while (iterator.hasNext())
            {
                JsonObject draw = (JsonObject) iterator.next();

                if (draw.getAsJsonPrimitive("overlay").getAsInt() == overlayId)
                {
                    new File(draw.getAsJsonPrimitive("path").getAsString()).delete();
                    iterator.remove();
                }
            }

            JsonObject draw = new JsonObject();

            draw.addProperty("overlay", overlayId);
            draw.addProperty("path", file.getAbsolutePath());
            articleDraws.add(draw);
            json.remove(articleId);
            json.add(articleId, articleDraws);
            // The JSON entry is saved before the bitmap is written; if persistDraw throws, the
            // entry already points at the new path and null is returned.
            entry.put(DRAWS, new Gson().toJson(json));
            _persistor.addEntry(ENTRY_KEY, entry);
            persistDraw(file, bitmap);
            path = file.getAbsolutePath();
        } catch (Exception e)
        {
            Log.e("Persistance", "Couldn't save draws for " + articleId);
            e.printStackTrace();
        }
        // Null signals failure; otherwise this is the absolute path of the written PNG.
        return path;
    }

    public List<Highscore> getHighscores(String gameId)
    {
        List<Highscore> list = new ArrayList<Highscore>();
        Map<String, String> entry = _persistor.getEntry(ENTRY_KEY);

        if (entry != null)
        {
            String highscoresJson = entry.get(HIGHSCORES);

            if (highscoresJson != null && highscoresJson.length() > 0)
            {
                try
                {
                    JsonObject json = (JsonObject) new JsonParser().parse(highscoresJson);
                    // An unknown game id gives a null array; iterating it throws, the catch logs
                    // it, and the empty list is returned.
                    JsonArray gameHighscores = json.getAsJsonArray(gameId);

                    for (JsonObject highscore : (Iterable<JsonObject>) (Iterable) gameHighscores)
                        list.add(new Highscore(highscore.get("name").getAsString(), highscore.get("score").getAsLong()));
                } catch (Exception e)
                {
                    Log.e("Persistance", "Couldn't parse the highscores for game " + gameId);
                    e.printStackTrace();
                }
            }
        }

        return list;
    }

    public void addHighcore(String gameId, Highscore highscore)
    {
        Map<String, String> entry = _persistor.getEntry(ENTRY_KEY);

        if (entry == null)
            entry = new HashMap<String, String>();

        String highscoresJson = entry.get(HIGHSCORES);

        try
        {
            JsonParser parser = new JsonParser();
            JsonObject json = null;

            if (highscoresJson != null && highscoresJson.length() > 0)
                json = (JsonObject) parser.parse(highscoresJson);

            JsonArray gameHighscores;

            if (json == null)
            {
                json = new JsonObject();
                gameHighscores = new JsonArray();
                json.add(gameId, gameHighscores);
            }
            else
            {
                gameHighscores = json.getAsJsonArray(gameId);

                if (gameHighscores == null)
                    gameHighscores = new JsonArray();
            }

            // Scores are appended without sorting or trimming, so getHighscores returns them in
            // insertion order.
            gameHighscores.add(highscore.toJson());
            json.remove(gameId);
            json.add(gameId, gameHighscores);
            entry.put(HIGHSCORES, new Gson().toJson(json));
            _persistor.addEntry(ENTRY_KEY, entry);
        } catch (Exception e)
        {
            Log.e("Persistance", "Couldn't save the highscores for game " + gameId);
            e.printStackTrace();
        }
    }

    @Override
    public void onPageVisible(@NonNull List<PagePositionLocation> pages, @NonNull AVEDocument document)
    {
        // Fallback used when the list holds neither one nor two pages, which records section 0,
        // spread 0, page 0.
        InternalPagePositionLocation internalPagePositionLocation = new InternalPagePositionLocation(null, 0, 0, 0);
        if (pages.size() == 1)
        {
            internalPagePositionLocation = (InternalPagePositionLocation) document.mapToInternalLocation(pages.get(0));
        }
        else if (pages.size() == 2)
        {
            // For a two-page spread the first page sets the position, or the second page in
            // right-to-left mode; e.g. pages A, B in right-to-left record B's section, spread and
            // page.
            internalPagePositionLocation = (InternalPagePositionLocation) document.mapToInternalLocation(pages.get(0));
            if (document.isRightToLeftMode())
                internalPagePositionLocation = (InternalPagePositionLocation) document.mapToInternalLocation(pages.get(1));
        }
        // Section becomes the article index, spread the page index, and page the index within the
        // spread.
        setDocumentPosition(internalPagePositionLocation.getNumSection(),internalPagePositionLocation.getNumSpread(),internalPagePositionLocation.getNumPage());
    }

    public void saveLastReadPage()
    {
        // Does nothing when the document turns off last-page saving.
        if (_lastPageReadSaved)
        {
            Map<String, String> entry = _persistor.getEntry(ENTRY_KEY);

            if (entry == null)
                entry = new HashMap<String, String>();

            entry.put(ARTICLE_INDEX, String.valueOf(_articleIndex));
            entry.put(PAGE_INDEX, String.valueOf(_pageIndex));
            entry.put(PAGE_INDEX_IN_SPREAD, String.valueOf(_pageIndexInSpread));

            _persistor.addEntry(ENTRY_KEY, entry);

            // This is the only save() call in the class; the other setters only call addEntry.
            _persistor.save();
        }
    }
}
