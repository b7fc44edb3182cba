package app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

/**
 * Hands the text of an SMS that the SMS Retriever delivered to the listener (Register reads the
 * verification code from it). Other actions and unsuccessful statuses are ignored.
 */
public class SmsBroadcastReceiver extends BroadcastReceiver {

    public interface SmsCodeListener {
        void onSmsReceived(String message);
    }

    private SmsCodeListener listener;

    public void setSmsCodeListener(SmsCodeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        if (!SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction()) || extras == null)
            return;
        Object status = extras.get(SmsRetriever.EXTRA_STATUS);
        if (status instanceof Status && ((Status) status).getStatusCode() == CommonStatusCodes.SUCCESS
                && listener != null) {
            listener.onSmsReceived(extras.getString(SmsRetriever.EXTRA_SMS_MESSAGE));
        }
    }
}
