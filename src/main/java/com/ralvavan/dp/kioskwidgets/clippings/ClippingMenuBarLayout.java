/*
 * Builds a horizontal bar of image buttons that save or share a clipping, and keeps a string key
 * for each child so buttons can be removed by key or by button type. Each add path ends in the
 * three-argument addView override, which reads the key from the view's tag and inserts it into
 * _viewKeys at the same index as the child, and every remove override drops the matching key. Each
 * ShareButton asks its listener for a picture file on a background thread, then either shares it
 * through an IShare or shows a saved toast. The button re-enables itself on the UI thread
 * afterwards.
 */
package com.ralvavan.dp.kioskwidgets.clippings;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.ColorFilter;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.kiosk.R;
import com.ralvavan.utils.share.DefaultShare;
import com.ralvavan.utils.share.IShare;
import com.ralvavan.utils.share.ShareServiceFactory;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

public class ClippingMenuBarLayout extends LinearLayout {

    /**
     * Resource id used as the key for View.setTag(int, Object), under which each child's lookup
     * key is stored before it is added.
     */
    public static final int SHAREVIEW_TAG_KEY = R.id.afau_clipping_menubar_element_tag;

    /**
     * Holds one key per child, in the same order as the children, so the key at index i names
     * getChildAt(i); every add and remove override updates both together.
     */
    List<String> _viewKeys = new LinkedList<String>();

    /**
     * Supplies the picture and the texts a ShareButton needs; the button calls onTakePicture
     * first, off the UI thread, and asks for the body, subject and URL only when that call returns
     * a file.
     */
    public interface OnShareButtonListener {
        public File onTakePicture(DefaultButtonType shareType);
        public String getShareSubject(DefaultButtonType shareType);
        public String getShareBody(DefaultButtonType shareType);
        public String getShareUrl(DefaultButtonType shareType);
    }

    public enum DefaultButtonType {
        TYPE_SHARE_FACEBOOK,
        TYPE_SHARE_TWITTER,
        TYPE_SHARE_MAIL,
        TYPE_SAVE_FILE,
        TYPE_SHARE_ALL;

        /**
         * Maps each button type to its built-in icon; all five constants have a case, so the -1
         * from the default branch is not returned for any of them.
         */
        public static int getDefaultIconeRessource(DefaultButtonType type){
            int res  = -1;
            switch (type) {
                case TYPE_SAVE_FILE:
                    res= com.ralvavan.kiosk.R.drawable.afau_clipping_save_button;
                    break;
                case TYPE_SHARE_FACEBOOK:
                    res= R.drawable.afau_clipping_share_facebook_button;
                    break;
                case TYPE_SHARE_TWITTER:
                    res = R.drawable.afau_clipping_share_twitter_button;
                    break;
                case TYPE_SHARE_MAIL:
                    res =  R.drawable.afau_clipping_share_mail_button;
                    break;
                case TYPE_SHARE_ALL:
                    res =  R.drawable.afau_clipping_moveto_button;
                    break;
                default:
                    break;
            }
            return res;
        }
    }

    /**
     * Builds the bar with save, mail, Facebook and Twitter buttons in that order, all using
     * default icons. The listener is set before the buttons are created because each button keeps
     * the listener it was built with.
     */
    public static ClippingMenuBarLayout createDefaultMenuBar(Context context, OnShareButtonListener shareListener){
        ClippingMenuBarLayout clippingMenuBarLayout = new ClippingMenuBarLayout(context);
        clippingMenuBarLayout.setShareButtonsListener(shareListener);
        clippingMenuBarLayout.addView(DefaultButtonType.TYPE_SAVE_FILE);
        clippingMenuBarLayout.addView(DefaultButtonType.TYPE_SHARE_MAIL);
        clippingMenuBarLayout.addView(DefaultButtonType.TYPE_SHARE_FACEBOOK);
        clippingMenuBarLayout.addView(DefaultButtonType.TYPE_SHARE_TWITTER);
        return clippingMenuBarLayout;
    }

    /**
     * The default bar with the colour filter applied to every button icon.
     */
    public static ClippingMenuBarLayout createDefaultMenuBar(Context context, ColorFilter iconFilter, OnShareButtonListener shareListener){
        // Every child can be cast to ImageView here because the factory above adds only
        // ShareButtons.
        ClippingMenuBarLayout clippingMenuBarLayout = createDefaultMenuBar(context, shareListener);
        for (int i = 0; i < clippingMenuBarLayout.getChildCount(); i++) {
            ((ImageView) clippingMenuBarLayout.getChildAt(i)).setColorFilter(iconFilter);
        }
        return clippingMenuBarLayout;
    }

    /**
     * Stores the listener only; buttons added later through the type-based addView overloads pick
     * it up.
     */
    public ClippingMenuBarLayout(Context context, OnShareButtonListener shareListener){
        this(context);
        _shareButtonsListener = shareListener;
    }

    public ClippingMenuBarLayout(Context context) {
        super(context);
    }

    public ClippingMenuBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressLint("NewApi")
    public ClippingMenuBarLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void addView(View view, int index,ViewGroup.LayoutParams params) {
        // ViewGroup's addView(View) and addView(View, int) both end here, so a key set with the
        // two-argument addView(View, String) or by the type-based overloads reaches the key list
        // through the tag.
        addView(view,index,params,(String)view.getTag(SHAREVIEW_TAG_KEY));
    }

    public void addView(View view, int index,ViewGroup.LayoutParams params,String key) {
        super.addView(view, index,params);
        // Without a tagged key, the key is the index followed by the view id as text, for example
        // index 2 and id 7 give "27". A plain addView(view) passes index -1, so an untagged view
        // with no id gets "-1-1".
        String viewKey = key == null ? ""+index+view.getId() : key;
        // keep the key list aligned with the child order
        if (index < 0 || index > _viewKeys.size()) {
            // An index of -1 means append, matching where the parent placed the child, so the key
            // goes at the end.
            _viewKeys.add(viewKey);
        } else {
            _viewKeys.add(index, viewKey);
        }
    }

    @Override
    public void removeViewAt(int index) {
        super.removeViewAt(index);
        // Dropping the key at the same index keeps the list parallel to the children after the
        // removal.
        _viewKeys.remove(index);
    }

    @Override
    public void removeAllViews() {
        super.removeAllViews();
        _viewKeys.clear();
    }

    @Override
    public void removeView(View view) {
        // The index must be read before the parent removes the child, because indexOfChild cannot
        // find it afterwards.
        _viewKeys.remove(indexOfChild(view));
        super.removeView(view);
    }

    @Override
    public void removeViews(int start, int count) {
        // Runs before the parent removes the children, so getChildCount() still counts them. Each
        // pass removes at start because the list shifts left. For example, start 1 and count 2
        // with four children removes keys 1 and 2.
        for (int i = start; i >= 0 && i < start + count && i < getChildCount(); i++) {
            _viewKeys.remove(start);
        }
        super.removeViews(start, count);
    }

    @Override
    public void removeAllViewsInLayout() {
        super.removeAllViewsInLayout();
        _viewKeys.clear();
    }

    @Override
    public void removeViewInLayout(View view) {
        _viewKeys.remove(indexOfChild(view));
        super.removeViewInLayout(view);
    }

    @Override
    public void removeViewsInLayout(int start, int count) {
        // Same key trimming as removeViews, done before the children leave the layout.
        for (int i = start; i >= 0 && i < start + count && i < getChildCount(); i++) {
            _viewKeys.remove(start);
        }
        super.removeViewsInLayout(start, count);
    }

    /**
     * Type-based buttons are tagged with the enum name, so that name finds the button. Only the
     * first match is removed when a type was added twice.
     */
    public void removeView(DefaultButtonType type) {
        if(_viewKeys.contains(type.name())){
            removeViewAt(_viewKeys.indexOf(type.name()));
        }
    }

    /**
     * Does nothing when no child has the key.
     */
    public void removeViewByKey(String key) {
        if(_viewKeys.contains(key)){
            removeViewAt(_viewKeys.indexOf(key));
        }
    }

    /**
     * -1 as the resource makes ShareButton use the type's default icon.
     */
    public void addView(DefaultButtonType type){
        addView(type,-1);
    }

    /**
     * -1 here is the icon resource, not the position, so the button gets the default icon at the
     * given index.
     */
    public void addViewAtPosition(DefaultButtonType type, int position){
        addView(type,-1,position);
    }

    public void addView(DefaultButtonType type,int buttonRessource){
        ShareButton shareButton = new ShareButton(getContext(),buttonRessource,type,_shareButtonsListener);
        // Tagging with the enum name is what lets removeView(DefaultButtonType) find this button
        // later.
        shareButton.setTag(SHAREVIEW_TAG_KEY,type.name());
        addView(shareButton);
    }

    public void addView(DefaultButtonType type, int buttonRessource, int position) {
        ShareButton shareButton = new ShareButton(getContext(), buttonRessource, type, _shareButtonsListener);
        shareButton.setTag(SHAREVIEW_TAG_KEY, type.name());
        addView(shareButton, position);
    }

    public void addView(DefaultButtonType type,OnShareButtonListener shareButtonsListener){
        // Uses the given listener instead of the bar's, so this button alone reports to it.
        addView(type,-1,shareButtonsListener);
    }

    public void addViewAtPosition(DefaultButtonType type, int position, OnShareButtonListener shareButtonsListener){
        addView(type,-1,position,shareButtonsListener);
    }

    public void addView(DefaultButtonType type,int buttonRessource,OnShareButtonListener shareButtonsListener){
        ShareButton shareButton = new ShareButton(getContext(),buttonRessource,type,shareButtonsListener);
        shareButton.setTag(SHAREVIEW_TAG_KEY,type.name());
        addView(shareButton);
    }

    public void addView(DefaultButtonType type,int buttonRessource, int position,OnShareButtonListener shareButtonsListener){
        ShareButton shareButton = new ShareButton(getContext(), buttonRessource, type, shareButtonsListener);
        shareButton.setTag(SHAREVIEW_TAG_KEY,type.name());
        addView(shareButton, position);
    }

    public void addView(View child,String key){
        // The key is passed through the tag because the overridden three-argument addView reads it
        // from there.
        child.setTag(SHAREVIEW_TAG_KEY,key);
        addView(child);
    }

    /**
     * Read when each button is constructed; changing it later does not affect buttons already
     * added.
     */
    public OnShareButtonListener _shareButtonsListener;

    public OnShareButtonListener getShareButtonsListener() {
        return _shareButtonsListener;
    }

    public void setShareButtonsListener(OnShareButtonListener shareButtonsListener) {
        this._shareButtonsListener = shareButtonsListener;
    }

    /**
     * Image button that runs one save or share action per click, using the listener and share
     * service fixed at construction.
     */
    class ShareButton extends ImageView{
        OnShareButtonListener _listener;
        IShare _share;
        DefaultButtonType _service;

        public ShareButton(Context context, int resourceImage, DefaultButtonType service, final OnShareButtonListener l) {
            super(context);
            // -1 means no custom icon was given, so the type's default drawable is used.
            int resId = resourceImage == -1 ? DefaultButtonType.getDefaultIconeRessource(service) : resourceImage;
            _listener = l;

            _service = service;
            setImageResource(resId);
            initializeIShare(service);

            setLayoutParams(createLayoutParams());
            setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (_listener != null) {
                        // Disabling the button blocks further clicks while the picture is being
                        // produced; it is re-enabled only by the post at the end of the worker
                        // thread.
                        setEnabled(false);
                        // onTakePicture may do slow work, so it and the share call run on a new
                        // thread rather than the UI thread.
                        Thread thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                File f = _listener.onTakePicture(_service);
                                // _share is null only for TYPE_SAVE_FILE, so save buttons never
                                // share; they only show a toast. A null file means no clipping
                                // could be saved, so nothing is shared or announced.
                                if (f != null && DefaultButtonType.TYPE_SAVE_FILE != _service && _share != null) {
                                    Uri picture = Uri.fromFile(f);
                                    String shareBody = _listener.getShareBody(_service);
                                    String shareSubject = _listener.getShareSubject(_service);
                                    String shareURL = _listener.getShareUrl(_service);
                                    _share.post(shareBody, shareSubject, shareURL, picture, null);
                                } else if(f != null && DefaultButtonType.TYPE_SAVE_FILE == _service) {
                                    // Toasts must be shown on the UI thread, so the toast is
                                    // posted to the view's handler.
                                    post(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(getContext(), R.string.afau_clipping_saved, Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                                // Posted whatever the outcome, including a null file, so the
                                // button always becomes clickable again.
                                post(new Runnable() {
                                    @Override
                                    public void run() {
                                        setEnabled(true);
                                    }
                                });
                            }
                        });
                        thread.start();
                    }
                }
            });
        }

        protected LayoutParams createLayoutParams(){
            LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // Puts 15 dp, converted to pixels, on the left and right of each button and no
            // vertical margin.
            layoutParams.setMargins(Pixels.convertDipsToPixels(15),0,Pixels.convertDipsToPixels(15),0);
            return layoutParams;
        }

        protected void initializeIShare(DefaultButtonType service){
            // The context is cast to Activity, so the bar must be created with an Activity
            // context. The DefaultShare then gets the single service matching the button type.
            _share = new DefaultShare((Activity) getContext());
            switch (service) {
                case TYPE_SHARE_FACEBOOK:
                    ((DefaultShare)_share).addShareService(ShareServiceFactory.ShareServiceEnum.FACEBOOK);
                    break;
                case TYPE_SHARE_TWITTER:
                    ((DefaultShare)_share).addShareService(ShareServiceFactory.ShareServiceEnum.TWITTER);
                    break;
                case TYPE_SHARE_MAIL:
                    ((DefaultShare)_share).addShareService(ShareServiceFactory.ShareServiceEnum.GMAIL);
                    break;
                case TYPE_SHARE_ALL:
                    ((DefaultShare)_share).addShareService(ShareServiceFactory.ShareServiceEnum.ALL);
                    break;
                case TYPE_SAVE_FILE:
                    // A save button shares nothing, so its share object is dropped; the click
                    // handler checks for null before posting.
                    _share = null;
                    break;
            }
        }
    }
}
