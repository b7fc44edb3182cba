/*
 * Shows one shop's details on a full-screen page, fetched from the server for the shop id passed
 * in the launching Intent. onCreate sets the layout, then loadExtras opens a loading dialog and
 * reads the id, then fetchShopInfo starts an HTTP GET whose callback hands the JSON text to
 * bindShopInfo. bindShopInfo fills the views, builds the image gallery and map, and wires the
 * contact, social, like/dislike and comment actions, then reveals the scroll view and hides the
 * dialog. The like and dislike counters are stored in fields by bindShopInfo so that
 * sendLikeDislike's response callback can update them later.
 */
package com.obtedor.alibabafood;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.util.AppUtils;
import app.util.SliderAdapter;

import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.obtedor.alibabafood.Util.WorkaroundMapFragment;

import app.ui.HttpGetTask;
import app.ui.LoadingDialog;
import app.ui.ToastHelper;
import app.ui.TextSubmitListener;

import com.viewpagerindicator.CirclePageIndicator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopInfo extends AppCompatActivity {

    /**
     * Cached after the first setupMap call, so getMapAsync and the marker setup run at most once
     * per activity instance.
     */
    private SupportMapFragment mapFragment;
    /**
     * Like/dislike count views, assigned in bindShopInfo and rewritten by the sendLikeDislike
     * callback; like clicks can only happen after bindShopInfo has set these fields, because that
     * method attaches the listeners.
     */
    private TextView likesText;
    private TextView dislikesText;
    /**
     * Created and shown in loadExtras and hidden at the end of bindShopInfo, after the shop data
     * has been bound or has failed to parse.
     */
    private LoadingDialog loader;
    /**
     * Read from the "shopId" extra; it stays null when the Intent carries no extras, and it is
     * reused for the fetch URL, likes, comments and opening the shop.
     */
    private String shopId;
private ScrollView scrollView;


    /**
     * Shows the loading dialog before the id is read, so it is already visible while the shop
     * request is in flight.
     */
    private void loadExtras() {
        loader = new LoadingDialog(this);
        loader.show("");
        Bundle bundle = getIntent().getExtras();
        if (bundle != null)
            shopId = bundle.getString("shopId");
    }

    private void fetchShopInfo() {
        // Picks a ten-digit number from 1,000,000,000 to 9,999,999,999 (e.g. Math.random() = 0.5
        // gives 4,500,000,000 + 1,000,000,000 = 5,500,000,000) so that each request URL carries a
        // different query value.
        long n = (long) (Math.floor(Math.random() * 9000000000L) + 1000000000L);
        String url = getString(R.string.url) + "sellers/getShops.php?fullData=true&id=" + shopId + "&n=" + n;

        new HttpGetTask(new TextSubmitListener() {
            @Override
            public void onSubmit(String result) {
                // Any response other than the "errordade" value is treated as shop JSON and bound.
                if (!result.equals("errordade")) {
                    bindShopInfo(result);
                }
            }
        }, false, this, "").execute(url);
    }

    /**
     * Builds the auto-scrolling image slider from the gallery array, or, when the array is null or
     * empty, hides the slider layout and shows the static header image instead.
     */
    private void setupGallery(JSONArray jsonArray) throws JSONException {
        if (jsonArray != null && jsonArray.length() > 0) {
            final String[] imagePaths = new String[jsonArray.length()];
            for (int i = 0; i < jsonArray.length(); i++) {
                // Each entry is stored as a path relative to the "Opitures/" folder; SliderAdapter
                // receives only these relative paths.
                imagePaths[i] = "Opitures/" + jsonArray.getString(i);
            }
            AutoScrollViewPager pager = findViewById(R.id.pager);
            SliderAdapter adapter = new SliderAdapter(this, imagePaths, "details");
            adapter.setListener(new TextSubmitListener() {
                @Override
                public void onSubmit(String result) {
                    // The adapter reports "loaded" through this listener, and only then is the
                    // loading placeholder over the slider removed.
                    if (result.equals("loaded"))
                        findViewById(R.id.img_loading).setVisibility(View.GONE);
                }
            });

            pager.setAdapter(adapter);
            // Auto-scrolls with a 5000 ms delay and keeps a 5000 ms interval between page changes.
            pager.startAutoScroll(5000);
            pager.setInterval(5000);

            CirclePageIndicator indicator = findViewById(R.id.indicator);
            indicator.setViewPager(pager);
            // Starts the dot indicator on the last page; with 3 images it marks page index 2.
            indicator.setCurrentItem(adapter.getCount() - 1);
            indicator.setFillColor(Color.RED);

            indicator.setStrokeWidth(0f);
            indicator.setPageColor(Color.parseColor("#40000000"));

        } else {
            findViewById(R.id.slidelayout).setVisibility(View.GONE);
            findViewById(R.id.img_shopinfo_head).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Parses the shop JSON and binds every view; optString returns "" for a missing key, so each
     * "length() > n" check below also treats an absent field as unavailable.
     */
    private void bindShopInfo(String result) {
        ImageView logoImg = findViewById(R.id.img_shopinfo_logo);
        ImageView arrowImg = findViewById(R.id.img_shopinfo_log2);

        ImageView openShopIcon =  findViewById(R.id.img_shopinfo_log);

        ImageView facebookImg = findViewById(R.id.img_shopinfo_facebook);
        ImageView telegramImg = findViewById(R.id.img_shopinfo_telegram);
        ImageView whatsImg = findViewById(R.id.img_shopinfo_whasapp);
        ImageView instaImg = findViewById(R.id.img_shopinfo_instagram);
        ImageView aparatImg = findViewById(R.id.img_shopinfo_aparat);


        TextView nameText = findViewById(R.id.tv_shopinfo_name);
        TextView moreTextView = findViewById(R.id.tv_shopinfo_info);
        TextView commentsText = findViewById(R.id.tv_shopinfo_comments);
        dislikesText = findViewById(R.id.tv_shopinfo_dislikes);
        likesText = findViewById(R.id.tv_shopinfo_likes);
        TextView whatsappText = findViewById(R.id.tv_shopinfo_msg_whats);
        TextView smsText = findViewById(R.id.tv_shopinfo_sms);
        TextView telephonText = findViewById(R.id.tv_shopinfo_tel);
        TextView routingText = findViewById(R.id.tv_shopinfo_routing);
        TextView catnameText = findViewById(R.id.tv_shopinfo_cat);
        TextView addressText = findViewById(R.id.tv_shopinfo_address);
        TextView telmatnText = findViewById(R.id.tv_shopinfo_telmatn);
        TextView mobileText = findViewById(R.id.tv_shopinfo_mobile);
        TextView aboutText = findViewById(R.id.tv_shopinfo_about);

        try {
            final JSONObject json = new JSONObject(result);

            // A JSONException from the gallery (such as a non-string entry) jumps to the catch
            // block, leaving every field after this point unbound.
            setupGallery(json.optJSONArray("gallery"));

            moreTextView.setText((json.optString("more")));
            // The about text is set only when info is longer than 5 characters; for info "Hello"
            // (5 chars) the view keeps its layout text.
            if (json.optString("info").length() > 5)
                aboutText.setText(" \n" + getString(R.string.aboutus) + json.optString("info"));

            // Coordinates count as present only when lat exceeds 4 characters; otherwise the
            // routing text is dimmed to 40% and the map section is removed.
            if (json.optString("lat").length() > 4) {
                setupMap(json.optString("lat"), json.optString("lon"));

                findViewById(R.id.tv_shopinfo_routing).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // A "geo:0,0?q=lat,lon" URI asks a maps app to search for that point; the
                        // text and the icon below open the same URI.
                        Uri gmmIntentUri = Uri.parse("geo:0,0?q=" + json.optString("lat") + "," + json.optString("lon"));
                        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                        startActivity(mapIntent);
                    }
                });

                ImageView routingImg = findViewById(R.id.img_shopinfo_routing);
                // Raised above its siblings in the shared parent so the icon is drawn on top of
                // overlapping views and receives its taps.
                routingImg.bringToFront();
                routingImg.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Uri gmmIntentUri = Uri.parse("geo:0,0?q=" + json.optString("lat") + "," + json.optString("lon"));
                        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                        startActivity(mapIntent);

                    }
                });

            } else {

                findViewById(R.id.tv_shopinfo_routing).setAlpha(0.4f);
                findViewById(R.id.ln_shopinfo_map).setVisibility(View.GONE);
            }


            mobileText.setText("  " + json.optString("mobile") + "  ");

            telmatnText.setText("  " + json.optString("tel") + "  ");

            telmatnText.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    // Dialling only happens for a tel longer than 4 characters; a shorter value
                    // makes the tap do nothing.
                    if (json.optString("tel").length() > 4) {
                        Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", json.optString("tel"), null));
                        startActivity(callIntent);
                    }

                }
            });


            TextView rightText = findViewById(R.id.tv_shopinfo_right);
            // The right and left blocks are server-supplied HTML, rendered through Html.fromHtml
            // rather than shown as raw markup.
            rightText.setText(Html.fromHtml(json.optString("right")));

            TextView leftText = findViewById(R.id.tv_shopinfo_left);
            leftText.setText(Html.fromHtml(json.optString("left")));

            addressText.setText("  " + json.optString("address"));
            catnameText.setText("  " + json.optString("catName"));


            smsText.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The SMS app opens only for a mobile value longer than 4 characters.
                    if (json.optString("mobile").length() > 4) {
                        Intent sendIntent = new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", json.optString("mobile"), null));
                        startActivity(sendIntent);
                    }

                }
            });


            telephonText.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The landline is preferred; with tel empty and mobile 11 characters long, the
                    // mobile number is dialled instead, and with both 4 characters or fewer
                    // nothing happens.
                    if (json.optString("tel").length() > 4) {
                        Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", json.optString("tel"), null));
                        startActivity(callIntent);
                    } else if (json.optString("mobile").length() > 4) {
                        Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", json.optString("mobile"), null));
                        startActivity(callIntent);
                    }
                }
            });




            likesText.setText((json.optString("likes")));
            likesText.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The vote is sent for the current shopId; the server's answer refreshes both
                    // counters in sendLikeDislike.
                    sendLikeDislike(shopId, "like");
                }
            });


            dislikesText.setText((json.optString("dislike")));
            dislikesText.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    sendLikeDislike(shopId, "disLike");
                }
            });



            commentsText.setText((json.optString("num_comments")));
            commentsText.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent(ShopInfo.this, Comments.class);
                    intent.putExtra("admins", "admin");
                    // shopId must parse as an int here, otherwise Integer.parseInt throws when the
                    // comments view is tapped.
                    intent.putExtra("id", Integer.parseInt(shopId));
                    intent.putExtra("onvan", json.optString("name"));
                    startActivity(intent);
                }
            });




            nameText.setText((json.optString("name")));

            // Each social link below follows the same rule: a value over 4 characters is opened as
            // a URI with ACTION_VIEW, anything shorter dims the icon to 40% and leaves it without
            // a click listener.
            if (json.optString("whatsapp").length() > 4) {
                whatsappText.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Intent sendIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(json.optString("whatsapp")));
                        startActivity(sendIntent);
                    }
                });

                whatsImg.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Intent sendIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(json.optString("whatsapp")));
                        startActivity(sendIntent);
                    }
                });
            } else {
                whatsImg.setAlpha(0.4f);
                whatsappText.setAlpha(0.4f);
            }

            if (json.optString("instagram").length() > 4) {
                instaImg.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Intent sendIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(json.optString("instagram")));
                        startActivity(sendIntent);
                    }
                });
            } else {
                instaImg.setAlpha(0.4f);
            }

            if (json.optString("telegram").length() > 4) {
                telegramImg.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {

                        Intent sendIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(json.optString("telegram")));
                        startActivity(sendIntent);
                    }
                });
            } else {
                telegramImg.setAlpha(0.4f);
            }


            if (json.optString("arapat").length() > 4) {
                // This icon is also made visible when the "arapat" value is present, in addition
                // to getting its click listener.
                aparatImg.setVisibility(View.VISIBLE);
                aparatImg.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {

                        Intent sendIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(json.optString("arapat")));
                        startActivity(sendIntent);
                    }
                });
            } else {
                aparatImg.setAlpha(0.4f);
            }
            if (json.optString("facebook").length() > 4) {
                facebookImg.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {

                        Intent sendIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(json.optString("facebook")));
                        startActivity(sendIntent);

                    }
                });
            } else {
                facebookImg.setAlpha(0.4f);
            }



            if (json.optString("logo").length() > 4) {
                // The logo is loaded from the server URL plus the "Opitures/" folder and
                // center-cropped; a value of 4 characters or fewer falls back to the bundled
                // profile drawable.
                RequestBuilder<Drawable> req = Glide.with(this).load(getString(R.string.url) + "Opitures/" + json.optString("logo")).centerCrop();

                req.into(logoImg);

            } else {
                logoImg.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.shopinfo_profile));
            }


            openShopIcon.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            AppUtils.openShop(ShopInfo.this, shopId);
                        }
                    });

                    arrowImg.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            AppUtils.openShop(ShopInfo.this, shopId);
                        }
                    });


                    // optInt yields 0 when "senf" is missing, so only an explicit 1 hides the
                    // open-shop icon, its arrow and the button row.
                    if (json.optInt("senf") == 1) {
                        openShopIcon.setVisibility(View.GONE);
                        arrowImg.setVisibility(View.GONE);
                        findViewById(R.id.ln_shopinfo_buttons).setVisibility(View.GONE);
                    }
        } catch (JSONException e) {
            e.printStackTrace();
            ToastHelper.showToast(this, getString(R.string.error_dade));
        }
        // Runs after both the success and the JSONException paths, so the content is revealed and
        // the dialog closed even when parsing fails.
        findViewById(R.id.sc_shopinfo).setVisibility(View.VISIBLE);
        loader.hide("");

    }

    /**
     * Loads the map once, enables zoom buttons, links map touches to the scroll view, drops a
     * marker at the shop and animates the camera to zoom 15.
     */
    private void setupMap(final String lat, final String lon) {

        if (mapFragment == null) {
            // The layout fragment is cast to WorkaroundMapFragment, so R.id.map_shopinfo must hold
            // that subclass or the cast throws.
            mapFragment = (WorkaroundMapFragment) getSupportFragmentManager().findFragmentById(R.id.map_shopinfo);
            mapFragment.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap map) {
                    map.getUiSettings().setZoomControlsEnabled(true);
                    scrollView = findViewById(R.id.sc_shopinfo);
                            // keep the scroll view from taking touch gestures meant for the map
                            ((WorkaroundMapFragment) getSupportFragmentManager()
                                    .findFragmentById(R.id.map_shopinfo)).setListener(new WorkaroundMapFragment.TouchCallback() {
                                @Override
                                public void onTouch() {
                                    scrollView.requestDisallowInterceptTouchEvent(true);
                                }


                            });
                            // lat and lon must be numeric strings; Double.parseDouble throws on
                            // anything else inside this map callback.
                            LatLng shopLatLng = new LatLng(Double.parseDouble(lat), Double.parseDouble(lon));
                            map.addMarker(new MarkerOptions().position(shopLatLng).title(""));

                            map.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(shopLatLng).zoom(15).build()));

                }
            });
        }
    }

    /**
     * @param id     shop id
     * @param what   what to send, can be one of the following -> like - disLike
     */
    private void sendLikeDislike(String id, final String what) {
        // A user id of "0" gets a toast saying only users can do that, and no request is sent.
        if (AppUtils.getUserId(this).equals("0")) {
            ToastHelper.showToast(this, getString(R.string.only_users_can_do_that));
        } else {
            long n = (long) (Math.floor(Math.random() * 9000000000L) + 1000000000L);

            // The vote URL carries the same kind of ten-digit random n as the shop fetch, plus the
            // user id, the action and the shop id.
            String url = getString(R.string.url) + "/getLikeDislike.php?n=" + n + "&uid=" +
                    AppUtils.getUserId(this) + "&what=" + what + "&id=" + id;

            new HttpGetTask(new TextSubmitListener() {
                @Override
                public void onSubmit(String response) {
                    if (response.equals("errordade")) {

                        ToastHelper.showToast(ShopInfo.this,getString(R.string.problemload));

                    } else if (response.contains("#err")) {

                        // A response containing "#err" is shown to the user with the marker
                        // removed, e.g. "#errAlready voted" becomes "Already voted".
                        ToastHelper.showToast(ShopInfo.this,response.replace("#err",""));

                    } else {

                        try {
                            JSONObject json = new JSONObject(response);

                            // A successful reply is JSON with the new totals; optInt shows 0 for a
                            // missing count, and a parse failure leaves the old numbers on screen.
                            likesText.setText("" + json.optInt("likes"));
                            dislikesText.setText("" + json.optInt("dislikes"));

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }
            }, false, this, "").execute(url);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, and the fullscreen flag hides the
        // status bar for this screen.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.act_shopinfo);
        // loadExtras has to run before fetchShopInfo, because the fetch URL is built from the
        // shopId it sets.
        loadExtras();
        fetchShopInfo();
    }
}
