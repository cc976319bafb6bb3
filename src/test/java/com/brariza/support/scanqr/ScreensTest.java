/*
 * Drives the app's screens in Robolectric through their failure and branch paths, checking toasts,
 * texts, button states and result intents rather than the happy flow. The test reaches the screens
 * only through AppTestBase helpers such as start, click, scan and waitFor, and through the local
 * test server on nPort. Posting is checked twice: directly through ActAsync.POST's return codes,
 * then through each screen's toast. Several tests end by waiting for the save button to come back
 * or for the screen to finish, because posting runs off the main thread.
 */
package com.brariza.support.scanqr;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.widget.Spinner;
import android.widget.TextView;

import com.brariza.support.barcd.QrcodeCaptureActivity;
import com.brariza.support.barcd.barcode_entry;
import com.brariza.support.baseclass.ActAsync;
import com.brariza.support.signcp.SignatureView;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.zxing.BarcodeFormat;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The branches and error paths of the screens: scan answers, location, posting errors and the
 * checks before a post.
 */
public class ScreensTest extends AppTestBase {

    /**
     * Port 0 lets the system pick a free port; the socket closes on leaving the try, so nothing
     * listens there and a connection to it is refused.
     */
    private static int closedPort() throws Exception {
        try (ServerSocket oFree = new ServerSocket(0)) {
            return oFree.getLocalPort();
        }
    }

    @Test
    public void postAnswersEachFailureWithItsCode() throws Exception {
        // A URL without a scheme gives 999, a port with no listener gives 997, a path the test
        // server does not serve gives 998, and a served path answers "001-" followed by the reply
        // body.
        assertEquals("999", ActAsync.POST("localhost:1/postinfo.php", "{}", false));
        assertEquals("997", ActAsync.POST("http://localhost:" + closedPort() + "/postinfo.php", "{}", false));
        assertEquals("998", ActAsync.POST("http://localhost:" + nPort + "/unknown.php", "{}", false));
        assertTrue(ActAsync.POST("http://localhost:" + nPort + "/gpsinfo.php", "{\"Docctrl\":\"GPSDATA\"}", false)
                .startsWith("001-{\"Docctrl\": \"RGPSINFO\""));
    }

    @Test
    public void refusedAndFailedPostsToastAndEnableSave() throws Exception {
        String cNoOrder = orderJson("7||12 Main St||||||||0|1|10102030412345");
        activity_nodeliver oScreen = start(activity_nodeliver.class, new Intent().putExtra("DELVINFO", cNoOrder));
        type(oScreen, R.id.cedtName, "Neighbour");
        click(oScreen, R.id.cmdsave);
        // The save button is enabled again only once the post has finished, so waiting on it is
        // how the test knows the toast is final.
        waitFor(() -> oScreen.findViewById(R.id.cmdsave).isEnabled());
        assertEquals(oScreen.getString(R.string.app_post_xxx), ShadowToast.getTextOfLatestToast());

        // Running the task directly with a body that is not JSON reaches the app_post_098 branch,
        // which a click on save cannot produce.
        oScreen.new HttpAsyncTask().execute(oScreen.getPostUrl("postinfo.php"), "not json");
        waitFor(() -> oScreen.getString(R.string.app_post_098).equals(ShadowToast.getTextOfLatestToast()));

        // no server, a bad URL and no reply
        String[][] aCases = {{"http://localhost:" + closedPort() + "/", "app_post_997"}, {"localhost:1/", "app_post_999"},
                {"http://localhost:" + nPort + "/elsewhere/", "app_post_998"}};
        // Each case points the data_url preference at a different base, so one click on save
        // yields the toast for that failure. For example, the closed port yields app_post_997.
        for (String[] aCase : aCases) {
            setPref("data_url", aCase[0]);
            click(oScreen, R.id.cmdsave);
            waitFor(() -> oScreen.findViewById(R.id.cmdsave).isEnabled());
            assertEquals(string(aCase[1]), ShadowToast.getTextOfLatestToast());
        }
        // None of the failed posts closes the screen, so the driver can retry.
        assertFalse(oScreen.isFinishing());
    }

    @Test
    public void scanAnswersOtherThanACode() throws Exception {
        MainActivity oMain = startMain();
        click(oMain, R.id.cmdprocess);
        Intent oRequest = next(oMain, QrcodeCaptureActivity.class);
        QrcodeCaptureActivity oCapture = start(QrcodeCaptureActivity.class, oRequest);
        // Backing out of the scanner returns CANCELED, and the main screen then keeps its default
        // txt_content text.
        oCapture.onBackPressed();
        assertEquals(CommonStatusCodes.CANCELED, shadowOf(oCapture).getResultCode());
        answer(oMain, oRequest, oCapture);
        assertEquals(oMain.getString(R.string.txt_content), text(oMain, R.id.txtContent));

        // SUCCESS with no result intent and a plain ERROR each show their own message.
        shadowOf(oMain).receiveResult(oRequest, CommonStatusCodes.SUCCESS, null);
        assertEquals(oMain.getString(R.string.barcode_read_error), text(oMain, R.id.txtContent));
        shadowOf(oMain).receiveResult(oRequest, CommonStatusCodes.ERROR, null);
        assertEquals(oMain.getString(R.string.barcode_error), text(oMain, R.id.txtContent));

        // A code with too few fields fails validation: the message names the blank address, the
        // text turns the bad-distance colour, and process stays enabled for a new scan.
        scan(oMain, "7|1234");
        assertTrue(text(oMain, R.id.txtContent).contains("Address 1 Cannot be blank"));
        assertEquals(oMain.getResources().getColor(R.color.colorBadDistance),
                ((TextView) oMain.findViewById(R.id.txtContent)).getCurrentTextColor());
        assertTrue(oMain.findViewById(R.id.cmdprocess).isEnabled());
    }

    @Test
    public void withoutAutoScanTheReadCodeIsTapped() throws Exception {
        // With TFAUTOSCAN false, a recognised frame does not end the capture; the code is only
        // shown, and tapping it returns SUCCESS with the code in TFBARCODE.
        Intent oRequest = new Intent().putExtra("TFAUTOSCAN", false);
        QrcodeCaptureActivity oCapture = start(QrcodeCaptureActivity.class, oRequest);
        show(oCapture, frame(BarcodeFormat.QR_CODE, "7|1234"));
        assertFalse(oCapture.isFinishing());
        assertEquals("7|1234", text(oCapture, R.id.txtBarcode));
        click(oCapture, R.id.txtBarcode);
        assertEquals(CommonStatusCodes.SUCCESS, shadowOf(oCapture).getResultCode());
        assertEquals("7|1234", shadowOf(oCapture).getResultIntent().getStringExtra("TFBARCODE"));
    }

    @Test
    public void readSetsTheScreenForEachAction() throws Exception {
        String[] aLocation = {"txt_location", "txt_depot_location", "txt_location", "txt_notes_location"};
        // The spinner position picks the location label and which button opens. For example, i = 1
        // gives txt_depot_location with deliver enabled and the map disabled. The action spinner
        // is locked once a code is read.
        for (int i = 0; i < 4; i++) {
            MainActivity oMain = startMain();
            ((Spinner) oMain.findViewById(R.id.spnAction)).setSelection(i);
            idle();
            scan(oMain, ORDER);
            assertEquals(string(aLocation[i]), text(oMain, R.id.txtLocation));
            assertFalse(oMain.findViewById(R.id.spnAction).isEnabled());
            assertEquals(i == 1 || i == 3, oMain.findViewById(R.id.cmddeliver).isEnabled());
            assertEquals(i == 0 || i == 2, oMain.findViewById(R.id.cmdshowmap).isEnabled());
        }
    }

    @Test
    public void withoutLocationServicesDeliveryIsNotConfirmed() throws Exception {
        LocationManager oManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // With the GPS provider off, the location settings check fails, so the screen shows
        // no_location. The deliver button still stays usable, labelled cmd_deliver_no.
        shadowOf(oManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        MainActivity oMain = startMain();
        scan(oMain, ORDER);
        click(oMain, R.id.cmdlocation);
        assertEquals(oMain.getString(R.string.no_location), text(oMain, R.id.txtLocation));
        assertEquals(oMain.getString(R.string.cmd_deliver_no), text(oMain, R.id.cmddeliver));
        assertTrue(oMain.findViewById(R.id.cmddeliver).isEnabled());
    }

    /**
     * Native graphics makes the signature pad keep real pixels, so hasInk can tell a stroke from a
     * cleared pad.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void signatureChecksBeforePosting() throws Exception {
        SignatureActivity oSign = start(SignatureActivity.class, new Intent().putExtra("DELVINFO", orderJson(ORDER)));
        // Saving with nothing entered joins the COD and name messages into one toast.
        click(oSign, R.id.cmdsave);
        assertEquals(oSign.getString(R.string.cod_not_collected) + oSign.getString(R.string.pod_name),
                ShadowToast.getTextOfLatestToast());

        SignatureView oPad = oSign.findViewById(R.id.signpreview);
        stroke(oPad);
        assertTrue(hasInk(oPad.getSignature()));
        click(oSign, R.id.cmdclear);
        assertFalse(hasInk(oPad.getSignature()));

        type(oSign, R.id.cedtName, "Jane Doe");
        ((Spinner) oSign.findViewById(R.id.ctglCod)).setSelection(3);
        click(oSign, R.id.cmdsave);
        waitFor(oSign::isFinishing);
        JSONObject oDoc = lastKept("postinfo.php");
        assertEquals(3, oDoc.getInt("Decoll"));
        assertEquals(3, oDoc.getInt("Deaction"));

        oSign = start(SignatureActivity.class, new Intent().putExtra("DELVINFO",
                orderJson("7|1234|12 Main St||||||||0|1|10102030412345")));
        // With this order, the COD toggle is not shown at all.
        assertFalse(oSign.findViewById(R.id.ctglCod).isShown());
        PickupActivity oPickup = start(PickupActivity.class, new Intent().putExtra("PICKINFO", orderJson(ORDER)));
        // A pickup has no COD check, so only the name message appears.
        click(oPickup, R.id.cmdsave);
        assertEquals(oPickup.getString(R.string.pod_name), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void typedLabelsAreRebuilt() {
        // A short typed label such as 123.18 comes back rebuilt as 100021801123, while a 14-digit
        // code is returned unchanged.
        String[][] aCases = {{"123.18", "100021801123"}, {"10102030412345", "10102030412345"}};
        for (String[] aCase : aCases) {
            barcode_entry oEntry = start(barcode_entry.class, new Intent());
            type(oEntry, R.id.ctxtCode, aCase[0]);
            click(oEntry, R.id.cmdsave);
            assertEquals(aCase[1], shadowOf(oEntry).getResultIntent().getStringExtra("TFBARCODE"));
        }
    }
}
