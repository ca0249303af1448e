/*
 * Test harness that runs the application and calls it over HTTP. The static start records the
 * context and the port the server actually bound, and every instance's call targets that port, so
 * start must run before any request. Each instance keeps the cookie, status, headers and text of
 * its last response. These are overwritten on each call, and the cookie is sent again on the next
 * request. createMariaDb prepares a database for tests that do not use the default settings.
 */
package cn.nornerio;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.springframework.boot.context.embedded.EmbeddedWebApplicationContext;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * Starts the service as FlyApplication does (on a free port) and calls it over HTTP; one instance
 * is one client that keeps its session cookie.
 */
public class FlyTestSupport {

    public static ConfigurableApplicationContext context;
    public static int port;

    /**
     * Holds only the name=value part of the last Set-Cookie seen.
     */
    public String cookie;
    public int status;
    public Map<String, List<String>> headers;
    public String text;

    public static ConfigurableApplicationContext start(String... args) {
        List<String> all = new ArrayList<>(Arrays.asList(args));
        // Port 0 lets the embedded container pick a free port; the port it bound is read back
        // below.
        all.add("--server.port=0");
        context = FlyApplication.run(all.toArray(new String[0]));
        port = ((EmbeddedWebApplicationContext) context).getEmbeddedServletContainer().getPort();
        return context;
    }

    /**
     * Creates the MariaDB database and its user of the same name (password name + "-pw") on
     * 127.0.0.1 as root, then runs the further statements.
     */
    public static void createMariaDb(String name, String... statements) throws Exception {
        try (Connection root = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/?useSSL=false", "root", "");
             Statement statement = root.createStatement()) {
            // IF NOT EXISTS lets reruns on the same server reuse the database and the user.
            statement.execute("CREATE DATABASE IF NOT EXISTS " + name);
            // One user per host pattern, '%' and 'localhost', each granted all rights on the
            // database.
            for (String host : new String[]{"%", "localhost"}) {
                statement.execute("CREATE USER IF NOT EXISTS '" + name + "'@'" + host + "' IDENTIFIED BY '" + name + "-pw'");
                statement.execute("GRANT ALL ON " + name + ".* TO '" + name + "'@'" + host + "'");
            }
            for (String sql : statements) {
                statement.execute(sql);
            }
        }
    }

    public Map<String, Object> get(String path, String... headerPairs) throws Exception {
        return call("GET", path, null, null, headerPairs);
    }

    public Map<String, Object> post(String path, String form, String... headerPairs) throws Exception {
        return call("POST", path, "application/x-www-form-urlencoded", form, headerPairs);
    }

    /**
     * headerPairs: name, value, name, value...; answers the JSON body as a map (null when the body
     * is not JSON).
     */
    public Map<String, Object> call(String method, String path, String contentType, String body, String... headerPairs) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
        connection.setRequestMethod(method);
        if (cookie != null) {
            connection.setRequestProperty("Cookie", cookie);
        }
        // Pairs are read two at a time; an odd count ends in ArrayIndexOutOfBoundsException.
        for (int i = 0; i < headerPairs.length; i += 2) {
            connection.setRequestProperty(headerPairs[i], headerPairs[i + 1]);
        }
        // Output and Content-Type are set only when there is a body; get passes null, so it sends
        // neither.
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", contentType);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        status = connection.getResponseCode();
        headers = connection.getHeaderFields();
        String setCookie = connection.getHeaderField("Set-Cookie");
        if (setCookie != null) {
            cookie = setCookie.split(";")[0];
        }
        // Statuses of 400 and up must be read from getErrorStream, because getInputStream throws
        // for them; a null error stream gives empty text.
        InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
        text = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
        // Only the first character is tested: a JSON array or plain text gives null, while text
        // still keeps the body.
        return text.startsWith("{") ? new ObjectMapper().readValue(text, Map.class) : null;
    }
}
