package hsm;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/** Runs the program as its user does and reads the one JSON line it prints. */
final class Cli {

    private Cli() {
    }

    /** Runs {@code Main.main} in this JVM, for the paths that do not end the process. */
    static JSONObject run(String... args) throws Exception {
        // Stdout is saved so the finally block can restore it even when main throws.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Autoflush makes sure everything main printed is in the buffer before it is read.
        System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
        try {
            Main.main(args);
        } finally {
            System.setOut(out);
        }
        return lastLine(printed.toString(StandardCharsets.UTF_8));
    }

    /** Result of a run in a child JVM: the exit code and the printed JSON. */
    static final class Exit {
        final int code;
        final JSONObject json;

        Exit(int code, JSONObject json) {
            this.code = code;
            this.json = json;
        }
    }

    /** Runs the program in a child JVM with extra environment variables, for the paths that call System.exit. */
    static Exit runInChild(Map<String, String> env, String... args) throws IOException, InterruptedException {
        // The child runs with this JVM's own java binary and class path, so it sees the same
        // classes as the test.
        List<String> command = new ArrayList<>(Arrays.asList(
                Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "--add-opens", "java.base/java.security=ALL-UNNAMED",
                "-cp", System.getProperty("java.class.path"), "hsm.Main"));
        command.addAll(Arrays.asList(args));
        // Discarding stderr means an unread stderr pipe can never fill and block the child.
        ProcessBuilder builder = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.DISCARD);
        builder.environment().putAll(env);
        Process process = builder.start();
        // Stdout is read to its end before waitFor. Otherwise a full pipe could block the child
        // and waitFor would never return.
        String printed = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        return new Exit(process.waitFor(), lastLine(printed));
    }

    static Exit runInChild(String... args) throws IOException, InterruptedException {
        return runInChild(Map.of(), args);
    }

    private static JSONObject lastLine(String printed) {
        // trim drops the trailing newline, so the last element is the JSON line. Earlier output is
        // ignored, and empty output makes the JSONObject constructor throw.
        String[] lines = printed.trim().split("\n");
        return new JSONObject(lines[lines.length - 1]);
    }
}
