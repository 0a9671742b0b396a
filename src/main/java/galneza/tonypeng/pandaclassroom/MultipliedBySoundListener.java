/*
 * Second link of the spoken-question chain: when the multiplier's number clip ends, it releases
 * that player and, if the quiz still runs, plays the "multiplied by" clip with
 * AnswerNumberSoundListener next.
 */
package galneza.tonypeng.pandaclassroom;

import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;

class MultipliedBySoundListener implements OnCompletionListener {
    final AskSoundListener askListener;

    MultipliedBySoundListener(AskSoundListener parent) {
        askListener = parent;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        mp.release();

        if (askListener.activity.quizRunning) askListener.activity.playSound(R.raw.multiplied_by, new AnswerNumberSoundListener(this));
    }
}
