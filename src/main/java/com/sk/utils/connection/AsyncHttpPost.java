/*
 * Runs one form-encoded POST off the UI thread and returns the response body as a single string.
 * The target URL is the first argument passed to execute, and the body comes from the constructor.
 * onPreExecute builds and shows a modal progress dialog, and onPostExecute hands the result to
 * onPostExecuteResult, which dismisses it, so the dialog field links the two callbacks. Login
 * fields from ApplicationData are added unless the body already contains user=.
 */
package com.sk.utils.connection;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.sk.utils.ApplicationData;

import java.io.BufferedOutputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

public class AsyncHttpPost extends AsyncTask<String, String, String> {
  Activity activity;
  private static final String TAG = "AsyncHttpPost";
  /**
   * Set in onPreExecute; onPostExecuteResult reads it, so it must not be null by then.
   */
  private ProgressDialog dialog = null;
  private String inputParams;

  public AsyncHttpPost(Activity activity, String inputParams) {
    this.activity = activity;
    this.inputParams = inputParams;
  }

  @Override
  protected String doInBackground(String... params) {
    Log.d(TAG, "doInBackground..");

    HttpURLConnection urlConnection = null;
    StringBuffer result = new StringBuffer();
    try {
      URL url = new URL(params[0]);
      StringBuffer inputParamsB = new StringBuffer();
      inputParamsB.append(this.inputParams);
      Log.d(TAG, "inputParams.indexOf(user=)" + this.inputParams.indexOf("user="));
      // This is a plain substring test, so any occurrence of user= anywhere in the body suppresses
      // the stored credentials.
      if (this.inputParams.indexOf("user=") == -1) {
        inputParamsB.append("&user=" + URLEncoder.encode(ApplicationData.getInstance().getUsername(), "UTF-8"));
        inputParamsB.append("&pass=" + URLEncoder.encode(ApplicationData.getInstance().getPassword(), "UTF-8"));
      }
      inputParamsB.append("&reqid=0123456789AF&lang=1");

      Log.d(TAG, "Connect to " + params[0]);
      urlConnection = (HttpURLConnection) url.openConnection();
      urlConnection.setDoOutput(true);
      urlConnection.setRequestMethod("POST");
      // The fixed length is the byte count of the exact bytes written below, both using the
      // platform default charset.
      urlConnection.setFixedLengthStreamingMode(inputParamsB.toString().getBytes().length);
      urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
      //Send request
      OutputStream outStream = new BufferedOutputStream(urlConnection.getOutputStream());
      outStream.write(inputParamsB.toString().getBytes());
      outStream.flush();
      outStream.close();
      //Get Response
      Scanner inStream = new Scanner(urlConnection.getInputStream());
      // Lines are appended without separators, so multi-line responses arrive joined.
      while (inStream.hasNextLine())
        result.append(inStream.nextLine());
      // Scanner swallows read errors, so a pending one is rethrown here and the result is cleared
      // in the catch below.
      if (inStream.ioException() != null)
        throw inStream.ioException();
      inStream.close();
    } catch (UnsupportedEncodingException e) {
      Log.e(TAG, e.getMessage(), e);
      e.printStackTrace();
    } catch (Exception e) {
      Log.e(TAG, e.getMessage(), e);
      e.printStackTrace();
      // Any failure other than an encoding error makes the task return an empty string.
      result.setLength(0);
    } finally {
      if (urlConnection != null)
        urlConnection.disconnect();
    }

    Log.d(TAG, "Result : " + result);
    return result.toString();
  }

  /**
   * Called from onPostExecute with the task's result; the result is only logged and the dialog is
   * closed.
   */
  protected void onPostExecuteResult(String result) {
    Log.d(TAG, "onPostExecute..");
    if (dialog.isShowing()) {
      dialog.dismiss();
    }
  }

  @Override
  protected void onPostExecute(String result) {
    onPostExecuteResult(result);
  }

  @Override
  protected void onPreExecute() {
    // onPreExecute already runs on the UI thread, so runOnUiThread executes this at once and the
    // dialog exists before the background work starts.
    activity.runOnUiThread(new Runnable () {
      @Override
      public void run() {
        Log.d(TAG, "Inside runOnUiThread");
        Toast.makeText(activity, "Hello", Toast.LENGTH_SHORT).show();
        dialog = new ProgressDialog(activity);
        dialog.setMessage("Waiting ...");
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        dialog.show();
      }
    });
  }

}
