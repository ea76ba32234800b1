/*
 * Runs the crop screen under Robolectric on a file named on the command line and saves its whole
 * window as a PNG.
 */
package valnofen.autoerase.background.eraser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.URLConnection;

/**
 * The app's start, not a test: mvn test -Dtest=StartApp -Dpicture=FILE opens FILE (PNG or JPEG) in
 * the crop screen as a gallery's "Edit" does, and writes what the screen shows to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        // Without -Dpicture the property is null, so new File throws NullPointerException before
        // any screen starts.
        File picture = new File(System.getProperty("picture"));
        // The MIME type is guessed from the name's extension alone, and an extension it does not
        // recognise gives null.
        CropActivity crop = Screens.editPicture(picture, URLConnection.guessContentTypeFromName(picture.getName()))
                .windowFocusChanged(true).get();
        File screen = Screens.writePng(Screens.viewOf(crop.getWindow().getDecorView()), new File("target/screen.png"));
        System.out.println("Screen written to " + screen.getAbsolutePath());
    }
}
