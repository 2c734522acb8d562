/*
 * Opens a widget's reference as a link through an Android VIEW intent when it looks like a mail,
 * phone or web address, and reports whether it did so.
 */
package com.ralvavan.stitch.presentation.factory.impl;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.ralvavan.stitch.presentation.entity.interfaces.StitchDefaultActionProcessor;
import com.ralvavan.stitch.presentation.entity.interfaces.StitchWidgetInterface;

/**
 * UrlAction extends StitchDefaultActionProcessor
 * Action launcher (activity starter) with the reference url of the stitch widget
 */
public class UrlAction extends StitchDefaultActionProcessor {

    @Override
    protected boolean executeSpec(@NonNull Context context, @NonNull StitchWidgetInterface stitchWidget) {
        String url = stitchWidget.getReference();
        if (url != null && url.matches("^(mailto|tel):.*$|^(https|http|ftp)://.*$")) {
            Uri uri = Uri.parse(url);
            context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
            return true;
        }
        return false;
    }
}
