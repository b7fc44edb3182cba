/*
 * Turns each signing certificate of the running package into a short text hash. getAppSignatures
 * reads the signatures through the PackageManager and passes each one, with the package name, to
 * computeHash. computeHash hashes "packageName signature" with SHA-256 and keeps an 11-character
 * Base64 prefix.
 */
package app.ui;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;

public class AppSignatureHelper extends ContextWrapper {
    public static final String TAG = AppSignatureHelper.class.getSimpleName();

    public AppSignatureHelper(Context context) {
        super(context);
    }

    /**
     * Get all the app signatures for the current package
     */
    public ArrayList<String> getAppSignatures() {
        ArrayList<String> appSignatures = new ArrayList<>();
        try {
            final String packageName = getPackageName();
            final PackageManager packageManager = getPackageManager();
            // If the package lookup fails, the exception is swallowed and the empty list is
            // returned.
            final Signature[] signatures = packageManager.getPackageInfo(packageName,
                    PackageManager.GET_SIGNATURES).signatures;
            for (Signature signature : signatures) {
                final String hash = computeHash(packageName, signature.toCharsString());
                // computeHash returns null only when SHA-256 is unavailable, and such entries are
                // skipped rather than added.
                if (hash != null) {
                    appSignatures.add(String.format("%s", hash));
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return appSignatures;
    }

    private static String computeHash(String packageName, String signature) {
        final String appSignature = packageName + " " + signature;
        try {
            final MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
            messageDigest.update(appSignature.getBytes(StandardCharsets.UTF_8));
            // The 32-byte digest is cut to 9 bytes below. 9 bytes are 72 bits, which Base64 writes
            // as exactly 12 characters with no padding, so keeping 11 leaves 66 bits of the hash.
            byte[] hashSignature = messageDigest.digest();

            // truncated to the first 9 bytes
            hashSignature = Arrays.copyOfRange(hashSignature, 0, 9);
            // encode into Base64
            String base64Hash = Base64.encodeToString(hashSignature, Base64.NO_PADDING | Base64.NO_WRAP);
            // keep the first 11 characters
            base64Hash = base64Hash.substring(0, 11);

            return base64Hash;
        } catch (NoSuchAlgorithmException e) {
        }
        return null;
    }
}
