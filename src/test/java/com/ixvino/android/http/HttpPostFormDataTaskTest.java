/*
 * Each test starts a server on a free local port, lets HttpPostFormDataTask post to it, and splits
 * the captured body with parts(). The expected strings fix the multipart layout: a text field
 * comes before the "key" part, and each file or Uri part comes after "key" under the given field
 * name. Each such part has a filename taken from the last path segment.
 */
package com.ixvino.android.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Posts to a server in this JVM and reads the parts of the multipart body it received.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpPostFormDataTaskTest {

	private final Context ctx = RuntimeEnvironment.getApplication();
	private HttpServer server;
	private String address;
	private String body;

	@Before
	public void startServer() throws IOException {
		// Port 0 lets the system pick a free port, which is read back below to build the address.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// ISO-8859-1 maps every byte to one char, so file bytes and line breaks survive the
			// decoding unchanged; only the last request's body is kept.
			body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
			// A length of -1 sends the 200 with no response body.
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();
		// The "/" context matches any path, so the "/upload" path reaches the handler.
		address = "http://127.0.0.1:" + server.getAddress().getPort() + "/upload";
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	@Test
	public void textFieldsAloneArriveAsTheyWereGiven() {
		ContentValues values = new ContentValues();
		values.put("title", "Hello");
		new HttpPostFormDataTask(ctx, values, address, "k1").postDataToWebServer();
		assertEquals("{name=\"title\"=Hello, name=\"key\"=k1}", parts().toString());
	}

	@Test
	public void eachUriArrivesInItsOwnPart() {
		Uri first = Uri.parse("content://pictures/1/a.txt");
		Uri second = Uri.parse("content://pictures/2/b.txt");
		shadowOf(ctx.getContentResolver()).registerInputStream(first, new ByteArrayInputStream("first".getBytes()));
		shadowOf(ctx.getContentResolver()).registerInputStream(second, new ByteArrayInputStream("second".getBytes()));
		new HttpPostFormDataTask(ctx, new ContentValues(), address, "k1", new Uri[] { first, second }, "pic")
				.postDataToWebServer();
		// Each Uri's content is the stream registered for it on the shadow resolver, and the parts
		// keep the order of the array.
		assertEquals("{name=\"key\"=k1, name=\"pic\";filename=\"a.txt\"=first, name=\"pic\";filename=\"b.txt\"=second}",
				parts().toString());
	}

	@Test
	public void aFileIsSentUnderItsOwnName() throws IOException {
		File photo = new File(ctx.getCacheDir(), "photo.jpg");
		Files.write(photo.toPath(), "jpeg".getBytes());
		new HttpPostFormDataTask(ctx, new ContentValues(), address, "k1", photo, "pic", true).postDataToWebServer();
		// The raw body is checked for the part's header lines, because parts() drops them.
		assertTrue(body.contains("name=\"pic\";filename=\"photo.jpg\"\r\nContent-Type: image/jpeg\r\n"));
		assertEquals("{name=\"key\"=k1, name=\"pic\";filename=\"photo.jpg\"=jpeg}", parts().toString());
	}

	/**
	 * The parts of the body received, by their Content-Disposition after "form-data; ", each with
	 * its content; the body must end with the closing delimiter.
	 */
	private Map<String, String> parts() {
		String closing = "\r\n--*****--\r\n";
		assertTrue(body, body.startsWith("--*****\r\n") && body.endsWith(closing));
		Map<String, String> parts = new LinkedHashMap<>();
		// Nine characters are skipped for "--*****\r\n"; the split pattern escapes the asterisks
		// because split takes a regex.
		for (String part : body.substring(9, body.length() - closing.length()).split("\r\n--\\*\\*\\*\\*\\*\r\n")) {
			// A blank line ends a part's headers, so the content starts four characters after it.
			int headersEnd = part.indexOf("\r\n\r\n");
			String disposition = part.substring(0, part.indexOf("\r\n"));
			// Eleven is the length of "form-data; ", so each key begins at name=; the
			// LinkedHashMap keeps the parts in the order received, and toString shows that order.
			parts.put(disposition.substring(disposition.indexOf("form-data; ") + 11), part.substring(headersEnd + 4));
		}
		return parts;
	}
}
