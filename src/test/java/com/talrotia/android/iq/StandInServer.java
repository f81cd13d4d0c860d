package com.talrotia.android.iq;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Starts the stand-in server (stubs/server/server.py, see README) on the host and port of the
 * setting com_talrotia_server_host, unless something answers there already; it stops with the JVM.
 */
public final class StandInServer {
    private static Process process;

    public static synchronized void ensureRunning(String hostAndPort) throws Exception {
        String[] hp = hostAndPort.split(":");
        int port = hp.length > 1 ? Integer.parseInt(hp[1]) : 80;
        if (answers(hp[0], port)) return;
        process = new ProcessBuilder("python3", "stubs/server/server.py", "--port", String.valueOf(port))
                .redirectErrorStream(true).redirectOutput(new File("target/stand-in-server.log")).start();
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        long end = System.currentTimeMillis() + 10_000;
        while (!answers(hp[0], port)) {
            if (!process.isAlive() || System.currentTimeMillis() > end) {
                throw new IllegalStateException("stand-in server did not start, see target/stand-in-server.log");
            }
            Thread.sleep(100);
        }
    }

    /**
     * Runs the main looper, its clock kept in step with the real one (frames, delayed posts), while
     * Volley's own threads answer, until done or the time is up.
     */
    public static void loopUntil(BooleanSupplier done, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    private static boolean answers(String host, int port) {
        try (Socket ignored = new Socket(host, port)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
