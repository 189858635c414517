// Stand-in for Twitter's OAuth 1.0a service, a sign-in service these machines can't reach: a small
// HTTP server on 127.0.0.1 that issues request tokens, plays the user's sign-in at the authorize
// page, trades verifiers for access tokens and answers verify_credentials. It keeps what it issues
// in memory and does not check signatures. Whoever runs the app here starts it and points
// ClickerConstants.TWITTER_URL at url().
package twitter;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class TwitterStandInServer {

	private static final Pattern PARAM = Pattern.compile("(\\w+)=\"([^\"]*)\"");

	private final HttpServer server;
	/** Request token to {callback, verifier, screen name}; the server's one thread reads them. */
	private final Map<String, String[]> requestTokens = new HashMap<String, String[]>();
	/** Access token to screen name. */
	private final Map<String, String> accessTokens = new HashMap<String, String>();

	public TwitterStandInServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/oauth/request_token", this::requestToken);
		server.createContext("/oauth/authorize", this::authorize);
		server.createContext("/oauth/access_token", this::accessToken);
		server.createContext("/1.1/account/verify_credentials.json", this::verifyCredentials);
		server.start();
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void requestToken(HttpExchange exchange) throws IOException {
		String token = UUID.randomUUID().toString();
		requestTokens.put(token, new String[] {oauthParams(exchange).get("oauth_callback"), null, null});
		send(exchange, 200, "oauth_token=" + token + "&oauth_token_secret=" + UUID.randomUUID()
				+ "&oauth_callback_confirmed=true");
	}

	/** The user's sign-in: an empty screen_name refuses it. */
	private void authorize(HttpExchange exchange) throws IOException {
		Map<String, String> query = decode(exchange.getRequestURI().getRawQuery(), "&", Pattern.compile("([^=]+)=(.*)"));
		String token = query.get("oauth_token");
		String[] request = requestTokens.get(token);
		if (request == null) {
			send(exchange, 401, "Invalid request token");
			return;
		}
		String name = query.get("screen_name");
		String location;
		if (name == null || name.isEmpty()) {
			requestTokens.remove(token);
			location = request[0] + "?denied=" + token;
		} else {
			request[1] = UUID.randomUUID().toString();
			request[2] = name;
			location = request[0] + "?oauth_token=" + token + "&oauth_verifier=" + request[1];
		}
		exchange.getResponseHeaders().set("Location", location);
		send(exchange, 302, "");
	}

	private void accessToken(HttpExchange exchange) throws IOException {
		Map<String, String> oauth = oauthParams(exchange);
		String token = oauth.get("oauth_token");
		String[] request = requestTokens.get(token);
		if (request == null || request[1] == null || !request[1].equals(oauth.get("oauth_verifier"))) {
			send(exchange, 401, "Invalid verifier");
			return;
		}
		requestTokens.remove(token);
		String access = UUID.randomUUID().toString();
		accessTokens.put(access, request[2]);
		// Twitter's access_token reply also carries user_id besides the token, secret and screen
		// name; this stub returns no user_id.
		send(exchange, 200, "oauth_token=" + access + "&oauth_token_secret=" + UUID.randomUUID()
				+ "&screen_name=" + URLEncoder.encode(request[2], StandardCharsets.UTF_8));
	}

	private void verifyCredentials(HttpExchange exchange) throws IOException {
		String name = accessTokens.get(oauthParams(exchange).get("oauth_token"));
		if (name == null) {
			send(exchange, 401, "Invalid or expired token");
		} else {
			// Twitter answers verify_credentials with a full user object (id, name and many other
			// fields); this stub returns only screen_name.
			send(exchange, 200, "{\"screen_name\":" + JSONObject.quote(name) + "}");
		}
	}

	private static Map<String, String> oauthParams(HttpExchange exchange) {
		return decode(exchange.getRequestHeaders().getFirst("Authorization"), ",", PARAM);
	}

	private static Map<String, String> decode(String text, String separator, Pattern pair) {
		Map<String, String> params = new HashMap<String, String>();
		for (String part : text == null ? new String[0] : text.split(separator)) {
			Matcher m = pair.matcher(part.trim());
			if (m.find()) {
				params.put(m.group(1), URLDecoder.decode(m.group(2), StandardCharsets.UTF_8));
			}
		}
		return params;
	}

	private static void send(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
