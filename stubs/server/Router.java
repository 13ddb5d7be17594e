// Part of the backend stand-in for the maker's servers, which can't be had (see README).
package server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.File;
import java.net.JarURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.jar.JarEntry;

/** Picks a handler by host, path and the request's {@code action} parameter. */
public final class Router {

    /** Answers one call; a String is sent as it is, anything else as Gson JSON. */
    public interface Handler {
        Object handle(Request request) throws Exception;
    }

    public static final Gson GSON = new Gson();
    private final Map<String, Handler> handlers = new HashMap<>();

    /**
     * Adds a handler. host null matches any host (the same api at several names); action null
     * matches any action. Paths compare without case, as the servers' controllers do; a path
     * ending in "/*" matches every path below it ("/*": the whole host) where no exact one does.
     */
    public void add(String host, String path, String action, Handler handler) {
        handlers.put(key(host, path, action), handler);
    }

    /** Adds a handler whose reply the app decrypts: it goes out sealed with the stand-in's key. */
    public void addSealed(String host, String path, String action, Handler handler) {
        add(host, path, action, r -> BackendServer.seal(handler.handle(r)));
    }

    /** The handler for the request: the most specific of host/any host and action/any action. */
    Handler find(Request r) {
        String action = r.params.get("action");
        for (String key : new String[]{key(r.host, r.path, action), key(null, r.path, action),
                key(r.host, r.path, null), key(null, r.path, null)}) {
            Handler h = handlers.get(key);
            if (h != null) {
                return h;
            }
        }
        for (String p = r.path; p.lastIndexOf('/') >= 0; ) {
            p = p.substring(0, p.lastIndexOf('/'));
            Handler h = handlers.getOrDefault(key(r.host, p + "/*", null), handlers.get(key(null, p + "/*", null)));
            if (h != null) {
                return h;
            }
        }
        return null;
    }

    private static String key(String host, String path, String action) {
        return (host == null ? "*" : host.toLowerCase(Locale.ROOT)) + " " + path.toLowerCase(Locale.ROOT)
                + " " + (action == null ? "*" : action);
    }

    /** A JSON object from name/value pairs. */
    public static JsonObject json(Object... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            o.add((String) pairs[i], GSON.toJsonTree(pairs[i + 1]));
        }
        return o;
    }

    /** Lets every {@code server.Routes*} class on the class path add its handlers. */
    void registerAll() throws Exception {
        List<String> names = new ArrayList<>();
        URL self = Router.class.getResource("Router.class");
        if ("jar".equals(self.getProtocol())) {
            Enumeration<JarEntry> e = ((JarURLConnection) self.openConnection()).getJarFile().entries();
            while (e.hasMoreElements()) {
                String n = e.nextElement().getName();
                if (n.startsWith("server/")) {
                    names.add(n.substring(7));
                }
            }
        } else {
            for (String n : new File(self.toURI()).getParentFile().list()) {
                names.add(n);
            }
        }
        for (String n : names) {
            if (n.startsWith("Routes") && n.endsWith(".class") && !n.contains("$") && !n.equals("Routes.class")) {
                Class<?> c = Class.forName("server." + n.substring(0, n.length() - 6));
                if (Routes.class.isAssignableFrom(c)) {
                    ((Routes) c.getDeclaredConstructor().newInstance()).register(this);
                }
            }
        }
    }
}
