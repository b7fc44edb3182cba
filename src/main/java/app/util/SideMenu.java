/*
 * Builds Home's navigation drawer and turns a tapped row into its action. The constructor finds
 * the drawer and its RecyclerView in Home, resolves the ROWS titles once and installs a
 * DrawerAdapter through refresh(), which is called again whenever the header or visible rows must
 * follow new state. The adapter calls onItemClicked with the row's position, and the row's string
 * id picks the action after the drawer closes: an activity, a tab of Home, a dialog or an external
 * link. Guests get the login dialog instead of order history, order tracking and the customer
 * club.
 */
package app.util;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obtedor.alibabafood.Act_Fav;
import com.obtedor.alibabafood.BlogCats;
import com.obtedor.alibabafood.CustomerClub;
import com.obtedor.alibabafood.FaqAct;
import com.obtedor.alibabafood.Home;
import com.obtedor.alibabafood.KifPulHistory;
import com.obtedor.alibabafood.MainActivity;
import com.obtedor.alibabafood.Order;
import com.obtedor.alibabafood.OrderMain;
import com.obtedor.alibabafood.PageTextView;
import com.obtedor.alibabafood.Products;
import com.obtedor.alibabafood.R;
import com.obtedor.alibabafood.SabtForushgah;
import com.obtedor.alibabafood.ShopsOnMapActivity;
import com.obtedor.alibabafood.Tickets;

import app.ui.CityPicker;
import app.ui.HttpGetTask;
import app.ui.PositionListener;
import app.ui.TextSubmitListener;
import app.ui.ToastHelper;

/**
 * Home's side menu: the DrawerLayout of act_home and its list of rows (DrawerAdapter, which hides
 * the rows the settings switch off). A tapped row opens its screen; the adapter reports the row's
 * adapter position, that is its index in ROWS plus one for the header.
 */
public class SideMenu implements PositionListener {
    // The adapter draws a divider under positions 7, 10, 14 and 22, which close the groups below.
    private static final int[] ROWS = {R.string.sabadkhrid, R.string.drawer_cats, R.string.drawer_forushvije,
            R.string.drawer_porforush, R.string.drawer_jadidtarinha, R.string.drawer_favs, R.string.choose_city,
            R.string.sabeghe, R.string.peygiri, R.string.msgbox,
            R.string.kifpul_addfund, R.string.kifpul_history, R.string.customer_club, R.string.invite_friends,
            R.string.blog, R.string.tickets, R.string.faq, R.string.rules, R.string.aboutus, R.string.contactus_drawer,
            R.string.help_drawer, R.string.req_kala,
            R.string.instagram, R.string.telegram, R.string.show_shops_on_map, R.string.drawer_req_shop, R.string.drawer_logout};
    /**
     * One icon per ROWS entry in the same order, 27 each; both go to DrawerAdapter, so a new row
     * needs its icon at the same index.
     */
    private static final int[] ICONS = {R.drawable.shopping, R.drawable.catting, android.R.drawable.btn_star_big_on,
            android.R.drawable.star_big_on, android.R.drawable.ic_menu_recent_history, R.drawable.favorits_dark, R.drawable.iran_map,
            R.drawable.ic_list, android.R.drawable.ic_menu_search, android.R.drawable.ic_dialog_email,
            R.drawable.drawer_kifpul, R.drawable.drawer_kifpul_full, R.drawable.income, android.R.drawable.ic_menu_share,
            android.R.drawable.ic_menu_edit, R.drawable.tickets_read, android.R.drawable.ic_menu_help, android.R.drawable.ic_menu_info_details,
            android.R.drawable.ic_menu_info_details, android.R.drawable.ic_menu_call, android.R.drawable.ic_menu_help, android.R.drawable.ic_menu_add,
            android.R.drawable.ic_menu_camera, android.R.drawable.ic_menu_send, android.R.drawable.ic_menu_mapmode, R.drawable.shopinfo_profile,
            android.R.drawable.ic_lock_power_off};

    private Home home;
    private DrawerLayout drawerLayout;
    private RecyclerView menuList;
    /**
     * Titles of ROWS, resolved once in the constructor.
     */
    private String[] titles;
    /**
     * Public and replaced on every refresh, so holders of an old reference see a detached adapter.
     */
    public DrawerAdapter menuAdapter;

    public SideMenu(Home home) {
        this.home = home;
        drawerLayout = home.findViewById(R.id.DrawerLayout);
        menuList = home.findViewById(R.id.rc_drawer);
        menuList.setLayoutManager(new LinearLayoutManager(home));
        titles = new String[ROWS.length];
        for (int i = 0; i < ROWS.length; i++)
            titles[i] = home.getString(ROWS[i]);
        // refresh comes last because it needs menuList and titles already set.
        refresh();
    }

    /**
     * A new adapter, so the header and rows follow the user and settings of now; the cart count
     * stays.
     */
    public void refresh() {
        // On the first call there is no adapter yet, so the count starts at "0".
        String cartCount = menuAdapter == null ? "0" : menuAdapter.cartCount;
        menuAdapter = new DrawerAdapter(titles, ICONS, home, this);
        menuAdapter.cartCount = cartCount;
        menuList.setAdapter(menuAdapter);
    }

    public boolean isOpen() {
        // The drawer counts as open when the menu list is the shown drawer.
        return drawerLayout.isDrawerOpen(menuList);
    }

    // without the slide animation: the drawer is open (or closed) at once
    public void open() {
        drawerLayout.openDrawer(menuList, false);
    }

    public void close() {
        drawerLayout.closeDrawer(menuList, false);
    }

    @Override
    public void onItemClicked(int position) {
        // Position 1 is ROWS[0], the cart row, which selects tab 1; position 0 is the header.
        int row = ROWS[position - 1];
        // Closed first, so the drawer is shut whatever the row opens.
        close();
        boolean guest = AppUtils.getUserId(home).equals("0");
        // This check comes before the row checks, so these three rows never open their screens for
        // a guest.
        if (guest && (row == R.string.sabeghe || row == R.string.peygiri || row == R.string.customer_club)) {
            AppUtils.showLoginDialog(home);
        } else if (row == R.string.sabadkhrid) {
            home.selectTab(1);
        } else if (row == R.string.drawer_cats) {
            home.selectTab(2);
        } else if (row == R.string.drawer_forushvije) {
            openProducts(row, "for", "vije");
        } else if (row == R.string.drawer_porforush) {
            openProducts(row, "sort", "porforush");
        } else if (row == R.string.drawer_jadidtarinha) {
            openProducts(row, "sort", "jadid");
        } else if (row == R.string.drawer_favs) {
            open(Act_Fav.class);
        } else if (row == R.string.choose_city) {
            // Only the CityPicker is constructed; the reference isn't kept.
            new CityPicker(home);
        } else if (row == R.string.sabeghe) {
            open(Order.class);
        } else if (row == R.string.peygiri) {
            open(OrderMain.class);
        } else if (row == R.string.msgbox) {
            showMessages();
        } else if (row == R.string.kifpul_addfund) {
            AppUtils.showKifpulDialog(home);
        } else if (row == R.string.kifpul_history) {
            open(KifPulHistory.class);
        } else if (row == R.string.customer_club) {
            open(CustomerClub.class);
        } else if (row == R.string.invite_friends) {
            AppUtils.showInviteFriends(home);
        } else if (row == R.string.blog) {
            open(BlogCats.class);
        } else if (row == R.string.tickets) {
            open(Tickets.class);
        } else if (row == R.string.faq) {
            open(FaqAct.class);
        } else if (row == R.string.rules) {
            openPage(row, "rules");
        } else if (row == R.string.aboutus) {
            openPage(row, "aboutus");
        } else if (row == R.string.contactus_drawer) {
            openPage(row, "contactus");
        } else if (row == R.string.help_drawer) {
            openPage(row, "help");
        } else if (row == R.string.req_kala) {
            AppUtils.showRequestProductDialog(home);
        } else if (row == R.string.instagram || row == R.string.telegram) {
            // the same links as the footer icons
            try {
                // The link comes from the settings preferences; a missing key gives an empty Uri,
                // and any exception from startActivity is swallowed, so the tap then only closes
                // the drawer.
                home.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(home.getSharedPreferences("settings", Context.MODE_PRIVATE)
                        .getString(row == R.string.instagram ? "instagram" : "telegram", ""))));
            } catch (Exception e) {
            }
        } else if (row == R.string.show_shops_on_map) {
            open(ShopsOnMapActivity.class);
        } else if (row == R.string.drawer_req_shop) {
            open(SabtForushgah.class);
        } else if (row == R.string.drawer_logout) {
            // AppUtils.logout runs first, then MainActivity opens and Home finishes, so back
            // doesn't return to this Home.
            AppUtils.logout(home);
            open(MainActivity.class);
            home.finish();
        }
    }

    private void open(Class<?> screen) {
        home.startActivity(new Intent(home, screen));
    }

    /**
     * E.g. the best-sellers row opens Products with its title and sort=porforush.
     */
    private void openProducts(int title, String key, String value) {
        Intent intent = new Intent(home, Products.class);
        intent.putExtra("title", home.getString(title));
        intent.putExtra(key, value);
        home.startActivity(intent);
    }

    /**
     * E.g. the rules row loads the url resource + "getPage.php?name=rules" under its own title.
     */
    private void openPage(int title, String name) {
        Intent intent = new Intent(home, PageTextView.class);
        intent.putExtra("title", home.getString(title));
        intent.putExtra("url", home.getString(R.string.url) + "getPage.php?name=" + name);
        home.startActivity(intent);
    }

    /**
     * The message box (the msgbox row): the user's messages in a dialog, with MessageAdapter's
     * delete button.
     */
    private void showMessages() {
        // A random number from 1000000000 to 9999999999, sent as n, so each request URL differs.
        long n = (long) Math.floor(Math.random() * 9E9) + 1000000000L;
        new HttpGetTask(new TextSubmitListener() {
            @Override
            public void onSubmit(String result) {
                // "errordade" gets a toast and no dialog.
                if (result.equals("errordade")) {
                    ToastHelper.showToast(home, home.getString(R.string.problemload));
                    return;
                }
                RecyclerView list = new RecyclerView(home);
                list.setLayoutManager(new LinearLayoutManager(home));
                list.setAdapter(new MessageAdapter(home, AppUtils.parseMessages(result)));
                // With no parsed messages a no-data toast shows instead of an empty dialog.
                if (list.getAdapter().getItemCount() == 0)
                    ToastHelper.showToast(home, home.getString(R.string.no_data));
                else {
                    // The dialog is built only once the reply has arrived.
                    Dialog dialog = new Dialog(home, R.style.DialogStyler);
                    dialog.setContentView(list);
                    dialog.show();
                }
            }
        }, false, home, "").execute(home.getString(R.string.url) + "getMessages.php?uid=" + AppUtils.getUserId(home) + "&n=" + n);
    }
}
