/* Stand-in for the toolkit's update server, which DcsToolUpdateChecker asks at the 'updateUrl' setting: written from this project's callers. */
package dcstoolupdate;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * A loopback HTTP server that answers a GET with the release file it was given: properties
 * 'version', 'releaseDate' and 'notes' of the newest release. The file is read on every request,
 * so editing it changes the answer; without it the answer is 404, and any other method gets 405.
 * Start: java dcstoolupdate.UpdateServer port release.properties (port 0 takes a free one).
 */
public class UpdateServer
{
	private final HttpServer server;
	private final File releaseFile;

	public UpdateServer(int port, File releaseFile)
		throws IOException
	{
		this.releaseFile = releaseFile;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** @return the URL to put in the 'updateUrl' setting. */
	public String getUrl()
	{
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public void stop()
	{
		server.stop(0);
	}

	private void handle(HttpExchange ex)
		throws IOException
	{
		int rc = 200;
		byte[] body = new byte[0];
		if (!ex.getRequestMethod().equals("GET"))
			rc = 405;
		else if (!releaseFile.canRead())
			rc = 404;
		else
			body = Files.readAllBytes(releaseFile.toPath());
		ex.getResponseHeaders().set("Content-Type", "text/plain; charset=ISO-8859-1");
		ex.sendResponseHeaders(rc, body.length == 0 ? -1 : body.length);
		try (OutputStream os = ex.getResponseBody())
		{
			os.write(body);
		}
	}

	public static void main(String[] args)
		throws IOException
	{
		UpdateServer s = new UpdateServer(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("Update server at " + s.getUrl() + " serving " + args[1]);
	}
}
