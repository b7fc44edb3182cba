/*
 * Downloads the FAQ list once, when the screen is created, and shows it as a vertical list in
 * which a tap on a row shows or hides that row's answer. The reply passes from loadFaqs to
 * showFaqs, which turns the JSON into FaqItem objects through parseFaqItems. The first non-null
 * result creates the adapter, and later results are appended to it. The loading text is used for
 * the not-found message whenever no rows can be shown.
 */
package com.obtedor.alibabafood;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtils;

import app.ui.HttpGetTask;
import app.ui.ToastHelper;
import app.ui.TextSubmitListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FaqAct extends AppCompatActivity {
    private RecyclerView recyclerView;
    private TextView loadingText;

    private LinearLayoutManager layoutManager;
    private FaqItemAdapter adapter;

    /**
     * Returns null only when the text is not a JSON object. A missing "FaqActItems" key, or one
     * that is not an array, gives an empty list instead.
     */
    public static List<FaqItem> parseFaqItems(final String json) {

        List<FaqItem> items = null;
        try {
            JSONObject jsonObject = new JSONObject(json);

            JSONArray jsonItems = jsonObject.optJSONArray("FaqActItems");
            // The list is created only after the object has parsed, so a JSONException thrown by
            // the constructor leaves items null.
            items = new ArrayList<FaqItem>();

            if (jsonItems != null) {
                for (int i = 0; i < jsonItems.length(); i++) {
                    JSONObject jsonItem = jsonItems.optJSONObject(i);
                    FaqItem item = new FaqItem();
                    item.setId(jsonItem.optString("id"));
                    item.setQuestion(jsonItem.optString("question"));
                    item.setAnswer(jsonItem.optString("answer"));

                    items.add(item);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return items;
    }

    /**
     * On the first call a non-empty list creates the adapter and replaces the loading text with
     * the list. When an adapter already exists, non-empty lists are appended and the loading text
     * is not touched.
     */
    private void showFaqs(final String text) {
        List<FaqItem> items = parseFaqItems(text);
        if (items != null) {
            if (adapter != null) {
                if (items.size() > 0) {
                    adapter.addItems(items);
                }
                return;
            } else {
                adapter = new FaqItemAdapter(this, items);
                recyclerView.setAdapter(adapter);

                //hide the loading text
                if (items.size() != 0) {
                    recyclerView.setVisibility(View.VISIBLE);
                    loadingText.setVisibility(View.GONE);

                    return;
                }
            }
        }

        // This is reached when parsing gave null, or when the first list was empty. The loading
        // text then shows a fixed message in place of the rows.
        loadingText.setVisibility(View.VISIBLE);
        loadingText.setText("موردی یافت نشد....");
    }

    private void initToolbar() {
        AppUtils appUtil = new AppUtils(this);

        appUtil.setupToolbar(getString(R.string.faq));
        AppUtils.updateCartBadge(this);
    }

    private void initViews() {
        loadingText = findViewById(R.id.loading);

        recyclerView = findViewById(R.id.rc_faq);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setNestedScrollingEnabled(true);
    }

    private void loadFaqs() {
        new HttpGetTask(new TextSubmitListener() {
            @Override
            public void onSubmit(String text) {
                // The loading text is hidden before the reply is checked, so an error reply leaves
                // only the toast on screen.
                loadingText.setVisibility(View.GONE);
                if (text.equals("errordade")) {
                    ToastHelper.showToast(FaqAct.this, getString(R.string.problem));
                    return;
                }
                FaqAct.this.showFaqs(text);
            }
        }, false, this, "").execute(getString(R.string.url) + "/faq.php?app=true");
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.faq_act);

        // initViews must run before loadFaqs, because the callback uses loadingText and
        // recyclerView.
        initViews();
        loadFaqs();
        initToolbar();
    }

    public class FaqItemAdapter extends RecyclerView.Adapter<FaqItemAdapter.FaqItemHolder> {
        private LayoutInflater inflater;
        private List<FaqItem> items;
        private Context context;

        public FaqItemAdapter(final Context context, List<FaqItem> items) {
            // With a null context every field stays null, so getItemCount reports 0.
            if (context == null) {
                return;
            }
            inflater = LayoutInflater.from(context);
            this.items = items;
            this.context = context;
        }

        /**
         * Appends to the list the adapter was built with, which is the list object from the first
         * parse, and then redraws every row.
         */
        public void addItems(List<FaqItem> items) {
            if (items == null) {
                return;
            }
            //First page?
            if (this.items == null) {
                this.items = items;
            } else {
                this.items.addAll(items);
            }
            notifyDataSetChanged();
            notifyItemInserted(this.items.size());
        }

        @Override
        public void onBindViewHolder(final FaqItemHolder holder, int position) {
            FaqItem faq = items.get(position);

            holder.questionText.setText(faq.getQuestion());
            holder.answerText.setText(faq.getAnswer());
            // The tag records whether the row is open or closed for the click listener, and each
            // bind resets it to "close".
            holder.toggleLayout.setTag("close");
            holder.toggleLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // A click flips the state. Closed becomes open, which shows the answer with
                    // the minus icon, and open becomes closed, which hides it with the plus icon.
                    if (holder.toggleLayout.getTag().toString().equals("close")) {
                        holder.toggleLayout.setTag("open");
                        holder.answerText.setVisibility(View.VISIBLE);
                        holder.toggleIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.minus));
                    } else {
                        holder.toggleLayout.setTag("close");
                        holder.answerText.setVisibility(View.GONE);
                        holder.toggleIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.fab_plus_icon));
                    }

                }
            });
        }

        @Override
        public FaqItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View view = inflater.inflate(R.layout.item_faq, parent, false);
            return new FaqItemHolder(view);
        }

        @Override
        public int getItemCount() {

            // Guards against the null list left by a null context.
            return items == null ? 0 : items.size();
        }

        class FaqItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            TextView questionText;
            TextView answerText;

            LinearLayout toggleLayout;
            ImageView toggleIcon;

            public FaqItemHolder(View itemView) {
                super(itemView);
                itemView.setOnClickListener(this);
                questionText = itemView.findViewById(R.id.tv_faq_question);

                answerText = itemView.findViewById(R.id.tv_faq_answer);

                toggleIcon = itemView.findViewById(R.id.img_itemfaq);
                toggleLayout = itemView.findViewById(R.id.ln_faq);
            }

            @Override
            public void onClick(View v) {
                FaqItem item = items.get(getAdapterPosition());
            }
        }
    }

    /**
     * Holds one question and answer pair filled in by parseFaqItems.
     */
    public static class FaqItem {
        private String question;
        private String answer;

        public String getAnswer() {
            return answer;
        }

        public String getQuestion() {
            return question;
        }

        public void setId(final String id) {
        }

        public void setAnswer(final String answer) {
            this.answer = answer;
        }

        public void setQuestion(final String question) {
            this.question = question;
        }

    }

}
