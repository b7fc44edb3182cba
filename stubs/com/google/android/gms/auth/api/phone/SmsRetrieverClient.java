// Stand-in for Google Play services' com.google.android.gms.auth.api.phone.SmsRetrieverClient: starting the
// retriever succeeds and delivers nothing by itself.
package com.google.android.gms.auth.api.phone;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class SmsRetrieverClient {
    SmsRetrieverClient() {
    }

    public Task<Void> startSmsRetriever() {
        return Tasks.forResult(null);
    }
}
