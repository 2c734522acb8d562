/*
 * Lists the kinds of statistics events for both the kiosk and the reader. toString turns each
 * constant into the event name string that is sent out, so that string is not the constant's own
 * name. Use name() or valueOf for identity, because valueOf(toString()) does not give the constant
 * back.
 */
package com.ralvavan.dp.reader.model.stats;

public enum StatEventType
{
	/**
	 * All kiosk events come first. Reordering or inserting constants changes their ordinal()
	 * values.
	 */
	KIOSKBUYCOMPLETED,
    KIOSKBUYCANCELED,
    KIOSKREADISSUE,
    KIOSKLAUNCHAPP,
    KIOSKDOWNLOADISSUE,
    KIOSKREMOVEISSUE,
    KIOSKUSERLOGIN,
    KIOSKUSERLOGOUT,
    READ, 
    VIDEO,
	LINK,
	PODCAST,
	STARTSESSION,
	STOPSESSION,
	ACTION,
	IMAGEFULLSCREEN,
	SLIDESHOWFULLSCREEN,
	SLIDESHOWSCROLL,
	KARAOKE,
	COMIC,
	GUIDEDREADING,
	SUBLAYOUT,
	DRAGACTION,
	ADDNOTE,
	REMOVENOTE,
	ADDBOOKMARK,
	REMOVEBOOKMARK,
	SHOWNOTESANDBOOKMARKS,
	SHOWHELP,
	/**
	 * Spelled as it stands, but toString maps it to "showSettings".
	 */
	SHOWSETTIGNS,
    SEARCHINCONTENT,
    GOTOSUMMARY,
    SHOWALLPAGES,
    SHOWTOC,
    CONTENT_VIEW;

    @Override
    public String toString() {
        // Every current constant has a case below. This default is returned only for a constant
        // that is added without its own case.
        String event = "unknownEvent";
        switch (this)
        {
            case READ:
                event = "readPage";
                break;

            case VIDEO:
                event = "watchVideo";
                break;

            case LINK:
                event = "openLink";
                break;

            case PODCAST:
                event = "listenAudio";
                break;

            case STARTSESSION:
                event = "startReading";
                break;

            case STOPSESSION:
                event = "stopReading";
                break;

            case ACTION:
                event = "action";
                break;

            case IMAGEFULLSCREEN:
                event = "imageFullscreen";
                break;

            case SLIDESHOWFULLSCREEN:
                event = "slideshowFullscreen";
                break;

            case SLIDESHOWSCROLL:
                event = "slideshowScroll";
                break;

            case KARAOKE:
                event = "playReadAloud";
                break;

            case COMIC:
                event = "readComic";
                break;

            case GUIDEDREADING:
                event = "launchGuidedReading";
                break;

            case SUBLAYOUT:
                event = "displaySubLayout";
                break;

            case DRAGACTION:
                event = "dragObject";
                break;

            case ADDNOTE:
                event = "addNote";
                break;

            case REMOVENOTE:
                event = "removeNote";
                break;

            case ADDBOOKMARK:
                event = "addBookmark";
                break;

            case REMOVEBOOKMARK:
                event = "removeBookmark";
                break;

            case SHOWHELP:
                event = "showHelp";
                break;

            case SHOWSETTIGNS:
                event = "showSettings";
                break;

            case SHOWNOTESANDBOOKMARKS:
                event = "showNotesAndBookmarks";
                break;

            case SEARCHINCONTENT:
                event = "searchInContent";
                break;

            case GOTOSUMMARY:
                event = "goToSummary";
                break;

            case SHOWALLPAGES:
                event = "showAllPages";
                break;

            case SHOWTOC:
                event = "showTOC";
                break;

            // The kiosk strings are short, so KIOSKREADISSUE gives "read" while READ gives
            // "readPage". The two stay distinct.
            case KIOSKUSERLOGIN:
                event = "login";
                break;

            case KIOSKUSERLOGOUT:
                event = "logout";
                break;

            case KIOSKBUYCOMPLETED:
                event = "buy";
                break;

            case KIOSKBUYCANCELED:
                event = "cancelBuy";
                break;

            case KIOSKREADISSUE:
                event = "read";
                break;

            case KIOSKDOWNLOADISSUE:
                event = "download";
                break;

            case KIOSKREMOVEISSUE:
                event = "remove";
                break;

            case KIOSKLAUNCHAPP:
                event = "launchApp";
                break;
            // As the last case this one needs no break. Any case added after it would need one
            // above it.
            case CONTENT_VIEW:
                event = "content_view";

        }
        return event;
    }
}
