/*
 * Waits up to the base's 20 s for the demo listener to fire at least once.
 */
package com.ralvavan.dp.connection;

import org.junit.Test;

public class ServiceJobsTest extends KioskServerTestBase {

    @Test
    public void demoModeFiresWhenNoLicenceMatches() {
        await(() -> demoCount.get() > 0);
    }
}
