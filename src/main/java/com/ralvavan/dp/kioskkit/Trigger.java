package com.ralvavan.dp.kioskkit;

/**
 * A SQL trigger that {@link SuperDao#createOrUpdate(java.util.Collection, Trigger)} installs for
 * the time of one batch of writes, then drops.
 */
abstract class Trigger {

    /**
     * @return the statement that creates the trigger
     */
    public abstract String getTriggerCreate();

    /**
     * @return the statement that drops the trigger if it exists
     */
    public abstract String getTriggerDrop();
}
