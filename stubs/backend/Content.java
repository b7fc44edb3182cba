/*
 * Stand-in for the app's PHP backend: support tickets, FAQ, blog (categories, posts, comments,
 * ratings), product questions and answers, shop comments, text pages, product specification
 * pages, and the shopping-list and courier request forms.
 */
package backend;

import backend.BackendServer.Handler;
import backend.BackendServer.Req;
import backend.BackendServer.Resp;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.*;

final class Content {
    static final int PAGE = 20;
    static final String NOT_ANSWERED = "پاسخ داده نشده", ANSWERED = "پاسخ داده شده";

    static Store db() { return BackendServer.db; }

    static void register(Map<String, Handler> m) {
        m.put("gettickets.php", r -> {
            List<JSONObject> l = db().where("tickets", "uid", r.uid());
            Collections.reverse(l);
            JSONArray a = new JSONArray();
            for (JSONObject t : Store.page(l, r.page(), PAGE))
                a.put(new JSONObject().put("id", t.optString("id")).put("onvan", t.optString("onvan")).put("dates", t.optString("dates"))
                        .put("residegi", t.optInt("answered") == 1 ? ANSWERED : NOT_ANSWERED));
            return new JSONObject().put("TicketsItems", a);
        });
        m.put("newticket.php", r -> {
            JSONObject u = db().user(r.uid());
            if (u == null) return "@@برای ارسال تیکت ابتدا وارد حساب کاربری شوید";
            if (r.p("title").length() < 3) return "@@عنوان تیکت را وارد کنید";
            if (r.p("tozih").trim().isEmpty()) return "@@متن تیکت را بنویسید";
            String id = db().nextId("tickets");
            db().add("tickets", new JSONObject().put("id", id).put("uid", u.optString("id")).put("onvan", r.p("title")).put("dates", Store.today()).put("answered", 0));
            message(id, r.p("tozih"), 0, "");
            return "ok";
        });
        m.put("getticketsdetails.php", r -> {
            JSONObject t = db().find("tickets", "id", r.p("id"));
            JSONArray a = new JSONArray();
            if (t == null) return new JSONObject().put("TicketsDetailsItems", a);
            t.put("seen", 1);
            List<JSONObject> l = db().where("ticketMessages", "ticket", t.optString("id"));
            Collections.reverse(l);
            for (JSONObject x : Store.page(l, r.page(), PAGE))
                a.put(new JSONObject().put("id", x.optString("id")).put("msg", x.optString("msg")).put("dates", x.optString("dates"))
                        .put("from_admin", x.optInt("from_admin")).put("img", x.optString("img")));
            return new JSONObject().put("TicketsDetailsItems", a);
        });
        m.put("sendmsgticket.php", r -> {
            JSONObject t = db().find("tickets", "id", r.p("rowid"));
            if (t == null || !t.optString("uid").equals(r.uid())) return "@@تیکت پیدا نشد";
            String img = "";
            if (r.p("img").length() > 20) {
                img = "ticket_" + t.optString("id") + "_" + db().nextId("ticketMessages") + ".jpg";
                if (!Images.store(img, r.p("img"))) return "@@تصویر ارسالی معتبر نیست";
            } else if (r.p("commentTxt").trim().isEmpty()) return "@@متن پیام را بنویسید";
            message(t.optString("id"), r.p("commentTxt"), 0, img);
            t.put("answered", 0).put("seen", 1);
            return img.isEmpty() ? "ok" : "img:" + img;
        });
        m.put("faq.php", r -> {
            JSONArray a = new JSONArray();
            for (JSONObject f : db().list("faq")) a.put(f);
            return new JSONObject().put("FaqActItems", a);
        });
        m.put("getblogcats.php", r -> {
            JSONArray cats = new JSONArray(), g = new JSONArray();
            for (JSONObject c : db().list("blogCats")) cats.put(c);
            int w = r.i("w") > 0 ? r.i("w") : 1080;
            for (JSONObject s : db().list("blogSlider"))
                g.put(new JSONObject().put("img", s.optString("img")).put("link", s.optString("link")).put("link_type", s.optString("link_type"))
                        .put("id", s.optString("id")).put("h", String.valueOf(Math.round(w * s.optDouble("ratio", 0.4)))));
            return new JSONObject().put("cats", cats).put("gallery", g);
        });
        m.put("getblog.php", r -> {
            List<JSONObject> l = db().where("posts", "cat", r.p("id"));
            Collections.reverse(l);
            JSONArray a = new JSONArray();
            for (JSONObject p : Store.page(l, r.page(), PAGE)) a.put(postJson(p));
            return new JSONObject().put("contacts", a);
        });
        m.put("getblogdetails.php", r -> {
            JSONObject p = db().find("posts", "id", r.p("id"));
            return p == null ? "<p>مطلب پیدا نشد</p>" : Store.abs(p.optString("body"), r.base);
        });
        m.put("getblogcomments.php", r -> {
            JSONObject p = db().find("posts", "id", r.p("id"));
            JSONArray a = new JSONArray();
            for (JSONObject c : db().where("blogComments", "post", r.p("id")))
                a.put(new JSONObject().put("name", c.optString("name")).put("dates", c.optString("dates")).put("msg", c.optString("msg")));
            return new JSONObject().put("comments", a).put("img", p == null ? "" : p.optString("img")).put("name", p == null ? "" : p.optString("onvan"));
        });
        m.put("sendmsgcomments.php", r -> {
            JSONObject u = db().user(r.uid()), p = db().find("posts", "id", r.p("rowid"));
            if (u == null) return "@@برای ارسال نظر ابتدا وارد حساب کاربری شوید";
            if (p == null) return "@@مطلب پیدا نشد";
            if (r.p("commentTxt").trim().isEmpty()) return "@@متن نظر را بنویسید";
            db().add("blogComments", new JSONObject().put("id", db().nextId("blogComments")).put("post", p.optString("id")).put("uid", u.optString("id"))
                    .put("name", db().fullName(u)).put("dates", Store.today()).put("msg", r.p("commentTxt").trim()));
            return "ok";
        });
        m.put("distut.php", r -> {
            JSONObject p = db().find("posts", "id", r.p("rowid"));
            double rate = Store.dbl(r.p("selecteEmtiz"));
            if (p == null || db().user(r.uid()) == null || rate < 1 || rate > 5) return "err";
            db().removeWhere("postRates", x -> x.optString("post").equals(p.optString("id")) && x.optString("uid").equals(r.uid()));
            db().add("postRates", new JSONObject().put("post", p.optString("id")).put("uid", r.uid()).put("rate", rate));
            return "ok";
        });
        m.put("getquestionanswer.php", r -> {
            if (!r.post()) {
                JSONArray a = new JSONArray();
                for (JSONObject q : Store.page(db().where("questions", "pid", r.p("pid")), r.page(), PAGE)) {
                    JSONArray ans = new JSONArray();
                    for (JSONObject x : Store.objs(q.optJSONArray("answers")))
                        ans.put(new JSONObject().put("id", x.optString("id")).put("msg", x.optString("msg")).put("name", x.optString("name")));
                    a.put(new JSONObject().put("id", q.optString("id")).put("msg", q.optString("msg")).put("pid", q.optString("pid")).put("answers", ans));
                }
                return new JSONObject().put("list", a);
            }
            JSONObject u = db().user(r.uid());
            String msg = r.p("msg").trim(), qid = r.p("question_id");
            if (u == null || msg.length() < 10 || !r.p("what").equals("QA")) return "err";
            String id = db().nextId("questions");
            if (qid.isEmpty() || qid.equals("0")) {
                if (Catalog.product(r.p("pid")) == null) return "err";
                db().add("questions", new JSONObject().put("id", id).put("pid", r.p("pid")).put("uid", u.optString("id")).put("msg", msg).put("answers", new JSONArray()));
            } else {
                JSONObject q = db().find("questions", "id", qid);
                if (q == null) return "err";
                q.optJSONArray("answers").put(new JSONObject().put("id", id).put("uid", u.optString("id")).put("name", db().fullName(u)).put("msg", msg));
            }
            return "ok";
        });
        m.put("getcomments.php", r -> {
            List<JSONObject> l = db().where("shopComments", "shop", r.p("id"));
            Collections.reverse(l);
            JSONArray a = new JSONArray();
            for (JSONObject c : Store.page(l, r.page(), PAGE))
                a.put(new JSONObject().put("id", c.optString("id")).put("name", c.optString("name")).put("dates", c.optString("dates")).put("msg", c.optString("msg")));
            return new JSONObject().put("comments", a);
        });
        m.put("sendcomment.php", r -> {
            JSONObject u = db().user(r.uid()), s = Catalog.shop(r.p("id"));
            if (u == null) return "@@برای ارسال نظر ابتدا وارد حساب کاربری شوید";
            if (s == null) return "@@فروشگاه پیدا نشد";
            if (r.p("msg").trim().length() < 3) return "@@متن نظر خیلی کوتاه است";
            db().add("shopComments", new JSONObject().put("id", db().nextId("shopComments")).put("shop", s.optString("id")).put("uid", u.optString("id"))
                    .put("name", db().fullName(u)).put("dates", Store.today()).put("msg", r.p("msg").trim()));
            return "ok";
        });
        m.put("getpage.php", r -> {
            String t = db().d.optJSONObject("pages").optString(r.p("name"));
            String html = t.isEmpty() ? "<p>صفحه پیدا نشد</p>" : Store.abs(t, r.base);   // a fragment: PageTextView shows it with Html.fromHtml
            return new Resp("text/html; charset=utf-8", html.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        });
        m.put("products_extflds.php", r -> {
            JSONObject p = Catalog.product(r.p("pidd"));
            if (p == null) return Resp.html("<p>کالا پیدا نشد</p>");
            StringBuilder sb = new StringBuilder("<h3>" + p.optString("name") + "</h3><table border=\"1\" cellpadding=\"6\" width=\"100%\">");
            JSONObject b = db().find("filterOptions", "id", p.optString("brand"));
            if (b != null) sb.append("<tr><th>برند</th><td>").append(b.optString("name")).append("</td></tr>");
            JSONArray f = p.optJSONArray("fields");
            for (int i = 0; f != null && i < f.length(); i++)
                sb.append("<tr><th>").append(f.optJSONArray(i).optString(0)).append("</th><td>").append(f.optJSONArray(i).optString(1)).append("</td></tr>");
            return Resp.html(sb.append("<tr><th>واحد</th><td>").append(p.optString("vahed")).append("</td></tr></table><p>")
                    .append(p.optString("tozih")).append("</p>").toString());
        });
        m.put("listkharid.php", r -> form(r, "listRequests", "text", "متن فهرست خرید را بنویسید"));
        m.put("peykreq.php", r -> {
            if (r.p("mabda").length() < 5 || r.p("maghsad").length() < 5) return "@@آدرس مبدا و مقصد را کامل وارد کنید";
            return form(r, "peykRequests", "tozihat", null);
        });
    }

    static void message(String ticket, String msg, int fromAdmin, String img) throws JSONException {
        db().add("ticketMessages", new JSONObject().put("id", db().nextId("ticketMessages")).put("ticket", ticket).put("msg", msg)
                .put("dates", Store.now()).put("from_admin", fromAdmin).put("img", img));
    }

    /** The blog post row (AppUtils.parseBlogPosts): rate = rounded average rating, num_rate = comments. */
    static JSONObject postJson(JSONObject p) throws JSONException {
        double sum = 0; int n = 0;
        for (JSONObject x : db().where("postRates", "post", p.optString("id"))) { sum += x.optDouble("rate"); n++; }
        return new JSONObject().put("id", p.optString("id")).put("onvan", p.optString("onvan")).put("img", p.optString("img"))
                .put("rate", n == 0 ? 0 : (int) Math.round(sum / n)).put("num_rate", String.valueOf(db().where("blogComments", "post", p.optString("id")).size()))
                .put("date", p.optString("date"));
    }

    static Object blogPage(Req r, String id) {
        JSONObject p = db().find("posts", "id", id);
        if (p == null) return Resp.html("<p>مطلب پیدا نشد</p>");
        return Resp.html("<h2>" + p.optString("onvan") + "</h2><p>" + p.optString("date") + "</p><img width=\"100%\" src=\"" + r.base
                + "NewsPictures/" + p.optString("img") + "\" />" + Store.abs(p.optString("body"), r.base));
    }

    /** A plain request form: name and an 11-digit phone are required, plus the named text field. */
    static Object form(Req r, String arr, String textKey, String textMissing) throws JSONException {
        JSONObject u = db().user(r.uid());
        String name = r.p("name").isEmpty() && u != null ? db().fullName(u) : r.p("name");
        String tel = r.p("tel").isEmpty() && u != null ? u.optString("mobile") : r.p("tel");
        if (name.length() < 2) return "@@نام خود را وارد کنید";
        if (!tel.matches("0\\d{10}")) return "@@شماره تماس معتبر نیست";
        if (textMissing != null && r.p(textKey).trim().length() < 3) return "@@" + textMissing;
        JSONObject o = new JSONObject().put("id", db().nextId(arr)).put("uid", r.uid()).put("name", name).put("tel", tel).put("dates", Store.now());
        for (Map.Entry<String, String> e : r.body.entrySet()) if (!o.has(e.getKey())) o.put(e.getKey(), e.getValue());
        db().add(arr, o);
        return "ok";
    }
}
