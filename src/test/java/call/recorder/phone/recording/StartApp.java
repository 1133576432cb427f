package call.recorder.phone.recording;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The README's start command (mvn -q test -Dtest=StartApp): Robolectric is the host. It creates
 * the manifest's Application, starts the launcher activity and follows it to the screen the app
 * lands on, then prints that screen's visible texts (of each tab as it is selected) and names the
 * screen it opened on top (the subscription screen, which shakes its offer without end: an
 * endless animation that Robolectric's looper can't idle through).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + app.getClass().getName());
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity;
        // screens that finish at once (the splash) lead to the screen the app lands on
        do {
            activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
            ShadowLooper.idleMainLooper();
            System.out.println((activity.isFinishing() ? "Finished: " : "Lands on: ")
                    + activity.getClass().getSimpleName());
            intent = shadowOf(activity).getNextStartedActivity();
        } while (activity.isFinishing() && intent != null);

        View screen = activity.getWindow().getDecorView();
        TabLayout tabs = activity.findViewById(R.id.indicator_tab);
        for (int i = 0; tabs != null && i < tabs.getTabCount(); i++) {
            // tapped as the user would; a frame is drawn so that the pager's scroll ends
            ((View) tabs.getTabAt(i).getCustomView().getParent()).performClick();
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
            System.out.println("  tab " + i + ": " + texts(screen, new ArrayList<String>()));
        }
        if (tabs == null) {
            System.out.println("  " + texts(screen, new ArrayList<String>()));
        }
        if (intent != null) {
            System.out.println("Opened on top of it: " + intent.getComponent().getShortClassName());
        }
    }

    /** Texts of the TextViews that are shown and on the screen (not on a pager's other pages). */
    private static List<String> texts(View view, List<String> out) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return out;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), out);
        }
        return out;
    }
}
