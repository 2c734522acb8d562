/*
 * Builds small log records from issues and serialises a list of them with Gson into a JSON object
 * under an "issues" key. map decides availability, transform applies map to each issue in list
 * order, and transformToJson wraps the result.
 */
package com.ralvavan.dp.kioskkit.model.log;

import com.ralvavan.dp.connection.ConnectionGlobals;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class IssueLogMapper
{

    public static IssueLog map(Issue issue)
    {
        boolean isAvailable;
        // An acquired issue always counts as available. Otherwise it is unavailable only when
        // removed from sale or sold out.
        if (issue.isAcquired())
        {
            isAvailable = true;
        } else
        {
            isAvailable = issue.getAvailability() != ConnectionGlobals.IssueAvailability.RemoveFromSale && issue.getAvailability() != ConnectionGlobals.IssueAvailability.SoldOut;
        }
        return new IssueLog(issue.getId(), issue.isAcquired(), isAvailable, issue.getAvailability());
    }

    public static List<IssueLog> transform(List<? extends Issue> issues)
    {
        List<IssueLog> issueLogs = new ArrayList<IssueLog>();
        for (Issue issue : issues)
        {
            issueLogs.add(IssueLogMapper.map(issue));
        }
        return issueLogs;
    }

    public static String transformToJson(List<? extends Issue> issues)
    {
        List<IssueLog> issueLogs = IssueLogMapper.transform(issues);
        JsonElement jsonList = new Gson().toJsonTree(issueLogs);
        JsonObject objetReturn = new JsonObject();
        objetReturn.add("issues", jsonList);
        return objetReturn.toString();
    }
}
