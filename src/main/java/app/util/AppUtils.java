/*
 * Collects shared helpers for the app's activities: toolbar and cart-badge wiring, feature flags,
 * dialogs, fire-and-forget server requests, and JSON-to-list parsers for server responses. The
 * instance side serves one activity at a time. The constructor forces an English default locale
 * and stores the context in a static field, and setupToolbar finds the toolbar views and wires
 * their clicks. The hide and show methods act only on views that setupToolbar stored, so they must
 * run after it. The static side reads flags from the "settings" preferences and from bool
 * resources, sends GET and POST requests through HttpGetTask and HttpPostTask with a random n
 * query value, and opens and closes a CartDatabase around each cart or offline-value lookup.
 */
package app.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;

import app.adapters.AddressItem;
import app.adapters.Answer;
import app.adapters.BlogCategory;
import app.adapters.BlogPost;
import app.adapters.CityItem;
import app.adapters.ClubItem;
import app.adapters.ItemRecord;
import app.adapters.SpecialOffer;
import app.adapters.OrderItem;
import app.adapters.Question;
import app.adapters.ReferralItem;
import app.adapters.ReferrerItem;
import app.adapters.ShopItem;
import app.adapters.TicketMessage;
import app.adapters.TicketSummary;
import app.adapters.Transaction;
import app.adapters.Withdraw;

import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;
import com.google.android.material.snackbar.Snackbar;
import com.obtedor.alibabafood.BlogCats;
import com.obtedor.alibabafood.Blog_Details;
import com.obtedor.alibabafood.Cats;
import com.obtedor.alibabafood.CatsProds;
import com.obtedor.alibabafood.Detailss;
import com.obtedor.alibabafood.Home;
import com.obtedor.alibabafood.Login;
import com.obtedor.alibabafood.Page;
import com.obtedor.alibabafood.Productha;
import com.obtedor.alibabafood.Products;
import com.obtedor.alibabafood.R;
import com.obtedor.alibabafood.SearchAct;

import app.ui.InboxMessage;
import app.ui.CartDatabase;
import app.ui.ChoiceListener;
import app.ui.HttpGetTask;
import app.ui.HttpPostTask;
import app.ui.ItemDetails;
import app.ui.MessageDialog;
import app.ui.NetworkChecker;
import app.ui.Category;
import app.ui.SettingsStore;
import app.ui.ShopDetails;
import app.ui.ImagePagerFrame;
import app.ui.TextSubmitListener;
import app.ui.ThousandsTextWatcher;
import app.ui.ToastHelper;
import app.ui.UserSession;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instance methods need a live Activity because they look up views by id. The static methods can
 * be called without creating an instance, but many of them still cast their Context to Activity.
 */
public class AppUtils {
    /**
     * Set once by the constructor by casting the given context, so passing a context that is not
     * an Activity throws ClassCastException there.
     */
    Activity activity;
    /**
     * Assigned only by setupToolbar, and only outside showcase mode; stays null otherwise, which
     * makes hideSabadViews do nothing.
     */
    TextView cartCountText;
    ImageView cartIcon;
    ImageView searchIcon;
    ImageView drawerIcon;
    ImageView backIcon;
    /**
     * Filled in by startCountdown; CountdownTicker writes its text here on every tick, so the view
     * must exist before a timer starts.
     */
    TextView countdownText;
    /**
     * Static and overwritten by every constructor call, so setupToolbar always works on the
     * context given to the most recently constructed AppUtils, not necessarily this instance's.
     */
    static Context appContext;

    /**
     * An inner, non-static timer so that it can write to the enclosing instance's countdownText;
     * only startCountdown creates one.
     */
    public class CountdownTicker extends CountDownTimer {
        public CountdownTicker(long totalMillis, long tickInterval) {
            super(totalMillis, tickInterval);
        }

        @Override
        public void onFinish() {
            // The final text is a bare "0", not the "mm:ss" shape the ticks use.
            countdownText.setText("0");
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Shows minutes within the hour and seconds within the minute. For 125000 ms:
            // toMinutes is 2 minus 0 whole hours, giving 2, and toSeconds is 125 minus 120, giving
            // 5, so the text is "02:05". Whole hours are dropped: 3725000 ms also shows "02:05".
            String timeFormatted = String.format("%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) -
                TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)),
                TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) -
                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))
            );
            countdownText.setText(timeFormatted);
        }
    }

    /**
     * Must receive an Activity. Along with storing the context, it changes process-wide locale
     * state, which affects every later String.format call in the app.
     */
    public AppUtils(Context context) {
        appContext = context;
        activity = (Activity) context;

    	// With the default locale set to English, String.format in formatFloat and the countdown
    	// text produce ASCII digits and a '.' separator. Without this, a device locale with other
    	// digits would break the substring and parse steps that expect them.
    	Locale locale = new Locale("en");
    	Locale.setDefault(locale);
    	Configuration config = new Configuration();
    	config.locale = locale;
    	// Pushes the English locale into the base context's resources, so resource lookups in this
    	// activity resolve with that configuration.
    	activity.getBaseContext().getResources().updateConfiguration(config,activity.getBaseContext().getResources().getDisplayMetrics());
    }

    /**
     * Has no effect until setupToolbar has found the search view; called earlier, the field is
     * still null.
     */
    public void hideSearchIcon() {
        if (searchIcon != null) {
            searchIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Binds every toolbar view that the activity's layout has, skipping any whose id is missing.
     * It must run before hideSearchIcon, hideDrawer, hideSabadViews, showBackButton and
     * makeSearchIconInvisible, because those methods only act on the fields set here.
     */
    public void setupToolbar(final String topBarTitle) {
        // This local shadows the activity field and comes from the static appContext. The click
        // handlers use it, while the cart-visibility steps below use this.activity; the two are
        // the same object unless another AppUtils has been constructed since this one.
        final Activity activity = (Activity) appContext;

        drawerIcon = activity.findViewById(R.id.drawer);
        backIcon = activity.findViewById(R.id.back);
        if (backIcon != null) {
            backIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Goes back first, then hides the soft keyboard using the window token of
                    // whatever view still has focus. When nothing has focus, the keyboard step is
                    // skipped.
                    activity.onBackPressed();
                    View view = activity.getCurrentFocus();
                    if (view != null) {
                        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                }
            });
        }

        searchIcon = activity.findViewById(R.id.imgsearch);
        if (searchIcon != null) {
            searchIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The shared UserSession.searchActivityEnabled flag decides the target: the
                    // dedicated search screen with the go_up/go_down transition, or Home with
                    // extra "for" = 3 and no custom transition.
                    if (UserSession.searchActivityEnabled) {
                        activity.startActivity(new Intent(activity, SearchAct.class));
                        activity.overridePendingTransition(R.anim.go_up, R.anim.go_down);
                    } else {
                        Intent intent = new Intent(activity, Home.class);
                        intent.putExtra("for", 3);
                        activity.startActivity(intent);
                    }
                }
            });
        }

        TextView titleView = activity.findViewById(R.id.title_toolbar);
        if (titleView != null) {
            titleView.setText(topBarTitle);
        }

        // search_et is used as a button here. Tapping it opens the same search target as the icon
        // instead of taking text input on this screen.
        TextView searchEditText = activity.findViewById(R.id.search_et);
        if (searchEditText != null) {
            searchEditText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (UserSession.searchActivityEnabled) {
                        activity.startActivity(new Intent(activity, SearchAct.class));
                        activity.overridePendingTransition(R.anim.go_up, R.anim.go_down);
                    } else {
                        Intent intent = new Intent(activity, Home.class);
                        intent.putExtra("for", 3);
                        activity.startActivity(intent);
                    }
                }
            });
        }

        // Showcase mode, read from preferences through isShowcaseMode, removes every cart view.
        // Otherwise the badge is refreshed and the cart icon is wired to Home with "for" = 1.
        if (!isShowcaseMode(this.activity)) {
            // updateCartBadge also sets a click listener on img_sabad. The listener set just below
            // replaces it with one that opens the same screen with the same transition.
            updateCartBadge(activity);
            cartIcon = activity.findViewById(R.id.img_sabad);
            if (cartIcon != null) {
                cartIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(activity, Home.class);
                        intent.putExtra("for", 1);
                        activity.startActivity(intent);
                        AppUtils.this.activity.overridePendingTransition(R.anim.go_up, R.anim.go_down);
                    }
                });
            }

            cartCountText = activity.findViewById(R.id.text_numkharid);

            // The bool resource top_sabad_enabled chooses one of two placements. When it is false,
            // the top icon and its count are hidden. When it is true, the bottom bar lnsabadbottom
            // is hidden, if the layout has one.
            if (!isTopSabadEnabled(appContext)) {
                this.activity.findViewById(R.id.img_sabad).setVisibility(View.GONE);
                this.activity.findViewById(R.id.text_numkharid).setVisibility(View.GONE);
            } else {
                LinearLayout bottomSabad = (LinearLayout) this.activity.findViewById(R.id.lnsabadbottom);
                if (bottomSabad != null) {
                    bottomSabad.setVisibility(View.GONE);
                }
            }
        } else {
            // Each hide is wrapped separately because findViewById returns null for an id missing
            // from this layout. The resulting NullPointerException is swallowed, so one missing
            // view does not stop the other two from being hidden.
            try {
                this.activity.findViewById(R.id.lnsabadbottom).setVisibility(View.GONE);
            } catch (Exception ignored) {}

            try {
                this.activity.findViewById(R.id.img_sabad).setVisibility(View.GONE);
            } catch (Exception ignored) {}

            try {
                this.activity.findViewById(R.id.text_numkharid).setVisibility(View.GONE);
            } catch (Exception ignored) {}
        }
    }

    /**
     * Needs a countdown view in the current layout; without one, setTypeface throws
     * NullPointerException. The font asset is loaded from disk on every call.
     */
    public void startCountdown() {
        countdownText = activity.findViewById(R.id.countdown);
        Typeface font = Typeface.createFromAsset(activity.getAssets(), "IRAN Sans Bold.ttf");
        countdownText.setTypeface(font);

        // 240000 ms with 1000 ms ticks gives a four-minute countdown starting near "04:00". Each
        // call starts another timer. Earlier timers keep running and write to whichever view
        // countdownText holds at the time.
        new CountdownTicker(240000, 1000).start();
    }

    public void hideDrawer() {
        if (drawerIcon != null) {
            drawerIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Acts only when both the icon and the count were found by setupToolbar. If either is missing,
     * neither is hidden.
     */
    public void hideSabadViews() {
        if (cartIcon != null && cartCountText != null) {
            cartIcon.setVisibility(View.GONE);
            cartCountText.setVisibility(View.GONE);
        }
    }

    /**
     * Only makes the back view visible; its click handling comes from setupToolbar.
     */
    public void showBackButton() {
        if (backIcon != null) {
            backIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * INVISIBLE keeps the icon's space in the layout, unlike hideSearchIcon, which uses GONE and
     * lets neighbouring views move.
     */
    public void makeSearchIconInvisible() {
        if (searchIcon != null) {
            searchIcon.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Window.setStatusBarColor exists from Lollipop (API 21). On older devices the call is skipped
     * and the status bar keeps its theme colour.
     */
    public static void setStatusBarColor(Activity act, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            act.getWindow().setStatusBarColor(color);
        }
    }

    /**
     * Rounds through formatFloat's "%.0f", so 1234.6f becomes "1235". That format normally has no
     * decimal point, so the substring branch only matters if the output contains a '.'. The else
     * branch formats the same value again and gives the same text.
     */
    public static String formatIntegerPart(Float price) {
        String formattedPrice = formatFloat(price);
        if (formattedPrice.contains(".")) {
            try {
                formattedPrice = formattedPrice.substring(0, formattedPrice.indexOf("."));
            } catch (Exception ignored) {}
        } else {
            formattedPrice = formatFloat(price);
        }
        return formattedPrice;
    }

    /**
     * When the layout has no toolbar id, findViewById returns null and the NullPointerException
     * moves colouring to the appbar view instead. If both ids are missing, the second lookup
     * throws out of this method.
     */
    public static void setToolbarColor(Activity act) {
    	int color = getToolbarColor(act);
        try {
        	act.findViewById(R.id.toolbar).setBackgroundColor(color);
        } catch (Exception e) {
        	act.findViewById(R.id.appbar).setBackgroundColor(color);
        }
    }

    public static void shakeView(Activity act, View view) {
    	view.startAnimation(AnimationUtils.loadAnimation(act, R.anim.shake_small));
    }

    /**
     * Sends a GET to getProdNameFix.php and ignores the reply; the empty listener means callers
     * get no result or error.
     */
    public static void requestProductNameFix(final Activity act) {
    	// floor(random × 9e9) + 1e9 always lands between 1,000,000,000 and 9,999,999,999, so the
    	// query string differs from one request to the next. The same formula appears in every
    	// request URL below that carries n.
    	long n = (long)Math.floor(Math.random() * 9E9) + 1000000000L;
    	HttpGetTask request = new HttpGetTask(new TextSubmitListener() {
    		public void onSubmit(String response) {;}}, false, act, "");
    	request.execute(act.getString(R.string.url) + "/getProdNameFix.php?n=" + n);
    }

    /**
     * Reads app_cat_like_digi from the "settings" preferences. A missing key counts as 1, so
     * product-list mode is on by default. The value also decides which screen navigateByType and
     * openShop open for categories.
     */
    public static boolean isProductListMode(Context act) {
    	SharedPreferences settings = act.getSharedPreferences("settings", Context.MODE_PRIVATE);
    	int t = settings.getInt("app_cat_like_digi", 1);
    	if (t == 1)
    		return true;
    	else
    		return false;
    }

    /**
     * Hides the count view first, then shows it only when the database count for "0" is positive.
     * An empty cart therefore leaves the badge hidden rather than showing "0". A failing close is
     * ignored.
     */
    public static void updateCartCount(Context act, TextView tvCartCount) {
    	CartDatabase db = new CartDatabase(act);
        if (!db.isOpen())
        	db.open();
        tvCartCount.setVisibility(View.GONE);
        if (db.getCount("0") > 0 ) {
        	tvCartCount.setVisibility(View.VISIBLE);
        	tvCartCount.setText(Integer.toString(db.getCount("0")));
        }
        try {db.closeDb();} catch (Exception e) {}
    }

    /**
     * Builds the wallet top-up dialog. Every amount choice leaves the app through an ACTION_VIEW
     * intent to kifpul.php, then finishes the calling activity, so the caller should expect to be
     * closed after a top-up starts.
     */
    public static void showKifpulDialog(final Activity act) {
    	Typeface faceBold = getAppTypeface(act);

    	SharedPreferences settings = act.getSharedPreferences("settings", Context.MODE_PRIVATE);
    	// Appended to every top-up URL. It uses UserSession.uid and UserSession.mobile directly,
    	// while the uid parameter comes from getUserId, which turns an empty uid into "0".
    	final String suffix = "&UID_ASLI=" + UserSession.uid + "&P=28&MOBILE_ASLI=" + UserSession.mobile;

    	final Dialog dialog = new Dialog(act, R.style.DialogStyler);
    	dialog.setContentView(R.layout.kifpul_dialog);

    	TextView kif_title = dialog.findViewById(R.id.kif_title);
    	kif_title.setTypeface(faceBold);

    	TextView kif_mojudi = dialog.findViewById(R.id.kif_mojudi);
    	kif_mojudi.setTypeface(faceBold);
    	// The balance shown comes from the locally stored "kif" preference, not from the server.
    	// It defaults to "0" and is grouped by formatThousands before the currency label from
    	// resources is appended.
    	String mojudi = settings.getString("kif", "0");
    	kif_mojudi.setText(formatThousands(mojudi) + act.getString(R.string.toman) + " ");

    	final EditText kif_mablagh = dialog.findViewById(R.id.kif_mablagh);
    	kif_mablagh.setTypeface(faceBold);
    	// The entered amount may end up with commas in it; the pay handler removes them before
    	// building the URL.
    	kif_mablagh.addTextChangedListener(new ThousandsTextWatcher(kif_mablagh));

    	Button kif_10 = dialog.findViewById(R.id.kif_10);
    	kif_10.setTypeface(faceBold);
    	kif_10.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
                // Each preset button sends a fixed p value (10000, 20000, 50000 or 100000) in
                // otherwise identical URLs.
                Uri uri = Uri.parse(act.getString(R.string.url) + "/kifpul.php?uid=" + AppUtils.getUserId(act) + "&p=10000" + suffix);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                act.startActivity(intent);
                act.finish();
    	    }
    	});

    	Button kif_20 = dialog.findViewById(R.id.kif_20);
    	kif_20.setTypeface(faceBold);
    	kif_20.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
                Uri uri = Uri.parse(act.getString(R.string.url) + "/kifpul.php?uid=" + AppUtils.getUserId(act) + "&p=20000" + suffix);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                act.startActivity(intent);
                act.finish();
    	    }
    	});

    	Button kif_50 = dialog.findViewById(R.id.kif_50);
    	kif_50.setTypeface(faceBold);
    	kif_50.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
                Uri uri = Uri.parse(act.getString(R.string.url) + "/kifpul.php?uid=" + AppUtils.getUserId(act) + "&p=50000" + suffix);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                act.startActivity(intent);
                act.finish();
    	    }
    	});

    	Button kif_100 = dialog.findViewById(R.id.kif_100);
    	kif_100.setTypeface(faceBold);
    	kif_100.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Uri uri = Uri.parse(act.getString(R.string.url) + "/kifpul.php?uid=" + AppUtils.getUserId(act) + "&p=100000" + suffix);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				act.startActivity(intent);
				act.finish();
    	    }
    	});

    	Button pay = dialog.findViewById(R.id.kil_pay);
    	pay.setTypeface(faceBold);
    	pay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
		    	// The length check is on trimmed text, commas included. "99" is refused with a
		    	// toast, while "500" or "1,000" pass. Digits are not checked, so any text of three
		    	// or more characters is sent with its commas removed.
		    	if( kif_mablagh.getText().toString().trim().length()<=2 ) {
                    ToastHelper.showToast(act,"مبلغ صحیح وارد کنید");
		    	} else {
		    		String amount = kif_mablagh.getText().toString().trim().replaceAll(",", "");
	                Uri uri = Uri.parse(act.getString(R.string.url) + "/kifpul.php?uid=" + AppUtils.getUserId(act) + "&p=" + amount + suffix);
	                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
	                act.startActivity(intent);
	                act.finish();
	    	    }
    	    }
    	});

    	// The window is widened to full width only after show(), copying the current attributes
    	// first so that only width and height change.
    	WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
    	lp.copyFrom(dialog.getWindow().getAttributes());
    	lp.width = WindowManager.LayoutParams.MATCH_PARENT;
    	lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
    	dialog.show();
    	dialog.getWindow().setAttributes(lp);
    }

    /**
     * POSTs submitOr=true to shoopingCart.php and discards the reply. The context is cast to
     * Activity for the task, so a plain Context throws ClassCastException.
     */
    public static void pingShoppingCart(final Context context) {
    	long n = (long)Math.floor(Math.random() * 9E9) + 1000000000L;
        Uri.Builder builder = new Uri.Builder()
                .appendQueryParameter("submitOr", "true");
        String query = builder.build().getEncodedQuery();
        HttpPostTask shoppingCartRequest = new HttpPostTask(new TextSubmitListener() {
            @Override
            public void onSubmit(String response) {
                ;
            }
        },false, (Activity) context, "", query);
        shoppingCartRequest.execute(context.getString(R.string.url)+"/shoopingCart.php?n="+n);
    }

    /**
     * Fetches the text for the given id and shows it in a warning dialog. The listener ignores
     * choices other than 1, which closes it.
     */
    public static void showMarzPost(final Context act, final String id) {
        long n = (long) Math.floor(Math.random() * 9E9) + 1000000000L;
        HttpGetTask getMarzPostRequest = new HttpGetTask(new TextSubmitListener() {

            @Override
            public void onSubmit(final String response) {
                // Every "err" substring is removed from the reply before display, so an error
                // reply shows the remaining text instead of the marker.
                final MessageDialog messageDialog = new MessageDialog((Activity) act, "", response.replace("err", ""));
                messageDialog.setType(MessageDialog.COLOR_WARNING);
                messageDialog.setOkText("\u062a\u0627\u06cc\u06cc\u062f");
                messageDialog.setListener(new ChoiceListener() {
                    public void onChoice(int choice) {
                        if (choice == 1) {
                            messageDialog.dismiss();
                        }
                    }
                });
                messageDialog.show();
            }
        }, true, (Activity) act, "");
        String url = act.getString(R.string.url) + "/getMarzPost.php?id=" + id + "&n=" + n;
        getMarzPostRequest.execute(url);
    }

    /**
     * Swaps argument order: callers give type before link, navigateByType takes link before type.
     * Mixing the two up makes the type lookup fail silently.
     */
    public static void navigate(Context context, String type, String link) {
        navigateByType(context, link, type);
    }

    /**
     * Opens the screen that a server-supplied link type points to (activity, weblog, web, cat, pro,
     * brand, frs, blog, webview), or plays a video link in a dialog (video). If link or type is
     * null, or the type is not one listed here, nothing happens.
     */
    public static void navigateByType(Context context, String link, String type) {
        if (link != null && type != null) {
            if (type.equals("activity")) {
                // The class name is the application package plus link, so link must start with a
                // dot; with package "a.b" and link ".Cart" the class is "a.b.Cart". An unknown
                // class is ignored and nothing opens.
                String className = context.getApplicationContext().getPackageName() + link;
                try {
                    Class<?> activityClass = Class.forName(className);
                    context.startActivity(new Intent(context, activityClass));
                } catch (ClassNotFoundException ignored) {}
            } else if (type.equals("weblog")) {
                context.startActivity(new Intent(context, BlogCats.class));
            } else if (type.equals("web")) {
                // Caught so that a link no installed app can handle, such as a malformed URI, only
                // logs instead of crashing the caller.
                try {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (type.equals("video")) {
                new VideoDialog(context).playVideo(link);
            } else {
                Intent intent;
                // Category links pick their screen in this order: CatsProds when the snapCategory
                // bool resource is set, otherwise Products in product-list mode, otherwise Cats.
                // Each gets the link as catId and an empty onvan.
                if (type.equals("cat")) {
                    if (context.getResources().getBoolean(R.bool.snapCategory)) {
                        intent = new Intent(context, CatsProds.class);
                    } else if (isProductListMode(context)) {
                        intent = new Intent(context, Products.class);
                    } else {
                        intent = new Intent(context, Cats.class);
                    }
                    intent.putExtra("catId", link);
                    intent.putExtra("onvan", "");
                } else if (type.equals("pro")) {
                    intent = new Intent(context, Detailss.class);
                    intent.putExtra("productid", link);
                    intent.putExtra("name", "");
                } else if (type.equals("brand")) {
                    intent = new Intent(context, Products.class);
                    // The brand id is packed into the "for" extra as "brand&brandId=<link>", which
                    // suggests Products splices that extra into a request query.
                    intent.putExtra("for", "brand&brandId=" + link);
                } else if (type.equals("frs")) {
                    // On multiseller builds the id is treated as a shop id. openShop then starts a
                    // request and opens a screen only when the reply arrives, so this branch
                    // returns without starting an activity.
                    if (isMultiseller(context)) {
                        openShop(context, link);
                        return;
                    }
                    intent = new Intent(context, Cats.class);
                    intent.putExtra("catId", link);
                    intent.putExtra("onvan", "");
                } else if (type.equals("blog")) {
                    intent = new Intent(context, Blog_Details.class);
                    intent.putExtra("id", link);
                    intent.putExtra("onvan", "");
                    intent.putExtra("img", "");
                } else if (type.equals("webview")) {
                    intent = new Intent(context, Page.class);
                    intent.putExtra("url", link);
                } else {
                    // Unknown types leave intent unassigned, so the method returns here rather
                    // than reaching startActivity.
                    return;
                }
                context.startActivity(intent);
            }
        }
    }

    /**
     * Works on a fragment-style root view instead of the activity's content. Every id it touches
     * must exist in that view, except imgshare, which is checked; any other missing id throws
     * NullPointerException.
     */
    public static void setupToolbarTitle( final View view, final int resource, final Activity activity) {
        TextView title = view.findViewById(R.id.title_toolbar);
        title.setText(resource);

        ImageView backButton = view.findViewById(R.id.back);
        backButton.setVisibility(View.VISIBLE);
        // The activity is cast to Home on click, so this back button only works when the view is
        // hosted by Home; elsewhere the click throws ClassCastException.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((Home) activity).selectHomeTab();
            }
        });

        view.findViewById(R.id.text_numkharid).setVisibility(View.GONE);
        view.findViewById(R.id.img_sabad).setVisibility(View.GONE);
        if (view.findViewById(R.id.imgshare) != null)
            view.findViewById(R.id.imgshare).setVisibility(View.GONE);
        view.findViewById(R.id.imgsearch).setVisibility(View.GONE);
        view.findViewById(R.id.back).setVisibility(View.VISIBLE);
    }

    /**
     * Returns the default display's width in physical pixels, for example 1080 on a 1080×1920
     * screen. buildHomePageUrl sends this value to the server as w.
     */
    public static int getScreenWidth(Activity act) {
    	DisplayMetrics metrics = new DisplayMetrics();
        act.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }

    /**
     * setSystemUiVisibility replaces the decor view's whole flag set, so any other system UI flags
     * set earlier are cleared and only the light-status-bar flag stays.
     */
    public static void setLightStatusBar(Activity act, int color) {
        act.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    /**
     * Returns null when the text is not valid Base64 (the decoder's exception is caught) or when
     * the bytes are not an image BitmapFactory can decode; callers must check for null.
     */
    public static Bitmap decodeBase64Bitmap(String base64Str) {
        Bitmap bmp = null;
        try {
	    	byte[] imageAsBytes = Base64.decode(base64Str, Base64.DEFAULT);
	    	bmp = BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length);
        } catch (Exception e) {
        	e.getMessage();
        }
        return bmp;
    }

    public static void doNothing(Activity act) {}

    /**
     * Builds the product-request form. The dialog stays open on validation failures and on error
     * replies, and closes only on an "ok" reply or Cancel.
     */
    public static void showRequestProductDialog(final Activity act) {
    	Typeface faceBold = getAppTypeface(act);

    	final Dialog dialog = new Dialog(act, R.style.DialogStyler);
    	dialog.setContentView(R.layout.req_kala_dialog);

    	TextView tv_reqkala_title = dialog.findViewById(R.id.tv_reqkala_title);
    	tv_reqkala_title.setTypeface(faceBold);

    	final EditText et_reqkala_name = dialog.findViewById(R.id.et_reqkala_name);
    	et_reqkala_name.setTypeface(faceBold);

    	final EditText et_reqkala_tel = dialog.findViewById(R.id.et_reqkala_tel);
    	et_reqkala_tel.setTypeface(faceBold);

    	final EditText et_reqkala_tozihat = dialog.findViewById(R.id.et_reqkala_tozihat);
    	et_reqkala_tozihat.setTypeface(faceBold);

    	Button bt_submit = dialog.findViewById(R.id.bt_req_submit);
    	bt_submit.setTypeface(faceBold);
    	bt_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String name = et_reqkala_name.getText().toString();
				String tel = et_reqkala_tel.getText().toString();
				String tozihat = et_reqkala_tozihat.getText().toString();
				// Checks run in order and stop at the first failure, each with its own toast: name
				// at least 3 characters, phone exactly 11, description at least 5. The text is not
				// trimmed, so spaces count toward these lengths.
				if (name.length()<3) {
                    ToastHelper.showToast(act, act.getString(R.string.enter_name));
				} else if (tel.length()!=11) {
                    ToastHelper.showToast(act, act.getString(R.string.wrong_mobile));
				} else if (tozihat.length()<5) {
                    ToastHelper.showToast(act, act.getString(R.string.enter_full_description));
				} else {
					// Uri.Builder percent-encodes each value, so spaces or '&' typed into the form
					// cannot break the form body.
					Uri.Builder builder = new Uri.Builder()
		                .appendQueryParameter("submit", "true")
		                .appendQueryParameter("tels", tel)
		                .appendQueryParameter("tozihat", tozihat)
		                .appendQueryParameter("name", name);
		            String query = builder.build().getEncodedQuery();
		            HttpPostTask submitRequest = new HttpPostTask(new TextSubmitListener() {
		                @Override
		                public void onSubmit(String response) {
		                    // Only three exact replies are handled: "errordade" shows a
		                    // load-problem toast, "ok" thanks the user and closes the dialog, and
		                    // "err" shows a general problem toast. Any other reply does nothing.
		                    if (response.equals("errordade" ))
                                ToastHelper.showToast(act, act.getString(R.string.problemload));
		                    else if (response.equals("ok" )) {
                                ToastHelper.showToast(act, act.getString(R.string.prod_req_added) + "\n" + act.getString(R.string.thanks_for_your_req));
		                    	dialog.dismiss();
		                    }
		                    else if (response.equals("err" ))
                                ToastHelper.showToast(act, act.getString(R.string.problem));
		                }
		            },true, act, "", query);
		            submitRequest.execute(act.getString(R.string.url)+"/kala_req.php");
				}
    	    }
    	});

    	Button bt_cancel = dialog.findViewById(R.id.bt_req_cancel);
    	bt_cancel.setTypeface(faceBold);
    	bt_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
    	    }
    	});

    	WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
    	lp.copyFrom(dialog.getWindow().getAttributes());
    	lp.width = WindowManager.LayoutParams.MATCH_PARENT;
    	lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
    	dialog.show();
    	dialog.getWindow().setAttributes(lp);
    }

    /**
     * Every override except onReceivedError calls the default WebViewClient behaviour.
     * onReceivedError has an empty body, so load errors raise no callback or message. The act
     * parameter is not read.
     */
    public static WebViewClient createSslWebViewClient(final Activity act) {
    	return new WebViewClient() {
    		@Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
        	}

        	@Override
        	public boolean shouldOverrideUrlLoading(WebView view, String url) {
            	return super.shouldOverrideUrlLoading(view, url);
        	}

        	@Override
        	public void onPageFinished(WebView view, String url) {
            	super.onPageFinished(view, url);
        	}

        	@Override
        	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl){
        	}
    	};
    }

    /**
     * The list parsers below share one shape. A reply that is not a JSON object throws
     * JSONException before the list is created and returns null. An object without the expected
     * key returns an empty list. Missing fields become "" from optString or 0 from optInt, and
     * every array element is expected to be an object.
     */
    public static List<ClubItem> parseClubItems(String apiResponse) {
        List<ClubItem> itemList = null;
        try {
            // The array lives under "CustomerClubItems"; the points value is read as text from
            // "emtiaz".
            JSONArray rawItems = new JSONObject(apiResponse).optJSONArray("CustomerClubItems");
            itemList = new ArrayList<>();
            if (rawItems != null) {
                for (int i = 0; i < rawItems.length(); i++) {
                    JSONObject rawItem = rawItems.optJSONObject(i);

                    ClubItem item = new ClubItem();

                    item.setMessage(rawItem.optString("tozih"));
                    item.setId(rawItem.optString("id"));
                    item.setTitle(rawItem.optString("onvan"));
                    item.setImage(rawItem.optString("img"));
                    item.setPoints(rawItem.optString("emtiaz"));

                    itemList.add(item);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            e.getMessage();
        }
        return itemList;
    }

    /**
     * Nothing is sent when uid is "0", which is the value getUserId and logout store for no
     * signed-in user. The w parameter carries the checkbox state as "true" or "false".
     */
    public static void sendFavorite(boolean checked, int id, final String uid, final Context context) {
        if (!uid.equals("0")) {
        	long n = (long)Math.floor(Math.random() * 9E9) + 1000000000L;
        	HttpGetTask sendFavoriteRequest = new HttpGetTask(new TextSubmitListener() {
        		public void onSubmit(String response) {;}}, false, (Activity) context, "");
            sendFavoriteRequest.execute(context.getString(R.string.url) + "/doFav.php?uid=" + uid + "&id=" + id + "&w=" + checked + "&n=" + n);
        }
    }

    /**
     * Same request as sendFavorite, with shops=true added and a string id, so the same endpoint
     * stores shop favourites.
     */
    public static void sendShopFavorite(boolean checked, String id, final String uid, final Context context) {
        if (!uid.equals("0")) {
            long n = (long) Math.floor(Math.random() * 9E9) + 1000000000L;
            HttpGetTask sendFavoriteRequest = new HttpGetTask(new TextSubmitListener() {
                public void onSubmit(String response) {
                    ;
                }
            }, false, (Activity) context, "");
            sendFavoriteRequest.execute(context.getString(R.string.url) + "/doFav.php?shops=true&uid=" + uid + "&id=" + id + "&w=" + checked + "&n=" + n);
        }
    }

    /**
     * Reads the "contacts" array, the same key used by the address, message, category, shop and
     * city parsers, so each caller must pass the reply of the matching endpoint. The int fields
     * displayPayOnline and canLaghvOrder default to 0 when absent.
     */
    public static List<OrderItem> parseOrders(String apiResponse) {
        List<OrderItem> orderList = null;
        try {
            JSONArray rawItems = new JSONObject(apiResponse).optJSONArray("contacts");
            orderList = new ArrayList<OrderItem>();
            if (rawItems != null) {
                for (int i = 0; i < rawItems.length(); i++) {
                    JSONObject rawItem = rawItems.optJSONObject(i);
                    OrderItem order = new OrderItem();
                    order.setComment(rawItem.optString("orders"));
                    order.setPrice(rawItem.optString("price"));
                    order.setSellerName(rawItem.optString("sellerName"));
                    order.setDownloadJson(rawItem.optString("downloadFile"));
                    order.setStatusText(rawItem.optString("stat"));
                    order.setDate(rawItem.optString("dates"));
                    order.setOrderCode(rawItem.optString("rahgiri"));
                    order.setPayment(rawItem.optString("paymentName"));
                    order.setStatusCode(rawItem.optString("stat_code"));
                    order.setConfirmed(rawItem.optString("delivered"));
                    order.setPaymentId(rawItem.optString("paymentID"));
                    order.setUserCode(rawItem.optString("num"));
                    order.setDisplayPayOnline(rawItem.optInt("displayPayOnline"));
                    order.setCouponCode(rawItem.optString("ordes"));
                    order.setDeliveryAddress(rawItem.optString("OrderBody"));
                    order.setReserved(rawItem.optString("OrderContent"));
                    order.setPeykFlag(rawItem.optString("displayPeykOnMap"));
                    order.setDeliveryAddress(rawItem.optString("OrderBody"));
                    order.setReserved(rawItem.optString("OrderContent"));
                    order.setReceived(rawItem.optString("doneNazarSanji"));
                    order.setOrderId(rawItem.optString("main_rahgiri"));
                    order.setCancelable(rawItem.optInt("canLaghvOrder"));
                    orderList.add(order);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            e.getMessage();
        }
        return orderList;
    }

    /**
     * Keeps only the four summary fields from "TicketsItems"; the message bodies are parsed
     * separately by parseTicketDetails.
     */
    public static List<TicketSummary> parseTickets(String apiResponse) {
        List<TicketSummary> ticketList = null;
        try {
            JSONArray rawItems = new JSONObject(apiResponse).optJSONArray("TicketsItems");
            ticketList = new ArrayList<>();
            if (rawItems != null) {
                for (int i = 0; i < rawItems.length(); i++) {
                    JSONObject item = rawItems.optJSONObject(i);
                    TicketSummary ticket = new TicketSummary();
                    ticket.setId(item.optString("id"));
                    ticket.setTitle(item.optString("onvan"));
                    ticket.setDates(item.optString("dates"));
                    ticket.setStatus(item.optString("residegi"));
                    ticketList.add(ticket);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            e.getMessage();
        }
        return ticketList;
    }

    /**
     * from_admin is read with optInt, so a missing field gives 0 as the message status.
     */
    public static List<TicketMessage> parseTicketDetails(String apiResponse) {
        List<TicketMessage> messageList = null;
        try {
            JSONArray rawItems = new JSONObject(apiResponse).optJSONArray("TicketsDetailsItems");
            messageList = new ArrayList<>();
            if (rawItems != null) {
                for (int i = 0; i < rawItems.length(); i++) {
                    JSONObject rawItem = rawItems.optJSONObject(i);
                    TicketMessage message = new TicketMessage();
                    message.setId(rawItem.optString("id"));
                    message.setBody(rawItem.optString("msg"));
                    message.setDate(rawItem.optString("dates"));
                    message.setStatus(rawItem.optInt("from_admin"));
                    message.setImage(rawItem.optString("img"));
                    messageList.add(message);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            e.getMessage();
        }
        return messageList;
    }

    /**
     * Each address starts unselected, whatever the server sends; selection is left to the screen
     * that shows the list.
     */
    public static List<AddressItem> parseAddresses(String apiResponse) {
        List<AddressItem> addressList = null;
        try {
            JSONArray rawItems = new JSONObject(apiResponse).optJSONArray("contacts");
            addressList = new ArrayList<AddressItem>();
            if (rawItems != null) {
                for (int i = 0; i < rawItems.length(); i++) {
                    JSONObject rawItem = rawItems.optJSONObject(i);
                    AddressItem address = new AddressItem();
                    address.setAddress(rawItem.optString("address"));
                    address.setName(rawItem.optString("name"));
                    address.setId(rawItem.optString("id"));
                    address.setLat(rawItem.optString("lat"));
                    address.setLon(rawItem.optString("lon"));
                    address.setTel(rawItem.optString("tel"));
                    address.setPostalCode(rawItem.optString("codeposti"));
                    address.setMahaleId(rawItem.optString("mahale_id"));
                    address.setMahaleName(rawItem.optString("mahaleName"));
                    address.setTitle(rawItem.optString("onvan"));
                    address.setFloor(rawItem.optString("tabaghe"));
                    address.setUnit(rawItem.optString("vahed"));
                    address.setPlate(rawItem.optString("pelak"));
                    address.setSelected(false);
                    address.setOstanName(rawItem.optString("ostanName"));
                    address.setShahrestanName(rawItem.optString("shahrestanName"));
                    address.setOstanId(rawItem.optString("ostanId"));
                    address.setShahrestanId(rawItem.optString("shahrestanId"));
                    addressList.add(address);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            e.getMessage();
        }
        return addressList;
    }

    /**
     * price1 goes to the unit price and price2 to the total, both kept as text so the server's
     * formatting is unchanged.
     */
    public static List<ItemRecord> parseOrderItems(String apiResponse) {
        List<ItemRecord> orderItemList = null;
        try {
            JSONArray rawItems = new JSONObject(apiResponse).optJSONArray("OrderDetailsItems");
            orderItemList = new ArrayList<ItemRecord>();
            if (rawItems != null) {
                for (int i = 0; i < rawItems.length(); i++) {
                    JSONObject rawItem = rawItems.optJSONObject(i);
                    ItemRecord item = new ItemRecord();

                    item.setProductId(rawItem.optString("id"));
                    item.setTitle(rawItem.optString("onvan"));
                    item.setImage(rawItem.optString("img"));
                    item.setQuantity(rawItem.optString("tedad"));
                    item.setPrice(rawItem.optString("price1"));
                    item.setTotal(rawItem.optString("price2"));
                    orderItemList.add(item);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            e.getMessage();
        }
        return orderItemList;
    }

    public static boolean hasNetwork(Context context) {
        return NetworkChecker.isConnected(context);
    }

    /**
     * Opens a fresh CartDatabase for this single lookup and closes it before returning.
     */
    public static boolean hasOfflineValue(Context context, String key, int type) {
        CartDatabase db = new CartDatabase(context);
        db.open();
        Boolean result = db.hasOffline(key, type);
        db.closeDb();
        return result;
    }

    /**
     * Anchors the snackbar to the view with id ln, which the activity's layout must contain. The
     * message view is then centred and given the app font and a pixel size read from the toast
     * dimension.
     */
    public static void showNoInternetSnackbar(Activity act) {
        Snackbar snackbar = Snackbar.make(act.findViewById(R.id.ln), act.getResources().getString(R.string.nointernet), Snackbar.LENGTH_LONG);
        View sbView = snackbar.getView();
        TextView textView = sbView.findViewById(R.id.snackbar_text);
        textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
        Typeface face = getAppTypeface(act);
        textView.setTypeface(face);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, act.getResources().getDimension(R.dimen.toast));
        snackbar.show();
    }

    /**
     * The preference defaults to 0, so details open in a dialog unless the server-side setting
     * stored 1.
     */
    public static Boolean isDetailsInsteadDialog(Context act) {
    	SharedPreferences settings = act.getSharedPreferences("settings", Context.MODE_PRIVATE);
    	int value = settings.getInt("details_instead_dialog", 0);
    	if (value == 1)
    		return true;
    	else
    		return false;
    }

    /**
     * commit() writes synchronously, so getShopIdIfMultiseller sees the new id as soon as this
     * returns.
     */
    public static void saveShopId(Context context, String shopId) {
        SharedPreferences settings = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("shopId", shopId);
        editor.commit();
    }

    /**
     * Only an int preference of exactly 1 turns this on; a missing key reads as 0.
     */
    public static Boolean isOpKifpul(Context ctx) {
    	SharedPreferences settings = ctx.getSharedPreferences("settings", Context.MODE_PRIVATE);
    	int opKifpul = settings.getInt("op_kifpul", 0);
    	if (opKifpul == 1)
    		return true;
    	else
    		return false;
    }

    /**
     * Drawer rule for the special-offer, best-seller and newest lists; a missing preference keeps
     * them shown.
     */
    public static boolean hideProductLists(Context ctx) {
        return ctx.getSharedPreferences("settings", Context.MODE_PRIVATE).getInt("hide_product_lists", 0) == 1;
    }

    /**
     * The default of 1 makes this true when the preference has never been stored.
     */
    public static boolean isKharidBaSabtenam(Context act) {
    	SharedPreferences settings = act.getSharedPreferences("settings", Context.MODE_PRIVATE);
    	int kharidBaSabtenam = settings.getInt("kharid_ba_sabtenam", 1);
    	if (kharidBaSabtenam == 1)
    		return true;
    	else
    		return false;
    }

    /**
     * An empty UserSession.uid is replaced by "0" in the shared session itself, not only in the
     * return value, so later readers of UserSession.uid see "0" too.
     */
    public static String getUserId(Context act) {
    	if (UserSession.uid.length() == 0)
    		UserSession.uid = "0";
    	return UserSession.uid;
    }

    /**
     * Returns "0" when no city has been saved.
     */
    public static String getCityId(Activity act) {
        SharedPreferences settings = act.getSharedPreferences("settings", Context.MODE_PRIVATE);
        return settings.getString("cityId", "0");
    }

    public static int getToolbarColor(Activity act) {
    	return act.getResources().getColor(R.color.colorPrimary);
    }

    /**
     * The font file name comes from the shared_font preference and falls back to the bold asset.
     * The asset is loaded on every call, so callers that style many views should reuse the result.
     */
    public static Typeface getAppTypeface(Activity act) {
        String fontFile = act.getSharedPreferences("settings", Context.MODE_PRIVATE).getString("shared_font", "IRAN Sans Bold.ttf");
        return Typeface.createFromAsset(act.getAssets(), fontFile);
    }

    public static Typeface getAppTypefaceFromContext(Context act) {
        String fontFile = act.getSharedPreferences("settings", Context.MODE_PRIVATE).getString("shared_font", "IRAN Sans Bold.ttf");
        return Typeface.createFromAsset(act.getAssets(), fontFile);
    }

    /**
     * A stored name containing "Sans" is swapped for the regular-weight asset, so the default bold
     * name yields the regular file. Any other stored font is returned as it is.
     */
    public static Typeface getSansTypeface(Context context) {
        String fontFile = context.getSharedPreferences("settings", Context.MODE_PRIVATE).getString("shared_font", "IRAN Sans Bold.ttf");
        boolean isSans = fontFile.contains("Sans");
        return isSans ? Typeface.createFromAsset(context.getAssets(), "IRAN Sans.ttf") : Typeface.createFromAsset(context.getAssets(), fontFile);
    }

    /**
     * The flag may have been stored as an int or as a string. getInt throws ClassCastException on
     * a string value, and the catch then compares the string form with "1".
     */
    public static boolean isShowcaseMode(Context act) {
        SharedPreferences settings = act.getSharedPreferences("settings", Context.MODE_PRIVATE);
        int showcase = 0;
        try {
            showcase = settings.getInt("nemayeshgahi", 0);
            return (showcase == 1);
        } catch (Exception e) {
            String value = settings.getString("nemayeshgahi", "0");
            if (value.equals("1"))
                return true;
            else return false;
        }
    }

    /**
     * This and the three flags below come from bool resources, not from the settings preferences,
     * so changing them means changing resources rather than stored settings.
     */
    public static boolean isTopSabadEnabled(Context context) {
        return context.getResources().getBoolean(R.bool.top_sabad_enabled);
    }

    public static boolean isMultiseller(Context ctx) {
        Resources resources = ctx.getResources();
        return resources.getBoolean(R.bool.multiseller);
    }

    public static boolean isChandShahre(Context ctx) {
        Resources resources = ctx.getResources();
        return resources.getBoolean(R.bool.chand_shahre);
    }
    public static boolean isMultisellerDisSellers(Context ctx) {
        Resources resources = ctx.getResources();
        return resources.getBoolean(R.bool.multiseller_dis_sellers);
    }

    /**
     * Rounds to a whole number using the default locale, which the constructor sets to English;
     * 1234.5f gives "1235".
     */
    public static String formatFloat(Float price) {
    	return String.format("%.0f", price);
    }

    /**
     * On multiseller builds, an empty or missing saved shopId gives "0"; on other builds the
     * result is always "0", whatever was saved.
     */
    public static String getShopIdIfMultiseller(Context act) {
        if (isMultiseller(act)) {
            SharedPreferences settings = act.getSharedPreferences("settings", Context.MODE_PRIVATE);
            String shopId = settings.getString("shopId", "0");
            if( shopId.length()==0 ) shopId = "0";
            return shopId;
        } else {
            return "0";
        }
    }

    /**
     * Creates a new MediaPlayer for each call and starts it at once; the player is not kept, so it
     * cannot be stopped from here.
     */
    public static void playBuySound(Context act) {
        MediaPlayer mp = MediaPlayer.create(act, R.raw.buy);
        mp.start();
    }

    /**
     * Uses its own preferences file, "shinaweb", not "settings". The dialog keeps appearing until
     * the box is ticked and the confirm button is pressed. Closing it any other way saves nothing,
     * so it shows again next time.
     */
    public static void showMultipleDialog(Context act) {
        final SharedPreferences prefs = act.getSharedPreferences("shinaweb", Context.MODE_PRIVATE);
        boolean show = prefs.getBoolean("show_multiple_dialog", true);
        if( show ) {
            final Dialog dialog = new Dialog(act, R.style.DialogStyler);
            dialog.setContentView(R.layout.checkbox_dialog_multi);

            Typeface face = getAppTypeface((Activity) act);

            TextView tv = dialog.findViewById(R.id.tv_text);
            tv.setTypeface(face);

            final CheckBox notShowAgainBox = dialog.findViewById(R.id.ch_not_show_again);
            notShowAgainBox.setTypeface(face);

            Button confirmButton = dialog.findViewById(R.id.bt_taied);
            confirmButton.setTypeface(face);
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean isChecked = notShowAgainBox.isChecked();
                    if( isChecked ) {
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putBoolean("show_multiple_dialog", false);
                        editor.commit();
                    }
                    dialog.dismiss();
                }
            });

            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(dialog.getWindow().getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialog.show();
            dialog.getWindow().setAttributes(lp);
        }
    }

    /**
     * The uid field is stored through setDeletable, and link plus link_type are kept so a message
     * can later be opened through navigateByType.
     */
    public static List<InboxMessage> parseMessages(String apiResponse) {
        List<InboxMessage> messageList = null;
        try {
            JSONArray rawItems = new JSONObject(apiResponse).optJSONArray("contacts");
            messageList = new ArrayList<>();
            if (rawItems != null) {
                for (int i = 0; i < rawItems.length(); i++) {
                    JSONObject rawItem = rawItems.optJSONObject(i);
                    InboxMessage message = new InboxMessage();
                    message.setId(rawItem.optString("id"));
                    message.setTitle(rawItem.optString("onvan"));
                    message.setDate(rawItem.optString("dates"));
                    message.setMessage(rawItem.optString("text"));
                    message.setDeletable(rawItem.optString("uid"));
                    message.setImageUrl(rawItem.optString("img"));
                    message.setLink(rawItem.optString("link"));
                    message.setLinkType(rawItem.optString("link_type"));
                    messageList.add(message);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            e.getMessage();
        }
        return messageList;
    }

    /**
     * When the SMS-only login bool is set, a fixed placeholder string is returned instead of the
     * saved password.
     */
    public static String getLoginDefaultPass(Context act) {
        boolean no_pass_needed = act.getResources().getBoolean(R.bool.login_register_by_sms_no_pass_needed);
        return (no_pass_needed ? "nopsned" : UserSession.password);
    }

    /**
     * Builds the home-page request URL: uid (via getUserId), screen width w, optional seller and
     * city filters, random n, and the version code resource. The context must be an Activity
     * because getScreenWidth needs one.
     */
    public static String buildHomePageUrl(Context act) {
        long n = (long)Math.floor(Math.random() * 9E9) + 1000000000L;
        String sellersStr = "";

        SettingsStore settingsStore = null;
    	boolean multiseller = act.getResources().getBoolean(R.bool.multiseller);
    	if (multiseller) {
            // The SettingsStore created for the multiseller filters is reused by the city branch
            // below, so settings are loaded once when both flags are on.
            settingsStore = new SettingsStore(act);
            sellersStr = "&cityId=" + settingsStore.cityId + "&catId=" + settingsStore.shopCategory + "&adminId=" + settingsStore.shopId;
        }

        boolean chandShahre = act.getResources().getBoolean(R.bool.chand_shahre);
        // When both flags are on, cityId appears twice in the query.
        if (chandShahre) {
            sellersStr += "&cityId=" + (settingsStore != null ? settingsStore : new SettingsStore(act)).cityId;
        }

	    return act.getString(R.string.url) + "/getHomePage2.php?uid=" + getUserId(act) + "&w=" + getScreenWidth((Activity) act) + sellersStr + "&n=" + n + "&v=" + act.getString(R.string.versioncode);
    }

    /**
     * Fetches the product's image list and hands it to ImagePagerFrame together with the dialog.
     * The dialog layout must contain pg_loading and frm_slideshow.
     */
    public static void loadProductImages(final Context context, final Dialog dialog, String productId) {
        long n = (long) Math.floor(Math.random() * 9E9) + 1000000000L;
        HttpGetTask imagesRequest = new HttpGetTask(new TextSubmitListener() {
            @Override
            public void onSubmit(String response) {
                // On "errordade" the loading indicator is left showing. On any other reply the
                // indicator is swapped for the slideshow, even when JSON parsing failed or
                // "images" was missing.
                if (!response.equals("errordade")) {
                    try {
                        JSONArray rawImages = new JSONObject(response).optJSONArray("images");
                        if (rawImages != null) {
                            String[] images = new String[rawImages.length()];
                            for (int i = 0; i < rawImages.length(); i++) {
                                // Each element is expected to be an object with an "img" field; a
                                // missing field yields "" in that slot.
                                images[i] = rawImages.optJSONObject(i).optString("img");
                            }
                            new ImagePagerFrame(context, images, dialog);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    dialog.findViewById(R.id.pg_loading).setVisibility(View.GONE);
                    dialog.findViewById(R.id.frm_slideshow).setVisibility(View.VISIBLE);
                }
            }
        }, false, (Activity) context, "");
        imagesRequest.execute(context.getString(R.string.url) + "/getProdImages.php?id=" + productId + "&n=" + n + "&uid=" + UserSession.uid);
    }

    /**
     * Shows the gall container and fills the slider only when "gallery" has at least one entry.
     * Otherwise the container keeps its layout visibility. Invalid JSON is only logged.
     */
    public static void loadGallery(Activity act, String apiResponse) {
        try {
            JSONArray rawItems = new JSONObject(apiResponse).optJSONArray("gallery");
            if( rawItems != null && rawItems.length()>0 ) {
                act.findViewById(R.id.gall).setVisibility(View.VISIBLE);
                SliderLayout sliderLayout = act.findViewById(R.id.slider);
                for (int i = 0; i < rawItems.length(); i++) {
                    JSONObject rawItem = rawItems.optJSONObject(i);
                    BaseSliderView textSliderView = new TextSliderView(act);
                    // Each slide's address is the base URL resource followed directly by
                    // "galleryPics/" and the image name, with no descriptions and Fit scaling.
                    textSliderView.description("").image(act.getString(R.string.url) + "galleryPics/" + rawItem.optString("img")).setScaleType(BaseSliderView.ScaleType.Fit);
                    sliderLayout.addSlider(textSliderView);
                }
                sliderLayout.setPresetTransformer(SliderLayout.Transformer.Accordion);
                sliderLayout.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
                sliderLayout.setCustomAnimation(new DescriptionAnimation());
                // Slides advance every 4000 ms using the accordion transformer and a centred
                // bottom indicator.
                sliderLayout.setDuration(4000);
            }
        } catch (JSONException e) {
	        e.printStackTrace();
	    }
    }

    /**
     * Fetches the invitation text from the server, shows it, and on confirm hands the same text to
     * the system share chooser.
     */
    public static void showInviteFriends(final Activity act) {
        AppUtils.getAppTypeface(act);
        long n = (long)Math.floor(Math.random() * 9E9) + 1000000000L;
        HttpGetTask task = new HttpGetTask(new TextSubmitListener() {
            @Override
            public void onSubmit(String response) {
                // "<br />" tags become newlines, and each literal shopName token is replaced with
                // the app name resource before the text is shown and shared.
                final String messageToSend = response.replaceAll("<br />", "\n")
                        .replaceAll("shopName", act.getString(R.string.app_name));
                final MessageDialog messageDialog = new MessageDialog(act, "", messageToSend);
                messageDialog.setType(MessageDialog.COLOR_ERROR);
                messageDialog.setOkText(act.getString(R.string.send_invitation));
                messageDialog.setCancelText(act.getString(R.string.later));
                messageDialog.setListener(new ChoiceListener() {
                    public void onChoice(int choice) {
                        // Choice 1 closes the dialog and opens the share chooser; choice 2 only
                        // closes it.
                        if (choice == 1) {
                            messageDialog.dismiss();
                            Intent sendIntent = new Intent();
                            sendIntent.setAction(Intent.ACTION_SEND);
                            sendIntent.setType("text/plain");
                            sendIntent.putExtra(Intent.EXTRA_TEXT, messageToSend);
                            act.startActivity(Intent.createChooser(sendIntent, act.getString(R.string.sharing)));
                        }
                        if (choice == 2) {
                            messageDialog.dismiss();
                        }
                    }
                });
                messageDialog.show();
            }
        }, true, act, "");
        String url = act.getString(R.string.url) + "/getInviteFriends.php?n=" + n + "&uid=" + AppUtils.getUserId(act);
        task.execute(url);
    }

    /**
     * The shared text is the topic, a fixed label line, and a link built from the base URL as
     * /blog-<id>/<id>, with the id used twice.
     */
    public static void shareBlog(Activity act, String blogId, String topic) {
        Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        String messageToSend = topic + "\n مشاهده مطلب در : \n" + act.getString(R.string.url) + "/blog-" + blogId + "/" + blogId;
        sendIntent.putExtra(Intent.EXTRA_TEXT, messageToSend);
        act.startActivity(Intent.createChooser(sendIntent, act.getString(R.string.sharing)));
    }

    /**
     * Reads the key exactly as given. saveOfflineValue strips the xml string resource from keys
     * before storing, so callers must pass keys already stripped in the same way.
     */
    public static String getOfflineValue(Context act, String key, Integer type) {
    	CartDatabase db = new CartDatabase(act);
        db.open();
    	String value = db.getOffline(key, type);
    	db.closeDb();
    	return value;
    }

    public static void saveOfflineValue(Context act, String key, String value, Integer type) {
    	CartDatabase db = new CartDatabase(act);
        db.open();
    	// Removes every occurrence of the xml string resource from the key, so keys that differ
    	// only by that text are stored under the same entry.
    	key = key.replace(act.getString(R.string.xml), "");
    	db.saveOffline(key, value, type);
    	db.closeDb();
    }

    /**
     * True when the database count for "0" is zero.
     */
    public static boolean isCartEmpty(Context act) {
    	CartDatabase db = new CartDatabase(act);
        if (!db.isOpen())
        	db.open();
        return db.getCount("0") > 0 ? false : true;
    }

    /**
     * True for any string not starting with "09". Strings shorter than two characters make
     * substring throw StringIndexOutOfBoundsException.
     */
    public static boolean isNotIranMobile(String mobile) {
        return mobile.substring(0, 2).equals("09") ? false : true;
    }

    /**
     * Clears the saved mobile and p values, stores "0" for both uid keys, and resets the in-memory
     * uid, so sendFavorite and sendShopFavorite stop sending until the next login.
     */
    public static void logout(Activity act) {
    	SharedPreferences settings = act.getSharedPreferences("settings", Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = settings.edit();
    	editor.putString("mobile", "");
    	editor.putString("p", "");
    	editor.putString("uid", "0");
      	editor.putString("uid_no_change", "0");
    	editor.commit();
        UserSession.uid = "0";
    }

    /**
     * Restyles the dialog after builder.show(), because the message and button views can only be
     * looked up once the dialog exists. The message is right-aligned and both buttons get the app
     * font.
     */
    public static void showLoginDialog(final Context context) {
        Typeface face = getAppTypefaceFromContext(context);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(context.getString(R.string.login_first_to_access));
        builder.setPositiveButton(context.getString(R.string.login), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The login screen starts from the given context; the screen that asked stays
                // underneath it.
                context.startActivity(new Intent(context, Login.class));
            }
        });
        builder.setNegativeButton(context.getString(R.string.cancel_), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.show();
        TextView messageView = dialog.findViewById(android.R.id.message);
        messageView.setGravity(Gravity.RIGHT);
        messageView.setTypeface(face);
        ((Button) dialog.findViewById(android.R.id.button1)).setTypeface(face);
        ((Button) dialog.findViewById(android.R.id.button2)).setTypeface(face);
    }

    /**
     * Asks the sellers endpoint for one shop and opens it as a product list using the first shop
     * in the reply. An "errordade" reply or an empty list opens nothing.
     */
    public static void openShop(final Context context, String shopId) {
        HttpGetTask shopRequest = new HttpGetTask(new TextSubmitListener() {
            @Override
            public void onSubmit(String response) {
                if (!response.equals("errordade")) {
                    List<ShopDetails> shops = AppUtils.parseShopDetails(response);
                    if (shops != null && shops.size() > 0) {
                        ShopDetails shop = shops.get(0);
                        Intent intent;
                        // Chooses the same way as navigateByType's category branch, except that
                        // the fallback here is Productha, not Cats.
                        if (context.getResources().getBoolean(R.bool.snapCategory)) {
                            intent = new Intent(context, CatsProds.class);
                        } else if (AppUtils.isProductListMode(context)) {
                            intent = new Intent(context, Products.class);
                        } else {
                            intent = new Intent(context, Productha.class);
                        }
                        intent.putExtra("catId", shop.getCategoryId());
                        intent.putExtra("chooseId", shop.getCategoryId());
                        intent.putExtra("onvan", shop.getName());
                        intent.putExtra("shopId", shop.getId());
                        intent.putExtra("zaman", shop.getDeliveryTime());
                        intent.putExtra("img", shop.getLogo());
                        // The shop's active int is passed as text, for example "1", under
                        // getIsOpen; the category id goes in both catId and chooseId.
                        intent.putExtra("getIsOpen", String.valueOf(shop.getActive()));
                        intent.putExtra("fromShops", "true");
                        context.startActivity(intent);
                    }
                }
            }
        }, true, (Activity) context, "");
        shopRequest.execute(context.getString(R.string.url) + "/sellers/getShops.php?shopId=" + shopId
                + "&snapCategory=" + String.valueOf(context.getResources().getBoolean(R.bool.snapCategory)));
    }

    /**
     * Refreshes every cart view the current layout has: top icon and count, plus the bottom bar
     * when tvjamsabad exists. It returns the item count as a string. Any exception is swallowed,
     * and the count read before the failure is still returned, "0" if it failed earlier.
     */
    public static String updateCartBadge(Context act) {
        Activity activity = (Activity) act;

        int itemCount = 0;
        try {
            AppUtils.getSansTypeface(act);
            CartDatabase db = new CartDatabase(act);
            if (!db.isOpen())
                db.open();

            final TextView tvNumKharid = activity.findViewById(R.id.text_numkharid);
            ImageView imgSabad = activity.findViewById(R.id.img_sabad);
            if (imgSabad != null) {
                // A hidden top icon also hides the count view, so the count never shows without
                // its icon.
                if (imgSabad.getVisibility() == View.GONE) {
                    tvNumKharid.setVisibility(View.GONE);
                }
                imgSabad.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(act, Home.class);
                        intent.putExtra("for", 1);
                        activity.startActivity(intent);
                        activity.overridePendingTransition(R.anim.go_up, R.anim.go_down);
                    }
                });
            }

            // Count and total are read before any view is updated; if a later step throws, this
            // count is what the method returns.
            itemCount = db.getCount("0");
            String cartTotal = db.getSum("0");

            final SharedPreferences settings = activity.getSharedPreferences("settings", Context.MODE_PRIVATE);
            // The shake plays only when the cart is non-empty and its total differs from the total
            // saved at the last shake. Saving cartTotal afterwards stops the same total from shaking
            // the badge on every refresh. The new total is saved only when the cart icon exists.
            if (itemCount > 0 && !settings.getString("sum", "0").equals(cartTotal)) {
                if (imgSabad != null) {
                    Animation shake = AnimationUtils.loadAnimation(activity, R.anim.shake);
                    imgSabad.startAnimation(shake);
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            imgSabad.clearAnimation();
                        }
                    }, 600);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString("sum", cartTotal);
                    editor.commit();
                }
            }

            if (tvNumKharid != null) {
                // The count is shown even when it is 0; unlike updateCartCount, this does not hide
                // the badge for an empty cart.
                tvNumKharid.setText(itemCount + "");
            }

            final TextView numItems = activity.findViewById(R.id.num_items_sabad);
            TextView totalText = activity.findViewById(R.id.tvjamsabad);

            if (totalText != null) {
                String total = db.getSum("0");
                // A total of "0", after trimming, is shown padded as "  0  ". Other totals are
                // grouped, so "120000" shows as "120,000".
                total = total.trim().equals("0") ? "  0  " : formatThousands(total);
                totalText.setText(total);

                final CardView ln_sabad_bottom = activity.findViewById(R.id.ln_sabad_bottom);
                Animation shake = AnimationUtils.loadAnimation(activity, R.anim.shake);
                // The bottom bar shakes on every refresh while the cart has items, unlike the top
                // icon, which shakes only when the total changes. The count inside the bar is
                // written only when display_num_on_bottom_sabad is set.
                if (db.getCount("0") > 0) {
                    boolean displayNum = activity.getResources().getBoolean(R.bool.display_num_on_bottom_sabad);
                    if (displayNum) {
                        numItems.setText(db.getCount("0")+"");
                    }
                    ln_sabad_bottom.startAnimation(shake);
                }
                // Brought to the front so that sibling views drawn later do not cover the bar or
                // take its clicks.
                ln_sabad_bottom.bringToFront();
                ln_sabad_bottom.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(act, Home.class);
                        intent.putExtra("for", 1);
                        activity.startActivity(intent);
                        activity.overridePendingTransition(R.anim.go_up, R.anim.go_down);
                    }
                });

                // Stops the shake after 600 ms whether or not it was started.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ln_sabad_bottom.clearAnimation();
                    }
                }, 600);
            }
        } catch (Exception e) {
            e.printStackTrace();
            e.getMessage();
        }
        return String.valueOf(itemCount);
    }

    // Encodes each decimal digit as a substitute character
    public static String toIntegerString(Integer number) {
    	String englishNumber = String.valueOf(number);
    	String mystring = new String("");
        // Characters other than the ten digits have no case and are dropped, so -12 encodes only
        // "12".
        for (int i = 0; i < englishNumber.length(); i++) {
            switch (englishNumber.charAt(i)) {
                case '0':
                	mystring += ("!");
                    break;
                case '1':
                	mystring += ("a");
                    break;
                case '2':
                	mystring += ("@");
                    break;
                case '3':
                	mystring += ("#");
                    break;
                case '4':
                	mystring += ("t");
                    break;
                case '5':
                	mystring += ("g");
                    break;
                case '6':
                	mystring += ("6");
                    break;
                case '7':
                	mystring += ("J");
                    break;
                case '8':
                	mystring += ("Q");
                    break;
                case '9':
                	mystring += ("O");
                    break;
            }
        }
        return mystring;
    }

    /**
     * Converts the ten Persian digit characters to ASCII, parses the result as a float and rounds
     * it, so "۱۲۳.۷" gives "124". Text that does not parse throws NumberFormatException out of
     * this method.
     */
    public static String toIntegerString(String number) {
    	String persianNumber = new String(number);
    	String englishNumber = toEnglishDigits(persianNumber);
    	// Float keeps about seven significant digits, so values above 16,777,216 may change;
    	// 123456789 becomes "123456792".
    	englishNumber = formatFloat(Float.parseFloat(englishNumber));
    	if (englishNumber.contains(".")) {
    		try {
    			englishNumber = englishNumber.substring(0, englishNumber.indexOf("."));
    		} catch (Exception ignored) {}
    	} else {
    		englishNumber = "" + englishNumber;
    	}
        return englishNumber;
    }

    /**
     * Replaces only the ten Persian digit characters shown; all other characters, including
     * separators, pass through unchanged.
     */
    public static String toEnglishDigits(String persianNumber) {
    	String result = persianNumber.replaceAll("۱", "1");
        result = result.replaceAll("۲", "2");
        result = result.replaceAll("۳", "3");
        result = result.replaceAll("۴", "4");
        result = result.replaceAll("۵", "5");
        result = result.replaceAll("۶", "6");
        result = result.replaceAll("۷", "7");
        result = result.replaceAll("۸", "8");
        result = result.replaceAll("۹", "9");
        result = result.replaceAll("۰", "0");
        return new String(result);
    }

    /**
     * Groups an integer string with commas, so "1234567" gives "1,234,567". Anything
     * Integer.parseInt rejects, such as "12.5", "1,000", "" or values beyond the int range, is
     * returned unchanged.
     */
    public static String formatThousands(String price) {
        String priceStr;
        try {
        	DecimalFormatSymbols symb = new DecimalFormatSymbols();
        	symb.setGroupingSeparator(',');
        	symb.setDecimalSeparator('.');
        	DecimalFormat formatter = new DecimalFormat("###,###,###", symb);
        	priceStr = formatter.format(Integer.parseInt(price));
        } catch (Exception e) {
        	priceStr = price;
        }
        return priceStr;
    }

    /**
     * A plain linear search using equals; a null r matches nothing.
     */
    public static boolean containsString(String r, ArrayList<String> list) {
        for (int i=0;i<list.size();i++)
            if (list.get(i).equals(r))
                return true;
        return false;
    }
    /**
     * time is read with optInt as the seconds left on the offer, and becomes 0 when absent.
     */
    public static List<SpecialOffer> parseSpecialOffers(String apiResponse) {
        List<SpecialOffer> offerList = null;
        try {
            JSONArray rawItems = new JSONObject(apiResponse).optJSONArray("contacts");
            offerList = new ArrayList<SpecialOffer>();
            if (rawItems != null) {
                for (int i = 0; i < rawItems.length(); i++) {
                    JSONObject rawItem = rawItems.optJSONObject(i);
                    SpecialOffer offer = new SpecialOffer();
                    offer.setName(rawItem.optString("onvan"));
                    offer.setImage(rawItem.optString("img"));
                    offer.setId(rawItem.optString("id"));
                    offer.setDetail(rawItem.optString("h"));
                    offer.setLink(rawItem.optString("link"));
                    offer.setSecondsLeft(rawItem.optInt("time"));
                    offerList.add(offer);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            e.getMessage();
        }
        return offerList;
    }

    /**
     * openShop reads this list and uses only its first element. Numeric flags such as tatil,
     * active, faved and senf default to 0 when absent.
     */
    public static List<ShopDetails> parseShopDetails(String apiResponse) {
        List<ShopDetails> shopDetailsList = null;
        try {
            JSONArray rawItems = new JSONObject(apiResponse).optJSONArray("contacts");
            shopDetailsList = new ArrayList<ShopDetails>();
            if (rawItems != null) {
                for (int i = 0; i < rawItems.length(); i++) {
                    JSONObject rawItem = rawItems.optJSONObject(i);
                    ShopDetails shopDetails = new ShopDetails();
                    shopDetails.setName(rawItem.optString("name"));
                    shopDetails.setLatitude(rawItem.optString("lat"));
                    shopDetails.setAverageDeliveryTime(rawItem.optString("avrg_devlivery_time"));
                    shopDetails.setLongitude(rawItem.optString("lon"));
                    shopDetails.setHoliday(rawItem.optInt("tatil"));
                    shopDetails.setAbout(rawItem.optString("about"));
                    shopDetails.setLogo(rawItem.optString("logo"));
                    shopDetails.setId(rawItem.optString("id"));
                    shopDetails.setLikes(rawItem.optInt("likes"));
                    shopDetails.setDislikes(rawItem.optInt("dislike"));
                    shopDetails.setFreeAbove(rawItem.optString("free_above"));
                    shopDetails.setActive(rawItem.optInt("active"));
                    shopDetails.setCategoryId(rawItem.optString("catId"));
                    shopDetails.setCommentCount(rawItem.optInt("num_comments"));
                    shopDetails.setAddress(rawItem.optString("address"));
                    shopDetails.setDeliveryTime(rawItem.optString("zaman_tahvil"));
                    shopDetails.setMinOrder(rawItem.optString("minimum_order_amount"));
                    shopDetails.setWorkFrom(rawItem.optString("workFrom"));
                    shopDetails.setDescription(rawItem.optString("tozih"));
                    shopDetails.setMoreInfo(rawItem.optString("more_info"));
                    shopDetails.setFaved(rawItem.optInt("faved"));
                    shopDetails.setInfoOnly(rawItem.optInt("senf"));
                    shopDetailsList.add(shopDetails);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            e.getMessage();
        }
        return shopDetailsList;
    }

    /**
     * hsc is kept as text, while disSellers is read as an int and becomes 0 when missing.
     */
    public static List<Category> parseCategories(String apiResponse) {
        List<Category> categoryList = null;
        try {
            JSONArray rawItems = new JSONObject(apiResponse).optJSONArray("contacts");
            categoryList = new ArrayList<Category>();
            if (rawItems != null) {
                for (int i = 0; i < rawItems.length(); i++) {
                    JSONObject rawItem = rawItems.optJSONObject(i);
                    Category category = new Category();
                    category.setName(rawItem.optString("name"));
                    category.setImage(rawItem.optString("img"));
                    category.setId(rawItem.optString("id"));
                    category.setHasSubcategories(rawItem.optString("hsc"));
                    category.setParentId(rawItem.optString("parrent_id"));
                    category.setDisplaySellers(rawItem.optInt("disSellers"));
                    categoryList.add(category);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            e.getMessage();
        }
        return categoryList;
    }

    public static List<Category> parseCategoriesWithBanners(String apiResponse) {
        List<Category> categoryList = null;
        try {
            JSONArray rawItems = new JSONObject(apiResponse).optJSONArray("contacts");
            categoryList = new ArrayList<Category>();
            if (rawItems != null) {
                for (int i = 0; i < rawItems.length(); i++) {
                    JSONObject rawItem = rawItems.optJSONObject(i);
                    Category category = new Category();
                    category.setName(rawItem.optString("name"));
                    // An img value of three characters or fewer, including a missing one, is
                    // replaced by thumb.
                    category.setImage(rawItem.optString("img").length() > 3 ? rawItem.optString("img") : rawItem.optString("thumb"));
                    category.setId(rawItem.optString("id"));
                    category.setParentId(rawItem.optString("parrent_id"));
                    category.setHasSubcategories(rawItem.optString("hsc"));
                    category.setDisplaySellers(rawItem.optInt("disSellers"));
                    category.setBanner(rawItem.optString("baner"));
                    categoryList.add(category);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            e.getMessage();
        }
        return categoryList;
    }

    /**
     * stat_code is stored through setDeletable, so that status code decides whether a withdrawal
     * can be removed.
     */
    public static List<Withdraw> parseWithdrawals(String apiResponse) {
        List<Withdraw> withdrawalList = null;
        try {
            JSONArray rawItems = new JSONObject(apiResponse).optJSONArray("Act_WithDrawKifPulItems");
            withdrawalList = new ArrayList<>();
            if (rawItems != null) {
                for (int i = 0; i < rawItems.length(); i++) {
                    JSONObject rawItem = rawItems.optJSONObject(i);
                    Withdraw withdrawal = new Withdraw();
                    withdrawal.setId(rawItem.optString("id"));
                    withdrawal.setDates(rawItem.optString("dateReq"));
                    withdrawal.setAmount(rawItem.optString("price"));
                    withdrawal.setStatus(rawItem.optString("stat"));
                    withdrawal.setDeletable(rawItem.optString("stat_code"));
                    withdrawalList.add(withdrawal);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            e.getMessage();
        }
        return withdrawalList;
    }

    /**
     * rate is read as an int, and num_rate is kept as text for the comment count.
     */
    public static List<BlogPost> parseBlogPosts(String apiResponse) {
        List<BlogPost> postList = null;
        try {
            JSONArray rawItems = new JSONObject(apiResponse).optJSONArray("contacts");
            postList = new ArrayList<BlogPost>();
            if (rawItems != null) {
                for (int i = 0; i < rawItems.length(); i++) {
                    JSONObject rawItem = rawItems.optJSONObject(i);
                    BlogPost post = new BlogPost();
                    post.setTitle(rawItem.optString("onvan"));
                    post.setImage(rawItem.optString("img"));
                    post.setId(rawItem.optString("id"));
                    post.setRating(rawItem.optInt("rate"));
                    post.setCommentCount(rawItem.optString("num_rate"));
                    post.setDate(rawItem.optString("date"));
                    postList.add(post);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            e.getMessage();
        }
        return postList;
    }

    /**
     * Each question gets its own answer list. A question with no "answers" array keeps an empty
     * list, because getJSONArray throws and the inner catch logs it.
     */
    public static List<Question> parseQuestions(String apiResponse) {
        List<Question> questionList = null;
        try {
            JSONArray rawItems = new JSONObject(apiResponse).optJSONArray("list");
            questionList = new ArrayList<>();
            if (rawItems != null) {
                for (int i = 0; i < rawItems.length(); i++) {
                    JSONObject rawItem = rawItems.optJSONObject(i);
                    Question question = new Question();
                    question.setQuestionId(rawItem.optString("id"));
                    question.setQuestionText(rawItem.optString("msg"));
                    List<Answer> answerList = new ArrayList<>();
                    try {
                        JSONArray rawChildren = rawItem.getJSONArray("answers");
                        if (rawChildren != null) {
                            for (int j = 0; j < rawChildren.length(); j++) {
                                JSONObject rawChild = rawChildren.optJSONObject(j);
                                Answer answer = new Answer();
                                answer.setId(rawChild.optString("id"));
                                answer.setText(rawChild.optString("msg"));
                                answer.setName(rawChild.optString("name"));
                                answerList.add(answer);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    question.setAnswers(answerList);
                    questionList.add(question);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            e.getMessage();
        }
        return questionList;
    }

    /**
     * Reads "GardeshHesabItems"; the amount stays as the server's text, ready for formatThousands.
     */
    public static List<Transaction> parseTransactions(String apiResponse) {
        List<Transaction> txList = null;
        try {
            JSONArray rawItems = new JSONObject(apiResponse).optJSONArray("GardeshHesabItems");
            txList = new ArrayList<>();
            if (rawItems != null) {
                for (int i = 0; i < rawItems.length(); i++) {
                    JSONObject rawItem = rawItems.optJSONObject(i);
                    Transaction tx = new Transaction();
                    tx.setId(rawItem.optString("id"));
                    tx.setReason(rawItem.optString("babat"));
                    tx.setDates(rawItem.optString("dates"));
                    tx.setAmount(rawItem.optString("mablagh"));
                    txList.add(tx);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            e.getMessage();
        }
        return txList;
    }

    /**
     * Reads "MoarefHa"; the babate field is stored as the referrer.
     */
    public static List<ReferralItem> parseReferrals(String apiResponse) {
        List<ReferralItem> referralItemList = null;
        try {
            JSONArray rawItems = new JSONObject(apiResponse).optJSONArray("MoarefHa");
            referralItemList = new ArrayList<>();
            if (rawItems != null) {
                for (int i = 0; i < rawItems.length(); i++) {
                    JSONObject rawItem = rawItems.optJSONObject(i);
                    ReferralItem referral = new ReferralItem();
                    referral.setName(rawItem.optString("name"));
                    referral.setReferrer(rawItem.optString("babate"));
                    referral.setAmount(rawItem.optString("mablagh"));
                    referral.setDate(rawItem.optString("dates"));
                    referralItemList.add(referral);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            e.getMessage();
        }
        return referralItemList;
    }

    /**
     * The shop image comes from picname_chandshahre and the name from forushgah_name; other fields
     * are not read.
     */
    public static List<ShopItem> parseShops(String apiResponse) {
        List<ShopItem> shopItemList = null;
        try {
            JSONArray rawItems = new JSONObject(apiResponse).optJSONArray("contacts");
            shopItemList = new ArrayList<>();
            if (rawItems != null) {
                for (int i = 0; i < rawItems.length(); i++) {
                    JSONObject rawItem = rawItems.optJSONObject(i);
                    ShopItem shopItem = new ShopItem();
                    shopItem.setId(rawItem.optString("id"));
                    shopItem.setName(rawItem.optString("forushgah_name"));
                    shopItem.setCategoryId(rawItem.optString("category_id"));
                    shopItem.setImage(rawItem.optString("picname_chandshahre"));
                    shopItemList.add(shopItem);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            e.getMessage();
        }
        return shopItemList;
    }

    /**
     * Reads "MoarefHaUsers"; all three numeric fields are kept as text.
     */
    public static List<ReferrerItem> parseReferralUsers(String apiResponse) {
        List<ReferrerItem> referrerItemList = null;
        try {
            JSONArray rawItems = new JSONObject(apiResponse).optJSONArray("MoarefHaUsers");
            referrerItemList = new ArrayList<>();
            if (rawItems != null) {
                for (int i = 0; i < rawItems.length(); i++) {
                    JSONObject rawItem = rawItems.optJSONObject(i);
                    ReferrerItem referrer = new ReferrerItem();
                    referrer.setName(rawItem.optString("name"));
                    referrer.setCount(rawItem.optString("getTedadeKoleKharideKarbar"));
                    referrer.setTotal(rawItem.optString("mablagheKharidMoaref"));
                    referrer.setShare(rawItem.optString("pursante_moarefs"));
                    referrerItemList.add(referrer);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            e.getMessage();
        }
        return referrerItemList;
    }

    /**
     * With a non-empty root, the reply must be an object holding that array; without one, the
     * reply itself must be an array. Unlike the other parsers, this returns null, not an empty
     * list, when the root key is missing.
     */
    public static List<ItemDetails> parseItemDetails(String apiResponse, String root) {
        List<ItemDetails> itemList = null;
        try {
            JSONArray rawItems = null;
            if( root != null && root.length()>0 )
                rawItems = new JSONObject(apiResponse).optJSONArray(root);
            else
                rawItems = new JSONArray(apiResponse);
            if (rawItems != null) {
                itemList = new ArrayList<>();
                for (int i = 0; i < rawItems.length(); i++) {
                    JSONObject rawItem = rawItems.optJSONObject(i);
                    ItemDetails item = new ItemDetails();
                    String name = rawItem.optString("name");
                    // Names shorter than 2 characters fall back to title; price and image below
                    // use the same rule with price1 and thumb.
                    if( name.length()<2 ) {
                        name = rawItem.optString("title");
                    }
                    item.setName(name);
                    item.setMaxPerOrder(rawItem.optInt("maxCount"));
                    item.setId(rawItem.optString("id"));
                    item.setShopOpen(rawItem.optBoolean("isOpen"));
                    String price = rawItem.optString("price");
                    if( price.length()<2 )
                        price = rawItem.optString("price1");
                    String thumb = rawItem.optString("img");
                    if( thumb.length()<2 ) {
                        thumb = rawItem.optString("thumb");
                    }
                    item.setPrice(price);
                    item.setImage(thumb);
                    item.setPictureRequired(rawItem.optInt("reqPic"));
                    item.setOldPrice(rawItem.optString("price2"));
                    item.setStock(rawItem.optString("num"));
                    item.setVirtual(rawItem.optString("majazi"));
                    // Every parsed item starts with a count of "1", whatever the server sends.
                    item.setCount("1");
                    item.setHasParams(rawItem.optInt("params"));
                    item.setUnit(rawItem.optString("vahed"));
                    item.setAdminId(rawItem.optString("admins_id"));
                    item.setCategoryId(rawItem.optInt("cat"));
                    item.setWeighted(rawItem.optInt("vazni"));
                    item.setGift(rawItem.optString("eshtantiyum"));
                    item.setSpecial(rawItem.optString("vije").equals("1") ? true : false);
                    item.setBulkPrice(rawItem.optInt("omde_price"));
                    item.setBulkCount(rawItem.optInt("omde_num"));
                    try {
                        // This second read replaces the optBoolean result above, so only an isOpen
                        // value that reads as 1 marks the shop open.
                        item.setShopOpen(rawItem.optInt("isOpen")==1 ? true : false);
                    } catch (Exception e) {e.printStackTrace();}
                    item.setDisplayBuyButton(rawItem.optInt("disBuyBt"));
                    item.setBuyButtonText(rawItem.optString("buyBtTxt"));
                    item.setDescription(rawItem.optString("tozih"));
                    item.setMinOrder(rawItem.optInt("min_order"));
                    // sabad_zarib must be present and numeric. A missing key gives "", and
                    // parseFloat then throws NumberFormatException, which the JSONException
                    // handler does not catch.
                    item.setStep(Float.parseFloat(rawItem.optString("sabad_zarib")));
                    itemList.add(item);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            e.getMessage();
        }
        return itemList;
    }

    /**
     * Reads id, name and picname from "contacts"; nothing else is kept.
     */
    public static List<CityItem> parseCities(String apiResponse) {
        List<CityItem> cityItemList = null;
        try {
            JSONArray rawItems = new JSONObject(apiResponse).optJSONArray("contacts");
            cityItemList = new ArrayList<>();
            if (rawItems != null) {
                for (int i = 0; i < rawItems.length(); i++) {
                    JSONObject rawItem = rawItems.optJSONObject(i);
                    CityItem city = new CityItem();
                    city.setId(rawItem.optString("id"));
                    city.setName(rawItem.optString("name"));
                    city.setPicName(rawItem.optString("picname"));
                    cityItemList.add(city);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            e.getMessage();
        }
        return cityItemList;
    }

    /**
     * A warning dialog with no title; choice 1 closes it and other choices are ignored.
     */
    public static void showMessageDialog(Activity act, String message) {
        final MessageDialog md = new MessageDialog(act, "", message);
        md.setType(MessageDialog.COLOR_WARNING);
        md.setListener(new ChoiceListener() {
            @Override
            public void onChoice(int choice) {
                if (choice == 1) {
                    md.dismiss();
                }
            }
        });
        md.show();
    }

    /**
     * The reply must be a bare JSON array, since no root key is given.
     */
    public static List<ItemDetails> parseProducts(String apiResponse) {
        return parseItemDetails(apiResponse, null);
    }

    /**
     * Reads the "similar" array; returns null when the reply has no such key.
     */
    public static List<ItemDetails> parseSimilarProducts(String jsonString) {
        return parseItemDetails(jsonString, "similar");
    }

    /**
     * Reads the "contacts" array; returns null when the key is missing.
     */
    public static List<ItemDetails> parseProductList(String apiResponse) {
        return parseItemDetails(apiResponse, "contacts");
    }

    /**
     * Reads "cats", keeping the id, title, image and description of each category.
     */
    public static List<BlogCategory> parseBlogCategories(String apiResponse) {
        List<BlogCategory> categoryList = null;
        try {
            JSONArray rawItems = new JSONObject(apiResponse).optJSONArray("cats");
            categoryList = new ArrayList<>();
            if (rawItems != null) {
                for (int i = 0; i < rawItems.length(); i++) {
                    JSONObject rawItem = rawItems.optJSONObject(i);
                    BlogCategory item = new BlogCategory();
                    item.setId(rawItem.optString("id"));
                    item.setTitle(rawItem.optString("onvan"));
                    item.setImage(rawItem.optString("img"));
                    item.setDescription(rawItem.optString("description"));
                    categoryList.add(item);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            e.getMessage();
        }
        return categoryList;
    }

}
