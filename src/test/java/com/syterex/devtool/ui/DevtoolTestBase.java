package com.syterex.devtool.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.syterex.devtool.R;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The shared set-up: the devtool opened over a plain Activity, as a game SDK opens it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class DevtoolTestBase {
    /**
     * A fixed time keeps the timeline stamps the same on every run.
     */
    static final long TIME = 1_234L;

    Activity activity;
    BRUIDevtool devtool;

    @Before
    public void open() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        devtool = new BRUIDevtool(activity);
        devtool.show();
        // Lets the dialog's posted set-up finish before a test touches its views.
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    void send(String event, Object... data) {
        // Every send uses the type "event"; the tests rely on the event name alone.
        devtool.onInvoke("event", event, TIME, data);
        idle();
    }

    /** The rows that a list of the dialog shows. */
    List<View> rows(int listId) {
        ListView list = devtool.findViewById(listId);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are built fresh from the adapter, so rows off screen are included too.
            rows.add(list.getAdapter().getView(i, null, list));
        }
        return rows;
    }

    List<String> titles(int listId) {
        List<String> titles = new ArrayList<>();
        for (View row : rows(listId)) titles.add(text(row, R.id.brName));
        return titles;
    }

    static String text(View view, int id) {
        return String.valueOf(((TextView) view.findViewById(id)).getText());
    }

    /** The report page (its TextView brReport shares its id with the report tab). */
    View reportPage() {
        return (View) devtool.findViewById(R.id.brScore).getParent();
    }

    /** Every point of the checklist arrives, but the one named. */
    void sendAllBut(String open) {
        for (String event : new String[]{"Extend", "onActivityResult", "onRequestPermissionsResult", "onProtocol",
                "onInit", "onLogin", "onUpRole", "onPay", "onLogout", "onExit"}) {
            // Each point is sent with a placeholder value.
            if (!event.equals(open)) send(event, "ok");
        }
        // roleEvent 2 to 6 covers the five role chips.
        for (int role = 2; role <= 6; role++) {
            send("onUpRole", "upRole", "5001", "{\"roleEvent\":" + role + "}", "...");
        }
    }
}
