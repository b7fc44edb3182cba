// Stand-in for dm7's barcode scanner view, me.dm7.barcodescanner.zxing.ZXingScannerView (no camera here: a black
// FrameLayout). It reports a result only when one is handed to it: the test hook deliver(Result) passes it to the
// result handler if the camera is started and a handler is waiting. As with the library, a handler gets one result;
// resumeCameraPreview(handler) waits for the next.
package me.dm7.barcodescanner.zxing;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;

import com.google.zxing.Result;

public class ZXingScannerView extends FrameLayout {

    public interface ResultHandler {
        void handleResult(Result rawResult);
    }

    private ResultHandler resultHandler;
    private boolean cameraStarted;

    public ZXingScannerView(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
    }

    public void setResultHandler(ResultHandler resultHandler) {
        this.resultHandler = resultHandler;
    }

    public void startCamera() {
        cameraStarted = true;
    }

    public void stopCamera() {
        cameraStarted = false;
    }

    public void resumeCameraPreview(ResultHandler resultHandler) {
        this.resultHandler = resultHandler;
    }

    /** Test hook: a barcode seen by the camera. */
    public void deliver(Result result) {
        ResultHandler handler = resultHandler;
        if (!cameraStarted || handler == null) return;
        resultHandler = null;
        handler.handleResult(result);
    }
}
