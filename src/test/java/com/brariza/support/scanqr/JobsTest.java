/*
 * End-to-end Robolectric tests, each walking one job through the real screens. The jobs are
 * starting the main screen, scanning, tracking location, showing the map, abandoning, confirming
 * boxes, choosing the attempt outcome, posting a signature, a failed attempt, a depot drop, a
 * pickup or a note, editing settings, and typing a label. Each test chains the base class helpers:
 * click a button, take the started intent with next, open that screen with start, and for capture
 * screens send the result back with answer. Posted documents are checked through what the data
 * server kept, after waitFor lets the background post finish and the screen close.
 */
package com.brariza.support.scanqr;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.util.Base64;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import com.brariza.support.barcd.BarcodeCaptureActivity;
import com.brariza.support.barcd.barcode_entry;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.zxing.BarcodeFormat;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * One test for each job of the app, run from the screen where the driver starts it.
 */
public class JobsTest extends AppTestBase {

    private static int color(int nId) {
        // Resolves a colour resource for comparison with a TextView's current text colour.
        return RuntimeEnvironment.getApplication().getResources().getColor(nId);
    }

    /** Main screen with the order scanned and the action chosen at spinner position nAction. */
    private static MainActivity mainWithOrder(int nAction) throws Exception {
        MainActivity oMain = startMain();
        ((Spinner) oMain.findViewById(R.id.spnAction)).setSelection(nAction);
        // The looper is drained so that the selection listener runs before the scan.
        idle();
        scan(oMain, ORDER);
        return oMain;
    }

    private static void simulateFix(double nLat, double nLon) {
        Location oFix = new Location(LocationManager.GPS_PROVIDER);
        oFix.setLatitude(nLat);
        oFix.setLongitude(nLon);
        // Time and elapsed realtime make the fix complete and current.
        oFix.setTime(System.currentTimeMillis());
        oFix.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        LocationManager oManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE);
        shadowOf(oManager).simulateLocation(oFix);
        idle();
    }

    @Test
    public void startShowsMainScreenAndAsksPermissions() {
        MainActivity oMain = startMain();
        assertEquals(4, ((Spinner) oMain.findViewById(R.id.spnAction)).getAdapter().getCount());
        assertEquals("Auto Focus", text(oMain, R.id.chkAutoFocus));
        assertTrue(oMain.findViewById(R.id.cmdprocess).isEnabled());
        assertFalse(oMain.findViewById(R.id.cmddeliver).isEnabled());
        assertEquals(oMain.getString(R.string.txt_content), text(oMain, R.id.txtContent));
        // Location and camera permissions must both be in the last runtime permission request.
        assertTrue(Arrays.asList(shadowOf(oMain).getLastRequestedPermission().requestedPermissions)
                .containsAll(Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA)));
    }

    @Test
    public void scanShowsTheOrder() throws Exception {
        MainActivity oMain = mainWithOrder(0);
        assertTrue(text(oMain, R.id.txtContent), text(oMain, R.id.txtContent).contains("Order: S-1234"));
        assertTrue(text(oMain, R.id.txtContent).contains("12 Main St"));
        // After a scan, Scan is disabled and location tracking becomes available.
        assertFalse(oMain.findViewById(R.id.cmdprocess).isEnabled());
        assertTrue(oMain.findViewById(R.id.cmdlocation).isEnabled());
    }

    @Test
    public void actionSetsTextsAndDeliverLabel() throws Exception {
        MainActivity oMain = startMain();
        String[] aContent = {"txt_content", "txt_depot_content", "txt_pickup_content", "txt_notes_content"};
        String[] aDeliver = {"cmd_deliver_yes", "cmd_deliver_yes", "cmd_deliver_pickup", "cmd_deliver_yes"};
        // The loop runs backwards from 3 so that every setSelection is a change. That includes the
        // final 0, which is the starting selection, since an unchanged selection does not reach
        // the listener.
        for (int i = 3; i >= 0; i--) {
            ((Spinner) oMain.findViewById(R.id.spnAction)).setSelection(i);
            idle();
            assertEquals(string(aContent[i]), text(oMain, R.id.txtContent));
            assertEquals(string(aDeliver[i]), text(oMain, R.id.cmddeliver));
        }
        // For depot and notes, the deliver label only changes once an order has been scanned.
        assertEquals(string("cmd_deliver_depot"), text(mainWithOrder(1), R.id.cmddeliver));
        assertEquals(string("cmd_deliver_notes"), text(mainWithOrder(3), R.id.cmddeliver));
    }

    @Test
    public void locationConfirmsWithin100mAndPostsFixes() throws Exception {
        setPref("user_id", "DRV4");
        // A 10 s GPS interval, so the second fix, 6 s later, must not post.
        setPref("gps_frequency", "10");
        MainActivity oMain = mainWithOrder(0);
        click(oMain, R.id.cmdlocation);
        assertEquals(string("cmd_location_stop"), text(oMain, R.id.cmdlocation));

        // 0.01 degrees north is about 1.11 km away, so the distance shows in kilometers and in the
        // bad-distance colour.
        simulateFix(43.6526, -79.3871);
        assertTrue(text(oMain, R.id.txtLocation).contains("Kilometers"));
        assertEquals(color(R.color.colorBadDistance), ((TextView) oMain.findViewById(R.id.txtLocation)).getCurrentTextColor());
        // The post runs in the background, so the test waits until the server has kept it.
        waitFor(() -> kept("gpsinfo.php").size() == 1);
        JSONObject oFix = lastKept("gpsinfo.php");
        assertEquals("DRV4", oFix.getString("Userid"));
        assertEquals("1234", oFix.getString("Ordernum"));
        assertEquals(43.6526, oFix.getDouble("Lat"), 1e-6);

        // Advances the main looper's clock by 6 s, which stays under the 10 s interval.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(6));
        // 0.0004 degrees north is about 44 m from the order (0.0004 × 111200), inside 100 m, so
        // the delivery is confirmed.
        simulateFix(43.6430, -79.3871);
        assertEquals(color(R.color.colorGoodDistance), ((TextView) oMain.findViewById(R.id.txtLocation)).getCurrentTextColor());
        assertTrue(oMain.findViewById(R.id.cmddeliver).isEnabled());
        assertEquals(string("cmd_deliver_yes"), text(oMain, R.id.cmddeliver));
        // Once the delivery is confirmed, the tracking button is disabled and the deliver button
        // becomes enabled.
        assertFalse(oMain.findViewById(R.id.cmdlocation).isEnabled());
        // within the 10 s interval no second fix is posted
        assertEquals(1, kept("gpsinfo.php").size());

        // closing the screen while tracking ends the GPS updates
        ActivityController<MainActivity> oRun = Robolectric.buildActivity(MainActivity.class).setup();
        scan(oRun.get(), ORDER);
        click(oRun.get(), R.id.cmdlocation);
        LocationManager oManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE);
        assertEquals(1, shadowOf(oManager).getLocationUpdateListeners().size());
        oRun.pause().stop().destroy();
        assertTrue(shadowOf(oManager).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void mapShowsMarkerAtTheOrder() throws Exception {
        MainActivity oMain = mainWithOrder(0);
        click(oMain, R.id.cmdshowmap);
        MapsActivity oMaps = start(MapsActivity.class, next(oMain, MapsActivity.class));
        // The map fragment's view is read as a TextView that describes the marker and camera
        // placed on it.
        String cMap = ((TextView) oMaps.getSupportFragmentManager().findFragmentById(R.id.map).getView()).getText().toString();
        assertTrue(cMap, cMap.contains("Marker: 12 Main St at 43.6426,-79.3871"));
        assertTrue(cMap, cMap.contains("Camera: 43.6426,-79.3871 zoom 17.0"));
        click(oMaps, R.id.cmddone);
        assertTrue(oMaps.isFinishing());
    }

    @Test
    public void abandonStartsNewOrder() throws Exception {
        MainActivity oMain = mainWithOrder(0);
        click(oMain, R.id.cmdabandon);
        // The abandon only happens after the confirm dialog's positive button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(string("txt_content"), text(oMain, R.id.txtContent));
        assertTrue(oMain.findViewById(R.id.cmdprocess).isEnabled());
        // Back to the empty main screen: Scan is enabled again and abandon is disabled.
        assertFalse(oMain.findViewById(R.id.cmdabandon).isEnabled());
    }

    /** Scans a box label on the confirm screen and hands the answer back to it. */
    private static void scanBox(ConfirmActivity oConfirm, String cLabel) throws Exception {
        // Each call opens a fresh capture screen.
        click(oConfirm, R.id.cmdprocess);
        Intent oRequest = next(oConfirm, BarcodeCaptureActivity.class);
        // Only the presence of the autofocus extra is checked, not its value.
        assertTrue(oRequest.hasExtra("TFAUTOFOCUS"));
        BarcodeCaptureActivity oCapture = start(BarcodeCaptureActivity.class, oRequest);
        // "M" presses manual entry instead of showing a frame, so the capture screen returns "M".
        if (cLabel.equals("M")) {
            click(oCapture, R.id.cmdmanual);
        } else {
            // The request is not checked for TFAUTOSCAN. The box label screen then auto-scans by
            // default, so the first decoded frame returns at once.
            show(oCapture, frame(BarcodeFormat.CODE_128, cLabel));
        }
        answer(oConfirm, oRequest, oCapture);
    }

    @Test
    public void confirmBoxesThenNext() throws Exception {
        MainActivity oMain = mainWithOrder(0);
        click(oMain, R.id.cmddeliver);
        ConfirmActivity oConfirm = start(ConfirmActivity.class, next(oMain, ConfirmActivity.class));
        assertTrue(text(oConfirm, R.id.txtContent).contains("Order: 1234"));
        Spinner oReason = oConfirm.findViewById(R.id.txtReason);
        // The reason spinner has five entries and is already enabled before any box is scanned.
        assertEquals(5, oReason.getAdapter().getCount());
        assertTrue(oReason.isEnabled());

        scanBox(oConfirm, "10102030499999");
        // An unknown serial is refused with a toast and confirms nothing.
        assertEquals(string("barcode_notorder"), ShadowToast.getTextOfLatestToast());
        scanBox(oConfirm, "10102030412345");
        assertTrue(text(oConfirm, R.id.txtLocation), text(oConfirm, R.id.txtLocation).startsWith("04.12345.03-S-"));
        // With one box still unconfirmed, Next stays off.
        assertFalse(oConfirm.findViewById(R.id.cmdnext).isEnabled());
        scanBox(oConfirm, "M");
        // Manual entry sends the confirm screen on to the typed-entry screen. Only the request to
        // start it is checked; the second box then comes by scan.
        next(oConfirm, barcode_entry.class);
        scanBox(oConfirm, "10102030412346");
        assertTrue(oConfirm.findViewById(R.id.cmdnext).isEnabled());
        // With every box confirmed, Next turns on and Scan turns off.
        assertFalse(oConfirm.findViewById(R.id.cmdprocess).isEnabled());

        oReason.setSelection(2);
        click(oConfirm, R.id.cmdnext);
        // The order travels to the attempt screen as JSON under DELV_CLASS. With reason position
        // 2, it is expected to carry Cfstat 3.
        JSONObject oOrder = new JSONObject(next(oConfirm, Deliver_attempt.class).getStringExtra(Deliver_attempt.DELV_CLASS));
        assertEquals(3, oOrder.getInt("Cfstat"));
        assertTrue(oOrder.getBoolean("Isdelv"));
    }

    @Test
    public void attemptChoosesNextScreen() throws Exception {
        // orderJson confirms every box, so this screen gets the order in the form the confirm
        // screen passes on.
        Intent oIntent = new Intent().putExtra(Deliver_attempt.DELV_CLASS, orderJson(ORDER));
        Deliver_attempt oAttempt = start(Deliver_attempt.class, oIntent);
        click(oAttempt, R.id.cmdnext);
        // With no choice made, Next opens the signature screen.
        next(oAttempt, SignatureActivity.class);

        oAttempt = start(Deliver_attempt.class, oIntent);
        click(oAttempt, R.id.rbDelRefuse);
        click(oAttempt, R.id.cmdnext);
        // Refusing sends the order to the no-delivery screen under DELVINFO, with Deaction 3.
        assertEquals(3, new JSONObject(next(oAttempt, activity_nodeliver.class).getStringExtra("DELVINFO")).getInt("Deaction"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void signatureIsPosted() throws Exception {
        SignatureActivity oSign = start(SignatureActivity.class, new Intent().putExtra("DELVINFO", orderJson(ORDER)));
        // The COD spinner is shown for this order, which carries 25.50 COD.
        assertTrue(oSign.findViewById(R.id.ctglCod).isShown());
        type(oSign, R.id.cedtName, "Jane Doe");
        ((Spinner) oSign.findViewById(R.id.ctglCod)).setSelection(1);
        stroke(oSign.findViewById(R.id.signpreview));
        click(oSign, R.id.cmdsave);
        // Save disables itself at once, before the post finishes.
        assertFalse(oSign.findViewById(R.id.cmdsave).isEnabled());
        waitFor(oSign::isFinishing);

        JSONObject oDoc = lastKept("postinfo.php");
        assertEquals("Jane Doe", oDoc.getString("Dename"));
        assertEquals(1, oDoc.getInt("Decoll"));
        assertEquals(2, oDoc.getJSONArray("Serial").length());
        // The signature is posted under Design as URL-safe Base64 PNG. Decoded, it must have the
        // pad's width and contain the stroke's dark pixels.
        byte[] aPng = Base64.decode(oDoc.getString("Design"), Base64.URL_SAFE);
        Bitmap oSignature = BitmapFactory.decodeByteArray(aPng, 0, aPng.length);
        assertEquals(oSign.findViewById(R.id.signpreview).getWidth(), oSignature.getWidth());
        assertTrue(hasInk(oSignature));
    }

    @Test
    public void failedAttemptIsPosted() throws Exception {
        // Deaction 1 is set directly in the JSON, so the attempt screen is skipped.
        JSONObject oOrder = new JSONObject(orderJson(ORDER)).put("Deaction", 1);
        activity_nodeliver oNoDeliver = start(activity_nodeliver.class, new Intent().putExtra("DELVINFO", oOrder.toString()));
        type(oNoDeliver, R.id.cedtName, "Neighbour");
        click(oNoDeliver, R.id.cmdsave);
        waitFor(oNoDeliver::isFinishing);
        JSONObject oDoc = lastKept("postinfo.php");
        // On this screen the typed name is posted as Denotify, not Dename.
        assertEquals("Neighbour", oDoc.getString("Denotify"));
        assertEquals(1, oDoc.getInt("Deaction"));
    }

    @Test
    public void depotDropIsPosted() throws Exception {
        MainActivity oMain = mainWithOrder(1);
        click(oMain, R.id.cmddeliver);
        activity_depot oDepot = start(activity_depot.class, next(oMain, activity_depot.class));
        assertTrue(text(oDepot, R.id.txtContent).contains("Order: 1234"));
        click(oDepot, R.id.cmdsave);
        waitFor(oDepot::isFinishing);
        JSONObject oDoc = lastKept("postinfo.php");
        assertEquals(6, oDoc.getInt("Cfstat"));
        assertEquals(4, oDoc.getInt("Deaction"));
        JSONArray aSerial = oDoc.getJSONArray("Serial");
        // A depot drop posts both serials as confirmed, although none was scanned.
        assertTrue(aSerial.getJSONObject(0).getBoolean("Sconf") && aSerial.getJSONObject(1).getBoolean("Sconf"));
    }

    @Test
    public void pickupIsPosted() throws Exception {
        MainActivity oMain = mainWithOrder(2);
        click(oMain, R.id.cmddeliver);
        PickupActivity oPickup = start(PickupActivity.class, next(oMain, PickupActivity.class));
        NumberPicker oPieces = oPickup.findViewById(R.id.npknPiece);
        // The piece picker allows at most 50 pieces.
        assertEquals(50, oPieces.getMaxValue());
        oPieces.setValue(3);
        type(oPickup, R.id.cedtName, "Shop Clerk");
        stroke(oPickup.findViewById(R.id.signpreview));
        click(oPickup, R.id.cmdsave);
        waitFor(oPickup::isFinishing);
        JSONObject oDoc = lastKept("postinfo.php");
        // The picked count is posted as Boxcnt, together with Cfstat 7.
        assertEquals(3, oDoc.getInt("Boxcnt"));
        assertEquals(7, oDoc.getInt("Cfstat"));
        assertEquals("Shop Clerk", oDoc.getString("Dename"));
    }

    @Test
    public void noteIsPosted() throws Exception {
        MainActivity oMain = mainWithOrder(3);
        click(oMain, R.id.cmddeliver);
        activity_addnotes oNote = start(activity_addnotes.class, next(oMain, activity_addnotes.class));
        assertEquals("1234", text(oNote, R.id.an_lbl_ordernum));
        type(oNote, R.id.cedtNotes, "Leave at back door");
        ((Spinner) oNote.findViewById(R.id.spnemail)).setSelection(3);
        click(oNote, R.id.cmdsave);
        waitFor(oNote::isFinishing);
        JSONObject oDoc = lastKept("addnote.php");
        assertEquals("Leave at back door", oDoc.getString("Notes"));
        assertEquals(3, oDoc.getInt("Sendemail"));
    }

    @Test
    public void settingsShowValuesAndRefuseUrlEdits() throws Exception {
        MainActivity oMain = startMain();
        // Tapping the message text opens the settings screen.
        click(oMain, R.id.txtMessage);
        PreferenceActivity oSettings = start(activity_settings.class, next(oMain, activity_settings.class));
        EditTextPreference oUser = (EditTextPreference) oSettings.findPreference("user_id");
        EditTextPreference oUrl = (EditTextPreference) oSettings.findPreference("data_url");
        // Summaries show the current values: the default user id, and 60 seconds for the default
        // GPS frequency.
        assertEquals("CALEADRIV", oUser.getSummary());
        assertEquals("60 seconds", oSettings.findPreference("gps_frequency").getSummary());

        assertTrue(change(oUser, "DRV14"));
        assertEquals("DRV14", oUser.getSummary());
        String cUrl = oUrl.getSummary().toString();
        // The URL's listener refuses every change, and the summary keeps its earlier value.
        assertFalse(change(oUrl, "http://elsewhere/"));
        assertEquals(cUrl, oUrl.getSummary());
        ListPreference oFrequency = (ListPreference) oSettings.findPreference("gps_frequency");
        // -1 is accepted and shown as Never.
        assertTrue(change(oFrequency, "-1"));
        assertEquals("Never", oFrequency.getSummary());
    }

    /** What a preference's editor does with the driver's new value. */
    private static boolean change(android.preference.Preference oPref, Object oValue) {
        // Calls the listener directly, as the editor would. A true result means the new value is
        // kept.
        return oPref.getOnPreferenceChangeListener().onPreferenceChange(oPref, oValue);
    }

    @Test
    public void typedLabelComesBack() {
        barcode_entry oEntry = start(barcode_entry.class, new Intent());
        click(oEntry, R.id.cmdsave);
        // Saving with nothing typed shows the error toast and sets no result.
        assertEquals(string("err_cCode"), ShadowToast.getTextOfLatestToast());
        type(oEntry, R.id.ctxtCode, "7.123.18");
        click(oEntry, R.id.cmdsave);
        assertEquals(CommonStatusCodes.SUCCESS, shadowOf(oEntry).getResultCode());
        // The typed 7.123.18 comes back under TFBARCODE as the 12-digit label 100021807123.
        assertEquals("100021807123", shadowOf(oEntry).getResultIntent().getStringExtra("TFBARCODE"));

        oEntry = start(barcode_entry.class, new Intent());
        click(oEntry, R.id.cmdabandon);
        // Abandoning returns CANCELED.
        assertEquals(CommonStatusCodes.CANCELED, shadowOf(oEntry).getResultCode());
    }
}
