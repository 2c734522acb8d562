/*
 * Builds the view-side LayoutElement that matches a layout element description, picking it by the
 * description's runtime class. A static map from description class to a small creator object is
 * filled lazily by init(), which runs when the class loads and again at the start of every
 * getLayoutElement call. So the map comes back after releaseInstance has dropped it.
 * getLayoutElement looks up the creator, builds a fresh element for the given Context and attaches
 * the description to it. Descriptions that are not version-managed, or whose exact class has no
 * entry, get an LEDefault instead.
 */
package com.ralvavan.dp.reader.layoutelements;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.ralvavan.dp.reader.layoutelements.actionconcentrator.LEActionConcentrator;
import com.ralvavan.dp.reader.layoutelements.actions.LEActionFrame;
import com.ralvavan.dp.reader.layoutelements.actions.LEPageActions;
import com.ralvavan.dp.reader.layoutelements.animatedimage.LEAnimatedImage;
import com.ralvavan.dp.reader.layoutelements.draw.LEColorPicker;
import com.ralvavan.dp.reader.layoutelements.draw.LEDraw;
import com.ralvavan.dp.reader.layoutelements.frame.LEFrame;
import com.ralvavan.dp.reader.layoutelements.hideandseek.LEHideAndSeek;
import com.ralvavan.dp.reader.layoutelements.image.LEImage;
import com.ralvavan.dp.reader.layoutelements.imagecomparator.LEImageComparator;
import com.ralvavan.dp.reader.layoutelements.imagescollection.LEImagesCollection;
import com.ralvavan.dp.reader.layoutelements.karaoke.LEHighlight;
import com.ralvavan.dp.reader.layoutelements.karaoke.LEKaraoke;
import com.ralvavan.dp.reader.layoutelements.map.LEMap;
import com.ralvavan.dp.reader.layoutelements.marker.LEMarker;
import com.ralvavan.dp.reader.layoutelements.motioncomposer.LEMotionComposer;
import com.ralvavan.dp.reader.layoutelements.multipledragdrop.LEMultipleDragDrop;
import com.ralvavan.dp.reader.layoutelements.multitrigger.LEMultiTrigger;
import com.ralvavan.dp.reader.layoutelements.pdf.LEBackgroundPDF;
import com.ralvavan.dp.reader.layoutelements.pdf.LEPDF;
import com.ralvavan.dp.reader.layoutelements.physicslight.LEPhysicsLight;
import com.ralvavan.dp.reader.layoutelements.quizz.LEElementQuizz;
import com.ralvavan.dp.reader.layoutelements.quizz.LEQuizz;
import com.ralvavan.dp.reader.layoutelements.slice.LESlice;
import com.ralvavan.dp.reader.layoutelements.sound.LESound;
import com.ralvavan.dp.reader.layoutelements.specific.LEDefinition;
import com.ralvavan.dp.reader.layoutelements.specific.LEMenu;
import com.ralvavan.dp.reader.layoutelements.specific.LEScroll;
import com.ralvavan.dp.reader.layoutelements.spotdifferences.LESpotDifferences;
import com.ralvavan.dp.reader.layoutelements.sublayout.LESubLayout;
import com.ralvavan.dp.reader.layoutelements.text.LEText;
import com.ralvavan.dp.reader.layoutelements.togglebutton.LEToggleButton;
import com.ralvavan.dp.reader.layoutelements.translation.LEBubbleBackground;
import com.ralvavan.dp.reader.layoutelements.translation.LETranslation;
import com.ralvavan.dp.reader.layoutelements.video.LEVideo;
import com.ralvavan.dp.reader.layoutelements.webview.LETextResizable;
import com.ralvavan.dp.reader.layoutelements.webview.LEWebView;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEActionConcentratorDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEActionFrameDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEAnimatedImageDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEBackgroundPDFDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEBubbleBackgroundDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEColorPickerDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEDrawDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEElementQuizzDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEFrameDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEHideAndSeekDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEHighlightDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEImageCollectionDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEImageComparatorDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEImageDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEKaraokeDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEMarkerDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEMotionComposerDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEMultiTriggerDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEMultipleDragDropDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEPDFDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEPageActionsDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEPhysicsLightDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEQuizzDescription;
import com.ralvavan.dp.reader.model.layoutelements.LESliceDescription;
import com.ralvavan.dp.reader.model.layoutelements.LESoundDescription;
import com.ralvavan.dp.reader.model.layoutelements.LESpotDifferencesDescription;
import com.ralvavan.dp.reader.model.layoutelements.LESubLayoutDescription;
import com.ralvavan.dp.reader.model.layoutelements.LETextDescription;
import com.ralvavan.dp.reader.model.layoutelements.LETextResizableDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEToggleButtonDescription;
import com.ralvavan.dp.reader.model.layoutelements.LETranslationDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEVideoDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEWebViewDescription;
import com.ralvavan.dp.reader.model.layoutelements.map.LEMapDescription;
import com.ralvavan.dp.reader.model.layoutelements.specific.LEDefinitionDescription;
import com.ralvavan.dp.reader.model.layoutelements.specific.LEMenuDescription;
import com.ralvavan.dp.reader.model.layoutelements.specific.LEScrollDescription;

import java.util.HashMap;
import java.util.Map;

/**
 * Everything here is static and shares one map, so the factory keeps no per-instance state. To
 * support a new description type, add one put in init() keyed on that description class; without
 * it, that type silently renders as LEDefault.
 */
public class LayoutElementFactory {
	
	/**
	 * Keys are exact description classes, compared by Class identity in HashMap.get. A subclass of
	 * a registered description therefore finds no entry. The field is null before the first init()
	 * and again after releaseInstance(); it is a plain HashMap with no synchronization.
	 */
	private static Map<Class<? extends LayoutElementDescription>, LEFactoryRunnable> sLayoutElements;
	
	static {
		// Running init() at class-load time means the map is already filled before any static
		// method is first called.
		init();
	}
	
	/**
	 * Fills the map only when it is null, so repeated calls are cheap and leave existing entries
	 * untouched. It is public, so callers can rebuild the map right after releaseInstance().
	 */
	public static void init() {
		
		// This null check is what makes init() repeatable. Without it, every getLayoutElement call
		// would allocate and refill a new map.
		if (sLayoutElements == null)
		{
			sLayoutElements = new HashMap<Class<? extends LayoutElementDescription>, LEFactoryRunnable>();
			
			// Each entry pairs a description class with an anonymous creator that constructs a new
			// element on every call, so elements are never shared between pages. A second put with
			// the same key would replace the first.
			sLayoutElements.put(LEFrameDescription.class, new LEFactoryRunnable() {
				
				@Override
				public LayoutElement<?> create(Context context) {
					return new LEFrame(context);
				}
			});
			
			sLayoutElements.put(LEImageDescription.class, new LEFactoryRunnable() {
				
				@Override
				public LayoutElement<?> create(Context context) {
					return new LEImage(context);
				}
			});
			
			sLayoutElements.put(LEImageCollectionDescription.class, new LEFactoryRunnable() {
				
				@Override
				public LayoutElement<?> create(Context context) {
					return new LEImagesCollection(context);
				}
			});
			
			sLayoutElements.put(LEPDFDescription.class, new LEFactoryRunnable() {
				
				@Override
				public LayoutElement<?> create(Context context) {
					return new LEPDF(context);
				}
			});
			
			sLayoutElements.put(LEActionFrameDescription.class, new LEFactoryRunnable() {
				
				@Override
				public LayoutElement<?> create(Context context) {
					return new LEActionFrame(context);
				}
			});
			
			sLayoutElements.put(LEWebViewDescription.class, new LEFactoryRunnable() {
				
				@Override
				public LayoutElement<?> create(Context context) {
					return new LEWebView(context);
				}
			});
			
			sLayoutElements.put(LETextResizableDescription.class, new LEFactoryRunnable() {
				
				@Override
				public LayoutElement<?> create(Context context) {
					return new LETextResizable(context);
				}
			});
			
			sLayoutElements.put(LEMotionComposerDescription.class, new LEFactoryRunnable() {
				
				@Override
				public LayoutElement<?> create(Context context) {
					return new LEMotionComposer(context);
				}
			});
			
			sLayoutElements.put(LETextDescription.class, new LEFactoryRunnable() {
				
				@Override
				public LayoutElement<?> create(Context context) {
					return new LEText(context);
				}
			});
			
			sLayoutElements.put(LEVideoDescription.class, new LEFactoryRunnable() {
				
				@Override
				public LayoutElement<?> create(Context context) {
					return new LEVideo(context);
				}
			});
			
			sLayoutElements.put(LESoundDescription.class, new LEFactoryRunnable() {
				
				@Override
				public LayoutElement<?> create(Context context) {
					return new LESound(context);
				}
			});
			
			sLayoutElements.put(LEAnimatedImageDescription.class, new LEFactoryRunnable() {
				
				@Override
				public LayoutElement<?> create(Context context) {
					return new LEAnimatedImage(context);
				}
			});
			
			sLayoutElements.put(LESubLayoutDescription.class, new LEFactoryRunnable() {
				
				@Override
				public LayoutElement<?> create(Context context) {
					return new LESubLayout(context);
				}
			});
			
			sLayoutElements.put(LEKaraokeDescription.class, new LEFactoryRunnable() {
				
				@Override
				public LayoutElement<?> create(Context context) {
					return new LEKaraoke(context);
				}
			});
			
			sLayoutElements.put(LEHighlightDescription.class, new LEFactoryRunnable() {
				
				@Override
				public LayoutElement<?> create(Context context) {
					return new LEHighlight(context);
				}
			});
			
			sLayoutElements.put(LEMarkerDescription.class, new LEFactoryRunnable() {
				
				@Override
				public LayoutElement<?> create(Context context) {
					return new LEMarker(context);
				}
			});
			
			sLayoutElements.put(LEToggleButtonDescription.class, new LEFactoryRunnable() {
				
				@Override
				public LayoutElement<?> create(Context context) {
					return new LEToggleButton(context);
				}
			});
			
			sLayoutElements.put(LEMapDescription.class, new LEFactoryRunnable() {
				
				@Override
				public LayoutElement<?> create(Context context) {
					return new LEMap(context);
				}
			});
			
			sLayoutElements.put(LEImageComparatorDescription.class, new LEFactoryRunnable() {
				
				@Override
				public LayoutElement<?> create(Context context) {
					return new LEImageComparator(context);
				}
			});
			
			sLayoutElements.put(LEPhysicsLightDescription.class, new LEFactoryRunnable() {
				
				@Override
				public LayoutElement<?> create(Context context) {
					return new LEPhysicsLight(context);
				}
			});
			
			sLayoutElements.put(LEActionConcentratorDescription.class, new LEFactoryRunnable() {
				
				@Override
				public LayoutElement<?> create(Context context) {
					return new LEActionConcentrator(context);
				}
			});
			
			sLayoutElements.put(LEMultiTriggerDescription.class, new LEFactoryRunnable() {
				
				@Override
				public LayoutElement<?> create(Context context) {
					return new LEMultiTrigger(context);
				}
			});
			
			sLayoutElements.put(LEBackgroundPDFDescription.class, new LEFactoryRunnable() {
				
				@Override
				public LayoutElement<?> create(Context context) {
					return new LEBackgroundPDF(context);
				}
			});
			
			sLayoutElements.put(LEColorPickerDescription.class, new LEFactoryRunnable() {
				
				@Override
				public LayoutElement<?> create(Context context) {
					return new LEColorPicker(context);
				}
			});
			
			sLayoutElements.put(LEDrawDescription.class, new LEFactoryRunnable() {
				
				@Override
				public LayoutElement<?> create(Context context) {
					return new LEDraw(context);
				}
			});
			
			sLayoutElements.put(LEPageActionsDescription.class, new LEFactoryRunnable() {
				
				@Override
				public LayoutElement<?> create(Context context) {
					return new LEPageActions(context);
				}
			});
			
			sLayoutElements.put(LEElementQuizzDescription.class, new LEFactoryRunnable() {
				
				@Override
				public LayoutElement<?> create(Context context) {
					return new LEElementQuizz(context);
				}
			});
			
			sLayoutElements.put(LEQuizzDescription.class, new LEFactoryRunnable() {
				
				@Override
				public LayoutElement<?> create(Context context) {
					return new LEQuizz(context);
				}
			});
			
			sLayoutElements.put(LEMultipleDragDropDescription.class, new LEFactoryRunnable() {
				
				@Override
				public LayoutElement<?> create(Context context) {
					return new LEMultipleDragDrop(context);
				}
			});
			
			// Below API level ICE_CREAM_SANDWICH these three keys are never added. On such
			// devices, slice, hide-and-seek and spot-differences descriptions fall through to
			// LEDefault in getLayoutElement rather than failing.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				sLayoutElements.put(LESliceDescription.class, new LEFactoryRunnable() {
					
					@Override
					public LayoutElement<?> create(Context context) {
						return new LESlice(context);
					}
				});
				
				sLayoutElements.put(LEHideAndSeekDescription.class, new LEFactoryRunnable() {
					
					@Override
					public LayoutElement<?> create(Context context) {
						return new LEHideAndSeek(context);
					}
				});
				
				sLayoutElements.put(LESpotDifferencesDescription.class, new LEFactoryRunnable() {
					
					@Override
					public LayoutElement<?> create(Context context) {
						return new LESpotDifferences(context);
					}
				});
			}
			
			// Registration continues after the version-gated block. Order among the puts has no
			// effect on lookups, because each key is distinct and the map is keyed by class.
			sLayoutElements.put(LEMenuDescription.class, new LEFactoryRunnable() {
				
				@Override
				public LayoutElement<?> create(Context context) {
					return new LEMenu(context);
				}
			});
			
			sLayoutElements.put(LEScrollDescription.class, new LEFactoryRunnable() {
				
				@Override
				public LayoutElement<?> create(Context context) {
					return new LEScroll(context);
				}
			});
			
			sLayoutElements.put(LEDefinitionDescription.class, new LEFactoryRunnable() {
				
				@Override
				public LayoutElement<?> create(Context context) {
					return new LEDefinition(context);
				}
			});
			
			sLayoutElements.put(LETranslationDescription.class, new LEFactoryRunnable() {
				
				@Override
				public LayoutElement<?> create(Context context) {
					return new LETranslation(context);
				}
			});
			
			sLayoutElements.put(LEBubbleBackgroundDescription.class, new LEFactoryRunnable() {
				
				@Override
				public LayoutElement<?> create(Context context) {
					return new LEBubbleBackground(context);
				}
			});
		}
	}
	
	/**
	 * Returns a new element bound to the given description. It returns LEDefault when no specific
	 * creator applies, and null when the specific creator throws. The description must be
	 * non-null, since isVersionManaged() is called on it before any check. The Context is passed
	 * unchanged to the element's constructor.
	 */
	public static LayoutElement<? extends LayoutElementDescription> getLayoutElement(LayoutElementDescription layoutElementDescription, Context context)
	{
		// Calling init() here restores the map if releaseInstance() has set it to null. Without
		// this call, the map lookup below would throw a NullPointerException after a release.
		init();
		// Kept raw because creators return LayoutElement<?> while the setter below is fed the base
		// description type. A wildcard type would not accept that argument.
		LayoutElement layoutElement = null;
		LEFactoryRunnable factory = null;
		
		// Only version-managed descriptions are looked up. For any other description the factory
		// stays null, and the element ends up as LEDefault even when its class is registered.
		if (layoutElementDescription.isVersionManaged())
			factory = sLayoutElements.get(layoutElementDescription.getClass());
		
		// For example, an LETextDescription whose isVersionManaged() is true yields an LEText. The
		// same description returning false, or an unregistered description class, yields an
		// LEDefault.
		if (factory != null) {
			
			try {
				// Any exception thrown while constructing the element is caught here, so one
				// broken element type does not abort building the rest of the layout.
				layoutElement = factory.create(context);
			} catch (Exception e) {
				// The log names the description class that failed. The early return skips
				// attaching the description, so callers must be ready for a null result.
				Log.e("LayoutElementFactory", "Can't create element for class : " + layoutElementDescription.getClass().getName());
				e.printStackTrace();
				return null;
			}
		} else
			layoutElement = new LEDefault(context);
		
		// The description is attached only after construction, on both the specific and the
		// LEDefault path. Element constructors therefore run before their description is
		// available.
		layoutElement.setLayoutElementDescription(layoutElementDescription);
		return layoutElement;
	}
	
	/**
	 * Empties and drops the map to free the creator objects. It is harmless when the map is
	 * already null, and the next init() or getLayoutElement() call rebuilds every entry.
	 */
	public static void releaseInstance() {
		if (sLayoutElements != null) {
			sLayoutElements.clear();
			sLayoutElements = null;
		}
	}
	
}
