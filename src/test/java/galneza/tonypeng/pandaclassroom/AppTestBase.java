/*
 * Shared Robolectric setup for the classroom tests. Before each test it resets the premium flag
 * and the owned purchases, makes every media clip last CLIP ms with no preparation delay, and
 * collects the shadow of every MediaPlayer created. open drives the home screen to start a
 * classroom, so the classroom gets the same intent a tap would give it. The helpers then click and
 * read views, advance the main looper with idle, and read the recorded clips in creation order.
 * Layout is checked against a 640x960 design grid scaled to the WIDTH by HEIGHT screen.
 */
package galneza.tonypeng.pandaclassroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.google.android.gms.ads.InterstitialAd;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Starts the app where a user does, with every sound clip lasting CLIP milliseconds, and records
 * the clips played.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class AppTestBase {
    /**
     * Clip length in ms; tests idle in multiples of it to let a chain of clips finish, for example
     * 2 * CLIP for two clips played back to back.
     */
    static final int CLIP = 200;
    /**
     * Pixel size of the configured screen: 360x640 dp at xhdpi, which is twice dp, gives 720x1280.
     */
    static final int WIDTH = 720, HEIGHT = 1280;

    /**
     * Shadows of the players created since the last open or forgetClips, oldest first; the create
     * listener appends to it.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    /** The classroom opened last. */
    Activity classroom;

    @Before
    public void setUpHost() {
        // isPremium is static, so without this reset it would carry over from a test that set it.
        MainActivity.isPremium = false;
        // With no products named, nothing is owned unless a test sets it.
        BillingClient.setOwnedPurchases();
        // Each clip gets a duration of CLIP ms and a preparation delay of 0.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(CLIP, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    /** Opens a classroom as the home screen's button does; the clips played from then on count. */
    <T extends Activity> ActivityController<T> open(Class<T> classroom, int buttonId) {
        // A fresh home screen on each call, built through resume so its buttons respond to clicks.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(buttonId).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        // Fails early if the button starts a different classroom.
        assertEquals(classroom.getName(), intent.getComponent().getClassName());
        // Drops the home screen's clips, such as its opening clip, so clips() then holds only the
        // classroom's.
        players.clear();
        ActivityController<T> controller = Robolectric.buildActivity(classroom, intent).setup();
        this.classroom = controller.get();
        return controller;
    }

    void click(int id) {
        classroom.findViewById(id).performClick();
    }

    int visibility(int id) {
        return classroom.findViewById(id).getVisibility();
    }

    String text(int id) {
        return ((TextView) classroom.findViewById(id)).getText().toString();
    }

    Button answer(int slot) {
        // Slots 0, 1 and 2 map to the three answer buttons; any other slot throws.
        return classroom.findViewById(new int[] {R.id.buttonAns1, R.id.buttonAns2, R.id.buttonAns3}[slot]);
    }

    /** Taps the right or a wrong answer of a question and checks how the classroom marks it. */
    void tapAndCheckMark(int rightSlot, boolean tapRight, int question) {
        Button right = answer(rightSlot);
        // The slot after the right one, wrapping around: right slot 2 gives wrong slot 0.
        Button wrong = answer((rightSlot + 1) % 3);
        (tapRight ? right : wrong).performClick();
        // Both buttons must be closed to taps once one answer has been given.
        assertFalse("one answer a question", right.isClickable() || wrong.isClickable());
        assertEquals(tapRight ? R.raw.right : R.raw.wrong, lastClip());
        assertEquals(tapRight ? R.drawable.main_panda_right : R.drawable.main_panda_wrong,
                drawableId(classroom.findViewById(R.id.imageViewPanda)));
        ViewGroup results = classroom.findViewById(R.id.relativeLayoutResult);
        // The result panel holds two children per question, the question label at q*2 and its mark
        // at q*2+1, so question 3 is marked at child 7.
        assertEquals(tapRight ? R.drawable.circle : R.drawable.cross, drawableId(results.getChildAt(question * 2 + 1)));
    }

    /** After the tenth answer: the interstitial showed once and reloaded, then the results. */
    void assertQuizEnded(InterstitialAd interstitial) {
        // Exactly one entry logged under this tag during the test is taken as one showing.
        assertEquals(1, ShadowLog.getLogsForTag("InterstitialAd").size());
        assertTrue("reloaded after it closed", interstitial.isLoaded());
        assertEquals(View.VISIBLE, visibility(R.id.relativeLayoutResult));
        assertEquals(View.VISIBLE, visibility(R.id.buttonTestAgain));
        assertEquals(View.GONE, visibility(R.id.buttonAns1));
    }

    static void idle(long ms) {
        // Advances the main looper's clock by ms and runs every message that comes due, including
        // clip completions.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    List<Integer> clips() {
        List<Integer> clips = new ArrayList<>();
        for (ShadowMediaPlayer player : players) {
            clips.add(player.getSourceResId());
        }
        return clips;
    }

    int lastClip() {
        // Returns 0 when nothing has played since the last clear, and Android resource ids are
        // never 0.
        return players.isEmpty() ? 0 : players.get(players.size() - 1).getSourceResId();
    }

    ShadowMediaPlayer.State lastClipState() {
        // Throws when no clip has been recorded.
        return players.get(players.size() - 1).getState();
    }

    void forgetClips() {
        players.clear();
    }

    static int drawableId(View view) {
        // Id of the resource that the view's background drawable was created from.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    /** A view placed at (x, y, w, h) of the 640x960 grid, scaled with integer division. */
    static void assertPlaced(View view, int x, int y, int w, int h) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        // Integer division truncates: x = 245 gives 245 * 720 / 640 = 275 (275.6 cut down), and y
        // = 606 gives 606 * 1280 / 960 = 808.
        assertEquals(x * WIDTH / 640, params.leftMargin);
        assertEquals(y * HEIGHT / 960, params.topMargin);
        // Negative sizes, -2 for wrap content or -1 for match parent, are compared unscaled.
        assertEquals(w < 0 ? w : w * WIDTH / 640, params.width);
        assertEquals(h < 0 ? h : h * HEIGHT / 960, params.height);
    }
}
