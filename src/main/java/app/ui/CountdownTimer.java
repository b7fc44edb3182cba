package app.ui;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * Counts down an offer's remaining time, writing the hours, minutes and seconds left as two-digit
 * text on every tick and zeros at the end.
 */
public class CountdownTimer extends CountDownTimer {
    private final TextView hours, minutes, seconds;

    /** secondsLeft: an offer's "time", in seconds (getSpecialOffers.php, getHomePage2.php). */
    public CountdownTimer(long secondsLeft, long interval, TextView hours, TextView minutes, TextView seconds) {
        super(secondsLeft * 1000, interval);
        this.hours = hours;
        this.minutes = minutes;
        this.seconds = seconds;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        long s = millisUntilFinished / 1000;
        hours.setText(String.format("%02d", s / 3600));
        minutes.setText(String.format("%02d", s / 60 % 60));
        seconds.setText(String.format("%02d", s % 60));
    }

    @Override
    public void onFinish() {
        onTick(0);
    }
}
