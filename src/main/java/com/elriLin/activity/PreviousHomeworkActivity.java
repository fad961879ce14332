/*
 * Shows a calendar with a coloured circle on every date that has homework, and below it the
 * homework for the selected day, which is today at start. Its data is the static list held by
 * HomeworkSelectionFragment, read by reference, so that list must be filled before this screen
 * opens. Picking a date rebuilds homeworkList through setHomeWork. Tapping a row opens
 * HomeWorkCoreDetailActivity with a Homework copy of that row.
 */
package com.elriLin.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elriLin.R;
import com.elriLin.adaptor.HomeworkListAdapter;
import com.elriLin.api.APIServer;
import com.elriLin.calendarHelper.CircleDecorator;
import com.elriLin.fragment.HomeworkSelectionFragment;
import com.elriLin.global.Utility;
import com.elriLin.model.Homework;
import com.elriLin.model.HomeworkDetails;
import com.elriLin.sharedPrefrence.AppPrefrece;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class PreviousHomeworkActivity extends BaseActivity implements View.OnClickListener {

    Context context;
    APIServer apiServer;
    AppPrefrece appPrefrece;

    ImageView imgv_back;
    MaterialCalendarView mtrl_cal;

    Calendar calendar;

    /**
     * It is iterated without a null check in setHomeWork and setHomeworkCircle.
     */
    ArrayList<HomeworkDetails> homeworkDetails;

    TextView txt_no_event;
    TextView txt_title;

    ArrayList<Homework> homeworkList = new ArrayList<>();
    ListView lstv_hw;
    HomeworkListAdapter homeworkListAdapter;

    /**
     * Start dates to circle; a day with several homeworks is added once per homework.
     */
    List<CalendarDay> dtHomework = new ArrayList<>();
    int paddingCircle = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_previous_homework);
        initialize();
        setView();
        setData();
        setLitionar();
        setColor();
    }

    private void initialize() {
        context = this;
        Utility.crashLytics(context);
        Utility.setStatusColor(this);

        apiServer = new APIServer(context);
        appPrefrece = new AppPrefrece(context);

        homeworkDetails = HomeworkSelectionFragment.homeworkDetails;
        calendar = Calendar.getInstance();
        // The _8sdp dimension in pixels, used as the inset of each circle inside its day cell.
        paddingCircle = context.getResources().getDimensionPixelOffset(R.dimen._8sdp);

        // The adapter is created here because setView attaches it to lstv_hw right after.
        homeworkListAdapter = new HomeworkListAdapter(context, homeworkList);
    }

    private void setView() {
        mtrl_cal = findViewById(R.id.mtrl_cal);
        imgv_back = findViewById(R.id.imgv_back);
        mtrl_cal.setDynamicHeightEnabled(true);

        txt_no_event = findViewById(R.id.txt_no_event);
        txt_title = findViewById(R.id.txt_title);

        lstv_hw = findViewById(R.id.lstv_hw);
        lstv_hw.setAdapter(homeworkListAdapter);
    }

    private void setData() {
        // Order matters: today is selected, then dates are decorated, then today's list is built,
        // so the first screen matches the selected day.
        mtrl_cal.setSelectedDate(CalendarDay.today());
        setHomeworkCircle();
        setHomeWork(CalendarDay.today());
    }

    private void setLitionar() {
        imgv_back.setOnClickListener(this);
        mtrl_cal.setOnDateChangedListener(new OnDateSelectedListener() {
            @Override
            public void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected) {
                setHomeWork(date);
            }
        });

        lstv_hw.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(context, HomeWorkCoreDetailActivity.class);
                // The copy passes false for its boolean argument and turns cls and gvnBy into
                // strings by concatenating them with "".
                intent.putExtra("data", new Homework(homeworkList.get(i).getId(),
                        homeworkList.get(i).getSubject(),
                        homeworkList.get(i).getTitle(),
                        homeworkList.get(i).getDate(),
                        homeworkList.get(i).getDescription(),
                        homeworkList.get(i).getImage(),
                        false,
                        homeworkList.get(i).getCls() + "",
                        homeworkList.get(i).getGvnBy() + ""));

                context.startActivity(intent);
                ((Activity) context).overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
            }
        });
    }

    private void setHomeWork(CalendarDay dt) {
        homeworkList.clear();
        // getMonth is zero-based here, hence the +1; month index 2 and day 5 give "-3-5", with no
        // zero padding before formatting.
        txt_title.setText(Utility.setDateMainFormate(dt.getYear() + "-" + (dt.getMonth() + 1) + "-" + dt.getDay()));
        for (int i = 0; i < homeworkDetails.size(); i++) {
            // Only homework whose start equals the selected CalendarDay is listed.
            if (dt.equals(homeworkDetails.get(i).getStart())) {

                // Concatenating with "" turns any null field into the text "null" rather than
                // failing.
                homeworkList.add(new Homework(homeworkDetails.get(i).getId() + "",
                        homeworkDetails.get(i).getSubject() + "",
                        homeworkDetails.get(i).getTitle() + "",
                        homeworkDetails.get(i).getStart().getYear() + "-" + (homeworkDetails.get(i).getStart().getMonth() + 1) + "-" + homeworkDetails.get(i).getStart().getDay(),
                        homeworkDetails.get(i).getDescription() + "",
                        homeworkDetails.get(i).getUrl() + "",
                        false,
                        homeworkDetails.get(i).getCls(),
                        homeworkDetails.get(i).getGvnby()));
                lstv_hw.setVisibility(View.VISIBLE);
                txt_no_event.setVisibility(View.GONE);
            }
        }

        // The loop only ever makes the list visible, so the empty case is handled once here after
        // all rows are checked.
        if (homeworkList.isEmpty()) {
            lstv_hw.setVisibility(View.GONE);
            txt_no_event.setVisibility(View.VISIBLE);
        }

        homeworkListAdapter.notifyDataSetChanged();
        // The height is recomputed after notifying the adapter, so it fits the rows for the new
        // day.
        Utility.setCommonListViewHeightBasedOnChildren(lstv_hw);
    }

    @Override
    public void onClick(View view) {
        if (view == imgv_back) {
            onBackPressed();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // The default back handling runs first, then Utility.gotoBack.
        super.onBackPressed();
        Utility.gotoBack(context);
    }

    private void setHomeworkCircle() {
        try {
            for (int i = 0; i < homeworkDetails.size(); i++) {
                dtHomework.add(homeworkDetails.get(i).getStart());
            }
            // The try block swallows any failure, such as a null homework list, leaving the
            // calendar without circles.
            mtrl_cal.addDecorator(new CircleDecorator(context, dtHomework, generateCircleDrawable(context.getResources().getColor(R.color.homework))));
        } catch (Exception e) {

        }
    }

    // Transparent padded oval underneath so the coloured circle is inset from the day cell
    private Drawable generateCircleDrawable(int color) {
        ShapeDrawable transparentBg = new ShapeDrawable(new OvalShape());
        transparentBg.getPaint().setColor(Color.TRANSPARENT);
        transparentBg.setPadding(paddingCircle, paddingCircle, paddingCircle, paddingCircle);

        ShapeDrawable circle = new ShapeDrawable(new OvalShape());
        circle.getPaint().setColor(color);

        // LayerDrawable insets each later layer by the padding of the layers before it, so the
        // coloured circle is drawn paddingCircle pixels inside the transparent one on every side.
        return new LayerDrawable(new Drawable[]{transparentBg, circle});
    }

    private void setColor() {

    }

}
