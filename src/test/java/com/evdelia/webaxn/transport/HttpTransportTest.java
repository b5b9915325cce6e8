/*
 * Exercises HttpTransport and its request tasks end to end against an in-process HttpServer on a
 * random loopback port. setUp seeds PreferenceStore with ids that the transport must echo as
 * headers. A single handler records the method, headers and body of the latest request and picks a
 * reply by path: gzipped, sealed with Cipher, cut mid-body, a chosen status, or plain PAGE. Tests
 * either go through send, which submits and then pumps the main looper until the listener gets the
 * message, or call HttpRequestTask.executeRequest for a synchronous result. tearDown resets the
 * Session statics and the proxy preference so state does not carry between tests.
 */
package com.evdelia.webaxn.transport;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;

import com.evdelia.webaxn.utils.Cipher;
import com.evdelia.webaxn.utils.DeviceInfo;
import com.evdelia.webaxn.utils.TransportMessage;
import com.evdelia.webaxn.utils.PreferenceStore;
import com.evdelia.webaxn.utils.ResponseListener;
import com.evdelia.webaxn.utils.ServiceManager;
import com.evdelia.webaxn.utils.Session;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import unnamed.FormState;

/**
 * HttpTransport.submit against a local server on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpTransportTest {
	/**
	 * Every route serves these same bytes, so each test can compare getData against them.
	 */
	private static final byte[] PAGE = "page bytes".getBytes();

	private HttpServer server;
	private String base;
	private Context context;
	private HttpTransport transport;
	/**
	 * Filled by the listener on the main looper; send polls it with contains.
	 */
	private final List<TransportMessage> delivered = new ArrayList<TransportMessage>();
	/**
	 * These three are overwritten by each request the handler sees, so assertions read only the
	 * most recent request.
	 */
	private String method;
	private Headers headers;
	private byte[] body;

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system pick a free port; base is built from the port actually bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			method = exchange.getRequestMethod();
			headers = exchange.getRequestHeaders();
			body = exchange.getRequestBody().readAllBytes();
			String path = exchange.getRequestURI().getPath();
			if (path.equals("/gzip")) {
				ByteArrayOutputStream zipped = new ByteArrayOutputStream();
				try (GZIPOutputStream out = new GZIPOutputStream(zipped)) {
					out.write(PAGE);
				}
				exchange.getResponseHeaders().add("Content-Encoding", "gzip");
				// The declared length is the compressed size, so the client has to honour
				// Content-Encoding to get PAGE back.
				exchange.sendResponseHeaders(200, zipped.size());
				exchange.getResponseBody().write(zipped.toByteArray());
			} else if (path.equals("/sealed")) {
				// The Cipher is built on the same context as the transport, and its cookie travels
				// in X-Cookie beside the sealed bytes.
				Cipher cipher = new Cipher(context);
				byte[] sealed = cipher.encrypt(PAGE, true);
				exchange.getResponseHeaders().add("X-Cookie", cipher.getCookie());
				exchange.sendResponseHeaders(200, sealed.length);
				exchange.getResponseBody().write(sealed);
			} else if (path.equals("/cut")) {
				// the connection drops in the middle of the body
				exchange.sendResponseHeaders(200, 0);
				exchange.getResponseBody().write(PAGE);
				exchange.getResponseBody().flush();
				// Throwing from the handler aborts the chunked reply (length 0 above) before its
				// closing chunk, so the client sees a truncated body.
				throw new IOException("connection lost");
			} else if (path.startsWith("/status/")) {
				// The code comes from the path, for example /status/404 replies 404, and every
				// status carries a Location header so the redirect cases can read it.
				int code = Integer.parseInt(path.substring("/status/".length()));
				exchange.getResponseHeaders().add("Location", "http://127.0.0.1/moved");
				if (code == 200) {
					exchange.sendResponseHeaders(200, PAGE.length);
					exchange.getResponseBody().write(PAGE);
				} else {
					// A length of -1 sends no body, so non-200 replies carry headers only.
					exchange.sendResponseHeaders(code, -1);
				}
			} else {
				exchange.sendResponseHeaders(200, PAGE.length);
				exchange.getResponseBody().write(PAGE);
			}
			exchange.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();

		context = RuntimeEnvironment.getApplication();
		PreferenceStore prefs = PreferenceStore.getInstance(context);
		// These four values are what the first test expects to see echoed in the request headers.
		prefs.putString("uniqueid", "unique-1");
		prefs.putString("devicetoken", "device-1");
		prefs.putString("sessionid", "session-1");
		prefs.putString("useragent", "agent");
		prefs.commit(1);
		transport = new HttpTransport(context);
	}

	@After
	public void tearDown() {
		server.stop(0);
		Session.sessionKey = null;
		Session.sessionSecret = null;
		// Only serviceproxyurl is removed here; the id preferences are rewritten by every setUp.
		PreferenceStore.getInstance(context).clearKey("serviceproxyurl");
	}

	private TransportMessage send(int requestMethod, String path, byte[] data) throws InterruptedException {
		return send(message(requestMethod, base + path, data));
	}

	private TransportMessage message(int requestMethod, String url, byte[] data) {
		TransportMessage msg = new TransportMessage();
		msg.requestMethod = requestMethod;
		msg.url = url;
		msg.setData(data);
		// onMessageSkipped and onStateReady do nothing, so only onMessage can end a wait in send.
		msg.listener = new ResponseListener() {
			public void onMessage(TransportMessage m) {
				delivered.add(m);
			}

			public void onMessageSkipped(TransportMessage m) {
			}

			public void onStateReady(FormState form) {
			}
		};
		return msg;
	}

	private TransportMessage send(TransportMessage msg) throws InterruptedException {
		transport.submit(msg);
		// Up to 1000 rounds of idling the main looper plus a 10 ms sleep, at least ten seconds,
		// because the reply reaches the listener on the main thread.
		for (int i = 0; i < 1000 && !delivered.contains(msg); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue("no response for " + msg.url, delivered.contains(msg));
		return msg;
	}

	@Test
	public void getSendsNoBodyAndPostSendsItsBodyWithTheHeaders() throws Exception {
		// Method 1 is expected to go out as GET and method 2 as POST.
		send(1, "/page", null);
		assertEquals("GET", method);
		assertEquals(0, body.length);
		assertEquals("unique-1", headers.getFirst("Unique-ID"));
		assertEquals("device-1", headers.getFirst("x-device-token"));
		assertEquals("unique-1", headers.getFirst("X-Unique-ID"));
		assertEquals("session-1", headers.getFirst("X-Session-ID"));
		assertEquals("gzip", headers.getFirst("Accept-Encoding"));
		// os_version is absent from the GET but is expected on the POST below.
		assertNull(headers.getFirst("os_version"));

		// with compression on, the body goes gzipped and says so
		PreferenceStore.getInstance(context).putString("compression", "true");
		PreferenceStore.getInstance(context).commit(1);
		byte[] form = { 3, 1, 0x6A, 0, 0x48, 1 };
		send(2, "/page", form);
		assertEquals("POST", method);
		// The body is gunzipped before comparing, so the assertion checks the bytes sent, not
		// their compressed form.
		assertArrayEquals(form, new GZIPInputStream(new ByteArrayInputStream(body)).readAllBytes());
		assertEquals("gzip", headers.getFirst("Content-Encoding"));
		assertEquals("unique-1", headers.getFirst("Unique-ID"));
		assertEquals("device-1", headers.getFirst("x-device-token"));
		assertEquals("session-1", headers.getFirst("X-Session-ID"));
		assertEquals(String.valueOf(DeviceInfo.getOsVersion()), headers.getFirst("os_version"));
		// The expected value is a fixed prefix, a slash, then the useragent preference "agent".
		assertEquals("1.0.0.9212/agent", headers.getFirst("User-Agent"));
		assertEquals("1.0.0.9212/agent", headers.getFirst("x-user-agent"));
		assertEquals(ServiceManager.getInstance(context).getService().getDensity() + ";"
				+ ServiceManager.getInstance(context).getService().getDensityDpi(), headers.getFirst("DENSITY"));
	}

	@Test
	public void aGzipReplyIsUnzipped() throws Exception {
		TransportMessage msg = send(1, "/gzip", null);
		assertEquals(1, msg.status);
		assertArrayEquals(PAGE, msg.getData());
	}

	@Test
	public void httpStatusesMapToMessageStatuses() throws Exception {
		// HTTP status, message status, response code kept
		int[][] cases = { { 200, 1, 200 }, { 204, 5, 0 }, { 240, 5, 0 }, { 302, 6, 302 }, { 301, 7, 301 },
				{ 308, 7, 308 }, { 401, 9, 401 }, { 404, 2, 404 }, { 500, 2, 500 } };
		// For example {204, 5, 0}: a 204 reply becomes status 5 and keeps no response code, while
		// 302 becomes 6 and keeps 302.
		for (int[] c : cases) {
			TransportMessage msg = send(1, "/status/" + c[0], null);
			assertEquals("status for " + c[0], c[1], msg.status);
			assertEquals("code for " + c[0], c[2], msg.getResponseCode());
		}
		assertArrayEquals(PAGE, send(1, "/status/200", null).getData());
		// The 404 route sends no body, and the message holds null rather than an empty array.
		assertNull(send(1, "/status/404", null).getData());
		// Looked up as lowercase "location", although the server sent "Location".
		assertEquals("http://127.0.0.1/moved", send(1, "/status/302", null).getHeader("location"));
	}

	@Test
	public void inASessionAReplyWithNoCookieIsKeptAsItCame() throws Exception {
		// With both session values set, /page still replies without X-Cookie, and the reply must
		// come back unchanged.
		Session.sessionKey = "key";
		Session.sessionSecret = "secret";
		byte[] form = { 3, 1, 0x6A, 0, 0x48, 1 };
		TransportMessage msg = send(2, "/page", form);
		assertEquals(1, msg.status);
		assertArrayEquals(PAGE, msg.getData());
		// The same check again, this time through executeRequest directly without the looper.
		assertArrayEquals(PAGE, new HttpRequestTask(transport).executeRequest(message(2, base + "/page", form)).getData());
	}

	@Test
	public void aDecryptedReplyGoesToTheRequestsWaitingForItToo() throws Exception {
		Session.sessionKey = "key";
		Session.sessionSecret = "secret";
		TransportMessage linked = message(2, base + "/sealed", null);
		linked.waitingFor = 1; // the sequence of the first request sent
		// linked is never submitted; it can only get PAGE through its waitingFor link to the
		// request that send makes next.
		transport.pending.add(linked);
		assertArrayEquals(PAGE, send(2, "/sealed", new byte[] { 1 }).getData());
		assertArrayEquals(PAGE, linked.getData());
	}

	@Test
	public void aReplyCutShortIsAFailure() throws Exception {
		TransportMessage msg = send(2, "/cut", new byte[] { 1 });
		// Status 2, the same as the 404 and 500 cases, and no partial data is kept.
		assertEquals(2, msg.status);
		assertNull(msg.getData());
		assertEquals(2, new HttpRequestTask(transport).executeRequest(message(2, base + "/cut", new byte[] { 1 })).status);
	}

	@Test
	public void aTlsFailureIsReported() throws Exception {
		// A plain socket on loopback with a backlog of 1; the thread below answers one connection
		// and closes it.
		try (ServerSocket plain = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			// a server that answers the TLS greeting in plain HTTP
			new Thread(() -> {
				try (Socket socket = plain.accept()) {
					socket.getOutputStream().write("HTTP/1.1 400 Bad Request\r\n\r\n".getBytes());
				} catch (IOException e) {
				}
			}).start();
			TransportMessage msg = new HttpRequestTask(transport).executeRequest(
					message(2, "https://127.0.0.1:" + plain.getLocalPort() + "/page", new byte[] { 1 }));
			// Status 8 is the expected result when the TLS handshake gets a plain-text reply.
			assertEquals(8, msg.status);
			assertNull(msg.getData());
		}
	}

	@Test
	public void aLinkedRequestIsSentWhileARequestWithNoKeyIsQueued() throws Exception {
		// A bare TransportMessage in pending, with no requestKey, is the queued request from the
		// test name.
		transport.pending.add(new TransportMessage());
		TransportMessage msg = message(1, base + "/page", null);
		// reuseMode 1 with a requestKey must still be sent and answered while that entry waits.
		msg.reuseMode = 1;
		msg.requestKey = "page";
		assertArrayEquals(PAGE, send(msg).getData());
	}

	@Test
	public void theProxyTheServerNamedCarriesTheRequests() throws Exception {
		// The proxy is given as host and port with no scheme.
		PreferenceStore.getInstance(context).putString("serviceproxyurl", "127.0.0.1:" + server.getAddress().getPort());
		PreferenceStore.getInstance(context).commit(1);
		// nothing listens at this address: only the proxy can answer
		assertArrayEquals(PAGE, send(message(1, "http://127.0.0.2:1/page", null)).getData());
	}

	@Test
	public void aRequestCancelledBeforeItStartsReleasesTheWakeLock() throws Exception {
		// Both task kinds are checked in the same way.
		AsyncTask<?, ?, ?>[] tasks = { new HttpRequestTask(transport), new QueuedHttpRequestTask(transport) };
		for (AsyncTask task : tasks) {
			// The executor drops its command, so doInBackground never runs; the lock is already
			// held, so it is taken before any background work.
			task.executeOnExecutor(command -> { }, new TransportMessage[] { message(1, base + "/page", null) });
			assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
			task.cancel(true);
			// Idling delivers the cancellation to the main thread, and the lock must be released
			// by then.
			shadowOf(Looper.getMainLooper()).idle();
			assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		}
	}
}
