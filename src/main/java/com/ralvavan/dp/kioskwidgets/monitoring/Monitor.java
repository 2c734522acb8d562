/*
 * T is bound to Monitored; monitor turns an info map into a T, which getInfos, toHTML and clear
 * then take back, while getReport gives a single File.
 */
package com.ralvavan.dp.kioskwidgets.monitoring;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * Builds monitored objects from information, keeps them, and gives back what may be shown of them
 * (as information, as HTML, or as a report file).
 */
public interface Monitor<T extends Monitored> {

    T monitor(Map<String, String> infos);

    void clear(T monitored);

    Map<String, String> getInfos(T monitored);

    List<T> getMonitored();

    String toHTML(T monitored);

    File getReport();
}
