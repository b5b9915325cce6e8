/*
 * Runs one TransportMessage as an HTTP request on a background thread and hands the same message
 * object back, filled in, to its listener. onPreExecute takes the owner's wake lock.
 * doInBackground calls executeRequest, which prepares the body (a POST body may be encrypted with
 * Cipher and gzipped by the owner), opens the connection through HttpTransport.openConnection,
 * adds identity and session headers, and maps the HTTP response onto numeric status values in the
 * message. onPostExecute or onCancelled then pass the message to deliverResult, which calls the
 * listener and releases the wake lock. Besides the message, the task reads the owner's pending
 * list and updates replies whose waitingFor equals this message's sequence.
 */
package com.evdelia.webaxn.transport;

import android.net.Proxy;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.evdelia.webaxn.utils.Cipher;
import com.evdelia.webaxn.utils.DeviceInfo;
import com.evdelia.webaxn.utils.TransportMessage;
import com.evdelia.webaxn.utils.PreferenceStore;
import com.evdelia.webaxn.utils.ServiceManager;
import com.evdelia.webaxn.utils.Session;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

import javax.net.ssl.SSLException;

/**
 * Class that enables sending request and receiving response over HTTP Connection. Implemented as an
 * asynchronous thread. Ensures that HTTP connection is closed after the response is obtained.
 * Notifies the result reception through registered Listener.
 *
 */
class HttpRequestTask extends AsyncTask<TransportMessage, Integer, TransportMessage> {

    /**
     * Supplies the context, the compress/decompress helpers, the wake lock and the pending list of
     * replies.
     */
    final HttpTransport owner;
    /**
     * Written by executeRequest on the worker thread and read by onCancelled; stays null when the
     * task is cancelled before the request method is accepted.
     */
    TransportMessage request;

    HttpRequestTask(HttpTransport owner) {
        this.owner = owner;
    }

    /**
     * Method to send request and receive response using an HTTP Connection.
     */
    @Override
    protected TransportMessage doInBackground(TransportMessage... params) {
        return executeRequest(params);
    }

    /**
     * Only params[0] is used, and the same object is returned after being changed in place. Status
     * values set here are 1 success, 2 failure, 5 no content, 6 temporary redirect, 7 permanent
     * redirect, 8 SSL failure and 9 unauthorized.
     */
    protected TransportMessage executeRequest(TransportMessage... params) {
        TransportMessage sm = params[0];
        Proxy.getDefaultHost();
        Proxy.getDefaultPort();
        byte[] sendBuffer = null;

        // A blank URL returns the message with no status set; a null message returns null, which
        // deliverResult ignores while still releasing the wake lock.
        if (sm == null || sm.url == null || sm.url.trim().length() == 0) {
            return sm;
        }

        Cipher encryptor = new Cipher(owner.context);
        sendBuffer = sm.getData();
        // Any request method other than 1 or 2 clears the data and returns without connecting and
        // without setting request.
        switch (sm.requestMethod) {
            case 1: // sent with GET, body unchanged
                break;

            case 2: // sent with POST, body encrypted and optionally gzipped
                // Key version 0 sends the body as plain bytes. Request types 13 and 17 always pass
                // true to encrypt, others pass true only while session state is 0; the X-Cookie
                // header below follows the same three cases. Example: key version 3, session state
                // 1, type 5 gives encrypt(data, false) and X-Cookie "3." plus the cookie suffix.
                if (PreferenceStore.getInstance(owner.context).getKeyVersion() != 0) {
                    if (sm.requestType == 13 || sm.requestType == 17) {
                        sendBuffer = encryptor.encrypt(sm.getData(), true);
                    } else {
                        sendBuffer = encryptor.encrypt(sm.getData(),
                                PreferenceStore.getInstance(owner.context).getSessionState() == 0);
                    }
                } else {
                    sendBuffer = sm.getData();
                }
                // Compression runs after encryption, so the receiver must gunzip before
                // decrypting; the matching Content-Encoding header is added further down from the
                // same preference.
                if (PreferenceStore.getInstance(owner.context).isCompressionEnabled()) {
                    sendBuffer = owner.compress(sendBuffer);
                }
                break;

            default:
                sm.setData(null);
                return sm;
        }
        // request is set only after the message passes these checks. Cancelling before this point
        // delivers nothing from onCancelled, which still releases the wake lock.
        this.request = sm;
        InputStream is = null;
        HttpURLConnection connection = null;
        DataInputStream input = null;
        OutputStream os = null;

        String proxyUrl;

        try {
            String proxyhost;
            int port;
            // initialise the HTTP Connection.
            connection = HttpTransport.openConnection(sm.url,
                    PreferenceStore.getInstance(owner.context).getString("serviceproxyurl"));

            connection.setRequestProperty("Unique-ID",
                    PreferenceStore.getInstance(owner.context).getUniqueId());
            connection.setRequestProperty("x-device-token",
                    PreferenceStore.getInstance(owner.context).getDeviceToken());

            connection.setRequestProperty("X-Unique-ID", PreferenceStore.getInstance(owner.context)
                    .getUniqueId());
            connection.setRequestProperty("X-Session-ID", PreferenceStore.getInstance(owner.context)
                    .getSessionId());
            // Only a compressed POST body is labelled gzip; GET requests send no body.
            if (sm.requestMethod == 2
                    && PreferenceStore.getInstance(owner.context)
                    .isCompressionEnabled()) {
                connection.setRequestProperty("Content-Encoding", "gzip");
            }

            // The response is decompressed only if the server's own Content-Encoding header says
            // gzip, so asking for gzip does not force it.
            connection.setRequestProperty("Accept-Encoding", "gzip");
            if (PreferenceStore.getInstance(owner.context).getString(
                    "group") != null) {
                connection.setRequestProperty("x-group",
                        PreferenceStore.getInstance(owner.context)
                                .getString("group"));
            }

            // HttpURLConnection.setRequestProperty replaces an existing value, so these
            // package-name checks override the x-group taken from the preference above.
            if (owner.context.getPackageName().equals("com.example.partnerapp")) {
                connection.setRequestProperty("x-group", "partnerapp");
            }
            if (owner.context.getPackageName().equals("com.example.genericpartnerapp")) {
                connection.setRequestProperty("x-group", "crbt");
            }

            float density;
            int dpi;

            if (sm.requestMethod == 1) {
                // the proxy setting is parsed here but applied by openConnection
                proxyUrl = PreferenceStore.getInstance(owner.context)
                        .getString("serviceproxyurl");
                if (proxyUrl != null) {
                    // A non-numeric port makes Integer.parseInt throw NumberFormatException, an
                    // IllegalArgumentException, which the first catch handles by clearing the data
                    // without setting a status.
                    String[] sp = proxyUrl.split(":");
                    if (sp.length > 1) {
                        proxyhost = sp[0];
                        port = Integer.parseInt(sp[1]);
                    }
                }
                connection.setRequestMethod("GET");

            } else {
                proxyUrl = PreferenceStore.getInstance(owner.context)
                        .getString("serviceproxyurl");
                if (proxyUrl != null) {
                    String[] sp = proxyUrl.split(":");
                    if (sp.length > 1) {
                        proxyhost = sp[0];
                        port = Integer.parseInt(sp[1]);
                    }
                }
                connection.setRequestProperty("IMEI",
                        DeviceInfo.getImei(owner.context));
                connection.setRequestProperty("os_version",
                        String.valueOf(DeviceInfo.getOsVersion()));
                connection.setRequestProperty("User-Agent",
                        "1.0.0.9212" + "/" + PreferenceStore.getInstance(owner.context).getUserAgentSuffix());
                connection.setRequestProperty("x-user-agent",
                        "1.0.0.9212" + "/" + PreferenceStore.getInstance(owner.context).getUserAgentSuffix());
                if (PreferenceStore.getInstance(owner.context).getKeyVersion() != 0) {
                    if (sm.requestType == 13 || sm.requestType == 17) {
                        connection.setRequestProperty(
                                "X-Cookie",
                                encryptor.getCookie() + ".4");

                    } else {
                        if (PreferenceStore.getInstance(owner.context).getSessionState() == 0) {
                            connection.setRequestProperty(
                                    "X-Cookie",
                                    encryptor.getCookie());
                        } else {
                            connection
                                    .setRequestProperty(
                                            "X-Cookie",
                                            PreferenceStore
                                                    .getInstance(owner.context)
                                                    .getKeyVersion()
                                                    + "."
                                                    + encryptor
                                                    .getCookieSuffix());
                        }
                    }
                }
                density = ServiceManager.getInstance(owner.context).getService().getDensity();
                dpi = ServiceManager.getInstance(owner.context).getService().getDensityDpi();
                // The value joins the float density and integer dpi, for example "2.0;320".
                connection.setRequestProperty("DENSITY", density + ";" + dpi);

                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                // The method and doOutput must be set before the output stream is opened; the body
                // is written in full and closed before getResponseCode sends the request.
                os = new BufferedOutputStream(connection.getOutputStream());
                os.write(sendBuffer, 0, sendBuffer.length);
                os.close();
            }

            int responseStatus = connection.getResponseCode();
            switch (responseStatus) {
                case HttpURLConnection.HTTP_OK:
                    is = new BufferedInputStream(connection.getInputStream());
                    input = new DataInputStream(is);
                    try {
                        // The Content-Length only sizes the read chunk, capped at 16384: a length
                        // of 2048 gives a 2048-byte buffer, while a missing, zero or 100000 length
                        // gives 16384. The loop reads to end of stream either way.
                        long length = 16384;
                        try {
                            length = Integer.parseInt(connection
                                    .getHeaderField("Content-Length"));
                            if (length > 16384 || length <= 0) {
                                length = 16384;
                            }
                        } catch (Exception e) {
                            // missing or malformed length keeps the default buffer size
                        }

                        int bytesRead;
                        byte[] buffer = new byte[(int) length];
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        while ((bytesRead = input.read(buffer, 0, buffer.length)) != -1) {
                            out.write(buffer, 0, bytesRead);
                        }

                        buffer = out.toByteArray();
                        if (connection.getHeaderField("Content-Encoding") != null
                                && connection.getHeaderField("Content-Encoding")
                                .equalsIgnoreCase("gzip")) {
                            // Decompression comes before decryption, the reverse of the order used
                            // for the request body.
                            buffer = owner.decompress(buffer);
                        }

                        // Decryption is tried only for POST replies and only when the static
                        // Session holds both a key and a secret; otherwise the raw body is stored.
                        if (sm.requestMethod == 2
                                && !TextUtils.isEmpty(Session.getSessionKey())
                                && !TextUtils.isEmpty(Session.getSessionSecret())) {
                            String xCookie = connection.getHeaderField("X-Cookie");

                            if (!TextUtils.isEmpty(xCookie)) {
                                // The Session is rebuilt from the response cookie, so the reply is
                                // decrypted with keys from this response rather than the encryptor
                                // built above.
                                Session session = Session.fromCookie(owner.context, xCookie);
                                Cipher cipher = new Cipher(session);
                                byte[] decrypted = cipher.decrypt(buffer);

                                // When decryption fails, this message and every pending reply
                                // whose waitingFor matches it are failed with status 2. The early
                                // return skips setting headers, though the finally block still
                                // closes the connection.
                                if (decrypted == null) {
                                    sm.setData(null);
                                    sm.setStatus(2);
                                    sm.setResponseCode(2);
                                    for (TransportMessage reply : owner.pending) {
                                        if (reply.waitingFor == sm.sequence) {
                                            reply.setStatus(2);
                                            reply.setData(null);
                                            reply.setResponseCode(2);
                                        }
                                    }
                                    return sm;
                                }
                                sm.setData(decrypted);
                            } else {
                                // a reply with no cookie is not encrypted
                                sm.setData(buffer);
                            }

                        } else {
                            sm.setData(buffer);
                        }
                        // Success records status 1, every response header and the HTTP code.
                        sm.setStatus(1);
                        sm.setHeaders(connection.getHeaderFields());
                        sm.setResponseCode(responseStatus);
                    } catch (Exception e) {
                        // a failure while reading the body fails the message
                        sm.setStatus(2);
                        sm.setData(null);
                        sm.setResponseCode(2);
                        return sm;
                    }
                    break;
                case HttpURLConnection.HTTP_MOVED_TEMP:
                    sm.setStatus(6);
                    sm.setHeaders(connection.getHeaderFields());
                    sm.setResponseCode(responseStatus);
                    break;
                // 240 is handled like 204: status 5 is set here and on each waiting reply, but the
                // response code is not set and no reply's data is touched.
                case 240:
                case HttpURLConnection.HTTP_NO_CONTENT:
                    sm.setStatus(5);
                    sm.setHeaders(connection.getHeaderFields());
                    for (TransportMessage reply : owner.pending) {
                        if (reply.waitingFor == sm.sequence) {
                            reply.setStatus(5);
                        }
                    }
                    break;
                // Permanent redirects get status 7 and 302 gets status 6; neither reads the body,
                // so callers must use the stored headers.
                case HttpURLConnection.HTTP_MOVED_PERM:
                case 308:
                    sm.setStatus(7);
                    sm.setHeaders(connection.getHeaderFields());
                    sm.setResponseCode(responseStatus);
                    break;
                case HttpURLConnection.HTTP_UNAUTHORIZED:
                    sm.setStatus(9);
                    sm.setHeaders(connection.getHeaderFields());
                    sm.setResponseCode(responseStatus);
                    break;
                // Any other HTTP code fails the message but keeps the real code as the response
                // code.
                default:
                    sm.setStatus(2);
                    sm.setData(null);
                    sm.setResponseCode(responseStatus);
                    break;
            }

        } catch (IllegalArgumentException e) {
            // Status and response code are left as they were on entry.
            sm.setData(null);
        } catch (SSLException e) {
            // SSL failures get their own status 8; the response code is left unchanged.
            sm.setStatus(8);
            sm.setData(null);
        } catch (OutOfMemoryError e) {
            // Catching OutOfMemoryError lets an oversized body fail the message instead of ending
            // the task.
            sm.setStatus(2);
            sm.setData(null);
            sm.setResponseCode(2);
        } catch (Exception e) {
            sm.setStatus(2);
            sm.setData(null);
            sm.setResponseCode(2);
        } finally {
            // The streams are closed before disconnect; errors while closing are ignored so
            // disconnect still runs.
            try {
                if (input != null) {
                    input.close();
                }
                if (is != null) {
                    is.close();
                }

            } catch (IOException ie) {
            }
            if (connection != null) {
                connection.disconnect();
            }
        }

        return sm;
    }

    /**
     * Method that notifies the any caller the result obtained after request is send and response is
     * received.
     */
    public void deliverResult(TransportMessage result) {
        // Runs on the main thread from onPostExecute or onCancelled. A null result skips the
        // listener but still releases the wake lock, pairing each acquire in onPreExecute with one
        // release.
        if (result != null) {
            if (result.listener != null) {
                // Status 3 is set only by onCancelled, so only cancelled tasks reach
                // onMessageSkipped.
                if (result.status == 3) {
                    result.listener.onMessageSkipped(result);
                } else {
                    result.listener.onMessage(result);
                }
            }
        }

        owner.releaseWakeLock();
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected void onCancelled() {
        // AsyncTask calls this instead of onPostExecute after cancellation, so this path alone
        // delivers the result and releases the wake lock.
        if (request != null) {
            request.setData(null);
            request.setStatus(3);
        }
        deliverResult(request);
    }

    @Override
    public void onPreExecute() {
        // The lock is taken on the main thread before the background work starts and is released
        // in deliverResult.
        owner.acquireWakeLock();
    }

    @Override
    public void onPostExecute(TransportMessage result) {
        deliverResult(result);
    }

}
