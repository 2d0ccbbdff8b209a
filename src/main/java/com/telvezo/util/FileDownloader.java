/*
 * Downloads one URL to a local file on a background thread and reports the outcome to a Handler.
 * The constructor registers the task in Util.DOWNLOAD_TASK_LIST keyed by URL. doInBackground
 * copies the response in 1 KB chunks. onPostExecute drops that entry and sends what 1 on success
 * or 0 on failure, with childPosition in arg1. stopDownload cancels the task, sets isStop so the
 * copy loop ends, deletes the file and sends what 3.
 */
package com.telvezo.util;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileDownloader extends AsyncTask<Void, Void, Void> {

    Context context;
    String fileURL;
    String filePath;
    Handler handler;
    /**
     * Set by stopDownload on the caller's thread and read by the copy loop, and by onPostExecute
     * to skip the result message.
     */
    boolean isStop = false;
    /**
     * Becomes true only when doInBackground catches an exception, and then selects message code 0
     * instead of 1.
     */
    Boolean error;

    /**
     * Sent back in msg.arg1 so the handler can tell which item the result belongs to.
     */
    int childPosition;

    public FileDownloader(Context context, String fileURL, String filePath, Handler handler, int childPosition) {
        this.context = context;
        this.fileURL = fileURL;
        this.filePath = filePath;
        this.handler = handler;
        this.childPosition = childPosition;
        error = false;
        Util.DOWNLOAD_TASK_LIST.put(fileURL, this);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... arg0) {
        HttpClientHandler mHttpClientHandler;
        InputStream input = null;
        OutputStream output = null;

        try {
            mHttpClientHandler = new HttpClientHandler();
            input = new BufferedInputStream(mHttpClientHandler.makeInputStreamServiceCall(fileURL, HttpClientHandler.GET));
            byte data[] = new byte[1024];
            // The first chunk is read before the output file is opened. An empty response
            // therefore creates no file, yet error stays false, so the handler still gets what 1.
            int readCount = input.read(data);
            if (readCount == -1) {
                input.close();
                return null;
            } else {
                output = new FileOutputStream(filePath);
                output.write(data, 0, readCount);
                // isStop is tested after each read, so a chunk read just after a stop is dropped
                // rather than written.
                while ((readCount = input.read(data)) != -1 && !isStop) {
                    output.write(data, 0, readCount);
                }
                output.flush();
                output.close();
            }
        } catch (Exception e) {
            // Any failure, including an unreachable URL or an unwritable path, lands here and
            // marks the download as failed.
            error = true;
        } finally {
            try {
                if (output != null) {
                    output.close();
                }
                if (input != null) {
                    input.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        // Removing the entry keeps the registry from pointing at a task that has already finished.
        if (Util.DOWNLOAD_TASK_LIST.containsKey(fileURL)) {
            Util.DOWNLOAD_TASK_LIST.remove(fileURL);
        }
        if (!isStop) {

            //Notify the handler that the download completed without error
            if (!error) {
                Message msg = handler.obtainMessage();
                msg.what = 1;
                msg.arg1 = childPosition;
                handler.sendMessage(msg);
            }
            //Notify the handler that the download failed
            else {
                Message msg = handler.obtainMessage();
                msg.what = 0;
                msg.arg1 = childPosition;
                handler.sendMessage(msg);
            }
        }
    }

    //Stop the task, set the flag that stops reading the input stream in doInBackground(),
    //delete the partially downloaded file, and notify the handler
    public void stopDownload() {
        cancel(true);
        isStop = true;
        Util.deleteFile(filePath);
        handler.sendEmptyMessage(3);
    }

}
