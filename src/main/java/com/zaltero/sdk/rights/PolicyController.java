/*
 * Wraps the rights-management SDK so a PDF viewer can get a user policy for protected bytes,
 * decrypt protected files, and encrypt plain files or byte arrays under the current policy.
 * acquireUserPolicy and decryptFile first read a stored email from the RmsHandler and, when none
 * is stored, show the SDK's email screen. The chosen email then feeds a policy or stream creation
 * call whose CreationCallback finishes the work. dispatchActivityResult routes an activity result
 * to the SDK screen matching its request code. Progress and errors become StatusEvent objects that
 * postStatus delivers on the main thread to one StatusListener, while userPolicy, userEmail,
 * acquireControl and succeeded are shared and overwritten by whichever operation runs last.
 */
package com.zaltero.sdk.rights;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zaltero.sdk.PDFViewCtrl;
import com.zaltero.sdk.R;
import com.microsoft.rightsmanagement.Consent;
import com.microsoft.rightsmanagement.ConsentCallback;
import com.microsoft.rightsmanagement.ConsentCompletionCallback;
import com.microsoft.rightsmanagement.CreationCallback;
import com.microsoft.rightsmanagement.CustomProtectedInputStream;
import com.microsoft.rightsmanagement.CustomProtectedOutputStream;
import com.microsoft.rightsmanagement.IAsyncControl;
import com.microsoft.rightsmanagement.ProtectedFileInputStream;
import com.microsoft.rightsmanagement.ProtectedFileOutputStream;
import com.microsoft.rightsmanagement.UserPolicy;
import com.microsoft.rightsmanagement.exceptions.ProtectionException;
import com.microsoft.rightsmanagement.policies.InternalUserPolicy;
import com.microsoft.rightsmanagement.ui.CompletionCallback;
import com.microsoft.rightsmanagement.ui.ConsentActivity;
import com.microsoft.rightsmanagement.ui.EmailActivity;
import com.microsoft.rightsmanagement.ui.PolicyPickerActivity;
import com.microsoft.rightsmanagement.ui.UserPolicyViewerActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;

/* package */ class PolicyController {
    private final int sdkVersion = 50100;
    private String emailOverride = null;
    private Object lock = new Object();
    /**
     * Lifecycle stage carried by a StatusEvent; this class posts Starting, Completed, Cancelled
     * and Faulted, and never NotStarted or Running.
     */
    public static enum State { NotStarted, Starting, Running, Completed, Cancelled, Faulted }
    /**
     * Tells a Completed event which way the content went; events built with the three-argument
     * StatusEvent constructor carry None.
     */
    public static enum ProtectionMode { Encrypted, Decrypted, None }
    /**
     * Keeps the user's email between operations: loadEmail is read before each email prompt, and
     * saveEmail receives the address a policy was issued to.
     */
    private RmsHandler emailStore;

    /**
     * Policy from the last successful acquireUserPolicy or decryptFile; showPolicyViewer and
     * encryptStream use it, and encryptFile goes through the email step when it is null.
     */
    private UserPolicy userPolicy;
    /**
     * Set to the stored email before each prompt and then to the policy's issued-to address once a
     * policy arrives, so it may differ from what the user typed.
     */
    private String userEmail;
    /**
     * Holds only the control from the most recent call that assigns it; cancel() acts on that one
     * alone, and decryptFile's stream creation does not assign it.
     */
    private IAsyncControl acquireControl;

    /**
     * Rights handed to the policy viewer; the default five are replaced by the policy's own rights
     * each time showPolicyViewer runs, and LinkedHashSet keeps their order and drops repeats.
     */
    private LinkedHashSet<String> rights = new LinkedHashSet<String>(
            Arrays.asList("OWNER", "VIEW", "EDIT", "EXTRACT", "PRINT"));
    /**
     * Set by the creation callbacks of encryptBytes and decryptBytes and read right after
     * token.complete(); both methods share it and reset it to false when they start.
     */
    private boolean succeeded;
    private Handler mainHandler;
    private StatusListener listener;
    /**
     * Last event that found no listener; a later delivery to a listener clears it, and a newer
     * undelivered event replaces it.
     */
    private StatusEvent pendingStatus;

    /**
     * Used for string resources and returned from each CreationCallback's getContext.
     */
    private Context context;
    /**
     * Supplies the attached activity that each SDK screen here is shown on, and is passed to
     * PolicyCache.
     */
    private PDFViewCtrl viewCtrl;

    /**
     * Created on first use by getPolicyHelper; passed as the third argument of UserPolicy.acquire
     * and ProtectedFileInputStream.create, and told store(typedEmail, issuedTo) after each policy
     * arrives.
     */
    private PolicyCache policyHelper;

    public PolicyController(Context context, PDFViewCtrl viewCtrl, RmsHandler emailStore) {
        this.context = context;
        this.viewCtrl = viewCtrl;
        this.emailStore = emailStore;
    }

    public Handler getHandler() {
        // Built on the first call and reused afterwards.
        if (null == mainHandler) {
            // Bound to the main looper, so runnables posted here run on the UI thread whatever
            // thread the caller is on.
            mainHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message message) {
                    super.handleMessage(message);

                    // Only messages sent with a Runnable in obj reach this cast; Runnables given
                    // to post() are run by Handler itself and skip handleMessage, and a
                    // non-Runnable obj would throw ClassCastException.
                    final Runnable runnable = (Runnable)message.obj;
                    if (null != runnable) {
                        runnable.run();
                    }
                }
            };
        }

        return mainHandler;
    }

    // Request codes: 1 email, 2 policy picker, 3 policy viewer, 4 consent
    public static void dispatchActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards the result to the SDK screen whose request code it carries; for example,
        // requestCode 4 from the consent screen goes to ConsentActivity, and codes outside 1 to 4
        // fall to default and are ignored.
        switch (requestCode) {
            case 1:
                EmailActivity.onActivityResult(resultCode, data);
                break;

            case 2:
                PolicyPickerActivity.onActivityResult(resultCode, data);
                break;

            case 3:
                UserPolicyViewerActivity.onActivityResult(resultCode, data);
                break;

            case 4:
                ConsentActivity.onActivityResult(resultCode, data);
                break;

            default:
                break;
        }
    }

    /**
     * Replaces the single listener; events posted while it is null are kept only in pendingStatus.
     */
    public void setListener(StatusListener listener) {
        this.listener = listener;
    }

    /**
     * decryptFile calls this with its email argument.
     */
    public void setEmail(String email) {
        emailOverride = email;
    }

    /**
     * Builds the helper lazily; if the constructor throws, the exception reaches the caller and
     * the field stays null, so the next call tries again.
     */
    public PolicyCache getPolicyHelper() throws NoSuchAlgorithmException, InvalidKeySpecException, UnsupportedEncodingException {
        if (null == policyHelper) {
            policyHelper = new PolicyCache(context, viewCtrl);
        }

        return policyHelper;
    }

    /**
     * Does nothing before any operation has stored a control.
     */
    public void cancel() {
        if (null != acquireControl) {
            acquireControl.cancel();
        }
    }

    public UserPolicy getUserPolicy() {
        return userPolicy;
    }

    /**
     * Shows the policy's details and rights on the attached activity with request code 3; nothing
     * happens while userPolicy is null.
     */
    public void showPolicyViewer() {
        final CompletionCallback<Integer> completion = new CompletionCallback<Integer>() {
            public void onSuccess(Integer senderResult) {
                handleResult(senderResult);
            }

            public void handleResult(Integer senderResult) {
                // A result of 1 from the viewer starts ensureUserPolicy with refresh set and no
                // follow-up Runnable; any other value is ignored.
                if (senderResult.intValue() == 1) {
                    ensureUserPolicy(true, null);
                }
            }

            public void onCancel() { }
        };

        try {
            // Read once into a local, so the null check and the show call use the same policy.
            UserPolicy policy = userPolicy;
            if (null != policy) {
                final Activity activity = viewCtrl.getAttachedActivity();
                rights.clear();
                // The cast through Object lets the compiler accept the conversion; if the policy
                // is not an InternalUserPolicy it throws ClassCastException at run time, and the
                // catch below turns that into a Faulted event.
                rights.addAll(((InternalUserPolicy)(Object)policy).getUserRights());

                // The fifth argument is 1 when the policy was issued to its owner, otherwise 0.
                UserPolicyViewerActivity.show(
                        3,
                        activity,
                        policy,
                        rights,
                        policy.isIssuedToOwner() ? 1 : 0,
                        completion);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Faulted events set notifyUser, so postStatus actually delivers them.
            postStatus(new StatusEvent(State.Faulted, e.getMessage(), true));
        }
    }

    /**
     * Events whose notifyUser is false are dropped here, so progress messages such as the email
     * step's Starting and Completed events never reach the listener.
     */
    public void postStatus(final StatusEvent e) {
        if (e.notifyUser) {
            // Delivery runs on the main looper, so the listener is called on the UI thread and
            // pendingStatus is only touched there.
            getHandler().post(new Runnable() {
                public void run() {
                    if (null != listener) {
                        pendingStatus = null;
                        listener.onStatus(e);
                    }
                    else {
                        pendingStatus = e;
                    }
                }
            });
        }
    }
    
    /**
     * Loads the stored email and, if it is empty, shows the email screen with request code 1;
     * either way it ends in resumeWithEmail with the policy that was current on entry.
     */
    private void ensureEmailThen(final boolean refresh, final Runnable onReady) {
        // Captured before any prompt, so resumeWithEmail receives the policy as it was when this
        // call began.
        final UserPolicy current = userPolicy;
        userEmail = emailStore.loadEmail();
        if (TextUtils2.isEmpty(userEmail)) {
            CompletionCallback<String> completion = new CompletionCallback<String>() {
                public void onSuccess(String email) {
                    handleEmail(email);
                }

                public void onCancel() {
                    // Cancelling the email screen posts with notifyUser false, so the listener
                    // hears nothing of it.
                    postStatus(new StatusEvent(State.Cancelled, context.getString(R.string.email_activity_cancelled), false));
                }

                public void handleEmail(final String email) {
                    postStatus(new StatusEvent(State.Completed, context.getString(R.string.email_id_was_recieved), false));

                    resumeWithEmail(email, current, refresh, onReady);
                }
            };

            postStatus(new StatusEvent(PolicyController.State.Starting, context.getString(R.string.getting_user_email_id), false));

            try {
                final Activity activity = viewCtrl.getAttachedActivity();
                // The stored email is passed as the screen's initial value.
                EmailActivity.show(1, activity, completion, emailStore.loadEmail());

            } catch (Exception e) {
                e.printStackTrace();
                postStatus(new StatusEvent(State.Faulted, e.getMessage(), true));
            }
        }
        else {
            resumeWithEmail(userEmail, current, refresh, onReady);
        }
    }

    private void resumeWithEmail(final String email, final UserPolicy current, final boolean refresh, final Runnable onReady) {

    }

    /**
     * Gets the UserPolicy for serialized policy bytes: first the email step, then
     * UserPolicy.acquire, which may ask for consent before creationCallback delivers the policy.
     * Success posts no status event; callers read it back through getUserPolicy.
     */
    public void acquireUserPolicy(final byte[] bytes) {
        // The callbacks below call release() on each path that ends the operation, and complete()
        // is called once the work has been started.
        final OperationToken token = new OperationToken();
        token.start();

        final CompletionCallback<String> completion = new CompletionCallback<String>() {
            public void onSuccess(String email) {
                handleEmail(email);
            }

            public void onCancel() {
                // Cancelling the email screen here also releases the token before posting the
                // quiet Cancelled event.
                token.release();
                postStatus(new StatusEvent(State.Cancelled, context.getString(R.string.email_activity_cancelled), false));
            }

            public void handleEmail(final String email) {
                postStatus(new StatusEvent(State.Completed, context.getString(R.string.email_id_was_recieved), false));

                try {
                    ConsentCallback consentCallback = new ConsentCallback() {
                        // Called by the SDK when the user must agree to something before
                        // acquisition; the consent screen uses request code 4, and the user's
                        // choices go back through consentCompletionCallback.
                        public void consents(Collection<Consent> consents, final ConsentCompletionCallback consentCompletionCallback) {
                            CompletionCallback<Collection<Consent>> completion = new CompletionCallback<Collection<Consent>>() {
                                public void onSuccess(Collection<Consent> value) {
                                    handleConsents(value);
                                }

                                public void onCancel() {
                                    token.release();
                                    postStatus(new StatusEvent(
                                            State.Cancelled,
                                            context.getString(R.string.consent_activity_was_cancelled),
                                            false));
                                }

                                public void handleConsents(Collection<Consent> consents) {
                                    try {
                                        // A ProtectionException while submitting releases the
                                        // token and reports Faulted to the user.
                                        consentCompletionCallback.submitConsentsWithConsentResults(consents);

                                    } catch (ProtectionException e) {
                                        token.release();
                                        postStatus(new StatusEvent(PolicyController.State.Faulted, e.getMessage(), true));
                                    }
                                }
                            };

                            ConsentActivity.show(4, viewCtrl.getAttachedActivity(), consents, completion);
                        }
                    };


                    CreationCallback<UserPolicy> creationCallback = new CreationCallback<UserPolicy>() {
                        public void onSuccess(UserPolicy value) {
                            handlePolicy(value);
                        }

                        public Context getContext() {
                            return context;
                        }

                        // Unlike cancelling the email screen, this cancel notifies the user.
                        public void onCancel() {
                            token.release();
                            postStatus(new StatusEvent(
                                    State.Cancelled,
                                    context.getString(R.string.acquire_userPolicy_cancelled),
                                    true));
                        }

                        public void onFailure(ProtectionException e) {
                            token.release();
                            e.printStackTrace();
                            postStatus(new StatusEvent(PolicyController.State.Faulted, e.getMessage(), true));
                        }

                        public void handlePolicy(UserPolicy policy) {
                            // The issued-to address replaces the typed one: if the two differ, the
                            // cache records the typed and issued pair, and the issued-to address
                            // becomes the saved email.
                            userEmail = policy.getIssuedTo();
                            try {
                                // A failure to store in the cache is logged and skipped, so the
                                // policy is still kept.
                                getPolicyHelper().store(email, userEmail);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            emailStore.saveEmail(userEmail);

                            // Assigned after the email is saved; the token is released without any
                            // success event.
                            userPolicy = policy;
                            token.release();
                        }
                    };

                    // The returned control is kept so cancel() can stop the acquisition.
                    acquireControl = UserPolicy.acquire(
                            bytes,
                            email,
                            getPolicyHelper(),
                            consentCallback,
                            0,
                            creationCallback);
                }
                catch (Exception e) {
                    e.printStackTrace();
                    token.release();
                    postStatus(new StatusEvent(PolicyController.State.Faulted, e.getMessage(), true));
                }
            }
        };

        // The stored email decides the path: when it is empty the email screen is shown, otherwise
        // the completion runs at once on the caller's thread with the stored value.
        userEmail = emailStore.loadEmail();
        if (TextUtils2.isEmpty(userEmail)) {
            postStatus(new StatusEvent(PolicyController.State.Starting, context.getString(R.string.getting_user_email_id), false));


            try {
                final Activity activity = viewCtrl.getAttachedActivity();
                EmailActivity.show(1, activity, completion, emailStore.loadEmail());
                token.complete();

            } catch (Exception e) {
                e.printStackTrace();
                postStatus(new StatusEvent(State.Faulted, e.getMessage(), true));
            }
        }
        else {
            // Calls the completion directly, skipping the screen, so UserPolicy.acquire has
            // already been started when complete() runs.
            completion.onSuccess(userEmail);
            token.complete();
        }
    }

    /**
     * Entry point for the viewer's refresh; it only forwards to ensureEmailThen.
     */
    public void ensureUserPolicy(boolean refresh, Runnable onReady) {
        ensureEmailThen(refresh, onReady);
    }

    /**
     * Encrypts an in-memory buffer under the given policy and returns the protected bytes, or null
     * on a null policy, a failure or a cancel.
     */
    public byte[] encryptBytes(UserPolicy policy, final byte[] data) {
        if (null == policy) return null;

        final OperationToken token = new OperationToken();
        token.start();

        // The protected stream writes into this buffer, and its contents are what the method
        // returns.
        final ByteArrayOutputStream output = new ByteArrayOutputStream();
        succeeded = false;

        try {
            CreationCallback<CustomProtectedOutputStream> creationCallback = new CreationCallback<CustomProtectedOutputStream>() {
                public void onSuccess(CustomProtectedOutputStream value) {
                    handleStream(value);
                }

                public void handleStream(CustomProtectedOutputStream stream) {
                    if (null != stream) {
                        try {
                            // The whole input goes in one write, and close() runs before succeeded
                            // is set, so succeeded means the stream was written and closed without
                            // error.
                            stream.write(data);
                            stream.flush();
                            stream.close();
                            succeeded = true;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    token.release();
                }

                public void onFailure(ProtectionException e) {
                    e.printStackTrace();
                    postStatus(new StatusEvent(PolicyController.State.Faulted, e.getMessage(), true));
                    token.release();
                }

                public void onCancel() {
                    postStatus(new StatusEvent(
                            State.Cancelled,
                            context.getString(R.string.custom_protected_creation_was_cancelled),
                            true));

                    token.release();

                }

                public Context getContext() {
                    return context;
                }
            };

            acquireControl = CustomProtectedOutputStream.create(output, policy, creationCallback);
            token.complete();
            // Bytes are returned only if the callback flagged success before this check; if it has
            // not run yet, succeeded is still false and null is returned.
            if (succeeded) {
                try {
                    output.flush();
                    return output.toByteArray();
                } finally {
                    // Closing a ByteArrayOutputStream has no effect, and the array from
                    // toByteArray is already made before finally runs.
                    output.close();
                }
            }
        }
        catch (Exception e) {
            token.release();
            e.printStackTrace();
            postStatus(new StatusEvent(PolicyController.State.Faulted, e.getMessage(), true));

        }

        return null;
    }

    /**
     * Reverses encryptBytes: reads the plaintext out of a protected byte array into memory, and
     * returns null on a null policy, a failure or a cancel.
     */
    public byte[] decryptBytes(UserPolicy policy, final byte[] data) {
        if (null == policy) return null;

        final OperationToken token = new OperationToken();
        token.start();

        succeeded = false;

        try {
            final ByteArrayOutputStream output = new ByteArrayOutputStream();

            CreationCallback<CustomProtectedInputStream> creationCallback = new CreationCallback<CustomProtectedInputStream>() {
                public void onSuccess(CustomProtectedInputStream value) {
                    handleStream(value);
                }

                public void handleStream(CustomProtectedInputStream stream) {
                    if (null != stream) {
                        try {
                            int read;
                            // 8 KiB buffer: if each read fills it, a 20,000-byte plaintext arrives
                            // as 8192, 8192 and 3616 bytes, and then -1 ends the loop.
                            final byte[] buffer = new byte[8 * 1024];
                            while ((read = stream.read(buffer)) != -1) {
                                output.write(buffer, 0, read);
                            }

                            // Set only after the loop reaches end of stream; an exception midway
                            // leaves it false, so the partial output is discarded.
                            succeeded = true;

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        finally {
                            // The stream is closed whether or not reading succeeded.
                            if (null != stream) {
                                try {
                                    stream.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                    }

                    token.release();
                }

                public void onFailure(ProtectionException e) {
                    e.printStackTrace();
                    postStatus(new StatusEvent(PolicyController.State.Faulted, e.getMessage(), true));
                    token.release();
                }

                public void onCancel() {
                    postStatus(new StatusEvent(
                            State.Cancelled,
                            context.getString(R.string.custom_protected_creation_was_cancelled),
                            true));

                    token.release();
                }

                public Context getContext() {
                    return context;
                }
            };

            // data.length is passed as the protected content's length; a null data throws here and
            // the catch reports Faulted.
            acquireControl = CustomProtectedInputStream.create(policy, new ByteArrayInputStream(data), data.length, creationCallback);
            token.complete();
            if (succeeded) {
                try {
                    output.flush();
                    return output.toByteArray();
                } finally {
                    output.close();
                }
            }
        }
        catch (Exception e) {
            token.release();
            e.printStackTrace();
            postStatus(new StatusEvent(PolicyController.State.Faulted, e.getMessage(), true));

        }

        return null;
    }

    /**
     * Decrypts a protected file into an output file after the email step and sets userPolicy from
     * the file. It tells completionHandler true with the policy bytes, or false.
     */
    public void decryptFile(final FileInputStream input, final FileOutputStream output, final String email,
                            final ResultCallback<Integer, Void, Void> completionHandler) {
        // The email argument only goes to setEmail; the email used for the SDK call comes from the
        // stored email or the email screen.
        setEmail(email);

        final OperationToken token = new OperationToken();
        token.start();

        final CompletionCallback<String> completion = new CompletionCallback<String>() {
            public void onSuccess(String emailValue) {
                handleEmail(emailValue);
            }

            public void onCancel() {
                postStatus(new StatusEvent(State.Cancelled, context.getString(R.string.email_activity_cancelled), false));
                token.release();
            }

            public void handleEmail(final String emailValue) {
                postStatus(new StatusEvent(State.Completed, context.getString(R.string.email_id_was_recieved), false));

                try {
                    // Same consent handling as in acquireUserPolicy, again with request code 4.
                    com.microsoft.rightsmanagement.ConsentCallback consentCallback = new ConsentCallback() {
                        public void consents(Collection<Consent> consents, final ConsentCompletionCallback consentCompletionCallback) {
                            CompletionCallback<Collection<Consent>> completion = new CompletionCallback<Collection<Consent>>() {
                                public void onSuccess(Collection<Consent> value) {
                                    handleConsents(value);
                                }

                                public void onCancel() {
                                    token.release();
                                    postStatus(new StatusEvent(
                                            State.Cancelled,
                                            context.getString(R.string.consent_activity_was_cancelled),
                                            false));
                                }

                                public void handleConsents(Collection<Consent> consents) {
                                    try {
                                        consentCompletionCallback.submitConsentsWithConsentResults(consents);

                                    } catch (ProtectionException e) {
                                        token.release();
                                        postStatus(new StatusEvent(PolicyController.State.Faulted, e.getMessage(), true));
                                    }
                                }
                            };

                            ConsentActivity.show(4, viewCtrl.getAttachedActivity(), consents, completion);
                        }
                    };




                    final CreationCallback<ProtectedFileInputStream> creationCallback = new CreationCallback<ProtectedFileInputStream>() {

                        public void onSuccess(final ProtectedFileInputStream value) {
                            handleStream(value);
                        }

                        public Context getContext() {
                            return context;
                        }

                        public void onCancel() {
                            postStatus(new StatusEvent(
                                    State.Cancelled,
                                    context.getString(R.string.protected_fileInputStream_creation_was_cancelled),
                                    true));

                            token.release();

                            if (null != completionHandler) {
                                // The handler's first argument reports success; failures pass null
                                // for the other three.
                                completionHandler.onResult(false, null, null, null);
                            }
                        }

                        public void onFailure(ProtectionException e) {
                            postStatus(new StatusEvent(PolicyController.State.Faulted, e.getMessage(), true));
                            token.release();

                            if (null != completionHandler) {
                                completionHandler.onResult(false, null, null, null);
                            }
                        }

                        // Runs once the SDK has opened the protected input: takes the policy from
                        // the stream, updates the cache and the saved email as acquireUserPolicy
                        // does, then copies the plaintext out.
                        public void handleStream(final ProtectedFileInputStream value) {
                            try {
                                setEmail(email);
                                userPolicy = value.getUserPolicy();
                                userEmail = userPolicy.getIssuedTo();
                                try {
                                    getPolicyHelper().store(emailValue, userEmail);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                emailStore.saveEmail(userEmail);

                                // 16 KiB chunks; for example, 40,000 bytes read in full chunks
                                // arrive as 16384, 16384 and 7232.
                                final byte[] bytes = new byte[16 * 1024];
                                int read;
                                while ((read = value.read(bytes, 0, bytes.length)) != -1) {
                                    output.write(bytes, 0, read);
                                }
                                output.flush();
                                // On success both the caller's output and the protected stream are
                                // closed here, before the Completed event.
                                output.close();
                                value.close();

                                postStatus(new StatusEvent(
                                        PolicyController.State.Completed,
                                        context.getString(R.string.content_was_consumed),
                                        true,
                                        ProtectionMode.Decrypted));

                                if (null != completionHandler) {
                                    // The second argument is the value of TextUtils2.policyBytes
                                    // for the policy just taken from the file.
                                    completionHandler.onResult(true, TextUtils2.policyBytes(userPolicy), null, null);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                postStatus(new StatusEvent(PolicyController.State.Faulted, e.getMessage(), true));

                                if (null != completionHandler) {
                                    completionHandler.onResult(false, null, null, null);
                                }
                            }

                            // Released after the handler has been told, on both success and
                            // failure.
                            token.release();
                        }
                    };

                    // Unlike the email step's Starting event, this one notifies the user while the
                    // file is being opened.
                    postStatus(new StatusEvent(PolicyController.State.Starting, context.getString(R.string.rv_sign_waiting), true));

                    // Same argument order as UserPolicy.acquire, with the file stream in place of
                    // policy bytes; the outcome arrives in creationCallback.
                    ProtectedFileInputStream.create(
                            input,
                            emailValue,
                            getPolicyHelper(),
                            consentCallback,
                            0,
                            creationCallback);
                }
                catch (Exception e) {
                    e.printStackTrace();
                    postStatus(new StatusEvent(PolicyController.State.Faulted, e.getMessage(), true));
                    token.release();

                    if (null != completionHandler) {
                        completionHandler.onResult(false, null, null, null);
                    }
                }
            }
        };

        // Same email decision as in acquireUserPolicy: when the stored email is empty the screen
        // is shown, otherwise the completion runs at once.
        userEmail = emailStore.loadEmail();
        if (TextUtils2.isEmpty(userEmail)) {
            postStatus(new StatusEvent(State.Starting, context.getString(R.string.getting_user_email_id), false));

            try {
                final Activity activity = viewCtrl.getAttachedActivity();
                EmailActivity.show(1, activity, completion, emailStore.loadEmail());
                token.complete();

            } catch (Exception e) {
                e.printStackTrace();
                postStatus(new StatusEvent(State.Faulted, e.getMessage(), true));
            }
        }
        else {
            completion.onSuccess(userEmail);
            token.complete();
        }
    }

    /**
     * Encrypts with the current userPolicy; when there is none, the copy is wrapped in a Runnable
     * and handed to ensureEmailThen instead of running now.
     */
    public void encryptFile(
            final FileInputStream input,
            final FileOutputStream output,
            final ResultCallback<Void, Void, Void> completionHandler) {

        if (null == userPolicy) {
            ensureEmailThen(false, new Runnable() {
                public void run() {
                    encryptStream(input, output, completionHandler);
                }
            });
        }
        else {
            encryptStream(input, output, completionHandler);
        }
    }

    /**
     * Copies a plain input into a protected output under userPolicy and reports the outcome to
     * completionHandler.
     */
    private void encryptStream(
            final InputStream input,
            final OutputStream output,
            final ResultCallback<Void, Void, Void> completionHandler){

        final OperationToken token = new OperationToken();
        token.start();

        final CreationCallback<ProtectedFileOutputStream> creationCallback = new CreationCallback<ProtectedFileOutputStream>() {
            public void onSuccess(final ProtectedFileOutputStream value) {
                handleStream(value);
            }

            public Context getContext() {
                return context;
            }

            public void onCancel() {
                postStatus(new StatusEvent(
                        State.Cancelled,
                        context.getString(R.string.protected_fileoutputStream_creation_was_cancelled),
                        true));

                token.release();

                if (null != completionHandler) {
                    completionHandler.onResult(false, null, null, null);
                }
            }

            public void onFailure(ProtectionException e) {
                postStatus(new StatusEvent(PolicyController.State.Faulted, e.getMessage(), true));
                token.release();

                if (null != completionHandler) {
                    completionHandler.onResult(false, null, null, null);
                }
            }

            public void handleStream(final ProtectedFileOutputStream value) {
                try {
                    final byte[] bytes = new byte[16 * 1024];
                    int read;
                    // 16 KiB chunks, the same size as the copy loop in decryptFile.
                    while ((read = input.read(bytes, 0, bytes.length)) != -1) {
                        value.write(bytes, 0, read);
                    }

                    // The plain input is closed before the protected stream is flushed and closed.
                    input.close();
                    value.flush();
                    value.close();;

                    postStatus(new StatusEvent(
                            PolicyController.State.Completed,
                            context.getString(R.string.content_protected),
                            true,
                            ProtectionMode.Encrypted));

                    if (null != completionHandler) {
                        completionHandler.onResult(true, null, null, null);
                    }
                } catch (Exception e) {
                    // A copy failure posts no status event; only completionHandler hears of it,
                    // with false.
                    e.printStackTrace();

                    if (null != completionHandler) {
                        completionHandler.onResult(false, null, null, null);
                    }
                }

                token.release();
            }
        };

        try {
            // The extension argument is .pdf, and userPolicy is read at this moment, so the policy
            // current at creation is the one applied.
            acquireControl = ProtectedFileOutputStream.create(output, userPolicy, ".pdf", creationCallback);

            token.complete();
        }
        catch (Exception e) {
            // A failure to start creation reaches both the listener and completionHandler.
            postStatus(new StatusEvent(PolicyController.State.Faulted, e.getMessage(), true));
            if (null != completionHandler) {
                completionHandler.onResult(false, null, null, null);
            }
        }
    }

    /**
     * Receives StatusEvent objects; postStatus calls it on the main thread.
     */
    public static interface StatusListener {
        void onStatus(StatusEvent status);
    }

    /**
     * Carries one status change: its state, message, whether postStatus should deliver it, and the
     * protection direction.
     */
    public static class StatusEvent {
        private boolean notifyUser;
        private String message;
        private PolicyController.State state;
        private PolicyController.ProtectionMode protection;

        /**
         * Defaults protection to None; only the Completed events of decryptFile and encryptStream
         * use the four-argument form.
         */
        StatusEvent(PolicyController.State state, String message, boolean notifyUser) {
            this(state, message, notifyUser, PolicyController.ProtectionMode.None);
        }

        StatusEvent(PolicyController.State state, String message, boolean notifyUser, PolicyController.ProtectionMode protection) {
            this.message = message;
            this.state = state;
            this.notifyUser = notifyUser;
            this.protection = protection;
        }

        public String getMessage() {
            return message;
        }

        public PolicyController.ProtectionMode getProtection() {
            return protection;
        }

        public PolicyController.State getState() {
            return state;
        }
    }
}
