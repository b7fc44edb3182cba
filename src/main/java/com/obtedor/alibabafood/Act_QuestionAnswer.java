/*
 * Lists questions and answers for one product and lets a signed-in user post a new question.
 * initViews reads the product id from the "pid" extra. loadQuestions uses that id to fetch page 0,
 * and showAskDialog puts it in the form it posts. showQuestions builds the adapter on the first
 * response and appends on later ones. A successful post shows a confirmation dialog and closes the
 * ask dialog.
 */
package com.obtedor.alibabafood;

import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtils;

import app.adapters.QuestionAnswerAdapter;
import app.adapters.Question;

import app.ui.HttpGetTask;
import app.ui.HttpPostTask;
import app.ui.UserSession;
import app.ui.ToastHelper;
import app.ui.MessageDialog;
import app.ui.ChoiceListener;
import app.ui.TextSubmitListener;

import java.util.List;

public class Act_QuestionAnswer extends AppCompatActivity {

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private TextView emptyText;
    private QuestionAnswerAdapter adapter;
    private Bundle extras;
    private int productId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppUtils.setLightStatusBar(this, ContextCompat.getColor(this, R.color.gray));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_qa);

        // initViews has to run first, since it sets productId, which loadQuestions puts in the
        // request URL.
        initViews();
        loadQuestions();
        setupToolbar();
    }

    private void setupToolbar() {
        AppUtils appUtils = new AppUtils(this);
        appUtils.setupToolbar("پرسش و پاسخ");
        appUtils.hideSearchIcon();
        appUtils.hideSabadViews();
        AppUtils.updateCartBadge(this);
    }

    private void initViews() {
        extras = getIntent().getExtras();
        // Bundle.getInt returns 0 when "pid" is absent, so a missing id requests questions for
        // product 0.
        productId = extras.getInt("pid");

        recyclerView = findViewById(R.id.rc_QuestionAnswer);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setNestedScrollingEnabled(true);

        emptyText = findViewById(R.id.loading);
    }

    public void askQuestion(View view) {
        // uid "0" marks a guest, who is sent to the login dialog instead of the ask form.
        if (UserSession.uid.equals("0")) {
            AppUtils.showLoginDialog(this);
        } else {
            showAskDialog();
        }
    }

    private void showAskDialog() {
        final Dialog dialog = new Dialog(this, R.style.DialogStyler);
        dialog.setContentView(R.layout.dialog_ask_question);

        dialog.findViewById(R.id.img_dlg_ask_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        final EditText messageInput = dialog.findViewById(R.id.et_dlg_ask_question);

        dialog.findViewById(R.id.bt_dlg_ask_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String msg = messageInput.getText().toString();

                // Messages shorter than 10 characters are rejected with a toast and nothing is
                // sent. The dialog stays open so the text can be edited.
                if (msg.length() < 10) {
                    ToastHelper.showToast(Act_QuestionAnswer.this, "طول پیام کوتاه است");
                } else {
                    // Gives each request a different n value, from 1000000000 up to just under
                    // 10000000000.
                    long nonce = (long) Math.floor(Math.random() * 9E9) + 1000000000;
                    // The form carries uid, the product id, a question_id of "0", what="QA" and
                    // the message. Uri.Builder URL-encodes them into one query string, which is
                    // sent as the POST body.
                    Uri.Builder formBuilder = new Uri.Builder()
                            .appendQueryParameter("uid", UserSession.uid)
                            .appendQueryParameter("pid", String.valueOf(productId))
                            .appendQueryParameter("question_id", "0")
                            .appendQueryParameter("what", "QA")
                            .appendQueryParameter("msg", msg);
                    String formData = formBuilder.build().getEncodedQuery();

                    TextSubmitListener submitListener = new TextSubmitListener() {
                        @Override
                        public void onSubmit(String res) {
                            // Only "ok" closes the ask dialog. "err" and the error marker each
                            // show a toast, and any other reply does nothing, leaving the dialog
                            // open with the text.
                            if (res.equals("errordade")) {
                                ToastHelper.showToast(getApplicationContext(), "اتصال اینترنت را بررسی کنید");
                            } else if (res.equals("ok")) {
                                showSuccessMessage();
                                dialog.dismiss();
                            } else if (res.equals("err")) {
                                ToastHelper.showToast(Act_QuestionAnswer.this, getString(R.string.problem));
                            }
                        }
                    };

                    String url = getString(R.string.url) + "/getQuestionAnswer.php?n=" + nonce;
                    new HttpPostTask(submitListener, false, Act_QuestionAnswer.this, "", formData).execute(url);
                }
            }
        });

        // Copies the dialog window's attributes and widens them to the full width with wrapped
        // height. They are applied after show(), so the shown dialog uses them.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.show();
        dialog.getWindow().setAttributes(lp);
    }

    private void loadQuestions() {
        long nonce = (long) Math.floor(Math.random() * 9E9) + 1000000000;

        TextSubmitListener submitListener = new TextSubmitListener() {
            @Override
            public void onSubmit(String res) {
                if (res.equals("errordade")) {
                    ToastHelper.showToast(Act_QuestionAnswer.this, getString(R.string.problem));
                } else {
                    showQuestions(res);
                }
            }
        };

        // Only page 0 is requested. showQuestions can append, but nothing here asks for further
        // pages.
        String url = getString(R.string.url) + "/getQuestionAnswer.php?what=getQA&pid=" + productId + "&n=" + nonce + "&page=0";
        new HttpGetTask(submitListener, false, this, "").execute(url);
    }

    private void showQuestions(String response) {
        List<Question> questions = AppUtils.parseQuestions(response);
        if (questions != null) {
            // The first response creates the adapter and gives it the product id as a string.
            // Later non-empty responses are appended, and later empty ones change nothing.
            if (adapter == null) {
                adapter = new QuestionAnswerAdapter(this, questions);
                adapter.productId = String.valueOf(productId);
                recyclerView.setAdapter(adapter);

                if (questions.size() == 0) {
                    emptyText.setVisibility(View.VISIBLE);
                    emptyText.setText("موردی یافت نشد....");
                } else {
                    recyclerView.setVisibility(View.VISIBLE);
                    emptyText.setVisibility(View.GONE);
                }
            } else if (questions.size() > 0) {
                adapter.addQuestions(questions);
            }
        } else {
            emptyText.setVisibility(View.VISIBLE);
            emptyText.setText("موردی یافت نشد....");
            recyclerView.setVisibility(View.GONE);
        }
    }

    private void showSuccessMessage() {
        final MessageDialog dialog = new MessageDialog(this, "",
                "سوال شما با موفقیت ثبت شد و پس از تایید نمایش داده خواهد شد");
        // Tells the user the question was saved and will appear after approval. Only option 1
        // dismisses it.
        dialog.setType(MessageDialog.COLOR_ERROR);
        dialog.setListener(new ChoiceListener() {
            @Override
            public void onChoice(int option) {
                if (option == 1) {
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }
}
