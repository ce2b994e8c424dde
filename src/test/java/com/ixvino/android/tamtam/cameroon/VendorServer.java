package com.ixvino.android.tamtam.cameroon;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;

import com.ixvino.android.xml.GetRssXMLTask;
import com.ixvino.android.xml.SAXRssHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Serves the vendor server's stand-in folder stubs/server from this JVM on 127.0.0.1 and points
 * the app at it through the tamtam.server setting. A test may replace a path's answer.
 */
public class VendorServer implements Closeable {

	private final HttpServer server;
	private final Map<String, byte[]> replaced = new HashMap<>();

	public VendorServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			File file = new File("stubs/server" + path);
			byte[] body = replaced.containsKey(path) ? replaced.get(path)
					: file.isFile() ? Files.readAllBytes(file.toPath()) : null;
			if (body == null) {
				exchange.sendResponseHeaders(404, -1);
			} else {
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body);
			}
			exchange.close();
		});
		server.start();
		System.setProperty("tamtam.server", "http://127.0.0.1:" + server.getAddress().getPort());
	}

	/**
	 * Answers path with body, or with 404 when body is null.
	 */
	public void replace(String path, String body) {
		replaced.put(path, body == null ? null : body.getBytes());
	}

	@Override
	public void close() {
		server.stop(0);
		System.clearProperty("tamtam.server");
	}

	/**
	 * Lets the main looper run until no AsyncTask and no loader has run for a while.
	 */
	public static void settle() throws Exception {
		Field loaders = Class.forName("androidx.loader.content.ModernAsyncTask").getField("THREAD_POOL_EXECUTOR");
		loaders.setAccessible(true);
		ThreadPoolExecutor[] executors = { (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR,
				(ThreadPoolExecutor) loaders.get(null) };
		long end = System.currentTimeMillis() + 20000;
		for (int idle = 0; idle < 10 && System.currentTimeMillis() < end; idle++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
			for (ThreadPoolExecutor executor : executors)
				if (executor.getActiveCount() > 0 || !executor.getQueue().isEmpty())
					idle = 0;
		}
	}

	/**
	 * Stores the given feeds of this server in the news table through the app's RSS task, each read
	 * in the given encoding ("" for the feed's own).
	 */
	public static void fetchNews(Context ctx, String encoding, String... feeds) throws Exception {
		String[] encodings = new String[feeds.length];
		String[] urls = new String[feeds.length];
		for (int i = 0; i < feeds.length; i++) {
			encodings[i] = encoding;
			urls[i] = "https://www.app-vendor.example/tamtam/cameroon/feeds/" + feeds[i];
		}
		new GetRssXMLTask(ctx, new SAXRssHandler(ctx), encodings, null, MainTabActivity.class, R.drawable.ic_drawer)
				.execute(urls);
		settle();
	}
}
