// Stand-in for the app's remote gatekeeper REST server (/PedGateKeeper/): logs users in with
// tokens, stores their registration, checks their email against an allow-list file, hands out
// AES keys and answers risk-status checks by decrypting the sent ID/passport number and looking
// it up in a risk-list CSV file (number,status,status_desc,color_code,suggestion).
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * One synchronized handler serves every request under the prefix on a random loopback port. A
 * request that is not a POST gets 404. User/Login needs no token, while the other four paths look
 * the caller up by the token header, and an unknown path gets 404 before an unknown token gets
 * 401. Users are keyed by user type and app id, and each login adds a fresh token for that user
 * without dropping the old ones. Track/CheckStatus uses the key and IV from the token's latest
 * Track/ReqEncryptKey call.
 */
public class GatekeeperServer {
    private static final String PREFIX = "/PedGateKeeper/";
    private static final String TOKEN_HEADER = "x-pedgatekeeper-usertoken";

    private final Path allowList;
    private final Path riskList;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, User> users = new HashMap<>();
    private final Map<String, User> tokens = new HashMap<>();
    private final Map<String, byte[][]> keys = new HashMap<>();
    private final List<JsonObject> checkStatusRequests = new ArrayList<>();

    private static class User {
        String username = "", organization = "", email, reason;
        boolean registered;
    }

    private static class HttpError extends Exception {
        final int code;

        HttpError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    public GatekeeperServer(Path allowList, Path riskList) {
        this.allowList = allowList;
        this.riskList = riskList;
    }

    public String start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext(PREFIX, this::handle);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + PREFIX;
    }

    public synchronized List<JsonObject> checkStatusRequests() {
        return new ArrayList<>(checkStatusRequests);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        JsonObject reply;
        int code = 200;
        try {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JsonObject in = body.isBlank() ? new JsonObject() : new Gson().fromJson(body, JsonObject.class);
            String path = ex.getRequestURI().getPath().substring(PREFIX.length());
            if (!ex.getRequestMethod().equals("POST")) throw new HttpError(404, "Not found");
            if (path.equals("User/Login")) {
                reply = login(in);
            } else {
                String token = ex.getRequestHeaders().getFirst(TOKEN_HEADER);
                User user = tokens.get(token);
                boolean known = path.equals("User/Register") || path.equals("User/CheckAllowUser")
                        || path.equals("Track/ReqEncryptKey") || path.equals("Track/CheckStatus");
                if (!known) throw new HttpError(404, "Not found");
                if (user == null) throw new HttpError(401, "Invalid user token");
                if (path.equals("User/Register")) reply = register(user, in);
                else if (path.equals("User/CheckAllowUser")) reply = checkAllowUser(user);
                else if (path.equals("Track/ReqEncryptKey")) reply = encryptKey(token);
                else reply = checkStatus(token, in);
            }
        } catch (HttpError e) {
            code = e.code;
            reply = OcrServer.message(e.getMessage());
        } catch (JsonParseException e) {
            code = 400;
            reply = OcrServer.message("Invalid JSON");
        }
        OcrServer.send(ex, code, reply);
    }

    private JsonObject login(JsonObject in) {
        User user = users.computeIfAbsent(str(in, "user_type_id") + "\n" + str(in, "user_app_id"), k -> new User());
        if (!user.registered) user.username = str(in, "username");
        String token = UUID.randomUUID().toString();
        tokens.put(token, user);
        JsonObject reply = new JsonObject();
        reply.addProperty("token", token);
        reply.addProperty("is_registed", user.registered);
        return reply;
    }

    private JsonObject register(User user, JsonObject in) {
        user.username = str(in, "username");
        user.organization = str(in, "organization");
        user.email = str(in, "email");
        user.reason = str(in, "reason");
        user.registered = true;
        JsonObject reply = new JsonObject();
        reply.addProperty("username", user.username);
        reply.addProperty("organization", user.organization);
        return reply;
    }

    private JsonObject checkAllowUser(User user) throws IOException {
        boolean allowed = false;
        if (user.registered) {
            for (String line : Files.readAllLines(allowList)) {
                if (!line.isBlank() && line.trim().equalsIgnoreCase(user.email.trim())) allowed = true;
            }
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("username", user.username);
        reply.addProperty("organization", user.organization);
        reply.addProperty("is_allowed", allowed);
        return reply;
    }

    private JsonObject encryptKey(String token) {
        byte[] key = new byte[32];
        byte[] iv = new byte[16];
        random.nextBytes(key);
        random.nextBytes(iv);
        keys.put(token, new byte[][] {key, iv});
        JsonObject reply = new JsonObject();
        reply.addProperty("hashKey", Base64.getEncoder().encodeToString(key));
        reply.addProperty("hashIV", Base64.getEncoder().encodeToString(iv));
        return reply;
    }

    private JsonObject checkStatus(String token, JsonObject in) throws HttpError, IOException {
        // Each body is recorded before any check, so checkStatusRequests also lists requests that
        // then fail for a missing key or for data that cannot be decrypted.
        checkStatusRequests.add(in);
        byte[][] key = keys.get(token);
        if (key == null) throw new HttpError(400, "No encryption key requested");
        String number;
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key[0], "AES"), new IvParameterSpec(key[1]));
            byte[] plain = cipher.doFinal(Base64.getMimeDecoder().decode(str(in, "data_value")));
            number = new String(plain, StandardCharsets.UTF_8).trim();
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new HttpError(400, "Cannot decrypt data_value");
        }
        JsonObject reply = new JsonObject();
        for (String line : Files.readAllLines(riskList)) {
            String[] f = line.split(",", 5);
            if (f.length == 5 && f[0].trim().equals(number)) {
                reply.addProperty("status", Integer.parseInt(f[1].trim()));
                reply.addProperty("status_desc", f[2].trim());
                reply.addProperty("color_code", f[3].trim());
                reply.addProperty("suggestion", f[4].trim());
                return reply;
            }
        }
        reply.addProperty("status", 0);
        reply.addProperty("status_desc", "No risk");
        reply.addProperty("color_code", "#2E7D32");
        reply.addProperty("suggestion", "Keep following the usual health advice.");
        return reply;
    }

    private static String str(JsonObject in, String name) {
        JsonElement e = in.get(name);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }
}
