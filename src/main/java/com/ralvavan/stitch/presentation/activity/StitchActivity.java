/*
 * Hosts a stitch fragment in the container and replaces it as the user opens linked stitch views.
 * The stitch id comes from the launching intent. When the intent has no usable id, the presenter
 * is asked for a default stitch, which comes back through onDefaultStitchRetrieved or
 * onDefaultStitchError. The language field is shared by every fragment the activity creates and is
 * saved across recreation. The toolbar title follows each loaded fragment through onStitchLoaded.
 */
package com.ralvavan.stitch.presentation.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.ralvavan.stitch.domain.model.info.StitchInfo;
import com.ralvavan.stitch.presentation.R;
import com.ralvavan.stitch.presentation.entity.enums.StitchWidgetType;
import com.ralvavan.stitch.presentation.entity.interfaces.StitchWidgetInterface;
import com.ralvavan.stitch.presentation.fragment.StitchFragment;
import com.ralvavan.stitch.presentation.fragment.listener.StitchDefaultActionListener;
import com.ralvavan.utils.Logger;
import com.ralvavan.utils.LoggerInterface;
import com.ralvavan.utils.service.error.ConnectionError;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

/**
 * Kiosk acivity which display main stitch.
 */
public class StitchActivity extends AppCompatActivity implements StitchDefaultActionListener,
        StitchFragment.StitchLoadedListener, StitchActivityContract.StitchActivityView {

    /**
     * Extra to get stitch id.
     */
    public static final String STITCH_ID_EXTRA = "STITCH_ID_EXTRA";

    /**
     * Extra to get stitch language.
     */
    public static final String STITCH_LANGUAGE_EXTRA = "STITCH_LANGUAGE_EXTRA";

    /**
     * Presenter.
     */
    protected StitchActivityContract.StitchActivityPresenter _presenter;

    /**
     * Language stitch.
     */
    protected String _stitchLanguage;

    /**
     * App Bar toolbar.
     */
    protected Toolbar _toolbar;

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @SuppressFBWarnings("BC_UNCONFIRMED_CAST_OF_RETURN_VALUE")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stitch);

        _presenter = new StitchActivityPresenterImpl(this);
        // Restores the language saved in onSaveInstanceState. On a fresh launch it stays null
        // until the intent or the default stitch supplies one.
        _stitchLanguage = savedInstanceState != null ? savedInstanceState.getString(STITCH_LANGUAGE_EXTRA) : null;

        // On recreation the fragment manager restores the previous fragment. A new one is built
        // only on a fresh launch or when the container is empty, so a restored stack is not
        // replaced.
        if (savedInstanceState == null || getSupportFragmentManager().findFragmentById(R.id.container) == null) {

            // -1 marks an absent extra. Any id of 0 or more is used directly, so an extra of 12
            // opens stitch "12".
            int stitchId = getIntent().getIntExtra(STITCH_ID_EXTRA, -1);

            if (stitchId >= 0) {
                // Set before initStitchFragment because the fragment is built with the current
                // language.
                _stitchLanguage = getIntent().getStringExtra(STITCH_LANGUAGE_EXTRA);
                initStitchFragment(Integer.toString(stitchId));
            } else {
                // The result arrives later in onDefaultStitchRetrieved or onDefaultStitchError.
                _presenter.loadDefaultStitch();
            }
        }

        // onStitchLoaded skips the title when this lookup finds nothing.
        _toolbar = (Toolbar) findViewById(R.id.stitch_activity_toolbar);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the default-stitch load that onCreate may have started.
        _presenter.unsubscribe();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the language needs saving here, because the fragment manager restores the fragments
        // themselves.
        outState.putString(STITCH_LANGUAGE_EXTRA, _stitchLanguage);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ralvavan.stitch.presentation.fragment.listener.StitchDefaultActionListener#process(com.ralvavan.stitch.presentation.entity.interfaces.
     * StitchWidgetInterface)
     */
    @Override
    public void process(@NonNull StitchWidgetInterface stitchWidgetInterface) {

        // The widget's reference is the id of the stitch to open. Null or empty references, and
        // widgets of other types, are ignored.
        String stitchId = stitchWidgetInterface.getReference();
        // Check that the stitch is a stitch view
        if (stitchId != null && !stitchId.isEmpty()) {

            if (stitchWidgetInterface.getType() == StitchWidgetType.stitchView) {

                StitchFragment stitchFragment = StitchFragment.newInstance(stitchId, _stitchLanguage);

                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                // Unlike the first fragment, this one goes on the back stack, so Back returns to
                // the previous stitch. The fades run on enter, exit and pop.
                transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in,
                        android.R.anim.fade_out).replace(R.id.container, stitchFragment, "stitch-" + stitchId).addToBackStack(null).commit();
            }
        }
    }

    @Override
    public void onStitchLoaded(@NonNull String stitchId, @Nullable final String title, @Nullable ConnectionError error) {

        if (_toolbar != null) {
            // A null title is passed through, and the stitchId and error arguments are not used.
            _toolbar.setTitle(title);
        }
    }

    @Override
    public void onDefaultStitchRetrieved(@NonNull StitchInfo stitchInfo) {
        // Set before building the fragment so it uses this locale; the value is also saved across
        // recreation.
        _stitchLanguage = stitchInfo.getLocale();
        initStitchFragment(stitchInfo.getKey());
    }

    @Override
    public void onDefaultStitchError(Throwable throwable) {
        // The error is only logged, and the container stays empty.
        Logger.getInstance().log(LoggerInterface.Priority.DEBUG, "StitchActivityPresenterImpl", "Can not fetch Stitches.", throwable);
    }

    /**
     * Init the stitch fragment with the stitch id.
     *
     * @param stitchId
     */
    private void initStitchFragment(String stitchId) {
        StitchFragment stitchFragment = StitchFragment.newInstance(stitchId, _stitchLanguage);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // With no back stack entry, this fragment is the root. commitAllowingStateLoss lets a late
        // presenter callback commit after state is saved, but the transaction can then be lost on
        // restore.
        transaction.replace(R.id.container, stitchFragment, "stitch-" + stitchId).commitAllowingStateLoss();
    }
}
