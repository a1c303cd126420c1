// Stand-in for the game's web server: a plain HTTP server on 127.0.0.1 at the port of game_url
// (res/values/strings.xml) that serves the files of stubs/server/www/, and 404 for the rest.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.file.Files;

public class GameServer {
    public static final int PORT = 18765;
    public static final File ROOT = new File("stubs/server/www");
    private static HttpServer sServer;

    /**
     * Starts serving, once; a server already on the port (e.g. started from another class
     * loader) is taken as this one.
     */
    public static synchronized void start() throws IOException {
        if (sServer != null) {
            return;
        }
        try {
            sServer = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        } catch (BindException e) {
            return;
        }
        sServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                File file = new File(ROOT, exchange.getRequestURI().getPath());
                if (!file.isFile()) {
                    exchange.sendResponseHeaders(404, -1);
                    exchange.close();
                    return;
                }
                byte[] body = Files.readAllBytes(file.toPath());
                String type = URLConnection.guessContentTypeFromName(file.getName());
                exchange.getResponseHeaders().set("Content-Type", type != null ? type : "application/octet-stream");
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        });
        sServer.start();
    }
}
