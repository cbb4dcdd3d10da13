/*
 * Restores display preferences from the private "pangview" preferences file into five switches, a
 * check box and a seek bar. It applies the ones that affect the host activity's window
 * (keep-screen-on, status bar flags and brightness) and then writes each later user change back to
 * the same file. Each control gets its stored value before its listener is attached, so the
 * restore step neither re-saves nor re-announces anything. The status bar, arrow, page and ratio
 * listeners also send a SettingChangeEvent with the key and new value. Keep-on-screen and
 * brightness only change this window and the stored value.
 */
package net.jaldatia.pangview.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import net.jaldatia.pangview.PangView;
import net.jaldatia.pangview.R;
import net.jaldatia.pangview.event.SettingChangeEvent;

public class SettingSecondFragment extends Fragment {

    /**
     * Passed as the source argument of every SettingChangeEvent sent from this fragment.
     */
    private static final String TAG = "SettingSecondFragment";


    /**
     * Switch views assigned by ButterKnife.bind in onCreateView and nulled by unbind in
     * onDestroyView; they are only usable between those two calls.
     */
    @BindView(R.id.keepOnScreen)
    SwitchCompat mKeepOnScreen;
    @BindView(R.id.showStatusbar)
    SwitchCompat mShowStatusbar;
    @BindView(R.id.showArrow)
    SwitchCompat mShowArrow;
    @BindView(R.id.ignoreRatio)
    SwitchCompat mIgnoreRatio;
    @BindView(R.id.showPage)
    SwitchCompat mShowPage;


    /**
     * When the check box is ticked, the system controls brightness and the stored value is -1; the
     * seek bar holds a manual level from 0 to 255.
     */
    @BindView(R.id.brightnessCheck)
    CheckBox mBrightnessCheck;
    @BindView(R.id.brightnessValue)
    SeekBar mBrightnessValue;

    /**
     * Unbinder returned by ButterKnife.bind; onDestroyView uses it to null the bound view fields.
     */
    private Unbinder unbind;

    public SettingSecondFragment() {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Any exception from either call is caught and ignored, so view teardown never throws from
        // here.
        try {
            PangView.getInstance().getBus().unregister(this);
            unbind.unbind();
        } catch (Exception e) {

        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @SuppressLint("InlinedApi")
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.setting_second_fragment, null);
        // Binding must follow inflation and come before every use of the bound fields below.
        unbind = ButterKnife.bind(this, view);

        // One private preferences file holds all of these settings; each listener reopens it by
        // name instead of capturing sp.
        SharedPreferences sp = PangView.getInstance().getSharedPreferences("pangview", Context.MODE_PRIVATE);

        boolean keepOnScreen = sp.getBoolean("keeponscreen", false);
        mKeepOnScreen.setChecked(keepOnScreen);
        // Applies the stored state to the host window at once, so the window flag matches the
        // switch before the user touches it.
        if (keepOnScreen)
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        else
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mKeepOnScreen.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Saved with apply(), which updates the in-memory values at once and writes to
                // disk in the background; no event is sent because only this window changes.
                PangView.getInstance().getSharedPreferences("pangview", Context.MODE_PRIVATE).edit().putBoolean("keeponscreen", isChecked).apply();
                if (isChecked) {
                    getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                } else {
                    getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            }
        });
        boolean showStatusbar = sp.getBoolean("show_statusbar", false);
        // FLAG_FULLSCREEN is set in both branches, and whether the status bar shows is then
        // decided by adding or clearing FLAG_FORCE_NOT_FULLSCREEN, with a translucent status bar
        // when shown. The listener below toggles only those two flags and relies on FULLSCREEN
        // having been set here.
        if (showStatusbar) {
            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else {
            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        mShowStatusbar.setChecked(showStatusbar);
        mShowStatusbar.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PangView.getInstance().getSharedPreferences("pangview", Context.MODE_PRIVATE).edit().putBoolean("show_statusbar", isChecked).apply();
                if (isChecked) {
                    getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                    getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                } else {
                    getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                    getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                }
                // Announces the change with this fragment's TAG as the source, after the window
                // flags have been updated.
                SettingChangeEvent.sendSettingChangedEvent("show_statusbar", isChecked, TAG);
            }
        });

        // Defaults to true when the key is absent, unlike the false defaults of the two switches
        // above.
        boolean showArrow = sp.getBoolean("show_arrow", true);

        mShowArrow.setChecked(showArrow);
        mShowArrow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PangView.getInstance().getSharedPreferences("pangview", Context.MODE_PRIVATE).edit().putBoolean("show_arrow", isChecked).apply();
                SettingChangeEvent.sendSettingChangedEvent("show_arrow", isChecked, TAG);
            }
        });

        // The page switch is stored under the "show_toast" key, so anything reading that key sees
        // this switch's state.
        boolean showToast = sp.getBoolean("show_toast", true);
        mShowPage.setChecked(showToast);
        mShowPage.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PangView.getInstance().getSharedPreferences("pangview", Context.MODE_PRIVATE).edit().putBoolean("show_toast", isChecked).apply();
                SettingChangeEvent.sendSettingChangedEvent("show_toast", isChecked, TAG);
            }
        });

        // Defaults to false when the key is absent.
        boolean ignoreRatio = sp.getBoolean("ignore_ratio", false);

        mIgnoreRatio.setChecked(ignoreRatio);
        mIgnoreRatio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PangView.getInstance().getSharedPreferences("pangview", Context.MODE_PRIVATE).edit().putBoolean("ignore_ratio", isChecked).apply();
                SettingChangeEvent.sendSettingChangedEvent("ignore_ratio", isChecked, TAG);
            }
        });
        // A max of 255 matches the divisor used below, so a progress p maps to window brightness
        // p/255, which stays within 0.0 to 1.0.
        mBrightnessValue.setMax(255);

        // A stored -1 means system-controlled brightness: the box is ticked and the bar shows the
        // midpoint 128 without touching the window. Any other value, for example 128, is shown on
        // the bar and applied as 128/255 ≈ 0.502.
        int brightness = sp.getInt("brightness", -1);
        if (brightness == -1) {
            mBrightnessValue.setProgress(128);
            mBrightnessCheck.setChecked(true);
        } else {
            mBrightnessValue.setProgress(brightness);
            mBrightnessCheck.setChecked(false);
            WindowManager.LayoutParams layoutParams = getActivity().getWindow().
                    getAttributes();
            layoutParams.screenBrightness = brightness / (float) 255;
            getActivity().getWindow().
                    setAttributes(layoutParams);
        }
        mBrightnessCheck.
                setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Exceptions are swallowed, so if no activity is attached the toggle does
                        // nothing.
                        try {
                            if (isChecked) {
                                WindowManager.LayoutParams layoutParams = getActivity().getWindow().
                                        getAttributes();
                                // BRIGHTNESS_OVERRIDE_NONE (-1) hands brightness back to the
                                // system. The preference gets the same -1, so the next open
                                // restores this mode.
                                layoutParams.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
                                getActivity().getWindow().
                                        setAttributes(layoutParams);
                                PangView.getInstance().getSharedPreferences("pangview", Context.MODE_PRIVATE).edit().putInt("brightness", -1).apply();
                            } else {
                                // Unticking applies and saves the level currently on the bar; for
                                // example, progress 64 gives 64/255 ≈ 0.251.
                                int progress = mBrightnessValue.getProgress();
                                WindowManager.LayoutParams layoutParams = getActivity().getWindow().
                                        getAttributes();
                                layoutParams.screenBrightness = progress / (float) 255;
                                getActivity().getWindow().
                                        setAttributes(layoutParams);
                                // The box is already unticked in this branch, so this call changes
                                // nothing and does not re-enter the listener.
                                mBrightnessCheck.setChecked(false);
                                PangView.getInstance().getSharedPreferences("pangview", Context.MODE_PRIVATE).edit().putInt("brightness", progress).apply();

                            }
                        } catch (Exception e) {

                        }
                    }
                });
        mBrightnessValue.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags are acted on; programmatic setProgress calls, such as the
                // restore above, report fromUser as false.
                if (fromUser) {
                    WindowManager.LayoutParams layoutParams = getActivity().getWindow().
                            getAttributes();
                    layoutParams.screenBrightness = progress / (float) 255;
                    getActivity().getWindow().
                            setAttributes(layoutParams);
                    // Dragging turns off system brightness; if the box was ticked, its listener
                    // also runs and saves the same progress.
                    mBrightnessCheck.setChecked(false);
                    PangView.getInstance().getSharedPreferences("pangview", Context.MODE_PRIVATE).edit().putInt("brightness", progress).apply();

                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

}
