/*
 * Restores four page-navigation options (tap, flick, volume key and sliding animation) from the
 * private "pangview" preferences into check boxes. Each later toggle is saved and announced
 * through SettingChangeEvent with this class's TAG. The fragment registers on the application bus
 * when its view is created and unregisters when the view is destroyed, so it is a subscriber only
 * while its view exists.
 */
package net.jaldatia.pangview.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import net.jaldatia.pangview.PangView;
import net.jaldatia.pangview.R;
import net.jaldatia.pangview.event.SettingChangeEvent;

public class SettingThirdFragment extends Fragment {

    /**
     * Public, and sent as the source of every SettingChangeEvent from this fragment.
     */
    public static final String TAG = "SettingThirdFragment";

    public SettingThirdFragment() {
    }

    /**
     * Bound by ButterKnife in onCreateView and cleared in onDestroyView; the flick box is bound to
     * the field mFling.
     */
    @BindView(R.id.tap)
    CheckBox mTap;
    @BindView(R.id.flick)
    CheckBox mFling;
    @BindView(R.id.volumeKey)
    CheckBox mVolumeKey;

    @BindView(R.id.page_sliding)
    CheckBox mPageSliding;

    private Unbinder unbind;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Undoes the registration and binding done in onCreateView; any exception from either call
        // is caught and ignored.
        try {
            PangView.getInstance().getBus().unregister(this);
            unbind.unbind();
        } catch (Exception e) {

        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.setting_third_fragment, null);
        unbind = ButterKnife.bind(this, view);
        final PangView app = PangView.getInstance();
        // Pairs with the unregister in onDestroyView, so each newly created view registers once
        // after the previous one has been torn down.
        app.getBus().register(this);
        SharedPreferences sp = app.getSharedPreferences("pangview", Context.MODE_PRIVATE);


        // All four options default to true when their key is absent.
        boolean tap = sp.getBoolean("load_page_tap", true);

        // The initial state is set before the listener is attached, so restoring it neither writes
        // back nor sends an event.
        mTap.setChecked(tap);

        mTap.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PangView.getInstance().getSharedPreferences("pangview", Context.MODE_PRIVATE).edit().putBoolean("load_page_tap", isChecked).apply();
                SettingChangeEvent.sendSettingChangedEvent("load_page_tap", isChecked, TAG);
            }
        });

        boolean flick = sp.getBoolean("load_page_flick", true);
        mFling.setChecked(flick);
        mFling.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PangView.getInstance().getSharedPreferences("pangview", Context.MODE_PRIVATE).edit().putBoolean("load_page_flick", isChecked).apply();
                SettingChangeEvent.sendSettingChangedEvent("load_page_flick", isChecked, TAG);
            }
        });

        boolean volumeKey = sp.getBoolean("load_volume_key", true);
        mVolumeKey.setChecked(volumeKey);
        mVolumeKey.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PangView.getInstance().getSharedPreferences("pangview", Context.MODE_PRIVATE).edit().putBoolean("load_volume_key", isChecked).apply();
                SettingChangeEvent.sendSettingChangedEvent("load_volume_key", isChecked, TAG);
            }
        });

        // This key is upper-case, unlike the others, so anything reading it must use exactly this
        // spelling.
        boolean pageSliding = sp.getBoolean("ANIMATION_PAGE_SLIDING", true);
        mPageSliding.setChecked(pageSliding);
        mPageSliding.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PangView.getInstance().getSharedPreferences("pangview", Context.MODE_PRIVATE).edit().putBoolean("ANIMATION_PAGE_SLIDING", isChecked).apply();
                SettingChangeEvent.sendSettingChangedEvent("ANIMATION_PAGE_SLIDING", isChecked, TAG);
            }
        });
        return view;
    }
}
