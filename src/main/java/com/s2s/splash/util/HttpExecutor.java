/*
 * Runs HTTP GET requests on pooled background threads and hands results back on the main thread.
 * fetch() posts a job to LooperThread; that job calls doGet on the singleton, and its Listener
 * either passes on the raw body or parses it with Gson into the callback's type, then posts a
 * result or a failure through the main-looper Handler. fetchAll() sends its GETs in sequence on
 * one worker and ignores the replies.
 */
package com.s2s.splash.util;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.internal.$Gson$Types;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public final class HttpExecutor
{
    /**
     * Bound to the main looper in the constructor, so every TypedCallback method runs on the UI
     * thread.
     */
    Handler mainHandler;

    /**
     * Must be subclassed with a concrete type argument, usually as an anonymous class, because the
     * constructor reads that argument through reflection.
     */
    public abstract static class TypedCallback<T>
    {
        Type responseType;

        @SuppressWarnings({"unchecked", "rawtypes"})
        public TypedCallback()
        {
            // For new TypedCallback<User>(){} the generic superclass is TypedCallback<User>, so
            // the argument is User; a subclass that names no type argument yields a plain Class
            // and fails here.
            Type superclass = this.getClass().getGenericSuperclass();
            if (superclass instanceof Class)
            {
                throw new RuntimeException("Missing type parameter.");
            }
            // responseType is later compared with String.class and passed to JsonUtil.fromJson.
            responseType = $Gson$Types.canonicalize(((ParameterizedType) superclass)
                    .getActualTypeArguments()[0]);
        }

        public abstract void onResult(T result);

        public abstract void onFailure();
    }

    public static void fetch(final String url, final TypedCallback callback)
    {
        LooperThread.post(new Runnable()
        {
            public final void run()
            {
                final HttpExecutor instance = HttpExecutor.getInstance();
                // With no callback the request still runs, but no listener is attached and the
                // result is dropped.
                instance.doGet(url, null, callback != null ? new Listener()
                {
                    public final void onSuccess(String response)
                    {
                        try
                        {
                            // A String callback gets the body unparsed; any other type goes
                            // through Gson, and a parse exception turns into onFailure.
                            if (callback.responseType == String.class)
                            {
                                instance.mainHandler.post(new Runnable()
                                {
                                    public final void run()
                                    {
                                        if (callback != null) callback.onResult(response);
                                    }
                                });
                            } else
                            {
                                final Object data = JsonUtil.fromJson(response, callback.responseType);
                                instance.mainHandler.post(new Runnable()
                                {
                                    public final void run()
                                    {
                                        if (callback != null) callback.onResult(data);
                                    }
                                });
                            }
                        } catch (Exception e)
                        {
                            instance.mainHandler.post(new Runnable()
                            {
                                public final void run()
                                {
                                    if (callback != null) callback.onFailure();
                                }
                            });
                        }
                    }

                    public final void onError(Exception error)
                    {
                        // Connection, read and timeout errors all end here and reach the callback
                        // as onFailure on the main thread.
                        instance.mainHandler.post(new Runnable()
                        {
                            public final void run()
                            {
                                if (callback != null) callback.onFailure();
                            }
                        });
                    }
                } : null);
            }
        });
    }

    /**
     * Lines are joined with no separator, so line breaks are lost. An IOException goes to the
     * caller, so a body cut off partway is not returned.
     */
    private static String readStream(InputStream inputStream) throws IOException
    {
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        StringBuilder body = new StringBuilder();
        String line;
        try
        {
            while ((line = reader.readLine()) != null)
            {
                body.append(line);
            }
        } catch (IOException e)
        {
            e.printStackTrace();
            throw e;
        } finally
        {
            try
            {
                reader.close();
                inputStream.close();
            } catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        return body.toString();
    }

    private static HttpExecutor instance;

    /**
     * Created lazily once; synchronized because worker threads from different fetch calls may race
     * to create it.
     */
    private static synchronized HttpExecutor getInstance()
    {
        if (instance == null)
        {
            instance = new HttpExecutor();
        }
        return instance;
    }

    private HttpExecutor()
    {
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public interface Listener
    {
        void onSuccess(String body);

        void onError(Exception e);
    }

    /**
     * The headers go on every request, and one failed URL does not stop the next, since doGet
     * catches its own exceptions.
     */
    public static void fetchAll(final List<String> urls, final HashMap<String, String> headers)
    {
        LooperThread.post(new Runnable()
        {
            public final void run()
            {
                HttpExecutor executor = HttpExecutor.getInstance();
                for (String url : urls)
                {
                    executor.doGet(url, headers, null);
                }
            }
        });
    }
    /**
     * Delegates to the platform's default hostname verifier, so HTTPS hosts are checked as a plain
     * HttpsURLConnection would check them.
     */
    public static final HostnameVerifier HOSTNAME_VERIFIER = new HostnameVerifier()
    {
        public final boolean verify(String hostname, SSLSession session)
        {
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    };

    private String doGet(String path, HashMap<String, String> headers, Listener listener)
    {
        HttpURLConnection conn = null;
        try
        {
            URL url = new URL(path);
            if (url.getProtocol().toLowerCase().equals("https"))
            {
                conn = (HttpsURLConnection) url.openConnection();
                ((HttpsURLConnection) conn).setHostnameVerifier(HOSTNAME_VERIFIER);
            } else
            {
                conn = (HttpURLConnection) url.openConnection();
            }
            conn.setDoInput(true);
            conn.setRequestMethod("GET");
            if (headers != null)
            {
                for (String key : headers.keySet())
                {
                    conn.setRequestProperty(key, headers.get(key));
                }
            }
            // Each limit is 10000 ms, so an unresponsive server fails after about ten seconds at
            // connect or on a read.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);

            // An empty body calls neither listener method and returns the empty string, so a fetch
            // callback then gets no call at all.
            String result = readStream(conn.getInputStream());
            if (!TextUtils.isEmpty(result))
            {
                if (listener != null) listener.onSuccess(result);
            }
            return result;
        } catch (Exception e)
        {
            // Any exception, including a malformed URL or an HTTP error status of 400 or above
            // that makes getInputStream throw, disconnects and returns null.
            if (conn != null) conn.disconnect();
            if (listener != null) listener.onError(e);
            return null;
        }
    }
}
