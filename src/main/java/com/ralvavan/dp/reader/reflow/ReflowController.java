/*
 * Connects the page reader's reading-motion detection to an HTML reflow view of the same document.
 * The constructor picks the reflow readers and the start reader from the reader list, builds the
 * issue JSON, template and engine paths from the first reflow reader, and loads article titles
 * from that JSON. Scene IDs from the current reading zone are mapped to reflow targets through the
 * start reader's links, and getSceneID maps them back. onReflowDetected highlights the scene and
 * moves the popup, and performGoToReflow launches ReflowWebViewActivity with the paths and target
 * as intent extras. detectReflow must run before _sceneID and _reflowTarget are read, which the
 * no-argument performGoToReflow does itself.
 */
package com.ralvavan.dp.reader.reflow;

import android.content.Intent;
import android.text.Html;
import android.util.Log;

import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.Reader;
import com.ralvavan.dp.reader.model.ReadingMotion;
import com.ralvavan.dp.reader.model.ReadingZone;
import com.ralvavan.dp.reader.model.ReflowSettings;
import com.ralvavan.dp.reader.model.locations.ReaderLocation;
import com.ralvavan.dp.reader.readingmotion.INavigationManager;
import com.ralvavan.dp.reader.readingmotion.OnReflowDetectorListener;
import com.ralvavan.dp.reader.readingmotion.navigator.INavigator;
import com.ralvavan.dp.reader.readingmotion.navigator.SmartNavigator;
import com.ralvavan.utils.Debug;
import com.ralvavan.utils.JsonUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReflowController implements OnReflowDetectorListener {

	private static final String LOG_TAG = "ReflowController";
    private INavigationManager  _navigationManager;
    /**
     * Both are only written by detectReflow; _sceneID keeps its previous value when the last
     * detect event has no reading zones.
     */
    private String _reflowTarget, _sceneID;
	private AVEDocument _aveDoc;
    private ReaderView _readerView;
    private ReflowManager _reflowManager;
	private Reader _currentReader;
    /**
     * _readers holds every reader of the document; _reflowReaders is the subset whose type is
     * ReaderTypeReflowHTML, in the same order.
     */
    private List<Reader> _readers, _reflowReaders;
    private boolean _isReflowDetected;
    
    private Constants.Point _currentPoint;
    private ReadingMotion _currentReadingMotion;
    private LayoutContainer _currentLayoutContainer;
    private SceneHighlight _sceneHighlight;
    /**
     * Maps article id to the plain-text title read from the issue JSON by getTitles.
     */
    private HashMap<String, String> _titles;
    
    private String _customShare, _documentPath, _jsonPath, _templatePath, _enginePath;
	private int _engineType;
 
    public ReflowController(ReaderView readerView, List<Reader> readers, AVEDocument document, ReflowManager reflowManager, String customShare){
        _readerView = readerView;
        _readers = readers;
        _aveDoc = document;
        _documentPath = _aveDoc.getDocumentPath();
        _sceneHighlight = new SceneHighlight();
        _reflowManager = reflowManager;
        // Must run before the path setters and the engine type lookup below, since they all read
        // the first element of _reflowReaders.
        _reflowReaders = getReflowReaders();
        _currentReader = getCurrentReader();
        _customShare = customShare;
        setJsonPath();
        setTemplatePath();
        setEnginePath();
        if(_reflowReaders.size() > 0)
			_engineType = _reflowReaders.get(0).getEngineType();
        // The navigation manager is only fetched when both a reflow reader and a start reader
        // exist; otherwise it stays null.
        if(_reflowReaders.size() > 0 && _currentReader != null){
	        _navigationManager = _readerView.getNavigationManager();
        }
        // The map is created before getTitles fills it; with no issue JSON path it stays empty.
        _titles = new HashMap<String, String>();
        getTitles(_jsonPath);
    }
    
    /**
     * Each path setter joins the document folder and a name from the first reflow reader, e.g.
     * folder "/doc" and name "engine" give "/doc/engine"; the path stays null if there is no
     * reflow reader or the name is null.
     */
    private void setEnginePath() {
    	if(_reflowReaders.size() > 0){
			String engineName = _reflowReaders.get(0).getEngineName();
			if(engineName != null){
				_enginePath = _documentPath + "/" + engineName;
			}
		}
	}
    
    private void setJsonPath() {
    	if(_reflowReaders.size() > 0){
			String fileName = _reflowReaders.get(0).getDocumentFileName();
			if(fileName != null){
				_jsonPath = _documentPath + "/" + fileName;
			}
		}
	}
    
    private void setTemplatePath() {
		if(_reflowReaders.size() > 0){
			String templateName = _reflowReaders.get(0).getTemplateName();
			if(templateName != null){
				_templatePath = _documentPath + "/" + templateName;
			}
		}
	}

	/**
	 * Walks root "sections", then every section's "articles", and stores each article's "id" with
	 * its "texts"."title".
	 */
	private void getTitles(String jsonPath) {
    	if(jsonPath != null){
    		
	    	Map<String, Object> rootJson = (Map<String, Object>) JsonUtils.createMapFromJsonFile(jsonPath);
	    	ArrayList<HashMap<String, Object>> sectionsJson = (ArrayList<HashMap<String, Object>>) rootJson.get("sections");
	    	
	    	ArrayList<HashMap<String, Object>> articlesJson = new ArrayList<HashMap<String,Object>>();
	    	// Articles of all sections are flattened into one list; an article id seen twice keeps
	    	// the title from the later one.
	    	for(HashMap<String, Object> sectionJson: sectionsJson) {
	    		articlesJson.addAll((Collection<HashMap<String, Object>>) sectionJson.get("articles"));
	    	}
	    	
	    	for(HashMap<String, Object> articleJson: articlesJson) {
	    		String articleID = (String) articleJson.get("id");
	    		HashMap<String, Object> textsJson = (HashMap<String, Object>) articleJson.get("texts");
	    		
	    		String title = (String) textsJson.get("title");
	    		
	    		// A missing title becomes "" and markup is stripped, so "<b>News</b>" is stored as
	    		// "News".
	    		title = title == null? "": title;
	    		title = Html.fromHtml(title).toString();
	    		
	    		_titles.put(articleID, title);
	    	}
    	}
	}

	/**
	 * Collects readers with a non-null type matching ReaderTypeReflowHTML, keeping list order.
	 */
	private List<Reader> getReflowReaders() {
    	List<Reader> reflowReaders = new ArrayList<Reader>();
		for (Reader reader : _readers) {
			if (reader.getType()!= null && Constants.ReaderType.isReaderType(reader.getType(), Constants.ReaderType.ReaderTypeReflowHTML)) {
				reflowReaders.add(reader);
			}
		}
		return reflowReaders;
	}

	/**
	 * Returns the first reader flagged as start reader; the loop stops as soon as one is found,
	 * and null is returned if none is.
	 */
	public Reader getCurrentReader() {
        Reader currentReader = null;
        
        int readerCount = _readers.size();
        for (int i = 0; i < readerCount && currentReader == null; i++) {
	        Reader reader = _readers.get(i);
	        if(reader.isStartReader()) {
	        	currentReader = reader;
	        }
        }
	        
        return currentReader;
    }
	
	/**
	 * Refreshes detection first, then reports true only when the navigator is a running
	 * SmartNavigator and the first zone of its current reading motion has a scene that links to a
	 * reflow target.
	 */
	public boolean isAvailableReflow() {
		detectReflow(); 

		ReadingMotion currentRM = null;
		SmartNavigator smartNavigator = null;
		
		if (getReadingMotionNavigator() instanceof SmartNavigator){
			smartNavigator = (SmartNavigator) getReadingMotionNavigator();
			currentRM = smartNavigator.getCurrentRM();
		}
			
        String target = null;
        
        if(getReadingMotionNavigator() != null && smartNavigator!= null){
        	if(currentRM.getReadingZones().get(0).getSceneID() != null)
        		target = getReflowTarget(currentRM.getReadingZones().get(0).getSceneID());
        }
		return smartNavigator != null && smartNavigator.isRunning() && target != null;
	}
	
	/**
	 * Reads the first reading zone of the navigation manager's last detect event and resolves its
	 * scene to a reflow target; does nothing when no navigation manager was fetched.
	 */
	private void detectReflow() {
		if(_navigationManager == null)
			return;
		
   		if(_navigationManager != null && _navigationManager.getLastRMDetectEvent() != null && _navigationManager.getLastRMDetectEvent().getReadingMotion() != null){
   			List<ReadingZone> rzs = _navigationManager.getLastRMDetectEvent().getReadingMotion().getReadingZones();
   			
	    	if (rzs != null && rzs.size() > 0) {
	            ReadingZone rz = rzs.get(0);
	            _sceneID = rz.getSceneID();
	        }
	    	
	        // Runs even when no zones were found, so the target is recomputed from the earlier
	        // _sceneID.
	        _reflowTarget = getReflowTarget(_sceneID);
	        
	        if (_reflowTarget != null) {
	            if (Debug.LOGENABLED)
	                Log.e(LOG_TAG, _reflowTarget);
	        }
    	}
	}
	
	/**
	 * Looks up the start reader's links toward the first reflow reader and returns the first
	 * linked location of the entry whose key equals sceneID; entries with empty link lists are
	 * skipped and the search continues.
	 */
	public String getReflowTarget(final String sceneID) {
		
		Reader reflowReader = null;
		for (Reader reader : _readers)
			if ( reader.getType()!= null && Constants.ReaderType.isReaderType(reader.getType(), Constants.ReaderType.ReaderTypeReflowHTML) ) {
				reflowReader = reader;
				break;
			}
		
		if(reflowReader == null || _currentReader == null)
			return null;
		
		// The comparison below is exact and case-sensitive; a null sceneID never matches, so the
		// result is null.
		Map<ReaderLocation, List<ReaderLocation>> readerLinks = _currentReader.getLinks(reflowReader.getId()); 
			
        	if(readerLinks != null) {
            	for (Map.Entry<ReaderLocation, List<ReaderLocation>> links : readerLinks.entrySet()) {
					if (links.getKey().getLocation().equals(sceneID))
						if (!links.getValue().isEmpty())
							return links.getValue().get(0).getLocation();
            	}
            } else {
            	return null;
            }
		
		return null;
	}
	
	/**
	 * Reverse of getReflowTarget: uses the first reflow reader's links toward the start reader, so
	 * a reflow target id yields its scene id.
	 */
	public String getSceneID(String reflowTargetId) {

		if(_reflowReaders.isEmpty() || _currentReader == null)
			return null;
		Map<ReaderLocation, List<ReaderLocation>> readerLinks = getReflowReaders().get(0).getLinks(_currentReader.getId());
		if(readerLinks != null) {
        	for (Map.Entry<ReaderLocation, List<ReaderLocation>> links : readerLinks.entrySet()) {
				if (links.getKey().getLocation().equals(reflowTargetId))
					if (!links.getValue().isEmpty())
						return links.getValue().get(0).getLocation();
        	}
        } 
		
		return null;
	}
	
	public String getReflowTarget() {
		return _reflowTarget;
	}
	
	public String getSceneID() {
		return _sceneID;
	}
	
	/**
	 * Reader ids are matched ignoring case; the first match wins.
	 */
	public String getDocumentFileName(String lastReaderId) {
		
		for (Reader reader : _readers) {
			if(reader.getId().equalsIgnoreCase(lastReaderId))
				return reader.getDocumentFileName();
		}
		return null;
	}

	public String getIssueFilePath() {
		return _jsonPath;
	}
	
	public String getTemplateFolderPath() {
		return _templatePath;
	}
	
	/**
	 * Refreshes _sceneID and _reflowTarget before packing them with the paths into the intent; the
	 * reader view's context must be a ReaderActivity, or the cast fails.
	 */
	public void performGoToReflow(){
		detectReflow();
    	
		Intent intent = new Intent(_readerView.getContext(), ReflowWebViewActivity.class);
        intent.putExtra("ExtraTargetId", _reflowTarget);
        intent.putExtra("ExtraSceneId", _sceneID);
        intent.putExtra("ExtraIssueFilePath", _jsonPath);
        intent.putExtra("ExtraIssueFolderPath", _documentPath);
        intent.putExtra("ExtraTemplateFolderPath", _templatePath);
        intent.putExtra("EnginePath", _enginePath);
        intent.putExtra("EngineType", _engineType);
        intent.putExtra("ExtraCustomShare", _customShare);
      	((ReaderActivity)_readerView.getContext()).startActivityForResult(intent, 7000);
	}
	
	/**
	 * Here targetId is taken as a scene id: it is sent unchanged as the scene extra and converted
	 * through getReflowTarget for the target extra, bypassing detectReflow.
	 */
	public void performGoToReflow(String targetId){
		Intent intent = new Intent(_readerView.getContext(), ReflowWebViewActivity.class);
        intent.putExtra("ExtraTargetId", getReflowTarget(targetId));
        intent.putExtra("ExtraSceneId", targetId);
        intent.putExtra("ExtraIssueFilePath", _jsonPath);
        intent.putExtra("ExtraIssueFolderPath", _documentPath);
        intent.putExtra("ExtraTemplateFolderPath", _templatePath);
        intent.putExtra("EnginePath", _enginePath);
        intent.putExtra("EngineType", _engineType);
        intent.putExtra("ExtraCustomShare", _customShare);
      	((ReaderActivity)_readerView.getContext()).startActivityForResult(intent, 7000);
	}
	
	public INavigator getReadingMotionNavigator() {
       return _navigationManager == null ? null : _navigationManager.getNavigator();
	}

	public HashMap<String, String> getTitles() {
		return _titles;
	}

	public boolean isAvailableReaderReflowHtml() {
		return (_reflowReaders.size() > 0)? true:false;
	}
	
	public boolean isReflowDetected() {
		return _isReflowDetected;
	}
	
	/**
	 * True only when the document's reflow settings select REFLOW_MODE.
	 */
	public boolean isReflowMode() {
		return (_aveDoc.getReflowSettings().getReadingMode() == ReflowSettings.REFLOW_MODE)? true: false;
	}

	@Override
	public void onReflowDetected(LayoutContainer layoutContainer, final ReadingMotion readingMotion, Constants.Point point, ITouchEventWell.GestureType secondaryGestureType) {
		// The flag needs both a reflow reader and reflow reading mode; the latest container, point
		// and motion are stored for later use by getArticleTitle.
		_isReflowDetected = isAvailableReaderReflowHtml() && isReflowMode();
		
		_currentLayoutContainer = layoutContainer;
		_currentPoint = point;
		_currentReadingMotion = readingMotion;

		// The highlight is drawn even on a double tap; the relative rects are read only after it,
		// because highlightArticle produces them.
		performHighlight(_currentLayoutContainer, _currentReadingMotion, _currentPoint);
		List<Constants.Rect> relativeRects = _sceneHighlight.getRelativeHighlightRects();
		
		if (secondaryGestureType == ITouchEventWell.GestureType.DoubleTap) {
			// no popup on double tap
			return;
		}
		
		// The popup is placed from the highlight rects, so it follows the highlighted scene.
		if (isReflowDetected()) {
			performMovePopup(_currentLayoutContainer, _currentPoint, relativeRects);
		}
	}

	private void performHighlight(LayoutContainer layoutContainer, final ReadingMotion readingMotion, Constants.Point point) {
		_sceneHighlight.setLayoutContainer(layoutContainer);
		_sceneHighlight.setTargetPoint(point);
		_sceneHighlight.highlightArticle(layoutContainer, readingMotion);
	}
	
	/**
	 * The popup position comes from the container and the relative rects; movePopup then applies
	 * it.
	 */
	private void performMovePopup(LayoutContainer layoutContainer, Constants.Point point, List<Constants.Rect> relativeRects) {
		_reflowManager.getReflowPopup().setPopupXY(layoutContainer, relativeRects);
		_reflowManager.getReflowPopup().movePopup();
	}
	
	public SceneHighlight getSceneHighlight() {
		return _sceneHighlight;
	}
	
	/**
	 * Uses the first zone of the stored reading motion, so onReflowDetected or
	 * setCurrentReadingMotion must have run first; returns null when the target has no title.
	 */
	public String getArticleTitle() {
			String work = getReflowTarget(_currentReadingMotion.getReadingZones().get(0).getSceneID());
			
			return getTitles().get(work);
	}
	
	public void setCurrentReadingMotion(ReadingMotion currentReadingMotion) {
		_currentReadingMotion = currentReadingMotion;
	}
}
