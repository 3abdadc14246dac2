package orderserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the game's order server, on 127.0.0.1. Each create-order POST (form-encoded acc,
 * serid, money, rechtype, regid, subject) creates an order, kept in orders under its id, and is
 * answered {"status":0,"orderId":...}, the id made from serid, acc and the order's number; an
 * empty acc or serid is answered {"status":1}.
 * Start: mvn -q compile && java -cp target/classes orderserver.OrderServer [port, 8081]
 */
public class OrderServer implements HttpHandler {
	public final Map<String, Map<String, String>> orders = Collections.synchronizedMap(new LinkedHashMap<String, Map<String, String>>());
	private final HttpServer mServer;

	public OrderServer(int port) throws IOException {
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		mServer.createContext("/", this);
		mServer.start();
	}

	public void stop() {
		mServer.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		String acc = form.get("acc");
		String serid = form.get("serid");
		String answer = "{\"status\":1}";
		if (acc != null && !acc.isEmpty() && serid != null && !serid.isEmpty()) {
			String orderId = URLEncoder.encode(serid + "-" + acc, StandardCharsets.UTF_8) + "-" + (orders.size() + 1);
			orders.put(orderId, form);
			answer = "{\"status\":0,\"orderId\":\"" + orderId + "\"}";
		}
		System.out.println(exchange.getRequestURI() + " " + form + " -> " + answer);
		byte[] body = answer.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8081;
		new OrderServer(port);
		System.out.println("order server on 127.0.0.1:" + port);
	}
}
