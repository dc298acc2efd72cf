/*
 * STAND-IN (test side): the push channel of the chat server stand-in (see ChatServer), the raw TCP protocol
 * com.bradera.service.CatfishPushExecutor speaks.
 *
 * The client connects and sends a mini HTTP frame "GET /<ms> HTTP/1.1\r\nContent-Length: n\r\n\r\n" whose n bytes
 * are 0x01 (subscribe), the PIN length and the PIN. This side answers one header ending in a blank line, then single
 * command bytes: 0x05 messages, 0x04 controls, 0x06 status comments, 0x07 conference, 0x08 low priority (the client
 * fetches its mailbox and acknowledges with 0x03 in the same mini frame), and 0x00 NOOP as keep-alive (echoed back).
 * The client reads one byte at a time; one command is written at a time and the next waits for the acknowledgement
 * (or ACK_WAIT_MS).
 */
package stubs.chatserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

final class PushChannel {
    static final byte NOOP = 0x00, SUBSCRIBE = 0x01, ACCEPT = 0x03;
    static final byte CONTROLS = 0x04, MESSAGES = 0x05, STATUSCOMM = 0x06, CONFERENCE = 0x07, LOWPRIO = 0x08;
    /** order in which pending commands are sent */
    private static final byte[] ORDER = {MESSAGES, CONTROLS, CONFERENCE, STATUSCOMM, LOWPRIO};
    static final long ACK_WAIT_MS = 5000;
    static final long NOOP_INTERVAL_MS = 120000;

    private final ServerSocket server;
    private final Predicate<String> hasMail;
    private final Map<String, List<Conn>> conns = new ConcurrentHashMap<>();
    private volatile boolean closed;

    /** hasMail tells whether a PIN has messages waiting, so a fresh subscriber is told to fetch them. */
    PushChannel(InetAddress addr, int port, Predicate<String> hasMail) throws IOException {
        this.hasMail = hasMail;
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(addr, port));
        Thread t = new Thread(this::acceptLoop, "chatserver-push-accept");
        t.setDaemon(true);
        t.start();
    }

    int port() { return server.getLocalPort(); }

    /** Number of open push connections of a PIN. */
    int connections(String pin) {
        List<Conn> l = conns.get(pin);
        return l == null ? 0 : l.size();
    }

    /** Marks a command pending for every connection of the PIN. */
    void signal(String pin, byte cmd) {
        List<Conn> l = conns.get(pin);
        if (l != null) for (Conn c : l) c.post(cmd);
    }

    void close() {
        closed = true;
        try { server.close(); } catch (IOException ignored) {}
        for (List<Conn> l : conns.values()) for (Conn c : l) c.close();
        conns.clear();
    }

    private void acceptLoop() {
        while (!closed) {
            try {
                Socket s = server.accept();
                Thread t = new Thread(() -> subscribe(s), "chatserver-push-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                if (closed) return;
            }
        }
    }

    private void subscribe(Socket s) {
        try {
            s.setTcpNoDelay(true);
            InputStream in = s.getInputStream();
            byte[] body = readFrame(in);
            if (body == null || body.length < 2 || body[0] != SUBSCRIBE) { s.close(); return; }
            int len = body[1] & 0xff;
            if (body.length < 2 + len) { s.close(); return; }
            String pin = new String(body, 2, len, StandardCharsets.ISO_8859_1);
            OutputStream out = s.getOutputStream();
            out.write("HTTP/1.1 200 OK\r\nContent-Type: application/octet-stream\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            out.flush();
            Conn c = new Conn(pin, s, in, out);
            conns.computeIfAbsent(pin, k -> new CopyOnWriteArrayList<>()).add(c);
            if (hasMail.test(pin)) c.post(MESSAGES);
            Thread r = new Thread(c::readLoop, "chatserver-push-read-" + pin);
            r.setDaemon(true);
            r.start();
            c.writeLoop();
        } catch (IOException e) {
            try { s.close(); } catch (IOException ignored) {}
        }
    }

    /** Reads one mini HTTP frame (header up to the blank line, then Content-Length bytes); null at end of stream. */
    static byte[] readFrame(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        int lf = 0;
        while (true) {
            int b = in.read();
            if (b < 0) return null;
            head.write(b);
            if (b == '\n') { if (++lf >= 2) break; }
            else if (b != '\r') lf = 0;
        }
        int n = 0;
        for (String line : head.toString("ISO-8859-1").split("\r?\n")) {
            int c = line.indexOf(':');
            if (c > 0 && line.substring(0, c).trim().equalsIgnoreCase("Content-Length")) n = Integer.parseInt(line.substring(c + 1).trim());
        }
        byte[] body = new byte[n];
        for (int off = 0; off < n; ) {
            int r = in.read(body, off, n - off);
            if (r < 0) return null;
            off += r;
        }
        return body;
    }

    private final class Conn {
        final String pin;
        final Socket socket;
        final InputStream in;
        final OutputStream out;
        final List<Byte> pending = new ArrayList<>();
        boolean awaitingAck;
        boolean done;

        Conn(String pin, Socket socket, InputStream in, OutputStream out) {
            this.pin = pin;
            this.socket = socket;
            this.in = in;
            this.out = out;
        }

        synchronized void post(byte cmd) {
            if (!pending.contains(cmd)) pending.add(cmd);
            notifyAll();
        }

        private synchronized byte take() {
            for (byte b : ORDER) if (pending.remove((Byte) b)) return b;
            return pending.isEmpty() ? NOOP : pending.remove(0);
        }

        void writeLoop() {
            try {
                while (true) {
                    byte cmd;
                    synchronized (this) {
                        long until = System.currentTimeMillis() + NOOP_INTERVAL_MS;
                        while (pending.isEmpty() && !done) {
                            long w = until - System.currentTimeMillis();
                            if (w <= 0) break;
                            wait(w);
                        }
                        if (done) break;
                        cmd = take();
                        awaitingAck = true;
                    }
                    out.write(cmd);
                    out.flush();
                    synchronized (this) {
                        long until = System.currentTimeMillis() + ACK_WAIT_MS;
                        while (awaitingAck && !done) {
                            long w = until - System.currentTimeMillis();
                            if (w <= 0) break;
                            wait(w);
                        }
                        awaitingAck = false;
                    }
                }
            } catch (IOException | InterruptedException e) {
                // connection gone
            } finally {
                close();
            }
        }

        void readLoop() {
            try {
                byte[] frame;
                while ((frame = readFrame(in)) != null) {
                    // 0x03 acknowledges a mailbox command, 0x00 echoes a NOOP: either ends the wait
                    synchronized (this) {
                        awaitingAck = false;
                        notifyAll();
                    }
                }
            } catch (IOException | RuntimeException e) {
                // connection gone
            } finally {
                close();
            }
        }

        void close() {
            synchronized (this) {
                done = true;
                notifyAll();
            }
            List<Conn> l = conns.get(pin);
            if (l != null) l.remove(this);
            try { socket.close(); } catch (IOException ignored) {}
        }
    }
}
