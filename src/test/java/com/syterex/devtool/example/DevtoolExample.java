/*
 * Drives the devtool end to end under Robolectric. It feeds a sample stream of SDK entries into
 * the dialog that ExampleActivity opens, triggers both callback tests through the shadowed game
 * Activity, and prints each list and page as plain text. The order of steps matters: the looper is
 * idled after sending and before the lists are read. Each test's answer is then delivered back
 * through the game, so that ExampleActivity forwards it to the devtool.
 */
package com.syterex.devtool.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.syterex.devtool.R;
import com.syterex.devtool.ui.BRUIDevtool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * The README's example: the SDK reports what it does to the devtool over the game's Activity,
 * both callback tests are run, and what the dialog then shows is printed.
 * Run it with: mvn -q test -Dtest=DevtoolExample
 */
@RunWith(RobolectricTestRunner.class)
public class DevtoolExample {

    @Test
    public void run() {
        ExampleActivity game = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        BRUIDevtool devtool = game.devtool;
        // Offsets added to this base keep the reported entries in a fixed order, a few
        // milliseconds apart.
        long time = System.currentTimeMillis();

        // what the SDK reports
        devtool.onInvoke("event", "Channel", time, "BRSDK", "com.example.game", "huawei", "6.3.0", "release");
        devtool.onInvoke("event", "Extend", time + 1, "com.example.game.GameApplication");
        devtool.onInvoke("callback", "onInit", time + 2, "init", "{\"appId\":\"10001\"}", "...");
        devtool.onInvoke("call", "doInit", time + 3, "{\"appId\":\"10001\"}", "huawei");
        devtool.onInvoke("call", "doInitEnd", time + 20, "{\"code\":\"success\"}");
        devtool.onInvoke("callback", "onInitEnd", time + 21, "{\"code\":\"success\"}");
        devtool.onInvoke("callback", "onLogin", time + 30, "login", "{\"userId\":\"88001\",\"token\":\"f3a9c2\"}", "...");
        devtool.onInvoke("callback", "onUpRole", time + 40, "upRole", "88001",
                "{\"roleEvent\":3,\"roleId\":\"5001\",\"roleName\":\"剑客\",\"roleLevel\":1,\"serverId\":\"s1\",\"serverName\":\"一区\"}", "...");
        devtool.onInvoke("event", "Request", time + 50, "https://api.example.com/v1/order", "POST", "{\"productId\":\"gold_60\"}");
        devtool.onInvoke("event", "Response", time + 60, "https://api.example.com/v1/order", "200",
                "{\"code\":0,\"msg\":\"ok\",\"data\":{\"orderId\":\"A1024\",\"amount\":600}}");
        devtool.onInvoke("callback", "onPay", time + 70, "pay",
                "{\"productId\":\"gold_60\",\"productName\":\"\",\"productPrice\":\"600\",\"extInfo\":\"A1024\"}", "...");
        // Runs the work queued on the main looper, so the devtool's lists hold these entries
        // before anything is clicked or read.
        idle();

        // 结果回调: DebugActivity runs and its result goes back to the game
        devtool.findViewById(R.id.brDebug1).performClick();
        // The click started DebugActivity for a result from the game, and Robolectric records that
        // request instead of launching the Activity.
        ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
        // Creating the Activity from the recorded intent runs it, and it sets its result while it
        // is being created.
        Activity debug = Robolectric.buildActivity(BRUIDevtool.DebugActivity.class, started.intent).create().get();
        // Hands the debug Activity's result to the game, whose onActivityResult forwards it to the
        // devtool.
        shadowOf(game).receiveResult(started.intent, shadowOf(debug).getResultCode(), shadowOf(debug).getResultIntent());

        // 权限回调: the answer to the permission request goes back to the game
        devtool.findViewById(R.id.brDebug2).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(game).getLastRequestedPermission();
        // Robolectric shows no permission prompt, so the example answers the recorded request
        // itself, marking the permission as granted.
        game.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        idle();

        System.out.println("== timeline");
        print(devtool.findViewById(R.id.brTimes));
        System.out.println("== network");
        print(devtool.findViewById(R.id.brHttps));
        // The report page is found as the parent of its score view, because R.id.brReport also
        // names a tab.
        View report = (View) devtool.findViewById(R.id.brScore).getParent();
        System.out.println("== report");
        System.out.println(text(report, R.id.brScore) + "  " + text(report, R.id.brStar));
        System.out.println(text(report, R.id.brReport));
        System.out.println("== about");
        System.out.println(text(devtool.getWindow().getDecorView(), R.id.brVersion));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void print(ListView list) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built fresh from the adapter with no convertView, which gives the same
            // view the list would show.
            View row = list.getAdapter().getView(i, null, list);
            System.out.println(text(row, R.id.brTime) + "  " + text(row, R.id.brName));
            for (int id : new int[]{R.id.brData, R.id.brData2}) {
                if (row.findViewById(id).getVisibility() == View.VISIBLE) {
                    // Continuation lines of multi-line data are indented so they stay under their
                    // own row.
                    System.out.println("    " + text(row, id).replace("\n", "\n    "));
                }
            }
        }
    }

    private static String text(View view, int id) {
        // String.valueOf drops any spans from styled text and keeps only its characters.
        return String.valueOf(((TextView) view.findViewById(id)).getText());
    }
}
