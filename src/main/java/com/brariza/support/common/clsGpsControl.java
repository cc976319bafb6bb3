/*
 * Holds one GPS fix with its user, location and order, decides when it is due to be sent, and
 * writes it as JSON. Callers call setcOrdernum first, since it clears all fix data, then fill the
 * other fields and ask postdata whether to send. If postdata says yes, getJson gives the body.
 * nlastSend keeps the time of the last accepted send, and the interval from setnpollInt is
 * measured from it.
 */
package com.brariza.support.common;

import android.util.JsonWriter;
import android.util.Log;

import java.io.IOException;
import java.io.StringWriter;
import java.util.UUID;

public class clsGpsControl {
    private final static String LOG_TAG = "CLS_GPSCONTROL";
    private final static String CJSONTAG = "GPSDATA";
    private final static int    NJSONVER = 2;

    private final static String CCOMMENT = "Controls GPS Data";
    private final static String CVERSION = "1.1";
    private final static String CVERDATE = "September 26, 2018";

    private boolean lWorkCopy = false;

    /**
     * -1 means never post; only setnpollInt changes it.
     */
    private Long npollInt = -1L;
    private Long nlastSend = 0L;
    private Long nPolldate = 0L;

    /**
     * This default marks an unset user, and postdata refuses to post while it stands.
     */
    private String cUserid = "CALEADRIV";
    private String cLocnum = "";
    private String cOrdernum = "";
    private double nLon = 0.0;
    private double nLat = 0.0;
    private float  nSpeed = 0.0f;
    private double nAlt = 0.0;
    private float  nBear = 0.0f;
    private String cType = "UN";
    private String cUid = "";

    public clsGpsControl() {}

    public void resetData(){
        nPolldate = 0L;
        cLocnum   = "";
        cOrdernum = "";
        nLon      = 0.0;
        nLat      = 0.0;
        nSpeed    = 0.0f;
        nAlt      = 0.0;
        nBear     = 0.0f;
        cType     = "UN";
        nlastSend = 0L;
        cUid      = "";
    }

//    Checks For Interval
    public boolean postdata() {
        if (npollInt == -1L){
            if (lWorkCopy) Log.d(LOG_TAG, "Interval is never");
            return false;
        }
        if ("CALEADRIV".equals(cUserid)) {
            if (lWorkCopy) Log.d(LOG_TAG, "User Id Invalid");
            return false;
        }
        // A zero nlastSend passes at once; with a 30000 ms interval and a last send at 1000000, a
        // poll at 1020000 is refused and one at 1030000 accepted.
        if (nlastSend != 0L && nPolldate < nlastSend + npollInt) {
                return false;
        }else{
                // The next window counts from the device clock at acceptance, not from nPolldate.
                nlastSend = System.currentTimeMillis();
                return true;
        }
    }

    public boolean postdata(boolean lManual){
        // Forcing only clears the last send time, so an interval of never or the default user
        // still blocks.
        if (lManual){nlastSend = 0L;} // Forces
        return postdata(); // Force or On Interval Matches Standard
    }

    public void setlWorkCopy(Boolean lValue) {
    this.lWorkCopy = lValue;
    }

    /**
     * Takes seconds as text, so "30" becomes 30000 ms; any other value, "0" or "45" included,
     * turns posting off.
     */
    public void setnpollInt(String npollInt) {
//       Set The Interval in Milliseconds
    if (npollInt.equals("10")){this.npollInt = 10000L; return;}
    if (npollInt.equals("30")){this.npollInt = 30000L; return;}
    if (npollInt.equals("60")){this.npollInt = 60000L; return;}
    if (npollInt.equals("300")){this.npollInt = 300000L; return;}
    if (npollInt.equals("600")){this.npollInt = 600000L; return;}
        this.npollInt = -1L;
    }

    public void setcUserid(String cUserid) {
        this.cUserid = cUserid;
    }

    public void setcLocnum(String cLocnum) {
        this.cLocnum = cLocnum;
    }

    public void setcOrdernum(String cOrdernum) {
        // Set the order before the other fix fields, or they are wiped; clearing nlastSend also
        // lets the next postdata pass the interval test.
        resetData();
        this.cOrdernum = cOrdernum;
    }

    public void setnPolldate(Long nPolldate) {
        this.nPolldate = nPolldate;
    }

    public void setnLon(Double nLon) {
        this.nLon = nLon;
    }

    public void setnLat(Double nLat) {
        this.nLat = nLat;
    }

    public void setnSpeed(Float nSpeed,boolean lHasSpeed) {
        if (lHasSpeed) {
            this.nSpeed = nSpeed;
        }else{
            this.nSpeed = 0.0f;
        }
    }

    public void setnBear(Float nBear, boolean lHasBear) {
        if (lHasBear) {
            this.nBear = nBear;
        }else {
            this.nBear = 0.0f;
        }
    }

    public void setnAlt(Double nAlt,boolean lHasAlt) {
        if (lHasAlt){
            this.nAlt = nAlt;
        }else{
            this.nAlt = 0.0;
        }
    }

    public void setcType(String cType) {
        if (cType == null || cType.isEmpty()){
            this.cType = "UN";
        }else {
            this.cType = cType;
        }
    }

    public void setcUid() {
        // Gives a new random id on each call; resetData clears it to "", which getJson then writes
        // as it is.
        this.cUid = UUID.randomUUID().toString();
    }

    //    Write the current GPS data as JSON
    public String getJson(){
        StringWriter strWrite = new StringWriter();
        JsonWriter   jsWrite = new JsonWriter(strWrite);
        try {
            jsWrite.beginObject();
            jsWrite.name("Docctrl").value(CJSONTAG);
            jsWrite.name("Docver").value(NJSONVER);
            jsWrite.name("Docuid").value(cUid);
            jsWrite.name("Userid").value(cUserid);
            jsWrite.name("Locnum").value(cLocnum);
            jsWrite.name("Ordernum").value(cOrdernum);
            jsWrite.name("Polldate").value(nPolldate);
            jsWrite.name("Lon").value(nLon);
            jsWrite.name("Lat").value(nLat);
            jsWrite.name("Bear").value(nBear);
            jsWrite.name("Speed").value(nSpeed);
            jsWrite.name("Alt").value(nAlt);
            jsWrite.name("Type").value(cType);
            jsWrite.endObject();
        }catch (IOException e){}
        if (lWorkCopy) Log.d(LOG_TAG, strWrite.toString());
        return(strWrite.toString());
    }

}
