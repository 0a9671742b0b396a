/*
 * Builds a vertical keypad of eleven rows of buttons from two parallel string-array resources, one
 * holding symbols and one holding their colors. populate walks the symbol array in order and
 * copies up to four entries per row into a reused buffer, padding short rows with a full-width
 * blank. addRowWithColor turns each buffer into a row of buttons. Each button takes its text color
 * from the color entry at its symbol's index, and a click hands the button's text to the
 * registered listener.
 */
package galneza.tonypeng.pandaclassroom;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

public class BPMFSelect1 extends LinearLayout {

    // Member variables
    private String[] bpmfLabels;
    /**
     * Parallel to bpmfLabels: entry i is the color string for symbol i, parsed with
     * Color.parseColor, so it needs a valid entry at every index that a symbol matches.
     */
    private String[] bpmfColors;

    // The listener interface
    public interface OnBPMFSelectListener {
        public void onSelect(String bpmfSym);
    };

    // Show the buttons
    public BPMFSelect1(Context context) {
        super(context);
        populate(context);
    }

    public BPMFSelect1(Context context, AttributeSet attrs) {
        super(context, attrs);
        populate(context);
    }

    /**
     * Null until setOnBPMFSelectListener is called, and clicks before then are dropped.
     */
    private OnBPMFSelectListener listener = null;

    // Build the rows of symbol buttons
    private void populate(Context context) {
        // Rows consume 4, 4, 3, 3, 4, 3, 3, 4, 4, 4 and 1 symbols, 37 in all, so str_bpmf needs at
        // least 37 entries or an index goes out of bounds.
        int r, c;
        setOrientation(LinearLayout.VERTICAL);
        bpmfLabels = getResources().getStringArray(R.array.str_bpmf);
        bpmfColors = getResources().getStringArray(R.array.str_bpmf_color);
        // Reused for every row, which works because addRow copies each entry into a button's text
        // before the next row overwrites it.
        String[] labels = new String[4];

        r = 0;
        // Add the rows
        for (c = 0; c < labels.length; c++) {
            labels[c] = bpmfLabels[r++];
        }
        addRow(labels);
        for (c = 0; c < labels.length; c++) {
            labels[c] = bpmfLabels[r++];
        }
        addRow(labels);
        for (c = 0; c < 3; c++) {
            labels[c] = bpmfLabels[r++];
        }
        // The full-width blank pads a short row to four cells, so every row holds four weight-1
        // buttons against its weight sum of 4.
        labels[3] = "　";
        addRow(labels);
        for (c = 0; c < 3; c++) {
            labels[c] = bpmfLabels[r++];
        }
        labels[3] = "　";
        addRow(labels);
        for (c = 0; c < 4; c++) {
            labels[c] = bpmfLabels[r++];
        }
        addRow(labels);
        for (c = 0; c < 3; c++) {
            labels[c] = bpmfLabels[r++];
        }
        labels[3] = "　";
        addRow(labels);
        for (c = 0; c < 3; c++) {
            labels[c] = bpmfLabels[r++];
        }
        labels[3] = "　";
        addRow(labels);
        for (c = 0; c < 4; c++) {
            labels[c] = bpmfLabels[r++];
        }
        addRow(labels);
        for (c = 0; c < 4; c++) {
            labels[c] = bpmfLabels[r++];
        }
        addRow(labels);
        for (c = 0; c < 4; c++) {
            labels[c] = bpmfLabels[r++];
        }
        addRow(labels);
        for (c = 0; c < labels.length; c++) {
            if (c == 0) {
                labels[c] = bpmfLabels[r++];
            } else {
                labels[c] = "　";
            }
        }
        addRow(labels);

        // Each row was added with weight 1, so the weight sum equals the row count, 11, and
        // leftover height is shared equally among the rows.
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
            button.setLayoutParams(new LinearLayout.LayoutParams
                    (LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.MATCH_PARENT, 1));
            button.setBackgroundResource(R.drawable.bpmfselect_button_selector);
            button.setShadowLayer(0.01f, -2f, 2f, Color.DKGRAY);
            button.setTextSize(24);
            button.setText(label);
            button.setPadding(0,0,0,0);

            // Color the button by its symbol
            for (int i = 0; i < bpmfLabels.length; i++) {
                // Checks every symbol without stopping, so with duplicates the last match sets the
                // color. A label with no match, such as the blank, keeps the default text color.
                if (bpmfLabels[i].equalsIgnoreCase(label)) {
                    button.setTextColor(Color.parseColor(this.bpmfColors[i]));
                }
            }

            // Report the selected symbol
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener != null) {
                        listener.onSelect(((Button)v).getText().toString());
                    }
                }
            });

            // Disable blank button
            if (label.equalsIgnoreCase("　")) {
                // setOnClickListener makes a view clickable, so this call has to come after it to
                // take effect.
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

    public void setOnBPMFSelectListener(OnBPMFSelectListener listener) {
        this.listener = listener;
    }
}
