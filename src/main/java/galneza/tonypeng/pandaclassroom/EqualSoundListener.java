/*
 * Fourth link of the spoken-question chain: after the asked number, it sets correctValue again by
 * the same rule as the link before and plays the equals clip, whose completion hands off to
 * ResultAnswerListener to fill in the answers. Each step first checks quizRunning, so a stopped
 * quiz ends the chain without further sound.
 */
package galneza.tonypeng.pandaclassroom;

import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;

class EqualSoundListener implements OnCompletionListener {
    final AnswerNumberSoundListener answerListener;

    EqualSoundListener(AnswerNumberSoundListener parent) {
        answerListener = parent;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Each player is released by its own completion listener before the next clip's player is
        // created.
        mp.release();

        if (answerListener.multipliedListener.askListener.activity.quizRunning) {
            if (answerListener.multipliedListener.askListener.activity.questionType == 0) {
                answerListener.multipliedListener.askListener.activity.correctValue = answerListener.multipliedListener.askListener.activity.choice0Value;
            } else if (answerListener.multipliedListener.askListener.activity.questionType == 1) {
                answerListener.multipliedListener.askListener.activity.correctValue = answerListener.multipliedListener.askListener.activity.choice1Value;
            } else if (answerListener.multipliedListener.askListener.activity.questionType == 2) {
                answerListener.multipliedListener.askListener.activity.correctValue = answerListener.multipliedListener.askListener.activity.choice2Value;
            }
            answerListener.multipliedListener.askListener.activity.playSound(R.raw.equal1, new ResultAnswerListener(this));
        }
    }
}
