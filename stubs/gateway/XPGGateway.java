/*
 * Stand-in for the XPDM exchange gateway: a small HTTP receiver on loopback, at the URL of the
 * XPGGatewayURL setting, that keeps each event it gets and answers with an event id.
 */
package gateway;

import com.ds.enovia.XPG.AdaptorInfra.Util.XPGAdaptorInfraConfigLoader;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

public class XPGGateway {

	public final List<Properties> events = new CopyOnWriteArrayList<Properties>();

	private final HttpServer server;

	public XPGGateway() throws IOException {
		URI url = URI.create(XPGAdaptorInfraConfigLoader.getInstance().getProperty("XPGGatewayURL"));
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), url.getPort()), 0);
		server.createContext(url.getPath(), exchange -> {
			Properties event = new Properties();
			event.load(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8));
			events.add(event);
			byte[] eventId = ("EVT-" + events.size()).getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, eventId.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(eventId);
			}
		});
		server.start();
	}

	public void stop() {
		server.stop(0);
	}
}
