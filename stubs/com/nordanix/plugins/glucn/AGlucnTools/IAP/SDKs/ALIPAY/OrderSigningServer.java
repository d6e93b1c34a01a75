// Stand-in for the game's Alipay order-signing server, named by the "AlipayServerUrl" extra. It listens on
// 127.0.0.1 on a port chosen at start, keeps each request's query, and answers the two lines
// GlucnIap_ALIPAY reads: the order info for the product asked about, and its RSA signature made with a
// key the server makes at start.
package com.nordanix.plugins.glucn.AGlucnTools.IAP.SDKs.ALIPAY;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class OrderSigningServer {
	/** The query of each request received, in order. */
	public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

	private final HttpServer server;
	private final KeyPair keys;
	private final AtomicInteger orders = new AtomicInteger();

	public OrderSigningServer() throws IOException, GeneralSecurityException {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		keys = generator.generateKeyPair();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String query = exchange.getRequestURI().getRawQuery();
			requests.add(query);
			Map<String, String> params = new HashMap<String, String>();
			for (String pair : (query == null ? "" : query).split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
			String orderInfo = "out_trade_no=\"" + orders.incrementAndGet() + "\"&subject=\"" + params.get("productID")
					+ "\"&body=\"" + params.get("runningSDK") + "/" + params.get("channel") + "\"";
			byte[] body = (orderInfo + "\n" + sign(orderInfo) + "\n").getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/order";
	}

	public void stop() {
		server.stop(0);
	}

	private String sign(String text) throws IOException {
		try {
			Signature signature = Signature.getInstance("SHA1withRSA");
			signature.initSign(keys.getPrivate());
			signature.update(text.getBytes(StandardCharsets.UTF_8));
			return Base64.getEncoder().encodeToString(signature.sign());
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
	}
}
