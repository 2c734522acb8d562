/*
 * Turns a text selection in the PDF reader into an editable annotation and runs a contextual
 * action bar for it until the selection ends. onCustomiseSelection stores the current
 * PDFTextAnnotation and starts the action mode once per session; menu clicks then replace that
 * annotation with underline, cross-out or highlight decorators, copy its text, request a note, or
 * delete it. Saving and deleting go through ZalteroAnnotationProvider, and results are passed on
 * to the outer SelectionCustomisationListener. onEndSelection finishes the mode, which leads to
 * onDestroyActionMode and a closed() notification, and then clears the session state.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.customisation;

import android.support.v7.view.ActionMode;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.Annotation;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.ZalteroTextCrossOut;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.ZalteroTextHighlight;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.ZalteroTextUnderline;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.PDFTextAnnotation;
import com.ralvavan.dp.reader.layoutelements.pdf.data.ZalteroAnnotationProvider;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.ContextHelper;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.PDFTextHelper;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.SelectionStageListener;
import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.events.DispatchEvent;
import com.ralvavan.events.DispatchListenersManager;

/**
 * Enhance selection with option like cross-out, or underline.
 * Manage selection and modification until the selection is cancelled.
 */
public class SelectionCustomiser implements SelectionStageListener, SelectionCustomisationActionModeCallback, SelectionCustomisationListener{

    /**
     * Drawable alpha runs from 0 to 255, so 255 draws the delete icon fully opaque and
     * DISABLED_ALPHA draws it partly transparent.
     */
    private static final int ENABLED_ALPHA = 255;
    private static final int DISABLED_ALPHA = 77;
    /**
     * Holds whatever the note-creation listener returned the last time createNote dispatched.
     */
    boolean isManaged = false;
    private ContextHelper _contextHelper;
    private PDFTextHelper _textHelper;
    private ZalteroAnnotationProvider _provider;
    private ActionMode _customisationMode;
    /**
     * The annotation under edit. A click on underline, cross-out or colour can swap it for a
     * decorator wrapper, and onEndSelection and delete() set it back to null.
     */
    private PDFTextAnnotation _customisingAnnotation;
    private SelectionCustomisationListener _customisationListener;
    private DefaultAnnotationDecorator _annotationEnhancer;

    public SelectionCustomiser(SelectionCustomisationListener customisationListener, ContextHelper contextHelper, PDFTextHelper textHelper, ZalteroAnnotationProvider zalteroAnnotationProvider) {
        _contextHelper = contextHelper;
        _textHelper = textHelper;
        _provider = zalteroAnnotationProvider;
        _customisationListener = customisationListener;
        _annotationEnhancer = new DefaultAnnotationDecorator();
    }

    /**
     * The delete item is enabled with an opaque icon only when isSaved is true. The menu is null
     * until the action mode has inflated it, and in that case nothing changes.
     */
    private void configureItem(boolean isSaved) {
            if (_customisationMode.getMenu() != null) {
                MenuItem item = _customisationMode.getMenu().findItem(R.id.pdf_selection_action_bar_delete);
                if (isSaved) {
                    item.setEnabled(true);
                    item.getIcon().setAlpha(ENABLED_ALPHA);
                } else {
                    item.setEnabled(false);
                    item.getIcon().setAlpha(DISABLED_ALPHA);
                }
            }
    }

    @Override
    public void onCustomiseSelection(Annotation annotation) {
        // A repeat call with the same annotation does nothing. A null or a non-PDFTextAnnotation
        // argument is also ignored, because instanceof is false for null.
        if(annotation != null && annotation.equals(_customisingAnnotation)){
            // Annotation already being customised.
            return;
        }else if(!(annotation instanceof PDFTextAnnotation)){
            // Not handled here.
            return;
        }else{
            _customisingAnnotation = (PDFTextAnnotation) annotation;
        }
        // An open session is reused. Its tag keeps the annotation it started with, and
        // onDestroyActionMode later closes with that annotation.
        if (_customisationMode == null) {
            // Start new session.
            _customisationMode = _contextHelper.getActivity().startSupportActionMode(this);
            _customisationMode.setTitleOptionalHint(true);
            _customisationMode.setTag(_customisingAnnotation);
        }
        // A fresh selection has an empty id, so delete starts disabled. It becomes enabled once
        // the annotation has been saved and given an id.
        configureItem(canDeleteAnnotation());
    }

    @Override
    public void onEndSelection() {
        // finish() makes the framework call onDestroyActionMode, which reports closed(). Setting
        // the mode to null lets the next selection start a new session.
        if(_customisationMode != null)_customisationMode.finish();
        _customisationMode = null;
        _customisingAnnotation = null;
    }

    @Override
    public void setAnnotationCustomisationListener(SelectionCustomisationListener customisationListener) {
        this._customisationListener = customisationListener;
    }

    /**
     * Returns this rather than the stored listener, so callers get events that pass through this
     * class's forwarding methods.
     */
    @Override
    public SelectionCustomisationListener getAnnotationCustomisationListener() {
        return this;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        mode.getMenuInflater().inflate(R.menu.pdf_text_selection_contextual_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        if(mode == null || !mode.equals(_customisationMode))return true;
        return false;
    }

    /**
     * Sends an OnCreateNoteRequest event carrying the current annotation and stores the listener's
     * boolean answer in isManaged.
     */
    protected void createNote() {
        DispatchListenersManager.getInstance().perform(new DispatchEvent<OnCreateNoteRequest>(OnCreateNoteRequest.class) {
            @Override
            public void dispatch(OnCreateNoteRequest listener) {
                isManaged = listener.onCreateNote(_customisingAnnotation);
            }
        });
    }

    /**
     * An id that matches none of the branches is ignored. The method always reports the click as
     * handled.
     */
    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        if (item.getItemId() == R.id.pdf_selection_action_bar_underline) {
            underline();
        } else if (item.getItemId() == R.id.pdf_selection_action_bar_cross_out) {
            crossOut();
        } else if (item.getItemId() == R.id.pdf_selection_action_bar_copy) {
            copy();
        } else if (item.getItemId() == R.id.pdf_selection_action_bar_add_note) {
            createNote();
        } else if (item.getItemId() == R.id.pdf_selection_action_bar_color_blue) {
            color(CustomisationColor.BLUE);
        } else if (item.getItemId() == R.id.pdf_selection_action_bar_color_green) {
            color(CustomisationColor.GREEN);
        } else if (item.getItemId() == R.id.pdf_selection_action_bar_color_pink) {
            color(CustomisationColor.PINK);
        } else if (item.getItemId() == R.id.pdf_selection_action_bar_color_yellow) {
            color(CustomisationColor.YELLOW);
        } else if (item.getItemId() == R.id.pdf_selection_action_bar_delete) {
            delete();
        }
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // The tag was set when the session started, so this is the first annotation of the
        // session, not necessarily the decorated one now held.
        PDFTextAnnotation customisingAnnotation = (PDFTextAnnotation) mode.getTag();
            close(customisingAnnotation);
    }

    /**
     * The decorator is added only if none is present. It wraps getOriginal() rather than the
     * current object. customized() fires either way.
     */
    public void underline() {
        if (!_customisingAnnotation.has(ZalteroTextUnderline.class))
            _customisingAnnotation = new ZalteroTextUnderline(
                    _customisingAnnotation.getOriginal(),
                    _textHelper,
                    _annotationEnhancer.getUnderlineOptions()
            );
        _customisationListener.customized();
    }

    /**
     * Follows the same pattern as underline(): it wraps getOriginal() with cross-out options once
     * and notifies on every call.
     */
    public void crossOut() {
        if (!_customisingAnnotation.has(ZalteroTextCrossOut.class))
            _customisingAnnotation = new ZalteroTextCrossOut(
                    _customisingAnnotation.getOriginal(),
                    _textHelper,
                    _annotationEnhancer.getCrossOutOptions()
            );
        _customisationListener.customized();
    }

    /**
     * Copies the annotation's excerpt with the application context, so the copy does not depend on
     * the activity.
     */
    public void copy() {
        _textHelper.copyToClipboard(
                _contextHelper.getApplicationContext(),
                _customisingAnnotation.getExcerpt()
        );
        _customisationListener.copied();
    }

    /**
     * The highlight decorator is created once, with its own copy of the highlight options, and
     * later calls only recolour its paint. The value is applied as an ARGB colour int.
     */
    public void color(int color) {
        // Create new Decoration
        if (!_customisingAnnotation.has(ZalteroTextHighlight.class))
            _customisingAnnotation = new ZalteroTextHighlight(
                    _customisingAnnotation.getOriginal(),
                    _textHelper,
                    _annotationEnhancer.getHighlightOptions().deepCopy()
            );

        // Apply Color to decoration;
        _customisingAnnotation.get(ZalteroTextHighlight.class).getDrawOption().getPaint().setColor(color);

        // Notify customisation
        _customisationListener.customized();
    }

    /**
     * Maps each enum constant to its DefaultAnnotationDecorator colour and uses DEFAULT for any
     * other value.
     */
    public void color(CustomisationColor color) {
        switch (color) {
            case BLUE:
                color(DefaultAnnotationDecorator.BLUE);
                break;

            case GREEN:
                color(DefaultAnnotationDecorator.GREEN);
                break;

            case PINK:
                color(DefaultAnnotationDecorator.PINK);
                break;

            case YELLOW:
                color(DefaultAnnotationDecorator.YELLOW);
                break;

            default:
                color(DefaultAnnotationDecorator.DEFAULT);
                break;
        }
    }

    public void close(PDFTextAnnotation customisingAnnotation) {
        closed(customisingAnnotation);
    }

    /**
     * Delete the edited annotation
     */
    public void delete() {
        // The annotation is taken before the field is cleared so that it can still be passed to
        // the provider and the listener.
        PDFTextAnnotation annotation = _customisingAnnotation;
        // Works only on an annotation that has a non-empty id, meaning one that has been saved.
        if (!canDeleteAnnotation()) {
            return;
        }
        // The field is cleared before the provider call, so it stays null even if the delete
        // fails.
        _customisingAnnotation = null;
        annotation.setModificationDate(System.currentTimeMillis());
        boolean deleted = _provider.delete(annotation.getOriginal());
        // The listener hears deleted() only when the provider reports success.
        if (deleted)
            deleted(annotation);
    }

    /**
     * Does nothing when no annotation is under edit. Otherwise it stamps the current time as the
     * modification date before storing.
     */
    public void save() {
        if (null == _customisingAnnotation) {
            return;
        }
        _customisingAnnotation.setModificationDate(System.currentTimeMillis());
        save(_customisingAnnotation);
    }

    @Override
    public void saved(Annotation annotation, Boolean success) {
        // Results that arrive after the session has ended are dropped, and so is any menu update.
        if (_customisationMode == null)
            return;
        // A successful save gives the annotation an id, so the delete item is enabled. A failed
        // save disables it.
        configureItem(success);
        _customisationListener.saved(annotation, success);
    }

    @Override
    public void copied() {
        _customisationListener.copied();
    }

    @Override
    public void customized() {
        _customisationListener.customized();
    }

    @Override
    public void deleted(Annotation annotation) {
        _customisationListener.deleted(annotation);
    }

    @Override
    public void closed(Annotation annotation) {
        _customisationListener.closed(annotation);
    }

    /**
     * Example: a new selection whose original has an empty id gives false. After the mapper
     * assigns a UUID during save, it gives true.
     */
    public boolean canDeleteAnnotation(){
        return _customisingAnnotation != null && !TextUtils.isEmpty(_customisingAnnotation.getOriginal().getId());
    }

    public PDFTextAnnotation getCustomzingAnnotation() {
        return _customisingAnnotation;
    }

    public AnnotationEnhancer getAnnotationEnhncer() {
        return _annotationEnhancer;
    }

    public ActionMode getMode() {
        return _customisationMode;
    }

    /**
     * The boolean answer is written to isManaged.
     */
    public interface OnCreateNoteRequest {
        boolean onCreateNote(IAnnotation annotation);
    }

    /**
     * The result goes straight to the outer listener, not through saved() here, so this path does
     * not refresh the delete item.
     */
    public void save(PDFTextAnnotation annotation) {
        boolean done = _provider.save(annotation);
        _customisationListener.saved(annotation, done);
    }
}
