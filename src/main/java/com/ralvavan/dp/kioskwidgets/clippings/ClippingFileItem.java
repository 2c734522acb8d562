/*
 * Shows one ClippingFile as a tile with a thumbnail or folder icon, an editable name, a date line
 * and a check-mark overlay. The constructor builds, styles, lays out and wires the children, in
 * that order. updateModel binds a model, taking a clip's thumbnail from BitmapCache or decoding it
 * on a background Task. Tapping the name makes it editable. Focus loss, the Done action or Back
 * ends editing and dispatches renameFileTo through DispatchListenersManager. The name from before
 * editing is kept in the hint and restored when the new text is empty, unchanged or rejected.
 */
package com.ralvavan.dp.kioskwidgets.clippings;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvavan.events.DispatchEvent;
import com.ralvavan.events.DispatchListenersManager;
import com.ralvavan.framework.utils.view.AQViewUtils;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.kiosk.R;
import com.ralvavan.utils.adapter.IGenItemObserver;
import com.ralvavan.utils.cache.BitmapCache;
import com.ralvavan.utils.os.Task;

import java.text.SimpleDateFormat;

@SuppressWarnings("deprecation")
public class ClippingFileItem extends RelativeLayout implements IGenItemObserver<ClippingFile>, View.OnClickListener, TextView.OnEditorActionListener, View.OnFocusChangeListener {

    protected static final String BITMAP_CACHE_KEY = "feelingWeekly-folder_default_icon";

    // MEMBERS
    protected ClippingFile _file;
    /**
     * Shows either the folder drawable or a decoded clip thumbnail, always over the shadow
     * background with its padding.
     */
    protected ImageView _fileImage;
    /**
     * Stays non-focusable and non-clickable except while a rename is in progress, which starts in
     * onClick and ends in onFocusChange.
     */
    protected EditText _fileNameView;
    protected TextView _fileDateView;
    protected ImageView _checkedView;

    /**
     * Used both for the initial image and for every directory entry bound in updateModel.
     */
    protected int _folderRessource = R.drawable.afdpkw_clipping_item_folder;

    /**
     * setChecked only stores this flag and requests a relayout and redraw; nothing in this class
     * changes _checkedView for it.
     */
    protected boolean _isChecked;

    // LAYOUT
    protected RelativeLayout _imageViewContainer;
    protected RelativeLayout.LayoutParams _checkedLayoutParams;
    protected RelativeLayout.LayoutParams _fileThumbnailContainerLayoutParams;
    protected RelativeLayout.LayoutParams _fileNameLayoutParams;
    protected RelativeLayout.LayoutParams _fileDateLayoutParams;
    protected RelativeLayout.LayoutParams _fileThumbnailLayoutParams;

    /**
     * Captured before initInternalComponents makes the name background transparent, so it holds
     * the EditText's own editable background; it is restored only while editing.
     */
    protected Drawable _originalDrawable;

    int heightDiff = 0;

    /**
     * Constructor
     * 
     * @param context The current context
     */
    public ClippingFileItem(final Context context) {
        super(context);
        createInternalComponents();
        initInternalComponents();
        // Must run after initInternalComponents, because the ABOVE rules read the ids given to the
        // name and date views there; without those ids the vertical stacking would not resolve.
        createInternalLayoutParams();
        addInternalComponents();
        createInternalListener();

    }

    private void createInternalComponents() {

        // The item's own background is a selector, so its look follows the view's state.
        AQViewUtils.setBackgroundDrawable(this, getResources().getDrawable(R.drawable.afdpkw_clipping_item_bacground_selector));

        _fileImage = new ImageView(getContext());
        _fileNameView = new EditText(getContext());
        _fileDateView = new TextView(getContext());
        _checkedView = new ImageView(getContext());
        _imageViewContainer = new RelativeLayout(getContext());

        ((Activity) getContext()).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        _originalDrawable = _fileNameView.getBackground();

    }

    @SuppressWarnings("deprecation")
    private void initInternalComponents() {
        // The shadow drawable's padding is read into rect so the image can be inset by its left
        // and bottom border only, with zero top and right padding.
        Rect rect = new Rect();
        getResources().getDrawable(R.drawable.afdpkw_imageview_background_shadow).getPadding(rect);

        _fileImage.setImageResource(_folderRessource);

        _fileImage.setAdjustViewBounds(true);

        _fileImage.setBackgroundResource(R.drawable.afdpkw_imageview_background_shadow);
        _fileImage.setPadding(rect.left, 0, 0, rect.bottom);

        _fileNameView.setGravity(Gravity.CENTER);
        _fileNameView.setTypeface(null, Typeface.BOLD);
        _fileNameView.setTextSize(16);
        _fileNameView.setBackgroundColor(Color.TRANSPARENT);
        // Editing is off by default; onClick turns these three flags on and onFocusChange turns
        // them off again.
        _fileNameView.setFocusable(false);
        _fileNameView.setFocusableInTouchMode(false);
        _fileNameView.setClickable(false);
        _fileNameView.setId(R.id.afdpkw_clippingitem_filename);
        // The visible-password variation makes the keyboard a plain text field, which usually
        // means no suggestions or autocorrect on file names.
        _fileNameView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

        _fileDateView.setGravity(Gravity.CENTER);
        _fileDateView.setTextSize(14);
        _fileDateView.setBackgroundColor(Color.TRANSPARENT);
        _fileDateView.setId(R.id.afdpkw_clippingitem_filedate);

        _checkedView.setImageDrawable(getResources().getDrawable(R.drawable.afdpkw_clipping_item_checked_selector));

    }

    public void setFileNameTextColor(int color) {
        _fileNameView.setTextColor(color);
    }

    public void setFileDateTextColor(int color) {
        _fileDateView.setTextColor(color);
    }

    public void setCheckedViewDrawable(Drawable drawable) {
        _checkedView.setImageDrawable(drawable);
    }

    public void setBackgroundItemDrawable(Drawable drawable) {
        AQViewUtils.setBackgroundDrawable(this, drawable);
        requestLayout();
    }

    private void createInternalLayoutParams() {
        Pixels.convertDipsToPixels(192);
        
        // Margins and the check-mark size are given in dp and converted to pixels for the current
        // display.
        int smallMargin = Pixels.convertDipsToPixels(2);
        int margin = Pixels.convertDipsToPixels(5);
        int checkedItemSize = Pixels.convertDipsToPixels(60);

        _fileThumbnailContainerLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        _fileNameLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        _fileDateLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The check mark is a fixed square pinned to the top-right corner, over the other
        // children.
        _checkedLayoutParams = new RelativeLayout.LayoutParams(checkedItemSize, checkedItemSize);

        _fileThumbnailLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        _fileThumbnailContainerLayoutParams.setMargins(margin, margin, margin, 0);

        _fileNameLayoutParams.setMargins(smallMargin, smallMargin, smallMargin, 0);
        _fileDateLayoutParams.setMargins(smallMargin, 0, smallMargin, smallMargin);

        _fileThumbnailLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        _fileThumbnailContainerLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // The stack is built from the bottom up: the date sits at the parent bottom, the name sits
        // above the date, and the image container fills what is left above the name.
        _fileThumbnailContainerLayoutParams.addRule(RelativeLayout.ABOVE, _fileNameView.getId());

        _fileNameLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        _fileNameLayoutParams.addRule(RelativeLayout.ABOVE, _fileDateView.getId());

        _fileDateLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        _fileDateLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        _checkedLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        _checkedLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

    }

    private void addInternalComponents() {

        // The image is wrapped in a container so that it keeps its wrap-content size while being
        // centred in the space left above the name.
        _imageViewContainer.addView(_fileImage, _fileThumbnailLayoutParams);

        addView(_imageViewContainer, _fileThumbnailContainerLayoutParams);
        addView(_fileNameView, _fileNameLayoutParams);
        addView(_fileDateView, _fileDateLayoutParams);
        addView(_checkedView, _checkedLayoutParams);
    }

    @SuppressWarnings("deprecation")
    public void createInternalListener() {
        _fileNameView.setOnEditorActionListener(this);
        _fileNameView.setOnFocusChangeListener(this);
        _fileNameView.setOnClickListener(this);
    }

    // FUNCTIONS
    @SuppressLint("SimpleDateFormat")
    @Override
    public void updateModel(ClippingFile file) {
        // Binding is skipped when the same instance is passed again, so changes made inside an
        // already-bound object are not redrawn. A non-null file is expected, because getFileType
        // is called on it next.
        if (file != _file) {
            _file = file;

            // Every entry that is not a directory is cast to ClippingClip for its thumbnail path
            // and date.
            if (!_file.getFileType().equals(ClippingFile.ClippingFileType.FILETYPE_DIRECTORY)) {

                String path = ((ClippingClip) _file).getThumbnailPath();
                Bitmap bitmap = BitmapCache.getInstance(getContext()).get(path);

                // On a cache miss the image view keeps its previous drawable until the background
                // task delivers. requestedFile records which model the task was started for.
                if (bitmap == null) {
                    // Decode the thumbnail off the UI thread and cache it
                    final ClippingFile requestedFile = _file;
                    new Task<String, Bitmap>(((ClippingClip) _file).getThumbnailPath()) {

                        @Override
                        public void postExecute(Bitmap bitmap) {
                            // Drops stale results when the view has been rebound meanwhile.
                            // Example: the task starts for clip A, the view is rebound to clip B,
                            // and then A's decode finishes; _file is B, so A's bitmap is not
                            // shown.
                            if (_file != requestedFile) {
                                return;
                            }

                            _fileImage.setImageBitmap(bitmap);
                            _fileImage.setBackgroundResource(R.drawable.afdpkw_imageview_background_shadow);
                            
                            Rect rect = new Rect();
                            getResources().getDrawable(R.drawable.afdpkw_imageview_background_shadow).getPadding(rect);
                            _fileImage.setPadding(rect.left, 0, 0, rect.bottom);
                            
                            _fileImage.invalidate();
                            requestLayout();
                            invalidate();
                        }

                        @Override
                        public Bitmap doInBackground() {
                            String path = _data;

                            Bitmap result = BitmapCache.getInstance(getContext()).get(path);

                            if (result == null) {
                                result = BitmapFactory.decodeFile(_data);
                                BitmapCache.getInstance(getContext()).put(path, result, null);
                            }

                            return result;
                        }

                    }.execute();
                } else {
                    _fileImage.setImageBitmap(bitmap);
                    _fileImage.setBackgroundResource(R.drawable.afdpkw_imageview_background_shadow);
                    
                    Rect rect = new Rect();
                    getResources().getDrawable(R.drawable.afdpkw_imageview_background_shadow).getPadding(rect);
                    _fileImage.setPadding(rect.left, 0, 0, rect.bottom);
                    
                    _fileImage.invalidate();
                    requestLayout();
                    invalidate();
                }

                // Formats the date as day/month/year followed by 24-hour time, using the default
                // locale and time zone.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm");
                String clipsDate = simpleDateFormat.format(((ClippingClip) _file).getDate());

                _fileNameView.setText(_file.getFileName());
                _fileDateView.setText(clipsDate);

            } else {
                // Directories show the folder icon with the same shadow padding and an empty date
                // line.
                _fileImage.setImageResource(_folderRessource);
                _fileImage.setBackgroundResource(R.drawable.afdpkw_imageview_background_shadow);
                Rect rect = new Rect();
                getResources().getDrawable(R.drawable.afdpkw_imageview_background_shadow).getPadding(rect);
                _fileImage.setPadding(rect.left, 0, 0, rect.bottom);
                _fileImage.invalidate();

                _fileNameView.setText(_file.getFileName());
                _fileDateView.setText("");
            }
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onClick(View view) {
        // A rename can start only while the item is not activated, and only from a tap on the name
        // of a bound item.
        if (!isActivated()) {
            if(view == _fileNameView && _file != null) {
                _fileNameView.setFocusable(true);
                _fileNameView.setFocusableInTouchMode(true);
                _fileNameView.setClickable(true);
                // Requesting focus triggers onFocusChange with hasFocus true, which saves the
                // current name into the hint and restores the editable background.
                _fileNameView.requestFocus();
                ((InputMethodManager) getContext().getSystemService(Activity.INPUT_METHOD_SERVICE)).showSoftInput(_fileNameView, InputMethodManager.SHOW_IMPLICIT);
            }
        }
    }

    public boolean isChecked() {
        return _isChecked;
    }   

    public void setChecked(boolean checked) {
        // Relayout and redraw are requested only when the value actually changes, and both
        // branches do the same thing.
        if (_isChecked != checked) {
            _isChecked = checked;
            
            if (_isChecked) {
                requestLayout();
                invalidate();
            } else {
                requestLayout();
                invalidate();
            }
        }
    }

    public void toggle() {
        setChecked(!_isChecked);
    }

    /**
     * Builds a wobble that swings between -2 and +2 degrees around the view's centre, 60 ms per
     * swing, reversing forever. It is only created here, and the caller must start and cancel it.
     */
    public Animation createFastRotateAnimation() {
        Animation a = new RotateAnimation(-2.0f, 2.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        a.setRepeatMode(Animation.REVERSE);
        a.setRepeatCount(Animation.INFINITE);
        a.setDuration(60);
        a.setInterpolator(new AccelerateDecelerateInterpolator());
        return a;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Done hides the keyboard and returns true to consume the action. Any other action also
        // ends editing but returns false, so the default handling still runs. onFocusChange is
        // called directly because the field may still hold focus.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            onFocusChange(_fileNameView, false);
            return true;
        } else {
            onFocusChange(_fileNameView, false);
            return false;
        }
    }
    
    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {

        // Back is seen here before the input method consumes it, so closing the keyboard with Back
        // also ends the rename. The event is still passed on to super.
        if(((InputMethodManager)getContext().getSystemService(Activity.INPUT_METHOD_SERVICE)).isActive()){
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                onFocusChange(_fileNameView, false);
            }
        }
        return super.dispatchKeyEventPreIme(event);
    }   

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // isFocusable marks an edit in progress, so each edit is finished only once. Example: Done
        // calls this with false, which clears focusable; a later real focus loss then finds
        // isFocusable false and is ignored.
        if(v == _fileNameView && !hasFocus && _fileNameView.isFocusable()) {
            _fileNameView.setFocusable(false);
            _fileNameView.setFocusableInTouchMode(false);
            _fileNameView.setClickable(false);
            
            _fileNameView.setBackgroundColor(Color.TRANSPARENT);
            
            final String str = _fileNameView.getText().toString();
            // The hint holds the name from before editing. A rename is dispatched only for
            // non-empty text that differs from it ignoring case, so renaming "Notes" to "notes" is
            // treated as unchanged and the text is reset.
            if(!TextUtils.isEmpty(str) && !_fileNameView.getText().toString().equalsIgnoreCase(_fileNameView.getHint().toString())){
                // Every registered OnClippingActionListener receives renameFileTo. Any listener
                // that returns false shows a toast and puts the old name back into the field.
                DispatchListenersManager.getInstance().perform(new DispatchEvent<OnClippingActionListener>(OnClippingActionListener.class) {

                    @Override
                    public void dispatch(OnClippingActionListener listener) {
                        if(!listener.renameFileTo(_file, str)){
                            Toast.makeText(getContext(), "Creation error", Toast.LENGTH_LONG).show();
                            _fileNameView.setText(_fileNameView.getHint());
                        }
                    }
                });
            }else{
                _fileNameView.setText(_fileNameView.getHint());
            }
        }else if (v == _fileNameView && hasFocus){
            // The hint serves as the backup of the current name, which the end-of-edit branch
            // compares against and restores.
            _fileNameView.setHint(_fileNameView.getText().toString());
            AQViewUtils.setBackgroundDrawable(_fileNameView, _originalDrawable);
            
        }
        
    }

}
