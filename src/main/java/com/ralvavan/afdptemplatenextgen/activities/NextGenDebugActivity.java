/*
 * Builds the debug screen by handing two holder objects, CommonDebug and ErrorEmulation, to the
 * binding of activity_debug; the layout reads their observable fields and calls their listeners.
 * CommonDebug shows the device id and tester flag, purges the issue, title, subscription and image
 * caches, forces a crash and follows a timer slider. ErrorEmulation starts from the static
 * streaming settings of DebugUtils and writes each change back to them, so a value set here holds
 * for the rest of the process. IntWatcher filters typed text down to whole numbers before any
 * field sees it.
 */
package com.ralvavan.afdptemplatenextgen.activities;

import android.databinding.DataBindingUtil;
import android.databinding.ObservableBoolean;
import android.databinding.ObservableField;
import android.databinding.ObservableInt;
import android.databinding.adapters.SeekBarBindingAdapter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.SeekBar;

import com.ralvavan.afdptemplatenextgen.NextGen;
import com.ralvavan.afdptemplatenextgen.R;
import com.ralvavan.afdptemplatenextgen.databinding.ActivityDebugBinding;
import com.ralvavan.debug.DebugUtils;
import com.ralvavan.dp.connection.ConnectionHelper;
import com.ralvavan.utils.DeviceUtils;
import com.facebook.drawee.backends.pipeline.Fresco;

/**
 * Debug screen: the device id, cache tools, and the streaming error emulation read by the remote
 * zip download ({@link DebugUtils}). Its views are bound through the data-binding classes of
 * activity_debug.
 */
public class NextGenDebugActivity extends AppCompatActivity {

    private ActivityDebugBinding _binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setContentView inflates the layout and returns its generated binding; both holders must
        // be set on it before the views can show values or dispatch clicks.
        _binding = DataBindingUtil.setContentView(this, R.layout.activity_debug);
        _binding.setCommonDebug(new CommonDebug());
        _binding.setErrorEmulation(new ErrorEmulation());
    }

    /**
     * Device and cache settings; the tester block shows only for a tester account.
     */
    public class CommonDebug {

        /**
         * Read once when the holder is built; the shown value does not follow later changes of the
         * id or of the tester state while the screen stays open.
         */
        public final ObservableField<String> deviceId = new ObservableField<>(DeviceUtils.getOpenUDID(NextGenDebugActivity.this));

        public final ObservableBoolean isTester = new ObservableBoolean(ConnectionHelper.getInstance(NextGenDebugActivity.this).isTester());

        public final ObservableBoolean isStethoActivated = new ObservableBoolean(false);

        /**
         * Flipped by cacheControlOnClick; the value is held only in this holder, for the layout to
         * read.
         */
        public final ObservableBoolean isCustomCacheControlEnable = new ObservableBoolean(false);

        /**
         * Follows the slider: set on every progress change and set again with the final progress
         * when the touch ends.
         */
        public final ObservableInt requestTimer = new ObservableInt(0);

        public final View.OnClickListener cacheClearOnClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the issue manager cache, then the title and subscription service caches,
                // then Fresco's image pipeline caches, so none of them can answer the next reads
                // from what they held before.
                NextGen.getInstance().getKioskKitManagerFactory().getIssueManager().invalidateCaches();
                NextGen.getInstance().getKioskKitServiceFactory().getTitleService().invalidateCaches();
                NextGen.getInstance().getKioskKitServiceFactory().getSubscriptionService().invalidateCaches();
                Fresco.getImagePipeline().clearCaches();
            }
        };

        public final View.OnClickListener cacheControlOnClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isCustomCacheControlEnable.set(!isCustomCacheControlEnable.get());
            }
        };

        public final View.OnClickListener crashOnClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing catches this on the click path, so it reaches the thread's
                // uncaught-exception handler and ends the app.
                throw new RuntimeException("Crash asked from the debug screen");
            }
        };

        public final SeekBarBindingAdapter.OnProgressChanged seekBarProgressListener = new SeekBarBindingAdapter.OnProgressChanged() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                requestTimer.set(progress);
            }
        };

        public final SeekBarBindingAdapter.OnStopTrackingTouch seekBarStopListener = new SeekBarBindingAdapter.OnStopTrackingTouch() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                requestTimer.set(seekBar.getProgress());
            }
        };
    }

    /**
     * Error emulation of the streamed downloads: on/off, delay and timeout in ms, error rate in
     * percent.
     */
    public class ErrorEmulation {

        /**
         * Starts from the current static, so reopening the screen shows the last value set in this
         * process.
         */
        public final ObservableBoolean isErrorEmulationEnable = new ObservableBoolean(DebugUtils.STREAMING_EMULATE_ENABLE);

        /**
         * Held only in this holder; unlike remoteZipDelay it is not copied into DebugUtils.
         */
        public final ObservableInt emulateDelay = new ObservableInt(0);

        public final ObservableInt errorRate = new ObservableInt(0);

        public final ObservableInt remoteZipDelay = new ObservableInt(DebugUtils.STREAMING_EMULATE_DELAY);

        public final ObservableInt remoteZipTimeout = new ObservableInt(DebugUtils.STREAMING_ERROR_TIMEOUT);

        /**
         * The static holds a fraction and the slider a percent: 0.25 becomes 25 here, and
         * seekStreamingBarListener divides it back, 25 / 100f = 0.25.
         */
        public final ObservableInt streamingErrorRate = new ObservableInt(Math.round(DebugUtils.STREAMING_ERROR_EMU_RATE * 100));

        public final View.OnClickListener emulateErrorOnClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The observable is flipped first and the static copied from it, so the two can't
                // drift apart however many times the button is tapped.
                isErrorEmulationEnable.set(!isErrorEmulationEnable.get());
                DebugUtils.STREAMING_EMULATE_ENABLE = isErrorEmulationEnable.get();
            }
        };

        public final SeekBarBindingAdapter.OnProgressChanged seekBarListener = new SeekBarBindingAdapter.OnProgressChanged() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                errorRate.set(progress);
            }
        };

        public final SeekBarBindingAdapter.OnProgressChanged seekStreamingBarListener = new SeekBarBindingAdapter.OnProgressChanged() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                streamingErrorRate.set(progress);
                // Dividing by 100f rather than 100 keeps the fraction; integer division would turn
                // every progress below 100 into 0.
                DebugUtils.STREAMING_ERROR_EMU_RATE = progress / 100f;
            }
        };

        public final TextWatcher textWatcher = new IntWatcher() {
            @Override
            void onValue(int value) {
                emulateDelay.set(value);
            }
        };

        public final TextWatcher textWatcherStreaming = new IntWatcher() {
            @Override
            void onValue(int value) {
                remoteZipDelay.set(value);
                // Written on every accepted edit, so typing "150" sets the delay to 1, then 15,
                // then 150; the value in effect is whatever number the field holds at that moment.
                DebugUtils.STREAMING_EMULATE_DELAY = value;
            }
        };

        public final TextWatcher textWatcherStreamingTimeout = new IntWatcher() {
            @Override
            void onValue(int value) {
                remoteZipTimeout.set(value);
                DebugUtils.STREAMING_ERROR_TIMEOUT = value;
            }
        };
    }

    /**
     * Hands on the whole number typed; other text is ignored.
     */
    private abstract static class IntWatcher implements TextWatcher {

        /**
         * Receives only non-negative values of one to nine digits, as afterTextChanged filters
         * them.
         */
        abstract void onValue(int value);

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Empty text and any non-digit are rejected, and at most nine digits pass, so the
            // value is at most 999,999,999, under the int limit of 2,147,483,647, and parseInt
            // can't throw. A minus sign or decimal point fails isDigitsOnly, so negatives can't be
            // entered, and clearing the field leaves the last value in place.
            if (TextUtils.isDigitsOnly(s) && s.length() > 0 && s.length() < 10) {
                onValue(Integer.parseInt(s.toString()));
            }
        }
    }
}
