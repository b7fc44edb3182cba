/*
 * Stand-in for the app's PHP backend: cart checks, order submission, order lists, states,
 * invoices, feedback, cheque pictures, and the payment stand-in. The payment pages (wallet
 * top-up, online order payment) always answer "not paid": only BackendServer.markPaid(ref),
 * called by a test's own code, marks a payment paid.
 */
package backend;

import backend.BackendServer.Handler;
import backend.BackendServer.Req;
import backend.BackendServer.Resp;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.*;

final class Orders {
    static final Set<String> IN_PROCESS = Set.of("1", "2", "3", "4"), CANCELABLE = Set.of("1", "2", "30");
    static final List<String> STEPS = List.of("1", "2", "3", "4", "9");

    static Store db() { return BackendServer.db; }

    static void register(Map<String, Handler> m) {
        m.put("getjobs.php", r -> {
            if (!r.p("job").equals("minOrder")) return "err";
            JSONObject s = Catalog.shop(r.p("shopId"));
            if (s == null) return "فروشگاه پیدا نشد#err";
            if (!Catalog.open(s)) return "فروشگاه " + s.optString("name") + " در حال حاضر سفارش نمی‌پذیرد#err";
            long min = Store.lnum(s.optString("minimum_order_amount"));
            return Store.lnum(r.p("jam")) >= min ? "ok" : "حداقل مبلغ سفارش از " + s.optString("name") + " " + Store.money(min) + " تومان است#err";
        });
        m.put("getcheckmojudi.php", Orders::checkStock);
        m.put("shoopingcart.php", r -> {
            if (r.p("submitNazarat").equals("true")) return feedback(r);
            if (r.p("submitSabad").equals("true")) return submit(r);
            return "ok";   // submitOr=true after the cheque pictures: nothing left to do
        });
        m.put("getnazarsanji.php", r -> db().d.optJSONObject("nazarsanji"));
        m.put("confrimdelorder.php", r -> {
            JSONObject o = order(r.p("id"));
            if (o == null || !o.optString("uid").equals(r.uid()) || o.optString("stat_code").equals("10") || o.optString("stat_code").equals("30")) return "err";
            o.put("delivered", "1").put("stat_code", "9");
            if (o.optString("date_tahvil").isEmpty()) o.put("date_tahvil", Store.now());
            return "ok";
        });
        m.put("admin/updateorderstatus.php", Orders::updateStatus);
        m.put("getshowfactor.php", r -> {
            JSONObject o = order(r.p("id"));
            return o == null ? new JSONObject() : invoice(o);
        });
        m.put("getordermains.php", r -> {
            JSONObject u = db().user(r.uid());
            int all = 0, proc = 0, cancel = 0, done = 0, back = 0;
            for (JSONObject o : db().where("orders", "uid", r.uid())) {
                String s = o.optString("stat_code");
                all++;
                if (IN_PROCESS.contains(s)) proc++;
                if (s.equals("10")) cancel++;
                if (s.equals("9")) done++;
                if (s.equals("11")) back++;
            }
            return new JSONObject().put("amadeSaziSefaresh", "" + proc).put("allOrders", "" + all).put("laghv", "" + cancel)
                    .put("tahvilshode", "" + done).put("marjue", "" + back)
                    .put("name", u == null ? "" : "<b>" + db().fullName(u) + "</b><br>" + u.optString("mobile"));
        });
        m.put("getorderdetails.php", Orders::details);
        m.put("getaddcheckimages.php", r -> {
            JSONObject o = order(r.p("rahgiri"));
            if (o == null || !o.optString("uid").equals(r.uid())) return "@@سفارش پیدا نشد";
            int n = r.i("numImages");
            if (n <= 0) return "@@حداقل یک تصویر چک انتخاب کنید";
            JSONArray files = new JSONArray();
            for (int i = 0; i < n; i++) {
                String f = "cheque_" + o.optString("rahgiri") + "_" + i + ".jpg";
                if (!Images.store(f, r.p("img" + i))) return "err";
                files.put(f);
            }
            o.put("checkImages", files);
            return "ok";
        });
        m.put("getorders.php", Orders::list);
        m.put("gettakmilinfo.php", r -> {
            JSONObject s = Catalog.shop(r.p("shopId")), u = db().user(r.uid());
            JSONArray times = new JSONArray(), pays = new JSONArray();
            JSONArray t = db().d.optJSONArray("deliveryTimes");
            for (int i = 0; t != null && i < t.length(); i++) times.put(new JSONObject().put("id", String.valueOf(i + 1)).put("name", t.optString(i)));
            for (JSONObject p : db().list("payTypes")) if (u != null || !p.optString("id").equals("kif")) pays.put(p);
            return new JSONObject().put("times", times).put("payments", pays).put("kif", u == null ? "0" : String.valueOf(u.optLong("kif")))
                    .put("peykprice", s == null ? "0" : String.valueOf(s.optLong("peyk_price"))).put("packing_price", s == null ? "0" : String.valueOf(s.optLong("packing_price")))
                    .put("free_above", s == null ? "0" : s.optString("free_above")).put("minimum_order_amount", s == null ? "0" : s.optString("minimum_order_amount"));
        });
        m.put("kifpul.php", Orders::walletPayPage);
        m.put("payorder.php", Orders::orderPayPage);
        m.put("paystatus.php", r -> {
            JSONObject p = db().find("payments", "ref", r.p("ref"));
            if (p == null) return new JSONObject().put("ref", r.p("ref")).put("paid", 0).put("result", "false");
            String res = result(p);
            return new JSONObject().put("ref", p.optString("ref")).put("type", p.optString("type")).put("amount", p.optString("amount"))
                    .put("rahgiri", p.optString("rahgiri")).put("paid", p.optInt("paid")).put("result", res).put("link", BackendServer.returnLink + res);
        });
        m.put("admin/printdata.php", r -> {
            JSONObject o = order(r.p("codRah").isEmpty() ? r.p("id") : r.p("codRah"));
            return Resp.html(o == null ? "<p>سفارشی با این کد پیدا نشد.</p>" : invoiceHtml(o));
        });
        m.put("admin/peykposition.php", r -> {
            JSONObject o = order(r.p("codeRahgiri2"));
            if (o == null) return Resp.html("<p>سفارشی با این کد پیدا نشد.</p>");
            String body = "<h3>موقعیت پیک سفارش " + o.optString("rahgiri") + "</h3><p>وضعیت: " + stateName(o) + "</p>";
            body += o.optString("peykLat").isEmpty() ? "<p>هنوز پیکی به این سفارش اختصاص داده نشده است.</p>"
                    : "<p>پیک در موقعیت " + o.optString("peykLat") + " , " + o.optString("peykLon") + " است.</p>";
            return Resp.html(body);
        });
    }

    // ------------------------------------------------------------------ helpers
    /** The order by its tracking code; "<code>asli" looks it up by the main tracking code. */
    static JSONObject order(String code) {
        if (code.endsWith("asli")) { String c = code.substring(0, code.length() - 4); return db().find("orders", "main_rahgiri", c) != null ? db().find("orders", "main_rahgiri", c) : db().find("orders", "rahgiri", c); }
        return db().find("orders", "rahgiri", code);
    }

    static long itemsSum(JSONObject o) {
        long s = 0;
        for (JSONObject i : Store.objs(o.optJSONArray("items"))) s += Math.round(i.optDouble("tedad") * i.optLong("tak"));
        return s;
    }

    static long total(JSONObject o) { return itemsSum(o) + o.optLong("peykprice") + o.optLong("packing_price") - o.optLong("off"); }

    static String stateName(JSONObject o) { return db().d.optJSONObject("orderStates").optString(o.optString("stat_code")); }

    static String payName(JSONObject o) {
        for (JSONObject p : db().list("payTypes")) if (p.optString("id").equals(o.optString("payType"))) return p.optString("name");
        return "";
    }

    static String qty(double d) { return d == Math.floor(d) ? String.valueOf((long) d) : String.valueOf(d); }

    static JSONObject shopOf(JSONObject o) { return Catalog.shop(o.optString("shop")); }

    // ------------------------------------------------------------------ cart and submission
    static Object checkStock(Req r) throws JSONException {
        for (String id : r.p("products").split("#")) {
            if (id.trim().isEmpty()) continue;
            JSONObject p = Catalog.product(id.trim());
            double count = Store.dbl(r.p("countProd" + id.trim()));
            int id0 = Store.num(id);
            if (p == null) return new JSONObject().put("stat", "یکی از کالاهای سبد دیگر موجود نیست").put("id", id0).put("num", 0);
            if (!Catalog.open(Catalog.shop(p.optString("admins_id"))))
                return new JSONObject().put("stat", "فروشنده «" + p.optString("name") + "» در حال حاضر سفارش نمی‌پذیرد").put("id", id0).put("num", 0);
            int num = p.optInt("num"), max = p.optInt("maxCount");
            if (num <= 0) return new JSONObject().put("stat", "«" + p.optString("name") + "» موجود نیست و از سبد حذف شد").put("id", id0).put("num", 0);
            if (count > num) return new JSONObject().put("stat", "از «" + p.optString("name") + "» فقط " + num + " " + p.optString("vahed") + " موجود است").put("id", id0).put("num", num);
            if (max > 0 && count > max) return new JSONObject().put("stat", "حداکثر تعداد سفارش «" + p.optString("name") + "» " + max + " است").put("id", id0).put("num", max);
        }
        return "ok";
    }

    static Object submit(Req r) throws JSONException {
        String uid = r.uid();
        JSONObject u = null;
        if (!uid.equals("0")) {
            u = db().auth(uid, r.p("p").isEmpty() ? r.p("pass") : r.p("p"));
            if (u == null) return "@@برای ثبت سفارش دوباره وارد حساب کاربری شوید";
        }
        JSONArray items = new JSONArray();
        String shopId = r.p("shopId");
        List<JSONObject> touched = new ArrayList<>();
        for (String id : r.p("products").split("#")) {
            if (id.trim().isEmpty()) continue;
            JSONObject p = Catalog.product(id.trim());
            double count = Store.dbl(r.p("countProd" + id.trim()));
            if (p == null || count <= 0) return "@@یکی از کالاهای سبد معتبر نیست";
            if (shopId.isEmpty() || shopId.equals("0")) shopId = p.optString("admins_id");
            if (!p.optString("admins_id").equals(shopId)) continue;    // other shops' rows are ordered separately
            if (p.optLong("price") <= 0 || p.optInt("disBuyBt", 1) == 0) return "@@«" + p.optString("name") + "» قابل خرید اینترنتی نیست";
            if (p.optInt("num") <= 0) return "@@«" + p.optString("name") + "» موجود نیست";
            if (count > p.optInt("num")) return "@@از «" + p.optString("name") + "» فقط " + p.optInt("num") + " " + p.optString("vahed") + " موجود است";
            long tak = p.optInt("omde_num") > 0 && count >= p.optInt("omde_num") ? p.optLong("omde_price") : p.optLong("price");
            items.put(new JSONObject().put("pid", p.optString("id")).put("onvan", p.optString("name")).put("tedad", count).put("tak", tak)
                    .put("img", p.optString("img")).put("params", r.p("params" + id.trim())));
            touched.add(p);
        }
        if (items.length() == 0) return "@@سبد خرید شما خالی است";
        JSONObject s = Catalog.shop(shopId);
        if (!Catalog.open(s)) return "@@فروشگاه در حال حاضر سفارش نمی‌پذیرد";
        JSONObject o = new JSONObject().put("items", items);
        long sum = itemsSum(o), min = Store.lnum(s.optString("minimum_order_amount")), free = Store.lnum(s.optString("free_above"));
        if (sum < min) return "@@حداقل مبلغ سفارش " + Store.money(min) + " تومان است";
        String name = r.p("name"), mobile = r.p("mobile"), address = r.p("address");
        JSONObject ad = db().find("addresses", "id", r.p("addressId"));
        if (u != null && ad != null && ad.optString("uid").equals(uid)) { name = ad.optString("name"); address = ad.optString("address"); mobile = ad.optString("tel"); }
        else if (u != null) {   // no saved address chosen: the typed one, else the profile's
            if (name.isEmpty()) name = db().fullName(u);
            if (mobile.isEmpty()) mobile = u.optString("mobile");
            if (address.isEmpty()) address = u.optString("adres");
        }
        if (address.length() < 5) return "@@آدرس تحویل را انتخاب یا وارد کنید";
        if (!mobile.matches("0\\d{10}")) return "@@شماره تماس معتبر نیست";
        String pay = r.p("payType").isEmpty() ? "cash" : r.p("payType");
        if (db().find("payTypes", "id", pay) == null) return "@@روش پرداخت معتبر نیست";
        o.put("peykprice", free > 0 && sum >= free ? 0 : s.optLong("peyk_price")).put("packing_price", s.optLong("packing_price")).put("off", 0);
        long total = total(o);
        if (pay.equals("kif") && (u == null || u.optLong("kif") - Account.pendingWithdrawals(u) < total)) return "@@موجودی کیف پول شما برای این سفارش کافی نیست";
        String code = db().nextId("orders", "rahgiri");
        o.put("rahgiri", code).put("main_rahgiri", code).put("uid", uid).put("shop", shopId).put("dates", Store.now())
                .put("date_tahvil", r.p("zaman")).put("payType", pay).put("paid", 0).put("stat_code", pay.equals("online") ? "30" : "1")
                .put("address", address).put("name", name).put("mobile", mobile).put("lat", r.p("lat")).put("lon", r.p("lon"))
                .put("tozihat", r.p("tozihat")).put("replacement", r.p("replacement")).put("delivered", "0").put("doneNazarSanji", "0");
        for (JSONObject p : touched) {
            double c = 0;
            for (JSONObject i : Store.objs(items)) if (i.optString("pid").equals(p.optString("id"))) c = i.optDouble("tedad");
            p.put("num", Math.max(0, p.optInt("num") - (int) Math.ceil(c))).put("sales", p.optInt("sales") + (int) Math.ceil(c));
        }
        db().add("orders", o);
        if (pay.equals("kif")) { db().wallet(u, -total, "پرداخت سفارش " + code); o.put("paid", 1); }
        if (!pay.equals("online")) settle(o);
        String msg = "سفارش شما با کد پیگیری " + code + " ثبت شد.##nمبلغ سفارش: " + Store.money(total) + " تومان"
                + (pay.equals("online") ? "##nبرای تکمیل سفارش، مبلغ را از درگاه بانک پرداخت کنید." : "##nاز خرید شما سپاسگزاریم.");
        return "ma" + code + "ma--" + msg;
    }

    /** Club points and the referrer's commission for a placed (or paid) order. */
    static void settle(JSONObject o) throws JSONException {
        JSONObject u = db().user(o.optString("uid"));
        if (u == null) return;
        long sum = itemsSum(o);
        if (sum >= 10000) db().points(u, sum / 10000, "خرید سفارش " + o.optString("rahgiri"));
        JSONObject ref = Account.referrer(u.optString("moaref"));
        if (ref != null && sum * 5 / 100 > 0) {
            long c = sum * 5 / 100;
            db().wallet(ref, c, "پورسانت معرفی " + db().fullName(u));
            db().add("referrals", new JSONObject().put("id", db().nextId("referrals")).put("uid", ref.optString("id")).put("from", u.optString("id"))
                    .put("name", db().fullName(u)).put("babate", "پورسانت سفارش " + o.optString("rahgiri")).put("mablagh", String.valueOf(c)).put("dates", Store.today()));
        }
    }

    static Object feedback(Req r) throws JSONException {
        JSONObject o = order(r.p("order_codeRahgiri"));
        if (o == null || !o.optString("uid").equals(r.uid()) || r.p("nazareman").trim().length() < 5) return "err";
        db().add("feedback", new JSONObject().put("id", db().nextId("feedback")).put("uid", r.uid()).put("rahgiri", o.optString("rahgiri"))
                .put("zaf", Store.arr(List.of(r.p("checked").split("@")))).put("ghovat", Store.arr(List.of(r.p("checkedGhovat").split("@"))))
                .put("emoji", r.p("emoji")).put("text", r.p("nazareman")).put("dates", Store.now()));
        o.put("doneNazarSanji", "1");
        return "ok";
    }

    static Object updateStatus(Req r) throws JSONException {
        if (db().auth(r.uid(), r.p("pass")) == null) return "@@رمز عبور معتبر نیست";
        JSONObject o = order(r.p("RahgigiCode"));
        if (o == null || !o.optString("uid").equals(r.uid())) return "@@سفارش پیدا نشد";
        if (!r.p("statusID").equals("10")) return "@@این تغییر وضعیت مجاز نیست";
        if (!CANCELABLE.contains(o.optString("stat_code"))) return "@@این سفارش دیگر قابل لغو نیست";
        o.put("stat_code", "10");
        for (JSONObject i : Store.objs(o.optJSONArray("items"))) {
            JSONObject p = Catalog.product(i.optString("pid"));
            if (p != null) p.put("num", p.optInt("num") + (int) Math.ceil(i.optDouble("tedad")));
        }
        if (o.optInt("paid") == 1) { o.put("paid", 0); db().wallet(db().user(r.uid()), total(o), "بازگشت وجه سفارش لغو شده " + o.optString("rahgiri")); }
        return "ok";
    }

    // ------------------------------------------------------------------ lists, details, invoices
    static JSONObject orderJson(JSONObject o) throws JSONException {
        StringBuilder names = new StringBuilder();
        double n = 0;
        for (JSONObject i : Store.objs(o.optJSONArray("items"))) {
            names.append(names.length() > 0 ? "، " : "").append(i.optString("onvan")).append(" × ").append(qty(i.optDouble("tedad")));
            n += i.optDouble("tedad");
        }
        String st = o.optString("stat_code");
        JSONObject s = shopOf(o);
        return new JSONObject().put("orders", names.toString()).put("price", String.valueOf(total(o))).put("sellerName", s == null ? "" : s.optString("name"))
                .put("downloadFile", o.optString("downloadFile", "[]")).put("stat", stateName(o)).put("dates", o.optString("dates")).put("rahgiri", o.optString("rahgiri"))
                .put("main_rahgiri", o.optString("main_rahgiri", o.optString("rahgiri"))).put("paymentName", payName(o)).put("stat_code", st)
                .put("delivered", o.optString("delivered", "0")).put("paymentID", o.optInt("paid") == 1 ? (o.optString("payType").equals("online") ? "2" : "1") : "0")
                .put("num", qty(n)).put("displayPayOnline", st.equals("30") && o.optString("payType").equals("online") ? 1 : 0)
                .put("ordes", invoiceItems(o).toString()).put("OrderBody", "").put("OrderContent", "")
                .put("displayPeykOnMap", st.equals("4") && !o.optString("peykLat").isEmpty() ? "1" : "0")
                .put("doneNazarSanji", o.optString("doneNazarSanji", "0")).put("canLaghvOrder", CANCELABLE.contains(st) ? 1 : 0);
    }

    static Object list(Req r) throws JSONException {
        String stat = r.p("stat");
        List<JSONObject> l = db().where("orders", o -> {
            String s = o.optString("stat_code");
            if (!o.optString("uid").equals(r.uid())) return false;
            if (stat.isEmpty() || stat.equals("999")) return true;
            if (stat.equals("waitingPayment")) return s.equals("30");
            if (stat.equals("3")) return IN_PROCESS.contains(s);
            return s.equals(stat);
        });
        Collections.reverse(l);
        JSONArray a = new JSONArray();
        for (JSONObject o : Store.page(l, r.page(), Catalog.PAGE)) a.put(orderJson(o));
        return new JSONObject().put("contacts", a);
    }

    static Object details(Req r) throws JSONException {
        JSONObject o = order(r.p("id"));
        JSONArray items = new JSONArray(), states = new JSONArray();
        if (o == null) return new JSONObject().put("OrderDetailsItems", items).put("states", states).put("total_pay_price", "0").put("stat", "");
        for (JSONObject i : Store.objs(o.optJSONArray("items")))
            items.put(new JSONObject().put("id", i.optString("pid")).put("onvan", i.optString("onvan")).put("img", i.optString("img"))
                    .put("tedad", qty(i.optDouble("tedad"))).put("price1", String.valueOf(i.optLong("tak")))
                    .put("price2", String.valueOf(Math.round(i.optDouble("tedad") * i.optLong("tak")))));
        String st = o.optString("stat_code");
        int reached = STEPS.indexOf(st);
        boolean stopped = st.equals("10") || st.equals("11");
        for (int i = 0; i < STEPS.size(); i++)
            states.put(new JSONObject().put("name", db().d.optJSONObject("orderStates").optString(STEPS.get(i))).put("stat", (stopped ? i == 0 : i <= reached) ? 1 : 0));
        if (stopped) states.put(new JSONObject().put("name", stateName(o)).put("stat", 1));
        return new JSONObject().put("OrderDetailsItems", items).put("states", states).put("total_pay_price", String.valueOf(total(o))).put("stat", stateName(o));
    }

    static JSONArray invoiceItems(JSONObject o) throws JSONException {
        JSONArray a = new JSONArray();
        for (JSONObject i : Store.objs(o.optJSONArray("items")))
            a.put(new JSONObject().put("onvan", i.optString("onvan")).put("tedad", qty(i.optDouble("tedad"))).put("tak", String.valueOf(i.optLong("tak")))
                    .put("kol", String.valueOf(Math.round(i.optDouble("tedad") * i.optLong("tak")))).put("img", "Opitures/" + i.optString("img")));
        return a;
    }

    static JSONObject invoice(JSONObject o) throws JSONException {
        JSONObject s = shopOf(o);
        JSONArray items = invoiceItems(o);
        long withoutOff = itemsSum(o) + o.optLong("peykprice") + o.optLong("packing_price");
        return new JSONObject().put("adminName", s == null ? "" : s.optString("name")).put("rahgiri", o.optString("rahgiri"))
                .put("date_tahvil", o.optString("date_tahvil")).put("dates", o.optString("dates")).put("address", o.optString("address"))
                .put("mobile", o.optString("mobile")).put("tax", "").put("ordes", items)
                .put("payment", payName(o) + (o.optInt("paid") == 1 ? " (پرداخت شده)" : " (پرداخت نشده)"))
                .put("delivery", "پیک فروشگاه").put("tozihat", o.optString("tozihat")).put("count", String.valueOf(items.length()))
                .put("peykprice", String.valueOf(o.optLong("peykprice"))).put("packing_price", String.valueOf(o.optLong("packing_price")))
                .put("totalWithouOff", String.valueOf(withoutOff)).put("total", String.valueOf(total(o))).put("shoar", "علی‌بابا فود؛ خرید آسان، ارسال سریع");
    }

    static String invoiceHtml(JSONObject o) throws JSONException {
        JSONObject f = invoice(o);
        StringBuilder sb = new StringBuilder("<h3>فاکتور سفارش " + f.optString("rahgiri") + "</h3><p>فروشنده: " + f.optString("adminName")
                + "<br>تاریخ: " + f.optString("dates") + "<br>وضعیت: " + stateName(o) + "<br>آدرس: " + f.optString("address")
                + "</p><table border=\"1\" cellpadding=\"4\"><tr><th>کالا</th><th>تعداد</th><th>فی</th><th>جمع</th></tr>");
        for (JSONObject i : Store.objs(f.optJSONArray("ordes")))
            sb.append("<tr><td>").append(i.optString("onvan")).append("</td><td>").append(i.optString("tedad")).append("</td><td>")
                    .append(Store.money(Store.lnum(i.optString("tak")))).append("</td><td>").append(Store.money(Store.lnum(i.optString("kol")))).append("</td></tr>");
        return sb.append("</table><p>هزینه ارسال: ").append(Store.money(o.optLong("peykprice"))).append(" تومان<br>بسته‌بندی: ")
                .append(Store.money(o.optLong("packing_price"))).append(" تومان<br><b>مبلغ کل: ").append(Store.money(total(o)))
                .append(" تومان</b><br>").append(f.optString("payment")).append("</p>").toString();
    }

    // ------------------------------------------------------------------ payment stand-in
    static String result(JSONObject p) {
        boolean paid = p.optInt("paid") == 1;
        return p.optString("type").equals("wallet") ? (paid ? "-5" : "-6") : (paid ? p.optString("rahgiri") : "false");
    }

    static Resp payPage(JSONObject p, String what) {
        return Resp.html("<h3>درگاه پرداخت (نمونه)</h3><p>" + what + "</p><p>مبلغ: " + Store.money(Store.lnum(p.optString("amount")))
                + " تومان<br>شماره پیگیری پرداخت: <span id=\"ref\">" + p.optString("ref") + "</span><br>وضعیت: <b id=\"status\">"
                + (p.optInt("paid") == 1 ? "پرداخت شده" : "پرداخت نشده") + "</b></p><p>این درگاه نمونه است و پرداختی انجام نمی‌دهد.</p>"
                + "<p><a id=\"back\" href=\"" + BackendServer.returnLink + result(p) + "\">بازگشت به برنامه</a></p>");
    }

    static JSONObject newPayment(String type, String uid, long amount, String rahgiri) throws JSONException {
        String id = db().nextId("payments");
        return db().add("payments", new JSONObject().put("id", id).put("ref", (type.equals("wallet") ? "W" : "O") + (7000 + Long.parseLong(id)))
                .put("type", type).put("uid", uid).put("amount", String.valueOf(amount)).put("rahgiri", rahgiri).put("paid", 0).put("dates", Store.now()));
    }

    static Object walletPayPage(Req r) throws JSONException {
        JSONObject u = db().user(r.q("uid"));
        long amount = Store.lnum(r.q("p"));
        if (u == null) return Resp.html("<p>کاربر پیدا نشد؛ ابتدا وارد حساب کاربری شوید.</p>");
        if (amount < 1000) return Resp.html("<p>مبلغ وارد شده معتبر نیست.</p>");
        return payPage(newPayment("wallet", u.optString("id"), amount, ""), "شارژ کیف پول " + db().fullName(u));
    }

    static Object orderPayPage(Req r) throws JSONException {
        JSONObject o = order(r.p("rahgiri"));
        if (o == null || !o.optString("payType").equals("online")) return Resp.html("<p>سفارشی برای پرداخت پیدا نشد.</p>");
        if (o.optInt("paid") == 1) return Resp.html("<p>این سفارش قبلا پرداخت شده است.</p>");
        if (o.optString("stat_code").equals("10")) return Resp.html("<p>این سفارش لغو شده است.</p>");
        return payPage(newPayment("order", o.optString("uid"), total(o), o.optString("rahgiri")), "پرداخت سفارش " + o.optString("rahgiri"));
    }

    /** Applies a payment; only reachable from BackendServer.markPaid (a test's own call). */
    static boolean markPaid(String ref) throws JSONException {
        JSONObject p = db().find("payments", "ref", ref);
        if (p == null || p.optInt("paid") == 1) return false;
        if (p.optString("type").equals("wallet")) {
            JSONObject u = db().user(p.optString("uid"));
            if (u == null) return false;
            db().wallet(u, Store.lnum(p.optString("amount")), "شارژ کیف پول (پرداخت " + ref + ")");
        } else {
            JSONObject o = order(p.optString("rahgiri"));
            if (o == null || o.optInt("paid") == 1 || o.optString("stat_code").equals("10")) return false;
            o.put("paid", 1);
            if (o.optString("stat_code").equals("30")) o.put("stat_code", "1");
            settle(o);
        }
        p.put("paid", 1);
        return true;
    }
}
