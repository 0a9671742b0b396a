/*
 * Runs the home screen: it plays an opening sound and shows a banner ad configured for
 * child-directed content. It offers three buttons that open MainActivity1, MainActivity2 and
 * MainActivity3, plus a button that buys ad removal through BillingHelper. onCreate sets the
 * content view, measures the screen and finds the views before layoutViews scales positions from a
 * 640 by 960 design to the real display. A purchase update carrying the remove-ads product sets
 * isPremium, which updateAdVisibility turns into hiding the ad and that button.
 */
package galneza.tonypeng.pandaclassroom;

import android.content.Intent;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.List;

import galneza.tonypeng.pandaclassroom.billing.BillingHelper;

public class MainActivity extends AppCompatActivity
        implements View.OnClickListener {

    /**
     * Static, so it is shared across the process and outlives this activity. The shown code only
     * ever sets it to true.
     */
    public static boolean isPremium = false;
    View background;
    Button playButton1, playButton2, playButton3;
    Button removeAdsButton;
    private AdView adView;

    // Helpers
    private void playSound(
            int resource,
            MediaPlayer.OnCompletionListener onCompletionListener) {
        // create returns null when no player can be made, and in that case no sound plays.
        MediaPlayer mp = MediaPlayer.create(this, resource);
        if (mp != null) {
            mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // The default listener frees the player once playback ends. A caller that passes its
            // own listener takes over releasing it.
            if (onCompletionListener == null) {
                onCompletionListener = new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mp.release();
                    }
                };
            }
            mp.setOnCompletionListener(onCompletionListener);
            mp.start();
        }
    }

    private void placeView(View view, int x, int y, int w, int h) {
        placeViewScaled(view, x, y, w, h, screenWidth, screenHeight);
    }

    private void placeViewScaled(View view, int x, int y, int w, int h,
                                 int scaledWidth, int scaledHeight) {
        // The view's parent has to be a RelativeLayout, or this cast fails.
        RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams)view.getLayoutParams();
        // Coordinates are in a 640 by 960 design space, and multiplying before dividing keeps
        // integer precision. For example, x = 15 on a 1080-wide screen gives 15 * 1080 / 640 = 25.
        rlp.leftMargin = x * scaledWidth / 640;
        rlp.topMargin = y * scaledHeight / 960;
        int width;
        // Negative sizes pass through unscaled, so MATCH_PARENT (-1) and WRAP_CONTENT (-2) keep
        // their meaning.
        if (w < 0) {
            width = w;
        } else {
            width = w * scaledWidth / 640;
        }
        rlp.width = width;
        int height;
        if (h < 0) {
            height = h;
        } else {
            height = h * scaledHeight / 960;
        }
        rlp.height = height;
        // Apply the layout changes to this view
        view.setLayoutParams(rlp);
    }

    // Access the views
    private void initViews() {
        background = findViewById(R.id.viewMainBackground);
        playButton1 = (Button)findViewById(R.id.buttonPlay1);
        playButton1.setOnClickListener(this);
        playButton2 = (Button)findViewById(R.id.buttonPlay2);
        playButton2.setOnClickListener(this);
        playButton3 = (Button)findViewById(R.id.buttonPlay3);
        playButton3.setOnClickListener(this);
        removeAdsButton = (Button)findViewById(R.id.buttonRemoveAds);
        removeAdsButton.setOnClickListener(this);
    }

    /**
     * Filled in onCreate from the display size before layoutViews reads them through placeView.
     * Until then they are 0.
     */
    private int screenWidth, screenHeight;

    // Place the views
    private void layoutViews() {
        // Width and height scale independently, so on a screen not shaped 2:3 the layout stretches
        // instead of keeping its proportions.
        placeView(background, 0, 0, 640, 960);
        placeView(playButton1, 15, 318, 280, 155);
        placeView(playButton2, 300, 240, 280, 155);
        placeView(playButton3, 350, 410, 280, 155);
        placeView(removeAdsButton, 430,700, 200, 48);
    }

    // Hide the ads and the remove-ads button once isPremium is true
    private void updateAdVisibility() {
        if (adView != null) {
            adView.setVisibility(isPremium ? View.GONE : View.VISIBLE);
        }
        if (removeAdsButton != null) {
            removeAdsButton.setVisibility(isPremium ?  View.GONE : View.VISIBLE);
        }
    }

    // Handle onClick() events
    @Override
    public void onClick(View v) {
        Intent i = null;
        if (v == playButton1) {
            i = new Intent(this, MainActivity1.class);
        } else if (v == playButton2) {
            i = new Intent(this, MainActivity2.class);
        } else if (v == playButton3) {
            i = new Intent(this, MainActivity3.class);
        } else {
            if (v == removeAdsButton) {
                // Only starts the purchase flow; isPremium changes only in onPurchasesUpdated.
                billing.purchase("pandaclassroom_remove_ads", BillingClient.SkuType.INAPP);
            }
            // Any other view that reaches here opens nothing.
            return;
        }
        startActivity(i);
    }

    // Member variables
    BillingHelper billing;

    // Set up the content view
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus status) {
            }
        });
        // Marks every ad request as child-directed and under the age of consent, and caps content
        // at the G rating. These settings are applied before the first ad load below.
        RequestConfiguration.Builder builder = MobileAds.getRequestConfiguration().toBuilder();
        builder.setTagForChildDirectedTreatment(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE);
        builder.setTagForUnderAgeOfConsent(RequestConfiguration.TAG_FOR_UNDER_AGE_OF_CONSENT_TRUE);
        builder.setMaxAdContentRating(RequestConfiguration.MAX_AD_CONTENT_RATING_G);
        MobileAds.setRequestConfiguration(builder.build());

        adView = (AdView) findViewById(R.id.adView);
        // Build the ad request
        AdRequest.Builder adBuilder = new AdRequest.Builder();

        // Devices listed with addTestDevice receive test ads instead of live ones.
        adBuilder.addTestDevice("7543563CEF958F86A4F1D02618154382");
        adBuilder.addTestDevice("C0A55FE114BE7CAE2E503CABD938E362");
        AdRequest ad = adBuilder.build();
        adView.loadAd(ad);

        // init billing
        billing = new BillingHelper(this, new BillingHelper.BillingListener() {
            @Override
            public void onBillingClientSetupFinished() {
                Log.e("MainActivity", "onBillingClientSetupFinished");
            }

            @Override
            public void onPurchasesUpdated(List<Purchase> purchases) {

                Log.e("MainActivity", "onPurchasesUpdated");
                // Any purchase with the remove-ads product id turns on premium and all others are
                // ignored. Visibility is refreshed after the loop either way.
                for (Purchase purchase: purchases) {
                    switch (purchase.getSku()) {
                        case "pandaclassroom_remove_ads":
                            Log.d("MainActivity", "You are Premium! Congratulations!!!");
                            isPremium = true;
                            break;
                    }
                }
                updateAdVisibility();
            }
        });

        // Go fullscreen and obtain the screen dimensions
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;

        // Set up the views
        initViews();
        // Runs after initViews so removeAdsButton exists. It hides ads at once if isPremium was
        // already set earlier in the process.
        updateAdVisibility();
        layoutViews();

        // Play the opening sound
        playSound(R.raw.beginning, null);
    }

    @Override
    protected void onDestroy() {
        if (billing != null) {
            billing.disconnect();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Calls connect only when the helper reports DISCONNECTED, so resuming in any other state
        // leaves the connection alone.
        if (billing != null && billing.getState() == BillingClient.ConnectionState.DISCONNECTED) {
            billing.connect();
        }
    }
}
