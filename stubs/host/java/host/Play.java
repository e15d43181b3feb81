// Host side: the README's start command. Starts the server stand-in and the game in the device
// run, shows the splash loading and the lobby, then follows the steps given in the file named by
// -Dsteps (or in -Dplay, separated by ';'), printing the screen after each. -Dlog also prints the
// game's log.
package host;

import com.lordalin.adivinapp.screens.SplashScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class Play {

	@Test
	public void play() throws Exception {
		List<String> steps = new ArrayList<String>();
		if (System.getProperty("steps") != null)
			steps.addAll(Files.readAllLines(Paths.get(System.getProperty("steps")), StandardCharsets.UTF_8));
		if (System.getProperty("play") != null)
			steps.addAll(Arrays.asList(System.getProperty("play").split(";")));

		if (System.getProperty("log") != null)
			ShadowLog.stream = System.out;
		DeviceRun run = DeviceRun.start();
		try {
			System.out.println(run.describe());
			for (int i = 0; i < 2000 && run.screen() instanceof SplashScreen; i++) {
				run.frames(10);
				System.out.println(run.describe());
			}
			for (String step : steps) {
				if (step.trim().isEmpty() || step.trim().startsWith("#"))
					continue;
				System.out.println("> " + step.trim());
				run.step(step);
				System.out.println(run.describe());
			}
		} finally {
			run.stop();
		}
	}
}
