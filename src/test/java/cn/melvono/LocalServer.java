/*
 * Serves byte arrays to HTTP clients over loopback. The constructor binds a free port and starts
 * the accept loop; each connection gets its own daemon thread, which records the request's headers
 * in requests and then answers from files. rangeShift and stallAfter are read as each request is
 * answered, so they must be set before the request they should bend.
 */
package cn.melvono;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * HTTP/1.1 peer on 127.0.0.1 (port 0) for the tests and the example: serves bytes by path, answers
 * a Range with 206, Accept-Ranges and Content-Range, an unknown path with 404, and writes header
 * names as given.
 */
public class LocalServer implements Runnable {
    /**
     * Keyed by the request-line path, query included; a body must be put here before it is
     * requested.
     */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** The headers of each request, with its path under "path". */
    public final List<Map<String, String>> requests = new CopyOnWriteArrayList<>();
    /** Added to the start that Content-Range names. */
    public volatile int rangeShift;
    /** When not -1, the body stops after this many bytes and the answer hangs until closed. */
    public volatile int stallAfter = -1;
    private final ServerSocket socket;

    public LocalServer() throws IOException {
        // Port 0 lets the system choose a free port, which url() reads back.
        socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(this);
        thread.setDaemon(true);
        thread.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + socket.getLocalPort() + path;
    }

    public void run() {
        try {
            while (true) {
                // accept throws once close() shuts the socket, which ends this loop and its
                // thread.
                Socket client = socket.accept();
                // A separate thread per connection keeps a stalled answer from blocking later
                // requests.
                Thread thread = new Thread(() -> serve(client));
                thread.setDaemon(true);
                thread.start();
            }
        } catch (IOException closed) {
        }
    }

    private void serve(Socket client) {
        try (Socket s = client) {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
            // The second space-separated token: "GET /a.bin HTTP/1.1" gives "/a.bin".
            String path = in.readLine().split(" ")[1];
            Map<String, String> headers = new LinkedHashMap<>();
            headers.put("path", path);
            // Reads up to the blank line, splitting each header at its first colon and trimming
            // the value; a repeated name keeps only its last value.
            for (String line = in.readLine(); !line.isEmpty(); line = in.readLine()) {
                int colon = line.indexOf(':');
                headers.put(line.substring(0, colon), line.substring(colon + 1).trim());
            }
            requests.add(headers);
            OutputStream out = s.getOutputStream();
            byte[] body = files.get(path);
            if (body == null) {
                out.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes());
                return;
            }
            String head = "HTTP/1.1 200 OK\r\n";
            int start = 0;
            String range = headers.get("Range");
            if (range != null) {
                // Only the open form "bytes=N-" is read: "bytes=10-" gives start 10, and the body
                // always runs to its last byte.
                start = Integer.parseInt(range.substring(6, range.indexOf('-')));
                // Content-Range names start plus rangeShift while the bytes sent still begin at
                // start: start 10, shift 5, 100-byte body gives "bytes 15-99/100".
                head = "HTTP/1.1 206 Partial Content\r\nAccept-Ranges: bytes\r\nContent-Range: bytes " + (start + rangeShift)
                        + "-" + (body.length - 1) + "/" + body.length + "\r\n";
            }
            out.write((head + "ETag: \"" + body.length + "\"\r\nContent-Length: " + (body.length - start)
                    + "\r\nConnection: close\r\n\r\n").getBytes());
            // stallAfter 40 with start 0 writes bytes 0 to 39 of a 100-byte body, though
            // Content-Length announced 100.
            int end = stallAfter < 0 ? body.length : stallAfter;
            out.write(body, start, end - start);
            out.flush();
            if (end < body.length) {
                // Waits for a byte or end of stream from the client, so the short answer hangs
                // until the client closes.
                in.read();
            }
        } catch (IOException e) {
        }
    }

    public void close() throws IOException {
        socket.close();
    }
}
