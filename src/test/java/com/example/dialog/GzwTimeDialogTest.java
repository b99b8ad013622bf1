/*
 * Checks that confirming GzwTimeDialog writes the picked date into the button it was given, as
 * year-month-day with zero padding. The month passed to updateDate counts from 0, so 2017, 0, 5
 * reads 2017-01-05. The positive-button click is called directly, without the dialog being shown.
 */
package com.example.dialog;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.Button;

import com.valteren.mystore.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GzwTimeDialogTest {

    @Test
    public void pickedDateGoesIntoTheFilterButtonAsYearMonthDay() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Button start = new Button(activity);
        GzwTimeDialog dialog = new GzwTimeDialog(activity, R.style.TextTheme, start);
        dialog.updateDate(2017, 0, 5);
        dialog.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("2017-01-05", start.getText().toString());
    }
}
