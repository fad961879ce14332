/*
 * Shows a month calendar with a circle on each homework date and, under it, the details of the
 * homework falling on the selected day. The homework list travels in the fragment arguments under
 * "homework", put there by the one-argument constructor and read back in onCreate. setData selects
 * today, decorates the dates through setHomeworkCircle, then shows today's entry. Each later date
 * selection calls setHomeWork again.
 */
package com.elriLin.fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elriLin.R;
import com.elriLin.api.APIServer;
import com.elriLin.calendarHelper.CircleDecorator;
import com.elriLin.global.Utility;
import com.elriLin.model.HomeworkDetails;
import com.elriLin.sharedPrefrence.AppPrefrece;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class PreviousHomeworkFragment extends Fragment implements View.OnClickListener {

    View view;
    APIServer apiServer;
    AppPrefrece appPrefrece;
    Context context;
    /**
     * Filled in setHomeworkCircle in the same order as homeworkDetails. setHomeWork counts over
     * this list but reads homeworkDetails at the same index, so the two must keep matching
     * lengths.
     */
    List<CalendarDay> dtHomework = new ArrayList<>();

    MaterialCalendarView mtrl_cal;
    LinearLayout ll_hw_detail;
    TextView txt_title_main, txt_date_title, txt_date_value, txt_desc_title, txt_desc_value, txt_dwnld;

    Calendar calendar;
    /**
     * Pixel padding for the outer, transparent layer of the date circle. It is set in initialize,
     * before setData builds the drawable.
     */
    int paddingCircle = 0;
    ArrayList<HomeworkDetails> homeworkDetails;


    /** The system rebuilds the fragment through this one; its data comes from the arguments. */
    public PreviousHomeworkFragment() {
    }

    /**
     * The list is kept in a field and also in the arguments. After the system rebuilds the
     * fragment through the empty constructor, onCreate can still read it from there.
     */
    public PreviousHomeworkFragment(ArrayList<HomeworkDetails> homeworkDetails) {
        this.homeworkDetails = homeworkDetails;
        Bundle arguments = new Bundle();
        arguments.putSerializable("homework", homeworkDetails);
        setArguments(arguments);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must hold "homework" before onCreate runs. Otherwise getArguments() or the
        // later loops find nothing to read.
        homeworkDetails = (ArrayList<HomeworkDetails>) getArguments().getSerializable("homework");
        view = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.fragment_previous_homework, null, false);
        setHasOptionsMenu(true);
        initialize();
        setView(view);
        setData();
        setLitionar();
        setColor();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return view;
    }

    private void initialize() {
        context = getContext();
        Utility.crashLytics(context);
        apiServer = new APIServer(context);
        appPrefrece = new AppPrefrece(context);
        calendar = Calendar.getInstance();
        paddingCircle = context.getResources().getDimensionPixelOffset(R.dimen._8sdp);
    }

    private void setView(View view) {
        mtrl_cal = view.findViewById(R.id.mtrl_cal);
        ll_hw_detail = view.findViewById(R.id.ll_hw_detail);
        txt_title_main = view.findViewById(R.id.txt_title_main);
        txt_date_title = view.findViewById(R.id.txt_date_title);
        txt_date_value = view.findViewById(R.id.txt_date_value);
        txt_desc_title = view.findViewById(R.id.txt_desc_title);
        txt_desc_value = view.findViewById(R.id.txt_desc_value);
        txt_dwnld = view.findViewById(R.id.txt_dwnld);
    }

    /**
     * setHomeworkCircle has to run before setHomeWork. Until it does, dtHomework is empty and
     * setHomeWork's loop finds no match.
     */
    private void setData() {
        mtrl_cal.setSelectedDate(CalendarDay.today());
        setHomeworkCircle();
        try {
            // Parses today's date string into the calendar, so the first details shown are for
            // today's selected date.
            calendar.setTime(Utility.inputFormate1.parse(Utility.getCurrentDate()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        setHomeWork(CalendarDay.from(calendar));
    }

    private void setLitionar() {
        mtrl_cal.setOnDateChangedListener(new OnDateSelectedListener() {
            @Override
            public void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected) {
                setHomeWork(date);
            }
        });
    }

    /**
     * Hides the detail panel first, so it stays hidden when no homework falls on the date. Only
     * the first matching entry is shown, because of the break, even when several share one day.
     */
    private void setHomeWork(CalendarDay date) {
        ll_hw_detail.setVisibility(View.GONE);

        for (int i = 0; i < dtHomework.size(); i++) {
            if (date.equals(homeworkDetails.get(i).getStart())) {
                ll_hw_detail.setVisibility(View.VISIBLE);
                txt_title_main.setText(homeworkDetails.get(i).getTitle());
                txt_date_title.setText("DATE");
                // CalendarDay parts are joined without zero padding, e.g. 7 March 2019 gives
                // "2019-3-7"; getMonth counts from zero.
                txt_date_value.setText(homeworkDetails.get(i).getStart().getYear() + "-" + (homeworkDetails.get(i).getStart().getMonth() + 1) + "-" + homeworkDetails.get(i).getStart().getDay());
                txt_desc_title.setText("DESCRIPTION");
                txt_desc_value.setText(homeworkDetails.get(i).getDescription());
                break;
            }
        }
    }

    /**
     * All dates go into one decorator added once. Any exception is swallowed, leaving the calendar
     * without circles.
     */
    private void setHomeworkCircle() {
        try {
            for (int i = 0; i < homeworkDetails.size(); i++) {
                dtHomework.add(homeworkDetails.get(i).getStart());
            }
            mtrl_cal.addDecorator(new CircleDecorator(context, dtHomework, generateCircleDrawable(context.getResources().getColor(R.color.homework))));
        } catch (Exception e) {

        }
    }

    /**
     * A LayerDrawable insets each later layer by the padding of the layers before it. The coloured
     * oval is therefore drawn paddingCircle pixels inside the cell on every side. For example,
     * with 16 px padding in a 100 px cell, the visible circle is 68 px wide.
     */
    private Drawable generateCircleDrawable(final int color) {
        final ShapeDrawable border = new ShapeDrawable(new OvalShape());
        border.getPaint().setColor(Color.TRANSPARENT);
        border.setPadding(paddingCircle, paddingCircle, paddingCircle, paddingCircle);
        final ShapeDrawable inner = new ShapeDrawable(new OvalShape());
        inner.getPaint().setColor(color);
        return new LayerDrawable(new Drawable[]{border, inner});
    }

    @Override
    public void onClick(View v) {

    }

    private void setColor() { }
}
