/*
 * Drives the classroom opened by buttonPlay3 through its multiplication quiz with spoken questions
 * and three offered products, the stored sound switch, and the practice tables. It also checks the
 * drawing board, back, pause and blink behaviour that this classroom shares with the first one.
 * Quiz state is read from the activity's fields multiplier, correctValue, questionType and
 * choice0Value. Each question is spoken as a chain of five clips, which the tests let run with
 * idle(5 * CLIP).
 */
package galneza.tonypeng.pandaclassroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

public class MainActivity3Test extends AppTestBase {
    private ActivityController<MainActivity3> controller;
    private MainActivity3 tables;

    private MainActivity3 openTables() {
        controller = open(MainActivity3.class, R.id.buttonPlay3);
        tables = controller.get();
        return tables;
    }

    @Test
    public void quizSpeaksEachQuestionOffersThreeProductsMarksAnswersAndStartsAgain() {
        openTables();
        String[] colors = tables.getResources().getStringArray(R.array.str_99_color);
        RelativeLayout results = tables.findViewById(R.id.relativeLayoutResult);
        // Result panel: left 180*720/640 = 202, top 50*1280/960 = 66, width 315 and height 266
        // after truncation.
        assertPlaced(results, 180, 50, 280, 200);
        assertPlaced(tables.findViewById(R.id.textViewQuestionContent), 0, 100, -2, -2);

        click(R.id.buttonTest);
        Set<String> asked = new HashSet<>();
        for (int q = 0; q < 10; q++) {
            // Five clip lengths cover the five clips of one question.
            idle(5 * CLIP);
            int m = tables.multiplier;
            int n = tables.correctValue;
            assertTrue(m >= 2 && m <= 9 && n >= 1 && n <= 9);
            // A repeated pair of multiplier and factor makes add return false and fails the test.
            assertTrue("no factor is asked twice with one multiplier", asked.add(m + "x" + n));
            assertEquals(m + "x" + n + "=?", text(R.id.textViewQuestionContent));
            assertEquals(m + "x" + n, ((TextView) results.getChildAt(q * 2)).getText().toString());
            // Number clips are found as offsets from R.raw.num01: m = 7 expects R.raw.num01 + 6.
            assertEquals(Arrays.asList(R.raw.ask, R.raw.num01 + m - 1, R.raw.multiplied_by, R.raw.num01 + n - 1,
                    R.raw.equal1), clips());
            // questionType is the slot that holds the right product.
            Button right = answer(tables.questionType);
            assertEquals(String.valueOf(m * n), right.getText().toString());
            // Colours are indexed by the product, so 3x4 reads str_99_color[12].
            assertEquals(Color.parseColor(colors[m * n]), right.getCurrentTextColor());
            assertTrue(answer((tables.questionType + 1) % 3).isClickable());

            // Here odd questions are answered right, the reverse of the first classroom's test.
            tapAndCheckMark(tables.questionType, q % 2 == 1, q);
            // Cleared before the next question so that the five-clip list above matches from its
            // first clip.
            forgetClips();
            idle(CLIP);
        }
        assertQuizEnded(tables.adInterstitial);
        // The question text is hidden once the results show.
        assertEquals(View.GONE, visibility(R.id.textViewQuestionContent));

        click(R.id.buttonTestAgain);
        assertEquals(View.GONE, results.getVisibility());
        assertEquals("Q1", text(R.id.textViewQuestionIndex));
        // Starting again speaks the first question's opening clip at once.
        assertEquals(R.raw.ask, lastClip());
    }

    @Test
    public void soundOffIsStoredAndKeepsTheReopenedClassroomSilent() {
        openTables();
        CheckBox sound = tables.findViewById(R.id.buttonSound);
        assertTrue(sound.isChecked());
        // Turns sound off; the reopened classroom below shows that the choice was stored.
        sound.performClick();

        openTables();
        sound = tables.findViewById(R.id.buttonSound);
        assertFalse(sound.isChecked());
        assertEquals(R.drawable.btn_sound_unchecked_selector, drawableId(sound));
        click(R.id.buttonTest);
        // With sound off, the quiz fills the answers and opens them to taps without waiting for
        // clips.
        assertFalse(answer(0).getText().toString().isEmpty());
        assertTrue(answer(2).isClickable());
        click(R.id.buttonPractice);
        click(R.id.btn_99_7);
        idle(CLIP);
        // Neither the quiz nor the table button played anything.
        assertEquals(Arrays.asList(), clips());

        sound.performClick();
        // With sound switched back on, the same table button speaks.
        click(R.id.btn_99_7);
        assertEquals(R.raw.s7, lastClip());
    }

    @Test
    public void practiceShowsATableSpeaksItAndBackReturnsToTheOverviewFirst() {
        openTables();
        click(R.id.buttonPractice);
        click(R.id.btn_99_4);
        View table = tables.findViewById(R.id.viewPractice);
        assertEquals(R.drawable.bg_99_4, drawableId(table));
        assertEquals(R.raw.s4, lastClip());
        assertEquals(View.GONE, visibility(R.id.btn_99_9));

        // Back from a table stops its clip, whose player reaches END, and returns to the picture
        // of all tables with the buttons visible, while staying inside practice.
        tables.onBackPressed();
        assertEquals(ShadowMediaPlayer.State.END, lastClipState());
        assertEquals(R.drawable.bg_99_all, drawableId(table));
        assertEquals(View.VISIBLE, visibility(R.id.btn_99_9));
        assertEquals(View.VISIBLE, visibility(R.id.relativeLayoutPractice));

        click(R.id.btn_99_9);
        assertEquals(R.drawable.bg_99_9, drawableId(table));
        assertEquals(R.raw.s9, lastClip());
        // The first press leaves table 9 for the overview, and the second leaves practice.
        click(R.id.buttonPracticeBack);
        click(R.id.buttonPracticeBack);
        assertEquals(View.VISIBLE, visibility(R.id.relativeLayoutMain));
    }

    @Test
    public void drawingBoardBackPauseAndBlinkWorkAsInTheBopomofoClassroom() {
        openTables();
        View panda = tables.findViewById(R.id.imageViewPanda);
        idle(1000);
        assertEquals(R.drawable.main_panda_lookdown, drawableId(panda));

        click(R.id.buttonScrawl);
        assertEquals(View.VISIBLE, visibility(R.id.relativeLayoutPainterView));
        assertEquals(String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - 1911), text(R.id.textViewPainterYear));
        tables.onBackPressed();
        assertEquals(View.VISIBLE, visibility(R.id.relativeLayoutMain));

        click(R.id.buttonTest);
        idle(2 * CLIP);
        // Pausing in the middle of a question freezes the panda's face for 6 s.
        controller.pause();
        int paused = drawableId(panda);
        idle(6000);
        assertEquals(paused, drawableId(panda));
        controller.resume();
        // On resume the held step runs: slot 0 shows choice0Value times multiplier and accepts a
        // tap.
        assertEquals(String.valueOf(tables.choice0Value * tables.multiplier), answer(0).getText().toString());
        assertTrue(answer(0).isClickable());

        // Answering and then pressing back stops the quiz; a pause and resume afterwards must not
        // move on to Q2.
        answer(0).performClick();
        click(R.id.buttonBack);
        assertFalse(tables.quizRunning);
        assertEquals(View.VISIBLE, visibility(R.id.buttonTest));
        controller.pause();
        controller.resume();
        assertEquals("a stopped quiz does not go on", "Q1", text(R.id.textViewQuestionIndex));
        click(R.id.buttonBack);
        assertTrue(tables.isFinishing());
    }
}
