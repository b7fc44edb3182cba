/*
 * Runs a product search screen: typed, voice or chip queries are posted to a search endpoint, and
 * the results are shown either as marketplace sections or as a product grid. onCreate builds the
 * base search URL once from the shop, city and user values, and each later search sends the query
 * as POST parameters and cancels any request still running. Typed queries of three or more
 * characters are saved to a local database and shown as tappable chips while the field is empty. A
 * barcode scan replaces the layout with a camera view, looks the code up and opens the found
 * product in a dialog whose cart and favorite buttons write to the same kind of database. Cart
 * edits made here call onCartChanged, which rewires the search field and hides the keyboard.
 */
package com.obtedor.alibabafood;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.Result;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import settings.SettingsObserver;

import app.util.AppUtils;

import com.obtedor.alibabafood.Util.RtlGridLayoutManager;

import app.ui.HttpGetTask;
import app.ui.HttpPostTask;
import app.ui.ItemDetails;
import app.ui.MessageDialog;
import app.ui.NetworkChecker;
import app.ui.ProductSectionsLoader;
import app.ui.CartChangeListener;
import app.ui.SettingsStore;
import app.ui.TextSubmitListener;
import app.ui.CartDatabase;
import app.ui.ToastHelper;
import app.ui.ChoiceListener;
import app.ui.UserSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * CartChangeListener supplies onCartChanged, which this class's own cart buttons call;
 * ResultHandler lets the scanner view deliver decoded codes to handleResult.
 */
public class SearchAct extends AppCompatActivity implements CartChangeListener, ZXingScannerView.ResultHandler {
    RecyclerView recyclerView;
    EditText searchEdit;
    /**
     * Base endpoint plus the fixed query built in onCreate; search appends the for, uid and page
     * parameters to it on every request.
     */
    String searchUrl;
    ProductListAdapter productAdapter;
    ProductSectionsLoader sectionsLoader;
    RtlGridLayoutManager gridManager;
    NestedScrollView searchScroll;
    ImageView progressBar;
    Boolean searchDone;
    Bundle intentExtras;
    TextView messageText;
    ZXingScannerView scannerView;
    Typeface typeface;
    /**
     * Result page sent with every search request; the text watcher and the search key reset it to
     * 0 when they drop the adapter.
     */
    int page = 0;
    private LinearLayout beforeSearchLayout;
    /**
     * Shop id from the launching intent. "0" means none was passed, and together with the
     * multiseller flag it selects marketplace search.
     */
    private String shopId = "0";
    private CartDatabase historyDb;
    LinearLayout historyLayout;
    LinearLayout chipsLayout;
    /**
     * Kept so that setupViews can take off the previous watcher before it adds a new one.
     */
    private TextWatcher searchWatcher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The status bar colour is set before super.onCreate and before the layout is inflated.
        AppUtils.setLightStatusBar(this, ContextCompat.getColor(this, R.color.gray));

        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_search);

        // initViews has to run first: it reads shopId from the intent and opens historyDb, and
        // both are used below and in showHistoryChips.
        initViews();

        setupViews();

        // Fixed query shared by both endpoints. With the chand_shahre flag the saved city id is
        // added, giving for example "?n=23323&uid=5&cityId=2".
        String url = "?n=23323&uid=" + UserSession.uid;
        if (getResources().getBoolean(R.bool.chand_shahre)) {
            url += "&cityId=" + new SettingsStore(this).cityId;
        }
        // Marketplace mode applies only when the multiseller flag is on and no shop was passed in
        // ("0"). sectionsLoader is created only here, and search() uses it under the same
        // condition.
        if (getResources().getBoolean(R.bool.multiseller) && shopId.equals("0")) {
            sectionsLoader = new ProductSectionsLoader(this, true);
            sectionsLoader.searchMode = true;
            searchUrl = getString(R.string.url) + "/getSearchMarketPlace.php" + url;
        } else {
            searchUrl = getString(R.string.url) + "/getProductsTezol.php" + url + "&shopId=" + shopId;
        }
        showHistoryChips();
    }


    /**
     * Rebuilds the chip row from the stored history on each call, or hides the history block when
     * no rows are stored. It also passes onKeyboardChange to SettingsObserver, so a later false
     * value saves the typed query.
     */
    private void showHistoryChips() {
        new SettingsObserver(this).observe(this::onKeyboardChange);
        Cursor cursor = historyDb.getSearchHistory();
        if (cursor != null && cursor.getCount() != 0) {
            historyLayout.setVisibility(View.VISIBLE);
            chipsLayout = findViewById(R.id.ln_search_chips);
            chipsLayout.removeAllViews();
            // The duplicate key is the value with its spaces removed, so "green tea" and
            // "greentea" give one chip; the row that comes first in cursor order is the one shown.
            HashMap<String, Integer> chipsAdded = new HashMap<String, Integer>();
            LayoutInflater inflater = getLayoutInflater();
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                final String value = cursor.getString(cursor.getColumnIndex("value"));
                if (!chipsAdded.containsKey(value.replaceAll(" ", ""))) {
                    chipsAdded.put(value.replaceAll(" ", ""), 1);
                    View view = inflater.inflate(R.layout.item_search_chip, null);
                    TextView chipsView = view.findViewById(R.id.chip_search);
                    chipsView.setText(value);
                    chipsView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // setText also fires the text watcher, which runs a search of its own;
                            // afterwards the caret is moved to the end of the text.
                            searchEdit.setText(value);
                            search(value);
                            searchEdit.setSelection(searchEdit.length());
                        }
                    });
                    chipsLayout.addView(view);
                }
                cursor.moveToNext();
            }

            final HorizontalScrollView scrollView = findViewById(R.id.sv_search);
            // The scroll is posted so it runs after the chips are laid out and the row has its
            // full width to scroll to.
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.fullScroll(View.FOCUS_RIGHT);
                }
            });


        } else {
            historyLayout.setVisibility(View.GONE);
        }


    }

    /**
     * The set's setDuration(1500) applies to each child, so the rotation takes 1500 ms per turn
     * and repeats forever once the 1500 ms start delay has passed.
     */
    private void startProgressAnimation() {
        ObjectAnimator rotation = ObjectAnimator.ofFloat(progressBar, "rotation", 0f, 360f);
        rotation.setDuration(1000);
        rotation.setRepeatCount(ObjectAnimator.INFINITE);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playSequentially(rotation, ObjectAnimator.ofFloat(progressBar, "alpha", 1f, 1f));
        animatorSet.setDuration(500 * 3);
        animatorSet.setStartDelay(500 * 3);
        animatorSet.start();
    }

    /**
     * Shows one product in a full-width dialog. The product id is taken from getId() and must
     * parse as an int, or parseInt throws.
     */
    private void showProductDialog(final ItemDetails item) {
        // This database is opened here and is also used by the favorite toggle below.
        final String productId = item.getId();
        final CartDatabase cartDb = new CartDatabase(this);
        cartDb.open();
        final Dialog dialog = new Dialog(this, R.style.DialogStyler);
        dialog.setContentView(R.layout.big_product);
        TextView titleView = dialog.findViewById(R.id.title);
        titleView.setTypeface(typeface);
        titleView.setText(item.getName());

        TextView priceView = dialog.findViewById(R.id.price);
        priceView.setTypeface(typeface);
        // Prices of two characters or fewer are not shown; updateCartControls treats the same
        // case as not available.
        if (item.getPrice().length() > 2) {
            priceView.setText(AppUtils.formatThousands(item.getPrice()) + getString(R.string.toman) + " ");
        }

        final String imageUrl = item.getImage();
        // Images are loaded by product id; imageUrl is only stored with the favorite entry.
        AppUtils.loadProductImages(SearchAct.this, dialog, productId);
        updateCartControls(item, dialog);

        final ImageView favIcon = dialog.findViewById(R.id.fav);
        // The icon starts from the stored favorite state. The click handler reads that state again
        // on each tap, so repeated taps alternate on and off.
        if (cartDb.isFavorite(Integer.parseInt(productId))) {
            favIcon.setImageDrawable(getResources().getDrawable(R.drawable.fav_on));
        } else {
            favIcon.setImageDrawable(getResources().getDrawable(R.drawable.fav_off));
        }
        favIcon.bringToFront();
        favIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (cartDb.isFavorite(Integer.parseInt(productId))) {
                        favIcon.setImageDrawable(getResources().getDrawable(R.drawable.fav_off));
                        cartDb.updateFavorite(false, productId, "", "", imageUrl);
                    } else {
                        favIcon.setImageDrawable(getResources().getDrawable(R.drawable.fav_on));
                        cartDb.updateFavorite(true, productId, "", "", imageUrl);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        // The window's current attributes are copied and only the width and height are changed, so
        // the dialog spans the screen width and wraps its content height; they are applied after
        // show().
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.show();
        dialog.getWindow().setAttributes(lp);

    }

    /**
     * Hides both the added-count row and the add button, then shows one state: "not available",
     * quantity controls when the item is already in the cart, or the add button. The add and minus
     * handlers call this again so the dialog switches state after the cart changes.
     */
    private void updateCartControls(final ItemDetails item, final Dialog dialog) {
        final String productId = item.getId();
        final CartDatabase cartDb = new CartDatabase(this);
        cartDb.open();
        final LinearLayout addedLayout = dialog.findViewById(R.id.added_ln);
        addedLayout.setVisibility(View.GONE);
        final TextView addButton = dialog.findViewById(R.id.addsabad);
        addButton.setVisibility(View.GONE);
        // getStock() holds the available stock, which the plus handler parses as the maximum.
        // Empty or "0" stock, or a price of two characters or fewer, means the item cannot be
        // added.
        if (item.getStock().length() == 0 || item.getStock().equals("0") || item.getPrice().length() <= 2) {
            addButton.setVisibility(View.VISIBLE);
            addButton.setText(getString(R.string.not_available));
        } else {
            if (cartDb.isInCart(productId)) {
                addedLayout.setVisibility(View.VISIBLE);
                final TextView countView = dialog.findViewById(R.id.numitems);
                countView.setTypeface(typeface);
                // getWeighted() 1 marks an item with fractional quantities, shown as a float such as
                // "1.5"; any other value is shown truncated to an int.
                if (item.getWeighted() == 1) {
                    countView.setText(cartDb.getCartCount(productId) + "");
                } else {
                    countView.setText((int) cartDb.getCartCount(productId) + "");
                }
                TextView plusButton = dialog.findViewById(R.id.plus);
                plusButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The count is read from the database on each tap. Example: the cart holds
                        // 2 and the stock is "3", so qty becomes 3 and is stored; the next tap
                        // gives 4 > 3 and shows the out-of-stock toast.
                        float qty = cartDb.getCartCount(productId);
                        // The stock has to parse as an int. The outer check only excludes an empty
                        // string and "0", so any other non-numeric value throws here.
                        int max = Integer.parseInt(item.getStock());

                        qty++;
                        if (qty <= max) {
                            item.setCount("" + qty);
                            cartDb.updateCount(Integer.parseInt(productId), qty);
                            if (item.getWeighted() == 1) {
                                countView.setText(qty + "");
                            } else {
                                countView.setText((int) qty + "");
                            }
                            onCartChanged();
                        } else {
                            ToastHelper.showToast(SearchAct.this, getString(R.string.notmojud));
                        }
                    }
                });
                TextView minusButton = dialog.findViewById(R.id.mines);
                minusButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Example: a count of 1 becomes 0, fails qty > 0 and meets qty < 1, so the
                        // row is removed and updateCartControls rebuilds the dialog with the add
                        // button. A weighted count of 0.5 becomes -0.5 and is removed the same
                        // way.
                        float qty = cartDb.getCartCount(productId);

                        qty--;
                        if (qty > 0) {
                            item.setCount("" + qty);
                            cartDb.updateCount(Integer.parseInt(productId), qty);
                        } else if (qty < 1) {
                            cartDb.removeFromCart(productId);
                            updateCartControls(item, dialog);
                        }
                        if (item.getWeighted() == 1) {
                            countView.setText(qty + "");
                        } else {
                            countView.setText((int) qty + "");
                        }
                        onCartChanged();
                    }
                });

            } else {
                addButton.setVisibility(View.VISIBLE);
                addButton.setTypeface(typeface);
                addButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        addToCart(productId, item);
                        updateCartControls(item, dialog);
                    }
                });
            }
        }
    }

    /**
     * The search field, its listeners and voice search are wired only when the barcode button
     * exists in the layout. onCartChanged calls this again.
     */
    private void setupViews() {

        ImageView barcodeButton = findViewById(R.id.barcode);
        if (barcodeButton != null) {
            barcodeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startBarcodeScan();
                }
            });

            searchEdit = findViewById(R.id.search_et2);
            searchEdit.requestFocus();
            // onCartChanged runs this again, so the watcher of the last run is taken off first.
            searchEdit.removeTextChangedListener(searchWatcher);
            searchWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Dropping the adapter and resetting the page makes the next response build a
                    // fresh adapter, instead of appending to the old results through addItems.
                    if (productAdapter != null) {
                        productAdapter = null;
                        page = 0;
                    }
                    search(s.toString());

                    // Empty text brings the history chips back; any other text hides them.
                    if (s.toString().length() == 0) {
                        showHistoryChips();
                    } else {
                        historyLayout.setVisibility(View.GONE);
                    }


                }
            };
            searchEdit.addTextChangedListener(searchWatcher);
            searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    boolean handled = false;
                    // Only the IME search action is consumed. Other actions return false, so the
                    // default handling still runs for them.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        if (productAdapter != null) {
                            productAdapter = null;
                            page = 0;
                        }
                        search(searchEdit.getText().toString());
                        // The keyboard is hidden in two ways: through the window's soft input mode
                        // and by toggling the input method.
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                        handled = true;
                    }
                    return handled;
                }
            });

            // The voice button is shown only when the flag is on and the layout contains the view.
            if (getResources().getBoolean(R.bool.enable_voice_search)) {
                ImageView voiceSearchButton = findViewById(R.id.voicesearch);
                if (voiceSearchButton != null) {
                    voiceSearchButton.setVisibility(View.VISIBLE);
                    voiceSearchButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startVoiceSearch();
                        }
                    });

                }
            }
        }
    }

    private void saveHistory() {
        String query = searchEdit.getText().toString();
        // Queries shorter than three characters are not stored: "ab" is skipped and "abc" is
        // saved.
        if (query.length() >= 3) {
            historyDb.addSearchHistory(query);
        }
    }

    private void addToCart(String productId, ItemDetails item) {

        CartDatabase cartDb = new CartDatabase(this);
        cartDb.open();

        // The item is added only when the cart does not hold it yet, which means a count of zero
        // or less for this id with the "0" argument.
        if (cartDb.getCartCount(Integer.parseInt(item.getId()), "0") <= 0) {

            Boolean added = cartDb.addCartItem(item.getName(), item.getImage(), Integer.parseInt(item.getId()), item.getPrice(), item.getStock(), item.getCount(), item.getOldPrice(), ""
                    , item.getCategoryId(), item.getBulkCount(), item.getBulkPrice(), item.getAdminId(), item.getPictureRequired(), item.getWeighted(),
                    item.getMinOrder(), item.getStep());
            // In multiseller mode, a false return from addCartItem shows showMultipleDialog. Every
            // other case plays the buy sound and runs onCartChanged.
            if (AppUtils.isMultiseller(this) && !added) {
                AppUtils.showMultipleDialog(this);
            } else {
                AppUtils.playBuySound(SearchAct.this);
                onCartChanged();
            }
        }
    }

    private void initViews() {
        historyLayout = findViewById(R.id.ln_search_history);
        historyDb = new CartDatabase(this);
        historyDb.open();
        searchScroll = findViewById(R.id.scl_search);
        intentExtras = this.getIntent().getExtras();
        // Without a shopId extra, the field keeps its default "0".
        if (intentExtras != null && intentExtras.getString("shopId") != null) {
            this.shopId = intentExtras.getString("shopId");
        }
        progressBar = findViewById(R.id.progressBar);
        typeface = AppUtils.getSansTypeface(SearchAct.this);
        beforeSearchLayout = findViewById(R.id.beforesearch);

        recyclerView = findViewById(R.id.products);
        // Column count is the screen width in dp divided by the prod_grid_width resource, then
        // rounded. For example, 1080 px at density 3 is 360 dp, and with a width of 170 that gives
        // round(2.12) = 2 columns.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float density = getResources().getDisplayMetrics().density;
        float dpWidth = outMetrics.widthPixels / density;
        int columns = Math.round(dpWidth / getResources().getInteger(R.integer.prod_grid_width));
        gridManager = new RtlGridLayoutManager(this, columns);
        recyclerView.setLayoutManager(gridManager);
        messageText = findViewById(R.id.tv1);
        messageText.setTypeface(typeface);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    List<ItemDetails> products;
    AsyncTask<String, Void, String> searchTask;

    /**
     * Replaces the whole activity layout with the camera view. Decoded codes come back through
     * handleResult because this activity is set as the result handler.
     */
    private void startScanner() {
        scannerView = new ZXingScannerView(this);
        setContentView(scannerView);
        scannerView.setResultHandler(this);
        scannerView.startCamera();
    }

    /**
     * A false value saves the current query through saveHistory, which keeps only queries of three
     * or more characters.
     */
    private void onKeyboardChange(boolean keyboardShown) {
        if (!keyboardShown) {
            saveHistory();
        }
    }

    /**
     * Set from each grid response: false when fewer than 20 products come back or no list is
     * returned, true for 20 or more.
     */
    Boolean hasMoreResults;

    /**
     * Runs on text changes, chip taps, the search key and voice results. Empty input cancels any
     * request and brings back the start view. A one-character query only hides the start view. Two
     * or more characters cancel the running request and post a new one. The response handler
     * chooses between marketplace sections and the grid with the same multiseller and shopId test
     * that onCreate uses.
     */
    public void search(String query) {
        final LinearLayout beforeSearch = findViewById(R.id.beforesearch);
        beforeSearch.setVisibility(View.GONE);
        if (query.length() == 0) {
            productAdapter = null;
            if (searchTask != null) {
                searchTask.cancel(true);
            }
            recyclerView.setAdapter(null);
            beforeSearch.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            searchScroll.setVisibility(View.GONE);
        } else if (query.length() >= 2) {
            progressBar.setVisibility(View.VISIBLE);
            startProgressAnimation();
            if (searchTask != null) {
                searchTask.cancel(true);
            }
            // The query and the optional catId extra are URL-encoded into a body such as
            // "search=pizza%20hot&catId=7".
            Uri.Builder params = new Uri.Builder();
            params.appendQueryParameter("search", query);
            if (intentExtras != null && intentExtras.getString("catId") != null) {
                params.appendQueryParameter("catId", intentExtras.getString("catId"));
            }
            String urlParams = params.build().getEncodedQuery();

            searchTask = new HttpPostTask(new TextSubmitListener() {
                @Override
                public void onSubmit(String response) {
                    searchDone = false;
                    if (getResources().getBoolean(R.bool.multiseller) && shopId.equals("0")) {
                        searchScroll.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                        // sectionsLoader exists only in marketplace mode and is created in
                        // onCreate under this same condition. An empty container after loading
                        // means there were no results.
                        sectionsLoader.loadSections(response);
                        if (sectionsLoader.container.getChildCount() == 0) {
                            messageText.setText(getString(R.string.no_result));
                            messageText.setVisibility(View.VISIBLE);
                            findViewById(R.id.beforesearch).setVisibility(View.VISIBLE);
                        }
                    } else {
                        // An "errordade" response only shows the no-internet toast and leaves the
                        // current results in place.
                        if (response.equals("errordade")) {
                            ToastHelper.showToast(SearchAct.this, getString(R.string.nointernet));
                        } else {
                            products = AppUtils.parseProductList(response);
                            if (products != null && products.size() < 20) {
                                hasMoreResults = false;
                            } else if (products != null) {
                                hasMoreResults = true;
                            } else {
                                hasMoreResults = false;
                            }
                            if (products != null && products.size() > 0) {
                                beforeSearchLayout.setVisibility(View.GONE);
                                // A null adapter marks a fresh search, so a new adapter is set;
                                // otherwise the new page is appended to the existing one.
                                if (productAdapter == null) {
                                    productAdapter = new ProductListAdapter(SearchAct.this, products);
                                    recyclerView.setAdapter(productAdapter);
                                    productAdapter.setCardFullWidth(true);
                                } else {
                                    productAdapter.addItems(products);
                                }
                            } else {
                                // A null or empty list clears the grid and shows the no-products
                                // message.
                                productAdapter = null;
                                recyclerView.setAdapter(null);
                                messageText.setText(getString(R.string.no_prod_found));
                                beforeSearchLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    // The progress image is hidden on every response path.
                    progressBar.setVisibility(View.GONE);
                }
            }, false, SearchAct.this, "", urlParams).execute(searchUrl + "&for=search&uid=" + AppUtils.getUserId(this) + "&page=" + page);
        }
    }

    /**
     * Asks the speech recognizer for a free-form result in "fa", using request code 1398, which
     * onActivityResult checks. If no recognizer activity exists, the store listing of the search
     * app is opened, first by market URI and then in the browser.
     */
    public void startVoiceSearch() {
        try {
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                    RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Speech recognition demo");
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "fa");
            startActivityForResult(intent, 1398);
        } catch (ActivityNotFoundException e) {
            // if google search isn't in the device, then install it
            // using google play apps
            try {
                // try loading using market uri
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "com.google.android.googlequicksearchbox")));
            } catch (ActivityNotFoundException e2) {
                // if both ways to access google play are not working, load from browser
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + "com.google.android.googlequicksearchbox")));
            }
        }
    }

    /**
     * Waits 2000 ms, then resumes the preview and restarts the camera with this activity as the
     * handler. scannerView has to exist already from startScanner.
     */
    public void resumeScannerDelayed() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                scannerView.resumeCameraPreview(SearchAct.this);
                scannerView.startCamera();
            }
        }, 2000);
    }

    /**
     * Plays a beep, then fetches the product for the scanned code. A response containing "#not",
     * or one that parses to no products, shows the not-found toast; otherwise the first product
     * opens in showProductDialog.
     */
    public void lookupBarcode(String url) {
        MediaPlayer player = MediaPlayer.create(this, R.raw.beep_scanner);
        player.start();
        new HttpGetTask(new TextSubmitListener() {
            @Override
            public void onSubmit(String response) {
                // On "errordade" the scanner is not resumed; it resumes after a product lookup,
                // found or not.
                if (!response.equals("errordade")) {
                    if (response.contains("#not")) {
                        ToastHelper.showToast(SearchAct.this, getString(R.string.prod_not_found_with_this_barcode));
                        resumeScannerDelayed();
                    } else {
                        List<ItemDetails> found = AppUtils.parseProductList(response);
                        if (found == null || found.size() == 0) {
                            ToastHelper.showToast(SearchAct.this, getString(R.string.prod_not_found_with_this_barcode));
                        } else {
                            showProductDialog(found.get(0));
                        }
                        //scanner continuous
                        resumeScannerDelayed();
                    }
                }
            }
        }, true, SearchAct.this, "").execute(url);

    }

    /**
     * Rewires the search views, then hides the keyboard from whichever view has focus. Nothing is
     * hidden when no view has focus.
     */
    @Override
    public void onCartChanged() {
        setupViews();
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void handleResult(Result scanResult) {// barcode scan result

        // The raw code is shown in a toast before any check. The camera is stopped so that no
        // further results arrive while this one is looked up.
        Toast.makeText(this, getString(R.string.prod_code) + scanResult.getText(), Toast.LENGTH_LONG).show();
        if (scannerView != null) {
            scannerView.stopCamera();
        }

        // Empty codes are ignored. Without a connection only a toast is shown, and the camera
        // stays stopped.
        if (scanResult.getText() != null && scanResult.getText().length() > 0) {
            if (NetworkChecker.isConnected(this)) {
                onCartChanged();
                // The scanned text is sent as the pid parameter of the product endpoint.
                lookupBarcode(getString(R.string.url) + "/getProductsTezol.php?pid=" + scanResult.getText());
            } else {
                Toast.makeText(this, getString(R.string.nointernet), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Takes a View argument, the shape of a handler set by an android:onClick layout attribute. It
     * asks for confirmation, and choice 1 clears the stored history.
     */
    public void removesearchhistory(View view) {
        final MessageDialog dialog = new MessageDialog(SearchAct.this, "", "آیا از حذف تاریخچه جستجوها مطمئن هستید؟");
        dialog.setType(MessageDialog.COLOR_WARNING);
        dialog.setOkText("بله");
        dialog.setCancelText("خیر");
        dialog.setListener(new ChoiceListener() {
            public void onChoice(int choice) {

                if (choice == 1) {
                    CartDatabase cartDb = new CartDatabase(SearchAct.this);
                    cartDb.open();
                    cartDb.clearSearchHistory();
                    // showHistoryChips now finds no rows and hides the history block; the chip row
                    // is emptied as well.
                    showHistoryChips();
                    if (chipsLayout != null)
                        chipsLayout.removeAllViews();
                }

                // The dialog closes whatever the choice was.
                dialog.dismiss();

            }
        });
        dialog.show();

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // 1398 matches the request code from startVoiceSearch. The first entry of the match list
        // is the recognizer's top result.
        if (requestCode == 1398 && resultCode == RESULT_OK) {
            ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

            if (matches.size() > 0) {
                // setText also fires the text watcher, which runs a search as well.
                searchEdit.setText(matches.get(0));
                search(matches.get(0));
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            // Code 2 is the camera request from startBarcodeScan. When it is granted the scan
            // starts again; a denial or an empty result array does nothing.
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startBarcodeScan();
                }
                return;
            }
        }
    }

    public void startBarcodeScan() {
        // A runtime permission is needed only from API 23 on. Earlier versions, or an already
        // granted camera permission, go straight to the scanner.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 2);
        } else {
            startScanner();
        }
    }
}
