/*
 * Shows one homework item, but only when its start day is today. onCreate takes the
 * HomeworkDetails back from the arguments and inflates the layout. It then runs initialize,
 * setView, setData, setLitionar and setColor in that order, so the Calendar and the widgets exist
 * before setData compares the dates and fills the text. When the homework is null or dated another
 * day, only the fixed headings are set. The download text is wired to this fragment's onClick,
 * which routes to dowenload.
 */
package com.elriLin.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elriLin.R;
import com.elriLin.api.APIServer;
import com.elriLin.global.Utility;
import com.elriLin.model.HomeworkDetails;
import com.elriLin.sharedPrefrence.AppPrefrece;
import com.prolificinteractive.materialcalendarview.CalendarDay;

import java.text.ParseException;
import java.util.Calendar;

public class TodayHomeworkFragment extends Fragment implements View.OnClickListener {

    ImageView imgv_date_icon;

    TextView txt_title_main;
    TextView txt_date_title;
    TextView txt_date_value;
    TextView txt_desc_title;
    TextView txt_desc_value;
    TextView txt_dwnld;

    Context context;

    AppPrefrece appPrefrece;
    APIServer apiServer;

    View view;

    /**
     * Restored from the 'homework' argument in onCreate and may be null, which setData checks
     * before using it.
     */
    HomeworkDetails homework;
    /**
     * Created in initialize and then set in setData to today's date with the time dropped, so
     * CalendarDay.from compares only year, month and day.
     */
    Calendar calendar;

    /** The system rebuilds the fragment through this one; its data comes from the arguments. */
    public TodayHomeworkFragment() {
    }

    public TodayHomeworkFragment(HomeworkDetails homework) {
        this.homework = homework;
        Bundle arguments = new Bundle();
        arguments.putSerializable("homework", homework);
        setArguments(arguments);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment built without the homework constructor gets null here, and setData shows only
        // the headings.
        homework = (HomeworkDetails) getArguments().getSerializable("homework");
        view = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.fragment_today_homework, null, false);
        setHasOptionsMenu(true);
        // initialize must run before setData, which needs the Calendar it creates, and setView
        // before setLitionar and setColor, which use the bound widgets.
        initialize();
        setView(view);
        setData();
        setLitionar();
        setColor();
    }

    //Initialization For Helpers Here
    private void initialize() {
        context = getContext();
        Utility.crashLytics(context);
        calendar = Calendar.getInstance();
        apiServer = new APIServer(context);
        appPrefrece = new AppPrefrece(context);
    }

    //Bind All Views From XML Here
    private void setView(View view) {
        imgv_date_icon = (ImageView) view.findViewById(R.id.imgv_date_icon);

        txt_title_main = (TextView) view.findViewById(R.id.txt_title_main);
        txt_date_title = (TextView) view.findViewById(R.id.txt_date_title);
        txt_date_value = (TextView) view.findViewById(R.id.txt_date_value);
        txt_desc_title = (TextView) view.findViewById(R.id.txt_desc_title);
        txt_desc_value = (TextView) view.findViewById(R.id.txt_desc_value);
        txt_dwnld = (TextView) view.findViewById(R.id.txt_dwnld);
    }

    //Binding All Datas To All Views Here
    private void setData() {
        try {
            // The current date is run through inputFormate1 to drop the time part, and matched
            // against homework.getStart, which is built from a Calendar the same way.
            calendar.setTime(Utility.inputFormate1.parse(Utility.getCurrentDate()));
        } catch (ParseException e) {
            // If parsing fails, the calendar keeps the current moment from Calendar.getInstance;
            // CalendarDay.from still takes only its date part, so the comparison works the same.
            e.printStackTrace();
        }

        // For Set Data Only Current Year Month And Date
        if (homework != null && CalendarDay.from(calendar).equals(homework.getStart())) {
            txt_title_main.setText(homework.getTitle());
            txt_date_title.setText("DATE");
            // CalendarDay months run from zero; printed with no padding, for example 2020-3-5.
            txt_date_value.setText(homework.getStart().getYear() + "-" + (homework.getStart().getMonth() + 1) + "-" + homework.getStart().getDay());

            txt_desc_title.setText("DESCRIPTION");
            txt_desc_value.setText(homework.getDescription());
        } else {
            // Fallback sets only the three headings; the date and description values keep whatever
            // text the layout gives them.
            txt_title_main.setText("TITLE");
            txt_date_title.setText("DATE");
            txt_desc_title.setText("DESCRIPTION");
        }
    }

    private void setLitionar() {
        // This fragment is the listener, and onClick tells the download text apart from other
        // views by reference.
        txt_dwnld.setOnClickListener(this);
    }

    private void setColor() {
        // Tints the date icon with the greay_image colour resource through the theme-less
        // getColor(int).
        imgv_date_icon.setColorFilter(context.getResources().getColor(R.color.greay_image));
    }

    @Override
    public void onClick(View view) {
        // Views other than the download text are ignored.
        if (view == txt_dwnld) {
            dowenload();
        }
    }

    private void dowenload() {
    }
}
