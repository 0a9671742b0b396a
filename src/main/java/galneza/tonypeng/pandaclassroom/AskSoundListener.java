/*
 * First link of the spoken-question chain: after the ask clip ends it speaks the multiplier. It
 * also holds the activity and the split question fields, which later links reach through their
 * parent references.
 */
package galneza.tonypeng.pandaclassroom;

import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;

class AskSoundListener implements OnCompletionListener {
    final MainActivity3 activity;
    final String [] parts;

    AskSoundListener(MainActivity3 activity, String[] parts) {
        this.activity = activity;
        this.parts = parts;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        mp.release();

        if (activity.quizRunning) activity.playSound(activity.numberSoundRes(activity.multiplier), new MultipliedBySoundListener(this));
    }
}
