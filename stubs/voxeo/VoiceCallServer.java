/* Stand-in for the voice-call web service that VoiceAlarm posts to (DecodesSettings.voxeoUrl): written from this project's callers. */
package voxeo;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A loopback HTTP server taking the call requests of VoiceAlarm: a URL-encoded form POST with
 * tokenId, phonenum, cid and tts. Each request is recorded as its form fields. A request with
 * the token the server was given and a number and text is answered 200 with the call it
 * queued; a wrong token gets 403, a missing field 400, any other method 405.
 */
public class VoiceCallServer
{
	private final HttpServer server;
	private final String tokenId;
	private final List<Map<String, String>> calls = new ArrayList<Map<String, String>>();
	private boolean print = false;

	/** Listens on 127.0.0.1:port (0 takes a free port) and accepts calls carrying tokenId. */
	public VoiceCallServer(int port, String tokenId)
		throws IOException
	{
		this.tokenId = tokenId;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** The URL to give VoiceAlarm as voxeoUrl. */
	public String getUrl()
	{
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/call";
	}

	/** The form fields of each request received, oldest first. */
	public synchronized List<Map<String, String>> getCalls()
	{
		return new ArrayList<Map<String, String>>(calls);
	}

	public void stop()
	{
		server.stop(0);
	}

	private void handle(HttpExchange ex)
		throws IOException
	{
		int status;
		String answer;
		if (!"POST".equals(ex.getRequestMethod()))
		{
			status = 405;
			answer = "POST a call request";
		}
		else
		{
			Map<String, String> form = parseForm(readAll(ex.getRequestBody()));
			int n;
			synchronized (this)
			{
				calls.add(form);
				n = calls.size();
			}
			if (print)
				System.out.println("Call request " + n + ": " + form);
			String num = form.get("phonenum"), tts = form.get("tts");
			if (tokenId != null && !tokenId.equals(form.get("tokenId")))
			{
				status = 403;
				answer = "Invalid token '" + form.get("tokenId") + "'";
			}
			else if (num == null || num.isEmpty() || tts == null || tts.isEmpty())
			{
				status = 400;
				answer = "A call needs phonenum and tts";
			}
			else
			{
				status = 200;
				answer = "Call " + n + " queued to " + num + " from " + form.get("cid") + ", "
					+ tts.length() + " characters of speech";
			}
		}
		byte[] body = answer.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream os = ex.getResponseBody())
		{
			os.write(body);
		}
	}

	private static String readAll(InputStream is)
		throws IOException
	{
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = is.read(buf)) > 0; )
			bos.write(buf, 0, n);
		return new String(bos.toByteArray(), StandardCharsets.UTF_8);
	}

	private static Map<String, String> parseForm(String body)
	{
		Map<String, String> ret = new LinkedHashMap<String, String>();
		for (String pair : body.split("&"))
		{
			if (pair.isEmpty())
				continue;
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			ret.put(URLDecoder.decode(name, StandardCharsets.UTF_8),
				URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
		return ret;
	}

	/** Usage: VoiceCallServer port tokenId -- serves until killed, printing each request. */
	public static void main(String[] args)
		throws IOException
	{
		if (args.length < 2)
		{
			System.err.println("usage: VoiceCallServer <port> <tokenId>");
			System.exit(2);
		}
		VoiceCallServer s = new VoiceCallServer(Integer.parseInt(args[0]), args[1]);
		s.print = true;
		System.out.println("Voice-call service at " + s.getUrl() + " (token " + args[1] + ")");
	}
}
