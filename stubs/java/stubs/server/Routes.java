// Part of the server stand-in (see IrisServer): answers one request from the server's state.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

class Routes {

    static class Answer {
        int status;
        String contentType;
        byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();
    }

    private static final Pattern LOGO = Pattern.compile("/branding/images/([a-z-]+)-(l|m|h|xh|xxh|xxxh)dpi\\.png");
    private static final String[] DENSITIES = {"l", "m", "h", "xh", "xxh", "xxxh"};
    private static final float[] SCALES = {0.75f, 1f, 1.5f, 2f, 3f, 4f};

    private final IrisServer s;
    private final HttpExchange exchange;
    private final String method;
    private final String path;
    private final Map<String, String> query;

    Routes(IrisServer server, HttpExchange exchange) {
        this.s = server;
        this.exchange = exchange;
        this.method = exchange.getRequestMethod();
        this.path = exchange.getRequestURI().getPath();
        this.query = IrisServer.parseQuery(exchange.getRequestURI().getRawQuery());
    }

    Answer route() throws IOException {
        if ("POST".equals(method) && path.startsWith("/callsettings")) {
            return callSettings(IrisServer.parseJson(readBody()));
        }
        if (path.startsWith("/branding/images/")) {
            return logo();
        }
        if (path.startsWith("/page/")) {
            return html(200, "<html><body><h1>" + esc(path.substring(6)) + "</h1><p>" + esc(query.toString()) + "</p></body></html>");
        }
        switch (method + " " + path) {
            case "POST /login":
                return login(IrisServer.parseJson(readBody()));
            case "GET /branding":
                return json(200, branding());
            default:
                break;
        }
        IrisServer.User user = sessionUser();
        if (user == null) {
            return json(401, error("Not signed in"));
        }
        switch (method + " " + path) {
            case "POST /logout":
                s.sessions.values().remove(user);
                return json(200, new JsonObject());
            case "GET /config":
                return json(200, config(user));
            case "GET /profile":
                return json(200, user.profile);
            case "GET /voicemail": {
                JsonObject box = new JsonObject();
                box.add("messages", user.voicemail);
                return json(200, box);
            }
            case "GET /logintoken": {
                String token = UUID.randomUUID().toString();
                s.loginTokens.put(token, user);
                JsonObject answer = new JsonObject();
                answer.addProperty("token", token);
                return json(200, answer);
            }
            case "GET /directory":
                return json(200, directory());
            case "GET /messages":
                return json(200, messagesSince(user, query.get("syncToken")));
            case "POST /messages":
                return send(user, IrisServer.parseJson(readBody()));
            case "POST /attachments":
                return upload(user);
            case "GET /presence":
                return json(200, presence(query.containsKey("jid") ? query.get("jid") : user.jid));
            case "GET /pullcall": {
                JsonObject answer = new JsonObject();
                if (user.activeCall != null) {
                    JsonObject record = new JsonObject();
                    record.addProperty("number", user.activeCall);
                    answer.add("record", record);
                }
                return json(200, answer);
            }
            case "GET /version": {
                JsonObject answer = new JsonObject();
                answer.addProperty("latestVersion", s.appVersion);
                answer.addProperty("updateAvailable", !s.appVersion.equals(query.get("current")));
                answer.addProperty("url", base() + "/page/download");
                return json(200, answer);
            }
            default:
                break;
        }
        if (path.startsWith("/rooms/") && path.endsWith("/members")) {
            return json(200, roomMembers(user, path.substring(7, path.length() - 8)));
        }
        if ("POST".equals(method) && path.equals("/calloption")) {
            user.callOption = IrisServer.parseJson(readBody()).get("option").getAsInt();
            return json(200, new JsonObject());
        }
        if ("GET".equals(method) && path.startsWith("/attachments/")) {
            return download(user, s.attachments.get(path.substring(13)));
        }
        if ("GET".equals(method) && path.startsWith("/rooms/")) {
            return json(200, roomInfo(path.substring(7), query.get("token")));
        }
        return json(404, error("No such resource: " + method + " " + path));
    }

    // ---- sign-in ----

    private Answer login(JsonObject credentials) {
        IrisServer.User user = s.users.get(str(credentials, "userName").toLowerCase());
        String password = str(credentials, "password");
        // Token type 1: the password is a login token the server issued to this user.
        boolean ok = user != null && (credentials.has("tokenType") && credentials.get("tokenType").getAsInt() == 1
                ? s.loginTokens.get(password) == user
                : user.password.equals(password));
        if (!ok) {
            return json(401, error("Invalid user name or password"));
        }
        String sid = UUID.randomUUID().toString();
        s.sessions.put(sid, user);
        JsonObject account = new JsonObject();
        account.addProperty("userId", user.name);
        account.addProperty("jid", user.jid);
        account.addProperty("tokenExpiry", user.tokenExpiry);
        Answer answer = json(200, account);
        answer.headers.put("Set-Cookie", IrisServer.SESSION_COOKIE + "=" + sid + "; Path=/; HttpOnly");
        return answer;
    }

    private IrisServer.User sessionUser() {
        String cookies = exchange.getRequestHeaders().getFirst("Cookie");
        if (cookies == null) {
            return null;
        }
        for (String cookie : cookies.split(";")) {
            String[] pair = cookie.trim().split("=", 2);
            if (pair.length == 2 && pair[0].equals(IrisServer.SESSION_COOKIE) && s.sessions.containsKey(pair[1])) {
                return s.sessions.get(pair[1]);
            }
        }
        return null;
    }

    // ---- configuration and branding ----

    private JsonObject config(IrisServer.User user) {
        JsonObject config = new JsonObject();
        JsonObject deployment = new JsonObject();
        deployment.addProperty("targetType", s.landingTarget);
        deployment.add("landingPageLink", s.link("landing", s.landingUrl != null ? s.landingUrl : base() + "/page/landing", "main", "landing"));
        config.add("deploymentModel", deployment);
        JsonObject linkBean = new JsonObject();
        linkBean.addProperty("type", s.linkType);
        linkBean.addProperty("enabled", s.links.size() > 0);
        linkBean.add("links", s.links);
        config.add("linkBean", linkBean);
        config.add("services", s.services);
        config.add("parameters", s.parameters);
        config.addProperty("sipUsername", user.name);
        config.addProperty("webCallSettingsUrl", base() + "/callsettings");
        for (Map.Entry<String, JsonElement> feature : s.features.entrySet()) {
            config.add(feature.getKey(), feature.getValue());
        }
        return config;
    }

    private JsonObject branding() {
        JsonObject inner = new JsonObject();
        inner.add("colors", s.brandingColors);
        inner.add("text", s.brandingTexts);
        JsonObject images = new JsonObject();
        images.addProperty("src", base() + "/branding/images/");
        inner.add("images", images);
        if (s.pasteEditEnabled != null) {
            inner.addProperty("usernameAndPasswordPasteEditActionEnabled", s.pasteEditEnabled);
        }
        JsonObject branding = new JsonObject();
        branding.addProperty("xsiEndpointUrl", base());
        branding.addProperty("xsiActionsPath", "/xsi-actions/v2.0");
        branding.add("branding", inner);
        return branding;
    }

    /** "<name>-<density>dpi.png": a PNG of 120x40 dp at that density, in the branded PrimaryBackground. */
    private Answer logo() throws IOException {
        Matcher m = LOGO.matcher(path);
        if (!m.matches()) {
            return json(404, error("No such image"));
        }
        float scale = 1f;
        for (int i = 0; i < DENSITIES.length; i++) {
            if (DENSITIES[i].equals(m.group(2))) {
                scale = SCALES[i];
            }
        }
        int rgb = 0x5A5A5A;
        for (JsonElement color : s.brandingColors) {
            if ("PrimaryBackground".equals(str(color.getAsJsonObject(), "name"))) {
                rgb = (int) Long.parseLong(str(color.getAsJsonObject(), "hex").replace("#", ""), 16) & 0xFFFFFF;
            }
        }
        Answer answer = new Answer();
        answer.status = 200;
        answer.contentType = "image/png";
        answer.body = png(Math.round(120 * scale), Math.round(40 * scale), rgb);
        return answer;
    }

    static byte[] png(int width, int height, int rgb) throws IOException {
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        try (DeflaterOutputStream deflate = new DeflaterOutputStream(pixels)) {
            for (int y = 0; y < height; y++) {
                deflate.write(0);
                for (int x = 0; x < width; x++) {
                    deflate.write(new byte[]{(byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb});
                }
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(width).putInt(height).put(new byte[]{8, 2, 0, 0, 0}).array());
        chunk(out, "IDAT", pixels.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        DataOutputStream d = new DataOutputStream(out);
        d.writeInt(data.length);
        d.write(name);
        d.write(data);
        d.writeInt((int) crc.getValue());
    }

    // ---- messages, presence, rooms ----

    private static boolean visibleTo(IrisServer.User user, JsonObject message) {
        return user.jid.equalsIgnoreCase(str(message, "from")) || user.jid.equalsIgnoreCase(str(message, "to"))
                || str(message, "type").startsWith("group");
    }

    private JsonObject messagesSince(IrisServer.User user, String syncToken) {
        long since = syncToken == null || syncToken.isEmpty() ? 0 : Long.parseLong(syncToken);
        JsonArray list = new JsonArray();
        for (JsonObject message : s.messages) {
            if (message.get("seq").getAsLong() > since && visibleTo(user, message)) {
                IrisServer.Attachment file = s.attachmentOf(str(message, "msgId"));
                JsonObject copy = message.deepCopy();
                if (file != null) {
                    JsonObject attachment = new JsonObject();
                    attachment.addProperty("id", file.id);
                    attachment.addProperty("url", "attachments/" + file.id);
                    attachment.addProperty("name", file.name);
                    copy.add("attachment", attachment);
                }
                list.add(copy);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("messages", list);
        answer.addProperty("syncToken", String.valueOf(s.messageSeq));
        return answer;
    }

    /** Stores the posted message as sent by the signed-in user; a chat to an unknown user of this domain is refused. */
    private Answer send(IrisServer.User user, JsonObject request) {
        String to = str(request, "to");
        if ("chat".equals(str(request, "type")) && to.endsWith("@" + IrisServer.DOMAIN)
                && s.user(to.substring(0, to.indexOf('@'))) == null) {
            return json(404, error("No such user: " + to));
        }
        JsonObject message = request.deepCopy();
        message.addProperty("from", user.jid);
        if (!message.has("msgId")) {
            message.addProperty("msgId", UUID.randomUUID().toString());
        }
        JsonArray list = new JsonArray();
        list.add(s.store(message));
        JsonObject answer = new JsonObject();
        answer.add("messages", list);
        answer.addProperty("syncToken", String.valueOf(s.messageSeq));
        return json(200, answer);
    }

    /** multipart/form-data with "msgId", "recipients" (comma-joined JIDs) and "file"; answers its url. */
    private Answer upload(IrisServer.User user) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(type == null ? "" : type);
        if (!m.find()) {
            return json(400, error("Not multipart"));
        }
        IrisServer.Attachment file = new IrisServer.Attachment();
        file.uploader = user.jid;
        String body = new String(readBody(), StandardCharsets.ISO_8859_1);
        for (String part : body.split("--" + Pattern.quote(m.group(1)))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String headers = part.substring(0, split);
            String value = part.substring(split + 4, part.length() - 2);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"(; filename=\"([^\"]*)\")?").matcher(headers);
            if (!name.find()) {
                continue;
            }
            if (name.group(1).equals("msgId")) {
                file.msgId = value;
            } else if (name.group(1).equals("recipients")) {
                file.recipients.addAll(java.util.Arrays.asList(value.split(",")));
            } else if (name.group(1).equals("file")) {
                Matcher ct = Pattern.compile("Content-Type: *([^\r\n]+)", Pattern.CASE_INSENSITIVE).matcher(headers);
                file.type = ct.find() ? ct.group(1).trim() : "application/octet-stream";
                file.name = name.group(3);
                file.data = value.getBytes(StandardCharsets.ISO_8859_1);
            }
        }
        if (file.msgId == null || file.data == null) {
            return json(400, error("msgId and file are required"));
        }
        if (file.data.length > s.maxUploadBytes) {
            return json(413, error("File too large"));
        }
        s.addAttachment(file);
        JsonObject answer = new JsonObject();
        answer.addProperty("url", "attachments/" + file.id);
        return json(200, answer);
    }

    /** The stored file, for its uploader and recipients only. */
    private Answer download(IrisServer.User user, IrisServer.Attachment file) {
        if (file == null) {
            return json(404, error("No such attachment"));
        }
        if (!file.uploader.equals(user.jid) && !file.recipients.contains(user.jid)) {
            return json(403, error("Not a recipient"));
        }
        Answer answer = new Answer();
        answer.status = 200;
        answer.contentType = file.type;
        answer.body = file.data;
        return answer;
    }

    private JsonObject presence(String jid) {
        JsonObject entry = new JsonObject();
        entry.addProperty("jid", jid);
        entry.addProperty("showValue", "offline");
        entry.addProperty("presenceText", "");
        for (IrisServer.User user : s.users.values()) {
            if (user.jid.equalsIgnoreCase(jid)) {
                entry.addProperty("showValue", user.show);
                entry.addProperty("presenceText", user.status);
            }
        }
        JsonArray list = new JsonArray();
        list.add(entry);
        JsonObject answer = new JsonObject();
        answer.add("users", list);
        return answer;
    }

    /** Every user: JID, first and last name and phone number (profile field "phoneNumber"). */
    private JsonArray directory() {
        JsonArray list = new JsonArray();
        for (IrisServer.User user : s.users.values()) {
            JsonObject entry = new JsonObject();
            entry.addProperty("jid", user.jid);
            entry.addProperty("firstName", str(user.profile, "firstName"));
            entry.addProperty("lastName", str(user.profile, "lastName"));
            entry.add("phoneNumber", user.profile.get("phoneNumber"));
            list.add(entry);
        }
        return list;
    }

    /** The room's members after the user joins (POST), leaves (DELETE) or just asks (GET). */
    private JsonArray roomMembers(IrisServer.User user, String roomId) {
        Set<String> members = s.rooms.computeIfAbsent(roomId, id -> new LinkedHashSet<>());
        if ("POST".equals(method)) {
            members.add(user.jid);
        } else if ("DELETE".equals(method)) {
            members.remove(user.jid);
        }
        JsonArray list = new JsonArray();
        for (String jid : members) {
            JsonObject member = new JsonObject();
            member.addProperty("nickname", jid);
            for (IrisServer.User other : s.users.values()) {
                if (other.jid.equals(jid)) {
                    member.addProperty("firstName", str(other.profile, "firstName"));
                    member.addProperty("lastName", str(other.profile, "lastName"));
                }
            }
            list.add(member);
        }
        return list;
    }

    /** Room of a user; a login token the server never issued gets "refresh token". */
    private JsonObject roomInfo(String userId, String token) {
        JsonObject answer = new JsonObject();
        if (token == null || s.loginTokens.remove(token) == null) {
            answer.addProperty("token", "refresh token");
            return answer;
        }
        answer.addProperty("token", UUID.randomUUID().toString());
        answer.addProperty("roomId", userId + "-room@conference." + IrisServer.DOMAIN);
        answer.addProperty("url", base() + "/page/rooms/" + userId);
        return answer;
    }

    // ---- web call settings ----

    private Answer callSettings(JsonObject request) {
        s.lastCallSettings = request;
        if (s.callSettingsTimes > 0) {
            s.callSettingsTimes--;
            Answer answer = html(s.callSettingsStatus, "<html><body>Status " + s.callSettingsStatus + "</body></html>");
            if (s.callSettingsStatus >= 300 && s.callSettingsStatus < 400) {
                answer.headers.put("Location", base() + "/callsettings/moved" + UUID.randomUUID());
            }
            return answer;
        }
        String auth = str(request, "authorization");
        IrisServer.User user = auth.startsWith("BroadWorksSSO ") ? s.loginTokens.get(auth.substring(14)) : null;
        if (user == null || !user.name.equalsIgnoreCase(str(request, "userId"))) {
            return html(401, "<html><body>Not authorized</body></html>");
        }
        StringBuilder page = new StringBuilder("<html><head><title>Call settings</title></head><body>");
        page.append("<h1>Call settings for ").append(esc(user.name)).append("</h1>");
        page.append("<ul>");
        if (request.has("services")) {
            for (JsonElement service : request.getAsJsonArray("services")) {
                if (service.getAsJsonObject().get("visible").getAsBoolean()) {
                    page.append("<li>").append(esc(str(service.getAsJsonObject(), "name"))).append("</li>");
                }
            }
        }
        page.append("</ul><dl>");
        for (Map.Entry<String, JsonElement> entry : request.entrySet()) {
            if (entry.getValue().isJsonPrimitive() && !entry.getKey().equals("authorization")) {
                page.append("<dt>").append(esc(entry.getKey())).append("</dt><dd>").append(esc(entry.getValue().getAsString())).append("</dd>");
            }
        }
        return html(200, page.append("</dl></body></html>").toString());
    }

    // ---- helpers ----

    private String base() {
        return s.url();
    }

    private byte[] readBody() throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            return in.readAllBytes();
        }
    }

    private static String str(JsonObject object, String key) {
        return object.has(key) && !object.get(key).isJsonNull() ? object.get(key).getAsString() : "";
    }

    private static JsonObject error(String message) {
        JsonObject error = new JsonObject();
        error.addProperty("error", message);
        return error;
    }

    private static String esc(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static Answer json(int status, JsonElement body) {
        Answer answer = new Answer();
        answer.status = status;
        answer.contentType = "application/json; charset=utf-8";
        answer.body = body.toString().getBytes(StandardCharsets.UTF_8);
        return answer;
    }

    private static Answer html(int status, String body) {
        Answer answer = new Answer();
        answer.status = status;
        answer.contentType = "text/html; charset=utf-8";
        answer.body = body.getBytes(StandardCharsets.UTF_8);
        return answer;
    }
}
