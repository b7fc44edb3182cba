/*
 * Fetches the user's club points and the list of club prizes from the server, then shows the
 * points in a label and the prizes in a grid. onCreate builds the views, shows the loader and
 * starts a fetch, and onStart fetches again, so the first launch sends two requests. Every
 * successful reply goes through showPrizes, which reads the points before it builds the adapter so
 * the adapter can be given them. The loader is shown once in initViews and is hidden after each
 * reply.
 */
package com.obtedor.alibabafood;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtils;

import app.adapters.ClubPrizeAdapter;
import app.adapters.ClubItem;

import com.obtedor.alibabafood.Util.RtlGridLayoutManager;

import app.ui.HttpGetTask;
import app.ui.UserSession;
import app.ui.LoadingDialog;
import app.ui.ToastHelper;
import app.ui.TextSubmitListener;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomerClub extends AppCompatActivity {
    private LoadingDialog loader;
    private RecyclerView recyclerView;

    private ClubPrizeAdapter adapter;

    private String points = "0";

    private void initViews() {
        loader = new LoadingDialog(this);
        loader.show("");

        recyclerView =         findViewById(R.id.rc_customerclub);

        // The column count is one less than the product_grid_count resource, so a value of 3 gives
        // a two-column grid.
        RtlGridLayoutManager rtlGrid = new RtlGridLayoutManager(this,  getResources().getInteger(R.integer.product_grid_count) - 1);
        recyclerView.setLayoutManager(rtlGrid);
        recyclerView.setNestedScrollingEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_customerclub);

        initViews();
        fetchPrizes();

    }


    /**
     * Takes a View so it can serve as a click handler, and opens the points history screen.
     */
    public void emtiazHistory(View view) {
        Intent intent = new Intent(this, Act_BashgahHistory.class);
        startActivity(intent);
    }

    private void showPrizes(String text) {
        try {
            JSONObject jsonObject = new JSONObject(text);
            // The points are kept as text in the field, and later parsed as an int for the
            // adapter.
            points = jsonObject.optString("emtiaz");

            TextView pointsView =  findViewById(R.id.tv_customerclub_mojudi);
            // The label's title with the points line of this response under it.
            pointsView.setText(getString(R.string.customer_club) + "\nامتیاز شما : " + points);


        } catch (JSONException e) {
            // If the reply is not a JSON object, the points fall back to "0" before the list is
            // parsed.
            points = "0";
            e.printStackTrace();
        }

        final List<ClubItem> items = AppUtils.parseClubItems(text);

        // A null list leaves the current adapter and grid unchanged.
        if (items == null)
            return;


        // Each response that yields a list sets a new adapter with its points, so a refetch in
        // onStart shows the current list and points.
        adapter = new ClubPrizeAdapter(this, items);
        // The points text must be a decimal integer here; "120" becomes 120.
        adapter.points = Integer.valueOf(points);
        recyclerView.setAdapter(adapter);

        // The grid is only ever made visible here, so an empty list leaves its visibility as it
        // was.
        if (items.size() != 0)
            recyclerView.setVisibility(View.VISIBLE);
    }


    /**
     * fetch club prizes from the server
     */
    private void fetchPrizes() {

        // The result lies between 1000000000 and 9999999999, because floor(random * 9000000000)
        // falls in [0, 8999999999] and 1000000000 is then added. This gives each request a
        // different URL through the n parameter.
        long rand = (long) Math.floor(Math.random() * 9000000000L) + 1000000000L;

        new HttpGetTask(new TextSubmitListener() {
            @Override
            public void onSubmit(String text) {


                // "errordade" is the server's failure reply; a toast is shown, the loader hidden,
                // and the current points and list stay as they are.
                if (text.equals("errordade")) {
                    ToastHelper.showToast(CustomerClub.this, getString(R.string.problem));
                    loader.hide("");
                } else {
                    CustomerClub.this.showPrizes(text);

                    loader.hide("");
                }


            }
        }, false, this, "")
                .execute(getString(R.string.url) + "/bashgah.php?what=bashgah_prizes&n=" + rand + "&uid=" + UserSession.uid);
    }


    @Override
    protected void onStart() {
        super.onStart();

        // onStart runs each time the screen becomes visible again, for example on return from the
        // history screen, so the points and prizes are refreshed.
        fetchPrizes();

    }


}
