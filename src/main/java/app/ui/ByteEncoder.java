package app.ui;

import android.util.Base64;

/**
 * Base64 text of an image's bytes on one line, sent as a single form value (as TicketsDetails does).
 */
public class ByteEncoder {
    public static String encode(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }
}
