/*
 * Asks how a delivery attempt ended. It reads the clsQrParse JSON passed under the key "ACT_DA"
 * and records the radio button the driver taps with setnDelAction. Next sends the updated JSON
 * under "DELVINFO" to SignatureActivity when the action is CONT_DEL_OKAY, or to activity_nodeliver
 * for any other action, then finishes. Abandon finishes after a YES in a dialog.
 */
package com.brariza.support.scanqr;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.brariza.support.common.clsQrParse;

// Ask For Delivery Attempt Type
public class Deliver_attempt extends AppCompatActivity implements View.OnClickListener {

    // Intents variables
    public static final String DELV_CLASS = "ACT_DA";
    private static final String LOG_TAG = "ACT_DA";

    // Version Action
    private static final String CVERSION = "1.0";
    private static final String CVERDATE = "August 21, 2018";
    private static final String CCOMMENT = "Ask For Delivery Attempt Type";

    private boolean lWorkCopy = false;
    /**
     * Holds the delivery state from the intent; the radio buttons change it and cmdnext serializes
     * it onward.
     */
    private clsQrParse oQcInfo = new clsQrParse();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deliver_attempt);

        if (getString(R.string.app_devtype).toUpperCase().equals("DEBUG")) {
            lWorkCopy = true;
        };

        oQcInfo.setlWorkCopy(lWorkCopy);
        // ConfirmActivity fills this key through Deliver_attempt.DELV_CLASS.
        String clsGet = getIntent().getStringExtra(DELV_CLASS);
        oQcInfo.setJson(clsGet);


        findViewById(R.id.cmdnext).setOnClickListener(this);
        // Each radio button records its action as soon as it is tapped; the choice only takes
        // effect when cmdnext is pressed.
        findViewById(R.id.rbDelOkay).setOnClickListener(this);
        findViewById(R.id.rbDelNothome).setOnClickListener(this);
        findViewById(R.id.rbDelXaddress).setOnClickListener(this);
        findViewById(R.id.rbDelRefuse).setOnClickListener(this);

        findViewById(R.id.cmdabandon).setOnClickListener(this);

    }

    public void onClick(View v) {

        if (v.getId() == R.id.cmdnext) {

            if (!validate()) {
                return;
            }

            // The okay action goes to signature capture. Any other goes to the non-delivery screen.
            if (oQcInfo.getnDelAction() == clsQrParse.CONT_DEL_OKAY) {
                Intent cmdDel = new Intent(Deliver_attempt.this, SignatureActivity.class);
                cmdDel.putExtra("DELVINFO", oQcInfo.getJson());
                startActivity(cmdDel);

                Intent intentReply = new Intent();
                intentReply.putExtra(ConfirmActivity.CMD_ACTION, "NEW");
                setResult(RESULT_CANCELED, intentReply);

                finish();
            } else {

                // Go to the non-delivery screen
                Intent cmdDel = new Intent(Deliver_attempt.this, activity_nodeliver.class);
                cmdDel.putExtra("DELVINFO", oQcInfo.getJson());
                startActivity(cmdDel);

                Intent intentReply = new Intent();
                intentReply.putExtra(ConfirmActivity.CMD_ACTION, "NEW");
                setResult(RESULT_CANCELED, intentReply);

                finish();

            }
        } else if (v.getId() == R.id.rbDelOkay) {
            // Each tap overwrites the previous choice, so only the last button tapped counts.
            oQcInfo.setnDelAction(clsQrParse.CONT_DEL_OKAY);
        } else if (v.getId() == R.id.rbDelNothome) {
            oQcInfo.setnDelAction(clsQrParse.CONT_DEL_NOTHOME);
        } else if (v.getId() == R.id.rbDelXaddress) {
            oQcInfo.setnDelAction(clsQrParse.CONT_DEL_XADDRESS);
        } else if (v.getId() == R.id.rbDelRefuse) {
            oQcInfo.setnDelAction(clsQrParse.CONT_DEL_REFUSED);
        } else if (v.getId() == R.id.cmdabandon) {

            // This will switch to the start page

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Confirm");
            builder.setMessage("Start New Order?");

            builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Dialog will be closed
                    dialog.dismiss();
                    // Unlike ConfirmActivity's abandon, no result is set here, so the caller gets
                    // Android's default RESULT_CANCELED with no data.
                    finish();
                }
            });

            builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Dialog will be closed
                    dialog.dismiss();
                }
            });

            AlertDialog alert = builder.create();
            alert.show();
        }

    }

    // Default validator for now
    private boolean validate() {
        // Always true, so cmdnext always goes on to the next screen.
        return true;
    }
}
