/*
 * Stand-in for the app's PHP backend: the in-memory data store. It is the seed JSON
 * (/backend/seed.json on the classpath) held as one JSONObject, with small helpers for lists,
 * ids, users, dates (Persian calendar) and numbers.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.util.*;
import java.util.function.Predicate;

final class Store {
    final JSONObject d;
    final long loadedAt = System.currentTimeMillis();

    private Store(JSONObject d) { this.d = d; }

    static Store load() {
        try (InputStream in = Store.class.getResourceAsStream("/backend/seed.json")) {
            if (in == null) throw new IllegalStateException("/backend/seed.json is not on the classpath");
            return new Store(new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException("cannot read the backend seed", e);
        }
    }

    /** The named array (created empty when missing). */
    JSONArray a(String name) {
        JSONArray x = d.optJSONArray(name);
        if (x == null) {
            x = new JSONArray();
            try { d.put(name, x); } catch (JSONException e) { throw new IllegalStateException(e); }
        }
        return x;
    }

    List<JSONObject> list(String name) { return objs(a(name)); }

    static List<JSONObject> objs(JSONArray x) {
        List<JSONObject> l = new ArrayList<>();
        if (x != null) for (int i = 0; i < x.length(); i++) if (x.optJSONObject(i) != null) l.add(x.optJSONObject(i));
        return l;
    }

    static List<String> strs(JSONArray x) {
        List<String> l = new ArrayList<>();
        if (x != null) for (int i = 0; i < x.length(); i++) l.add(x.optString(i));
        return l;
    }

    List<JSONObject> where(String name, Predicate<JSONObject> p) {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject o : list(name)) if (p.test(o)) l.add(o);
        return l;
    }

    List<JSONObject> where(String name, String key, String val) { return where(name, o -> o.optString(key).equals(val)); }

    JSONObject find(String name, String key, String val) {
        for (JSONObject o : list(name)) if (o.optString(key).equals(val)) return o;
        return null;
    }

    void removeWhere(String name, Predicate<JSONObject> p) {
        JSONArray x = a(name);
        for (int i = x.length() - 1; i >= 0; i--) if (x.optJSONObject(i) != null && p.test(x.optJSONObject(i))) x.remove(i);
    }

    /** One more than the largest numeric value of `key` in the array. */
    String nextId(String name, String key) {
        long max = 0;
        for (JSONObject o : list(name)) max = Math.max(max, num(o.optString(key)));
        for (JSONObject o : list(name)) {               // answers share the question id sequence
            JSONArray sub = o.optJSONArray("answers");
            for (JSONObject s : objs(sub)) max = Math.max(max, num(s.optString(key)));
        }
        return String.valueOf(max + 1);
    }

    String nextId(String name) { return nextId(name, "id"); }

    JSONObject add(String name, JSONObject o) { a(name).put(o); return o; }

    JSONObject user(String uid) { return uid == null || uid.isEmpty() || uid.equals("0") ? null : find("users", "id", uid); }

    JSONObject userByMobile(String m) {
        for (JSONObject u : list("users")) if (u.optString("mobile").equals(m) && u.optInt("active") == 1) return u;
        return null;
    }

    /** The user when uid and password match; SMS-only accounts may send the app's "nopsned". */
    JSONObject auth(String uid, String pass) {
        JSONObject u = user(uid);
        if (u == null || u.optInt("active") != 1) return null;
        if (u.optString("p").equals(pass) || (u.optInt("smsOnly") == 1 && pass.equals("nopsned"))) return u;
        return null;
    }

    String fullName(JSONObject u) { return u == null ? "" : (u.optString("name") + " " + u.optString("famil")).trim(); }

    /** Records a signed wallet movement and changes the balance. */
    void wallet(JSONObject u, long amount, String why) throws JSONException {
        u.put("kif", u.optLong("kif") + amount);
        add("wallet", new JSONObject().put("id", nextId("wallet")).put("uid", u.optString("id"))
                .put("babat", why).put("dates", now()).put("mablagh", String.valueOf(amount)));
    }

    /** Records a signed club-points movement and changes the points. */
    void points(JSONObject u, long amount, String why) throws JSONException {
        u.put("emtiaz", u.optLong("emtiaz") + amount);
        add("points", new JSONObject().put("id", nextId("points")).put("uid", u.optString("id"))
                .put("babat", why).put("dates", now()).put("mablagh", String.valueOf(amount)));
    }

    /** Replaces "{base}" with the server's own URL. */
    static String abs(String s, String base) { return s == null ? "" : s.replace("{base}", base); }

    /** Leading digits of s as a number (commas and leading zeros ignored); 0 when none. */
    static int num(String s) { return (int) Math.min(Integer.MAX_VALUE, lnum(s)); }

    static long lnum(String s) {
        if (s == null) return 0;
        s = s.replace(",", "").trim();
        boolean neg = s.startsWith("-");
        if (neg) s = s.substring(1);
        long v = 0; int i = 0;
        for (; i < s.length() && i < 18; i++) {
            int dgt = Character.digit(s.charAt(i), 10);   // also Persian digits
            if (dgt < 0) break;
            v = v * 10 + dgt;
        }
        return neg ? -v : v;
    }

    static double dbl(String s) { try { return Double.parseDouble(s.replace(",", "").trim()); } catch (Exception e) { return 0; } }

    static <T> List<T> page(List<T> l, int page, int size) {
        int from = Math.max(0, page) * size;
        return from >= l.size() ? new ArrayList<>() : new ArrayList<>(l.subList(from, Math.min(l.size(), from + size)));
    }

    static JSONArray arr(Collection<?> c) { JSONArray a = new JSONArray(); for (Object o : c) a.put(o); return a; }

    static JSONObject copy(JSONObject o) {
        try { return new JSONObject(o.toString()); } catch (JSONException e) { throw new IllegalStateException(e); }
    }

    static String money(long v) { return String.format(Locale.ROOT, "%,d", v); }

    // -------------------------------------------------------------- Persian (Jalali) dates
    static String today() { return jalali(LocalDateTime.now(), false); }
    static String now() { return jalali(LocalDateTime.now(), true); }

    static String jalali(LocalDateTime t, boolean time) {
        int gy = t.getYear(), gm = t.getMonthValue(), gd = t.getDayOfMonth();
        int[] gdm = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};
        int gy2 = gm > 2 ? gy + 1 : gy;
        long days = 355666 + 365L * gy + (gy2 + 3) / 4 - (gy2 + 99) / 100 + (gy2 + 399) / 400 + gd + gdm[gm - 1];
        long jy = -1595 + 33 * (days / 12053);
        days %= 12053;
        jy += 4 * (days / 1461);
        days %= 1461;
        if (days > 365) { jy += (days - 1) / 365; days = (days - 1) % 365; }
        int jm = days < 186 ? 1 + (int) (days / 31) : 7 + (int) ((days - 186) / 30);
        int jd = 1 + (int) (days < 186 ? days % 31 : (days - 186) % 30);
        String s = String.format(Locale.ROOT, "%d/%02d/%02d", jy, jm, jd);
        return time ? s + String.format(Locale.ROOT, " %02d:%02d", t.getHour(), t.getMinute()) : s;
    }
}
