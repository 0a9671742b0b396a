/*
 * Runs a multiplication quiz, a times-table practice page and a drawing page on one screen,
 * switching between them by the visibility of three layouts, with views placed in a 640×960 design
 * space scaled to the display. A quiz first generates ten questions as comma-separated strings,
 * then nextQuestion shows each one. When muted it fills the three answers at once; otherwise it
 * speaks the question through a chain of completion listeners that read this class's package
 * fields and end by filling the answers. quizRunning stops that chain, and pendingState lets
 * onResume finish whichever sound step a pause cut short. Each answer click marks the result grid
 * and plays a right or wrong sound, whose completion moves to the next question until the results
 * show.
 */
package galneza.tonypeng.pandaclassroom;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Random;

/**
 * Handles every button click itself in onClick, which tells the views apart by comparing the
 * clicked view with the bound fields.
 */
public class MainActivity3 extends Activity implements OnClickListener {
    /**
     * Uses MainActivity's class name, so this activity's log lines share that tag.
     */
    private String logTag = MainActivity.class.getName();

    // For the Quiz
    final int QUIZ_QUESTIONS = 10;
    /**
     * One entry per question, written by generateQuestions as
     * "type,choice0,choice1,choice2,multiplier", where type 0..2 names the choice that is the
     * asked multiplicand; nextQuestion reads entry questionNumber-1.
     */
    private String [] questionData = new String[QUIZ_QUESTIONS];
    private Handler pandaHandler;
    private Handler tongueHandler;
    /**
     * The face the blink task set last; the task flips between normal and look-down based on this
     * value.
     */
    private int pandaImageRes = R.drawable.main_panda_normal;
    /**
     * Cleared while the right or wrong face shows, so the blink task does not replace it;
     * nextQuestion sets it again.
     */
    private boolean pandaBlinking = true;

    // For the GUI
    private RelativeLayout mainLayout;
    private ImageView boardImage;
    private ImageView pandaImage;
    private ImageView tongueImage;

    private Button testButton;
    private Button scrawlButton;
    private Button backButton;
    private Button answerButton1, answerButton2, answerButton3;
    private TextView questionIndexView;
    private TextView questionView;
    private RelativeLayout practiceLayout;
    private LinearLayout practiceView;
    private RelativeLayout painterLayout;
    private GalneZaPainterView painterView;
    private RelativeLayout resultLayout;
    private TextView yearView;
    private TextView monthView;
    private TextView dayView;
    private CheckBox soundCheckBox;
    private RadioGroup scrawlFuncGroup;
    private RadioButton penRadio1;
    private RadioButton penRadio2;
    private RadioButton penRadio3;
    private RadioButton penRadio4;
    private RadioButton penRadio5;
    private Button scrawlBackButton;
    private Button scrawlClearButton;
    private Button practiceButton;
    private Button testAgainButton;
    private Button practiceBackButton;
    private TextView painterYearView;
    private TextView painterMonthView;
    private TextView painterDayView;

    // Practice Buttons 2..9
    private Button multiplyButton2;
    private Button multiplyButton3;
    private Button multiplyButton4;
    private Button multiplyButton5;
    private Button multiplyButton6;
    private Button multiplyButton7;
    private Button multiplyButton8;
    private Button multiplyButton9;

    /**
     * 1-based number of the question nextQuestion shows next. It is incremented after each
     * display, so while question n is on screen it holds n+1.
     */
    private int questionNumber;
    /**
     * Package-visible so the sound-chain listeners can read them. The choice values are
     * multiplicands 1..9, not products; the buttons show each one times multiplier (2..9).
     * questionType 0..2 says which choice the question asks about.
     */
    int questionType, choice0Value, choice1Value, choice2Value, multiplier, correctValue;
    /**
     * Every completion listener checks this before playing the next sound or advancing, so
     * clearing it ends any chain in flight.
     */
    boolean quizRunning = false;
    /**
     * Color strings indexed by product, loaded in onCreate and read by setAnswer.
     */
    private String [] colorNames;

    // For AdMob
    InterstitialAd adInterstitial;

    // For screen metrics
    private int screenWidth;
    private int screenHeight;
    /**
     * Scale for the painter controls. currentHeight drops to the banner's top when ads show, while
     * the width stays the screen width.
     */
    private int currentWidth;
    private int currentHeight;

    /**
     * Mirrors the sound check box. When true, nextQuestion fills the answers without the spoken
     * chain and practice tables play no sound.
     */
    private boolean soundMuted = false;

    // For the Sound
    int pendingState = 0;
    /**
     * The player most recently created by playSound. Completion listeners release it, so stop() on
     * it can throw IllegalStateException, which every stop site here catches.
     */
    private MediaPlayer mediaPlayer;

    // One number pool per multiplier 2..9
    private ArrayList<Integer> numberPool0 = new ArrayList<Integer>();
    private ArrayList<Integer> numberPool1 = new ArrayList<Integer>();
    private ArrayList<Integer> numberPool2 = new ArrayList<Integer>();
    private ArrayList<Integer> numberPool3 = new ArrayList<Integer>();
    private ArrayList<Integer> numberPool4 = new ArrayList<Integer>();
    private ArrayList<Integer> numberPool5 = new ArrayList<Integer>();
    private ArrayList<Integer> numberPool6 = new ArrayList<Integer>();
    private ArrayList<Integer> numberPool7 = new ArrayList<Integer>();

    /**
     * Maps 2..9 to their number clips; any other n, including 1, gets num01. Callers pass the
     * multiplier or a multiplicand, both within 1..9.
     */
    int numberSoundRes(int n) {
        int res = R.raw.num01;
        switch (n) {
            case 2: res = R.raw.num02;
                break;
            case 3: res = R.raw.num03;
                break;
            case 4: res = R.raw.num04;
                break;
            case 5: res = R.raw.num05;
                break;
            case 6: res = R.raw.num06;
                break;
            case 7: res = R.raw.num07;
                break;
            case 8: res = R.raw.num08;
                break;
            case 9: res = R.raw.num09;
                break;
        }
        return res;
    }

    /**
     * Clip that reads one practice table aloud; any value other than 3..9, including 2, gives s2.
     */
    private int sentenceSoundRes(int multiplier) {
        int res = R.raw.s2;
        switch (multiplier) {
            case 3: res = R.raw.s3;
                break;
            case 4: res = R.raw.s4;
                break;
            case 5: res = R.raw.s5;
                break;
            case 6: res = R.raw.s6;
                break;
            case 7: res = R.raw.s7;
                break;
            case 8: res = R.raw.s8;
                break;
            case 9: res = R.raw.s9;
                break;
        }
        return  res;
    }

    // To layout a view by rectangle coordinates.
    private Rect layoutViewRect(View view, int x0, int y0, int w, int h) {
        // Scales against the full screen; the painter controls call applyViewBounds with
        // currentWidth and currentHeight instead.
        return applyViewBounds(view, x0, y0, w, h, screenWidth, screenHeight);
    }
    /**
     * Converts 640×960 design units to pixels by integer scaling and writes them into the view's
     * RelativeLayout.LayoutParams, so the view must already sit in a RelativeLayout with params
     * attached. Example at width 1080: x0 119 gives 1080*119/640 = 200. Negative sizes such as
     * WRAP_CONTENT pass through unchanged, and the returned rect's right or bottom is then the
     * margin plus that constant.
     */
    private Rect applyViewBounds(View view, int x0, int y0, int w, int h, int baseWidth, int baseHeight) {
        Rect rect = new Rect();
        LayoutParams params = (LayoutParams) view.getLayoutParams();

        params.leftMargin = baseWidth * x0 / 640;
        rect.left = params.leftMargin;

        params.topMargin = baseHeight * y0 / 960;
        rect.top = params.topMargin;

        if (w < 0) params.width = w;
        else       params.width = baseWidth * w / 640;
        rect.right = params.leftMargin + params.width;

        if (h < 0) params.height = h;
        else       params.height = baseHeight * h / 960;
        rect.bottom = params.topMargin + params.height;

        // Setting the params back is what makes the changed margins and size apply on the next
        // layout pass.
        view.setLayoutParams(params);

        return rect;
    }

    // For MediaPlayer
    MediaPlayer playSound(int resId, OnCompletionListener listener) {
        // Replaces the field on each call without touching the previous player, which is left for
        // its own completion listener to release.
        mediaPlayer = MediaPlayer.create(this, resId);

        // create returns null when the clip cannot be prepared. No listener then runs, so a quiz
        // sound chain stops at that step and the caller gets null.
        if (mediaPlayer != null) {
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

            // Without a listener the player would never be released; the default one only releases
            // it.
            if (listener == null) {
                listener = new OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mp.release();
                    }
                };
            }
            mediaPlayer.setOnCompletionListener(listener);
            mediaPlayer.start();
        }

        return mediaPlayer;
    }

    /**
     * Reschedules itself on every run, even while pandaBlinking is false, so the loop lasts until
     * onPause removes it; onResume starts it again after 1000 ms.
     */
    Runnable pandaBlinkTask = new Runnable() {
        @Override
        public void run() {
            if (pandaBlinking) {
                if (pandaImageRes == R.drawable.main_panda_normal) {
                    pandaImage.setBackgroundResource(R.drawable.main_panda_lookdown);
                    pandaImageRes = R.drawable.main_panda_lookdown;
                } else {
                    pandaImage.setBackgroundResource(R.drawable.main_panda_normal);
                    pandaImageRes = R.drawable.main_panda_normal;
                }
            }

            Random random = new Random();
            // nextInt(5000) gives 0..4999, so the next flip comes after 100..5099 ms.
            int msDelay = random.nextInt(5*1000) + 100;
            pandaHandler.postDelayed(pandaBlinkTask, msDelay);
        }
    };

    /**
     * Toggles the tongue every 500 ms until setTongueBlink(false) or onPause removes it.
     */
    Runnable tongueBlinkTask = new Runnable() {
        @Override
        public void run() {
            if (tongueImage.getVisibility() == View.GONE) tongueImage.setVisibility(View.VISIBLE);
            else                                          tongueImage.setVisibility(View.GONE);
            tongueHandler.postDelayed(tongueBlinkTask, 500);
        }
    };

    private void clearAnswers() {
        answerButton1.setText("");
        answerButton2.setText("");
        answerButton3.setText("");
    }

    /**
     * Fills resultLayout with one text and one image per question, added in that order, so child
     * 2i is question i's text and child 2i+1 its mark; generateQuestions and the answer handlers
     * rely on these indexes. w and h are design units, which layoutViewRect scales again, placed
     * relative to resultLayout.
     */
    private void buildResultGrid(int w, int h) {
        int cols = 2;
        // With w 280 and h 200, gridWidth is 280/7 = 40 and gridHeight is 200/5 = 40.
        int gridWidth = w / (QUIZ_QUESTIONS / cols + 2); // w split into 7 grid columns
        int gridHeight = h / (QUIZ_QUESTIONS / cols    ); // one row per pair of questions

        int x0 = 0;
        int y0 = 0;
        // Five rows of two questions in row-major order: row 0 holds questions 0 and 1.
        for (int row = 0; row < QUIZ_QUESTIONS / cols; row++) {
            x0 = 0;
            for (int col = 0; col < cols; col++) {
                TextView text = new TextView(this);
                text.setTextSize(16);
                text.setTextColor(Color.WHITE);
                // Added before layoutViewRect because that method casts the params addView
                // attaches; a view not yet added has none.
                resultLayout.addView(text);

                Rect rect = layoutViewRect(text, x0, y0, gridWidth * 2, gridHeight);
                // Text size follows the scaled cell: on a 640-wide screen the 80-unit cell is 80
                // px wide, giving 30 px text.
                text.setTextSize(TypedValue.COMPLEX_UNIT_PX, rect.width()*3/8);

                x0 += gridWidth * 2;

                ImageView image = new ImageView(this);
                resultLayout.addView(image);

                // Each text takes two grid widths and its image the next two, so one question
                // spans 160 units; the image is inset by 5 on every side.
                int iw = gridWidth - 10;
                int ih = gridHeight - 10;
                layoutViewRect(image, x0+5, y0+5, iw, ih);

                x0 += gridWidth * 2;
            }
            y0 += gridHeight;
        }
    }

    /**
     * Sizes a pen button to 70×70 design units against the current, banner-adjusted size. It uses
     * RadioGroup params because the buttons sit in the group.
     */
    private void resizePenRadio(RadioButton radio) {
        RadioGroup.LayoutParams params = (RadioGroup.LayoutParams) radio.getLayoutParams();
        params.width  = currentWidth * 70 / 640;
        params.height = currentHeight * 70 / 960;
        radio.setLayoutParams(params);
    }

    /**
     * Shows or hides all eight table buttons together; practiceBackButton reads button 2's
     * visibility to tell whether a single table is open.
     */
    private void setPracticeButtonsVisible(boolean visible) {

        multiplyButton2.setVisibility(visible ? View.VISIBLE : View.GONE);
        multiplyButton3.setVisibility(visible ? View.VISIBLE : View.GONE);
        multiplyButton4.setVisibility(visible ? View.VISIBLE : View.GONE);
        multiplyButton5.setVisibility(visible ? View.VISIBLE : View.GONE);
        multiplyButton6.setVisibility(visible ? View.VISIBLE : View.GONE);
        multiplyButton7.setVisibility(visible ? View.VISIBLE : View.GONE);
        multiplyButton8.setVisibility(visible ? View.VISIBLE : View.GONE);
        multiplyButton9.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void playPracticeTable(int t) {
        if (soundMuted) return;

        playSound(sentenceSoundRes(t), null);
    }

    /**
     * Showing also hides testAgainButton, which overlaps the answer area; hiding leaves it for the
     * caller to set.
     */
    private void setAnswerButtonsVisible(boolean visible) {

        if (visible) {
            answerButton1.setVisibility(View.VISIBLE);
            answerButton2.setVisibility(View.VISIBLE);
            answerButton3.setVisibility(View.VISIBLE);
            testAgainButton.setVisibility(View.GONE);
        } else {
            answerButton1.setVisibility(View.GONE);
            answerButton2.setVisibility(View.GONE);
            answerButton3.setVisibility(View.GONE);
        }
    }

    /**
     * 0 is the main page, 1 the painter, 2 the practice page; any other index changes nothing.
     */
    private void showPage(int index) {

        switch (index) {
            case 0: // Main Page
                mainLayout.setVisibility(View.VISIBLE);
                painterLayout.setVisibility(View.GONE);
                practiceLayout.setVisibility(View.GONE);
                break;
            case 1: // Painter Page
                mainLayout.setVisibility(View.GONE);
                painterLayout.setVisibility(View.VISIBLE);
                practiceLayout.setVisibility(View.GONE);
                break;
            case 2: // Practice Page
                mainLayout.setVisibility(View.GONE);
                painterLayout.setVisibility(View.GONE);
                practiceLayout.setVisibility(View.VISIBLE);
                break;
            default:
        }
    }

    /**
     * Showing the menu also hides testAgainButton, which shares practiceButton's bounds; hiding
     * the menu leaves it unchanged.
     */
    private void setMenuVisible(boolean visible) {
        if (visible) {
            testButton.setVisibility(View.VISIBLE);
            scrawlButton.setVisibility(View.VISIBLE);
            practiceButton.setVisibility(View.VISIBLE);
            testAgainButton.setVisibility(View.GONE);
        } else {
            testButton.setVisibility(View.GONE);
            scrawlButton.setVisibility(View.GONE);
            practiceButton.setVisibility(View.GONE);
        }
    }

    // Set the Tongue Blink on/off
    final void setTongueBlink(boolean blinking) {
        // post runs the task at once, so the tongue toggles right away. removeCallbacks drops
        // every pending run, and the tongue is then hidden in case it was left visible.
        if (blinking) tongueHandler.post(tongueBlinkTask);
        else {
            tongueHandler.removeCallbacks(tongueBlinkTask);
            tongueImage.setVisibility(View.GONE);
        }
    }

    /**
     * Showing results hides the two question lines; hiding leaves those lines to the caller, since
     * stopQuiz and startQuiz set them.
     */
    private void setResultVisible(boolean flag) {

        if (flag) {
            questionIndexView.setVisibility(View.GONE);
            questionView.setVisibility(View.GONE);
            resultLayout.setVisibility(View.VISIBLE);
        } else {
            resultLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Places the painter controls against currentWidth and currentHeight, so the global layout
     * listener runs it again whenever the banner changes the height.
     */
    private void layoutControls() {
        layoutScrawlRadios();

        applyViewBounds(scrawlBackButton, 510, 860, 120, 60, currentWidth, currentHeight);

        applyViewBounds(scrawlFuncGroup, 70, 860, 350, 70, currentWidth, currentHeight);

        applyViewBounds(scrawlClearButton, 420, 860, 70, 70, currentWidth, currentHeight);

        // Date TextViews of the Painter Page
        applyViewBounds(painterYearView, 560, 110, 60, 40, currentWidth, currentHeight);
        // Font size scales with width only: 30 units on a 1080-wide screen gives 1080*30/640 = 50
        // px.
        painterYearView.setTextSize(TypedValue.COMPLEX_UNIT_PX, currentWidth * 30 / 640);

        applyViewBounds(painterMonthView, 560, 190, 60, 40, currentWidth, currentHeight);
        painterMonthView.setTextSize(TypedValue.COMPLEX_UNIT_PX, currentWidth * 30 / 640);

        applyViewBounds(painterDayView, 560, 270, 60, 40, currentWidth, currentHeight);
        painterDayView.setTextSize(TypedValue.COMPLEX_UNIT_PX, currentWidth * 30 /640);
    }

    private void layoutScrawlRadios() {
        resizePenRadio(penRadio1); // White
        resizePenRadio(penRadio2); // Pink
        resizePenRadio(penRadio3); // Yellow
        resizePenRadio(penRadio4); // Blue
        resizePenRadio(penRadio5); // Eraser
    }

    /**
     * Must run after setContentView and before any layout or click handling, since every other
     * method uses these fields. It also applies the stored sound preference and, without premium,
     * loads the banner.
     */
    private void bindViews() {
        // Bind the elements from layout XML file
        soundCheckBox = (CheckBox)findViewById(R.id.buttonSound);
        // The "Sound" flag defaults to on when it has never been stored; each toggle saves it with
        // apply, which writes asynchronously.
        final SharedPreferences prefs = getSharedPreferences("Settings", MODE_PRIVATE);
        boolean soundChecked = prefs.getBoolean("Sound", true);
        soundCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("Sound", isChecked);
                editor.apply();

                // Only the muted flag changes here; a quiz that is already speaking keeps its
                // chain running.
                soundMuted = !isChecked;
                buttonView.setBackgroundResource(isChecked ? R.drawable.btn_sound_checked_selector
                                                           : R.drawable.btn_sound_unchecked_selector);
            }
        });
        // Set after the listener, so a stored "off" also mutes and restyles the box. The layout
        // starts checked, matching the default.
        soundCheckBox.setChecked(soundChecked);

        mainLayout = (RelativeLayout)findViewById(R.id.relativeLayoutMain);

        boardImage = (ImageView)findViewById(R.id.imageViewBoard);

        pandaImage = (ImageView)findViewById(R.id.imageViewPanda);
        pandaImage.setOnClickListener(this);

        tongueImage = (ImageView)findViewById(R.id.imageViewPandaTongue);

        testButton = (Button)findViewById(R.id.buttonTest);
        testButton.setOnClickListener(this);

        scrawlButton = (Button)findViewById(R.id.buttonScrawl);
        scrawlButton.setOnClickListener(this);

        scrawlBackButton = (Button)findViewById(R.id.buttonScrawlBack);
        scrawlBackButton.setOnClickListener(this);

        backButton = (Button)findViewById(R.id.buttonBack);
        backButton.setOnClickListener(this);

        answerButton1 = (Button)findViewById(R.id.buttonAns1);
        answerButton1.setOnClickListener(this);

        answerButton2 = (Button)findViewById(R.id.buttonAns2);
        answerButton2.setOnClickListener(this);

        answerButton3 = (Button)findViewById(R.id.buttonAns3);
        answerButton3.setOnClickListener(this);

        questionIndexView = (TextView)findViewById(R.id.textViewQuestionIndex);

        questionView = (TextView)findViewById(R.id.textViewQuestionContent);

        painterLayout = (RelativeLayout)findViewById(R.id.relativeLayoutPainterView);

        painterView = (GalneZaPainterView)findViewById(R.id.galnezaPainterView);

        resultLayout = (RelativeLayout)findViewById(R.id.relativeLayoutResult);

        yearView = (TextView)findViewById(R.id.textViewYear);
        monthView = (TextView)findViewById(R.id.textViewMonth);
        dayView = (TextView)findViewById(R.id.textViewDay);

        painterYearView = (TextView)findViewById(R.id.textViewPainterYear);
        painterMonthView = (TextView)findViewById(R.id.textViewPainterMonth);
        painterDayView = (TextView)findViewById(R.id.textViewPainterDay);

        // Practice and painter pages end above the banner unless premium
        final AdView adView = (AdView)findViewById(R.id.adView);
        ViewTreeObserver observer = adView.getViewTreeObserver();
        // Fires on every layout pass and is never removed, so the page heights follow the banner's
        // current top. Without premium, currentHeight shrinks to the banner's top, so the painter
        // controls fit above it. Only a new height is applied: setting the layout params requests
        // another pass.
        observer.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // With premium, currentHeight starts equal to screenHeight, so every pass returns
                // here and both pages keep their layout heights.
                if (currentHeight == (MainActivity.isPremium ? screenHeight : adView.getTop())) return;

                LayoutParams layoutParams;

                layoutParams = (LayoutParams)practiceLayout.getLayoutParams();
                layoutParams.height = MainActivity.isPremium ? LayoutParams.MATCH_PARENT : adView.getTop();
                practiceLayout.setLayoutParams(layoutParams);

                layoutParams = (LayoutParams)painterLayout.getLayoutParams();
                layoutParams.height = MainActivity.isPremium ? LayoutParams.MATCH_PARENT : adView.getTop();
                painterLayout.setLayoutParams(layoutParams);

                currentHeight = MainActivity.isPremium ? screenHeight : adView.getTop();
                layoutControls();
            }
        });

        // Premium hides the banner and requests nothing; otherwise the banner is requested once,
        // here.
        boolean isPremium = MainActivity.isPremium;
        if (isPremium) {
            adView.setVisibility(View.GONE);
        } else {
            adView.setVisibility(View.VISIBLE);

            AdRequest.Builder builder = new AdRequest.Builder();
            builder.addTestDevice("YOUR_TEST_DEVICE_ID_1");
            builder.addTestDevice("YOUR_TEST_DEVICE_ID_2");
            adView.loadAd(builder.build()); // Show Ads by default
        }

        scrawlFuncGroup = (RadioGroup)findViewById(R.id.radioGroupScrawlFunc);

        // Each pen stores its color as an Integer tag, which penColorListener unboxes when that
        // pen becomes checked.
        penRadio1 = (RadioButton)findViewById(R.id.radioButtonScrawlFunc1);
        penRadio1.setOnCheckedChangeListener(penColorListener);
        penRadio1.setTag(Color.WHITE);

        penRadio2 = (RadioButton)findViewById(R.id.radioButtonScrawlFunc2);
        penRadio2.setOnCheckedChangeListener(penColorListener);
        penRadio2.setTag(Color.parseColor("#EB82AF")); // R=235

        penRadio3 = (RadioButton)findViewById(R.id.radioButtonScrawlFunc3);
        penRadio3.setOnCheckedChangeListener(penColorListener);
        penRadio3.setTag(Color.parseColor("#F7F0B0"));

        penRadio4 = (RadioButton)findViewById(R.id.radioButtonScrawlFunc4);
        penRadio4.setOnCheckedChangeListener(penColorListener);
        penRadio4.setTag(Color.parseColor("#61C7DE"));

        penRadio5 = (RadioButton)findViewById(R.id.radioButtonScrawlFunc5);
        penRadio5.setOnCheckedChangeListener(penColorListener);
        penRadio5.setTag(Color.parseColor("#00000000")); // Transparent

        scrawlClearButton = (Button)findViewById(R.id.buttonScrawlClear);
        scrawlClearButton.setOnClickListener(this);

        practiceButton = (Button)findViewById(R.id.buttonPractice);
        practiceButton.setOnClickListener(this);
        testAgainButton = (Button)findViewById(R.id.buttonTestAgain);
        testAgainButton.setOnClickListener(this);

        practiceLayout = (RelativeLayout)findViewById(R.id.relativeLayoutPractice);
        practiceBackButton = (Button)findViewById(R.id.buttonPracticeBack);
        practiceBackButton.setOnClickListener(this);

        practiceView = (LinearLayout)findViewById(R.id.viewPractice);

        multiplyButton2 = (Button)findViewById(R.id.btn_99_2);
        multiplyButton2.setOnClickListener(this);

        multiplyButton3 = (Button)findViewById(R.id.btn_99_3);
        multiplyButton3.setOnClickListener(this);

        multiplyButton4 = (Button)findViewById(R.id.btn_99_4);
        multiplyButton4.setOnClickListener(this);

        multiplyButton5 = (Button)findViewById(R.id.btn_99_5);
        multiplyButton5.setOnClickListener(this);

        multiplyButton6 = (Button)findViewById(R.id.btn_99_6);
        multiplyButton6.setOnClickListener(this);

        multiplyButton7 = (Button)findViewById(R.id.btn_99_7);
        multiplyButton7.setOnClickListener(this);

        multiplyButton8 = (Button)findViewById(R.id.btn_99_8);
        multiplyButton8.setOnClickListener(this);

        multiplyButton9 = (Button)findViewById(R.id.btn_99_9);
        multiplyButton9.setOnClickListener(this);
    }

    /**
     * Only the newly checked radio acts. The group unchecking the old one also calls here with
     * isChecked false, and that call is ignored.
     */
    OnCheckedChangeListener penColorListener = new OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                RadioButton radio = (RadioButton)buttonView;
                int color = (Integer)radio.getTag();
                painterView.setPenColor(color);
            }
        }
    };

    /**
     * choice is 1..3, and any other value is ignored. product is 2..81 and indexes
     * colorNames. That array must therefore reach index 81, and every entry must parse as a color
     * or parseColor throws.
     */
    final void setAnswer(int choice, int product) {
        final String ansText = "%d";
        Log.i(logTag, String.format(Locale.US, "setAns(%d, %d)", choice, product));
        // Example: choice 2 with product 35 shows "35" on the middle button in colorNames[35].
        switch (choice) {
            case 1:
                answerButton1.setText(String.format(Locale.US, ansText, product));
                answerButton1.setTextColor(Color.parseColor(colorNames[product]));
                break;
            case 2:
                answerButton2.setText(String.format(Locale.US, ansText, product));
                answerButton2.setTextColor(Color.parseColor(colorNames[product]));
                break;
            case 3:
                answerButton3.setText(String.format(Locale.US, ansText, product));
                answerButton3.setTextColor(Color.parseColor(colorNames[product]));
                break;
        }
    }

    /**
     * Blocks answers while the question is spoken or a result sound plays; the buttons stay
     * visible.
     */
    void setAnswersClickable(boolean flag) {
        answerButton1.setClickable(flag);
        answerButton2.setClickable(flag);
        answerButton3.setClickable(flag);
    }

    /**
     * Builds questionData for a whole quiz and writes each question's "multiplier x multiplicand"
     * into its result grid text. Each multiplier 2..9 has its own pool of multiplicands 1..9, and
     * every question removes three, so within a quiz no multiplicand repeats for a multiplier and
     * the three choices give distinct products.
     */
    private void generateQuestions() {
        final int iMin = 1;
        final int iMax = 9;

        // Pools are refilled for each quiz, so an earlier quiz does not affect which numbers are
        // left.
        numberPool0.clear();
        numberPool1.clear();
        numberPool2.clear();
        numberPool3.clear();
        numberPool4.clear();
        numberPool5.clear();
        numberPool6.clear();
        numberPool7.clear();

        for (int i = iMin; i <= iMax; i++) {
            numberPool0.add(i);
            numberPool1.add(i);
            numberPool2.add(i);
            numberPool3.add(i);
            numberPool4.add(i);
            numberPool5.add(i);
            numberPool6.add(i);
            numberPool7.add(i);
        }

        // A pool serves at most three questions (9, 6, 3 left, then skipped), so the eight pools
        // cover 24. QUIZ_QUESTIONS must stay at or below that, or the retry loop never ends.
        for (int i = 0; i < QUIZ_QUESTIONS; i++) {
            // Child i*2 is question i's text cell, as laid out by buildResultGrid.
            TextView text = (TextView)resultLayout.getChildAt(i*2);
            while (true) {
                Random random = new Random();
                ArrayList<Integer> selected;
                // j indexes the pool, and j+2 is that pool's multiplier.
                int j = random.nextInt(8);
                // Retry with another multiplier when its pool is nearly used up
                switch (j) {
                    case 0: if (numberPool0.size() < 3) continue;
                            selected = numberPool0; break;
                    case 1: if (numberPool1.size() < 3) continue;
                            selected = numberPool1; break;
                    case 2: if (numberPool2.size() < 3) continue;
                            selected = numberPool2; break;
                    case 3: if (numberPool3.size() < 3) continue;
                            selected = numberPool3; break;
                    case 4: if (numberPool4.size() < 3) continue;
                            selected = numberPool4; break;
                    case 5: if (numberPool5.size() < 3) continue;
                            selected = numberPool5; break;
                    case 6: if (numberPool6.size() < 3) continue;
                            selected = numberPool6; break;
                    case 7: if (numberPool7.size() < 3) continue;
                            selected = numberPool7; break;
                    default: continue;
                }

                // Select 3 numbers from the chosen pool
                int k;
                // Removing each pick before the next draw keeps the three choices distinct.
                k = random.nextInt(selected.size());
                int num1 = selected.get(k);
                selected.remove(k);
                k = random.nextInt(selected.size());
                int num2 = selected.get(k);
                selected.remove(k);
                k = random.nextInt(selected.size());
                int num3 = selected.get(k);
                selected.remove(k);

                // Deliver answer to which choice
                int ans = random.nextInt(3);
                questionData[i] = String.format(Locale.US,
                        "%d,%d,%d,%d,%d", ans, num1, num2, num3, j+2);
                Log.i(logTag, questionData[i]);

                if (ans == 0) {
                    text.setText(String.format(Locale.US, "%dx%d", j + 2, num1));
                } else if (ans == 1) {
                    text.setText(String.format(Locale.US, "%dx%d", j + 2, num2));
                } else if (ans == 2) {
                    text.setText(String.format(Locale.US, "%dx%d", j + 2, num3));
                }
                break;
            }
        }
    }

    /**
     * The interstitial is requested only without premium; onAdClosed calls this again, so the next
     * quiz end has a fresh ad loading.
     */
    private void loadAd() {
        if (MainActivity.isPremium) return;

        AdRequest.Builder builder = new AdRequest.Builder();
        builder.addTestDevice("YOUR_TEST_DEVICE_ID_1");
        builder.addTestDevice("YOUR_TEST_DEVICE_ID_2");
        AdRequest adRequest = builder.build();
        adInterstitial.loadAd(adRequest);
    }

    private void onResumeHook() {}

    /**
     * Called with questionNumber 1..10 to show that question, and once more at 11 after the last
     * answer to show the results instead.
     */
    private void nextQuestion() {
        if (questionNumber > QUIZ_QUESTIONS) {
            // The interstitial appears only if its load has finished; otherwise the results show
            // without it.
            if (! MainActivity.isPremium && adInterstitial.isLoaded()) adInterstitial.show();

            setResultVisible(true);
            setAnswerButtonsVisible(false);
            testAgainButton.setVisibility(View.VISIBLE);

            return;
        }

        clearAnswers();
        // Answers stay blocked until they are filled, either by the muted branch, by
        // ResultAnswerListener or by onResume.
        setAnswersClickable(false);

        // Turns blinking back on after an answer click turned it off.
        pandaBlinking = true;

        questionIndexView.setText(String.format(Locale.US, "%s%d", getResources().getString(R.string.q_str), questionNumber));
        // questionNumber is 1-based, so question n reads entry n-1.
        String [] data = questionData[questionNumber-1].split(",");
        questionType = Integer.valueOf(data[0]);
        choice0Value = Integer.valueOf(data[1]);
        choice1Value = Integer.valueOf(data[2]);
        choice2Value = Integer.valueOf(data[3]);
        multiplier = Integer.valueOf(data[4]);
        if (questionType == 0) {
            questionView.setText(String.format(Locale.US, "%dx%d=?", multiplier, choice0Value));
        } else if (questionType == 1) {
            questionView.setText(String.format(Locale.US, "%dx%d=?", multiplier, choice1Value));
        } else if (questionType == 2) {
            questionView.setText(String.format(Locale.US, "%dx%d=?", multiplier, choice2Value));
        }

        // Only a running quiz fills or speaks the answers; the question text above is set either
        // way.
        if (quizRunning) {
            setTongueBlink(true);

            if (soundMuted) {
                // data[1..3] are the multiplicands in button order, so button i shows
                // data[i]*multiplier.
                for(int i = 1; i <= 3; i++) setAnswer(i, Integer.valueOf(data[i])*multiplier);
                setAnswersClickable(true);
                setTongueBlink(false);
            } else {
                // Set before the chain starts so that a pause during it lets onResume fill the
                // answers instead; ResultAnswerListener clears it at the end of the chain.
                pendingState = 1;
                playSound(R.raw.ask, new AskSoundListener(this, data));
            }
        }

        // Incremented after display, so the answer handlers find the shown question at
        // questionNumber-2.
        questionNumber++;
    }

    /**
     * quizRunning is set first because nextQuestion only fills or speaks the answers while it is
     * true.
     */
    private void startQuiz() {
        quizRunning = true;
        generateQuestions();

        setMenuVisible(false);
        setAnswerButtonsVisible(true);

        questionIndexView.setVisibility(View.VISIBLE);
        questionView.setVisibility(View.VISIBLE);
        // nextQuestion then shows question 1 and leaves questionNumber at 2.
        questionNumber = 1;

        nextQuestion();
    }

    /**
     * stop() throws IllegalStateException once a completion listener has released the player. That
     * is expected here. quizRunning is cleared so any pending completion callback stops the chain,
     * and pendingState so onResume finishes no step of it.
     */
    private void stopQuiz() {
        try { if (mediaPlayer != null) { mediaPlayer.stop(); mediaPlayer.release(); } }
        catch (IllegalStateException e) { /* Nothing to do */ }
        pendingState = 0;
        setTongueBlink(false);
        setMenuVisible(true);
        setAnswerButtonsVisible(false);
        setResultVisible(false);

        questionIndexView.setVisibility(View.GONE);
        questionView.setVisibility(View.GONE);

        quizRunning = false;
    }

    /**
     * Routes system back through the visible page's own back button, so an open practice table
     * returns to the list of tables before the page closes; from the main page the default
     * handling runs.
     */
    @Override
    public void onBackPressed() {
        if (practiceLayout.getVisibility() == View.VISIBLE) {
            practiceBackButton.performClick();
        } else if (painterLayout.getVisibility() == View.VISIBLE) {
            scrawlBackButton.performClick();
        } else super.onBackPressed();
    }

    /**
     * Matches the clicked view by identity against the bound fields. Quiz and page buttons return
     * early; answer clicks fall through to the practice section and leave by its final else.
     */
    @Override
    public void onClick(View view) {
        if (view == testButton) {
            startQuiz();
            return;
        } else if (view == testAgainButton) {
            // Stopping first releases any playing sound and clears pendingState before the new
            // quiz begins.
            stopQuiz();
            startQuiz();
            return;
        }

        if (view == scrawlClearButton) {
            painterView.clear();
            return;
        } else if (view == practiceButton) {
            showPage(2);
            return;
        } else if (view == practiceBackButton) {
            // Hidden table buttons mean a single table is open, so this stops its sound and
            // returns to the list of tables instead of leaving the page.
            if (multiplyButton2.getVisibility() == View.GONE) {
                try { if (mediaPlayer != null) { mediaPlayer.stop(); mediaPlayer.release(); } }
                catch (IllegalStateException e) { /* Nothing to do */ }
                practiceView.setBackgroundResource(R.drawable.bg_99_all);
                setPracticeButtonsVisible(true);
                return;
            }
            showPage(0);
            return;
        } else if (view == scrawlButton) {
            // Lays out the painter controls before the page shows, using the current
            // banner-adjusted height.
            layoutControls();

            showPage(1);
            return;
        }

        if (view == scrawlBackButton) {
            showPage(0);
            return;
        }

        if (view == backButton) {
            // During a quiz this only stops the quiz; otherwise it acts as system back, which on
            // the main page runs the default handling.
            if (quizRunning) stopQuiz(); else onBackPressed();
            return;
        }

        // Player's answers
        if (view == answerButton1) {
            // Keeps the blink task from replacing the right or wrong face, and blocks a second
            // answer to this question.
            pandaBlinking = false;
            setAnswersClickable(false);
            // questionNumber is already one past the shown question, so for question n this is
            // child (n-1)*2+1, that question's mark in the result grid.
            ImageView imageView = (ImageView)resultLayout.getChildAt((questionNumber-2)*2+1);
            if (questionType == 0) {
                imageView.setBackgroundResource(R.drawable.circle);

                pandaImage.setBackgroundResource(R.drawable.main_panda_right);

                // Lets onResume advance if a pause cuts this sound short, since stopping the
                // player means its listener never runs.
                pendingState = 3;
                playSound(R.raw.right, new OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mp.release();

                        // Cleared before advancing; nextQuestion may then set it to 1 for the next
                        // spoken question.
                        pendingState = 0;
                        if (quizRunning) {
                            pandaImage.setBackgroundResource(R.drawable.main_panda_normal);
                            nextQuestion();
                        }
                    }
                });
            } else {
                // A wrong answer marks a cross and shows the wrong face, then plays its sound and
                // advances the same way.
                imageView.setBackgroundResource(R.drawable.cross);

                pandaImage.setBackgroundResource(R.drawable.main_panda_wrong);

                pendingState = 3;
                playSound(R.raw.wrong, new OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mp.release();

                        pendingState = 0;
                        if (quizRunning) {
                            pandaImage.setBackgroundResource(R.drawable.main_panda_normal);
                            nextQuestion();
                        }
                    }
                });
            }
        } else if (view == answerButton2) {
            pandaBlinking = false;
            setAnswersClickable(false);
            ImageView imageView = (ImageView)resultLayout.getChildAt((questionNumber-2)*2+1);
            // The second button is right when questionType is 1; everything else matches the first
            // button's handling.
            if (questionType == 1) {
                imageView.setBackgroundResource(R.drawable.circle);

                pandaImage.setBackgroundResource(R.drawable.main_panda_right);

                pendingState = 3;
                playSound(R.raw.right, new OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mp.release();

                        pendingState = 0;
                        if (quizRunning) {
                            pandaImage.setBackgroundResource(R.drawable.main_panda_normal);
                            nextQuestion();
                        }
                    }
                });
            } else {
                imageView.setBackgroundResource(R.drawable.cross);

                pandaImage.setBackgroundResource(R.drawable.main_panda_wrong);

                pendingState = 3;
                playSound(R.raw.wrong, new OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mp.release();

                        pendingState = 0;
                        if (quizRunning) {
                            pandaImage.setBackgroundResource(R.drawable.main_panda_normal);
                            nextQuestion();
                        }
                    }
                });
            }
        } else if (view == answerButton3) {
            pandaBlinking = false;
            setAnswersClickable(false);
            ImageView imageView = (ImageView)resultLayout.getChildAt((questionNumber-2)*2+1);
            // The third button is right when questionType is 2; everything else matches the first
            // button's handling.
            if (questionType == 2) {
                imageView.setBackgroundResource(R.drawable.circle);

                pandaImage.setBackgroundResource(R.drawable.main_panda_right);

                pendingState = 3;
                playSound(R.raw.right, new OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mp.release();

                        pendingState = 0;
                        if (quizRunning) {
                            pandaImage.setBackgroundResource(R.drawable.main_panda_normal);
                            nextQuestion();
                        }
                    }
                });
            } else {
                imageView.setBackgroundResource(R.drawable.cross);

                pandaImage.setBackgroundResource(R.drawable.main_panda_wrong);

                pendingState = 3;
                playSound(R.raw.wrong, new OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mp.release();

                        pendingState = 0;
                        if (quizRunning) {
                            pandaImage.setBackgroundResource(R.drawable.main_panda_normal);
                            nextQuestion();
                        }
                    }
                });
            }
        }

        // Practice Buttons
        int t = 0;
        // Each table button shows its table's picture, hides the list of tables and plays that
        // table's sentence. Some branches play inline and return, others set t for the call at the
        // end, with the same effect.
        if (view == multiplyButton2) {
            practiceView.setBackgroundResource(R.drawable.bg_99_2);
            setPracticeButtonsVisible(false);
            playPracticeTable(2); return;
        } else if (view == multiplyButton3) {
            practiceView.setBackgroundResource(R.drawable.bg_99_3);
            setPracticeButtonsVisible(false);
            playPracticeTable(3); return;
        } else if (view == multiplyButton4) {
            practiceView.setBackgroundResource(R.drawable.bg_99_4);
            setPracticeButtonsVisible(false);
            t = 4;
        } else if (view == multiplyButton5) {
            practiceView.setBackgroundResource(R.drawable.bg_99_5);
            setPracticeButtonsVisible(false);
            t = 5;
        } else if (view == multiplyButton6) {
            practiceView.setBackgroundResource(R.drawable.bg_99_6);
            setPracticeButtonsVisible(false);
            t = 6;
        } else if (view == multiplyButton7) {
            practiceView.setBackgroundResource(R.drawable.bg_99_7);
            setPracticeButtonsVisible(false);
            t = 7;
        } else if (view == multiplyButton8) {
            practiceView.setBackgroundResource(R.drawable.bg_99_8);
            setPracticeButtonsVisible(false);
            playPracticeTable(8); return;
        } else if (view == multiplyButton9) {
            practiceView.setBackgroundResource(R.drawable.bg_99_9);
            setPracticeButtonsVisible(false);
            t = 9;
        } else {
            return;
        }

        // t is 4..7 or 9 when this line is reached.
        playPracticeTable(t);
    }

    /**
     * Order matters here: the screen size is read before any layout, colorNames is loaded before
     * any setAnswer, the views are bound before layoutAllViews, and the blink handlers exist
     * before onResume posts to them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The hardware volume keys then adjust the music stream that playSound uses.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        setContentView(R.layout.activity_main3);

        Display display = getWindowManager().getDefaultDisplay();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The full display size becomes the scale for the 640×960 design space; currentHeight
        // starts equal and may shrink later to the banner's top.
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
        currentWidth = screenWidth;
        currentHeight = screenHeight;

        colorNames = getResources().getStringArray(R.array.str_99_color);

        bindViews();

        // Layout all the views according to screen metrics
        layoutAllViews();

        // Show Homepage view
        showPage(0);

        pandaHandler = new Handler();
        tongueHandler = new Handler();

        // Create AdMob Interstitial
        adInterstitial = new InterstitialAd(this);
        adInterstitial.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");

        loadAd();
        // Each close requests a new interstitial, so one can be ready at the next quiz end.
        adInterstitial.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                loadAd();
            }
        });
    }

    /**
     * Places the main-page, quiz and result views in design units against the full screen, builds
     * the result grid once, and sets the date texts and text sizes. It runs once from onCreate;
     * the painter controls are placed by layoutControls.
     */
    private void layoutAllViews() {
        layoutViewRect(boardImage, 7, 32, 627, 360);
        layoutViewRect(pandaImage, 5, 260, 629, 575);
        // The tongue shares the panda's bounds, so it overlays the face.
        layoutViewRect(tongueImage, 5, 260, 629, 575);

        // Main Buttons layout
        layoutViewRect(testButton, 119, 102, 173, 113);
        layoutViewRect(scrawlButton, 348, 102, 173, 113);

        // Back Button from Main as well as Quiz
        layoutViewRect(backButton, 18, 40, 120, 60);

        // Buttons for the Quiz
        layoutViewRect(answerButton1, 45, 606, 150, 150);
        layoutViewRect(answerButton2, 245, 606, 150, 150);
        layoutViewRect(answerButton3, 445, 606, 150, 150);

        layoutViewRect(practiceButton, 92, 615, 455, 132);
        // testAgainButton shares practiceButton's bounds; the visibility helpers show at most one
        // of them at a time.
        layoutViewRect(testAgainButton, 92, 615, 455, 132);

        // Result Grid Layout
        layoutViewRect(resultLayout, 180, 50, 280, 200);

        // Uses the same 280×200 units as resultLayout, so the grid fills it.
        buildResultGrid(280, 200);

        // TextViews of RelativeLayoutMain
        layoutViewRect(yearView, 560, 122, 55, 35);
        yearView.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 30 / 640);

        layoutViewRect(monthView, 560, 205, 55, 35);
        monthView.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 30 / 640);

        layoutViewRect(dayView, 560, 295, 55, 35);
        dayView.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 30 / 640);

        // CheckBox for the Sound
        layoutViewRect(soundCheckBox, 540, 420, 80, 80);

        // Today's Date, year in the Minguo calendar
        Calendar cal = Calendar.getInstance();
        yearView.setText(String.valueOf(cal.get(Calendar.YEAR)-1911));
        monthView.setText(String.valueOf(cal.get(Calendar.MONTH)+1));
        dayView.setText(String.valueOf(cal.get(Calendar.DAY_OF_MONTH)));
        painterYearView.setText(String.valueOf(cal.get(Calendar.YEAR)-1911));
        painterMonthView.setText(String.valueOf(cal.get(Calendar.MONTH)+1));
        painterDayView.setText(String.valueOf(cal.get(Calendar.DAY_OF_MONTH)));

        // GalneZa Painter StrokeWidth
        painterView.setStrokeWidth(screenWidth * 20 / 640);

        // For Multiply Answers
        int textSize = (int)(0.9 * (screenWidth * 100 / 640));
        // Example at width 1080: 1080*100/640 = 168, giving 151 px text and -16 px top padding,
        // which lifts the digits inside the button.
        int padding = -(int)(0.1 * (screenWidth * 100 / 640));
        // State lists match in order and the empty set matches any state, so the pressed entry
        // must come first: pressed text is dark blue, every other state white.
        ColorStateList colors = new ColorStateList(new int[][] {
                new int [] { android.R.attr.state_pressed },
                new int [0] // default
        }, new int[] {
                Color.parseColor("#006fb3"), // Dark Blue
                Color.parseColor("#ffffff")  // White
        });

        backButton.setTextColor(colors);
        scrawlBackButton.setTextColor(colors);

        // Text Size for App
        backButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 40 / 640);
        scrawlBackButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 40 / 640);

        answerButton1.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        answerButton1.setShadowLayer(0.01f, -2.0f, 2.0f, Color.DKGRAY);
        answerButton1.setPadding(0, padding, 0, 0);

        answerButton2.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        answerButton2.setShadowLayer(0.01f, -2.0f, 2.0f, Color.DKGRAY);
        answerButton2.setPadding(0, padding, 0, 0);

        answerButton3.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        answerButton3.setShadowLayer(0.01f, -2.0f, 2.0f, Color.DKGRAY);
        answerButton3.setPadding(0, padding, 0, 0);

        // Which Round and Question Text
        questionIndexView.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenHeight * 60 / 960);
        // WRAP_CONTENT passes through unscaled; only the 30-unit top margin is scaled.
        layoutViewRect(questionIndexView, 0, 30, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        questionView.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenHeight * 100 / 960);
        layoutViewRect(questionView, 0, 100, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    /**
     * Stopping the player means its completion listener never fires, so it is released here.
     * pendingState records which step onResume must finish.
     */
    @Override
    protected void onPause() {
        super.onPause();

        // Both blink loops stop while paused. onResume restarts only the panda; the tongue
        // restarts with the next spoken question.
        pandaHandler.removeCallbacks(pandaBlinkTask);
        tongueHandler.removeCallbacks(tongueBlinkTask);

        try { if (mediaPlayer != null) { mediaPlayer.stop(); mediaPlayer.release(); } }
        catch (IllegalStateException e) { /* Nothing to do */ }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Restarts the loop that onPause removed.
        pandaHandler.postDelayed(pandaBlinkTask, 1000);

        onResumeHook();

        // A pause came during the spoken question, so the rest of it is skipped and the three
        // answers are filled directly, as the muted path does.
        if (pendingState == 1 || pendingState == 2) {
            setAnswer(1, choice0Value * multiplier);
            setAnswer(2, choice1Value * multiplier);
            setAnswer(3, choice2Value * multiplier);
            setAnswersClickable(true);
            setTongueBlink(false);
            pendingState = 0;
        } else if (pendingState == 3) {
            pendingState = 0;
            pandaImage.setBackgroundResource(R.drawable.main_panda_normal);
            nextQuestion();
        }
    }
}
