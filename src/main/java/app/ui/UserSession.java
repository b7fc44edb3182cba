package app.ui;

/**
 * The signed-in user of the running app, filled by ParseApplication from the "settings" prefs and
 * by Register, reset by AppUtils.logout. A uid of "0" is a guest; password is sent as the token.
 */
public class UserSession {
    public static String uid = "0";
    public static String password = "";
    public static String mobile = "";

    // Nothing sets the flags below; each starts where the app's own screens show.
    public static boolean firstTabEnabled = true;        // Home's profile tab (0) shown
    public static boolean hasCenterButton = false;       // no centre button: Home's search tab (3) shown
    public static boolean searchActivityEnabled = true;  // toolbar search opens SearchAct, which nothing else starts
    public static boolean newStyleCategories = false;    // frag_cats; multiseller forces it false anyway
    public static boolean subCategoryClicked = false;    // only written (SubCategoryAdapter)
    public static boolean isWithdrawAllowed = true;      // profile row that opens Act_WithDrawKifPul shown
    public static boolean hideTransfer = false;          // wallet transfer row shown
    public static boolean sharedCart = false;            // multiseller keeps one cart per shop (CartFragment)
    public static boolean hideInvoice = false;           // SabadCheckPics offers the invoice
    public static boolean isGuest = false;               // order rows show invoice and details
    public static boolean hideDetails = false;           // order rows show details
}
