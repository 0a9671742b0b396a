/*
 * Runs a ten-question listening quiz, a drawing screen and a practice screen inside one activity,
 * switching between three layouts by visibility. onCreate binds the views and places them on a
 * 640x960 design grid scaled to the display. startTest builds a ten-entry question plan, then
 * nextQuestion, the sound completion listeners and the answer handlers in onClick hand control to
 * each other until the results grid is shown. questionIndex, correctChoice and the three choice
 * indices hold the current question, and playbackState records which sound step is playing so that
 * onResume can finish a step that onPause cut short. Two Handlers drive the panda's idle blinking
 * and the tongue flashing while a question plays.
 */
package galneza.tonypeng.pandaclassroom;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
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
 * Serves as the click listener for every bound button and for the panda image; onClick tells them
 * apart by comparing the view against the fields.
 */
public class MainActivity1 extends Activity implements View.OnClickListener {
	/**
	 * Read only by generateQuestions, which logs each question plan entry under this tag.
	 */
	private String logTag = MainActivity.class.getName();

	private RelativeLayout mainLayout;
	private ImageView boardImage;
	private ImageView pandaImage;
	private ImageView pandaTongueImage;
	private Button testButton;
	private Button scrawlButton;
	private Button backButton;
	private Button answerButton1;
	private Button answerButton2;
	private Button answerButton3;
	private TextView questionIndexText;

	private RelativeLayout scrawlLayout;
	private GalneZaPainterView painterView;

	private RelativeLayout resultLayout;
	private TextView yearText;
	private TextView monthText;
	private TextView dayText;
	private TextView painterYearText;
	private TextView painterMonthText;
	private TextView painterDayText;
	private RadioGroup scrawlFuncGroup;
	private RadioButton scrawlRadio1;
	private RadioButton scrawlRadio2;
	private RadioButton scrawlRadio3;
	private RadioButton scrawlRadio4;
	private RadioButton scrawlRadio5;
	private Button scrawlClearButton;
	private Button scrawlBackButton;

	private Button practiceButton;
	private Button testAgainButton;
	private RelativeLayout practiceLayout;
	private Button practiceBackButton;

	private String[] bpmfNames;
	private String[] bpmfColors;
	private MediaPlayer mediaPlayer;

	/**
	 * Each Handler reposts one self-rescheduling Runnable (pandaBlinkTask or tongueBlinkTask), so
	 * one can be cancelled without touching the other.
	 */
	private Handler pandaHandler;
	private Handler tongueHandler;

	// Each entry: "correct slot,choice1,choice2,choice3"
	private String[] questionPlan = new String[10];

	/**
	 * Display size in pixels, the basis for every placeView call.
	 */
	private int screenWidth;
	private int screenHeight;

	/**
	 * layoutWidth stays equal to screenWidth; layoutHeight is later lowered to the banner's top
	 * when ads show, and it sizes the drawing controls.
	 */
	private int layoutWidth;
	private int layoutHeight;

	/**
	 * 1-based number of the next question nextQuestion will show, so it is one past the question
	 * on screen.
	 */
	private int questionIndex;
	/**
	 * Slot of the correct answer for the current question: 0, 1 or 2 for answer buttons 1, 2 and
	 * 3.
	 */
	int correctChoice;
	private int choice1Index;
	private int choice2Index;
	private int choice3Index;
	private int pandaDrawableId = R.drawable.main_panda_normal;
	/**
	 * Cleared on each answer and set again by nextQuestion, so the idle blinking pauses while
	 * right/wrong feedback shows.
	 */
	private boolean pandaAnimating = true;
	boolean testRunning = false;
	private boolean silentMode = false;

	/**
	 * 0 idle, 1 question prompt playing, 2 correct symbol playing, 3 right/wrong sound playing;
	 * onResume reads it to finish an interrupted step.
	 */
	int playbackState = 0;

	InterstitialAd interstitialAd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Hardware volume keys then adjust the music stream, the same stream playSound uses.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		setContentView(R.layout.activity_main1);

		Display display = getWindowManager().getDefaultDisplay();
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// layoutWidth and layoutHeight start at the full display; only layoutHeight can change
		// later, in the global layout listener.
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
		layoutWidth = screenWidth;
		layoutHeight = screenHeight;
		// The two arrays are parallel: index i gives a symbol's text and its text color, and
		// R.raw.b + i gives its sound.
		bpmfNames = getResources().getStringArray(R.array.str_bpmf);
		bpmfColors = getResources().getStringArray(R.array.str_bpmf_color);

		// bindViews must come first because layoutMainViews reads the view fields it fills.
		bindViews();
		layoutMainViews();
		showScreen(0);

		pandaHandler = new Handler();
		tongueHandler = new Handler();
		// Loaded once here and again after every close, so a loaded ad can be waiting when a later
		// test ends.
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
		loadInterstitial();
		interstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				loadInterstitial();
			}
		});
	}

	/**
	 * 0 is the main screen, 1 the drawing screen, 2 the practice screen; any other value leaves
	 * visibility unchanged.
	 */
	private void showScreen(int next) {
		switch (next) {
			case 0:
				mainLayout.setVisibility(View.VISIBLE);
				scrawlLayout.setVisibility(View.GONE);
				practiceLayout.setVisibility(View.GONE);
				break;
			case 1:
				mainLayout.setVisibility(View.GONE);
				scrawlLayout.setVisibility(View.VISIBLE);
				practiceLayout.setVisibility(View.GONE);
				break;
			case 2:
				mainLayout.setVisibility(View.GONE);
				scrawlLayout.setVisibility(View.GONE);
				practiceLayout.setVisibility(View.VISIBLE);
				break;
		}
	}

	private void bindViews() {
		mainLayout = (RelativeLayout)findViewById(R.id.relativeLayoutMain);
		boardImage = (ImageView)findViewById(R.id.imageViewBoard);
		pandaImage = (ImageView)findViewById(R.id.imageViewPanda);
		pandaImage.setOnClickListener(this);
		pandaTongueImage = (ImageView)findViewById(R.id.imageViewPandaTongue);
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
		questionIndexText = (TextView)findViewById(R.id.textViewQuestionIndex);

		scrawlLayout = (RelativeLayout)findViewById(R.id.relativeLayoutPainterView);
		painterView = (GalneZaPainterView)findViewById(R.id.galnezaPainterView);

		resultLayout = (RelativeLayout)findViewById(R.id.relativeLayoutResult);
		yearText = (TextView)findViewById(R.id.textViewYear);
		monthText = (TextView)findViewById(R.id.textViewMonth);
		dayText = (TextView)findViewById(R.id.textViewDay);
		painterYearText = (TextView)findViewById(R.id.textViewPainterYear);
		painterMonthText = (TextView)findViewById(R.id.textViewPainterMonth);
		painterDayText = (TextView)findViewById(R.id.textViewPainterDay);

		final AdView adView = (AdView)findViewById(R.id.adView);
		// The listener runs on a later layout pass, after bindViews returns, so practiceLayout and
		// the drawing controls assigned further down are set by then.
		adView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// Runs on every layout pass. Without premium, the drawing and practice screens
				// stop at the banner's top, and the drawing controls are rescaled to that height.
				// Only a new height is applied: setting the layout params requests another pass.
				if (layoutHeight == ((MainActivity.isPremium) ? screenHeight : adView.getTop())) {
					return;
				}
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)practiceLayout.getLayoutParams();
				layoutParams.height = (MainActivity.isPremium) ? RelativeLayout.LayoutParams.MATCH_PARENT : adView.getTop();
				practiceLayout.setLayoutParams(layoutParams);

				RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams)scrawlLayout.getLayoutParams();
				layoutParams2.height = (MainActivity.isPremium) ? RelativeLayout.LayoutParams.MATCH_PARENT : adView.getTop();
				scrawlLayout.setLayoutParams(layoutParams2);
				
				layoutHeight = (MainActivity.isPremium) ? screenHeight : adView.getTop();
				layoutControls();
			}
		});
		if (MainActivity.isPremium) {
			adView.setVisibility(View.GONE);
		} else {
			AdRequest.Builder builder = new AdRequest.Builder();
			builder.addTestDevice("7543563CEF958F86A4F1D02618154382");
			builder.addTestDevice("C0A55FE114BE7CAE2E503CABD938E362");
			AdRequest request = builder.build();
			adView.loadAd(request);
			adView.setVisibility(View.VISIBLE);
		}

		scrawlFuncGroup = (RadioGroup)findViewById(R.id.radioGroupScrawlFunc);
		scrawlRadio1 = (RadioButton)findViewById(R.id.radioButtonScrawlFunc1);
		scrawlRadio1.setOnCheckedChangeListener(scrawlColorListener);
		// Each radio button's tag carries its pen color as an int, which scrawlColorListener reads
		// back as an Integer.
		scrawlRadio1.setTag(Color.WHITE);
		scrawlRadio2 = (RadioButton)findViewById(R.id.radioButtonScrawlFunc2);
		scrawlRadio2.setOnCheckedChangeListener(scrawlColorListener);
		scrawlRadio2.setTag(Color.parseColor("#EB82AF"));
		scrawlRadio3 = (RadioButton)findViewById(R.id.radioButtonScrawlFunc3);
		scrawlRadio3.setOnCheckedChangeListener(scrawlColorListener);
		scrawlRadio3.setTag(Color.parseColor("#F7F0B0"));
		scrawlRadio4 = (RadioButton)findViewById(R.id.radioButtonScrawlFunc4);
		scrawlRadio4.setOnCheckedChangeListener(scrawlColorListener);
		scrawlRadio4.setTag(Color.parseColor("#61C7DE"));
		scrawlRadio5 = (RadioButton)findViewById(R.id.radioButtonScrawlFunc5);
		scrawlRadio5.setOnCheckedChangeListener(scrawlColorListener);
		scrawlRadio5.setTag(Color.parseColor("#00000000"));
		
		scrawlClearButton = (Button)findViewById(R.id.buttonScrawlClear);
		scrawlClearButton.setOnClickListener(this);

		practiceButton = (Button)findViewById(R.id.buttonPractice);
		practiceButton.setOnClickListener(this);
		testAgainButton = (Button)findViewById(R.id.buttonTestAgain);
		testAgainButton.setOnClickListener(this);

		practiceLayout = (RelativeLayout)findViewById(R.id.relativeLayoutPractice);
		practiceBackButton = (Button)findViewById(R.id.buttonPracticeBack);
		practiceBackButton.setOnClickListener(this);
		BPMFSelect1 bpmfSelect1 = (BPMFSelect1)findViewById(R.id.viewPractice);
		bpmfSelect1.setOnBPMFSelectListener(new BPMFSelect1.OnBPMFSelectListener() {
			@Override
			public void onSelect(final String word) {
				// There is no break, so every name that matches the word, ignoring case, plays its
				// own sound.
				for (int i = 0; i < bpmfNames.length; i++) {
					if (bpmfNames[i].equalsIgnoreCase(word)) {
						// Sound resources follow the order of bpmfNames, starting at R.raw.b
						playSound(R.raw.b + i, null);
					}
				}
			}
		});
	}

	private void layoutMainViews() {
		// Example on a 1080x1920 display: left 7*1080/640 = 11, top 32*1920/960 = 64, width
		// 627*1080/640 = 1058, height 360*1920/960 = 720.
		placeView(boardImage, 7, 32, 627, 360);
		placeView(pandaImage, 5, 260, 629, 575);
		placeView(pandaTongueImage, 5, 260, 629, 575);
		placeView(testButton, 119, 102, 173, 113);
		placeView(scrawlButton, 348, 102, 173, 113);
		placeView(backButton, 18, 40, 120, 60);
		placeView(answerButton1, 45, 606, 150, 150);
		placeView(answerButton2, 245, 606, 150, 150);
		placeView(answerButton3, 445, 606, 150, 150);
		placeView(practiceButton, 92, 615, 455, 132);
		placeView(testAgainButton, 92, 615, 455, 132);
		// The grid children are also placed with placeView, so their margins are scaled the same
		// way but measured from resultLayout's own corner.
		placeView(resultLayout, 220, 50, 200, 200);
		buildResultGrid(200, 200);
		placeView(yearText, 560, 122, 55, 35);
		// The text size scales with width: 30 px at 640 wide, 30*1080/640 = 50 px at 1080 wide.
		yearText.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 30 / 640);
		placeView(monthText, 560, 205, 55, 35);
		monthText.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 30 / 640);
		placeView(dayText, 560, 295, 55, 35);
		dayText.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 30 / 640);

		// Year shown in the Minguo (ROC) calendar
		Calendar cal = Calendar.getInstance();
		yearText.setText(String.valueOf(cal.get(Calendar.YEAR) - 1911));
		monthText.setText(String.valueOf(cal.get(Calendar.MONTH) + 1));
		dayText.setText(String.valueOf(cal.get(Calendar.DAY_OF_MONTH)));

		painterYearText.setText(String.valueOf(cal.get(Calendar.YEAR) - 1911));
		painterMonthText.setText(String.valueOf(cal.get(Calendar.MONTH) + 1));
		painterDayText.setText(String.valueOf(cal.get(Calendar.DAY_OF_MONTH)));

		painterView.setStrokeWidth(screenWidth * 20 / 640);
		// Integer division runs before the 0.90 factor: at 1080 wide, 150*1080/640 = 253, times
		// 0.90 = 227.7, cast to 227 px.
		answerButton1.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(screenWidth * 150 / 640 * 0.90));
		answerButton2.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(screenWidth * 150 / 640 * 0.90));
		answerButton3.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(screenWidth * 150 / 640 * 0.90));
		// The negative top padding lifts the large glyph inside the square button; at 1080 wide it
		// is -(int)(253*0.1) = -25 px.
		int padding = -(int)(screenWidth * 150 / 640 * 0.1);
		answerButton1.setShadowLayer(0.01f, -2, 2, Color.DKGRAY);
		answerButton1.setPadding(0, padding, 0, 0);
		answerButton2.setShadowLayer(0.01f, -2, 2, Color.DKGRAY);
		answerButton2.setPadding(0, padding, 0, 0);
		answerButton3.setShadowLayer(0.01f, -2, 2, Color.DKGRAY);
		answerButton3.setPadding(0, padding, 0, 0);
		questionIndexText.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenHeight * 113 / 960);
		// WRAP_CONTENT is negative, so placeViewScaled passes it through unscaled while still
		// scaling the top margin.
		placeView(questionIndexText, 0, 80, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// A ColorStateList takes the first state set that matches, so pressed gives the blue color
		// and the empty set catches every other state as white.
		ColorStateList colorStateList = new ColorStateList(
				new int[][] { new int[] { android.R.attr.state_pressed }, new int[] { } },
				new int[] { Color.parseColor("#006fb3"), Color.WHITE }
		);
		backButton.setTextColor(colorStateList);
		scrawlBackButton.setTextColor(colorStateList);
		backButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 40 / 640);
		scrawlBackButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 40 / 640);
	}

	/**
	 * Uses layoutWidth and layoutHeight rather than the screen size, so the drawing controls fit
	 * above the banner; called from the layout listener and before the drawing screen is shown.
	 */
	private void layoutControls() {
		layoutScrawlRadios();
		placeViewScaled(scrawlBackButton, 510, 860, 120, 60, layoutWidth, layoutHeight);

		final int leftX = 70;
		final int topY = 860;
		final int widthDP = 70;
		final int heightDP = 70;

		// The radio group spans five 70-unit cells from x = 70, so the clear button sits right
		// after it at 70 + 70*5 = 420.
		placeViewScaled(scrawlFuncGroup, leftX, topY, widthDP * 5, widthDP, layoutWidth, layoutHeight);
		placeViewScaled(scrawlClearButton, leftX + widthDP * 5, topY, widthDP, heightDP, layoutWidth, layoutHeight);

		placeViewScaled(painterYearText, 560, 110, 60, 40, layoutWidth, layoutHeight);
		painterYearText.setTextSize(TypedValue.COMPLEX_UNIT_PX, layoutWidth * 30 / 640);
		placeViewScaled(painterMonthText, 560, 190, 60, 40, layoutWidth, layoutHeight);
		painterMonthText.setTextSize(TypedValue.COMPLEX_UNIT_PX, layoutWidth * 30 / 640);
		placeViewScaled(painterDayText, 560, 270, 60, 40, layoutWidth, layoutHeight);
		painterDayText.setTextSize(TypedValue.COMPLEX_UNIT_PX, layoutWidth * 30 / 640);
	}

	private void layoutScrawlRadios() {
		sizeScrawlButton(scrawlRadio1);
		sizeScrawlButton(scrawlRadio2);
		sizeScrawlButton(scrawlRadio3);
		sizeScrawlButton(scrawlRadio4);
		sizeScrawlButton(scrawlRadio5);
	}

	private void sizeScrawlButton(RadioButton b) {
		RadioGroup.LayoutParams layoutParams = (RadioGroup.LayoutParams)b.getLayoutParams();
		// Example with layoutHeight 1800: height 70*1800/960 = 131 px; on a 1080 wide display the
		// width is 70*1080/640 = 118 px.
		layoutParams.width = layoutWidth * 70 / 640;
		layoutParams.height = layoutHeight * 70 / 960;
		b.setLayoutParams(layoutParams);
	}

	/**
	 * Scales against the full display; returns the resulting pixel rectangle.
	 */
	private Rect placeView(View v, int left, int top, int width, int height) {
		return placeViewScaled(v, left, top, width, height, screenWidth, screenHeight);
	}

	// Positions are given on a 640x960 design grid and scaled to the target size
	private Rect placeViewScaled(View v, int left, int top, int width, int height, int layoutWidth, int layoutHeight) {
		Rect rect = new Rect();
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)v.getLayoutParams();
		layoutParams.leftMargin = left * layoutWidth / 640;
		rect.left = layoutParams.leftMargin;
		layoutParams.topMargin = top * layoutHeight / 960;
		rect.top = layoutParams.topMargin;

		// Negative sizes are the LayoutParams constants MATCH_PARENT and WRAP_CONTENT and pass
		// through unscaled; the returned rect then does not hold a real size on that axis.
		if (width < 0) {
			layoutParams.width = width;
		} else {
			layoutParams.width = width * layoutWidth / 640;
		}
		rect.right = layoutParams.leftMargin + layoutParams.width;

		if (height < 0) {
			layoutParams.height = height;
		} else {
			layoutParams.height = height * layoutHeight / 960;
		}
		rect.bottom = layoutParams.topMargin + layoutParams.height;

		v.setLayoutParams(layoutParams);

		return rect;
	}

	/**
	 * which is 1 to 3, and other values do nothing; bpmfId indexes both the name and the color
	 * arrays.
	 */
	final void setAnswerButton(int which, int bpmfId) {
		switch (which) {
			case 1:
				answerButton1.setText(bpmfNames[bpmfId]);
				answerButton1.setTextColor(Color.parseColor(bpmfColors[bpmfId]));
				break;
			case 2:
				answerButton2.setText(bpmfNames[bpmfId]);
				answerButton2.setTextColor(Color.parseColor(bpmfColors[bpmfId]));
				break;
			case 3:
				answerButton3.setText(bpmfNames[bpmfId]);
				answerButton3.setTextColor(Color.parseColor(bpmfColors[bpmfId]));
				break;
		}
	}

	/**
	 * Builds 5 rows with 2 cells each, one cell per question, over a 5-column grid: text in one
	 * column, image in the next, then a column gap. Children go text, image, per cell, so question
	 * i (0-based) has its text at child 2i and its image at child 2i+1, and generateQuestions and
	 * the answer handlers rely on that order.
	 */
	private void buildResultGrid(int width, int height) {
		final int columns = 5;
		final int dataColumns = 2;
		final int rows = 5;
		// With 200x200 each cell is 40: the first text sits at (0,0), its image at (45,5) sized
		// 30x30; the second text at x = 120, its image at x = 165.
		int cellWidth = width / columns;
		int cellHeight = height / rows;
		int top = 0;

		for (int i = 0; i < rows; i++) {
			int left = 0;
			for (int k = 0; k < dataColumns; k++) {
				TextView text = new TextView(this);

				text.setTextSize(16);
				text.setTextColor(Color.WHITE);
				resultLayout.addView(text);
				Rect rect = placeView(text, left, top, cellWidth, cellHeight);
				// The text size is set after placement, from the scaled pixel width: three
				// quarters of the cell.
				text.setTextSize(TypedValue.COMPLEX_UNIT_PX, rect.width() * 3 / 4);

				left += cellWidth;
				ImageView image = new ImageView(this);
				resultLayout.addView(image);
				placeView(image, left + 5, top + 5, cellWidth - 10, cellHeight - 10);

				left += cellWidth * 2;
			}

			top += cellHeight;
		}
	}

	/**
	 * Each question draws three indices without replacement from one shared pool, so no symbol
	 * repeats within a test. Ten questions remove 30 entries, so bpmfNames needs at least 30
	 * names, or nextInt on an empty pool throws IllegalArgumentException.
	 */
	private void generateQuestions() {
		ArrayList<Integer> bpmfArray = new ArrayList<Integer>();

		for (int k = 0; k < bpmfNames.length; k++) bpmfArray.add(k);

		for (int i = 0; i < 10; i++) {
			Random random = new Random();
			// 0, 1 or 2, matching answer buttons 1, 2 and 3.
			int correctOption = random.nextInt(3);
			int choice1 = 0;
			int choice2 = 0;
			int choice3 = 0;
			// Child 2i is this question's text cell, which receives the correct symbol's name for
			// the results screen.
			TextView resultText = (TextView)resultLayout.getChildAt(i * 2);

			// The first symbol drawn is the correct answer and goes into the correct slot
			switch (correctOption) {
				case 0:
					int index = random.nextInt(bpmfArray.size());
					choice1 = bpmfArray.get(index);
					bpmfArray.remove(index);

					index = random.nextInt(bpmfArray.size());
					choice2 = bpmfArray.get(index);
					bpmfArray.remove(index);

					index = random.nextInt(bpmfArray.size());
					choice3 = bpmfArray.get(index);
					bpmfArray.remove(index);

					resultText.setText(bpmfNames[choice1]);
					break;
				case 1:
					index = random.nextInt(bpmfArray.size());
					choice2 = bpmfArray.get(index);
					bpmfArray.remove(index);

					index = random.nextInt(bpmfArray.size());
					choice1 = bpmfArray.get(index);
					bpmfArray.remove(index);

					index = random.nextInt(bpmfArray.size());
					choice3 = bpmfArray.get(index);
					bpmfArray.remove(index);

					resultText.setText(bpmfNames[choice2]);
					break;
				case 2:
					index = random.nextInt(bpmfArray.size());
					choice3 = bpmfArray.get(index);
					bpmfArray.remove(index);

					index = random.nextInt(bpmfArray.size());
					choice1 = bpmfArray.get(index);
					bpmfArray.remove(index);

					index = random.nextInt(bpmfArray.size());
					choice2 = bpmfArray.get(index);
					bpmfArray.remove(index);

					resultText.setText(bpmfNames[choice3]);
					break;
			}

			// Example entry "2,4,17,9": button 3 holds the correct answer, symbol 9, and buttons 1
			// and 2 show symbols 4 and 17.
			questionPlan[i] = String.format(Locale.US, "%d,%d,%d,%d", correctOption, choice1, choice2, choice3);
			Log.i(logTag, questionPlan[i]);
		}
	}

	/**
	 * Hiding leaves testAgainButton alone; showing also hides it.
	 */
	private void setMainButtonsVisible(boolean visible) {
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

	private void setAnswerVisible(boolean visible) {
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

	private void setResultVisible(boolean visible) {
		if (visible) {
			resultLayout.setVisibility(View.VISIBLE);
			questionIndexText.setVisibility(View.GONE);
		} else {
			resultLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * post runs the task at once, and the task then reposts itself every 500 ms until removed;
	 * turning it off also hides the tongue so it is not left shown halfway through a flash.
	 */
	final void setTongueBlinking(boolean blinking) {
		if (blinking) {
			tongueHandler.post(tongueBlinkTask);
		} else {
			tongueHandler.removeCallbacks(tongueBlinkTask);
			pandaTongueImage.setVisibility(View.GONE);
		}
	}

	private void resetState() {

	}

	private void loadInterstitial() {
		if (MainActivity.isPremium) return;

		AdRequest.Builder builder = new AdRequest.Builder();
		builder.addTestDevice("7543563CEF958F86A4F1D02618154382");
		builder.addTestDevice("C0A55FE114BE7CAE2E503CABD938E362");
		AdRequest request = builder.build();
		interstitialAd.loadAd(request);
	}

	private void nextQuestion() {
		// After question 10 the index is 11, so the next call shows the results instead of reading
		// past the plan.
		if (questionIndex > 10) {
			if (!MainActivity.isPremium && interstitialAd.isLoaded()) {
				interstitialAd.show();
			}
			setResultVisible(true);
			setAnswerVisible(false);
			testAgainButton.setVisibility(View.VISIBLE);
			return;
		}

		clearAnswers();
		// The buttons stay locked until the choices are filled, right away in silent mode or by
		// ChoiceSoundListener after the sounds.
		setAnswersClickable(false);
		pandaAnimating = true;
		// Shows the q_str resource followed by the number, for example the string plus "3" for the
		// third question.
		questionIndexText.setText(String.format(Locale.US, "%s%d", getResources().getString(R.string.q_str), questionIndex));
		// The plan is 0-based, so question n reads entry n-1.
		String[] question = questionPlan[questionIndex - 1].split(",");
		correctChoice = Integer.valueOf(question[0]);
		choice1Index = Integer.valueOf(question[1]);
		choice2Index = Integer.valueOf(question[2]);
		choice3Index = Integer.valueOf(question[3]);

		if (testRunning) {
			if (silentMode) {
				for (int i = 1; i <= 3; i++) {
					int bpmf = Integer.valueOf(question[i]);
					setAnswerButton(i, bpmf);
				}
				setAnswersClickable(true);
			} else {
				setTongueBlinking(true);
				// Playback chains prompt, then the correct symbol via QuestionSoundListener and
				// ChoiceSoundListener, which fills the buttons at the end.
				playbackState = 1;
				playSound(R.raw.question, new QuestionSoundListener(this, question));
			}
		}

		questionIndex += 1;
	}

	private void clearAnswers() {
		answerButton1.setText("");
		answerButton2.setText("");
		answerButton3.setText("");
	}

	/**
	 * First link of the sound chain: when the prompt ends it plays the correct symbol and passes
	 * itself on so the next link can reach the activity and the plan parts.
	 */
	class QuestionSoundListener implements MediaPlayer.OnCompletionListener {
		final MainActivity1 activity;
		final String[] parts;

		QuestionSoundListener(final MainActivity1 activity, final String[] parts) {
			this.activity = activity;
			this.parts = parts;
		}

		@Override
		public void onCompletion(final MediaPlayer mediaPlayer) {
			mediaPlayer.release();

			if (activity.testRunning) {
				activity.playbackState = 2;
				// parts[0] is the slot, so the symbol sits at 1 + correctChoice; correctChoice 2
				// reads parts[3].
				int bpmf = Integer.valueOf(parts[1 + activity.correctChoice]);
				activity.playSound(R.raw.b + bpmf, new ChoiceSoundListener(this));
			}
		}
	}

	/**
	 * Last link of the sound chain; it reaches the activity and the plan parts through the
	 * QuestionSoundListener it holds.
	 */
	class ChoiceSoundListener implements MediaPlayer.OnCompletionListener {
		final QuestionSoundListener questionListener;

		ChoiceSoundListener(final QuestionSoundListener listener) {
			questionListener = listener;
		}

		@Override
		public void onCompletion(final MediaPlayer mediaPlayer) {
			mediaPlayer.release();
			// The buttons are filled only after the spoken symbol ends, so the sound is heard
			// before the choices appear. A stopped test fills nothing.
			if (questionListener.activity.testRunning) {
				for (int i = 1; i <= 3; i++) {
					int bpmf = Integer.valueOf(questionListener.parts[i]);
					questionListener.activity.setAnswerButton(i, bpmf);
				}
				questionListener.activity.setAnswersClickable(true);
				questionListener.activity.setTongueBlinking(false);
			}
			// Reset even when the test has stopped, so onResume has nothing to finish.
			questionListener.activity.playbackState = 0;
		}

	}

	private void setAnswersClickable(boolean clickable) {
		answerButton1.setClickable(clickable);
		answerButton2.setClickable(clickable);
		answerButton3.setClickable(clickable);
	}

	/**
	 * MediaPlayer.create returns null when the resource cannot be prepared; nothing then plays, no
	 * listener runs, and null is stored and returned. The field holds only the latest player;
	 * earlier ones are released by their own completion listeners.
	 */
	private MediaPlayer playSound(int resource, MediaPlayer.OnCompletionListener listener) {
		mediaPlayer = MediaPlayer.create(this, resource);

		if (mediaPlayer != null) {
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			if (listener == null) {
				// Without a caller listener the player releases itself when playback ends.
				mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(final MediaPlayer mediaPlayer) {
						mediaPlayer.release();
					}
				});
			} else {
				mediaPlayer.setOnCompletionListener(listener);
			}
			mediaPlayer.start();
		}

		return mediaPlayer;
	}

	/**
	 * generateQuestions must run before nextQuestion, which reads the plan, and questionIndex is
	 * set to 1 just before the first question.
	 */
	private void startTest() {
		testRunning = true;
		generateQuestions();
		setMainButtonsVisible(false);
		setAnswerVisible(true);
		questionIndexText.setVisibility(View.VISIBLE);
		questionIndex = 1;
		nextQuestion();
	}

	private void stopTest() {
		// The last player may already be released, which makes stop() throw IllegalStateException.
		// That is ignored here. A stopped player's completion listener never runs, so it is
		// released here, and onResume has no step of the stopped test to finish.
		try {
			if (mediaPlayer != null) {
				mediaPlayer.stop();
				mediaPlayer.release();
			}
		} catch (IllegalStateException ignore) {
		}
		playbackState = 0;
		setTongueBlinking(false);
		// Restores the main buttons and hides the test views; the result texts and marks stay in
		// the grid until the next generateQuestions.
		setMainButtonsVisible(true);
		setAnswerVisible(false);
		setResultVisible(false);
		questionIndexText.setVisibility(View.GONE);
		testRunning = false;
	}

	@Override
	public void onBackPressed() {
		// Back on the practice or drawing screen goes through that screen's back button to return
		// to the main screen; otherwise the default behaviour runs.
		if (practiceLayout.getVisibility() == View.VISIBLE) {
			practiceBackButton.performClick();
		} else if (scrawlLayout.getVisibility() == View.VISIBLE) {
			scrawlBackButton.performClick();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View view) {
		if (view == testButton) {
			startTest();
		} else if (view == testAgainButton) {
			// stopTest first stops any sound and resets the views, then startTest draws a new plan
			// and overwrites the result texts.
			stopTest();
			startTest();
		} else if (view == scrawlClearButton) {
			painterView.clear();
		} else if (view == practiceButton) {
			showScreen(2);
		} else if (view == practiceBackButton) {
			showScreen(0);
		} else if (view == pandaImage) {
			// During a test, tapping the panda replays the correct symbol for the current
			// question.
			if (testRunning) {
				int bpmf = choice1Index;
				if (correctChoice == 1) {
					bpmf = choice2Index;
				} else if (correctChoice == 2) {
					bpmf = choice3Index;
				}

				try {
					// A new sound starts only when nothing is playing, so taps don't overlap;
					// isPlaying on a released player throws, and the catch then plays the sound
					// anyway.
					if (mediaPlayer == null || !mediaPlayer.isPlaying()) {
						playSound(R.raw.b + bpmf, null);
					}
				} catch (Exception e) {
					playSound(R.raw.b + bpmf, null);
				}
			}
		} else if (view == scrawlButton) {
			layoutControls();
			showScreen(1);
		} else if (view == scrawlBackButton) {
			showScreen(0);
		} else if (view == backButton) {
			// Outside a test this acts like the system back key.
			if (testRunning) {
				stopTest();
			} else {
				onBackPressed();
			}
		} else if (view == answerButton1) {
			// Locking the buttons allows one answer per question until nextQuestion fills the next
			// one.
			pandaAnimating = false;
			setAnswersClickable(false);
			// questionIndex is already one past the shown question, so answering question 3
			// (questionIndex 4) marks child (4-2)*2+1 = 5, that question's image.
			ImageView img = (ImageView)resultLayout.getChildAt((questionIndex - 2) * 2 + 1);
			if (correctChoice == 0) {
				img.setBackgroundResource(R.drawable.circle);
				pandaImage.setBackgroundResource(R.drawable.main_panda_right);

				if (!silentMode) {
					// State 3 lets onResume advance the test if a pause cuts off the right sound
					// before its listener runs.
					playbackState = 3;
					playSound(R.raw.right, new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mediaPlayer) {
							mediaPlayer.release();
							playbackState = 0;
							if (testRunning) {
								pandaImage.setBackgroundResource(R.drawable.main_panda_normal);
								nextQuestion();
							}
						}
					});
				} else {
					pandaImage.setBackgroundResource(R.drawable.main_panda_normal);
					nextQuestion();
				}
			} else {
				img.setBackgroundResource(R.drawable.cross);
				pandaImage.setBackgroundResource(R.drawable.main_panda_wrong);

				if (!silentMode) {
					// As with the right sound, state 3 lets onResume advance the test if a pause
					// cuts this sound off.
					playbackState = 3;
					playSound(R.raw.wrong, new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mediaPlayer) {
							mediaPlayer.release();
							playbackState = 0;
							if (testRunning) {
								pandaImage.setBackgroundResource(R.drawable.main_panda_normal);
								nextQuestion();
							}
						}
					});
				} else {
					pandaImage.setBackgroundResource(R.drawable.main_panda_normal);
					nextQuestion();
				}
			}
		} else if (view == answerButton2) {
			// Same steps as answer button 1, with slot 1 as the correct one.
			pandaAnimating = false;
			setAnswersClickable(false);
			ImageView img = (ImageView)resultLayout.getChildAt((questionIndex - 2) * 2 + 1);
			if (correctChoice == 1) {
				img.setBackgroundResource(R.drawable.circle);
				pandaImage.setBackgroundResource(R.drawable.main_panda_right);

				if (!silentMode) {
					playbackState = 3;
					playSound(R.raw.right, new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mediaPlayer) {
							mediaPlayer.release();
							playbackState = 0;
							if (testRunning) {
								pandaImage.setBackgroundResource(R.drawable.main_panda_normal);
								nextQuestion();
							}
						}
					});
				} else {
					pandaImage.setBackgroundResource(R.drawable.main_panda_normal);
					nextQuestion();
				}
			} else {
				img.setBackgroundResource(R.drawable.cross);
				pandaImage.setBackgroundResource(R.drawable.main_panda_wrong);

				if (!silentMode) {
					playbackState = 3;
					playSound(R.raw.wrong, new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mediaPlayer) {
							mediaPlayer.release();
							playbackState = 0;
							if (testRunning) {
								pandaImage.setBackgroundResource(R.drawable.main_panda_normal);
								nextQuestion();
							}
						}
					});
				} else {
					pandaImage.setBackgroundResource(R.drawable.main_panda_normal);
					nextQuestion();
				}
			}
		} else if (view == answerButton3) {
			// Same steps as answer button 1, with slot 2 as the correct one.
			pandaAnimating = false;
			setAnswersClickable(false);
			ImageView img = (ImageView)resultLayout.getChildAt((questionIndex - 2) * 2 + 1);
			if (correctChoice == 2) {
				img.setBackgroundResource(R.drawable.circle);
				pandaImage.setBackgroundResource(R.drawable.main_panda_right);

				if (!silentMode) {
					playbackState = 3;
					playSound(R.raw.right, new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mediaPlayer) {
							mediaPlayer.release();
							playbackState = 0;
							if (testRunning) {
								pandaImage.setBackgroundResource(R.drawable.main_panda_normal);
								nextQuestion();
							}
						}
					});
				} else {
					pandaImage.setBackgroundResource(R.drawable.main_panda_normal);
					nextQuestion();
				}
			} else {
				img.setBackgroundResource(R.drawable.cross);
				pandaImage.setBackgroundResource(R.drawable.main_panda_wrong);

				if (!silentMode) {
					playbackState = 3;
					playSound(R.raw.wrong, new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mediaPlayer) {
							mediaPlayer.release();
							playbackState = 0;
							if (testRunning) {
								pandaImage.setBackgroundResource(R.drawable.main_panda_normal);
								nextQuestion();
							}
						}
					});
				} else {
					pandaImage.setBackgroundResource(R.drawable.main_panda_normal);
					nextQuestion();
				}
			}
		}
	}

	/**
	 * Called for both the button that is unchecked and the one newly checked; only the checked one
	 * sets the pen color, from its tag.
	 */
	CompoundButton.OnCheckedChangeListener scrawlColorListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
			if (b) {
				RadioButton radioButton = (RadioButton)compoundButton;
				painterView.setPenColor((Integer)(radioButton.getTag()));
			}
		}
	};

	/**
	 * Switches the panda between its normal and look-down images while pandaAnimating is set; it
	 * reschedules itself even when that flag is clear, so blinking resumes on the next question
	 * without a new post.
	 */
	Runnable pandaBlinkTask = new Runnable() {
		@Override
		public void run() {
			if (pandaAnimating) {
				int next = R.drawable.main_panda_normal;

				if (pandaDrawableId == R.drawable.main_panda_normal) {
					next = R.drawable.main_panda_lookdown;
					pandaImage.setBackgroundResource(next);
				} else {
					pandaImage.setBackgroundResource(next);
				}
				pandaDrawableId = next;
			}

			Random random = new Random();
			// nextInt(5000) gives 0 to 4999, so the next run comes 100 to 5099 ms later.
			int msDelay = 100 + random.nextInt(5000);
			pandaHandler.postDelayed(pandaBlinkTask, msDelay);
		}
	};

	/**
	 * Flips the tongue image every 500 ms; started and stopped only through setTongueBlinking,
	 * onPause and stopTest.
	 */
	Runnable tongueBlinkTask = new Runnable() {
		@Override
		public void run() {
			if (pandaTongueImage.getVisibility() == View.GONE) {
				pandaTongueImage.setVisibility(View.VISIBLE);
			} else {
				pandaTongueImage.setVisibility(View.GONE);
			}
			tongueHandler.postDelayed(tongueBlinkTask, 500);
		}
	};

	@Override
	protected void onPause() {
		super.onPause();

		// Both repeating tasks are removed so nothing runs while paused; onResume reposts only the
		// panda task, and the tongue is turned off again by the step onResume finishes.
		pandaHandler.removeCallbacks(pandaBlinkTask);
		tongueHandler.removeCallbacks(tongueBlinkTask);
		// The stopped player's completion listener never runs, so it is released here.
		try {
			if (mediaPlayer != null) {
				mediaPlayer.stop();
				mediaPlayer.release();
			}
		} catch (IllegalStateException ignore) {
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// onResume also follows onCreate, so this post starts the blinking on launch, one second
		// in.
		pandaHandler.postDelayed(pandaBlinkTask, 1000);
		resetState();
		// Finishes the step onPause stopped: states 1 and 2 fill and unlock the buttons as
		// ChoiceSoundListener would, and state 3 resets the panda and advances as the right/wrong
		// listener would.
		switch (playbackState) {
			case 0:
				break;
			case 1:
			case 2:
				setAnswerButton(1, choice1Index);
				setAnswerButton(2, choice2Index);
				setAnswerButton(3, choice3Index);
				setAnswersClickable(true);
				setTongueBlinking(false);
				playbackState = 0;
				break;
			case 3:
				playbackState = 0;
				pandaImage.setBackgroundResource(R.drawable.main_panda_normal);
				nextQuestion();
				break;
		}
	}
}
