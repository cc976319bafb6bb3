/*
 * Shared base for the app's Robolectric tests. Once per class it starts the Python data server
 * script on a free loopback port with a temporary data directory, and before each test it points
 * the data_url preference at that server. Helpers start activities and drain the main looper, and
 * they read back the JSON documents the server kept for each page. They also drive the camera
 * screens: a code is encoded with ZXing into an NV21 frame and fed to the capture activity's
 * camera. A typical flow is click, next for the started intent, start on that intent, act, and
 * answer to send the result back to the caller.
 */
package com.brariza.support.scanqr;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brariza.support.barcd.QrcodeCaptureActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric with the data server stand-in (stubs/data_server.py) started on
 * a free loopback port and reached through the data_url setting.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * The same order as in the unit tests, except that the second address line is empty.
     */
    static final String ORDER = "7|1234|12 Main St||||Toronto|ON|M5V 1A1|1234|1|2|10102030412345;10102030412346|43.6426|-79.3871|25.50";

    static Process oServer;
    static int nPort;
    static File oData;

    @BeforeClass
    public static void startServer() throws Exception {
        // Binding port 0 makes the OS pick a free port. The socket closes at once so that the
        // server can bind that port.
        try (ServerSocket oFree = new ServerSocket(0)) {
            nPort = oFree.getLocalPort();
        }
        oData = Files.createTempDirectory("data_server").toFile();
        oServer = new ProcessBuilder("python3", "stubs/data_server.py", String.valueOf(nPort), oData.getPath())
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).redirectError(ProcessBuilder.Redirect.DISCARD).start();
        // Tries a 200 ms connect every 50 ms. After 10 s the last connect error is thrown, and the
        // whole class fails to start.
        long nEnd = System.currentTimeMillis() + 10000;
        while (true) {
            try (Socket oSocket = new Socket()) {
                oSocket.connect(new InetSocketAddress("localhost", nPort), 200);
                return;
            } catch (Exception ex) {
                if (System.currentTimeMillis() > nEnd) throw ex;
                Thread.sleep(50);
            }
        }
    }

    @AfterClass
    public static void stopServer() {
        oServer.destroy();
    }

    @Before
    public void pointAtServer() {
        // Set before each test so that every test reaches this class's server.
        setPref("data_url", "http://localhost:" + nPort + "/");
    }

    static void setPref(String cKey, String cValue) {
        // commit writes synchronously, so the value is stored before the next activity reads it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(cKey, cValue).commit();
    }

    /** The documents the server kept for a page, oldest first. */
    static List<String> kept(String cPage) {
        // A page such as postinfo.php maps to postinfo.jsonl in the data directory, with one JSON
        // document per line. A page that was never posted to gives an empty list.
        File oFile = new File(oData, cPage.replace(".php", ".jsonl"));
        try {
            return oFile.exists() ? Files.readAllLines(oFile.toPath(), StandardCharsets.UTF_8) : Arrays.asList();
        } catch (java.io.IOException ex) {
            throw new java.io.UncheckedIOException(ex);
        }
    }

    static JSONObject lastKept(String cPage) throws Exception {
        List<String> aLines = kept(cPage);
        // Throws IndexOutOfBoundsException if nothing was kept for the page.
        return new JSONObject(aLines.get(aLines.size() - 1));
    }

    /** Runs the main looper until the condition holds, while posts go on in the background. */
    static void waitFor(BooleanSupplier oCondition) throws InterruptedException {
        // Limited to 15 s and checked every 20 ms. Each pass drains the main looper first, so
        // callbacks from finished posts run before the condition is tested.
        long nEnd = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < nEnd) {
            shadowOf(Looper.getMainLooper()).idle();
            if (oCondition.getAsBoolean()) return;
            Thread.sleep(20);
        }
        fail("timed out");
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static <T extends Activity> T start(Class<T> oClass, Intent oIntent) {
        // setup() takes the activity through create, start and resume and makes it visible. idle
        // then runs anything posted during start-up.
        T oActivity = Robolectric.buildActivity(oClass, oIntent).setup().get();
        idle();
        return oActivity;
    }

    static MainActivity startMain() {
        return start(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    /** The intent the activity started last, checked to open the given screen. */
    static Intent next(Activity oActivity, Class<?> oClass) {
        // Each call consumes the intent it returns, so successive calls see successive starts. A
        // null intent or a different screen fails the test.
        Intent oIntent = shadowOf(oActivity).getNextStartedActivity();
        if (oIntent == null || !oIntent.getComponent().getClassName().equals(oClass.getName())) {
            fail("expected " + oClass.getSimpleName() + " to start, got " + oIntent);
        }
        return oIntent;
    }

    static void click(Activity oActivity, int nId) {
        oActivity.findViewById(nId).performClick();
        idle();
    }

    static void type(Activity oActivity, int nId, String cText) {
        ((EditText) oActivity.findViewById(nId)).setText(cText);
    }

    /** An NV21 preview frame (640x480, the shadow camera's default) showing the code. */
    static byte[] frame(BarcodeFormat oFormat, String cText) throws Exception {
        // 640x480 NV21 holds 640*480 = 307200 luminance bytes plus half that, 153600, for the
        // interleaved chroma: 460800 bytes in all.
        int nWidth = 640, nHeight = 480;
        // QR codes are requested at 400x400. 1D codes are requested at 560x160, which still fits
        // inside the 640-pixel width.
        BitMatrix oCode = new MultiFormatWriter().encode(cText, oFormat,
                oFormat == BarcodeFormat.QR_CODE ? 400 : 560, oFormat == BarcodeFormat.QR_CODE ? 400 : 160);
        byte[] aFrame = new byte[nWidth * nHeight * 3 / 2];
        // Luminance starts white (255) and chroma neutral (128), so the background carries no
        // colour.
        Arrays.fill(aFrame, (byte) 255);
        Arrays.fill(aFrame, nWidth * nHeight, aFrame.length, (byte) 128);
        // The code is centred. For a 400x400 QR matrix this gives a left of (640-400)/2 = 120 and
        // a top of (480-400)/2 = 40.
        int nLeft = (nWidth - oCode.getWidth()) / 2, nTop = (nHeight - oCode.getHeight()) / 2;
        for (int y = 0; y < oCode.getHeight(); y++) {
            for (int x = 0; x < oCode.getWidth(); x++) {
                // Only the luminance plane is written, with set modules turned black (0).
                if (oCode.get(x, y)) aFrame[(nTop + y) * nWidth + nLeft + x] = 0;
            }
        }
        return aFrame;
    }

    /** Shows the frame to the capture screen's camera. */
    static void show(QrcodeCaptureActivity oCapture, byte[] aFrame) {
        // Reads the private camera field by name. It is only non-null while the capture screen is
        // resumed, which start() ensures.
        Camera oCamera = ReflectionHelpers.getField(oCapture, "oCamera");
        shadowOf(oCamera).invokePreviewCallback(aFrame);
    }

    /** Hands the capture screen's answer back to the screen that started it. */
    static void answer(Activity oCaller, Intent oRequest, Activity oCalled) {
        // If the frame decoded under auto-scan, the result holds SUCCESS and the code. Otherwise
        // the caller gets the CANCELED that the capture screen set in onCreate.
        shadowOf(oCaller).receiveResult(oRequest, shadowOf(oCalled).getResultCode(), shadowOf(oCalled).getResultIntent());
        idle();
    }

    /** Scans the QR code from the main screen, as the driver does with Scan. */
    static void scan(MainActivity oMain, String cCode) throws Exception {
        click(oMain, R.id.cmdprocess);
        Intent oRequest = next(oMain, QrcodeCaptureActivity.class);
        QrcodeCaptureActivity oCapture = start(QrcodeCaptureActivity.class, oRequest);
        show(oCapture, frame(BarcodeFormat.QR_CODE, cCode));
        answer(oMain, oRequest, oCapture);
    }

    static String text(Activity oActivity, int nId) {
        return ((TextView) oActivity.findViewById(nId)).getText().toString();
    }

    static String string(String cName) {
        android.content.res.Resources oRes = RuntimeEnvironment.getApplication().getResources();
        // The resource is looked up by name at run time, so tests can index string names held in
        // arrays.
        return oRes.getString(oRes.getIdentifier(cName, "string", "com.brariza.support.scanqr"));
    }

    /** The order of the code as the screens after the main screen get it, every box confirmed. */
    static String orderJson(String cCode) {
        com.brariza.support.common.clsQrParse oOrder = new com.brariza.support.common.clsQrParse();
        oOrder.setcSendapp("S");
        oOrder.parseRawData(cCode);
        oOrder.setSerialAll();
        return oOrder.getJson();
    }

    static boolean hasInk(Bitmap oBitmap) {
        for (int y = 0; y < oBitmap.getHeight(); y++) {
            for (int x = 0; x < oBitmap.getWidth(); x++) {
                // Masks the blue channel: a value below 128 counts as ink, so the black stroke is
                // found and the white background is not.
                if ((oBitmap.getPixel(x, y) & 0xff) < 128) return true;
            }
        }
        return false;
    }

    /** A finger stroke across the view. */
    static void stroke(View oView) {
        // Down at (20,20), a move to (120,90) and up at (200,40), 10 ms apart. On the signature
        // pad this draws two line segments.
        long nNow = SystemClock.uptimeMillis();
        oView.dispatchTouchEvent(MotionEvent.obtain(nNow, nNow, MotionEvent.ACTION_DOWN, 20, 20, 0));
        oView.dispatchTouchEvent(MotionEvent.obtain(nNow, nNow + 10, MotionEvent.ACTION_MOVE, 120, 90, 0));
        oView.dispatchTouchEvent(MotionEvent.obtain(nNow, nNow + 20, MotionEvent.ACTION_UP, 200, 40, 0));
    }
}
