package com.ralvavan.dp.kioskkit;

/**
 *  This Trigger is used in case of we want to keep the change in the Database but without losing the old values
 *  of fields 'read' and 'readDate'.
 */
class KeepOldReadValuesTrigger extends Trigger {
    /**
     * The trigger makes an update unable to clear 'read' or move 'readDate' backwards.
     */
    private static String _triggerName = "keepOldReadValues";

    @Override
    public String getTriggerCreate() {
        String sql = "CREATE TRIGGER " + _triggerName + " ";
        sql += "    AFTER UPDATE ";
        sql += "    ON Issue ";
        sql += "    FOR EACH ROW ";
        // Rows where neither the old nor the new value is read skip the trigger, so plain unread
        // updates cost nothing extra.
        sql += "    WHEN (NEW.read OR OLD.read)";
        sql += "    BEGIN ";
        sql += "        UPDATE Issue ";
        sql += "        SET ";
	    sql += "            read = (OLD.read OR NEW.read), ";
        sql += "            readDate = (";
	    sql += "                CASE";
	    sql += "                    WHEN (OLD.readDate IS NULL AND NEW.readDate IS NULL) ";
	    sql += "                    THEN NULL ";
	    // Null dates count as 0, so the later date wins; for example old 1000 and new null keep
	    // 1000. Both null stay null.
	    sql += "                    ELSE MAX(COALESCE(OLD.readDate, 0), COALESCE(NEW.readDate, 0)) ";
        sql += "                END) ";
        sql += "        WHERE id = OLD.id; ";
        sql += "    END;";
        // The whitespace collapse only tidies the SQL; it also collapses spaces inside string
        // literals, of which there are none here.
        return sql.trim().replaceAll(" +", " ");
    }

    @Override
    public String getTriggerDrop() {
        return "DROP TRIGGER IF EXISTS " + _triggerName + ";" ;
    }
}
