/*
 * Data access contract for Stitch rows with string ids. It adds a settings update for one Stitch
 * and a builder that takes a column with a list of values, then queries or deletes.
 */
package com.ralvavan.stitch.presentation.dao.interfaces;

import com.ralvavan.stitch.presentation.entity.Stitch;

import java.util.List;

public interface StitchDaoInterface extends DaoBaseInterface<Stitch, String> {

    DifferenceBuilder getDifferenceBuilder();

    int updateStitchSettings(String stitchId, String displayName, boolean hasLocalisationsSwitch, String locale, boolean isDefault);

    interface DifferenceBuilder {
        void set(String columnName, List<String> values);

        List<Stitch> queryResult();

        int delete();
    }
}
