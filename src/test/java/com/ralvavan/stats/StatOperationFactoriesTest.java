package com.ralvavan.stats;

import static org.junit.Assert.assertTrue;

import com.ralvavan.dp.reader.model.stats.StatOperation;
import com.ralvavan.dp.reader.model.stats.StatOperationFactory;
import com.ralvavan.testhttp.RecordingHttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.ralvavan.afdptemplatenextgen.StartHost;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

/** Once the factories are registered, a kept URL stat becomes its operation and hits its URL. */
@RunWith(StartHost.DeviceRunner.class)
public class StatOperationFactoriesTest {
    @Test
    public void keptUrlStatIsSentToItsUrl() throws Exception {
        StatOperationFactories.registerAll();
        try (RecordingHttpServer stats = new RecordingHttpServer(200, null)) {
            HashMap<String, Object> kept = new HashMap<>();
            kept.put("statsType", 7);
            kept.put("url", stats.url("/stat?page=3&amp;issue=9"));
            StatOperation operation = StatOperationFactory.create(RuntimeEnvironment.getApplication(), kept);
            assertTrue(operation instanceof URLBasedStatOperation);
            operation.execute("token");
            assertTrue(stats.await("GET /stat?page=3&issue=9"));
        }
    }
}
