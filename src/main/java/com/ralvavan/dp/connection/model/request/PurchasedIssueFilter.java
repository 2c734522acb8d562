/*
 * Collects optional criteria for purchased issues (name, year, month, title ids, availabilities
 * and an external-acquisition flag) and turns them into key/value maps. convertFilterObjectToMap
 * builds the web-service form. convertFilterObjectToConditionalAndDBMap and
 * getTitlesDBConditionMap build database condition maps with their own key names. Null fields and
 * empty lists add no entry to any map. The object is mutable and its getters return its own lists,
 * so callers share state with it.
 */
package com.ralvavan.dp.connection.model.request;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Class to fill purchased WS request filter
 */
public class PurchasedIssueFilter {

    /**
     * Null means the criterion is unset, and the converters then leave it out.
     */
    String _name = null;
    /**
     * Only the year is used when converting, through _yearFormat; the rest of the Date is ignored,
     * and likewise only the month of _month.
     */
    Date _year = null;
    Date _month = null;

    List<String> _titleIds = null;
    List<PurchasedFilterAvailabilityEnum> _availabilities = null;

    /**
     * Tri-state: null leaves the flag out of both maps, while true or false is passed through as a
     * Boolean.
     */
    Boolean _isExternalAcquisition = null;
    /**
     * SimpleDateFormat uses the default locale and time zone and is not thread-safe, so one filter
     * should not be converted from several threads at once.
     */
    SimpleDateFormat _yearFormat = new SimpleDateFormat("yyyy");
    SimpleDateFormat _monthFormat = new SimpleDateFormat("MM");

    /**
     * The lists start empty rather than null, because the converters call isEmpty() and iterate
     * them directly.
     */
    public PurchasedIssueFilter() {
        _titleIds = new ArrayList<>();
        _availabilities = new ArrayList<>();
    }

    /**
     * Add the given availability if it is not already listed.
     * @param pfae filtered availability
     */
    public void addAvailabilityFilterField(PurchasedFilterAvailabilityEnum pfae) {
        if (!_availabilities.contains(pfae)) {
            _availabilities.add(pfae);
        }
    }

    /**
     * Unlike the single-item overload, this adds every element, duplicates included.
     */
    public void addAvailabilityFilterField(List<PurchasedFilterAvailabilityEnum> pfaeList) {
        _availabilities.addAll(pfaeList);
    }

    public String getName() {
        return _name;
    }

    public void setName(String name) {
        _name = name;
    }

    public Date getYear() {
        return _year;
    }

    public void setYear(Date year) {
        _year = year;
    }

    public Date getMonth() {
        return _month;
    }

    public void setMonth(Date month) {
        _month = month;
    }

    /**
     * Returns the live list, so the caller's changes alter this filter.
     */
    public List<String> getTitleIds() {
        return _titleIds;
    }

    /**
     * Replaces the list; a null list makes addTitleId, addTitleIdList, convertFilterObjectToMap
     * and getTitlesDBConditionMap throw NullPointerException.
     */
    public void setTitleIds(List<String> titleIds) {
        _titleIds = titleIds;
    }

    /**
     * Appends every id without the duplicate check that addTitleId makes.
     */
    public void addTitleIdList(List<String> titleIdList) {
        _titleIds.addAll(titleIdList);
    }

    public void addTitleId(String titleId) {
        if (!_titleIds.contains(titleId)) {
            _titleIds.add(titleId);
        }
    }

    public List<PurchasedFilterAvailabilityEnum> getAvailabilities() {
        return _availabilities;
    }

    /**
     * Keeps list order, e.g. [readyForSale, soldOut] gives [READYFORSALE, SOLDOUT].
     */
    public List<String> getAvailabilityNameList() {
        List<String> result = new ArrayList<>();

        for (PurchasedFilterAvailabilityEnum availability : _availabilities) {
            result.add(availability._name);
        }
        return result;
    }

    /**
     * A null list makes getAvailabilityNameList, and every method that calls it, throw
     * NullPointerException.
     */
    public void setAvailability(List<PurchasedFilterAvailabilityEnum> availabilities) {
        _availabilities = availabilities;
    }

    public Boolean getIsExternalAcquisition() {
        return _isExternalAcquisition;
    }

    public void setIsExternalAcquisition(Boolean isExternalAcquisition) {
        _isExternalAcquisition = isExternalAcquisition;
    }

    /**
     * Convert current filter object to map, that fit by WebService request.
     *
     * @return map
     */
    public Map<String, Object> convertFilterObjectToMap() {
        // Example: name "news", a 2016 year date, a March month date, titleIds [t1] and
        // availabilities [comingSoon, soldOut] give {name=news, year="2016", month="03",
        // titleIds=[t1], availability="COMINGSOON"}.
        Map<String, Object> result = new HashMap<>();

        // TextUtils.isEmpty treats null and "" alike, so an empty name is omitted.
        if (!TextUtils.isEmpty(_name)) {
            result.put("name", _name);
        }
        if (_year != null) {
            result.put("year", _yearFormat.format(_year));
        }
        if (_month != null) {
            result.put("month", _monthFormat.format(_month));
        }
        if (!_titleIds.isEmpty()) {
            // The filter's own list goes into the map, so later edits to the filter change this
            // map value.
            result.put("titleIds", _titleIds);
        }
        List<String> availabilityNameList = getAvailabilityNameList();
        if (!availabilityNameList.isEmpty()) {
            // only the first availability is sent
            result.put("availability", availabilityNameList.get(0));
        }
        if (_isExternalAcquisition != null) {
            result.put("isExternalAcquisition", _isExternalAcquisition);
        }
        return result;
    }

    /**
     * Convert current filter object to not conditional (and db) map, that fit by db request.
     *
     * @return map
     */
    public Map<String, Object> convertFilterObjectToConditionalAndDBMap() {
        // Unlike the web-service map, this leaves out year, month and title ids, and it renames
        // keys: available for the availability and acquirableViaSubscription for the external
        // flag.
        Map<String, Object> result = new HashMap<>();

        if (!TextUtils.isEmpty(_name)) {
            result.put("name", _name);
        }

        List<String> availabilityNameList = getAvailabilityNameList();
        if (!availabilityNameList.isEmpty()) {
            // only the first availability is used
            result.put("available", availabilityNameList.get(0));
        }
        if (_isExternalAcquisition != null) {
            result.put("acquirableViaSubscription", _isExternalAcquisition);
        }
        return result;
    }

    /**
     * Returns an empty map when no title ids are set; otherwise entries go under the key
     * titleBundleId.
     */
    public Map<String, Object> getTitlesDBConditionMap() {
        Map<String, Object> result = new HashMap<>();
        getAvailabilityNameList();

        if (!_titleIds.isEmpty()) {
            for (String title : _titleIds) {
                result.put("titleBundleId", title);
            }
        }
        return result;
    }

    /**
     * Each constant carries the upper-case name that getAvailabilityNameList and concatFieldList
     * emit.
     */
    public enum PurchasedFilterAvailabilityEnum {
        removeForSale("REMOVEFROMSALE"),
        readyForSale("READYFORSALE"),
        comingSoon("COMINGSOON"),
        soldOut("SOLDOUT");

        String _name;

        PurchasedFilterAvailabilityEnum(String name) {
            _name = name;
        }

        /**
         * Quotes each name and joins the names with " | ", e.g. [comingSoon, soldOut] gives
         * 'COMINGSOON' | 'SOLDOUT'; an empty list gives an empty string.
         */
        public static String concatFieldList(List<PurchasedFilterAvailabilityEnum> availabilityFieldList) {

            StringBuilder builder = new StringBuilder();

            int index = 0;
            int recordQty = availabilityFieldList.size();
            for (PurchasedFilterAvailabilityEnum field : availabilityFieldList) {

                index++;
                builder.append("'");

                builder.append(field._name);

                builder.append("'");

                // No separator follows the last item, because index then equals recordQty.
                builder.append(index < recordQty ? " | " : "");

            }
            return builder.toString();
        }
    }

    /**
     * Lists are compared element by element in order, so the same title ids added in a different
     * order make two filters unequal. The date formats are compared too, and two filters made by
     * the default constructor have matching formats.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PurchasedIssueFilter that = (PurchasedIssueFilter) o;

        if (_name != null ? !_name.equals(that._name) : that._name != null) return false;
        if (_year != null ? !_year.equals(that._year) : that._year != null) return false;
        if (_month != null ? !_month.equals(that._month) : that._month != null) return false;
        if (_titleIds != null ? !_titleIds.equals(that._titleIds) : that._titleIds != null)
            return false;
        if (_availabilities != null ? !_availabilities.equals(that._availabilities) : that._availabilities != null)
            return false;
        if (_isExternalAcquisition != null ? !_isExternalAcquisition.equals(that._isExternalAcquisition) : that._isExternalAcquisition != null)
            return false;
        if (_yearFormat != null ? !_yearFormat.equals(that._yearFormat) : that._yearFormat != null)
            return false;
        return _monthFormat != null ? _monthFormat.equals(that._monthFormat) : that._monthFormat == null;

    }

    /**
     * Hashes the same fields as equals, so equal filters get equal codes; because it reads mutable
     * lists, a filter changed after being used as a hash key hashes differently.
     */
    @Override
    public int hashCode() {
        int result = _name != null ? _name.hashCode() : 0;
        result = 31 * result + (_year != null ? _year.hashCode() : 0);
        result = 31 * result + (_month != null ? _month.hashCode() : 0);
        result = 31 * result + (_titleIds != null ? _titleIds.hashCode() : 0);
        result = 31 * result + (_availabilities != null ? _availabilities.hashCode() : 0);
        result = 31 * result + (_isExternalAcquisition != null ? _isExternalAcquisition.hashCode() : 0);
        result = 31 * result + (_yearFormat != null ? _yearFormat.hashCode() : 0);
        result = 31 * result + (_monthFormat != null ? _monthFormat.hashCode() : 0);
        return result;
    }
}
