// Stand-in for the platform and social-network servers (and the update and image hosts) that the
// app talks to; it is not the real service. One small com.sun.net.httpserver server on the
// loopback address, on the test class path only. start() also points the host names listed in
// hosts.properties at it, for http and https alike (served as plain http), through java.net.URL's
// stream-handler factory, so the app's URLs stay as written. The data lives in StubApi.
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Tests call start() (once per JVM is enough; later calls return the same port) and reset()
 * between tests. The server and the URL factory are made once per JVM, even when several class
 * loaders (Robolectric sandboxes) load this class: the System property "stub.port" records them.
 */
public class StubServer {

	/** System property holding the port once the server runs. */
	public static final String PORT_PROPERTY = "stub.port";
	/** System property that, when set, replaces the seed's version in the update file. */
	public static final String VERSION_PROPERTY = "stub.update.version";

	private static final String RESET_PATH = "/__stub/reset";

	// Set only in the class loader that started the server.
	private static StubApi api;

	/**
	 * Starts the server and installs the URL factory, once per JVM; returns the port.
	 */
	public static synchronized int start() {
		// The literal is interned, so this one lock also holds against other class loaders.
		synchronized (PORT_PROPERTY) {
			String running = System.getProperty(PORT_PROPERTY);
			if (running != null) {
				return Integer.parseInt(running);
			}
			try {
				// URLs made before the factory is set keep the JDK's own handlers.
				URL httpDefault = new URL("http://localhost/");
				URL httpsDefault = new URL("https://localhost/");
				api = new StubApi(resource("/seed.json"));
				final HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
				server.createContext("/", new HttpHandler() {
					public void handle(HttpExchange exchange) throws IOException {
						serve(exchange);
					}
				});
				// A thread takes its daemon flag from the thread that makes it: started from a
				// daemon thread, the server does not keep the JVM alive.
				Thread starter = new Thread(new Runnable() {
					public void run() {
						server.start();
					}
				});
				starter.setDaemon(true);
				starter.start();
				starter.join();
				int port = server.getAddress().getPort();

				Properties config = new Properties();
				config.load(new StringReader(resource("/hosts.properties")));
				Set<String> hosts = new HashSet<String>();
				for (String host : config.getProperty("hosts", "").split(",")) {
					if (host.trim().length() > 0) {
						hosts.add(host.trim().toLowerCase(Locale.US));
					}
				}
				URL.setURLStreamHandlerFactory(new Factory(hosts, port, httpDefault, httpsDefault));
				System.setProperty(PORT_PROPERTY, String.valueOf(port));
				return port;
			} catch (Exception e) {
				throw new IllegalStateException("stub server did not start", e);
			}
		}
	}

	/**
	 * Drops everything posted so far and reloads the seed; also clears setUpdateVersion. Works
	 * from any class loader once the server runs.
	 */
	public static void reset() {
		System.clearProperty(VERSION_PROPERTY);
		int port = start();
		synchronized (StubServer.class) {
			if (api != null) {
				try {
					api = new StubApi(resource("/seed.json"));
				} catch (Exception e) {
					throw new IllegalStateException("seed.json did not load", e);
				}
				return;
			}
		}
		// The server belongs to another class loader: ask it over HTTP.
		try {
			URL url = new URL("http", InetAddress.getLoopbackAddress().getHostAddress(), port, RESET_PATH);
			InputStream in = url.openConnection(Proxy.NO_PROXY).getInputStream();
			readAll(in);
		} catch (IOException e) {
			throw new IllegalStateException("stub server did not reset", e);
		}
	}

	/**
	 * The version that /js/5/20120514/33.json offers from now on (null: the seed's again).
	 */
	public static void setUpdateVersion(String version) {
		if (version == null) {
			System.clearProperty(VERSION_PROPERTY);
		} else {
			System.setProperty(VERSION_PROPERTY, version);
		}
	}

	private static void serve(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		boolean post = "POST".equalsIgnoreCase(exchange.getRequestMethod());
		byte[] body = readAll(exchange.getRequestBody());
		Map<String, String> params = new HashMap<String, String>();
		parseForm(exchange.getRequestURI().getRawQuery(), params);
		if (post) {
			parseForm(new String(body, "UTF-8"), params);
		}

		int status = 200;
		String type = "application/json; charset=utf-8";
		byte[] reply;
		try {
			StubApi current;
			synchronized (StubServer.class) {
				if (path.equals(RESET_PATH)) {
					api = new StubApi(resource("/seed.json"));
				}
				current = api;
			}
			String lower = path.toLowerCase(Locale.US);
			String json = current.call(path, post, params);
			if (json == null && path.equals("/js/5/20120514/33.json")) {
				json = current.updateApp();
			} else if (json == null && path.equals("/kehuduan/updata.json")) {
				json = current.updateList();
			} else if (json == null && path.equals(RESET_PATH)) {
				json = "{}";
			}
			if (json != null) {
				reply = json.getBytes("UTF-8");
			} else if (lower.endsWith(".png") || lower.endsWith(".jpg") || lower.endsWith(".jpeg")
					|| lower.endsWith(".gif")) {
				type = "image/png";
				reply = png(48, path.hashCode());
			} else if (path.startsWith("/kehuduan/") && !path.contains("..")) {
				reply = resourceBytes("/update/" + path.substring("/kehuduan/".length()));
				type = "text/plain; charset=utf-8";
				if (reply == null) {
					status = 404;
					reply = "not found".getBytes("UTF-8");
				}
			} else {
				status = 404;
				reply = "not found".getBytes("UTF-8");
			}
		} catch (Exception e) {
			status = 500;
			reply = String.valueOf(e).getBytes("UTF-8");
			e.printStackTrace();
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, reply.length);
		OutputStream out = exchange.getResponseBody();
		out.write(reply);
		out.close();
	}

	private static void parseForm(String form, Map<String, String> into) throws UnsupportedEncodingException {
		if (form == null || form.length() == 0) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq >= 0 ? pair.substring(0, eq) : pair;
			String value = eq >= 0 ? pair.substring(eq + 1) : "";
			into.put(decode(key), decode(value));
		}
	}

	private static String decode(String value) throws UnsupportedEncodingException {
		try {
			return URLDecoder.decode(value, "UTF-8");
		} catch (IllegalArgumentException e) {
			return value; // a stray '%': keep the text as sent
		}
	}

	private static String resource(String name) throws IOException {
		byte[] bytes = resourceBytes(name);
		if (bytes == null) {
			throw new IOException("missing resource " + name);
		}
		return new String(bytes, "UTF-8");
	}

	private static byte[] resourceBytes(String name) throws IOException {
		InputStream in = StubServer.class.getResourceAsStream(name);
		return in == null ? null : readAll(in);
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try {
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, count);
			}
		} finally {
			in.close();
		}
		return bytes.toByteArray();
	}

	/**
	 * A plain square PNG of one colour, picked from the seed by a small palette so that
	 * different images look different.
	 */
	static byte[] png(int size, int seed) throws IOException {
		int[] palette = { 0xE57373, 0x64B5F6, 0x81C784, 0xFFB74D, 0xBA68C8, 0x4DB6AC };
		int rgb = palette[(seed & 0x7fffffff) % palette.length];
		byte[] raw = new byte[size * (1 + size * 3)];
		for (int y = 0, i = 0; y < size; y++) {
			raw[i++] = 0; // filter: none
			for (int x = 0; x < size; x++) {
				raw[i++] = (byte) (rgb >> 16);
				raw[i++] = (byte) (rgb >> 8);
				raw[i++] = (byte) rgb;
			}
		}
		Deflater deflater = new Deflater();
		deflater.setInput(raw);
		deflater.finish();
		ByteArrayOutputStream zipped = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		while (!deflater.finished()) {
			zipped.write(buffer, 0, deflater.deflate(buffer));
		}
		deflater.end();

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		ByteArrayOutputStream header = new ByteArrayOutputStream();
		writeInt(header, size);
		writeInt(header, size);
		header.write(new byte[] { 8, 2, 0, 0, 0 }); // 8 bits, RGB
		chunk(out, "IHDR", header.toByteArray());
		chunk(out, "IDAT", zipped.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		writeInt(out, data.length);
		byte[] typeBytes = type.getBytes("US-ASCII");
		out.write(typeBytes);
		out.write(data);
		CRC32 crc = new CRC32();
		crc.update(typeBytes);
		crc.update(data);
		writeInt(out, (int) crc.getValue());
	}

	private static void writeInt(ByteArrayOutputStream out, int value) {
		out.write(value >>> 24);
		out.write(value >>> 16);
		out.write(value >>> 8);
		out.write(value);
	}

	/**
	 * http and https handlers: the listed hosts go to this server as plain http, any other host
	 * to the JDK's own handler (reached through a URL made before the factory was set).
	 */
	private static class Factory implements URLStreamHandlerFactory {
		private final Handler http;
		private final Handler https;

		Factory(Set<String> hosts, int port, URL httpDefault, URL httpsDefault) {
			http = new Handler(hosts, port, httpDefault, httpDefault);
			https = new Handler(hosts, port, httpDefault, httpsDefault);
		}

		public URLStreamHandler createURLStreamHandler(String protocol) {
			if ("http".equals(protocol)) {
				return http;
			}
			if ("https".equals(protocol)) {
				return https;
			}
			return null;
		}
	}

	private static class Handler extends URLStreamHandler {
		private final Set<String> hosts;
		private final String target;
		private final URL httpDefault;
		private final URL ownDefault;

		Handler(Set<String> hosts, int port, URL httpDefault, URL ownDefault) {
			this.hosts = hosts;
			this.target = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + port;
			this.httpDefault = httpDefault;
			this.ownDefault = ownDefault;
		}

		private boolean isStubbed(URL u) {
			return u.getHost() != null && hosts.contains(u.getHost().toLowerCase(Locale.US));
		}

		@Override
		protected URLConnection openConnection(URL u) throws IOException {
			return openConnection(u, null);
		}

		@Override
		protected URLConnection openConnection(URL u, Proxy proxy) throws IOException {
			// For a listed host, an https URL is opened as plain http on the loopback port. The
			// connection is therefore an ordinary HttpURLConnection with no TLS handshake or
			// certificate check, unlike the JDK's https handler, which returns an
			// HttpsURLConnection. Code that casts the connection to HttpsURLConnection fails for
			// these hosts.
			if (isStubbed(u)) {
				// new URL(context, spec) uses the context's handler when the protocols match.
				return new URL(httpDefault, target + u.getFile()).openConnection(Proxy.NO_PROXY);
			}
			URL real = new URL(ownDefault, u.toExternalForm());
			return proxy == null ? real.openConnection() : real.openConnection(proxy);
		}

		@Override
		protected int getDefaultPort() {
			return ownDefault.getDefaultPort();
		}

		// No DNS look-up for the stubbed names (URL.equals and hashCode ask for it).
		@Override
		protected synchronized InetAddress getHostAddress(URL u) {
			return isStubbed(u) ? null : super.getHostAddress(u);
		}
	}
}
