/*
 * Runs the app's main screen, where five tab fragments share one container. The bottom bar
 * switches tabs by showing the chosen fragment and hiding the one held in currentFragment.
 * onCreate builds the fragments and the bar and adds every fragment hidden except home. After
 * timed delays it selects home and then any tab passed in the "for" extra. Cart changes flow
 * through onCartChanged to the home fragment, the cart badge and the side menu, while voice search
 * and a camera barcode scanner feed their results into the search fragment. The launch intent is
 * also read for push messages, links and a payment result.
 */
package com.obtedor.alibabafood;

import android.Manifest;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.ui.BottomMenu;
import app.ui.CartDatabase;
import app.ui.ChoiceListener;
import app.ui.CustomAlertDialog;
import app.ui.MessageDialog;
import app.ui.NetworkChecker;
import app.ui.CartChangeListener;
import app.ui.TabSelectListener;
import app.ui.ToastHelper;
import app.ui.UserSession;

import app.util.AppUtils;
import app.util.CartFragment;
import app.util.CategoriesFragment;
import app.util.HomeFragment;
import app.util.ShopCartFragment;
import app.util.SideMenu;
import app.util.UserProfileFragment;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.zxing.Result;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import java.util.ArrayList;

/**
 * Receives cart updates as a CartChangeListener and decoded barcodes as the scanner's
 * ResultHandler. Both callbacks use fragments that exist only after onCreate has run
 * initComponents.
 */
public class Home extends AppCompatActivity implements CartChangeListener, ZXingScannerView.ResultHandler {
    /**
     * Set in initComponents. Every show/hide transaction between tabs goes through this manager.
     */
    FragmentManager fragmentManager;
    private BottomMenu navigationBar;
    private SearchFragment searchFragment;
    private HomeFragment homeFragment;
    private CategoriesFragment categoriesFragment;
    private ShopCartFragment cartFragment;
    /**
     * Created only when multiSeller is on. When the cart is not shared, selectTab and
     * onBackPressed show it in place of cartFragment.
     */
    private CartFragment shopCartsFragment;
    private UserProfileFragment profileFragment;
    private Typeface typeface;
    /**
     * The fragment now visible. Each tab switch hides it and shows the target in one transaction,
     * so it must be reassigned with every such switch or two fragments end up visible at once.
     */
    Fragment currentFragment;
    public SideMenu sideMenu;
    /**
     * exitPending stays true for 3000 ms after the first back press on the home tab. multiSeller
     * is read from R.bool.multiseller in initComponents.
     */
    private Boolean exitPending = false, multiSeller = false;
    /**
     * Null until showScanner creates it.
     */
    ZXingScannerView scannerView;

    /**
     * Status bar colours used only for the search tab.
     */
    private void setActBackgroundColors() {
        AppUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.act_background));
        AppUtils.setLightStatusBar(this, ContextCompat.getColor(this, R.color.gray));
    }

    /**
     * Status bar colours used when switching to the profile, cart and categories tabs.
     */
    private void setTintColors() {
        AppUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.white));
        AppUtils.setLightStatusBar(this, ContextCompat.getColor(this, R.color.tint_color));
    }

    /**
     * Must run before setupBottomBar and setupFragments, because it creates the fragment instances
     * and fragmentManager that both of them use. The topic subscription happens only when
     * R.bool.has_notification is true.
     */
    private void initComponents() {
        if (getResources().getBoolean(R.bool.has_notification)) {
            FirebaseMessaging.getInstance().subscribeToTopic(getString(R.string.notificationId));
        }

        typeface = AppUtils.getAppTypeface(this);
        fragmentManager = getSupportFragmentManager();
        searchFragment = new SearchFragment();
        homeFragment = new HomeFragment();
        categoriesFragment = new CategoriesFragment();
        profileFragment = new UserProfileFragment();
        sideMenu = new SideMenu(this);
        multiSeller = getResources().getBoolean(R.bool.multiseller);
    }

    /**
     * Adds every fragment to R.id.frame_fragments, each in its own transaction, and hides the
     * fragments other than home. Home is added last and left visible, which matches the initial
     * currentFragment.
     */
    private void setupFragments() {
        fragmentManager.beginTransaction().add(R.id.frame_fragments, categoriesFragment, "fragmet_cats").hide(categoriesFragment).commit();
        fragmentManager.beginTransaction().add(R.id.frame_fragments, searchFragment, "fragment_search").hide(categoriesFragment).commit();
        fragmentManager.beginTransaction().add(R.id.frame_fragments, profileFragment, "fragment_profile").hide(profileFragment).commit();
        FragmentTransaction newFragmentTrans = null;
        Fragment prevFragment = null;
        //if multiseller ->
        if(multiSeller){
            shopCartsFragment = new CartFragment();
            fragmentManager.beginTransaction().add(R.id.frame_fragments, shopCartsFragment, "fragment_sabads2").hide(searchFragment).commit();
            cartFragment = new ShopCartFragment();
            newFragmentTrans = fragmentManager.beginTransaction().add(R.id.frame_fragments, cartFragment, "fragment_sabadKharid");
            prevFragment = shopCartsFragment;
        }else{
            cartFragment = new ShopCartFragment();
            newFragmentTrans = fragmentManager.beginTransaction().add(R.id.frame_fragments, cartFragment, "fragment_sabadKharid");
            prevFragment = searchFragment;
        }

        newFragmentTrans.hide(prevFragment).commit();


        // Added last and not hidden, so home is the only visible fragment when currentFragment is
        // set to it.
        fragmentManager.beginTransaction().add(R.id.frame_fragments, homeFragment, "fragmet_Home").hide(cartFragment).commit();
        currentFragment = homeFragment;

        // After 600 ms it selects home so the bar and status bar match, then calls
        // openTabFromIntent, which waits another 500 ms. A tab requested by the intent therefore
        // appears about 1100 ms after setup.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                selectHomeTab();
                AppUtils.setStatusBarColor(Home.this, ContextCompat.getColor(Home.this, R.color.white));
                AppUtils.setLightStatusBar(Home.this, ContextCompat.getColor(Home.this, R.color.gray));
                openTabFromIntent();
            }
        }, 600);
    }

    /**
     * Reads the int extra "for" and passes it to selectTab. For example, restartToSearch puts 3
     * here, which opens the search tab. Without a bundle or without the key, home stays selected.
     */
    private void openTabFromIntent() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = getIntent();
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    if (bundle.containsKey("for")) {
                        int tabIndex = bundle.getInt("for", 0);
                        selectTab(tabIndex);
                    }
                }
            }
        }, 500);
    }

    /**
     * Labels and icons are added in the same order, and each item's position is the index that
     * selectTab receives: 0 profile, 1 cart, 2 categories, 3 search, 4 home. The badge index 1
     * used in onCartChanged depends on this order.
     */
    private void setupBottomBar() {
        navigationBar = new BottomMenu(this);
        ArrayList<String> labels = new ArrayList<String>();
        ArrayList<Integer> pics = new ArrayList<Integer>();
        labels.add(getString(R.string.profile));
        labels.add(getString(R.string.sabad_kharid));
        labels.add(getString(R.string.cat));
        labels.add(getString(R.string.search));
        labels.add(getString(R.string.home));
        pics.add(R.drawable.user_gray);
        pics.add(R.drawable.shopping);
        pics.add(R.drawable.catting);
        pics.add(R.drawable.searching);
        pics.add(R.drawable.homing);
        // init tabs
        navigationBar.setItems(labels, pics);
        navigationBar.setTabListener(new TabSelectListener() {
            @Override
            public void onTabSelected(int index) {
                selectTab(index);
            }
        });
    }

    /**
     * Marks the tab in the bar first. For each index it swaps fragments only when the target is
     * not already current. An index outside 0 to 4 only refreshes the bar.
     */
    public void selectTab(int tabIndex) {
        navigationBar.refreshTab(tabIndex, false);
        switch (tabIndex) {
            case 4: {//خانه
                AppUtils.setStatusBarColor(Home.this, ContextCompat.getColor(Home.this, R.color.white));
                AppUtils.setLightStatusBar(Home.this, ContextCompat.getColor(Home.this, R.color.gray));
                if (currentFragment != homeFragment) {
                    fragmentManager.beginTransaction().show(homeFragment).hide(currentFragment).commit();
                    currentFragment = homeFragment;
                    // onShown runs only on an actual switch, while onSelected runs on every
                    // selection, including a repeat tap on home.
                    homeFragment.onShown();
                }
                homeFragment.onSelected();
                break;
            }
            case 0: {//پروفایل
                if (currentFragment != profileFragment) {
                    setTintColors();
                    fragmentManager.beginTransaction().show(profileFragment).hide(currentFragment).commit();
                    currentFragment = profileFragment;
                }
                break;
            }
            case 1: {//سبد خرید
                // With multiseller on and UserSession.sharedCart false, the tab shows the list
                // fragment, otherwise the single cart. Both branches reload their content even
                // when the fragment is already visible.
                if(multiSeller && !UserSession.sharedCart) {
                    if (currentFragment != shopCartsFragment) {
                        setTintColors();
                        fragmentManager.beginTransaction().show(shopCartsFragment).hide(currentFragment).commit();
                        currentFragment = shopCartsFragment;
                    }
                    shopCartsFragment.loadCart();

                }else{
                    if (currentFragment != cartFragment) {
                        setTintColors();
                        fragmentManager.beginTransaction().show(cartFragment).hide(currentFragment).commit();
                        currentFragment = cartFragment;
                    }
                    cartFragment.onStart();
                }
                break;
            }
            case 2: {//دسته بندی
                if (currentFragment != categoriesFragment) {
                    setTintColors();
                    fragmentManager.beginTransaction().show(categoriesFragment).hide(currentFragment).commit();
                    currentFragment = categoriesFragment;
                    // The progress reset happens only on a switch, while applyTitle runs on every
                    // selection.
                    categoriesFragment.resetLayoutProgress();
                }

                categoriesFragment.applyTitle();
                break;
            }
            case 3: {//جستجو
                if (currentFragment != searchFragment) {
                    setActBackgroundColors();
                    fragmentManager.beginTransaction().show(searchFragment).hide(currentFragment).commit();
                    currentFragment = searchFragment;
                    searchFragment.focusSearchInput();
                }
                break;
            }
            default:
                break;
        }

    }

    /**
     * Index 4 is the home tab in the bar order built by setupBottomBar.
     */
    public void selectHomeTab() {
        selectTab(4);
    }

    // android:onClick of act_search's clear-history button, which the search tab inflates here
    public void removesearchhistory(View view) {
        // Opens a new CartDatabase on each call and clears the stored history. It then hides the
        // history layout and empties the chips, which may be null.
        CartDatabase db = new CartDatabase(this);
        db.open();
        db.clearSearchHistory();
        searchFragment.historyLayout.setVisibility(View.GONE);
        if (searchFragment.chipsLayout != null)
            searchFragment.chipsLayout.removeAllViews();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: the components are created first, then the bar and fragments that use
        // them, and the intent extras last so any dialogs open over the built screen.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_home);
        initComponents();
        setupBottomBar();
        setupFragments();
        handleIntentExtras();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // camera permission for the barcode scanner
        switch (requestCode) {
            // Code 2 is the one requestCameraPermission sends. On a grant it calls
            // requestCameraPermission again, which now finds the permission granted and opens the
            // scanner. A denial or empty results do nothing.
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    requestCameraPermission();
                }
                break;
        }
    }

    public void startVoiceSearch() {
        // This request code must equal the one checked in onActivityResult.
        int VOICE_RECOGNITION_REQUEST_CODE = 1398;
        try {
            Intent intent = new Intent(
                    RecognizerIntent.ACTION_RECOGNIZE_SPEECH);

            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Speech recognition demo");

            // Requests recognition in the "fa" language with a fixed prompt, in free-form mode.
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "fa");
            //Start the Voice recognizer activity for the result.
            startActivityForResult(intent, VOICE_RECOGNITION_REQUEST_CODE);
        } catch (ActivityNotFoundException a) {
            // When no activity can handle speech recognition, it opens a store listing through a
            // market: URI. If that also fails, it opens the same listing as an https URL.
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
                        + "com.google.android.googlequicksearchbox")));
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="
                        + "com.google.android.googlequicksearchbox")));
            }

        }

    }

    @Override
    public void onCartChanged() {
        // A failure inside the home fragment is printed and swallowed, so the badge update below
        // still runs.
        try {
            if (homeFragment != null) {
                homeFragment.onCartChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        CartDatabase db = new CartDatabase(this);
        db.open();
        if (navigationBar != null) {
            // The count comes from CartDatabase.getCount("0") and is shown as text on bar item 1,
            // the cart tab. The side menu gets it too when sideMenu exists, and both updates need
            // navigationBar to be non-null.
            String cartCount = String.valueOf(db.getCount("0"));
            navigationBar.setBadgeText(1, cartCount);
            if (sideMenu != null) {
                sideMenu.menuAdapter.setCartCount(cartCount);
            }
        }
    }

    /**
     * Refreshes only when the side menu and its adapter both exist.
     */
    public void refreshSideMenu() {
        if (sideMenu != null) {
            if (sideMenu.menuAdapter != null) {
                sideMenu.refresh();
            }
        }
    }

    /**
     * shopId is set before onStart so the cart loads that shop. In multiseller mode with an
     * unshared cart, a back press from here returns to shopCartsFragment.
     */
    public void showCart(String shopId) {
        cartFragment.shopId = shopId;
        if (currentFragment != cartFragment) {
            setTintColors();
            fragmentManager.beginTransaction().show(cartFragment).hide(currentFragment).commit();
            currentFragment = cartFragment;
        }
        cartFragment.onStart();
    }

    @Override
    public void handleResult(Result result) {

        // Shows the raw scanned text in a toast before any check.
        Toast.makeText(this, getString(R.string.prod_code) + result.getText(), Toast.LENGTH_LONG).show();
        if (scannerView != null) {
            // Stopping the camera prevents further decodes until restartScanner runs.
            scannerView.stopCamera();
        }
        // Empty results are ignored. When online, a scan of "123" becomes R.string.url +
        // "/getProductsTezol.php?pid=123" for the search fragment, and when offline a no-internet
        // toast is shown.
        if (result.getText() != null && result.getText().length() > 0) {
            if (NetworkChecker.isConnected(this)) {
                onCartChanged();
                searchFragment.searchByBarcode(getString(R.string.url) + "/getProductsTezol.php?pid=" + result.getText());
            } else {
                Toast.makeText(this, getString(R.string.nointernet), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Below API 23 camera access needs no runtime request, so the scanner opens at once. On API 23
     * and above, a missing permission is requested with code 2, and the scanner opens later from
     * onRequestPermissionsResult.
     */
    public void requestCameraPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                //Permission is not granted
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 2);
            } else {
                showScanner();
            }
        } else {
            showScanner();
        }
    }

    /**
     * Because showScanner replaced the whole layout, this starts a fresh Home with "for" = 3 and
     * finishes the current one. The tabs are rebuilt and openTabFromIntent opens search.
     */
    public void restartToSearch() {
        Intent intent = new Intent(this, Home.class);
        intent.putExtra("for", 3);
        startActivity(intent);
        this.finish();
    }

    /**
     * setContentView swaps out act_home entirely, including the fragment container and bottom bar.
     * The handler is set before startCamera so the first decode reaches handleResult.
     */
    private void showScanner() {
        scannerView = new ZXingScannerView(this);
        setContentView(scannerView);
        scannerView.setResultHandler(this);
        scannerView.startCamera();
        scannerShown = true;
    }

    /**
     * Set only in showScanner. Once true, back presses restart the activity instead of changing
     * tabs.
     */
    Boolean scannerShown = false;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        int VOICE_RECOGNITION_REQUEST_CODE = 1398;
        // Only successful results for the voice request code are handled. Any other code, or a
        // cancellation, goes straight to super.
        if (requestCode == VOICE_RECOGNITION_REQUEST_CODE && resultCode == RESULT_OK) {

            //If Voice recognition is successful then it returns RESULT_OK
            ArrayList<String> results = data.getStringArrayListExtra(
                    RecognizerIntent.EXTRA_RESULTS);


            // Only the first candidate is used: it is written into the search field and searched,
            // provided searchFragment exists.
            if (results.size() > 0) {

                //this is the result of voice recognition, saved in a string
                String spokenText = results.get(0);
                if (searchFragment != null) {
                    //لود مقدار جست و جو در ایت
                    searchFragment.searchInput.setText(results.get(0));
                    //جست و جو محصولات
                    searchFragment.search(spokenText);
                }

            }
        }

        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onBackPressed() {
        // Back presses are checked in this order: from a shop cart back to the cart list, from the
        // scanner to a restart, then closing an open side menu, then returning to home. On home, a
        // second press within 3000 ms exits.
        if (AppUtils.isMultiseller(this) && currentFragment == cartFragment && !UserSession.sharedCart) {
            fragmentManager.beginTransaction().show(shopCartsFragment).hide(currentFragment).commit();
            currentFragment = shopCartsFragment;
            // the shop's cart may have changed there
            shopCartsFragment.loadCart();
        } else {
            if (scannerShown) {
                restartToSearch();
            } else {
                if (sideMenu != null && sideMenu.isOpen()) {
                    sideMenu.close();
                } else if (currentFragment != homeFragment) {
                    selectHomeTab();
                } else {
                    if (exitPending) {
                        // finishAffinity closes this activity and the ones below it in the same
                        // task.
                        ActivityCompat.finishAffinity(this);
                        super.onBackPressed();
                    } else {
                        ToastHelper.showToast(this, getString(R.string.exit));
                        exitPending = true;
                        Handler handler = new Handler();

                        // Clears the pending exit after 3000 ms, so a later press shows the toast
                        // again.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                exitPending = false;
                            }
                        }, 3000);
                    }
                }
            }
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
        // The user data in the home fragment is refreshed only when UserSession.uid is something
        // other than "0".
        if (homeFragment != null && !UserSession.uid.equals("0")) {
            homeFragment.refreshUser();
            homeFragment.refreshUserViews();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Recounts the cart on every resume, so the badge and the side menu follow cart rows
        // changed while the activity was in the background.
        onCartChanged();
    }


    /**
     * Opens only when the side menu and its adapter both exist.
     */
    public void openSideMenu() {
        if (sideMenu != null) {
            if (sideMenu.menuAdapter != null) {
                sideMenu.open();
            }
        }
    }

    /**
     * Asks for the notification permission first, then shows any pushed message, follows any link,
     * and finally reads a payment result from the intent's data URI.
     */
    private void handleIntentExtras() {
        requestNotificationPermission();
        final Intent intent = getIntent();
        if (intent != null) {

            // A dialog appears only for a message longer than 3 characters, with its title taken
            // from the "onvan" extra. Choice 1 closes it.
            if (intent.getExtras() != null && intent.getStringExtra("message") != null && intent.getExtras().getString("message").length() > 3) {
                MessageDialog messageDialog = new MessageDialog(this, intent.getStringExtra("onvan"), intent.getStringExtra("message"));
                messageDialog.setType(MessageDialog.COLOR_ERROR);
                messageDialog.setOkText(getString(R.string.close));
                messageDialog.setListener(new ChoiceListener() {
                    @Override
                    public void onChoice(int choice) {
                        if (choice == 1) {
                            messageDialog.dismiss();
                        }
                    }
                });
                messageDialog.show();
            }
            // Both extras must be present, and the routing is left to AppUtils.navigateByType.
            if (intent.getStringExtra("link") != null && intent.getStringExtra("linktype") != null) {
                String linktype = intent.getStringExtra("linktype");
                AppUtils.navigateByType(this, intent.getStringExtra("link"), linktype);

            }
        }
        // Keeps the text after the last '=' in the data string, in lower case. For example,
        // "...?res=FALSE" gives "false". With no '=', lastIndexOf returns -1, so the whole string
        // is kept.
        String paymentResult = intent.getDataString();
        if (paymentResult != null) {
            try {
                paymentResult = paymentResult.substring(paymentResult.lastIndexOf("=") + 1).toLowerCase();
                // A value containing "false" shows a warning. Choice 1 opens the Order activity
                // and choice 2 only closes.
                if (paymentResult.contains("false")) {
                    final MessageDialog messageDialog = new MessageDialog(this, getString(R.string.order_stat), getString(R.string.payment_wasnt_successfull));
                    messageDialog.setType(MessageDialog.COLOR_WARNING);
                    messageDialog.setOkText(getString(R.string.show_orders));
                    messageDialog.setCancelText(getString(R.string.close));
                    messageDialog.setListener(new ChoiceListener() {
                        @Override
                        public void onChoice(int choice) {
                            if (choice == 1) {
                                messageDialog.dismiss();
                                Intent intent = new Intent(Home.this, Order.class);
                                startActivity(intent);
                            }
                            if (choice == 2) {
                                messageDialog.dismiss();
                            }
                        }
                    });
                    messageDialog.show();

                } else {
                    if (paymentResult.length() > 0) {
                        // Two fixed codes get their own dialogs: "-5" has only an accept button,
                        // and "-6" also offers KifPulHistory.
                        if (paymentResult.equals("-5") || paymentResult.equals("-6")) {
                            final CustomAlertDialog alert = new CustomAlertDialog(
                                    this, R.style.mydialog);
                            alert.setIcon(android.R.drawable.ic_dialog_alert);
                            if (paymentResult.equals("-5")) {
                                alert.setMessage(getString(R.string.kifpul_shajed_success));
                                alert.setPositiveButton(getString(R.string.accept),
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                alert.dismiss();
                                            }
                                        });

                            } else if (paymentResult.equals("-6")) {
                                alert.setMessage(getString(R.string.kifpul_sharj_wasnt_success));
                                alert.setPositiveButton(getString(R.string.accept),
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                alert.dismiss();
                                            }
                                        });
                                alert.setNegativeButton(getString(R.string.show_kifpul),
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                Intent intent = new Intent(Home.this, KifPulHistory.class);
                                                startActivity(intent);
                                            }
                                        });

                            }
                            alert.show();
                        } else {
                            // Any other non-empty value is treated as an order code. The cart is
                            // cleared under "0" when it is shared, otherwise under the id from
                            // AppUtils.getShopIdIfMultiseller, and the database is closed before
                            // the success dialog shows the code.
                            CartDatabase cartDatabase = new CartDatabase(this);
                            cartDatabase.open();
                            // clean cart
                            if(UserSession.sharedCart){
                                cartDatabase.clearCart("0");
                            }else{
                                cartDatabase.clearCart(AppUtils.getShopIdIfMultiseller(this));
                            }
                            cartDatabase.closeDb();

                            final CustomAlertDialog alert = new CustomAlertDialog(
                                    this, R.style.mydialog);
                            alert.setIcon(android.R.drawable.ic_dialog_alert);
                            alert.setMessage(getString(R.string.successfully_payed) + paymentResult + getString(R.string.ast) + "\n" + getString(R.string.thanks_for_shoping));
                            alert.setPositiveButton(getString(R.string.close),
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            alert.dismiss();
                                        }
                                    });
                            // A final copy of the code so the listener below can use it.
                            final String orderCode = paymentResult;
                            alert.setNegativeButton(getString(R.string.show_factor),
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                alert.dismiss();
                                // The invoice dialog's web view loads printData with the code as
                                // both id and codRah. For example, code 777 becomes R.string.url +
                                // "admin/printData.php?id=777&codRah=777&fromApp=true".
                                Dialog dialog = new Dialog(Home.this,R.style.DialogStyler);
                                dialog.setContentView(R.layout.act_page2);
                                dialog.setTitle(getString(R.string.your_order_stat));
                                dialog.setCancelable(false);
                                final ProgressBar progress = dialog.findViewById(R.id.progress);
                                Button btnClose = dialog.findViewById(R.id.ok);
                                btnClose.setVisibility(View.VISIBLE);
                                btnClose.setText(getString(R.string.close));
                                btnClose.setTypeface(typeface);
                                btnClose.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                    }
                                });
                                WebView webView = dialog.findViewById(R.id.webView1);
                                WebSettings webSettings = webView.getSettings();
                                btnClose.bringToFront();
                                webSettings.setDefaultTextEncodingName("utf-8");
                                webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
                                webSettings.setSaveFormData(false);
                                webSettings.setSupportZoom(true);
                                webSettings.setDisplayZoomControls(false);
                                webSettings.setBuiltInZoomControls(true);
                                webView.loadUrl(getString(R.string.url) + "admin/printData.php?id=" + orderCode + "&codRah=" + orderCode + "&fromApp=true");
                                // The progress bar is hidden right after loadUrl is called, not
                                // when the page finishes loading.
                                progress.setVisibility(View.GONE);
                                webView.setWebViewClient(AppUtils.createSslWebViewClient(Home.this));
                                // The copied window attributes are widened to MATCH_PARENT in both
                                // directions and applied after show(), on the window of the shown
                                // dialog.
                                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                                Window window = dialog.getWindow();
                                lp.copyFrom(window.getAttributes());
                                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                                lp.height = WindowManager.LayoutParams.MATCH_PARENT;

                                dialog.show();
                                window.setAttributes(lp);
                            }
                        });
                            alert.show();
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception while parsing or building these dialogs is printed and otherwise
                // ignored.
                e.printStackTrace();
            }
        }
    }

    /**
     * Asks only on API 33 and above, and only when the permission is not yet granted, using
     * request code 1. onRequestPermissionsResult acts on code 2 alone, so this grant has no
     * follow-up.
     */
    private void requestNotificationPermission() {
        //گرفتن مجوز اعلان
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, 1);
            }
        }
    }

    /**
     * After 2000 ms it resumes the preview with this activity as handler and restarts the camera
     * that handleResult stopped, so another code can be scanned. scannerView is used without a
     * check, so showScanner must have run first.
     */
    public void restartScanner() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                scannerView.resumeCameraPreview(Home.this);
                scannerView.startCamera();
            }
        }, 2000);
    }
}
