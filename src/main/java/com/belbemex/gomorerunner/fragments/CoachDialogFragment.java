/*
 * Shows a modal dialog whose content depends on a mode that newInstance stores in the arguments
 * bundle. The modes are a result summary of the last valid workout's training effect, one of two
 * static instruction panels, or a paged walkthrough with dot indicators. onCreateDialog inflates
 * one layout and hides or shows its sections for the chosen mode. The two paging modes fill a
 * ViewPager through one of the inner adapters and keep the dots in step with a page-change
 * listener. The OK button reports RESULT_OK to the target fragment and dismisses, and onStart dims
 * the background and sets the window animation.
 */
package com.belbemex.gomorerunner.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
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

import java.util.ArrayList;
import java.util.List;

public class CoachDialogFragment extends DialogFragment {

    /**
     * The mode travels through the bundle as its ordinal, so the constants' order is what each
     * stored integer means.
     */
    public enum COACH {
        INDUCTION_COACH,
        INDUCTION_TRAINING_EFFECT,
        INDUCTION_NORMAL,
        INDUCTION_TRAINING,
        RESULT,
    }

    /**
     * intervalMode is read only in INDUCTION_COACH mode, where it hides the remaining-time row.
     */
    public static CoachDialogFragment newInstance(COACH mode, boolean intervalMode) {
        Bundle args = new Bundle();
        args.putInt("COACH", mode.ordinal());
        args.putBoolean("INTERVAL", intervalMode);

        CoachDialogFragment fragment = new CoachDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View v = getActivity().getLayoutInflater().inflate(R.layout.fragment_coach_dialog, null);

        LinearLayout llInductionCoach = v.findViewById(R.id.ll_instruction_coach);
        LinearLayout llInductionTrainingEffect = v.findViewById(R.id.ll_instruction_training_effect);
        LinearLayout llRemainingTime = v.findViewById(R.id.ll_remaining_time);
        LinearLayout llSpot = v.findViewById(R.id.ll_spot);
        // One params object is shared by every dot added below; the 15 is a left margin in pixels,
        // since setMargins takes pixels.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(15, 0, 0, 0);
        ViewPager mViewPager = v.findViewById(R.id.view_pager);

        Button btnOk = v.findViewById(R.id.btn_ok);

        // Exactly one branch runs per mode; a section that a branch does not touch keeps the
        // visibility set in the layout.
        if (getArguments().getInt("COACH") == COACH.RESULT.ordinal()) { //result
            llInductionCoach.setVisibility(View.GONE);
            llInductionTrainingEffect.setVisibility(View.GONE);
            llSpot.setVisibility(View.GONE);
            mViewPager.setVisibility(View.GONE);

            TextView tvTeTitle = v.findViewById(R.id.tv_te_title);
            TextView tvTrainingEffect = v.findViewById(R.id.tv_training_effect);
            TextView tvTrainingStatus = v.findViewById(R.id.tv_training_status);
            TextView tvResult = v.findViewById(R.id.tv_result);
            double targetValue = 0;
            double workoutTe = 0;
            v.findViewById(R.id.view_result).setVisibility(View.VISIBLE);

            //db load TE
            GMUserWorkout workout = GMDBManager.getLastValidUserWorkout();
            String target = workout.getTETarget();
            String case_target = "default";
            // A target outside these nine strings keeps targetValue and workoutTe at 0, so the
            // title and value views are not set and the check below shows goal achieved because 0
            // >= 0.
            switch (target) {
                case "aero_2.5":
                    case_target = "aero_2.5";
                    break;
                case "aero_3.0":
                    case_target = "aero_3.0";
                    break;
                case "aero_4.0":
                    case_target = "aero_4.0";
                    break;
                case "LSD_2.5":
                    case_target = "LSD_2.5";
                    break;
                case "LSD_3.0":
                    case_target = "LSD_3.0";
                    break;
                case "LSD_4.0":
                    case_target = "LSD_4.0";
                    break;
                case "anae_2.5":
                    case_target = "ANAE";
                    break;
                case "anae_3.0":
                    case_target = "ANAE";
                    break;
                case "anae_4.0":
                    case_target = "ANAE";
                    break;
            }

            switch (case_target) {
                case "aero_2.5":
                case "LSD_2.5":
                    targetValue = 2.5;
                    tvTeTitle.setText(getString(R.string.aerobic_training_effect));
                    // Rounds down to one decimal: an aerobic effect of 3.47 becomes 34.7, floors
                    // to 34, and shows as 3.4.
                    workoutTe = Math.floor(workout.getTEAerobic() * 10.0) / 10.0;
                    tvTrainingEffect.setText(String.valueOf(workoutTe));
                    break;
                case "aero_3.0":
                case "LSD_3.0":
                    // A 3.0 target is judged against 3.5, and a 4.0 target against 4.5 below, so
                    // an effect of 3.4 on a "aero_3.0" target reports not achieved.
                    targetValue = 3.5;
                    tvTeTitle.setText(getString(R.string.aerobic_training_effect));
                    workoutTe = Math.floor(workout.getTEAerobic() * 10.0) / 10.0;
                    tvTrainingEffect.setText(String.valueOf(workoutTe));
                    break;
                case "aero_4.0":
                case "LSD_4.0":
                    targetValue = 4.5;
                    tvTeTitle.setText(getString(R.string.aerobic_training_effect));
                    workoutTe = Math.floor(workout.getTEAerobic() * 10.0) / 10.0;
                    tvTrainingEffect.setText(String.valueOf(workoutTe));
                    break;
                case "ANAE":
                    // The raw target string picks the threshold here, using the same 2.5, 3.5 and
                    // 4.5 mapping as the aerobic cases, but the value comes from the anaerobic
                    // effect.
                    if (target.equals("anae_2.5")) {
                        targetValue = 2.5;
                    } else if (target.equals("anae_3.0")) {
                        targetValue = 3.5;
                    } else if (target.equals("anae_4.0")) {
                        targetValue = 4.5;
                    }
                    tvTeTitle.setText(getString(R.string.anaerobic_training_effect));
                    workoutTe = Math.floor(workout.getTEAnaerobic() * 10.0) / 10.0;
                    tvTrainingEffect.setText(String.valueOf(workoutTe));

                    break;
            }

            // With a 2.5 target, a floored effect of exactly 2.5 counts as achieved.
            if (workoutTe >= targetValue) {
                tvResult.setText(getString(R.string.goal_achieved));
            } else {
                tvResult.setText(getString(R.string.not_achieved));
            }

            // The overlapping bounds work because workoutTe has one decimal: 2.9 is maintaining
            // and 3.0 is improving. A value of 6.0 or more matches no band and leaves the status
            // text as laid out.
            if (workoutTe < 2.0) {
                tvTrainingStatus.setText(getString(R.string.no_effect));
            } else if (workoutTe > 1.9 && workoutTe < 3.0) {
                tvTrainingStatus.setText(getString(R.string.maintaining));
            } else if (workoutTe > 2.9 && workoutTe < 4.0) {
                tvTrainingStatus.setText(getString(R.string.improving));
            } else if (workoutTe > 3.9 && workoutTe < 5.0) {
                tvTrainingStatus.setText(getString(R.string.highly_improving));
            } else if (workoutTe > 4.9 && workoutTe < 6.0) {
                tvTrainingStatus.setText(getString(R.string.overreaching));
            }


        } else if (getArguments().getInt("COACH") == COACH.INDUCTION_COACH.ordinal()) { //coach
            llInductionCoach.setVisibility(View.VISIBLE);
            llInductionTrainingEffect.setVisibility(View.GONE);
            // In interval mode the remaining-time row is hidden; otherwise it keeps its layout
            // visibility.
            if (getArguments().getBoolean("INTERVAL")) {
                llRemainingTime.setVisibility(View.GONE);
            }
            llSpot.setVisibility(View.GONE);
            mViewPager.setVisibility(View.GONE);

        } else if (getArguments().getInt("COACH") == COACH.INDUCTION_TRAINING_EFFECT.ordinal()) { //te dialog
            llInductionCoach.setVisibility(View.GONE);
            llInductionTrainingEffect.setVisibility(View.VISIBLE);
            llSpot.setVisibility(View.GONE);
            mViewPager.setVisibility(View.GONE);

        } else if (getArguments().getInt("COACH") == COACH.INDUCTION_NORMAL.ordinal()) {
            llInductionCoach.setVisibility(View.GONE);
            llInductionTrainingEffect.setVisibility(View.GONE);
            llSpot.setVisibility(View.VISIBLE);
            mViewPager.setVisibility(View.VISIBLE);

            // Each entry is a layout resource that becomes one whole page, and the dot count below
            // must equal this list's size so a dot exists for each page.
            List<Integer> contentList = new ArrayList<>();
            contentList.add(R.layout.item_instruction_normal);
            contentList.add(R.layout.item_instruction_energy);

            // Adds one dot per page, starting with the first page's dot selected, which matches
            // the ViewPager's initial page 0.
            for (int i = 0; i < contentList.size(); i++) {
                ImageView spot = new ImageView(getActivity());
                if (i == 0) {
                    spot.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_selected_spot, null));
                } else {
                    spot.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_default_spot, null));

                }
                llSpot.addView(spot, params);
            }

            mViewPager.setAdapter(new InstructionNormalAdapter(contentList));

            mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Repaints every dot on each page change rather than tracking the previous
                    // one, so exactly the dot at position ends up selected.
                    for (int i = 0; i < llSpot.getChildCount(); i++) {
                        if (i == position) {
                            llSpot.getChildAt(i).setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_selected_spot, null));
                        } else {
                            llSpot.getChildAt(i).setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_default_spot, null));
                        }
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        } else if (getArguments().getInt("COACH") == COACH.INDUCTION_TRAINING.ordinal()) {
            llInductionCoach.setVisibility(View.GONE);
            llInductionTrainingEffect.setVisibility(View.GONE);
            llSpot.setVisibility(View.VISIBLE);
            mViewPager.setVisibility(View.VISIBLE);

            // contentList and imgList are parallel: index i pairs a description string with its
            // picture, so both must be kept the same length and order.
            List<Integer> contentList = new ArrayList<>();
            contentList.add(R.string.lsd_description);
            contentList.add(R.string.aerobic_tempo_description);
            contentList.add(R.string.anaerobic_tempo_description);
            contentList.add(R.string.interval_description);

            List<Integer> imgList = new ArrayList<>();
            imgList.add(R.drawable.img_lsd);
            imgList.add(R.drawable.img_aerobic_tempo);
            imgList.add(R.drawable.img_anaerobic_tempo);
            imgList.add(R.drawable.img_interval);

            for (int i = 0; i < contentList.size(); i++) {
                ImageView spot = new ImageView(getActivity());
                if (i == 0) {
                    spot.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_selected_spot, null));
                } else {
                    spot.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_default_spot, null));
                }
                llSpot.addView(spot, params);
            }

            // The adapter takes images first and texts second, the reverse of its field order.
            mViewPager.setAdapter(new InstructionTrainingAdapter(imgList, contentList));

            mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    }

                    @Override
                    public void onPageSelected(int position) {
                        // Same dot sync as the two-page mode; it relies on llSpot holding only the
                        // dots added above.
                        for (int i = 0; i < llSpot.getChildCount(); i++) {
                            if (i == position) {
                                llSpot.getChildAt(i).setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_selected_spot, null));
                            } else {
                                llSpot.getChildAt(i).setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_default_spot, null));
                            }
                        }
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }
                });
        }

        // The caller must have set a target fragment before showing this dialog; the result is
        // delivered through onActivityResult with the target request code and no data, then the
        // dialog closes.
        btnOk.setOnClickListener(view -> {
            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, null);
            dismiss();
        });

        builder.setView(v);
        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();

        // The window exists only once the dialog has been created, so the dim and animation are
        // applied here rather than while the builder runs.
        if (getDialog() != null) {
            Window window = getDialog().getWindow();
            WindowManager.LayoutParams wlpNav = window.getAttributes();
            // A dim amount of 0.5 darkens the screen behind the dialog halfway, and it takes
            // effect only with FLAG_DIM_BEHIND set.
            wlpNav.dimAmount = 0.5f;
            wlpNav.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            window.setAttributes(wlpNav);
            window.setWindowAnimations(R.style.DialogAnim);
        }
    }

    /**
     * Pages are whole layouts inflated by resource id, one per list entry, created on demand and
     * removed when the ViewPager discards them.
     */
    private class InstructionNormalAdapter extends PagerAdapter {

        private List<Integer> mContentList;

        InstructionNormalAdapter(List<Integer> mContentList) {
            this.mContentList = mContentList;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflates with attachToRoot false so the container's layout params apply, then adds
            // the view itself, as PagerAdapter expects.
            View view = inflater.inflate(mContentList.get(position), container, false);

            container.addView(view);

            // The page view serves as its own key object, which is why isViewFromObject compares
            // by identity.
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object view) {
            container.removeView((View) view);
        }

        @Override
        public int getCount() {
            return mContentList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return object == view;
        }
    }

    /**
     * Every page uses the same item layout, filled with the image and text at the page's index.
     */
    private class InstructionTrainingAdapter extends PagerAdapter {

        private List<Integer> mContentList;
        private List<Integer> mImgList;

        InstructionTrainingAdapter(List<Integer> imageList, List<Integer> contentList) {
            mImgList = imageList;
            mContentList = contentList;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View view = inflater.inflate(R.layout.item_instruction_training, container, false);
            ImageView imgContent = view.findViewById(R.id.img_content);
            // The drawable is set as the background, so it scales to the view's bounds rather than
            // being drawn as image content.
            imgContent.setBackground(ResourcesCompat.getDrawable(getResources(), mImgList.get(position), null));

            TextView tvContent = view.findViewById(R.id.tv_content);
            tvContent.setText(getString(mContentList.get(position)));

            container.addView(view);

            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object view) {
            container.removeView((View) view);
        }

        @Override
        public int getCount() {
            // The page count comes from the text list alone, so a shorter image list would throw
            // IndexOutOfBoundsException when a later page is created.
            return mContentList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return object == view;
        }
    }
}
