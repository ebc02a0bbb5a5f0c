// Stand-in for me.dm7.barcodescanner's ZXingScannerView (the library is not served by any registry
// here): a camera preview with a view finder on top. Each preview frame (NV21) is decoded with
// ZXing; the first result goes to the registered handler on the main thread, after which the
// handler is dropped until it is set again.
package me.dm7.barcodescanner.zxing;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import me.dm7.barcodescanner.core.IViewFinder;
import me.dm7.barcodescanner.core.ViewFinderView;

public class ZXingScannerView extends FrameLayout implements Camera.PreviewCallback {
    public interface ResultHandler {
        void handleResult(Result rawResult);
    }

    private final SurfaceView surfaceView;
    private final MultiFormatReader reader = new MultiFormatReader();
    private Camera camera;
    private boolean surfaceReady;
    private ResultHandler resultHandler;

    public ZXingScannerView(Context context) {
        super(context);
        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                surfaceReady = true;
                if (camera != null) {
                    camera.stopPreview();
                    showPreview();
                    camera.startPreview();
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                surfaceReady = false;
            }
        });
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView((View) createViewFinderView(context),
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected IViewFinder createViewFinderView(Context context) {
        return new ViewFinderView(context);
    }

    /** Only these formats are decoded; without a call every format ZXing knows is tried. */
    public void setFormats(List<BarcodeFormat> formats) {
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        reader.setHints(hints);
    }

    public void setResultHandler(ResultHandler handler) {
        resultHandler = handler;
    }

    public void startCamera() {
        camera = Camera.open();
        camera.setPreviewCallback(this);
        if (surfaceReady) {
            showPreview();
        }
        camera.startPreview();
    }

    public void stopCamera() {
        if (camera == null) {
            return;
        }
        camera.stopPreview();
        camera.setPreviewCallback(null);
        camera.release();
        camera = null;
    }

    private void showPreview() {
        try {
            camera.setPreviewDisplay(surfaceView.getHolder());
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The whole preview frame is decoded here, whereas the library crops the luminance source
        // to the view finder's frame, so codes outside the drawn frame can be found here but not
        // there.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(
                data, size.width, size.height, 0, 0, size.width, size.height, false);
        Result result;
        try {
            result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            return;
        } finally {
            reader.reset();
        }
        ResultHandler handler = resultHandler;
        if (handler == null) {
            return;
        }
        // Only the handler is dropped and the preview keeps running; the library also stops the
        // camera preview after a result, so resumeCameraPreview is needed there.
        resultHandler = null;
        new Handler(Looper.getMainLooper()).post(() -> handler.handleResult(result));
    }
}
