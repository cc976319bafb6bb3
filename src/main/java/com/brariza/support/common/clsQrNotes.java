/*
 * Holds a note attached to a scanned QR code and converts it to and from JSON. parseJson reads the
 * small document carried by the code and stamps the entry time, and setJson reloads a full record
 * written earlier by getJson. getJson writes every field along with document control fields. Both
 * readers start with resetData, so keys missing from the input keep their defaults; user, notes,
 * email choice and id are set through setters between reading and writing.
 */
package com.brariza.support.common;

import android.util.JsonReader;
import android.util.JsonWriter;
import android.util.Log;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.UUID;

public class clsQrNotes {

    private final static String LOG_TAG = "CLS_QRNOTE";
    private final static String CJSONTAG = "QRNOTE";
    private final static int    NJSONVER = 2;

    private final static String CCOMMENT = "QR Code - Note Document";
    private final static String CVERSION = "1.1";
    private final static String CVERDATE = "September 28, 2018";

    private final static int CONT_EMAIL_STOREONLY = 0;
    private final static int CONT_EMAIL_INTERNAL  = 1;
    private final static int CONT_EMAIL_CALEA     = 2;
    private final static int CONT_EMAIL_ALL       = 3;

    private boolean lWorkCopy = false;

    /**
     * Entry time in milliseconds, stamped by parseJson and restored from "Endate" by setJson.
     */
    private Long nEntDate = 0L;

    private String cUserId = "";
    private  String cLocNum = "";
    private  String cOrderNum = "";
    private  String cAdd1 = "";
    private Double nCod = 0.0;
    private String cNotes = "";
    private int nSendEmail = 0;
    private String cUid = "";
    /**
     * resetData leaves this alone, so a value survives later resets; of the readers only parseJson
     * replaces it, from "Sendapp".
     */
    private String cSendapp = "";

    public clsQrNotes() {
    }

//    Set up from JSON
    public void clsQrNotes(String cContJSon) {
        this.resetData();
//        Nothing to parse if empty
        if (cContJSon.isEmpty()) return ;
        this.parseJson(cContJSon);
    }

//  Parse Json, separate from set
    public void parseJson(String cJson) {
        this.resetData();

        // The time is stamped before reading, so even a document that fails to parse gets the
        // current time.
        nEntDate = System.currentTimeMillis();
        StringReader meReaderStr = new StringReader(cJson);
        JsonReader jsMain = new JsonReader(meReaderStr);

        try {
            jsMain.beginObject();
            while (jsMain.hasNext()) {
                String name = jsMain.nextName();
                // Only location, order, address, COD amount and sending app are taken from a
                // scanned code; every other key, notes and email choice included, is skipped.
                if (name.equals("Locno")) {
                    cLocNum = jsMain.nextString();
                } else {
                    if (name.equals("Ordernum")) {
                        cOrderNum = jsMain.nextString();
                    } else {
                        if (name.equals("Add1")) {
                            cAdd1 = jsMain.nextString();
                        } else {
                            if (name.equals("Cod")) {
                                nCod = jsMain.nextDouble();
                            } else {
                                if (name.equals("Sendapp")) {
                                    cSendapp = jsMain.nextString();
                                } else {
                                    jsMain.skipValue(); // Unused Entries
                                }
                            }
                        }
                    }
                }
            }
            // A read or format error at any step jumps to the empty handler, which keeps the
            // fields read before it and the defaults for the rest.
            jsMain.endObject();
        } catch (IOException ex) {
        }
    }

//  Update json from string
    public void setJson(String cJson) {
        resetData();

        StringReader meReaderStr = new StringReader(cJson);
        JsonReader jsMain = new JsonReader(meReaderStr);

        try {
            jsMain.beginObject();
            while (jsMain.hasNext()) {
                String name = jsMain.nextName();
                // Reads the keys getJson writes except "Sendapp" and "Userid", which are skipped,
                // so cSendapp keeps its earlier value and the user stays at the reset placeholder.
                if (name.equals("Endate")) {
                    nEntDate = jsMain.nextLong();
                } else {
                    if (name.equals("Locno")) {
                        cLocNum = jsMain.nextString();
                    } else {
                        if (name.equals("Ordernum")) {
                            cOrderNum = jsMain.nextString();
                        } else {
                            if (name.equals("Add1")) {
                                cAdd1 = jsMain.nextString();
                            } else {
                                if (name.equals("Notes")) {
                                    cNotes = jsMain.nextString();
                                } else {
                                    if (name.equals("Sendemail")) {
                                        nSendEmail = jsMain.nextInt();
                                    }else {
                                        if (name.equals("Cod")) {
                                            nCod = jsMain.nextDouble();
                                        }else{
                                            jsMain.skipValue(); // Unused Entries
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            jsMain.endObject();
        } catch (IOException ex) {

        }
    }

    //  Write JSON From the Current Record
    public String getJson(){
        StringWriter strWrite = new StringWriter();
        JsonWriter   jsWrite = new JsonWriter(strWrite);
        // The readers look for these same spellings, "Locno" and "Endate" included, so a rename on
        // one side breaks the round trip.
        String JSON_OBJ_DOCCTRL = "Docctrl";
        String JSON_OBJ_DOCVER = "Docver";
        String JSON_OBJ_DOCUID = "Docuid";
        String JSON_OBJ_SENDAPP = "Sendapp";
        String JSON_OBJ_USERID = "Userid";
        String JSON_OBJ_ENTDATE = "Endate";
        String JSON_OBJ_LOCNUM = "Locno";
        String JSON_OBJ_ORDERNUM = "Ordernum";
        String JSON_OBJ_ADD1 = "Add1";
        String JSON_OBJ_COD = "Cod";
        String JSON_OBJ_NOTES = "Notes";
        String JSON_OBJ_SENDEMAIL = "Sendemail";

        try {
            jsWrite.beginObject();
            jsWrite.name(JSON_OBJ_DOCCTRL).value(CJSONTAG);
            jsWrite.name(JSON_OBJ_DOCVER).value(NJSONVER);
            // Stays empty unless setcUid is called after the last reset.
            jsWrite.name(JSON_OBJ_DOCUID).value(cUid);
            jsWrite.name(JSON_OBJ_SENDAPP).value(cSendapp);
            jsWrite.name(JSON_OBJ_USERID).value(cUserId);
            jsWrite.name(JSON_OBJ_ENTDATE).value(nEntDate);
            jsWrite.name(JSON_OBJ_LOCNUM).value(cLocNum);
            jsWrite.name(JSON_OBJ_ORDERNUM).value(cOrderNum);
            jsWrite.name(JSON_OBJ_ADD1).value(cAdd1);
            jsWrite.name(JSON_OBJ_COD).value(nCod);
            jsWrite.name(JSON_OBJ_NOTES).value(cNotes);
            jsWrite.name(JSON_OBJ_SENDEMAIL).value(nSendEmail);
            jsWrite.endObject();
        }catch (IOException e){}
        if (lWorkCopy) Log.d(LOG_TAG, strWrite.toString());
        return(strWrite.toString());
    }

    public void resetData(){
        // Every reset puts the user back to this placeholder, so setcUserId must come after
        // parseJson or setJson.
        cUserId = "CALEADRIV";
        nEntDate = 0L;
        cLocNum = "";
        cOrderNum = "";
        cAdd1 = "";
        nCod = 0.0;
        cNotes = "";
        nSendEmail = 0;
        cUid = "";
    }

    public Double getnCod() {
        return nCod;
    }

    public Integer getnSendEmail() {
        return nSendEmail;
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

    public String getcNotes() {
        return cNotes;
    }

    public void setcUserId(String cUserId) {
        this.cUserId = cUserId;
    }

    public void setcNotes(String cNotes) {
        this.cNotes = cNotes;
    }

    public void setnSendEmail(int nSendEmail) {
        this.nSendEmail = nSendEmail;
    }

    public void setlWorkCopy(Boolean lValue) {this.lWorkCopy = lValue; }

    /**
     * Each call makes a new random id, so call it once per document, after any read and before
     * getJson.
     */
    public void setcUid() {this.cUid = UUID.randomUUID().toString();}

    public void setcSendapp(String cSendapp) {
        this.cSendapp = cSendapp;
    }
}
