/*
 * A launch screen that waits for the kiosk controller to finish initializing and then routes the
 * user to one of three places. It can open the home screen after a minimum splash delay, show an
 * inline login form when a user connection is required or the session has expired, or pass a
 * shared-content deep link to the kiosk's deep-link handler. onCreate records the start time,
 * creates the UI handler, registers the foreground callbacks once per Application, and calls
 * initialize, which prepares deep linking and the layout. onResume re-checks whether the kiosk is
 * ready and registers the network receiver, which onPause unregisters. The login callbacks and the
 * skip button reach startHomeActivity, which loads the language configuration and then launches
 * the next screen through startActivity(Class).
 */
package com.ralvavan.afdptemplatemodule.splashscreen;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.percent.PercentRelativeLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.app.ForegroundLifecycleCallbacks;
import com.ralvavan.afdptemplatemodule.ModuleKiosk;
import com.ralvavan.afdptemplatemodule.R;
import com.ralvavan.afdptemplatemodule.account.AccountDialogFragment;
import com.ralvavan.afdptemplatemodule.activities.HomeKioskActivity;
import com.ralvavan.afdptemplatemodule.splashscreen.controller.SplashScreenModuleController;
import com.ralvavan.afdptemplatemodule.tracking.ModuleTrackingImpl;
import com.ralvavan.afdptemplatemodule.utils.KioskParams;
import com.ralvavan.afdptemplatemodule.utils.deeplink.ModuleDeepLinkHandler;
import com.ralvavan.analyticsmanagerlibrary.DefaultAnalyticsEvent;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskwidgets.application.configuration.language.LanguagesManager;
import com.ralvavan.dp.kioskwidgets.monitoring.packet.RequestMonitor;
import com.ralvavan.framework.utils.deeplink.DeepLinkHandlerInterface;
import com.ralvavan.framework.utils.deeplink.OnDeepLinkHandledListener;
import com.ralvavan.storekit.StoreKit;
import com.ralvavan.storekit.activity.AbstractSplaschscreenActivity;
import com.ralvavan.storekit.broadcast.SKNetworkBroadcastReceiver;
import com.ralvavan.storekit.lifecycle.foreground.RefreshUserRights;
import com.ralvavan.storekit.util.StoreKitParams;
import com.ralvavan.storekit.util.deeplink.StoreKitDeepLinkUtils;
import com.ralvavan.utils.DialogUtils;
import com.ralvavan.utils.SafeHandler;
import com.ralvavan.utils.service.error.ConnectionError;

/**
 * Splashscreen base activity.
 */
public class ModuleSplashscreenActivity extends AbstractSplaschscreenActivity implements AccountDialogFragment.OnAccountDialogListener, OnDeepLinkHandledListener
{
    public static final String PUSH_INTENT_KEY = "PUSH_INTENT_KEY";
    /**
     * Read by startActivity(Class) as a fallback issue id when the "extra_push_issue" extra is
     * empty.
     */
    public static final String PUSH_INTENT_ISSUE_ID_KEY = "PUSH_INTENT_ISSUE_ID_KEY";

    /**
     * Set to true on the activity's own intent by initializeDeepLink when it carries deep-link
     * parameters, and read back by isAnIntentFromSocialSharing.
     */
    public static final String SOCIAL_SHARING_INTENT_KEY =  "SOCIAL_SHARING_INTENT_KEY";
    /**
     * Uptime captured before super.onCreate, so the minimum splash delay counts from the earliest
     * point of creation. uptimeMillis is not affected by wall-clock changes.
     */
    protected long _timeStarted;
    /**
     * Created before super.onCreate and used by startHomeActivity to post the delayed home launch.
     */
    protected Handler _handler;

    /**
     * Set only in onCreateView, so it stays null when a social-sharing intent skips the layout.
     * hideKeyboard checks it for that reason.
     */
    private View _rootLayout;
    /**
     * Kept from the inflated layout so updateForceLoginBottomBar and updateSAMLForceLogin can
     * change its visibility and background.
     */
    protected View _forceLoginBottomBar;
    protected Fragment _selectedFragment;
    protected SplashScreenModuleController _splashscreenModuleController;
    /**
     * Built in onCreate, registered in onResume and unregistered in onPause, so it only listens
     * while the splash is in the foreground.
     */
    protected SKNetworkBroadcastReceiver _broadcastReceiver;

    /**
     * Both caches are filled lazily by getLogoLayout and getPolicyLayout on first use.
     */
    protected PercentRelativeLayout _logoLayout;
    protected LinearLayout _policyLayout;

    /**
     * The application that holds the foreground callbacks. They refresh the user rights for the
     * application's whole life, so a new splash (rotation, relaunch) registers none again.
     */
    private static Application sForegroundCallbacksApplication;

    protected void onCreate(Bundle savedInstanceState) {
        _timeStarted = SystemClock.uptimeMillis();
        _handler = SafeHandler.getInstance().createUIHandler();

        super.onCreate(savedInstanceState);

        // Compares by identity, so only the first splash in an Application registers callbacks. A
        // rotation recreates the activity but keeps the same Application, so it registers none
        // again.
        if (sForegroundCallbacksApplication != getApplication()) {
            sForegroundCallbacksApplication = getApplication();
            ForegroundLifecycleCallbacks _foregroundLifecycleCallbacks = new ForegroundLifecycleCallbacks();
            _foregroundLifecycleCallbacks.addForegroundListener(new RefreshUserRights(getApplicationContext(), StoreKit.getInstance()));
            getApplication().registerActivityLifecycleCallbacks(_foregroundLifecycleCallbacks);
        }

        // Must run before the coordinator-layout lookup below, because initialize is what sets the
        // content view.
        initialize();

        final CoordinatorLayout coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinator_layout);
        // On a network update, the receiver reconnects only once KioskKit is initialized. The
        // coordinator layout it returns is captured from onCreate.
        _broadcastReceiver = new SKNetworkBroadcastReceiver(this) {
            @Override
            public void onUpdate(Context context, Intent intent) {
                if(_splashscreenModuleController.isKioskKitInitialized())
                {
                    _splashscreenModuleController.connect();
                }
            }

            @Override
            public View getContainer() {
                return coordinatorLayout;
            }
        };
    }

    private PercentRelativeLayout getLogoLayout() {
        if(_logoLayout == null) {
            _logoLayout = (PercentRelativeLayout) findViewById(R.id.splash_logo_container);
        }
        return _logoLayout;
    }

    private LinearLayout getPolicyLayout() {
        if(_policyLayout == null) {
            _policyLayout = (LinearLayout) findViewById(R.id.splashPolicyLayout);
        }
        return _policyLayout;
    }

    /**
     * Inflates the splashscreen layout.
     */
    protected View onCreateView() {
        // Inflated without a parent. The bottom-bar reference is taken here because the later
        // login updates use the field rather than looking the view up again.
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        _rootLayout = inflater.inflate(R.layout.splashscreen_layout, null, false);
        _forceLoginBottomBar = _rootLayout.findViewById(R.id.forceLoginBottomBar);

        return _rootLayout;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // When the kiosk is already initialized, for example when the user returns to the splash,
        // routing runs at once with NO_ERROR. Otherwise the controller callbacks drive it.
        if (getSplashscreenModuleController().isKioskInitialized()) {
            storeKitControllerInitialized(ConnectionError.NO_ERROR);
        }
        _broadcastReceiver.register();
    }

    @Override
    protected void onPause() {
        _broadcastReceiver.unregister();
        super.onPause();
    }

    /**
     * Initialize deep link handling and content view.
     */
    protected void initialize() {
        // Deep-link setup has to come first: it may add SOCIAL_SHARING_INTENT_KEY to the intent,
        // and the check on the next lines reads that extra.
        initializeDeepLink();

        // Forces lazy creation of the controller here, before the request monitor is attached.
        getSplashscreenModuleController();
        // Request monitoring is set up alongside initialization, as the kiosk widgets' splash does.
        RequestMonitor.initWhenKioskControllerIsReady(KioskKitController.getInstance(getApplicationContext()));
        // For a social-sharing intent on an initialized kiosk, no layout is inflated and
        // _rootLayout stays null.
        if(!isAnIntentFromSocialSharing()) {
            setContentView(onCreateView());
        }
    }

    private void initializeDeepLink()
    {
        // The module's handler is installed only before the kiosk is initialized. Once the kiosk
        // is ready, whatever handler it already holds is kept.
        if(!getSplashscreenModuleController().isKioskInitialized())
        {
            ModuleKiosk.getInstance().setDeepLinkHandler(new ModuleDeepLinkHandler());
        }

        if(StoreKitDeepLinkUtils.hasDeepLinkParams(getIntent()))
        {
            // Marks the activity's own intent, so every later getIntent() call sees the flag.
            getIntent().putExtra(SOCIAL_SHARING_INTENT_KEY, true);
        }
    }

    /**
     * Get Activity class receiving push notification.
     */
    public Class<?> getPushActivityClass() {
        return HomeKioskActivity.class;
    }

    /**
     * Get home Activity class.
     */
    public Class<?> getHomeActivityClass() {
        return HomeKioskActivity.class;
    }

    public boolean isAnIntentFromSocialSharing() {
        // getBoolean returns false for a missing key. The result also requires an initialized
        // kiosk, so a deep link on a cold start returns false here but can return true later in
        // storeKitControllerInitialized.
        boolean result = false;
        Intent intent = getIntent();
        if(intent != null && intent.getExtras() != null) {
            Bundle extras = intent.getExtras();
            if(!extras.isEmpty())
            {
                result = extras.getBoolean(SOCIAL_SHARING_INTENT_KEY);
            }
        }

        return result && getSplashscreenModuleController().isKioskInitialized();
    }

    public boolean isAnIntentFromExpiredConnection() {
        // Same pattern as the social-sharing check, but for the "ExpiredSessionActivityExtra"
        // flag. It also returns false until the kiosk is initialized.
        boolean result = false;
        Intent intent = getIntent();
        if(intent != null && intent.getExtras() != null) {
            Bundle extras = intent.getExtras();
            if(!extras.isEmpty())
            {
                result = extras.getBoolean("ExpiredSessionActivityExtra");
            }
        }
        return result && getSplashscreenModuleController().isKioskInitialized();
    }

    protected SplashScreenModuleController getSplashscreenModuleController() {
        // Created lazily, so any caller may come first. createSplashscreenModuleController is the
        // override point for a different controller.
        if (_splashscreenModuleController == null) {
            _splashscreenModuleController = createSplashscreenModuleController();
        }

        return _splashscreenModuleController;
    }

    protected SplashScreenModuleController createSplashscreenModuleController() {
        // Passes this activity for both constructor arguments.
        return new SplashScreenModuleController(this, this);

    }

    @Override
    public void storeKitControllerInitialized(ConnectionError connectionError) {
        // Routing rules: a deep link goes to the deep-link handler. Otherwise the home screen
        // opens unless a user connection is needed or the session expired, in which case the
        // inline login is shown. This activity receives the handler's result through
        // onDeepLinkHandled.
        if(!isAnIntentFromSocialSharing())
        {
            if (!SplashScreenModuleController.needUserConnection(this) && !isAnIntentFromExpiredConnection()) {
                startHomeActivity();
            } else {
                addForceLoginFragment();
            }
        }
        else
        {
            ModuleKiosk.getInstance().getDeepLinkHandler().handleDeepLink(this, getIntent().getData(), this, DeepLinkHandlerInterface.DeepLinkOrigin.deepLinkFromExternal);
        }
    }

    @Override
    public void storeKitControllerNotInitialized(@NonNull ConnectionError connectionError) {
        // Server errors still lead to normal routing, as if initialization had succeeded. Any
        // other error does nothing here.
        if (connectionError.isServerError()) {
            storeKitControllerInitialized(connectionError);
        }
    }

    @Override
    public void storeKitControllerNetworkErrorOnInitialization() {
        // Skipped while finishing, so no dialog is attached to a closing activity.
        if (!isFinishing()){
            DialogUtils.showSimpleDialog(this,
                    -1,
                    getResources().getString(R.string.network_error_initialization_dialog_title),
                    getResources().getString(R.string.network_error_initialization_dialog_message),
                    null);
        }
    }

    protected long getTimeElapsed() {
        // Measured on the same uptime clock as _timeStarted.
        return SystemClock.uptimeMillis() - _timeStarted;
    }

    protected void addForceLoginFragment() {
        // The login form is prepared in this order: fragment, policy links, bottom bar, then the
        // SAML adjustments. Only after that is the container made visible.
        if (!isFinishing()) {
            View forceLoginLayout = findViewById(R.id.forceLoginLayout);

            createForceLoginView();
            updateForceLoginPolicyLayout();
            updateForceLoginBottomBar();
            updateSAMLForceLogin();

            forceLoginLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the login container, the policy links and the bottom bar together, so that nothing
     * remains once the skip button has started the home screen.
     */
    private void hideForceLogin() {
        if(!isFinishing()) {
            findViewById(R.id.forceLoginLayout).setVisibility(View.GONE);
            findViewById(R.id.splashPolicyLayout).setVisibility(View.GONE);
            findViewById(R.id.forceLoginBottomBar).setVisibility(View.GONE);
        }
    }

    private void createForceLoginView() {
        TextView legalTextView = (TextView) findViewById(R.id.splashLegalTextView);
        TextView privacyPolicyTextView = (TextView) findViewById(R.id.splashPrivacyPolicyTextView);
        TextView needHelpTextView = (TextView) findViewById(R.id.needHelpTextView);
        TextView skipTextView = (TextView) findViewById(R.id.skipTextView);

        // An existing fragment with this tag is reused rather than duplicated when the login form
        // is shown again. commitAllowingStateLoss does not throw if the activity state was already
        // saved.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("ACCOUNT_DIALOG_FRAGMENT_TAG_LOGIN");
        if(fragment == null) {
            fragment = AccountDialogFragment.newInstance(true);
        }

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, fragment, "ACCOUNT_DIALOG_FRAGMENT_TAG_LOGIN")
                .setCustomAnimations(R.anim.abc_fade_in, R.anim.abc_fade_out)
                .commitAllowingStateLoss();

        // All four link texts take the kiosk theme's primary dark colour.
        int primaryDarkColor = ModuleKiosk.getInstance().getKioskTheme().getPrimaryDarkColor();
        legalTextView.setTextColor(primaryDarkColor);
        privacyPolicyTextView.setTextColor(primaryDarkColor);
        needHelpTextView.setTextColor(primaryDarkColor);
        skipTextView.setTextColor(primaryDarkColor);
    }

    private void updateSAMLForceLogin() {
        // This runs after updateForceLoginPolicyLayout, so in SAML mode it hides the same policy
        // layout even when policy URLs exist. SAML mode also stretches mainContent to full screen
        // and gives the bottom bar a background.
        if(!getSplashscreenModuleController().isSamlLoginEnable()) {
            getLogoLayout().setVisibility(View.VISIBLE);
            getPolicyLayout().setVisibility(View.VISIBLE);
        } else {
            getLogoLayout().setVisibility(View.GONE);
            getPolicyLayout().setVisibility(View.GONE);

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.NO_GRAVITY;
            findViewById(R.id.mainContent).setLayoutParams(params);

            Drawable background = ContextCompat.getDrawable(this, R.drawable.force_login_info_background);
            // setBackground exists from API 16 (Jelly Bean). Older devices fall back to
            // setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                _forceLoginBottomBar.setBackground(background);
            } else {
                _forceLoginBottomBar.setBackgroundDrawable(background);
            }

        }
    }

    private void updateForceLoginBottomBar()
    {
        // The support link requires SAML login. For example, with skip allowed and SAML off, the
        // bar is shown with only the skip link.
        boolean canSkipLogin = StoreKitParams.canSkipLogin(this);
        boolean canContactSupport = getSplashscreenModuleController().isSamlLoginEnable() && KioskParams.canContactSupport(this);

        if(canSkipLogin || canContactSupport) {
            final View skipTextView = findViewById(R.id.skipTextView);
            final View needHelpTextView = findViewById(R.id.needHelpTextView);

            _forceLoginBottomBar.setVisibility(View.VISIBLE);
            if(canSkipLogin)
            {
                skipTextView.setVisibility(View.VISIBLE);
                skipTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clicks are ignored until the kiosk is initialized. hideForceLogin runs
                        // right after startHomeActivity, which only schedules the launch
                        // asynchronously.
                        if (_splashscreenModuleController.isKioskInitialized()) {

                            trackAndSendSkipEvent();
                            startHomeActivity();
                            hideForceLogin();
                        }
                    }
                });
            }

            if(canContactSupport)
            {
                needHelpTextView.setVisibility(View.VISIBLE);
                needHelpTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String email = getResources().getString(R.string.afsmt_need_help_email);
                        String subject = getResources().getString(R.string.afsmt_email_subject_text);

                        // The email chooser opens only when both the address and the subject
                        // resources are non-empty. Otherwise the click does nothing.
                        if (!TextUtils.isEmpty(email) && !TextUtils.isEmpty(subject)) {
                            final Intent intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("plain/text");
                            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
                            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
                            startActivity(Intent.createChooser(intent, getResources().getString(R.string.login_need_help_intent_title)));
                        }
                    }
                });
            }
        }
    }

    private void updateForceLoginPolicyLayout()
    {
        // The separator appears only when both links appear. With only a privacy URL, the legal
        // link and separator stay in their layout state and only the privacy link is shown.
        boolean hasLegalsUrl = KioskParams.hasLegalUrl(this);
        boolean hasPrivacyPolicyUrl = KioskParams.hasPrivacyPolicyUrl(this);

        View policyLayout = findViewById(R.id.splashPolicyLayout);
        if(hasLegalsUrl || hasPrivacyPolicyUrl)
        {
            final View legalTextView = findViewById(R.id.splashLegalTextView);
            final View policySepTextView = findViewById(R.id.splashPolicySeparatorTextView);
            View privateTextView = findViewById(R.id.splashPrivacyPolicyTextView);
            policyLayout.setVisibility(View.VISIBLE);

            if(hasLegalsUrl)
            {
                legalTextView.setVisibility(View.VISIBLE);
                legalTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The URL is read when the link is clicked, and openPolicyUrl ignores an
                        // empty value.
                        final String url = getResources().getString(R.string.afsmt_legals_url);
                        openPolicyUrl(url);
                    }
                });
            }

            int visibilitySeparator = View.GONE;
            if(hasLegalsUrl && hasPrivacyPolicyUrl) {
                visibilitySeparator = View.VISIBLE;
            }
            policySepTextView.setVisibility(visibilitySeparator);

            if(hasPrivacyPolicyUrl)
            {
                privateTextView.setVisibility(View.VISIBLE);
                privateTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final String url = getResources().getString(R.string.afsmt_privacy_policy_url);
                        openPolicyUrl(url);
                    }
                });
            }
        }
        else
        {
            policyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Replaces the requested class with the detail screen for the issue in "extra_push_issue" (a
     * push) or PUSH_INTENT_ISSUE_ID_KEY (a download notification) when that extra is non-empty.
     * Otherwise all launch extras are forwarded. The splash is finished 1000 ms later rather than
     * at once, so the fade transition can play over it.
     */
    public void startActivity(Class<?> activityClass) {
        Intent intent = new Intent(this, activityClass);
        // "extra_push_issue" takes precedence, and PUSH_INTENT_ISSUE_ID_KEY is used only when it
        // is empty.
        String pushIssueId = getIntent().getStringExtra("extra_push_issue");
        if (TextUtils.isEmpty(pushIssueId)) {
            pushIssueId = getIntent().getStringExtra(PUSH_INTENT_ISSUE_ID_KEY);
        }
        if (!TextUtils.isEmpty(pushIssueId)) {
            // The detail intent replaces the one built for activityClass, so in this case no
            // launch extras are forwarded.
            intent = StoreKit.getInstance().getIntentFactory().getDetailActivityIntent(this);
            intent.putExtra("EXTRA_ITEM_CLASS", Issue.class);
            intent.putExtra("EXTRA_ITEM_ID", pushIssueId);
        } else if (getIntent().getExtras() != null) {
            intent.putExtras(getIntent().getExtras());
        }
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        // The Handler is bound to the calling thread's looper, which is the UI thread here.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 1000);
    }

    protected void startHomeActivity() {
        // The language configuration loads first. The remaining splash delay is computed only once
        // the callback fires.
        StoreKit.getInstance().getLanguagesManager().loadConfigurationFromFile("com/ralvavan/dp/template/resources/aveappsettings.xml", new LanguagesManager.LanguagesInitializationListener() {
            @Override
            public void onLanguagesInitialized() {
                hideKeyboard();

                int timeToWait = getResources().getInteger(R.integer.splashscreen_minimum_delay);
                // For example, with a 2000 ms minimum and 1500 ms elapsed, the wait is 500 ms.
                // With 2500 ms elapsed, it is 0 ms and the launch is posted immediately.
                if (getTimeElapsed() < timeToWait) {
                    timeToWait = (int) (timeToWait - getTimeElapsed());
                } else {
                    timeToWait = 0;
                }

                // Wait the minimum needed amount.
                _handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startActivity(getHomeActivityClass());
                    }
                }, timeToWait);
            }
        });
    }

    protected void openPolicyUrl(String url) {
        // Empty URLs are ignored. The web view is started together with its parent stack, so back
        // navigation goes to its declared parent.
        if (!TextUtils.isEmpty(url)) {
            final Intent policyIntent = new Intent(this, WebViewSplashScreenActivity.class);
            policyIntent.putExtra("ARG_URL", url);
            TaskStackBuilder.create(this).addNextIntentWithParentStack(policyIntent).startActivities();
        }
    }

    protected void hideKeyboard() {
        // A null root means no layout was inflated, so there is no window token to hide the
        // keyboard from.
        if (_rootLayout != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(_rootLayout.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void onAccountLinked() {
        // All three account callbacks follow the same rule: the home screen opens only when the
        // kiosk is initialized and no user connection is still required. Otherwise the login form
        // stays.
        if (_splashscreenModuleController.isKioskInitialized()) {
            if (!SplashScreenModuleController.needUserConnection(this)) {
                startHomeActivity();
            }
        }
    }

    @Override
    public void onAccountUnlinked() {
        if (_splashscreenModuleController.isKioskInitialized()) {
            if (!SplashScreenModuleController.needUserConnection(this)) {
                startHomeActivity();
            }
        }
    }

    @Override
    public void onAccountCreated() {
        if (_splashscreenModuleController.isKioskInitialized()) {
            if (!SplashScreenModuleController.needUserConnection(this)) {
                startHomeActivity();
            }
        }
    }

    /**
     * Dismissing the account dialog triggers no routing. Only the link, unlink and create
     * callbacks move on.
     */
    @Override
    public void onDismiss(Bundle result)
    {

    }

    @Override
    public void onDeepLinkHandled(Intent intent) {
        // A resolved intent is launched and the splash finishes at once, without the fade or delay
        // of startActivity(Class). A null result falls back to the normal home launch.
        if(intent != null)
        {
            startActivity(intent);
            finish();
        }
        else
        {
            startHomeActivity();
        }

    }

    public void trackAndSendSkipEvent() {
        // One event, with the skip-login action and account category, is passed to trackLogin and
        // then to sendEvent.
        DefaultAnalyticsEvent event = new DefaultAnalyticsEvent()
                .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.ACTION, ModuleTrackingImpl.ModuleTrackingType.va_skipLogin.name())
                .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.CATEGORY, "va_account_event");
        ModuleKiosk.getInstance().getKioskControllerFactory().getAnalyticsController().trackLogin(event);
        ModuleKiosk.getInstance().getKioskControllerFactory().getAnalyticsController().sendEvent(event);
    }
}
