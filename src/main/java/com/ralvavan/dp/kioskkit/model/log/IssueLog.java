/*
 * Holds an issue's id, its acquired and available flags and its availability state in final
 * fields, set once by the constructor; the class has no accessors and no checks.
 */
package com.ralvavan.dp.kioskkit.model.log;

import com.ralvavan.dp.connection.ConnectionGlobals;

/**
 * The reduced record of an issue that is serialised for logging.
 */
public class IssueLog
{
    private final String id;
    private final boolean acquired;
    private final boolean available;
    private final ConnectionGlobals.IssueAvailability availability;

    /**
     * Stores the arguments exactly as given; null values are kept.
     */
    public IssueLog(String id, boolean acquired, boolean available, ConnectionGlobals.IssueAvailability availability)
    {
        this.id = id;
        this.acquired = acquired;
        this.available = available;
        this.availability = availability;
    }
}
