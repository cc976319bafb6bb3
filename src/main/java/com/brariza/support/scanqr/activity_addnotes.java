/*
 * Adds a free-text note to an order: the order JSON from the "ADDNOTE" extra is loaded into a
 * clsQrNotes object, its order number is shown, and a spinner offers the e-mail choice. On save,
 * validate requires non-empty note text and copies the text and spinner position into the object,
 * then onClick adds the stored user id and posts the object's JSON to "addnote.php" through the
 * base class's HttpAsyncTask. act_response maps the reply's Docctrl to a result code, postFail
 * re-enables saving, and abandon closes at once with a "start new order" result, with no
 * confirmation dialog.
 */
package com.brariza.support.scanqr;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.JsonReader;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.brariza.support.baseclass.ActAsync;
import com.brariza.support.common.clsQrNotes;

import java.io.IOException;
import java.io.StringReader;

public class  activity_addnotes extends ActAsync implements View.OnClickListener {
    private static final String LOG_TAG = "ACT_NOTE";
    public static final String DELV_CLASS = "ADDNOTE";
    public static final String CMD_ACTION = "CMDACTION";
    private static final String CVERSION = "1.0";
    private static final String CVERDATE = "September 17, 2018";
    private static final String CCOMMENT = "Add notes to an order";
    private static final String POST_URL = "addnote.php"; //send by http

    /**
     * One notes object carries the order from onCreate to the posted JSON.
     */
    private clsQrNotes oQcInfo = new clsQrNotes();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addnotes);

        // Only an app_devtype of "DEBUG" in any case sets lWorkCopy, passed on before the JSON is
        // parsed.
        if (this.getString(R.string.app_devtype).toUpperCase().equals("DEBUG")){lWorkCopy = true;}
        oQcInfo.setlWorkCopy( lWorkCopy );

        String jsonPayload = this.getIntent().getStringExtra(DELV_CLASS);
        oQcInfo.parseJson(jsonPayload);  //load object from json string
        oQcInfo.setcUid();

        //ordernumber
        TextView oLbl = findViewById(R.id.an_lbl_ordernum);
        // The order number shown comes from the parsed object, so it reflects the launching
        // Intent's JSON.
        oLbl.setText(oQcInfo.getcOrderNum());

        // The selected position of this spinner is stored as the send-email value, so the
        // an_lst_send_email array order defines what each value means.
        Spinner spnNot = findViewById(R.id.spnemail);
        //Create an ArrayAdapter using the string array and a default spinner layout
        ArrayAdapter<CharSequence> spnAdapter = ArrayAdapter.createFromResource(this,
                R.array.an_lst_send_email,
                android.R.layout.simple_spinner_item);
        spnAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnNot.setAdapter(spnAdapter);

        findViewById(R.id.cmdabandon).setOnClickListener(this);
        findViewById(R.id.cmdsave).setEnabled(true);
        findViewById(R.id.cmdsave).setOnClickListener(this);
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
        // Notes use their own codes: {"Docctrl":"RADDNOTE"} gives "000", "EADDNOTE" gives "010",
        // "ESYNTAXERROR" gives "098", and anything else, or none read, gives "999".
        if (docctrl.equals("RADDNOTE")){
            return "000";
        }else if (docctrl.equals("EADDNOTE")){
            return "010";
        }else if (docctrl.equals("ESYNTAXERROR")){
            return "098";
        }else {
            return "999";
        }
    }

    //overrides from HttpAsync
    @Override
    public boolean validate(){
        // Unlike the signature screens, this check reads the note straight from the widget rather
        // than from the data object.
        EditText oTxtBox = findViewById(R.id.cedtNotes);
        int iLenStr =  oTxtBox.getText().length();
        String str = "";

        // An empty note yields the nd_notify_name message and stops the save.
        if (iLenStr == 0){str = str.concat(getResources().getString(R.string.nd_notify_name));}
        if (str.length() > 0){
            Toast.makeText(this, str, Toast.LENGTH_LONG).show();
            return false;
        }
        // set json values before serialize
        oQcInfo.setcNotes(oTxtBox.getText().toString());
        // Values are copied only after the check passes, so a rejected note leaves the object
        // unchanged; position 0, the first spinner entry, is stored as 0.
        oQcInfo.setnSendEmail(((Spinner) findViewById(R.id.spnemail)).getSelectedItemPosition());
        return str.isEmpty();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.cmdsave) {
            // validate both checks the input and fills the object, so nothing else needs copying
            // here.
            if (!validate()){return;}

            // block repeated posts until the request fails
            view.setEnabled(false);

            //get shared data - userid
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
            // A missing "user_id" preference falls back to the app_userid string resource.
            String cuid = sharedPref.getString("user_id", getString(R.string.app_userid));
            oQcInfo.setcUserId(cuid);        //set UserId from settings

            // The body is the notes object's JSON, posted to the "addnote.php" URL built by
            // getPostUrl.
            new HttpAsyncTask().execute(
                    getPostUrl(POST_URL)
                    , oQcInfo.getJson()
            );

        }else if (view.getId() == R.id.cmdabandon) {
            // Abandon closes immediately, discarding any typed note.
            this.endfinish();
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
        // Re-enabling save lets the user retry after the failure toast.
        findViewById(R.id.cmdsave).setEnabled(true);
    }
}
