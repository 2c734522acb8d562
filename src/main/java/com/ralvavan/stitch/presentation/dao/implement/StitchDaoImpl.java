/*
 * Specializes the base DAO for Stitch rows keyed by String and adds two operations. A single
 * DifferenceBuilder holds a stitch key and a list of locales given to set(). queryResult and
 * delete then select or remove the rows with that key whose locale is not in the list. Because of
 * this, set must be called first, and its values stay in place for later calls on the same
 * instance. updateStitchSettings rewrites display settings on every row of a key except the one in
 * the given locale.
 */
package com.ralvavan.stitch.presentation.dao.implement;

import com.ralvavan.stitch.presentation.dao.interfaces.StitchDaoInterface;
import com.ralvavan.stitch.presentation.entity.Stitch;
import com.ralvavan.utils.Logger;
import com.ralvavan.utils.LoggerInterface;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class StitchDaoImpl extends DaoBaseImpl<Stitch, String> implements StitchDaoInterface
{
    private final static String LOG_TAG = "StitchDaoImpl";
    /**
     * The same instance is returned on every getDifferenceBuilder call, so the last set() applies
     * to every holder of it.
     */
    private final DifferenceBuilder _differenceBuilder = new DifferenceBuilder()
    {
        String _stitchKey;
        List<String> _updatedLocalList;

        @Override
        public void set(String folderKey, List<String> updatedStitches)
        {
            this._stitchKey = folderKey;
            this._updatedLocalList = updatedStitches;
        }

        @Override
        public List<Stitch> queryResult()
        {
            // Null when the query fails, unlike the base queries, which return an empty list.
            List<Stitch> result = null;
            try
            {
                QueryBuilder<Stitch, String> queryBuilder = _dao.queryBuilder();
                fillWhereDifference(queryBuilder.where(), _stitchKey, _updatedLocalList);
                result = queryBuilder.query();
            }
            catch (SQLException e)
            {
                Logger.getInstance().log(LoggerInterface.Priority.ERROR, LOG_TAG, "Error while querying Stitch.", e);
            }
            return result;
        }

        @Override
        public int delete()
        {
            // Zero both when nothing matched and when the delete fails.
            int numberOfRows = 0;
            try
            {
                DeleteBuilder<Stitch, String> deleteBuilder = _dao.deleteBuilder();
                fillWhereDifference(deleteBuilder.where(), _stitchKey, _updatedLocalList);
                numberOfRows = deleteBuilder.delete();
            }
            catch (SQLException e)
            {
                Logger.getInstance().log(LoggerInterface.Priority.ERROR, LOG_TAG, "Error while deleting Stitch.", e);
            }
            return numberOfRows;
        }

        // Builds "locale NOT IN list AND key = stitchKey" on the given where; with key k and list
        // [en, fr] it matches row (k, de) but not (k, en) or (j, de).
        private void fillWhereDifference(Where<Stitch, String> where, String stitchKey, List<String> updatedStitches)
        {
            try
            {
                where.notIn("locale", updatedStitches);
                where.and().eq("key", stitchKey);
            }
            catch (SQLException e)
            {
                Logger.getInstance().log(LoggerInterface.Priority.ERROR, LOG_TAG, "Error while filling with difference Stitch.", e);
            }
        }
    };

    public StitchDaoImpl(ConnectionSource connectionSource)
    {
        super(connectionSource, Stitch.class);
    }

    @Override
    public DifferenceBuilder getDifferenceBuilder()
    {
        return _differenceBuilder;
    }

    @Override
    public int updateStitchSettings(String stitchKey, String locale, boolean updateDefault, String displayName, boolean branch)
    {
        int numberOfRows = 0;

        UpdateBuilder<Stitch, String> builder = _dao.updateBuilder();

        try
        {
            // For key k and locale en, rows (k, fr) and (k, de) change while (k, en) stays as it
            // is.
            builder.where().eq("key", stitchKey).and().not().eq("locale", locale);
            builder.updateColumnValue("displayName", displayName);
            builder.updateColumnValue("hasLocalisationsSwitch", branch);

            // When set, the other locales lose isDefault; the row for the given locale is not
            // touched by this update.
            if (updateDefault)
            {
                builder.updateColumnValue("isDefault", false);
            }

            numberOfRows = builder.update();
        }
        catch (SQLException e)
        {
            Logger.getInstance().log(LoggerInterface.Priority.ERROR, LOG_TAG, "Error while updating Stitch.", e);
        }

        return numberOfRows;
    }
}
