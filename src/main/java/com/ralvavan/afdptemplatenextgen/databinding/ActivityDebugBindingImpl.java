/*
 * Keeps the views of a debug screen in step with two holder objects, a CommonDebug and an
 * ErrorEmulation, and writes one checkbox's state back into the first. Setting either holder, or a
 * change in any observable field inside them, sets a bit in mDirtyFlags and asks for a rebind.
 * executeBindings later takes and clears those bits under the object lock and refreshes just the
 * views whose masks they hit. Each observable it reads is registered under a fixed local field id,
 * so onFieldChange can turn a change callback back into the matching dirty bit. The constructor
 * ends with invalidateAll, so the first pass runs every branch, including the one that attaches
 * the checkbox's write-back listener.
 */
package com.ralvavan.afdptemplatenextgen.databinding;

import android.databinding.InverseBindingListener;
import android.databinding.ObservableBoolean;
import android.databinding.ObservableField;
import android.databinding.ObservableInt;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.SeekBarBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextWatcher;
import android.view.View;

import com.ralvavan.afdptemplatenextgen.activities.NextGenDebugActivity;

/**
 * Extends ActivityDebugBinding, which declares the three seek bar fields and the mCommonDebug and
 * mErrorEmulation fields read here, since none of them is declared in this class. The remaining
 * bound views are held as final fields named after their index in the bindings array.
 */
public class ActivityDebugBindingImpl extends ActivityDebugBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Both are null, so mapBindings gets no included layouts and no views to locate by id
        // alone; every view in the bindings array is one that carries a binding tag.
        sIncludes = null;
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final android.support.v4.widget.NestedScrollView mboundView0;
    @NonNull
    private final android.widget.TextView mboundView1;
    @NonNull
    private final android.widget.EditText mboundView10;
    @NonNull
    private final android.widget.EditText mboundView11;
    @NonNull
    private final android.widget.TextView mboundView12;
    @NonNull
    private final android.widget.FrameLayout mboundView14;
    @NonNull
    private final android.widget.TextView mboundView15;
    @NonNull
    private final android.widget.Button mboundView16;
    @NonNull
    private final android.widget.CheckBox mboundView17;
    @NonNull
    private final android.widget.Button mboundView2;
    @NonNull
    private final android.widget.Button mboundView3;
    @NonNull
    private final android.widget.TextView mboundView4;
    @NonNull
    private final android.widget.Button mboundView6;
    @NonNull
    private final android.widget.EditText mboundView7;
    @NonNull
    private final android.widget.TextView mboundView8;
    // Inverse Binding Event Handlers
    private InverseBindingListener mboundView17androidCheckedAttrChanged = new InverseBindingListener() {
        // Runs when the checkbox at bindings[17] reports a checked change. It reads the checkbox
        // state first, then writes it into commonDebug.isStethoActivated. That write makes the
        // observable notify, which reaches onFieldChange case 5 and marks 0x20, so a later pass
        // reapplies the stored value to the checkbox.
        @Override
        public void onChange() {
            // Inverse of commonDebug.isStethoActivated.get()
            //  is commonDebug.isStethoActivated.set((boolean) callbackArg_0)
            boolean isStethoActivatedGet = mboundView17.isChecked();
            // commonDebug.isStethoActivated != null
            boolean commonDebugIsStethoActivated17 = false;
            // commonDebug.isStethoActivated
            android.databinding.ObservableBoolean commonDebugIsStethoActivated = null;
            // commonDebug != null
            boolean commonDebugJavaLangObjectNull18 = false;
            // commonDebug
            com.ralvavan.afdptemplatenextgen.activities.NextGenDebugActivity.CommonDebug commonDebug = mCommonDebug;



            // mCommonDebug is read at call time, not captured when the listener is attached, so
            // the listener follows whatever holder setCommonDebug last stored.
            commonDebugJavaLangObjectNull18 = (commonDebug) != (null);
            // If no holder is set, or it was set to null, a toggle changes only the view and
            // nothing is stored.
            if (commonDebugJavaLangObjectNull18) {


                commonDebugIsStethoActivated = commonDebug.isStethoActivated;

                commonDebugIsStethoActivated17 = (commonDebugIsStethoActivated) != (null);
                // A holder whose isStethoActivated field is null is skipped the same way, with no
                // exception.
                if (commonDebugIsStethoActivated17) {




                    commonDebugIsStethoActivated.set(isStethoActivatedGet);
                }
            }
        }
    };
    // Areas of change tracker
    /* flag mapping
        flag 0 (0x1L): errorEmulation.remoteZipTimeout
        flag 1 (0x2L): commonDebug.deviceId
        flag 2 (0x4L): errorEmulation.remoteZipDelay
        flag 3 (0x8L): errorEmulation.isErrorEmulationEnable
        flag 4 (0x10L): errorEmulation.errorRate
        flag 5 (0x20L): commonDebug.isStethoActivated
        flag 6 (0x40L): errorEmulation.streamingErrorRate
        flag 7 (0x80L): commonDebug.isTester
        flag 8 (0x100L): commonDebug.requestTimer
        flag 9 (0x200L): commonDebug.isCustomCacheControlEnable
        flag 10 (0x400L): errorEmulation.emulateDelay
        flag 11 (0x800L): commonDebug
        flag 12 (0x1000L): errorEmulation
        flag 13 (0x2000L): invalidate all
        flags 14-19 (0x4000L-0x80000L): outcome of the isCustomCacheControlEnable,
            isErrorEmulationEnable and isTester conditionals
    flag mapping end*/
    private long mDirtyFlags = -1L;

    /**
     * 18 is the size of the bindings array; the private constructor reads indices 0 through 17.
     * mapBindings walks root and fills the array before the fields are assigned.
     */
    public ActivityDebugBindingImpl(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 18, sIncludes, sViewsWithIds));
    }
    private ActivityDebugBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 11 is the number of local observable ids this binding uses, 0 through 10, matching the
        // cases in onFieldChange and the ids passed to updateRegistration in executeBindings.
        super(bindingComponent, root, 11
            , (android.widget.SeekBar) bindings[9]
            , (android.widget.SeekBar) bindings[5]
            , (android.widget.SeekBar) bindings[13]
            );
        // Each view's tag is reset to null once the view has been taken from the bindings array.
        this.debugErrorRateSeekbar.setTag(null);
        this.debugRequestTimerSeekBar.setTag(null);
        this.debugStreamingErrorSeekbar.setTag(null);
        this.mboundView0 = (android.support.v4.widget.NestedScrollView) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.TextView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView10 = (android.widget.EditText) bindings[10];
        this.mboundView10.setTag(null);
        this.mboundView11 = (android.widget.EditText) bindings[11];
        this.mboundView11.setTag(null);
        this.mboundView12 = (android.widget.TextView) bindings[12];
        this.mboundView12.setTag(null);
        this.mboundView14 = (android.widget.FrameLayout) bindings[14];
        this.mboundView14.setTag(null);
        this.mboundView15 = (android.widget.TextView) bindings[15];
        this.mboundView15.setTag(null);
        this.mboundView16 = (android.widget.Button) bindings[16];
        this.mboundView16.setTag(null);
        this.mboundView17 = (android.widget.CheckBox) bindings[17];
        this.mboundView17.setTag(null);
        this.mboundView2 = (android.widget.Button) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (android.widget.Button) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView4 = (android.widget.TextView) bindings[4];
        this.mboundView4.setTag(null);
        this.mboundView6 = (android.widget.Button) bindings[6];
        this.mboundView6.setTag(null);
        this.mboundView7 = (android.widget.EditText) bindings[7];
        this.mboundView7.setTag(null);
        this.mboundView8 = (android.widget.TextView) bindings[8];
        this.mboundView8.setTag(null);
        // Marks root as belonging to this binding, so the binding can be looked up from the root
        // view.
        setRootTag(root);
        // Must come last: every field above has to be assigned before the first pass can run.
        invalidateAll();
    }

    /**
     * Assigns rather than ORs. 0x2000 is part of every mask tested in executeBindings, so this one
     * bit already forces every branch, and any earlier bits add nothing.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x2000L;
        }
        requestRebind();
    }

    /**
     * Reports true from construction onward, because mDirtyFlags starts at -1L and is then set to
     * 0x2000. It stays true until executeBindings clears the flags.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Routes by variable id. Ids 2 and 1 are the same ids the matching setters pass to
     * notifyPropertyChanged. An unknown id returns false and changes nothing. A known id with an
     * object of the wrong type throws ClassCastException at the cast.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (2 == variableId) {
            setCommonDebug((com.ralvavan.afdptemplatenextgen.activities.NextGenDebugActivity.CommonDebug) variable);
        }
        else if (1 == variableId) {
            setErrorEmulation((com.ralvavan.afdptemplatenextgen.activities.NextGenDebugActivity.ErrorEmulation) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * The holder is stored before the bit is set, so the pass that bit schedules sees the new
     * holder. 0x800 is in every commonDebug mask, so that pass re-reads all of the holder's fields
     * and moves every registration to the new holder's observables. Null is accepted: nothing is
     * registered, and the views show defaults such as GONE for the tester views, "Request timer:
     * 0ms" and "DISABLED".
     */
    @Override
    public void setCommonDebug(@Nullable com.ralvavan.afdptemplatenextgen.activities.NextGenDebugActivity.CommonDebug commonDebug) {
        this.mCommonDebug = commonDebug;
        synchronized(this) {
            mDirtyFlags |= 0x800L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }
    /**
     * Same as setCommonDebug, using bit 0x1000 and property id 1. With a null holder the edit
     * texts show "0", the rate labels show 0%, and the emulate-error button reads "DISABLED".
     */
    @Override
    public void setErrorEmulation(@Nullable com.ralvavan.afdptemplatenextgen.activities.NextGenDebugActivity.ErrorEmulation errorEmulation) {
        this.mErrorEmulation = errorEmulation;
        synchronized(this) {
            mDirtyFlags |= 0x1000L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    /**
     * localFieldId is the id the observable was registered under by updateRegistration. Each case
     * casts to the type registered under that id and forwards to a handler that sets the bit with
     * the same number in the flag map. Returning true tells the base class that a rebind is
     * needed; unknown ids return false.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeErrorEmulationRemoteZipTimeout((android.databinding.ObservableInt) object, fieldId);
            case 1 :
                return onChangeCommonDebugDeviceId((android.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 2 :
                return onChangeErrorEmulationRemoteZipDelay((android.databinding.ObservableInt) object, fieldId);
            case 3 :
                return onChangeErrorEmulationIsErrorEmulationEnable((android.databinding.ObservableBoolean) object, fieldId);
            case 4 :
                return onChangeErrorEmulationErrorRate((android.databinding.ObservableInt) object, fieldId);
            case 5 :
                return onChangeCommonDebugIsStethoActivated((android.databinding.ObservableBoolean) object, fieldId);
            case 6 :
                return onChangeErrorEmulationStreamingErrorRate((android.databinding.ObservableInt) object, fieldId);
            case 7 :
                return onChangeCommonDebugIsTester((android.databinding.ObservableBoolean) object, fieldId);
            case 8 :
                return onChangeCommonDebugRequestTimer((android.databinding.ObservableInt) object, fieldId);
            case 9 :
                return onChangeCommonDebugIsCustomCacheControlEnable((android.databinding.ObservableBoolean) object, fieldId);
            case 10 :
                return onChangeErrorEmulationEmulateDelay((android.databinding.ObservableInt) object, fieldId);
        }
        return false;
    }
    /**
     * fieldId 0 is what an observable wrapper reports when its value is set. Any other id is
     * ignored and returns false. Each handler below has this shape and sets its own bit.
     */
    private boolean onChangeErrorEmulationRemoteZipTimeout(android.databinding.ObservableInt ErrorEmulationRemoteZipTimeout, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    /**
     * A new deviceId string marks 0x2, which refreshes only the text at bindings[1].
     */
    private boolean onChangeCommonDebugDeviceId(android.databinding.ObservableField<java.lang.String> CommonDebugDeviceId, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeErrorEmulationRemoteZipDelay(android.databinding.ObservableInt ErrorEmulationRemoteZipDelay, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeErrorEmulationIsErrorEmulationEnable(android.databinding.ObservableBoolean ErrorEmulationIsErrorEmulationEnable, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeErrorEmulationErrorRate(android.databinding.ObservableInt ErrorEmulationErrorRate, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    /**
     * Reached both from outside writes and from the checkbox's own inverse listener above.
     */
    private boolean onChangeCommonDebugIsStethoActivated(android.databinding.ObservableBoolean CommonDebugIsStethoActivated, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeErrorEmulationStreamingErrorRate(android.databinding.ObservableInt ErrorEmulationStreamingErrorRate, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }
    /**
     * 0x80 feeds a single visibility value that four views share.
     */
    private boolean onChangeCommonDebugIsTester(android.databinding.ObservableBoolean CommonDebugIsTester, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeCommonDebugRequestTimer(android.databinding.ObservableInt CommonDebugRequestTimer, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x100L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeCommonDebugIsCustomCacheControlEnable(android.databinding.ObservableBoolean CommonDebugIsCustomCacheControlEnable, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x200L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeErrorEmulationEmulateDelay(android.databinding.ObservableInt ErrorEmulationEmulateDelay, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x400L;
            }
            return true;
        }
        return false;
    }

    /**
     * Runs in order: snapshot the flags, read values and update registrations for each dirty area,
     * attach listeners, then set view properties. Each view write is guarded by the same mask as
     * the read that feeds it, so a local left at its default by a skipped read is never written to
     * a view.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The flags are copied and zeroed under the lock. A change that arrives while this pass
        // runs therefore sets fresh bits and schedules another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Each holder is read once into a local, so a setter running during the pass cannot give
        // this pass a mix of old and new holder; the setter's own bit brings the next pass.
        NextGenDebugActivity.CommonDebug commonDebug = mCommonDebug;
        NextGenDebugActivity.ErrorEmulation errorEmulation = mErrorEmulation;
        ObservableField<String> commonDebugDeviceId = null;
        String commonDebugDeviceIdGet = null;
        ObservableBoolean commonDebugIsStethoActivated = null;
        boolean commonDebugIsStethoActivatedGet = false;
        ObservableBoolean commonDebugIsTester = null;
        boolean commonDebugIsTesterGet = false;
        int commonDebugIsTesterJavaLangObjectNullViewVISIBLEViewGONE = 0;
        ObservableInt commonDebugRequestTimer = null;
        String commonDebugRequestTimerTitle = null;
        ObservableBoolean commonDebugIsCustomCacheControlEnable = null;
        boolean commonDebugIsCustomCacheControlEnableGet = false;
        String commonDebugIsCustomCacheControlEnableTextJavaLangObjectNullAndCommonDebugIsCustomCacheControlEnable = null;
        SeekBarBindingAdapter.OnStopTrackingTouch commonDebugSeekBarStopListener = null;
        SeekBarBindingAdapter.OnProgressChanged commonDebugSeekBarProgressListener = null;
        View.OnClickListener commonDebugCrashOnClick = null;
        View.OnClickListener commonDebugCacheControlOnClick = null;
        View.OnClickListener commonDebugCacheClearOnClick = null;
        ObservableInt errorEmulationRemoteZipTimeout = null;
        String errorEmulationRemoteZipTimeoutString = null;
        ObservableInt errorEmulationRemoteZipDelay = null;
        String errorEmulationRemoteZipDelayString = null;
        ObservableBoolean errorEmulationIsErrorEmulationEnable = null;
        boolean errorEmulationIsErrorEmulationEnableGet = false;
        String errorEmulationEnableText = null;
        ObservableInt errorEmulationErrorRate = null;
        String errorEmulationErrorRateString = null;
        ObservableInt errorEmulationStreamingErrorRate = null;
        String errorEmulationStreamingErrorRateString = null;
        ObservableInt errorEmulationEmulateDelay = null;
        String errorEmulationEmulateDelayString = null;
        SeekBarBindingAdapter.OnProgressChanged errorEmulationSeekBarListener = null;
        SeekBarBindingAdapter.OnProgressChanged errorEmulationSeekStreamingBarListener = null;
        View.OnClickListener errorEmulationEmulateErrorOnClick = null;
        TextWatcher errorEmulationTextWatcher = null;
        TextWatcher errorEmulationTextWatcherStreaming = null;
        TextWatcher errorEmulationTextWatcherStreamingTimeout = null;

        // 0x2ba2 combines invalidate all, the commonDebug bit and its five field bits 0x2, 0x20,
        // 0x80, 0x100 and 0x200. For example, a change to errorEmulation.errorRate alone gives
        // 0x10, which misses this mask, so the commonDebug section is skipped.
        if ((dirtyFlags & 0x2ba2L) != 0) {


                // 0x2802 means deviceId changed, the holder was replaced, or everything was
                // invalidated.
                if ((dirtyFlags & 0x2802L) != 0) {
                        if (commonDebug != null) {
                            // read commonDebug.deviceId
                            commonDebugDeviceId = commonDebug.deviceId;
                        }
                    // Called even when the value is null. Switching to a null holder then drops
                    // the listener on the old deviceId field, so a later write to it no longer
                    // marks this binding.
                    updateRegistration(1, commonDebugDeviceId);


                        if (commonDebugDeviceId != null) {
                            // read commonDebug.deviceId.get()
                            commonDebugDeviceIdGet = commonDebugDeviceId.get();
                        }
                }
                // If the holder or its field is null, the Get value stays false and the checkbox
                // is unchecked.
                if ((dirtyFlags & 0x2820L) != 0) {
                        if (commonDebug != null) {
                            // read commonDebug.isStethoActivated
                            commonDebugIsStethoActivated = commonDebug.isStethoActivated;
                        }
                    updateRegistration(5, commonDebugIsStethoActivated);


                        if (commonDebugIsStethoActivated != null) {
                            // read commonDebug.isStethoActivated.get()
                            commonDebugIsStethoActivatedGet = commonDebugIsStethoActivated.get();
                        }
                }
                // If the holder or isTester is null, the Get value stays false and the tester
                // views become GONE.
                if ((dirtyFlags & 0x2880L) != 0) {
                        if (commonDebug != null) {
                            // read commonDebug.isTester
                            commonDebugIsTester = commonDebug.isTester;
                        }
                    updateRegistration(7, commonDebugIsTester);


                        if (commonDebugIsTester != null) {
                            // read commonDebug.isTester.get()
                            commonDebugIsTesterGet = commonDebugIsTester.get();
                        }


                    // Records which branch was taken in the local copy of the flags (0x80000 for
                    // true, 0x40000 for false). mDirtyFlags is not touched.
                    if ((dirtyFlags & 0x2880L) != 0) {
                        if (commonDebugIsTesterGet) {
                                dirtyFlags |= 0x80000L;
                        }
                        else {
                                dirtyFlags |= 0x40000L;
                        }
                    }


                        // read commonDebug.isTester.get() ? View.VISIBLE : View.GONE
                        commonDebugIsTesterJavaLangObjectNullViewVISIBLEViewGONE = (commonDebugIsTesterGet) ? (android.view.View.VISIBLE) : (android.view.View.GONE);
                }
                // These listener fields are plain references, not observables, so they are read
                // again only when the holder is replaced or everything is invalidated. Reassigning
                // one of them on the same holder does not reach the views.
                if ((dirtyFlags & 0x2800L) != 0) {
                        if (commonDebug != null) {
                            // read commonDebug.seekBarStopListener
                            commonDebugSeekBarStopListener = commonDebug.seekBarStopListener;
                            // read commonDebug.crashOnClick
                            commonDebugCrashOnClick = commonDebug.crashOnClick;
                            // read commonDebug.seekBarProgressListener
                            commonDebugSeekBarProgressListener = commonDebug.seekBarProgressListener;
                            // read commonDebug.cacheControlOnClick
                            commonDebugCacheControlOnClick = commonDebug.cacheControlOnClick;
                            // read commonDebug.cacheClearOnClick
                            commonDebugCacheClearOnClick = commonDebug.cacheClearOnClick;
                        }
                }
                // A null requestTimer is shown as 0. For example, a value of 250 gives "Request
                // timer:  250ms" for the text at bindings[4].
                if ((dirtyFlags & 0x2900L) != 0) {
                        if (commonDebug != null) {
                            // read commonDebug.requestTimer
                            commonDebugRequestTimer = commonDebug.requestTimer;
                        }
                    updateRegistration(8, commonDebugRequestTimer);


                        // read ("Request timer:  " + commonDebug.requestTimer.get()) + "ms"
                        commonDebugRequestTimerTitle = ("Request timer:  " + java.lang.String.valueOf(commonDebugRequestTimer != null ? commonDebugRequestTimer.get() : 0)) + "ms";
                }
                // For example, true gives "ENABLED", which later becomes the label of the button
                // at bindings[3]; a null field gives "DISABLED".
                if ((dirtyFlags & 0x2a00L) != 0) {
                        if (commonDebug != null) {
                            // read commonDebug.isCustomCacheControlEnable
                            commonDebugIsCustomCacheControlEnable = commonDebug.isCustomCacheControlEnable;
                        }
                    updateRegistration(9, commonDebugIsCustomCacheControlEnable);


                        if (commonDebugIsCustomCacheControlEnable != null) {
                            // read commonDebug.isCustomCacheControlEnable.get()
                            commonDebugIsCustomCacheControlEnableGet = commonDebugIsCustomCacheControlEnable.get();
                        }


                    // Records the branch in the local flags (0x8000 for true, 0x4000 for false),
                    // in the same way as the isTester block.
                    if ((dirtyFlags & 0x2a00L) != 0) {
                        if (commonDebugIsCustomCacheControlEnableGet) {
                                dirtyFlags |= 0x8000L;
                        }
                        else {
                                dirtyFlags |= 0x4000L;
                        }
                    }


                        // read commonDebug.isCustomCacheControlEnable.get() ? "ENABLED" : "DISABLED"
                        commonDebugIsCustomCacheControlEnableTextJavaLangObjectNullAndCommonDebugIsCustomCacheControlEnable = commonDebugIsCustomCacheControlEnableGet ? "ENABLED" : "DISABLED";
                }
        }
        // 0x345d combines invalidate all, the errorEmulation bit and its six field bits 0x1, 0x4,
        // 0x8, 0x10, 0x40 and 0x400.
        if ((dirtyFlags & 0x345dL) != 0) {


                // For example, a remoteZipTimeout of 3000 becomes "3000" for the edit text at
                // bindings[11]. A null field becomes "0".
                if ((dirtyFlags & 0x3001L) != 0) {
                        if (errorEmulation != null) {
                            // read errorEmulation.remoteZipTimeout
                            errorEmulationRemoteZipTimeout = errorEmulation.remoteZipTimeout;
                        }
                    updateRegistration(0, errorEmulationRemoteZipTimeout);
                    // read String.valueOf(errorEmulation.remoteZipTimeout.get())
                    errorEmulationRemoteZipTimeoutString = java.lang.String.valueOf(errorEmulationRemoteZipTimeout != null ? errorEmulationRemoteZipTimeout.get() : 0);
                }
                // Formatted like remoteZipTimeout, for the edit text at bindings[10].
                if ((dirtyFlags & 0x3004L) != 0) {
                        if (errorEmulation != null) {
                            // read errorEmulation.remoteZipDelay
                            errorEmulationRemoteZipDelay = errorEmulation.remoteZipDelay;
                        }
                    updateRegistration(2, errorEmulationRemoteZipDelay);
                    // read String.valueOf(errorEmulation.remoteZipDelay.get())
                    errorEmulationRemoteZipDelayString = java.lang.String.valueOf(errorEmulationRemoteZipDelay != null ? errorEmulationRemoteZipDelay.get() : 0);
                }
                // The text is taken from the holder's flag: true gives "ENABLED" and false or null
                // gives "DISABLED". It becomes the label of the button at bindings[6].
                if ((dirtyFlags & 0x3008L) != 0) {
                        if (errorEmulation != null) {
                            // read errorEmulation.isErrorEmulationEnable
                            errorEmulationIsErrorEmulationEnable = errorEmulation.isErrorEmulationEnable;
                        }
                    updateRegistration(3, errorEmulationIsErrorEmulationEnable);


                        if (errorEmulationIsErrorEmulationEnable != null) {
                            // read errorEmulation.isErrorEmulationEnable.get()
                            errorEmulationIsErrorEmulationEnableGet = errorEmulationIsErrorEmulationEnable.get();
                        }


                    // Records the branch in the local flags (0x20000 for true, 0x10000 for false).
                    if ((dirtyFlags & 0x3008L) != 0) {
                        if (errorEmulationIsErrorEmulationEnableGet) {
                                dirtyFlags |= 0x20000L;
                        }
                        else {
                                dirtyFlags |= 0x10000L;
                        }
                    }


                        // read errorEmulation.isErrorEmulationEnable.get() ? "ENABLED" : "DISABLED"
                        errorEmulationEnableText = errorEmulationIsErrorEmulationEnableGet ? "ENABLED" : "DISABLED";
                }
                // For example, an errorRate of 42 gives "Error Rate:  42%" for the text at
                // bindings[8]. A null field gives 0%.
                if ((dirtyFlags & 0x3010L) != 0) {
                        if (errorEmulation != null) {
                            // read errorEmulation.errorRate
                            errorEmulationErrorRate = errorEmulation.errorRate;
                        }
                    updateRegistration(4, errorEmulationErrorRate);
                    errorEmulationErrorRateString = ("Error Rate:  " + java.lang.String.valueOf(errorEmulationErrorRate != null ? errorEmulationErrorRate.get() : 0)) + "%";
                }
                // As with the commonDebug listeners, these references are re-read only on a holder
                // change or full invalidation, because nothing observes the fields themselves.
                if ((dirtyFlags & 0x3000L) != 0) {
                        if (errorEmulation != null) {
                            // read errorEmulation.seekStreamingBarListener
                            errorEmulationSeekStreamingBarListener = errorEmulation.seekStreamingBarListener;
                            // read errorEmulation.emulateErrorOnClick
                            errorEmulationEmulateErrorOnClick = errorEmulation.emulateErrorOnClick;
                            // read errorEmulation.seekBarListener
                            errorEmulationSeekBarListener = errorEmulation.seekBarListener;
                            // read errorEmulation.textWatcherStreaming
                            errorEmulationTextWatcherStreaming = errorEmulation.textWatcherStreaming;
                            // read errorEmulation.textWatcherStreamingTimeout
                            errorEmulationTextWatcherStreamingTimeout = errorEmulation.textWatcherStreamingTimeout;
                            // read errorEmulation.textWatcher
                            errorEmulationTextWatcher = errorEmulation.textWatcher;
                        }
                }
                // For example, a streamingErrorRate of 15 gives "Error rate:  15%" for the text at
                // bindings[12].
                if ((dirtyFlags & 0x3040L) != 0) {
                        if (errorEmulation != null) {
                            // read errorEmulation.streamingErrorRate
                            errorEmulationStreamingErrorRate = errorEmulation.streamingErrorRate;
                        }
                    updateRegistration(6, errorEmulationStreamingErrorRate);
                    errorEmulationStreamingErrorRateString = ("Error rate:  " + java.lang.String.valueOf(errorEmulationStreamingErrorRate != null ? errorEmulationStreamingErrorRate.get() : 0)) + "%";
                }
                // The raw number is shown as text in the edit text at bindings[7]. A null field
                // shows "0".
                if ((dirtyFlags & 0x3400L) != 0) {
                        if (errorEmulation != null) {
                            // read errorEmulation.emulateDelay
                            errorEmulationEmulateDelay = errorEmulation.emulateDelay;
                        }
                    updateRegistration(10, errorEmulationEmulateDelay);
                    // read String.valueOf(errorEmulation.emulateDelay.get())
                    errorEmulationEmulateDelayString = java.lang.String.valueOf(errorEmulationEmulateDelay != null ? errorEmulationEmulateDelay.get() : 0);
                }
        }
        // The seek bars receive only a progress callback, with null start and stop callbacks and
        // no inverse listener, so this binding never writes seek bar progress back into an
        // observable. The three text watchers and the click listener go to views 10, 11, 7 and 6.
        if ((dirtyFlags & 0x3000L) != 0) {
            SeekBarBindingAdapter.setOnSeekBarChangeListener(this.debugErrorRateSeekbar, (SeekBarBindingAdapter.OnStartTrackingTouch)null, (SeekBarBindingAdapter.OnStopTrackingTouch)null, errorEmulationSeekBarListener, (android.databinding.InverseBindingListener)null);
            SeekBarBindingAdapter.setOnSeekBarChangeListener(this.debugStreamingErrorSeekbar, (SeekBarBindingAdapter.OnStartTrackingTouch)null, (SeekBarBindingAdapter.OnStopTrackingTouch)null, errorEmulationSeekStreamingBarListener, (android.databinding.InverseBindingListener)null);
            this.mboundView10.addTextChangedListener(errorEmulationTextWatcherStreaming);
            this.mboundView11.addTextChangedListener(errorEmulationTextWatcherStreamingTimeout);
            this.mboundView6.setOnClickListener(errorEmulationEmulateErrorOnClick);
            this.mboundView7.addTextChangedListener(errorEmulationTextWatcher);
        }
        // The request timer seek bar gets both a stop and a progress callback. The button at
        // bindings[16] takes its click listener here and its visibility from the isTester block.
        if ((dirtyFlags & 0x2800L) != 0) {
            SeekBarBindingAdapter.setOnSeekBarChangeListener(this.debugRequestTimerSeekBar, (SeekBarBindingAdapter.OnStartTrackingTouch)null, commonDebugSeekBarStopListener, commonDebugSeekBarProgressListener, (android.databinding.InverseBindingListener)null);
            this.mboundView16.setOnClickListener(commonDebugCrashOnClick);
            this.mboundView2.setOnClickListener(commonDebugCacheClearOnClick);
            this.mboundView3.setOnClickListener(commonDebugCacheControlOnClick);
        }
        // A null deviceId, from a missing holder or field, is passed to the adapter as is.
        if ((dirtyFlags & 0x2802L) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView1, commonDebugDeviceIdGet);
        }
        // Listeners are attached before these writes in the pass, so the watchers added above are
        // already in place when these edit texts receive their text.
        if ((dirtyFlags & 0x3004L) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView10, errorEmulationRemoteZipDelayString);
        }
        if ((dirtyFlags & 0x3001L) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView11, errorEmulationRemoteZipTimeoutString);
        }
        if ((dirtyFlags & 0x3040L) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView12, errorEmulationStreamingErrorRateString);
        }
        // One value controls four views, so the frame at bindings[14] and views 15 to 17 always
        // show and hide together.
        if ((dirtyFlags & 0x2880L) != 0) {
            this.mboundView14.setVisibility(commonDebugIsTesterJavaLangObjectNullViewVISIBLEViewGONE);
            this.mboundView15.setVisibility(commonDebugIsTesterJavaLangObjectNullViewVISIBLEViewGONE);
            this.mboundView16.setVisibility(commonDebugIsTesterJavaLangObjectNullViewVISIBLEViewGONE);
            this.mboundView17.setVisibility(commonDebugIsTesterJavaLangObjectNullViewVISIBLEViewGONE);
        }
        // Driven by 0x20, which the checkbox's own write-back also sets. The stored value is
        // pushed back to the checkbox on the next pass.
        if ((dirtyFlags & 0x2820L) != 0) {
            android.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.mboundView17, commonDebugIsStethoActivatedGet);
        }
        // Tested on 0x2000 alone, so the inverse listener is attached only on a full invalidation
        // such as the one the constructor triggers. Because the listener reads mCommonDebug when
        // it runs, it does not need to be attached again after setCommonDebug.
        if ((dirtyFlags & 0x2000L) != 0) {
            android.databinding.adapters.CompoundButtonBindingAdapter.setListeners(this.mboundView17, (android.widget.CompoundButton.OnCheckedChangeListener)null, mboundView17androidCheckedAttrChanged);
        }
        // The cache control button shows the ENABLED or DISABLED text as its own label.
        if ((dirtyFlags & 0x2a00L) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView3, commonDebugIsCustomCacheControlEnableTextJavaLangObjectNullAndCommonDebugIsCustomCacheControlEnable);
        }
        // Writes the request timer title built above, for example "Request timer:  250ms".
        if ((dirtyFlags & 0x2900L) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView4, commonDebugRequestTimerTitle);
        }
        // The emulate-error button shows the emulation state as its own label.
        if ((dirtyFlags & 0x3008L) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView6, errorEmulationEnableText);
        }
        // Shows the emulateDelay number, or "0" when the holder or the field is null.
        if ((dirtyFlags & 0x3400L) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView7, errorEmulationEmulateDelayString);
        }
        // Writes the error rate label, for example "Error Rate:  42%", and only when bit 0x10, the
        // holder bit or the invalidate-all bit is set.
        if ((dirtyFlags & 0x3010L) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView8, errorEmulationErrorRateString);
        }
    }
}
