/*
 * Shows a month calendar for picking an attendance date no later than today. Days that already
 * have attendance, fetched from the server for the stored class id, are marked with coloured
 * circles. The chosen date is passed on to AddAttendenceActivity. onCreate runs initialize,
 * setView, setData, setListener and setColor in that order, and the server load starts in setData.
 * The selected date lives as text in txt_title: the date listener writes it and gotoNext parses it
 * back. One Calendar field is reused as scratch by the listener, gotoNext and the response parser,
 * and dtEvent carries the filled dates from the parser to gotoNext.
 */
package com.elriLin.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elriLin.R;
import com.elriLin.api.APIResponse;
import com.elriLin.api.APIServer;
import com.elriLin.calendarHelper.CircleDecorator;
import com.elriLin.global.Utility;
import com.elriLin.sharedPrefrence.AppPrefrece;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChooseDateActivity extends BaseActivity implements View.OnClickListener {

    Context context;
    APIServer apiServer;
    AppPrefrece appPrefrece;
    ProgressDialog pd;

    MaterialCalendarView mtrl_cal;

    TextView txt_next;
    TextView txt_title;

    ImageView imgv_back;

    /**
     * Shared scratch Calendar, overwritten by the date listener, gotoNext and the attendance
     * parser, so it only ever holds whatever was set last.
     */
    Calendar calendar;

    /**
     * Days that already have attendance. It is rebuilt on each successful attandanceList, drawn by
     * the CircleDecorator and searched by gotoNext to block a second entry for the same day.
     */
    List<CalendarDay> dtEvent = new ArrayList<>();

    /**
     * Pixel inset for the coloured circle, read once in initialize and used by
     * generateCircleDrawable.
     */
    int paddingCircle = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_date);
        initialize();
        setView();
        setData();
        setListener();
        setColor();
    }

    private void initialize() {
        context = this;
        Utility.crashLytics(context);
        Utility.setStatusColor(this);
        apiServer = new APIServer(context);
        appPrefrece = new AppPrefrece(context);
        calendar = Calendar.getInstance();
        // getDimensionPixelOffset truncates the dimension to whole pixels.
        paddingCircle = context.getResources().getDimensionPixelOffset(R.dimen._8sdp);
    }

    private void setView() {
        imgv_back = (ImageView) findViewById(R.id.imgv_back);
        txt_title = (TextView) findViewById(R.id.txt_title);
        txt_next = (TextView) findViewById(R.id.txt_next);
        mtrl_cal = (MaterialCalendarView) findViewById(R.id.mtrl_cal);
    }

    private void setData() {
        mtrl_cal.setDynamicHeightEnabled(true);

        // gotoNext later parses this text with Utility.inputFormate2, so the title must stay in
        // that format.
        txt_title.setText(Utility.getCurrentDate1());
        // Preselects today so the highlighted day matches the title before the user taps anything.
        mtrl_cal.setSelectedDate(CalendarDay.today());

        if (Utility.isNetworkAvailable(context)) {
            attandanceList();
        } else {
            // Offline at start shows the network message; its Try again button starts the load
            // once the network is back.
            errDialogTryAgain(1, true);
        }

    }

    private void setListener() {
        txt_next.setOnClickListener(this);
        imgv_back.setOnClickListener(this);

        // The widget then refuses days after today; gotoNext still checks for a future date
        // separately.
        mtrl_cal.state().edit().setMaximumDate(CalendarDay.today()).commit();

        mtrl_cal.setOnDateChangedListener(new OnDateSelectedListener() {
            @Override
            public void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected) {

                // The selection is kept only as formatted text in the title, which is what
                // gotoNext reads back.
                calendar.setTime(date.getDate());
                txt_title.setText(Utility.inputFormate2.format(calendar.getTime()));
            }
        });
    }

    private void setColor() {
        imgv_back.setColorFilter(context.getResources().getColor(R.color.white_image));
    }

    @Override
    public void onClick(View view) {
        if (view == txt_next) {
            gotoNext();
        } else if (view == imgv_back) {
            onBackPressed();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // AddAttendenceActivity sets this flag once attendance is saved. This screen then clears it
        // and closes itself when it comes back to the front.
        if (AddAttendenceActivity.is_done) {
            AddAttendenceActivity.is_done = false;
            onBackPressed();
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Utility.gotoBack(context);
    }

    /**
     * Parses the title back into the calendar and looks for that day in dtEvent. A filled day only
     * gets a toast, a future day gets another toast, and any other day opens
     * AddAttendenceActivity. If parsing fails, isDisDate stays false and the calendar keeps its
     * previous value.
     */
    private void gotoNext() {

        boolean isDisDate=false;

        try {
            calendar.setTime(Utility.inputFormate2.parse(txt_title.getText().toString().trim()));

            for (int i=0;i<dtEvent.size();i++){

                // CalendarDay.from keeps only year, month and day, so the time of day plays no
                // part in the match.
                if (dtEvent.get(i).equals(CalendarDay.from(calendar))){
                    isDisDate=true;
                    break;
                }
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }

        if (isDisDate){
            Toast.makeText(context, context.getResources().getString(R.string.att_alrdy_done), Toast.LENGTH_SHORT).show();
        }else {

            // Both sides are midnight of their day. For example, if today is the 10th, the 11th is
            // after it and gets the toast, while the 10th itself passes.
            if (CalendarDay.from(calendar).getDate().after(CalendarDay.today().getDate())) {
                Toast.makeText(context, context.getResources().getString(R.string.att_for_current_day), Toast.LENGTH_SHORT).show();
            } else {

                Intent intent = new Intent(context, AddAttendenceActivity.class);
                // The date is passed as the same inputFormate2 text that is shown in the title.
                intent.putExtra("date", txt_title.getText().toString().trim());
                context.startActivity(intent);
                ((Activity) context).overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
            }

        }


    }

    /**
     * The response is an object whose every key maps to an object with an "attfill" array of date
     * strings in inputFormate1. For example, two keys with 3 and 2 entries give 5 days in dtEvent.
     */
    private void attandanceList() {
        pd = Utility.showProgressDialog(context);
        apiServer.attandanceList(new APIResponse() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    // Clearing first keeps a Try again reload from doubling the list.
                    dtEvent.clear();

                    Iterator<String> dtKEy = jsonObject.keys();

                    while (dtKEy.hasNext()) {

                        String dtKE = dtKEy.next();
                        JSONArray jsonArrayAttFill = jsonObject.getJSONObject(dtKE).getJSONArray("attfill");

                        for (int i = 0; i < jsonArrayAttFill.length(); i++) {
                            // Parsing goes through the shared calendar, which ends up holding the
                            // last attendance date; gotoNext re-sets it from the title before
                            // using it.
                            calendar.setTime(Utility.inputFormate1.parse(jsonArrayAttFill.getString(i)));
                            dtEvent.add(CalendarDay.from(calendar));
                        }
                    }


                    // Each successful load adds another decorator on top of any earlier one, using
                    // the homework colour.
                    mtrl_cal.addDecorator(new CircleDecorator(context, dtEvent, generateCircleDrawable(context.getResources().getColor(R.color.homework))));

                    Utility.dismissProgressDialog(pd);

                } catch (JSONException ex) {
                    // On a bad response the days parsed so far remain in dtEvent, but no decorator
                    // is added.
                    ex.printStackTrace();
                    Utility.dismissProgressDialog(pd);
                } catch (ParseException e) {
                    e.printStackTrace();
                    Utility.dismissProgressDialog(pd);
                }

            }

            @Override
            public void onFailure(String error) {
                Utility.dismissProgressDialog(pd);
                // A server failure shows the server message, not the network one.
                errDialogTryAgain(2, false);
            }
        }, appPrefrece.getClassId());

    }

    /**
     * In a LayerDrawable, padding on a layer insets the layers after it. The transparent first
     * oval therefore shrinks the coloured second oval by paddingCircle on every side: in a 48 px
     * cell with 8 px padding, the visible circle is 32 px.
     */
    private Drawable generateCircleDrawable(int color) {
        ShapeDrawable shape = new ShapeDrawable(new OvalShape());

        shape.getPaint().setColor(Color.TRANSPARENT);
        shape.setPadding(paddingCircle, paddingCircle, paddingCircle, paddingCircle);

        ShapeDrawable shape1 = new ShapeDrawable(new OvalShape());
        shape1.getPaint().setColor(color);

        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{shape, shape1});

        return layerDrawable;
    }

    // Dialog
    public void errDialogTryAgain(final int count, final boolean isNetworkErr) {
        // The dialog cannot be dismissed by tapping outside it. OK only closes it, while Try again
        // re-checks the network and either reloads attandanceList or reopens with the network
        // message. count is only handed on to that recursive call.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getResources().getString(R.string.alert));
        if (isNetworkErr) {
            builder.setMessage(context.getResources().getString(R.string.network));
        } else {
            builder.setMessage(context.getResources().getString(R.string.try_again_server));
        }
        builder.setCancelable(false);
        builder.setPositiveButton(context.getResources().getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        builder.setNegativeButton(context.getResources().getString(R.string.try_again),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        if (Utility.isNetworkAvailable(context)) {
                            attandanceList();
                        } else {
                            errDialogTryAgain(count, true);
                        }
                    }
                });

        builder.show();
    }

}
