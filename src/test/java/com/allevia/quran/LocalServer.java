/*
 * Serves test files over HTTP on loopback and, while it runs, acts as the JVM-wide proxy for every
 * other host. The constructor binds a free port and starts a daemon accept thread that hands each
 * connection to its own thread. It then replaces the default ProxySelector. serve reads the
 * request head, records its line and answers once before closing the socket. files and requests
 * are filled and read from several threads, so both are concurrent collections. stop, or close
 * through try-with-resources, must run at the end, because it puts the earlier ProxySelector back.
 */
package com.allevia.quran;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

/**
 * A tiny HTTP server on 127.0.0.1 for the tests: serves the files put into it, answers 404 for
 * the rest and records every request line. While it runs, every other host is reached through it
 * as a proxy, and it refuses tunnels (CONNECT) and TLS at once, so no test reaches the internet
 * and an https attempt fails quickly.
 */
public class LocalServer implements AutoCloseable {
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private final ServerSocket socket;
    /**
     * Captured by the field initializer, before the constructor installs its own selector, so stop
     * restores the selector that was in place before this server.
     */
    private final ProxySelector previous = ProxySelector.getDefault();

    public LocalServer() throws IOException {
        socket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(() -> {
            while (!socket.isClosed()) {
                try {
                    Socket s = socket.accept();
                    new Thread(() -> serve(s)).start();
                } catch (IOException ignored) {
                }
            }
        });
        // A daemon thread does not keep the JVM alive if a test leaves the server open.
        accept.setDaemon(true);
        accept.start();
        final InetSocketAddress self = new InetSocketAddress("127.0.0.1", socket.getLocalPort());
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                if ("127.0.0.1".equals(uri.getHost()) || "localhost".equals(uri.getHost())) {
                    return Collections.singletonList(Proxy.NO_PROXY);
                }
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, self));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
            }
        });
    }

    private void serve(Socket s) {
        try (Socket c = s) {
            InputStream in = c.getInputStream();
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            int b = in.read();
            // HTTP methods begin with an uppercase letter. A TLS handshake begins with a
            // non-letter byte, and -1 means the peer has closed, so both are dropped without a
            // reply.
            if (b < 'A' || b > 'Z') return; // TLS or nothing: hang up
            while (b != -1) {
                head.write(b);
                byte[] h = head.toByteArray();
                int n = h.length;
                // Reading stops at the blank line that ends the head; a request body, if any, is
                // left unread.
                if (n >= 4 && h[n - 4] == '\r' && h[n - 3] == '\n' && h[n - 2] == '\r' && h[n - 1] == '\n') break;
                b = in.read();
            }
            String line = head.toString("ISO-8859-1").split("\r\n")[0];
            // Drops the HTTP version: "GET /maher/114.mp3 HTTP/1.1" is recorded as "GET
            // /maher/114.mp3", and a tunnel request as "CONNECT mp3quran.net:443".
            requests.add(line.substring(0, line.lastIndexOf(' ')));
            String[] parts = line.split(" ");
            // getPath turns both an absolute proxied target and a plain path into the key of
            // files; the query is ignored. A CONNECT target is not parsed at all.
            byte[] body = parts[0].equals("CONNECT") ? null : files.get(URI.create(parts[1]).getPath());
            OutputStream out = c.getOutputStream();
            String status = body != null ? "200 OK" : parts[0].equals("CONNECT") ? "403 Forbidden" : "404 Not Found";
            int length = body == null ? 0 : body.length;
            // Content-Length and Connection: close let the client read the whole reply and stop,
            // because the try block closes the socket right after.
            out.write(("HTTP/1.1 " + status + "\r\nContent-Length: " + length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            if (body != null) out.write(body);
            out.flush();
        } catch (IOException ignored) {
        }
    }

    public String url(String path) {
        return "http://127.0.0.1:" + socket.getLocalPort() + path;
    }

    /** A black PNG picture of that size. */
    public static byte[] png(int width, int height) throws IOException {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", png);
        return png.toByteArray();
    }

    @Override
    public void close() throws IOException {
        stop();
    }

    public void stop() throws IOException {
        ProxySelector.setDefault(previous);
        socket.close();
    }
}
