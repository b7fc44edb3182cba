/*
 * Shows one blog's posts as a paged list that loads more as the user scrolls. The blog id and
 * toolbar title come from the launching intent. loadPage requests a page from getBlog.php, and
 * showBlogs either creates the adapter or appends to it. A scroll listener asks for the next page
 * near the end of the list, guarded by isLoading and hasMore. hasMore turns false once a page
 * returns fewer than twenty posts, and a failed load rolls the page counter back so the same page
 * is requested again.
 */
package com.obtedor.alibabafood;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.BlogAdapter;
import app.adapters.BlogPost;
import app.ui.HttpGetTask;
import app.ui.TextSubmitListener;
import app.ui.ToastHelper;
import app.util.AppUtils;

import java.util.List;

public class Blog extends AppCompatActivity {

    int firstVisibleItem, visibleCount, totalItemCount;
    private int previousTotal = 0, visibleThreshold = 5;
    private TextView loadingText, loadMoreText;
    /**
     * isLoading stays null until the first loadPage call, and the scroll listener does nothing
     * while it is null.
     */
    Boolean isLoading, hasMore = true;
    private LinearLayoutManager layoutManager;

    String title, blogId;
    int page = 0;
    BlogAdapter adapter;
    RecyclerView recyclerView;

    private void showBlogs(String response) {
        List<BlogPost> blogs = AppUtils.parseBlogPosts(response);
        if (blogs != null) {
            // A full page of 20 keeps paging on. A page of, say, 13 posts sets hasMore to false
            // and stops further requests.
            hasMore = blogs.size() >= 20;

            // Later pages append to the existing adapter and only hide the bottom load-more text.
            // The first page creates the adapter.
            if (adapter != null) {
                if (blogs.size() > 0) {
                    adapter.addItems(blogs);
                }
                loadMoreText.setVisibility(View.GONE);
                return;
            } else {
                adapter = new BlogAdapter(this, blogs);
                recyclerView.setAdapter(adapter);

                if (blogs.size() != 0) {
                    recyclerView.setVisibility(View.VISIBLE);
                    loadingText.setVisibility(View.GONE);
                    loadMoreText.setVisibility(View.GONE);
                    return;
                }
            }
        }
        // Reached when parsing gave null or the first page was empty, so the no_data message is
        // shown in the loading text.
        loadingText.setVisibility(View.VISIBLE);
        loadingText.setText(getString(R.string.no_data));
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.appbar);
        setSupportActionBar(toolbar);

        AppUtils appUtils = new AppUtils(this);
        appUtils.setupToolbar(title);
        AppUtils.updateCartBadge(this);
        appUtils.hideSabadViews();
        appUtils.hideSearchIcon();
    }

    private void bindViews() {
        Typeface typeface = AppUtils.getAppTypeface(this);

        recyclerView = findViewById(R.id.blog);
        loadingText = findViewById(R.id.loading);
        loadingText.setTypeface(typeface);

        loadMoreText = findViewById(R.id.loadmoretv);
        loadMoreText.setTypeface(typeface);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        Bundle bundle = getIntent().getExtras();
        // getExtras must not be null here; the intent has to carry onvan for the title and id for
        // the blog.
        title = bundle.getString("onvan");
        blogId = bundle.getString("id");
    }

    private void loadPage() {
        isLoading = true;

        // Page 0 shows the main loading text, and later pages show the bottom load-more text.
        if (page > 0) {
            loadMoreText.setVisibility(View.VISIBLE);
        } else {
            loadingText.setVisibility(View.VISIBLE);
        }
        TextSubmitListener listener = new TextSubmitListener() {
            @Override
            public void onSubmit(String response) {
                if (!response.equals("errordade")) {
                    showBlogs(response);
                    isLoading = false;
                } else {
                    ToastHelper.showToast(Blog.this, getString(R.string.problemload));
                    loadingText.setVisibility(View.GONE);
                    loadMoreText.setVisibility(View.GONE);
                    // Rolling page back keeps the counter on the last page that loaded, so the
                    // next qualifying scroll retries the failed page.
                    if (page > 0) page--;
                    isLoading = false;
                }
            }
        };

        (new HttpGetTask(listener, false, this, ""))
                .execute(getString(R.string.url) + "/getBlog.php?id=" + blogId + "&page=0" + page);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_blog);

        bindViews();
        // setupToolbar runs after bindViews because it needs the title read from the intent.
        setupToolbar();

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                visibleCount = Blog.this.recyclerView.getChildCount();
                totalItemCount = layoutManager.getItemCount();
                firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

                if (hasMore) {
                    if (totalItemCount > previousTotal) {
                        previousTotal = totalItemCount;
                    }
                }

                // Fires near the end of the list. For example, total 20, visible 6 and first
                // visible 9 give 14 <= 9 + 5, so page++ and loadPage run if no load is in progress
                // and hasMore is true.
                if ((totalItemCount - visibleCount) <= (firstVisibleItem + visibleThreshold)) {
                    if (isLoading != null) {
                        if (!isLoading && hasMore) {
                            page++;
                            loadPage();
                        }
                    }
                }
            }
        });

        // Loads page 0. Later pages come only from the scroll listener.
        loadPage();
    }
}
