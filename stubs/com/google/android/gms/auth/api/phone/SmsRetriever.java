// Stand-in for Google Play services' SMS Retriever API entry, com.google.android.gms.auth.api.phone.SmsRetriever.
// Nothing reads SMS here: a test that wants a code broadcasts SMS_RETRIEVED_ACTION itself, with EXTRA_STATUS a
// com.google.android.gms.common.api.Status and EXTRA_SMS_MESSAGE the text.
package com.google.android.gms.auth.api.phone;

import android.content.Context;

public final class SmsRetriever {
    public static final String SMS_RETRIEVED_ACTION = "com.google.android.gms.auth.api.phone.SMS_RETRIEVED";
    public static final String EXTRA_STATUS = "com.google.android.gms.auth.api.phone.EXTRA_STATUS";
    public static final String EXTRA_SMS_MESSAGE = "com.google.android.gms.auth.api.phone.EXTRA_SMS_MESSAGE";

    private SmsRetriever() {
    }

    public static SmsRetrieverClient getClient(Context context) {
        return new SmsRetrieverClient();
    }
}
