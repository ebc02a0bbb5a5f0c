// Stand-in for the remote OCR service that reads Thai ID cards and passports: takes a multipart
// image upload on POST /covid-19, runs the local tesseract on it and answers the 13-digit ID
// number (mode "idcard") or the passport number (mode "passport") found in the text.
package standin;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The handler checks the method and path, then looks for a non-blank apikey header. It then splits
 * the multipart body on its boundary: a part with a filename is the image, and the field named
 * mode picks the pattern. A later part of either kind replaces an earlier one. A tesseract
 * failure, a non-zero exit or the 60-second timeout gives only a message reply, and no match gives
 * an empty number.
 */
public class OcrServer {
    private static final Pattern ID13 = Pattern.compile("(?<!\\d)\\d(?:[ -]{0,3}\\d){12}(?!\\d)");
    private static final Pattern PASSPORT = Pattern.compile("\\b[A-Z]{1,2}\\d{6,8}\\b");
    private static final Pattern FIELD_NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");

    public String start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    private void handle(HttpExchange ex) throws IOException {
        if (!ex.getRequestMethod().equals("POST") || !ex.getRequestURI().getPath().equals("/covid-19")) {
            send(ex, 404, message("Not found"));
            return;
        }
        String apiKey = ex.getRequestHeaders().getFirst("apikey");
        if (apiKey == null || apiKey.isBlank()) {
            send(ex, 401, message("Unauthorized"));
            return;
        }
        // Multipart body, read as ISO-8859-1 so every byte maps to one char and back.
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        byte[] image = null;
        String mode = null;
        for (String part : b.find() ? body.split(Pattern.quote("--" + b.group(1))) : new String[0]) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String headers = part.substring(0, split);
            String content = part.substring(split + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            Matcher name = FIELD_NAME.matcher(headers);
            if (headers.contains("filename=")) image = content.getBytes(StandardCharsets.ISO_8859_1);
            else if (name.find() && name.group(1).equals("mode")) mode = content.trim();
        }
        if (image == null || !("idcard".equals(mode) || "passport".equals(mode))) {
            send(ex, 400, message("Bad request"));
            return;
        }
        String text = ocr(image);
        if (text == null) {
            send(ex, 200, message("Internal Server Error"));
            return;
        }
        JsonObject result = new JsonObject();
        JsonObject reply = new JsonObject();
        if (mode.equals("idcard")) {
            Matcher m = ID13.matcher(text);
            // Separators are dropped, so a match of "1 2345 67890 12 3" is answered as
            // 1234567890123.
            result.addProperty("id13", m.find() ? m.group().replaceAll("\\D", "") : "");
            reply.add("idcard", result);
        } else {
            Matcher m = PASSPORT.matcher(text);
            result.addProperty("passport_id", m.find() ? m.group() : "");
            reply.add("passport", result);
        }
        reply.addProperty("message", "");
        send(ex, 200, reply);
    }

    // Text tesseract reads from the image, or null when it fails.
    private static String ocr(byte[] image) throws IOException {
        Path in = Files.createTempFile("ocr", ".img");
        Path out = Files.createTempFile("ocr", ".txt");
        try {
            Files.write(in, image);
            Process p = new ProcessBuilder("/usr/bin/tesseract", in.toString(), "stdout")
                    .redirectOutput(out.toFile()).redirectError(ProcessBuilder.Redirect.DISCARD).start();
            if (!p.waitFor(60, TimeUnit.SECONDS)) {
                p.destroyForcibly();
                return null;
            }
            return p.exitValue() == 0 ? Files.readString(out) : null;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        } finally {
            Files.deleteIfExists(in);
            Files.deleteIfExists(out);
        }
    }

    // JSON replies, shared with GatekeeperServer.
    static JsonObject message(String text) {
        JsonObject reply = new JsonObject();
        reply.addProperty("message", text);
        return reply;
    }

    static void send(HttpExchange ex, int code, JsonObject reply) throws IOException {
        byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }
}
