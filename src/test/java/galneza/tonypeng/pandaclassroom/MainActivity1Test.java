/*
 * Drives the classroom opened by buttonPlay1 through its quiz, its symbol keyboard, the drawing
 * board, back handling, pause and resume, and the idle panda animation. Each test opens the
 * classroom through the home screen, then advances the main looper in steps of CLIP so that clip
 * completions move the quiz along, and checks which raw resources were played. Symbols are
 * identified by their offset from R.raw.b, so the tests assume the symbol clips have consecutive
 * resource ids in the order of str_bpmf.
 */
package galneza.tonypeng.pandaclassroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

public class MainActivity1Test extends AppTestBase {
    /**
     * Set by openBopomofo; the controller is kept so that tests can pause and resume the
     * classroom.
     */
    private ActivityController<MainActivity1> controller;
    private MainActivity1 bopomofo;

    private MainActivity1 openBopomofo() {
        controller = open(MainActivity1.class, R.id.buttonPlay1);
        bopomofo = controller.get();
        return bopomofo;
    }

    /** Lets the question clip and the symbol clip play; returns the symbol asked. */
    private int askedSymbol() {
        // One CLIP for the question clip and one for the symbol clip that follows it.
        idle(2 * CLIP);
        List<Integer> clips = clips();
        // The clip before the last must be the question prompt, so the last one is the symbol.
        assertEquals(R.raw.question, (int) clips.get(clips.size() - 2));
        // An offset from R.raw.b: a last clip of R.raw.b + 5 gives symbol 5, the index into
        // str_bpmf and str_bpmf_color.
        return lastClip() - R.raw.b;
    }

    @Test
    public void quizAsksTenDifferentSymbolsMarksEachAnswerAndStartsAgain() {
        openBopomofo();
        String[] names = bopomofo.getResources().getStringArray(R.array.str_bpmf);
        String[] colors = bopomofo.getResources().getStringArray(R.array.str_bpmf_color);
        RelativeLayout results = bopomofo.findViewById(R.id.relativeLayoutResult);
        // Middle answer button: left 245*720/640 = 275, top 808, size 168 by 200 px after
        // truncation.
        assertPlaced(answer(1), 245, 606, 150, 150);
        assertPlaced(bopomofo.findViewById(R.id.textViewQuestionIndex), 0, 80, -2, -2);

        click(R.id.buttonTest);
        Set<Integer> asked = new HashSet<>();
        for (int q = 0; q < 10; q++) {
            // One ms into the question the first clip has started, so the tongue should already be
            // showing.
            idle(1);
            assertEquals("the tongue blinks while the clips play", View.VISIBLE, visibility(R.id.imageViewPandaTongue));
            int symbol = askedSymbol();
            // HashSet.add returns false for a repeat, so a symbol asked twice fails the test.
            assertTrue("no symbol is asked twice", asked.add(symbol));
            assertEquals(names[symbol], ((TextView) results.getChildAt(q * 2)).getText().toString());
            // correctChoice is the slot holding the symbol just asked.
            Button right = answer(bopomofo.correctChoice);
            assertEquals(names[symbol], right.getText().toString());
            assertEquals(Color.parseColor(colors[symbol]), right.getCurrentTextColor());
            assertTrue(right.isClickable());
            // Once the clips have ended, the tongue hides and the answers accept taps.
            assertEquals(View.GONE, visibility(R.id.imageViewPandaTongue));

            // Even questions are answered right and odd ones wrong, so each mark is checked five
            // times.
            tapAndCheckMark(bopomofo.correctChoice, q % 2 == 0, q);
            // Lets the right or wrong clip finish so that the next question starts.
            idle(CLIP);
        }
        assertQuizEnded(bopomofo.interstitialAd);

        click(R.id.buttonTestAgain);
        assertEquals(View.GONE, results.getVisibility());
        assertEquals(View.VISIBLE, visibility(R.id.buttonAns1));
        // Starting again resets the counter and asks a new question without another tap on
        // buttonTest.
        assertEquals("Q1", text(R.id.textViewQuestionIndex));
        askedSymbol();
        assertFalse(answer(0).getText().toString().isEmpty());
    }

    @Test
    public void pandaTapRepeatsTheSymbol() {
        openBopomofo();
        click(R.id.buttonTest);
        int symbol = askedSymbol();
        forgetClips();
        // The panda tap replays only the current symbol clip, not the question prompt.
        click(R.id.imageViewPanda);
        assertEquals(Arrays.asList(R.raw.b + symbol), clips());
    }

    @Test
    public void backStopsTheQuizThenLeavesPagesThenTheClassroom() {
        openBopomofo();
        click(R.id.buttonTest);
        // Back during a quiz stops the quiz instead of leaving the classroom.
        click(R.id.buttonBack);
        assertFalse(bopomofo.testRunning);
        assertEquals(View.VISIBLE, visibility(R.id.buttonTest));
        assertEquals(View.GONE, visibility(R.id.buttonAns1));
        // After two clip lengths a running quiz would have played the symbol; the last clip is
        // still the prompt that buttonTest started.
        idle(2 * CLIP);
        assertEquals("the stopped quiz asks nothing", R.raw.question, lastClip());

        // Back from the drawing board or from the keyboard returns to the main panel and keeps the
        // activity alive.
        for (int page : new int[] {R.id.buttonScrawl, R.id.buttonPractice}) {
            click(page);
            bopomofo.onBackPressed();
            assertEquals(View.VISIBLE, visibility(R.id.relativeLayoutMain));
            assertFalse(bopomofo.isFinishing());
        }
        // Only with the main panel showing does back finish the classroom.
        click(R.id.buttonBack);
        assertTrue(bopomofo.isFinishing());
    }

    @Test
    public void pauseDuringAClipFinishesTheStepOnResume() {
        openBopomofo();
        click(R.id.buttonTest);
        // At CLIP the question clip has ended and the symbol clip is playing; pausing here and
        // idling past its end must not fill the answers.
        idle(CLIP);
        controller.pause();
        idle(CLIP);
        assertTrue(answer(0).getText().toString().isEmpty());
        // Resume carries out the held step: the answers appear and accept taps, and the tongue
        // hides.
        controller.resume();
        assertFalse(answer(0).getText().toString().isEmpty());
        assertTrue(answer(0).isClickable());
        assertEquals(View.GONE, visibility(R.id.imageViewPandaTongue));

        // The same holds for the mark clip: moving to the next question waits for resume, which
        // then shows Q2 and the normal face.
        answer(0).performClick();
        controller.pause();
        idle(CLIP);
        controller.resume();
        assertEquals("Q2", text(R.id.textViewQuestionIndex));
        assertEquals(R.drawable.main_panda_normal, drawableId(bopomofo.findViewById(R.id.imageViewPanda)));
    }

    private int pixel(View view, int x, int y) {
        // Renders the whole view into an ARGB bitmap and reads one pixel; real pixels need the
        // NATIVE graphics mode set on the drawing test.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(x, y);
    }

    /**
     * A horizontal stroke at height y from x0 to x1, with a move every 10 px; all events share one
     * timestamp.
     */
    private void stroke(View view, float x0, float x1, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y, 0));
        for (float x = x0; x <= x1; x += 10) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x1, y, 0));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void drawingBoardDrawsInColoursErasesAndClears() {
        openBopomofo();
        click(R.id.buttonScrawl);
        idle(100);
        assertEquals(View.VISIBLE, visibility(R.id.relativeLayoutPainterView));
        // The board reaches down to the top of the banner.
        assertEquals(bopomofo.findViewById(R.id.adView).getTop(),
                bopomofo.findViewById(R.id.relativeLayoutPainterView).getLayoutParams().height);
        Calendar today = Calendar.getInstance();
        assertEquals(String.valueOf(today.get(Calendar.YEAR) - 1911),
                text(R.id.textViewPainterYear));

        View painter = bopomofo.findViewById(R.id.galnezaPainterView);
        // The first stroke is drawn in the default colour, white.
        stroke(painter, 100, 300, 200);
        assertEquals(Color.WHITE, pixel(painter, 200, 200));
        // 720*20/640 is 22 in integer maths and half of that is 11, so the point 9 px below the
        // line lies inside a stroke 20 grid units wide scaled to the screen.
        assertEquals("the stroke is screen-scaled wide", Color.WHITE, pixel(painter, 200, 200 + 720 * 20 / 640 / 2 - 2));
        click(R.id.radioButtonScrawlFunc2);
        stroke(painter, 100, 300, 400);
        assertEquals(Color.parseColor("#EB82AF"), pixel(painter, 200, 400));
        // Func5 erases: stroking over the white line turns it transparent and leaves the pink line
        // at y 400.
        click(R.id.radioButtonScrawlFunc5);
        stroke(painter, 100, 300, 200);
        assertEquals(Color.TRANSPARENT, pixel(painter, 200, 200));
        assertEquals(Color.parseColor("#EB82AF"), pixel(painter, 200, 400));
        // Clear wipes every stroke, the pink one included.
        click(R.id.buttonScrawlClear);
        assertEquals(Color.TRANSPARENT, pixel(painter, 200, 400));

        click(R.id.buttonScrawlBack);
        assertEquals(View.VISIBLE, visibility(R.id.relativeLayoutMain));
    }

    @Test
    public void practiceKeyboardShowsColouredSymbolsAndSpeaksEach() {
        openBopomofo();
        click(R.id.buttonPractice);
        assertEquals(View.VISIBLE, visibility(R.id.relativeLayoutPractice));
        String[] names = bopomofo.getResources().getStringArray(R.array.str_bpmf);
        String[] colors = bopomofo.getResources().getStringArray(R.array.str_bpmf_color);
        LinearLayout keyboard = bopomofo.findViewById(R.id.viewPractice);
        // 11 rows of 4 cells each; cells labelled with a full-width space are blanks, not keys.
        assertEquals(11, keyboard.getChildCount());

        List<String> shown = new ArrayList<>();
        List<Integer> expected = new ArrayList<>();
        for (int r = 0; r < keyboard.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) keyboard.getChildAt(r);
            assertEquals(4, row.getChildCount());
            for (int c = 0; c < 4; c++) {
                Button key = (Button) row.getChildAt(c);
                String label = key.getText().toString();
                if (label.equals("　")) {
                    assertFalse(key.isClickable());
                    continue;
                }
                // The count of keys seen so far is the symbol index, so the keys must run in
                // str_bpmf order across the rows.
                int symbol = shown.size();
                shown.add(label);
                assertEquals(Color.parseColor(colors[symbol]), key.getCurrentTextColor());
                key.performClick();
                expected.add(R.raw.b + symbol);
            }
        }
        assertEquals(Arrays.asList(names), shown);
        // Each tap created exactly one player, so the clip list matches the taps one for one.
        assertEquals(expected, clips());
        assertEquals(R.raw.b_37, lastClip());
    }

    @Test
    public void idlePandaBlinksUntilPaused() {
        openBopomofo();
        View panda = bopomofo.findViewById(R.id.imageViewPanda);
        assertEquals(R.drawable.main_panda_normal, drawableId(panda));
        // After one second the idle face turns to look down.
        idle(1000);
        assertEquals(R.drawable.main_panda_lookdown, drawableId(panda));
        Set<Integer> faces = new HashSet<>();
        // Samples the face every 100 ms for 6 s; exactly two distinct faces must appear.
        for (int i = 0; i < 60; i++) {
            idle(100);
            faces.add(drawableId(panda));
        }
        assertEquals("blinks back within 5.1 s", 2, faces.size());

        // While paused, the face stays unchanged for 6 s, longer than the blink check above
        // allowed.
        controller.pause();
        int paused = drawableId(panda);
        idle(6000);
        assertEquals(paused, drawableId(panda));
    }
}
