/*
 * Lets the user attach up to ten check photos, taken with the camera or picked from the gallery,
 * and upload them for an order identified by the incoming "result" extra. onCreate reads the
 * extras and, once camera permission is granted, initViews wires the add and submit buttons.
 * Picked images come back through onActivityResult into addImage, which keeps the images list and
 * the container's child views in the same order. uploadImages sends every image in one POST. An
 * "ok" reply leads to showResultDialog, which finishes the order, clears the cart and offers a way
 * home or to the invoice.
 */
package com.obtedor.alibabafood;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.util.AppUtils;

import app.ui.ByteEncoder;
import app.ui.InvoiceDialog;
import app.ui.HttpPostTask;
import app.ui.CustomAlertDialog;
import app.ui.UserSession;
import app.ui.CartDatabase;
import app.ui.ToastHelper;
import app.ui.TextSubmitListener;

import com.github.dhaval2404.imagepicker.ImagePicker;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class SabadCheckPics extends AppCompatActivity {
    /**
     * Holds one inflated item view per picked image, in the same order as images.
     */
    private LinearLayout container;
    /**
     * Parallel to container's children, so position i in one is position i in the other.
     */
    private ArrayList<Bitmap> images;
    // Unique tag source so a removed image's tag is never reused
    private int nextImageTag;
    /**
     * Rejects the eleventh image with a toast. Otherwise it appends the bitmap and its view
     * together, which keeps the two lists aligned, and tags both the row and its delete icon with
     * the same unique number.
     */
    private void addImage(final Bitmap bitmap) {
        if (images.size() < 10) {
            images.add(bitmap);
            final int index = nextImageTag++;

            final View view = getLayoutInflater().inflate(R.layout.item_images, null);
            view.setTag(String.valueOf(index));

            final ImageView delImg = view.findViewById(R.id.img_del);
            delImg.setTag(String.valueOf(index));
            delImg.bringToFront();
            delImg.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The tag is read at click time, so the row is removed by identity, not by
                    // where it sat when it was added.
                    removeImage(delImg.getTag().toString());

                }
            });

            final ImageView itemImg =  view.findViewById(R.id.item_img);
            itemImg.setImageBitmap(bitmap);
            itemImg.setColorFilter(ContextCompat.getColor(this,android.R.color.transparent));
            container.addView(view);
        } else {
            ToastHelper.showToast(this , "حداکثر 10 تصویر میتوانید آپلود کنید");
        }
    }
    /**
     * Finds the row whose tag matches and removes the bitmap at the same position. This only stays
     * correct while views enter container solely through addImage. If no row matches, nothing
     * changes.
     */
    private void removeImage(String tag) {
        for (int i = 0 ; i <container.getChildCount();i++) {
            View view = container.getChildAt(i);
            if (view.getTag().toString().equals(tag)) {
                container.removeViewAt(i);
                images.remove(i);
                break;
            }
        }
    }
    private void showResultDialog() {
        Sabad_Takmil.finishOrder(this);

        // Splits factorData at "--" and drops "ma" from the prefix, so "ma12345--Saved##nThanks"
        // yields the tracking code "12345". If there is no "--", indexOf returns -1 and substring
        // throws.
        final String rahgiri = factorData.substring(0, factorData.indexOf("--")).replaceAll("ma", "");


        AppUtils.pingShoppingCart(this);

        CartDatabase cart = new CartDatabase(this);
        cart.open();
        // With a shared cart every item is stored under shop "0", otherwise under this order's
        // shop id.
        cart.clearCart(UserSession.sharedCart ? "0" : shopId);
        cart.closeDb();

         final CustomAlertDialog resultDialog = new CustomAlertDialog(this, R.style.mydialog);
            // Not cancelable, so the user must choose one of the buttons to leave.
            resultDialog.setCancelable(false);
            resultDialog.setIcon(android.R.drawable.ic_dialog_alert);
            // The text after "--" is shown, with each "##n" turned into a line break.
            resultDialog.setMessage(factorData.substring(factorData.indexOf("--") + 2).replaceAll("##n", "\n"));
            resultDialog.setPositiveButton(getString(R.string.back_home), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    resultDialog.dismiss();
                    startActivity(new Intent(SabadCheckPics.this, Home.class));
                    finish();
                }
            });
            if (!UserSession.hideInvoice)
            resultDialog.setNegativeButton(getString(R.string.show_factor), new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The "asli" suffix is appended to the tracking code passed to the invoice
                    // dialog.
                    new InvoiceDialog(SabadCheckPics.this, rahgiri + "asli");
                    // Registered only after the invoice is opened, so leaving for Home happens
                    // when this result dialog is later dismissed rather than right away.
                    resultDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            startActivity(new Intent(SabadCheckPics.this, Home.class));

                            finish();

                        }
                    });

                }
            });
            resultDialog.show();



    }

    private void showImageSourceDialog() {
        final Dialog dialogCamera = new Dialog(this, R.style.DialogStyler);
        dialogCamera.setContentView(R.layout.custom_camera_dialog);
        View galleryRow = dialogCamera.findViewById(R.id.ln_customdialogcamera_gallery);
        galleryRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both sources crop the image and compress it to the library's 1024 size limit
                // before returning through onActivityResult.
                ImagePicker.with(SabadCheckPics.this).galleryOnly().crop().compress(1024).start();
                dialogCamera.dismiss();
            }
        });
        View cameraRow = dialogCamera.findViewById(R.id.ln_customdialogcamera_camera);
        cameraRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImagePicker.with(SabadCheckPics.this).cameraOnly().crop().compress(1024).start();
                dialogCamera.dismiss();
            }
        });

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialogCamera.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // The full-width parameters are set on the window after show(), once the dialog window is
        // displayed.
        dialogCamera.show();
        dialogCamera.getWindow().setAttributes(layoutParams);
    }

    private void initViews() {
        container = findViewById(R.id.ln_dynamic);
        // images is created here, so addImage and uploadImages rely on initViews having run.
        images = new ArrayList<>();

        final Typeface font = AppUtils.getAppTypeface(this);

        Button nextButton = findViewById(R.id.bt_next);
        nextButton.setTypeface(font);
        nextButton.setText("ثبت تصاویر چک");
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadImages();
            }
        });
        
        findViewById(R.id.img_addimage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showImageSourceDialog();
            }
        });
    }

    /**
     * Needs at least one image. Each bitmap is re-encoded as JPEG at quality 95, passed through
     * ByteEncoder, and sent as img0, img1, ... along with the tracking code and user identity, as
     * one form-encoded body.
     */
    private void uploadImages() {
        if (images.size() == 0) {
            ToastHelper.showToast(SabadCheckPics.this,"حداقل یک عکس برای چک خود انتخاب کنید");
            return;
        }
        final String rahgiri = factorData.substring(0, factorData.indexOf("--")).replaceAll("ma", "");


        double MIN = 1000000000;
        double MAX = 9999999999L;
        // Math.random() is in [0,1), so floor(r * 9000000000) + 1000000000 is a ten-digit number
        // from 1000000000 to 9999999999, which makes each request URL differ.
        long n = (long) Math.floor(Math.random() * (MAX - MIN + 1)) + (long) MIN;

        Uri.Builder builder = new Uri.Builder()
                .appendQueryParameter("numImages", String.valueOf(images.size()))
                .appendQueryParameter("rahgiri", rahgiri)
                .appendQueryParameter("uid", UserSession.uid)
                .appendQueryParameter("mobile", UserSession.mobile);


        for (int i = 0 ; i < images.size(); i++) {
            Bitmap bitmap = images.get(i);
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, byteArrayOutputStream);
            byte[] byteArray = byteArrayOutputStream.toByteArray();

            // Encode the image bytes for the request
            String encodedImage = ByteEncoder.encode(byteArray);

            builder.appendQueryParameter("img" + i , encodedImage);
        }

        builder.appendQueryParameter("numImages", String.valueOf(images.size()));
        String query = builder.build().getEncodedQuery();

        // The reply is matched exactly. "errordade" means a connection failure, "ok" means
        // success, and "err" shows the generic problem text. Any reply containing "@@" is shown
        // with the markers stripped. Any other reply is ignored.
        new HttpPostTask(new TextSubmitListener() {
            @Override
            public void onSubmit(String result) {
                // The application context is used for the network-error toast, so it does not
                // depend on this activity.
                Context context = getApplicationContext();
                String msg = "";
                if (result.equals("errordade")) {
                    msg = "اتصال اینترنت را بررسی کنید";
                    ToastHelper.showToast(context, msg);
                    return;
                } else if (result.equals("ok")) {
                    showResultDialog();
                } else if (result.equals("err")) {
                    msg = getString(R.string.problem);
                    ToastHelper.showToast(SabadCheckPics.this, msg);
                } else if (result.contains("@@")) {
                    msg = result.replaceAll("@@", "");
                    ToastHelper.showToast(SabadCheckPics.this,msg);

                }
            }
        }, true, this,"", query).execute(getString(R.string.url) + "/getAddCheckImages.php?n=" + n);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any successful result is treated as an ImagePicker image, and its bitmap is loaded from
        // the returned URI. A failed load is only logged, so no image is added.
        if (resultCode == RESULT_OK) {
            Bitmap bitmap = null;
            try {
                Uri uri = data.getData();
                bitmap = MediaStore.Images.Media.getBitmap(getContentResolver() ,uri);

                addImage(bitmap);

            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            // On failure the picker's own error text is shown. Any other non-OK code shows "Task
            // Cancelled".
            Toast.makeText(this , (resultCode == ImagePicker.RESULT_ERROR ?
                    ImagePicker.getError(data) : "Task Cancelled"), Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Null when the activity starts without extras. Uploads and the result dialog parse it.
     */
    String factorData;
    /**
     * Replaced by the "shopId" extra when extras are present.
     */
    String shopId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_sabad_check_pics);
        ToastHelper.showToast(this, "لطفا تصاویر چک را بارگزاری نمایید ");

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            factorData = bundle.getString("result");
            shopId = bundle.getString("shopId");
        }
        // On API 23 and higher the views are wired only once the camera permission is held.
        // Otherwise they are set up right away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                // Request code 2 is matched in onRequestPermissionsResult.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 2);
            } else {
                initViews();
            }
        } else {
            initViews();
        }


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 2) {
            // initViews runs only if the first permission in the reply was granted. A denial
            // leaves the buttons without listeners.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                initViews();
            }
        }
    }
}
