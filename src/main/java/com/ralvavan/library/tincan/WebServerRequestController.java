/*
 * Queues xAPI (Tin Can) statements on disk and sends them to a learning record store through one
 * shared RemoteLRS. A data map is turned into a Statement and written as JSON to a temp file. That
 * file is copied into the external cache and queued as an "endpoint,username,password,path" entry
 * in a static list mirrored into SharedPreferences. Whenever connectivity is up, excecuteRequest
 * hands the whole queue to a background task; entries the LRS did not take are put back and saved
 * again. All instances share the queue, and changes after loading go through the class-level lock.
 */
package com.ralvavan.library.tincan;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.ralvavan.utils.CollectionsUtils;
import com.ralvavan.utils.Internet;
import com.ralvavan.utils.SafeHandler;
import com.ralvavan.utils.connection.ConnectivityListener;
import com.ralvavan.utils.web.server.NanoHTTPD;
import com.ralvavan.utils.web.server.QuizzWebServerControllerListener;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.joda.time.DateTime;

import rusticisoftware.tincan.Activity;
import rusticisoftware.tincan.ActivityDefinition;
import rusticisoftware.tincan.Agent;
import rusticisoftware.tincan.ContextActivities;
import rusticisoftware.tincan.Extensions;
import rusticisoftware.tincan.InteractionComponent;
import rusticisoftware.tincan.InteractionType;
import rusticisoftware.tincan.LanguageMap;
import rusticisoftware.tincan.RemoteLRS;
import rusticisoftware.tincan.Score;
import rusticisoftware.tincan.Statement;
import rusticisoftware.tincan.TCAPIVersion;
import rusticisoftware.tincan.Verb;
import rusticisoftware.tincan.json.StringOfJSON;

/**
 * Acts on connectivity changes and on calls from the web-server controller interface; of those
 * server callbacks, only the Map and the endpoint/params forms of onRequestReceived do any work.
 */
public class WebServerRequestController implements ConnectivityListener.OnConnectivityChangedListener, QuizzWebServerControllerListener
{
    /**
     * Key for the queue's string set in preferences; storing it as a set drops duplicate entries,
     * and the list is re-sorted on every save.
     */
    private static final String PREFERENCES_KEY_WEBSERVER_PULL = "PREFERENCES_KEY_WEBSERVER_PULL";
    /**
     * Entries of the form "endpoint,username,password,path"; static, so every instance shares one
     * queue, which only the first initializePreferences call in the process loads from
     * preferences.
     */
    private static List<String> _requestFiles;

    private static final boolean ENABLE_LOG = false;

    private RemoteLRS _tincanDAO;

    /**
     * Written by the thread that onConnectivityChanged starts and read by the send task's
     * background thread before each entry; volatile makes a new value visible across those
     * threads.
     */
    private volatile boolean _isConnectivityAvailable;

    /**
     * Destination of the copies made in onRequestReceived, so queued paths point into this
     * directory.
     */
    private File _externalCacheDir;
    private SharedPreferences _sharedPref;
    /**
     * Directory the parser task writes statement JSON into; onRequestReceived only copies source
     * files whose canonical path lies under it.
     */
    static String tmpdir = System.getProperty("java.io.tmpdir");

    /**
     * Last credentials applied to the LRS; readTempFiles falls back to them for entries that do
     * not split into four parts.
     */
    private String _endpoint;
    private String _userName;
    private String _password ;
    /**
     * Preferences are loaded before the first connectivity check because that check may start
     * excecuteRequest, which reads and saves the queue; the listener is registered last, so its
     * callbacks only come after setup.
     */
    public WebServerRequestController(Context ctx)
    {
        _tincanDAO =  new RemoteLRS(TCAPIVersion.V100);
        initializePreferences(ctx);
        onConnectivityChanged(Internet.checkInternetConnection(ctx));
        ConnectivityListener.addOnConnectivityChangedListener(this);
    }

    public void initializePreferences(Context ctx){
        _externalCacheDir = ctx.getExternalCacheDir();
        _sharedPref = ctx.getSharedPreferences("WebServerRequestController", Context.MODE_PRIVATE);

        if(_requestFiles == null)
        {
            // A missing key gives an empty queue; the set read back does not keep the saved order,
            // which the sort on each save makes up for.
            _requestFiles = new ArrayList<String>(_sharedPref.getStringSet(PREFERENCES_KEY_WEBSERVER_PULL, new LinkedHashSet<String>()));
        }
    }

    public void updatePreferences(){
        SharedPreferences.Editor editor = _sharedPref.edit();
        // Copying into a LinkedHashSet collapses duplicate entries in what is stored, while the
        // in-memory list may keep them; commit writes before returning.
        editor.putStringSet(PREFERENCES_KEY_WEBSERVER_PULL, new LinkedHashSet<String>(_requestFiles));
        editor.commit();
    }

    /**
     * Turns a queue entry into four slots: endpoint, username, password and statement JSON.
     * Example: "E,U,P,/cache/TinCanHTTP-1" splits into four parts; the file /cache/TinCanHTTP-1 is
     * read, and its lines are joined with no separator into slot 3. None of the four fields may
     * contain a comma, or the split count changes and the current credentials replace the entry's
     * own.
     */
    public String[] readTempFiles(String filePath){
        BufferedReader br = null;

        String readline = "";
        String[] resultString = {};
        try {
            resultString = filePath.split(",");
            Log.v("WebServer", "Reading queued request file");
            // A queued entry is either "endpoint,username,password,path" (4 parts) or a bare path;
            // anything else falls back to the current credentials. A bare path keeps the path in
            // slot 3; other shapes leave slot 3 null, so reading is skipped and slot 3
            // stays null.
            if(resultString.length != 4) {
                resultString = new String[]{_endpoint,_userName,_password,null};
                if(filePath.split(",").length == 1)
                    resultString[3] = "" +filePath;
            }

            if (resultString[3] == null)
                return resultString;
            br = new BufferedReader(new FileReader(resultString[3]));

            String line;
            while ((line = br.readLine()) != null) {
                System.out.println(line);
                readline += line;
            }
            // Slot 3 is overwritten only after the whole file is read; if reading throws, it still
            // holds the path rather than JSON.
            resultString[3] = readline;
            System.out.println("Send WebServerRequest  String: "+readline );

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (br != null) br.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return resultString;
    }

    /**
     * Expects the 4-slot array from readTempFiles: endpoint, username, password, statement JSON.
     * Credentials are applied to the shared RemoteLRS before each send, so each queued entry
     * carries its own target. Returns whether the LRS took the statement.
     */
    public boolean sendTincanRequest(String[] statementTriplet){
        Statement statement;
        try {
            statement = new Statement(new StringOfJSON(statementTriplet[3]));
            statement.setVersion(_tincanDAO.getVersion());
            // These setters also update _endpoint, _userName and _password, so each sent entry's
            // credentials become the fallback for later entries that carry none.
            setEndpoint(statementTriplet[0]);
            setUserName(statementTriplet[1]);
            setPassword(statementTriplet [2]);
            // Boolean.TRUE.equals counts a null success flag as a failure.
            return Boolean.TRUE.equals(_tincanDAO.saveStatement(statement).getSuccess());
        } catch (IOException e) {
            e.printStackTrace();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any exception, including one from parsing slot 3, ends here as false, so the send task
        // keeps the entry for the queue.
        return false;
    }

    public void setEndpoint(String endpoint) {
        try {
            // _endpoint is assigned before the LRS call, so it holds the new value even when the
            // LRS rejects the URL.
            _endpoint = endpoint;
            _tincanDAO.setEndpoint(endpoint);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the LRS receives this value; no field keeps it, so the readTempFiles fallback does not
     * include it.
     */
    public void setAuth(String auth) {
        _tincanDAO.setAuth(auth);
    }

    public void setUserName(String userName) {
        _userName = userName;
        _tincanDAO.setUsername(userName);
    }

    public void setPassword(String password) {
       _password = password;
        _tincanDAO.setPassword(password);
    }

    @Override
    public void onConnectivityChanged(final boolean isConnected) {
        // The flag is set and the queue drained on a new thread, so the notifier returns without
        // waiting for the class lock.
        new Thread(new Runnable() {
            @Override
            public void run() {
                _isConnectivityAvailable = isConnected;
                if (_isConnectivityAvailable) {

                    // null adds no entries; the call just sends what is already queued.
                    excecuteRequest(null);
                }
            }
        }).start();
    }

    public AsyncTask<String, Integer, List<String>> createRequestAsyncTask() {
        return new AsyncTask<String, Integer, List<String>>(){

            @Override
            protected List<String> doInBackground(String... params) {
                // Starts as a copy of every path and drops each one once the LRS took it; whatever
                // is left after a failure, a cancel or lost connectivity is returned and queued again.
                List<String> failedRequests = new ArrayList<String>(Arrays.asList(params));
                String[] statementTriplet;

                for (String s : params) {
                    // Checked before each entry, so losing connectivity mid-run stops further
                    // sends and the rest stay in failedRequests.
                    if(isCancelled() || !_isConnectivityAvailable)
                        break;

                    statementTriplet = readTempFiles(s);
                    if (sendTincanRequest(statementTriplet)) {
                        // remove drops one equal entry, so a path queued twice counts as sent only
                        // as often as a send succeeded.
                        failedRequests.remove(s);
                        new File(s).delete();
                    }
                }
                return failedRequests;
            }

            @Override
            protected void onPostExecute(List<String> strings) {
                // Runs on the main thread after doInBackground; the leftovers join any entries
                // queued while the task ran.
                super.onPostExecute(strings);

                // Add the requests that were not sent back to persistance
                if (strings != null && !strings.isEmpty())
                    saveRequestsInPersistance(strings);
            }
        };
    }

    /**
     * Appends the entries, re-sorts the whole queue and saves it under the class lock; with null
     * it only sorts and saves, which excecuteRequest uses to store the cleared queue. The lock is
     * reentrant, so calls from excecuteRequest, which already holds it, do not block.
     */
    private void saveRequestsInPersistance(List<String> failedRequests){
        synchronized (WebServerRequestController.class) {
            if (failedRequests != null)
                _requestFiles.addAll(failedRequests);
            // Sorting is by whole string, so entries group by endpoint, then username, then
            // password, then by copy-file name, which begins with the copy's timestamp.
            Collections.sort(_requestFiles);
            updatePreferences();
        }
    }

    /**
     * Copies each file named by a value in params (keys are not read) into the external cache and
     * queues one entry per copy with the given credentials. A source outside the temp directory,
     * or one whose copy throws, is skipped, so the list can be shorter than params or empty.
     */
    @Override
    public void onRequestReceived(String endpoint, String username, String password, Map<String, String> params) {
        Iterator<String> it = params.keySet().iterator();
        final List<String> attachedFileList = new ArrayList<>();

        while (it.hasNext()) {
            String local = it.next();
            try {
                // createTempFile adds a unique part after the timestamp, so two copies made in the
                // same millisecond do not share a name.
                String timestamp = new SimpleDateFormat("yyyyMMdd_HHmmssSS").format(new Date());
                File toPath = File.createTempFile("TinCanHTTP-"+timestamp, "", _externalCacheDir);

                File fromPath = new File(params.get(local));
                if (!isInTempDir(fromPath)) {
                    Log.w("TINCAN ", " TINCAN onRequestReceived ignoring file outside temp dir : " + fromPath.getPath());
                    continue;
                }

                // The entry points at the copy, not the source, so the queue does not depend on
                // the source staying in the temp directory.
                FileUtils.copyFile(fromPath, toPath);

                Log.v("TINCAN "," TINCAN onRequestReceived save FILE :  "+toPath.getAbsolutePath());

                // Fields are joined with commas, and readTempFiles recovers them as four parts
                // only when none of them contains a comma.
                attachedFileList.add(endpoint+","+username+","+password+","+toPath.getAbsolutePath());

            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Queue the copied files on the UI thread
        SafeHandler.getInstance().postAndWaitInUI(new Runnable() {
            @Override
            public void run() {
                // Queues the copies and, when connected, starts sending the whole queue.
                excecuteRequest(attachedFileList);
            }
        });

    }

    /**
     * Canonical paths resolve ".", ".." and symbolic links before the prefix test.
     */
    private static boolean isInTempDir(File file) throws IOException {
        String base = new File(tmpdir).getCanonicalPath();
        // With the separator appended, a base of /data/tmp becomes /data/tmp/, so /data/tmp2/x
        // does not match; the base directory itself fails the test too.
        if (!base.endsWith(File.separator))
            base += File.separator;
        return file.getCanonicalPath().startsWith(base);
    }

    @Override
    public void onRequestSaved(final List<String> fileList) {
        // Nothing to do
    }

    /**
     * Always saves the new entries first. When connected, it then snapshots the whole queue,
     * clears it, saves the empty queue and hands the snapshot to a new send task, whose
     * onPostExecute returns what it could not send. Holding the class lock throughout means two
     * calls cannot hand the same entries to two tasks.
     */
    public void excecuteRequest(final List<String> attachedFileList){
        synchronized (WebServerRequestController.class) {
            if (_isConnectivityAvailable) {

                // Add files requests to persistence
                saveRequestsInPersistance(attachedFileList);

                List<String> fileList = new ArrayList<String>(_requestFiles);
                _requestFiles.clear();
                saveRequestsInPersistance(null);

                AsyncTask<String, Integer, List<String>> requestAsyncTask = createRequestAsyncTask();
                requestAsyncTask.execute(fileList.toArray(new String[fileList.size()]));
            } else {
                // Add files requests to persistence
                saveRequestsInPersistance(attachedFileList);
            }
        }
    }

	/**
	 * Returns false for every session without reading it.
	 */
	@Override
	public boolean onRequestReceived(NanoHTTPD.IHTTPSession session) {
        //Nothing to do
		return false;
	}
    /**********************************************************************************************
     *************** 					Tincan Stuff											 **********
     **********************************************************************************************/

    /**
     * Occurs when a new dataMap is received .
     */
    @Override
    public void onRequestReceived(Map<String, Object> tincanMap) {
        // Building and writing the statement happen on the task's background thread; queueing
        // happens in its onPostExecute.
        createDataParserAsyncTask(tincanMap).execute();
    }

    /**
     * Builds one xAPI Statement from the map, writes it as JSON to a NanoHTTPD- temp file under
     * tmpdir and returns that file. It returns null when the map is null or empty, or when
     * building throws before the file is made. onPostExecute passes the file, with the map's
     * endpoint, username and password, to onRequestReceived; since tmpdir is the directory
     * isInTempDir checks, the file passes that check.
     */
    public AsyncTask<String, Integer, File> createDataParserAsyncTask(final Map<String, Object> tincanMap) {
        return new AsyncTask<String, Integer, File>() {

            @Override
            protected File doInBackground(String... params) {
                File tempFile = null;
                if (tincanMap != null && !tincanMap.isEmpty()) {
                    // Caller values are put over the defaults, so a grouping id from the caller
                    // wins.
                    Map<String,Object> netValues = getDefautTincanValues();
                    netValues.putAll(tincanMap);
                    try {

                        Statement statement;
                        Agent agent = new Agent();

                        agent.setName(CollectionsUtils.optStringFromMap(netValues, "EDUCATION_DATAMAP_ACTOR_NAME", ""));

                        // The mbox gets a mailto: prefix and is set only when its key is present.
                        if (netValues.containsKey("EDUCATION_DATAMAP_ACTOR_MBOX"))
                            agent.setMbox("mailto:" + CollectionsUtils.optStringFromMap(netValues, "EDUCATION_DATAMAP_ACTOR_MBOX", ""));

                        //Verbs
                        LanguageMap verbDisplayLanguageMap = new LanguageMap();
                        String languageTag = TincanLocaleUtils.makeDefaultLanguageTag();

                        String verbDisplay = CollectionsUtils.optStringFromMap(netValues, "EDUCATION_DATAMAP_VERB_DISPLAY", "");
                        // An "answered" verb is sent as "completed": the display text here, and
                        // the first "answered" in the id below, so .../verbs/answered becomes
                        // .../verbs/completed. verbDisplay keeps the caller's value, so later
                        // checks for "answered" still match.
                        String displayedVerb = verbDisplay;
                        if (verbDisplay.equals("answered")){
                            displayedVerb = "completed";
                        }
                        // With no verb id in the map, the display map stays empty.
                        if (netValues.containsKey("EDUCATION_DATAMAP_VERB_ID"))
                            verbDisplayLanguageMap.put(languageTag, displayedVerb);

                        String verbId = CollectionsUtils.optStringFromMap(netValues, "EDUCATION_DATAMAP_VERB_ID", "");
                        Verb verb = new Verb();
                        verb.setDisplay(verbDisplayLanguageMap);
                        if (verbDisplay.equals("answered")){
                            verbId = verbId.replaceFirst("answered", "completed");
                        }

                        verb.setId(verbId);

                        // annotate Activity / definitions
                        String objectId = CollectionsUtils.optStringFromMap(netValues, "EDUCATION_DATAMAP_OBJECT_ID", "");
                        String objectNameString = CollectionsUtils.optStringFromMap(netValues, "EDUCATION_DATAMAP_OBJECT_DEFINITION_NAME", "");
                        String objectDescriptionString = CollectionsUtils.optStringFromMap(netValues,"EDUCATION_DATAMAP_OBJECT_DEFINITION_DESCRIPTION","");
                        String objectTypeString = CollectionsUtils.optStringFromMap(netValues, "EDUCATION_DATAMAP_OBJECT_DEFINITION_TYPE", "");

                        HashMap<String,Object> objectExtensions = CollectionsUtils.optHashMapFromMap(netValues, "EDUCATION_DATAMAP_OBJECT_DEFINITION_EXTENSIONS", null);

                        LanguageMap descriptionLanguageMap;
                        LanguageMap nameLanguageMap;
                        // An empty name falls back to the description.
                        if (TextUtils.isEmpty(objectNameString))
                            objectNameString = objectDescriptionString;

                        Activity activity = new Activity(objectId);
                        ActivityDefinition activityDefinition = new ActivityDefinition();

                        nameLanguageMap = new LanguageMap();
                        nameLanguageMap.put(languageTag, objectNameString);
                        descriptionLanguageMap = new LanguageMap();
                        descriptionLanguageMap.put(languageTag, objectDescriptionString);

                        activityDefinition.setName(nameLanguageMap);
                        activityDefinition.setDescription(descriptionLanguageMap);

                        Extensions objectExtensionsObj = createExtensionsFromMap(objectExtensions);
                        if(objectExtensionsObj != null){
                            activityDefinition.setExtensions(objectExtensionsObj);
                        }

                        if (!TextUtils.isEmpty(objectTypeString)) {
                            activityDefinition.setType(objectTypeString);
                        }

                        activity.setDefinition(activityDefinition);
                        // add Interaction data if exists
                        if (netValues.containsKey("EDUCATION_DATAMAP_OBJECT_INTERACTION")) {
                            Map<String, Object> interactionDataMap = (Map<String, Object>) netValues.get("EDUCATION_DATAMAP_OBJECT_INTERACTION");
                            // This definition replaces the one built above on the activity, so an
                            // interaction statement carries only name, description, this type and
                            // the interaction type; the extensions and object type set earlier are
                            // not sent.
                            ActivityDefinition definition = new ActivityDefinition();
                            definition.setType("http://adlnet.gov/expapi/activities/cmi.interaction");
                            // set interaction type. match interaction json values
                            InteractionType type = InteractionType.OTHER;

                            // With no source key, or a source that matches none of the three
                            // cases, the type stays OTHER.
                            if (interactionDataMap.containsKey("EDUCATION_INTERACTION_TYPE_SOURCE")) {
                                String interactionSource = (String) interactionDataMap.get("EDUCATION_INTERACTION_TYPE_SOURCE");
                                switch (interactionSource) {
                                    case "EDUCATION_INTERACTION_MULTICHOICES":
                                        type = InteractionType.CHOICE;
                                        break;
                                    case "EDUCATION_INTERACTION_FILLIN":
                                        type = InteractionType.FILL_IN;
                                        break;
                                    case "EDUCATION_INTERACTION_MATCHING":
                                        type = InteractionType.MATCHING;
                                        break;
                                }
                            }

                            descriptionLanguageMap = new LanguageMap();
                            nameLanguageMap = new LanguageMap();

                            nameLanguageMap.put(languageTag, objectNameString);
                            descriptionLanguageMap.put(languageTag, objectDescriptionString);

                            definition.setName(nameLanguageMap);
                            definition.setDescription(descriptionLanguageMap);
                            definition.setInteractionType(type);

                            activity.setDefinition(definition);
                        }


                        //Result
                        Score score;
                        rusticisoftware.tincan.Result result = new rusticisoftware.tincan.Result();
                        rusticisoftware.tincan.Context statementContext;

                        //score
                        if (verbDisplay.equalsIgnoreCase("completed") || verbDisplay.equalsIgnoreCase("answered")) {
                            // equalsIgnoreCase also admits e.g. "Completed", while the response
                            // and parent checks need exactly "answered" in lower case.
                            score = new Score();
                            score.setRaw(CollectionsUtils.optFloatFromMap(netValues,"EDUCATION_DATAMAP_RESULT_SCORE",0.0f));
                            score.setMax(CollectionsUtils.optFloatFromMap(netValues, "EDUCATION_DATAMAP_RESULT_SCORE_MAX", 0.0f));
                            if (!TextUtils.isEmpty(verbDisplay) && verbDisplay.equals("answered"))
                                result.setResponse(CollectionsUtils.optStringFromMap(netValues, "EDUCATION_DATAMAP_RESULT_REPONSE", ""));

                            // These tests read tincanMap, not netValues, so only keys the caller
                            // supplied count; once either key is given, both flags are set, with
                            // false passed as the fallback for a missing one.
                            if (tincanMap.containsKey("EDUCATION_DATAMAP_RESULT_SUCESS") || tincanMap.containsKey("EDUCATION_DATAMAP_RESULT_COMPLETION")){
                                result.setCompletion(CollectionsUtils.optBooleanFromMap(netValues, "EDUCATION_DATAMAP_RESULT_COMPLETION", false));
                                result.setSuccess(CollectionsUtils.optBooleanFromMap(netValues, "EDUCATION_DATAMAP_RESULT_SUCESS", false));
                            }

                            // The score is attached only when the caller sent one, although it is
                            // built either way.
                            if (tincanMap.containsKey("EDUCATION_DATAMAP_RESULT_SCORE"))
                                result.setScore(score);

                            // add remainingTrieds to result

                            if (tincanMap.containsKey("EDUCATION_DATAMAP_OBJECT_REMAINING_TRIES")){
                                String extensionKey;
                                String remainingTries;
                                String maximumTries;
                                String jsonString = "";
                                remainingTries = CollectionsUtils.optStringFromMap(netValues, "EDUCATION_DATAMAP_OBJECT_REMAINING_TRIES", "");
                                maximumTries = CollectionsUtils.optStringFromMap(netValues, "EDUCATION_DATAMAP_OBJECT_MAXIMUM_TRIES", "");

                                // Example: objectId urn:q1, remaining 2 and maximum 3 give
                                // {"urn:q1/remainingTries":2, "urn:q1/maximumTries":3}; "infinite"
                                // writes both values as JSON strings instead. A numeric remaining
                                // count with a missing or non-numeric maximum makes parseInt throw
                                // before the file exists, so nothing is written or sent.
                                if (!TextUtils.isEmpty(remainingTries)) {
                                    if (remainingTries.equals("infinite")) {
                                        extensionKey = objectId + "/remainingTries";
                                        jsonString = "{\"" + extensionKey + "\":\"" + remainingTries + "\", \"" + objectId + "/maximumTries\":\"" + maximumTries + "\"}";
                                    } else {
                                        extensionKey = objectId + "/remainingTries";
                                        jsonString = "{\"" + extensionKey + "\":" + Integer.parseInt(remainingTries) + ", \"" + objectId + "/maximumTries\":" + Integer.parseInt(maximumTries) + "}";
                                    }
                                }
                                // An empty remaining value leaves jsonString empty, so no result
                                // extensions are set.
                                if (!TextUtils.isEmpty(jsonString)){
                                    Extensions extensions = new Extensions(new StringOfJSON(jsonString));
                                    result.setExtensions(extensions);
                                }
                            }
                        }

                        statementContext = new rusticisoftware.tincan.Context();
                        HashMap<String,Object> contextExtension = CollectionsUtils.optHashMapFromMap(netValues, "EDUCATION_DATAMAP_CONTEXT_DEFINITION_EXTENSIONS",null);
                        // A missing or empty map gives null here, which leaves the context without
                        // extensions.
                        Extensions contextExtensionsObj = createExtensionsFromMap(contextExtension);

                        if(contextExtensionsObj != null)
                            statementContext.setExtensions(contextExtensionsObj);


                        ContextActivities contextActivities = new ContextActivities();


                        // Only an "answered" statement gets a parent activity, read with an
                        // empty-string fallback for its id.
                        if (!TextUtils.isEmpty(verbDisplay) && verbDisplay.equals("answered")) {
                            List<Activity> parents = new ArrayList<>();
                            Activity parent = new Activity();
                            parent.setId(CollectionsUtils.optStringFromMap(netValues, "EDUCATION_DATAMAP_PARENT_ID", ""));

                            parents.add(parent);

                            List<Activity> groupings = new ArrayList<>();
                            Activity grouping = new Activity();
                            grouping.setId(CollectionsUtils.optStringFromMap(netValues, "EDUCATION_DATAMAP_GROUPING_ID", ""));

                            groupings.add(grouping);

                            contextActivities.setParent(parents);

                            if(netValues.containsKey("EDUCATION_DATAMAP_CONTEXT_CONTEXTACTIVITIES_CATEGORY")) {
                                List<Activity> categories = new ArrayList<>();
                                String categoryId = CollectionsUtils.optStringFromMap(netValues, "EDUCATION_DATAMAP_CONTEXT_CONTEXTACTIVITIES_CATEGORY_ID","");
                                String categoryType = CollectionsUtils.optStringFromMap(netValues, "EDUCATION_DATAMAP_CONTEXT_CONTEXTACTIVITIES_CATEGORY_DEFINITION_TYPE","");

                                categories.add(new Activity(categoryId, null, categoryType));
                                contextActivities.setCategory(categories);
                            }
                        }

                        // Only the category key's presence is tested; the category id and
                        // definition type come from their own keys and form the single entry of
                        // the category list.
                        if(netValues.containsKey("EDUCATION_DATAMAP_CONTEXT_CONTEXTACTIVITIES_CATEGORY")){
                            List<Activity> categories = new ArrayList<>();
                            String categoryId = CollectionsUtils.optStringFromMap(netValues, "EDUCATION_DATAMAP_CONTEXT_CONTEXTACTIVITIES_CATEGORY_ID","");
                            String categoryType = CollectionsUtils.optStringFromMap(netValues, "EDUCATION_DATAMAP_CONTEXT_CONTEXTACTIVITIES_CATEGORY_DEFINITION_TYPE","");

                            Activity category = new Activity(categoryId);
                            ActivityDefinition definition = new ActivityDefinition();
                            definition.setType(categoryType);
                            category.setDefinition(definition);

                            categories.add(category);
                            contextActivities.setCategory(categories);
                        }

                        if (contextActivities != null)
                            statementContext.setContextActivities(contextActivities);

                        statementContext.setPlatform("Android");

                        statement = new Statement(agent, verb, activity, result, statementContext);
                        // Timestamp and stored are both set to the device's time at build.
                        statement.setTimestamp(DateTime.now());
                        statement.setStored(DateTime.now());

                        // Written under tmpdir, so the file later passes isInTempDir in
                        // onRequestReceived.
                        tempFile = File.createTempFile("NanoHTTPD-", "", new File(tmpdir));

                        Log.v("TINCAN "," TINCAN createDataParserAsyncTask "+tempFile.getAbsolutePath());

                        BufferedWriter writer = new BufferedWriter(new FileWriter(tempFile));
                        writer.write(statement.toJSON(_tincanDAO.getVersion(),true));
                        writer.close();
                    } catch (Throwable e) {
                        // Throwable also covers runtime failures such as a bad cast or parseInt,
                        // so tempFile is returned as it stands: null if the failure came before
                        // the file was made.
                        e.printStackTrace();
                    }
                }
                return tempFile;
            }

            @Override
            protected void onPostExecute(File file) {
                super.onPostExecute(file);
                // send request with data
                if (file != null) {
                    // Credentials come only from the caller's map, each with an empty-string
                    // fallback; an entry with empty credentials still splits into four parts, as
                    // ",,,/path" gives "", "", "", "/path".
                    String endPoint = CollectionsUtils.optStringFromMap(tincanMap,"EDUCATION_DATAMAP_ENDPOINT","");
                    String username = CollectionsUtils.optStringFromMap(tincanMap,"EDUCATION_DATAMAP_USERNAME","");
                    String password = CollectionsUtils.optStringFromMap(tincanMap,"EDUCATION_DATAMAP_PASSWORD","");
                    Map<String,String> params = new HashMap<>();
                    // "dataFile" is just a label, since onRequestReceived only reads the values.
                    params.put("dataFile",file.getAbsolutePath());
                    onRequestReceived(endPoint,username,password,params);
                }
            }
        };
    }


    /**
     * Returns a new mutable map on each call, so the parser's putAll never changes a shared
     * default.
     */
    public Map<String, Object> getDefautTincanValues() {
        // set default values
        Map<String, Object> defaultValues = new HashMap<>();
        defaultValues.put("EDUCATION_DATAMAP_GROUPING_ID", "http://cloud.example/app/com.example.kiosk.hd");
        return defaultValues;
    }


    private void buildInteractionComponents(String key, Map<String, Object> dataMap, ActivityDefinition definition) {

        List<InteractionComponent> components = new ArrayList<>();
        LinkedHashMap<String, String> lhm = (LinkedHashMap<String, String>) dataMap.get(key);

        if (lhm != null) {
            for (Map.Entry<String,String> entry : lhm.entrySet()) {
                InteractionComponent component = new InteractionComponent();
                component.setId(entry.getKey());
                LanguageMap descriptionLanguageMap = new LanguageMap();
                descriptionLanguageMap.put(TincanLocaleUtils.makeDefaultLanguageTag(), entry.getValue());
                component.setDescription(descriptionLanguageMap);

                components.add(component);
            }


            switch (key) {
                case "choices":
                    definition.setChoices(components);
                    break;
                case "target":
                    definition.setTarget(components);
                    break;
                case "scale":
                    definition.setScale(components);
                    break;
                case "steps":
                    definition.setSteps(components);
                    break;
                case "source":
                    definition.setSource(components);
                    break;
            }
        }


    }

    /**
     * Builds flat JSON object text in which each value is written as a quoted string through its
     * toString, so {k=5} becomes {"k":"5"}. A null map, an empty one (text "{}", length 2) or a
     * parse failure all give null.
     */
    private Extensions createExtensionsFromMap(Map<String, Object> extensionMap){
        Extensions extensions = null;
        if(extensionMap != null)
        {
            String jsonString = "{";
            for(Map.Entry<String, Object> extension : extensionMap.entrySet()){
                // The length passes 1 once the first pair is in, so commas go only between pairs.
                if(jsonString.length() > 1){
                    jsonString += ", ";
                }
                jsonString += "\"" + extension.getKey() + "\":\"" +  extension.getValue() + "\"";
            }
            jsonString += "}";

            if (jsonString.length() > 2) {
                try {
                    extensions = new Extensions(new StringOfJSON(jsonString));
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
            }
        }

        return extensions;
    }
}
