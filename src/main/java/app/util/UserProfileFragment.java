/*
 * Builds the user profile screen inside a Home activity. It shows the stored name, registration
 * date and avatar, and switches between logged-in and logged-out panels. It also fills a ListView
 * menu whose rows depend on resource flags, the wallet setting and UserSession fields.
 * onActivityCreated runs setup in a fixed order: user info first, so walletEnabled is known before
 * the menu is built, then the menu and its click handler, then the toolbar. Taps are mapped from
 * list position back to a fixed twelve-slot menu index, which must mirror the order in buildMenu.
 * Wallet transfers and the support link are requests to the server named by the url string
 * resource, and their text replies are matched by substring.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Space;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.obtedor.alibabafood.Act_Fav;
import com.obtedor.alibabafood.Act_ShomareCart;
import com.obtedor.alibabafood.Act_WithDrawKifPul;
import com.obtedor.alibabafood.Home;
import com.obtedor.alibabafood.KifPulHistory;
import com.obtedor.alibabafood.ListKharid;
import com.obtedor.alibabafood.Login;
import com.obtedor.alibabafood.MainActivity;
import com.obtedor.alibabafood.MoarefHa;
import com.obtedor.alibabafood.Order;
import com.obtedor.alibabafood.Products;
import com.obtedor.alibabafood.Profile;
import com.obtedor.alibabafood.R;
import com.obtedor.alibabafood.Register;
import com.obtedor.alibabafood.SabadAddress;

import app.ui.CartDatabase;
import app.ui.HttpGetTask;
import app.ui.HttpPostTask;
import app.ui.InputDialog;
import app.ui.MessageDialog;
import app.ui.ChoiceListener;
import app.ui.TextSubmitListener;
import app.ui.ToastHelper;
import app.ui.UserSession;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

public class UserProfileFragment extends Fragment {
    /**
     * walletEnabled is set in bindUserInfo and read by both buildMenu and the click mapping.
     * balanceChanged becomes TRUE after a transfer reply containing "ok".
     */
    Boolean walletEnabled = Boolean.FALSE, balanceChanged;
    Typeface typeface;
    /**
     * Colour for the text and icon tint of every menu row except log out, which is drawn red.
     */
    int textColor = Color.parseColor("#131313");

    /**
     * Parallel lists: index i of menuTitles pairs with index i of menuIcons, so every row must be
     * added to both in the same order.
     */
    ArrayList<String> menuTitles;
    ArrayList<Integer> menuIcons;
    ListView listView;

    private Activity activity;
    private View rootView;

    /**
     * The amount must be at least three characters and the target number exactly eleven. If either
     * check fails, a toast is shown and the dialog is not dismissed.
     */
    private void showTransferDialog() {
        String txtAmount = getString(R.string.price_in_toman), txtMobile = getString(R.string.destincation_phone), txtConfirmation = getString(R.string.transfer_confirmation);
        InputDialog inputDialog = new InputDialog(activity, getString(R.string.kifpul_transfer), txtAmount, txtMobile, txtConfirmation);
        inputDialog.setHints("","");
        inputDialog.setInputType(InputType.TYPE_CLASS_NUMBER, true);
        inputDialog.setSubmitListener(new InputDialog.SubmitListener() {
            @Override
            public void onSubmit(String mablagh, String mobileTarget) {
                if (mablagh.length() < 3) {
                    ToastHelper.showToast(activity, getString(R.string.enter_valid_price));
                } else {
                    if (mobileTarget.length() == 11) {
                        inputDialog.dismiss();
                        // A random ten-digit value from 1000000000 to 9999999999 is appended as n,
                        // so each request uses a different URL.
                        long n = 1000000000L + (long) Math.floor(Math.random() * 9000000000d);
                        String postData = new Uri.Builder()
                                .appendQueryParameter("mablagh", mablagh.replaceAll(",", ""))
                                .appendQueryParameter("mobileTarget", mobileTarget)
                                .appendQueryParameter("uid", AppUtils.getUserId(activity))
                                .appendQueryParameter("pass", AppUtils.getLoginDefaultPass(activity))
                                .appendQueryParameter("app", "true")
                                .appendQueryParameter("submit", "true")
                                .build().getEncodedQuery();
                        new HttpPostTask(new TextSubmitListener() {
                            @Override
                            public void onSubmit(String s) {
                                // Replies are tested by substring in this order, so the first
                                // match wins. A reply holding both "notFound" and "ok" reports
                                // user not found, and a reply matching none of the markers shows
                                // nothing.
                                if (s.contains("errordade"))
                                    ToastHelper.showToast(activity, activity.getString(R.string.problemload));
                                else if (s.contains("mabNotFound") || s.contains("notFound"))
                                    ToastHelper.showToast(activity, activity.getString(R.string.user_not_found));
                                else if (s.contains("notEnough"))
                                    ToastHelper.showToast(activity, activity.getString(R.string.not_enough_balance));
                                else if (s.contains("ok")) {
                                    ToastHelper.showToast(activity, activity.getString(R.string.waller_transfer_successfully));
                                    balanceChanged = Boolean.TRUE;
                                } else if (s.contains("@@")) {
                                    MessageDialog dialog = new MessageDialog(activity, "", s.replace("@@", ""));
                                    dialog.setType(MessageDialog.COLOR_WARNING);
                                    dialog.setListener(new ChoiceListener() {
                                        @Override
                                        public void onChoice(int which) {
                                            if (which == 1) {
                                                dialog.dismiss();
                                            }
                                        }
                                    });
                                    dialog.show();
                                }
                            }
                        }, true, activity, "", postData).execute(getString(R.string.url) + "/enteghaleMojudi.php?n=" + n);
                    } else {
                        ToastHelper.showToast(activity, getString(R.string.enter_valid_phone_number));
                    }
                }
            }
        });
    }

    /**
     * The back button casts the host to Home, so this fragment needs a Home activity as its host,
     * or a click throws ClassCastException.
     */
    private void setupToolbar() {
        rootView.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((Home)activity).selectHomeTab();
            }
        });
        TextView title= rootView.findViewById(R.id.title_toolbar);
       title.setText(getString(R.string.profile));
    }

    /**
     * Must run before buildMenu, because buildMenu reads the walletEnabled value set here. The
     * typeface set here is also used later by every menu row holder.
     */
    private void bindUserInfo() {
        typeface = AppUtils.getAppTypeface(activity);
        TextView nameText = activity.findViewById(R.id.tvname);
        nameText.setTypeface(typeface);

        if (AppUtils.isOpKifpul(activity))
            walletEnabled = Boolean.TRUE;

        rootView.findViewById(R.id.bt_userprofile_reg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(activity, Register.class));
            }
        });

        rootView.findViewById(R.id.bt_userprofile_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(activity, Login.class));
            }
        });

        SharedPreferences prefs = activity.getSharedPreferences("settings", Context.MODE_PRIVATE);
        // Shows the first name and surname from the settings preferences joined by a space. With
        // neither stored, the view shows a single space.
        nameText.setText(prefs.getString("name", "") + " " + prefs.getString("famil", ""));
        ((TextView) rootView.findViewById(R.id.tv_userprofile_datereg)).setText(prefs.getString("dates", ""));

        ImageView avatarImageView = rootView.findViewById(R.id.img_userprofileavatar);
        String avatarUrlPart = prefs.getString("avatar", "");
        // Only values longer than five characters are treated as an avatar path and loaded
        // circle-cropped from the Opitures folder. Shorter values leave the layout's default image
        // in place.
        if (avatarUrlPart.length() > 5) {
            Glide.with(activity).load(getString(R.string.url) + "Opitures/" + prefs.getString("avatar", "")).apply(RequestOptions.circleCropTransform()).into(avatarImageView);
        }

        listView = activity.findViewById(R.id.lv);
        View v = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.userprofile_support_btn, null, false);

        Button supportButton = v.findViewById(R.id.support);
        supportButton.setTypeface(typeface);
        supportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openSupport();
            }
        });
        // The support button is added as a ListView footer, so it appears after the last menu row.
        listView.addFooterView(v);

        activity.findViewById(R.id.edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(activity, Profile.class));
            }
        });
    }

    /**
     * Row order here fixes positions that the click mapping in setupMenuClicks translates back.
     * The full order at slots 0 to 11 is my_addresses, listkharid, drawer_favs, the literal orders
     * title, kifpul_addfund, kifpul_history, kifpul_transfer, the withdraw title,
     * subsidiaries_and_commissions, userprofile_shomarecart, change_pass and log_out. Adding,
     * removing or moving a row here needs the same change in the mapping.
     */
    private void buildMenu() {
        menuTitles = new ArrayList<>();
        menuIcons = new ArrayList<>();

        // Multiseller builds have no address row, so every later row sits one position lower than
        // its slot.
        if (!getResources().getBoolean(R.bool.multiseller)) {
            menuTitles.add(getString(R.string.my_addresses));
            menuIcons.add(R.drawable.ic_action_location);
        }

        menuTitles.add(getResources().getString(R.string.listkharid));
        menuIcons.add(R.drawable.ic_list);

        menuTitles.add(getResources().getString(R.string.drawer_favs));
        menuIcons.add(R.drawable.favorits_dark);

        menuTitles.add("سفارش های من");
        menuIcons.add(R.drawable.ic_timer_grey600_24dp);

        // The three wallet rows are added or skipped together, and the click mapping relies on
        // this when it shifts by three.
        if (walletEnabled) {
            menuTitles.add(getString(R.string.kifpul_addfund));
            menuIcons.add(R.drawable.drawer_kifpul);

            menuTitles.add(getString(R.string.kifpul_history));
            menuIcons.add(R.drawable.drawer_kifpul_full);

            menuTitles.add(getString(R.string.kifpul_transfer));
            menuIcons.add(R.drawable.kifpul_transfer);
        }



        // The static flag is read here at build time and again at click time. If it changes in
        // between, later taps map to the wrong slot.
        if (UserSession.isWithdrawAllowed) {
            menuTitles.add("\u0628\u0631\u062f\u0627\u0634\u062a \u0627\u0632 \u06a9\u06cc\u0641 \u067e\u0648\u0644");
            menuIcons.add(R.drawable.kifpul_transfer);
        }

        if (getResources().getBoolean(R.bool.has_moaref)) {
            menuTitles.add(getString(R.string.subsidiaries_and_commissions));
            menuIcons.add(R.drawable.ic_user_gray);
        }

        // The card number row is left out when SMS login needs no password, and the mapping then
        // shifts positions from 9 up.
        if (!getResources().getBoolean(R.bool.login_register_by_sms_no_pass_needed)) {
            menuTitles.add(getResources().getString(R.string.userprofile_shomarecart));
            menuIcons.add(R.drawable.ic_shomarecart);
        }

        menuTitles.add(getString(R.string.change_pass));
        menuIcons.add(R.drawable.ic_action_lock);


        menuTitles.add(getString(R.string.log_out));
        menuIcons.add(R.drawable.ic_action_remove_dark);

        // MenuAdapter reads menuTitles and menuIcons directly, so both must be filled before the
        // adapter is created.
        MenuAdapter adapter = new MenuAdapter(activity);
        listView.setAdapter(adapter);
    }

    /**
     * Also fills user info and builds the menu, in that order, before attaching the click handler.
     */
    private void setupMenuClicks() {
        bindUserInfo();
        buildMenu();

        // A uid of "0" hides the logged-in panel and shows the register and login panel instead.
        if (UserSession.uid.equals("0")) {
            activity.findViewById(R.id.ln_userprofile_loged).setVisibility(View.GONE);
            activity.findViewById(R.id.ln_userprofile_notloged).setVisibility(View.VISIBLE);
        } else {
            activity.findViewById(R.id.ln_userprofile_loged).setVisibility(View.VISIBLE);
            activity.findViewById(R.id.ln_userprofile_notloged).setVisibility(View.GONE);
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // map the list position to a fixed menu index, skipping items that were not added
                if (getResources().getBoolean(R.bool.multiseller)) {
                    pos++;
                }
                // Each check compares against the already shifted value, so the order of these
                // checks matters. Example: multiseller, wallet off, withdraw off, has_moaref on,
                // card row shown. Tapping list position 3 gives 4, then 7, then 8, which opens
                // MoarefHa.
                if (!walletEnabled) {
                    if (pos >= 4) {
                        pos += 3;
                    }
                }
                if (!UserSession.isWithdrawAllowed) {
                    if (pos >= 7) {
                        pos++;
                    }
                }
                if (!getResources().getBoolean(R.bool.has_moaref)) {
                    if (pos >= 8) {
                        pos++;
                    }
                }
                if (getResources().getBoolean(R.bool.login_register_by_sms_no_pass_needed)) {
                    if (pos >= 9) {
                        pos++;
                    }
                }
                // Cases that set intent are started after the switch. Cases that start an activity
                // or dialog themselves leave it null.
                Intent intent = null;
                switch (pos) {
                    case 0:
                        // Reachable only in single-seller builds, since multiseller builds shift
                        // position 0 to 1.
                        intent = new Intent(activity, SabadAddress.class);
                        intent.putExtra("from", "profile");
                        break;
                    case 1:
                        startActivity(new Intent(activity, ListKharid.class));
                        break;
                    case 2:
                        if (AppUtils.isMultiseller(activity)) {
                            activity.startActivity(new Intent(activity, Act_Fav.class));
                        } else {
                            // In single-seller builds, favourites come from the local cart
                            // database. Products opens in favourites mode only when at least one
                            // favourite is stored, and otherwise a toast is shown.
                            CartDatabase dbCart = new CartDatabase(activity);
                            if (!dbCart.isOpen())
                                dbCart.open();

                            if (dbCart.getFavorites().getCount() > 0) {
                                intent = new Intent(activity, Products.class);
                                intent.putExtra("title", getResources().getString(R.string.drawer_favs));
                                intent.putExtra("fav", "fav");
                            } else {
                                ToastHelper.showToast(activity, getString(R.string.no_prods_added_to_favs));
                            }
                        }
                        break;
                    case 3:
                        startActivity(new Intent(activity, Order.class));
                        break;
                    case 4:
                        AppUtils.showKifpulDialog(activity);
                        break;
                    case 5:
                        startActivity(new Intent(activity, KifPulHistory.class));
                        break;
                    case 6:
                        showTransferDialog();
                        break;
                    case 7:
                        intent = new Intent(activity, Act_WithDrawKifPul.class);
                        break;
                    case 8:
                        intent = new Intent(activity, MoarefHa.class);
                        break;

                    case 9:
                        intent = new Intent(activity, Act_ShomareCart.class);
                        break;
                    case 10:
                        intent = new Intent(activity, Profile.class);
                        intent.putExtra("for", "pass");
                        break;

                    case 11:
                        // Clears the session through AppUtils, then opens MainActivity.
                        AppUtils.logout(activity);
                        startActivity(new Intent(activity, MainActivity.class));
                        break;
                }
                if (intent != null) {
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // activity must be set before the setup calls, which all use it. rootView already exists
        // here because onCreateView runs before this callback.
        activity = getActivity();
        setupMenuClicks();
        setupToolbar();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.act_userprofile, container, false);
        return rootView;
    }

    public void openSupport() {
        try {
            // Same ten-digit random range as the transfer request, so each support lookup uses a
            // different URL.
            long n = 1000000000L + (long) Math.floor(Math.random() * 9000000000d);
            new HttpGetTask(new TextSubmitListener() {
                @Override
                public void onSubmit(String r) {
                    // Any reply containing "http" is opened as a URI with ACTION_VIEW. Any other
                    // reply shows a toast saying no Telegram channel is defined.
                    if (r.contains("http")) {
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(r));
                        activity.startActivity(i);
                    } else {
                        ToastHelper.showToast(activity, activity.getString(R.string.telegram_channel_not_defined));
                    }
                }
            }, true, activity, "").execute(getString(R.string.url) + "/getTelegramSupport.php?n=" + n);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * ArrayAdapter over the fragment's menuTitles list. getView inflates a new user_row each time
     * and does not reuse convertView.
     */
    class MenuAdapter extends ArrayAdapter<String> {
        Context context;

        MenuAdapter(Context ctx) {
            super(ctx, R.layout.user_row, R.id.title, menuTitles);
            context = ctx;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // When hidden, the transfer row still occupies its position as an empty Space, so the
            // click mapping needs no change for it.
            if (UserSession.hideTransfer && menuTitles.get(position).equals(getString(R.string.kifpul_transfer))) {
                return new Space(context);
            }

            View row = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.user_row, parent, false);

            MenuRowHolder holder = new MenuRowHolder(row);
            holder.icon.setImageResource(menuIcons.get(position));
            holder.title.setText(menuTitles.get(position));

            // Log out is found by its title text, so it is drawn red at whatever position it ends
            // up in.
            if (menuTitles.get(position).equals(getString(R.string.log_out))) {
                holder.title.setTextColor(Color.RED);
                holder.icon.setColorFilter(Color.RED);
            } else {
                holder.title.setTextColor(textColor);
                holder.icon.setColorFilter(textColor);
            }
            return row;
        }

        /**
         * Holds one row's icon and title views and applies the fragment's typeface, which
         * bindUserInfo sets before the menu is built.
         */
        class MenuRowHolder {
            ImageView icon;
            TextView title;

            MenuRowHolder(View view) {
                icon = view.findViewById(R.id.img);
                title = view.findViewById(R.id.onvan);
                title.setTypeface(typeface);
            }
        }
    }
}
