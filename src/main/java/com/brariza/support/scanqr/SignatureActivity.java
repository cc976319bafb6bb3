/*
 * Captures proof of delivery: the order JSON from the launching Intent's "DELVINFO" extra is
 * loaded into a clsQrParse object, and the screen gathers the recipient's name, a drawn signature
 * and, when the order carries a nonzero COD amount, a collection choice from a spinner. On save,
 * onClick copies the name and spinner position into that object, validate checks them, may switch
 * the delivery action to refused and encodes the signature, and the object's JSON is posted with
 * the stored user id through the base class's HttpAsyncTask. act_response maps the reply to a
 * result code, postFail re-enables saving, and endfinish closes with a "start new order" result.
 */
package com.brariza.support.scanqr;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.JsonReader;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.brariza.support.baseclass.ActAsync;
import com.brariza.support.common.clsQrParse;
import com.brariza.support.signcp.SignatureView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;

public class SignatureActivity extends ActAsync implements View.OnClickListener {
    private static final String LOG_TAG = "ACT_SIGN";
    public static final String DELV_CLASS = "DELVINFO";
    private static final String CVERSION = "1.4";
    private static final String CVERDATE = "September 26, 2018";
    private static final String CCOMMENT = "Gets Signature Capture For Delivery";
    private static final String POST_URL = "postinfo.php";
    private static final int SIGN_COMMP_QUAL = 100;

    private SignatureView oSignView;
    /**
     * One data object carries the order from onCreate through onClick and validate to the posted
     * JSON.
     */
    private clsQrParse oQcInfo = new clsQrParse();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.signature_capture);

        // Only an app_devtype of "DEBUG" in any case sets lWorkCopy, and the flag reaches the data
        // object before the JSON is loaded.
        if (this.getString(R.string.app_devtype).toUpperCase().equals("DEBUG")){lWorkCopy = true;}
        oQcInfo.setlWorkCopy( lWorkCopy );

        String jsonPayload = this.getIntent().getStringExtra(DELV_CLASS);
        oQcInfo.setJson(jsonPayload);
        // Unlike the pickup screen, no status or delivery action is stamped here; the delivery
        // action changes only in validate, for a refused COD.
        oQcInfo.setcUid();

        oSignView = findViewById(R.id.signpreview);

        findViewById(R.id.cmdclear).setOnClickListener(this);
        findViewById(R.id.cmdabandon).setOnClickListener(this);
        // The COD spinner and its label are switched on only for a nonzero COD amount; with zero
        // they keep their layout state.
        if (oQcInfo.getnCod() != 0){
            //Create an ArrayAdapter using the string array and a default spinner layout
            Spinner spnCod = findViewById(R.id.ctglCod);
            // Entries come from the lst_cod_no array and onClick stores the selected position
            // itself as the collection status, so the array order must line up with the clsQrParse
            // COD constants.
            ArrayAdapter<CharSequence> spnAdapter = ArrayAdapter.createFromResource(this,
                   R.array.lst_cod_no,
                    android.R.layout.simple_spinner_item);
            spnAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spnCod.setAdapter(spnAdapter);
            spnCod.setEnabled(true);
            spnCod.setVisibility(View.VISIBLE);

            TextView oLblCod = findViewById(R.id.lblncod);
            oLblCod.setVisibility(View.VISIBLE);
            // Example: a COD of 12.5 shows "COD: 12.50" and 7.5 is padded to width 5 as "COD:
            // 7.50", using the default locale's number format.
            oLblCod.setText(String.format("COD: %1$5.2f", oQcInfo.getnCod()));
        }

        findViewById(R.id.cmdsave).setEnabled(true);
        findViewById(R.id.cmdsave).setOnClickListener(this);
    }

    //overrides from HttpAsync
    @Override
    public String act_response(String postresp){
        // Reads the reply as one flat JSON object; only Docctrl decides the result, and unknown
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
        // Example: {"Docctrl":"EPOSTINFO"} gives "010"; "RPOSTINFO" gives "000", "ESYNTAXERROR"
        // gives "098", and anything else, or no Docctrl before parsing stops, gives "999".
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
    public boolean validate(){
        // With a nonzero COD, leaving the not-collected choice adds a message; with a zero COD
        // that check is skipped whatever the spinner holds.
        Double iCod = oQcInfo.getnCod();
        String str = "";

        if ((iCod != 0) && (oQcInfo.getnCodColl() == clsQrParse.CONT_COD_NR)){
            str = str.concat(getResources().getString(R.string.cod_not_collected));
        }
        // Index 3 of the COD list (refused) switches the delivery action to refused before posting.
        // Other indexes leave the delivery action unchanged here.
        if (oQcInfo.getnCodColl() == clsQrParse.CONT_COD_REFUSED){
            // Runs before the name check, so the action is set even when this validation then
            // fails on a blank name.
            oQcInfo.setnDelAction(clsQrParse.CONT_DEL_REFUSED);
        }
        // Messages accumulate, so a missing COD choice and a blank name both appear in the one
        // toast.
        if (oQcInfo.getcDelName().length()==0){str = str.concat(getResources().getString(R.string.pod_name));}
        if (str.length() > 0){
            Toast.makeText(this, str, Toast.LENGTH_LONG).show();
            return false;
        }
        // The signature is encoded only once every check passes, as the final step before onClick
        // posts.
        saveImage(oSignView.getSignature());
        return str.isEmpty();
    }

    private void saveImage(final Bitmap bitmap) {

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value leaves the output unchanged; the image is held
        // whole in memory.
        bitmap.compress(Bitmap.CompressFormat.PNG, SIGN_COMMP_QUAL , byteArrayOutputStream);
        byte[] byteArray = byteArrayOutputStream .toByteArray();

        //store data as url-safe base64 string
        String encoded = Base64.encodeToString(byteArray, Base64.NO_WRAP | Base64.URL_SAFE);
        // The encoding has no line breaks and uses '-' and '_' for '+' and '/', with every 3 bytes
        // becoming 4 characters.
        oQcInfo.setcDelSign(encoded);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.cmdsave) {
            //delivery name
            EditText oText = findViewById(R.id.cedtName);
            // Name and COD position go into the data object before validate, which reads them from
            // there.
            oQcInfo.setcDelName(oText.getText().toString());

            Spinner spnCol = findViewById(R.id.ctglCod);
            // The position is stored for every order, but validate only tests it against the
            // not-collected choice when the COD is nonzero.
            int iIndex = spnCol.getSelectedItemPosition();
            oQcInfo.setnCodColl(iIndex);

            if (!validate()){return;}

            // Disabling save stops a double post; postFail re-enables it.
            view.setEnabled(false);

            //get shared data - userid
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
            // A missing "user_id" preference falls back to the app_userid string resource.
            String cuid = sharedPref.getString("user_id", getString(R.string.app_userid));
            oQcInfo.setcUserId(cuid);

            // The body is the full JSON of the data object, including the signature and any
            // refused delivery action set by validate.
            new HttpAsyncTask().execute(
                    getPostUrl(POST_URL)
                    , oQcInfo.getJson()
            );

        }else if (view.getId() == R.id.cmdclear) {
            // Clears only the drawing; nothing stored in the data object changes until the next
            // successful validation.
            oSignView.clearSignature();
        }else if (view.getId() == R.id.cmdabandon) {
            //show dialog prompt
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Confirm");
            builder.setMessage("Start New Order?");

            builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // YES closes through endfinish; NO leaves every input in place.
                    endfinish();
                }
            });

            builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            AlertDialog alert = builder.create();
            alert.show();
        }else if (view.getId() == R.id.signpreview) {
            oSignView.performClick();
        }
    }

    //overrides from HttpAsync
    @Override
    public void endfinish(){
        // The calling activity receives RESULT_CANCELED with CMDACTION set to "NEW".
        Intent returnIntent = new Intent();
        returnIntent.putExtra("CMDACTION","NEW");
        setResult(RESULT_CANCELED, returnIntent);
        finish();
    }

    //overrides from HttpAsync
    @Override
    public void postFail(String str){
        // Shows the failure text and re-enables save so the same data can be posted again.
        Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
        findViewById(R.id.cmdsave).setEnabled(true);
    }
}
