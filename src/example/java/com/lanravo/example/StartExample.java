package com.lanravo.example;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.EditText;

import com.facebook.react.bridge.ReadableMap;
import com.lanravo.Harness;
import com.lanravo.R;
import com.lanravo.activity.HomeActivity;
import com.lanravo.react.LanravoModule;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (not a test: surefire's default includes skip the name). Harness starts the
 * stand-in server and points the meta-data at it; ExampleGame runs, and the SDK's activities it
 * starts are followed; each screen is printed and saved under target/screens.
 * mvn -q test -Dtest=StartExample#start -Dsurefire.failIfNoSpecifiedTests=false
 * (#matchPath for the match path; no method name runs both)
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample extends Harness {
    // The running activities, the game first, and the request code each one was started with.
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<Integer> codes = new ArrayList<>();

    /** Opens the game and prints the SDK screen it leads to (the welcome screen at first launch). */
    @Test
    public void start() throws Exception {
        stack.add(Robolectric.buildActivity(ExampleGame.class).setup());
        follow();
        show(top().getWindow().getDecorView(), "start");
    }

    /** The match path: sign in, play a match from the stream, report a score, see the results. */
    @Test
    public void matchPath() throws Exception {
        start();
        top().findViewById(R.id.info_button).performClick();
        View signIn = dialog("signin");
        ((EditText) signIn.findViewById(R.id.sign_in_username)).setText("demo");
        ((EditText) signIn.findViewById(R.id.sign_in_password)).setText("demo1234");
        show(signIn, "signin");
        signIn.findViewById(R.id.sign_in_button).performClick();
        waitFor(() -> shadowOf(top()).peekNextStartedActivityForResult() != null);
        follow();
        // Home shows the new results (welcome back) once the match summary has arrived.
        waitFor(() -> top().findViewById(R.id.info_button) != null);
        show(top().getWindow().getDecorView(), "home");
        top().findViewById(R.id.info_button).performClick();
        // The home's JS (a stand-in here) opens the match stream through the bridge.
        DisplayMetrics screen = top().getResources().getDisplayMetrics();
        Map<String, Object> frame = new HashMap<>();
        frame.put("x", 0);
        frame.put("y", 0);
        frame.put("width", screen.widthPixels / screen.density);
        frame.put("height", screen.heightPixels / screen.density);
        HomeActivity.getHomeActivity().getReactInstanceManager().getCurrentReactContext()
                .getNativeModule(LanravoModule.class).gotoDestination("Stream", new ReadableMap(frame), null);
        waitFor(() -> top().findViewById(R.id.stream_btn_play) != null);
        show(top().getWindow().getDecorView(), "stream");
        top().findViewById(R.id.stream_btn_play).performClick();
        View versus = dialog("vs");
        show(versus, "versus");
        // Begin cuts the countdown to 3 s; the clock runs it down, then the match is joined.
        versus.findViewById(R.id.skz_btn_begin_match).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        waitFor(() -> top().isFinishing());
        back();
        follow();
        waitFor(() -> ((FragmentActivity) top()).getSupportFragmentManager().findFragmentById(R.id.contents_container) != null);
        show(top().getWindow().getDecorView(), "results");
    }

    /** Hands finished activities' results to the ones below them, as Android would. */
    private void back() {
        while (top().isFinishing()) {
            ActivityController<? extends Activity> done = stack.remove(stack.size() - 1);
            done.pause().stop().destroy();
            shadowOf(top()).callOnActivityResult(codes.remove(codes.size() - 1),
                    shadowOf(done.get()).getResultCode(), shadowOf(done.get()).getResultIntent());
            if (!top().isFinishing()) {
                stack.get(stack.size() - 1).restart().resume();
            }
        }
    }

    private View dialog(String tag) {
        FragmentManager fm = ((FragmentActivity) top()).getSupportFragmentManager();
        waitFor(() -> fm.findFragmentByTag(tag) != null);
        return ((DialogFragment) fm.findFragmentByTag(tag)).getDialog().getWindow().getDecorView();
    }

    private Activity top() {
        return stack.get(stack.size() - 1).get();
    }

    /** Builds the activity the top one started, as Android would. */
    @SuppressWarnings("unchecked")
    private void follow() throws Exception {
        ShadowActivity.IntentForResult next = shadowOf(top()).getNextStartedActivityForResult();
        stack.get(stack.size() - 1).pause().stop();
        codes.add(next.requestCode);
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.intent.getComponent().getClassName());
        stack.add(Robolectric.buildActivity(type, next.intent).setup());
        waitFor(() -> true);
    }

    private void show(View root, String name) throws Exception {
        waitFor(() -> true);
        System.out.println("== " + top().getClass().getSimpleName() + ": " + name + "\n" + texts(root));
        File file = new File("target/screens", name + ".png");
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + file);
    }
}
