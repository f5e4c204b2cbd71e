/*
 * Local HTTP server for image-loading tests. The constructor binds a free loopback port and starts
 * serving at once, url() builds addresses on that port, and close() stops the server without
 * delay. png() builds the served image in memory, writing the signature and then three chunks
 * through chunk().
 */
package com.brilavan.ad;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * A server on 127.0.0.1 for image loads: /img.png is a 300x200 PNG, /text is not an image, and
 * anything else is 404.
 */
public class ImageServer implements AutoCloseable {
    private final HttpServer server;

    public ImageServer() throws IOException {
        // Port 0 lets the system pick a free port; url() reads the real port back from the server.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] body = path.equals("/img.png") ? png(300, 200) : "plain text".getBytes();
            // Unknown paths still receive the text body, but with status 404.
            exchange.sendResponseHeaders(path.equals("/img.png") || path.equals("/text") ? 200 : 404, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    @Override
    public void close() {
        server.stop(0);
    }

    /** A solid grey RGB PNG of the given size. */
    public static byte[] png(int width, int height) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        try (DeflaterOutputStream deflate = new DeflaterOutputStream(raw)) {
            // Each scanline is a filter byte followed by three bytes per pixel, and filling from
            // index 1 leaves the filter byte at 0. For a 300x200 image that is 901 bytes per row,
            // or 180200 bytes before deflating.
            byte[] row = new byte[1 + width * 3];
            java.util.Arrays.fill(row, 1, row.length, (byte) 0x80);
            for (int y = 0; y < height; y++) {
                deflate.write(row);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        java.nio.ByteBuffer header = java.nio.ByteBuffer.allocate(13).putInt(width).putInt(height).put(new byte[]{8, 2, 0, 0, 0});
        chunk(out, "IHDR", header.array());
        chunk(out, "IDAT", raw.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        CRC32 crc = new CRC32();
        // The CRC covers the chunk type and its data but not the length field.
        crc.update(type.getBytes());
        crc.update(data);
        out.write(java.nio.ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(type.getBytes());
        out.write(data);
        // The cast keeps the low 32 bits of the CRC value.
        out.write(java.nio.ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
