/*
 * Declares the reader's bar and feature visibility, its colour themes, and a listener bus for user
 * actions. Callers add InsetsListeners and InteractivityListeners and remove them with the
 * matching remove methods. Each dispatch method takes the same arguments as one
 * InteractivityListener callback. Themes are built by one of the generate methods and then applied
 * with setTheme, either for the whole reader or for one feature code.
 */
package com.ralvavan.dp.reader.sdk;

import android.content.res.Resources;
import android.graphics.Rect;
import android.view.View;

import java.io.Serializable;

/**
 * The reader's user interface: its bars and features, their colours, and what the reader does on
 * them.
 */
public interface UserInterfaceService extends Service {

    /**
     * A set of colours given as ints, one getter per role, plus apply to push them onto a view
     * tree. Being Serializable, a theme can be carried wherever Java serialization is accepted.
     */
    interface Theme extends Serializable {

        int getUIBackgroundColor();

        int getDarkPrimaryColor();

        int getWindowBackgroundColor();

        int getTextPrimaryColor();

        int getTextSecondaryColor();

        int getAccentColor();

        int getIconColor();

        int getDividerColor();

        /**
         * Colours the views under a root view.
         */
        void apply(View root);
    }

    /**
     * Told of the insets the reader's bars leave free.
     */
    interface InsetsListener {

        void onApplyReaderInsets(Rect readerInsets);
    }

    /**
     * A view that takes the colours of a theme.
     */
    interface Themeable {

        void onApplyTheme(Theme theme);
    }

    /**
     * Receives user actions; each callback has a dispatch method of the same arguments on the
     * service.
     */
    interface InteractivityListener {

        void onMenuItemClicked(int itemId);

        void onFeatureStateChanged(int feature, boolean visible);

        void onAnnotationJump(AnnotationService.Annotation annotation, Location newLocation);

        void onTocJump(TableOfContentsService.TableOfContentItem item, Location newLocation);

        void onBrowserJump(Location newLocation);

        void onAnnotationsToggled(boolean annotationsAreVisible);
    }

    boolean isUIVisible();

    /**
     * Sets the visibility of the reader's bars; show and hide take no animate flag.
     */
    void setUIState(boolean state, boolean animate);

    void show();

    void hide();

    boolean isFeatureVisible(int featureCode);

    /**
     * Asks for a feature, named by an int code, to be shown or hidden; blocking is passed with the
     * request.
     */
    void requestFeatureState(int featureCode, boolean state, boolean blocking);

    void addInsetsListener(InsetsListener insetsListener);

    void removeInsetsListener(InsetsListener insetsListener);

    void addInteractivityListener(InteractivityListener listener);

    void removeInteractivityListener(InteractivityListener listener);

    /**
     * The dispatch methods announce an action to the interactivity listeners added above.
     */
    void dispatchMenuItemClicked(int menuItemId);

    void dispatchFeatureStateChanged(int featureCode, boolean isVisible);

    void dispatchAnnotationJump(AnnotationService.Annotation target, Location location);

    void dispatchTocJump(TableOfContentsService.TableOfContentItem target, Location location);

    void dispatchBrowserJump(Location location);

    void dispatchAnnotationsToggled(boolean visible);

    /**
     * Four ways to build a theme: from an Android theme, from the document, from the document for
     * one feature code, or from two colour ints.
     */
    Theme generateThemeFromAndroidTheme(Resources.Theme appTheme);

    Theme generateThemeFromDocument();

    Theme generateThemeFromDocument(int featureCode);

    Theme generateThemeFromColors(int vibrant, int accent);

    Theme getTheme();

    void setTheme(Theme theme);

    /**
     * Sets a theme for one feature only, next to the reader-wide setTheme above.
     */
    void setTheme(Theme theme, int featureCode);

    void setUIGestureListener(GestureListener listener);
}
