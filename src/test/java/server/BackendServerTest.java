package server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import org.junit.After;
import org.junit.Test;

/** The stand-in answers http and https calls made only through the JVM's proxy properties. */
public class BackendServerTest {

    @After
    public void tearDown() throws Exception {
        BackendServer.stop();
    }

    @Test
    public void answersHttpAndHttpsThroughProxyProperties() throws Exception {
        BackendServer.start();
        JsonObject one = post("http://api.example/index.php/api/v3/red_envelope/getone", "accid=42&type=1&event_code=7");
        assertEquals(200, one.get("code").getAsInt());
        assertEquals("1.88", one.getAsJsonObject("data").get("money").getAsString());

        JsonObject all = post("https://api.example/index.php/api/v3/red_envelope/getallred", "accid=42&status=1");
        assertEquals(1, all.getAsJsonObject("data").get("total").getAsInt());
        assertEquals(one.getAsJsonObject("data").get("envelope_code"),
                all.getAsJsonObject("data").getAsJsonArray("data").get(0).getAsJsonObject().get("envelope_code"));

        JsonObject page = post("https://open.pricehub.example/api.php/index/index/search?keyword=%E8%93%9D%E7%89%99&page=2&limit=1", "");
        assertEquals(2, page.getAsJsonObject("data").get("total").getAsInt());
        assertEquals(1004, page.getAsJsonObject("data").getAsJsonArray("item").get(0).getAsJsonObject().get("id").getAsInt());

        HttpURLConnection unknown = (HttpURLConnection) new URL("https://elsewhere.example/x").openConnection();
        assertEquals(404, unknown.getResponseCode());
        assertTrue(BackendServer.LOG.size() == 4);
    }

    private static JsonObject post(String url, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return JsonParser.parseString(s.next()).getAsJsonObject();
        }
    }
}
