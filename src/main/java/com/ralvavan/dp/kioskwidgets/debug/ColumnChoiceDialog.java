/*
 * Shows a multiple-choice dialog for picking which columns of an enum type are shown, using labels
 * given in a LinkedHashMap. The dialog lists all labels in map order and pre-checks those for the
 * provider's current columns. A reversed label-to-column map is passed so the dialog can turn
 * chosen labels back into enum values.
 */
package com.ralvavan.dp.kioskwidgets.debug;

import android.content.Context;
import android.content.DialogInterface;

import com.ralvavan.kiosk.R;
import com.ralvavan.utils.CollectionsUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

public class ColumnChoiceDialog<E extends Enum<?>> {

    private MultipleChoiceAlertDialog<E> _columnFilter;
    private LinkedHashMap<E, String> _choicesToLabel;

    public ColumnChoiceDialog(Context context, LinkedHashMap<E, String> choicesToString){
        _choicesToLabel = choicesToString;
        _columnFilter = new MultipleChoiceAlertDialog<E>(context);
    }

    public void showDialog(ColumnChoiceProvider<E> provider, DialogInterface.OnDismissListener dismissListener) {
        // The positive button is given no click listener; the dismiss listener and the provider
        // receive the outcome instead.
        _columnFilter.setPositiveButton(R.string.af_monitoring_positive_label, null);
        // All labels come from the map in insertion order, while the checked ones are the labels
        // of the provider's currently shown columns.
        _columnFilter.getDialog(new LinkedList<String>(_choicesToLabel.values()),
                toLabels(provider.provideShownColumn()),
                CollectionsUtils.reverseMap(_choicesToLabel),
                dismissListener,
                provider).show();
    }

    /**
     * Choices with no entry in the label map are skipped, so the result can be shorter than the
     * input.
     */
    private List<String> toLabels(List<E> choices){
        List<String> list  = new ArrayList<String>();
        for (E choice : choices) {
            if (_choicesToLabel.containsKey(choice)) {
                list.add(_choicesToLabel.get(choice));
            }
        }
        return list;
    }

}
