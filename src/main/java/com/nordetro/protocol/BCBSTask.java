/*
 * Fetches the configuration URL with an HTTP GET on a background thread, then passes the status
 * code and body to a listener on the main thread. Set the listener before execute, and expect null
 * when the request fails.
 */
package com.nordetro.protocol;

import android.os.AsyncTask;
import android.util.Log;

import com.nordetro.utils.Util;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

public class BCBSTask extends AsyncTask<Void, Void, BCBSTask.RESTResponse> {

    private BCBSTaskListener taskListener;

    public interface BCBSTaskListener {
        void result(RESTResponse restResponse);
    }

    public static class RESTResponse {
        private final int code;
        private final String data;

        public RESTResponse(int code, String data) {
            this.code = code;
            this.data = data;
        }

        public int getCode() {
            return code;
        }

        public String getData() {
            return data;
        }
    }

    public void setTaskListener(BCBSTaskListener taskListener) {
        this.taskListener = taskListener;
    }

    @Override
    protected RESTResponse doInBackground(Void... params) {
        try {
            HttpResponse response = Util.getNewHttpClient().execute(new HttpGet(Constants.CONFIG_URL));
            // A response with no entity gives an empty body rather than null, and the body is
            // decoded as UTF-8.
            String data = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), "UTF-8");
            return new RESTResponse(response.getStatusLine().getStatusCode(), data);
        } catch (Exception e) {
            Log.d("BCBSTask-doInBackground", "exception: " + e);
            // Any failure, such as a bad URL or an I/O error, becomes null, and onPostExecute
            // passes that null on unchanged.
            return null;
        }
    }

    @Override
    protected void onPostExecute(RESTResponse restResponse) {
        // With no listener set, the result is dropped.
        if (taskListener != null) {
            taskListener.result(restResponse);
        }
    }
}
