package com.evdelia.webaxn.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evdelia.webaxn.utils.PreferenceStore;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;

import unnamed.PayloadEncoder;
import unnamed.PayloadNode;
import unnamed.PayloadTable;

/**
 * The app started as a user starts it, against a local portal on 127.0.0.1 that its own settings
 * point at.
 */
@RunWith(RobolectricTestRunner.class)
public class WebAxnActivityTest {
	private static final String TEXT = "Welcome to the store";

	private HttpServer server;
	private PayloadEncoder encoder;

	@Before
	public void setUp() throws Exception {
		final byte[] page = startPage();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			exchange.getRequestBody().readAllBytes();
			exchange.getResponseHeaders().add("Content-Type", "application/vnd.wap.wbxml");
			exchange.sendResponseHeaders(200, page.length);
			exchange.getResponseBody().write(page);
			exchange.close();
		});
		server.start();
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/portal";
		PreferenceStore settings = PreferenceStore.getInstance(RuntimeEnvironment.getApplication());
		settings.setDomainUrl(url, true);
		settings.putString("serverurl", url);
		settings.commit(1);
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	@Test
	public void launchShowsTheStartPageOfTheConfiguredServer() throws Exception {
		WebAxnActivity activity = Robolectric.buildActivity(WebAxnActivity.class).setup().get();
		long end = System.currentTimeMillis() + 30000;
		while (!shows(activity.getWindow().getDecorView(), TEXT) && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(shows(activity.getWindow().getDecorView(), TEXT));
	}

	/** One page holding one label, encoded as the portal sends it. */
	private byte[] startPage() throws Exception {
		encoder = new PayloadEncoder();
		PayloadNode state = element(null, "state");
		attribute(element(state, "status"), "code", "200");
		PayloadNode start = element(state, "page");
		attribute(start, "label", "StartAppln_Req");
		PayloadNode label = element(start, "node");
		attribute(label, "depth", "2");
		attribute(label, "scheme", TEXT);
		return encoder.toBytes();
	}

	private PayloadNode element(PayloadNode parent, String tag) throws Exception {
		int[] code = PayloadTable.TAG_CODES.get(tag);
		return encoder.addElement(parent, code[1], code[0]);
	}

	private void attribute(PayloadNode element, String name, String value) throws Exception {
		int[] code = PayloadTable.ATTRIBUTE_CODES.get(name);
		encoder.setAttributeValue(encoder.addAttribute(element, code[1], code[0]), value, code[0]);
	}

	private static boolean shows(View view, String text) {
		if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
			return true;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (shows(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}
}
