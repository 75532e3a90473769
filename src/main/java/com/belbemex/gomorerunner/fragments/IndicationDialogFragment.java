/*
 * Builds an explanation dialog chosen by the INDICATOR option stored as an ordinal in the
 * arguments. SUMMARY shows a four-page swipeable pager of instruction texts with a row of dots
 * marking the current page; any other option inflates a single training-load layout. In both cases
 * the OK button reports RESULT_OK to the target fragment and dismisses. onStart dims the screen
 * behind the dialog and sets its window animation.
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

import com.belbemex.gomorerunner.R;

public class IndicationDialogFragment extends DialogFragment {

    /**
     * One dot per pager page; the index of each dot matches the page position.
     */
    private ImageView[] mImgSpots;

    public enum INDICATOR{
        SUMMARY, HISTORY
    }

    public static IndicationDialogFragment newInstance(INDICATOR indicatorOption) {
        Bundle args = new Bundle();
        // The ordinal is saved and compared against INDICATOR.SUMMARY.ordinal() in onCreateDialog.
        args.putInt("INDICATOR", indicatorOption.ordinal());
        IndicationDialogFragment fragment = new IndicationDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder =  new AlertDialog.Builder(getActivity());
        ViewPager viewPager;
        View view = null;
        if(getArguments().getInt("INDICATOR") == INDICATOR.SUMMARY.ordinal()){
            view = getActivity().getLayoutInflater().inflate(R.layout.fragment_indication_dialog, null);
            viewPager = view.findViewById(R.id.view_pager);
            viewPager.setAdapter(new PagerAdapter() {
                @Override
                public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
                    // instantiateItem returns the page view itself as its key, so identity
                    // comparison matches a page to its key.
                    return view==o;
                }

                @NonNull
                @Override
                public Object instantiateItem(@NonNull ViewGroup container, int position) {
                    // Each page is a heading line followed by its instruction. Pages 1 and 2 join
                    // two such sections with a blank line, and any position outside 0 to 3 gets
                    // empty text.
                    View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_indicator_hint, container, false);
                    TextView textView = view.findViewById(R.id.tv_instruction);
                    String result;
                    switch (position){
                        case 0:
                            result = getString(R.string.stamina_level_title) + "\n" + getString(R.string.stamina_level_instruction);
                            break;
                        case 1:
                            result = getString(R.string.vo2max_title) + "\n" + getString(R.string.vo2max_instruction) + "\n\n" +
                                    getString(R.string.training_status_title) + "\n" + getString(R.string.training_status_instruction);
                            break;
                        case 2:
                            result = getString(R.string.lactate_title) + "\n" + getString(R.string.lactate_instruction) + "\n\n" +
                                    getString(R.string.hint_threshold_title) + "\n" + getString(R.string.threshold_instruction);
                            break;
                        case 3:
                            result = getString(R.string.hint_ftp_title)+"\n" + getString(R.string.ftp_instruction);
                            break;
                        default:
                            result = "";
                    }
                    textView.setText(result);
                    container.addView(view);
                    return view;
                }

                @Override
                public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                    container.removeView((View) object);
                }

                @Override
                public int getCount() {
                    // Must stay equal to the four text cases above and to the length of mImgSpots,
                    // because onPageSelected indexes the dots by page position.
                    return 4;
                }
            });
            LinearLayout layoutSpot = view.findViewById(R.id.ll_spot);
            mImgSpots = new ImageView[4];
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // A 15 pixel left margin separates the dots, and only dot 0 starts as selected to
            // match the pager's first page.
            params.setMargins(15, 0, 0, 0);
            for(int i=0;i<mImgSpots.length;i++){
                mImgSpots[i] = new ImageView(getActivity());
                if(i==0){
                    mImgSpots[i].setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_selected_spot, null));
                    layoutSpot.addView(mImgSpots[i], params);
                }else {
                    mImgSpots[i].setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_default_spot, null));
                    layoutSpot.addView(mImgSpots[i], params);
                }
            }
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Resets every dot on each page change so that only the dot at the new
                    // position shows as selected.
                    for(int i=0;i<mImgSpots.length;i++){
                        if(i == position){
                            mImgSpots[i].setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_selected_spot, null));
                        }else {
                            mImgSpots[i].setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_default_spot, null));
                        }
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }else {
            view = getActivity().getLayoutInflater().inflate(R.layout.fragment_indication_training_load_dialog, null);
        }

        Button btnOK = view.findViewById(R.id.btn_ok);
        btnOK.setOnClickListener(v -> {
            // Requires the caller to have set a target fragment. It receives the target request
            // code with RESULT_OK and no data before the dialog closes.
            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, null);
            dismiss();
        });
        builder.setView(view);
        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog is null when no dialog was created, in which case there is no window to style.
        if (getDialog() == null)
            return;
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams windowParams = window.getAttributes();
        // dimAmount only takes effect together with FLAG_DIM_BEHIND, which is ORed in so the
        // window's other flags are kept. 0.50 darkens the background by half.
        windowParams.dimAmount = 0.50f;
        windowParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(windowParams);
        window.setWindowAnimations(R.style.DialogAnim);
    }
}
