package app.ui;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * The local store: the cart, the local favourites, the search history and the offline copies of
 * server replies. A cart key of "0" means the whole cart; any other key is a shop (adminId).
 * Cart columns, in the order CartView reads them: 0 product id, 1 name, 2 image, 3 price, 4 count,
 * 5 max count, 6 old price, 7 params, 8 category, 9 bulk minimum, 10 bulk price, 11 shop id,
 * 12 picture required, 13 weighted, 14 minimum order, 15 step.
 */
public class CartDatabase extends SQLiteOpenHelper {
    private static final String CART_COLUMNS = "_id, name, img, price, count, maxCount, oldPrice, params, catId,"
            + " bulkCount, bulkPrice, adminId, reqPic, weighted, minOrder, step";
    // The price a line is paid at: the bulk price once the count reaches the bulk minimum.
    private static final String PAID_PRICE = "CAST(CASE WHEN bulkCount > 0 AND count >= bulkCount THEN bulkPrice ELSE price END AS INTEGER)";
    private static final String LIST_PRICE = "CAST(CASE WHEN trim(oldPrice) NOT IN ('', '0') THEN oldPrice ELSE price END AS INTEGER)";
    private SQLiteDatabase db;

    public CartDatabase(Context context) {
        super(context, "cart.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE cart (_id INTEGER, name TEXT, img TEXT, price TEXT, count REAL, maxCount INTEGER,"
                + " oldPrice TEXT, params TEXT, catId INTEGER, bulkCount INTEGER, bulkPrice INTEGER, adminId TEXT,"
                + " reqPic INTEGER, weighted INTEGER, minOrder INTEGER, step REAL)");
        db.execSQL("CREATE TABLE favorites (_id INTEGER PRIMARY KEY, name TEXT, price TEXT, img TEXT)");
        db.execSQL("CREATE TABLE history (_id INTEGER PRIMARY KEY AUTOINCREMENT, value TEXT)");
        db.execSQL("CREATE TABLE offline (key TEXT, type INTEGER, value TEXT, PRIMARY KEY (key, type))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void open() {
        db = getWritableDatabase();
    }

    public boolean isOpen() {
        return db != null && db.isOpen();
    }

    public void closeDb() {
        close();
    }

    private String keyFilter(String cartKey) {
        return cartKey.equals("0") ? "" : " WHERE adminId = ?";
    }

    private String[] keyArgs(String cartKey) {
        return cartKey.equals("0") ? null : new String[]{cartKey};
    }

    private long sum(String expression, String cartKey) {
        Cursor c = getWritableDatabase().rawQuery("SELECT TOTAL(" + expression + ") FROM cart" + keyFilter(cartKey), keyArgs(cartKey));
        c.moveToFirst();
        long total = Math.round(c.getDouble(0));
        c.close();
        return total;
    }

    /** Number of lines in the cart of that key. */
    public int getCount(String cartKey) {
        Cursor c = getWritableDatabase().rawQuery("SELECT COUNT(*) FROM cart" + keyFilter(cartKey), keyArgs(cartKey));
        c.moveToFirst();
        int count = c.getInt(0);
        c.close();
        return count;
    }

    /** The amount to pay for the cart of that key, as integer text. */
    public String getSum(String cartKey) {
        return String.valueOf(sum(PAID_PRICE + " * count", cartKey));
    }

    /** The amount before discounts (old prices where given), as integer text. */
    public String getTotalPrice(String cartKey) {
        return String.valueOf(sum(LIST_PRICE + " * count", cartKey));
    }

    public String getTotalDiscount(String cartKey) {
        return String.valueOf(sum("(" + LIST_PRICE + " - " + PAID_PRICE + ") * count", cartKey));
    }

    /** One row per shop with items in the cart, column "shopId". */
    public Cursor getShops() {
        return getWritableDatabase().rawQuery("SELECT DISTINCT adminId AS shopId FROM cart", null);
    }

    /** The shop ids of the cart separated by commas, or null for an empty cart. */
    public String getShopIds() {
        Cursor c = getShops();
        String ids = null;
        while (c.moveToNext())
            ids = (ids == null ? "" : ids + ",") + c.getString(0);
        c.close();
        return ids;
    }

    public void clearCart(String cartKey) {
        getWritableDatabase().delete("cart", cartKey.equals("0") ? null : "adminId = ?", keyArgs(cartKey));
    }

    public Cursor getCartItems(String cartKey) {
        return getWritableDatabase().rawQuery("SELECT " + CART_COLUMNS + " FROM cart" + keyFilter(cartKey), keyArgs(cartKey));
    }

    /** Columns 0 product id, 1 count, 2 params. */
    public Cursor getOrderItems(String cartKey) {
        return getWritableDatabase().rawQuery("SELECT _id, count, params FROM cart" + keyFilter(cartKey), keyArgs(cartKey));
    }

    /** Adds the lines of that key to an order request as CartView sends them: params<id>, countProd<id> and products "5#9". */
    public void appendOrderItems(Uri.Builder builder, String cartKey) {
        Cursor cursor = getOrderItems(cartKey);
        String productIds = "";
        while (cursor.moveToNext()) {
            productIds += (productIds.length() > 0 ? "#" : "") + cursor.getInt(0);
            builder.appendQueryParameter("params" + cursor.getInt(0), cursor.getString(2));
            builder.appendQueryParameter("countProd" + cursor.getInt(0), cursor.getString(1));
        }
        cursor.close();
        builder.appendQueryParameter("products", productIds);
    }

    /** The product's count in the cart, 0 when it is not there. */
    public float getCartCount(String id) {
        Cursor c = getWritableDatabase().rawQuery("SELECT TOTAL(count) FROM cart WHERE _id = ?", new String[]{id});
        c.moveToFirst();
        float count = c.getFloat(0);
        c.close();
        return count;
    }

    /** The product's count in the cart of that key, 0 when it is not there. */
    public float getCartCount(int id, String cartKey) {
        Cursor c = cartKey.equals("0")
                ? getWritableDatabase().rawQuery("SELECT TOTAL(count) FROM cart WHERE _id = ?", new String[]{String.valueOf(id)})
                : getWritableDatabase().rawQuery("SELECT TOTAL(count) FROM cart WHERE _id = ? AND adminId = ?", new String[]{String.valueOf(id), cartKey});
        c.moveToFirst();
        float count = c.getFloat(0);
        c.close();
        return count;
    }

    public boolean isInCart(String id) {
        Cursor c = getWritableDatabase().rawQuery("SELECT 1 FROM cart WHERE _id = ?", new String[]{id});
        boolean found = c.getCount() > 0;
        c.close();
        return found;
    }

    public void updateCount(int id, float count) {
        ContentValues values = new ContentValues();
        values.put("count", count);
        getWritableDatabase().update("cart", values, "_id = ?", new String[]{String.valueOf(id)});
    }

    public void removeFromCart(String id) {
        getWritableDatabase().delete("cart", "_id = ?", new String[]{id});
    }

    /** The count of the line with these params. */
    public float getProductCount(String id, String params) {
        Cursor c = getWritableDatabase().rawQuery("SELECT TOTAL(count) FROM cart WHERE _id = ? AND params = ?", new String[]{id, params});
        c.moveToFirst();
        float count = c.getFloat(0);
        c.close();
        return count;
    }

    public void setProductCount(float count, String id, String params) {
        ContentValues values = new ContentValues();
        values.put("count", count);
        getWritableDatabase().update("cart", values, "_id = ? AND params = ?", new String[]{id, params});
    }

    public void deleteProduct(String id, String params) {
        getWritableDatabase().delete("cart", "_id = ? AND params = ?", new String[]{id, params});
    }

    /**
     * Adds a cart line. It returns false when the cart already held another shop's products, which
     * the callers report with AppUtils.showMultipleDialog in multiseller builds.
     */
    public Boolean addCartItem(String name, String img, int id, String price, String maxCount, String count,
                               String oldPrice, String params, int catId, int bulkCount, int bulkPrice,
                               String adminId, int reqPic, int weighted, int minOrder, float step) {
        Cursor c = getWritableDatabase().rawQuery("SELECT 1 FROM cart WHERE adminId <> ?", new String[]{adminId});
        boolean otherShop = c.getCount() > 0;
        c.close();
        ContentValues values = new ContentValues();
        values.put("_id", id);
        values.put("name", name);
        values.put("img", img);
        values.put("price", price);
        values.put("count", count);
        values.put("maxCount", maxCount);
        values.put("oldPrice", oldPrice);
        values.put("params", params);
        values.put("catId", catId);
        values.put("bulkCount", bulkCount);
        values.put("bulkPrice", bulkPrice);
        values.put("adminId", adminId);
        values.put("reqPic", reqPic);
        values.put("weighted", weighted);
        values.put("minOrder", minOrder);
        values.put("step", step);
        getWritableDatabase().insert("cart", null, values);
        return !otherShop;
    }

    public boolean isFavorite(int id) {
        Cursor c = getWritableDatabase().rawQuery("SELECT 1 FROM favorites WHERE _id = ?", new String[]{String.valueOf(id)});
        boolean found = c.getCount() > 0;
        c.close();
        return found;
    }

    /** Adds the product to the local favourites, or removes it when favorite is false. */
    public void updateFavorite(boolean favorite, String id, String name, String price, String img) {
        if (favorite) {
            ContentValues values = new ContentValues();
            values.put("_id", id);
            values.put("name", name);
            values.put("price", price);
            values.put("img", img);
            getWritableDatabase().insertWithOnConflict("favorites", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        } else {
            getWritableDatabase().delete("favorites", "_id = ?", new String[]{id});
        }
    }

    public Cursor getFavorites() {
        return getWritableDatabase().rawQuery("SELECT * FROM favorites", null);
    }

    /** Earlier searches, newest first, in column "value". */
    public Cursor getSearchHistory() {
        return getWritableDatabase().rawQuery("SELECT value FROM history ORDER BY _id DESC", null);
    }

    public void addSearchHistory(String query) {
        ContentValues values = new ContentValues();
        values.put("value", query);
        getWritableDatabase().insert("history", null, values);
    }

    public void clearSearchHistory() {
        getWritableDatabase().delete("history", null, null);
    }

    /** The copy saved under key and type, or "" when there is none. */
    public String getOffline(String key, Integer type) {
        Cursor c = getWritableDatabase().rawQuery("SELECT value FROM offline WHERE key = ? AND type = ?", new String[]{key, String.valueOf(type)});
        String value = c.moveToFirst() ? c.getString(0) : "";
        c.close();
        return value;
    }

    public void saveOffline(String key, String value, Integer type) {
        ContentValues values = new ContentValues();
        values.put("key", key);
        values.put("type", type);
        values.put("value", value);
        getWritableDatabase().insertWithOnConflict("offline", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Whether a copy is saved under key and type. */
    public Boolean hasOffline(String key, int type) {
        Cursor c = getWritableDatabase().rawQuery("SELECT 1 FROM offline WHERE key = ? AND type = ?", new String[]{key, String.valueOf(type)});
        boolean found = c.getCount() > 0;
        c.close();
        return found;
    }
}
