package com.elvarix.mdcar;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.rules.ExternalResource;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Test rule: starts the backend stand-in (stubs/backend/Backend.java) in its own JVM on a free port
 * and points the app at it through the mdcar.backend setting.
 */
public class BackendServer extends ExternalResource {

    public int port;
    private Process process;
    private final List<String> output = new CopyOnWriteArrayList<>();

    @Override
    protected void before() throws Throwable {
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        process = new ProcessBuilder(java, "stubs/backend/Backend.java", String.valueOf(port))
                .redirectErrorStream(true).start();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"))) {
                for (String line; (line = in.readLine()) != null; ) {
                    output.add(line);
                }
            } catch (Exception ignored) {
                // the server stopped
            }
        });
        reader.setDaemon(true);
        reader.start();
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
        System.setProperty("mdcar.backend", "http://127.0.0.1:" + port);
    }

    @Override
    protected void after() {
        System.clearProperty("mdcar.backend");
        process.destroy();
    }

    /** What the stand-in printed so far, a line each. */
    public List<String> output() {
        return output;
    }

    /** The code the stand-in printed for this mobile number (waits for it). */
    public String codeFor(String mobile) {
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

    /** A POST to one of the stand-in's test-only paths, e.g. /test/mark_paid?order=… */
    public int testCall(String pathAndQuery) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + pathAndQuery).openConnection();
        c.setRequestMethod("POST");
        return c.getResponseCode();
    }

    /** Runs the main looper until the condition holds (replies arrive on other threads), or fails after 15 s. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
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
}
