/*
 * start records the SOCKS server and its login, binds a listener on loopback and returns the port
 * the system picked. A background accept loop hands each client to its own thread running serve.
 * serve reads the request head and opens a SOCKS5 tunnel to the requested host with openSocks. It
 * then sends either the CONNECT reply to the client or the rewritten request upstream, and copies
 * bytes both ways with pipe. Every connection thread reads the fields set by start, so start must
 * run before any client connects.
 */
package shared;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicBoolean;

/** An HTTP proxy on 127.0.0.1 that carries each connection through a SOCKS5 server with a login (RFC 1928, 1929). */
public final class LocalProxyServer {

    /**
     * Checked with serverSocket.isClosed() by the accept loop; either one stops it.
     */
    public final AtomicBoolean running = new AtomicBoolean();
    public ServerSocket serverSocket;
    public Thread thread;

    private String socksHost, username, password;
    private int socksPort;

    public int start(String host, int port, String username, String password) throws IOException {
        socksHost = host;
        socksPort = port;
        this.username = username;
        this.password = password;
        serverSocket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        running.set(true);
        thread = new Thread(() -> {
            // accept blocks. Once the socket is closed it throws, the catch swallows that, and
            // this test then ends the loop.
            while (running.get() && !serverSocket.isClosed()) {
                try {
                    Socket client = serverSocket.accept();
                    // One thread per client, with no limit on how many.
                    new Thread(() -> serve(client)).start();
                } catch (IOException ignored) {}
            }
        });
        thread.start();
        return serverSocket.getLocalPort();
    }

    private void serve(Socket client) {
        try (Socket c = client) {
            StringBuilder head = new StringBuilder();
            // Reads one byte at a time up to the blank line, so no byte after the head is taken
            // from the stream. For CONNECT, those bytes are left for pipe. A stream that ends
            // first drops the connection.
            while (head.indexOf("\r\n\r\n") < 0) {
                int b = c.getInputStream().read();
                if (b < 0) return;
                // Casting each byte to a char decodes the head as ISO-8859-1, matching how it is
                // encoded again before sending.
                head.append((char) b);
            }
            // This is the second token of the request line: host:port for CONNECT, otherwise an
            // absolute URL. A line with no space throws, and the outer catch drops the connection.
            String target = head.toString().split(" ")[1];
            boolean connect = head.toString().startsWith("CONNECT ");
            // Prefixing // makes host:port parse as an authority; for example, //a.io:443 gives
            // host a.io and port 443.
            URI uri = URI.create(connect ? "//" + target : target);
            Socket upstream;
            try {
                // A URL without a port gives -1, which becomes 80.
                upstream = openSocks(uri.getHost(), uri.getPort() < 0 ? 80 : uri.getPort());
            } catch (IOException e) {
                // Any failure reaching the target through SOCKS is answered with 502 and the
                // client is closed.
                c.getOutputStream().write("HTTP/1.1 502 Bad Gateway\r\n\r\n".getBytes());
                return;
            }
            try (Socket u = upstream) {
                // the server is sent the path, and one request a connection: the next may be for another host
                String first = connect ? "HTTP/1.1 200 Connection established\r\n\r\n" : head.toString()
                    .replaceFirst(" \\w+://[^/ ]*", " ").replaceFirst("\r\n", "\r\nConnection: close\r\n");
                (connect ? c : u).getOutputStream().write(first.getBytes(StandardCharsets.ISO_8859_1));
                // The reply is copied on a second thread while this one copies the request. join
                // keeps u open until both directions end, so the reply is not cut short.
                Thread back = new Thread(() -> pipe(u, c));
                back.start();
                pipe(c, u);
                back.join();
            }
        } catch (IOException | InterruptedException | RuntimeException ignored) {}
    }

    /**
     * Runs the greeting, the username/password check and a CONNECT by domain name in order. Each
     * step must get its exact two-byte reply, or the socket is closed and the IOException is
     * passed to serve.
     */
    private Socket openSocks(String host, int port) throws IOException {
        Socket s = new Socket(socksHost, socksPort);
        try {
            // The reply must be 05 02: version 5, with the login method chosen.
            send(s, new byte[] {5, 1, 2}, 0x0502); // version 5, one method: login
            ByteArrayOutputStream message = new ByteArrayOutputStream();
            // Subnegotiation version 1, then the username and the password, each with a one-byte
            // length. The reply 01 00 means the login was accepted.
            message.write(1);
            for (String text : new String[] {username, password}) {
                byte[] field = text.getBytes(StandardCharsets.UTF_8);
                message.write(field.length);
                message.write(field);
            }
            send(s, message.toByteArray(), 0x0100);
            message.reset();
            // Version 5, command 1 (CONNECT), a reserved 0, address type 3, then the host's length
            // and bytes.
            message.write(new byte[] {5, 1, 0, 3, (byte) host.length()}); // CONNECT to a domain name
            message.write(host.getBytes());
            // The port is sent as two bytes, high byte first; 443 gives 0x01, 0xBB.
            message.write(new byte[] {(byte) (port >> 8), (byte) port});
            send(s, message.toByteArray(), 0x0500);
            DataInputStream in = new DataInputStream(s.getInputStream()); // then the bound address and port
            // send has already read 05 00 (version, success); this reads the reserved byte.
            in.readByte();
            int type = in.readByte();
            // Skips the bound address, 4 bytes for type 1 or 16 for type 4, or otherwise a length
            // byte and that many bytes, plus 2 for the port. After this only tunnel data remains.
            in.readFully(new byte[(type == 1 ? 4 : type == 4 ? 16 : in.readUnsignedByte()) + 2]);
            return s;
        } catch (IOException e) {
            s.close();
            throw e;
        }
    }

    private static void send(Socket s, byte[] message, int answer) throws IOException {
        s.getOutputStream().write(message);
        // The two reply bytes are read as one big-endian short; bytes 5, 2 give 0x0502. A reply
        // cut short throws EOFException.
        if (new DataInputStream(s.getInputStream()).readShort() != answer) throw new IOException("SOCKS5 refused");
    }

    private static void pipe(Socket from, Socket to) {
        try {
            InputStream in = from.getInputStream();
            byte[] buffer = new byte[8192];
            // A blocking read into a non-empty buffer returns at least 1 or -1, so the loop ends
            // at end of stream or on an error.
            for (int n; (n = in.read(buffer)) > 0; ) to.getOutputStream().write(buffer, 0, n);
            // This half-close lets the other side see end of stream while the opposite direction
            // keeps running.
            to.shutdownOutput();
        } catch (IOException ignored) {}
    }
}
