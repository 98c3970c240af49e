package com.galsavo.mathpuzzles.start;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Stand-in for the app's servers: serves the files of one folder on 127.0.0.1 (a missing file is
 * a 404), with "{base}" in .json and .txt files replaced by this server's address. Images go out
 * as application/octet-stream, which URL.getContent() returns as a stream on the JVM.
 */
public class StubServer {
    private final HttpServer server;

    public StubServer(final File root) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                File file = new File(root, exchange.getRequestURI().getPath());
                if (!file.isFile()) {
                    exchange.sendResponseHeaders(404, -1);
                    exchange.close();
                    return;
                }
                byte[] body = Files.readAllBytes(file.toPath());
                String name = file.getName();
                if (name.endsWith(".json") || name.endsWith(".txt")) {
                    body = new String(body, StandardCharsets.UTF_8).replace("{base}", base())
                            .getBytes(StandardCharsets.UTF_8);
                    exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
                } else {
                    exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
                }
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
    }

    /** Starts answering; a request made before waits in the socket's queue. */
    public StubServer start() {
        server.start();
        return this;
    }

    /** The address of the folder, ending in "/". */
    public String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }
}
