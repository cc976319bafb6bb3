package com.brariza.support.barcd;

import com.google.zxing.BarcodeFormat;

import java.util.EnumSet;

/**
 * Camera screen that reads a box label's barcode (ZXing's 1D formats). It scans automatically and
 * offers manual entry, which returns "M".
 */
public class BarcodeCaptureActivity extends QrcodeCaptureActivity {

    public BarcodeCaptureActivity() {
        super(EnumSet.of(BarcodeFormat.CODABAR, BarcodeFormat.CODE_39, BarcodeFormat.CODE_93,
                BarcodeFormat.CODE_128, BarcodeFormat.EAN_8, BarcodeFormat.EAN_13, BarcodeFormat.ITF,
                BarcodeFormat.UPC_A, BarcodeFormat.UPC_E), true);
    }
}
