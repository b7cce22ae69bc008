package flickrstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;

/**
 * Stand-in for Flickr's REST server, which can't be reached here; for runs and tests on this
 * machine only. It listens on 127.0.0.1 over a folder of photos whose licences.properties gives
 * each photo file its Flickr licence id. flickr.photos.search answers in Flickr's JSON shape with
 * the photos whose file names hold every word of "text", their url_m pointing back here; any other
 * request gets the photo file its path names.
 * Start: java -cp target/classes flickrstub.FlickrStub PORT FOLDER
 */
public class FlickrStub implements HttpHandler {

    public final HttpServer server;
    /** Requests received so far. */
    public volatile int requests;
    private final File folder;

    public FlickrStub(int port, File folder) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        System.out.println("Flickr stand-in at " + new FlickrStub(Integer.parseInt(args[0]), new File(args[1])).address());
    }

    /** The address to use in place of Flickr's REST address. */
    public String address() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/services/rest/";
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        requests++;
        Map<String, String> params = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        byte[] body;
        if ("flickr.photos.search".equals(params.get("method"))) {
            Properties licences = new Properties();
            try (InputStream in = new FileInputStream(new File(folder, "licences.properties"))) {
                licences.load(in);
            }
            String[] words = params.getOrDefault("text", "").toLowerCase().trim().split("\\s+");
            StringBuilder photos = new StringBuilder();
            int count = 0;
            for (String name : new TreeSet<>(licences.stringPropertyNames())) {
                boolean match = true;
                for (String word : words) {
                    match &= name.toLowerCase().contains(word);
                }
                if (match) {
                    photos.append(count++ > 0 ? "," : "").append("{\"id\":\"").append(count)
                            .append("\",\"title\":\"").append(name.replaceFirst("\\.[^.]*$", ""))
                            .append("\",\"url_m\":\"http://127.0.0.1:").append(server.getAddress().getPort())
                            .append('/').append(name).append("\",\"license\":\"").append(licences.getProperty(name)).append("\"}");
                }
            }
            body = ("{\"photos\":{\"page\":1,\"pages\":1,\"perpage\":100,\"total\":" + count
                    + ",\"photo\":[" + photos + "]},\"stat\":\"ok\"}").getBytes("UTF-8");
            exchange.getResponseHeaders().set("Content-Type", "application/json");
        } else {
            File file = new File(folder, new File(exchange.getRequestURI().getPath()).getName());
            if (!file.isFile()) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            body = Files.readAllBytes(file.toPath());
        }
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
