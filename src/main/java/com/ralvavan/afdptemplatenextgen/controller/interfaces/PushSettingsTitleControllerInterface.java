/*
 * Contract for reading and changing push subscriptions by title bundle id; both queries answer
 * through a PushSettingsTitleItemListener rather than a return value, and getSubscribedTitles also
 * accepts a null listener.
 */
package com.ralvavan.afdptemplatenextgen.controller.interfaces;

import android.support.annotation.Nullable;

import com.ralvavan.afdptemplatenextgen.controller.PushSettingsTitleItemController;

/**
 * Push notification subscriptions by title.
 */
public interface PushSettingsTitleControllerInterface
{
    void isSubscribeToNotif(PushSettingsTitleItemController.PushSettingsTitleItemListener listener);

    void subscribeToNotificationByTitle(String titleBundleId);

    void unsubscribeToNotificationByTitle(String titleBundleId);

    void getSubscribedTitles(@Nullable PushSettingsTitleItemController.PushSettingsTitleItemListener listener);
}
