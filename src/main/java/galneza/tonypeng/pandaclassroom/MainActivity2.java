package galneza.tonypeng.pandaclassroom;

import android.app.Activity;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

/**
 * Letters classroom. The A-Z keyboard speaks each tapped letter, and the case toggle switches the
 * keys between upper and lower case and stores the choice in the "UpperCase" setting.
 */
public class MainActivity2 extends Activity implements View.OnClickListener {
	private Button backButton;
	private ToggleButton upperCaseToggle;
	private BPMFSelect2 letterSelect;

	private String[] letterNames;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Volume keys then adjust the music stream that playSound uses.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		setContentView(R.layout.activity_main2);

		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		letterNames = getResources().getStringArray(R.array.str_abc);

		bindViews();
	}

	private void bindViews() {
		backButton = (Button)findViewById(R.id.buttonBack);
		backButton.setOnClickListener(this);

		letterSelect = (BPMFSelect2)findViewById(R.id.viewPractice);
		letterSelect.setOnBPMFSelectListener(new BPMFSelect2.OnBPMFSelectListener() {
			@Override
			public void onSelect(final String letter) {
				// The keys show either case, so names are matched ignoring case.
				for (int i = 0; i < letterNames.length; i++) {
					if (letterNames[i].equalsIgnoreCase(letter)) {
						// Sound resources follow the order of letterNames, starting at R.raw.letter_a
						playSound(R.raw.letter_a + i);
					}
				}
			}
		});

		// The keyboard has already read "UpperCase" while it was built; the toggle starts from the
		// same value and stores each change, so a keyboard built later follows it.
		final SharedPreferences prefs = getSharedPreferences("Settings", MODE_PRIVATE);
		upperCaseToggle = (ToggleButton)findViewById(R.id.toggleUpperCase);
		upperCaseToggle.setChecked(prefs.getBoolean("UpperCase", true));
		upperCaseToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
				prefs.edit().putBoolean("UpperCase", isChecked).apply();
				letterSelect.setUpperCase(isChecked);
			}
		});
	}

	private void playSound(int resource) {
		// create returns null if the sound cannot be prepared, and then nothing plays.
		MediaPlayer mediaPlayer = MediaPlayer.create(this, resource);
		if (mediaPlayer != null) {
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(final MediaPlayer mediaPlayer) {
					mediaPlayer.release();
				}
			});
			mediaPlayer.start();
		}
	}

	@Override
	public void onClick(View view) {
		if (view == backButton) {
			onBackPressed();
		}
	}
}
