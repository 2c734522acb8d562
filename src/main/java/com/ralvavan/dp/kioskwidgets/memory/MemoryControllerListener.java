/*
 * Hooks that the memory controller calls: which issues are candidates for deletion and which may
 * be deleted, whether to ask the user or use the app's own dialog, and which issues were removed.
 */
package com.ralvavan.dp.kioskwidgets.memory;

import com.ralvavan.dp.kioskkit.model.Issue;

import java.util.List;

/**
 * Lets the app choose which issues the memory controller may remove, and how the user is asked.
 */
public interface MemoryControllerListener {

    List<Issue> eligibleIssuesForCleanup();

    boolean canSuppressIssue(Issue issue);

    boolean askPermissionToRemoveOldIssues();

    void askRemoveWithOwnDialog();

    void onIssuesDeleted(List<Issue> deletedIssues);
}
