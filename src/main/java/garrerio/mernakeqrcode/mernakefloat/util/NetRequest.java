/*
 * Sends an HTTP POST of a string body on a new background thread and reports the outcome as one
 * string to a callback. postForm and postJson differ only in the Content-Type header they pass to
 * send. A 200 response becomes JSON with returnCode "0" and the body as result. Any other status
 * gives returnCode "1" with an empty result. An exception gives the plain string "fail". The
 * callback runs on the worker thread.
 */
package garrerio.mernakeqrcode.mernakefloat.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class NetRequest {

    /**
     * Both timeouts are in milliseconds, so each is 60 seconds.
     */
    private static final int READ_TIMEOUT = 60 * 1000;
    private static final int CONNECT_TIMEOUT = 60 * 1000;

    private static final String FORM_CONTENT_TYPE = "application/x-www-form-urlencoded";
    private static final String JSON_CONTENT_TYPE = "application/json; charset=utf-8";

    private static final String METHOD_POST = "POST";

    /**
     * params is written as-is, so the caller must pass it already encoded, e.g. a=1&b=2.
     */
    public static void postForm(final String url, final String params, final ResultCallback responseCallback) {
        send(url, params, responseCallback, FORM_CONTENT_TYPE);
    }

    public static void postJson(final String url, final String data, final ResultCallback responseCallback){
        send(url, data, responseCallback, JSON_CONTENT_TYPE);
    }


    private static void send(final String url, final String param, final ResultCallback responseCallback, final String contentType){
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Never filled in, so the non-200 result is always an empty string.
                String res = "";
                HttpURLConnection conn = null;
                BufferedReader reader = null;
                OutputStream out = null;
                Logger.info("NetReq post:++++++++++url="+url);
                Logger.info("NetReq post:++++++++++param="+param);
                try {
                    URL _url = new URL(url);
                    conn = (HttpURLConnection) _url.openConnection();
                    conn.setRequestMethod(METHOD_POST);
                    conn.setRequestProperty("Content-Type", contentType);
                    conn.setDoOutput(true);
                    conn.setDoInput(true);
                    conn.setConnectTimeout(CONNECT_TIMEOUT);
                    conn.setReadTimeout(READ_TIMEOUT);
                    // The output stream is opened even when param is null, so a POST with an empty
                    // body still goes out.
                    out = conn.getOutputStream();
                    if(param!=null){
                        out.write(param.getBytes());
                        out.flush();
                        out.close();
                    }
                    StringBuilder sb = new StringBuilder();
                    // getResponseCode waits for the status line. A status such as 404 skips
                    // reading the body.
                    if(conn.getResponseCode()!=200){
                        JSONObject jo = new JSONObject();
                        jo.put("returnCode", "1");
                        jo.put("result", res);
                        Logger.error("NetReq post:++++++++++"+jo.toString());
                        responseCallback.onResult(jo.toString());
                    }else{
                        reader = new BufferedReader(new InputStreamReader(
                                conn.getInputStream(), "UTF-8"));
                        String line;
                        while ((line = reader.readLine()) != null) {
                            // readLine drops line breaks, so a multi-line body is joined without
                            // separators.
                            sb.append(line);
                        }
                        JSONObject jo = new JSONObject();
                        jo.put("returnCode", "0");
                        jo.put("result", sb.toString());
                        Logger.info("NetReq post:++++++++++"+jo.toString());
                        responseCallback.onResult(jo.toString());
                    }
                } catch (Exception e) {
                    Logger.error("NetReq post:++++++++++"+e.toString());
                    // Reached on a malformed URL, a connection failure, a timeout or a JSON error.
                    // The caller gets "fail" instead of JSON, so it must check for this string
                    // before parsing.
                    responseCallback.onResult("fail");
                    e.printStackTrace();
                }finally{
                    // Runs on every path, so the connection is released whether the request
                    // succeeded or failed.
                    if (conn != null) {
                        conn.disconnect();
                    }
                    try {
                        if (out != null) {
                            out.close();
                        }
                        if (reader != null) {
                            reader.close();
                        }
                    } catch (IOException ex) {
                        Logger.error("NetReq post:++++++++++"+ex.toString());
                        ex.printStackTrace();
                    }
                }
            }
        }).start();
    }



    /**
     * Receives either the JSON wrapper string or "fail", on the worker thread.
     */
    public interface ResultCallback{
        void onResult(String result);
    }
}
