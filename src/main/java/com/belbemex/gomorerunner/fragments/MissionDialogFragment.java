/*
 * Shows a paged dialog of pictures and captions picked by a mission value, with a row of dots that
 * tracks the current page. newInstance stores the mission's ordinal in the arguments.
 * onCreateDialog reads it back, fills two parallel resource lists for the inner pager adapter and
 * adds one dot per page, except the one-page indoor case, which adds none. The OK button reports
 * RESULT_OK to the target fragment and closes the dialog. onStart then dims what is behind the
 * window and sets its animation style. For the indoor case without a mission, a checkbox reads and
 * writes two shared-preference flags that decide whether it is offered again.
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
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.belbemex.gomorerunner.R;
import com.belbemex.gomorerunner.utils.GMSharedPreferences;

import java.util.ArrayList;
import java.util.List;

public class MissionDialogFragment extends DialogFragment {
    /**
     * Only the ordinal is stored, and onCreateDialog compares it with MISSION ordinals, so the
     * argument means the constant at that position in the enum's current order.
     */
    public static MissionDialogFragment newInstance(MISSION mission) {
        Bundle args = new Bundle();
        args.putInt("MISSION", mission.ordinal());
        MissionDialogFragment fragment = new MissionDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // The parent is null because the AlertDialog supplies the container once setView is called
        // below.
        View v = inflater.inflate(R.layout.fragment_mission_dialog, null);
        LinearLayout spot = v.findViewById(R.id.ll_spot);
        // One params instance is reused for every dot, giving each a 15-pixel left margin.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(15, 0, 0, 0);

        ViewPager viewPager = v.findViewById(R.id.view_pager);
        TextView tvInstructions = v.findViewById(R.id.tv_instructions);
        TextView tvIndoor = v.findViewById(R.id.tv_indoor);
        AppCompatCheckBox cbIndoor = v.findViewById(R.id.cb_indoor_hint);
        // getArguments is non-null only when the fragment was built through newInstance; without
        // it this line throws.
        int mission = getArguments().getInt("MISSION");
        // Every MISSION constant has a branch below, so the adapter stays null only for an ordinal
        // outside the enum, which leaves the pager empty.
        Adapter adapter = null;
        // The two lists are parallel: entry i of each forms page i. The adapter counts pages by
        // imgs alone, so texts must be at least as long.
        List<Integer> imgs = new ArrayList<>();
        List<Integer> texts = new ArrayList<>();
        if (mission == MISSION.RESTING_HR.ordinal()) {
            imgs.add(R.drawable.bg_mission_resting_hr_1);
            imgs.add(R.drawable.bg_mission_resting_hr_2);
            imgs.add(R.drawable.bg_mission_resting_hr_3);
            texts.add(R.string.mission_resting_hr_message_1);
            texts.add(R.string.mission_resting_hr_message_2);
            texts.add(R.string.mission_resting_hr_message_3);
            adapter = new Adapter(imgs, texts);
            // The loop bound must equal the number of pages added above. Dot 0 starts selected
            // because the pager opens on page 0, and onPageSelected moves the highlight
            // afterwards.
            for (int i = 0; i < 3; i++) {
                ImageView img = new ImageView(getActivity());
                if (i == 0) {
                    img.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_selected_spot, null));
                } else {
                    img.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_default_spot, null));
                }
                spot.addView(img, params);
            }
        } else if (mission == MISSION.THREE_KM.ordinal()) {
            imgs.add(R.drawable.bg_mission_3_km_1);
            imgs.add(R.drawable.bg_mission_3_km_2);
            imgs.add(R.drawable.bg_mission_3_km_3);
            texts.add(R.string.mission_3_km_message_1);
            texts.add(R.string.mission_3_km_message_2);
            texts.add(R.string.mission_3_km_message_3);
            adapter = new Adapter(imgs, texts);
            for (int i = 0; i < 3; i++) {
                ImageView img = new ImageView(getActivity());
                if (i == 0) {
                    img.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_selected_spot, null));
                } else {
                    img.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_default_spot, null));
                }
                spot.addView(img, params);
            }
        } else if (mission == MISSION.TEN_KM.ordinal()) {
            imgs.add(R.drawable.bg_mission_10_km_1);
            imgs.add(R.drawable.bg_mission_10_km_2);
            imgs.add(R.drawable.bg_mission_10_km_3);
            texts.add(R.string.mission_10_km_message_1);
            texts.add(R.string.mission_10_km_message_2);
            texts.add(R.string.mission_10_km_message_3);
            adapter = new Adapter(imgs, texts);
            for (int i = 0; i < 3; i++) {
                ImageView img = new ImageView(getActivity());
                if (i == 0) {
                    img.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_selected_spot, null));
                } else {
                    img.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_default_spot, null));
                }
                spot.addView(img, params);
            }
        } else if (mission == MISSION.TWENTY_MIN.ordinal()) {
            imgs.add(R.drawable.bg_mission_20_min_1);
            imgs.add(R.drawable.bg_mission_20_min_2);
            imgs.add(R.drawable.bg_mission_20_min_3);
            imgs.add(R.drawable.bg_mission_20_min_4);
            texts.add(R.string.mission_20_min_message_1);
            texts.add(R.string.mission_20_min_message_2);
            texts.add(R.string.mission_20_min_message_3);
            texts.add(R.string.mission_20_min_message_4);
            adapter = new Adapter(imgs, texts);
            // This mission has four pages, so four dots are added.
            for (int i = 0; i < 4; i++) {
                ImageView img = new ImageView(getActivity());
                if (i == 0) {
                    img.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_selected_spot, null));
                } else {
                    img.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_default_spot, null));
                }
                spot.addView(img, params);
            }
        } else if (mission == MISSION.THIRTY_MIN.ordinal()) {
            imgs.add(R.drawable.bg_mission_30_min_1);
            imgs.add(R.drawable.bg_mission_30_min_2);
            imgs.add(R.drawable.bg_mission_30_min_3);
            imgs.add(R.drawable.bg_mission_30_min_4);
            imgs.add(R.drawable.bg_mission_30_min_5);
            texts.add(R.string.mission_30_min_message_1);
            texts.add(R.string.mission_30_min_message_2);
            texts.add(R.string.mission_30_min_message_3);
            texts.add(R.string.mission_30_min_message_4);
            texts.add(R.string.mission_30_min_message_5);
            adapter = new Adapter(imgs, texts);
            // Five pages here, so five dots.
            for (int i = 0; i < 5; i++) {
                ImageView img = new ImageView(getActivity());
                if (i == 0) {
                    img.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_selected_spot, null));
                } else {
                    img.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_default_spot, null));
                }
                spot.addView(img, params);
            }
        } else if (mission == MISSION.INDOOR_WITH_MISSION.ordinal()) {
            // The instruction and indoor text views are made visible only in the two indoor
            // branches.
            tvInstructions.setVisibility(View.VISIBLE);
            tvIndoor.setVisibility(View.VISIBLE);
            imgs.add(R.drawable.img_indoor_introduction);
            texts.add(R.string.indoor_introduction);
            // Both pages reuse the same image, so only the caption differs between them.
            imgs.add(R.drawable.img_indoor_introduction);
            texts.add(R.string.indoor_mission);
            adapter = new Adapter(imgs, texts);
            for (int i = 0; i < 2; i++) {
                ImageView img = new ImageView(getActivity());
                if (i == 0) {
                    img.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_selected_spot, null));
                } else {
                    img.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_default_spot, null));
                }
                spot.addView(img, params);
            }
        } else if (mission == MISSION.INDOOR_WITHOUT_MISSION.ordinal()) {
            tvInstructions.setVisibility(View.VISIBLE);
            tvIndoor.setVisibility(View.VISIBLE);
            imgs.add(R.drawable.img_indoor_introduction);
            texts.add(R.string.indoor_introduction);
            // Only one page, and no dots are added, so the indicator row stays empty.
            adapter = new Adapter(imgs, texts);
            // The checkbox is offered only while KEY_INDOOR_HINT is false. Its starting state is
            // the inverse of KEY_INDOOR_HINT_DEFAULT.
            if (!GMSharedPreferences.getBoolean("KEY_INDOOR_HINT")) {
                cbIndoor.setChecked(!GMSharedPreferences.getBoolean("KEY_INDOOR_HINT_DEFAULT"));
                cbIndoor.setVisibility(View.VISIBLE);
                // Each toggle writes the two keys as opposites: checking stores HINT true and
                // DEFAULT false, and unchecking does the reverse.
                cbIndoor.setOnCheckedChangeListener((buttonView, isChecked) -> {
                    GMSharedPreferences.putBoolean("KEY_INDOOR_HINT_DEFAULT", !isChecked);
                    GMSharedPreferences.putBoolean("KEY_INDOOR_HINT", isChecked);
                });
                // setChecked ran before the listener was attached, so nothing was saved yet; this
                // line saves the starting state. Example: DEFAULT false makes the box start
                // checked, so HINT becomes true even if the user never touches it, and the box is
                // not offered next time.
                GMSharedPreferences.putBoolean("KEY_INDOOR_HINT", cbIndoor.isChecked());
            }
        }
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Every dot is repainted on each page change: the dot whose index equals position
                // gets the selected drawable and all others the default. This relies on dot i
                // matching page i.
                for (int i = 0; i < spot.getChildCount(); i++) {
                    if (i == position) {
                        spot.getChildAt(i).setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_selected_spot, null));
                    } else {
                        spot.getChildAt(i).setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_default_spot, null));
                    }
                }
            }
            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


        // set up button
        Button btnOk = v.findViewById(R.id.btn_ok);
        // getTargetFragment returns null unless the caller set a target fragment. The activity's
        // own intent is passed as the result data.
        btnOk.setOnClickListener(v1 -> {
            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, getActivity().getIntent());
            dismiss();
        });
        builder.setView(v);
        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog can be null, so the window setup is skipped in that case.
        if (getDialog() != null) {
            Window window = getDialog().getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            // dimAmount takes effect only with FLAG_DIM_BEHIND set; 0.5 dims the content behind
            // the dialog at half strength.
            params.dimAmount = 0.5f;
            params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            window.setAttributes(params);
            window.setWindowAnimations(R.style.DialogAnim);
        }
    }

    /**
     * Serves one page per index of the parallel image and caption lists.
     */
    private class Adapter extends PagerAdapter {
        private List<Integer> mImgList;
        private List<Integer> mContentList;

        public Adapter(List<Integer> imgList, List<Integer> contentList) {
            mContentList = contentList;
            mImgList = imgList;
        }

        @Override
        public int getCount() {
            return mImgList.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // instantiateItem returns the page view itself as its key, so an identity comparison
            // matches each view to its key.
            return object == view;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // Inflates the page without attaching it, then adds it to the container as ViewPager
            // requires; destroyItem later removes this same view.
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view =inflater.inflate(R.layout.item_mission, container, false);
            ImageView img = view.findViewById(R.id.img_content);
            img.setBackground(ResourcesCompat.getDrawable(getResources(), mImgList.get(position), null));
            TextView tvContent = view.findViewById(R.id.tv_content);
            tvContent.setText(getString(mContentList.get(position)));
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }
    }

    /**
     * Only ordinals travel in the dialog arguments, so the order of these constants decides which
     * pages a stored value selects.
     */
    public enum MISSION {
        RESTING_HR,
        THREE_KM,
        TEN_KM,
        TWENTY_MIN,
        THIRTY_MIN,
        INDOOR_WITH_MISSION,
        INDOOR_WITHOUT_MISSION,
    }
}
