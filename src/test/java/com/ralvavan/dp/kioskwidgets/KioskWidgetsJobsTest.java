package com.ralvavan.dp.kioskwidgets;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.google.firebase.messaging.RemoteMessage;
import com.ralvavan.dp.kioskwidgets.clippings.ClippingClip;
import com.ralvavan.dp.kioskwidgets.clippings.ClippingDAO;
import com.ralvavan.dp.kioskwidgets.clippings.ClippingFile;
import com.ralvavan.dp.kioskwidgets.push.KioskFirebaseMessagingService;
import com.ralvavan.utils.firebase.FirebaseUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KioskWidgetsJobsTest {

    @Test
    public void clipIsSavedAndListed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String folder = new File(app.getFilesDir(), "clips").getPath();
        File clip = new File(folder, "clip-1.png");
        clip.getParentFile().mkdirs();
        clip.createNewFile();
        ClippingDAO.saveFile(app, new ClippingClip(clip), folder);
        List<ClippingFile> files = ClippingDAO.readPersistance(app, folder);
        assertEquals(1, files.size());
        assertEquals(clip.getAbsolutePath(), files.get(0).getFilePath());
    }

    @Test
    public void deliveredPushIsBroadcastAsAKioskPush() {
        Application app = RuntimeEnvironment.getApplication();
        AtomicReference<FirebaseUtils.PushType> received = new AtomicReference<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                RemoteMessage message = intent.getParcelableExtra(FirebaseUtils.PUSH_INTENT_DATA);
                received.set(FirebaseUtils.PushType.fromPushData(message.getData()));
            }
        }, new IntentFilter(FirebaseUtils.PUSH_INTENT_RECEIVED));
        Bundle data = new Bundle();
        data.putString("aps", "{\"alert\":\"New issue\"}");
        data.putString("issueId", "issue-1");
        Robolectric.setupService(KioskFirebaseMessagingService.class).deliver(new RemoteMessage(data));
        ShadowLooper.idleMainLooper();
        assertEquals(FirebaseUtils.PushType.RALVAVAN, received.get());
    }
}
