/*
 * Stand-in for the story server at http://stories.example:8000, which can't be reached here. It
 * serves the stories in stubs/stories.tsv (id, minutes, author, prompt, content; a tab between
 * fields) on loopback port 8000; stubs/hosts points stories.example at this machine.
 *   GET /story/{mins}/all/random?idsread=1,2,  a JSON array with one random unread story of that
 *                                              length, or [{"prompt":"finished"}] when none is left
 *   GET /story/{mins}/{id}/                    that story as one JSON object, or 404
 */
package storyserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

public class StoryServer {

    public static void main(String[] args) throws IOException {
        // The first argument names the data file; without one, the path is resolved against the
        // working directory.
        start(Paths.get(args.length > 0 ? args[0] : "stubs/stories.tsv"));
        System.out.println("Story server on http://stories.example:8000 (loopback)");
    }

    public static HttpServer start(Path data) throws IOException {
        List<String[]> stories = new ArrayList<>();
        // The file is read once at start, so edits need a restart. Blank and # lines are skipped,
        // and every other line becomes a tab-split array read as 0 id, 1 minutes, 2 author, 3
        // prompt, 4 content.
        for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
            if (!line.isEmpty() && !line.startsWith("#")) {
                stories.add(line.split("\t"));
            }
        }
        Random random = new Random();
        // Binds port 8000 on loopback only; creating it fails while another server still holds
        // that port.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 8000), 0);
        server.createContext("/story/", exchange -> {
            // The leading slash gives an empty first element. /story/3/all/random splits to "",
            // story, 3, all, random (length 5). /story/3/31/ splits to "", story, 3, 31 (length
            // 4), because split drops the trailing empty string.
            String[] path = exchange.getRequestURI().getPath().split("/");
            String mins = path.length > 3 ? path[2] : "";
            if (path.length == 5 && path[3].equals("all") && path[4].equals("random")) {
                String query = exchange.getRequestURI().getQuery();
                // Only a query starting with idsread= counts. "1,2," splits to 1 and 2, and any
                // other query counts as nothing read.
                List<String> read = Arrays.asList(query != null && query.startsWith("idsread=")
                        ? query.substring(8).split(",") : new String[0]);
                List<String[]> unread = new ArrayList<>();
                for (String[] story : stories) {
                    // Minutes and ids match as strings, so they must be written exactly as in the
                    // file.
                    if (story[1].equals(mins) && !read.contains(story[0])) {
                        unread.add(story);
                    }
                }
                // No unread story still returns status 200 with the finished marker. Otherwise one
                // unread story, picked uniformly at random, comes back wrapped in an array.
                reply(exchange, 200, unread.isEmpty() ? "[{\"prompt\":\"finished\"}]"
                        : "[" + json(unread.get(random.nextInt(unread.size()))) + "]");
                return;
            }
            for (String[] story : stories) {
                // A single story needs both length and id to match, so /story/5/52/ finds 52 only
                // if its row says 5 minutes.
                if (path.length == 4 && story[1].equals(mins) && story[0].equals(path[3])) {
                    reply(exchange, 200, json(story));
                    return;
                }
            }
            // Every other path under /story/, including a known id with the wrong length, gets 404
            // and an empty object.
            reply(exchange, 404, "{}");
        });
        server.start();
        return server;
    }

    private static String json(String[] story) {
        // The id is written unquoted, so the id column must hold a valid JSON number.
        return "{\"id\":" + story[0] + ",\"author\":" + quote(story[2]) + ",\"prompt\":" + quote(story[3])
                + ",\"content\":" + quote(story[4]) + "}";
    }

    private static String quote(String text) {
        StringBuilder out = new StringBuilder("\"");
        for (char c : text.toCharArray()) {
            if (c == '"' || c == '\\') {
                out.append('\\').append(c);
            } else if (c < ' ') {
                out.append(String.format("\\u%04x", (int) c));
            } else {
                out.append(c);
            }
        }
        return out.append('"').toString();
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        // The length given is the byte count, which differs from the character count once UTF-8
        // needs several bytes per character. Closing the body stream ends the exchange.
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
