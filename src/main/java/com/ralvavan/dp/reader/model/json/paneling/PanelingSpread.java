/*
 * Groups the panels that make up one spread, in list order, as held by PanelingModel's spreads
 * list.
 */
package com.ralvavan.dp.reader.model.json.paneling;

import java.util.List;

/**
 * This class allows the creation of a data model for spread.
 */
public class PanelingSpread
{
    private List<PanelingPanel> panels;

    public PanelingSpread(List<PanelingPanel> panels)
    {

        this.panels = panels;
    }

    public List<PanelingPanel> getPanels()
    {
        return panels;
    }

    public void setPanels(List<PanelingPanel> panels)
    {
        this.panels = panels;
    }

    @Override
    public String toString()
    {
        String result = "PanelingSpread" + hashCode();

        result += "\n\tPanels :";
        // Needs a non-null panels list. Each panel goes on its own line, indented by two tabs
        // under the "Panels :" header.
        for (PanelingPanel currentPanel : panels)
        {
            result += "\n\t\t" + currentPanel;
        }

        return result;
    }
}
