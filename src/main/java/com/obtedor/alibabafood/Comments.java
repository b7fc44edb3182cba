/*
 * Shows a paged list of comments loaded over HTTP and lets a logged-in user post a new one.
 * onCreate reads the extras, attaches the adapter to the list and asks for page 0. The scroll
 * listener then asks for each following page when the last row comes into view. The loading and
 * hasMore flags, shared by the scroll listener and the reply handler, keep at most one page
 * request open at a time and stop paging after an empty or failed reply. A successful post clears
 * the input and reloads from page 0, which replaces the rows instead of appending to them.
 */
package com.obtedor.alibabafood;

import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.ui.HttpGetTask;
import app.ui.HttpPostTask;
import app.ui.TextSubmitListener;
import app.ui.ToastHelper;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A shop's comments (getComments.php, newest first, a page at a time) and sending one
 * (sendComment.php). Extras: "id" (int shop id), "onvan" (title), "admins" ("admin": the shop's
 * comments rather than a product's, passed on to the server).
 */
public class Comments extends AppCompatActivity {

    /**
     * Rows in display order, with pages appended as they arrive; the adapter reads this list
     * directly, so each change here is followed by notifyDataSetChanged.
     */
    private final List<JSONObject> comments = new ArrayList<>();
    private CommentAdapter adapter;
    private EditText commentInput;
    private Typeface typeface;
    /**
     * page is the last page whose reply was handled, and the next scroll asks for page + 1; id is
     * 0 when the extra is absent.
     */
    private int id, page = 0;
    private String admins;
    /**
     * loading is true from the start of a request until its reply arrives; hasMore turns false
     * after an error or an empty page, which ends paging.
     */
    private boolean loading = false, hasMore = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppUtils.setLightStatusBar(this, ContextCompat.getColor(this, R.color.gray));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_comments);
        id = getIntent().getIntExtra("id", 0);
        admins = getIntent().getStringExtra("admins");
        typeface = AppUtils.getAppTypeface(this);

        AppUtils appUtils = new AppUtils(this);
        appUtils.setupToolbar(getIntent().getStringExtra("onvan"));
        appUtils.hideDrawer();
        appUtils.showBackButton();
        appUtils.hideSearchIcon();
        appUtils.hideSabadViews();

        commentInput = findViewById(R.id.et_comment);
        ListView listView = findViewById(R.id.lv_comments);
        adapter = new CommentAdapter();
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                // the next page is asked for once the last row shows
                if (total > 0 && first + visible >= total && hasMore && !loading)
                    loadComments(page + 1);
            }
        });
        findViewById(R.id.bt_comment_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendComment();
            }
        });
        // loadComments sets loading at once, so a scroll event that fires before this reply cannot
        // start a second request.
        loadComments(0);
    }

    /**
     * Starts one GET for pageToLoad; in the callback, page 0 replaces the rows and any other page
     * appends to them.
     */
    private void loadComments(final int pageToLoad) {
        // Set before the request so the scroll listener stops asking until the callback clears it.
        loading = true;
        // Random number from 1000000000 to 9999999999, always ten digits, sent as n so each
        // request URL differs.
        long n = (long) Math.floor(Math.random() * 9000000000L) + 1000000000L;
        new HttpGetTask(new TextSubmitListener() {
            @Override
            public void onSubmit(String result) {
                loading = false;
                // On failure page stays as it was and hasMore goes false, so scrolling stops
                // asking; only a new page-0 load, as after sending a comment, sets hasMore again.
                if (result.equals("errordade")) {
                    ToastHelper.showToast(getApplicationContext(), getString(R.string.problemload));
                    hasMore = false;
                    return;
                }
                // Cleared only when the reply arrives, so the old rows stay visible while page 0
                // reloads.
                if (pageToLoad == 0) comments.clear();
                page = pageToLoad;
                JSONArray array = null;
                try {
                    // A reply that is not JSON, or that has no "comments" array, leaves array
                    // null.
                    array = new JSONObject(result).optJSONArray("comments");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Example: a page with 10 entries keeps hasMore true; a later page with 0 entries,
                // or no array, sets it false and ends paging.
                hasMore = array != null && array.length() > 0;
                // Having hasMore in the condition also keeps a null array from being read.
                for (int i = 0; hasMore && i < array.length(); i++)
                    comments.add(array.optJSONObject(i));
                adapter.notifyDataSetChanged();
                // The empty-state view shows only when no rows are held at all, not when only this
                // page came back empty.
                findViewById(R.id.nocomments).setVisibility(comments.isEmpty() ? View.VISIBLE : View.GONE);
            }
        }, pageToLoad == 0, this, "").execute(getString(R.string.url) + "/getComments.php?id=" + id + "&admins=" + admins
                + "&page=0" + pageToLoad + "&n=" + n);
    }

    /**
     * Posts the input for the signed-in user; nothing is sent while uid is "0" or while the
     * trimmed text is shorter than 3 characters.
     */
    private void sendComment() {
        String uid = AppUtils.getUserId(this);
        // A uid of "0" marks a user with no login, who gets the login dialog instead.
        if (uid.equals("0")) {
            AppUtils.showLoginDialog(this);
            return;
        }
        String text = commentInput.getText().toString().trim();
        if (text.length() < 3) {
            ToastHelper.showToast(this, getString(R.string.short_comment_lenght));
            return;
        }
        // Uri.Builder percent-encodes each value, so spaces and non-ASCII text in msg arrive as
        // form-encoded data.
        String postData = new Uri.Builder()
                .appendQueryParameter("uid", uid)
                .appendQueryParameter("id", "" + id)
                .appendQueryParameter("admins", admins)
                .appendQueryParameter("msg", text)
                .build().getEncodedQuery();
        new HttpPostTask(new TextSubmitListener() {
            @Override
            public void onSubmit(String result) {
                // "errordade" is tested first, then a reply marked with "@@" is shown as the
                // server's message without the markers; only an exact "ok" counts as success.
                if (result.equals("errordade")) {
                    ToastHelper.showToast(getApplicationContext(), getString(R.string.error_dade));
                } else if (result.contains("@@")) {
                    ToastHelper.showToast(Comments.this, result.replace("@@", ""));
                } else if (result.equals("ok")) {
                    commentInput.setText("");
                    ToastHelper.showToast(Comments.this, getString(R.string.comment_submit_succ));
                    // Reloading from page 0 shows the new comment and resets paging, because
                    // hasMore is set again from that reply.
                    loadComments(0);
                } else {
                    ToastHelper.showToast(Comments.this, getString(R.string.problem));
                }
            }
        }, true, this, "", postData).execute(getString(R.string.url) + "/sendComment.php");
    }

    /** Rows of comment_row (name, dates, text), as Blog_Details shows a post's comments. */
    class CommentAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return comments.size();
        }

        @Override
        public Object getItem(int position) {
            return comments.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses row when one is given and inflates only when it is null; every field is refilled
         * on each call, so a recycled row never keeps an earlier comment's text.
         */
        @Override
        public View getView(int position, View row, ViewGroup parent) {
            if (row == null) row = getLayoutInflater().inflate(R.layout.comment_row, parent, false);
            JSONObject comment = comments.get(position);
            // ids and keys pair up by index (name, dates, and the comment's msg field); optString
            // gives "" for a missing key.
            int[] ids = {R.id.name, R.id.dates, R.id.text};
            String[] keys = {"name", "dates", "msg"};
            for (int i = 0; i < ids.length; i++) {
                TextView tv = row.findViewById(ids[i]);
                tv.setTypeface(typeface);
                tv.setText(comment.optString(keys[i]));
            }
            return row;
        }
    }
}
