/*
 * Activity where a user applies to register a store: it builds the form, loads store categories
 * from the server, lets the user pick a map location, and posts the application. onCreate runs
 * initViews, which creates the shared categoryIds list and binds the views, then loadMainCats,
 * whose callback fills the type spinner and categoryIds together and shows the seller rules text.
 * Submitting needs the rules checkbox ticked; submitForm then reads the fields, the selected
 * category id and the stored coordinates, and posts them as an encoded query, reacting to the
 * server's text reply.
 */
package com.obtedor.alibabafood;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import app.util.AppUtils;

import com.google.android.material.textfield.TextInputLayout;

import app.ui.HttpGetTask;
import app.ui.HttpPostTask;
import app.ui.LocationPickListener;
import app.ui.TypefaceArrayAdapter;
import app.ui.ToastHelper;
import app.ui.MapLocationDialog;
import app.ui.MessageDialog;
import app.ui.ChoiceListener;
import app.ui.TextSubmitListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SabtForushgah extends AppCompatActivity {

    EditText nameEdit, namefamilEdit, shahrEdit, addressEdit, telEdit, tozihatEdit;
    TextInputLayout nameLayout, namefamilLayout, shahrLayout, addressLayout, telLayout, tozihatLayout;
    Button submitButton;
    Spinner storeTypeSpinner;
    Typeface typeface;
    /**
     * Stay 0 until a location is picked on the map, so an unpicked location is sent as "0.0" for
     * both lat and lon.
     */
    double latitude = 0, longitude = 0;
    /**
     * Holds one id per spinner entry at the same position, with "" for the placeholder at index 0,
     * so a spinner position can index it directly.
     */
    private ArrayList<String> categoryIds;

    /**
     * Runs only after the rules checkbox is ticked, and only after loadMainCats has filled
     * categoryIds.
     */
    private void submitForm() {
        // Without the category list (not loaded yet, or its request failed) no store type can be
        // sent.
        if (categoryIds.isEmpty()) {
            ToastHelper.showToast(this, getString(R.string.problemload));
            return;
        }
        // Each optional field adds a labelled line only when it is non-empty; for example, with
        // only the national code filled as 123, info holds that single label line ending in "\n".
        String info = "";
        String value = ((EditText) findViewById(R.id.et_senfi)).getText().toString();
        if (value.length() > 0)
            info += "شناسه صنفی : " + value + "\n";
        value = ((EditText) findViewById(R.id.et_birthdate)).getText().toString();
        if (value.length() > 0)
            info += "تاریخ تولد : " + value + "\n";
        value = ((EditText) findViewById(R.id.et_codemeli)).getText().toString();
        if (value.length() > 0)
            info += "کدملی : " + value + "\n";
        value = ((EditText) findViewById(R.id.et_shomarejavaz)).getText().toString();
        if (value.length() > 0)
            info += "شماره جواز کسب : " + value + "\n";
        value = ((EditText) findViewById(R.id.et_codeposti)).getText().toString();
        if (value.length() > 0)
            info += "کدپستی : " + value + "\n";
        value = ((EditText) findViewById(R.id.et_expire_javaz)).getText().toString();
        if (value.length() > 0)
            info += "تاریخ انقضاء جواز کسب : " + value + "\n";

        // The optional-field lines go ahead of the user's own description, separated by an extra
        // newline. If the placeholder entry is still selected, catId is sent as "".
        Uri.Builder builder = new Uri.Builder()
                .appendQueryParameter("namefamil", namefamilEdit.getText().toString())
                .appendQueryParameter("name", nameEdit.getText().toString())
                .appendQueryParameter("catId", categoryIds.get(storeTypeSpinner.getSelectedItemPosition()))
                .appendQueryParameter("shahr", shahrEdit.getText().toString())
                .appendQueryParameter("address", addressEdit.getText().toString())
                .appendQueryParameter("tel", telEdit.getText().toString())
                .appendQueryParameter("noe", storeTypeSpinner.getSelectedItem().toString())
                .appendQueryParameter("lat", String.valueOf(latitude))
                .appendQueryParameter("lon", String.valueOf(longitude))
                .appendQueryParameter("tozihat", info + "\n" + tozihatEdit.getText().toString());

        // Math.random() * 9E9 floors to 0..8999999999, and adding 1000000000 gives a ten-digit
        // number from 1000000000 to 9999999999, so each request URL differs.
        long n = (long) Math.floor(Math.random() * 9E9) + 1000000000L;
        // The form values travel as the encoded query string handed to the post task, while the
        // URL itself carries only n.
        String query = builder.build().getEncodedQuery();
        new HttpPostTask(new TextSubmitListener() {
            @Override
            public void onSubmit(String result) {
                // Replies are matched as exact strings: "errordade", "ok" and "err" each have
                // their own branch, and any other reply is shown only if it contains "@@".
                if (result.equals("errordade"))
                    ToastHelper.showToast(getApplicationContext(), getString(R.string.error_dade));
                else if (result.equals("ok")) {
                    final MessageDialog successDialog = new MessageDialog(SabtForushgah.this, "", getString(R.string.req_submitted_will_be_checked_in_48_hours));
                    successDialog.setType(MessageDialog.COLOR_ERROR);
                    successDialog.setListener(new ChoiceListener() {
                        @Override
                        public void onChoice(int choice) {
                            // Choice 1 closes the dialog and opens Home; other choices leave the
                            // dialog showing.
                            if (choice == 1) {
                                successDialog.dismiss();
                                startActivity(new Intent(SabtForushgah.this, Home.class));
                            }
                        }
                    });
                    successDialog.show();
                } else if (result.equals("err"))
                    ToastHelper.showToast(SabtForushgah.this, getString(R.string.problem));
                else {
                    // The "@@" markers are stripped before display, so "@@x@@" shows as "x". A
                    // reply without them gives no feedback.
                    if (result.contains("@@"))
                        ToastHelper.showToast(SabtForushgah.this, result.replace("@@", ""));
                }
            }
        }, true, SabtForushgah.this, "", query).execute(getString(R.string.url) + "getSabtForushgah.php?n=" + n);
    }

    private void initViews() {
        // Created here and not at declaration, so it exists before loadMainCats adds to it or
        // submitForm reads it.
        categoryIds=new ArrayList<>();
        typeface = AppUtils.getAppTypeface(this);
        // Local variable captured by the submit button's click listener below.
        CheckBox rulesCheckBox = findViewById(R.id.chk_sabtforushgah_rules);
        findViewById(R.id.bt_sabtforushgah_choose_location_on_map).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On API 23 and above, fine location is requested with request code 1 only when
                // neither coarse nor fine location is granted. The map dialog is opened right away
                // and does not wait for the permission result.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (SabtForushgah.this.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED && SabtForushgah.this.checkSelfPermission(
                            Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(SabtForushgah.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                1);
                    }
                }
                new MapLocationDialog(new LocationPickListener() {
                    @Override
                    public void onLocationPicked(Double lat, Double lng) {
                        // The picked coordinates overwrite the fields, so a later pick replaces an
                        // earlier one.
                        latitude = lat;
                        longitude = lng;
                        ToastHelper.showToast(SabtForushgah.this, getString(R.string.location_fixed));
                    }
                }, SabtForushgah.this);
            }
        });
        nameEdit = findViewById(R.id.et_name);
        namefamilEdit = findViewById(R.id.et_namefamil);
        shahrEdit = findViewById(R.id.et_shahr);
        addressEdit = findViewById(R.id.et_address);
        telEdit = findViewById(R.id.et_tel);
        tozihatEdit = findViewById(R.id.et_tozihat);

        namefamilLayout = findViewById(R.id.ln_namefamil);
        nameLayout = findViewById(R.id.ln_name);
        shahrLayout = findViewById(R.id.ln_shahr);
        addressLayout = findViewById(R.id.ln_address);
        telLayout = findViewById(R.id.ln_tel);
        tozihatLayout = findViewById(R.id.ln_tozihat);

        submitButton = findViewById(R.id.bt_submit);
        storeTypeSpinner = findViewById(R.id.noe);

        namefamilEdit.setTypeface(typeface);
        nameEdit.setTypeface(typeface);
        shahrEdit.setTypeface(typeface);
        addressEdit.setTypeface(typeface);
        telEdit.setTypeface(typeface);
        tozihatEdit.setTypeface(typeface);

        namefamilLayout.setTypeface(typeface);
        nameLayout.setTypeface(typeface);
        shahrLayout.setTypeface(typeface);
        addressLayout.setTypeface(typeface);
        telLayout.setTypeface(typeface);
        tozihatLayout.setTypeface(typeface);

        submitButton.setTypeface(typeface);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rulesCheckBox.isChecked())
                    submitForm();
                else
                    ToastHelper.showToast(SabtForushgah.this, getString(R.string.accepting_orders_is_crucial));
            }
        });
    }

    private void loadMainCats() {
        // Same ten-digit random n as in submitForm, so each fetch URL differs.
        long n = (long) Math.floor(Math.random() * 9E9) + 1000000000L;
        new HttpGetTask(new TextSubmitListener() {
            @Override
            public void onSubmit(String result) {
                // "errordade" leaves categoryIds empty, so submitForm will refuse to send.
                if (result.equals("errordade"))
                    ToastHelper.showToast(getApplicationContext(), getString(R.string.problemload));
                else {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        JSONArray mainCatArray = jsonObject.optJSONArray("contacts");
                        // Without a "contacts" array, neither the spinner nor categoryIds is
                        // filled, but the rules text below is still set.
                        if (mainCatArray != null) {
                            // The array has one more slot than the categories so that index 0 can
                            // hold the store-type prompt. For two categories, the spinner shows
                            // prompt, name1, name2 and categoryIds becomes "", id1, id2.
                            String[] spinnerArray = new String[mainCatArray.length() + 1];
                            spinnerArray[0] = getString(R.string.store_type);
                            categoryIds.add("");
                            for (int i = 0; i < mainCatArray.length(); i++) {
                                JSONObject catObject = mainCatArray.optJSONObject(i);
                                spinnerArray[i + 1] = catObject.optString("name");
                                categoryIds.add(catObject.optString("id"));
                            }
                            storeTypeSpinner.setAdapter(new TypefaceArrayAdapter(SabtForushgah.this, R.layout.simple_spinner, spinnerArray));
                        }
                        TextView rulesMessageTextView = findViewById(R.id.tv_sabtforushgah_rules);
                        // Shows the server's "sellerRules" value as HTML in the text above the
                        // rules checkbox.
                        rulesMessageTextView.setText(Html.fromHtml(jsonObject.optString("sellerRules")));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, false, SabtForushgah.this, "").execute(getString(R.string.url) + "/getMainCats.php?n=" + n);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_sabt_forusghah);

        // Must come before loadMainCats, because its callback uses categoryIds and
        // storeTypeSpinner, which initViews assigns.
        initViews();
        loadMainCats();
    }
}
