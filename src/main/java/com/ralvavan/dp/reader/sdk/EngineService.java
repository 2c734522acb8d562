package com.ralvavan.dp.reader.sdk;

/**
 * A service of the reading engine.
 */
public interface EngineService extends Service {
}
