/*
 * Third link of the spoken-question chain: after the "multiplied by" clip ends, it stores the
 * asked multiplicand in the activity's correctValue and speaks that number, then hands on to
 * EqualSoundListener. It reaches the activity through its parent MultipliedBySoundListener and
 * that one's AskSoundListener.
 */
package galneza.tonypeng.pandaclassroom;

import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;

class AnswerNumberSoundListener implements OnCompletionListener {
    final MultipliedBySoundListener multipliedListener;

    AnswerNumberSoundListener(MultipliedBySoundListener parent) {
        multipliedListener = parent;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        mp.release();

        if (multipliedListener.askListener.activity.quizRunning) {
            // questionType picks the asked choice: for the question data "1,4,7,2,5" it is
            // choice1Value, 7, so the clip played next says seven.
            if (multipliedListener.askListener.activity.questionType == 0) {
                multipliedListener.askListener.activity.correctValue = multipliedListener.askListener.activity.choice0Value;
            } else if (multipliedListener.askListener.activity.questionType == 1) {
                multipliedListener.askListener.activity.correctValue = multipliedListener.askListener.activity.choice1Value;
            } else if (multipliedListener.askListener.activity.questionType == 2) {
                multipliedListener.askListener.activity.correctValue = multipliedListener.askListener.activity.choice2Value;
            }
            multipliedListener.askListener.activity.playSound(multipliedListener.askListener.activity.numberSoundRes(multipliedListener.askListener.activity.correctValue), new EqualSoundListener(this));
        }
    }
}
