/*
 * Binding class for the activity_debug layout: it holds the layout's three SeekBar views and two
 * bindable variables, an ErrorEmulation and a CommonDebug from NextGenDebugActivity. Callers get
 * an instance through the static inflate or bind factories, which fall back to DataBindingUtil's
 * default component when none is given and cast the result. The variable setters are abstract, so
 * a concrete subclass decides how a set value reaches the views, while the getters only return the
 * stored fields.
 */
package com.ralvavan.afdptemplatenextgen.databinding;

import android.databinding.Bindable;
import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.ralvavan.afdptemplatenextgen.R;
import com.ralvavan.afdptemplatenextgen.activities.NextGenDebugActivity;

public abstract class ActivityDebugBinding extends ViewDataBinding {
  @NonNull
  public final SeekBar debugErrorRateSeekbar;
  @NonNull
  public final SeekBar debugRequestTimerSeekBar;
  @NonNull
  public final SeekBar debugStreamingErrorSeekbar;
  @Bindable
  protected NextGenDebugActivity.ErrorEmulation mErrorEmulation;
  @Bindable
  protected NextGenDebugActivity.CommonDebug mCommonDebug;

  /**
   * The constructor is protected, and the SeekBar references are final, so each stays tied to the
   * views under the root passed here.
   */
  protected ActivityDebugBinding(DataBindingComponent _bindingComponent, View _root,
      int _localFieldCount, SeekBar debugErrorRateSeekbar, SeekBar debugRequestTimerSeekBar,
      SeekBar debugStreamingErrorSeekbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.debugErrorRateSeekbar = debugErrorRateSeekbar;
    this.debugRequestTimerSeekBar = debugRequestTimerSeekBar;
    this.debugStreamingErrorSeekbar = debugStreamingErrorSeekbar;
  }

  public abstract void setErrorEmulation(@Nullable NextGenDebugActivity.ErrorEmulation errorEmulation);

  @Nullable
  public NextGenDebugActivity.ErrorEmulation getErrorEmulation() {
    return mErrorEmulation;
  }

  public abstract void setCommonDebug(@Nullable NextGenDebugActivity.CommonDebug commonDebug);

  @Nullable
  public NextGenDebugActivity.CommonDebug getCommonDebug() {
    return mCommonDebug;
  }

  @NonNull
  public static ActivityDebugBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ActivityDebugBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot,
      @Nullable DataBindingComponent bindingComponent) {
    // The cast throws ClassCastException if the binding returned for R.layout.activity_debug is
    // not an ActivityDebugBinding; with attachToRoot true, the inflated view is added to root.
    return (ActivityDebugBinding)DataBindingUtil.<ViewDataBinding>inflate(inflater, R.layout.activity_debug, root, attachToRoot, bindingComponent);
  }

  @NonNull
  public static ActivityDebugBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ActivityDebugBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable DataBindingComponent bindingComponent) {
    // Like the overload above, but with no parent, so no parent layout params are applied and the
    // view stays detached.
    return (ActivityDebugBinding)DataBindingUtil.<ViewDataBinding>inflate(inflater, R.layout.activity_debug, null, false, bindingComponent);
  }

  public static ActivityDebugBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  public static ActivityDebugBinding bind(@NonNull View view,
      @Nullable DataBindingComponent bindingComponent) {
    // Binds a view that is already inflated instead of inflating a new one.
    return (ActivityDebugBinding)bind(bindingComponent, view, R.layout.activity_debug);
  }
}
