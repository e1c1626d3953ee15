/*
 * Stand-in for the video API server that the app calls at UrlEndPoints.BASE_URL, which can't be
 * had here. It answers the endpoints of CallWebServices under /Api/ from a catalogue file, with
 * bodies Base64-encoded as the app decodes them, and serves the catalogue's video and thumbnail
 * files under /files/. Start: java stubs/server/VideoServer.java [catalogue.tsv] [port]
 * Catalogue lines: VideoID, Title, Tags, Likes, video file, thumbnail file (tab-separated; the
 * files lie beside the catalogue; lines starting with # are skipped).
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

public class VideoServer {

    static final int PAGE_SIZE = 20;
    static final int PAGE_SIZE_POPULAR = 10;

    static class Video {
        String id, title, tags, likes, videoFile, thumbFile;
    }

    private final Path folder;
    private final List<Video> videos = new ArrayList<>();

    VideoServer(Path catalogue) throws IOException {
        folder = catalogue.toAbsolutePath().getParent();
        for (String line : Files.readAllLines(catalogue, StandardCharsets.UTF_8)) {
            String[] f = line.split("\t");
            if (line.startsWith("#") || f.length < 6) {
                continue;
            }
            Video v = new Video();
            v.id = f[0];
            v.title = f[1];
            v.tags = f[2];
            v.likes = f[3];
            v.videoFile = f[4];
            v.thumbFile = f[5];
            videos.add(v);
        }
    }

    /** Starts the server on the port (0 takes a free one) of this machine's loopback address. */
    public static HttpServer start(Path catalogue, int port) throws IOException {
        VideoServer api = new VideoServer(catalogue);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/Api/", api::answerApi);
        server.createContext("/files/", api::answerFile);
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        Path catalogue = Paths.get(args.length > 0 ? args[0] : "stubs/catalogue/catalogue.tsv");
        HttpServer server = start(catalogue, args.length > 1 ? Integer.parseInt(args[1]) : 8099);
        System.out.println("Video server on http://127.0.0.1:" + server.getAddress().getPort() + "/Api/");
    }

    private void answerApi(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().substring("/Api/".length()).split("/");
        Map<String, String> form = readForm(exchange);
        String baseUrl = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/files/";
        int page;
        try {
            page = Integer.parseInt(path[1]);
        } catch (RuntimeException e) {
            send(exchange, 404, "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String json;
        switch (path[0]) {
            case "getLatestVideos":
                json = listPage(sorted(Comparator.comparingLong((Video v) -> Long.parseLong(v.id)).reversed()), page, PAGE_SIZE, baseUrl);
                break;
            case "getPopularVideos":
                json = listPage(sorted(Comparator.comparingLong((Video v) -> Long.parseLong(v.likes)).reversed()), page, PAGE_SIZE_POPULAR, baseUrl);
                break;
            case "getSearchResults":
                String search = form.getOrDefault("SearchString", "").toLowerCase(Locale.ROOT);
                json = listPage(videos.stream()
                        .filter(v -> (v.title + " " + v.tags).toLowerCase(Locale.ROOT).contains(search))
                        .collect(Collectors.toList()), page, PAGE_SIZE, baseUrl);
                break;
            case "getVideoDetails":
                json = details(form.get("VideoID"), baseUrl);
                break;
            default:
                send(exchange, 404, "no such action".getBytes(StandardCharsets.UTF_8));
                return;
        }
        if (json == null) {
            send(exchange, 400, "no such page".getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 200, Base64.getEncoder().encode(json.getBytes(StandardCharsets.UTF_8)));
        }
    }

    private List<Video> sorted(Comparator<Video> order) {
        return videos.stream().sorted(order).collect(Collectors.toList());
    }

    /** One page of a list; null (answered 400) past the last page, an empty list on page 1. */
    private String listPage(List<Video> list, int page, int size, String baseUrl) throws IOException {
        int from = (page - 1) * size;
        if (page < 1 || (from >= list.size() && page > 1)) {
            return null;
        }
        List<Video> items = list.subList(from, Math.min(list.size(), from + size));
        return "{\"success\":true,\"message\":\"" + items.size() + " videos\",\"total_videos\":\"" + list.size()
                + "\",\"data\":" + toJson(items, baseUrl) + "}";
    }

    /** The video as main_video and the others that share a tag with it as related. */
    private String details(String videoId, String baseUrl) throws IOException {
        Video main = videos.stream().filter(v -> v.id.equals(videoId)).findFirst().orElse(null);
        if (main == null) {
            return "{\"success\":\"false\",\"message\":\"no such video\",\"totalRelatedVideos\":0,\"main_video\":[],\"related\":[]}";
        }
        List<String> tags = tagsOf(main);
        List<Video> related = videos.stream()
                .filter(v -> v != main && tagsOf(v).stream().anyMatch(tags::contains))
                .collect(Collectors.toList());
        return "{\"success\":\"true\",\"message\":\"video details\",\"totalRelatedVideos\":" + related.size()
                + ",\"main_video\":" + toJson(List.of(main), baseUrl) + ",\"related\":" + toJson(related, baseUrl) + "}";
    }

    private static List<String> tagsOf(Video v) {
        List<String> tags = new ArrayList<>();
        for (String tag : v.tags.split(",")) {
            if (!tag.trim().isEmpty()) {
                tags.add(tag.trim().toLowerCase(Locale.ROOT));
            }
        }
        return tags;
    }

    private String toJson(List<Video> list, String baseUrl) throws IOException {
        List<String> items = new ArrayList<>();
        for (Video v : list) {
            Path file = folder.resolve(v.videoFile);
            long size = Files.exists(file) ? Files.size(file) : 0;
            items.add("{\"VideoID\":\"" + quote(v.id) + "\",\"Title\":\"" + quote(v.title)
                    + "\",\"ThumbImage\":\"" + quote(baseUrl + v.thumbFile) + "\",\"VideoPath\":\"" + quote(baseUrl + v.videoFile)
                    + "\",\"File_Size\":" + size + ",\"Tags\":\"" + quote(v.tags) + "\",\"Likes\":\"" + quote(v.likes) + "\"}");
        }
        return "[" + String.join(",", items) + "]";
    }

    private static String quote(String s) {
        StringBuilder out = new StringBuilder();
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                out.append('\\').append(c);
            } else if (c < 0x20) {
                out.append(String.format("\\u%04x", (int) c));
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }

    private void answerFile(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/files/".length());
        Path file = folder.resolve(name).normalize();
        if (!file.getParent().equals(folder) || !Files.isRegularFile(file)) {
            send(exchange, 404, "no such file".getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 200, Files.readAllBytes(file));
        }
    }

    private static Map<String, String> readForm(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
