/*
 * Stand-in for the app's PHP backend: the image folders Opitures/, NewsPictures/, galleryPics/.
 * Any name is answered with one of a few small solid-colour placeholder PNGs (images/ beside
 * this file), chosen by the name's hash; images uploaded by the app (ticket pictures, cheque
 * photos, avatars) are kept in memory and served back under their stored name.
 */
package backend;

import java.io.InputStream;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

final class Images {
    private static final int COUNT = 6;
    private static final byte[][] PLACEHOLDERS = new byte[COUNT][];
    static final Map<String, byte[]> UPLOADS = new HashMap<>();

    static BackendServer.Resp serve(String path) throws Exception {
        String name = path.substring(path.indexOf('/') + 1);
        while (name.toLowerCase().startsWith("opitures/")) name = name.substring(9);   // tolerate a doubled folder
        byte[] up = UPLOADS.get(name);
        if (up != null) return new BackendServer.Resp(up.length > 3 && up[0] == (byte) 0x89 ? "image/png" : "image/jpeg", up);
        return new BackendServer.Resp("image/png", placeholder(Math.floorMod(name.hashCode(), COUNT)));
    }

    static synchronized byte[] placeholder(int i) throws Exception {
        if (PLACEHOLDERS[i] == null)
            try (InputStream in = Images.class.getResourceAsStream("/backend/images/ph" + i + ".png")) {
                if (in == null) throw new IllegalStateException("/backend/images/ph" + i + ".png is not on the classpath");
                PLACEHOLDERS[i] = in.readAllBytes();
            }
        return PLACEHOLDERS[i];
    }

    /** Stores a Base64 image (as the app sends it, possibly percent-decoded already) under name. */
    static boolean store(String name, String base64) {
        try {
            String s = base64.replace(' ', '+').replaceAll("[\\r\\n\\t]", "").replace('-', '+').replace('_', '/');
            if (s.startsWith("data:")) s = s.substring(s.indexOf(',') + 1);
            byte[] b = Base64.getDecoder().decode(s);
            if (b.length == 0) return false;
            UPLOADS.put(name, b);
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
