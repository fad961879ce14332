package com.elriLin.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.Spinner;

import com.elriLin.AppDriver;
import com.elriLin.R;

import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Calendar;

/** Steps the homework tests share: the homework list and the add-homework form. */
abstract class HomeworkDriver extends AppDriver {

    /** Signs in and opens the homework list by the dashboard homework card's "History". */
    protected Activity homeworkList() {
        ListView dashboard = signIn(TEACHER, TEACHER_PASSWORD).findViewById(R.id.lst_dashboard_menu);
        // Dashboard row 2 is the homework card.
        click(dashboard.getAdapter().getView(2, null, dashboard).findViewById(R.id.txt_history));
        Activity list = next();
        settle();
        return list;
    }

    /** Adds homework by the list's + (with the file from the file chooser) and returns to the list. */
    protected Activity addFromList(Activity list, int subject, int daysAgo, String title, File file, int... classRows) {
        click(list, R.id.imgv_add);
        Activity add = next();
        fill(add, subject, daysAgo, title, classRows);
        // A null file adds homework with no attachment.
        if (file != null) {
            attach(add, R.id.txt_open_file_atch, file);
        }
        submit(add);
        // After back() the list reloads. top() is returned rather than the list passed in.
        back();
        settle();
        return top();
    }

    /** Subject spinner position, date (days back), title, description and rows of the class dialog. */
    protected void fill(Activity add, int subject, int daysAgo, String title, int... classRows) {
        ((Spinner) add.findViewById(R.id.spinner_student)).setSelection(subject);
        click(add, R.id.txt_class);
        // The class dialog is the latest one shown.
        Dialog classes = ShadowDialog.getLatestDialog();
        for (int row : classRows) {
            clickRow((ListView) classes.findViewById(R.id.lstv), row);
        }
        click(classes.findViewById(R.id.txt_done));
        // With 0, the form's own date is kept and the date picker is never opened.
        if (daysAgo > 0) {
            click(add, R.id.txt_date);
            Calendar day = daysAgo(daysAgo);
            ((DatePickerDialog) dialog()).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DATE));
            clickDialog(DialogInterface.BUTTON_POSITIVE);
        }
        type(add, R.id.edt_tilte_hw, title);
        type(add, R.id.edt_description, title + " exercises");
    }

    /** Sends the form, presses OK on the success message and returns the message. */
    protected String submit(Activity add) {
        click(add, R.id.txt_submit);
        // A DatePickerDialog is also an AlertDialog. Excluding it keeps a date dialog from being
        // read as the reply.
        waitFor("the success message", () -> dialog() instanceof android.app.AlertDialog
                && !(dialog() instanceof DatePickerDialog) && dialog().isShowing());
        String message = dialogMessage();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        return message;
    }

    protected static Calendar daysAgo(int days) {
        // For example, daysAgo(1) is yesterday, even across the start of a month or year.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, -days);
        return day;
    }
}
