/*
 * Lets the user record who was notified of a failed delivery and post that notice to the server.
 * onCreate loads the delivery record, passed as JSON in the DELV_CLASS intent extra, into a
 * clsQrParse holder. Save checks the name field, adds the stored user id to the holder, disables
 * itself and sends the holder's JSON to the post URL through HttpAsyncTask. act_response turns the
 * server's JSON reply into a short status code, and postFail re-enables Save so the user can
 * retry. Abandon returns RESULT_CANCELED to the caller.
 */
package com.brariza.support.scanqr;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.JsonReader;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.brariza.support.baseclass.ActAsync;
import com.brariza.support.common.clsQrParse;

import java.io.IOException;
import java.io.StringReader;

public class activity_nodeliver extends ActAsync implements View.OnClickListener {
    public static final String DELV_CLASS = "DELVINFO";
    private static final String LOG_TAG = "ACT_NODELV";
    private static final String CVERSION = "1.4";
    private static final String CVERDATE = "September 26, 2018";
    private static final String CCOMMENT = "Posts A No Delivery Attempt";
    private static final String POST_URL = "postinfo.php";
    private clsQrParse oQcInfo = new clsQrParse();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nodeliver);
        // Only an app_devtype of "DEBUG" (in any case) sets lWorkCopy; otherwise the inherited
        // value stays, and either way it is passed on to the holder.
        if(getString(R.string.app_devtype).toUpperCase().equals("DEBUG")) {
            this.lWorkCopy = true;
        }
        this.oQcInfo.setlWorkCopy(this.lWorkCopy);

        String jsonData = getIntent().getStringExtra(DELV_CLASS);
        this.oQcInfo.setJson(jsonData);

        this.oQcInfo.setcUid();

        findViewById(R.id.cmdabandon).setOnClickListener(this);
        // Save stays enabled until a post starts; after a failure only postFail turns it back on.
        findViewById(R.id.cmdsave).setEnabled(true);
        findViewById(R.id.cmdsave).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.cmdsave) {
            if (!validate()) {
                return;
            }
            // Disabling the button before the asynchronous post keeps a second tap from sending
            // the same notice twice.
            view.setEnabled(false);
            SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(this);
            // If no user_id preference has been saved, the app_userid string resource is used
            // instead.
            String cUserId = sPref.getString("user_id", getString(R.string.app_userid));
            this.oQcInfo.setcUserId(cUserId);

            String URLData = this.getPostUrl(POST_URL);
            new HttpAsyncTask().execute(URLData, this.oQcInfo.getJson());
        } else if (view.getId() == R.id.cmdabandon) {
            endfinish();
        }
    }

    @Override
    public boolean validate() {
        EditText editText = findViewById(R.id.cedtName);
        String name = editText.getText().toString();
        String errorMsg = "";
        // Only an empty field is rejected; a name of just spaces passes.
        if (name.length() == 0) {
            errorMsg = errorMsg.concat(getResources().getString(R.string.nd_notify_name));
        }
        if (errorMsg.length() > 0 ) {
            Toast.makeText(this,errorMsg,Toast.LENGTH_LONG).show();
            return false;
        }
        // The name is stored on the holder only once validation passes, so the return below is
        // then always true.
        this.oQcInfo.setcDelNotify(editText.getText().toString());
        return errorMsg.isEmpty();
    }

    @Override
    public String act_response(String cResult) {
        String cDoctrl = "";

        StringReader oSReader = new StringReader(cResult);
        JsonReader oJsonReader = new JsonReader(oSReader);

        try {
            // Only Docctrl is kept; the other known fields are read and dropped, and any unknown
            // field is skipped so the loop can move to the next name.
            oJsonReader.beginObject();
            while (oJsonReader.hasNext()) {
                String name = oJsonReader.nextName();
                if (name.equals("Docctrl")) {
                    cDoctrl = oJsonReader.nextString();
                } else if (name.equals("Errnum")) {
                    oJsonReader.nextInt();
                } else if (name.equals("Errmsg")) {
                    oJsonReader.nextString();
                } else if (name.equals("Ordernum")) {
                    oJsonReader.nextString();
                } else if (name.equals("Resmsg")) {
                    oJsonReader.nextString();
                } else {
                    oJsonReader.skipValue();
                }
            }
            oJsonReader.endObject();
        } catch (IOException e) {
            // Unreadable response falls through to the generic error code
        }

        // For example, "RPOSTINFO" gives "000", "EPOSTINFO" gives "010" and "ESYNTAXERROR" gives
        // "098". Anything else gives "999", including the empty default left by an unreadable
        // reply.
        return (
                cDoctrl.equals("RPOSTINFO") ? "000" : (
                        cDoctrl.equals("EPOSTINFO") ? "010" : (
                                cDoctrl.equals("ESYNTAXERROR") ? "098" : "999" )));
    }

    @Override
    public void endfinish() {
        Intent intent = new Intent();
        // The caller gets a cancelled result with CMDACTION set to "NEW".
        intent.putExtra("CMDACTION", "NEW");
        this.setResult(Activity.RESULT_CANCELED, intent);
        finish();
    }

    @Override
    public void postFail(String cMsg) {
        Toast.makeText(this,cMsg,Toast.LENGTH_SHORT).show();
        findViewById(R.id.cmdsave).setEnabled(true);
    }
}
