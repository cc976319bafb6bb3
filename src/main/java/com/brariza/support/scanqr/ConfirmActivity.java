/*
 * Shows one delivery stop, loaded from the JSON string passed under DELV_CLASS into a clsQrParse,
 * and makes the driver confirm its serial before moving on. The delivery button opens
 * BarcodeCaptureActivity. Its result comes back to onActivityResult, which can chain to manual
 * entry in barcode_entry, checks the serial against the order and refreshes the serial line. Once
 * the order reports deliverable, scanning is turned off and next is enabled. Next re-serializes
 * the state to Deliver_attempt and closes this screen, while abandon closes it after a YES in a
 * dialog.
 */
package com.brariza.support.scanqr;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.brariza.support.barcd.BarcodeCaptureActivity;
import com.brariza.support.barcd.barcode_entry;
import com.brariza.support.common.clsQrParse;

// Will Parse QR Code

public class ConfirmActivity extends AppCompatActivity implements View.OnClickListener {

    // Intents variables
    public static final String CMD_ACTION = "CMDACTION";

    /**
     * Request codes that let onActivityResult tell a camera scan apart from a manual entry result.
     */
    public static final int RC_BARCODE_CAPTURE = 9001;
    public static final int RC_BARCODE_ENTRY = 9003;

    private static final String LOG_TAG = "ACT_DELIVER";
    public static final String DELV_CLASS = "DELVINFO";
    public static final String TF_FOCUS = "TFFOCUS";
    public static final String TF_FLASH = "TFFLASH";

    // Version Action
    private static final String CVERSION = "1.1";
    private static final String CVERDATE = "August 22, 2018";
    private static final String CCOMMENT = "Will Parse QR Code - Acme";

    /**
     * Set in onCreate from the app_devtype resource; in debug builds the incoming JSON is logged
     * and manual entries skip serial checking.
     */
    private Boolean lWorkCopy = false;
    /**
     * Holds this screen's delivery state: loaded from the intent JSON in onCreate, updated by
     * accepted serials, and serialized again with getJson when moving on.
     */
    private clsQrParse oQcInfo = new clsQrParse();
    private Boolean lAutoFocus = false;
    private Boolean lUseFlash = false;

    /**
     * Kept as a field because onActivityResult rewrites it after every accepted serial.
     */
    TextView oTxtLocation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm);

        // The resource is uppercased first, so "debug" or "Debug" also turns on debug mode.
        if (getString(R.string.app_devtype).toUpperCase().equals("DEBUG")) {
            lWorkCopy = true;
        };

        oQcInfo.setlWorkCopy(lWorkCopy);

        // Both flags default to true when the caller sends no extra, and are forwarded to the
        // scanner under the keys TFAUTOFOCUS and TFUSEFLASH.
        lAutoFocus = getIntent().getBooleanExtra(TF_FOCUS, true);
        lUseFlash = getIntent().getBooleanExtra(TF_FLASH, true);
        oTxtLocation = findViewById(R.id.txtLocation);
        String clsSend = getIntent().getStringExtra(DELV_CLASS);

        if (lWorkCopy) { Log.d(LOG_TAG, clsSend);};
        oQcInfo.setJson(clsSend);

        //get reference to widget
        Spinner s = findViewById(R.id.txtReason);

        // A confirmed order shows lst_reason_yes with the spinner locked. Otherwise lst_reason_no
        // is shown enabled, so the driver can pick an override reason that onClick reads when next
        // is pressed.
        if (oQcInfo.getlIsConfirmed()) {
            ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                    R.array.lst_reason_yes, android.R.layout.simple_spinner_item);

            // Specify the layout to use when the list of choices appears
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            s.setAdapter(adapter);
            s.setEnabled(false);

        } else {
            ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                    R.array.lst_reason_no, android.R.layout.simple_spinner_item);

            // Specify the layout to use when the list of choices appears
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            s.setAdapter(adapter);
            s.setEnabled(true);
        }


        // The summary is built once here and, unlike oTxtLocation, is not refreshed after scans.
        TextView txtTemp = findViewById(R.id.txtContent);
        // Display and manage content section
        String gcTemp = "Location: " + oQcInfo.getcLocNum()
                + " Order: " + oQcInfo.getcOrderNum()
                + "\n\n" + "Address: " + "\n"
                + oQcInfo.getFormatAdrs()
                + "\n"
                + "Entry Code: " + oQcInfo.getcEntr()
                + "\n"
                + "Boxes: " + oQcInfo.getnBoxcnt()
                + "\n"
                + "COD: " + oQcInfo.getnCod()
                + "\n";

        txtTemp.setText(gcTemp);

        oTxtLocation.setText(oQcInfo.getFormataSerial());

       // All three buttons share this activity as listener, and onClick tells them apart by view
       // id.
       findViewById(R.id.cmdprocess).setOnClickListener(this);
       findViewById(R.id.cmdnext).setOnClickListener(this);
       findViewById(R.id.cmdabandon).setOnClickListener(this);

    }

    public void onClick(View v) {

        if (v.getId() == R.id.cmdprocess) {
            // Install barcode reader Intent
            Intent cmdMain = new Intent(this, BarcodeCaptureActivity.class);
            // Set AutoFocus and user Flash
            cmdMain.putExtra("TFAUTOFOCUS", lAutoFocus);
            cmdMain.putExtra("TFUSEFLASH", lUseFlash);
            startActivityForResult(cmdMain, RC_BARCODE_CAPTURE);
        } else if (v.getId() == R.id.cmdnext) {

            // Check if manual override
            if (!oQcInfo.getlIsConfirmed()) {
                // Only unconfirmed orders store a reason. The spinner position is zero-based, so
                // picking the third entry (position 2) stores 3.
                Spinner s = findViewById(R.id.txtReason);

                // Set reason as 1-Based - IE 0 record is 1
                oQcInfo.setnConStat(s.getSelectedItemPosition() + 1);
            }

            // Install next button with Delivery attempt class
            Intent cmdDel = new Intent(ConfirmActivity.this, Deliver_attempt.class);
            // The forwarded JSON includes any override reason set just above.
            cmdDel.putExtra(Deliver_attempt.DELV_CLASS, oQcInfo.getJson());
            startActivity(cmdDel);

            // After handing off, this screen finishes and replies RESULT_CANCELED with CMD_ACTION
            // "NEW" to whatever started it.
            Intent intentReply = new Intent();
            intentReply.putExtra(CMD_ACTION, "NEW");
            setResult(RESULT_CANCELED, intentReply);

            finish();


        } else if (v.getId() == R.id.cmdabandon) {

            // This will switch to the start page
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Confirm");
            builder.setMessage("Start New Order?");

            // YES sends the same reply as next but starts no other screen; NO only closes the
            // dialog.
            builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Dialog will be closed
                    dialog.dismiss();

                    Intent intentReply = new Intent();
                    intentReply.putExtra(CMD_ACTION, "NEW");
                    setResult(RESULT_CANCELED, intentReply);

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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == RC_BARCODE_CAPTURE) {
            String cCarrier;
            // A failed scan or a missing result shows a toast and logs the status name, leaving
            // the display and buttons as they were.
            if (resultCode != CommonStatusCodes.SUCCESS) {
                Toast.makeText(this, R.string.barcode_read_error, Toast.LENGTH_LONG).show();
                Log.d(LOG_TAG, String.format(getString(R.string.barcode_error_log),
                        CommonStatusCodes.getStatusCodeString(resultCode)));
                return;

            }

            if (data == null) {
                Toast.makeText(this, R.string.barcode_read_error, Toast.LENGTH_LONG).show();
                Log.d(LOG_TAG, String.format(getString(R.string.barcode_error_log),
                        CommonStatusCodes.getStatusCodeString(resultCode)));
                return;
            }

            cCarrier = data.getStringExtra("TFBARCODE");
            // A value of "M" from the scanner means the driver chose to type the code, so
            // barcode_entry is started and its result arrives in the RC_BARCODE_ENTRY branch
            // below.
            if (cCarrier.equals("M")) {
                // Switch to manual barcode entry
                Intent cmdMain = new Intent(this, barcode_entry.class );
                startActivityForResult(cmdMain, RC_BARCODE_ENTRY);
                return;
            }

            // A serial that doesn't match the order only shows a toast, so the driver can scan
            // again.
            if (!oQcInfo.ConfirmSerial(cCarrier)) {
                Toast.makeText(this, R.string.barcode_notorder, Toast.LENGTH_LONG).show();
                return;
            }

            // Parse out the content
            oTxtLocation.setText(oQcInfo.getFormataSerial());

            //Check if we can proceed to the next move
            if (oQcInfo.getlIsDeliverable()) {
                // Until the order reports deliverable, the buttons stay as they are and further
                // scans are accepted.
                findViewById(R.id.cmdprocess).setEnabled(false);
                findViewById(R.id.cmdnext).setEnabled(true);
            }
        } else if (requestCode == RC_BARCODE_ENTRY) {
            String cCarrier;

            // Unlike the camera branch, a cancelled or empty manual entry returns silently.
            if (resultCode != CommonStatusCodes.SUCCESS) {
                return;
            }

            if (data == null) {
                return;
            }

            cCarrier = data.getStringExtra("TFBARCODE");

            // Normal builds check the typed serial with the CONT_SER_MANUAL mode. Debug builds
            // skip the check and call setSerialAll instead.
            if (!lWorkCopy) {
                if (!oQcInfo.ConfirmSerial(cCarrier, clsQrParse.CONT_SER_MANUAL)) {
                    Toast.makeText(this, R.string.barcode_notorder, Toast.LENGTH_LONG).show();
                    return;
                }
            } else {
                oQcInfo.setSerialAll();
            }

            oTxtLocation.setText(oQcInfo.getFormataSerial());
            //Check if we can proceed to the next move
            if (oQcInfo.getlIsDeliverable()) {
                // No longer needed to scan
                findViewById(R.id.cmdprocess).setEnabled(false);
                findViewById(R.id.cmdnext).setEnabled(true);
            }
        }

    }
}
