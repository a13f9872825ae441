package storage;

import android.content.Context;

import com.liulishuo.okdownload.OkDownload;
import com.liulishuo.okdownload.core.connection.DownloadUrlConnection;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;

/**
 * Stand-in for Firebase Storage's download endpoint, which can't be reached here: a small HTTP
 * server on 127.0.0.1 that answers GET (and HEAD) /v0/b/(bucket)/o/(url-encoded object
 * path)?alt=media with the bytes (the length) of that object under a local folder, and 404 for
 * what it lacks. The app's storage URLs
 * stay as written: OkDownload's connection factory sends them here.
 */
public class StorageServer {
    private static final String STORAGE_HOST = "https://firebasestorage.googleapis.com";
    private static HttpServer server;

    /**
     * Starts the server once, serving the objects under root, and makes it OkDownload's storage.
     */
    public static synchronized void start(Context context, File root) throws IOException {
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/v0/b/", exchange -> serve(exchange, root));
        server.start();
        final String local = "http://127.0.0.1:" + server.getAddress().getPort();
        final DownloadUrlConnection.Factory connections = new DownloadUrlConnection.Factory();
        OkDownload.setSingletonInstance(new OkDownload.Builder(context.getApplicationContext())
                .connectionFactory(url -> connections.create(url.replace(STORAGE_HOST, local)))
                .build());
    }

    private static void serve(HttpExchange exchange, File root) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        int object = path.indexOf("/o/");
        File file = object < 0 ? null : new File(root, URLDecoder.decode(path.substring(object + 3), "UTF-8"));
        // The query must equal alt=media exactly, so any further parameter, such as a download
        // token, gives 404 here, where Firebase Storage would serve the object.
        if (file == null || !file.isFile() || !"alt=media".equals(exchange.getRequestURI().getQuery())) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            byte[] bytes = Files.readAllBytes(file.toPath());
            // Always octet-stream, where Firebase Storage sends the content type stored with the
            // object.
            exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
            if ("HEAD".equals(exchange.getRequestMethod())) {
                // A HEAD answer carries the length as a header and no body
                exchange.getResponseHeaders().set("Content-Length", String.valueOf(bytes.length));
                exchange.sendResponseHeaders(200, -1);
            } else {
                exchange.sendResponseHeaders(200, bytes.length);
                try (OutputStream body = exchange.getResponseBody()) {
                    body.write(bytes);
                }
            }
        }
        exchange.close();
    }
}
