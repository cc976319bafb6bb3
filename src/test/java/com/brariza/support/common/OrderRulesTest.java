/*
 * Unit tests, run under Robolectric for Location and org.json, that drive clsQrParse,
 * clsGpsControl and clsQrNotes directly without any screen. The order helper builds a parsed order
 * from a pipe-separated code and an action letter, and at builds a GPS fix. Each test then checks
 * one rule: formatted text, reported parse errors, a JSON round trip, the distance check, serial
 * confirmation, depot marking, GPS posting or a note's fields.
 */
package com.brariza.support.common;

import android.location.Location;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The rules the jobs rest on: the order's QR code and JSON, the distance check, box serials, GPS
 * posting intervals and notes.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderRulesTest {
    /**
     * Fields in order: location 7, order 1234, two address lines, two empty fields, city,
     * province, postal code, entry code, med and total pieces 1 and 2, two serials joined by ';',
     * latitude, longitude and COD, as parseReadsEveryField reads them back.
     */
    private static final String ORDER = "7|1234|12 Main St|Unit 5|||Toronto|ON|M5V 1A1|1234|1|2|10102030412345;10102030412346|43.6426|-79.3871|25.50";

    /**
     * Send-app "S" becomes the prefix in "Order: S-1234". The action letter is set before parsing
     * because the checks depend on it: a "C" code parses without boxes.
     */
    private static clsQrParse order(String cAction, String cCode) {
        clsQrParse oOrder = new clsQrParse();
        oOrder.setcSendapp("S");
        oOrder.setcaction(cAction);
        oOrder.parseRawData(cCode);
        return oOrder;
    }

    private static Location at(double nLat, double nLon) {
        Location oFix = new Location("gps");
        oFix.setLatitude(nLat);
        oFix.setLongitude(nLon);
        return oFix;
    }

    @Test
    public void parseReadsEveryField() {
        clsQrParse oOrder = order("A", ORDER);
        String cInfo = oOrder.getFormatInfo(true);
        for (String cPart : new String[]{"Location: 7\n", "Order: S-1234\n", "Delivery Address\n12 Main St\nUnit 5\n",
                "Toronto,ON M5V 1A1\n", "Entry Code: 1234\n", "Med Pieces: 1   Total Pieces: 2\n",
                "04.12345.03\n04.12346.03\n", "Lat: 43.6426\nLong: -79.3871\n", "COD: 25.50\n"}) {
            assertTrue(cInfo, cInfo.contains(cPart));
        }
        assertEquals(43.6426, oOrder.getoLocation().getLatitude(), 1e-9);
        // Under action C the order formats a pickup address instead of a delivery address.
        assertTrue(order("C", ORDER).getFormatInfo(true).startsWith("Location: 7\nOrder: S-1234\n\nPickup Address\n"));
    }

    @Test
    public void verifyParseReportsEachFault() {
        clsQrParse oOrder = new clsQrParse();
        // A code holding only the location fails, and every missing part is reported in one
        // message, one line each.
        assertFalse(oOrder.parseRawData("7|"));
        assertEquals("Read Error\nOrder Number Cannot be blank\nAddress 1 Cannot be blank\nNo Boxes To Deliver\n",
                oOrder.getcparseerror());
        // a serial of type 03 is not a box label, so two boxes have one serial
        oOrder = order("A", "7|1234|12 Main St||||||||0|2|10102030412345;10103030412346");
        assertEquals("Box Count Not Equal To Serial Numbers\n", oOrder.getcparseerror());
        // a pickup needs no boxes
        assertTrue(order("C", "7|1234|12 Main St").getcparseerror().isEmpty());
    }

    @Test
    public void jsonRoundTripKeepsTheOrder() throws Exception {
        clsQrParse oOrder = order("A", ORDER);
        oOrder.ConfirmSerial("10102030412345", 1);
        oOrder.setnDist(at(43.6430, -79.3871));
        oOrder.setcDelName("Jane");
        oOrder.setnCodColl(2);
        String cJson = oOrder.getJson();
        clsQrParse oCopy = new clsQrParse();
        oCopy.setJson(cJson);
        // Userid is dropped from both sides before comparing; every other key must come through
        // setJson unchanged.
        JSONObject oBefore = new JSONObject(cJson), oAfter = new JSONObject(oCopy.getJson());
        oBefore.remove("Userid");
        oAfter.remove("Userid");
        assertEquals(oBefore.toString(), oAfter.toString());
    }

    @Test
    public void deliveryConfirmsWithin100m() {
        clsQrParse oOrder = order("A", ORDER);
        // 99 / 111200 degrees of latitude is about 99 m north, since one degree is about 111.2 km.
        // That is just inside 100 m, while 101 m falls just outside.
        oOrder.setnDist(at(43.6426 + 99.0 / 111200, -79.3871));
        assertTrue(oOrder.getlIsConfirmed());
        assertTrue(oOrder.getFormatDistance(), oOrder.getFormatDistance().endsWith(" meters"));
        oOrder.setnDist(at(43.6426 + 101.0 / 111200, -79.3871));
        assertFalse(oOrder.getlIsConfirmed());
        oOrder.setnDist(at(43.6526, -79.3871));
        // 0.01 degrees north is about 1.11 km, so the distance switches to kilometers with two
        // decimals.
        assertTrue(oOrder.getFormatDistance().matches("Dist: +1\\.\\d\\d Kilometers"));
    }

    @Test
    public void serialsConfirmOnlyTheirOwnBoxes() {
        clsQrParse oOrder = order("A", ORDER);
        // Neither a 10-digit code nor an unknown 14-digit serial confirms anything; only the
        // order's own serials do.
        assertFalse(oOrder.ConfirmSerial("1234512345"));
        assertFalse(oOrder.ConfirmSerial("10102030499999"));
        assertTrue(oOrder.ConfirmSerial("10102030412345"));
        assertFalse(oOrder.getlIsDeliverable());
        // The second argument changes the mark after the serial from S to M, as the pattern below
        // checks. Once both boxes are confirmed, the order is deliverable.
        assertTrue(oOrder.ConfirmSerial("10102030412346", 1));
        assertTrue(oOrder.getlIsDeliverable());
        assertTrue(oOrder.getFormataSerial().matches("04\\.12345\\.03-S-\\d\\d:\\d\\d\n04\\.12346\\.03-M-\\d\\d:\\d\\d\n"));
    }

    @Test
    public void depotMarksEveryBox() throws Exception {
        clsQrParse oOrder = order("B", ORDER);
        oOrder.setAsDepot();
        JSONObject oDoc = new JSONObject(oOrder.getJson());
        assertEquals(6, oDoc.getInt("Cfstat"));
        assertEquals(4, oDoc.getInt("Deaction"));
        assertEquals("Depot Delivery", oDoc.getString("Dename"));
        assertTrue(oDoc.getBoolean("Isdelv"));
        // Index 1 is the second serial, so the depot mark reaches every box, not just the first.
        assertEquals(3, oDoc.getJSONArray("Serial").getJSONObject(1).getInt("Sstat"));
    }

    @Test
    public void gpsPostsOnlyWithUserAndInterval() {
        clsGpsControl oGps = new clsGpsControl();
        oGps.setnpollInt("30");
        // With no user id set, nothing posts, even with a valid interval.
        assertFalse(oGps.postdata());
        oGps.setcUserid("DRV1");
        oGps.setnpollInt("45");
        assertFalse(oGps.postdata());
        oGps.setnpollInt("30");
        assertTrue(oGps.postdata());
        // Under a 30 s interval, a poll date 29 s past now does not post, and one 31 s past now
        // does.
        oGps.setnPolldate(System.currentTimeMillis() + 29000);
        assertFalse(oGps.postdata());
        oGps.setnPolldate(System.currentTimeMillis() + 31000);
        assertTrue(oGps.postdata());
    }

    @Test
    public void noteTakesTheOrderAndRoundTrips() throws Exception {
        clsQrNotes oNote = new clsQrNotes();
        oNote.parseJson(order("D", ORDER).getJson());
        oNote.setcNotes("Ring twice");
        oNote.setnSendEmail(2);
        JSONObject oDoc = new JSONObject(oNote.getJson());
        assertEquals("QRNOTE", oDoc.getString("Docctrl"));
        assertEquals("S", oDoc.getString("Sendapp"));
        assertEquals("7", oDoc.getString("Locno"));
        assertEquals("12 Main St", oDoc.getString("Add1"));
        // The COD text 25.50 from the order comes out as the number 25.5.
        assertEquals(25.5, oDoc.getDouble("Cod"), 1e-9);

        clsQrNotes oCopy = new clsQrNotes();
        oCopy.setJson(oNote.getJson());
        assertEquals("1234", oCopy.getcOrderNum());
        assertEquals("Ring twice", oCopy.getcNotes());
        assertEquals(Integer.valueOf(2), oCopy.getnSendEmail());
    }
}
