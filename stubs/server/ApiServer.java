/*
 * Stands in for the app's HTTP API (the backend behind ServiceFactory / ApiClient): the update
 * check, the feedback box and the list of agreement pages. It runs on this machine, on the port of
 * the app's setting R.string.api_base_url (res/values/settings.xml), and answers in the app's
 * envelope {code, message, data}:
 *   POST /app/update/status  the newest version its data file holds for the request's appSource,
 *                            channelName and configKey (data null when it holds none);
 *   POST /app/feedback       checks the feedback, stores it as one JSON line, answers 200;
 *   GET  /app/protocol/list  the "protocols" list of its data file;
 * anything else gets code 404. The data file (stubs/server/api-data.json) is read on each request.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;

public final class ApiServer {
    /** Keep equal to the port in R.string.api_base_url. */
    public static final int PORT = 18089;

    private static HttpServer server;
    private static File dataFile;
    private static File feedbackFile;

    private ApiServer() {
    }

    /** Starts with the shipped data file; feedback goes to target/stub-server/feedback.jsonl. */
    public static void start() throws IOException {
        start(new File("stubs/server/api-data.json"), new File("target/stub-server/feedback.jsonl"));
    }

    public static synchronized void start(File data, File feedback) throws IOException {
        stop();
        dataFile = data;
        feedbackFile = feedback;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        server.createContext("/", ApiServer::handle);
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String request = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath();
        JsonObject answer;
        try {
            JsonObject data = JsonParser.parseString(
                    new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
            if (request.equals("POST /app/update/status")) {
                answer = update(data.getAsJsonArray("updates"), body(exchange));
            } else if (request.equals("POST /app/feedback")) {
                answer = feedback(body(exchange));
            } else if (request.equals("GET /app/protocol/list")) {
                answer = result(200, "success", data.get("protocols"));
            } else {
                answer = result(404, "未知的请求: " + request, null);
            }
        } catch (Exception e) {
            answer = result(500, "服务器错误: " + e, null);
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static JsonObject body(HttpExchange exchange) {
        return JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8))
                .getAsJsonObject();
    }

    /** The entry with the highest versionCode among those for this appSource, channelName and configKey. */
    private static JsonObject update(JsonArray updates, JsonObject request) {
        JsonObject newest = null;
        for (JsonElement element : updates) {
            JsonObject entry = element.getAsJsonObject();
            boolean matches = true;
            for (String key : new String[]{"appSource", "channelName", "configKey"}) {
                matches &= request.has(key) && entry.get(key).equals(request.get(key));
            }
            if (matches && (newest == null
                    || entry.get("versionCode").getAsInt() > newest.get("versionCode").getAsInt())) {
                newest = entry;
            }
        }
        JsonObject version = null;
        if (newest != null) {
            version = new JsonObject();
            for (String key : new String[]{"versionCode", "versionName", "content", "downloadUrl"}) {
                version.add(key, newest.get(key));
            }
        }
        return result(200, "success", version);
    }

    private static synchronized JsonObject feedback(JsonObject feedback) throws IOException {
        String content = text(feedback, "content").trim();
        if (text(feedback, "appSource").isEmpty() || content.isEmpty()) {
            return result(400, "反馈内容不能为空", null);
        }
        if (content.length() > 200) {
            return result(400, "反馈内容不能超过200字", null);
        }
        if (!text(feedback, "contactInformation").matches("^1[3-9]\\d{9}$")) {
            return result(400, "联系方式不正确", null);
        }
        if (!feedback.has("feedbackType")
                || !Arrays.asList(1, 2, 3, 99).contains(feedback.get("feedbackType").getAsInt())) {
            return result(400, "反馈类型不正确", null);
        }
        feedbackFile.getAbsoluteFile().getParentFile().mkdirs();
        Files.write(feedbackFile.toPath(), (new Gson().toJson(feedback) + "\n").getBytes(StandardCharsets.UTF_8),
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        return result(200, "success", new Gson().toJsonTree("提交成功，感谢您的反馈"));
    }

    private static String text(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static JsonObject result(int code, String message, JsonElement data) {
        JsonObject result = new JsonObject();
        result.addProperty("code", code);
        result.addProperty("message", message);
        result.add("data", data);
        return result;
    }
}
