// Stand-in for the update and ad servers: serves the files of a folder at their paths on
// 127.0.0.1, for GET and POST, and answers POST /ADController with the folder's ads.json,
// keeping the form that was posted. It counts the requests for each path. For stalledPath it
// sends half of the file and then stalls past the client's read timeout.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StandInServer {
    public final Map<String, Integer> requests = new ConcurrentHashMap<>();
    public volatile String postedAdForm;
    public volatile String stalledPath;

    private final File folder;
    private final HttpServer server;

    public StandInServer(File folder) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String address() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        requests.merge(path, 1, Integer::sum);
        byte[] posted = exchange.getRequestBody().readAllBytes();
        File file = new File(folder, path);
        if (path.equals("/ADController")) {
            postedAdForm = new String(posted, Charset.forName("EUC-KR"));
            file = new File(folder, "ads.json");
        }
        if (!file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] body = Files.readAllBytes(file.toPath());
        exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
        if (path.equals(stalledPath)) {
            exchange.getResponseBody().write(body, 0, body.length / 2);
            exchange.getResponseBody().flush();
            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            exchange.close();
            return;
        }
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
