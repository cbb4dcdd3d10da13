/*
 * Hosts a single CustomImageView that shows one comic image and keeps its display options in line
 * with the "pangview" shared preferences. onCreateView binds the view, registers the fragment on
 * the app's Otto bus and copies each stored option onto the view: fit mode, tap and flick
 * gestures, reading direction, touch-area split, ratio handling, arrow and guide. changed then
 * applies later SettingChangeEvents one key at a time. setComicsImage classifies each new bitmap
 * by aspect ratio as PAGE2, LONG or UNKNOWN before choosing scale types and showing it. The view
 * exists only between onCreateView and onDestroyView, which unregisters from the bus and releases
 * the binding.
 */
package net.jaldatia.pangview.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.squareup.otto.Subscribe;

import net.jaldatia.pangview.Constants;
import net.jaldatia.pangview.PangView;
import net.jaldatia.pangview.R;
import net.jaldatia.pangview.event.SettingChangeEvent;
import net.jaldatia.pangview.widget.CustomImageView;

public class ComicsViewFragment extends Fragment {
    private static final String TAG = "ComicsViewFragment";
    /**
     * Binding handle returned by ButterKnife.bind in onCreateView; calling unbind on it in
     * onDestroyView sets mComicsView back to null.
     */
    private Unbinder unbind;

    /**
     * Injected by the binding in onCreateView and cleared on unbind, so it is null before the view
     * is created and after it is destroyed; setComicsImage and setScaleType check for that, while
     * the other members assume it is set.
     */
    @BindView(R.id.comics)
    CustomImageView mComicsView;

    public ComicsViewFragment() {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            PangView.getInstance().getBus().unregister(this);
            unbind.unbind();
        } catch (Exception e) {
            // 곧 화면이 종료될 Fragment이므로 이벤트 등록여부에 상관없이 unregister 후 에러 발생시 무시
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.comics_view_fragment, null);
        unbind = ButterKnife.bind(this, view);
        // Registration comes after binding, so any SettingChangeEvent delivered to changed finds
        // mComicsView already set.
        PangView.getInstance().getBus().register(this);

        SharedPreferences sharedPref = PangView.getInstance().getSharedPreferences("pangview", Context.MODE_PRIVATE);
        // FIT_GROUP_AUTO is the default, and any stored value other than the width or height group
        // also falls back to AUTO.
        int mode = sharedPref.getInt("fit", Constants.FIT_GROUP_AUTO);
        if (mode == Constants.FIT_GROUP_WIDTH) {
            mComicsView.setCustomScaleType(Constants.CustomScaleType.WIDTH);
        } else if (mode == Constants.FIT_GROUP_HEIGHT) {
            mComicsView.setCustomScaleType(Constants.CustomScaleType.HEIGHT);
        } else {
            mComicsView.setCustomScaleType(Constants.CustomScaleType.AUTO);
        }

        if (sharedPref.getBoolean("load_page_tap", true)) {
            mComicsView.enableTapGesture();
        } else {
            mComicsView.disableTapGesture();
        }
        if (sharedPref.getBoolean("load_page_flick", true)) {
            mComicsView.enableFlickGesture();
        } else {
            mComicsView.disableFlickGesture();
        }
        // Direction is stored as a string; only "1" selects setReadDirection(true), and a missing
        // value defaults to "2", which gives false.
        if ("1".equals(sharedPref.getString("Direction", "2"))) {
            mComicsView.setReadDirection(true);
        } else {
            mComicsView.setReadDirection(false);
        }

        // Each boolean option has its own default when absent: the tap and flick gestures,
        // touch_area_vertical and show_arrow default to true, ignore_ratio and guide to false.
        boolean verticalPolicy = sharedPref.getBoolean("touch_area_vertical", true);
        mComicsView.setDividePolicy(verticalPolicy);

        boolean ignoreAuto = sharedPref.getBoolean("ignore_ratio", false);
        mComicsView.ignoreRatio(ignoreAuto);

        boolean showArrow = sharedPref.getBoolean("show_arrow", true);
        if (showArrow) {
            mComicsView.showArrow();
        } else {
            mComicsView.hideArrow();
        }
        boolean guide = sharedPref.getBoolean("guide", false);
        if (guide) {
            mComicsView.showGuide();
        } else {
            mComicsView.hideGuide();
        }

        return view;
    }

    /**
     * Classifies the bitmap, picks the ImageView and custom scale types from that class and the
     * stored preferences, then displays it. Returns without doing anything if the view has not
     * been created, but bitmap must not be null because its size is read.
     */
    public void setComicsImage(Bitmap bitmap, boolean showFirstPage) {
        if (mComicsView == null) {
            return;
        }

        SharedPreferences sharedPref = PangView.getInstance().getSharedPreferences("pangview", Context.MODE_PRIVATE);
        int screenMode = sharedPref.getInt("screen_mode_new", 1);
        // Aspect-ratio detection runs only for screen_mode_new values 1 (the default) and 9; any
        // other mode treats every image as UNKNOWN with FIT_CENTER.
        if(screenMode == 1 || screenMode == 9){
            double ratio = 1.2;
            // For example, 2400x1600 gives 2400 > 1920, so PAGE2 with CENTER_CROP. 600x2400 gives
            // 600 < 720, so LONG with CENTER_INSIDE. 1000x1400 is neither, so it becomes UNKNOWN
            // and keeps whatever ImageView scale type was set before.
            if(bitmap.getWidth() > bitmap.getHeight() * ratio) {
                setType(Constants.Type.PAGE2);
                setScaleType(ImageView.ScaleType.CENTER_CROP);
            } else if(bitmap.getWidth() < bitmap.getHeight() * 0.3) {
                setType(Constants.Type.LONG);
                setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            }else{
                setType(Constants.Type.UNKNOWN);
            }
        }else{
            setType(Constants.Type.UNKNOWN);
            setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        // Reapplies the custom scale type stored under "fit", except that a LONG image falls back
        // to AUTO in place of WIDTH or HEIGHT.
        int fit = sharedPref.getInt("fit", Constants.FIT_GROUP_AUTO);
        final Constants.CustomScaleType scaleType = fit == Constants.FIT_GROUP_WIDTH ? Constants.CustomScaleType.WIDTH
                : fit == Constants.FIT_GROUP_HEIGHT ? Constants.CustomScaleType.HEIGHT : Constants.CustomScaleType.AUTO;
        switch(scaleType) {
            case AUTO:
                setCustomScaleType(Constants.CustomScaleType.AUTO);
                break;
            case WIDTH:
                if(getType() == Constants.Type.LONG){
                    setCustomScaleType(Constants.CustomScaleType.AUTO);
                }else{
                    setCustomScaleType(Constants.CustomScaleType.WIDTH);
                }
                break;
            case HEIGHT:
                if(getType() == Constants.Type.LONG){
                    setCustomScaleType(Constants.CustomScaleType.AUTO);
                }else{
                    setCustomScaleType(Constants.CustomScaleType.HEIGHT);
                }
                break;
        }
        mComicsView.setImageBitmap(bitmap);
        if (showFirstPage) {
            // The type tested here is the one just set above, so only an image classified as PAGE2
            // is turned to its first page.
            if(mComicsView.getType() == Constants.Type.PAGE2){
                mComicsView.showFirstPage();
            }
        }
    }

    /**
     * These forwarders do not check mComicsView for null, unlike setScaleType, so call them only
     * while the view exists.
     */
    public void setType(Constants.Type type) {
        mComicsView.setType(type);
    }

    public Constants.Type getType() {
        return mComicsView.getType();
    }

    public Constants.CustomScaleType getCustomScaleType() {
        return mComicsView.getCustomScaleType();
    }

    public void setCustomScaleType(Constants.CustomScaleType scaleType) {
        mComicsView.setCustomScaleType(scaleType);
    }

    public void setScaleType(ImageView.ScaleType scaleType) {
        if (mComicsView != null) {
            mComicsView.setScaleType(scaleType);
        }
    }

    /**
     * Otto subscriber for setting changes posted on the app bus. Events whose origin is
     * "ComicsViewFragment", in any letter case, are skipped. Each key is compared separately, so
     * only the block matching mKey acts, and it reads mBooleanValue, mStringValue or mIntValue as
     * that key needs.
     */
    @Subscribe
    public void changed(SettingChangeEvent event) {
        if (event.mOrigin.equalsIgnoreCase("ComicsViewFragment")) {
            return;
        }
        if ("load_page_tap".equals(event.mKey)) {
            if (event.mBooleanValue) {
                mComicsView.enableTapGesture();
            } else {
                mComicsView.disableTapGesture();
            }
        }
        if ("load_page_flick".equals(event.mKey)) {
            if (event.mBooleanValue) {
                mComicsView.enableFlickGesture();
            } else {
                mComicsView.disableFlickGesture();
            }
        }
        // Direction and fit changes also call requestFitImageToView so the image already shown is
        // fitted again; the plain toggles do not.
        if ("Direction".equals(event.mKey)) {
            if ("1".equals(event.mStringValue)) {
                mComicsView.setReadDirection(true);
                mComicsView.requestFitImageToView();
            } else {
                mComicsView.setReadDirection(false);
                mComicsView.requestFitImageToView();
            }
        }
        if ("fit".equals(event.mKey)) {
            switch (event.mIntValue) {
                // Switching back to AUTO reclassifies the image already shown. It uses the
                // drawable's intrinsic size and the same 1.2 and 0.3 thresholds as setComicsImage,
                // so a drawable must already be set.
                case Constants.FIT_GROUP_AUTO:
                    mComicsView.setCustomScaleType(Constants.CustomScaleType.AUTO);
                    SharedPreferences sharedPref = PangView.getInstance().getSharedPreferences("pangview", Context.MODE_PRIVATE);
                    int screenMode = sharedPref.getInt("screen_mode_new", 1);
                    if(screenMode == 1 || screenMode == 9){
                        double ratio = 1.2;
                        if(mComicsView.getDrawable().getIntrinsicWidth() > mComicsView.getDrawable().getIntrinsicHeight() * ratio) {
                            mComicsView.setType(Constants.Type.PAGE2);
                            mComicsView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        } else if(mComicsView.getDrawable().getIntrinsicWidth() < mComicsView.getDrawable().getIntrinsicHeight() * 0.3) {
                            mComicsView.setType(Constants.Type.LONG);
                            mComicsView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        }else{
                            mComicsView.setType(Constants.Type.UNKNOWN);
                        }
                    }else{
                        mComicsView.setType(Constants.Type.UNKNOWN);
                        mComicsView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    }
                    mComicsView.requestFitImageToView();
                    break;
                case Constants.FIT_GROUP_WIDTH:
                    // A LONG image keeps its current custom scale type here and in the HEIGHT
                    // case: the method returns without changing it or refitting.
                    if(mComicsView.getType() == Constants.Type.LONG){
                        return;
                    }
                    mComicsView.setCustomScaleType(Constants.CustomScaleType.WIDTH);
                    mComicsView.requestFitImageToView();
                    break;
                case Constants.FIT_GROUP_HEIGHT:
                    if(mComicsView.getType() == Constants.Type.LONG){
                        return;
                    }
                    mComicsView.setCustomScaleType(Constants.CustomScaleType.HEIGHT);
                    mComicsView.requestFitImageToView();
                    break;
            }
        }
        if ("touch_area_vertical".equals(event.mKey)) {
            mComicsView.setDividePolicy(event.mBooleanValue);
        }
        if ("guide".equals(event.mKey)) {
            if (event.mBooleanValue) {
                mComicsView.showGuide();
            } else {
                mComicsView.hideGuide();
            }
        }
        if ("show_arrow".equals(event.mKey)) {
            if (event.mBooleanValue) {
                mComicsView.showArrow();
            } else {
                mComicsView.hideArrow();
            }
        }
        if ("ignore_ratio".equals(event.mKey)) {
            mComicsView.ignoreRatio(event.mBooleanValue);
        }
    }

    public void move(boolean btn) {
        mComicsView.movePage(btn);
    }
}
