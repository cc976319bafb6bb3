/*
 * Holds one delivery job read from a delimiter-separated QR payload, tracks which package serials
 * the driver has confirmed, and round-trips the whole record through JSON. parseRawData splits the
 * raw text into positional fields, turns the semicolon list into clsSerial entries, stamps the
 * entry time, validates with verifyParse and only then fills the target Location. After that,
 * setnDist compares a device fix with that Location. ConfirmSerial, setSerialAll and setAsDepot
 * mark serials and recompute either the pickupable or the deliverable flag, choosing by whether
 * cSendapp is "P". getJson and setJson save and restore that state, and resetData clears most
 * fields so one instance can be reused across scans.
 */
package com.brariza.support.common;

import android.location.Location;
import android.util.JsonReader;
import android.util.JsonWriter;
import android.util.Log;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

public class clsQrParse {
    private static final String LOG_TAG = "CLS_QRPARSE";
    private static final String CCOMMENT = "Will Parse QR Code - Northwind";
    private static final String CVERSION = "1.4";
    private static final String CVERDATE = "October 19, 2018";

    //Base form Version Number
    private static final int NJSONVER = 6;

    //Json File Control
    private static final String CJSONTAG = "QRDELV";

    /**
     * Order action codes held in caction; in this class caction is only compared against
     * ACT_HOMEPICKUP, which skips the box checks in verifyParse and the piece/COD part of
     * getFormatInfo.
     */
    public static final String ACT_HOMEDELIVERY = "A";
    public static final String ACT_DEPOTDELIVERY = "B";
    public static final String ACT_HOMEPICKUP = "C";
    public static final String ACT_NOTE = "D";


    /**
     * Values stored in clsSerial.nStatType; getFormat prints LINNER as "-L-", MANUAL as "-M-",
     * AUTO as "-A-" and anything else, including 0, as "-S-".
     */
    private static final int CONT_SER_PHOTO = 0;          //not in use
    public static final int CONT_SER_MANUAL = 1;
    private static final int CONT_SER_LINNER = 2;
    private static final int CONT_SER_AUTO = 3;

    /**
     * COD collection states kept in nCodColl; setnCodColl ignores updates while nCod is 0, so an
     * order with no COD stays at CONT_COD_NR.
     */
    public static final int CONT_COD_NR = 0;
    public static final int CONT_COD_COLLECTED = 1;
    public static final int CONT_COD_WAIVED = 2;
    public static final int CONT_COD_REFUSED = 3;

    /**
     * Distance limit in meters for setnDist: a fix 100.0 m away confirms the stop, one 100.1 m
     * away does not.
     */
    private static final Float MAX_DEL_METERS = 100.0f;

    /**
     * Delivery action codes stored in nDelAction and written as "Deaction"; setAsDepot uses
     * CONT_DEL_DEPOT.
     */
    public static final int CONT_DEL_OKAY = 0;
    public static final int CONT_DEL_NOTHOME = 1;
    public static final int CONT_DEL_XADDRESS = 2;
    public static final int CONT_DEL_REFUSED = 3;
    public static final int CONT_DEL_DEPOT = 4;
    public static final int CONT_DEL_PICKUP = 5;

    /**
     * Confirmation status codes stored in nConStat and written as "Cfstat"; the numbering does not
     * follow declaration order, since RETURN is 4 and OTHER is 5.
     */
    public static final int CONT_STAT_CONFIRMED = 0;
    public static final int CONT_STAT_CONOTVALID = 1;
    public static final int CONT_STAT_GPSBAD = 2;
    public static final int CONT_STAT_ADDBAD = 3;

    public static final int CONT_STAT_OTHER = 5;
    public static final int CONT_STAT_RETURN = 4;
    public static final int CONT_STAT_DEPOT = 6;
    public static final int CONT_STAT_PICKUP = 7;

    /**
     * When true, verifyParse accepts any parse, and both the raw input and the produced JSON are
     * logged.
     */
    private boolean lWorkCopy;
    private String caction;
    /**
     * Starts as a generic failure message; verifyParse replaces it with newline-joined reasons, or
     * with an empty string on success.
     */
    private String cparseerror;
    /**
     * Regex handed to String.split; "[|]" is a character class so the pipe is matched literally,
     * whereas a bare "|" would match the empty string and split between every character.
     */
    private String cDelimiter;
    private String cRawData;
    /**
     * Target point built from nLat/nLon by setoLocation; setnDist measures distances from it.
     */
    private Location oLocation;
    private String cUid;
    private String cUserId;
    private String cSendapp;
    /**
     * Epoch milliseconds taken from System.currentTimeMillis; 0 means the event has not happened
     * yet.
     */
    private Long nEntDate;
    private Long nConDate;
    private Long nDelDate;
    private String cLocNum;
    private String cOrderNum;
    private String cAdd1;
    private String cAdd2;
    private String cAdd3;
    private String cAdd4;
    private String cCity;
    private String cProv;
    private String cPost;
    private String cEntr;
    private Integer nMedcnt;
    private Integer nBoxcnt;
    private Double nLat;
    private Double nLon;
    private Double nCod;
    /**
     * Holds only serials whose parseNumber found type "02"; every other candidate is dropped when
     * parsing or loading JSON.
     */
    private ArrayList<clsSerial> aSerial;
    private int nConStat;
    /**
     * Meters between the target and the last fix passed to setnDist.
     */
    private Float nDist;
    private Double nConLat;
    private Double nConLon;
    /**
     * Set by setnDist when the fix lies within MAX_DEL_METERS, cleared on every new measurement.
     */
    private Boolean lIsConfirmed;
    private Boolean lIsDeliverable;
    private Boolean lIsPickupable;
    private String cDelNotify;
    private String cDelName;
    private String cDelSign;
    private int nCodColl;
    private int nDelAction;

    /**
     * cSendapp starts as "X", which verifyParse reports as a read error until a caller sets a real
     * value with setcSendapp.
     */
    public clsQrParse() {
        lWorkCopy = false;
        caction = ACT_HOMEDELIVERY;
        cparseerror = "Not A Valid Northwind QR Delivery Code";
        cDelimiter = "[|]";
        cRawData = "";
        oLocation = new Location("");
        cUserId = "NORTHWINDDRIV";
        cUid = "";
        cSendapp = "X";
        nEntDate = 0L;
        nConDate = 0L;
        nDelDate = 0L;
        cLocNum = "";
        cOrderNum = "";
        cAdd1 = "";
        cAdd2 = "";
        cAdd3 = "";
        cAdd4 = "";
        cCity = "";
        cProv = "";
        cPost = "";
        cEntr = "";
        nMedcnt = 0;
        nBoxcnt = 0;
        nLat = 0.0;
        nLon = 0.0;
        nCod = 0.0;
        aSerial = new ArrayList<clsSerial>(1);
        nConStat = 0;
        nDist = 0f;
        nConLat = 0.0;
        nConLon = 0.0;
        lIsDeliverable = false;
        lIsConfirmed = false;
        lIsPickupable = false;
        nDelAction = CONT_DEL_OKAY;
        cDelNotify = "";
        cDelName = "";
        cDelSign = "";
        nCodColl = CONT_COD_NR;
    }

    /**
     * A void method that shares the class name, so it runs on an existing instance rather than
     * constructing one. It resets, and returns with empty raw data when cJson is empty. If
     * cDelimiter is empty it keeps the previous delimiter and does not parse. Otherwise it parses.
     * The parse result is not returned, so callers read getcparseerror afterwards.
     */
    public void clsQrParse(String cJson, String cDelimiter) {
        resetData();
        if (cJson.isEmpty()) return;
        cRawData = cJson;
        if (cDelimiter.isEmpty()) return;
        this.cDelimiter = cDelimiter;
        parseRawData();
    }

    /**
     * Uses the default pipe delimiter with no data, which only resets the instance.
     */
    public void clsQrParse() {
        clsQrParse("", "[|]");
    }

    /**
     * Parses cJson with the default pipe delimiter.
     */
    public void clsQrParse(String cJson) {
        clsQrParse(cJson, "[|]");
    }


    /**
     * Marks the whole order as left at a depot. setcDelName also stamps nDelDate, and every serial
     * becomes confirmed with type AUTO. Because every serial is confirmed before the flag is
     * recomputed, the matching pickupable or deliverable flag always ends up true.
     */
    public void setAsDepot() {
        setnConDate();
        setcDelName("Depot Delivery");
        setnConStat(CONT_STAT_DEPOT);
        setnDelAction(CONT_DEL_DEPOT);
        //set all serial to one bag at Depot
        for (clsSerial oSer : aSerial) {
            oSer.setLisconfirmed(true);
            oSer.setnStatType(CONT_SER_AUTO);
        }
        //now to set deliverable
        if (cSendapp.equals("P")) {
            setlIsPickupable();
        } else {
            setlIsDeliverable();
        }
    }

    /**
     * Confirms every serial as LINNER without touching the status, action or dates, then
     * recomputes the completion flag, which therefore becomes true.
     */
    public void setSerialAll() {
        for (clsSerial oSer : aSerial) {
            oSer.setLisconfirmed(true);
            oSer.setnStatType(CONT_SER_LINNER);
        }
        //now to set deliverable
        if (cSendapp.equals("P")) {
            setlIsPickupable();
        } else {
            setlIsDeliverable();
        }
    }

    /**
     * Rejects numbers of 10 characters or fewer, since parseNumber only accepts longer ones. The
     * match is exact against the trimmed stored number, and the argument itself is not trimmed. It
     * stops at the first match, so with duplicate serials each call confirms only one. The flag is
     * recomputed even when nothing matched; with 3 serials of which 2 are already confirmed, a
     * matching third call makes it true.
     */
    public boolean ConfirmSerial(String cNumber) {
        boolean lIsOkay = false;
        if (cNumber.isEmpty()) return lIsOkay;
        if (cNumber.length() <= 10) return lIsOkay;
        for (clsSerial oSer : aSerial) {
            if (oSer.cNumber.equals(cNumber)) {
                oSer.setLisconfirmed(true);
                lIsOkay = true;
                break;
            }
        }
        //Check for completed
        if (cSendapp.equals("P")) {
            setlIsPickupable();
        } else {
            setlIsDeliverable();
        }
        return lIsOkay;
    }

    /**
     * Same matching as ConfirmSerial, but also records how the serial was confirmed, for example
     * CONT_SER_MANUAL, which getFormat later prints as "-M-".
     */
    public boolean ConfirmSerial(String cNumber, int nTypeStatus) {
        boolean lIsOkay = false;
        if (cNumber.isEmpty()) return lIsOkay;
        if (cNumber.length() <= 10) return lIsOkay;
        for (clsSerial oSer : aSerial) {
            if (oSer.cNumber.equals(cNumber)) {
                oSer.setLisconfirmed(true);
                oSer.setnStatType(nTypeStatus);
                lIsOkay = true;
                break;
            }
        }
        //Check for completed
        if (cSendapp.equals("P")) {
            setlIsPickupable();
        } else {
            setlIsDeliverable();
        }
        return lIsOkay;
    }


    /**
     * Restores state written by getJson. It resets first, then reads keys in any order and skips
     * unknown ones, including Docctrl, Docver, Docuid and Userid, so cUid and cUserId are not
     * restored. An IOException is swallowed, leaving the fields read before the failure in place.
     */
    public void setJson(String pJsonPack) {
        resetData();
        StringReader pStrFile = new StringReader(pJsonPack);
        JsonReader oJson = new JsonReader(pStrFile);
        try {
            oJson.beginObject();
            while (oJson.hasNext()) {
                String cfldName = oJson.nextName();
                if (cfldName.equals("Sendapp")) {
                    cSendapp = oJson.nextString();
                } else if (cfldName.equals("Endate")) {
                    nEntDate = oJson.nextLong();
                } else if (cfldName.equals("Locno")) {
                    cLocNum = oJson.nextString();
                } else if (cfldName.equals("Ordernum")) {
                    cOrderNum = oJson.nextString();
                } else if (cfldName.equals("Add1")) {
                    cAdd1 = oJson.nextString();
                } else if (cfldName.equals("Add2")) {
                    cAdd2 = oJson.nextString();
                } else if (cfldName.equals("Add3")) {
                    cAdd3 = oJson.nextString();
                } else if (cfldName.equals("Add4")) {
                    cAdd4 = oJson.nextString();
                } else if (cfldName.equals("City")) {
                    cCity = oJson.nextString();
                } else if (cfldName.equals("Prov")) {
                    cProv = oJson.nextString();
                } else if (cfldName.equals("Post")) {
                    cPost = oJson.nextString();
                } else if (cfldName.equals("Entr")) {
                    cEntr = oJson.nextString();
                } else if (cfldName.equals("Medcnt")) {
                    nMedcnt = oJson.nextInt();
                } else if (cfldName.equals("Boxcnt")) {
                    nBoxcnt = oJson.nextInt();
                } else if (cfldName.equals("Lat")) {
                    nLat = oJson.nextDouble();
                } else if (cfldName.equals("Lon")) {
                    nLon = oJson.nextDouble();
                } else if (cfldName.equals("Cod")) {
                    nCod = oJson.nextDouble();
                } else if (cfldName.equals("Ispick")) {
                    lIsPickupable = oJson.nextBoolean();
                } else if (cfldName.equals("Isconf")) {
                    lIsConfirmed = oJson.nextBoolean();
                } else if (cfldName.equals("Cfstat")) {
                    nConStat = oJson.nextInt();
                } else if (cfldName.equals("Cfdate")) {
                    nConDate = oJson.nextLong();
                } else if (cfldName.equals("Cfdist")) {
                    // getJson writes Cfdist as a number; JsonReader.nextString returns a numeric
                    // token's text, which is then parsed back to a float.
                    nDist = Float.parseFloat(oJson.nextString());
                } else if (cfldName.equals("Cflon")) {
                    nConLon = oJson.nextDouble();
                } else if (cfldName.equals("Cflat")) {
                    nConLat = oJson.nextDouble();
                } else if (cfldName.equals("Isdelv")) {
                    lIsDeliverable = oJson.nextBoolean();
                } else if (cfldName.equals("Deaction")) {
                    nDelAction = oJson.nextInt();
                } else if (cfldName.equals("Denotify")) {
                    cDelNotify = oJson.nextString();
                } else if (cfldName.equals("Dedate")) {
                    nDelDate = oJson.nextLong();
                } else if (cfldName.equals("Dename")) {
                    cDelName = oJson.nextString();
                } else if (cfldName.equals("Decoll")) {
                    nCodColl = oJson.nextInt();
                } else if (cfldName.equals("Serial")) {
                    // Each element is parsed by clsSerial, and only entries whose number parses as
                    // type "02" are kept.
                    oJson.beginArray();
                    while (oJson.hasNext()) {
                        clsSerial clsSerial = new clsSerial();
                        clsSerial.setJson(oJson);
                        if (clsSerial.lisparsed) {
                            aSerial.add(clsSerial);
                        }
                    }
                    oJson.endArray();
                } else if (cfldName.equals("Design")) {
                    cDelSign = oJson.nextString();
                } else {
                    oJson.skipValue();
                }
            }
            oJson.endObject();

        } catch (IOException ex) {
        }
    }

    /**
     * Writes the full record in a fixed key order, opening with a control tag and format version
     * so readers can recognise it. Docuid stays empty until setcUid runs. An IOException is
     * swallowed, and whatever text was written so far is still returned.
     */
    public String getJson() {
        StringWriter oStrFile = new StringWriter();
        JsonWriter oJson = new JsonWriter(oStrFile);
        try {
            oJson.beginObject();
            oJson.name("Docctrl").value(CJSONTAG);
            oJson.name("Docver").value(NJSONVER);
            oJson.name("Docuid").value(cUid);

            oJson.name("Sendapp").value(cSendapp);
            oJson.name("Userid").value(cUserId);
            oJson.name("Endate").value(nEntDate);
            oJson.name("Locno").value(cLocNum);
            oJson.name("Ordernum").value(cOrderNum);
            oJson.name("Add1").value(cAdd1);
            oJson.name("Add2").value(cAdd2);
            oJson.name("Add3").value(cAdd3);
            oJson.name("Add4").value(cAdd4);
            oJson.name("City").value(cCity);
            oJson.name("Prov").value(cProv);
            oJson.name("Post").value(cPost);
            oJson.name("Entr").value(cEntr);
            oJson.name("Medcnt").value(nMedcnt);
            oJson.name("Boxcnt").value(nBoxcnt);
            oJson.name("Lat").value(nLat);
            oJson.name("Lon").value(nLon);
            oJson.name("Cod").value(nCod);
            // The Boolean fields are unboxed here; every assignment in this class gives them a
            // non-null value.
            oJson.name("Ispick").value(lIsPickupable.booleanValue());
            oJson.name("Isconf").value(lIsConfirmed.booleanValue());
            oJson.name("Cfstat").value(nConStat);
            oJson.name("Cfdate").value(nConDate);
            oJson.name("Cfdist").value(nDist);
            oJson.name("Cflon").value(nConLon);
            oJson.name("Cflat").value(nConLat);
            oJson.name("Isdelv").value(lIsDeliverable.booleanValue());
            oJson.name("Deaction").value(nDelAction);
            oJson.name("Denotify").value(cDelNotify);
            oJson.name("Dedate").value(nDelDate);
            oJson.name("Dename").value(cDelName);
            oJson.name("Decoll").value(nCodColl);
            // The serial array is written in place, with each clsSerial adding its own object into
            // this open writer.
            oJson.name("Serial");
            oJson.beginArray();
            for (clsSerial oSer : aSerial) {
                oSer.getJson(oJson);
            }
            oJson.endArray();
            oJson.name("Design").value(cDelSign);
            oJson.endObject();

        } catch (IOException ex) {
        }
        if (lWorkCopy) {
            Log.d(LOG_TAG, oStrFile.toString());
        }
        return oStrFile.toString();
    }

    /**
     * Switches units above 1000 m: 2500 gives "Dist:" followed by 2.50 padded to width 14 and
     * "Kilometers", while exactly 1000 stays in meters.
     */
    public String getFormatDistance() {
        String cRet = "";
        if (nDist > 1000) {
            cRet = String.format("Dist: %1$14.2f Kilometers", nDist / 1000);
        } else {
            cRet = String.format("Dist: %1$14.2f meters", nDist);
        }
        return cRet;
    }


    /**
     * Clears the parsed and confirmation data but leaves cSendapp, cUserId, caction, cDelimiter,
     * nDelAction, cDelNotify and lWorkCopy unchanged, so those carry over from one scan to the
     * next. oLocation.reset zeroes the target coordinates.
     */
    public void resetData() {
        oLocation.reset();
        cparseerror = "Not A Valid Northwind QR Delivery Code";
        cRawData = "";
        nEntDate = 0L;
        nConDate = 0L;
        nDelDate = 0L;
        cLocNum = "";
        cOrderNum = "";
        cAdd1 = "";
        cAdd2 = "";
        cAdd3 = "";
        cAdd4 = "";
        cCity = "";
        cProv = "";
        cPost = "";
        cEntr = "";
        nMedcnt = 0;
        nBoxcnt = 0;
        nLat = 0.0;
        nLon = 0.0;
        nCod = 0.0;
        nDist = 0f;
        nConLat = 0.0;
        nConLon = 0.0;
        lIsPickupable = false;
        lIsDeliverable = false;
        lIsConfirmed = false;
        nConStat = 0;
        cDelName = "";
        cDelSign = "";
        nCodColl = CONT_COD_NR;
        aSerial.clear();
        cUid = "";

    }

    /**
     * Collects every failure rather than stopping at the first one. For example, a delivery with 3
     * boxes, 2 serials and no address gets both the address and the box-count messages. For a
     * pickup action the box checks are skipped. A work copy returns true before any check.
     */
    private Boolean verifyParse() {
        cparseerror = "";
        if (lWorkCopy) {
            return true;
        }

        //Test for Read Error
        if (cSendapp.equals("X")) {
            cparseerror = cparseerror.concat("Read Error\n");
        }
        if (cOrderNum.isEmpty()) {
            cparseerror = cparseerror.concat("Order Number Cannot be blank\n");
        }
        if (cAdd1.isEmpty() && cAdd2.isEmpty() && cAdd3.isEmpty() && cAdd4.isEmpty()) {
            cparseerror = cparseerror.concat("Address 1 Cannot be blank\n");
        }
        if (!(caction.equals(ACT_HOMEPICKUP))) {
            if (nBoxcnt.equals(0)) {
                cparseerror = cparseerror.concat("No Boxes To Deliver\n");
            }
            // aSerial.size() is autoboxed, so this compares values: nBoxcnt 3 against 2 kept
            // serials fails.
            if (!(nBoxcnt.equals(aSerial.size()))) {
                cparseerror = cparseerror.concat("Box Count Not Equal To Serial Numbers\n");
            }

        }
        return cparseerror.isEmpty();
    }


    /**
     * Resets before storing the text, so serials from an earlier scan do not accumulate; empty
     * input leaves the error message at its generic value.
     */
    public Boolean parseRawData(String cJson) {
        resetData();
        if (cJson.isEmpty()) {
            return false;
        }
        if (lWorkCopy) {
            Log.d(LOG_TAG, cJson);
        }

        cRawData = cJson;
        return parseRawData();
    }

    /**
     * Maps split pieces by position: location, order, four address lines, city, province, postal
     * code, entry code, med count, box count, serial list, latitude, longitude and COD. Pieces
     * beyond the 16th are ignored. split drops trailing empty pieces, so trailing blank fields
     * keep their reset values. A non-numeric count or coordinate throws NumberFormatException to
     * the caller. This overload does not reset, so serials append to any already held.
     */
    public Boolean parseRawData() {
        if (cRawData.isEmpty()) {
            return false;
        }

        String[] cwork = cRawData.split(cDelimiter);
        Integer i = 0;
        for (String r : cwork) {
            switch (i) {
                case 0:
                    cLocNum = r;
                    break;
                case 1:
                    cOrderNum = r;
                    break;
                case 2:
                    cAdd1 = r;
                    break;
                case 3:
                    cAdd2 = r;
                    break;
                case 4:
                    cAdd3 = r;
                    break;
                case 5:
                    cAdd4 = r;
                    break;
                case 6:
                    cCity = r;
                    break;
                case 7:
                    cProv = r;
                    break;
                case 8:
                    cPost = r;
                    break;
                case 9:
                    cEntr = r;
                    break;
                case 10:
                    nMedcnt = Integer.valueOf(r);
                    break;
                case 11:
                    nBoxcnt = Integer.valueOf(r);
                    break;
                case 12:
                    parseSerial(r);
                    break;
                case 13:
                    nLat = Double.valueOf(r);
                    break;
                case 14:
                    nLon = Double.valueOf(r);
                    break;
                case 15:
                    nCod = Double.valueOf(r);
                    break;

            }
            //end switch
            i++;
        }

        //assign entry date
        nEntDate = System.currentTimeMillis();

        // The target Location is filled only for data that passed validation.
        if (verifyParse()) {
            setoLocation();
            return true;
        } else {
            return false;
        }

    }

    /**
     * Splits on semicolons and skips empty pieces, so "A;;B" yields two candidates; each is kept
     * only if clsSerial parses it as type "02".
     */
    private void parseSerial(String cwork) {
        if (cwork.isEmpty()) return;
        String[] aSer = cwork.split("[;]");
        for (String c : aSer) {
            if (!c.isEmpty()) {
                clsSerial oSer = new clsSerial(c);
                if (oSer.getlisparsed()) {
                    aSerial.add(oSer);
                }
            }
        }
    }


    //this is the local getters and setters

    public Location getoLocation() {
        return oLocation;
    }

    public String getcRawData() {
        return cRawData;
    }

    public String getcDelName() {
        return cDelName;
    }

    public String getcUserId() {
        return cUserId;
    }

    public String getcparseerror() {
        return cparseerror;
    }

    public Float getnDist() {
        return nDist;
    }

    public Integer getnBoxcnt() {
        return nBoxcnt;
    }

    public Double getnCod() {
        return nCod;
    }

    public Integer getnCodColl() {
        return nCodColl;
    }

    public Integer getnMedcnt() {
        return nMedcnt;
    }

    public Integer getnConStat() {
        return nConStat;
    }

    public Boolean getlIsDeliverable() {
        return lIsDeliverable;
    }

    public Boolean getlIsPickupable() {
        return lIsPickupable;
    }

    public Boolean getlIsConfirmed() {
        return lIsConfirmed;
    }

    public int getnDelAction() {
        return nDelAction;
    }

    public String getcAdd1() {
        return cAdd1;
    }

    public String getcOrderNum() {
        return cOrderNum;
    }

    public String getcLocNum() {
        return cLocNum;
    }

    public String getcEntr() {
        return cEntr;
    }

    /**
     * One line per serial, in scan order, each produced by clsSerial.getFormat and ending in a
     * newline.
     */
    public String getFormataSerial() {
        StringBuilder oRet = new StringBuilder("");
        for (clsSerial o : aSerial) {
            oRet.append(o.getFormat());
        }
        return oRet.toString();
    }

    /**
     * Blank address lines are skipped, and each kept line ends in a newline.
     */
    public String getFormatAdrs() {
        StringBuilder sRet = new StringBuilder("");
        if ((!cAdd1.isEmpty())) {
            sRet.append(cAdd1);
            sRet.append("\n");
        }
        if ((!cAdd2.isEmpty())) {
            sRet.append(cAdd2);
            sRet.append("\n");
        }
        if ((!cAdd3.isEmpty())) {
            sRet.append(cAdd3);
            sRet.append("\n");
        }
        if ((!cAdd4.isEmpty())) {
            sRet.append(cAdd4);
            sRet.append("\n");
        }
        return sRet.toString();
    }


    public String getFormatInfo() {
        return getFormatInfo(false);
    }

    /**
     * Builds the on-screen summary. A pickup stops after the entry code. A delivery adds the piece
     * counts, then the serial lines and raw coordinates when lOptions is true, then the COD amount
     * with two decimals.
     */
    public String getFormatInfo(Boolean lOptions) {
        StringBuilder cRet = new StringBuilder("");
        cRet.append("Location: ");
        cRet.append(cLocNum);
        cRet.append("\n");
        cRet.append("Order: ");
        cRet.append(cSendapp);
        cRet.append("-");
        cRet.append(cOrderNum);
        cRet.append("\n\n");
        if (caction.equals(ACT_HOMEPICKUP)) {
            cRet.append("Pickup Address\n");
        } else {
            cRet.append("Delivery Address\n");
        }
        cRet.append(getFormatAdrs());
        if ((!cCity.isEmpty())) {
            cRet.append(cCity);
            cRet.append(",");
        }
        if ((!cProv.isEmpty())) {
            cRet.append(cProv);
            cRet.append(" ");
        }
        if ((!cPost.isEmpty())) {
            cRet.append(cPost);
        }
        cRet.append("\n\n");

        if ((!cEntr.isEmpty())) {
            cRet.append("Entry Code: ");
            cRet.append(cEntr);
            cRet.append("\n");
        }

        if (caction.equals(ACT_HOMEPICKUP)) {
            return cRet.toString();
        }

        cRet.append("Med Pieces: ");
        cRet.append(nMedcnt);
        cRet.append("   Total Pieces: ");
        cRet.append(nBoxcnt);
        cRet.append("\n");

        if (lOptions) {
            cRet.append(getFormataSerial());
            cRet.append("Lat: ");
            cRet.append(nLat);
            cRet.append("\n");
            cRet.append("Long: ");
            cRet.append(nLon);
            cRet.append("\n");
        }

        cRet.append(String.format("COD: %1$5.2f\n", nCod));
        return cRet.toString();
    }

    public void setcSendapp(String cSendapp) {
        this.cSendapp = cSendapp;
    }

    public void setcaction(String caction) {
        this.caction = caction;
    }

    public void setnConDate() {
        nConDate = System.currentTimeMillis();
    }

    public void setnConDate(Long nConDate) {
        this.nConDate = nConDate;
    }

    /**
     * An exact 0 in either coordinate counts as missing, leaving the reset Location in place.
     */
    private void setoLocation() {
        if (nLat == 0) return;
        if (nLon == 0) return;
        oLocation.setLatitude(nLat);
        oLocation.setLongitude(nLon);
    }

    /**
     * A null fix leaves the distance at 0, clears the confirmation and keeps the previous fix
     * coordinates. Otherwise distanceTo gives meters, and a fix 80 m away stores 80 and sets
     * lIsConfirmed.
     */
    public void setnDist(Location oComp) {
        nDist = 0f;
        lIsConfirmed = false;
        if (oComp == null) return;
        nDist = oLocation.distanceTo(oComp);
        nConLat = 0.0;
        nConLon = 0.0;
        nConLon = oComp.getLongitude();
        nConLat = oComp.getLatitude();
        if (nDist <= MAX_DEL_METERS) {
            lIsConfirmed = true;
        }
    }

    /**
     * True only when every serial is confirmed; with an empty list the loop never returns early,
     * so the flag becomes true.
     */
    public void setlIsPickupable() {
        lIsPickupable = false;
        for (clsSerial oSer : aSerial) {
            if (!oSer.getlisconfirmed()) return;
        }
        lIsPickupable = true;
    }

    /**
     * Same rule as setlIsPickupable, applied to the delivery flag.
     */
    public void setlIsDeliverable() {
        lIsDeliverable = false;
        for (clsSerial oSer : aSerial) {
            if (!oSer.getlisconfirmed()) return;
        }
        lIsDeliverable = true;
    }

    /**
     * Changes are ignored when the order has no COD amount.
     */
    public void setnCodColl(int nCodColl) {
        if (nCod == 0) return;
        this.nCodColl = nCodColl;
    }

    public void setcUserId(String cUserId) {
        this.cUserId = cUserId;
    }

    public void setlWorkCopy(Boolean lWorkCopy) {
        this.lWorkCopy = lWorkCopy;
    }

    public void setcDelSign(String cDelSign) {
        this.cDelSign = cDelSign;
    }

    /**
     * Recording a receiver name also stamps the delivery time.
     */
    public void setcDelName(String cDelName) {
        this.cDelName = cDelName;
        nDelDate = System.currentTimeMillis();
    }

    public void setnBoxcnt(int nBoxcnt) {
        this.nBoxcnt = nBoxcnt;
    }

    public void setnConStat(int nConStat) {
        this.nConStat = nConStat;
    }

    public void setnDelAction(int nDelAction) {
        this.nDelAction = nDelAction;
    }

    /**
     * Recording a notification also stamps the delivery time, overwriting any earlier stamp from
     * setcDelName.
     */
    public void setcDelNotify(String cDelNotify) {
        this.cDelNotify = cDelNotify;
        nDelDate = System.currentTimeMillis();
    }

    /**
     * A new random identifier on each call; getJson writes it as Docuid.
     */
    public void setcUid() {
        this.cUid = UUID.randomUUID().toString();
    }

    /**
     * One package barcode, split into fixed-width parts; it is an inner class so it can use the
     * outer CONT_SER_* constants.
     */
    private class clsSerial {
        private static final String LOG_TAG = "CLS_SERIAL";
        private static final String CCOMMENT = "Will Control Serial Numbers";
        private static final String CVERSION = "1.0";
        private static final String CVERDATE = "August 7, 2018";

        /**
         * Public because the outer ConfirmSerial compares it directly.
         */
        public String cNumber;
        private String cBcVersion;
        private String cEvent;
        private String cOrder;
        private String cTimeStamp;
        private String cCopy;
        private String cType;
        private int nStatType;
        private boolean lisparsed;
        private boolean lisconfirmed;
        private long nconfdate;

        clsSerial() {
            this("");
        }

        /**
         * Trims and parses the number; an empty input leaves the entry unparsed, so callers drop
         * it.
         */
        clsSerial(String cSerial) {
            resetData();
            if (cSerial.isEmpty()) return;
            cNumber = cSerial.trim();
            parseNumber();
        }

        /**
         * Writes into a writer owned by the caller, who must already have the serial array open.
         */
        private void getJson(JsonWriter oJson) throws IOException {
            oJson.beginObject();
            oJson.name("Sstat").value(nStatType);
            oJson.name("Snum").value(cNumber);
            oJson.name("Sconf").value(lisconfirmed);
            oJson.name("Sdate").value(nconfdate);
            oJson.endObject();
        }

        /**
         * Self-contained variant that produces a single serial object as its own compact JSON
         * string.
         */
        private String getJson() throws IOException {
            StringWriter oStrFile = new StringWriter();
            JsonWriter oJson = new JsonWriter(oStrFile);
            oJson.setIndent("");

            oJson.beginObject();
            oJson.name("Sstat").value(nStatType);
            oJson.name("Snum").value(cNumber);
            oJson.name("Sconf").value(lisconfirmed);
            oJson.name("Sdate").value(nconfdate);
            oJson.endObject();
            return oStrFile.toString();

        }

        /**
         * Reads the serial fields from the caller's reader, positioned at an array element, then
         * re-derives the barcode parts so lisparsed reflects the stored number.
         */
        public void setJson(JsonReader pJson) throws IOException {
            pJson.beginObject();
            while (pJson.hasNext()) {
                String cfldName = pJson.nextName();
                if (cfldName.equals("Sstat")) {
                    nStatType = pJson.nextInt();
                } else if (cfldName.equals("Snum")) {
                    cNumber = pJson.nextString();
                } else if (cfldName.equals("Sconf")) {
                    lisconfirmed = pJson.nextBoolean();
                } else if (cfldName.equals("Sdate")) {
                    nconfdate = pJson.nextLong();
                } else {
                    break;
                }
            }
            pJson.endObject();
            parseNumber();
        }


        /**
         * String variant that skips unknown keys and then parses the stored number.
         */
        public void setJson(String cjson) throws IOException {
            StringReader pStrFile = new StringReader(cjson);
            JsonReader pJson = new JsonReader(pStrFile);
            pJson.beginObject();
            while (pJson.hasNext()) {
                String cfldName = pJson.nextName();
                if (cfldName.equals("Sstat")) {
                    nStatType = pJson.nextInt();
                } else if (cfldName.equals("Snum")) {
                    cNumber = pJson.nextString();
                } else if (cfldName.equals("Sconf")) {
                    lisconfirmed = pJson.nextBoolean();
                } else if (cfldName.equals("Sdate")) {
                    nconfdate = pJson.nextLong();
                } else {
                    pJson.skipValue();
                }
            }
            pJson.endObject();
            parseNumber();
        }

        /**
         * Needs more than 10 characters. The layout is 1 version character, then 2 each for event,
         * type, copy and time, and the order takes the rest. For "10102030405678" that gives
         * version "1", event "01", type "02", copy "03", time "04" and order "05678", which is
         * accepted because the type is "02". lisparsed is set here but only cleared by resetData.
         */
        private void parseNumber() {
            if (cNumber.isEmpty()) return;

            if (cNumber.length() > 10) {
                cBcVersion = cNumber.substring(0, 1);
                cEvent = cNumber.substring(1, 3);
                cType = cNumber.substring(3, 5);
                cCopy = cNumber.substring(5, 7);
                cTimeStamp = cNumber.substring(7, 9);
                cOrder = cNumber.substring(9);
                if (cType.equals("02")) {
                    lisparsed = true;
                }
            }
        }

        private void resetData() {
            cNumber = "";
            cBcVersion = "";
            cEvent = "";
            cType = "";
            cCopy = "";
            cTimeStamp = "";
            cOrder = "";
            nStatType = 0;
            lisconfirmed = false;
            lisparsed = false;
            nconfdate = 0L;
        }

        /**
         * Produces time.order.copy, for example "04.05678.03". For a confirmed serial it adds the
         * type marker and the confirmation time as HH:mm in the device's default time zone, such
         * as "-M-14:30".
         */
        public String getFormat() {
            StringBuilder wRet = new StringBuilder("");
            wRet.append(cTimeStamp);
            wRet.append(".");
            wRet.append(cOrder);
            wRet.append(".");
            wRet.append(cCopy);
            if (lisconfirmed) {
                if (nStatType == CONT_SER_LINNER) {
                    wRet.append("-L-");
                } else if (nStatType == CONT_SER_MANUAL) {
                    wRet.append("-M-");
                } else if (nStatType == CONT_SER_AUTO) {
                    wRet.append("-A-");
                } else {
                    wRet.append("-S-");
                }
                SimpleDateFormat sFormat = new SimpleDateFormat("HH:mm");
                wRet.append(sFormat.format(new Date(nconfdate)));
            }
            wRet.append("\n");
            return wRet.toString();
        }


        public String getcBcVersion() {
            return cBcVersion;
        }


        public String getcEvent() {
            return cEvent;
        }

        public String getcOrder() {
            return cOrder;
        }

        public String getcTimeStamp() {
            return cTimeStamp;
        }

        public String getcCopy() {
            return cCopy;
        }

        public String getcType() {
            return cType;
        }

        public int getnStatType() {
            return nStatType;
        }

        public boolean getlisparsed() {
            return lisparsed;
        }

        public boolean getlisconfirmed() {
            return lisconfirmed;
        }

        /**
         * Ignores empty input; otherwise it trims and re-parses, which can set lisparsed but never
         * clears it.
         */
        public void setcNumber(String cNumber) {
            if (cNumber.isEmpty()) return;
            this.cNumber = cNumber.trim();
            parseNumber();
        }

        public void setnStatType(int nStatType) {
            this.nStatType = nStatType;
        }

        /**
         * The timestamp is refreshed on every call, including one that sets the flag back to
         * false.
         */
        public void setLisconfirmed(boolean lisconfirmed) {
            this.lisconfirmed = lisconfirmed;
            nconfdate = System.currentTimeMillis();
        }

    }
}
