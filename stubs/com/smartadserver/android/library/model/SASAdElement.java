// Stand-in for the SmartAdServer SDK (ads, not available): an ad as handed to the listener.
package com.smartadserver.android.library.model;

public class SASAdElement {
}
