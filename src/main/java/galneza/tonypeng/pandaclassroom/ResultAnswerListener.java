package galneza.tonypeng.pandaclassroom;

import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;

/**
 * Last link. It fills all three choices, enables them, stops the tongue and marks the chain
 * finished. A stopped quiz ends the chain here.
 */
class ResultAnswerListener implements OnCompletionListener {
    final EqualSoundListener equalListener;

    ResultAnswerListener(EqualSoundListener parent) {
        equalListener = parent;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        mp.release();

        if (equalListener.answerListener.multipliedListener.askListener.activity.quizRunning) {
            for (int k = 1; k <= 3; k++)
                equalListener.answerListener.multipliedListener.askListener.activity.setAnswer(k, Integer.valueOf(equalListener.answerListener.multipliedListener.askListener.parts[k]) * equalListener.answerListener.multipliedListener.askListener.activity.multiplier);

            equalListener.answerListener.multipliedListener.askListener.activity.setAnswersClickable(true);
            equalListener.answerListener.multipliedListener.askListener.activity.setTongueBlink(false);
        }

        equalListener.answerListener.multipliedListener.askListener.activity.pendingState = 0;
    }
}
