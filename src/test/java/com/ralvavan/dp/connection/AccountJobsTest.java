/*
 * Tests ConnectionHelper's account jobs against KioskServer's seed data. Each test gets a fresh
 * server, a fresh certificate and fresh singletons from KioskServerTestBase, and uses call to turn
 * each job's callback into a return value. Login errors are compared by ConnectionErrorType.
 */
package com.ralvavan.dp.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralvavan.dp.connection.model.RemoteUserDataInfo;
import com.ralvavan.dp.connection.request.manager.RemoteUserDataRequestManager;
import com.ralvavan.utils.service.error.ConnectionError;
import com.ralvavan.utils.service.error.ConnectionError.ConnectionErrorType;

import org.junit.Test;

import java.util.Collection;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicBoolean;

public class AccountJobsTest extends KioskServerTestBase {

    @Test
    public void registerRefusesATakenLogin() {
        // the seed's reader holds this login
        ConnectionError taken = call(done -> helper.createAccountWithUser("reader@example.com", "pw", false, done::accept));
        // LoginAlreadeyUsedError is the enum constant's name as it is spelled.
        assertEquals(ConnectionErrorType.LoginAlreadeyUsedError, taken.getType());
    }

    @Test
    public void lookUpKnowsOnlyStoredUsers() {
        ConnectionError known = call(done -> helper.lookupUser("reader@example.com", done::accept));
        // A user the seed knows gives a success error value, not null.
        assertTrue(ConnectionError.isSuccess(known));
        ConnectionError unknown = call(done -> helper.lookupUser("nobody@example.com", done::accept));
        assertEquals(ConnectionErrorType.UserNotFoundError, unknown.getType());
    }

    @Test
    public void signInRefusesAWrongPassword() {
        ConnectionError wrong = call(done -> helper.linkDeviceWithUser("reader@example.com", "guess", done::accept));
        assertEquals(ConnectionErrorType.BadLoginError, wrong.getType());
    }

    @Test
    public void accountMetadata() {
        signIn();
        // Only the data reaches done, so a failed request surfaces as a null metadata and a
        // NullPointerException on the next line.
        String metadata = call(done -> helper.getAccountMetadatas((error, data) -> done.accept(data)));
        assertTrue(metadata.contains("Ann"));
    }

    @Test
    public void userRightsAreRefreshedOnlyWhileTheServerAnswers() {
        // The same job is run twice in a row. It reports true while the server answers and false
        // once maintenance is switched on.
        assertTrue(call(done -> helper.updateUserRights(done::accept)));
        server.setMaintenance(true);
        assertFalse(call(done -> helper.updateUserRights(done::accept)));
    }

    @Test
    public void remoteLogoutIsReportedOnResume() throws Exception {
        signIn();
        java.io.File devices = new java.io.File(server.getDataDir(), "devices.json");
        // Replacing the server's device list with an empty object unlinks the device signed in
        // above.
        java.nio.file.Files.write(devices.toPath(), "{}".getBytes());
        AtomicBoolean disconnected = new AtomicBoolean();
        helper.notifyApplicationResumed(() -> disconnected.set(true));
        // Fails after the base's 20 s limit if the resume check never calls back.
        await(disconnected::get);
    }

    @Test
    public void readingHistoryStampedInMillisecondsIsReadBack() {
        signIn();
        // A value in milliseconds; the assertion checks that it comes back unchanged.
        long stamp = 1700000000000L;
        ConnectionError put = call(done -> new RemoteUserDataRequestManager(ConnectionManager.getInstance(app)).putRemoteUserData(
                RemoteUserDataInfo.Types.READING_HISTORY, Collections.singletonList(new RemoteUserDataInfo("issue-1", "{}", stamp)),
                (result, flags, e) -> done.accept(e)));
        assertTrue(ConnectionError.isSuccess(put));
        // Page 0 with 10 per page. Only the first item's timestamp is checked.
        Collection<RemoteUserDataInfo> read = call(done -> helper.getAllRemoteUserData(RemoteUserDataInfo.Types.READING_HISTORY, 0, 10,
                (type, page, perPage, total, e, infos) -> done.accept(infos)));
        assertEquals(stamp, read.iterator().next().getTimestamp());
    }
}
