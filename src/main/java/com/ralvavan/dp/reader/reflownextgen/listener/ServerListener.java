/*
 * Callback given the running instance after each successful start call.
 */
package com.ralvavan.dp.reader.reflownextgen.listener;

import com.ralvavan.dp.reader.reflownextgen.SimpleWebServer;

/**
 * Told when the reflow web server is listening.
 */
public interface ServerListener
{
    void serverStarted(SimpleWebServer server);
}
