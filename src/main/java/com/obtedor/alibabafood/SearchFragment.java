/*
 * Runs the search screen: typing in the input or pressing the keyboard's search action calls
 * search, which cancels any running request, posts the query and an optional catId argument
 * through an HTTP POST task, and shows the result either as sections through ProductSectionsLoader
 * or in a grid through ProductListAdapter. Which service URL and which display path are used is
 * fixed in onActivityCreated by the multiseller flag. While the input is empty, earlier queries
 * from CartDatabase are shown as tappable chips, and queries of three or more characters are saved
 * when the keyboard hides. A barcode lookup opens one product in a dialog, where the favourite
 * state and cart quantity are edited in CartDatabase and each cart change calls onCartChanged.
 * onActivityCreated must run initViews before setupListeners and showSearchHistory, because both
 * use the views, activity and cartDb that initViews sets.
 */
package com.obtedor.alibabafood;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.database.Cursor;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.CartDatabase;
import app.ui.HttpGetTask;
import app.ui.HttpPostTask;
import app.ui.ItemDetails;
import app.ui.ProductSectionsLoader;
import app.ui.CartChangeListener;
import app.ui.SettingsStore;
import app.ui.TextSubmitListener;
import app.ui.ToastHelper;
import app.ui.UserSession;
import app.util.AppUtils;

import com.obtedor.alibabafood.Util.RtlGridLayoutManager;

import settings.SettingsObserver;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as a CartChangeListener: each cart change in the product dialog calls onCartChanged, which
 * rebuilds the input listeners and hides the keyboard.
 */
public class SearchFragment extends Fragment implements CartChangeListener {
    String baseUrl ;
    private View rootView ;
    Bundle arguments;
    private Activity activity ;
    Typeface typeface ;
    ProductListAdapter adapter ;
    private LinearLayout beforeSearchLayout;
    LinearLayout historyLayout ;
    LinearLayout chipsLayout ;

    List<ItemDetails> products ;

    RtlGridLayoutManager layoutManager ;

    ImageView progressBar ;
    EditText searchInput ;
    private TextWatcher searchWatcher;


    NestedScrollView scrollView ;
    RecyclerView productsRecycler ;
    ProductSectionsLoader sectionsLoader ;

    TextView noResultsText ;

    /**
     * Sent as the page parameter of every search URL; it is reset to 0 each time the adapter is
     * cleared, so a new query starts from the first page.
     */
    int page = 0 ;
    /**
     * Set from each result: fewer than 20 parsed products, or none at all, gives false; for
     * example 20 products gives true and 7 gives false.
     */
    Boolean hasMoreResults ;
    Boolean searchDone ;
    /**
     * Kept so that a newer query, or an emptied input, can cancel the request still in flight
     * before its callback redraws the list.
     */
    AsyncTask<String, Void, String> currentSearchTask;

    private CartDatabase cartDb;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.act_search, container, false);
        return rootView;
    }


    @Override
    public void onCartChanged() {
        // setupListeners removes its previous text watcher before adding a new one, so calling it
        // again here leaves a single watcher on the input.
        setupListeners();
        View view = getActivity().getCurrentFocus();

        if (view!=null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Must be set before initViews, which uses activity for the typeface, the database and the
        // display metrics.
        activity = getActivity();

        initViews();
        setupListeners();

        // search later appends "&for=search&..." directly to baseUrl, so this part must already
        // start the query string with "?".
        String urlQuery = "?n=23323&uid="+ UserSession.uid ;
        if (getResources().getBoolean(R.bool.chand_shahre)) {
            SettingsStore settingsStore = new SettingsStore(activity);
            urlQuery = urlQuery + "&cityId=" + settingsStore.cityId ;
        }

        // sectionsLoader exists only in multiseller builds. The search callback touches it only
        // under the same flag.
        if (getResources().getBoolean(R.bool.multiseller)) {

            sectionsLoader = new ProductSectionsLoader(activity, true);
            sectionsLoader.searchMode = true;
            baseUrl = getString(R.string.url) + "/getSearchMarketPlace.php" + urlQuery ;

        } else
            baseUrl = getString(R.string.url) + "/getProductsTezol.php"+urlQuery;

        // Runs last because it reads cartDb and rootView views that initViews has already set.
        showSearchHistory();
    }

    private void initViews() {

        historyLayout = rootView.findViewById(R.id.ln_search_history);
        scrollView = rootView.findViewById(R.id.scl_search);

        arguments = getArguments();
        progressBar = rootView.findViewById(R.id.progressBar);
        typeface = AppUtils.getAppTypeface(activity);

        cartDb = new CartDatabase(activity) ;
        // Opened once here and reused by showSearchHistory and addSearchHistory for reading and
        // saving queries.
        cartDb.open() ;

        beforeSearchLayout = rootView.findViewById(R.id.beforesearch);

        productsRecycler = rootView.findViewById(R.id.products);

        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density  = getResources().getDisplayMetrics().density;
        // The grid's column count is the screen width in dp divided by prod_grid_width, rounded: a
        // 1080 px screen at density 3 is 360 dp, and a width of 180 gives 2 columns.
        float dpWidth  = outMetrics.widthPixels / density;

        int columns = Math.round(dpWidth/getResources().getInteger(R.integer.prod_grid_width));

        layoutManager = new RtlGridLayoutManager(getActivity(), columns);
        productsRecycler.setLayoutManager(layoutManager);

        noResultsText = rootView.findViewById(R.id.tv1);

        noResultsText.setTypeface(typeface);

        ImageView backImageView = rootView.findViewById(R.id.back) ;

        // The cast requires the hosting activity to be Home; any other host throws
        // ClassCastException on click.
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ((Home)getActivity()).selectHomeTab();
            }
        });
    }

    private void showSearchHistory() {
        SettingsObserver keyboardObserver = new SettingsObserver(activity) ;
        // When the observer reports the keyboard hidden (false), the text currently in the input
        // is saved as a history entry.
        keyboardObserver.observe(keyboardShown -> onKeyboardChange(keyboardShown));

        // A null or empty cursor hides the history row instead of showing an empty strip.
        Cursor cursor = cartDb.getSearchHistory();

        if (cursor!=null && cursor.getCount() != 0) {

            historyLayout.setVisibility(View.VISIBLE);
            chipsLayout = rootView.findViewById(R.id.ln_search_chips) ;
            chipsLayout.removeAllViews();


            List<String> allPreviousSearch = new ArrayList<>() ;
            cursor.moveToFirst() ;
            while (!cursor.isAfterLast()) {
                String chipText = cursor.getString(cursor.getColumnIndex("value")) ;

                // Chips are deduplicated with all spaces removed, so "green tea" and "greentea"
                // give one chip, showing the text of whichever comes first in the cursor.
                if (!allPreviousSearch.contains(chipText.replaceAll(" ", ""))) {

                    allPreviousSearch.add(chipText.replaceAll(" ", "")) ;

                    View chipLayout = getLayoutInflater().inflate(R.layout.item_search_chip, null);
                    TextView chipTextView = chipLayout.findViewById(R.id.chip_search);
                    chipTextView.setText(chipText);

                    chipTextView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // setText fires the input's text watcher, which clears the adapter and
                            // hides the history before results arrive.
                            searchInput.setText(chipText);
                            search(chipText);
                            // Moves the caret to the end of the restored text.
                            searchInput.setSelection(searchInput.length());
                        }
                    });

                    chipsLayout.addView(chipLayout);
                }

                cursor.moveToNext() ;
            }

            HorizontalScrollView chipsScrollView = rootView.findViewById(R.id.sv_search) ;

            // Posted so that fullScroll runs after the new chips are laid out; called directly, it
            // would use the old content width.
            chipsScrollView.post(new Runnable() {
                @Override
                public void run() {
                    chipsScrollView.fullScroll(View.FOCUS_RIGHT);
                }
            });

        } else {
            historyLayout.setVisibility(View.GONE);
        }
    }

    private void onKeyboardChange(boolean keyboardShown) {
        if (! keyboardShown)
            addSearchHistory() ;

    }

    private void addSearchHistory() {

        String query = searchInput.getText().toString() ;

        // Queries shorter than 3 characters are not stored, so a two-letter query is searched but
        // never appears as a chip.
        if (query.length() >= 3) {
            cartDb.addSearchHistory(query);
        }
    }

    private void startLoadingAnimation(){
        ObjectAnimator rotation = ObjectAnimator.ofFloat(progressBar, "rotation", 0f, 360f);
        rotation.setDuration(1000);
        rotation.setRepeatCount(ValueAnimator.INFINITE);

        AnimatorSet animatorSet = new AnimatorSet() ;
        // setDuration on the set applies to every child, so each rotation lasts 1500 ms, and the
        // start delay keeps the spinner still for the first 1.5 s.
        animatorSet.playSequentially(rotation, ObjectAnimator.ofFloat(progressBar, "alpha", 1, 1)) ;
        animatorSet.setDuration(1500);
        animatorSet.setStartDelay(1500);

        // play!
        animatorSet.start();
    }


    private void setupListeners() {

        ImageView barcodeButton = rootView.findViewById(R.id.barcode) ;

        barcodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Home)getActivity()).requestCameraPermission();
            }
        });


        // The view is looked up again on every call; the fields keep pointing at the same view
        // because rootView does not change.
        searchInput = rootView.findViewById(R.id.search_et2) ;

        // onCartChanged runs this again, so the watcher of the last run is taken off first.
        searchInput.removeTextChangedListener(searchWatcher);
        searchWatcher = new TextWatcher() {

            public void afterTextChanged(Editable s) {

                // Dropping the adapter makes the next result build a fresh list instead of
                // appending to the results of the previous query.
                if (adapter != null) {
                    adapter = null ;
                    page = 0 ;
                }

                search(s.toString()) ;

                // An empty input brings back the history chips; any text hides them while results
                // are shown.
                if(s.toString().length()==0) {
                    showSearchHistory();
                } else {
                    historyLayout.setVisibility(View.GONE);
                }

            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
        };
        searchInput.addTextChangedListener(searchWatcher);

        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;

                if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                    // The same reset as in the text watcher, so the search action also starts a
                    // fresh list from page 0.
                    if (adapter != null) {
                        adapter = null ;
                        page = 0 ;
                    }

                    search(searchInput.getText().toString()) ;

                    activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

                    InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                    // Hiding the keyboard here is what the keyboard observer in showSearchHistory
                    // reacts to when it saves the query.
                    inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

                    handled = true;

                }
                return handled;
            }
        });

        if (getResources().getBoolean(R.bool.enable_voice_search)) {

            // Looked up in the activity, not in rootView, and null-checked so that a layout
            // without the voice icon does nothing.
            ImageView voice = activity.findViewById(R.id.voicesearch);
            if (voice != null) {
                voice.setVisibility(View.VISIBLE);

                voice.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((Home) getActivity()).startVoiceSearch();
                    }
                });
            }
        }
    }

    public void focusSearchInput () {

        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        // The keyboard is forced open before the input takes focus, so it appears even if no touch
        // focused the field.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        searchInput.requestFocus();

    }

    /**
     * One-character queries only hide the before-search layout and send nothing. An empty query
     * cancels the running request and clears the list. Two or more characters start a new request.
     */
    public void search(String query) {

        LinearLayout beforeSearch = rootView.findViewById(R.id.beforesearch) ;
        beforeSearch.setVisibility(View.GONE);

        if (query.length() == 0) {

            adapter = null ;
            if (currentSearchTask != null) currentSearchTask.cancel(true);

            productsRecycler.setAdapter(null);
            beforeSearch.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            scrollView.setVisibility(View.GONE);

        } else if (query.length() >= 2) {

            progressBar.setVisibility(View.VISIBLE);
            startLoadingAnimation();

            if (currentSearchTask != null) currentSearchTask.cancel(true);

            // The query and optional catId travel as the form-encoded body from getEncodedQuery;
            // page, uid and the "for" marker are in the URL.
            Uri.Builder builder = new Uri.Builder().appendQueryParameter("search", query );

            if (arguments!=null && arguments.getString("catId")!=null) {
                builder.appendQueryParameter("catId", arguments.getString("catId"));
            }

            currentSearchTask = new HttpPostTask(new TextSubmitListener() {
                @Override
                public void onSubmit(String result) {

                    // Reset on every response before it is parsed.
                    searchDone = false ;

                    if (getResources().getBoolean(R.bool.multiseller)) {
                        scrollView.setVisibility(View.VISIBLE);
                        productsRecycler.setVisibility(View.GONE);

                        // In multiseller builds the sections loader draws the response into its
                        // own container, and an empty container after loading means no match.
                        sectionsLoader.loadSections(result);

                        if (sectionsLoader.container.getChildCount() == 0) {
                            noResultsText.setText(getString(R.string.no_result));
                            noResultsText.setVisibility(View.VISIBLE);
                            rootView.findViewById(R.id.beforesearch).setVisibility(View.VISIBLE);
                        }

                    } else {
                        // On this error marker only a toast is shown; the list from the previous
                        // response stays on screen.
                        if (result.equals("errordade")) {
                            ToastHelper.showToast(activity, getString(R.string.nointernet));
                        } else {
                            products = AppUtils.parseProductList(result);

                            if (products != null && products.size() < 20) {
                                hasMoreResults = false;
                            } else if (products != null) {
                                hasMoreResults = true;
                            } else {
                                hasMoreResults = false;
                            }

                            // A null or empty product list removes the adapter so no stale rows
                            // remain under the no-products message.
                            if (products == null || products.size() <= 0) {

                                adapter = null;
                                productsRecycler.setAdapter(null);

                                noResultsText.setText(getString(R.string.no_prod_found));
                                beforeSearchLayout.setVisibility(View.VISIBLE) ;

                            } else {

                                beforeSearchLayout.setVisibility(View.GONE) ;

                                // A null adapter means a new query, so a fresh adapter is set;
                                // otherwise the products are appended to the current list.
                                if (adapter == null) {
                                    adapter = new ProductListAdapter(activity, products);
                                    productsRecycler.setAdapter(adapter);

                                    adapter.setCardFullWidth(true);

                                } else adapter.addItems(products);
                            }
                        }
                    }

                    // Reached after every branch, error included, so the spinner never stays
                    // visible after a response.
                    progressBar.setVisibility(View.GONE);

                }

            }, false , activity, "", builder.build().getEncodedQuery()) ;


            // A user id goes into the URL twice: once from UserSession in baseUrl, once from
            // AppUtils here.
            currentSearchTask.execute(baseUrl+"&for=search&uid="+AppUtils.getUserId(activity)+"&page="+page);
        }
    }

    /**
     * The lookup URL is passed to the GET task. A result containing "#not" means no match;
     * otherwise the first parsed product opens in a dialog; either way the scanner is restarted.
     * After "errordade", nothing happens and the scanner is not restarted.
     */
    public void searchByBarcode(String url) {

        // The beep plays as soon as the code is handled, before the lookup request returns.
        MediaPlayer player=MediaPlayer.create(activity,R.raw.beep_scanner);
        player.start();

        new HttpGetTask(new TextSubmitListener() {
            @Override
            public void onSubmit(String result) {

                if (!result.equals("errordade")) {
                    if (result.contains("#not")) {
                        ToastHelper.showToast(activity, getString(R.string.prod_not_found_with_this_barcode));
                        ((Home) getActivity()).restartScanner();
                    } else {
                        List<ItemDetails> productList = AppUtils.parseProductList(result);
                        if (productList != null && productList.size() > 0) {
                            showProductDialog(productList.get(0));
                        } else {
                            ToastHelper.showToast(activity, getString(R.string.prod_not_found_with_this_barcode));
                        }
                        ((Home) getActivity()).restartScanner();
                    }
                }
            }

        }, true, activity, "").execute(url);
    }

    private void showProductDialog(ItemDetails item) {

        // The id field serves as the product id. It must parse as an int for the favourite and
        // quantity calls.
        final String productId = item.getId() ;

        // Opens its own database handle, which the favourite button's listener keeps using after
        // this method returns.
        final CartDatabase db = new CartDatabase(activity);
        db.open() ;

        final Dialog dialog = new Dialog(activity, R.style.DialogStyler);
        dialog.setContentView(R.layout.big_product);

        TextView title = dialog.findViewById(R.id.title);
        title.setTypeface(typeface);
        title.setText(item.getName());

        TextView price = dialog.findViewById(R.id.price);

        price.setTypeface(typeface);

        // The price is shown only when it has more than 2 characters. updateCartControls
        // uses the same limit to mark a product unavailable.
        if (item.getPrice().length() > 2)
            price.setText(AppUtils.formatThousands(item.getPrice()) + activity.getString(R.string.toman)+" ");

        final String imageUrl = item.getImage() ;

        // Images are fetched by product id; the imageUrl kept above is only stored with the
        // favourite.
        AppUtils.loadProductImages(activity, dialog, productId) ;
        updateCartControls(item, dialog);


        final ImageView favBtn = dialog.findViewById(R.id.fav) ;
        // Integer.parseInt runs outside any try here, so a non-numeric id throws before the dialog
        // is shown.
        if (db.isFavorite(Integer.parseInt(productId))) {
            favBtn.setImageDrawable(getResources().getDrawable(R.drawable.fav_on));
        } else favBtn.setImageDrawable(getResources().getDrawable(R.drawable.fav_off));

        favBtn.bringToFront();
        favBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The try keeps a failing parse or database call from crashing the tap; it only
                // prints the stack trace and leaves the icon as it was.
                try {

                    if (db.isFavorite(Integer.parseInt(productId))) {
                        favBtn.setImageDrawable(getResources().getDrawable(R.drawable.fav_off));
                        db.updateFavorite(false, productId, "", "", imageUrl);
                    } else {
                        favBtn.setImageDrawable(getResources().getDrawable(R.drawable.fav_on));
                        db.updateFavorite(true, productId, "", "", imageUrl);
                    }

                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        // Copying the current attributes keeps the style's settings, and only width and height are
        // overridden.
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.show();
        // Applied after show so the full-width layout takes effect on the window that is now
        // displayed.
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * Draws one of three states. A product is unavailable when the stock is empty or "0", or
     * the price has 2 characters or fewer. If it is in the cart, +/- controls are shown; otherwise
     * the add button. It is called again after adding or removing to redraw.
     */
    private void updateCartControls(final ItemDetails item, final Dialog dialog) {

        final String productId = item.getId() ;
        final CartDatabase db = new CartDatabase(activity);
        db.open() ;

        final LinearLayout addedLayout = dialog.findViewById(R.id.added_ln) ;
        // Both controls are hidden first so that each redraw starts blank and exactly one state
        // ends up visible.
        addedLayout.setVisibility(View.GONE);

        final TextView  addButton = dialog.findViewById(R.id.addsabad);
        addButton.setVisibility(View.GONE);

        if (item.getStock().length() == 0 || item.getStock().equals("0") || item.getPrice().length() <= 2) {
            addButton.setVisibility(View.VISIBLE);
            addButton.setText(getString(R.string.not_available)) ;
        }
        else if (db.isInCart(productId)) {
            addedLayout.setVisibility(View.VISIBLE);
            final TextView  countView = dialog.findViewById(R.id.numitems) ;
            countView.setTypeface(typeface);
            countView.setText(""+db.getCartCount(productId)) ;

            TextView plusButton = dialog.findViewById(R.id.plus) ;
            plusButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // qty is a float, so the text written to the count view and to item.setCount
                    // looks like "4.0", not "4".
                    float qty = db.getCartCount(productId);
                    // The stock is read as the maximum. With a stock of "3" and
                    // a quantity of 3, the next press gives 4 and shows the out-of-stock toast.
                    int max = Integer.parseInt(item.getStock()) ;
                    qty++ ;

                    if (qty <= max) {
                        item.setCount ( ""+qty ) ;

                        db.updateCount(Integer.parseInt(productId), qty);
                        countView.setText(""+qty);
                        // Notifies the fragment after the database write so that listeners are
                        // rebuilt and the keyboard is hidden.
                        onCartChanged() ;
                    } else ToastHelper.showToast(activity, getString(R.string.notmojud));
                }
            });


            TextView minusButton = dialog.findViewById(R.id.mines) ;
            minusButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Going from 1 to 0 removes the row and redraws the dialog, which then shows
                    // the add button; going from 3 to 2 only updates the stored count.
                    float qty = db.getCartCount(productId);

                    qty-- ;

                    if (qty > 0) {
                        item.setCount ( ""+qty ) ;
                        db.updateCount(Integer.parseInt(productId), qty);
                    } else if (qty < 1) {
                        db.removeFromCart(productId);
                        updateCartControls(item, dialog) ;
                    }

                    countView.setText(""+qty);
                    onCartChanged() ;
                }
            });



        } else {

            addButton.setVisibility(View.VISIBLE);
            addButton.setTypeface(typeface);

            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The redraw right after adding switches the dialog from the add button to the
                    // +/- controls, because isInCart is now true.
                    addProductToCart(productId, item) ;
                    updateCartControls(item, dialog) ;
                }
            });
        }
    }

    private void addProductToCart(String productId, ItemDetails item) {
        boolean wantAddToDb = true ;
        CartDatabase db = new CartDatabase(activity) ;
        db.open() ;

        // A count above 0 means the product is already in the cart, so no second row is added;
        // with a count of 2, nothing is written.
        float exist = db.getCartCount(Integer.parseInt(item.getId()), "0");

        if (exist > 0) {
            wantAddToDb = false;
        }

        if (wantAddToDb) {

            // The initial cart count is whatever item.getCount holds, taken from the parsed
            // product.
            Boolean success = db.addCartItem(item.getName(), item.getImage(), Integer.parseInt(item.getId()), item.getPrice(), item.getStock(), item.getCount(), item.getOldPrice(), "", item.getCategoryId(), item.getBulkCount(), item.getBulkPrice(), item.getAdminId(), item.getPictureRequired(), item.getWeighted(), item.getMinOrder(), item.getStep());

            // The failure dialog appears only in multiseller builds. Otherwise the buy sound plays
            // even if addCartItem returned false.
            if (AppUtils.isMultiseller(activity) && !success) {
                AppUtils.showMultipleDialog(activity);
            } else {
                AppUtils.playBuySound(activity);
                onCartChanged() ;
            }
        }

    }
}
