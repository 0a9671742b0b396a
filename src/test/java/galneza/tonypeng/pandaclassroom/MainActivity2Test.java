/*
 * Checks the letters classroom: the keyboard's layout and colours, the clip each key plays, and
 * the case toggle. The toggle both relabels the keys and stores its state in the Settings
 * preferences, so a classroom opened later starts in that case.
 */
package galneza.tonypeng.pandaclassroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.Arrays;

import org.junit.Test;

public class MainActivity2Test extends AppTestBase {

    /**
     * Cell at the given row and column; the keyboard's rows are its direct children.
     */
    private static Button key(Activity letters, int row, int column) {
        LinearLayout keyboard = letters.findViewById(R.id.viewPractice);
        return (Button) ((ViewGroup) keyboard.getChildAt(row)).getChildAt(column);
    }

    @Test
    public void lettersSpeakAndTheCaseToggleIsStoredAndFollowedByANewKeyboard() {
        MainActivity2 letters = open(MainActivity2.class, R.id.buttonPlay2).get();
        String[] colors = letters.getResources().getStringArray(R.array.str_abc_color);
        assertEquals(7, ((LinearLayout) letters.findViewById(R.id.viewPractice)).getChildCount());
        assertEquals("C", key(letters, 0, 2).getText().toString());
        assertEquals(Color.parseColor(colors[2]), key(letters, 0, 2).getCurrentTextColor());
        // Row 6, column 2 is a blank cell, not a key.
        assertFalse("blank cells are not keys", key(letters, 6, 2).isClickable());

        key(letters, 0, 2).performClick();
        key(letters, 6, 1).performClick();
        // Each tap creates one player, so clips() lists the taps in order.
        assertEquals(Arrays.asList(R.raw.letter_c, R.raw.letter_z), clips());

        // Turning the toggle off switches the keys to lower case and stores false under UpperCase.
        letters.findViewById(R.id.toggleUpperCase).performClick();
        assertEquals("c", key(letters, 0, 2).getText().toString());
        assertFalse(letters.getSharedPreferences("Settings", Context.MODE_PRIVATE).getBoolean("UpperCase", true));
        forgetClips();
        key(letters, 1, 3).performClick();
        // A lower-case key still plays its letter's clip, because names are matched ignoring case.
        assertEquals(Arrays.asList(R.raw.letter_h), clips());

        // The new classroom reads the stored false, so its keys start in lower case until the
        // toggle is turned on again.
        MainActivity2 reopened = open(MainActivity2.class, R.id.buttonPlay2).get();
        assertEquals("z", key(reopened, 6, 1).getText().toString());
        reopened.findViewById(R.id.toggleUpperCase).performClick();
        assertEquals("Z", key(reopened, 6, 1).getText().toString());

        reopened.findViewById(R.id.buttonBack).performClick();
        assertTrue(reopened.isFinishing());
    }
}
