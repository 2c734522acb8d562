/*
 * Contract for elements that run generic actions, with or without the sending view, and that later
 * receive the list parsed from an action's XML, paired with that action.
 */
package com.ralvavan.dp.reader.layoutelements;

import android.view.View;

import com.ralvavan.dp.reader.model.actions.AveGenAction;

import java.util.List;

/**
 * An element that runs generic actions: it parses the action's XML (a {@link GenActionParserTask})
 * and gets the parsed result back in {@link #executeGenericParserResult}.
 *
 * @param <R> the type of one parsed item
 */
public interface IGenActionExecutor<R>
{
    void executeGenAction(AveGenAction genericAction);

    void executeGenAction(View sender, AveGenAction genericAction);

    void executeGenericParserResult(AveGenAction genericAction, List<R> parserResult);
}
