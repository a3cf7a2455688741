/*
 * Gives each test a fresh backend process. before picks a port and starts the process, then
 * collects its printed lines for output and codeFor. It waits until the port accepts connections
 * and then sets mdcar.backend; after clears that property and destroys the process. Tests use down
 * and up to simulate losing the network, post and testCall to act on the backend directly, and
 * await and settle to drive Robolectric's main looper while replies arrive on worker threads.
 */
package com.elvarix.mdcar;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.greenrobot.eventbus.EventBus;
import org.junit.rules.ExternalResource;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Test rule: starts the backend stand-in (stubs/backend/Backend.java) in its own JVM on a free port
 * and points the app at it through the mdcar.backend setting. Before and after, it unregisters the
 * subscribers left on the app's EventBus (one for the whole run; tests don't destroy their screens),
 * so only this test's screens take its replies.
 */
public class BackendServer extends ExternalResource {

    /**
     * Set in before; up, send and the tests build their URLs from it.
     */
    public int port;
    private Process process;
    /**
     * Written by the reader thread and read by the test thread, so a copy-on-write list is used,
     * which can be iterated while lines are still arriving.
     */
    private final List<String> output = new CopyOnWriteArrayList<>();

    @Override
    protected void before() throws Throwable {
        // Cleared first so that subscribers left by an earlier test's screens do not receive this
        // test's replies.
        unregisterSubscribers();
        // Port 0 lets the OS choose a free port; the socket is closed again so the backend can
        // bind to it.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        process = new ProcessBuilder(java, "stubs/backend/Backend.java", String.valueOf(port))
                .redirectErrorStream(true).start();
        // Drains the process output continuously; otherwise the child could block once its pipe
        // buffer fills.
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"))) {
                for (String line; (line = in.readLine()) != null; ) {
                    output.add(line);
                }
            } catch (Exception ignored) {
                // the server stopped
            }
        });
        // A daemon thread, so a backend that never closes its output cannot keep the test JVM
        // running.
        reader.setDaemon(true);
        reader.start();
        // Tries to connect every 100 ms for up to 60 s, and gives up early if the process has
        // already exited, reporting what it printed.
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            try (Socket ignored = new Socket("127.0.0.1", port)) {
                break;
            } catch (Exception e) {
                if (System.currentTimeMillis() > end || !process.isAlive()) {
                    throw new IllegalStateException("backend did not start: " + output);
                }
                Thread.sleep(100);
            }
        }
        // Set only once the port answers, so the app sends no request before the backend is
        // listening.
        System.setProperty("mdcar.backend", "http://127.0.0.1:" + port);
    }

    @Override
    protected void after() {
        unregisterSubscribers();
        // Cleared so that a later test without this rule does not point at a dead port.
        System.clearProperty("mdcar.backend");
        process.destroy();
    }

    /**
     * EventBus offers no public list of its subscribers, so its private typesBySubscriber map is
     * read by reflection. The keys are copied first because unregister changes the map during the
     * loop. If the field is missing, the test fails with an AssertionError.
     */
    private static void unregisterSubscribers() {
        try {
            Field subscribers = EventBus.class.getDeclaredField("typesBySubscriber");
            subscribers.setAccessible(true);
            for (Object subscriber : new ArrayList<>(((Map<?, ?>) subscribers.get(EventBus.getDefault())).keySet())) {
                EventBus.getDefault().unregister(subscriber);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** From now on the app's requests go to a closed port and fail, as with no network; up() ends it. */
    public void down() {
        // Port 1 on the loopback address is expected to be closed, so connections are refused at
        // once instead of waiting for a timeout.
        System.setProperty("mdcar.backend", "http://127.0.0.1:1");
    }

    /** The app's requests reach the stand-in again. */
    public void up() {
        System.setProperty("mdcar.backend", "http://127.0.0.1:" + port);
    }

    /** What the stand-in printed so far, a line each. */
    public List<String> output() {
        return output;
    }

    /** The code the stand-in printed for this mobile number (waits for it). */
    public String codeFor(String mobile) {
        // The mobile number goes into the regex unquoted, which works for plain digits. Every
        // round scans all lines and keeps the last match, so a later code for the same number wins
        // once it is printed.
        Pattern pattern = Pattern.compile("code for " + mobile + ": (\\d+)");
        String[] code = new String[1];
        await(() -> {
            for (String line : output) {
                Matcher m = pattern.matcher(line);
                if (m.find()) {
                    code[0] = m.group(1);
                }
            }
            return code[0] != null;
        });
        return code[0];
    }

    /**
     * A POST to /muc/{path} with a JSON body of these key-value pairs, as another user's app sends it;
     * fails on an errcode other than 0 (the OSS signature's bare STS reply has none).
     */
    public JsonObject post(String path, String token, Object... kv) {
        Map<String, Object> body = new LinkedHashMap<>();
        // kv alternates key and value: ("car_id", 2, "action", 1) gives {"car_id":2,"action":1} in
        // that order. An odd count throws ArrayIndexOutOfBoundsException and a non-String key
        // throws ClassCastException.
        for (int i = 0; i < kv.length; i += 2) body.put((String) kv[i], kv[i + 1]);
        return send("/muc/" + path, token, new Gson().toJson(body));
    }

    /** A POST to one of the stand-in's test-only paths, e.g. /test/mark_paid?order=…; fails unless errcode is 0. */
    public JsonObject testCall(String pathAndQuery) {
        return send(pathAndQuery, null, null);
    }

    /**
     * With json null, no Content-Type is set and no body is written; with token null, no token
     * header is sent.
     */
    private JsonObject send(String path, String token, String json) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
            c.setRequestMethod("POST");
            if (token != null) c.setRequestProperty("token", token);
            if (json != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = c.getOutputStream()) {
                    out.write(json.getBytes(StandardCharsets.UTF_8));
                }
            }
            // getInputStream throws for HTTP statuses of 400 and above, and that ends up as an
            // AssertionError; a reply without errcode is returned unchecked.
            JsonObject reply = new Gson().fromJson(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8), JsonObject.class);
            if (reply.has("errcode") && reply.get("errcode").getAsInt() != 0) throw new AssertionError(path + ": " + reply);
            return reply;
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until the condition holds (replies arrive on other threads), or fails after 15 s. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        // The condition is checked before each looper run, and the looper is idled once more after
        // it holds, so work posted by the last step has run before the caller asserts.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Like await, but also moves the main looper's clock on (100 ms a round) for posted delays and animations. */
    public static void settle(BooleanSupplier condition) {
        // Each round moves the looper clock on 100 ms before checking, so posted delays get to
        // run; the 15 s real-time limit of await still applies.
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }
}
