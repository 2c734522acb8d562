/*
 * Hosts the account screen, which holds sign in, sign up, reset password and logout panels as
 * children of one ViewFlipper, plus a separate SAML connection view and an offline error view.
 * onCreate reads the account controller and reset-password mode, then onCreateView inflates and
 * wires the layout and picks the child to show from the login state, the arguments and any saved
 * state. Each account view reports back through the AccountListener callbacks, which clear kiosk
 * caches and forward the outcome to the host activity as an OnAccountDialogListener. Listeners are
 * attached while resumed and detached in onPause.
 */
package com.ralvavan.afdptemplatemodule.account;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ViewFlipper;

import com.ralvavan.afdptemplatemodule.ModuleKiosk;
import com.ralvavan.afdptemplatemodule.R;
import com.ralvavan.afdptemplatemodule.account.view.BaseAccountView;
import com.ralvavan.afdptemplatemodule.account.view.LoginView;
import com.ralvavan.afdptemplatemodule.account.view.LogoutView;
import com.ralvavan.afdptemplatemodule.account.view.RegisterView;
import com.ralvavan.afdptemplatemodule.account.view.ResetPasswordView;
import com.ralvavan.afdptemplatemodule.account.view.SamlConnectionView;
import com.ralvavan.afdptemplatemodule.account.view.listener.AccountListener;
import com.ralvavan.afdptemplatemodule.utils.KioskParams;
import com.ralvavan.afdptemplatemodule.webview.WebViewActivity;
import com.ralvavan.crashlytics.CrashlyticsWrapper;
import com.ralvavan.dp.kioskwidgets.account.AccountControllerInterface;
import com.ralvavan.stitch.presentation.view.generic.BaseListNoContentItemView;
import com.ralvavan.stitch.presentation.view.generic.NoContentDto;
import com.ralvavan.utils.Internet;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.LoginEvent;

public class AccountDialogFragment extends Fragment implements AccountListener {

    /**
     * Bundle key under which dismiss() passes the success or custom message to the host's
     * onDismiss.
     */
    public static final String ACCOUNT_DISMISS_MESSAGE = "account_message";

    public static final String ACCOUNT_DIALOG_FRAGMENT_TAG_LOGIN = "ACCOUNT_DIALOG_FRAGMENT_TAG_LOGIN";

    public static final int OPEN_ACCOUNT_VALUE = 0;
    public static final int OPEN_ACCOUNT_CREATION_VALUE = 1;
    public static final int OPEN_SAML_ACCOUNT_VALUE = 1;

    private static final String ARG_USED_AS_FRAGMENT = "ARG_USED_AS_FRAGMENT";
    private static final String ARG_ROOT_VIEW_HEIGHT = "ARG_ROOT_VIEW_HEIGHT";

    /**
     * Bundle key to store the current displayed child ( 0 for signing, 1 for register and 2 for reset password )
     */
    public static final String ARG_SELECTED_INDEX = "ARG_SELECTED_INDEX";

    /** Position of the logout view in the list */
    private static final int LOG_OUT_POSITION = 3;

    /** Position of the sign in view in the list */
    private static final int SIGN_IN_POSITION = 0;

    /** Position of the sign up view in the list */
    private static final int SIGN_UP_POSITION = 1;

    /** Position of the reset password view in the list */
    private static final int RESET_POSITION = 2;

    /**
     * Bundle key to store the current login (from the login view, else from the register view).
     */
    private static final String ARG_CURRENT_LOGIN = "ARG_CURRENT_LOGIN";

    /**
     * Set in onCreate, which runs before onCreateView, so every view-building step can query the
     * login and SAML state.
     */
    protected AccountControllerInterface _accountController;

    /**
     * When true, initInflatedView gives the flipper the force-login background; it comes from the
     * arguments first, or else from saved state.
     */
    protected boolean _usedAsFragment;

    /**
     * Root of the inflated layout; updateError looks up the error and scroll views in it on each
     * call.
     */
    protected View _inflatedView;

    // DISPLAY
    protected ViewFlipper _connectRegisterViewFlipper;

    // INTERNAL LOGIN
    protected LoginView _loginView;

    // OTHERS IDS
    protected LogoutView _logoutView;
    /**
     * Hidden (INVISIBLE, keeping its space) when account creation is off, and disabled while the
     * forward slide animation runs.
     */
    protected View _registerBtn;
    protected View _resetPasswordBtn;
    /**
     * Shown only when SAML login is enabled and the network is up; reset on unlink.
     */
    protected SamlConnectionView _samlConnectionView;

    // REGISTER VIEW
    protected RegisterView _registerView;
    /**
     * Disabled while the backward slide animation runs.
     */
    protected Button _backToSignInFromRegisterBtn;

    // RESET PASSWORD VIEW
    protected View _backToSignInFromResetBtn;

    /**
     * Tapping it only asks the reset password view to display its notification, and only while the
     * fragment is attached to an activity.
     */
    protected View _sendEmailBtn;

    /**
     * Its login field is one of the sources used to prefill the sign in view when returning to it.
     */
    protected ResetPasswordView _resetPasswordView;

    /**
     * Define the mode of the reset password (BY_DEFAULT/BY_URL/NONE).
     */
    protected ResetPasswordMode _resetPasswordMode;

    /**
     * Host activity callback, set in onAttach only if the context implements the interface and
     * cleared in onDetach; while null, every outcome and dismiss message is dropped.
     */
    protected OnAccountDialogListener _accountListener;

    /**
     * Slide animations loaded once in buildAnimations: in-left/out-right go back to sign in,
     * in-right/out-left go forward to register or reset.
     */
    private Animation _inLeft;
    private Animation _outRight;
    private Animation _inRight;
    private Animation _outLeft;

    /**
     * Different mode of the reset password feature.
     */
    public enum ResetPasswordMode {

        /** Disable the reset password feature. */
        none(-1),

        /** Use the default reset password feature. */
        byDefault(0),

        /** Use an URL to reset password. */
        byURL(1);

        /**
         * Numeric id matched by fromId against the value stored in kiosk params.
         */
        int mode;

        ResetPasswordMode(int mode) {
            this.mode = mode;
        }

        /**
         * Linear search over the three constants; for example id 1 returns byURL and id -1 returns
         * none, while any other id, such as 2, throws and so fails onCreate.
         */
        public static ResetPasswordMode fromId(int id) {
            for (ResetPasswordMode mode: ResetPasswordMode.values()) {
                if (mode.mode == id) {
                    return mode;
                }
            }

            // If none found, throw exception
            throw new IllegalArgumentException();
        }
    }

    /**
     * Instantiate a new account dialog.
     * 
     * @param usedAsFragment if true, the view flipper gets the force login background.
     * @return a new account dialog.
     */
    public static AccountDialogFragment newInstance(boolean usedAsFragment) {
        // The flag goes in the arguments so it survives re-creation of the fragment by the
        // framework.
        AccountDialogFragment fragment = new AccountDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(ARG_USED_AS_FRAGMENT, usedAsFragment);
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * Instantiate a new account dialog.
     * 
     * @param usedAsFragment if true, the view flipper gets the force login background.
     * @param rootViewHeight height of the root view, stored in the arguments.
     * @return a new account dialog.
     */
    public static AccountDialogFragment newInstance(boolean usedAsFragment, int rootViewHeight) {
        // Same as the single-argument factory, with the height also placed in the arguments
        // bundle.
        AccountDialogFragment fragment = new AccountDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(ARG_USED_AS_FRAGMENT, usedAsFragment);
        bundle.putInt(ARG_ROOT_VIEW_HEIGHT, rootViewHeight);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must be resolved here, as createBindView and initInflatedView call it to decide which
        // panels are visible.
        _accountController = ModuleKiosk.getInstance().getKioskControllerFactory().getAccountController();
        // Throws IllegalArgumentException if the configured id is not -1, 0 or 1.
        _resetPasswordMode = ResetPasswordMode.fromId(KioskParams.getResetPasswordMode(getContext()));
        // Arguments take priority over saved state; the saved-state value is read only when no
        // argument was given.
        if (getArguments() != null && getArguments().containsKey(ARG_USED_AS_FRAGMENT)) {
            _usedAsFragment = (Boolean) getArguments().get(ARG_USED_AS_FRAGMENT);
        } else if (savedInstanceState != null) {
            _usedAsFragment = savedInstanceState.getBoolean(ARG_USED_AS_FRAGMENT);
        }
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container,
            @Nullable final Bundle savedInstanceState) {
        // Builds the whole view tree itself rather than using the supplied inflater or container.
        createBindView(savedInstanceState);
        // Keeps the soft keyboard hidden when the screen first opens.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        return _inflatedView;
    }

    /**
     * Creates the view binding. Display the correct child to show in the view flipper.
     *
     * @param savedInstanceState saved instance state to restore some information (currently displayed view)
     */
    private void createBindView(Bundle savedInstanceState) {
        // Must run first: buildFlipViews and the rest of this method use the views that this call
        // looks up.
        initInflatedView();
        buildFlipViews();

        int currentDisplayedChild;
        // Only a signed-out user without SAML gets one of the sign in, register or reset panels;
        // otherwise the logout panel at index 3 is chosen.
        if (_accountController.isUserConnected() == false && !_accountController.isSamlLoginEnable()) {
            // getInt returns 0 when the key is absent, so a missing index falls back to sign in;
            // negative values are clamped to 0 below.
            currentDisplayedChild = (getArguments() != null) ? getArguments().getInt(ARG_SELECTED_INDEX) : -1;
            if (currentDisplayedChild < 0) {
                currentDisplayedChild = 0;
            }

            // Restore state if present
            if (savedInstanceState != null) {
                // A saved index overrides the argument one, keeping the panel that was showing
                // before rotation or process death.
                currentDisplayedChild =
                        savedInstanceState.getInt(ARG_SELECTED_INDEX, currentDisplayedChild);

                // The saved login prefills only the sign in (0) or register (1) panel; the reset
                // panel (2) gets no restored login.
                String currentLogin = savedInstanceState.getString(ARG_CURRENT_LOGIN, "");
                if (!TextUtils.isEmpty(currentLogin)) {
                    if (currentDisplayedChild == SIGN_IN_POSITION) {
                        _loginView.setLogin(currentLogin);
                    } else if (currentDisplayedChild == SIGN_UP_POSITION) {
                        _registerView.setLogin(currentLogin);
                    }
                }
            }
        } else {
            // Connected or SAML login enabled, show logout view
            currentDisplayedChild = LOG_OUT_POSITION;
        }

        // The offline check runs only for the form panels, swapping the scroll view for the
        // no-content view when there is no connection.
        if (currentDisplayedChild != LOG_OUT_POSITION) {
            updateError(!Internet.checkInternetConnection(getContext()));
        }

        // With SAML enabled, the SAML view is refreshed and the offline state is applied
        // regardless of which child is chosen.
        if (_accountController.isSamlLoginEnable()) {
            _samlConnectionView.refreshUI();
            updateError(!Internet.checkInternetConnection(getContext()));
        }

        if (currentDisplayedChild != LOG_OUT_POSITION) {
            updateError(!Internet.checkInternetConnection(getContext()));
        }
        _connectRegisterViewFlipper.setDisplayedChild(currentDisplayedChild);

        // Lets the flipper size itself to the displayed child only, rather than to the largest of
        // the panels.
        _connectRegisterViewFlipper.setMeasureAllChildren(false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so onCreate can recover the flag when no argument carries it.
        outState.putBoolean(ARG_USED_AS_FRAGMENT, _usedAsFragment);
        // Index 0 to 3 of the displayed child, read back by createBindView on re-creation.
        outState.putInt(ARG_SELECTED_INDEX, _connectRegisterViewFlipper.getDisplayedChild());

        // Prefers the sign in login and falls back to the register login; an empty value is not
        // stored, so restore then sees the "" default and sets nothing.
        String currentLogin = _loginView.getLogin();
        if (TextUtils.isEmpty(currentLogin)) {
            currentLogin = _registerView.getLogin();
        }

        if (!TextUtils.isEmpty(currentLogin)) {
            outState.putString(ARG_CURRENT_LOGIN, currentLogin);
        }
    }

    private View initInflatedView() {
        // Inflated with no parent, so root layout parameters from the XML are not applied until
        // the view is attached.
        _inflatedView = getActivity().getLayoutInflater().inflate(R.layout.account_dialog_fragment, null);

        _connectRegisterViewFlipper = (ViewFlipper)_inflatedView.findViewById(R.id.viewFlipper);

        _loginView = (LoginView)_inflatedView.findViewById(R.id.loginView);
        _registerBtn = _inflatedView.findViewById(R.id.registerBtn);
        _resetPasswordBtn = _inflatedView.findViewById(R.id.forgotPassword);

        _samlConnectionView = (SamlConnectionView)_inflatedView.findViewById(R.id.samlConnectionView);

        _registerView = (RegisterView)_inflatedView.findViewById(R.id.registerView);
        _backToSignInFromRegisterBtn = (Button)_inflatedView.findViewById(R.id.backButtonFromRegister);

        _resetPasswordView = (ResetPasswordView)_inflatedView.findViewById(R.id.resetPasswordView);
        _backToSignInFromResetBtn = _inflatedView.findViewById(R.id.backButtonFromReset);

        _sendEmailBtn = _inflatedView.findViewById(R.id.sendEmail);

        _logoutView = (LogoutView)_inflatedView.findViewById(R.id.logoutView);

        // Attaches this fragment as listener on every account view; onResume attaches them again
        // after onPause removed them.
        addAccountViewListeners();
            // The force-login background uses setBackground from API 16 onward and the older
            // setBackgroundDrawable below it.
            if (_usedAsFragment) {
                Drawable background = ContextCompat.getDrawable(getContext(), R.drawable.account_force_login_viewflipper_background);
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    _connectRegisterViewFlipper.setBackground(background);
                } else {
                    _connectRegisterViewFlipper.setBackgroundDrawable(background);
                }
            }

        // For a signed-out user, SAML mode hides the flipper entirely, and the SAML view appears
        // only if there is also a network; for example SAML on but offline leaves both hidden. A
        // connected user keeps the layout's default visibility.
        if(!_accountController.isUserConnected()) {
            boolean isNetworkConnected = Internet.checkInternetConnection(getContext());
            boolean isSamlLoginEnabled = _accountController.isSamlLoginEnable();

            _connectRegisterViewFlipper.setVisibility(isSamlLoginEnabled ? View.GONE : View.VISIBLE);
            _samlConnectionView.setVisibility(isSamlLoginEnabled && isNetworkConnected ? View.VISIBLE : View.GONE);
        }

        return _inflatedView;
    }

    /**
     * true shows the no-content view with an empty model and hides the scroll view; false does the
     * reverse.
     */
    private void updateError(boolean hasError) {
        BaseListNoContentItemView errorView = (BaseListNoContentItemView) _inflatedView.findViewById(R.id.account_no_content);
        errorView.updateModel(new NoContentDto()); //TODO : view model
        errorView.setVisibility(hasError?View.VISIBLE:View.GONE);
        _inflatedView.findViewById(R.id.scrollView).setVisibility(hasError?View.GONE:View.VISIBLE);
    }

    /**
     * Builds views which permit the user to do action on the view flipper when the register button is tapped.
     */
    private void buildFlipViews() {
        // Account creation off hides the register button; on, a tap opens the in-app register
        // panel when the create-account URL resource is empty, or else a web view on that URL.
        if (!KioskParams.canCreateAccount(getContext())) {
            _registerBtn.setVisibility(View.INVISIBLE);
        } else {
            _registerBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (TextUtils.isEmpty(getContext().getResources().getString(R.string.afsmt_create_account_url))) {
                        showRegisterView();
                    } else {
                        openCreateAccountWebView();
                    }
                }
            });
        }

        // Both back buttons share the same behaviour: slide back to sign in and carry a login
        // over.
        _backToSignInFromRegisterBtn.setOnClickListener(onBackToSignIn());
        _backToSignInFromResetBtn.setOnClickListener(onBackToSignIn());

        // The mode only decides whether the button is shown; on tap, the choice between web view
        // and in-app panel comes from canResetPasswordByURL.
        if (_resetPasswordMode.equals(ResetPasswordMode.none)) {
            _resetPasswordBtn.setVisibility(View.GONE);
        } else {
            _resetPasswordBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (KioskParams.canResetPasswordByURL(getContext())) {
                        openResetPasswordWebView();
                    } else {
                        showResetPasswordView();
                    }
                }
            });
        }

        _sendEmailBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    _resetPasswordView.displayNotification();
                }
            }
        });

        // Loaded after the listeners are set; the show methods below need these animations, so no
        // flip can happen before this runs.
        buildAnimations();
    }

    /**
     * On back to sing in onClickListener.
     * @return the Onclick listener
     */
    private View.OnClickListener onBackToSignIn() {
        // A new listener instance is created for each call.
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showStandardConnectView();
            }
        };
    }

    /**
     * Build views animations.
     */
    private void buildAnimations() {
        // getActivity() is non-null here because this runs from onCreateView.
        _inLeft = AnimationUtils.loadAnimation(getActivity(), R.anim.swipe_in_left);
        _outRight = AnimationUtils.loadAnimation(getActivity(), R.anim.swipe_out_right);
        _inRight = AnimationUtils.loadAnimation(getActivity(), R.anim.swipe_in_right);
        _outLeft = AnimationUtils.loadAnimation(getActivity(), R.anim.swipe_out_left);

        // While the backward slide runs, the register panel's back button is disabled so it cannot
        // be tapped mid-animation.
        _inLeft.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                _backToSignInFromRegisterBtn.setEnabled(false);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                _backToSignInFromRegisterBtn.setEnabled(true);
            }
        });

        // While the forward slide runs, the register button is disabled, and it is enabled again
        // when the slide ends.
        _inRight.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                _registerBtn.setEnabled(false);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                _registerBtn.setEnabled(true);
            }
        });
    }

    /**
     * Change view for signing, change view animation then set fields if any.
     */
    private void showStandardConnectView() {
        // UPDATE VIEW
        _connectRegisterViewFlipper.setInAnimation(_inLeft);
        // Animations are set before setDisplayedChild so this flip slides back to the left.
        _connectRegisterViewFlipper.setOutAnimation(_outRight);
        _connectRegisterViewFlipper.setDisplayedChild(SIGN_IN_POSITION);

        // Carries the typed login back: the register panel's value wins if non-empty, else the
        // reset panel's value, which may itself be empty.
        String login = "";
        if (!TextUtils.isEmpty(_registerView.getLogin())) {
            login = _registerView.getLogin();
        } else {
            login = _resetPasswordView.getLogin();
        }

        // UPDATE VIEWS
        refreshAllViews(_loginView, login);
        _loginView.setLogin(login);
    }

    /**
     * Change view for register, change view animation then set fields if any.
     */
    private void showRegisterView() {
        // UPDATE VIEW
        _connectRegisterViewFlipper.setInAnimation(_inRight);
        // Forward slide to the register panel, prefilled with whatever was typed on the sign in
        // panel.
        _connectRegisterViewFlipper.setOutAnimation(_outLeft);
        _connectRegisterViewFlipper.setDisplayedChild(SIGN_UP_POSITION);

        String login = _loginView.getLogin();

        // UPDATE VIEWS
        refreshAllViews(_registerView, login);
        _registerView.setLogin(login);
    }

    /**
     * Change view for reset password, change view animation then set fields if any.
     */
    private void showResetPasswordView() {
        // Skips the flip, and so the animation, when the reset panel is already showing; the login
        // is still refreshed from the sign in panel.
        if (_connectRegisterViewFlipper.getDisplayedChild() != RESET_POSITION) {
            // UPDATE VIEW
            _connectRegisterViewFlipper.setInAnimation(_inRight);
            _connectRegisterViewFlipper.setOutAnimation(_outLeft);
            _connectRegisterViewFlipper.setDisplayedChild(RESET_POSITION);
        }

        String login = _loginView.getLogin();

        // UPDATE VIEWS
        refreshAllViews(_resetPasswordView, login);
        _resetPasswordView.setLogin(login);
    }

    /**
     * Refresh all view and setting login field
     *
     * @param view the view to show
     * @param login login to set
     */
    private void refreshAllViews(BaseAccountView view, String login) {
        // Every form panel refreshes its UI, not just the target, before the target receives the
        // login.
        _loginView.refreshUI();
        _registerView.refreshUI();
        _resetPasswordView.refreshUI();
        view.setLogin(login);
    }

    @Override
    public void onPause() {
        // Listeners are detached before the superclass call, so view callbacks do not reach the
        // fragment while it is paused.
        removeListeners();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-attaches the listeners removed in onPause, then reports the "account" screen to
        // analytics on each resume.
        addAccountViewListeners();
        ModuleKiosk.getInstance().getKioskControllerFactory().getAnalyticsController().sendView("account");
    }

    /**
     * Remove accounts views listeners.
     */
    private void removeListeners() {
        // Clears the listener on each of the five account views.
        _logoutView.setAccountListener(null);
        _loginView.setAccountListener(null);
        _samlConnectionView.setAccountListener(null);
        _registerView.setAccountListener(null);
        _resetPasswordView.setAccountListener(null);
        _logoutView.setAccountListener(null);
    }

    /**
     * Add account view listeners.
     */
    private void addAccountViewListeners() {
        _loginView.setAccountListener(this);
        _samlConnectionView.setAccountListener(this);
        _registerView.setAccountListener(this);
        _resetPasswordView.setAccountListener(this);
        _logoutView.setAccountListener(this);
    }

    @Override
    public void onAccountLinked() {

        // The same four caches (issues, title requests and queries, subscriptions) are cleared on
        // both link and unlink, since the content they hold depends on the account.
        ModuleKiosk.getInstance().getKioskKitManagerFactory().getIssueManager().invalidateCaches();
        ModuleKiosk.getInstance().getKioskKitServiceFactory().getTitleService().invalidateRequestCache();
        ModuleKiosk.getInstance().getKioskKitServiceFactory().getTitleService().invalidateQueriesCache();
        ModuleKiosk.getInstance().getKioskKitServiceFactory().getSubscriptionService().invalidateCaches();

        // The host gets the success message first through onDismiss, then the linked callback.
        dismiss(getResources().getString(R.string.login_successfully));

        if (_accountListener != null) {
            _accountListener.onAccountLinked();
        }

        // Analytics logging is best effort; an IllegalStateException from it is swallowed so the
        // login flow is unaffected.
        try {
            Answers.getInstance().logLogin(new LoginEvent().putMethod("onAccountLinked"));
        } catch (IllegalStateException e) {
            //do nothing
        }

    }

    @Override
    public void onAccountUnlinked() {
        // A null message makes the two-argument overload fall back to the standard logout text.
        onAccountUnlinked(getContext(), null);
        try {
            Answers.getInstance().logLogin(new LoginEvent().putMethod("onAccountUnlinked"));
        } catch(Exception e) {
            //do nothing
        }
    }

    @Override
    public void onAccountUnlinked(Context context, String message) {

        ModuleKiosk.getInstance().getKioskKitManagerFactory().getIssueManager().invalidateCaches();
        ModuleKiosk.getInstance().getKioskKitServiceFactory().getTitleService().invalidateRequestCache();
        ModuleKiosk.getInstance().getKioskKitServiceFactory().getTitleService().invalidateQueriesCache();
        ModuleKiosk.getInstance().getKioskKitServiceFactory().getSubscriptionService().invalidateCaches();

        // The SAML view is reset so it no longer shows the previous session.
        if(_samlConnectionView != null) {
            _samlConnectionView.reset();
        }

        // An empty or null message is replaced by the default logout string; a non-empty one, for
        // example a server reason, is passed on unchanged.
        dismiss(TextUtils.isEmpty(message) ? getResources().getString(R.string.logout_successfully) : message);

        if (_accountListener != null) {
            _accountListener.onAccountUnlinked();
        }

    }

    @Override
    public void onAccountCreated() {
        // Account creation reuses the sign-in success message, and no caches are cleared here.
        dismiss(getResources().getString(R.string.sign_in_successfully));

        if (_accountListener != null) {
            _accountListener.onAccountCreated();
        }

        try {
            Answers.getInstance().logLogin(new LoginEvent().putMethod("onAccountCreated"));
        } catch(Exception e) {
            //do nothing
        }

    }

    /**
     * Dismiss account dialog.
     */
    private void dismiss(String message) {
        // Only notifies the host; removing or hiding this fragment is left to the onDismiss
        // implementation.
        Bundle bundle = new Bundle();
        bundle.putString(ACCOUNT_DISMISS_MESSAGE, message);
        if(_accountListener != null) {
            _accountListener.onDismiss(bundle);
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any host not implementing the interface still works, but it receives no callbacks.
        if(context instanceof OnAccountDialogListener) {
            _accountListener = (OnAccountDialogListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        _accountListener = null;
    }

    /**
     * Open a web view to create an account.
     */
    private void openCreateAccountWebView() {
        String createAccountWebViewLink = getContext().getResources().getString(R.string.afsmt_create_account_url);

        // Both web view openers do nothing if their URL resource is empty and pass the URL to
        // WebViewActivity under the "ARG_URL" extra.
        if (!TextUtils.isEmpty(createAccountWebViewLink)) {
            Intent webViewIntent = new Intent(getContext(), WebViewActivity.class);
            webViewIntent.putExtra("ARG_URL", createAccountWebViewLink);
            getContext().startActivity(webViewIntent);
        }
    }

    /**
     * Open a web view to reset account password.
     */
    private void openResetPasswordWebView() {
        String resetPasswordWebViewLink = getResources().getString(R.string.afsmt_forgot_password_url);

        if (!TextUtils.isEmpty(resetPasswordWebViewLink)) {
            Intent webViewIntent = new Intent(getContext(), WebViewActivity.class);
            webViewIntent.putExtra("ARG_URL", resetPasswordWebViewLink);
            getContext().startActivity(webViewIntent);
        }
    }

    @Override
    public void onDisplayMessageToLoginView(String message, boolean isErrorMode) {
        // UPDATE VIEW
        showStandardConnectView();
        // The sign in panel is shown first so the message appears on the visible panel; the text
        // is also logged to the crash reporter.
        _loginView.displayMessage(message, isErrorMode);
        CrashlyticsWrapper.log(message);
    }


    /**
     * Callback for current account dialog events.
     */
    public interface OnAccountDialogListener {

        /**
         * Triggered when the user is signed.
         */
        void onAccountLinked();

        /**
         * Triggered when the user is signed out.
         */
        void onAccountUnlinked();

        /**
         * Triggered when the user has create an account.
         */
        void onAccountCreated();

        /**
         * Triggered when the dialog is dismiss.
         * @param data data stored in the bundle
         */
        void onDismiss(@Nullable Bundle data);
    }



}
