/*
 * Runs the home tab. onCreateView inflates the layout and wires the drawer, search and cart taps
 * to Home. onActivityCreated then caches the activity, builds the section loader, draws the cart
 * count and fetches the home page. The reply feeds the section rows, the auto-scrolling slider,
 * the horizontal offers list and the pop-up ad. The public hooks redraw the cart state, scroll
 * back to the top, or reload the user's settings and then refresh the side menu.
 */
package app.util;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obtedor.alibabafood.Home;
import com.obtedor.alibabafood.MainActivity;
import com.obtedor.alibabafood.R;

import com.viewpagerindicator.CirclePageIndicator;

import app.adapters.SuggestionAdapter;
import app.ui.HttpGetTask;
import app.ui.PopupAd;
import app.ui.ProductSectionsLoader;
import app.ui.TextSubmitListener;
import app.ui.ToastHelper;
import app.ui.UserSession;

import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Home's home tab: the home page (getHomePage2.php) with its slider, its product sections
 * (ProductSectionsLoader) and the one-time pop-up ad.
 */
public class HomeFragment extends Fragment {
    /**
     * Set in onActivityCreated, not in onCreateView. The click handlers cast it to Home, so the
     * host activity must be Home.
     */
    private Activity activity;
    private View rootView;
    /**
     * Stays null until onActivityCreated builds it.
     */
    private ProductSectionsLoader sectionsLoader;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.frag_home, container, false);
        rootView.findViewById(R.id.drawer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Home) activity).openSideMenu();
            }
        });
        rootView.findViewById(R.id.search_et).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Home) activity).selectTab(3);
            }
        });
        rootView.findViewById(R.id.imgsearch).setVisibility(View.GONE);
        rootView.findViewById(R.id.img_sabad).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Home) activity).selectTab(1);
            }
        });
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();
        // its rows go into R.id.ln_dynamic of this tab, which is in Home's views by now
        sectionsLoader = new ProductSectionsLoader(activity);
        // Draws the cart count before the request, so the count is visible while the page loads.
        onCartChanged();
        loadHomePage();
    }

    private void loadHomePage() {
        // Hidden first thing in the callback, so the bar clears on both a failed and a successful
        // load.
        rootView.findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
        new HttpGetTask(new TextSubmitListener() {
            @Override
            public void onSubmit(String result) {
                rootView.findViewById(R.id.progressBar).setVisibility(View.GONE);
                // The literal "errordade" is treated as a failed load: a toast is shown and
                // nothing is parsed.
                if (result.equals("errordade")) {
                    ToastHelper.showToast(activity, activity.getString(R.string.problemload));
                    return;
                }
                // Runs on the raw text before the JSON parse. A reply that is not valid JSON
                // therefore still reaches the loader, while the catch skips the slider, the offers
                // and the ad.
                sectionsLoader.loadSections(result);
                try {
                    JSONObject home = new JSONObject(result);
                    loadSlider(home.optJSONArray("slider"));
                    // the special offers, with their countdowns (parseSpecialOffers reads them under "contacts")
                    RecyclerView offers = rootView.findViewById(R.id.rc_offers);
                    offers.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
                    // The offers array is wrapped as {"contacts": [...]} to match the shape
                    // parseSpecialOffers reads. If "offers" is missing, put with a null value
                    // leaves contacts out.
                    offers.setAdapter(new SuggestionAdapter(activity, AppUtils.parseSpecialOffers(new JSONObject().put("contacts", home.optJSONArray("offers")).toString())));
                    // Created only for its side effects; the instance is not kept.
                    new PopupAd(activity, home);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, false, activity, "").execute(AppUtils.buildHomePageUrl(activity));
    }

    /**
     * Slides {"id","img","link","link_type","h"} from Opitures/; a tap follows the slide's link.
     */
    private void loadSlider(JSONArray slides) throws JSONException {
        // With no slides, slider_ln keeps the visibility from its layout, so the slider area is
        // shown only when at least one slide exists.
        if (slides == null || slides.length() == 0)
            return;
        ArrayList<HashMap<String, String>> items = new ArrayList<>();
        String[] paths = new String[slides.length()];
        String[] links = new String[slides.length()];
        for (int i = 0; i < slides.length(); i++) {
            JSONObject slide = slides.getJSONObject(i);
            HashMap<String, String> map = new HashMap<>();
            // Only link_type goes into each map. The link itself is kept in links at the same
            // index i.
            map.put("link_type", slide.optString("link_type"));
            items.add(map);
            paths[i] = "Opitures/" + slide.optString("img");
            links[i] = slide.optString("link");
        }
        rootView.findViewById(R.id.slider_ln).setVisibility(View.VISIBLE);
        AutoScrollViewPager pager = rootView.findViewById(R.id.pager);
        // The first slide's h sets the pager height for every slide. A value of 0, or a missing h
        // (optInt returns 0), keeps the layout's height.
        int height = slides.getJSONObject(0).optInt("h");
        if (height > 0)
            pager.getLayoutParams().height = height;
        SliderAdapter adapter = new SliderAdapter(activity, paths, "pictures", links, items);
        pager.setAdapter(adapter);
        // Auto-scroll starts after a 5000 ms delay, and setInterval keeps 5000 ms between later
        // page turns.
        pager.startAutoScroll(5000);
        pager.setInterval(5000);
        CirclePageIndicator indicator = rootView.findViewById(R.id.indicator);
        indicator.setViewPager(pager);
        // The indicator starts on the last page, count - 1; for example, a count of 3 selects
        // index 2.
        indicator.setCurrentItem(adapter.getCount() - 1);
        indicator.setFillColor(Color.WHITE);
        // #40000000 is black at alpha 0x40, about 25% opacity, used for the unselected dots.
        indicator.setPageColor(Color.parseColor("#40000000"));
    }

    /**
     * The home tab is shown again after another tab: the cart may have changed meanwhile.
     */
    public void onShown() {
        onCartChanged();
    }

    /**
     * The home tab was tapped: back to the top of the page.
     */
    public void onSelected() {
        // Before onCreateView there is no view to scroll, so the call does nothing.
        if (rootView != null)
            ((ScrollView) rootView.findViewById(R.id.sv_home)).smoothScrollTo(0, 0);
    }

    /**
     * Redraws the section rows (their cart buttons and counts) and the toolbar's cart count.
     */
    public void onCartChanged() {
        if (rootView == null)
            return;
        // rootView exists from onCreateView, but the loader exists only after onActivityCreated,
        // so both are checked.
        if (sectionsLoader != null)
            sectionsLoader.releaseAdapters();
        AppUtils.updateCartCount(activity, rootView.findViewById(R.id.text_numkharid));
    }

    /**
     * Loads the signed-in user's values (wallet, points, unread counts, name) into the settings
     * preferences, then redraws the views that show them.
     */
    public void refreshUser() {
        if (activity == null)
            return;
        // Picks a random number from 1000000000 up to 9999999999 and sends it as n, so repeated
        // requests get different URLs. For example, a random value of 0.5 gives floor(4.5E9) + 1E9
        // = 5500000000.
        long n = (long) Math.floor(Math.random() * 9E9) + 1000000000L;
        new HttpGetTask(new TextSubmitListener() {
            @Override
            public void onSubmit(String result) {
                try {
                    // If the reply is not JSON, including a failed request's text, the constructor
                    // throws and nothing is saved or redrawn.
                    MainActivity.saveSettings(activity, new JSONObject(result));
                    refreshUserViews();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, false, activity, "").execute(getString(R.string.url) + "getSettings.php?uid=" + UserSession.uid
                + "&p=" + AppUtils.getLoginDefaultPass(activity) + "&n=" + n);
    }

    public void refreshUserViews() {
        // Does nothing until onActivityCreated has set activity.
        if (activity != null)
            ((Home) activity).refreshSideMenu();
    }
}
