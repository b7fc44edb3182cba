/*
 * Stand-in for the app's PHP backend: accounts (registration with SMS codes, login, start-up
 * settings, profile, addresses, provinces/counties), wallet (history, transfer, withdrawals,
 * bank card), customer club, referrals and the message box.
 */
package backend;

import backend.BackendServer.Handler;
import backend.BackendServer.Req;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.*;

final class Account {
    static final int HISTORY_PAGE = 50;
    static final Random RND = new Random();
    static final Map<String, String> WITHDRAW_STATES = Map.of("1", "در انتظار بررسی", "2", "پرداخت شده", "3", "لغو شده");

    static Store db() { return BackendServer.db; }

    static void register(Map<String, Handler> m) {
        m.put("getregister.php", Account::registerUser);
        m.put("getactiveuser.php", r -> {
            JSONObject pend = db().find("pending", "code", r.p("code"));
            JSONObject u = pend == null ? null : db().user(pend.optString("uid"));
            if (u == null || r.p("code").length() != 5) return "err";
            db().removeWhere("pending", o -> o.optString("uid").equals(u.optString("id")));
            activate(u);
            return new JSONObject().put("contacts", new JSONArray().put(userJson(u)));
        });
        m.put("getlogin.php", r -> {
            JSONObject u = db().userByMobile(r.p("e"));
            if (u == null) return "@@کاربری با این شماره موبایل ثبت نام نکرده است";
            if (!u.optString("p").equals(r.p("p"))) return "@@رمز عبور اشتباه است";
            return new JSONObject().put("contacts", new JSONArray().put(userJson(u)));
        });
        m.put("getsettings.php", Account::settings);
        m.put("getprofile.php", r -> {
            JSONObject u = db().auth(r.uid(), r.p("p"));
            return u == null ? "err" : new JSONObject().put("contacts", new JSONArray().put(userJson(u)));
        });
        m.put("saveprofile.php", Account::saveProfile);
        m.put("getregrules.php", r -> db().d.optJSONObject("pages").optString("regRules"));
        m.put("getostanshahrestan.php", r -> list("provinces", null));
        m.put("getcities.php", r -> list("counties", r.p("id")));
        m.put("getshomarecart.php", Account::card);
        m.put("enteghalemojudi.php", Account::transfer);
        m.put("getkifpulhistory.php", r -> {
            JSONObject u = db().user(r.uid());
            return new JSONObject().put("mojudi", u == null ? "0" : String.valueOf(u.optLong("kif")))
                    .put("GardeshHesabItems", history("wallet", r.uid(), r.page()));
        });
        m.put("kifpul_req.php", Account::withdrawRequest);
        m.put("getkifwithdraw.php", r -> {
            JSONArray a = new JSONArray();
            List<JSONObject> l = db().where("withdrawals", "uid", r.uid());
            Collections.reverse(l);
            for (JSONObject w : l)
                a.put(new JSONObject().put("id", w.optString("id")).put("dateReq", w.optString("dateReq")).put("price", w.optString("price"))
                        .put("stat", WITHDRAW_STATES.getOrDefault(w.optString("stat_code"), "")).put("stat_code", w.optString("stat_code")));
            return new JSONObject().put("Act_WithDrawKifPulItems", a);
        });
        m.put("kifpul_bardasht_reqs.php", r -> {
            JSONObject w = db().find("withdrawals", "id", r.p("rowid"));
            if (w == null || !w.optString("uid").equals(r.uid()) || !w.optString("stat_code").equals("1")) return "err";
            w.put("stat_code", "3");
            return "ok";
        });
        m.put("bashgah.php", Account::club);
        m.put("getinvitefriends.php", r -> {
            JSONObject u = db().user(r.uid());
            return Store.abs(db().d.optJSONObject("pages").optString("invite"), r.base)
                    .replace("{code}", u == null ? "" : String.valueOf(Store.lnum(u.optString("id")) * 125));
        });
        m.put("gettelegramsupport.php", r -> db().d.optJSONObject("settings").optString("telegram"));
        m.put("getmoarefha.php", Account::referrals);
        m.put("getmessages.php", r -> {
            String uid = r.uid();
            JSONArray a = new JSONArray();
            for (JSONObject msg : messages(uid)) {
                JSONObject o = Store.copy(msg);
                a.put(o.put("img", Store.abs(msg.optString("img"), r.base)));
                if (!uid.equals("0") && db().where("readMessages", x -> x.optString("uid").equals(uid) && x.optString("id").equals(msg.optString("id"))).isEmpty())
                    db().add("readMessages", new JSONObject().put("uid", uid).put("id", msg.optString("id")));
            }
            return new JSONObject().put("contacts", a);
        });
        m.put("getdelmsg.php", r -> {
            String uid = r.uid(), id = r.p("id");
            JSONObject msg = db().find("messages", "id", id);
            if (msg == null || db().user(uid) == null) return "err";
            if (msg.optString("uid").equals(uid)) db().removeWhere("messages", o -> o.optString("id").equals(id));
            else if (msg.optString("uid").equals("0")) db().add("hiddenMessages", new JSONObject().put("uid", uid).put("id", id));
            else return "err";
            return "ok";
        });
        m.put("getaddresses.php", r -> {
            JSONArray a = new JSONArray();
            for (JSONObject ad : db().where("addresses", "uid", r.uid())) {
                JSONObject o = Store.copy(ad);
                o.remove("uid");
                JSONObject os = db().find("provinces", "id", ad.optString("ostanId")), sh = db().find("counties", "id", ad.optString("shahrestanId"));
                a.put(o.put("ostanName", os == null ? "" : os.optString("name")).put("shahrestanName", sh == null ? "" : sh.optString("name")));
            }
            return new JSONObject().put("contacts", a);
        });
        m.put("saveaddress.php", Account::saveAddress);
        m.put("deladdress.php", r -> {
            JSONObject ad = db().find("addresses", "id", r.p("id"));
            if (ad == null || !ad.optString("uid").equals(r.uid())) return "err";
            db().removeWhere("addresses", o -> o == ad);
            return "ok";
        });
    }

    // ------------------------------------------------------------------ users
    static JSONObject userJson(JSONObject u) throws JSONException {
        JSONObject o = new JSONObject();
        for (String k : new String[]{"id", "p", "mobile", "name", "famil", "em", "adres", "codeposti", "tel", "shahrestan_id", "moaref", "bazaryab_code", "avatar", "dates"})
            o.put(k, u.optString(k));
        JSONObject county = db().find("counties", "id", u.optString("shahrestan_id"));
        return o.put("ostan_id", county == null ? "0" : county.optString("ostan")).put("kif", String.valueOf(u.optLong("kif")))
                .put("emtiaz", String.valueOf(u.optLong("emtiaz"))).put("emtiazUser", String.valueOf(u.optLong("emtiaz")))
                .put("referralCode", String.valueOf(Store.lnum(u.optString("id")) * 125));
    }

    static void activate(JSONObject u) throws JSONException {
        if (u.optInt("active") == 1) return;
        u.put("active", 1).put("dates", Store.today());
        db().points(u, 50, "ثبت نام در باشگاه");
        JSONObject ref = referrer(u.optString("moaref"));
        if (ref != null) db().points(ref, 30, "معرفی دوست: " + db().fullName(u));
    }

    /** The user whose referral code (id x 125) is given, or null. */
    static JSONObject referrer(String code) {
        long c = Store.lnum(code);
        return c <= 0 || c % 125 != 0 || !code.trim().matches("\\d+") ? null : db().user(String.valueOf(c / 125));
    }

    static Object registerUser(Req r) throws JSONException {
        String mobile = r.p("e"), pass = r.p("p"), name = r.p("name"), moaref = r.p("moaref");
        boolean smsOnly = r.q("log_reg_by_sms").equals("true"), bySms = smsOnly || r.q("activeBySms").equals("true");
        if (!mobile.matches("09\\d{9}")) return "@@شماره موبایل معتبر نیست";
        JSONObject existing = db().userByMobile(mobile);
        if (smsOnly && existing != null) return sendCode(existing, r.p("svc"));       // SMS login of a member
        if (existing != null) return "userExsist";
        if (!moaref.isEmpty() && referrer(moaref) == null) return "wrong_moaref";
        if (name.trim().length() < 2) return "@@نام خود را وارد کنید";
        if (!smsOnly && pass.length() < 4) return "@@رمز عبور باید دست کم ۴ حرف باشد";
        db().removeWhere("users", o -> o.optString("mobile").equals(mobile) && o.optInt("active") != 1);
        JSONObject u = db().add("users", new JSONObject().put("id", db().nextId("users")).put("mobile", mobile)
                .put("p", smsOnly ? String.valueOf(100000 + RND.nextInt(900000)) : pass).put("name", name.trim()).put("famil", "")
                .put("em", r.p("em")).put("adres", r.p("adres")).put("codeposti", r.p("codeposti")).put("tel", r.p("tel"))
                .put("shahrestan_id", r.p("shahrestan_id").isEmpty() ? "0" : r.p("shahrestan_id")).put("moaref", moaref)
                .put("bazaryab_code", r.p("bazaryab_code")).put("avatar", "").put("dates", Store.today()).put("kif", 0).put("emtiaz", 0)
                .put("card", new JSONArray()).put("active", 0).put("smsOnly", smsOnly ? 1 : 0));
        if (bySms) return sendCode(u, r.p("svc"));
        activate(u);
        return new JSONObject().put("contacts", new JSONArray().put(userJson(u)));
    }

    static Object sendCode(JSONObject u, String svc) throws JSONException {
        String code = String.valueOf(10000 + RND.nextInt(90000));
        db().removeWhere("pending", o -> o.optString("uid").equals(u.optString("id")));
        db().add("pending", new JSONObject().put("uid", u.optString("id")).put("code", code));
        db().add("sms", new JSONObject().put("mobile", u.optString("mobile")).put("code", code).put("dates", Store.now())
                .put("text", "<#> کد فعال سازی شما در علی‌بابا فود: " + code + "\n" + svc));
        return new JSONObject().put("contacts", new JSONArray().put(new JSONObject().put("id", u.optString("id"))));
    }

    static Object settings(Req r) throws JSONException {
        JSONObject o = Store.copy(db().d.optJSONObject("settings"));
        o.put("appintro", db().d.optJSONObject("appintro"));
        JSONObject u = db().user(r.uid());
        if (u != null && r.has("p") && db().auth(r.uid(), r.p("p")) == null) u = null;
        String uid = u == null ? "0" : u.optString("id");
        int unread = 0;
        for (JSONObject msg : messages(uid))
            if (db().where("readMessages", x -> x.optString("uid").equals(uid) && x.optString("id").equals(msg.optString("id"))).isEmpty()) unread++;
        int answered = u == null ? 0 : db().where("tickets", t -> t.optString("uid").equals(uid) && t.optInt("answered") == 1 && t.optInt("seen") == 0).size();
        return o.put("kif", u == null ? "0" : String.valueOf(u.optLong("kif"))).put("emtiazUser", u == null ? "0" : String.valueOf(u.optLong("emtiaz")))
                .put("name", u == null ? "" : u.optString("name")).put("famil", u == null ? "" : u.optString("famil"))
                .put("dates", u == null ? "" : u.optString("dates")).put("avatar", u == null ? "" : u.optString("avatar"))
                .put("mobile", u == null ? "" : u.optString("mobile")).put("unreadMsgbox", unread).put("shared_num_tickets", answered);
    }

    static Object saveProfile(Req r) throws JSONException {
        JSONObject u = db().auth(r.uid(), r.p("p"));
        if (u == null) return "@@رمز عبور فعلی اشتباه است";
        if (r.q("for").equals("pass") || r.p("for").equals("pass")) {
            String np = r.p("newPass");
            if (np.length() < 4) return "@@رمز عبور جدید باید دست کم ۴ حرف باشد";
            u.put("p", np);
            return "ok";
        }
        if (r.has("name") && r.p("name").length() < 2) return "@@نام خود را وارد کنید";
        if (r.has("em") && !r.p("em").isEmpty() && !r.p("em").contains("@")) return "@@ایمیل معتبر نیست";
        for (String k : new String[]{"name", "famil", "em", "adres", "codeposti", "tel", "shahrestan_id"}) if (r.has(k)) u.put(k, r.p(k));
        if (r.p("avatar").length() > 20) {
            String file = "avatar_" + u.optString("id") + "_" + System.currentTimeMillis() % 100000 + ".jpg";
            if (!Images.store(file, r.p("avatar"))) return "@@تصویر ارسالی معتبر نیست";
            u.put("avatar", file);
        }
        return "ok";
    }

    static JSONObject list(String arr, String ostan) throws JSONException {
        JSONArray a = new JSONArray();
        for (JSONObject o : db().list(arr)) if (ostan == null || o.optString("ostan").equals(ostan)) a.put(new JSONObject().put("id", o.optString("id")).put("name", o.optString("name")));
        return new JSONObject().put("contacts", a);
    }

    static Object saveAddress(Req r) throws JSONException {
        JSONObject u = db().user(r.uid());
        if (u == null) return "@@ابتدا وارد حساب کاربری شوید";
        if (r.p("address").length() < 5) return "@@آدرس را کامل وارد کنید";
        if (r.p("tel").length() < 8) return "@@شماره تماس را وارد کنید";
        JSONObject ad = r.p("id").isEmpty() || r.p("id").equals("0") ? null : db().find("addresses", "id", r.p("id"));
        if (ad != null && !ad.optString("uid").equals(u.optString("id"))) return "err";
        if (ad == null) ad = db().add("addresses", new JSONObject().put("id", db().nextId("addresses")).put("uid", u.optString("id")));
        for (String k : new String[]{"onvan", "name", "address", "lat", "lon", "tel", "codeposti", "mahale_id", "mahaleName", "tabaghe", "vahed", "pelak", "ostanId", "shahrestanId"})
            ad.put(k, r.p(k));
        if (ad.optString("name").isEmpty()) ad.put("name", db().fullName(u));
        return "ok";
    }

    // ------------------------------------------------------------------ wallet
    static JSONArray history(String arr, String uid, int page) throws JSONException {
        List<JSONObject> l = db().where(arr, "uid", uid);
        Collections.reverse(l);
        JSONArray a = new JSONArray();
        for (JSONObject t : Store.page(l, page, HISTORY_PAGE))
            a.put(new JSONObject().put("id", t.optString("id")).put("babat", t.optString("babat")).put("dates", t.optString("dates")).put("mablagh", t.optString("mablagh")));
        return a;
    }

    static Object card(Req r) throws JSONException {
        if (r.q("for").equals("saving")) {
            JSONObject u = db().auth(r.uid(), r.p("p"));
            if (u == null) return "err";
            JSONArray c = new JSONArray();
            for (String k : new String[]{"et1", "et2", "et3", "et4"}) { if (!r.p(k).matches("\\d{4}")) return "err"; c.put(r.p(k)); }
            u.put("card", c);
            return "ok";
        }
        JSONObject u = db().user(r.uid());
        JSONArray c = u == null ? null : u.optJSONArray("card");
        JSONObject o = new JSONObject();
        for (int i = 0; i < 4; i++) o.put("et" + (i + 1), c == null ? "" : c.optString(i));
        return o;
    }

    static Object transfer(Req r) throws JSONException {
        JSONObject u = db().auth(r.uid(), r.p("pass"));
        if (u == null) return "@@رمز عبور یا حساب کاربری معتبر نیست";
        long amount = Store.lnum(r.p("mablagh"));
        if (amount <= 0) return "@@مبلغ معتبر نیست";
        JSONObject target = db().userByMobile(r.p("mobileTarget"));
        if (target == null) return "mabNotFound";
        if (target == u) return "@@انتقال به حساب خودتان ممکن نیست";
        if (u.optLong("kif") - pendingWithdrawals(u) < amount) return "notEnough";
        db().wallet(u, -amount, "انتقال به " + target.optString("mobile"));
        db().wallet(target, amount, "دریافت از " + u.optString("mobile"));
        return "ok";
    }

    static long pendingWithdrawals(JSONObject u) {
        long sum = 0;
        for (JSONObject w : db().where("withdrawals", "uid", u.optString("id"))) if (w.optString("stat_code").equals("1")) sum += Store.lnum(w.optString("price"));
        return sum;
    }

    static Object withdrawRequest(Req r) throws JSONException {
        JSONObject u = db().user(r.uid());
        long amount = Store.lnum(r.p("mablagh"));
        if (u == null) return "ابتدا وارد حساب کاربری شوید";
        if (amount < 10000) return "حداقل مبلغ برداشت ۱۰,۰۰۰ تومان است";
        if (u.optLong("kif") - pendingWithdrawals(u) < amount) return "موجودی کیف پول شما برای این برداشت کافی نیست";
        JSONArray card = u.optJSONArray("card");
        if (card == null || card.length() < 4) return "ابتدا شماره کارت بانکی خود را ثبت کنید";
        db().add("withdrawals", new JSONObject().put("id", db().nextId("withdrawals")).put("uid", u.optString("id"))
                .put("dateReq", Store.today()).put("price", String.valueOf(amount)).put("stat_code", "1"));
        return "ok";
    }

    // ------------------------------------------------------------------ club, referrals, messages
    static Object club(Req r) throws JSONException {
        String what = r.q("what").isEmpty() ? r.p("what") : r.q("what");
        JSONObject u = db().user(r.uid());
        String pts = u == null ? "0" : String.valueOf(u.optLong("emtiaz"));
        if (what.equals("history")) return new JSONObject().put("emtiaz", pts).put("GardeshHesabItems", history("points", r.uid(), r.page()));
        if (what.equals("reqPrize")) {
            u = db().auth(r.uid(), r.p("p"));
            if (u == null) return "@@برای دریافت جایزه وارد حساب کاربری شوید";
            JSONObject prize = db().find("prizes", "id", r.p("bashgah_prizes_id"));
            if (prize == null) return "@@این جایزه دیگر موجود نیست";
            if (u.optLong("emtiaz") < prize.optLong("emtiaz")) return "@@امتیاز شما برای دریافت این جایزه کافی نیست";
            db().points(u, -prize.optLong("emtiaz"), "دریافت جایزه: " + prize.optString("onvan"));
            if (prize.optLong("walletCredit") > 0) db().wallet(u, prize.optLong("walletCredit"), "جایزه باشگاه: " + prize.optString("onvan"));
            db().add("prizeRequests", new JSONObject().put("id", db().nextId("prizeRequests")).put("uid", u.optString("id"))
                    .put("prize", prize.optString("id")).put("dates", Store.now()));
            return "ok";
        }
        JSONArray a = new JSONArray();
        for (JSONObject p : db().list("prizes"))
            a.put(new JSONObject().put("id", p.optString("id")).put("onvan", p.optString("onvan")).put("tozih", p.optString("tozih"))
                    .put("img", p.optString("img")).put("emtiaz", String.valueOf(p.optLong("emtiaz"))));
        return new JSONObject().put("emtiaz", pts).put("CustomerClubItems", a);
    }

    static Object referrals(Req r) throws JSONException {
        String uid = r.uid();
        JSONArray a = new JSONArray(), users = new JSONArray();
        List<JSONObject> l = db().where("referrals", "uid", uid);
        Collections.reverse(l);
        for (JSONObject x : l)
            a.put(new JSONObject().put("name", x.optString("name")).put("babate", x.optString("babate")).put("mablagh", x.optString("mablagh")).put("dates", x.optString("dates")));
        String code = String.valueOf(Store.lnum(uid) * 125);
        for (JSONObject u : db().where("users", o -> !uid.equals("0") && o.optString("moaref").equals(code) && o.optInt("active") == 1)) {
            long count = 0, sum = 0, share = 0;
            for (JSONObject o : db().where("orders", "uid", u.optString("id")))
                if (!o.optString("stat_code").equals("10") && !o.optString("stat_code").equals("30")) { count++; sum += Orders.total(o); }
            for (JSONObject x : db().where("referrals", x -> x.optString("uid").equals(uid) && x.optString("from").equals(u.optString("id")))) share += Store.lnum(x.optString("mablagh"));
            users.put(new JSONObject().put("name", db().fullName(u)).put("getTedadeKoleKharideKarbar", String.valueOf(count))
                    .put("mablagheKharidMoaref", String.valueOf(sum)).put("pursante_moarefs", String.valueOf(share)));
        }
        return new JSONObject().put("MoarefHa", a).put("MoarefHaUsers", users).put("code", uid.equals("0") ? "" : code);
    }

    /** Messages the user sees, newest first: to everyone (uid "0") or to the user, less those hidden. */
    static List<JSONObject> messages(String uid) {
        List<JSONObject> l = db().where("messages", o -> (o.optString("uid").equals("0") || o.optString("uid").equals(uid))
                && db().where("hiddenMessages", h -> h.optString("uid").equals(uid) && h.optString("id").equals(o.optString("id"))).isEmpty());
        Collections.reverse(l);
        return l;
    }
}
