/*
 * Renders one bookmark row in a list: updateModel binds an AnnotationItem, showing its preview
 * image from a local file path and a page label. Tapping the delete icon opens a confirmation
 * dialog. On confirmation the row first calls its own OnDeleteAnnotationItem callback, if one was
 * set. It then broadcasts onDeleteAnnotation through DispatchListenersManager to every registered
 * OnAnnotationOperationRequest listener. Both delete steps read the item stored by updateModel, so
 * a model must be bound before the delete icon is used.
 */
package com.ralvavan.dp.reader.annotations;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.ColorInt;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.AnnotationItem;
import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.events.DispatchEvent;
import com.ralvavan.events.DispatchListenersManager;
import com.ralvavan.utils.DialogUtils;
import com.ralvavan.utils.adapter.AFItem;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;

/**
 * View controller class to manage the view when it is in listing mode
 */
public class BookmarkItemView extends AFItem<AnnotationItem> {

    private SimpleDraweeView _previewLeft;
    private ImageView _deleteButton;
    private TextView _textView;
    private View _root;
    /**
     * Holds the last item passed to updateModel and stays null until then, while the delete flow
     * dereferences it.
     */
    private AnnotationItem _model = null;

    private OnDeleteAnnotationItem _deleteClickListener = null;

    public BookmarkItemView(Context context) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated against this view with attachToRoot false, so layout params come from this
        // parent; the layout is then added explicitly as the single child.
        _root = inflater.inflate(R.layout.afdpreader_bookmarks_item_view, this, false);

        addView(_root);

        //retrieve the views
        _previewLeft = (SimpleDraweeView) _root.findViewById(R.id.afdpreaderengine_annotations_item_view_preview_left);
        _textView = (TextView) _root.findViewById(R.id.afdpreaderengine_annotations_item_view_text);
        _deleteButton = (ImageView) _root.findViewById(R.id.afdpreaderengine_annotations_item_view_delete);

        _deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is built from the removal title, the bookmark-specific description
                // and the confirm and cancel labels taken from resources.
                DialogUtils.showSimpleQuestionDial(getContext(), -1,
                        getResources().getString(R.string.dialog_confirm_removal),
                        getResources().getString(R.string.dialog_confirm_removal_description_bookmark),
                        getResources().getString(R.string.dialog_confirm_removal_confirmation),
                        getResources().getString(R.string.dialog_confirm_removal_cancel),
                        new DialogUtils.SimpleQuestionListener() {
                            @Override
                            public void dialogResponse(boolean choice, Object extraData) {
                                // Only a positive answer deletes, and the local callback runs
                                // before the broadcast to the shared listeners.
                                if (choice) {
                                    performDeleteAnnotationItem();
                                    DispatchListenersManager.getInstance().perform(
                                            new DispatchEvent<OnAnnotationOperationRequest>(OnAnnotationOperationRequest.class) {
                                                @Override
                                                public void dispatch(OnAnnotationOperationRequest listener) {
                                                    // Listeners receive the underlying IAnnotation of
                                                    // the bound item, not the AnnotationItem wrapper.
                                                    listener.onDeleteAnnotation(_model.getAnnotation());
                                                }
                                            });
                                }
                            }

                            @Override
                            public void dialogCancelled(Object extraData) {
                            }
                        });
            }
        });
    }

    /**
     * Set the colors for the object
     *
     * @param primaryTextColor   The primary text color
     * @param secondaryTextColor The secondary text color
     */
    public void setColors(@ColorInt int primaryTextColor, @ColorInt int secondaryTextColor) {
        // Only primaryTextColor is applied: it colors the label and tints the delete icon through
        // a color filter.
        _textView.setTextColor(primaryTextColor);
        _deleteButton.setColorFilter(primaryTextColor);
    }

    /**
     * Perform the deletion of the annotation item
     */
    private void performDeleteAnnotationItem() {
        // With no callback registered this local step is skipped, but the dialog handler still
        // sends the broadcast afterwards.
        if (_deleteClickListener != null) {
            _deleteClickListener.onDelete(_model);
        }
    }

    /**
     * Set the Listener for the delete Button
     *
     * @param onDeleteAnnotationItem the Listener to set
     */
    public void setOnDeleteButtonClickListener(OnDeleteAnnotationItem onDeleteAnnotationItem) {
        _deleteClickListener = onDeleteAnnotationItem;
    }

    @Override
    public void updateModel(AnnotationItem model) {
        _model = model;
        // The preview path is treated as a local file and turned into a file URI for the Drawee
        // view.
        _previewLeft.setImageURI(Uri.fromFile(new File(_model.getPreviewPath())));
        // The label is the localized page string, a space and the page number, so page 12 shows
        // that string followed by " 12".
        _textView.setText(getResources().getString(R.string.afdpreadermodel_menubar_label_page) + " " + model.getPageNumber());
    }

    /**
     * Interface for the CallBack of the delete button
     */
    public interface OnDeleteAnnotationItem {
        /**
         * Receives the bound AnnotationItem of the row whose deletion was confirmed.
         */
        public void onDelete(final AnnotationItem item);
    }

    /**
     * {@link IAnnotation} OnAnnotation operation request interface Listener
     */
    public interface OnAnnotationOperationRequest {
        /**
         * Called when an {@link IAnnotation} must be deleted
         *
         * @param annotation The {@link IAnnotation} to be deleted
         */
        void onDeleteAnnotation(final IAnnotation annotation);

    }

}
