/*
 * Plays a video from a URL inside a dialog with no title and no dim behind it. The dialog has a
 * close button, a progress bar and media controls. playVideo must be called to show anything: it
 * sets up the controls, the URI and the prepared listener, then shows the dialog at full width.
 * Once the video is prepared, the progress bar hides, playback starts and the dialog height is fit
 * to the video. On dismiss the controls are hidden and playback stops. The controls stay on screen
 * until then, because the controller's hide does nothing.
 */
package app.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.obtedor.alibabafood.R;

public class VideoDialog {

    private Context context;
    private Dialog dialog;
    private VideoView videoView;
    /**
     * Set in playVideo before the dismiss and prepared listeners are registered, so onDismiss and
     * onPrepared can use it.
     */
    private VideoController controller;
    private ProgressBar progressBar;
    private ImageView closeButton;

    public VideoDialog(Context context) {
        this.context = context;
        dialog = new Dialog(context, R.style.DialogSlideAnim);
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // Android requires the no-title feature to be requested before setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.video_dialog);

        videoView = dialog.findViewById(R.id.vv_playdialog);
        closeButton = dialog.findViewById(R.id.img_closevideodialog);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing also runs onDismiss through the listener that showDialog sets.
                dialog.dismiss();
            }
        });
    }

    /**
     * Centers the window and copies its attributes with full width and wrap-content height. They
     * are applied to the window after show().
     */
    private void showDialog() {
        dialog.getWindow().setGravity(Gravity.CENTER);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.show();
        dialog.getWindow().setAttributes(layoutParams);
        final VideoDialog videoDialog = this;
        // Each call replaces the previous dismiss listener.
        dialog.setOnDismissListener(dialogInterface -> videoDialog.onDismiss(dialogInterface));
    }

    private void onDismiss(DialogInterface dialogInterface) {
        // hideNow is needed because the overridden hide() does nothing.
        controller.hideNow();
        videoView.setZOrderOnTop(false);
        videoView.stopPlayback();
    }

    private void onPrepared(MediaPlayer mediaPlayer) {
        progressBar.setVisibility(View.GONE);
        videoView.bringToFront();
        // The video plays once and does not loop.
        mediaPlayer.setLooping(false);
        videoView.start();
        videoView.requestFocus();
        controller.show();

        // Fit the dialog height to the video, capped at the screen height
        int videoHeight = mediaPlayer.getVideoHeight();
        // A height of 0 leaves the dialog at its wrap-content size.
        if (videoHeight > 0) {
            // A video wider than the screen is shown scaled down to the screen's width, its height too
            int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
            if (mediaPlayer.getVideoWidth() > screenWidth) {
                // For example, a 1920 by 1080 video on a 1080 px wide screen gives 1080 * 1080 /
                // 1920 = 607 px after integer division.
                videoHeight = videoHeight * screenWidth / mediaPlayer.getVideoWidth();
            }
            int maxHeight = context.getResources().getDisplayMetrics().heightPixels;
            int videoMargin = (int) context.getResources().getDimension(R.dimen.video_margin);
            // getDimension returns pixels. For example, a 720 px high video as shown with a 16 px
            // margin wants 752 px, and a 2000 px one on a 1920 px screen is capped at 1920.
            int wantedHeight = Math.min(videoHeight + 2 * videoMargin, maxHeight);
            WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
            layoutParams.height = wantedHeight;
            dialog.getWindow().setAttributes(layoutParams);
        }
    }

    public void playVideo(String url) {
        // The progress bar and close button are raised above the video view before playback.
        progressBar = dialog.findViewById(R.id.pg_playdialog);
        progressBar.bringToFront();
        closeButton.bringToFront();
        final VideoDialog videoDialog = VideoDialog.this;
        // A new controller is made on each call and anchored to the video view.
        controller = new VideoController(this.context);
        controller.setAnchorView(videoView);
        videoView.setMediaController(controller);
        // Any exception from setting the URI is swallowed, and the dialog is still shown.
        try {
            videoView.setMediaController(controller);
            videoView.setVideoURI(Uri.parse(url));
        } catch (Exception e) {
            e.getMessage();
        }
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                videoDialog.onPrepared(mediaPlayer);
            }
        });
        // The dialog is shown before preparation ends, so the progress bar is visible while
        // loading.
        showDialog();
    }

    private static class VideoController extends MediaController {
        public VideoController(Context context) {
            super(context);
        }

        /**
         * Calls MediaController's own hide, bypassing the empty override below.
         */
        public void hideNow() {
            super.hide();
        }

        // Keeps the controls visible; hideNow() hides them when the dialog closes
        @Override
        public void hide() {

        }
    }
}
