/*
 * Builds a multi-choice alert dialog over a list of labels and reports the objects picked when it
 * closes. getDialog stores the ordered labels and a label-to-object map, checks the preselected
 * labels and records their positions. onClick then keeps that position list in step with the
 * user's ticks. When this builder is the dialog's dismiss listener, onDismiss maps the checked
 * positions back through the labels to objects and passes them to the result listener. getDialog
 * must run before any click or dismissal, since it sets the state they read.
 */
package com.ralvavan.dp.kioskwidgets.debug;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class MultipleChoiceAlertDialog<T> extends AlertDialog.Builder implements DialogInterface.OnMultiChoiceClickListener, DialogInterface.OnDismissListener
{
    private static final String DEFAULT_TITLE = "Please choose"; //$NON-NLS-1$
    private String _title;
    
    /**
     * Indices into _orderedAvailableChoices of the checked items, kept in the order they were
     * added rather than sorted.
     */
    List<Integer> _selectedPosition = null;
    LinkedList<String> _orderedAvailableChoices = null;
    /**
     * Maps each label to the object reported for it; a checked label missing from this map is left
     * out of the result.
     */
    Map<String, T> _choiceToFinalObject = null;
    
    private OnMultipleChoiceResultListener<T> _onMultipleChoiceResultListener = null;
    
    public MultipleChoiceAlertDialog(Context context)
    {
        super(context);
        init(DEFAULT_TITLE);
    }

    public MultipleChoiceAlertDialog(Context context, String title)
    {
        super(context);
        init(title);
    }
    
    private void init(String title) 
    {
        this._orderedAvailableChoices = new LinkedList<String>();
        this._selectedPosition = new ArrayList<Integer>();
        
        this._title = title;
    }

    public AlertDialog getDialog(LinkedList<String> possibleValues, List<String> selectedValues, Map<String, T> valuesMap, DialogInterface.OnDismissListener listener, OnMultipleChoiceResultListener<T> multipleChoiceResultListener)
    {
        this._orderedAvailableChoices = possibleValues;
        this._choiceToFinalObject = valuesMap;
        
        LinkedList<Boolean> statesList = new LinkedList<Boolean>();
        // Cleared so that a builder reused for a second dialog does not carry checks over from the
        // first.
        _selectedPosition.clear();
        for (String possibleValue : possibleValues)
        {
            if (selectedValues.contains(possibleValue))
            {
                statesList.add(true);
            }
            else
            {
                statesList.add(false);
            }
        }
        
        CharSequence[] charsequenceValues = possibleValues.toArray(new CharSequence[possibleValues.size()]);
        Boolean[] bools = statesList.toArray(new Boolean[statesList.size()]);
        boolean[] flags = new boolean[bools.length];
        // Example: choices [A, B, C] with selected values [C, A] give flags [true, false, true]
        // and positions [0, 2].
        for (int i = 0; i < bools.length; i++)
        {
            flags[i] = bools[i];
            if (bools[i])
            {
                _selectedPosition.add(i);
            }
        }
        
        // Set the dialog title
        super.setTitle(this._title)
                // Specify the list array, the items to be selected by default
                // (null for none),
                // and the listener through which to receive callbacks when
                // items
                // are selected
                .setMultiChoiceItems(charsequenceValues, flags, this);

        AlertDialog dialog = create();
        // If the caller supplies its own dismiss listener, this builder's onDismiss is not
        // installed, so the result listener is not called when the dialog closes.
        if (listener == null)
        {
            dialog.setOnDismissListener(this);
        }
        else
        {
            dialog.setOnDismissListener(listener);
        }

        if (multipleChoiceResultListener != null)
        {
            setOnMultipleChoiceDismiss(multipleChoiceResultListener);
        }

        return dialog;
    }

    public String getTitle()
    {
        return this._title;
    }

    public void setTitle(String title)
    {
        this._title = title;
    }

    public void setOnMultipleChoiceDismiss(OnMultipleChoiceResultListener<T> multipleChoiceResultListener)
    {
        this._onMultipleChoiceResultListener = multipleChoiceResultListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked)
    {
        if (isChecked)
        {
            this._selectedPosition.add(which);
        }
        else if (_selectedPosition.contains(which))
        {
            // Boxing with Integer.valueOf makes List.remove(Object) remove the value itself rather
            // than the element at index which.
            this._selectedPosition.remove(Integer.valueOf(which));
        }
    }
    
    public List<Integer> getSelected()
    {
        return this._selectedPosition;
    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        if (this._onMultipleChoiceResultListener != null)
        {
            _onMultipleChoiceResultListener.onMultipleChoiceResult(getChoosen());
        }
    }

    private LinkedList<T> getChoosen()
    {
        LinkedList<T> result = new LinkedList<T>();
        // Starts at -1 because it is incremented before each use, so the first label gets index 0.
        int count = -1;
        for (String choice : this._orderedAvailableChoices)
        {
            count++;
            if (this._selectedPosition.contains(count))
            {
                if (_choiceToFinalObject.containsKey(choice))
                {
                    result.add(_choiceToFinalObject.get(choice));
                }
            }
        }
        return result;
    }
}
