// Stand-in for androidx.navigation.NavController (navigation-runtime; the AndroidX library can't
// host support-library fragments and its pre-AndroidX form is not served). It follows a navigation
// graph resource: <navigation app:startDestination>, <fragment android:id android:name> holding
// <action android:id app:destination>, and graph-level actions. Navigating replaces the fragment
// shown in the host; no back stack is kept.
package androidx.navigation;

import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

public class NavController {
    private final Fragment mHost;
    // destination id -> fragment class; destination id (0 = the graph) -> action id -> destination id
    private final Map<Integer, String> mDestinations = new HashMap<>();
    private final Map<Integer, Map<Integer, Integer>> mActions = new HashMap<>();
    private int mStartDestination;
    private int mCurrent;

    public NavController(Fragment host) {
        mHost = host;
    }

    /** Reads the graph and, unless a destination was restored, shows its start destination. */
    public void setGraph(int graphResId) {
        XmlResourceParser parser = mHost.getResources().getXml(graphResId);
        try {
            int destination = 0;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    if ("navigation".equals(parser.getName())) {
                        mStartDestination = resourceAttr(parser, "startDestination");
                    } else if ("fragment".equals(parser.getName())) {
                        destination = resourceAttr(parser, "id");
                        mDestinations.put(destination, className(parser));
                    } else if ("action".equals(parser.getName())) {
                        Map<Integer, Integer> actions = mActions.get(destination);
                        if (actions == null) {
                            mActions.put(destination, actions = new HashMap<>());
                        }
                        actions.put(resourceAttr(parser, "id"), resourceAttr(parser, "destination"));
                    }
                } else if (event == XmlPullParser.END_TAG && "fragment".equals(parser.getName())) {
                    destination = 0;
                }
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("Can't read navigation graph " + graphResId, e);
        } finally {
            parser.close();
        }
        if (mCurrent == 0) {
            show(mStartDestination);
        }
    }

    public Bundle saveState() {
        Bundle state = new Bundle();
        state.putInt("current", mCurrent);
        return state;
    }

    public void restoreState(Bundle state) {
        if (state != null) {
            mCurrent = state.getInt("current");
        }
    }

    /** Follows an action of the current destination or of the graph, or goes to a destination id. */
    public void navigate(int resId) {
        Integer destination = lookup(mCurrent, resId);
        if (destination == null) {
            destination = lookup(0, resId);
        }
        if (destination == null && mDestinations.containsKey(resId)) {
            destination = resId;
        }
        if (destination == null || !mDestinations.containsKey(destination)) {
            throw new IllegalArgumentException("navigation destination "
                    + mHost.getResources().getResourceName(resId) + " is unknown to this NavController");
        }
        show(destination);
    }

    private void show(int destination) {
        Fragment fragment = Fragment.instantiate(mHost.getContext(), mDestinations.get(destination));
        mHost.getChildFragmentManager().beginTransaction()
                .replace(mHost.getId(), fragment)
                .commitNow();
        mCurrent = destination;
    }

    private Integer lookup(int destination, int actionId) {
        Map<Integer, Integer> actions = mActions.get(destination);
        return actions == null ? null : actions.get(actionId);
    }

    private String className(XmlResourceParser parser) {
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            if ("name".equals(parser.getAttributeName(i))) {
                String name = parser.getAttributeValue(i);
                return name.startsWith(".") ? mHost.getContext().getPackageName() + name : name;
            }
        }
        return null;
    }

    private static int resourceAttr(XmlResourceParser parser, String name) {
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            if (name.equals(parser.getAttributeName(i))) {
                return parser.getAttributeResourceValue(i, 0);
            }
        }
        return 0;
    }
}
