/*
 * Hosts a two-page pager of run and cycle indicator charts, held in the child fragment manager,
 * with a pair of tab labels above it. The selected tab's text and underline use the golden color
 * and the other tab uses gray. Tapping a tab or swiping changes the page, and the "PAGE" argument
 * picks the starting page: 0 opens run and any other value opens cycle.
 */
package com.belbemex.gomorerunner.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.belbemex.gomorerunner.R;

import java.util.ArrayList;
import java.util.List;

public class IndicatorContainerFragment extends Fragment {

    public static IndicatorContainerFragment newInstance(int currentItem) {

        Bundle args = new Bundle();
        args.putInt("PAGE", currentItem);
        IndicatorContainerFragment fragment = new IndicatorContainerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_indicator_container, container, false);
        TextView tvRun = view.findViewById(R.id.tv_run);
        TextView tvCycle = view.findViewById(R.id.tv_cycle);
        View viewRun = view.findViewById(R.id.view_run);
        View viewCycle = view.findViewById(R.id.view_cycle);
        ViewPager viewPager = view.findViewById(R.id.view_pager);
        // Position 0 is run and 1 is cycle. The page listener, the tab clicks and the initial
        // selection all depend on this order.
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(new RunIndicatorChartFragment());
        fragments.add(new CycleIndicatorChartFragment());
        // Registered before the initial setCurrentItem, so starting on page 1 also fires
        // onPageSelected and moves the underline to the cycle tab.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Recolors both labels and moves the underline. It is the only place the underline
                // changes, so taps reach it through setCurrentItem.
                switch (position){
                    case 0:
                        tvRun.setTextColor(ResourcesCompat.getColor(getResources(), R.color.golden_DCC6A8, null));
                        tvCycle.setTextColor(ResourcesCompat.getColor(getResources(), R.color.gray_9B9B9B, null));
                        viewRun.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.golden_DCC6A8, null));
                        viewCycle.setBackground(null);
                        break;
                    case 1:
                        tvRun.setTextColor(ResourcesCompat.getColor(getResources(), R.color.gray_9B9B9B, null));
                        tvCycle.setTextColor(ResourcesCompat.getColor(getResources(), R.color.golden_DCC6A8, null));
                        viewRun.setBackground(null);
                        viewCycle.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.golden_DCC6A8, null));
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        viewPager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Returns the instances created above instead of new ones each time.
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        });
        LinearLayout llRun = view.findViewById(R.id.ll_run);
        // Sets the label colors at once. The underline follows when setCurrentItem changes the
        // page and triggers onPageSelected.
        llRun.setOnClickListener(v -> {
            tvRun.setTextColor(ResourcesCompat.getColor(getResources(), R.color.golden_DCC6A8, null));
            tvCycle.setTextColor(ResourcesCompat.getColor(getResources(), R.color.gray_9B9B9B, null));
            viewPager.setCurrentItem(0);
        });

        LinearLayout llCycle = view.findViewById(R.id.ll_cycle);
        llCycle.setOnClickListener(v -> {
            tvRun.setTextColor(ResourcesCompat.getColor(getResources(), R.color.gray_9B9B9B, null));
            tvCycle.setTextColor(ResourcesCompat.getColor(getResources(), R.color.golden_DCC6A8, null));
            viewPager.setCurrentItem(1);
        });
        // Only 0 selects the run page; every other value, including a missing "PAGE" that reads as
        // 0, is handled by the comparison.
        if(getArguments().getInt("PAGE") == 0){
            tvRun.setTextColor(ResourcesCompat.getColor(getResources(), R.color.golden_DCC6A8, null));
            tvCycle.setTextColor(ResourcesCompat.getColor(getResources(), R.color.gray_9B9B9B, null));
            viewPager.setCurrentItem(0);
        }else {
            tvRun.setTextColor(ResourcesCompat.getColor(getResources(), R.color.gray_9B9B9B, null));
            tvCycle.setTextColor(ResourcesCompat.getColor(getResources(), R.color.golden_DCC6A8, null));
            viewPager.setCurrentItem(1);
        }
        return view;
    }
}
