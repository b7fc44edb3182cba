/*
 * Builds the rows of a navigation drawer list. Position 0 is a header with the user's greeting and
 * avatar, the last position is a footer of contact and social icons, and each position in between
 * shows titles[position - 1] with icons[position - 1]. The constructor caches the user id, the
 * "settings" preferences and several resource flags, and onBindViewHolder reads them to decide for
 * each row whether it is shown or collapsed and which badge it carries. Middle-row clicks go to
 * the PositionListener with the adapter position, header clicks open Login or drive the Home
 * activity, and setCartCount refreshes the cart badge by rebinding every row.
 */
package app.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.obtedor.alibabafood.Home;
import com.obtedor.alibabafood.Login;
import com.obtedor.alibabafood.R;

import com.bumptech.glide.request.RequestOptions;
import app.ui.PositionListener;
import app.ui.SettingsStore;
import app.ui.ToastHelper;
import app.ui.UserSession;

public class DrawerAdapter extends RecyclerView.Adapter<DrawerAdapter.ViewHolder> {

    private Typeface typeface;
    private String[] titles;
    private int[] icons;
    private Context context;
    private String userId;
    private SharedPreferences prefs;
    private PositionListener itemClickListener;
    /**
     * Set to false by the constructor when the cached user id is "0". In onBindViewHolder it is
     * combined with walletEnabled to collapse rows whose title contains the literal checked there.
     */
    private Boolean loggedIn = true;
    private Boolean walletEnabled = false;
    /**
     * Text for the badge on the row whose title equals R.string.sabadkhrid. Assigning it directly
     * does not rebind the list; setCartCount both assigns it and notifies the adapter.
     */
    public String cartCount = "0";
    private int iconSize;
    /**
     * True only when the preference "drawer_icons_blackwhite" is stored as 0, because a missing
     * key reads as 1. When it is true, each middle-row icon is capped at iconSize in width.
     */
    public boolean blackWhiteIcons ;
    /**
     * Read in onBindViewHolder to collapse the drawer_req_shop row.
     */
    public boolean shopRequestShown;



    /**
     * Derives all cached state once, so a login or logout after construction is not reflected in
     * userId, loggedIn or walletEnabled. Titles and icons are both indexed with position - 1
     * during binding, so icons must have at least as many entries as titles.
     */
    DrawerAdapter(String[] titles, int[] icons, Context context, PositionListener listener) {
        itemClickListener = listener;
        this.titles = titles;
        this.icons = icons;
        this.context = context;
        typeface = AppUtils.getAppTypefaceFromContext(context);
        userId = AppUtils.getUserId(this.context);
        // The string "0" is used throughout this adapter as the marker for no logged-in user.
        if (userId.equals("0")) loggedIn = false;
        if (AppUtils.isOpKifpul(context)) {
            walletEnabled = true;
        }
        prefs = this.context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        // getDimension returns pixels as a float, and the cast truncates the fraction.
        iconSize = (int) context.getResources().getDimension(R.dimen.drawer_icon_size);
        blackWhiteIcons = false;
        // A stored 1 or an absent key keeps colored icons, and only an explicit 0 switches to the
        // capped-width mode.
        if (prefs.getInt("drawer_icons_blackwhite", 1) == 0) blackWhiteIcons = true;
        // shopRequestShown ends up true only when both drawer_dis_sabt_forushgah and multiseller are
        // true.
        shopRequestShown = context.getResources().getBoolean(R.bool.drawer_dis_sabt_forushgah);
        if (!context.getResources().getBoolean(R.bool.multiseller))
            shopRequestShown = false;

    }

    /**
     * One holder class serves all three layouts. Only the views for its own type are looked up and
     * the others stay null, so binding must branch on viewType before touching any of them.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView titleText;
        ImageView icon;
        int viewType;
        TextView nameText;
        LinearLayout rowLayout;
        FrameLayout divider;
        LinearLayout loginLayout;
        Button profileButton;
        ImageView avatar;
        LinearLayout callLayout;
        ImageView instagramIcon;
        ImageView telegramIcon;
        ImageView whatsappIcon;
        ImageView twitterIcon;
        ImageView facebookIcon;
        TextView phoneText;
        TextView badgeText;

        public ViewHolder(View itemView, int type) {
            super(itemView);

            // Looked up for every type. It is null when the inflated layout has no R.id.line,
            // which is why binding checks it before use.
            divider = itemView.findViewById(R.id.line);

            if (type == 1) {
                titleText = itemView.findViewById(R.id.rowText);
                titleText.setTypeface(typeface);
                badgeText = itemView.findViewById(R.id.tv_drawer_sabad_num);
                icon = itemView.findViewById(R.id.rowIcon);
                // The width cap applies only in the mode set by the "drawer_icons_blackwhite"
                // preference. Otherwise the icon keeps its layout size.
                if (blackWhiteIcons) icon.setMaxWidth(iconSize);

                viewType = 1;
                rowLayout = itemView.findViewById(R.id.row);
            } else if (type == 2) {
                callLayout = itemView.findViewById(R.id.ln_drawer_call);
                facebookIcon = itemView.findViewById(R.id.img_drawer_facebook);
                instagramIcon = itemView.findViewById(R.id.img_drawer_insta);
                telegramIcon = itemView.findViewById(R.id.img_drawer_telegram);
                whatsappIcon = itemView.findViewById(R.id.img_drawer_whats);
                twitterIcon = itemView.findViewById(R.id.img_drawer_twitter);
                phoneText = itemView.findViewById(R.id.tv_drawer_phone);

                viewType = 2;
            } else {
                nameText = itemView.findViewById(R.id.name);
                nameText.setTypeface(typeface);
                loginLayout = itemView.findViewById(R.id.lnlogin);
                profileButton = itemView.findViewById(R.id.bt_drawer_profile);
                avatar = itemView.findViewById(R.id.imgklid);
                // Any type other than 1 or 2 is treated as the header layout.
                viewType = 0;
            }
        }

    }

    /**
     * Maps the type from getItemViewType to a layout: 0 inflates drawer_header, 1 inflates
     * drawer_rows and 2 inflates drawer_footer. Each inflation passes the parent for layout params
     * without attaching the view.
     */
    @Override
    public DrawerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            View itemView = LayoutInflater.
                    from(parent.getContext()).
                    inflate(R.layout.drawer_rows, parent, false);

            return new ViewHolder(itemView, viewType);

        } else if (viewType == 0) {
            View itemView = LayoutInflater.
                    from(parent.getContext()).
                    inflate(R.layout.drawer_header, parent, false);

            return new ViewHolder(itemView, viewType);
        } else if (viewType == 2) {
            View itemView = LayoutInflater.
                    from(parent.getContext()).
                    inflate(R.layout.drawer_footer, parent, false);

            return new ViewHolder(itemView, viewType);
        }
        return null;

    }

    /**
     * Branches on the viewType stored in the holder rather than on position. Within middle rows
     * the title index is position - 1, because position 0 is the header.
     */
    @Override
    public void onBindViewHolder(final DrawerAdapter.ViewHolder holder, final int position) {
        if (holder.viewType == 2) {
            // Each footer entry is shown only when its stored string is longer than 4 characters,
            // so the empty default keeps it at the visibility the footer layout starts with. For
            // example, "1234" stays hidden and "12345" is shown.
            if (prefs.getString("call", "").length() > 4) {
                holder.callLayout.setVisibility(View.VISIBLE);
                holder.callLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // ACTION_DIAL with a tel URI opens the dialer with the number filled in,
                        // without placing the call. The number is read again at click time, so an
                        // edit made after binding is used.
                        context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", prefs.getString("call", ""), null)));
                    }
                });
                holder.phoneText.setText(prefs.getString("call", ""));
            }
            if (prefs.getString("facebook", "").length() > 4) {
                holder.facebookIcon.setVisibility(View.VISIBLE);
                holder.facebookIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Each social link is parsed from its preference when tapped. A
                            // failure to parse or to start an activity is caught inside the
                            // listener.
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(prefs.getString("facebook", "")));
                            context.startActivity(browserIntent);
                        } catch (Exception e) {

                        }
                    }
                });
            }
            if (prefs.getString("twitter", "").length() > 4) {
                holder.twitterIcon.setVisibility(View.VISIBLE);
                holder.twitterIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(prefs.getString("twitter", "")));
                            context.startActivity(browserIntent);
                        } catch (Exception e) {

                        }
                    }
                });
            }
            if (prefs.getString("instagram", "").length() > 4) {
                holder.instagramIcon.setVisibility(View.VISIBLE);
                holder.instagramIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(prefs.getString("instagram", "")));
                            context.startActivity(browserIntent);
                        } catch (Exception e) {

                        }

                    }
                });
            }
            if (prefs.getString("telegram", "").length() > 4) {
                holder.telegramIcon.setVisibility(View.VISIBLE);
                holder.telegramIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(prefs.getString("telegram", "")));
                            context.startActivity(browserIntent);
                        } catch (Exception e) {

                        }
                    }
                });
            }
            if (prefs.getString("whatsapp", "").length() > 4) {
                holder.whatsappIcon.setVisibility(View.VISIBLE);
                holder.whatsappIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Unlike the other icons, the stored value is not used as a full URL.
                            // It is appended to a fixed link prefix, so the preference holds only
                            // the number.
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://wa.me/98" + prefs.getString("whatsapp", "")));
                            context.startActivity(browserIntent);
                        } catch (Exception e) {
                        }
                    }
                });
            }
        } else if (holder.viewType == 1) {
            // Reports the adapter position, which is one more than the index into titles. The
            // position is captured when the row is bound.
            holder.rowLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClickListener.onItemClicked(position);
                }
            });

            // rows are hidden by giving them zero height
            if (holder.rowLayout != null) {


                // Rows are recycled, so each rule in this block can only collapse a row, except
                // these two if/else pairs, which reset the height to WRAP_CONTENT. The reset is
                // what lets a row collapsed in an earlier bind reappear. The second pair always
                // runs last and overrides this first pair's result.
                if ((titles[position - 1].contains("کیف") && userId.equals("0")) || (!AppUtils.isOpKifpul(context) && titles[position - 1].contains("کیف"))) {
                    holder.rowLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
                } else {
                    holder.rowLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                }
                // When AppUtils.hideProductLists is true, the three list rows whose titles match
                // drawer_forushvije, drawer_porforush and drawer_jadidtarinha are collapsed.
                if (AppUtils.hideProductLists(context) &&
                        ((titles[position - 1].equals(context.getString(R.string.drawer_forushvije)))
                                || (titles[position - 1].equals(context.getString(R.string.drawer_porforush)))
                                || (titles[position - 1].equals(context.getString(R.string.drawer_jadidtarinha))))) {
                    holder.rowLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
                } else {
                    holder.rowLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                }
            }
            // The row titled drawer_cats is collapsed on every bind, whatever the settings.
            if (titles[position - 1].equals(context.getString(R.string.drawer_cats))) {
                holder.rowLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
            }
            // Shown only when the preference "drawer_customerclub" is non-zero. The default of 0
            // collapses the row when the key is absent.
            if (titles[position - 1].equals(context.getString(R.string.customer_club)) && prefs.getInt("drawer_customerclub", 0) == 0) {
                holder.rowLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
            }
            if (titles[position - 1].equals(context.getString(R.string.msgbox)) && !context.getResources().getBoolean(R.bool.has_notification)) {
                holder.rowLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
            }

            // Dividers are tied to fixed adapter positions, counted with the header included and
            // with collapsed rows still counted. Position 7, for example, is the row for
            // titles[6]. Reordering titles moves which rows get a divider.
            if (holder.divider != null)
                if (position == 7 || position == 10 || position == 14 || position == 22) {
                    holder.divider.setVisibility(View.VISIBLE);
                } else {
                    holder.divider.setVisibility(View.GONE);
                }

            // The choose_city row is collapsed unless the chand_shahre resource flag is set. The
            // show_shops_on_map row follows the same rule with the multiseller flag.
            if (!context.getResources().getBoolean(R.bool.chand_shahre) && titles[position - 1].equals(context.getString(R.string.choose_city))) {
                holder.rowLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
            }
            if (!context.getResources().getBoolean(R.bool.multiseller) && titles[position - 1].equals(context.getString(R.string.show_shops_on_map))) {
                holder.rowLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
            }
            // walletEnabled mirrors isOpKifpul, so this repeats the hide for rows containing this
            // literal after the reset above, for logged-out users or when the wallet is off.
            if ((!loggedIn || !walletEnabled) && titles[position - 1].contains("کیف"))
                holder.rowLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
            // In showcase mode the rows titled sabadkhrid, sabeghe and peygiri are collapsed.
            if ((titles[position - 1].equals(context.getString(R.string.sabadkhrid)) || titles[position - 1].equals(context.getString(R.string.sabeghe)) || titles[position - 1].equals(context.getString(R.string.peygiri))) && AppUtils.isShowcaseMode(context)) {
                holder.rowLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
            }
            // Every branch sets the badge visibility, so a recycled holder never keeps a badge
            // from a different row. The ticket and message badges appear only for a logged-in
            // user, and their counts come from "shared_num_tickets" and "unreadMsgbox", each
            // defaulting to 0.
            if (titles[position - 1].equals(context.getString(R.string.sabadkhrid))) {
                holder.badgeText.setVisibility(View.VISIBLE);
                holder.badgeText.setText(cartCount);
            } else if (titles[position - 1].equals(context.getString(R.string.tickets)) && !userId.equals("0")) {
                holder.badgeText.setVisibility(View.VISIBLE);
                prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
                holder.badgeText.setText(String.valueOf(prefs.getInt("shared_num_tickets", 0)));
            } else if (titles[position - 1].contains("صندوق") && !userId.equals("0")) {
                holder.badgeText.setVisibility(View.VISIBLE);
                prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
                holder.badgeText.setText(String.valueOf(prefs.getInt("unreadMsgbox", 0)));
            } else {
                holder.badgeText.setVisibility(View.GONE);
            }

            // The tickets row is collapsed for logged-out users and when the preference "tickets"
            // is 0.
            if (titles[position - 1].equals(context.getString(R.string.tickets)) && (prefs.getInt("tickets", 1) == 0 || userId.equals("0")))
                holder.rowLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
            // In each of these preference gates, an absent key reads as 1 and keeps the row. Only
            // a stored 0 collapses it.
            if (titles[position - 1].equals(context.getString(R.string.blog)) && prefs.getInt("weblog_enable", 1) == 0)
                holder.rowLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
            if (titles[position - 1].equals(context.getString(R.string.instagram)) && prefs.getInt("dis_instagram", 1) == 0)
                holder.rowLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
            if (titles[position - 1].equals(context.getString(R.string.rules)) && prefs.getInt("dis_rules", 1) == 0)
                holder.rowLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
            if (titles[position - 1].equals(context.getString(R.string.aboutus)) && prefs.getInt("dis_aboutus", 1) == 0)
                holder.rowLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
            if (titles[position - 1].equals(context.getString(R.string.contactus_drawer)) && prefs.getInt("dis_contactus", 1) == 0)
                holder.rowLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
            if (titles[position - 1].equals(context.getString(R.string.faq)) && prefs.getInt("dis_faq", 1) == 0)
                holder.rowLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
            if (titles[position - 1].equals(context.getString(R.string.telegram)) && prefs.getInt("dis_telegram", 1) == 0)
                holder.rowLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
            if (titles[position - 1].equals(context.getString(R.string.peygiri)) && prefs.getInt("dis_peygiri", 1) == 0)
                holder.rowLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
            if (titles[position - 1].equals(context.getString(R.string.sabeghe)) && prefs.getInt("dis_sabeghe", 1) == 0)
                holder.rowLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
            if (titles[position - 1].equals(context.getString(R.string.help_drawer)) && prefs.getInt("dis_help", 1) == 0)
                holder.rowLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
            if (titles[position - 1].equals(context.getString(R.string.req_kala)) && prefs.getInt("dis_reqkala", 1) == 0)
                holder.rowLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
            if (titles[position - 1].equals(context.getString(R.string.invite_friends)) && prefs.getInt("invite_friend_enable", 1) == 0)
                holder.rowLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
            // shopRequestShown is true only when both resource flags are set; the row is shown only
            // then.
            if (titles[position - 1].equals(context.getString(R.string.drawer_req_shop)) && !shopRequestShown)
                holder.rowLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
            if (titles[position - 1].equals(context.getString(R.string.drawer_req_shop)) && !context.getResources().getBoolean(R.bool.multiseller))
                holder.rowLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));

            // This check reads UserSession.uid, not the userId cached in the constructor.
            if (titles[position - 1].equals(context.getString(R.string.drawer_logout)) && UserSession.uid.equals("0"))
                holder.rowLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));


            // With the chand_shahre flag set, the city row shows the title plus the city name from
            // a SettingsStore built on each bind. A city stored as "X" displays as the choose_city
            // text followed by " (X )".
            if (context.getResources().getBoolean(R.bool.chand_shahre) && titles[position - 1].equals(context.getString(R.string.choose_city))){
                SettingsStore settings = new SettingsStore(context);
                holder.titleText.setText(context.getString(R.string.choose_city) + " ("+ settings.cityName +" )");
            } else
                holder.titleText.setText(titles[position - 1]);
            // The icon array is indexed exactly like titles.
            holder.icon.setImageResource(icons[position - 1]);
        } else if (holder.viewType == 0) {
            // The login layout is raised above its siblings so that it is drawn on top and
            // receives touches first.
            holder.loginLayout.bringToFront();

            // The user id is checked again at click time through AppUtils rather than the cached
            // userId. The cast requires the adapter's context to be the Home activity.
            holder.profileButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AppUtils.getUserId(context).equals("0")) {
                        ToastHelper.showToast(context, context.getString(R.string.login_first_to_access));
                    } else {
                        ((Home) context).selectTab(0);
                        ((Home) context).sideMenu.close();
                    }
                }
            });

            SharedPreferences settings = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
            // An empty id counts as logged out here as well as "0"; the rest of the adapter checks
            // only "0". A tap on the name then opens the Login activity.
            if (userId.equals("0") || userId.equals("")) {
                holder.nameText.setText(R.string.login_reg);
                holder.nameText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        context.startActivity(new Intent(context, Login.class));
                    }
                });
            } else {

                // The avatar is loaded only when the stored file name is longer than 5 characters.
                // Its URL is the R.string.url base, then "Opitures/", then the file name, cropped
                // to a circle.
                if (settings.getString("avatar", "").length() > 5) {
                    Glide.with(context).
                            load(context.getString(R.string.url) + "Opitures/" + settings.getString("avatar", "")).
                            apply(RequestOptions.circleCropTransform()).
                            into(holder.avatar);

                }

                String headerText = context.getString(R.string.welcome) + "\n";
                if (settings.getString("name", "").length() >= 2) {
                    headerText = "\u200F " + settings.getString("name", "") + " " + context.getString(R.string.welcome_dear) + "\n";
                }

                // The balance line shows the stored "kif" value, default "0", passed through
                // AppUtils.formatThousands and followed by the currency string.
                if (AppUtils.isOpKifpul(context))
                    headerText = headerText + context.getString(R.string.kifpul_mojudi) + AppUtils.formatThousands(settings.getString("kif", "0")) + " " + context.getString(R.string.toman) + "\n";

                // The points line is added only when the preference flag "emtiazModule" is true,
                // showing "emtiazUser" with a default of "0".
                if (settings.getBoolean("emtiazModule", false))
                    headerText = headerText + context.getString(R.string.yours_points) + settings.getString("emtiazUser", "0") + "\n";

                // the referral code is derived from the user id
                if (context.getResources().getBoolean(R.bool.has_moaref) && !userId.equals("0")) {
                    // For example, user id "12" gives 12 * 125 = 1500. Integer.parseInt requires
                    // the cached id to be a decimal integer.
                    int referralCode = Integer.parseInt(userId) * 125;
                    headerText = headerText + context.getString(R.string.your_moaref_code) + referralCode;
                }
                holder.nameText.setText(headerText);
            }


        }

    }

    /**
     * The count is the titles plus one header and one footer. With 20 titles there are 22 items,
     * and the footer sits at position 21.
     */
    @Override
    public int getItemCount() {
        return titles.length + 2;
    }

    @Override
    public int getItemViewType(int position) {

        // Position 0 is always the header type 0, position titles.length + 1 is the footer type 2,
        // and every other position is a middle row of type 1.
        if (position == 0) {
            return 0;
        }
        if (position == titles.length + 1) {
            return 2;
        }
        return 1;
    }

    /**
     * notifyDataSetChanged rebinds every row, not only the cart row, so all visibility rules and
     * badges are re-evaluated from the current preferences.
     */
    public void setCartCount(String count) {
        cartCount = count;
        notifyDataSetChanged();
    }
}
