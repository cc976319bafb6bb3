/*
 * Opens the camera on each resume and feeds every preview frame to a ZXing reader limited to the
 * formats given at construction, then returns the decoded text as the activity result. Intent
 * extras choose autofocus, torch and auto-scan. With auto-scan, the first decoded frame finishes
 * the screen. Without it, the last read is shown and a tap on it returns it. The preview starts
 * only when the camera is open and the surface is valid, so both onResume and surfaceCreated try
 * it. onPause releases the camera, so every resume opens it again.
 */
package com.brariza.support.barcd;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.brariza.support.scanqr.R;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;
import java.util.Collection;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

/**
 * Camera screen that reads an order's QR code from the preview frames. It returns the text under
 * TFBARCODE with CommonStatusCodes.SUCCESS, or CommonStatusCodes.CANCELED when left without a code.
 */
public class QrcodeCaptureActivity extends Activity
        implements SurfaceHolder.Callback, Camera.PreviewCallback, View.OnClickListener {

    private static final String LOG_TAG = "ACT_QRCAPTURE";
    /**
     * Boolean extras read once in onCreate. Each defaults to false, except TF_AUTOSCAN, which
     * defaults to lBoxLabel.
     */
    public final static String TF_AUTOFOCUS = "TFAUTOFOCUS";
    public final static String TF_USEFLASH = "TFUSEFLASH";
    public final static String TF_AUTOSCAN = "TFAUTOSCAN";
    /**
     * Key of the result extra, which holds the decoded text or "M".
     */
    public final static String TF_BARCODE = "TFBARCODE";

    /**
     * Given to the reader as its POSSIBLE_FORMATS hint.
     */
    private final Collection<BarcodeFormat> aFormats;
    private final boolean lBoxLabel;
    /**
     * One reader serves every frame. Its hints are set once in onCreate, and its state is reset
     * after each decode attempt.
     */
    private final MultiFormatReader oReader = new MultiFormatReader();

    private boolean lAutoFocus;
    private boolean lUseFlash;
    private boolean lAutoScan;
    private Camera oCamera;
    private SurfaceHolder oHolder;
    private TextView otxtBarcode;
    /**
     * Last code read while auto-scan is off. It stays null until some frame decodes.
     */
    private String cBarcode;

    /**
     * Default screen: QR codes only and not a box label, so it has no manual button and auto-scan
     * is off unless the intent asks for it.
     */
    public QrcodeCaptureActivity() {
        this(EnumSet.of(BarcodeFormat.QR_CODE), false);
    }

    /**
     * A box label screen reads the given formats, scans automatically unless told otherwise and
     * offers manual entry.
     */
    protected QrcodeCaptureActivity(Collection<BarcodeFormat> aFormats, boolean lBoxLabel) {
        this.aFormats = aFormats;
        this.lBoxLabel = lBoxLabel;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.barcode_capture);

        lAutoFocus = getIntent().getBooleanExtra(TF_AUTOFOCUS, false);
        lUseFlash = getIntent().getBooleanExtra(TF_USEFLASH, false);
        // Auto-scan is on by default for box labels and off for the QR screen.
        lAutoScan = getIntent().getBooleanExtra(TF_AUTOSCAN, lBoxLabel);

        Map<DecodeHintType, Object> aHints = new EnumMap<>(DecodeHintType.class);
        aHints.put(DecodeHintType.POSSIBLE_FORMATS, aFormats);
        oReader.setHints(aHints);

        // Leaving without a code must not read as the default result 0, which is SUCCESS.
        setResult(CommonStatusCodes.CANCELED);

        // Once a code is read, the text view also acts as the accept button.
        otxtBarcode = findViewById(R.id.txtBarcode);
        otxtBarcode.setOnClickListener(this);
        View cmdManual = findViewById(R.id.cmdmanual);
        cmdManual.setOnClickListener(this);
        // GONE hides the manual button and also frees its layout space.
        cmdManual.setVisibility(lBoxLabel ? View.VISIBLE : View.GONE);

        // The preview cannot start before the surface exists; the callback registered here calls
        // startPreview when it does.
        oHolder = ((SurfaceView) findViewById(R.id.preview)).getHolder();
        oHolder.addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Camera.open() opens the first back-facing camera. It is reopened on every resume because
        // onPause releases it.
        oCamera = Camera.open();
        Camera.Parameters oParams = oCamera.getParameters();
        // Each mode is applied only if the device lists it, and each list is checked for null
        // first.
        if (lAutoFocus && oParams.getSupportedFocusModes() != null
                && oParams.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            oParams.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
        if (lUseFlash && oParams.getSupportedFlashModes() != null
                && oParams.getSupportedFlashModes().contains(Camera.Parameters.FLASH_MODE_TORCH)) {
            oParams.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
        }
        oCamera.setParameters(oParams);
        // The callback is registered before the preview starts, so the first frame already reaches
        // onPreviewFrame.
        oCamera.setPreviewCallback(this);
        startPreview();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (oCamera != null) {
            // The callback is cleared before release so that no frame arrives afterwards. Setting
            // oCamera to null makes startPreview and surfaceDestroyed skip it.
            oCamera.setPreviewCallback(null);
            oCamera.stopPreview();
            oCamera.release();
            oCamera = null;
        }
    }

    private void startPreview() {
        // onResume and surfaceCreated may come in either order. The first one returns here, and
        // the second finds both the camera and the surface ready.
        if (oCamera == null || oHolder.getSurface() == null || !oHolder.getSurface().isValid()) return;
        try {
            oCamera.setPreviewDisplay(oHolder);
            oCamera.startPreview();
        } catch (IOException ex) {
            // String.valueOf turns a null message into "null", because concat would throw on a
            // null argument.
            Log.d(LOG_TAG, "Preview Error: ".concat(String.valueOf(ex.getMessage())));
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // This only stops the preview; the camera is released in onPause.
        if (oCamera != null) oCamera.stopPreview();
    }

    /**
     * Each frame is NV21, whose first width x height bytes are the luminance that ZXing reads.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Size oSize = camera.getParameters().getPreviewSize();
        // The whole frame is read, from left 0 and top 0 at full width and height, without
        // mirroring.
        PlanarYUVLuminanceSource oSource = new PlanarYUVLuminanceSource(data, oSize.width, oSize.height,
                0, 0, oSize.width, oSize.height, false);
        String cRead;
        try {
            // A frame with no readable code throws and is skipped, so the next frame simply tries
            // again.
            cRead = oReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(oSource))).getText();
        } catch (ReaderException ex) {
            return;
        } finally {
            // This runs on success and on failure alike, so no decode state carries over to the
            // next frame.
            oReader.reset();
        }
        // With auto-scan off, each later decoded frame overwrites the shown text until the driver
        // taps it.
        if (lAutoScan) {
            returnCode(cRead);
            return;
        }
        cBarcode = cRead;
        otxtBarcode.setText(cRead);
    }

    @Override
    public void onClick(View view) {
        // A tap before any code is read does nothing.
        if (view.getId() == R.id.txtBarcode && cBarcode != null) {
            returnCode(cBarcode);
        } else if (view.getId() == R.id.cmdmanual) {
            // "M" asks the caller for manual entry
            returnCode("M");
        }
    }

    /**
     * The result is always SUCCESS, including for "M". The caller tells manual entry apart by the
     * text.
     */
    private void returnCode(String cCode) {
        Intent progData = new Intent();
        progData.putExtra(TF_BARCODE, cCode);
        setResult(CommonStatusCodes.SUCCESS, progData);
        finish();
    }
}
