/*
 * Lets a user type a barcode by hand and returns it to the activity that started this one for a
 * result. The save button runs validate, reshapes dotted input into a fixed digit layout with
 * padLeft, and returns it under TF_BARCODE. The abandon button returns an empty code, and the
 * debug flag read in onCreate only decides whether the built code is logged.
 */
package com.brariza.support.barcd;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.brariza.support.scanqr.R;
import com.google.android.gms.common.api.CommonStatusCodes;

import java.util.Arrays;

public class barcode_entry extends Activity implements View.OnClickListener {

  private static final String LOG_TAG = "ACT_BCENTRY";
  /**
   * Extra key under which both buttons put the code, so the caller must read the result back with
   * this same key.
   */
  public final static String TF_BARCODE = "TFBARCODE";

  private final static String CCOMMENT = "Gets Manual Barcode Entry";
  private final static String CVERSION = "1.0";
  private final static String CVERDATE = "July 30, 2018";

  private boolean lWorkCopy = false;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.barcode_entry);

//    Set the Work Copy
    String cType = this.getString(R.string.app_devtype);
    // The check ignores case, so "debug" or "Debug" also turns on logging.
    if (cType.toUpperCase().equals("DEBUG")) lWorkCopy = true;

//   Get the Buttons and Set Listener
    final View cmdsave = findViewById(R.id.cmdsave);
    cmdsave.setOnClickListener(this);
    final View cmdabandon = findViewById(R.id.cmdabandon);
    cmdabandon.setOnClickListener(this);
  }

  private boolean validate() {
    String cEdit = "";

//  Check if Code entered
    EditText txtCode = findViewById(R.id.ctxtCode);
    // Any non-empty text passes this check, even spaces alone.
    if (txtCode.getText().length() == 0) cEdit += getResources().getString(R.string.err_cCode);

    if (cEdit.length() > 0) {
      Toast.makeText(barcode_entry.this, cEdit, Toast.LENGTH_LONG).show();
      return false;
    }
    return (cEdit.isEmpty());
  }

  public static String padLeft(String cIn, int size, char padChar) {
    String cReturn = cIn;
    // Text already at or over size comes back unchanged and is never cut; padLeft("7", 2, '0')
    // fills one pad slot and copies the text after it, giving "07".
    if (cIn.length() >= size) return cReturn;
    char[] c = new char[size];
    int nPad = size - cIn.length();
    Arrays.fill(c, 0, nPad, padChar);
    cIn.getChars(0, cIn.length(), c, nPad);
    return new String(c);
  }

  public void onClick(View aview) {

//    Save Button
    if (aview.getId() == R.id.cmdsave) {
      if (!validate()) return;
      EditText txtCode = findViewById(R.id.ctxtCode);
      StringBuilder cSeg = new StringBuilder();

      String cIn = txtCode.getText().toString();
      if (cIn.contains(".")) {
        // Trailing empty parts are dropped, so "123." yields one part and keeps only the prefix
        // "10002", as does any count other than two or three.
        String cWork[] = cIn.split("\\.");
        int nCnt = cWork.length;
        cSeg.append("10002");
        // Input "7.123.18" gives 10002 + 18 + 07 + 123 = "100021807123"; year and month are padded
        // but not trimmed, and only the serial is trimmed.
        if (nCnt == 3) { // Best Values
          cSeg.append(padLeft(cWork[2], 2, '0')); // Year
          cSeg.append(padLeft(cWork[0], 2, '0')); // Month
          cSeg.append(cWork[1].trim()); // Serial
        }
        if (nCnt == 2) { // Remaining Values
          // Input "123.18" gives 10002 + 18 + 01 + 123 = "100021801123".
          cSeg.append(padLeft(cWork[1], 2, '0')); // Year
          cSeg.append("01"); // Month for Lot Numbers
          cSeg.append(cWork[0].trim()); // Serial
        }
      } else {
        cSeg.append(cIn); // Present Barcode As Checked
      }
      if (this.lWorkCopy) Log.d(LOG_TAG, cSeg.toString());

//  Return the entered code to the calling activity
      Intent progData = new Intent();
      progData.putExtra(TF_BARCODE, cSeg.toString());
      // Save returns SUCCESS with the built code, and cancel returns CANCELED with an empty code.
      setResult(CommonStatusCodes.SUCCESS, progData);
      finish();
    }

//  Cancel Button
    if (aview.getId() == R.id.cmdabandon) {
      Intent progData = new Intent();
      progData.putExtra(TF_BARCODE, "");
      setResult(CommonStatusCodes.CANCELED, progData);
      finish();
    }
  }

}
