/*
 * Implements a password lock screen. When the user submits the password field, the entered text is
 * compared with the "password" string stored in the private "pangview" preferences. On a match,
 * the image fades out, switches to the launcher drawable and fades back in. It then calls
 * PangView.unlock(), hides the soft keyboard and removes this fragment from its activity. On a
 * mismatch, the field is cleared. Views are bound in onCreateView and released in onDestroyView
 * through the shared unbind handle.
 */
package net.jaldatia.pangview.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import net.jaldatia.pangview.PangView;
import net.jaldatia.pangview.R;

public class PasswordFragment  extends Fragment {
    /**
     * Filled by ButterKnife.bind in onCreateView and set back to null by unbind in onDestroyView,
     * so they are valid only while the view exists.
     */
    @BindView(R.id.password)
    EditText mEditText;

    @BindView(R.id.image)
    ImageView mImageView;

    /**
     * Handle returned by ButterKnife.bind, kept so onDestroyView can clear the bound fields.
     */
    private Unbinder unbind;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated without a parent, so the view is not attached here; the fragment manager
        // attaches the returned view.
        View v = inflater.inflate(R.layout.fragment_password, null);
        unbind = ButterKnife.bind(this, v);
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the bound views; the binding throws IllegalStateException if this runs twice
        // for one bind.
        unbind.unbind();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mImageView.setHapticFeedbackEnabled(false);
        mEditText.requestFocus();
        // Fires for every editor action, including Enter key events. The stored password is read
        // on each submission, so a changed preference takes effect without recreating the
        // fragment.
        mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                SharedPreferences pref = getActivity().getSharedPreferences("pangview", Context.MODE_PRIVATE);
                final String defaultString = "";
                String password = pref.getString("password", defaultString);
                // TextUtils.equals compares the Editable and the String by their characters, not
                // by identity.
                if(TextUtils.equals(v.getText(), password)) {
                    // Drives alpha from 1 to 0 over 500 ms; the accelerate factor 2 keeps the
                    // image mostly visible early and drops it faster near the end.
                    final Animation fadeOut = new Animation() {
                        protected void applyTransformation(float interpolatedTime, Transformation t) {
                            mImageView.setAlpha(1 - interpolatedTime * 1.0f);
                        }
                    };
                    fadeOut.setDuration(500);
                    fadeOut.setInterpolator(new AccelerateInterpolator(2.f));
                    // Mirror of fadeOut: alpha goes from 0 to 1, and the decelerate factor 2 makes
                    // it rise quickly and then settle.
                    final Animation fadeIn = new Animation() {
                        protected void applyTransformation(float interpolatedTime, Transformation t) {
                            mImageView.setAlpha(interpolatedTime * 1.0f);
                        }
                    };
                    fadeIn.setDuration(500);
                    fadeIn.setInterpolator(new DecelerateInterpolator(2.f));
                    // Chains the two fades: the drawable is swapped only once the image is fully
                    // transparent, so the change is not visible.
                    fadeOut.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // Detaches the finished fadeOut before fadeIn is started on the same
                            // view.
                            mImageView.clearAnimation();
                            mImageView.setImageResource(R.drawable.ic_launcher);
                            mImageView.startAnimation(fadeIn);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });

                    // The unlock steps run only after the second fade ends, about 1 second after a
                    // correct entry.
                    fadeIn.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            Intent intent = new Intent();
                            intent.putExtra("key", 0);
                            PangView.unlock();
                            // The keyboard is hidden only if some view currently has focus,
                            // because the window token comes from that view.
                            View focused = getActivity().getCurrentFocus();
                            if (focused != null) {
                                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(focused.getWindowToken(), 0);
                            }
                            // Removes this fragment itself, so the lock screen disappears from its
                            // activity once the transaction commits.
                            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                            ft.remove(PasswordFragment.this);
                            ft.commit();
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    mImageView.startAnimation(fadeOut);
                    // Clears focus as the animation starts, so the field no longer holds focus
                    // while the image changes.
                    mEditText.clearFocus();
                } else{
                    // A wrong entry clears the field. Returning true marks the action handled, so
                    // the editor's default handling for it does not run.
                    mEditText.setText(null);
                    return true;
                }
                // On a match, false is returned, which leaves the default handling of the action
                // in place.
                return false;
            }
        });
    }
}
