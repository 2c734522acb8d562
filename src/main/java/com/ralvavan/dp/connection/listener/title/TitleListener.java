/*
 * Callback contract delivering one title's info, or a ConnectionError, when its request finishes.
 */
package com.ralvavan.dp.connection.listener.title;

import com.ralvavan.dp.connection.model.TitleInfo;
import com.ralvavan.utils.service.error.ConnectionError;

public interface TitleListener {

    void onTitleFinished(TitleInfo titleInfo, ConnectionError error);
}
