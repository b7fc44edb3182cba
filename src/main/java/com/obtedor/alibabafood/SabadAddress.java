/*
 * Lists the user's saved addresses as rows built by hand into a LinearLayout; each redraw clears
 * and re-inflates every row from the addresses field. In checkout, tapping a row marks it alone as
 * selected, and Next passes that address to Sabad_Takmil, forwarding shopId when the cart gave
 * one. The profile start hides the radio buttons and Next. The add button opens a dialog whose map
 * button fills latitude and longitude and whose submit posts the form to saveAddress.php; the list
 * is then reloaded from the server.
 */
package com.obtedor.alibabafood;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import app.util.AppUtils;

import app.adapters.AddressItem;

import app.ui.HttpGetTask;
import app.ui.HttpPostTask;
import app.ui.LocationPickListener;
import app.ui.MapLocationDialog;
import app.ui.ToastHelper;
import app.ui.TextSubmitListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A member's saved delivery addresses (getAddresses.php), adding one (saveAddress.php, its point
 * picked on MapLocationDialog), and in checkout choosing one for Sabad_Takmil. Extras: "shopId"
 * and "shopName" from the multiseller cart (the single-seller cart passes none; Sabad_Takmil then
 * takes the saved shop), or "from"="profile" when the profile tab only shows the address book.
 */
public class SabadAddress extends AppCompatActivity {
    private List<AddressItem> addresses = new ArrayList<>();
    private LinearLayout listView;
    private TextView loadingView;
    private boolean fromProfile;
    /**
     * Null when the single-seller cart opened this screen; next then sends no "shopId".
     */
    private String shopId;
    // the point picked for the address being added; 0 until one is picked
    private Double latitude = 0.0, longitude = 0.0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_sabad_address);

        Intent intent = getIntent();
        fromProfile = "profile".equals(intent.getStringExtra("from"));
        shopId = intent.getStringExtra("shopId");
        String title = getString(fromProfile ? R.string.my_addresses : R.string.checkout_address);
        // With a shop name, the title reads "<title> - <shop name>".
        if (intent.getStringExtra("shopName") != null) {
            title += " - " + intent.getStringExtra("shopName");
        }

        AppUtils helper = new AppUtils(this);
        helper.setupToolbar(title);
        helper.hideDrawer();
        helper.showBackButton();
        helper.hideSearchIcon();
        helper.hideSabadViews();

        listView = findViewById(R.id.ln_addresses);
        loadingView = findViewById(R.id.loading);
        findViewById(R.id.bt_add_address).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddDialog();
            }
        });
        View nextButton = findViewById(R.id.bt_next);
        nextButton.setVisibility(fromProfile ? View.GONE : View.VISIBLE);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                next();
            }
        });
        loadAddresses();
    }

    private void loadAddresses() {
        // A fresh random ten-digit number per load, so no two reload URLs match.
        long n = (long) Math.floor(Math.random() * 9000000000L) + 1000000000L;
        new HttpGetTask(new TextSubmitListener() {
            @Override
            public void onSubmit(String result) {
                // On an error reply, the list already shown is kept.
                if (result.equals("errordade")) {
                    ToastHelper.showToast(getApplicationContext(), getString(R.string.problemload));
                    return;
                }
                List<AddressItem> list = AppUtils.parseAddresses(result);
                // An unparsable reply is shown as an empty list rather than leaving the old one in
                // place.
                addresses = list == null ? new ArrayList<AddressItem>() : list;
                showAddresses();
            }
        }, false, this, "").execute(getString(R.string.url) + "/getAddresses.php?uid=" + AppUtils.getUserId(this) + "&n=" + n);
    }

    private void showAddresses() {
        listView.removeAllViews();
        // The loading view doubles as the empty-list notice: it is shown, with a fixed message,
        // only when there are no addresses.
        loadingView.setVisibility(addresses.isEmpty() ? View.VISIBLE : View.GONE);
        loadingView.setText("آدرسی ثبت نشده است");
        for (int i = 0; i < addresses.size(); i++) {
            final AddressItem item = addresses.get(i);
            // Each row is inflated without attaching, so it gets the LinearLayout's layout params,
            // and is then added by addView below.
            View row = getLayoutInflater().inflate(R.layout.item_address, listView, false);
            ((TextView) row.findViewById(R.id.tv_address_title)).setText(item.getTitle());
            ((TextView) row.findViewById(R.id.tv_address_text)).setText(item.getAddress() + "\n" + item.getName() + " - " + item.getTel());
            RadioButton radio = row.findViewById(R.id.rb_address);
            radio.setChecked(item.isSelected());
            radio.setVisibility(fromProfile ? View.GONE : View.VISIBLE);
            // Rows get a click handler only in checkout; in the profile address book, tapping a
            // row does nothing.
            if (!fromProfile) {
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        for (AddressItem a : addresses) {
                            // Comparing references selects exactly the tapped item and clears
                            // every other, even entries with equal contents. The whole list is
                            // then rebuilt to show the new radio states.
                            a.setSelected(a == item);
                        }
                        showAddresses();
                    }
                });
            }
            listView.addView(row);
        }
    }

    private void next() {
        // Takes the first selected address. With none selected, the loop falls through to a toast
        // and nothing starts.
        for (AddressItem item : addresses) {
            if (item.isSelected()) {
                Intent intent = new Intent(this, Sabad_Takmil.class);
                intent.putExtra("addressId", item.getId());
                intent.putExtra("address", item.getAddress());
                intent.putExtra("lat", item.getLat());
                intent.putExtra("lon", item.getLon());
                if (shopId != null) {
                    intent.putExtra("shopId", shopId);
                }
                startActivityForResult(intent, 1);
                return;
            }
        }
        ToastHelper.showToast(this, "آدرس تحویل را انتخاب کنید");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Sabad_Takmil.finishOrder answers RESULT_OK: the order is placed, so this step closes too.
        if (resultCode == RESULT_OK) {
            finish();
        }
    }

    private void showAddDialog() {
        final Dialog dialog = new Dialog(this, R.style.DialogStyler);
        dialog.setContentView(R.layout.dialog_address);
        // Each new dialog starts with no point, so a location picked for an earlier, unsaved
        // address is not reused.
        latitude = 0.0;
        longitude = 0.0;
        dialog.findViewById(R.id.bt_location).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Below Android 6, permissions are granted at install, so the runtime check only
                // runs on M and later.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    // the map's location layer needs it: the map opens on the next tap, once granted
                    ActivityCompat.requestPermissions(SabadAddress.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
                    return;
                }
                new MapLocationDialog(new LocationPickListener() {
                    @Override
                    public void onLocationPicked(Double lat, Double lng) {
                        // A later pick overwrites an earlier one, and the dialog can be submitted
                        // without any pick.
                        latitude = lat;
                        longitude = lng;
                        ToastHelper.showToast(SabadAddress.this, getString(R.string.location_fixed));
                    }
                }, SabadAddress.this);
            }
        });
        dialog.findViewById(R.id.bt_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String tel = ((EditText) dialog.findViewById(R.id.et_tel)).getText().toString().trim();
                String address = ((EditText) dialog.findViewById(R.id.et_address)).getText().toString().trim();
                // The address must have at least 5 characters and the phone at least 8. Title,
                // name and postcode are sent unchecked, even when empty.
                if (address.length() < 5) {
                    ToastHelper.showToast(SabadAddress.this, "آدرس را کامل وارد کنید");
                } else if (tel.length() < 8) {
                    ToastHelper.showToast(SabadAddress.this, "شماره تماس را وارد کنید");
                } else {
                    saveAddress(dialog, tel, address);
                }
            }
        });

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.show();
        // The full width is applied once the dialog is showing, so it spans the screen while its
        // height fits the content.
        dialog.getWindow().setAttributes(lp);
    }

    private void saveAddress(final Dialog dialog, String tel, String address) {
        // The id sent is always "0", so this screen only adds addresses. An unpicked point, still
        // 0, is sent as empty lat and lon.
        String query = new Uri.Builder()
                .appendQueryParameter("uid", AppUtils.getUserId(this))
                .appendQueryParameter("id", "0")
                .appendQueryParameter("onvan", ((EditText) dialog.findViewById(R.id.et_onvan)).getText().toString().trim())
                .appendQueryParameter("name", ((EditText) dialog.findViewById(R.id.et_name)).getText().toString().trim())
                .appendQueryParameter("tel", tel)
                .appendQueryParameter("address", address)
                .appendQueryParameter("codeposti", ((EditText) dialog.findViewById(R.id.et_codeposti)).getText().toString().trim())
                .appendQueryParameter("lat", latitude == 0 ? "" : String.valueOf(latitude))
                .appendQueryParameter("lon", longitude == 0 ? "" : String.valueOf(longitude))
                .build().getEncodedQuery();
        long n = (long) Math.floor(Math.random() * 9000000000L) + 1000000000L;
        new HttpPostTask(new TextSubmitListener() {
            @Override
            public void onSubmit(String result) {
                if (result.equals("errordade")) {
                    ToastHelper.showToast(getApplicationContext(), getString(R.string.error_dade));
                } else if (result.equals("ok")) {
                    dialog.dismiss();
                    loadAddresses();
                } else if (result.contains("@@")) {
                    ToastHelper.showToast(SabadAddress.this, result.replace("@@", ""));
                } else {
                    ToastHelper.showToast(SabadAddress.this, getString(R.string.problem));
                }
            }
        }, true, this, "", query).execute(getString(R.string.url) + "/saveAddress.php?n=" + n);
    }
}
