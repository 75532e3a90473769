/*
 * Lets the user pick a seven-day range on a calendar and hands its start and end dates back to a
 * target fragment. The first range starts at the "yyyy-MM-dd" date passed as an argument and is
 * shown selected and highlighted. Tapping a day re-selects the Sunday-to-Saturday week that
 * contains it, unless that day falls after the current week. The OK button reads the two shared
 * range fields and reports them through the target fragment's onActivityResult.
 */
package com.belbemex.gomorerunner.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.DialogFragment;

import com.belbemex.gomorerunner.R;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.format.ArrayWeekDayFormatter;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CalendarDialogFragment extends DialogFragment {

    /**
     * One label per day, Sunday first, following Calendar's SUNDAY (1) to SATURDAY (7) order.
     */
    private static final String[] WEEK_DAY = {"S", "M", "T", "W", "T", "F", "S"};

    /**
     * First and last day of the selected range, written by onCreateDialog and selectedWeek and
     * read by the OK button.
     */
    private CalendarDay mFirstCalendarDay;
    private CalendarDay mEndCalendarDay;
    private MaterialCalendarView mCalendarView;

    /**
     * The date must be in yyyy-MM-dd form because onCreateDialog parses it with that pattern and
     * uses it as the first day of the initial range.
     */
    public static CalendarDialogFragment newInstance(String date) {
        Bundle args = new Bundle();
        args.putString("DATE", date);

        CalendarDialogFragment fragment = new CalendarDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View v = getActivity().getLayoutInflater().inflate(R.layout.fragment_calendar_dialog, null);

        mCalendarView = v.findViewById(R.id.calendar);
        mCalendarView.setWeekDayFormatter(new ArrayWeekDayFormatter(WEEK_DAY));
        mCalendarView.setOnDateChangedListener((widget, date, selected) -> selectedWeek(date));

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        // If the argument is missing or cannot be parsed, the exception is swallowed, no range is
        // selected and both range fields stay null.
        try {
            Calendar firstCalendar = Calendar.getInstance();
            firstCalendar.setTime(sdf.parse(getArguments().getString("DATE")));
            mFirstCalendarDay = CalendarDay.from(firstCalendar);
            // The range is inclusive, so a start on day 3 gives an end on day 9.
            firstCalendar.add(Calendar.DATE, 6);
            mEndCalendarDay = CalendarDay.from(firstCalendar);

            mCalendarView.selectRange(mFirstCalendarDay, mEndCalendarDay);
            // The decorator is built from the days selected at this moment, so it highlights
            // exactly this range.
            mCalendarView.addDecorator(new Decorator(mCalendarView.getSelectedDates()));
        } catch (Exception ignored) {
        }

        Button btnOk = v.findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(view -> {
            Intent intent = getActivity().getIntent();
            Bundle bundle = new Bundle();
            Calendar sunday = mFirstCalendarDay.getCalendar();
            // START and END are written in the same yyyy-MM-dd pattern the argument was parsed
            // with, and RANGE marks the result as a range.
            bundle.putString("START", sdf.format(sunday.getTime()));
            bundle.putString("END", sdf.format(mEndCalendarDay.getDate()));
            bundle.putBoolean("RANGE", true);
            intent.putExtras(bundle);
            // The result goes to whichever fragment and request code the caller set as the target.
            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
            dismiss();
        });

        builder.setView(v);
        return builder.create();
    }


    private void selectedWeek(CalendarDay date) {
        Calendar calendar = date.getCalendar();
        Calendar now = Calendar.getInstance();
        // the last day of this week: in late December WEEK_OF_YEAR already counts the next year's week 1
        now.add(Calendar.DATE, 7 - now.get(Calendar.DAY_OF_WEEK));

        // Days up to this week's Saturday are accepted; a later day only moves the view back to
        // today's month.
        if (!calendar.after(now)) {
            int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
            // A Wednesday (DAY_OF_WEEK 4) moves back 3 days to Sunday, while Sunday itself (1) is
            // left as it is.
            if (dayOfWeek > 1) {
                calendar.add(Calendar.DAY_OF_MONTH, -(dayOfWeek - 1));
            }
            mFirstCalendarDay = CalendarDay.from(calendar);
            calendar.add(Calendar.DATE, 6);
            mEndCalendarDay = CalendarDay.from(calendar);
            mCalendarView.selectRange(mFirstCalendarDay, mEndCalendarDay);
            mCalendarView.addDecorator(new Decorator(mCalendarView.getSelectedDates()));


        } else {
            CalendarDay today = CalendarDay.from(new Date());
            mCalendarView.setCurrentDate(today, false);
        }


    }

    @Override
    public void onStart() {
        super.onStart();

        if (getDialog() != null) {
            Window window = getDialog().getWindow();
            WindowManager.LayoutParams wlpNav = window.getAttributes();
            // Dims the screen behind the dialog to half strength.
            wlpNav.dimAmount = 0.5f;
            wlpNav.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            window.setAttributes(wlpNav);
        }
    }

    /**
     * Gives a selector background to each day in the list it was built with.
     */
    private class Decorator implements DayViewDecorator {

        private List<CalendarDay> list;

        public Decorator(List<CalendarDay> list) {
            this.list = list;
        }

        @Override
        public boolean shouldDecorate(CalendarDay day) {
            return list.contains(day);
        }


        @Override
        public void decorate(DayViewFacade view) {
            view.setBackgroundDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.calendar_selector, null));
        }
    }
}
