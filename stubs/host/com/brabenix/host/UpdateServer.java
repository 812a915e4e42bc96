/*
 * Stand-in for the update server: a small file server on 127.0.0.1 (the JDK's HttpServer) that
 * serves latest_version.txt, the name of the newest firmware file, and the firmware files from a
 * folder. It listens on the port of the setting "updater.server", which points SiteSource at it.
 * publishSample() writes a firmware file made by the project's own classes into such a folder.
 */
package com.brabenix.host;

import com.brabenix.v8.decoration.Theme;
import com.brabenix.v8.decoration.ThemeReader;
import com.brabenix.v8.firmware.Encoder;
import com.brabenix.v8.firmware.FirmwareSection;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.CRC32;

public class UpdateServer {
    public static final String LATEST = "8.2.pnc";

    private final HttpServer server;

    private UpdateServer(HttpServer server) {
        this.server = server;
    }

    /** Serves the files of folder at the address of the setting "updater.server". */
    public static UpdateServer start(File folder) throws IOException {
        int port = URI.create(System.getProperty("updater.server")).getPort();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            File file = new File(folder, new File(exchange.getRequestURI().getPath()).getName());
            if (file.isFile()) {
                byte[] data = Files.readAllBytes(file.toPath());
                exchange.sendResponseHeaders(200, data.length);
                try (OutputStream body = exchange.getResponseBody()) {
                    body.write(data);
                }
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
            exchange.close();
        });
        server.start();
        return new UpdateServer(server);
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * Publishes the sample firmware in folder as the newest: LATEST holds a version section (12)
     * and a themes section (4), and latest_version.txt names it.
     */
    public static void publishSample(File folder) throws IOException {
        folder.mkdirs();
        Theme[] themes = new Theme[5];
        for (int i = 0; i < themes.length; i++) {
            themes[i] = new Theme("Тема " + LATEST.replace(".pnc", "") + "." + i);
            themes[i].setActive(true);
        }
        byte[] version = LATEST.replace(".pnc", "").getBytes(StandardCharsets.UTF_8);
        Files.write(new File(folder, LATEST).toPath(), firmware(
                new FirmwareSection(FirmwareSection.SOFTWARE_VERSION_ID, ByteBuffer.wrap(version)),
                new FirmwareSection(FirmwareSection.MENU_THEMES, ByteBuffer.wrap(ThemeReader.writeThemesForSectionData(themes)))));
        Files.write(new File(folder, "latest_version.txt").toPath(), LATEST.getBytes(StandardCharsets.UTF_8));
    }

    /** A firmware file: start byte, section count, the sections, then the CRC32 of all before it. */
    public static byte[] firmware(FirmwareSection... sections) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x7E);
        out.write(sections.length);
        for (FirmwareSection section : sections) out.write(section.getFullData());
        CRC32 crc = new CRC32();
        crc.update(out.toByteArray());
        out.write(Encoder.putInvertUnsigned4Bytes(crc.getValue()));
        return out.toByteArray();
    }
}
