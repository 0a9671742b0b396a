/*
 * Builds a vertical keypad of seven rows of letter buttons from parallel letter and color
 * string-array resources, and adds letter-case control. populate stores the context first because
 * addRowWithColor reads the case preference through it. It then fills six rows of four letters and
 * a last row of two letters plus two blanks. Every button is kept in buttons so setUpperCase can
 * later recase their text in place, and a click hands the displayed text to the listener.
 */
package galneza.tonypeng.pandaclassroom;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class BPMFSelect2 extends LinearLayout {

    // Member variables
    private String[] labels;
    private String[] colors;
    /**
     * Has to be set before any row is built, since isUpperCase reads shared preferences through
     * it.
     */
    Context context;
    /**
     * Holds every button in creation order, blanks included, and setUpperCase walks this list.
     */
    ArrayList<Button> buttons = new ArrayList<Button>();

    // The listener interface
    public interface OnBPMFSelectListener {
        public void onSelect(String bpmfSym);
    };

    // Show the buttons
    public BPMFSelect2(Context context) {
        super(context);
        populate(context);
    }

    public BPMFSelect2(Context context, AttributeSet attrs) {
        super(context, attrs);
        populate(context);
    }

    private OnBPMFSelectListener listener = null;

    // Build the rows of letter buttons
    private void populate(Context context) {
        this.context = context;
        int r, c;
        setOrientation(LinearLayout.VERTICAL);
        labels = getResources().getStringArray(R.array.str_abc);
        colors = getResources().getStringArray(R.array.str_abc_color);
        // This local buffer shadows the field of the same name, so the field is reached as
        // this.labels below.
        String[] labels = new String[4];

        r = 0;
        // Add the rows
        for (c = 0; c < labels.length; c++) {
            labels[c] = this.labels[r++];
        }
        addRow(labels);
        // Add the rows
        for (c = 0; c < labels.length; c++) {
            labels[c] = this.labels[r++];
        }
        addRow(labels);
        // Add the rows
        for (c = 0; c < labels.length; c++) {
            labels[c] = this.labels[r++];
        }
        addRow(labels);
        // Add the rows
        for (c = 0; c < labels.length; c++) {
            labels[c] = this.labels[r++];
        }
        addRow(labels);
        // Add the rows
        for (c = 0; c < labels.length; c++) {
            labels[c] = this.labels[r++];
        }
        addRow(labels);
        // Add the rows
        for (c = 0; c < labels.length; c++) {
            labels[c] = this.labels[r++];
        }
        addRow(labels);
        // Add the rows
        for (c = 0; c < 2; c++) {
            labels[c] = this.labels[r++];
        }
        labels[2] = " ";
        labels[3] = " ";
        addRow(labels);

        setWeightSum(getChildCount());
    }

    private void addRow(String[] labels) {
        addRowWithColor(labels, 0);
    }

    // Add one row with a button for each member of labels
    private void addRowWithColor(String[] labels, int color) {
        // The layout for the row
        LinearLayout rowLayout = new LinearLayout(getContext());
        rowLayout.setLayoutParams(
                new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        // Add all the buttons
        for (String label: labels) {
            Button button = new Button(getContext());
            // Keeps the button style from upper-casing the text itself, which would hide
            // lower-case mode.
            button.setAllCaps(false);
            buttons.add(button);
            // Zero width with weight 1, in a row whose weight sum is 4, gives each of the four
            // buttons an equal quarter of the row.
            button.setLayoutParams(new LinearLayout.LayoutParams
                    (0,
                            LinearLayout.LayoutParams.MATCH_PARENT, 1));
            button.setBackgroundResource(R.drawable.bpmfselect_button_selector);
            button.setShadowLayer(0.01f, -2f, 2f, Color.DKGRAY);
            button.setTextSize(24);
            if (isUpperCase()) {
                button.setText(label);
            } else {
                button.setText(label.toLowerCase());
            }
            button.setPadding(0,0,0,0);

            // Color the button by its letter
            for (int i = 0; i < this.labels.length; i++) {
                // Matches the array label before any lower-casing and ignores case, so a letter
                // shown in lower case still finds its color.
                if (this.labels[i].equalsIgnoreCase(label)) {
                    button.setTextColor(Color.parseColor(this.colors[i]));
                }
            }

            // Report the selected letter
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener != null) {
                        // Sends the current text, so in lower-case mode the listener receives
                        // lower-case letters.
                        listener.onSelect(((Button)v).getText().toString());
                    }
                }
            });

            // Disable blank button
            if (label.equalsIgnoreCase(" ")) {
                button.setClickable(false);
            }

            // Add the button to the layout
            rowLayout.addView(button);
        }

        // Set the background color for the row
        rowLayout.setBackgroundColor(color);
        // Set the layout properties
        rowLayout.setWeightSum(4);

        // Add the row
        addView(rowLayout);
    }

    /**
     * Reads the UpperCase flag from the private Settings preferences and defaults to true when it
     * was never stored. Nothing in this class writes the flag.
     */
    private boolean isUpperCase() {
        SharedPreferences pref = context.getSharedPreferences(
                "Settings", Context.MODE_PRIVATE);
        return pref.getBoolean("UpperCase", true);
    }

    public void setOnBPMFSelectListener(OnBPMFSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Recases the text already on every tracked button without touching the stored preference.
     * Blanks stay as they are because a space has no case.
     */
    public void setUpperCase(boolean isUpperCase) {
        if (isUpperCase) {
            for (int i = 0; i < buttons.size(); i++) {
                buttons.get(i).setText(buttons.get(i).getText().toString().toUpperCase());
            }
        } else {
            for (int i = 0; i < buttons.size(); i++) {
                buttons.get(i).setText(buttons.get(i).getText().toString().toLowerCase());
            }
        }
    }
}
