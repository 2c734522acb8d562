/*
 * Adds source and issue id accessors to the zave file description contract.
 */
package com.ralvavan.dp.kioskwidgets.manager.memory;

import com.ralvavan.utils.zave.ZaveFileDescriptionInterface;

public interface IssueFileDescriptionInterface extends ZaveFileDescriptionInterface {

    String getSourceId();

    String getIssueId();
}
