/*
 * Runs a one-second countdown to an end timestamp and reports it through an onTickFlashHappend
 * listener. The end text is parsed with the pattern yyyy-MM-dd HH:mm:ss in the device's default
 * time zone. The timer starts only when setOnTick supplies the listener, so building the object
 * alone does nothing. Each tick passes the formatted remaining time to onTick, the finish is
 * forwarded to onFinised, and releaseCountDown cancels the timer.
 */
package co.belvivik.FRAGMENT_UTAMA.DATA_TAMPILAN;

import android.os.CountDownTimer;

import co.belvivik.GueUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class Flashsale {

    CountDownTimer mCountDownTimer;
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    String tanggal_berakhir;
    long mInitialTime = 205422000;
    onTickFlashHappend onTickFlashHappend;

    public Flashsale(String tanggal_berakhir) {
        this.tanggal_berakhir = tanggal_berakhir;
    }

    /**
     * Stores the listener before starting, because every tick calls it without a null check.
     * Calling this again starts another timer, and releaseCountDown then cancels only the one
     * stored last.
     */
    public void setOnTick(onTickFlashHappend onTickFlashHappend) {
        this.onTickFlashHappend = onTickFlashHappend;
        setFlash();
    }

    public void releaseCountDown() {

        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }

    }

    private void setFlash() {

        Date date = new Date();

        try {
            Date dateObj = format.parse(tanggal_berakhir);
            // This is negative once the end time has passed, and CountDownTimer then calls
            // onFinish at once.
            long sisaWaktu = dateObj.getTime() - date.getTime();

            mCountDownTimer = new CountDownTimer(sisaWaktu, 1000) {
                final StringBuilder time = new StringBuilder();

                public void onTick(long millisUntilFinished) {
                    time.setLength(0);
                    // Example: 90,061,000 ms gives 1 hari. 1 : 1 : 1, from 25 h minus 24, 1501 min
                    // minus 1500 and 90061 s minus 90060. Under one day the day part is left out,
                    // and no field is zero-padded.
                    if (TimeUnit.MILLISECONDS.toDays(millisUntilFinished) != 0) {
                        time.append(TimeUnit.MILLISECONDS.toDays(millisUntilFinished)).append(" hari. ");
                    }
                    time.append(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)
                            - TimeUnit.DAYS.toHours(TimeUnit.MILLISECONDS.toDays(millisUntilFinished))).append(" : ")
                            .append(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)
                                    - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished))).append(" : ")
                            .append(TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)));

                    onTickFlashHappend.onTick(time.toString());
                }

                public void onFinish() {
                    onTickFlashHappend.onFinised();
                }
            }.start();

        } catch (ParseException pex) {
            // An end date that can't be parsed, or any other failure, is only logged, so no timer
            // starts and the listener is never called.
            GueUtils.logTryError(null, pex);
        } catch (Exception e) {
            GueUtils.logTryError(null, e);
        }

    }

}
