/*
 * Fetches the category list from the server once the host activity exists. It shows the list
 * either as one three-column grid or as a list of top-level categories beside a two-column grid of
 * the chosen one's children. onCreateView picks the layout, onActivityCreated sets up the matching
 * RecyclerViews and then starts the request, and the parsed answer is kept in items. Multiseller
 * builds always get the old style, because onCreateView clears the static flag before anything
 * else reads it.
 */
package app.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.obtedor.alibabafood.CatsProds;
import com.obtedor.alibabafood.Cats_digi;
import com.obtedor.alibabafood.R;
import com.obtedor.alibabafood.Shops;
import com.obtedor.alibabafood.Subcats;
import com.obtedor.alibabafood.Util.RtlGridLayoutManager;

import app.adapters.MainCategoryAdapter;
import app.ui.CategoryChoiceListener;
import app.ui.HttpGetTask;
import app.ui.Category;
import app.ui.SettingsStore;
import app.ui.TextSubmitListener;
import app.ui.ToastHelper;
import app.ui.UserSession;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment that lists categories in one of two layouts, chosen by UserSession.newStyleCategories.
 * It also receives selections from MainCategoryAdapter through CategoryChoiceListener.
 */
public class CategoriesFragment extends Fragment implements CategoryChoiceListener {
    private View rootView;
    private Activity activity;
    private RecyclerView recyclerCats;
    private RecyclerView recyclerMainCats;
    private TextView titleView;
    private ImageView bannerView;
    private List<Category> items;


    /**
     * Old-style setup: a single three-column grid. If the RTL manager throws, a plain
     * GridLayoutManager with the same span count is used instead.
     */
    private void setupCatsGrid(){
        recyclerCats = rootView.findViewById(R.id.rc_cats);
        try {
            RtlGridLayoutManager manager = new RtlGridLayoutManager(activity, 3);
            recyclerCats.setLayoutManager(manager);
        }
        catch (Exception e){
            GridLayoutManager manager = new GridLayoutManager(activity, 3);
            recyclerCats.setLayoutManager(manager);

        }
    }

    /**
     * The new-style layout has a vertical list of top-level categories and a two-column grid of
     * their children. titleView is assigned only here, and onCategoryChosen writes to it.
     */
    private void setupSubcatsLayout(){
        recyclerMainCats = rootView.findViewById(R.id.rc_fragcats_cats);
        recyclerMainCats.setLayoutManager(new LinearLayoutManager(activity));

        recyclerCats = rootView.findViewById(R.id.rc_cats);
        try {
            RtlGridLayoutManager manager = new RtlGridLayoutManager(activity, 2);
            recyclerCats.setLayoutManager(manager);
        }
        catch (Exception e){
            GridLayoutManager manager = new GridLayoutManager(activity, 2);
            recyclerCats.setLayoutManager(manager);
        }

        titleView = rootView.findViewById(R.id.tv_fragcat_title);
    }

    /**
     * The multiseller city and shop ids are added only to the old-style URL. The new style never
     * runs in multiseller builds, since onCreateView turns it off.
     */
    private void loadCategories(){
        String parameters = "";

        if (activity.getResources().getBoolean(R.bool.multiseller)) {
            SettingsStore settingsStore = new SettingsStore(activity);
            parameters += "&cityId=" + settingsStore.cityId + "&adminId=" + settingsStore.shopId;
        }

        String url;
        if (UserSession.newStyleCategories) {
            url = "getAllCatsSubcats.php?noReverse=true";
        }
        else {
            url = "getAllCats.php?subcat=0" + parameters;
        }

        // The request runs asynchronously. The callback fills whichever layout is active, and a
        // failed request ("errordade") only shows a toast.
        new HttpGetTask(new TextSubmitListener() {
            @Override
            public void onSubmit(String response) {
                if (response.equals("errordade")) {
                    String message = activity.getString(R.string.error_dade);
                    ToastHelper.showToast(activity, message);
                } else {
                    // Kept as a field because onCategoryChosen filters it later to fill the child
                    // grid and find the banner.
                    items = AppUtils.parseCategoriesWithBanners(response);
                    // A null parse result leaves both lists without adapters.
                    if (items == null) return;
                    if (!UserSession.newStyleCategories) {
                        showCatsList(items);
                    }
                    else{
                        showSubcatsList(items);
                    }
                }
            }
        }, false, activity, "").execute(getString(R.string.url) + url);

        // The loading label is hidden as soon as the request starts, not when the answer arrives.
        rootView.findViewById(R.id.tv_fragcats_loading).setVisibility(View.GONE);
    }


    /**
     * Top-level categories are those with parent id "0". The first one is selected at once, which
     * fills the child grid and banner before the top list gets its adapter. With no top-level
     * entries, nothing is shown.
     */
    private void showSubcatsList(List<Category> items) {
        List<Category> cats = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {

            if (items.get(i).getParentId().equals("0")) {
                cats.add(items.get(i));
            }
        }
        if (cats.size() > 0) {
            onCategoryChosen(cats.get(0).getId(), cats.get(0).getName());

            MainCategoryAdapter adapter = new MainCategoryAdapter(activity, cats, this);
            recyclerMainCats.setAdapter(adapter);
        }
    }

    private void showCatsList(List<Category> items) {
        CategoryAdapter adapter = new CategoryAdapter(activity, items);
        recyclerCats.setAdapter(adapter);
    }



    /**
     * Replays the old-style MotionLayout transition from its start. The new style skips it.
     */
    public void resetLayoutProgress(){
        if (!UserSession.newStyleCategories) {

            MotionLayout motionLayout = rootView.findViewById(R.id.ml_fragcats);
            motionLayout.setProgress(0.0f);
            motionLayout.transitionToEnd();
        }
    }

    @Override
    public void onSubcategoryChosen(String id) {

    }

    /**
     * id is matched against getId() to find the banner and against getParentId() to find
     * children.
     */
    @Override
    public void onCategoryChosen(String id, String name) {
        titleView.setText(name);
        if (UserSession.newStyleCategories) {
            // The banner view is looked up on first use and then kept.
            if (bannerView == null){
                bannerView = rootView.findViewById(R.id.img_fragcats_banner);
            }

            View viewCaption = rootView.findViewById(R.id.tv_fragcat_showall);
            // The show-all listener is replaced on each selection, so it opens the screen for the
            // latest id and name. The target is chosen in order: multiseller together with
            // isMultisellerDisSellers, then product-list mode, then the snapCategory flag, else
            // Subcats.
            viewCaption.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent;

                    if (AppUtils.isMultiseller(activity) && AppUtils.isMultisellerDisSellers(activity)) {
                        intent = new Intent(activity, Shops.class);
                    }
                     else if (AppUtils.isProductListMode(activity)) {
                        intent = new Intent(activity, Cats_digi.class);
                    }
                    else if (activity.getResources().getBoolean(R.bool.snapCategory)) {
                        intent = new Intent(activity, CatsProds.class);
                    } else {
                        intent = new Intent(activity, Subcats.class);
                    }
                    intent.putExtra("catId", id);
                    intent.putExtra("onvan", name);
                    startActivity(intent);
                }
            });


            // Only the entry whose id matches is examined. A banner name longer than five
            // characters is loaded from the Opitures folder; a shorter one hides the banner. The
            // loop stops at that entry either way.
            for (int i=0; i < items.size(); i++){
                String catId = items.get(i).getId();
                if (catId.equals(id)){
                    String bannerName = items.get(i).getBanner();


                    if (bannerName.length() > 5){

                        bannerView.setVisibility(View.VISIBLE);
                        Glide.with(activity)
                                .load(activity.getString(R.string.url) + "Opitures/" + bannerName).into(bannerView);
                        break;
                    }
                    else{
                        bannerView.setVisibility(View.GONE);
                        break;
                    }
                }
            }

        }

        // Children are entries whose parent id equals the chosen id. An id with no children gets
        // an empty grid.
        if (items != null) {

            List<Category> catsList = new ArrayList<>();

            for (int i = 0; i < items.size(); i++) {

                if (items.get(i).getParentId().equals(id)) {
                    catsList.add(items.get(i));
                }
            }
            CategoryAdapter adapter = new CategoryAdapter(activity, catsList);
            if (UserSession.newStyleCategories) {
                adapter.useNewStyle = true;
            }
            recyclerCats.setAdapter(adapter);
        }
    }

    /**
     * The views must be set up before loadCategories, because the response callback writes into
     * recyclerCats and recyclerMainCats.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();

        if (UserSession.newStyleCategories) {
            setupSubcatsLayout();
        }
        else{
            setupCatsGrid();
        }

        loadCategories();
        applyTitle();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The flag is static in UserSession, so forcing it off here also holds for every later
        // read in other methods.
        if (getResources().getBoolean(R.bool.multiseller)){
            UserSession.newStyleCategories = false;
        }

        int layoutId = UserSession.newStyleCategories ? R.layout.frag_cats_newstyle : R.layout.frag_cats;
        rootView = inflater.inflate(layoutId, container, false);
        return rootView;
    }

    public void applyTitle(){
        AppUtils.setupToolbarTitle(rootView, R.string.categories, activity);
    }
}
