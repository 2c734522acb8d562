/*
 * Shows a bottom bar for stepping through comics annotations held in a ComicsAnnotationData passed
 * in through setFeatureState. Activation records the glasspane's desired group and switches it to
 * 12; later calls either refresh the bar for a newly selected id or, on a repeated or cleared
 * selection, deactivate and restore the recorded group or fade the bar out. The arrows move the
 * selection forward or backward, swapped in right-to-left mode, refresh the bar and tell the
 * data's listener the new id. A document position change clears the selection and notifies the
 * listener with null.
 */
package com.ralvavan.dp.reader.glasspane;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Reader;
import com.ralvavan.dp.reader.sdk.UserInterfaceService;

import java.util.ArrayList;
import java.util.List;

public class ComicsAnnotationBar extends Glasspane.GlasspaneBar implements ComicsAnnotationView.ComicsAnnotationViewListener {

   private ComicsAnnotationView _layoutBar;
   private ComicsAnnotationData _annotationData;
   private Animation _fadeOut;
   /**
    * Id last shown by updateAnnotations; setFeatureState compares against it to tell a new
    * selection from a repeat.
    */
   private String _lastAnnotationIdSelected;
   /**
    * Group to restore on deactivation; -1 means none was recorded, either because nothing has been
    * activated yet or because the desired group was already 12.
    */
   private int _lastDesiredGroupId = -1;

   public ComicsAnnotationBar(@NonNull Glasspane glasspane) {
      super(glasspane, 12, 12, getGroupCodesSupForBar());
   }

   /**
    * Static because it is evaluated as a super constructor argument, before the instance exists;
    * each call builds a new list.
    */
   private static List<Integer> getGroupCodesSupForBar() {
      List<Integer> list = new ArrayList<>();
      list.add(0);
      list.add(10);
      list.add(11);
      list.add(20);

      return list;
   }

   @Override
   public void onApplyTheme(@NonNull UserInterfaceService.Theme theme) {
   }

   /**
    * Builds the bar view and sets its listeners
    *
    * @param context     The android context
    * @param content     The content
    * @return The bar view
    */
   @Override
   @NonNull
   public View initView(@NonNull Context context, @Nullable String id, @NonNull AVEDocument content, List<Reader> readers, @NonNull ReaderView readerView) {
      _layoutBar = (ComicsAnnotationView) LayoutInflater.from(context).inflate(R.layout.afdpreader_comics_annotation_layout, readerView, false);
      // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the bar spans the full width at its own
      // height, pinned to the bottom.
      _layoutBar.setLayoutParams(new GlasspaneLayout.LayoutParams(-1, -2, GlasspaneLayout.LayoutParams.Position.BOTTOM));
      _layoutBar.addListener(this);
      _fadeOut = AnimationUtils.loadAnimation(context, R.anim.afdpreader_simple_fadeout);
      _fadeOut.setAnimationListener(new Animation.AnimationListener() {
         @Override
         public void onAnimationStart(Animation animation) {
         }

         @Override
         public void onAnimationEnd(Animation animation) {
            // The fade-out only hides the bar once it ends; GONE also drops it from layout.
            _layoutBar.setVisibility(View.GONE);
         }

         @Override
         public void onAnimationRepeat(Animation animation) {
         }
      });

      // The bar starts inactive, so the first setFeatureState call with isAction takes the
      // activation branch.
      _featureActivated = false;
      return _layoutBar;
   }

   /**
    * Method to return the view. Should not be null.
    *
    * @return The View
    */
   @Override
   @NonNull
   public View getView() {
      return _layoutBar;
   }

   /**
    * Method to change state of the feature
    */
   @Override
   public void setFeatureState(boolean isAction, boolean isChanged, @Nullable Object object) {
      super.setFeatureState(isAction, isChanged, object);

      // A null object leaves this bar's state as it is beyond what the superclass does; any other
      // object must be a ComicsAnnotationData.
      if (object != null) {

         _annotationData = (ComicsAnnotationData) object;

         // Three outcomes, for example: tapping annotation a activates and shows a; tapping b
         // while active refreshes to b since it differs from the last shown id; tapping b again,
         // or an action with no selected id, deactivates.
         if (!_featureActivated && isAction) {
            _lastAnnotationIdSelected = null;
            _featureActivated = true;
            // Records only a group other than 12, so a repeated activation cannot make 12 the
            // group to restore.
            if (getGlasspane().getDesiredGroupID() != 12) _lastDesiredGroupId = getGlasspane().getDesiredGroupID();
            getGlasspane().setDesiredGroup(12);
            updateAnnotations();
         } else if (!_featureActivated || (_annotationData.getSelectedAnnotationId() != null
            && (_lastAnnotationIdSelected == null || !_lastAnnotationIdSelected.equals(_annotationData.getSelectedAnnotationId())))) {
            // Reached by an inactive bar on a non-action call, or by a changed selection; the view
            // only refreshes when isAction is set.
            if (isAction) updateAnnotations();
         } else {

            _featureActivated = false;
            // Restores the recorded group when it differs from the current one; otherwise the bar
            // fades itself out.
            if (_lastDesiredGroupId != getGlasspane().getCurrentGroup() && _lastDesiredGroupId != -1) {
               getGlasspane().setDesiredGroup(_lastDesiredGroupId);
            } else {
               _layoutBar.startAnimation(_fadeOut);
            }
            _lastAnnotationIdSelected = null;
            _lastDesiredGroupId = -1;
            _annotationData = null;
         }
      }

   }

   private void updateAnnotations() {

      // Stores the 1-based position for the view, e.g. ids [a, b, c] with b selected gives 2; an
      // id missing from the list gives 0.
      _annotationData.setSelectedAnnotationNumber(_annotationData.getAnnotations().indexOf(_annotationData.getSelectedAnnotationId()) + 1);
      _layoutBar.updateView(_annotationData);

      // The selected id must be non-null, as isFirstAnnotation calls equals on it. In
      // right-to-left mode the first annotation sits at the right end, so the right arrow is
      // disabled there instead of the left.
      if (_annotationData.isFirstAnnotation(_annotationData.getSelectedAnnotationId())) {
         if (_annotationData.isRightToLeftMode()) {
            _layoutBar.enableRightArrow(false);
         } else {
            _layoutBar.enableLeftArrow(false);
         }
      } else {
         if (_annotationData.isRightToLeftMode()) {
            _layoutBar.enableRightArrow(true);
         } else {
            _layoutBar.enableLeftArrow(true);
         }
      }

      if (_annotationData.isLastAnnotation(_annotationData.getSelectedAnnotationId())) {
         if (_annotationData.isRightToLeftMode()) {
            _layoutBar.enableLeftArrow(false);
         } else {
            _layoutBar.enableRightArrow(false);
         }
      } else {
         if (_annotationData.isRightToLeftMode()) {
            _layoutBar.enableLeftArrow(true);
         } else {
            _layoutBar.enableRightArrow(true);
         }
      }

      // Recorded after the view is updated so setFeatureState can spot a repeat of this id.
      _lastAnnotationIdSelected = _annotationData.getSelectedAnnotationId();
   }

   @Override
   public void leftArrowClicked() {
      String newAnnotationId = null;

      // In right-to-left mode the left arrow moves toward the last annotation; otherwise it moves
      // back toward the first.
      if (_annotationData.isRightToLeftMode()) {
         // A listener check sits in every branch, as the call below needs a listener whenever an
         // id is found.
         if (!_annotationData.isLastAnnotation(_annotationData.getSelectedAnnotationId()) && _annotationData.getListener() != null) {
            newAnnotationId = _annotationData.nextAnnotationId();
         }
      } else {
         if (!_annotationData.isFirstAnnotation(_annotationData.getSelectedAnnotationId()) && _annotationData.getListener() != null) {
            newAnnotationId = _annotationData.previousAnnotationId();
         }
      }

      // Null at an end, when there is no listener, or when the data finds no neighbour; the
      // selection then stays as it is.
      if (newAnnotationId != null) {
         _annotationData.setSelectedAnnotationId(newAnnotationId);
         updateAnnotations();
         _annotationData.getListener().annotationChanged(newAnnotationId);
      }
   }

   @Override
   public void rightArrowClicked() {
      String newAnnotationId = null;

      // Mirror of leftArrowClicked: the right arrow moves back in right-to-left mode and forward
      // otherwise.
      if (_annotationData.isRightToLeftMode()) {
         if (!_annotationData.isFirstAnnotation(_annotationData.getSelectedAnnotationId()) && _annotationData.getListener() != null) {
            newAnnotationId = _annotationData.previousAnnotationId();
         }
      } else {
         if (!_annotationData.isLastAnnotation(_annotationData.getSelectedAnnotationId()) && _annotationData.getListener() != null) {
            newAnnotationId = _annotationData.nextAnnotationId();
         }
      }

      if (newAnnotationId != null) {
         _annotationData.setSelectedAnnotationId(newAnnotationId);
         updateAnnotations();
         _annotationData.getListener().annotationChanged(newAnnotationId);
      }
   }

   /**
    * Called when the document position changes
    */
   @Override
   public void onNewDocumentPosition(int page, int positionX, int positionY) {
      super.onNewDocumentPosition(page, positionX, positionY);
      //Any position change turns the feature off
      disableFeature();
   }

   @Override
   public void onFadeIn(boolean animated) {
   }

   @Override
   public void onFadeOut(boolean animated) {
   }

   @Override
   public void onChangeFeature(boolean animated) {
   }

   @Override
   public void disableFeature() {
      super.disableFeature();

      // Only acts while data is held; the selection is cleared before the listener hears null, and
      // the data is dropped last.
      if (_annotationData != null) {
         _annotationData.setSelectedAnnotationId(null);
         _featureActivated = false;
         _lastAnnotationIdSelected = null;
         _lastDesiredGroupId = -1;
         if (_annotationData.getListener() != null) _annotationData.getListener().annotationChanged(null);
         _annotationData = null;
      }
   }

   /**
    * Cleans up the bar and unregisters it from the view
    */
   @Override
   public void cleanUp() {
      super.cleanUp();

      // The null check covers a bar cleaned up before initView ran.
      if (_layoutBar != null) _layoutBar.removeListener(this);
   }
}
