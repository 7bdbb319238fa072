/*
 * Sends HTTP requests for the analytics code and wraps each outcome in a ResponseObj instead of
 * throwing. Both download and post go through openConnection. It either builds a configured
 * HttpURLConnection or yields null, and callers turn null into code 300 with an error message.
 * download streams the body into a file and reports progress to a ProgressListener. post sends the
 * parameters as one form field of URL-encoded JSON and reads the whole reply as a string. The
 * static content types and timeout are shared by every request.
 */
package com.drararia.analytics.http;

import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpClient {

	/**
	 * Content type sent with download GET requests; postContentType below is the one sent by post.
	 */
	private static String formContentType = "application/x-www-form-urlencoded";
    private static String postContentType = "application/x-www-form-urlencoded";
    /**
     * Used as both connect and read timeout, so each is 15 seconds.
     */
    private static int timeoutMillis = 15000;

    /**
     * Passing an empty file name makes the other overload derive one from the URL.
     */
    public static ResponseObj download(String url, String directoryPath,
                                       ProgressListener listener) {
        return download(url, directoryPath, "", listener);
    }

    /**
     * On success, result holds the saved file's absolute path and code the HTTP status. Any
     * IOException replaces code with 300 and sets errorMsg.
     */
    public static ResponseObj download(String url, String directoryPath,
                                       String fileName, ProgressListener listener) {
        ResponseObj responseObj = new ResponseObj();
        HttpURLConnection httpUrlConnection = (HttpURLConnection) openConnection(
                url, "GET", formContentType);

        if (httpUrlConnection == null) {
            return setError(responseObj, 300, "网络错误");
        }

        try {
            // getResponseCode sends the request. For an error status, getInputStream throws, which
            // lands in the catch below.
            responseObj.code = httpUrlConnection.getResponseCode();
            int fileLength = httpUrlConnection.getContentLength();

            if (TextUtils.isEmpty(fileName)) {
                fileName = extractFileName(url);
            }
            File file = new File(directoryPath, fileName);
            // The path is set before any bytes are written, so a failed or cancelled download
            // still reports it.
            responseObj.result = file.getAbsolutePath();

            // 读取大文件
            BufferedInputStream in = null;
            BufferedOutputStream out = null;
            try {
                in = new BufferedInputStream(httpUrlConnection.getInputStream());
                out = new BufferedOutputStream(new FileOutputStream(file));
                byte[] buffer = new byte[1024 * 100];
                int count = 0;
                int total = 0;
                // total is counted only while a listener is active; with no listener the loop
                // copies everything without reporting.
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                    if (listener != null && !listener.isCancelled()) {
                        total += count;
                        listener.onProgress(total, fileLength,
                                total >= fileLength);
                    }else if (listener != null){
                    	break;
                    }
                }
                out.flush();

            } finally {
                StreamUtils.closeQuietly(in);
                StreamUtils.closeQuietly(out);
            }

        } catch (IOException e) {
            setError(responseObj, 300, "下载失败");
            e.printStackTrace();
        }

        return responseObj;
    }

    /**
     * result gets the reply as text through ByteArrayOutputStream.toString, which uses the
     * platform default charset.
     */
    public static ResponseObj post(String url, Map<String, Object> params) {
        ResponseObj responseObj = new ResponseObj();

        HttpURLConnection httpUrlConnection = (HttpURLConnection) openConnection(
                url, "POST", postContentType);
        
        if (httpUrlConnection == null) {
            return setError(responseObj, 300, "网络错误");
        }
        httpUrlConnection.setDoOutput(true);

        try {
            // Params go as a single form field named data holding URL-encoded JSON.
            String body = "data=" + URLEncoder.encode(mapToJson(params).toString(), "utf-8");
            // writeBytes closes the request stream, so the body is complete before
            // getResponseCode. The output stream cannot be opened once the response has been read,
            // so these steps must stay in this order.
            StreamUtils.writeBytes(body.getBytes("utf-8"),
                    httpUrlConnection.getOutputStream());

            ByteArrayOutputStream result = new ByteArrayOutputStream();
            responseObj.code = httpUrlConnection.getResponseCode();
            StreamUtils.copy(httpUrlConnection.getInputStream(), result);
            responseObj.result = result.toString();
        } catch (IOException e) {
            setError(responseObj, 300, "网络错误");
            e.printStackTrace();
        } finally {
            httpUrlConnection.disconnect();
        }

        return responseObj;
    }

    /**
     * Entries that JSONObject.put rejects are logged and left out, so the JSON may hold fewer keys
     * than the map.
     */
    private static JSONObject mapToJson(Map<String, Object> map) {
        JSONObject json = new JSONObject();

        for (Map.Entry<String, Object> entry : map.entrySet()) {
            try {
                json.put(entry.getKey(), entry.getValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return json;
    }

    private static ResponseObj setError(ResponseObj responseObj, int code,
                                        String error) {
        responseObj.code = code;
        responseObj.errorMsg = error;
        return responseObj;
    }

    /**
     * Returns null for a malformed URL or when openConnection itself throws. If a later setter
     * throws, the partly configured connection is still returned.
     */
    private static URLConnection openConnection(String url, String method,
                                                String contentType) {
        HttpURLConnection httpUrlConnection = null;
        URL network = null;

        try {
            network = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        if (network == null) {
            return null;
        }

        try {
            httpUrlConnection = (HttpURLConnection) network.openConnection();
            httpUrlConnection.setRequestMethod(method);
            httpUrlConnection.setConnectTimeout(timeoutMillis);
            httpUrlConnection.setReadTimeout(timeoutMillis);
            httpUrlConnection.setDoInput(true);

            httpUrlConnection.setRequestProperty("Connection", "Keep-Alive");
            httpUrlConnection.setRequestProperty("Charset", "UTF-8");
            httpUrlConnection.setRequestProperty("Content-type", contentType);

        } catch (IOException e) {
            e.printStackTrace();
        }

        return httpUrlConnection;
    }

    private static String extractFileName(String url) {

        int index = url.lastIndexOf("/");
        if (index >= 0) {
            url = url.substring(index + 1, url.length());
        }

        String regEx = "[`~!@#$%^&*()+=|{}':;',\\[\\]<>/?~！@#￥%……&*（）\u2014\u2014+|{}【】‘；：”“’。，、？ ]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(url);
        return m.replaceAll("").trim();

    }

    /**
     * code is the HTTP status, or 300 for a local failure. result is the file path for download or
     * the body for post. errorMsg is set only on failure.
     */
    public static class ResponseObj {
        public int code;
        public String result;
        public String errorMsg;

        @Override
        public String toString() {
            return "ResponseObj{" +
                    "code=" + code +
                    ", result='" + result + '\'' +
                    ", errorMsg='" + errorMsg + '\'' +
                    '}';
        }
    }
}
