/*
 * Confirms delivery of a depot order: the order JSON from the "DEPOTINFO" extra is loaded into a
 * clsQrParse object, marked as a depot order, and its location, order number, address, box count
 * and serials are shown read-only. The only input is the two buttons; save runs validate, which
 * resolves to ActAsync's version since this class defines none, then posts the object's JSON with
 * the stored user id to "postinfo.php" through HttpAsyncTask. act_response maps the reply to a
 * result code, postFail re-enables saving, and abandon closes with a "start new order" result.
 */
package com.brariza.support.scanqr;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.JsonReader;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.brariza.support.baseclass.ActAsync;
import com.brariza.support.common.clsQrParse;

import java.io.IOException;
import java.io.StringReader;

public class activity_depot extends ActAsync implements View.OnClickListener {
    private static final String LOG_TAG = "ACT_DEPOT";
    public static final String DELV_CLASS = "DEPOTINFO";
    public static final String CMD_ACTION = "CMDACTION";
    private static final String CVERSION = "1.1";
    private static final String CVERDATE = "September 26, 2018";
    private static final String CCOMMENT = "Deliver A Depot Order";
    private static final String POST_URL = "postinfo.php";

    private clsQrParse oQcInfo = new clsQrParse();
    TextView oTxtSerial;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_depot);

        // Only an app_devtype of "DEBUG" in any case sets lWorkCopy, passed on before the JSON is
        // loaded.
        if (this.getString(R.string.app_devtype).toUpperCase().equals("DEBUG")){lWorkCopy = true;}
        oQcInfo.setlWorkCopy( lWorkCopy );
        oTxtSerial = findViewById(R.id.txtSerial);

        String jsonPayload = this.getIntent().getStringExtra(DELV_CLASS);
        oQcInfo.setJson(jsonPayload);  //load object from json string
        // The depot marking is applied right after loading, so the JSON posted later carries it.
        oQcInfo.setAsDepot();        //set order as depot
        oQcInfo.setcUid();
        //set vars
        ((TextView) findViewById(R.id.txtContent)).setText("Location: " +
                oQcInfo.getcLocNum() + " Order: " +
                oQcInfo.getcOrderNum() + "\n\nAddress: \n" +
                oQcInfo.getFormatAdrs() + "\nBoxes: " + oQcInfo.getnBoxcnt() + "\n");
        // Serials get their own view; the summary above reads, for example, "Location: 7 Order:
        // 123", a blank line, "Address:" with the formatted address, then "Boxes: 4".
        oTxtSerial.setText(oQcInfo.getFormataSerial());

        findViewById(R.id.cmdsave).setEnabled(true);
        findViewById(R.id.cmdsave).setOnClickListener(this);
        findViewById(R.id.cmdabandon).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.cmdsave) {
            // This class has no validate of its own, so ActAsync's implementation decides whether
            // the post goes ahead.
            if (!validate()){return;}
            // Disabling save stops a double post; postFail re-enables it.
            view.setEnabled(false);

            //get shared data - userid
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
            // A missing "user_id" preference falls back to the app_userid string resource.
            String cuid = sharedPref.getString("user_id", getString(R.string.app_userid));
            oQcInfo.setcUserId(cuid);

            // The body is the depot-marked order's JSON, posted to the "postinfo.php" URL built by
            // getPostUrl.
            new HttpAsyncTask().execute(
                    getPostUrl(POST_URL)
                    , oQcInfo.getJson()
            );

        }else if (view.getId() == R.id.cmdabandon) {
            this.endfinish();
        }
    }

    //overrides from HttpAsync
    @Override
    public String act_response(String postresp){
        // Reads the reply as one flat JSON object; only Docctrl decides the result and unknown
        // keys are skipped whole.
        StringReader jsonreader = new StringReader(postresp);
        Integer errnum = 0;
        String errmsg = "";
        String ordernum = "";
        String docctrl = "";
        String resmsg = "";


        JsonReader reader = new JsonReader(jsonreader);
        try{
            reader.beginObject();
            while(reader.hasNext()){
                String keyname = reader.nextName();
                if(keyname.equals("Docctrl")) {
                    docctrl = reader.nextString();
                }else if(keyname.equals("Errnum")){
                    errnum = reader.nextInt();
                }else if(keyname.equals("Errmsg")){
                    errmsg = reader.nextString();
                }else if(keyname.equals("Ordernum")){
                    ordernum = reader.nextString();
                }else if(keyname.equals("Resmsg")){
                    resmsg = reader.nextString();
                }else {
                    reader.skipValue();
                }
            }
            reader.endObject();

        }catch(IOException e){
        }
        // Example: {"Docctrl":"RPOSTINFO"} gives "000", "EPOSTINFO" gives "010", "ESYNTAXERROR"
        // gives "098", and any other or missing Docctrl gives "999".
        if (docctrl.equals("RPOSTINFO")){
            return "000";
        }else if (docctrl.equals("EPOSTINFO")){
            return "010";
        }else if (docctrl.equals("ESYNTAXERROR")){
            return "098";
        }else {
            return "999";
        }
    }

    //overrides from HttpAsync
    @Override
    public void endfinish(){
        // The calling activity receives RESULT_CANCELED with CMD_ACTION set to "NEW".
        Intent returnIntent = new Intent();
        returnIntent.putExtra(CMD_ACTION,"NEW");
        setResult(RESULT_CANCELED, returnIntent);
        finish();
    }

    //overrides from HttpAsync
    @Override
    public void postFail(String str){
        Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
        // Re-enabling save lets the same order be posted again after the failure toast.
        findViewById(R.id.cmdsave).setEnabled(true);
    }
}
