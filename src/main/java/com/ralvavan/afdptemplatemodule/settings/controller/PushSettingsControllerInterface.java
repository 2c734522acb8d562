/*
 * Backs the push settings screen: it reads and sets textual push notifications and automatic
 * download.
 */
package com.ralvavan.afdptemplatemodule.settings.controller;

/**
 * Controller of the push settings view.
 */
public interface PushSettingsControllerInterface {

    boolean isPushNotificationEnabled();

    void activateTextualPush(boolean checked);

    boolean isAutomaticDownloadEnabled();

    void setAutomaticDownloadEnabled(boolean value);
}
