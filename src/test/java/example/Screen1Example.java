/*
 * Screen1.onCreate sets an arrangement as its content and creates each extension inside itself;
 * run then drives their blocks in a fixed order and prints the results. Events reach
 * Screen1.dispatchEvent and are printed rather than recorded. The order of calls matters: the
 * game's activity and filter are registered before openApp, Key and InitVector are set before
 * Encrypt, and Create runs before the progress blocks.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.calsanix.shivamblog100.AppLauncher.AppLauncher;
import com.dravotro.aescrypt.AESCrypt;
import com.google.appinventor.components.runtime.AndroidViewComponent;
import com.google.appinventor.components.runtime.Component;
import com.google.appinventor.components.runtime.Form;

import de.cyvovel.InstallAPK.InstallAPK;
import de.cyvovel.downloadtoasd.DownloadToASD;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import yt.DeepHost.NumberProgressBar.Number_ProgressBar;

/**
 * Does App Inventor's part for one screen, with Robolectric as the device: Screen1 creates the
 * five extensions with itself as their container, a few of their blocks are called, and what they
 * return and the events that reach Screen1 are printed. Run: mvn -B test -Dtest=Screen1Example
 */
@RunWith(RobolectricTestRunner.class)
public class Screen1Example {

    /** The screen: its arrangement, its components, and event blocks that print each event. */
    public static class Screen1 extends Form {
        /**
         * The fields are package-private so that run can call each extension's blocks directly.
         */
        LinearLayout arrangement;
        AppLauncher appLauncher;
        AESCrypt aesCrypt;
        InstallAPK installApk;
        DownloadToASD downloadToAsd;
        Number_ProgressBar numberProgressBar;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The arrangement becomes the content view before any extension exists, so the
            // progress bar later has a view to be created into.
            arrangement = new LinearLayout(this);
            setContentView(arrangement);
            // Each extension receives this screen as its container, so its events come back
            // through dispatchEvent below.
            appLauncher = new AppLauncher(this);
            aesCrypt = new AESCrypt(this);
            installApk = new InstallAPK(this);
            downloadToAsd = new DownloadToASD(this);
            numberProgressBar = new Number_ProgressBar(this);
        }

        @Override
        public boolean dispatchEvent(Component component, String eventName, Object[] args) {
            // Prints the component's class name, the event name and its arguments, for example
            // "Number_ProgressBar.OnProgressChange[50, 100]".
            System.out.println("Screen1 event: " + component.getClass().getSimpleName() + "." + eventName
                    + Arrays.toString(args));
            // Returning true reports each event as handled by a block.
            return true;
        }
    }

    @Test
    public void run() {
        // Declared final so the anonymous AndroidViewComponent below can return its arrangement.
        final Screen1 screen = Robolectric.buildActivity(Screen1.class).setup().get();

        // The device has one more app installed, which AppLauncher starts.
        ComponentName game = new ComponentName("com.example.game", "com.example.game.Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // The activity and its MAIN/LAUNCHER filter are both needed before openApp can resolve a
        // launch intent for the package.
        shadowOf(screen.getPackageManager()).addActivityIfNotPresent(game);
        shadowOf(screen.getPackageManager()).addIntentFilterForActivity(game, launcher);
        screen.appLauncher.openApp("com.example.game");
        // This reads the intent openApp started; if nothing had been started,
        // getNextStartedActivity would return null and this line would throw.
        System.out.println("AppLauncher.openApp started: " + shadowOf(screen).getNextStartedActivity().getComponent());

        screen.aesCrypt.Key("0123456789abcdef");
        screen.aesCrypt.InitVector("fedcba9876543210");
        String secret = screen.aesCrypt.Encrypt("Hello, App Inventor");
        System.out.println("AESCrypt.Encrypt: " + secret);
        // Decrypting the hex from Encrypt gives back the original text.
        System.out.println("AESCrypt.Decrypt: " + screen.aesCrypt.Decrypt(secret));

        screen.installApk.CreateAppSpecificDirectory();
        System.out.println("InstallAPK.AppSpecificDirectory: " + screen.installApk.AppSpecificDirectory());
        screen.downloadToAsd.CreateSubfolder("maps");
        // Exists resolves this relative path against AppSpecificDirectory, which names the maps
        // folder inside the app-specific Download folder.
        System.out.println("DownloadToASD.Exists(Download/maps): " + screen.downloadToAsd.Exists("Download/maps"));

        // The anonymous component wraps the screen's arrangement, so Create puts the bar into it.
        screen.numberProgressBar.Create(new AndroidViewComponent() {
            @Override
            public View getView() {
                return screen.arrangement;
            }
        });
        // Progress sets 40 without raising an event; incrementProgressBy then moves the bar to 50
        // and raises OnProgressChange with 50 and the default maximum of 100.
        screen.numberProgressBar.Progress(40);
        screen.numberProgressBar.incrementProgressBy(10);
    }
}
