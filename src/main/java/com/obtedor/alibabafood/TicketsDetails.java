/*
 * Shows the message thread of one support ticket and lets the user reply with text, an image, or
 * both. The ticket id and title come from the intent extras "id" and "onvan", so onCreate reads
 * the extras before initViews; setupToolbar runs after initViews because it needs the title.
 * fetchMessages loads the thread on create, and while resumed a Handler runnable repeats it every
 * refreshInterval milliseconds. onPause cancels that runnable. Images go from addimage through
 * ImagePicker into onActivityResult, which stores them as Base64 JPEG and opens a caption dialog.
 * sendMessage posts the reply and adds it to the shown list.
 */
package com.obtedor.alibabafood;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.dhaval2404.imagepicker.ImagePicker;

import app.util.AppUtils;

import app.adapters.TicketDetailsAdapter;
import app.adapters.TicketMessage;

import app.ui.HttpGetTask;
import app.ui.HttpPostTask;
import app.ui.ToastHelper;
import app.ui.TextSubmitListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

public class TicketsDetails extends AppCompatActivity {
    private Typeface typeface;
    private int page = 0;
    private String ticketId, userId, ticketTitle;
    private TextView loadMoreView;
    private TextView loadingView;
    private RecyclerView recyclerView;
    private TicketDetailsAdapter adapter;
    private LinearLayoutManager layoutManager;
    private Boolean loadingFlag;
    /**
     * Must be set in onCreate before initViews, which reads the "id" and "onvan" keys from it.
     */
    private Bundle extras;
    private Toolbar toolbar;
    /**
     * Also receives the caption typed in the image dialog, because sendMessage reads its text only
     * from this field.
     */
    EditText messageInput;
    /**
     * Size of the last list installed by showMessages, used to skip redrawing when a refresh
     * returns the same count.
     */
    private int messageCount = 0;
    /**
     * Created during construction on the main thread, so the runnables it posts run on the UI
     * thread.
     */
    Handler refreshHandler = new Handler();
    Runnable refreshRunnable;
    /**
     * Value in milliseconds.
     */
    int refreshInterval = 15000; // Refresh every 15 seconds

    /**
     * The first successful load installs the adapter and reveals the list. Later loads replace the
     * adapter only when the count changes. For example, if 5 messages are shown, a refresh
     * returning 5 changes nothing and one returning 6 rebuilds the list. Messages added through
     * prependItem do not update messageCount, so after a reply the next refresh with the server's
     * larger count replaces the local entry with the server's list.
     */
    private void showMessages(String response) {

        List<TicketMessage> msgList = AppUtils.parseTicketDetails(response);

        if (msgList != null) {
            if (adapter != null) {
                if (msgList.size() != messageCount) {
                    messageCount = msgList.size();
                    adapter = new TicketDetailsAdapter(this, msgList);
                    recyclerView.setAdapter(adapter);
                }
                // A refresh with an unchanged count leaves the current list, including any locally
                // added message, untouched.
                return;
            }

            messageCount = msgList.size();
            adapter = new TicketDetailsAdapter(this, msgList);
            recyclerView.setAdapter(adapter);
            if (msgList.size() != 0) {
                recyclerView.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);
                loadMoreView.setVisibility(View.GONE);
                return;
            }
        }

        // Reached when parsing gives null, or when the first load gives an empty list.
        loadingView.setVisibility(View.VISIBLE);
        loadingView.setText(getString(R.string.no_data));
    }

    private void setupToolbar() {
        toolbar = findViewById(R.id.appbar);
        setSupportActionBar(toolbar);

        AppUtils appUtils = new AppUtils(this);
        appUtils.setupToolbar(ticketTitle);

        AppUtils.updateCartBadge(this);
    }

    /**
     * Assumes extras is non-null, since it reads the ticket id and title from it directly.
     */
    private void initViews() {
        messageInput = findViewById(R.id.et_ticket_message);
        ticketId = extras.getString("id");
        ticketTitle = extras.getString("onvan");
        userId = AppUtils.getUserId(this);

        typeface = AppUtils.getAppTypeface(this);

        loadingView = findViewById(R.id.loading);
        loadingView.setTypeface(typeface);
        loadMoreView = findViewById(R.id.loadmoretv);
        loadMoreView.setTypeface(typeface);

        recyclerView = findViewById(R.id.rc_TicketsDetails);
        layoutManager = new LinearLayoutManager(this);
        // Reverse layout puts the adapter's first item at the bottom, so the thread stacks upward
        // from the input area.
        layoutManager.setReverseLayout(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setNestedScrollingEnabled(true);

        View submitBtn = findViewById(R.id.img_ticket_submit);
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty image string means a text-only reply.
                sendMessage("");
            }
        });

    }

    /**
     * Called from onCreate, from each refresh tick, and from sendMessage when no list has been
     * installed yet.
     */
    private void fetchMessages() {

        // Ten-digit value between 1,000,000,000 and 9,999,999,999 that makes each request URL
        // differ.
        long nonce = (long) Math.floor(Math.random() * 9E09) + 1000000000L;

        new HttpGetTask(new TextSubmitListener(){
            @Override
            public void onSubmit(String response) {
                loadingView.setVisibility(View.GONE);

                // On the error sentinel only a toast is shown, and the current list and
                // messageCount stay as they are.
                if (response.equals("errordade")) {
                    ToastHelper.showToast(TicketsDetails.this, getString(R.string.problem));
                } else {
                    showMessages(response);
                    loadingFlag = Boolean.FALSE;
                }
            }
        }, false, this, "").execute(getString(R.string.url) + "/getTicketsDetails.php?id=" + ticketId  +
                "&n=" + nonce + "&page=0" + page);
    }

    /**
     * Holds the last encoded picture. It is set only when encoding in onActivityResult succeeds.
     */
    public String imageBase64 = "";

    /**
     * Both options start ImagePicker with cropping, compress(1024) and a 1080x1080 size limit. The
     * chosen image comes back through onActivityResult, and the chooser dialog is dismissed once
     * the picker has started.
     */
    public void addimage(View v) {
        final Dialog dialog = new Dialog(this, R.style.DialogStyler);
        dialog.setContentView(R.layout.custom_camera_dialog);

        dialog.findViewById(R.id.ln_customdialogcamera_gallery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImagePicker.with(TicketsDetails.this).galleryOnly().crop().compress(1024).maxResultSize(1080, 1080)
                        .start();
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.ln_customdialogcamera_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImagePicker.with(TicketsDetails.this).cameraOnly().crop().compress(1024).maxResultSize(1080, 1080)
                        .start();
                dialog.dismiss();
            }
        });

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.show();
        dialog.getWindow().setAttributes(lp);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result code is either the picker's error code or treated as a cancel.
        if (resultCode == Activity.RESULT_OK) {


            try {
                Uri uri = data.getData();

                // The picked image is decoded and re-encoded as a JPEG at quality 100. NO_WRAP
                // gives Base64 text without line breaks, so it fits as a single form value.
                Bitmap imageBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);

                ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
                imageBitmap.compress(Bitmap.CompressFormat.JPEG, 100, jpeg);
                byte[] imageBytes = jpeg.toByteArray();

                imageBase64 = Base64.encodeToString(imageBytes, Base64.NO_WRAP);


            } catch (IOException e) {
                e.printStackTrace();
            }


            // The preview dialog reloads the image from the same URI instead of using the decoded
            // bitmap.
            final Dialog sendDialog = new Dialog(this, R.style.DialogStyler);
            sendDialog.setContentView(R.layout.custom_dlg_sendticket);

            ImageView preview = sendDialog.findViewById(R.id.img_dlg_sendticket);
            preview.setImageURI(data.getData());

            sendDialog.findViewById(R.id.img_ticket_submit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The caption is copied into messageInput because sendMessage validates and
                    // sends that field's text.
                    EditText captionInput = sendDialog.findViewById(R.id.et_ticket_message);
                    messageInput.setText(captionInput.getText().toString());
                    sendMessage(imageBase64);
                    sendDialog.dismiss();
                }
            });

            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(sendDialog.getWindow().getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            sendDialog.show();
            sendDialog.getWindow().setAttributes(lp);
        } else if (resultCode == ImagePicker.RESULT_ERROR) {
            // Shows the picker library's own error text.
            String returnString = ImagePicker.getError(data);
            Toast.makeText(this, returnString, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "Task Cancelled", Toast.LENGTH_SHORT).show();
        }

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppUtils.setLightStatusBar(this, ContextCompat.getColor(this, R.color.gray));
        super.onCreate(savedInstanceState);

        // Read before initViews, which depends on it.
        extras = getIntent().getExtras();

        setContentView(R.layout.act_ticket_details);

        initViews();
        // Loads once right away. The repeating refresh first fires one interval after onResume, so
        // the two do not overlap at startup.
        fetchMessages();
        setupToolbar();
    }

    @Override
    protected void onPause() {
        // Removes any pending tick, so no refresh runs while the activity is paused.
        refreshHandler.removeCallbacks(refreshRunnable);
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Rebuilt on each resume. Each run posts itself again, giving a fetch every 15,000 ms
        // until onPause removes it.
        refreshRunnable = new Runnable() {
            @Override
            public void run() {
                fetchMessages();
                refreshHandler.postDelayed(refreshRunnable, refreshInterval); // Schedule next refresh
            }
        };
        refreshHandler.postDelayed(refreshRunnable, refreshInterval);
        super.onResume();
    }

    /**
     * The length rule applies only when no image is attached. "ok" with no image is rejected (2
     * characters), while an image with an empty caption is sent. The text sent is the trimmed
     * input.
     */
    public void sendMessage(String image) {


        String msg = messageInput.getText().toString().trim();

        if (messageInput.getText().toString().length() < 3 && image.length() == 0) {
            ToastHelper.showToast(this, getString(R.string.short_message_length));
        } else {
            long nonce = (long) Math.floor(Math.random() * 9E09) + 1000000000L;

            // "rowid" carries the ticket id that the reply belongs to.
            Uri.Builder builder = new Uri.Builder().appendQueryParameter("commentTxt", msg)
                    .appendQueryParameter("uid", userId)
                    .appendQueryParameter("submit", "true")
                    .appendQueryParameter("app", "true")
                    .appendQueryParameter("img", image)
                    .appendQueryParameter("rowid", ticketId);

            String postData = builder.build().getEncodedQuery();
            new HttpPostTask(new TextSubmitListener(){
                @Override
                public void onSubmit(String response) {
                    if (response.equals("errordade")) {
                        ToastHelper.showToast(getApplicationContext(), getString(R.string.problemload));
                    } else {
                        // on success, make a message object and then add it to our adapter
                        TicketMessage message = new TicketMessage();
                        // Builds a local entry with placeholder id "0", empty date and status 0. A
                        // reply of the form "img:<value>" supplies the image, with its prefix
                        // removed.
                        message.setId("0");
                        message.setBody(msg);
                        message.setDate("");
                        message.setStatus(0);
                        if (response.contains("img:")) {
                            message.setImage(response.replace("img:", ""));
                        } else {
                            message.setImage("");
                        }
                        // With no list shown yet (first fetch pending or failed) the thread is
                        // fetched again instead, which brings this message too.
                        if (adapter == null) {
                            fetchMessages();
                        } else {
                            adapter.prependItem(message);
                        }
                        // Cleared only after a non-error reply, so the text stays for another try
                        // if sending fails.
                        messageInput.setText("");
                    }
                }
            }, true, this, "" , postData).execute(getString(R.string.url) + "/sendMsgTicket.php?n=" + nonce);
        }
    }

}
