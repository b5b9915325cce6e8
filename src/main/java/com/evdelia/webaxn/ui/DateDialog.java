/*
 * Builds three columns of up button, number box and down button over a Cancel and OK row, all
 * sharing one Calendar, wheel. Clicks go to DateControlClickListener, which rolls wheel and calls
 * updateDisplay; long clicks come here and start autoRoll on handler, which stopAutoRoll, onStop
 * and every step click end. show registers the dialog through setActive, and OK clears it,
 * dismisses and calls applyDate, which merges the typed boxes into wheel and formats it back into
 * field.
 */
package com.evdelia.webaxn.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdelia.webaxn.utils.DateDialogHolder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Date picker: day, month and year each sit between an up and a down button and
 * can also be typed. The buttons roll the wheel, a Calendar that starts at the field's date; OK
 * takes the typed numbers and writes the date into the field. Holding a step button rolls on by
 * itself until the button is let go.
 */
public class DateDialog extends Dialog implements View.OnLongClickListener {
    /**
     * One pattern for parsing the field and writing it back, so a date keeps the same form; day
     * and month are two digits.
     */
    static final String DATE_FORMAT = "dd/MM/yyyy";
    /**
     * Milliseconds between automatic steps, about six or seven a second.
     */
    private static final int AUTO_ROLL_DELAY = 150;

    /**
     * Starts at the current date and time, which stay when the field can't be parsed.
     */
    final Calendar wheel = Calendar.getInstance();
    final TextView field;
    Button topUpButton;
    Button topDownButton;
    Button middleUpButton;
    Button middleDownButton;
    Button bottomUpButton;
    Button bottomDownButton;
    Button cancelButton;
    Button okButton;
    EditText dayText;
    EditText monthText;
    EditText yearText;
    /**
     * Bound to the looper of the thread that builds the dialog.
     */
    private final Handler handler = new Handler();
    /**
     * The roll now running, or null; onLongClick stops any old one first, so only one runs.
     */
    private Runnable autoRoll;

    public DateDialog(Context context, TextView field) {
        super(context);
        this.field = field;
        try {
            // Locale.US keeps digits and parsing the same on every device.
            wheel.setTime(new SimpleDateFormat(DATE_FORMAT, Locale.US).parse(field.getText().toString()));
        } catch (ParseException e) {
            // An empty or unreadable field starts at today.
        }
        DateControlClickListener clickListener = new DateControlClickListener(this);
        topUpButton = stepButton("+", clickListener);
        topDownButton = stepButton("-", clickListener);
        middleUpButton = stepButton("+", clickListener);
        middleDownButton = stepButton("-", clickListener);
        bottomUpButton = stepButton("+", clickListener);
        bottomDownButton = stepButton("-", clickListener);
        // Each part's range, such as 1 to 12 for the month, is handed to NumberRangeFilter.
        dayText = numberText(1, 31);
        monthText = numberText(1, 12);
        yearText = numberText(1, 9999);

        LinearLayout wheels = new LinearLayout(context);
        // Width 0 with weight 1 gives the three columns equal shares.
        wheels.addView(column(topUpButton, dayText, topDownButton), new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        wheels.addView(column(middleUpButton, monthText, middleDownButton), new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        wheels.addView(column(bottomUpButton, yearText, bottomDownButton), new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

        cancelButton = new Button(context);
        cancelButton.setText("Cancel");
        cancelButton.setOnClickListener(clickListener);
        okButton = new Button(context);
        okButton.setText("OK");
        okButton.setOnClickListener(clickListener);
        LinearLayout buttons = new LinearLayout(context);
        buttons.addView(cancelButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(okButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(wheels);
        layout.addView(buttons);
        setContentView(layout);
        setOnCancelListener(new DateCancelListener(this));
        // Fills the boxes before the dialog is first shown.
        updateDisplay();
    }

    private Button stepButton(String text, View.OnClickListener clickListener) {
        Button button = new Button(getContext());
        button.setText(text);
        button.setOnClickListener(clickListener);
        // Long presses come to onLongClick here; short ones go to the shared click listener.
        button.setOnLongClickListener(this);
        return button;
    }

    private EditText numberText(int min, int max) {
        EditText text = new EditText(getContext());
        text.setInputType(InputType.TYPE_CLASS_NUMBER);
        text.setGravity(Gravity.CENTER);
        text.setFilters(new InputFilter[] { new NumberRangeFilter(this, min, max) });
        text.setOnFocusChangeListener(new CursorToEndOnFocusListener(this));
        return text;
    }

    private LinearLayout column(Button up, EditText text, Button down) {
        LinearLayout column = new LinearLayout(getContext());
        column.setOrientation(LinearLayout.VERTICAL);
        column.addView(up);
        column.addView(text);
        column.addView(down);
        return column;
    }

    /**
     * The field is shown as it is entered: the month counts from 1.
     */
    void updateDisplay() {
        dayText.setText(String.valueOf(wheel.get(Calendar.DATE)));
        // Calendar counts months from 0, so January shows 1.
        monthText.setText(String.valueOf(wheel.get(Calendar.MONTH) + 1));
        yearText.setText(String.valueOf(wheel.get(Calendar.YEAR)));
    }

    /**
     * Registers this dialog as the open picker while true, and clears it when false.
     */
    void setActive(boolean active) {
        DateDialogHolder.getInstance(getContext()).setActive(active ? this : null);
    }

    /**
     * Takes the typed numbers (an emptied part keeps the wheel's) and writes the date into the
     * field.
     */
    void applyDate() {
        // Example: month box 3 becomes Calendar month 2; an emptied day box keeps the wheel's day.
        wheel.set(typedValue(yearText, wheel.get(Calendar.YEAR)), typedValue(monthText, wheel.get(Calendar.MONTH) + 1) - 1,
                typedValue(dayText, wheel.get(Calendar.DATE)));
        field.setText(new SimpleDateFormat(DATE_FORMAT, Locale.US).format(wheel.getTime()));
    }

    private static int typedValue(EditText text, int current) {
        try {
            return Integer.parseInt(text.getText().toString());
        } catch (NumberFormatException e) {
            // Empty text, or a number too long for an int, throws here and keeps current.
            return current;
        }
    }

    /**
     * Starts rolling the pressed button's part one step at a time. Returning false lets the click
     * that ends the press through, and the click listener stops the roll.
     */
    @Override
    public boolean onLongClick(View view) {
        // Top buttons roll the day, middle the month, and any other view the year.
        final int part = view == topUpButton || view == topDownButton ? Calendar.DATE
                : view == middleUpButton || view == middleDownButton ? Calendar.MONTH : Calendar.YEAR;
        // Any button other than the three up buttons steps down.
        final int step = view == topUpButton || view == middleUpButton || view == bottomUpButton ? 1 : -1;
        stopAutoRoll();
        autoRoll = new Runnable() {
            @Override
            public void run() {
                wheel.roll(part, step);
                updateDisplay();
                // Re-posts itself, so it keeps stepping every AUTO_ROLL_DELAY until stopAutoRoll
                // removes it.
                handler.postDelayed(this, AUTO_ROLL_DELAY);
            }
        };
        // The first step runs at once, without the delay.
        handler.post(autoRoll);
        return false;
    }

    void stopAutoRoll() {
        if (autoRoll != null) {
            // removeCallbacks drops the pending step, so no further step runs.
            handler.removeCallbacks(autoRoll);
            autoRoll = null;
        }
    }

    @Override
    public void show() {
        // Registered before it shows, so the holder has it as soon as it is on screen.
        setActive(true);
        super.show();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the roll when the dialog stops, so it doesn't keep posting after the dialog has
        // gone.
        stopAutoRoll();
    }
}
