// The start (./run.sh): boots a Phone under Robolectric, launches the app and runs the steps from the
// file named by -Dphone.steps, or from standard input when it is "-" or unset. The device's app data
// is put back before the Application's onCreate and saved at the end, as a phone keeps it. Not a
// test: its name keeps it out of "mvn test".
package host;

import com.dalvenix.gogotalk.GogotalkApplication;

import java.io.BufferedReader;
import java.io.IOException;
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
@Config(sdk = 35, qualifiers = "w360dp-h640dp", application = PhoneRun.KeptApp.class, shadows = {Phone.RealTabHost.class, Phone.RealTabSpec.class})
public class PhoneRun {
    /** The app started again on the same device: its saved data is back before onCreate runs. */
    public static class KeptApp extends GogotalkApplication {
        @Override
        public void onCreate() {
            try {
                Phone.restore(this);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            super.onCreate();
        }
    }

    @Test
    public void run() throws Exception {
        String steps = System.getProperty("phone.steps", "-");
        BufferedReader in = steps.equals("-") ? new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))
                : Files.newBufferedReader(Paths.get(steps), StandardCharsets.UTF_8);
        Phone phone = Phone.boot();
        try {
            phone.launch();
            for (String line; (line = in.readLine()) != null; )
                if (!phone.step(line))
                    break;
        } finally {
            phone.save();
        }
    }
}
