/*
 * Sends a JSON string to a server by HTTP POST off the UI thread and routes the outcome to hooks
 * that subclasses override. getPostUrl builds the address, HttpAsyncTask runs POST in the
 * background, and POST folds every outcome into a short code string. Back on the UI thread the
 * task hands a successful reply to act_response. It then calls endfinish when the final code is
 * "000" and postFail with a matching message otherwise.
 */
package com.brariza.support.baseclass;

import android.app.Activity;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.brariza.support.scanqr.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;

public class ActAsync extends Activity{

    /**
     * Public so subclasses can set it; the inner task reads it when it runs and passes it to POST,
     * which only uses it for logging.
     */
    public boolean lWorkCopy = false;

    private final static String LOG_TAG = "BASE_ACTASYNC";
    private final static String CCOMMENT = "Base For Activity with Async Interface";
    private final static String CVERSION = "1.0";
    private final static String CVERDATE = "September 26, 2018";

    public String getPostUrl(String cSegment){
        String cReturn;
        SharedPreferences mprefs = PreferenceManager.getDefaultSharedPreferences(this);
        // A saved "data_url" preference replaces the app_posturl resource as the base, and
        // cSegment is appended with no separator, so the two must supply any slash between them.
        cReturn = mprefs.getString("data_url", ActAsync.this.getString(R.string.app_posturl)).concat(cSegment);
        return cReturn;
    }

//    Post of the actual data to server
    public static String POST(String cUrl, String cValue, boolean lWorkCopy){
        String cResult = "";
        // "998" is the starting code, so a socket timeout, whose handler sets nothing, also
        // returns "998".
        String cDone = "998";
        URL urlConn = null;
        HttpURLConnection conn = null;

        try {
            urlConn = new URL(cUrl);
            conn = (HttpURLConnection) urlConn.openConnection();
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setReadTimeout(9000);
            conn.setConnectTimeout(9000);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            conn.setRequestProperty("Accept", "application/json");
            // The length counts UTF-8 bytes rather than characters and must equal what the UTF-8
            // writer sends; a payload containing "é" is one byte longer than its character count.
            conn.setFixedLengthStreamingMode(cValue.getBytes("UTF-8").length);

            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(cValue); // String Value
            writer.flush();
            writer.close();
            os.close();

            int responseCode = conn.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                String line = "";
                InputStream aIn = conn.getInputStream();
//    Response back from connection
                if (aIn != null) {
                    StringBuffer aReceive = new StringBuffer();
                    BufferedReader aread = new BufferedReader(new InputStreamReader(aIn));
                    while ((line = aread.readLine()) != null)
                        aReceive.append(line + "\n");
                    if (aReceive.length() != 0) {
                        cResult = aReceive.toString();
                        if (lWorkCopy) Log.d(LOG_TAG, cResult);
                        // onPostExecute tests these first three characters and strips four,
                        // handing "OK\n" to act_response.
                        cResult = "001" + "-" + cResult;
                        cDone="";
                    }else{
                        cResult = "";
                        cDone = "998";
                    }
                } else {
                    cResult = "";
                    cDone = "998";
                }
            } else {
                cResult = "";
                cDone = "998";
            }
            // Only the success branch clears cDone, so only it returns the prefixed reply; every
            // other branch leaves a three-digit code.
            if (cDone.isEmpty()) cDone = cResult;

        } catch (MalformedURLException ex) {
            if (lWorkCopy) {Log.d(LOG_TAG, "URL Error: ".concat(ex.getMessage()));}
            cDone = "999";
        } catch (SocketTimeoutException ex) {
            if (lWorkCopy) {Log.d(LOG_TAG,"Socket TO Error: ".concat(ex.getMessage()));
            }
        } catch (IOException ex) {
            if (lWorkCopy) {Log.d(LOG_TAG, "IO Excecption Error: ".concat(ex.getMessage()));}
            cDone = "997";
        } finally {
            // Releases the connection and its streams on every path, a failed post included.
            if (conn != null) conn.disconnect();
        }
        return cDone;
    }

    public class HttpAsyncTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... values) {
            // values[0] must be the URL and values[1] the JSON payload.
            return POST(values[0], values[1], lWorkCopy);
        }

        @Override
        protected void onPostExecute(String result) {
            if (result.isEmpty()){result = "999";}
            if (result.substring(0,3).equals("001")){
                // The subclass reply replaces the result, so act_response can return "000" to
                // finish, "098" for a JSON failure, or another code for the generic message.
                result = act_response(result.substring(4));
            }
            String cMsg = "";
            // Codes 997, 998 and 999 come straight from POST without reaching act_response.
            switch (result){
//  No Response Back
                case  "998":
                    cMsg = ActAsync.this.getResources().getString(R.string.app_post_998);
                    postFail(cMsg); // Call of Outer Class
                    break;
//                URL Error
                case  "999":
                    cMsg = ActAsync.this.getResources().getString(R.string.app_post_999);
                    postFail(cMsg); // Call of Outer Class
                    break;
//               System Error Posting
                case  "997":
                    cMsg = ActAsync.this.getResources().getString(R.string.app_post_997);
                    postFail(cMsg); // Call of Outer Class
                    break;
//               Failure In JSON
                case  "098":
                    cMsg = ActAsync.this.getResources().getString(R.string.app_post_098);
                    postFail(cMsg); // Call of Outer Class
                    break;
//                No error - finish
                case "000":
                    endfinish(); // Call of Outer Class
                    break;
                default:
                    cMsg = ActAsync.this.getResources().getString(R.string.app_post_xxx);
                    postFail(cMsg); // Call of Outer Class
                    break;
            }
        }
    }
    protected boolean isConnected(){
        ConnectivityManager connMgr = (ConnectivityManager)getSystemService(Activity.CONNECTIVITY_SERVICE);
        try{
            NetworkInfo activeInfo = connMgr.getActiveNetworkInfo();
            // A null active network counts as not connected, as does a network that exists but is
            // not connected.
            if (activeInfo != null && activeInfo.isConnected()){
                return true;
            }else{
                return false;
            }
        }catch (NullPointerException ex){
            return false;
        }
    }

    public boolean validate(){return true;}

//    To be Implemented By Extending Class
    protected void resetEntry(String cValue){}
    /**
     * Returns "000" by default, so without an override every reply ends in endfinish.
     */
    public String act_response(String cResults){return "000";}
    public void endfinish(){}
    public void postFail(String cMsg){}
}
