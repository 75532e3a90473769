/*
 * Shows the aerobic and anaerobic training-effect scores of the last valid workout as a two-page
 * swipeable dialog. Each page reads the workout, rounds the score down to one decimal and maps it
 * to a status label. A row of spot indicators and left/right arrows follow the selected page
 * through the page-change listener. OK reports RESULT_OK to the target fragment and closes, and
 * onStart dims the background and applies the window animation.
 */
package com.belbemex.gomorerunner.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.belbemex.gmdbsdk.GMDBManager;
import com.belbemex.gmdbsdk.GMUserWorkout;
import com.belbemex.gomorerunner.R;

public class CoachFreeDialogFragment extends DialogFragment {

    /**
     * One indicator per pager page, indexed by page position; filled in onCreateDialog and
     * re-styled on each page change.
     */
    private ImageView[] mImgSpots;

    @Override
    public @NonNull Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Inflated with a null parent because the AlertDialog supplies the container through
        // setView.
        View dv = getActivity().getLayoutInflater().inflate(R.layout.fragment_coach_free_dialog, null);

        ImageView imgLeft = dv.findViewById(R.id.img_left);
        ImageView imgRight = dv.findViewById(R.id.img_right);
        ViewPager mViewPager = dv.findViewById(R.id.view_pager);
        mViewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // The page count is fixed at two, and it must stay equal to the length of
                // mImgSpots and the bounds of both spot loops.
                return 2;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page key is the inflated view itself, as returned by instantiateItem.
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_coach_result, container, false);
                TextView tvTitle = view.findViewById(R.id.tv_te_title);
                TextView tvEffect = view.findViewById(R.id.tv_training_effect);
                TextView tvStatus = view.findViewById(R.id.tv_training_status);

                // Every page creation queries the workout again, and both scores are computed
                // though each page shows only one.
                GMUserWorkout userWorkout = GMDBManager.getLastValidUserWorkout();
                // Truncates to one decimal rather than rounding: 3.47 becomes 34.7, floors to 34
                // and gives 3.4.
                double aerobic = Math.floor(userWorkout.getTEAerobic() * 10) / 10d;
                double anaerobic = Math.floor(userWorkout.getTEAnaerobic() * 10) / 10d;

                if (position == 0) {
                    tvTitle.setText(getString(R.string.aerobic_training_effect));
                    tvEffect.setText(String.valueOf(aerobic));
                    // Because values carry one decimal, the bands are 0–1.9, 2.0–2.9, 3.0–3.9,
                    // 4.0–4.9 and 5.0–5.9. For example, 3.4 falls in the third band and shows
                    // "improving". A value of 6.0 or more matches no branch, so the status keeps
                    // its layout text.
                    if (aerobic < 2) {
                        tvStatus.setText(getString(R.string.no_effect));
                    } else if (aerobic > 1.9 && aerobic < 3) {
                        tvStatus.setText(getString(R.string.maintaining));
                    } else if (aerobic > 2.9 && aerobic < 4) {
                        tvStatus.setText(getString(R.string.improving));
                    } else if (aerobic > 3.9 && aerobic < 5) {
                        tvStatus.setText(getString(R.string.highly_improving));
                    } else if (aerobic > 4.9 && aerobic < 6) {
                        tvStatus.setText(getString(R.string.overreaching));
                    }
                } else {
                    tvTitle.setText(getString(R.string.anaerobic_training_effect));
                    tvEffect.setText(String.valueOf(anaerobic));
                    if (anaerobic < 2) {
                        tvStatus.setText(getString(R.string.no_effect));
                    } else if (anaerobic > 1.9 && anaerobic < 3) {
                        tvStatus.setText(getString(R.string.maintaining));
                    } else if (anaerobic > 2.9 && anaerobic < 4) {
                        tvStatus.setText(getString(R.string.improving));
                    } else if (anaerobic > 3.9 && anaerobic < 5) {
                        tvStatus.setText(getString(R.string.highly_improving));
                    } else if (anaerobic > 4.9 && anaerobic < 6) {
                        tvStatus.setText(getString(R.string.overreaching));
                    }
                }

                // ViewPager requires the page to be attached to the container here, and
                // destroyItem removes the same view.
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });

        LinearLayout llSpot = dv.findViewById(R.id.ll_spot);
        mImgSpots = new ImageView[2];
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Margins are raw pixels, so every spot, the first included, gets a 15px left gap.
        params.setMargins(15, 0, 0, 0);
        for (int i = 0; i < 2; i++) {
            mImgSpots[i] = new ImageView(getActivity());
            // The first spot starts selected to match the pager's initial page 0.
            if (i == 0) {
                mImgSpots[i].setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_selected_spot, null));
                llSpot.addView(mImgSpots[i], params);
            } else {
                mImgSpots[i].setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_default_spot, null));
                llSpot.addView(mImgSpots[i], params);
            }
        }

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Arrow visibility ends up set by the last iteration (i = 1). On page 0 that
                // iteration takes the else branch, which shows the right arrow and hides the left.
                // On page 1 it matches, which shows the left arrow and hides the right. Only the
                // spot backgrounds depend on each iteration.
                for (int i = 0; i < 2; i++) {
                    if (i == position) {
                        imgRight.setVisibility(View.GONE);
                        imgLeft.setVisibility(View.VISIBLE);
                        mImgSpots[i].setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_selected_spot, null));
                    } else {
                        imgRight.setVisibility(View.VISIBLE);
                        imgLeft.setVisibility(View.GONE);
                        mImgSpots[i].setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_default_spot, null));
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        Button btnOK = dv.findViewById(R.id.btn_ok);
        btnOK.setOnClickListener(v -> {
            // The result goes to the fragment set with setTargetFragment, using its request code
            // and no data Intent. The dialog is dismissed afterwards.
            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, null);
            dismiss();
        });

        builder.setView(dv);
        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog is null when the fragment is not shown as a dialog, and window settings only
        // apply once the dialog exists, which is why this runs in onStart.
        if (getDialog() != null) {
            Window window = getDialog().getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            params.dimAmount = 0.5f;
            // dimAmount has effect only with FLAG_DIM_BEHIND set, so both are written back
            // together through setAttributes.
            params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            window.setAttributes(params);
            window.setWindowAnimations(R.style.DialogAnim);
        }
    }
}
