/*
 * A layout element with no visible content of its own that keeps a set of boolean triggers in its
 * description and reacts to generic actions named "changeTriggerValue". Such an action is parsed
 * by LEMultiTriggerGenActionParser, started from a runnable posted to the element's handler. The
 * parsed list comes back to executeGenericParserResult, where each map picks all triggers, one
 * trigger by index or one by name, and sets its value. When the setter reports a change, the
 * description's triggered action runs. On restore the triggers are reinitialised, or read from
 * LEPersistance under "triggers_value" when the description is persistent, and saved there on
 * save.
 */
package com.ralvavan.dp.reader.layoutelements.multitrigger;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.ralvavan.dp.reader.layoutelements.IGenActionExecutor;
import com.ralvavan.dp.reader.layoutelements.LEPersistance;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.Status;
import com.ralvavan.dp.reader.model.actions.AveGenAction;
import com.ralvavan.dp.reader.model.layoutelements.LEMultiTriggerDescription;

import java.util.List;
import java.util.Map;

public class LEMultiTrigger extends LayoutElement<LEMultiTriggerDescription>
        implements IGenActionExecutor<Map<String, String>>
{
    public LEMultiTrigger(Context context)
    {
        super(context);
    }

    /**
     * Returns null, so this element offers no event-well listener for gestures.
     */
    @Override
    public LayoutElementEventWellListener<?> getEventWellListener()
    {
        return null;
    }

    @Override
    public void onPreload()
    {
        // There is nothing to fetch, so preloading only makes the element transparent and marks
        // its content as loaded at once.
        setBackgroundColor(Color.TRANSPARENT);
        setLoadContentState(Status.LoadState.Loaded);
    }

    @Override
    public void onUnload()
    {}

    @Override
    public void onDestroy()
    {}

    @Override
    public void onPause()
    {}

    @Override
    public void onStart()
    {}

    @Override
    public void onLoad()
    {}


    @Override
    public void executeGenAction(final com.ralvavan.dp.reader.model.actions.AveGenAction genericAction)
    {
        // Only the action named changeTriggerValue is handled; any other generic action passes
        // through this element with no effect.
        if (genericAction.getActionName().equals("changeTriggerValue"))
        {
            Runnable run = new Runnable()
            {
                @Override
                public void run()
                {
                    LEMultiTriggerGenActionParser parser = new LEMultiTriggerGenActionParser(
                            genericAction);
                    // Registers this element as the executor that receives the parser's list of
                    // maps in executeGenericParserResult below.
                    parser.setIGenActionExecutor(LEMultiTrigger.this);
                    parser.execute();
                }
            };

            // Parsing is not started directly but from a runnable posted to _handler, so it begins
            // on the handler's thread after this call returns.
            _handler.post(run);
        }
    }

    @Override
    public void executeGenAction(View view, com.ralvavan.dp.reader.model.actions.AveGenAction genericAction)
    {
        // The view argument is ignored; both overloads handle the action the same way.
        executeGenAction(genericAction);
    }

    @Override
    public void executeGenericParserResult(com.ralvavan.dp.reader.model.actions.AveGenAction genericAction, List<Map<String, String>> params)
    {
        // Each map is handled on its own, so one action can change several triggers and run the
        // triggered action once for every map that changed something.
        for (Map<String, String> map: params)
        {
            boolean changed = false;
            LEMultiTriggerDescription desc = getLayoutElementDescription();
            // A map without "typeId" changes nothing, for example the empty map the parser adds
            // when no actionData was read.
            String typeIdentifiedBy = map.get("typeId");

            if (typeIdentifiedBy != null)
            {
                if (typeIdentifiedBy.equals("local.identifyTriggerAll"))
                {
                    // The setter's return value alone decides whether the triggered action runs
                    // below.
                    changed = desc.setTriggersValue(Constants.parseBoolean(map.get("value")));
                }
                else if (typeIdentifiedBy.equals("local.identifyTriggerWithIndex"))
                {
                    // Index and value come from the strings in the map, converted through
                    // Constants helpers.
                    changed = desc.setTriggerValue(Constants.parseInt(map.get("index")),
                            Constants.parseBoolean(map.get("value")));
                }
                else if (typeIdentifiedBy.equals("local.identifyTriggerWithName"))
                {
                    changed = desc.setTriggerValue(map.get("name"),
                            Constants.parseBoolean(map.get("value")));
                }
            }

            if (changed)
            {
                performOnAveActions(desc.getTriggeredAction());
            }
        }
    }

    @Override
    protected void onRestoreLEState()
    {
        super.onRestoreLEState();

        // A non-persistent element gets its triggers reset on every restore, while a persistent
        // one reads the stored string, with "" as the default when no entry exists.
        if (!_layoutElementDescription.isPersistent())
        {
            _layoutElementDescription.initTriggers();
        }
        else
        {
            _layoutElementDescription.initTriggersFromPersistance(LEPersistance.getInstance().getLEEntry(_layoutElementDescription.getID(), "triggers_value", ""));
        }
    }

    @Override
    protected boolean onSaveLEState()
    {
        if (_layoutElementDescription.isPersistent())
        {
            // Writes under the same id and key that onRestoreLEState reads, so a persistent
            // element gets its trigger values back.
            LEPersistance.getInstance().addLEEntry(_layoutElementDescription.getID(),
                    "triggers_value", _layoutElementDescription.getTriggersDataForPersistance());
        }

        return super.onSaveLEState();
    }
}
