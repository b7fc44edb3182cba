// Stand-in for Dhaval2404's image picker, com.github.dhaval2404.imagepicker.ImagePicker. start() opens no camera
// and no cropper of its own: it starts, for result with REQUEST_CODE, Android's own picker intent
// (ACTION_GET_CONTENT for image/* after galleryOnly(), MediaStore.ACTION_IMAGE_CAPTURE after cameraOnly()), so the
// picked image comes back to the activity's onActivityResult as the Intent's data Uri with RESULT_OK. Under
// Robolectric a test answers it: shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(),
// Activity.RESULT_OK, new Intent().setData(uri)). crop, compress and maxResultSize are accepted and not applied.
package com.github.dhaval2404.imagepicker;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;

public final class ImagePicker {
    public static final int REQUEST_CODE = 2404;
    public static final int RESULT_ERROR = 64;
    public static final String EXTRA_ERROR = "extra.error";

    private ImagePicker() {
    }

    public static Builder with(Activity activity) {
        return new Builder(activity);
    }

    public static String getError(Intent data) {
        String error = data == null ? null : data.getStringExtra(EXTRA_ERROR);
        return error != null ? error : "Unknown Error";
    }

    public static final class Builder {
        private final Activity activity;
        private boolean camera;

        private Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder galleryOnly() {
            camera = false;
            return this;
        }

        public Builder cameraOnly() {
            camera = true;
            return this;
        }

        public Builder crop() {
            return this;
        }

        public Builder compress(int maxSize) {
            return this;
        }

        public Builder maxResultSize(int width, int height) {
            return this;
        }

        public void start() {
            Intent intent = camera ? new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                    : new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
            activity.startActivityForResult(intent, REQUEST_CODE);
        }
    }
}
