/*
 * Implements a settings panel. It loads controls from the "pangview" preferences, writes each user
 * change back and announces it with SettingChangeEvent tagged with TAG. Page navigation from the
 * text field or the seek bar is posted on the PangView bus as a PageChangedEvent. onPageChanged
 * receives page events from other senders to keep the seek bar and labels in step. Bus
 * registration in onCreateView is paired with unregistration in onDestroyView. A static handler
 * turns the touch-area guide off 5 seconds after the last touch-area change. mShowKeyboard links
 * the touch listener and the Done button, which enlarge and shrink the page number around keyboard
 * input.
 */
package net.jaldatia.pangview.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.squareup.otto.Subscribe;

import java.lang.ref.WeakReference;

import net.jaldatia.pangview.Constants;
import net.jaldatia.pangview.PangView;
import net.jaldatia.pangview.R;
import net.jaldatia.pangview.event.PageChangedEvent;
import net.jaldatia.pangview.event.SettingChangeEvent;
import net.jaldatia.pangview.presenter.OrientationPresenter;

public class SettingFirstFragment extends Fragment {
    /**
     * Origin name put on every event sent from here; onPageChanged drops events carrying it, so
     * this fragment never reacts to its own posts.
     */
    public static final String TAG = "SettingFirstFragment";

    @BindView(R.id.pageSeekBar)
    SeekBar mPageSeekBar;

    @BindView(R.id.currentPage)
    EditText mCurrentPage;

    @BindView(R.id.lastPage)
    TextView mLastPage;

    @BindView(R.id.pageSeekDone)
    Button mPageSeekDone;

    @BindView(R.id.ccw)
    Button mCcw;

    @BindView(R.id.cw)
    Button mCw;

    @BindView(R.id.guide)
    SwitchCompat mGuide;

    @BindView(R.id.directionGroup)
    RadioGroup mDirectionGroup;

    @BindView(R.id.divideGroup)
    RadioGroup mDivideGroup;

    @BindView(R.id.fitGroup)
    RadioGroup mFitGroup;

    /**
     * Taken from the activity in onCreateView and used to show and hide the keyboard for the page
     * field.
     */
    private InputMethodManager mImm;
    private Unbinder unbind;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Both calls are inside one try, so any exception is swallowed; if unregister throws,
        // unbind is skipped.
        try {
            PangView.getInstance().getBus().unregister(this);
            unbind.unbind();
        }
        catch (Exception e){}
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.setting_first_fragment, null);
        unbind = ButterKnife.bind(this, v);
        // Registered right after binding, so subscriber calls can only arrive once the views
        // exist. It must stay paired with the unregister in onDestroyView.
        PangView.getInstance().getBus().register(this);

        mImm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        SharedPreferences pref = PangView.getInstance().getSharedPreferences("pangview", Context.MODE_PRIVATE);

        // CW, CCW button
        OrientationPresenter.setOrientation(getActivity());
        mCcw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OrientationPresenter.setCCW(getActivity());
            }
        });
        mCw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OrientationPresenter.setCW(getActivity());
            }
        });

        // Touch Area
        boolean touchAreaVertical = pref.getBoolean("touch_area_vertical", true);
        // Defaults to the vertical split when nothing is stored. The group is checked before its
        // listener is set, so loading the value neither writes it back nor sends an event; this
        // also holds for the other groups below.
        if(touchAreaVertical)
            mDivideGroup.check(R.id.verticalDivide);
        else
            mDivideGroup.check(R.id.horizontalDivide);

        mDivideGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                SharedPreferences pref = PangView.getInstance().getSharedPreferences("pangview", Context.MODE_PRIVATE);
                // Any checked id other than verticalDivide is stored as horizontal (false).
                boolean vertical = checkedId == R.id.verticalDivide;
                pref.edit().putBoolean("touch_area_vertical", vertical).apply();
                // Turns the guide on so the new split is visible. That switch's own listener also
                // stores "guide" = true and sends its event.
                mGuide.setChecked(true);

                Message msg = new Message();
                msg.what = EVENT_TYPE_DISMISS_GUIDE;
                // The message holds only a weak reference, so a pending message does not keep the
                // switch alive after the view is destroyed.
                msg.obj = new WeakReference<>(mGuide);
                // The 5 seconds count from the latest change.
                sHandler.removeMessages(EVENT_TYPE_DISMISS_GUIDE);
                sHandler.sendMessageDelayed(msg, 5000);

                // The event is sent after the preference write, so a listener that reads the
                // preference sees the new value once apply updates the in-memory copy.
                SettingChangeEvent.sendSettingChangedEvent("touch_area_vertical", vertical, TAG);
            }
        });

        // Guide view
        boolean guide = pref.getBoolean("guide", false);
        // Loaded before the listener is attached, so restoring the stored value triggers no write
        // or event.
        mGuide.setChecked(guide);
        mGuide.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences pref = PangView.getInstance().getSharedPreferences("pangview", Context.MODE_PRIVATE);
                pref.edit().putBoolean("guide", isChecked).apply();
                SettingChangeEvent.sendSettingChangedEvent("guide", isChecked, TAG);
            }
        });

        // Fit to screen
        int fitToScreen = pref.getInt("fit", Constants.FIT_GROUP_AUTO);
        // Any stored value other than the width or height constants, including a missing one,
        // shows the Auto option.
        int fitId = R.id.fitAuto;
        if(fitToScreen == Constants.FIT_GROUP_WIDTH) {
            fitId = R.id.fitWidth;
        }
        else if(fitToScreen == Constants.FIT_GROUP_HEIGHT) {
            fitId = R.id.fitHeight;
        }
        mFitGroup.check(fitId);

        mFitGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                SharedPreferences pref = PangView.getInstance().getSharedPreferences("pangview", Context.MODE_PRIVATE);
                // Each branch stores the constant for the chosen option and then broadcasts it; an
                // unknown id writes nothing.
                switch(checkedId) {
                    case R.id.fitWidth:
                        pref.edit().putInt("fit", Constants.FIT_GROUP_WIDTH).apply();
                        SettingChangeEvent.sendSettingChangedEvent("fit", Constants.FIT_GROUP_WIDTH, TAG);
                        break;
                    case R.id.fitHeight:
                        pref.edit().putInt("fit", Constants.FIT_GROUP_HEIGHT).apply();
                        SettingChangeEvent.sendSettingChangedEvent("fit", Constants.FIT_GROUP_HEIGHT, TAG);
                        break;
                    case R.id.fitAuto:
                        pref.edit().putInt("fit", Constants.FIT_GROUP_AUTO).apply();
                        SettingChangeEvent.sendSettingChangedEvent("fit", Constants.FIT_GROUP_AUTO, TAG);
                        break;
                }

            }
        });

        // Page seek
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Converts the pixel size to scaled pixels for setTextSize(float). For example, 48 px at
        // density 3 and font scale 1 gives 16.
        final float textSize = mCurrentPage.getTextSize() / metrics.scaledDensity;

        // Done closes page entry: it hides the keyboard, clears mShowKeyboard so the next touch
        // animates again, hides itself and shrinks the number from 2x back to 1x in 300 ms. With
        // textSize 16, the size is 32 at the start, 24 halfway and 16 at the end.
        mPageSeekDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mImm.hideSoftInputFromWindow(mCurrentPage.getWindowToken(), 0);
                mShowKeyboard = false;

                mPageSeekDone.setVisibility(View.GONE);
                Animation animation = new Animation() {
                    protected void applyTransformation(float interpolatedTime, Transformation t) {
                        super.applyTransformation(interpolatedTime, t);
                        mCurrentPage.setTextSize(textSize * 2.f - (textSize * interpolatedTime));
                    }
                };
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                animation.setDuration(300);
                mCurrentPage.startAnimation(animation);
            }
        });
        // The keyboard shows a search action key; page submission itself is handled by the Enter
        // key listener below.
        mCurrentPage.setImeOptions(EditorInfo.IME_ACTION_SEARCH);

        // The first touch while the keyboard is hidden grows the number from 1x to 2x over 300 ms.
        // That touch is consumed, so the EditText does not receive it. Once the keyboard is up,
        // false lets touches reach the field for normal editing.
        mCurrentPage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(!mShowKeyboard) {
                    Animation animation = new Animation() {
                        protected void applyTransformation(float interpolatedTime, Transformation t) {
                            super.applyTransformation(interpolatedTime, t);
                            mCurrentPage.setTextSize(textSize + (textSize * interpolatedTime));
                        }
                    };
                    animation.setDuration(300);
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            mImm.showSoftInput(mCurrentPage, 0);
                            // The flag is set only when the grow animation ends, so a touch during
                            // those 300 ms starts another grow animation.
                            mShowKeyboard = true;

                            mPageSeekDone.setVisibility(View.VISIBLE);
                        }
                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    mCurrentPage.startAnimation(animation);
                    return true;
                }
                return false;
            }
        });

        mCurrentPage.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-up of Enter submits; key-down and other keys return false and pass
                // through.
                if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP){
                    int page = 0;
                    try {
                        // Converts the 1-based page the user typed to a 0-based index. "5" gives
                        // 4. Empty or non-numeric text keeps 0. "0" gives -1, which the next check
                        // raises to 0.
                        page = Integer.parseInt(mCurrentPage.getText().toString()) - 1;
                    }catch (Exception e){}

                    if(page < 0)
                        page = 0;

                    // Tagged with TAG, so onPageChanged in this fragment ignores the echo of this
                    // post.
                    PageChangedEvent pageChangedEvent = new PageChangedEvent(TAG);
                    pageChangedEvent.mCurrentPage = page;
                    PangView.getInstance().getBus().post(pageChangedEvent);
                    return true;
                }
                return false;
            }
        });

        mPageSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Last progress shown in the text field, used to skip repeated values; -1 ensures the
            // first user move always updates.
            int mPage = -1;
            boolean started = false;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Programmatic progress changes have fromUser false, so setProgress in
                // onPageChanged does not rewrite the field here.
                if(fromUser && mPage != progress) {
                    mPage = progress;
                    mCurrentPage.setText(String.valueOf(mPage + 1)); // starts from zero
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                started = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The page is posted only when the user releases the bar; while dragging, only the
                // text field changes. Progress is already a 0-based page.
                PageChangedEvent pageChangedEvent = new PageChangedEvent(TAG);
                pageChangedEvent.mCurrentPage = seekBar.getProgress();
                PangView.getInstance().getBus().post(pageChangedEvent);
            }
        });

        // Only a stored "1" selects left-to-right; a missing value defaults to "2" and any other
        // value falls back to right-to-left.
        int directionId = R.id.rightToLeft;
        if(pref.getString("Direction", "2").equals("1"))
            directionId = R.id.leftToRight;
        mDirectionGroup.check(directionId);

        mDirectionGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Direction is kept as the strings "1" and "2", matching how it is read at load
                // time.
                switch(checkedId){
                    case R.id.leftToRight:
                        PangView.getInstance().getSharedPreferences("pangview", Context.MODE_PRIVATE)
                                .edit().putString("Direction", "1").apply();
                        SettingChangeEvent.sendSettingChangedEvent("Direction", "1", TAG);
                        break;

                    case R.id.rightToLeft:
                        PangView.getInstance().getSharedPreferences("pangview", Context.MODE_PRIVATE)
                                .edit().putString("Direction", "2").apply();
                        SettingChangeEvent.sendSettingChangedEvent("Direction", "2", TAG);
                        break;
                }
            }
        });

        return v;
    }

    /**
     * Receives page events from the bus. Each field is applied only when it is not the not-used
     * marker. Pages arrive 0-based and are shown 1-based: mCurrentPage 9 and mMaxPage 99 set the
     * bar to 9 of 99 and show "10" and "/100".
     */
    @SuppressLint("SetTextI18n")
    @Subscribe
    public void onPageChanged(PageChangedEvent pageChangedEvent) {
        // Skips events this fragment posted itself, which would otherwise echo the user's own
        // input back.
        if(pageChangedEvent.mOrigin.equals(TAG))
            return;
        if(pageChangedEvent.mCurrentPage != Constants.EVENT_MEMBER_FIELD_NOT_USED) {
            mPageSeekBar.setProgress(pageChangedEvent.mCurrentPage);
            mCurrentPage.setText(String.valueOf(pageChangedEvent.mCurrentPage + 1));
        }
        if(pageChangedEvent.mMaxPage != Constants.EVENT_MEMBER_FIELD_NOT_USED) {
            mPageSeekBar.setMax(pageChangedEvent.mMaxPage);
            mLastPage.setText("/" + String.valueOf(pageChangedEvent.mMaxPage + 1));
        }
    }

    /**
     * Message code for turning the guide switch off after a delay.
     */
    private static final int EVENT_TYPE_DISMISS_GUIDE = 100;
    /**
     * Static and shared by all instances, created with the looper of the thread that first loads
     * this class. removeMessages on it therefore cancels a pending dismissal from any instance.
     */
    private static Handler sHandler = new ComicsViewHandler();
    /**
     * True while the keyboard shown by the page field's touch listener is up; reset by the Done
     * button.
     */
    private boolean mShowKeyboard = false;

    private static class ComicsViewHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
                case EVENT_TYPE_DISMISS_GUIDE: {
                    // Ignores dismissal messages that carry no weak reference.
                    if (msg.obj == null || !(msg.obj instanceof WeakReference))
                        break;
                    try {
                        // If the switch has been collected, get() returns null and the resulting
                        // exception is caught, so the dismissal does nothing.
                        SwitchCompat view = ((WeakReference<SwitchCompat>) msg.obj).get();
                        view.setChecked(false);
                    } catch (Exception e) {
                    }
                    break;
                }
                default:
                    // Other message codes go to the default Handler handling.
                    super.handleMessage(msg);
                    break;
            }
        }
    }
}
