package com.ralvavan.dp.kioskkit;

/**
 * This Trigger is used in case of we want to keep the change in the Database but without updating fields
 * 'hash', 'hash_ubih', 'url', 'file_size', 'zave_parts_byte_array' (used when zave_version is still the same and no url is provided)
 */
class KeepSourceOldValuesTrigger extends Trigger {
    private String _triggerName = "keepSourceHashValuesTrigger";

    @Override
    public String getTriggerCreate() {
        String sql = "CREATE TRIGGER " + _triggerName + " ";
        sql += "    AFTER UPDATE ";
        sql += "    ON Source ";
        sql += "    FOR EACH ROW ";
        // Only when zave_version is unchanged and no url comes in are the download fields
        // restored; an empty url counts as missing.
        sql += "    WHEN ((OLD.zave_version = NEW.zave_version) AND (NEW.url IS NULL OR NEW.url = ''))";
        sql += "    BEGIN ";
        sql += "        UPDATE Source ";
        // These columns are reset to the old row values, so the update keeps its other fields but
        // not these.
        sql += "        SET hash = OLD.hash,";
        sql += "            hash_ubih = OLD.hash_ubih,";
        sql += "            url = OLD.url,";
        sql += "            file_size = OLD.file_size,";
        sql += "            zave_parts_byte_array = OLD.zave_parts_byte_array";
        sql += "        WHERE id = OLD.id; ";
        sql += "    END;";
        return sql.trim().replaceAll(" +", " ");
    }

    @Override
    public String getTriggerDrop() {
        return "DROP TRIGGER IF EXISTS " + _triggerName + ";" ;
    }
}
