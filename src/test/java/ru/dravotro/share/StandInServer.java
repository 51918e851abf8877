package ru.dravotro.share;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;

/**
 * Starts the stand-in server (stubs/server/server.py) from its seed before each test and stops it
 * after, so every test begins from the same state; keeps what it prints (the SMS gateway's lines).
 * Test runs on one machine take turns on its port through a lock file.
 */
public class StandInServer extends ExternalResource {
    private Process process;
    private HttpServer errors;
    private FileLock lock;
    public final List<String> output = new CopyOnWriteArrayList<>();

    @Override protected void before() throws Throwable {
        lock = FileChannel.open(Paths.get("/tmp/stand-in-server.lock"), StandardOpenOption.CREATE, StandardOpenOption.WRITE).lock();
        process = new ProcessBuilder("python3", "stubs/server/server.py", "--port", "18080")
                .redirectErrorStream(true).start();
        CountDownLatch ready = new CountDownLatch(1);
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"))) {
                for (String line; (line = in.readLine()) != null; ) {
                    output.add(line);
                    if (line.startsWith("listening")) ready.countDown();
                }
            } catch (Exception ignored) {
            }
        });
        reader.setDaemon(true);
        reader.start();
        if (!ready.await(20, TimeUnit.SECONDS)) throw new IllegalStateException("stand-in server did not start: " + output);
    }

    @Override protected void after() {
        process.destroy();
        if (errors != null) errors.stop(0);
        try {
            process.waitFor(5, TimeUnit.SECONDS);
            lock.channel().close();
        } catch (Exception ignored) {
        }
    }

    /** Stops the stand-in; its port then answers every request with HTTP 503 and no body. */
    public void answersHttpErrors() throws IOException, InterruptedException {
        process.destroy();
        process.waitFor(5, TimeUnit.SECONDS);
        errors = HttpServer.create(new InetSocketAddress("127.0.0.1", 18080), 0);
        errors.createContext("/", exchange -> {
            exchange.sendResponseHeaders(503, -1);
            exchange.close();
        });
        errors.start();
    }

    /** The last code the SMS gateway's stand-in "sent" ("SMS to <phone>: <code>"). */
    public String lastSmsCode() {
        for (int i = output.size() - 1; i >= 0; i--) {
            if (output.get(i).startsWith("SMS to ")) return output.get(i).replaceAll(".*: *", "").trim();
        }
        return null;
    }

    /** Runs the main looper until the condition holds, letting real HTTP round trips finish. */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not reached in time");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
