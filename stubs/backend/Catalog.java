/*
 * Stand-in for the app's PHP backend: catalogue (categories, product lists, search, product
 * details, alerts), shops (lists, map, likes, favourites, cities, seller sign-up) and the home page.
 */
package backend;

import backend.BackendServer.Handler;
import backend.BackendServer.Req;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.*;
import java.util.stream.Collectors;

final class Catalog {
    static final int PAGE = 20;

    static Store db() { return BackendServer.db; }

    static void register(Map<String, Handler> m) {
        m.put("getallcats.php", Catalog::allCats);
        m.put("getallcatssubcats.php", Catalog::allCatsSubcats);
        m.put("getcatprods.php", Catalog::catProds);
        m.put("getprodcuts.php", Catalog::products);
        m.put("getproductstezol.php", Catalog::searchTezol);
        m.put("getsearchmarketplace.php", Catalog::searchMarket);
        m.put("getprodimages.php", Catalog::prodImages);
        m.put("getproductdetails.php", Catalog::productDetails);
        m.put("getadmincontactinfo.php", r -> {
            JSONObject s = shop(r.p("adminId"));
            return s == null ? new JSONObject().put("info", "").put("tel", "")
                    : new JSONObject().put("info", s.optString("name") + " - " + s.optString("address")).put("tel", s.optString("tel"));
        });
        m.put("getalerter.php", Catalog::alerter);
        m.put("getprodnamefix.php", r -> "ok");
        m.put("kala_req.php", r -> {
            if (!r.p("tels").matches("09\\d{9}") || r.p("tozihat").length() < 2 || r.p("name").length() < 2) return "err";
            db().add("kalaRequests", new JSONObject().put("id", db().nextId("kalaRequests")).put("name", r.p("name"))
                    .put("tels", r.p("tels")).put("tozihat", r.p("tozihat")).put("dates", Store.now()));
            return "ok";
        });
        m.put("sellers/getshops.php", Catalog::shops);
        m.put("getshopnames.php", r -> {
            JSONArray a = new JSONArray();
            for (String id : r.p("shopIdes").split("\\D+")) {
                JSONObject s = shop(id);
                if (s != null) a.put(new JSONObject().put("id", id).put("name", s.optString("name")).put("logo", s.optString("logo")).put("marz_free", freeText(s)));
            }
            return new JSONObject().put("shops", a);
        });
        m.put("getlikedislike.php", Catalog::likeDislike);
        m.put("getmarzpost.php", r -> {
            JSONObject s = shop(r.p("id"));
            if (s == null) return "فروشگاه پیدا نشد";
            return "HTML<b>" + s.optString("name") + "</b><br>" + s.optString("marz") + "<br>" + freeText(s)
                    + "<br>حداقل مبلغ سفارش: " + Store.money(Store.lnum(s.optString("minimum_order_amount"))) + " تومان";
        });
        m.put("dofav.php", r -> {
            String uid = r.uid(), id = r.p("id");
            if (db().user(uid) == null) return "err";
            boolean shops = r.p("shops").equals("true"), on = r.p("w").equals("true");
            String arr = shops ? "shopFavs" : "favs", key = shops ? "shop" : "pid";
            if (shops ? shop(id) == null : product(id) == null) return "err";
            db().removeWhere(arr, o -> o.optString("uid").equals(uid) && o.optString(key).equals(id));
            if (on) db().add(arr, new JSONObject().put("uid", uid).put(key, id));
            return "ok";
        });
        m.put("getfavs.php", r -> {
            String uid = r.uid();
            List<JSONObject> visits = db().where("visits", "uid", uid);
            Collections.reverse(visits);
            JSONArray last = new JSONArray(), shops = new JSONArray();
            for (JSONObject v : visits) { JSONObject p = product(v.optString("pid")); if (p != null && last.length() < PAGE) last.put(prod(p)); }
            for (JSONObject f : db().where("shopFavs", "uid", uid)) { JSONObject s = shop(f.optString("shop")); if (s != null) shops.put(shopJson(s, uid)); }
            return new JSONObject().put("lastVisited", last).put("contacts", shops);
        });
        m.put("getdeflocation.php", r -> db().d.optJSONObject("defLocation"));
        m.put("getshahrha.php", r -> {
            JSONArray a = new JSONArray();
            for (JSONObject c : db().list("cities")) a.put(new JSONObject().put("id", c.optString("id")).put("name", c.optString("name")).put("picname", c.optString("picname")));
            return new JSONObject().put("contacts", a);
        });
        m.put("getforushgahha.php", r -> {
            JSONArray a = new JSONArray(), g = new JSONArray();
            for (JSONObject s : db().where("shops", "cityId", r.p("id")))
                a.put(new JSONObject().put("id", s.optString("id")).put("forushgah_name", s.optString("name"))
                        .put("category_id", s.optString("catId")).put("picname_chandshahre", s.optString("logo")));
            JSONObject city = db().find("cities", "id", r.p("id"));
            JSONArray imgs = city == null ? new JSONArray() : city.optJSONArray("gallery");
            for (int i = 0; imgs != null && i < imgs.length(); i++) g.put(new JSONObject().put("img", imgs.optString(i)));
            return new JSONObject().put("contacts", a).put("gallery", g);
        });
        m.put("getmaincats.php", r -> {
            JSONArray a = new JSONArray();
            for (JSONObject c : children("0")) a.put(new JSONObject().put("id", c.optString("id")).put("name", c.optString("name")));
            return new JSONObject().put("contacts", a).put("sellerRules", db().d.optJSONObject("pages").optString("sellerRules"));
        });
        m.put("getsabtforushgah.php", r -> {
            if (r.p("namefamil").length() < 3 || r.p("name").length() < 2) return "@@نام و نام خانوادگی و نام فروشگاه را کامل وارد کنید";
            if (!r.p("tel").matches("0\\d{9,10}")) return "@@شماره تماس معتبر نیست";
            if (cat(r.p("catId")) == null) return "@@دسته بندی فروشگاه را انتخاب کنید";
            db().add("shopRequests", new JSONObject().put("id", db().nextId("shopRequests")).put("namefamil", r.p("namefamil"))
                    .put("name", r.p("name")).put("catId", r.p("catId")).put("noe", r.p("noe")).put("shahr", r.p("shahr"))
                    .put("address", r.p("address")).put("tel", r.p("tel")).put("lat", r.p("lat")).put("lon", r.p("lon"))
                    .put("tozihat", r.p("tozihat")).put("dates", Store.now()));
            return "ok";
        });
        m.put("gethomepage2.php", Catalog::home);
        m.put("getspecialoffers.php", r -> new JSONObject().put("contacts", offers(r.base)));
    }

    // ------------------------------------------------------------------ lookups and JSON shapes
    static JSONObject product(String id) { return db().find("products", "id", id); }
    static JSONObject shop(String id) { return db().find("shops", "id", id); }
    static JSONObject cat(String id) { return db().find("categories", "id", id); }
    static List<JSONObject> children(String id) { return db().where("categories", "parrent_id", id); }

    static Set<String> descendants(String id) {
        Set<String> s = new LinkedHashSet<>();
        Deque<String> todo = new ArrayDeque<>(List.of(id));
        while (!todo.isEmpty()) { String c = todo.pop(); if (s.add(c)) for (JSONObject ch : children(c)) todo.push(ch.optString("id")); }
        return s;
    }

    static JSONObject root(JSONObject c) {
        for (int i = 0; c != null && !c.optString("parrent_id", "0").equals("0") && i < 10; i++) c = cat(c.optString("parrent_id"));
        return c;
    }

    static boolean open(JSONObject s) { return s != null && s.optInt("active") == 1 && s.optInt("tatil") == 0; }

    /** The product object every product list of the app reads (AppUtils.parseItemDetails). */
    static JSONObject prod(JSONObject p) throws JSONException {
        long price = p.optLong("price"), price2 = p.optLong("price2");
        JSONObject s = shop(p.optString("admins_id"));
        return new JSONObject().put("id", p.optString("id")).put("name", p.optString("name")).put("title", p.optString("name"))
                .put("price", String.valueOf(price)).put("price2", price2 > price ? String.valueOf(price2) : "0")
                .put("img", p.optString("img")).put("thumb", p.optString("img")).put("num", String.valueOf(p.optInt("num")))
                .put("maxCount", p.optInt("maxCount")).put("min_order", p.optInt("min_order", 1))
                .put("sabad_zarib", p.optString("sabad_zarib", "1")).put("vazni", p.optInt("vazni"))
                .put("omde_price", p.optInt("omde_price")).put("omde_num", p.optInt("omde_num"))
                .put("disBuyBt", p.optInt("disBuyBt", 1)).put("buyBtTxt", p.optString("buyBtTxt"))
                .put("admins_id", p.optString("admins_id")).put("shopName", s == null ? "" : s.optString("name"))
                .put("isOpen", open(s) ? 1 : 0).put("cat", Store.num(p.optString("cat"))).put("eshtantiyum", p.optString("eshtantiyum"))
                .put("vahed", p.optString("vahed")).put("vije", String.valueOf(p.optInt("vije"))).put("tozih", p.optString("tozih"))
                .put("barcode", p.optString("barcode")).put("params", 0).put("reqPic", 0).put("majazi", "0");
    }

    static JSONArray prods(List<JSONObject> l) throws JSONException { JSONArray a = new JSONArray(); for (JSONObject p : l) a.put(prod(p)); return a; }

    static JSONObject catJson(JSONObject c) throws JSONException {
        boolean top = c.optString("parrent_id", "0").equals("0");
        return new JSONObject().put("id", c.optString("id")).put("name", c.optString("name")).put("img", c.optString("img"))
                .put("thumb", c.optString("img")).put("hsc", children(c.optString("id")).isEmpty() ? "0" : "1")
                .put("parrent_id", c.optString("parrent_id", "0")).put("parrent", c.optString("parrent_id", "0"))
                .put("disSellers", c.optInt("disSellers")).put("baner", c.optString("baner")).put("mainCat", top ? "1" : "0");
    }

    static JSONObject section(String title, String id, String header, String catId, List<JSONObject> ps) throws JSONException {
        return new JSONObject().put("title", title).put("id", id).put("header_image", header).put("catId", catId)
                .put("products", prods(ps.size() > PAGE ? ps.subList(0, PAGE) : ps));
    }

    static int likes(JSONObject s, String what) {
        int n = s.optInt(what.equals("like") ? "likes0" : "dislikes0");
        for (JSONObject v : db().where("votes", "shop", s.optString("id"))) if (v.optString("what").equals(what)) n++;
        return n;
    }

    static String freeText(JSONObject s) {
        long f = Store.lnum(s.optString("free_above"));
        return f > 0 ? "ارسال رایگان برای خرید بالای " + Store.money(f) + " تومان" : "";
    }

    static JSONObject shopJson(JSONObject s, String uid) throws JSONException {
        String id = s.optString("id");
        JSONObject o = new JSONObject();
        for (String k : new String[]{"id", "name", "logo", "address", "lat", "lon", "catId", "workFrom", "zaman_tahvil",
                "avrg_devlivery_time", "minimum_order_amount", "free_above", "about", "tozih", "more_info"}) o.put(k, s.optString(k));
        JSONObject c = cat(s.optString("catId"));
        return o.put("active", s.optInt("active")).put("tatil", s.optInt("tatil")).put("senf", s.optInt("senf"))
                .put("catName", c == null ? "" : c.optString("name")).put("likes", likes(s, "like")).put("dislike", likes(s, "disLike"))
                .put("num_comments", db().where("shopComments", "shop", id).size()).put("marz_free", freeText(s))
                .put("faved", db().where("shopFavs", f -> f.optString("uid").equals(uid) && f.optString("shop").equals(id)).isEmpty() ? 0 : 1);
    }

    /** Products limited to a city (cityId) or one shop (shopId / adminId); "0" or "" means no limit. */
    static List<JSONObject> scoped(Req r) {
        String city = r.p("cityId"), shopId = r.p("shopId").isEmpty() ? r.p("adminId") : r.p("shopId");
        return db().where("products", p -> {
            JSONObject s = shop(p.optString("admins_id"));
            if (!shopId.isEmpty() && !shopId.equals("0") && !p.optString("admins_id").equals(shopId)) return false;
            return city.isEmpty() || city.equals("0") || (s != null && s.optString("cityId").equals(city));
        });
    }

    static String norm(String s) {
        return s.replace('ي', 'ی').replace('ك', 'ک').replace('\u200c', ' ').replaceAll("\\s+", " ").trim().toLowerCase(Locale.ROOT);
    }

    static boolean matches(JSONObject p, String term) {
        JSONObject c = cat(p.optString("cat"));
        JSONObject b = db().find("filterOptions", "id", p.optString("brand"));
        String hay = norm(p.optString("name") + " " + (b == null ? "" : b.optString("name")) + " " + (c == null ? "" : c.optString("name")));
        for (String w : norm(term).split(" ")) if (!hay.contains(w)) return false;
        return true;
    }

    static void sort(List<JSONObject> l, String how) {
        String s = how.toLowerCase(Locale.ROOT);
        Comparator<JSONObject> byId = Comparator.comparingLong(p -> Store.lnum(p.optString("id")));
        Comparator<JSONObject> c;
        if (s.contains("new") || s.contains("jadid")) c = byId.reversed();
        else if (s.contains("cheap") || s.contains("arzan") || s.contains("asc") || s.contains("min"))   // unpriced products last
            c = Comparator.comparingLong(p -> p.optLong("price") > 0 ? p.optLong("price") : Long.MAX_VALUE);
        else if (s.contains("expens") || s.contains("geran") || s.contains("desc") || s.contains("max")) c = Comparator.comparingLong((JSONObject p) -> p.optLong("price")).reversed();
        else if (s.contains("sale") || s.contains("forush") || s.contains("popular") || s.contains("best")) c = Comparator.comparingInt((JSONObject p) -> p.optInt("sales")).reversed();
        else if (s.contains("takhfif") || s.contains("discount") || s.contains("off") || s.contains("vije"))
            c = Comparator.comparingDouble((JSONObject p) -> p.optLong("price2") > p.optLong("price") ? 1 - (double) p.optLong("price") / p.optLong("price2") : 0).reversed();
        else if (s.contains("visit") || s.contains("bazdid")) c = Comparator.comparingInt((JSONObject p) -> db().where("visits", "pid", p.optString("id")).size()).reversed();
        else if (s.contains("name") || s.contains("alpha")) c = Comparator.comparing((JSONObject p) -> p.optString("name"));
        else c = Comparator.comparingInt((JSONObject p) -> p.optInt("num") > 0 ? 0 : 1).thenComparing(byId);
        l.sort(c);
    }

    // ------------------------------------------------------------------ categories
    static Object allCats(Req r) throws JSONException {
        String parent = r.p("subcat").isEmpty() ? "0" : r.p("subcat");
        boolean scope = !(r.p("cityId").isEmpty() || r.p("cityId").equals("0")) || !(r.p("adminId").isEmpty() || r.p("adminId").equals("0"));
        Set<String> used = new HashSet<>();
        for (JSONObject p : scoped(r)) used.add(p.optString("cat"));
        JSONArray a = new JSONArray();
        for (JSONObject c : children(parent)) {
            if (scope && Collections.disjoint(descendants(c.optString("id")), used)) continue;
            a.put(catJson(c));
        }
        if (parent.equals("0")) a.put(db().d.optJSONObject("courierTile"));   // id "0": the app opens its courier request
        return new JSONObject().put("contacts", a);
    }

    static Object allCatsSubcats(Req r) throws JSONException {
        JSONArray a = new JSONArray();
        for (JSONObject c : children("0")) a.put(catJson(c));
        for (JSONObject c : db().list("categories")) if (!c.optString("parrent_id", "0").equals("0")) a.put(catJson(c));
        return new JSONObject().put("contacts", a);
    }

    static Object catProds(Req r) throws JSONException {
        JSONObject c = cat(r.p("id"));
        JSONArray cats = new JSONArray(), rows = new JSONArray();
        if (c == null) return new JSONObject().put("headerImage", "").put("cats", cats).put("rows", rows);
        List<JSONObject> all = scoped(r);
        for (JSONObject ch : children(c.optString("id"))) {
            cats.put(new JSONObject().put("id", ch.optString("id")).put("name", ch.optString("name"))
                    .put("hsc", children(ch.optString("id")).isEmpty() ? "0" : "1").put("img", ch.optString("img")));
            Set<String> ids = descendants(ch.optString("id"));
            List<JSONObject> ps = all.stream().filter(p -> ids.contains(p.optString("cat"))).collect(Collectors.toList());
            sort(ps, "");
            if (!ps.isEmpty()) rows.put(section(ch.optString("name"), ch.optString("id"), ch.optString("baner"), ch.optString("id"), ps));
        }
        JSONObject top = root(c);
        String head = c.optString("headerImage").isEmpty() && top != null ? top.optString("headerImage") : c.optString("headerImage");
        return new JSONObject().put("headerImage", head).put("cats", cats).put("rows", rows);
    }

    // ------------------------------------------------------------------ product lists and search
    static Object products(Req r) throws JSONException {
        String f = r.q("for"), uid = r.uid(), sortBy = r.q("sort"), id = r.q("id");
        List<JSONObject> ps = scoped(r);
        if (f.equals("like")) {
            Set<String> fav = db().where("favs", "uid", uid).stream().map(o -> o.optString("pid")).collect(Collectors.toSet());
            ps.removeIf(p -> !fav.contains(p.optString("id")));
        } else if (f.startsWith("search")) {
            String term = r.p("search");
            if (!term.isEmpty() && !term.equals("0")) {
                if (f.equals("search_brand")) ps.removeIf(p -> { JSONObject b = db().find("filterOptions", "id", p.optString("brand")); return b == null || !norm(b.optString("name")).contains(norm(term)); });
                else if (f.equals("search_cat")) ps.removeIf(p -> { JSONObject c = cat(p.optString("cat")); JSONObject t = root(c);
                    return !(c != null && norm(c.optString("name")).contains(norm(term))) && !(t != null && norm(t.optString("name")).contains(norm(term))); });
                else ps.removeIf(p -> !matches(p, term));
            }
        } else if (f.equals("brand")) {
            String b = r.q("brandId");
            ps.removeIf(p -> !p.optString("brand").equals(b));
        } else if (f.equals("vije") || f.equals("special")) ps.removeIf(p -> p.optInt("vije") != 1);
        else if (f.contains("takhfif") || f.contains("discount")) ps.removeIf(p -> p.optLong("price2") <= p.optLong("price"));
        else if (!id.isEmpty() && !id.equals("0")) {
            Set<String> ids = descendants(id);
            ps.removeIf(p -> !ids.contains(p.optString("cat")));
        }
        if (sortBy.isEmpty() && !f.equals("like") && !f.startsWith("search") && !f.equals("brand")) sortBy = f;
        // filter choices are offered for what the selector found, before the filters are applied
        Set<String> present = new HashSet<>();
        for (JSONObject p : ps) present.addAll(Store.strs(p.optJSONArray("options")));
        long from = Store.lnum(r.p("filter_priceFrom")), to = Store.lnum(r.p("filter_priceTo"));
        if (from > 0) ps.removeIf(p -> p.optLong("price") < from);
        if (to > 0) ps.removeIf(p -> p.optLong("price") > to);
        if (r.p("filters_mojud").equals("1")) ps.removeIf(p -> p.optInt("num") <= 0);
        Map<String, Set<String>> groups = new HashMap<>();
        for (String o : r.p("filters").split("\\D+")) {
            JSONObject opt = db().find("filterOptions", "id", o);
            if (opt != null && opt.optInt("parrent") != 0) groups.computeIfAbsent(String.valueOf(opt.optInt("parrent")), k -> new HashSet<>()).add(o);
        }
        for (Set<String> g : groups.values())
            ps.removeIf(p -> Collections.disjoint(g, Store.strs(p.optJSONArray("options"))));
        sort(ps, sortBy);
        int page = r.page();
        JSONObject out = new JSONObject().put("contacts", prods(Store.page(ps, page, PAGE)));
        // categories box, filter options and price steps
        JSONArray cats = new JSONArray(), options = new JSONArray(), prices = new JSONArray(), rows = new JSONArray();
        JSONObject c = cat(id), top = root(c);
        for (JSONObject t : top != null ? List.of(top) : children("0")) {
            cats.put(catJson(t));
            for (JSONObject ch : children(t.optString("id"))) cats.put(catJson(ch));
        }
        for (JSONObject o : db().list("filterOptions")) {
            boolean group = o.optInt("parrent") == 0;
            boolean used = group ? db().where("filterOptions", "parrent", o.optString("id")).stream().anyMatch(v -> present.contains(v.optString("id")))
                    : present.contains(o.optString("id"));
            if (used) options.put(new JSONObject().put("id", o.optString("id")).put("name", o.optString("name")).put("parrent", o.optInt("parrent")));
        }
        JSONArray steps = db().d.optJSONArray("priceSteps");
        for (int i = 0; steps != null && i < steps.length(); i++) prices.put(new JSONObject().put("price", steps.optString(i)));
        if (page == 0 && c != null && f.isEmpty()) {
            List<JSONObject> all = scoped(r);
            for (JSONObject ch : children(c.optString("id"))) {
                Set<String> ids = descendants(ch.optString("id"));
                List<JSONObject> sec = all.stream().filter(p -> ids.contains(p.optString("cat"))).collect(Collectors.toList());
                sort(sec, "sales");
                if (!sec.isEmpty()) rows.put(section(ch.optString("name"), ch.optString("id"), ch.optString("baner"), ch.optString("id"), sec));
            }
        }
        if (!f.equals("like")) out.put("cats", cats);   // the favourites list has no categories box
        return out.put("options", options).put("pricesFiilter", prices).put("rows", rows)
                .put("restuan", top != null ? top.optInt("restuan") : 0);
    }

    static List<JSONObject> search(Req r) {
        String term = r.p("search"), catId = r.p("catId");
        List<JSONObject> ps = scoped(r);
        if (!catId.isEmpty() && !catId.equals("0")) { Set<String> ids = descendants(catId); ps.removeIf(p -> !ids.contains(p.optString("cat"))); }
        ps.removeIf(p -> !matches(p, term));
        sort(ps, r.q("sort"));
        return ps;
    }

    static Object searchTezol(Req r) throws JSONException {
        if (r.has("pid")) {
            String code = r.p("pid");
            List<JSONObject> ps = db().where("products", p -> p.optString("barcode").equals(code) || p.optString("id").equals(code));
            if (ps.isEmpty()) return "#not";
            return r.p("bare").equals("1") ? prods(ps) : new JSONObject().put("contacts", prods(ps));
        }
        JSONArray page = prods(Store.page(search(r), r.page(), PAGE));
        boolean bare = r.query.containsKey("for") && !r.query.containsKey("shopId") || r.p("bare").equals("1");
        return bare ? page : new JSONObject().put("contacts", page);
    }

    static Object searchMarket(Req r) throws JSONException {
        Map<String, List<JSONObject>> byShop = new LinkedHashMap<>();
        for (JSONObject p : search(r)) byShop.computeIfAbsent(p.optString("admins_id"), k -> new ArrayList<>()).add(p);
        JSONArray rows = new JSONArray();
        if (r.page() == 0)
            for (Map.Entry<String, List<JSONObject>> e : byShop.entrySet()) {
                JSONObject s = shop(e.getKey());
                if (s != null) rows.put(section(s.optString("name"), s.optString("id"), "", s.optString("catId"), e.getValue()));
            }
        return new JSONObject().put("rows", rows);
    }

    static void visit(String uid, String pid) throws JSONException {
        if (db().user(uid) == null || product(pid) == null) return;
        db().removeWhere("visits", v -> v.optString("uid").equals(uid) && v.optString("pid").equals(pid));
        db().add("visits", new JSONObject().put("uid", uid).put("pid", pid));
    }

    static JSONObject images(JSONObject p, JSONObject out) throws JSONException {
        JSONArray a = new JSONArray(), imgs = p.optJSONArray("images");
        for (int i = 0; imgs != null && i < imgs.length(); i++) a.put(new JSONObject().put("img", "Opitures/" + imgs.optString(i)));
        JSONObject s = shop(p.optString("admins_id"));
        return out.put("images", a).put("tozih", "<p>" + p.optString("tozih") + "</p>").put("adminName", s == null ? "" : s.optString("name"));
    }

    static Object prodImages(Req r) throws JSONException {
        JSONObject p = product(r.p("id"));
        if (p == null) return new JSONObject().put("images", new JSONArray());
        visit(r.uid(), p.optString("id"));
        return images(p, new JSONObject());
    }

    static Object productDetails(Req r) throws JSONException {
        JSONObject p = product(r.p("id")), out = new JSONObject();
        if (p == null) return out.put("contacts", new JSONArray()).put("similar", new JSONArray());
        String uid = r.uid(), id = p.optString("id");
        visit(uid, id);
        List<JSONObject> sim = db().where("products", o -> o.optString("cat").equals(p.optString("cat")) && !o.optString("id").equals(id));
        images(p, out).put("contacts", new JSONArray().put(prod(p))).put("similar", prods(sim.size() > 10 ? sim.subList(0, 10) : sim));
        return out.put("fav", db().where("favs", f -> f.optString("uid").equals(uid) && f.optString("pid").equals(id)).isEmpty() ? 0 : 1)
                .put("numQuestions", db().where("questions", "pid", id).size());
    }

    static Object alerter(Req r) throws JSONException {
        String uid = r.uid(), pid = r.p("prodId");
        if (db().user(uid) == null || product(pid) == null) return new JSONObject().put("stat", "empty");
        JSONObject a = db().find("alerts", "key", uid + "/" + pid);
        if (r.p("w").equals("save")) {
            if (a == null) a = db().add("alerts", new JSONObject().put("key", uid + "/" + pid).put("uid", uid).put("pid", pid));
            a.put("mojud", r.p("mojud").equals("true") ? 1 : 0).put("takhfifdar", r.p("takhfifdar").equals("true") ? 1 : 0);
        }
        return a == null ? new JSONObject().put("stat", "empty") : new JSONObject().put("mojud", a.optInt("mojud")).put("takhfifdar", a.optInt("takhfifdar"));
    }

    // ------------------------------------------------------------------ shops
    static double dist(JSONObject s, double lat, double lon) {
        double la = Math.toRadians(Store.dbl(s.optString("lat"))), lo = Math.toRadians(Store.dbl(s.optString("lon")));
        double dLa = la - Math.toRadians(lat), dLo = lo - Math.toRadians(lon);
        double h = Math.pow(Math.sin(dLa / 2), 2) + Math.cos(la) * Math.cos(Math.toRadians(lat)) * Math.pow(Math.sin(dLo / 2), 2);
        return 12742 * Math.asin(Math.sqrt(h));
    }

    static Object shops(Req r) throws JSONException {
        String uid = r.uid();
        if (r.has("fullData")) {
            JSONObject s = shop(r.p("id"));
            if (s == null) return new JSONObject();
            JSONObject o = shopJson(s, uid);
            for (String k : new String[]{"info", "more", "mobile", "tel", "right", "left", "whatsapp", "instagram", "telegram", "arapat", "facebook"})
                o.put(k, s.optString(k));
            return o.put("gallery", s.optJSONArray("gallery") == null ? new JSONArray() : s.optJSONArray("gallery"));
        }
        JSONArray a = new JSONArray();
        if (r.has("shopId")) {
            JSONObject s = shop(r.p("shopId"));
            if (s != null) a.put(shopJson(s, uid));
            return new JSONObject().put("contacts", a);
        }
        if (r.has("mapAct")) {
            for (JSONObject s : db().list("shops")) if (s.optString("lat").matches("-?\\d+(\\.\\d+)?") && s.optString("lon").matches("-?\\d+(\\.\\d+)?")) a.put(shopJson(s, uid));
            return new JSONObject().put("contacts", a);
        }
        if (r.post() && r.body.containsKey("lat") && !r.has("catId")) {
            double lat = Store.dbl(r.p("lat")), lon = Store.dbl(r.p("lon"));
            JSONObject best = null;
            for (JSONObject s : db().list("shops"))
                if (dist(s, lat, lon) <= s.optDouble("radiusKm", 5) && (best == null || dist(s, lat, lon) < dist(best, lat, lon))) best = s;
            if (best == null) return new JSONObject().put("id", "").put("shopName", "").put("err", "");
            String err = open(best) ? "" : "فروشگاه " + best.optString("name") + " که به شما نزدیک است در حال حاضر تعطیل است.";
            return new JSONObject().put("id", best.optString("id")).put("shopName", best.optString("name")).put("err", err);
        }
        String catId = r.p("catId"), city = r.p("cityId"), sort = r.p("sort");
        Set<String> ids = catId.isEmpty() || catId.equals("0") ? null : descendants(catId);
        List<JSONObject> l = db().where("shops", s -> (city.isEmpty() || city.equals("0") || s.optString("cityId").equals(city))
                && (ids == null || ids.contains(s.optString("catId")) || db().where("products", p -> p.optString("admins_id").equals(s.optString("id")) && ids.contains(p.optString("cat"))).size() > 0));
        if (sort.equals("likes")) l.sort(Comparator.comparingInt((JSONObject s) -> likes(s, "like")).reversed());
        else if (sort.equals("tanavo")) l.sort(Comparator.comparingInt((JSONObject s) -> db().where("products", "admins_id", s.optString("id")).size()).reversed());
        else if (sort.equals("nearest")) { double lat = Store.dbl(r.p("lat")), lon = Store.dbl(r.p("lon")); l.sort(Comparator.comparingDouble(s -> dist(s, lat, lon))); }
        l.sort(Comparator.comparingInt(s -> s.optInt("active") == 1 ? 0 : 1));
        for (JSONObject s : Store.page(l, r.page(), PAGE)) a.put(shopJson(s, uid));
        return new JSONObject().put("contacts", a);
    }

    static Object likeDislike(Req r) throws JSONException {
        String uid = r.uid(), what = r.p("what");
        JSONObject s = shop(r.p("id"));
        if (s == null) return "فروشگاه پیدا نشد#err";
        if (db().user(uid) == null) return "برای ثبت نظر ابتدا وارد حساب کاربری شوید#err";
        if (!what.equals("like") && !what.equals("disLike")) return "درخواست نامعتبر است#err";
        JSONObject v = db().find("votes", "key", uid + "/" + s.optString("id"));
        if (v == null) v = db().where("votes", o -> o.optString("uid").equals(uid) && o.optString("shop").equals(s.optString("id"))).stream().findFirst().orElse(null);
        if (v != null && v.optString("what").equals(what)) return "شما قبلا نظر خود را درباره این فروشگاه ثبت کرده‌اید#err";
        if (v == null) v = db().add("votes", new JSONObject().put("uid", uid).put("shop", s.optString("id")));
        v.put("what", what);
        return new JSONObject().put("likes", likes(s, "like")).put("dislikes", likes(s, "disLike"));
    }

    // ------------------------------------------------------------------ home page
    static JSONArray offers(String base) throws JSONException {
        JSONArray a = new JSONArray();
        long elapsed = (System.currentTimeMillis() - db().loadedAt) / 1000;
        for (JSONObject o : db().list("offers")) {
            int h = o.optInt("hours");
            a.put(new JSONObject().put("id", o.optString("id")).put("onvan", o.optString("onvan")).put("img", Store.abs(o.optString("img"), base))
                    .put("h", o.optString("h")).put("link", Store.abs(o.optString("link"), base)).put("time", h < 0 ? -1 : (int) Math.max(0, h * 3600L - elapsed)));
        }
        return a;
    }

    static JSONArray slides(JSONArray src, int w, String base) throws JSONException {
        JSONArray a = new JSONArray();
        for (JSONObject s : Store.objs(src))
            a.put(new JSONObject().put("id", s.optString("id")).put("img", s.optString("img")).put("link", Store.abs(s.optString("link"), base))
                    .put("link_type", s.optString("link_type")).put("h", String.valueOf(Math.round(w * s.optDouble("ratio", 0.4)))));
        return a;
    }

    static Object home(Req r) throws JSONException {
        JSONObject h = db().d.optJSONObject("home");
        int w = r.i("w") > 0 ? r.i("w") : 1080;
        String uid = r.uid();
        List<JSONObject> all = scoped(r);
        JSONArray rows = new JSONArray(), shops = new JSONArray();
        for (JSONObject s : Store.objs(h.optJSONArray("sections"))) {
            List<JSONObject> ps = new ArrayList<>(all);
            String kind = s.optString("kind");
            if (kind.equals("cat")) {
                JSONObject c = cat(s.optString("cat"));
                if (c == null) continue;
                Set<String> ids = descendants(c.optString("id"));
                ps.removeIf(p -> !ids.contains(p.optString("cat")));
                sort(ps, "");
                if (!ps.isEmpty()) rows.put(section(c.optString("name"), c.optString("id"), c.optString("baner"), c.optString("id"), ps));
                continue;
            }
            if (kind.equals("vije")) ps.removeIf(p -> p.optInt("vije") != 1);
            sort(ps, kind);
            if (ps.size() > 10) ps = ps.subList(0, 10);   // no "show all" tile for these id "0" rows
            if (!ps.isEmpty()) rows.put(section(s.optString("title"), "0", s.optString("header_image"), "0", ps));
        }
        Set<String> used = all.stream().map(p -> p.optString("admins_id")).collect(Collectors.toSet());
        for (JSONObject s : db().list("shops")) if (used.contains(s.optString("id"))) shops.put(shopJson(s, uid));
        Set<String> cats = all.stream().map(p -> p.optString("cat")).collect(Collectors.toSet());
        JSONArray top = new JSONArray();
        for (JSONObject c : children("0")) if (!Collections.disjoint(descendants(c.optString("id")), cats)) top.put(catJson(c));
        JSONArray blog = new JSONArray();
        List<JSONObject> posts = db().list("posts");
        Collections.reverse(posts);
        for (JSONObject p : posts.subList(0, Math.min(4, posts.size()))) blog.put(Content.postJson(p));
        JSONObject pop = h.optJSONObject("popup"), out = new JSONObject();
        for (String k : new String[]{"popImg", "poplink", "poplink_type"}) out.put(k, pop.optString(k));
        return out.put("popDuration", pop.optInt("popDuration")).put("slider", slides(h.optJSONArray("slider"), w, r.base))
                .put("banners", slides(h.optJSONArray("banners"), w, r.base)).put("contacts", top).put("rows", rows)
                .put("offers", offers(r.base)).put("shops", shops).put("blog", blog);
    }
}
