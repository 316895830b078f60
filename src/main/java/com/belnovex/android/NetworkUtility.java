/*
 * Sends one POST per instance. BelnoVexManager sets params and a listener, then runs a RequestTask
 * on the executor with the address as its only argument. doInBackground writes params as a UTF-8
 * JSON body and reads the response or error stream. It returns the parsed object, a code/message
 * object built from the HTTP status when the body is not JSON, or null on I/O failure.
 * onPostExecute runs on the main thread and calls whichever listener type was set: onComplete for
 * answered codes, onError otherwise. The inner task reads params and listener, so both must be set
 * before it starts.
 */
package com.belnovex.android;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.concurrent.Executor;

/**
 * One request to the push server: params go as a JSON object in a POST to the address, the answer is a JSON
 * object with code and message (and uuid or data), reported to the listener on the main thread.
 */
public class NetworkUtility {
    /**
     * This code means no request was sent because the device is offline; it is not an HTTP status.
     */
    public static final String NETWORK_UNAVAILABLE = "-1";

    public Context context;
    public HashMap<String, Object> params;
    public Executor executor = AsyncTask.THREAD_POOL_EXECUTOR;
    /**
     * The field is typed Object so that either listener type fits. onPostExecute picks the
     * callback by instanceof, and a later setListener replaces the earlier listener.
     */
    private Object listener;

    public interface ObjectListener {
        void onComplete(String code, String message, JSONObject jsonObject);

        void onError(String code, String message);
    }

    public interface NetworkDeviceListener {
        void onComplete(String code, String message, String uuid);

        void onError(String code, String message);
    }

    public NetworkUtility(Context context) {
        this.context = context;
    }

    public void setListener(ObjectListener listener) {
        this.listener = listener;
    }

    public void setListener(NetworkDeviceListener listener) {
        this.listener = listener;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network, or no connectivity service, counts as unavailable.
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    public static void onNetworkUnavailable(ObjectListener listener) {
        if (listener != null) listener.onError(NETWORK_UNAVAILABLE, "Network is not available");
    }

    public static void onNetworkUnavailable(NetworkDeviceListener listener) {
        if (listener != null) listener.onError(NETWORK_UNAVAILABLE, "Network is not available");
    }

    /** Codes the server answers for a request it took; any other goes to onError. */
    private static boolean isAnswer(String code) {
        // The check is on text. "200" and "201" count as answered, and so does "504"; "500", "-1"
        // and "404" go to onError. The code is the body's "code" field when there is one, not the
        // HTTP status.
        return code.startsWith("2") || "504".equals(code);
    }

    public class RequestTask extends AsyncTask<String, Void, JSONObject> {
        @Override
        protected JSONObject doInBackground(String... urls) {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(urls[0]).openConnection();
                connection.setRequestMethod("POST");
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(new JSONObject(params).toString().getBytes(StandardCharsets.UTF_8));
                }
                int status = connection.getResponseCode();
                // Statuses of 400 and above read the error stream, so a JSON error body still
                // reaches the listener; a null stream leaves the body empty.
                InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                if (in != null) {
                    try (InputStream stream = in) {
                        byte[] buffer = new byte[4096];
                        // Copies the body in 4096-byte chunks until the stream ends.
                        for (int n; (n = stream.read(buffer)) > 0; ) body.write(buffer, 0, n);
                    }
                }
                try {
                    // An empty or non-JSON body throws here and falls back to the status. For
                    // example, a 502 HTML page becomes code "502" with the HTTP reason phrase as
                    // its message.
                    return new JSONObject(body.toString("UTF-8"));
                } catch (JSONException e) {
                    return new JSONObject().put("code", String.valueOf(status)).put("message", connection.getResponseMessage());
                }
            } catch (IOException | JSONException e) {
                FPLogger.d("network", urls[0] + " : " + e);
                // A connect or read timeout (10 s each) or a write error returns null, which
                // onPostExecute reports as code "500".
                return null;
            }
        }

        @Override
        protected void onPostExecute(JSONObject answer) {
            // No answer, or an answer with no code, becomes "500", which isAnswer rejects; so
            // answer is non-null whenever onComplete runs.
            String code = answer == null ? "500" : answer.optString("code", "500");
            String message = answer == null ? "No answer from the server" : answer.optString("message");
            if (listener instanceof NetworkDeviceListener) {
                NetworkDeviceListener deviceListener = (NetworkDeviceListener) listener;
                // The uuid is null when the answer has no uuid field.
                if (isAnswer(code)) deviceListener.onComplete(code, message, answer.optString("uuid", null));
                else deviceListener.onError(code, message);
            } else if (listener instanceof ObjectListener) {
                ObjectListener objectListener = (ObjectListener) listener;
                if (isAnswer(code)) objectListener.onComplete(code, message, answer);
                else objectListener.onError(code, message);
            }
        }
    }

    public class setDeviceClass extends RequestTask {
    }

    public class chgDeviceTokenClass extends RequestTask {
    }

    public class beConnectedClass extends RequestTask {
    }

    public class setInstallAppClass extends RequestTask {
    }
}
