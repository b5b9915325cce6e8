package device;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStreamReader;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (stubs/run-app): the app on a Robolectric phone against the portal stand-in, driven by the
 * user's commands from the file named by the first argument, else from standard input: dump, tap TEXT,
 * type FIELD TEXT, pick FIELD OPTION, swipe WIDGET DIRECTION, doubletap WIDGET, longpress WIDGET, pinch in|out,
 * answer FILE.png|cancel, push key=value ..., finger enrol|right|wrong, back, wait MS, shot FILE.png, quit.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {

	public static void main(String[] args) {
		System.setProperty("robolectric.usePreinstrumentedJars", "false");
		if (args.length > 0) {
			System.setProperty("runapp.commands", args[0]);
		}
		Result result = new JUnitCore().run(RunApp.class);
		for (Failure failure : result.getFailures()) {
			System.out.println("FAILED: " + failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		Phone phone = new Phone();
		String file = System.getProperty("runapp.commands");
		BufferedReader in = new BufferedReader(file != null ? new FileReader(file) : new InputStreamReader(System.in));
		try {
			for (String line; (line = in.readLine()) != null; ) {
				line = line.trim();
				if (line.isEmpty() || line.startsWith("#")) {
					continue;
				}
				System.out.println("> " + line);
				String[] words = line.split("\\s+", 2);
				String rest = words.length > 1 ? words[1] : "";
				if (words[0].equals("quit")) {
					break;
				}
				try {
					phone.command(words[0], rest);
				} catch (RuntimeException e) {
					System.out.println("! " + e);
				}
				phone.settle(1500);
			}
		} finally {
			phone.stop();
		}
	}

}
