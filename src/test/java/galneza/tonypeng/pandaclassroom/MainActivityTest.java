/*
 * Checks the home screen: its full-screen window, grid layout, opening clip, banner, and a billing
 * connection that follows the activity's lifecycle. It also checks that the three play buttons
 * open the three classrooms, and how the remove-ads purchase changes the home screen and the
 * classrooms. Billing state is read through the activity's billing helper, and the owned products
 * are set on BillingClient before each activity is built.
 */
package galneza.tonypeng.pandaclassroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.android.billingclient.api.BillingClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

public class MainActivityTest extends AppTestBase {

    @Test
    public void homeOpensFullScreenOnTheGridWithOpeningClipBannerAndBilling() {
        // Stopping after start shows that the billing connection is not yet made before resume.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create().start();
        assertEquals(BillingClient.ConnectionState.DISCONNECTED, controller.get().billing.getState());
        MainActivity home = controller.resume().visible().get();

        assertTrue((home.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertPlaced(home.findViewById(R.id.viewMainBackground), 0, 0, 640, 960);
        assertPlaced(home.findViewById(R.id.buttonPlay3), 350, 410, 280, 155);
        // No open() has cleared the clip list here, so the home screen's own opening clip is the
        // last one.
        assertEquals(R.raw.beginning, lastClip());
        View banner = home.findViewById(R.id.adView);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // A banner that has loaded carries a background drawable.
        assertNotNull("the banner was loaded", banner.getBackground());
        assertEquals(BillingClient.ConnectionState.CONNECTED, home.billing.getState());

        // By the end of destroy the helper has closed the billing connection.
        controller.pause().stop().destroy();
        assertEquals(BillingClient.ConnectionState.CLOSED, home.billing.getState());
    }

    @Test
    public void playButtonsOpenTheThreeClassrooms() {
        // Each open asserts that the started intent names the expected class.
        open(MainActivity1.class, R.id.buttonPlay1);
        open(MainActivity2.class, R.id.buttonPlay2);
        open(MainActivity3.class, R.id.buttonPlay3);
    }

    @Test
    public void removeAdsUnpaidLaunchesThePurchaseAndKeepsTheAds() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.buttonRemoveAds).performClick();

        // The first BillingClient log entry records the launched flow with its product id and the
        // type inapp.
        assertEquals("launchBillingFlow pandaclassroom_remove_ads inapp",
                ShadowLog.getLogsForTag("BillingClient").get(0).msg);
        // Launching the flow alone leaves the user unpaid, with the ads and the button still in
        // place.
        assertFalse(MainActivity.isPremium);
        assertEquals(View.VISIBLE, home.findViewById(R.id.adView).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.buttonRemoveAds).getVisibility());
    }

    @Test
    public void ownedRemoveAdsMakesPremiumAndTheClassroomsSkipAds() {
        // Owning some other product does not make the user premium.
        BillingClient.setOwnedPurchases("some_other_product");
        Robolectric.buildActivity(MainActivity.class).setup();
        assertFalse(MainActivity.isPremium);

        // Owned purchases are reported once billing connects during setup, so the home screen is
        // premium by the time setup returns.
        BillingClient.setOwnedPurchases("pandaclassroom_remove_ads");
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(MainActivity.isPremium);
        assertEquals(View.GONE, home.findViewById(R.id.adView).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.buttonRemoveAds).getVisibility());

        MainActivity1 bopomofo = open(MainActivity1.class, R.id.buttonPlay1).get();
        MainActivity3 timesTables = open(MainActivity3.class, R.id.buttonPlay3).get();
        // Lets posted ad-loading work run before the checks.
        idle(100);
        assertFalse(bopomofo.interstitialAd.isLoaded());
        assertFalse(timesTables.adInterstitial.isLoaded());
        for (android.app.Activity classroom : new android.app.Activity[] {bopomofo, timesTables}) {
            assertEquals(View.GONE, classroom.findViewById(R.id.adView).getVisibility());
            // Without a banner, the practice panel takes the full height.
            assertEquals(RelativeLayout.LayoutParams.MATCH_PARENT,
                    classroom.findViewById(R.id.relativeLayoutPractice).getLayoutParams().height);
        }
    }
}
