/*
 * Host side of the GL thread, compiled with the tests. Robolectric runs no GLSurfaceView GL thread, so
 * this launcher does the host's part and no more: it starts the stand-in game server (GameServer),
 * builds start.MainActivity through Robolectric, calls the canvas's onSurfaceCreated/onSurfaceChanged
 * once and onDrawFrame for every frame as the GL thread would, replays the touches and keys of an input
 * file through C_Canvas.onTouchEvent/onKeyDown/onKeyUp, and prints what the program did each frame it
 * changed (its screens and popups, the map and its loading progress), beside the server's lines. After
 * each frame it builds and runs every service the app started (runServices), as Android would.
 * It is no test: `mvn test` runs it only when it is named (-Dtest=Launcher); main() runs it on its own.
 *
 * System properties: launcher.session (session file), launcher.folder (files the server serves),
 * launcher.input (input file, optional), launcher.frames (frames in all, default 60), launcher.size
 * (WIDTHxHEIGHT, default 800x480).
 * Input file, one action a line: "down X Y", "move X Y", "up X Y", "tap X Y" (down, a frame, up),
 * "key NAME" (KeyEvent.KEYCODE_NAME pressed and released, e.g. key DPAD_DOWN), "frames N" (N frames).
 * Blank lines and lines starting with # are skipped. The frames left after the input are run at the end.
 */
package standin;

import Platform.Browser.C_Canvas;
import Platform.widget.CompassMapView;

import android.app.IntentService;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;

import app.monitor.GameEngine;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.List;

import lombok.SneakyThrows;

import start.MainActivity;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Launcher {
    private C_Canvas canvas;
    private int frame, frames;
    private long downTime;
    private String shown = "";

    @Test
    public void run() throws Exception {
        frames = Integer.getInteger("launcher.frames", 60);
        String[] size = System.getProperty("launcher.size", "800x480").split("x");
        String input = System.getProperty("launcher.input");
        List<String> actions = input == null ? Collections.<String>emptyList()
                : Files.readAllLines(new File(input).toPath(), StandardCharsets.UTF_8);
        try (GameServer server = new GameServer(new File(System.getProperty("launcher.session")),
                new File(System.getProperty("launcher.folder", ".")), System.out)) {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            canvas = (C_Canvas) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
            // The GL and config arguments are null here, where GLSurfaceView's thread passes its
            // GL10 and EGLConfig.
            canvas.onSurfaceCreated(null, null);
            canvas.onSurfaceChanged(null, Integer.parseInt(size[0]), Integer.parseInt(size[1]));
            for (String line : actions) {
                String[] a = line.trim().split("\\s+");
                if (a[0].isEmpty() || a[0].startsWith("#")) {
                    continue;
                }
                System.out.println("input: " + line.trim());
                switch (a[0]) {
                    case "frames":
                        frames(Integer.parseInt(a[1]));
                        break;
                    case "tap":
                        touch(MotionEvent.ACTION_DOWN, a);
                        frames(1);
                        touch(MotionEvent.ACTION_UP, a);
                        break;
                    case "down":
                        touch(MotionEvent.ACTION_DOWN, a);
                        break;
                    case "move":
                        touch(MotionEvent.ACTION_MOVE, a);
                        break;
                    case "up":
                        touch(MotionEvent.ACTION_UP, a);
                        break;
                    case "key":
                        int code = KeyEvent.keyCodeFromString("KEYCODE_" + a[1]);
                        canvas.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
                        canvas.onKeyUp(code, new KeyEvent(KeyEvent.ACTION_UP, code));
                        break;
                    default:
                        System.out.println("input: unknown action " + a[0]);
                }
            }
            frames(frames - frame);
        }
    }

    private void touch(int action, String[] a) {
        long now = SystemClock.uptimeMillis();
        if (action == MotionEvent.ACTION_DOWN) {
            downTime = now;
        }
        MotionEvent event = MotionEvent.obtain(downTime, now, action, Float.parseFloat(a[1]), Float.parseFloat(a[2]), 0);
        canvas.onTouchEvent(event);
        event.recycle();
    }

    /** Draws frames as the GL thread would, about 50 a second, printing what changed; the clock advances by each frame's time */
    private void frames(int count) throws InterruptedException {
        for (int i = 0; i < count; i++) {
            long start = System.nanoTime();
            canvas.onDrawFrame(null);
            shadowOf(Looper.getMainLooper()).idle();
            frame++;
            String now = String.valueOf(GameEngine.current);
            if (C_Canvas.currentMap != null) {
                now += ", map " + C_Canvas.currentMap.getClass().getSimpleName() + " loaded "
                        + (int) (CompassMapView.loadProgress * 100) + "%";
            }
            if (!now.equals(shown)) {
                System.out.println("frame " + frame + ": " + now);
                shown = now;
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofNanos(System.nanoTime() - start));
            runServices();
        }
    }

    /** Android's part: builds each service the app started, the class its intent names, and has it handle the intent */
    @SneakyThrows
    public static void runServices() {
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null;) {
            // Each intent is handled at once on this thread. Android's IntentService queues
            // intents to a worker thread and destroys the service when the queue is empty.
            Robolectric.buildIntentService(Class.forName(intent.getComponent().getClassName()).asSubclass(IntentService.class), intent).create().handleIntent();
        }
    }

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Launcher.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
    }
}
