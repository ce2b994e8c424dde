/*
 * Sends a multipart/form-data POST from an AsyncTask and reports the outcome to the calling
 * Context. The constructors set up one of three posts: text only, one File, or a list of content
 * Uris. When executed, onPreExecute shows a progress dialog on the UI thread. doInBackground then
 * calls postDataToWebServer, which writes every ContentValues entry, a key field and any file
 * parts. onPostExecute dismisses the dialog, shows a success or failure toast and passes status,
 * message and body to the Context if it is an HttpTaskLauncher. The response fields are the only
 * state carried from the background step to the UI step.
 */
package com.ixvino.android.http;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.ixvino.android.AndroidUtils;
import com.ixvino.android.applib.R;
import com.ixvino.utils.Utils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class HttpPostFormDataTask extends AsyncTask <Void, Void, Void> {
    private static final String TAG = "HttpPostFormDataTask";

    private Context context = null;
    private ContentValues values = null;
    /**
     * Sent as the value of the form field named key, after all entries of values.
     */
    private String authKey = "";
    private String hostAddr;
    /**
     * Takes priority over fileUris when both are set and it names an existing regular file.
     */
    private File file = null;
    private String filePath = "";
    private Uri[] fileUris;
    private String fileFieldName = "";
    /**
     * Body text read by getContent; it stays empty when the request fails before the response is
     * read.
     */
    private String responseContent = "";
    /**
     * Stays null, with responseStatus at 0, if an exception stops postDataToWebServer;
     * onPostExecute then shows the failure toast and skips the launcher callback.
     */
    private String response;
    private int responseStatus;

    private ProgressDialog progressDlg;
    /**
     * Cleared by disableNotifications; it must be cleared before execute to suppress both the
     * progress dialog and the result toast.
     */
    private boolean notificationEnabled = true;
    private boolean disableNotifications = false;

    private String fileType;
    private String fileName;

    /**
     * Text-only form: only values and the key field are sent, and the else branch below writes the
     * closing delimiter.
     */
    public HttpPostFormDataTask(Context context, ContentValues values,
                                String hostAddr, String authKey) {
        this.context = context;
        this.authKey = authKey;
        this.values = values;
        this.hostAddr = hostAddr;
    }

    /**
     * Single-file form whose part uses fileName as its filename and a Content-Type guessed from
     * that name.
     */
    public HttpPostFormDataTask(Context context, ContentValues values,
                                String hostAddr, String authKey, File file, String fileFieldName, String fileType,
                                String fileName) {
        this.context = context;
        this.authKey = authKey;
        this.values = values;
        this.hostAddr = hostAddr;
        this.file = file;
        this.fileFieldName = fileFieldName;
        this.fileType = fileType;
        this.fileName = fileName;
    }

    /**
     * Single-file form whose part filename is the file's own name, so /sdcard/a/report.pdf gives
     * report.pdf.
     */
    public HttpPostFormDataTask(Context context, ContentValues values,
                                String hostAddr, String authKey, File file, String fileFieldName, boolean buildUri) {
        this.context = context;
        this.authKey = authKey;
        this.values = values;
        this.hostAddr = hostAddr;
        this.file = file;
        this.fileFieldName = fileFieldName;
        this.fileName = file.getName();
    }

    /**
     * Multi-file form: each Uri becomes one part under the same fileFieldName and is read through
     * the Context's content resolver.
     */
    public HttpPostFormDataTask(Context context, ContentValues values,
                                String hostAddr, String authKey, Uri[] fileUris, String fileFieldName) {
        this.context = context;
        this.authKey = authKey;
        this.values = values;
        this.hostAddr = hostAddr;
        this.fileUris = fileUris;
        this.fileFieldName = fileFieldName;
    }

    @Override
    protected Void doInBackground(Void... params) {
        postDataToWebServer();
        return null;
    }

    /**
     * Can also be called directly, but then no dialog, toast or callback follows. Every exception
     * is caught and logged, so a failure leaves responseStatus at 0 and response null.
     */
    public void postDataToWebServer(){
        try {
            //connects to the server by HttpURLConnection.
            URL url = new URL(hostAddr);
            URLConnection connection = url.openConnection();
            // Only HTTP or HTTPS connections proceed; any other scheme leaves the response fields
            // untouched.
            if (connection instanceof HttpURLConnection) {
                HttpURLConnection httpConn = (HttpURLConnection) connection;
                // Both timeouts are 7000 ms, one for connecting and one for each read.
                httpConn.setReadTimeout(7000);
                httpConn.setConnectTimeout(7000);
                httpConn.setRequestMethod("POST");
                httpConn.setDoInput(true);
                httpConn.setDoOutput(true);
                httpConn.setUseCaches(false);

                // The boundary value ***** must match every delimiter written below: each
                // delimiter is -- plus the boundary, and the closing one adds a trailing --.
                httpConn.setRequestProperty("Content-Type",
                        "multipart/form-data" + ";boundary=" + "*****");
                httpConn.setRequestProperty("Connection", "Keep-Alive");
                httpConn.setRequestProperty("USER-AGENT", "Mozilla/5.0");
                httpConn.setRequestProperty("ACCEPT-LANGUAGE", "en-US,en;0.5");

                //write the text form fields.
                BufferedWriter outputStreamWriter;
                // The text parts go through a UTF-8 writer over the connection's stream. The
                // writer is flushed before the DataOutputStream over the same stream writes, so
                // the bytes stay in order.
                outputStreamWriter = new BufferedWriter(
                        new OutputStreamWriter(httpConn.getOutputStream(), "UTF-8"));
                // i counts the parts already written. Every part after the first is preceded by the
                // CRLF that ends the previous part's value.
                int i = 0, amountOfPairs = values.size();
                values.valueSet();
                Set<Map.Entry<String, Object>> entries = values.valueSet();
                Iterator<Map.Entry<String, Object>> entryIterator = entries.iterator();
                while (entryIterator.hasNext()) {
                    Map.Entry e = entryIterator.next();
                    // With entries a=1 and b=2, the output is the part for a ending in 1, then
                    // CRLF, the delimiter and the part for b ending in 2; no CRLF comes before the
                    // first delimiter.
                    if (i > 0) {
                        //set the new String.
                        outputStreamWriter.append("\r\n");
                    }
                    outputStreamWriter.append("--" + "*****" + "\r\n");
                    outputStreamWriter.append("Content-Disposition: form-data; "
                            + "name=\"" + e.getKey() + "\"");
                    outputStreamWriter.append("\r\n");
                    outputStreamWriter.append("Content-Type: text/plain; "
                            + "charset=UTF-8");
                    outputStreamWriter.append("\r\n");
                    outputStreamWriter.append("\r\n");
                    outputStreamWriter.append("" + e.getValue());
                    i++;
                }
                // Ends the last value before the key part; with empty values, i is 0 and the key
                // part is the first part.
                if (i > 0) {
                    //set the new String.
                    outputStreamWriter.append("\r\n");
                }
                outputStreamWriter.append("--" + "*****" + "\r\n");
                outputStreamWriter.append("Content-Disposition: form-data; "
                        + "name=\"key\"");
                outputStreamWriter.append("\r\n");
                outputStreamWriter.append("Content-Type: text/plain; "
                        + "charset=UTF-8");
                outputStreamWriter.append("\r\n");
                outputStreamWriter.append("\r\n");
                // authKey is always sent, even when empty, as the value of the field named key.
                outputStreamWriter.append("" + authKey);
                outputStreamWriter.append("\r\n");
                outputStreamWriter.flush();

                //write the form files by DataOutputStream.
                DataOutputStream request = new DataOutputStream(httpConn
                        .getOutputStream());
                // A File wins over fileUris; if file is set but isFile is false, for a missing
                // path or a directory, the Uri branch is tried next.
                if (file != null && file.isFile()) {
                    //set the bundle String of the file.
                    String boundary = "--" + "*****" + "\r\n";
                    String attachmentFileName = fileName;
                    String contentDispositionAndType = "Content-Disposition: form-data; "
                            + "name=\"" + fileFieldName
                            + "\";filename=\""
                            + attachmentFileName + "\"\r\n"
                            + "Content-Type: " + URLConnection
                            .guessContentTypeFromName(attachmentFileName);
                    // Part header: delimiter, Content-Disposition with field and file name, a
                    // guessed Content-Type, the transfer-encoding line and the blank line that
                    // ends the headers.
                    request.writeBytes(boundary + contentDispositionAndType
                            + "\r\n"
                            + "Content-Transfer-Encoding: binary\r\n" + "\r\n");
                    request.flush();

                    //set the file data to the server by FileInputStream.
                    FileInputStream fileInputStream = new FileInputStream(
                            file);
                    byte[] bytes = new byte[4096];
                    int bytesAvailable = 0;
                    // Copies in chunks of up to 4096 bytes, writing only the count actually read
                    // on each pass.
                    while ((bytesAvailable = fileInputStream.read(bytes)) != -1) {
                        request.write(bytes, 0, bytesAvailable);

                    }
                    request.flush();
                    //close the FileInputStream.
                    fileInputStream.close();

                    //the end String of the file.
                    String last = "\r\n" + "--" + "*****" + "--" + "\r\n";
                    // The leading CRLF ends the file bytes, then -- boundary -- closes the whole
                    // body.
                    request.writeBytes(last);

                    //close the DataOutputStream.
                    request.flush();
                    request.close();
                } else if (fileUris != null
                    && fileFieldName != null) {
                    // Each Uri's part is written, copied and ended with CRLF before the next
                    // delimiter, so one closing delimiter after the loop finishes the body.
                    for(Uri u : fileUris) {
                        // The file name is the part of the Uri path after the last separator, so
                        // /docs/photo.jpg gives photo.jpg.
                        String fileName = u.getPath();
                        fileName = fileName
                                .substring(fileName.lastIndexOf(File.separator) + 1);

                        //set the bundle String of the file.
                        String boundary = "--" + "*****" + "\r\n";
                        String attachmentFileName = fileName;
                        String contentDispositionAndType = "Content-Disposition: form-data; "
                                + "name=\"" + fileFieldName
                                + "\";filename=\""
                                + attachmentFileName + "\"\r\n"
                                + "Content-Type: " + URLConnection
                                .guessContentTypeFromName(attachmentFileName);
                        request.writeBytes(boundary + contentDispositionAndType
                                + "\r\n"
                                + "Content-Transfer-Encoding: binary\r\n" + "\r\n");
                        request.flush();

                        //set the file data to the server by the content resolver's InputStream.
                        InputStream inputStream = context.getContentResolver().openInputStream(u);
                        byte[] bytes = new byte[4096];
                        int bytesAvailable = 0;
                        while ((bytesAvailable = inputStream.read(bytes)) != -1) {
                            request.write(bytes, 0, bytesAvailable);
                        }
                        // The CRLF that ends the file's bytes comes before the next delimiter.
                        request.writeBytes("\r\n");
                        request.flush();
                        //close the InputStream.
                        inputStream.close();
                    }
                    //the end String of the files.
                    String last = "--" + "*****" + "--" + "\r\n";
                    request.writeBytes(last);

                    //close the DataOutputStream.
                    request.flush();
                    request.close();
                } else {
                    //the end String of the text fields.
                    request.writeBytes("--" + "*****" + "--" + "\r\n");
                    request.flush();
                }

                //close the BufferedWriter.
                outputStreamWriter.close();
                //connect to the server.
                httpConn.connect();

                // getResponseCode waits for the server's reply; the status and the message feed
                // onPostExecute.
                responseStatus = httpConn.getResponseCode();
                response = httpConn.getResponseMessage();


                // Read last, after the status, so a body read failure cannot lose the status
                // already stored.
                responseContent = getContent(httpConn);
            }
        } catch (Exception e) {
            Log.e(TAG, Utils.exception2string(e));
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The null check stops a second dialog from opening if one is already shown.
        if(notificationEnabled && progressDlg == null) {
            progressDlg = ProgressDialog.show(context,
                    context.getString(R.string.wait),
                    context.getString(R.string.submitting_data) + "...");
        }
    }

    @Override
    protected void onPostExecute(Void result) {
        try {
            if(notificationEnabled) {
                // dismiss can throw IllegalArgumentException when the dialog's window is gone; it
                // is caught so the toast and callback still run.
                progressDlg.dismiss();
            }
            // Cleared so that a later onPreExecute would show a fresh dialog.
            progressDlg = null;
        }
        catch(IllegalArgumentException e) {
            Log.e(TAG, "Illegal argument exception while dismissing progress "
                    + "dialog. " + e.toString());
        }
        if(notificationEnabled) {
            // Only 200 counts as success; other 2xx codes, and the status of 0 left by a failed
            // request, show the failure toast.
            if (responseStatus == HttpURLConnection.HTTP_OK) {
                AndroidUtils.makeToast(context, R.string.data_posted_success);
            } else {
                AndroidUtils.makeToast(context, R.string.data_posted_fail);
            }
        }

        // The callback needs a non-null message, so it is skipped when the request threw before a
        // response arrived.
        if (response != null && context instanceof HttpTaskLauncher)
        {
            ((HttpTaskLauncher) context).onHttpTaskComplete(responseStatus, response, responseContent);
        }
    }

    /**
     * Must be called before execute, because onPreExecute reads the flag on the UI thread.
     */
    public void disableNotifications() {
        notificationEnabled = false;
    }

    /**
     * Reads the body line by line and appends CRLF after each line, so lines x and y give x CRLF y
     * CRLF. On IOException it returns the lines read so far, or an empty string; a null connection
     * also gives an empty string.
     */
    private String getContent(HttpURLConnection con){
        String output = "";
        if(con != null){
            try {
                System.out.println("****** Content of the URL ********");
                BufferedReader br =
                        new BufferedReader(
                                new InputStreamReader(con.getInputStream()));

                String input;

                while ((input = br.readLine()) != null){
                    output += input + "\r\n";
                }
                br.close();

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return output;
    }

    public Context getContext() {
        return context;
    }
}
