/*
 * Shows one layout element in a full-window activity that slides up from the bottom of the screen
 * while a black backdrop fades in, and slides back down and fades out when dismissed. onCreate
 * reads flags from the intent and reads the document, description and parent action controller
 * from ActivityExtraReference. It then creates the element, builds the animations and builds the
 * view tree, in that order, because buildUI uses both the element and the animations. A back press
 * or a tap on the backdrop starts the exit animations, and the end of the slide-down unloads and
 * destroys the element before the activity closes. Actions the local controller cannot handle go
 * to the parent controller, or back to the caller as a result when their execution fails.
 */
package com.ralvavan.dp.reader.layoutelements.popup;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TableLayout;

import com.ralvavan.dp.reader.engine.AveActionController;
import com.ralvavan.dp.reader.engine.EventWellLayout;
import com.ralvavan.dp.reader.engine.ReaderViewUtils;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementFactory;
import com.ralvavan.dp.reader.layoutelements.LayoutElementUtils;
import com.ralvavan.dp.reader.layoutelements.sublayout.LESubLayout;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.events.DispatchListenersManager;
import com.ralvavan.utils.ActivityExtraReference;
import com.ralvavan.utils.AnimationMultiple;
import com.ralvavan.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

public class LEPopupActivity extends Activity implements Animation.AnimationListener, AnimationMultiple.AnimationMultipleListener, LayoutContainer.OnLoadingListener, AveActionController.OnAveActionControllerListener {

    public static final String EXTRA_FORCE_FULL_SCREEN = "EXTRA_FORCE_FULL_SCREEN";
    public static final String EXTRA_ADD_LE_AFTER_ANIM = "EXTRA_ADD_LE_AFTER_ANIM";
    public static final String EXTRA_LAYOUT_ELEMENT_CONTENT = "EXTRA_LAYOUT_ELEMENT_CONTENT";
    /**
     * Read as a Parcelable Point into _currentPageSize, but only whether it is present matters: if
     * present, the scale is the display density, otherwise it is the document scale.
     */
    public static final String EXTRA_INITIAL_SCALE = "EXTRA_INITIAL_SCALE";
    public static final String EXTRA_PREFER_WRAP_CONTENT = "EXTRA_PREFER_WRAP_CONTENT";

    private AVEDocument _aveDocumentExtra;
    private Point _currentPageSize;
    private LayoutElementDescription _layoutElemDesc;
    /**
     * Description bounds fitted into 95% of the display; recomputed by _globalLayoutListener when
     * the layout is redone.
     */
    private Constants.Rect _originalBounds;
    private LayoutElement<?> _contentLayoutElement;
    private FrameLayout _layoutElementContainer;
    private LinearLayout _globalContener;
    private TranslateAnimation _moveFromBottom;
    private TranslateAnimation _moveToBottom;
    private AnimationMultiple _animationOpacityAppear;
    private AnimationMultiple _animationOpacityDisappear;
    private AveActionController _aveActionController;
    private boolean _forceFullScreen;
    /**
     * When true, the element is added and loaded only after the slide-up animation ends, and it is
     * removed as soon as the slide-down starts.
     */
    private boolean _leAfterAnimation;
    /**
     * Receives the actions that this popup's own controller asks to propagate; without it they are
     * only logged.
     */
    private AveActionController _aveActionControllerParent;
    /**
     * Scale passed to LayoutElementUtils.getOriginalBounds, defaulting to 1 when the intent
     * carries no extras.
     */
    private double _initialPageScale;
    private boolean _preferWrapContent;

    //Allows to catch when the activity is killed by the OS or by a click on the peepshow
    private boolean _isBackPressed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        _forceFullScreen = false;
        _leAfterAnimation = false;
        _isBackPressed = false;
        _initialPageScale = 1;

        Intent intent = getIntent();

        // Without extras, _layoutElemDesc stays null, so the check below ends the activity without
        // building any UI.
        if (intent != null && intent.getExtras() != null) {

            _forceFullScreen = intent.getBooleanExtra(EXTRA_FORCE_FULL_SCREEN, false);
            _leAfterAnimation = intent.getBooleanExtra(EXTRA_ADD_LE_AFTER_ANIM, false);
            _currentPageSize = intent.getParcelableExtra(EXTRA_INITIAL_SCALE);
            _preferWrapContent = intent.getBooleanExtra(EXTRA_PREFER_WRAP_CONTENT, false);

            Object[] extras = ActivityExtraReference.getInstance().getExtras(LEPopupActivity.class);

            // finish() does not end onCreate, but _layoutElemDesc then stays null, so the else
            // branch below calls finish() again and no UI is built.
            if (extras == null || extras.length < 3) {
                Log.e(LEPopupActivity.class.getSimpleName(), "ActivityExtraReference.getExtras returned null or not enough argument, you should pass some extras before calling that activity.");
                this.finish();
            } else {
                // Callers must store the extras in this order: document, description, parent
                // controller.
                _aveDocumentExtra = (AVEDocument) extras[0];
                _layoutElemDesc = (LayoutElementDescription) extras[1];
                _aveActionControllerParent = (AveActionController) extras[2];
            }

            if (_currentPageSize != null) {
                // For example, a device with density 2.0 gives a scale of 2.
                _initialPageScale = this.getResources().getDisplayMetrics().density;
            } else {
                _initialPageScale = ReaderViewUtils.getDocumentScale(this, _aveDocumentExtra);
            }
        }

        _aveActionController = new AveActionController(this, _aveDocumentExtra);

        if (_layoutElemDesc != null) {
            if (_aveActionController.getAveDocument() != null) {
                // The settings are copied onto the description before createLayoutElement, so the
                // element built from it sees them.
                _layoutElemDesc.setReaderSettings(_aveActionController.getAveDocument().getReaderSettings());
            }

            // createLayoutElement needs _initialPageScale, and buildUI needs the element,
            // _originalBounds and _moveFromBottom, so these three calls must stay in this order.
            createLayoutElement();

            buildAnimations();

            buildUI();

            if (_forceFullScreen) {
                // We wait the onGlobalLayout event to resize our layoutElement,
                // otherwise, the contener won't give its view measure.
                _globalContener.getViewTreeObserver().addOnGlobalLayoutListener(_globalLayoutListener);
            }

            // Fades the backdrop alpha from 0 to 155 over 400 ms through
            // onAnimationMultipleChanged.
            _animationOpacityAppear.startAnimation();
        } else {
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // While paused, the popup neither receives controller callbacks nor loading events;
        // onResume registers both again.
        _aveActionController.setOnAveActionControllerListener(null);
        DispatchListenersManager.getInstance().removeListener(LayoutContainer.OnLoadingListener.class, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        _aveActionController.setOnAveActionControllerListener(this);
        DispatchListenersManager.getInstance().addListener(LayoutContainer.OnLoadingListener.class, this);
    }

    @Override
    public void onBackPressed() {
        // We take into account the fact that the onBackPress can be called by the OS...
        if (_isBackPressed == false) {

            // The element is paused before the exit animations, so its content stops while the
            // popup slides away.
            _contentLayoutElement.pause();

            _animationOpacityDisappear.startAnimation();
            // The end of this animation triggers the unload, the destroy and the actual close in
            // onAnimationEnd.
            _layoutElementContainer.startAnimation(_moveToBottom);

            // Set after the animations start, so later presses, including ones issued by the
            // system, do nothing while the popup is leaving.
            _isBackPressed = true;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result with request code 1 carrying "EXTRA_RESULT_AVEACTION" (the key
        // onExecuteActionsFailed writes) is replayed through this controller against the content
        // element.
        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            _aveActionController.onAveActionHappened(_contentLayoutElement, (AveActionDescription) data.getSerializableExtra("EXTRA_RESULT_AVEACTION"));
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // After a rotation, the listener recomputes the bounds once the new layout is done, then
        // removes itself.
        _globalContener.getViewTreeObserver().addOnGlobalLayoutListener(_globalLayoutListener);
    }

    private void createLayoutElement() {
        Point displaySize = DeviceUtils.getDisplaySize(this);
        // 95% of the display in each direction; for example, 1080x1920 gives 1026x1824.
        Point sizeForLE = new Point((int) (displaySize.x * 0.95f), (int) (displaySize.y * 0.95f));

        _originalBounds = LayoutElementUtils.getOriginalBounds(_layoutElemDesc, sizeForLE, _initialPageScale);

        _contentLayoutElement = LayoutElementFactory.getLayoutElement(_layoutElemDesc, this);

        // If full screen, the bounds will be set by the observer later
        if (!_forceFullScreen && !_preferWrapContent) {
            // In wrap-content mode, no bounds are set here either.
            _contentLayoutElement.setBounds(_originalBounds);
        }

        List<LayoutElement<? extends LayoutElementDescription>> layoutElements = new ArrayList<LayoutElement<? extends LayoutElementDescription>>();
        layoutElements.add(_contentLayoutElement);
        // The element is registered as a popup element and attached to the controller, so actions
        // raised in it reach this activity's controller.
        _aveActionController.addPopupLayoutElement(layoutElements);
        ReaderViewUtils.attachLayoutElement(_contentLayoutElement, _aveActionController);

        // If the _leAfterAnimation property is true, the layout element will
        // be loaded in the animationListener
        if (!_leAfterAnimation) {
            _contentLayoutElement.loadManually();
        }
    }

    private void buildUI() {
        // If "force full screen", the LE must be in a full screen view too
        int sizePolicy = _preferWrapContent ? LinearLayout.LayoutParams.WRAP_CONTENT : LinearLayout.LayoutParams.MATCH_PARENT;
        // With MATCH_PARENT, the backdrop fills the window; with WRAP_CONTENT, it shrinks around
        // the element.
        int viewsGravity = Gravity.CENTER;

        _globalContener = new LinearLayout(this);
        _globalContener.setLayoutParams(new TableLayout.LayoutParams(sizePolicy, sizePolicy));
        _globalContener.setGravity(viewsGravity);
        // Starts fully transparent; the appear animation then raises the alpha.
        _globalContener.setBackgroundColor(Color.argb(0, 0, 0, 0));
        _globalContener.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any tap on the backdrop that a child view does not consume dismisses the popup,
                // exactly like a back press.
                LEPopupActivity.this.onBackPressed();
            }
        });

        _layoutElementContainer = new FrameLayout(this);

        // In full-screen or wrap-content mode, the element follows the size policy; otherwise it
        // gets the fixed size from _originalBounds, centred in the container.
        if (_forceFullScreen || _preferWrapContent) {
            _layoutElementContainer.setLayoutParams(new LinearLayout.LayoutParams(sizePolicy, sizePolicy));

            _contentLayoutElement.setLayoutParams(new FrameLayout.LayoutParams(sizePolicy, sizePolicy));
        } else {
            _layoutElementContainer.setLayoutParams(new LinearLayout.LayoutParams(sizePolicy, sizePolicy));
            _layoutElementContainer.setBackgroundColor(Color.TRANSPARENT);

            _contentLayoutElement.setLayoutParams(new FrameLayout.LayoutParams((int) _originalBounds.size.width, (int) _originalBounds.size.height,
                    Gravity.CENTER));
        }

        // Set rather than started, so the slide-up runs when the container is first drawn.
        _layoutElementContainer.setAnimation(_moveFromBottom);

        // The event well is added to the container before the element, so the FrameLayout draws it
        // beneath the element.
        initLayoutEventWell();

        _globalContener.addView(_layoutElementContainer);
        // In deferred mode, onAnimationEnd adds the element once the slide-up ends.
        if (!_leAfterAnimation) {
            _layoutElementContainer.addView(_contentLayoutElement);
        }

        setContentView(_globalContener);
    }

    /**
     * Adds an event well only when the element supplies a listener for it. The well matches the
     * element's area: the size policy in full-screen mode, otherwise the fixed bounds, centred.
     */
    public void initLayoutEventWell() {

        int sizePolicy = _preferWrapContent ? LinearLayout.LayoutParams.WRAP_CONTENT : LinearLayout.LayoutParams.MATCH_PARENT;

        if (_contentLayoutElement.getEventWellListener() != null) {
            EventWellLayout eventWell = EventWellLayout.getInstance(this);
            eventWell.setPositionFromScreen(true);
            eventWell.setLayoutParams(_forceFullScreen ? new FrameLayout.LayoutParams(sizePolicy, sizePolicy) : new FrameLayout.LayoutParams(
                    (int) _originalBounds.size.width, (int) _originalBounds.size.height, Gravity.CENTER));
            eventWell.addViewToReceiveEvents(_contentLayoutElement.getEventWellListener());

            _layoutElementContainer.addView(eventWell);
        }
    }

    /**
     * Both slides cover the full display height, so the container starts and ends just below the
     * visible screen. Both last 400 ms, matching the backdrop fades.
     */
    private void buildAnimations() {
        Point displaySize = DeviceUtils.getDisplaySize(LEPopupActivity.this);

        float initStart = 0;
        float initEnd = displaySize.y;

        _moveToBottom = new TranslateAnimation(initStart, initStart, initStart, initEnd);
        _moveToBottom.setDuration(400);
        // Fill-after keeps the container below the screen after the slide-down, so it does not
        // jump back before the activity closes.
        _moveToBottom.setFillAfter(true);
        _moveToBottom.setAnimationListener(this);

        _moveFromBottom = new TranslateAnimation(initStart, initStart, initEnd, initStart);
        _moveFromBottom.setDuration(400);
        _moveFromBottom.setAnimationListener(this);

        // Alpha runs between 0 and 155 out of 255, so the backdrop reaches roughly 61% black.
        _animationOpacityAppear = new AnimationMultiple(0, 155, 400);
        _animationOpacityAppear.addAnimationMultipleListener(this);

        _animationOpacityDisappear = new AnimationMultiple(155, 0, 400);
        _animationOpacityDisappear.addAnimationMultipleListener(this);
    }

    @Override
    public void onAnimationRepeat(android.view.animation.Animation animation) {
    }

    @Override
    public void onAnimationStart(android.view.animation.Animation animation) {

        // In deferred mode, only the empty container slides down.
        if (_leAfterAnimation && animation == _moveToBottom) {
            _layoutElementContainer.removeView(_contentLayoutElement);
        }
    }

    @Override
    public void onAnimationEnd(android.view.animation.Animation animation) {
        // Only two animations report to this listener, so the else branch handles the end of the
        // slide-up.
        if (animation == _moveToBottom) {

            _contentLayoutElement.unload();
            _contentLayoutElement.destroy();

            // Calls Activity's own back handling, which closes the activity, bypassing the guard
            // in the override.
            super.onBackPressed();
        } else if (_leAfterAnimation == true) {
            _layoutElementContainer.addView(_contentLayoutElement);
            _contentLayoutElement.loadManually();
        }
    }

    @Override
    public void onAnimationMultipleChanged(Object object, float[] values) {
        // The first animated value is used as the alpha of the black backdrop.
        _globalContener.setBackgroundColor(Color.argb((int) (values[0]), 0, 0, 0));
        _globalContener.invalidate();
    }

    @Override
    public void onAnimationMultipleStarted(Object object) {
    }

    @Override
    public void onAnimationMultipleStopped(Object object) {
    }

    @Override
    public void onAnimationMultipleEnded(Object object) {
    }

    /**
     * One-shot: it runs after a layout pass, once the container's measured size is known, and
     * unregisters itself at the end.
     */
    private ViewTreeObserver.OnGlobalLayoutListener _globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

        @SuppressWarnings("deprecation")
        @Override
        public void onGlobalLayout() {
            if (_layoutElemDesc != null) {
                Constants.Rect bounds;

                if (_forceFullScreen) {
                    // Full screen takes the container's actual width and height, which are only
                    // valid after layout.
                    bounds = new Constants.Rect(0, 0, _globalContener.getWidth(), _globalContener.getHeight());
                } else {
                    Point sizeForLE;

                    Point displaySize = DeviceUtils.getDisplaySize(LEPopupActivity.this);
                    // Recomputed from the current display size, so a rotation yields bounds for
                    // the new orientation.
                    sizeForLE = new Point((int) (displaySize.x * 0.95f), (int) (displaySize.y * 0.95f));

                    _originalBounds = LayoutElementUtils.getOriginalBounds(_layoutElemDesc, sizeForLE, _initialPageScale);
                    bounds = _originalBounds;
                }

                _contentLayoutElement.setBounds(bounds);
                _contentLayoutElement.forceLayout();

                if (_contentLayoutElement instanceof LESubLayout) {
                    LESubLayout subLayout = (LESubLayout) _contentLayoutElement;
                    // Sub-layouts also need to refresh the bounds of their children after their
                    // own bounds change.
                    subLayout.refreshBounds();
                }

                _globalContener.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        }
    };

    @Override
    public void onFinishedPreloading(LayoutContainer sender) {
    }

    @Override
    public void onFinishedLEPreloading(LayoutContainer sender, List<LayoutElement<? extends LayoutElementDescription>> layoutElements) {
    }

    @Override
    public void onFinishedLoading(LayoutContainer sender) {

    }

    @Override
    public void onFinishedLELoading(LayoutContainer sender, List<LayoutElement<? extends LayoutElementDescription>> layoutElements) {
    }

    @Override
    public void onFinishedLECreated(LayoutContainer sender, List<LayoutElement<? extends LayoutElementDescription>> layoutElement) {
        // Propagate Listeners
        for (LayoutElement<? extends LayoutElementDescription> le : layoutElement) {
            ReaderViewUtils.attachLayoutElement(le, _aveActionController);
        }
    }

    @Override
    public void onFinishedLEStarting(LayoutContainer sender, List<LayoutElement<? extends LayoutElementDescription>> layoutElements) {
    }

    @Override
    public void onFinishedUnloading(LayoutContainer sender) {
    }

    @Override
    public void onExecuteActionsFailed(AveActionDescription aveActionDescription) {
        // The failed action goes back to the caller under "EXTRA_RESULT_AVEACTION" with RESULT_OK,
        // and the popup closes without its exit animation.
        Intent data = new Intent();
        data.putExtra("EXTRA_RESULT_AVEACTION", aveActionDescription);

        setResult(RESULT_OK, data);
        finish();
    }

    @SuppressWarnings("rawtypes")
    @Override
    public void onActionNeedsPropagating(View view, AveActionDescription aveActionDescription) {

        if (_aveActionControllerParent != null) {
            _aveActionControllerParent.onAveActionHappened(view, aveActionDescription);
        } else {

            Log.v("LePopupAct", "onActionNeedsPropagating to : " + aveActionDescription.getContentID() + " From : " + view.getClass());
        }
    }

}
