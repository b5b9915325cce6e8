package portal;

import android.content.Context;

import com.evdelia.webaxn.utils.PreferenceStore;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import unnamed.Parser;
import unnamed.PayloadEncoder;
import unnamed.PayloadNode;
import unnamed.PayloadTable;

/**
 * Stand-in for the app's portal server, which can't be had: a small HTTP server on 127.0.0.1 that serves
 * the pages kept as readable XML in stubs/portal/pages (element and attribute names from the app's own
 * PayloadTable), encoded at serve time with the app's own PayloadEncoder. A posted request is read with the
 * app's own Parser: its pageId names the page to answer with (else the last part of the path, "start" for
 * the portal itself), and its form items fill the page's ${key} placeholders (${portal} is this server's
 * address). A node whose text is "@FILE" carries that file's bytes. A page may start with
 * <?portal status="503" location="URL" wait="MS"?>: the answer then has that status and Location, after that
 * wait. Other files in the folder (images, the JSON list) are served as they are, a "-private." or "-public."
 * one with that Cache-Control. Each request is printed,
 * with its device token and unique id headers, and kept in received.
 */
public class PortalServer {
	public static final String PATH = "/portal";
	private static final Pattern PLACEHOLDER = Pattern.compile("\\$\\{([^}]+)\\}");
	/** A page's <?portal status="503" location="..." wait="MS"?>: how to answer with it instead of 200 at once. */
	private static final Pattern REPLY = Pattern.compile("<\\?portal(.*?)\\?>");
	private static final Pattern SETTING = Pattern.compile("(\\w+)=\"([^\"]*)\"");

	private final HttpServer server;
	private final File pages;
	/** Each request as printed, in order. */
	public final List<String> received = new CopyOnWriteArrayList<>();

	private PortalServer(HttpServer server, File pages) {
		this.server = server;
		this.pages = pages;
	}

	/** Starts on the given port of 127.0.0.1 (0: any free one), serving the pages folder of portal.pages. */
	public static PortalServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		PortalServer portal = new PortalServer(server, new File(System.getProperty("portal.pages", "stubs/portal/pages")));
		server.createContext("/", portal::handle);
		// requests are answered side by side, as by a real server (a slow page keeps no other waiting)
		server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool(task -> {
			Thread thread = new Thread(task);
			thread.setDaemon(true);
			return thread;
		}));
		server.start();
		return portal;
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + PATH;
	}

	/** Points the app's own settings (domainurl, serverurl) at this server. */
	public void pointAppAt(Context context) {
		PreferenceStore settings = PreferenceStore.getInstance(context);
		settings.putString("domainurl", url());
		settings.putString("serverurl", url());
		settings.commit(1);
	}

	/** How many of the requests received so far hold the text in their line. */
	public long count(String text) {
		return received.stream().filter(line -> line.contains(text)).count();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			Map<String, String> items = new LinkedHashMap<>();
			String query = exchange.getRequestURI().getRawQuery();
			if (query != null) {
				for (String pair : query.split("&")) {
					String[] kv = pair.split("=", 2);
					items.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
				}
			}
			String page = readRequest(exchange.getRequestBody().readAllBytes(), items);
			String line = "portal: " + exchange.getRequestMethod() + " " + exchange.getRequestURI()
					+ (page != null ? " page=" + page : "") + " items=" + items
					+ " x-device-token=" + exchange.getRequestHeaders().getFirst("x-device-token")
					+ " X-Unique-ID=" + exchange.getRequestHeaders().getFirst("X-Unique-ID");
			received.add(line);
			System.out.println(line);
			String name = path.substring(path.lastIndexOf('/') + 1);
			File file = new File(pages, name);
			if (name.contains(".") && file.isFile()) {
				if (name.matches(".*-(private|public)\\..*")) {
					exchange.getResponseHeaders().add("Cache-Control", name.replaceAll(".*-(private|public)\\..*", "$1"));
				}
				reply(exchange, 200, name.endsWith(".json") ? "application/json" : "image/" + name.substring(name.lastIndexOf('.') + 1),
						Files.readAllBytes(file.toPath()));
				return;
			}
			if (page == null) {
				page = path.equals(PATH) || path.equals("/") ? "start" : name;
			}
			file = new File(pages, page + ".xml");
			if (!file.isFile()) {
				reply(exchange, 404, "text/plain", ("no page " + page).getBytes(StandardCharsets.UTF_8));
				return;
			}
			items.put("portal", url());
			String xml = fill(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8), items);
			Map<String, String> how = new LinkedHashMap<>();
			Matcher pi = REPLY.matcher(xml);
			for (Matcher setting = SETTING.matcher(pi.find() ? pi.group(1) : ""); setting.find(); ) {
				how.put(setting.group(1), setting.group(2));
			}
			Thread.sleep(Long.parseLong(how.getOrDefault("wait", "0")));
			if (how.containsKey("location")) {
				exchange.getResponseHeaders().add("Location", how.get("location"));
			}
			reply(exchange, Integer.parseInt(how.getOrDefault("status", "200")), "application/vnd.wap.wbxml", encode(xml));
		} catch (Exception e) {
			e.printStackTrace();
			reply(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().add("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** Reads a posted WBXML request into items (key to value); returns the page it asks for, if any. */
	private static String readRequest(byte[] body, Map<String, String> items) throws Exception {
		if (body.length == 0) {
			return null;
		}
		Parser parser = new Parser();
		parser.parse(body);
		String page = null;
		for (PayloadNode element : parser.root.children) {
			if (element.kind != PayloadNode.ELEMENT) {
				continue;
			}
			String tag = PayloadTable.TAGS[element.page][element.code - 5];
			if (tag.equals("request")) {
				for (PayloadNode child : element.children) {
					String childTag = child.kind == PayloadNode.ELEMENT ? PayloadTable.TAGS[child.page][child.code - 5] : "";
					if (childTag.equals("pageId")) {
						page = content(child);
					} else if (childTag.equals("formItem")) {
						String key = null;
						for (PayloadNode attribute : child.attributes) {
							key = attribute.value;
						}
						items.put(key, content(child));
					}
				}
			}
		}
		return page;
	}

	/** The text of an element, or its bytes in hexadecimal. */
	private static String content(PayloadNode element) {
		StringBuilder text = new StringBuilder();
		for (PayloadNode child : element.children) {
			if (child.kind == PayloadNode.TEXT && child.value != null) {
				text.append(child.value);
			} else if (child.kind == PayloadNode.OPAQUE && child.bytes != null) {
				for (byte b : child.bytes) {
					text.append(String.format("%02x", b));
				}
			}
		}
		return text.toString();
	}

	private static String fill(String xml, Map<String, String> items) {
		Matcher m = PLACEHOLDER.matcher(xml);
		StringBuffer out = new StringBuffer();
		while (m.find()) {
			String value = items.getOrDefault(m.group(1), "");
			value = value.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
			m.appendReplacement(out, Matcher.quoteReplacement(value));
		}
		m.appendTail(out);
		return out.toString();
	}

	private byte[] encode(String xml) throws Exception {
		Element document = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
		PayloadEncoder encoder = new PayloadEncoder();
		add(encoder, null, document);
		return encoder.toBytes();
	}

	private void add(PayloadEncoder encoder, PayloadNode parent, Element element) throws Exception {
		int[] tag = code(PayloadTable.TAG_CODES, element.getTagName());
		PayloadNode node = encoder.addElement(parent, tag[1], tag[0]);
		NamedNodeMap attributes = element.getAttributes();
		for (int i = 0; i < attributes.getLength(); i++) {
			Attr attribute = (Attr) attributes.item(i);
			int[] code = code(PayloadTable.ATTRIBUTE_CODES, attribute.getName());
			encoder.setAttributeValue(encoder.addAttribute(node, code[1], code[0]), attribute.getValue(), code[0]);
		}
		for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child instanceof Element) {
				add(encoder, node, (Element) child);
			} else if (child.getNodeType() == Node.TEXT_NODE && !child.getNodeValue().trim().isEmpty()) {
				String text = child.getNodeValue().trim();
				PayloadNode content = encoder.addText(node, tag[0]);
				if (text.startsWith("@")) {
					content.setBytes(Files.readAllBytes(new File(pages, text.substring(1)).toPath()));
				} else {
					content.setText(text);
				}
			}
		}
	}

	private static int[] code(Map<String, int[]> table, String name) {
		int[] code = table.get(name);
		if (code == null) {
			throw new IllegalArgumentException("\"" + name + "\" is not in PayloadTable");
		}
		return code;
	}
}
