/*
 * Holds the settings of one animation as mutable fields with plain accessors: alpha and fade type
 * codes, an easing code, a motion Path, an offset pair, a scale pair, timing values and play
 * flags. clone() makes a field-by-field copy.
 */
package com.ralvavan.dp.reader.model;

import android.graphics.Path;

public class AnimationDescription implements Cloneable {

  /**
   * Values stored by setFadeType; a new description starts at ANIM_FADE_NONE.
   */
  public static final int ANIM_FADE_NONE = 0;
  public static final int ANIM_FADE_IN = 1;
  public static final int ANIM_FADE_OUT = 2;

  protected int _alphaAnimType;

  protected int _easin;

  /**
   * Created here and never replaced, since there is no setter, so callers build the motion by
   * editing the instance from getPath().
   */
  protected Path _path = new Path();

  /**
   * Defaults are an offset of 0.5 on each axis, a scale of 1.0 on each axis, zero duration, delay
   * and repeat count, and autoplay, reversing and looping all off.
   */
  protected float _offsetX = 0.5f;
  protected float _offsetY = 0.5f;
  protected int _duration = 0;
  protected boolean _autoPlay = false;
  protected float _scaleX = 1.0f;
  protected float _scaleY = 1.0f;
  protected int _fade = ANIM_FADE_NONE;
  protected boolean _reversed = false;
  protected boolean _loop = false;
  protected int _delay = 0;
  protected int _repeatCount = 0;

  public AnimationDescription() {

  }

  public int getAlphaAnimType() {
    return _alphaAnimType;
  }

  public void setAlphaAnimType(int alphaAnimType) {
    this._alphaAnimType = alphaAnimType;
  }

  /**
   * Reads the same field that setEasin writes.
   */
  public int getEasing() {
    return _easin;
  }

  public void setEasin(int easin) {
    this._easin = easin;
  }

  public float getOffsetX() {
    return _offsetX;
  }

  public void setOffsetX(float offsetX) {
    this._offsetX = offsetX;
  }

  public float getOffsetY() {
    return _offsetY;
  }

  public void setOffsetY(float offsetY) {
    this._offsetY = offsetY;
  }

  public int getDuration() {
    return _duration;
  }

  public void setDuration(int duration) {
    this._duration = duration;
  }

  public boolean isAutoPlay() {
    return _autoPlay;
  }

  public void setAutoPlay(boolean autoPlay) {
    this._autoPlay = autoPlay;
  }

  public float getScaleX() {
    return _scaleX;
  }

  public void setScaleX(float scaleX) {
    this._scaleX = scaleX;
  }

  public float getScaleY() {
    return _scaleY;
  }

  public void setScaleY(float scaleY) {
    this._scaleY = scaleY;
  }

  public int getFadeType() {
    return _fade;
  }

  public void setFadeType(int fade) {
    this._fade = fade;
  }

  public boolean isReversed() {
    return _reversed;
  }

  public void setReversed(boolean reversed) {
    this._reversed = reversed;
  }

  public boolean isLooped() {
    return _loop;
  }

  public void setLoop(boolean loop) {
    this._loop = loop;
  }

  public Path getPath() {
    return _path;
  }

  public int getDelay() {
    return _delay;
  }

  public void setDelay(int delay) {
    this._delay = delay;
  }

  public int getRepeatCount() {
    return _repeatCount;
  }

  public void setRepeatCount(int repeatCount) {
    this._repeatCount = repeatCount;
  }

  /**
   * Object.clone copies the fields as they are, so the copy and the original share one Path and
   * editing either one's path changes both. The class implements Cloneable, which subclasses
   * inherit, so the catch branch that would return null should not be reached.
   */
  @Override
  public Object clone() {
    AnimationDescription animDesc = null;
    try {
      animDesc = (AnimationDescription) super.clone();
    }
    catch (CloneNotSupportedException e) {
      e.printStackTrace();
    }
    return animDesc;
  }

}
