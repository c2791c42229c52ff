/*
 * Checks each visible job of the devtool dialog through its views: window placement, the tab
 * pager, the timeline and network lists, the checklist chips, payload checks, the scored report,
 * copying, the two callback tests and the about page. Each test starts from the dialog that
 * DevtoolTestBase opens. It feeds entries through send or onInvoke, idles the looper, and then
 * reads freshly built rows or page text. Entry status is read back as the drawable that a row's
 * status view was created from.
 */
package com.syterex.devtool.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.syterex.devtool.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;

/**
 * One test for each job of the devtool.
 */
public class DevtoolJobsTest extends DevtoolTestBase {

    /**
     * Robolectric remembers which drawable resource a background came from, and the tests read the
     * status from that id: success, idle, danger or warning.
     */
    static int status(View row) {
        return shadowOf(row.findViewById(R.id.brRight).getBackground()).getCreatedFromResId();
    }

    @Test
    public void opensTransparentAtTheBottomWithFivePages() {
        // In portrait the window spans the screen width at the bottom centre and is 1.35 times as
        // tall as it is wide, truncated to an int; for example, a width of 400 gives a height of
        // 540.
        WindowManager.LayoutParams window = devtool.getWindow().getAttributes();
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, window.gravity);
        assertEquals(width, window.width);
        assertEquals((int) (width * 1.35F), window.height);
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) devtool.getWindow().getDecorView().getBackground()).getColor());

        ViewGroup pager = devtool.findViewById(R.id.brViewPage);
        // All five pages are children of the pager and are attached at once, so each page's views
        // can be found right after the dialog opens.
        assertEquals(5, pager.getChildCount());
        for (int id : new int[]{R.id.brTimes, R.id.brHttps, R.id.brDebug1, R.id.brScore, R.id.brVersion}) {
            assertTrue(pager.findViewById(id).isAttachedToWindow());
        }
        RadioGroup navigation = devtool.findViewById(R.id.brNavigation);
        // The first tab starts out checked.
        assertEquals(navigation.getChildAt(0).getId(), navigation.getCheckedRadioButtonId());
    }

    @Test
    public void opensAsASquareAtBottomStartInLandscape() {
        // The qualifiers must change before the Activity is built, or it will not take the
        // landscape configuration.
        RuntimeEnvironment.setQualifiers("+land");
        Activity landscape = Robolectric.buildActivity(Activity.class).setup().get();
        // show is never called here, so this checks the window attributes right after
        // construction: a square whose side equals the screen height, placed at the bottom start.
        WindowManager.LayoutParams window = new BRUIDevtool(landscape).getWindow().getAttributes();
        int height = landscape.getResources().getDisplayMetrics().heightPixels;
        assertEquals(Gravity.START | Gravity.BOTTOM, window.gravity);
        assertEquals(height, window.width);
        assertEquals(height, window.height);
    }

    @Test
    public void tabsAndPagerFollowEachOther() {
        RadioGroup navigation = devtool.findViewById(R.id.brNavigation);
        android.support.v4.view.ViewPager pager = devtool.findViewById(R.id.brViewPage);
        // Checking a tab moves the pager without idling, but in the other direction the tab only
        // follows after idle.
        navigation.check(navigation.getChildAt(1).getId());
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(2);
        idle();
        assertEquals(R.id.brDebug, navigation.getCheckedRadioButtonId());

        // The report page stays blank until its tab is checked, which fills in the score; with no
        // entries it reads 0分. Checking R.id.brReport selects the report tab, whose id the report
        // TextView shares.
        assertEquals("", text(reportPage(), R.id.brScore));
        navigation.check(R.id.brReport);
        assertEquals("0分", text(reportPage(), R.id.brScore));
    }

    @Test
    public void timelineShowsCallsCallbacksAndEvents() {
        send("Channel", "BRSDK", "com.example.game", "huawei", "6.3.0", "release");
        send("onInit", "init", "{\"appId\":\"1\"}", "...");
        // Until its End arrives, a callback row carries a suffix saying it is waiting for our
        // result.
        assertEquals("初始化 - 等待我方结果", titles(R.id.brTimes).get(1));
        send("doInit", "{\"appId\":\"1\"}", "huawei");
        send("doInitEnd", "{\"code\":\"success\"}");
        send("onInitEnd", "{\"code\":\"success\"}");
        send("Crash", "NullPointerException");

        // After the End arrives, the waiting suffix is gone. Calls appear with an arrow and the
        // channel in brackets, and End rows add the upper-cased code. Row 0 takes its title from
        // the Channel values huawei and 6.3.0.
        assertEquals(Arrays.asList("分发平台 - huawei(6.3.0)", "初始化", "\u27a8 [huawei]初始化",
                "\u27a8 [huawei]初始化结束 - SUCCESS", "初始化结束 - SUCCESS", "游戏崩溃 - NullPointerException"),
                titles(R.id.brTimes));
        List<View> rows = rows(R.id.brTimes);
        // Times are shown as minutes, seconds and milliseconds, so TIME 1234 becomes 00:01.234.
        assertEquals(new SimpleDateFormat("mm:ss.SSS").format(TIME), text(rows.get(0), R.id.brTime));
        // The first two Channel values form the data, one per line, and release appears in none of
        // the checked text.
        assertEquals("BRSDK\ncom.example.game", text(rows.get(0), R.id.brData));
        // A callback's data is its first value and its payload joined by a space; the trailing ...
        // is not shown.
        assertEquals("init {\"appId\":\"1\"}", text(rows.get(1), R.id.brData));
        // An event row stays idle, a completed callback turns success, and a crash turns danger.
        assertEquals(R.drawable.syterex_r4_idle, status(rows.get(0)));
        assertEquals(R.drawable.syterex_r4_success, status(rows.get(1)));
        assertEquals(R.drawable.syterex_r4_danger, status(rows.get(5)));

        send("onLogin", "login", "{}", "...");
        // A login with no End yet stays waiting and is shown with the warning drawable as the
        // seventh row.
        assertEquals(R.drawable.syterex_r4_warning, status(rows(R.id.brTimes).get(6)));
    }

    @Test
    public void networkRowsGoToTheirTabPrettyPrinted() {
        send("Request", "https://api.example.com/order", "POST", "{\"id\":1}");
        send("Response", "https://api.example.com/order", "200", "{\"code\":0,\"data\":{\"id\":1}}");

        // Request and Response rows go only to the network list, and none reach the timeline.
        assertTrue(rows(R.id.brTimes).isEmpty());
        assertEquals(Arrays.asList("网络请求(https://api.example.com/order)", "网络响应(https://api.example.com/order)"),
                titles(R.id.brHttps));
        View response = rows(R.id.brHttps).get(1);
        assertEquals(R.drawable.syterex_r4_success, status(response));
        // The response body in brData2 is laid out one member per line, with four no-break spaces
        // (U+00A0) per nesting level.
        Spanned body = (Spanned) ((TextView) response.findViewById(R.id.brData2)).getText();
        String indent = "\u00a0\u00a0\u00a0\u00a0";
        assertEquals("{\n" + indent + "\"code\":0,\n" + indent + "\"data\":{\n" + indent + indent + "\"id\":1\n" + indent + "}\n}",
                body.toString());
        ForegroundColorSpan[] keys = body.getSpans(0, body.length(), ForegroundColorSpan.class);
        // There is one foreground colour span per key (code, data and id), and each covers the key
        // without its quotes.
        assertEquals(3, keys.length);
        assertEquals("code", body.subSequence(body.getSpanStart(keys[0]), body.getSpanEnd(keys[0])).toString());

        // A response with an empty body still adds a row titled with its URL.
        send("Response", "https://api.example.com/ping", "204", "");
        assertEquals("网络响应(https://api.example.com/ping)", titles(R.id.brHttps).get(2));
    }

    @Test
    public void checklistChipsGoAsTheirEventsArrive() {
        ViewGroup events = devtool.findViewById(R.id.brEvents);
        ViewGroup roles = devtool.findViewById(R.id.brRoles);
        // Before any entry arrives, the event strip holds seven chips and the role strip holds
        // five.
        assertEquals(7, ((ViewGroup) events.getChildAt(0)).getChildCount());
        assertEquals(5, ((ViewGroup) roles.getChildAt(0)).getChildCount());

        send("onInit", "init");
        send("onUpRole", "upRole", "5001", "{\"roleEvent\":2}", "...");
        ViewGroup eventChips = (ViewGroup) events.getChildAt(0);
        // The two events take two chips off the event strip, leaving 协议 and 登录 at its head.
        assertEquals(5, eventChips.getChildCount());
        assertEquals("协议", text(eventChips.getChildAt(0), R.id.brText));
        assertEquals("登录", text(eventChips.getChildAt(1), R.id.brText));
        assertEquals("创角", text(((ViewGroup) roles.getChildAt(0)).getChildAt(0), R.id.brText));
        assertEquals("升级", text(((ViewGroup) roles.getChildAt(0)).getChildAt(1), R.id.brText));
        // roleEvent 2 leaves 创角 and 升级 first on the role strip, and the role section stays visible
        // while role chips remain.
        assertEquals(View.VISIBLE, devtool.findViewById(R.id.brRole).getVisibility());

        // Once every point has arrived, both sections and their divider lines are hidden.
        sendAllBut(null);
        assertEquals(View.GONE, devtool.findViewById(R.id.brEvent).getVisibility());
        assertEquals(View.GONE, devtool.findViewById(R.id.brLine1).getVisibility());
        assertEquals(View.GONE, devtool.findViewById(R.id.brRole).getVisibility());
        assertEquals(View.GONE, devtool.findViewById(R.id.brLine2).getVisibility());
    }

    @Test
    public void payloadCheckFlagsInvalidValues() {
        // productPrice 600 passes, and the empty productName is the only value flagged.
        send("onPay", "pay", "{\"productId\":\"gold\",\"productName\":\"\",\"productPrice\":\"600\"}", "...");
        Spanned data = (Spanned) ((TextView) rows(R.id.brTimes).get(0).findViewById(R.id.brData)).getText();
        BackgroundColorSpan[] flags = data.getSpans(0, data.length(), BackgroundColorSpan.class);
        assertEquals(1, flags.length);
        // The flag covers the whole key-value pair, quotes included.
        assertEquals("\"productName\":\"\"", data.subSequence(data.getSpanStart(flags[0]), data.getSpanEnd(flags[0])).toString());
        // The report names the field in Chinese and English and tags it as affecting release.
        assertTrue(text(reportPage(), R.id.brReport).contains("商品名称(productName): \u27a7 影响发行"));
    }

    @Test
    public void reportListsOpenPointsAndHidesCopyAt100() {
        sendAllBut("onProtocol");
        View page = reportPage();
        // Leaving out only onProtocol costs 3 points. A score of 97 earns four stars, and the ☆☆
        // item gives a doc reference instead of an impact tag.
        assertEquals("97分", text(page, R.id.brScore));
        assertEquals("★★★★☆", text(page, R.id.brStar));
        assertEquals("☆☆1. 用户协议(onProtocol):\n\u3000\u3000检测失败，如果未接入，参照文档\"5-3\"接入\n",
                text(page, R.id.brReport));
        // The copy button is offered while any point remains open.
        assertEquals(View.VISIBLE, page.findViewById(R.id.brCopy).getVisibility());

        send("onProtocol", "ok");
        // At 100 points the report is complete, the fifth star fills, and the copy button is
        // hidden.
        assertEquals("100分", text(page, R.id.brScore));
        assertEquals("★★★★★", text(page, R.id.brStar));
        assertEquals(View.GONE, page.findViewById(R.id.brCopy).getVisibility());
    }

    @Test
    public void copyPutsTheFeedbackOnTheClipboard() {
        send("Extend", "com.example.game.GameApplication");
        devtool.findViewById(R.id.brCopy).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        String appName = String.valueOf(activity.getApplicationInfo().loadLabel(activity.getPackageManager()));
        // The clipboard holds a header naming the app's label, followed by the report text exactly
        // as it is shown.
        assertEquals("====" + appName + "的验收反馈====\n" + text(reportPage(), R.id.brReport),
                String.valueOf(clipboard.getPrimaryClip().getItemAt(0).getText()));
        // With no result forwarded, onActivityResult leads the report in the ★☆ band.
        assertTrue(text(reportPage(), R.id.brReport).startsWith("★☆1. 结果回调(onActivityResult)"));
        assertEquals("复制成功，请CP方查阅并优化对接", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void callbackTestsPassWhenTheHostForwardsTheResults() {
        View result = devtool.findViewById(R.id.brDebug1);
        View permission = devtool.findViewById(R.id.brDebug2);
        result.performClick();
        // The click starts DebugActivity for a result, and Robolectric records the request instead
        // of launching it.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(BRUIDevtool.DebugActivity.class.getName(), started.intent.getComponent().getClassName());
        Activity debug = Robolectric.buildActivity(BRUIDevtool.DebugActivity.class, started.intent).create().get();
        // Created with that intent, DebugActivity finishes at once and returns the request code as
        // its result code.
        assertTrue(debug.isFinishing());
        assertEquals(started.requestCode, shadowOf(debug).getResultCode());
        permission.performClick();
        // The permission button requests write access to external storage.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        // Forwarding the pair as the host would marks the result test as passed: its button is
        // disabled and turns success, and only that item leaves the report.
        devtool.onInvoke("callback", "onActivityResult", TIME, started.requestCode, shadowOf(debug).getResultCode());
        idle();
        assertFalse(result.isEnabled());
        assertEquals(R.drawable.syterex_r4_success, shadowOf(result.getBackground()).getCreatedFromResId());
        assertTrue(permission.isEnabled());
        String report = text(reportPage(), R.id.brReport);
        assertFalse(report.contains("结果回调"));
        assertTrue(report.contains("权限回调"));

        // Answering with the devtool's RESULT_CODE and grant value 0, which is PERMISSION_GRANTED,
        // passes the permission test in the same way.
        devtool.onInvoke("callback", "onRequestPermissionsResult", TIME, BRUIDevtool.RESULT_CODE, new String[]{"storage"}, new int[]{0});
        idle();
        assertFalse(permission.isEnabled());
        assertFalse(text(reportPage(), R.id.brReport).contains("权限回调"));
    }

    @Test
    public void aboutShowsThePlatform() {
        // The about page shows the platform label between dashes.
        assertEquals("—— 测试平台 ——", text(devtool.getWindow().getDecorView(), R.id.brVersion));
    }
}
