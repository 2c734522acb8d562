/*
 * Picks, from a subscription container's child widgets, one to show non-subscribers and one for
 * subscribers, by position and order, and maps the container to the WidgetSubscription table with
 * a hide flag and an automatic flag. Each pick is cached after the first call that finds one and
 * is never cleared, so children set later do not change it. Some picks are rewritten in place into
 * SUBSCRIPTION widgets carrying this container's references.
 */
package com.ralvavan.stitch.presentation.entity;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.ralvavan.stitch.presentation.entity.enums.StitchWidgetTarget;
import com.ralvavan.stitch.presentation.entity.enums.StitchWidgetType;
import com.ralvavan.stitch.presentation.entity.interfaces.StitchWidgetSubscriptionInterface;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = StitchWidgetSubscription.DB_TABLE_NAME)
public class StitchWidgetSubscription extends StitchWidgetContainer implements StitchWidgetSubscriptionInterface {

    private static final long serialVersionUID = -4307804282337247600L;

    /**
     * DB TABLE NAME
     */
    public static final String DB_TABLE_NAME = "WidgetSubscription";

    /**
     * Field name for hiding subscribed widget
     */
    private static final String HIDE_SUBSCRIPTION_FIELD_NAME = "hideSubscription";

    /**
     * Field name for automatic subscription
     */
    private static final String AUTOMATIC_SUBSCRIPTION_FIELD_NAME = "automaticSubscription";

    /**
     * First position into widget field.
     */
    private static final int FIRST_POSITION = 0;
    /**
     * Second position into widget field.
     */
    private static final int SECOND_POSITION = 1;
    /**
     * Value of when there is only one widget in widget field
     */
    private static final int ONE_ITEM = 1;

	/**
	 * When true, getSubscribedWidget resolves nothing and returns null, unless a widget was
	 * already cached before the flag was set.
	 */
	@DatabaseField(columnName = HIDE_SUBSCRIPTION_FIELD_NAME)
    private boolean _hideSubscription;

    @DatabaseField(columnName = AUTOMATIC_SUBSCRIPTION_FIELD_NAME)
    private boolean _isAutomatic;

    /**
     * Field used to save the subscribed widget.
     * This is resolved lazily from the widget list.
     */
    private StitchWidget _subscribedWidget;

    /**
     * Field used to save the not subscribed widget.
     * This is resolved lazily from the widget list.
     */
    private StitchWidget _noSubscribedWidget;

    @Override
    public boolean hideSubscription() {
        return _hideSubscription;
    }

    public void setHideSubscription(boolean hideSubscription) {
        _hideSubscription = hideSubscription;
    }

    @Override
    public boolean isAutomatic() {
        return _isAutomatic;
    }

    public void setAutomatic(boolean automatic) {
        _isAutomatic = automatic;
    }

    @Override
    public @Nullable StitchWidget getNoSubscribedWidget() {
        // Resolves only once; an empty or unset list leaves the cache null, so a later call tries
        // again.
        if (_noSubscribedWidget == null && _widgets != null) {
            if (_widgets.size() > ONE_ITEM) {
                // With two or more children, the first is used when its order is 0 and the second
                // otherwise; for orders 1 and 0 this picks the second child. Children past the
                // second are never looked at.
                _noSubscribedWidget = (_widgets.get(FIRST_POSITION).getOrder() == 0) ? _widgets.get(FIRST_POSITION) : _widgets.get(SECOND_POSITION);
            } else if (_widgets.size() == ONE_ITEM) {
                _noSubscribedWidget = _widgets.get(0);
            }

            if (_noSubscribedWidget != null) {
                // The chosen child's type must be non-null, and a web child needs a non-null
                // target, or these calls throw NullPointerException.
                boolean isWebBlank = _noSubscribedWidget.getType().equals(StitchWidgetType.web)
                        && _noSubscribedWidget.getTarget().equals(StitchWidgetTarget._blank);

                boolean isNotWebOrVideo = !_noSubscribedWidget.getType().equals(StitchWidgetType.web)
                        && !_noSubscribedWidget.getType().equals(StitchWidgetType.video);

                // Converts a web child that opens in _blank, or any child that is neither web nor
                // video; a video, or a web child with another target, keeps its type.
                if (isWebBlank || isNotWebOrVideo)
                    overrideForSubscription(_noSubscribedWidget);
            }
        }

        return _noSubscribedWidget;
    }

    @Override
    public @Nullable StitchWidget getSubscribedWidget() {
        if (_subscribedWidget == null && _widgets != null && !hideSubscription()) {
            if (_widgets.size() > ONE_ITEM) {
                // Uses the second child when its order is exactly 1 and the first otherwise; for
                // orders 0 and 1 this is the second, while the other getter takes the first. With
                // one child, both getters return the same object.
                _subscribedWidget = (_widgets.get(SECOND_POSITION).getOrder() == SECOND_POSITION) ? _widgets.get(SECOND_POSITION) : _widgets.get(FIRST_POSITION);
            } else if (_widgets.size() == ONE_ITEM) {
                _subscribedWidget = _widgets.get(0);
            }

            //In BDD but must be overrided
            if (_subscribedWidget != null && _subscribedWidget.getType() == StitchWidgetType.CATEGORY
                    && TextUtils.isEmpty(_subscribedWidget.getReference())
                    && (_subscribedWidget.getReferences() == null || _subscribedWidget.getReferences().isEmpty())) {
                // Only a CATEGORY child with an empty reference and no references is rewritten;
                // others are returned unchanged.
                overrideForSubscription(_subscribedWidget);
            }
        }

        return _subscribedWidget;
    }

    /**
     * Override <code>widget</code> ref and references for subscription handling.
     *
     * @param widget
     *         The widget to override.
     */
    private void overrideForSubscription(final StitchWidget widget) {
        // Changes the child object itself, so the new type and references show in _widgets and
        // anywhere else that object is held; the single reference is cleared to an empty string.
        widget.setType(StitchWidgetType.SUBSCRIPTION);
        widget.setReferences(getReferences());
        widget.setReference("");
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        StitchWidgetSubscription that = (StitchWidgetSubscription) o;

        if (_hideSubscription != that._hideSubscription) return false;
        return _isAutomatic == that._isAutomatic;

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (_hideSubscription ? 1 : 0);
        result = 31 * result + (_isAutomatic ? 1 : 0);
        return result;
    }
}
