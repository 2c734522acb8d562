/*
 * Runs the account flows of the kiosk (link, lookup then link or create, create, unlink, password
 * reset) on top of the KioskKitController kept in _kkController. Each flow locks touch with
 * TouchLocker, sends a request, and unlocks in the matching callback. The exceptions are chained
 * steps: after a lookup or a creation, touch stays locked until the final link answer. The email,
 * password and mail-format flag are stored in fields, so the steps of a flow (lookup, optional
 * confirm dialog, create, link) can reuse them. Results are passed to every registered
 * AccountControllerListener.
 */
package com.ralvavan.dp.kioskwidgets.account;

import android.content.Context;

import com.ralvavan.dp.connection.UserData;
import com.ralvavan.dp.connection.error.ConnectionErrorFactory;
import com.ralvavan.dp.connection.listener.account.OnResetPasswordListener;
import com.ralvavan.dp.connection.model.Account;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskkit.listener.KioskKitConnectionListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitUpdateUserRightsListener;
import com.ralvavan.dp.kioskwidgets.kiosk.KioskController;
import com.ralvavan.dp.kioskwidgets.kiosk.KioskDialogListener;
import com.ralvavan.dp.kioskwidgets.utils.TouchLocker;
import com.ralvavan.kiosk.R;
import com.ralvavan.tasks.Task;
import com.ralvavan.tasks.TasksManagerProxy;
import com.ralvavan.utils.DialogUtils;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class AccountController extends KioskController implements AccountActionListener, KioskKitConnectionListener, AccountControllerInterface {

	/**
	 * Login
	 */
	protected String _email;

	/**
	 * Password
	 */
	protected String _password;

    /**
     * Stored by the link and create entry points. It is read when the create-confirmation dialog
     * sends its request.
     */
    protected boolean _checkMailFormat;

    /**
     * Copy-on-write, so the perform methods iterate over a snapshot and a listener may add or
     * remove itself during a callback.
     */
    protected CopyOnWriteArrayList<AccountControllerListener> _accountLayoutlistener = new CopyOnWriteArrayList<AccountControllerListener>();

	/**
	 * The default constructor
	 */
	public AccountController(Context context) {
		super(context);
		// Registered at construction so results of requests reach this controller. onPause removes
		// it and onResume adds it back.
		_kkController.addKioskKitConnectionListener(this);
	}

	/**
	 * Initialize the widget
	 * @param accountListener
	 * @param dialogListener
	 */
	public void initialize(AccountControllerListener accountListener, KioskDialogListener dialogListener) {
		addAccountControllerListener(accountListener);
		setKioskDialogListener(dialogListener);
	}

	@Override
	public void addAccountControllerListener(AccountControllerListener listener) {
		// Gives the listener a way back to this controller, so it can send link and unlink actions
		// through onLinkAccount and onUnlinkAccount.
		if (listener != null)
			listener.addAccountActionListener(this);
		// A listener already present is not added twice. A null listener can still be added, and
		// the perform methods skip null entries.
		if (!_accountLayoutlistener.contains(listener))
			_accountLayoutlistener.add(listener);
	}

	@Override
	public void removeAccountControllerListener(AccountControllerListener listener) {
		// Passing null takes this controller off the listener before the listener is dropped.
		if (listener != null)
			listener.addAccountActionListener(null);
		_accountLayoutlistener.remove(listener);
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onStop() {
	}

	@Override
	public void onPause() {
		_kkController.removeKioskKitConnectionListener(this);
	}

	@Override
	public void onResume() {
		_kkController.addKioskKitConnectionListener(this);
	}

    @Override
    public void linkDeviceWithUser(String login, String password) {
        // Keeps the mail-format flag false when the caller does not give one.
        linkDeviceWithUser(login, password, false);
    }

    /**
	 * Link device with user
	 *
	 * @param login (Email/ social login token/...)
	 * @param password
	 * @param checkMailFormat
	 */
	@Override
	public void linkDeviceWithUser(String login, String password, boolean checkMailFormat) {
        // Touch stays locked until onAccountLinked reports the result.
        TouchLocker.getInstance().lock();
        _email = login;
		_password = password;
        _checkMailFormat = checkMailFormat;
		_kkController.linkDeviceWithUser(_email, _password);
	}

	/**
	 * Look up the user account, then link it or create it
	 *
	 * @param login (Email/ social login token/...)
	 * @param password
	 * @param checkMailFormat
	 */
	@Override
	public void linkOrCreateAccount(String login, String password, boolean checkMailFormat) {
        TouchLocker.getInstance().lock();
		_email = login;
		_password = password;
        _checkMailFormat = checkMailFormat;
		// The answer to the lookup is acted on only in the onAccountFounded overload that takes
		// just a boolean, which either links or asks to create. The overload that also takes an
		// error does nothing here.
		_kkController.lookUpUserAccount(_email);
	}

	@Override
	public void resetPassword(String login, final OnResetPasswordListener listener) {
        TouchLocker.getInstance().lock();
		// The caller's listener is wrapped so touch is unlocked before the result is forwarded.
		// The listener is called without a null check.
		_kkController.resetUserPassword(login, new OnResetPasswordListener() {
			@Override
			public void onResetPassword(ConnectionError error) {
				TouchLocker.getInstance().unlock();
				listener.onResetPassword(error);
			}
		});
	}

    @Override
    public void requestUpdateUserRights(KioskKitUpdateUserRightsListener listener) {
        _kkController.requestUpdateUserRights(listener);
    }

    /**
	 * Prompt unlink
	 */
	@Override
	public void promptUnlink() {
		// No lock is taken here. A "no" answer or a cancel still unlocks and reports an unlink
		// with UserCancelNoError, so listeners learn the flow ended.
		performShowInfoDialog(android.R.drawable.ic_dialog_alert, _context.getResources().getString(R.string.account), _context.getResources().getString(
				R.string.do_you_want_to_unlink_this_device_from_this_account__), new DialogUtils.SimpleQuestionListener() {

			@Override
			public void dialogResponse(boolean response, Object data) {
				if (response) {
					unlinkDeviceWithUser();
				} else {
                    TouchLocker.getInstance().unlock();
                    performAccountUnlinked(ConnectionErrorFactory.getInstance(_context).getError(ConnectionError.ConnectionErrorType.UserCancelNoError));
				}
			}

			@Override
			public void dialogCancelled(Object data) {
                TouchLocker.getInstance().unlock();
                performAccountUnlinked(ConnectionErrorFactory.getInstance(_context).getError(ConnectionError.ConnectionErrorType.UserCancelNoError));
			}
		});
	}
	
	/**
	 * Unlink the current device with his account
	 */
	@Override
    public void unlinkDeviceWithUser() {
        // Pending tasks are cancelled before the unlink request is sent.
        TouchLocker.getInstance().lock();

		// Cancel all the pending tasks
		cancelAllTasks();

		// This one-shot listener is registered before the unlink call, so it cannot miss the
		// answer. On that answer it removes itself and stops the session timer. All its other
		// callbacks are empty.
		_kkController.addKioskKitConnectionListener(new KioskKitConnectionListener()
		{

			@Override
            public void onAccountUnlinked(KioskKitController kioskKitController, ConnectionError error)
			{
				_kkController.removeKioskKitConnectionListener(this);
				// Session data can be absent, so the timer is cancelled only when it exists.
				if (_kkController.getSessionData() != null)
				{
					_kkController.getSessionData().cancelTimer();
				}
			}

			@Override
            public void onAccountFounded(KioskKitController kioskKitController, boolean founded, ConnectionError error) {}

            @Override
            public void onAccountFounded(KioskKitController kioskKitController, boolean founded) {}

			@Override
            public void onAccountLinked(KioskKitController kioskKitController, String login, ConnectionError error) {}

            @Override
            public void onAccountCreated(KioskKitController kioskKitController, ConnectionError error) {}

			@Override
            public void onInformationsGot(KioskKitController kioskKitController, ConnectionError error, Map<String, String> metadatas) {}

			@Override
            public void onForgottenParswordRequestSent(KioskKitController kioskKitController, ConnectionError error) {}

            @Override
            public void onAdvantageNumberTested(KioskKitController kioskKitController, ConnectionError error) {
            }
		});

		// The result also arrives in this controller's own onAccountUnlinked, which notifies
		// listeners and unlocks touch.
		_kkController.unlinkDeviceWithUser();
	}

	/**
	 * Create an account for the current device
	 * 
	 * @param email
	 * @param password
	 * @param checkMailFormat
	 */
	@Override
    public void createAccountWithNoPreviousDialog(final String email, final String password, final boolean checkMailFormat) {
		// Delegates with null metadata.
		createAccountWithNoPreviousDialog(email, password, null, checkMailFormat);
	}
	
	/**
	 * Create an account for the current device
	 * 
	 * @param email
	 * @param password
	 * @param metadatas
	 * @param checkMailFormat
	 */
	@Override
    public void createAccountWithNoPreviousDialog(final String email, final String password, final Map<String, Object> metadatas, final boolean checkMailFormat) {
        _email = email;
		_password = password;
        _checkMailFormat = checkMailFormat;
		// No confirmation dialog and no lock here. onAccountCreated links the device on success,
		// using the stored email and password.
		_kkController.createUserAccount(_email, Account.ConnectionType.AvePublishingType, _password, metadatas, _checkMailFormat);
	}
	
	/**
	 * Create an account for the current device
	 * 
	 */
	private void createAccount() {
		// Reuses the credentials stored by the link or lookup call. onAccountFounded calls it when
		// the lookup finds no account.
		createAccount(_email, _password);
	}

	/**
	 * Create an account for the current device
	 * 
	 * @param email
	 * @param password
	 */
	@Override
    public void createAccount(final String email, final String password) {
		// The email and password arguments are stored so the dialog and the later link use them.
		_email = email;
		_password = password;
		// Asks before creating. Touch stays locked from the lookup until the user answers.
		performShowInfoDialog(android.R.drawable.ic_dialog_alert, _context.getResources().getString(R.string.new_account), _context.getResources().getString(
				R.string.this_account_doest_not_exists__do_you_want_to_create_it_and_link_this_device__), new DialogUtils.SimpleQuestionListener() {

			@Override
			public void dialogResponse(boolean response, Object data) {
				// Uses the stored fields, including the mail-format flag from the earlier call.
				// The result goes to onAccountCreated.
				if (response)
					_kkController.createUserAccount(_email, _password, _checkMailFormat);
				else {
					// A "no" answer and a cancel both end the flow as a failed link, with a null
					// login and UserCancelNoError.
					TouchLocker.getInstance().unlock();
					performAccountLinked(null, ConnectionErrorFactory.getInstance(_context).getError(ConnectionError.ConnectionErrorType.UserCancelNoError));
				}
			}

			@Override
			public void dialogCancelled(Object data) {
				TouchLocker.getInstance().unlock();
				performAccountLinked(null, ConnectionErrorFactory.getInstance(_context).getError(ConnectionError.ConnectionErrorType.UserCancelNoError));
			}
		});
	}

	/**
	 * Set whether the user data is persistent
	 * 
	 * @param persistent
	 */
	@Override
    public void setUserDataPersistent(final boolean persistent) {
		_kkController.setIsUserDataPersistent(persistent);
	}
	
	@Override
    public void onAccountLinked(KioskKitController kioskKitController, String login, ConnectionError error) {
		
		// Listeners get the login only on success. On failure they get null together with the
		// error.
		if (ConnectionError.isSuccess(error)) {
			performAccountLinked(login, error);

		} else {
			performAccountLinked(null, error);
		}
		// Unlocks after listeners have been notified, in both branches.
		TouchLocker.getInstance().unlock();
	}

	@Override
    public void onAccountUnlinked(KioskKitController kioskKitController, ConnectionError error) {
		// Both branches notify with the same error. Only a success clears the stored credentials
		// and resets the mail-format flag to false.
		if (ConnectionError.isSuccess(error)) {
			performAccountUnlinked(error);
			_password = null;
            _email = null;
            _checkMailFormat = false;
        } else {
			performAccountUnlinked(error);
		}
		TouchLocker.getInstance().unlock();
	}
	
	@Override
    public void onAccountCreated(KioskKitController kioskKitController, ConnectionError error) {
		if (ConnectionError.isSuccess(error)) {

			// A new account is linked at once with the stored credentials. Touch stays locked
			// until onAccountLinked.
			_kkController.linkDeviceWithUser(_email, _password);
		} else {

            // A failed creation is reported to listeners as a failed link with a null login.
            TouchLocker.getInstance().unlock();
            performAccountLinked(null, error);
        }
	}

    @Override
    public void onAccountFounded(KioskKitController kioskKitController, boolean founded, ConnectionError error) {

	}

    @Override
	public void onAccountFounded(KioskKitController kioskKitController, boolean accountExists) {

		// An existing account is linked directly. A missing one leads to the create-confirmation
		// dialog. Touch stays locked in both cases.
		if (accountExists) {
			_kkController.linkDeviceWithUser(_email, _password);
		} else {
			
			createAccount();
		}
	}

    @Override
    public void onInformationsGot(final KioskKitController kioskKitController, final ConnectionError error, final Map<String, String> metadatas)
	{

	}

    @Override
    public void onForgottenParswordRequestSent(KioskKitController kioskKitController, ConnectionError error)
	{

	}

    @Override
    public void onAdvantageNumberTested(KioskKitController kioskKitController, ConnectionError error)
	{

	}
	
	public String getAccountName()
	{
        return _kkController.getLinkedLogin();
	}
	
	public String getAccountMetadatas()
	{
        return _kkController.getAccountMetadatas();
	}
	
	
	@Override
    public void onLinkAccount(String password, String login, boolean checkMailFormat) {
		linkDeviceWithUser(login, password, checkMailFormat);
	}
	
	@Override
    public void onUnlinkAccount() {
		promptUnlink();
	}
	
	protected void performAccountLinked(String login, ConnectionError error) {
		// Null entries are skipped, since addAccountControllerListener can store a null listener.
		for (AccountControllerListener listener : _accountLayoutlistener)
			if (listener != null)
				listener.onAccountLinked(login, error);
	}

	protected void performAccountUnlinked(ConnectionError error) {
		for (AccountControllerListener listener : _accountLayoutlistener)
			if (listener != null)
				listener.onAccountUnlinked(error);
	}

	/**
	 * Show an information dial
	 * 
	 * @param iconId
	 * @param title
	 * @param text
	 * @param listener
	 */
	protected void showInfoDialog(int iconId, String title, String text, DialogUtils.SimpleQuestionListener listener) {
		// Yes and No are the two button labels, with the light alert dialog theme. The final
		// argument is null.
		DialogUtils.showSimpleQuestionDial(_context, R.style.ThemeLightAlertDialog, iconId, title, text, _context.getString(R.string.yes), _context.getString(R.string.no), listener, null);
	}

	/**
	 * Indicate if there is a linked account or not 
	 * 
	 * @return true is an account is linked, false if not.
	 */
    public boolean isAccountLinked() {
		return _kkController.isLinked();
	}
	
	/**
	 * Indicate is this device is a tester
	 * 
	 * @return true is is a tester, false if not.
	 */
    public boolean isTester() {
		return _kkController.isTester();
	}

	/**
	 * Cancel all the pending tasks
	 */
	private void cancelAllTasks() {
        TasksManagerProxy tasksManagerProxy = TasksManagerProxy.getInstance(_context);
        // Each task is looked up again by its id. The lookup answers through a callback, where it
        // is cancelled with false.
        Iterator<Task<?, ?, ?>> iterator = tasksManagerProxy.getTasks();
		Task<?, ?, ?> task;
        while (iterator.hasNext()){
			task = iterator.next();
            tasksManagerProxy.find(task.getId(), new TasksManagerProxy.SearchTaskRequestListener() {

                @Override
                public void onTaskRequestReturned(Task<?, ?, ?> task) {
                    // The lookup can return null, for example for a task already gone, so only a
                    // found task is cancelled.
                    if (task != null)
                        task.cancel(false);
                }
            });
        }
	}

    @Override
    public boolean isUserConnected() {
        // Returns the same answer as isAccountLinked.
        return _kkController.isLinked();
    }

    @Override
    public String getUsername() {
        return _kkController.getLinkedLogin();
    }

    @Override
    public String getUserEmail() {
        // Requires user data holding an account, since both calls are chained without null checks.
        return _kkController.getUserData().getAccount().getMail();
    }

    @Override
    public String getCryptedUserId() {
        return _kkController.getUserData().getAccount().getCryptedMail();
    }

    @Override
    public UserData getUserData() {
        return _kkController.getUserData();
    }

    @Override
    public boolean isSamlLoginEnable()
    {
        // True only when identity provider data exists and has a non-null entity id.
        return _kkController.getIdentityProviderData() != null && _kkController.getIdentityProviderData().getEntityId() != null;
    }

}
