// Part of the backend stand-in for the maker's servers, which can't be had (see README).
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

/**
 * The stand-in's data: {@code stubs/server/data.json} (or the file named by {@code backend.data})
 * read at start, plus in-memory state that calls write and later calls read back.
 */
public final class Data {

    private static volatile Data current;
    final JsonObject root;
    private final Map<String, Object> state = new ConcurrentHashMap<>();

    private Data(JsonObject root) {
        this.root = root;
    }

    /** The data of the running server. */
    public static Data get() {
        return current;
    }

    static Data load() throws Exception {
        File file = new File(System.getProperty("backend.data", "stubs/server/data.json"));
        InputStream in = file.isFile() ? Files.newInputStream(file.toPath()) : Data.class.getResourceAsStream("data.json");
        if (in == null) {
            throw new IllegalStateException("no data file at " + file.getAbsolutePath());
        }
        try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            current = new Data(JsonParser.parseReader(r).getAsJsonObject());
        }
        return current;
    }

    /** A top-level value of the data file. */
    public JsonElement value(String name) {
        return root.get(name);
    }

    /** A copy of a top-level array of objects, so handlers may change the items. */
    public List<JsonObject> list(String name) {
        List<JsonObject> out = new ArrayList<>();
        if (root.has(name)) {
            for (JsonElement e : root.getAsJsonArray(name)) {
                out.add(e.getAsJsonObject().deepCopy());
            }
        }
        return out;
    }

    /** An area's data file beside this class: stubs/server/name, else the class path. */
    public static JsonObject file(String name) {
        File f = new File("stubs/server/" + name);
        try (InputStream in = f.isFile() ? Files.newInputStream(f.toPath()) : Data.class.getResourceAsStream(name);
             Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException(name + ": " + e, e);
        }
    }

    /** A copy of a top-level array of objects of an area's data file. */
    public static List<JsonObject> list(String file, String name) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : file(file).getAsJsonArray(name)) {
            out.add(e.getAsJsonObject().deepCopy());
        }
        return out;
    }

    /** The state under key, made by init on first use. */
    @SuppressWarnings("unchecked")
    public <T> T state(String key, Supplier<T> init) {
        return (T) state.computeIfAbsent(key, k -> init.get());
    }

    /** Items whose given fields contain keyword, ignoring case; an empty keyword keeps all. */
    public static List<JsonObject> filter(List<JsonObject> items, String keyword, String... fields) {
        String k = keyword == null ? "" : keyword.trim().toLowerCase(Locale.ROOT);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : items) {
            for (String f : fields) {
                if (k.isEmpty() || (o.has(f) && o.get(f).getAsString().toLowerCase(Locale.ROOT).contains(k))) {
                    out.add(o);
                    break;
                }
            }
        }
        return out;
    }

    /** The 1-based page of size items (page below 1 is the first page). */
    public static <T> List<T> page(List<T> items, int page, int size) {
        int from = Math.max(page, 1) * size - size;
        return from >= items.size() || size <= 0 ? new ArrayList<T>()
                : new ArrayList<>(items.subList(from, Math.min(from + size, items.size())));
    }

    /** The first item whose field equals value, or null. */
    public static JsonObject find(List<JsonObject> items, String field, String value) {
        for (JsonObject o : items) {
            if (o.has(field) && o.get(field).getAsString().equals(value)) {
                return o;
            }
        }
        return null;
    }
}
