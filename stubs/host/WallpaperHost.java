/*
 * The start host: does the system's part for the wallpaper under Robolectric and no more, on the
 * test and run class path only. It builds the wallpaper service, creates an engine, gives it a
 * 480x800 surface, shows it, lets time pass, swipes and taps, then hides and destroys it, and
 * after each step prints what the GL stand-in drew in the latest frame. Then it opens the settings
 * screen as the wallpaper picker would and clicks through About and Licence.
 * Run: mvn -q test -Dtest=WallpaperHost -Dsurefire.failIfNoSpecifiedTests=false
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.widget.TextView;

import com.callatro.thesky.EarthWallpaperService;
import com.callatro.thesky.R;
import com.callatro.thesky.SettingsActivity;

import java.time.Duration;

import javax.microedition.khronos.egl.StandInEGL;
import javax.microedition.khronos.opengles.StandInGL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WallpaperHost {

    private StandInGL gl;

    @Test
    public void run() throws Exception {
        WallpaperService service = Robolectric.setupService(EarthWallpaperService.class);
        WallpaperService.Engine engine = service.onCreateEngine();
        SurfaceHolder holder = engine.getSurfaceHolder();
        gl = show(engine, 480, 800);
        shadowOf(Looper.getMainLooper()).idle();
        show("Shown on a 480x800 surface");
        for (int second = 1; second <= 3; second++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            show(second + " s later");
        }
        touch(engine, MotionEvent.ACTION_DOWN, 100);
        touch(engine, MotionEvent.ACTION_MOVE, 300);
        touch(engine, MotionEvent.ACTION_UP, 300);
        show("Swiped 200 px to the right");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        show("1 s after the swipe (momentum)");
        for (int tap = 1; tap <= 3; tap++) {
            engine.onCommand(WallpaperManager.COMMAND_TAP, 240, 400, 0, null, false);
            show("Tap " + tap);
        }
        engine.onVisibilityChanged(false);
        Thread.sleep(100);
        int frames = gl.frames();
        Thread.sleep(500);
        System.out.println("\nHidden: " + (gl.frames() - frames) + " frames drawn in 0.5 s");
        engine.onSurfaceDestroyed(holder);
        engine.onDestroy();
        System.out.println("Destroyed; textures deleted: " + gl.deletedTextures());

        Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Activity about = click(settings, "Settings screen");
        Activity licence = click(about, "About screen");
        System.out.println("\nLicence screen:\n"
                + ((TextView) licence.findViewById(R.id.legal)).getText());
    }

    private void show(String step) throws InterruptedException {
        System.out.println("\n" + step + ":\n" + new DrawnFrame(gl.awaitFrame()));
    }

    /** Does the system's part to show a new engine on a surface; returns the context's GL. */
    public static StandInGL show(WallpaperService.Engine engine, int width, int height)
            throws InterruptedException {
        SurfaceHolder holder = engine.getSurfaceHolder();
        int contexts = StandInEGL.contextCount();
        engine.onCreate(holder);
        engine.onSurfaceCreated(holder);
        engine.onSurfaceChanged(holder, PixelFormat.RGBX_8888, width, height);
        engine.onVisibilityChanged(true);
        return StandInEGL.awaitContext(contexts);
    }

    public static void touch(WallpaperService.Engine engine, int action, float x) {
        long now = SystemClock.uptimeMillis();
        engine.onTouchEvent(MotionEvent.obtain(now, now, action, x, 400, 0));
    }

    /** Prints the screen's entries, clicks the first as a list click would, opens what it starts. */
    private static Activity click(Activity activity, String title) throws Exception {
        PreferenceScreen screen = ((PreferenceActivity) activity).getPreferenceScreen();
        System.out.println("\n" + title + ":");
        for (int i = 0; i < screen.getPreferenceCount(); i++) {
            System.out.println("  " + screen.getPreference(i).getTitle());
        }
        // A null parent skips the header-count adjustment that a ListView click gets in
        // PreferenceScreen.onItemClick, so position 0 is the first entry of the root adapter.
        screen.onItemClick(null, null, 0, 0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        Class<? extends Activity> type =
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, next).setup().get();
    }
}
