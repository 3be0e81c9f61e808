/*
 * Countdown of 7 seconds with a tick each second. Every tick makes and shows a new long toast of
 * the message, and when the countdown finishes it cancels the most recent one.
 */
package app.support;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.Toast;

public final class MessageTimer extends CountDownTimer {


    @Override
    public final void onTick(long l) {
        toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
        toast.show();
    }

    @Override
    public final void onFinish() {
        toast.cancel();
    }

    public MessageTimer(Context context1, String message1) {
        super(7000L, 1000L);
        context = context1;
        message = message1;
    }

    public Toast toast;
    public final Context context;
    public final String message;
}
