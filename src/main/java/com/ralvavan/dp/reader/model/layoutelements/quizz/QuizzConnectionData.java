/*
 * Holds the settings a quiz needs to reach its data server and turns them into a URL query string.
 * Setters fill the fields in any order. getQuizzConnectionParams then reads them all at once,
 * skips empty identifiers, and always adds an actor JSON object, the web server endpoint and a
 * Base64 user:password token.
 */
package com.ralvavan.dp.reader.model.layoutelements.quizz;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import java.io.Serializable;

/**
 * Represents all connection information necessary to connect to the data server
 */
public class QuizzConnectionData implements Serializable {

    protected String _appId;
    protected String _book;
    protected String _bookVersion;
    protected String _course;
    protected String _bookId;
    protected String _actorName;
    protected String _actorMail;
    protected String _accountHomePage;
    protected String _accountName;
    protected String _endPoint;
    protected String _userName;
    protected String _password;
    protected String _webServerEndpoint = "http://localhost:1510/";

    /**
     * Build a String to append to an URL.
     *
     * @return the formatted String
     */
    public String getQuizzConnectionParams() {

        // Each value is URL-encoded before it is appended to the query.
        String parameters = "";

        // Separator before the next parameter: "?" until the first one is written, then "&", so
        // the query opens with exactly one question mark.
        String link = "?";

        // Null or empty identifiers are left out entirely; for example, with only appId "a" and
        // book "b" set, the result begins "?appId=a&book=b".
        if (!TextUtils.isEmpty(_appId)) {
            parameters += link + "appId=" + Uri.encode(_appId);
            link = "&";
        }
        if (!TextUtils.isEmpty(_book)) {
            parameters += link + "book=" + Uri.encode(_book);
            link = "&";
        }
        if (!TextUtils.isEmpty(_bookVersion)) {
            parameters += link + "book-version=" + Uri.encode(_bookVersion);
            link = "&";
        }
        if (!TextUtils.isEmpty(_course)) {
            parameters += link + "course=" + Uri.encode(_course);
            link = "&";
        }
        if (!TextUtils.isEmpty(_bookId)) {
            parameters += link + "book-id=" + Uri.encode(_bookId);
            link = "&";
        }

        String actor = "";
        // The account object is included when either the home page or the name is set; only when
        // both are empty does the actor carry just name and mbox.
        if (TextUtils.isEmpty(_accountHomePage) && TextUtils.isEmpty(_accountName)) {
            // Values are concatenated without JSON escaping, and a null field becomes the text
            // null.
            actor = "{ \"name\" : [\"" + _actorName + "\"], \"mbox\" : [\"mailto:" + _actorMail + "\"] }";
        } else {
            actor = "{ \"name\" : [\"" + _actorName + "\"], \"mbox\" : [\"mailto:" + _actorMail + "\"], \"account\" : { \"homePage\" : [\"" + _accountHomePage + "\"], \"name\" : [\"" + _accountName + "\"] } }";
        }

        // Actor is always added; if no identifier was set, link is still "?" and actor opens the
        // query.
        parameters += link + "actor=" + Uri.encode(actor);

        // Uses a literal "&" because actor has always been added by now; the value comes from the
        // web server endpoint field, which has a default until replaced.
        parameters += "&endpoint=" + Uri.encode(_webServerEndpoint);

        // Add authentication
        String plain2Encode = _userName + ":" + _password;
        // NO_WRAP keeps the Base64 text on one line, and getBytes uses the platform default
        // charset; a null user name or password becomes "null" in the token.
        String encode = Base64.encodeToString(plain2Encode.getBytes(), Base64.NO_WRAP);

        // Uri.encode escapes the '+', '/' and '=' that Base64 can produce, so they survive as
        // query text.
        parameters += "&auth=" + Uri.encode(encode);

        return parameters;
    }

    public String getAppId() {
        return _appId;
    }

    public void setAppId(final String appId) {
        _appId = appId;
    }

    public String getBook() {
        return _book;
    }

    public void setBook(final String book) {
        _book = book;
    }

    public String getBookVersion() {
        return _bookVersion;
    }

    public void setBookVersion(final String version) {
        _bookVersion = version;
    }

    public String getCourse() {
        return _course;
    }

    public void setCourse(final String course) {
        _course = course;
    }

    public String getBookId() {
        return _bookId;
    }

    public void setBookId(final String bookId) {
        _bookId = bookId;
    }

    public String getActorName() {
        return _actorName;
    }

    public void setActorName(final String actorName) {
        _actorName = actorName;
    }

    public String getActorMail() {
        return _actorMail;
    }

    public void setActorMail(final String actorMail) {
        _actorMail = actorMail;
    }

    public String getAccountHomePage() {
        return _accountHomePage;
    }

    public void setAccountHomePage(final String accountHomePage) {
        _accountHomePage = accountHomePage;
    }

    public String getAccountName() {
        return _accountName;
    }

    public void setAccountName(final String accountName) {
        _accountName = accountName;
    }

    public String getEndPoint() {
        return _endPoint;
    }

    public void setEndPoint(final String endPoint) {
        _endPoint = endPoint;
    }

    public String getUserName() {
        return _userName;
    }

    public void setUserName(String userName) {
        _userName = userName;
    }

    public String getPassword() {
        return _password;
    }

    public void setPassword(String password) {
        _password = password;
    }

    public String getWebServerEndpoint() {
        return _webServerEndpoint;
    }

    public void setWebServerEndpoint(String webServerEndpoint) {
        _webServerEndpoint = webServerEndpoint;
    }
}
