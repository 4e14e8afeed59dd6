// The start (./run.sh): boots a Phone under Robolectric, launches the app and runs the steps from the
// file named by -Dphone.steps, or from standard input when it is "-" or unset. Not a test: its name
// keeps it out of "mvn test".
package host;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(sdk = 35, qualifiers = "w360dp-h640dp", shadows = {Phone.RealTabHost.class, Phone.RealTabSpec.class})
public class PhoneRun {
    @Test
    public void run() throws Exception {
        String steps = System.getProperty("phone.steps", "-");
        BufferedReader in = steps.equals("-") ? new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))
                : Files.newBufferedReader(Paths.get(steps), StandardCharsets.UTF_8);
        Phone phone = Phone.boot();
        phone.launch();
        for (String line; (line = in.readLine()) != null; )
            if (!phone.step(line))
                break;
    }
}
