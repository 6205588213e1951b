package com.melritix.util.http;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HTTPSender {


    public static int DefaultWebTimeoutMilli = 5 * 1000; // milliseconds


    /**
     * Posts the payload with Content-Type application/xml and returns the response body, or the
     * error text described on the four-argument overload.
     */
    public static String SendSynchronousXMLData(String targetURL, String payload, int timeout) {

        return SendSynchronousData(targetURL, payload, timeout, "application/xml");
    }

    /**
     * Send a synchronous form-encoded request to a URL endpoint utilizing HTTP POST
     * @param targetURL
     * @param timeout
     * @param payload
     * @return
     */
    public static String SendSynchronousData(String targetURL, int timeout, String payload) {

        // In this overload the timeout comes before the payload. That order is what picks the
        // form-encoded variant over the three-argument JSON and XML senders.
        return SendSynchronousData(targetURL, payload, timeout, "application/x-www-form-urlencoded");
    }



    /**
     * Send a synchronous request to a URL endpoint utilizing HTTP POST
     * @param targetURL
     * @param payload
     * @param timeout
     * @return
     */
    public static String SendSynchronousJSONData(String targetURL, String payload, int timeout) {

        return SendSynchronousData(targetURL, payload, timeout, "application/json");
    }

    /**
     * This method does not throw for failures inside the try block. Instead it appends "Exception
     * in HTTPSender.SendSynchronousData() -- " and the message to whatever was already read, so
     * callers must inspect the text.
     */
    public static String SendSynchronousData(String targetURL, String payload, int timeout, String contentType) {

        HttpURLConnection c = null;
        StringBuilder responseSb = new StringBuilder();
        OutputStream bw = null;
        InputStream br = null;

        try {

            URL _url = new URL(targetURL);
            c = (HttpURLConnection) _url.openConnection();
            c.setDoOutput(true);
            c.setRequestMethod("POST");
            c.setRequestProperty("Content-Type", contentType);
            c.setRequestProperty("Content-Length", String.valueOf(payload.getBytes("UTF-8").length));
            // A timeout of zero or less leaves the connection's own default timeouts in place.
            if (timeout > 0) {
                c.setConnectTimeout(timeout);
                c.setReadTimeout(timeout);
            }

            bw = c.getOutputStream();
            bw.write(payload.getBytes("UTF-8"));
            bw.flush();

            // HttpURLConnection throws here for error status codes, so those responses come back
            // as the exception text rather than their body.
            br = c.getInputStream();
            BufferedReader bufferReader = new BufferedReader(new InputStreamReader(br));
            String line;
            // readLine strips line terminators, so the response lines are joined with no
            // separator.
            while ((line = bufferReader.readLine()) != null) {
                responseSb.append(line);
            }

        } catch (Exception e) {
            String eMsg = ((e != null) && (e.getMessage() != null)) ? e.getMessage() : "null";
            responseSb.append("Exception in HTTPSender.SendSynchronousData() -- " +eMsg);
        }

        finally {
            // Close failures are ignored so they cannot replace the text being returned.
            if (br != null) {
                try { br.close(); } catch (Exception e) { ; }
            }
            if (bw != null) {
                try { bw.close(); } catch (Exception e) { ; }
            }
        }

        return responseSb.toString();
    }


    public static void SendAsynchronousXMLData(String targetURL, String payload, int timeout) {

        SendAsynchronousData(targetURL, payload, timeout, "application/xml");
    }



    /**
     * Send an asynchronous request to a URL endpoint utilizing HTTP POST
     * @param targetURL
     * @param payload
     * @param timeout
     */
    public static void SendAsynchronousJSONData(String targetURL, String payload, int timeout) {

        SendAsynchronousData(targetURL, payload, timeout, "application/json");
    }

    /**
     * The timeout and content type are taken from HTTPAsyncSender's defaults.
     */
    public static void SendAsynchronousData(String targetURL, String payload) {

        SendAsynchronousData(targetURL, payload, HTTPAsyncSender.DefaultTimeout, HTTPAsyncSender.DefaultContentType);
    }

    public static void SendAsynchronousData(String targetURL, String payload, int timeout) {

        SendAsynchronousData(targetURL, payload, timeout, HTTPAsyncSender.DefaultContentType);
    }

    /**
     * Spawn a thread to attempt to send a single HTTP POST request to a target endpoint.
     * @param targetURL URL of the endpoint to whom we're sending the request.
     * @param payload body of the request.
     * @param timeout default socket timeout (in milliseconds). If the timeout expires before there is data available for read, a java.net.SocketTimeoutException is raised.
     *                Make this value bigger for critical data.
     * @param contentType subsequent HTTP header content, declaring the media (MIME) type of the body of this request
     */
    public static void SendAsynchronousData(String targetURL, String payload, int timeout, String contentType) {

        HTTPAsyncSender tInfo = null;
        Thread t = null;

        try {
            tInfo = new HTTPAsyncSender(targetURL, payload, timeout, contentType);
            t = new Thread(tInfo);
            t.start();
        } catch (Exception e) {}

        return;
    }


    public static String GetWebContent(String targetURL) {
        return GetWebContent(targetURL, DefaultWebTimeoutMilli);
    }


    /**
     * Only the connect timeout is set here. Failures are reported the same way as in
     * SendSynchronousData, as text appended to the result.
     */
    public static String GetWebContent(String targetURL, int timeout) {


        InputStream is = null;
        StringBuilder sb = new StringBuilder();

        try {

            URL _url = new URL(targetURL);
            HttpURLConnection req = (HttpURLConnection) _url.openConnection();
            req.setRequestMethod("GET");
            req.setConnectTimeout(timeout);
            is = req.getInputStream();

            String line;
            BufferedReader r = new BufferedReader(new InputStreamReader(is));

            while ((line = r.readLine()) != null) {
                sb.append(line);
            }

        } catch (Exception e) {
            String eMsg = ((e != null) && (e.getMessage() != null)) ? e.getMessage() : "null";
            sb.append("Exception in HTTPSender.GetWebContent() -- " +eMsg);
        }finally {
            if (is != null) {
                try { is.close(); } catch (Exception e) { ; }
            }
        }

        return sb.toString();
    }


    /**
     * Encodes a string to ensure safe transmission for URL params.
     * @param src
     * @return string more suited for URL parameter transmission
     */
    public static String EncodeURLParameter(String src) {

        // '%' must be replaced first, or the escapes added afterwards would be encoded again. For
        // example, "a=1%" becomes "a%3D1%25". Only these seven characters are encoded.
        String rv = src.replace("%", "%25").replace("=", "%3D").replace("&", "%26").replace(" ", "%20").replace("+", "%2B").replace("#", "%23").replace("?", "%3F");

        return rv;
    }
}
