/*
 * Holds the ordered annotation ids, their translations keyed by id, the selected id and its
 * 1-based number, the reading direction, explicit first and last ids, and a listener.
 * nextAnnotationId and previousAnnotationId step from the selected id through the list and stop at
 * the list ends or at the first and last ids, which are set separately rather than derived from
 * the list.
 */
package com.ralvavan.dp.reader.glasspane;

import com.ralvavan.dp.reader.layoutelements.translation.ComicsAnnotationListener;
import com.ralvavan.dp.reader.model.layoutelements.translation.AnnotationTranslation;

import java.util.List;
import java.util.Map;

/**
 * Models a set of comics annotations and the current selection
 */
public class ComicsAnnotationData {

   private String _selectedAnnotationId;
   /**
    * 1-based position of the selected id, set by the caller; 0 when the id is not in the list.
    */
   private int _selectedAnnotationNumber;
   private Map<String, AnnotationTranslation> _annotationTranslations;
   private List<String> _annotations;
   private boolean _isRightToLeftMode;
   private String _firstAnnotation;
   private String _lastAnnotation;

   private ComicsAnnotationListener _listener;

   public ComicsAnnotationData() {
   }

   public ComicsAnnotationData(String selectedAnnotationId, List<String> annotations, Map<String, AnnotationTranslation> annotationTranslations) {
      _selectedAnnotationId = selectedAnnotationId;
      _annotations = annotations;
      _annotationTranslations = annotationTranslations;
   }

   public ComicsAnnotationData(String selectedAnnotationId, List<String> annotations, Map<String, AnnotationTranslation> annotationTranslations, boolean rightToLeftMode) {
      _selectedAnnotationId = selectedAnnotationId;
      _annotations = annotations;
      _annotationTranslations = annotationTranslations;
      _isRightToLeftMode = rightToLeftMode;
   }

   public String getSelectedAnnotationId() {
      return _selectedAnnotationId;
   }

   public void setSelectedAnnotationId(String selectedAnnotationId) {
      _selectedAnnotationId = selectedAnnotationId;
   }

   public int getSelectedAnnotationNumber() {
      return _selectedAnnotationNumber;
   }

   public void setSelectedAnnotationNumber(int selectedAnnotationNumber) {
      _selectedAnnotationNumber = selectedAnnotationNumber;
   }

   public Map<String, AnnotationTranslation> getAnnotationTranslations() {
      return _annotationTranslations;
   }

   public void setAnnotationTranslations(Map<String, AnnotationTranslation> annotationTranslations) {
      _annotationTranslations = annotationTranslations;
   }

   public List<String> getAnnotations() {
      return _annotations;
   }

   public void setAnnotations(List<String> annotations) {
      _annotations = annotations;
   }

   public boolean isRightToLeftMode() {
      return _isRightToLeftMode;
   }

   public void setIsRightToLeftMode(boolean isRightToLeftMode) {
      _isRightToLeftMode = isRightToLeftMode;
   }

   public boolean isFirstAnnotation(String annotationId) {
      // annotationId must be non-null; the result is false while no first id has been set.
      return annotationId.equals(_firstAnnotation);
   }

   public boolean isLastAnnotation(String annotationId) {
      return annotationId.equals(_lastAnnotation);
   }

   public ComicsAnnotationListener getListener() {
      return _listener;
   }

   public void setListener(ComicsAnnotationListener listener) {
      _listener = listener;
   }

   public String nextAnnotationId() {
      int index = _annotations.indexOf(_selectedAnnotationId);
      // Example with [a, b, c]: selected b gives index 1, incremented to 2, so c; selected c gives
      // 3, not below the size, so null; an id missing from the list gives -1 and null.
      if (index >= 0 && ++index < _annotations.size() && !isLastAnnotation(_selectedAnnotationId)) {
         return _annotations.get(index);
      } else {
         return null;
      }
   }

   public String previousAnnotationId() {
      int index = _annotations.indexOf(_selectedAnnotationId);
      // Selected a gives index 0 and null; selected b returns a. The first-id check also stops
      // movement at a first id placed later in the list.
      if (index > 0 && !isFirstAnnotation(_selectedAnnotationId)) {
         return _annotations.get(--index);
      } else {
         return null;
      }
   }

   public String getFirstAnnotation() {
      return _firstAnnotation;
   }

   public void setFirstAnnotation(String annotation) {
      this._firstAnnotation = annotation;
   }

   public String getLastAnnotation() {
      return _lastAnnotation;
   }

   public void setLastAnnotation(String annotation) {
      this._lastAnnotation = annotation;
   }
}
