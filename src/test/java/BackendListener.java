/*
 * Launches the backend as a child JVM from the same Java runtime and holds the run until it
 * accepts connections; it is killed when the run finishes.
 */
import java.net.Socket;
import java.nio.file.Path;
import org.junit.runner.Description;
import org.junit.runner.Result;
import org.junit.runner.notification.RunListener;

/**
 * Surefire's listener: stubs/backend serves the app's backend, in a JVM of its own, while the tests
 * run.
 */
public class BackendListener extends RunListener {
    private Process backend;

    @Override
    public void testRunStarted(Description description) throws Exception {
        String java = Path.of(System.getProperty("java.home"), "bin", "java").toString();
        backend = new ProcessBuilder(java, "stubs/backend/Backend.java").inheritIO().start();
        // Retries every 100 ms, giving up if the process dies or after 300 tries, about 30
        // seconds. The path is relative, so the run must start at the project root.
        for (int tries = 0; ; tries++) {
            try (Socket socket = new Socket("127.0.0.1", 443)) {
                return;
            } catch (Exception notYet) {
                if (!backend.isAlive() || tries == 300) throw new IllegalStateException("stubs/backend did not start");
                Thread.sleep(100);
            }
        }
    }

    @Override
    public void testRunFinished(Result result) {
        backend.destroy();
    }
}
