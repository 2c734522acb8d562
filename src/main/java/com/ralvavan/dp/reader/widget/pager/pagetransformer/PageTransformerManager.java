package com.ralvavan.dp.reader.widget.pager.pagetransformer;

import com.ralvavan.dp.reader.model.PageTransition;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * Class which handle all {@link AdjustablePageTransformer}
 *
 */
public class PageTransformerManager {

	/**
	 * Unique instance
	 */
	private static PageTransformerManager _INSTANCE;
	
	/**
	 * List all {@link AdjustablePageTransformer} with their relative {@link PageTransition.TransitionType}
	 */
	private Map<PageTransition.TransitionType, AdjustablePageTransformer> _transformerMap;
	
	/**
	 * Create the mapping with {@link #initialize()}
	 */
	private PageTransformerManager() {
		initialize();
	}
	
	/**
	 * 
	 * @return The unique instance of {@link PageTransformerManager}
	 */
	public static PageTransformerManager getInstance() {
		// Lazy creation is not synchronized, so the first call is expected on a single thread.
		if(_INSTANCE == null) {
			_INSTANCE = new PageTransformerManager();
		}
		
		return _INSTANCE;
	}
	
	/**
	 * Create the mapping between {@link PageTransition.TransitionType} and the corresponding {@link AdjustablePageTransformer}
	 */
	private void initialize() {
		_transformerMap = new HashMap<PageTransition.TransitionType, AdjustablePageTransformer>();
		
		_transformerMap.put(PageTransition.TransitionType.PUSH, new PushPageTransformer());
		_transformerMap.put(PageTransition.TransitionType.REVEAL, new RevealPageTransformer());
		_transformerMap.put(PageTransition.TransitionType.MOVE_IN, new MoveInPageTransformer());
		_transformerMap.put(PageTransition.TransitionType.DISSOLVE, new DissolvePageTransformer());
		_transformerMap.put(PageTransition.TransitionType.CROSSFADE, new CrossfadePageTransformer());
		_transformerMap.put(PageTransition.TransitionType.FADE_THROUGH_BLACK, new FadeThroughBlackPageTransformer());
		_transformerMap.put(PageTransition.TransitionType.PAGE_CURL, new PageCurlPageTransformer());
		_transformerMap.put(PageTransition.TransitionType.PAGE_CURL_REVERSE, new PageCurlReversePageTransformer());
		_transformerMap.put(PageTransition.TransitionType.FLIP, new FlipPageTransformer());
	}
	
	/**
	 * Get the corresponding {@link AdjustablePageTransformer} of the given {@link PageTransition.TransitionType}
	 * @param type - {@link PageTransition.TransitionType} 
	 * @return Corresponding {@link AdjustablePageTransformer}
	 */
	public AdjustablePageTransformer getRelativePageTransformer(PageTransition.TransitionType type) {
		// Rebuilds the map if it is ever missing; types not in the map give null.
		if(_transformerMap == null) {
			initialize();
		}
		
		return _transformerMap.get(type);
	}
}
