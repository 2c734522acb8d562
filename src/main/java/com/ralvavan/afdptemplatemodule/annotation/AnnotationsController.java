/*
 * Runs annotation synchronization for the signed-in account in the background. It chooses the sync
 * service implementation through a static registry that maps an annotation data class to a
 * SynchronizationServiceFactory class. When a login completes or an account is linked, it stores
 * the account's crypted mail, builds the AnnotationSynchronizationService once from the
 * controller's annotation data, and starts a sync. init also registers a one-shot listener, so a
 * further sync runs when the reader closes. The stored mail is shared by every sync and cleared on
 * unlink.
 */
package com.ralvavan.afdptemplatemodule.annotation;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.ralvavan.dp.annotations.dynamodb.DynamoDBSynchronizationServiceFactory;
import com.ralvavan.dp.connection.annotation.model.AmazonData;
import com.ralvavan.dp.connection.annotation.model.AnnotationData;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskkit.listener.KioskKitConnectionListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitControllerListener;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.reader.model.annotations.AnnotationSynchronizationService;
import com.ralvavan.dp.reader.model.annotations.SynchronizationServiceFactory;
import com.ralvavan.dp.reader.model.annotations.settings.AnnotationsSettings;
import com.ralvavan.events.DispatchListenersManager;
import com.ralvavan.framework.interfaces.OnReaderFinish;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AnnotationsController implements KioskKitConnectionListener, KioskKitControllerListener {

    /**
     * Filled by the static block with the AmazonData to DynamoDB factory pair; more pairs can be
     * added through registerSynchronizationServiceFactory.
     */
    private static final Map<Class, Class> _serviceMapping = new HashMap<>();
    static {
        registerSynchronizationServiceFactory(AmazonData.class, DynamoDBSynchronizationServiceFactory.class);
    }

    private AnnotationSynchronizationService _synchronizationClient;
    private Context _context;
    private AsyncTask<Object, Object, Object> task = null;
    private String _email;

    public AnnotationsController(Context context) {
        _context = context;
    }

    /**
     * First registration wins: a later call for the same annotation data class is ignored and
     * keeps the earlier factory.
     */
    public static void registerSynchronizationServiceFactory(Class<? extends AnnotationData> annotationDataClass, Class<? extends SynchronizationServiceFactory> synchronizationServiceFatory) {
        // No duplicate
        if (!_serviceMapping.containsKey(annotationDataClass)) {
            _serviceMapping.put(annotationDataClass, synchronizationServiceFatory);
        }
    }

    public static Class<? extends SynchronizationServiceFactory> getSynchronizationServiceFactory(Class<? extends AnnotationData> annotationDataClass) {
        // Looks up the exact class, so a subclass of a registered annotation data class gets null.
        return _serviceMapping.get(annotationDataClass);
    }

    public void init(KioskKitController controller) {
        // Builds the client only once; later calls, or a controller without annotation data, keep
        // the existing client. The annotation data's class is expected to have a registered
        // factory, whose class name is passed to the settings.
        if (_synchronizationClient == null && null != controller && null != controller.getAnnotationData()) {
            AnnotationsSettings annotationsSettings = new AnnotationsSettings();
            annotationsSettings.setSynchServiceClassName(getSynchronizationServiceFactory(controller.getAnnotationData().getClass()).getName());

            annotationsSettings.setDistantSettings(controller.getAnnotationData().getMetaData());
            _synchronizationClient = new AnnotationSynchronizationService(_context, annotationsSettings);
        }

        // Add listener to sync annotations data after reader is closed
        DispatchListenersManager.getInstance().addListener(OnReaderFinish.class, new OnReaderFinish() {
            @Override
            public void onReaderFinish(Intent intent) {
                synchronize();

                DispatchListenersManager.getInstance().removeListener(OnReaderFinish.class, this);
            }
        });

    }

    /**
     * Synchronizes the annotations data in background, unless a synchronization is already running.
     */
    public void synchronize() {
        if (null != _synchronizationClient) {
            // A sync that is still running makes this call do nothing rather than queue another;
            // otherwise a new task is created. Tasks run one after another on the serial executor.
            if (task == null || task.getStatus() != AsyncTask.Status.RUNNING) {
                task = new AsyncTask<Object, Object, Object>() {
                    @Override
                    protected Object doInBackground(Object... objects) {
                        try {
                            // Uses whatever _email holds when the task runs, which is null after
                            // an unlink; failures are only printed, so the caller never learns of
                            // them.
                            _synchronizationClient.synchronize(_email, _context.getApplicationContext().getPackageName());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Object result) {
                        super.onPostExecute(result);
                    }
                };
                task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
            }

        }
    }

    //// Account Connection Services ////
    @Override
    public void onLoginCompleted(KioskKitController sender) {
        _email = sender.getUserData().getAccount().getCryptedMail();

        // The mail is stored before init and synchronize so the first sync runs for this account.
        init(sender);

        synchronize();
    }

    @Override
    public void onAccountUnlinked(KioskKitController sender, ConnectionError error) {
        // Only the mail is cleared; the client stays built, and a sync started before the next
        // login passes null.
        _email = null;
    }

    @Override
    public void onAccountCreated(KioskKitController sender, ConnectionError error) {

    }

    @Override
    public void onAccountLinked(KioskKitController sender, String email, ConnectionError error) {
        // The error argument is not checked; the mail is read from the sender's user data.
        _email = sender.getUserData().getAccount().getCryptedMail();

        init(sender);

        synchronize();
    }

    /**
     * This and the remaining empty callbacks only satisfy the two listener interfaces and do
     * nothing.
     */
    @Override
    public void onAccountFounded(KioskKitController sender, boolean accountFounded) {

    }

    @Override
    public void onAccountFounded(KioskKitController sender, boolean accountFounded, ConnectionError error) {

    }

    @Override
    public void onLoginFailed(KioskKitController sender, ConnectionError error) {

    }

    @Override
    public void onForgottenParswordRequestSent(KioskKitController sender, ConnectionError error) {

    }

    @Override
    public void onInformationsGot(KioskKitController sender, ConnectionError error, Map<String, String> userInformation) {

    }

    //// KioskKit Services ////

    /**
     * issue download, or issue content completely updated / refreshed
     *
     * @param sender the instance of {@link KioskKitController}
     * @param issue  the issue downloaded
     */
    @Override
    public void onIssueContentUpdated(KioskKitController sender, Issue issue) {

    }

    @Override
    public void canRemoveDataForIssue(List<Issue> issueList) {
    }

    @Override
    public void onError(KioskKitController sender, ConnectionError error) {

    }

    @Override
    public void onIssueListUpdated(KioskKitController sender) {

    }

    @Override
    public void onAdvantageNumberTested(KioskKitController sender, ConnectionError error) {

    }

}
