package com.ralvavan.dp.reader.engine;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.dp.reader.model.locations.ReaderLocation;
import com.ralvavan.dp.reader.model.stats.StatOperationFactory;
import com.ralvavan.dp.reader.model.stats.StatSettings;
import com.ralvavan.framework.model.ReadingHistoryData;

import java.io.Serializable;

/**
 * Definition of methods to build Reader intents.
 */
public abstract class IReaderFactory
{
    /**
     * Class names given as strings, so intents can target these activities without a compile-time
     * dependency.
     */
    public static final String READER_CLASS_NAME = "com.ralvavan.dp.reader.ReaderActivity";
    public static final String READER_PRIVATE_CLASS_NAME = "com.ralvavan.dp.reader.ReaderPrivateActivity";

    /**
     * Extra keys written by the putExtra methods. The reader reads them by these exact strings, so
     * a rename breaks intents already built or stored.
     */
    public static final String READER_EXTRA_DOC_PATH = "ExtraDocumentPath";
    public static final String READER_EXTRA_GO_TO_LOCATION = "readerLocation";
    public static final String READER_EXTRA_ANDROID_HASH = "ExtraAndroidHash";
    public static final String READER_EXTRA_DOC_TITLE = "ExtraDocTitle";
    public static final String READER_EXTRA_HISTORY_ENTRY = "ExtraHistoryEntry";
    public static final String READER_EXTRA_UNIQUE_ZAVE_ID = "ExtraUniqueZaveID";
    public static final String READER_EXTRA_DECRYPT_KEY = "ExtraDecryptKey";
    public static final String READER_EXTRA_ISSUE_ID = "ExtraIssueID";

    public static final String READER_EXTRA_OPTION_LOADING = "ExtraOptionLoading";
    public static final String READER_EXTRA_OPTION_GUI = "ExtraOptionGui";
    public static final String READER_EXTRA_OPTION_END_OF_READING_VIEW = "ExtraEndOfReadingView";
    public static final String READER_EXTRA_OPTION_LOG_ENABLE = "ExtraOptionLogEnable";
    public static final String READER_EXTRA_OPTION_LOG_FILE_NAME = "ExtraOptionLogFile";
    public static final String READER_EXTRA_OPTION_READER_THEME = "ExtraOptionReaderTheme";
    public static final String READER_EXTRA_OPTION_READER_BARS_THEME = "ExtraOptionReaderBarsTheme";
    public static final String READER_EXTRA_OPTION_SHARE_LISTENER_CLASS = "ExtraShareListener";
    public static final String EXTRA_OPTION_PAGE_DISPLAY = "ExtraOptionPageDisplay";
    public static final String EXTRA_OPTION_FIT_IN_BEST_LAYOUT = "ExtraOptionFitInBestLayout";
    public static final String READER_EXTRA_OPTION_USER_SCALABLE = "ExtraOptionUserScalable";
    public static final String READER_EXTRA_OPTION_OLD_ZOOM_MAX = "ExtraOptionOldZoomMax";
    public static final String READER_EXTRA_OPTION_DEBUG = "ExtraDebug";
    public static final String READER_EXTRA_OPTION_IGNORE_GUIXML = "ExtraIgnoreGUIXML";
    public static final String READER_EXTRA_OPTION_ISSUE_DATA = "ExtraIssueData";
    public static final String READER_EXTRA_OPTION_USER_DATA = "ExtraUserData";
    public static final String READER_EXTRA_COMICS_SETTINGS = "ExtraComicsSettings";
    public static final String READER_EXTRA_OPTION_ANNOTATION_CONNECTION_MODEL = "ExtraAnnotationConnectionModel";
    public static final String READER_EXTRA_OPTION_GLASSPANE_BARS = "ExtraGlasspaneBars";
    public static final String READER_EXTRA_OPTION_STATS_FACTORY = "ExtraStatsFactory";
    public static final String READER_EXTRA_OPTION_STATS_SETTINGS = "ExtraStatsSettings";
    public static final String READER_EXTRA_OPTION_CLIPPING_ACTIVITY = "ExtraOptionClippingActivity";
    public static final String READER_EXTRA_OPTION_BACK_PRESSED_LISTENER = "ExtraOnBackPressedListener";
    public static final String READER_EXTRA_OPTION_CLIPPING_GESTURE_ENABLE = "ExtraOptionClippingGestureEnable";
    public static final String READER_EXTRA_OPTION_READING_HISTORY_DATA = "ExtraOptionReadingHistoryData";
    public static final String READER_EXTRA_DEEP_LINK_HANDLER = "ExtraDeepLinkHandler";
    public static final String READER_EXTRA_OPTION_QUIZZ_CONNECTION_MODEL = "ExtraQuizzConnectionModel";
    public static final String READER_EXTRA_OPTION_QUIZZ_REQUEST_CONTROLLER = "ExtraQuizzRequestController";
    public static final String READER_EXTRA_OPTION_FORCE_SCREEN_FRAME = "ExtraForceScreenFrame";
    public static final String READER_EXTRA_OPTION_OVERLAY_FACTORIES = "ExtraOverlayFactories";

    /**
     * Each constant carries a fixed int code. Code that depends on the numbers should use
     * getType(), not ordinal().
     */
    public enum Reader
    {
        COMICS_SCREEN(1), COMICS_ANIME(2), MAGAZINES(3);

        private int _type;

        private Reader(int type)
        {
            _type = type;
        }

        public int getType()
        {
            return _type;
        }
    }

    /**
     * Results are delivered asynchronously. Exactly one of the two callbacks is expected for each
     * request.
     */
    public static interface EventsListener<T>
    {
        /**
         * Called once the kind (comics, anime, magazine) of document has been found.
         *
         * @param readerType kind of document: comics, anime or magazine.
         */
        void onDocTypeDetermined(T readerType);

        /**
         * Called if any exception occurs during process of extracting kind of document.
         *
         * @param e Exception thrown.
         */
        void onDocTypeDeterminationException(final Exception e);
    }

    /**
     * Initializes the retriever with the given context.
     * If a context was previously given, it is overriden by the new context.
     *
     * @param context Context where the reader is { @link com.ralvavan.dp.reader.ReaderActivity Reader}
     * will be triggered.
     */
    public abstract void getReaderForDocumentPath(final Context context, final String documentPath, final EventsListener<Reader> listener);

    /**
     * Checks the kind of reader (anime, comics, magazine) to use with the document located at the given path.
     *
     * @param documentPath Local or remote path of the document.
     * @param listener     Listener to call to receive the result or expeception.
     */
    public abstract void getReaderForDocumentPath(final Context context, final String documentPath, final IReaderFactory.EventsListener<Reader> listener, final String tokenHashCode, final SourceInfo.SourceKind sourceKind, final String userId);

    /**
     * Checks the kind of reader (anime, comics, magazine) to use with the document located at the given path.
     *
     * @param documentPath Local or remote path of the document.
     * @return Type of reader, null if an exception occured.
     * @throws Exception thrown if any kind of problem occured, it can be a reading problem, encryption, etc.
     */
    protected abstract Reader getReaderForDocumentPathSynchronous(final Context context, final String documentPath) throws Exception;

    /**
     * Checks the kind of reader (anime, comics, magazine) to use with the document located at the given path.
     *
     * @param documentPath  Local or remote path of the document.
     * @param sourceKind
     * @param userId
     * @return Type of reader, null if an exception occured.
     * @throws Exception thrown if any kind of problem occured, it can be a reading problem, encryption, etc.
     */
    protected abstract Reader getReaderForDocumentPathSynchronous(final Context context, final String documentPath, final String tokenHashCode, final SourceInfo.SourceKind sourceKind, final String userId) throws Exception;

    /**
     * Lets the reader reopen a document with its saved layout element states, glasspane bars and
     * session timestamp.
     */
    public abstract void putExtraHistoryEntry(final DocumentHistoryEntry history);

    public abstract void putExtraLocation(final ReaderLocation location);

    /**
     * Put debug information to display as footer in the reader.
     *
     * @param debug
     */
    public abstract void putExtraDebug(final String debug);

    /**
     * Put data to check that the document frame is valid.
     *
     * @param tokenHashCode
     * @param userId
     */
    public abstract void putExtraIntegrityInfo(final String tokenHashCode, final String userId);

    /**
     * Overloads mirror the typed putExtra methods of Intent; the key should be one of the
     * constants above.
     */
    public abstract void putExtra(final String key, final double value);

    public abstract void putExtra(final String key, final int value);

    public abstract void putExtra(final String key, final long value);

    public abstract void putExtra(final String key, final String value);

    public abstract void putExtra(final String key, final boolean value);

    public abstract void putExtra(final String key, final Serializable value);

    public abstract void putExtra(final String key, final Parcelable value);

    /**
     * Turns on the glasspane bars for the reader being built.
     */
    public abstract void enableGlasspane();

    /**
     * Registers custom stat operation and settings to the reader.
     *
     * @param factory  Factory used to build custom stat operations in the reader.
     * @param settings Custom settings.
     */
    public abstract void registerCustomStats(StatOperationFactory factory, StatSettings settings);

    /**
     * Adds the given data as reading history data.
     *
     * @param readingHistoryData Reading history data.
     */
    public abstract void putReadingHistoryData(@NonNull final ReadingHistoryData readingHistoryData);

    /**
     * Retrieves an intent to trigger the reader (either classic or detached).
     */
    public abstract void start(IReaderFactory.EventsListener<Intent> listener);

    /**
     * Retrieves an intent to trigger the reader (either classic or detached).
     *
     * @param tokenHashCode
     * @param sourceKind
     * @param userId
     */
    public abstract void start(IReaderFactory.EventsListener<Intent> listener, final String tokenHashCode, final SourceInfo.SourceKind sourceKind, final String userId);
}
