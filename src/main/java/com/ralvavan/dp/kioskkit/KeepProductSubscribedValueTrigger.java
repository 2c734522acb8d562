package com.ralvavan.dp.kioskkit;

/**
 * This Trigger is used in case of we want to keep the change in the Database but without losing the old value
 * of field 'isSubscribed'.
 */
class KeepProductSubscribedValueTrigger extends Trigger {
    private String _triggerName = "keepProductSubscribedValue";

    @Override
    public String getTriggerCreate() {
        String sql = "CREATE TRIGGER " + _triggerName + " ";
        sql += "    AFTER UPDATE ";
        sql += "    ON Product ";
        sql += "    FOR EACH ROW ";
        // Only rows whose old value is set are touched, so a first assignment from null is kept as
        // written.
        sql += "    WHEN (OLD.isSubscribed IS NOT NULL)";
        sql += "    BEGIN ";
        sql += "        UPDATE Product ";
        // Once subscribed, an update cannot set isSubscribed back to false.
        sql += "        SET isSubscribed = (OLD.isSubscribed OR isSubscribed)";
        sql += "        WHERE id = OLD.id; ";
        sql += "    END;";
        return sql.trim().replaceAll(" +", " ");
    }

    @Override
    public String getTriggerDrop() {
        return "DROP TRIGGER IF EXISTS " + _triggerName + ";" ;
    }
}
