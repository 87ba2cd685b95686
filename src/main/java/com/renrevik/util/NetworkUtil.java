/*
 * Reports connectivity through ConnectivityManager and sends HTTP or HTTPS POST requests.
 * networkState queries one network type and feeds isWifiConnected, isMobileConnected and
 * isNetworkAvailable, each of which counts CONNECTING as connected. post opens the request through
 * openPost and reads the whole response into a string through readAll.
 */
package com.renrevik.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public final class NetworkUtil {
    /**
     * Delegates every call to the platform default verifier.
     */
    public static final HostnameVerifier DEFAULT_HOSTNAME_VERIFIER = new HostnameVerifier() {
        public final boolean verify(String hostname, SSLSession session) {
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    };

    /**
     * Returns null when the type has no NetworkInfo or when any exception occurs, such as a
     * missing service; callers then treat that type as not connected.
     */
    private static NetworkInfo.State networkState(Context context, int type) {
        NetworkInfo.State state = null;
        try {
            NetworkInfo networkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(type);
            state = networkInfo == null ? null : networkInfo.getState();
        } catch (Exception unused) {
        }
        return state;
    }

    /**
     * Concatenates lines with their terminators dropped, so a body with lines "a" and "b" comes
     * back as "ab". A read error returns what was read so far, and both reader and stream are
     * closed.
     */
    private static String readAll(InputStream inputStream) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        StringBuilder result = new StringBuilder();
        try {
            while (true) {
                String line = reader.readLine();
                if (line == null) {
                    break;
                }
                result.append(line);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            try {
                reader.close();
                inputStream.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        return result.toString();
    }

    /**
     * Errors while opening or sending reach the caller as IOException, while read errors inside
     * readAll are only printed.
     */
    public static String post(String url, String data) throws IOException {
        return readAll(openPost(url, data));
    }

    /**
     * Checks Wi-Fi (only when enabled), then mobile, then Ethernet, then network type 14, and
     * skips the later checks once one is connected. A null context returns false, and any
     * exception leaves the result as it stood.
     */
    public static boolean isNetworkAvailable(Context context) {
        boolean connected = false;
        boolean otherConnected = true;
        if (context != null) {
            try {
                if (((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).isWifiEnabled()) {
                    connected = isWifiConnected(context);
                }
                if (isMobileConnected(context)) {
                    connected = true;
                }
                // neither Wi-Fi nor mobile: check further network types
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2 && !connected) {
                    NetworkInfo.State networkState = networkState(context, ConnectivityManager.TYPE_ETHERNET);
                    // Runs only while connected is false, so it can set it to true but never
                    // clears an earlier success.
                    connected = !(networkState == NetworkInfo.State.CONNECTED || networkState == NetworkInfo.State.CONNECTING) ? false : true;
                }
                // otherConnected starts true and is only cleared here, so connected ends up equal
                // to whether type 14 is connected or connecting.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2 && !connected) {
                    NetworkInfo.State networkState = networkState(context, 14);
                    if (!(networkState == NetworkInfo.State.CONNECTED || networkState == NetworkInfo.State.CONNECTING)) {
                        otherConnected = false;
                    }
                    connected = otherConnected;
                }
            } catch (Exception unused) {
            }
        }
        return connected;
    }

    private static InputStream openPost(String address, String data) throws IOException {
        HttpURLConnection httpURLConnection;
        URL url = new URL(address);
        if (url.getProtocol().toLowerCase().equals("https")) {
            httpURLConnection = (HttpsURLConnection) url.openConnection();
            ((HttpsURLConnection) httpURLConnection).setHostnameVerifier(DEFAULT_HOSTNAME_VERIFIER);
        } else {
            httpURLConnection = (HttpURLConnection) url.openConnection();
        }
        httpURLConnection.setDoOutput(true);
        httpURLConnection.setRequestMethod("POST");
        httpURLConnection.setConnectTimeout(15000);
        httpURLConnection.setReadTimeout(15000);
        // With null data no body is written, but the request is still sent as a POST.
        if (data != null) {
            OutputStream outputStream = httpURLConnection.getOutputStream();
            outputStream.write(data.getBytes());
            outputStream.flush();
            outputStream.close();
        }
        // An HTTP error status makes getInputStream throw IOException, and an AssertionError is
        // rethrown as IOException carrying its message, so callers handle a single exception type.
        try {
            return httpURLConnection.getInputStream();
        } catch (AssertionError e) {
            throw new IOException(e.getMessage());
        }
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo.State networkState = networkState(context, ConnectivityManager.TYPE_WIFI);
        return networkState == NetworkInfo.State.CONNECTED || networkState == NetworkInfo.State.CONNECTING;
    }

    public static boolean isMobileConnected(Context context) {
        NetworkInfo.State networkState = networkState(context, ConnectivityManager.TYPE_MOBILE);
        return networkState == NetworkInfo.State.CONNECTED || networkState == NetworkInfo.State.CONNECTING;
    }
}
