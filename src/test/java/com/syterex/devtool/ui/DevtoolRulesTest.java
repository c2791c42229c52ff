/*
 * Pins down the rules behind the devtool's jobs: how End and call entries update waiting
 * callbacks, how values are flattened, which payload values get flagged, how points are counted
 * and banded, and that closing the dialog keeps its state. It reuses DevtoolTestBase's dialog and
 * helpers. The flagged helper reads the background-coloured spans of a timeline row's data.
 */
package com.syterex.devtool.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.syterex.devtool.R;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The rules that the jobs rest on.
 */
public class DevtoolRulesTest extends DevtoolTestBase {

    /**
     * Returns each flagged substring of one timeline row's data, in the order getSpans gives them.
     */
    private List<String> flagged(int row) {
        Spanned data = (Spanned) ((TextView) rows(R.id.brTimes).get(row).findViewById(R.id.brData)).getText();
        List<String> flagged = new ArrayList<>();
        for (BackgroundColorSpan span : data.getSpans(0, data.length(), BackgroundColorSpan.class)) {
            flagged.add(data.subSequence(data.getSpanStart(span), data.getSpanEnd(span)).toString());
        }
        return flagged;
    }

    private String report() {
        return text(reportPage(), R.id.brReport);
    }

    @Test
    public void endCompletesOnlyTheNewestWaitingCallback() {
        // Two logins wait, and the End completes only the second. The first keeps its waiting
        // title, and the End row shows the code upper-cased.
        send("onLogin", "login", "{\"n\":1}", "...");
        send("onLogin", "login", "{\"n\":2}", "...");
        send("onLoginEnd", "{\"code\":\"ok\"}");
        assertEquals(Arrays.asList("用户登录 - 等待我方结果", "用户登录", "用户登录结束 - OK"), titles(R.id.brTimes));
    }

    @Test
    public void callRenamesTheWaitingCallbackToWaitOnTheChannel() {
        send("Channel", "BRSDK", "com.example.game", "huawei", "6.3.0");
        send("onLogin", "login", "{}", "...");
        send("onPay", "pay", "{}", "...");
        // Each call rewrites the title of its waiting callback so that it waits on the channel
        // given by the third Channel value.
        send("doLogin", "{}");
        send("doPayment", "{}");
        List<String> titles = titles(R.id.brTimes);
        assertEquals("用户登录 - 等待[huawei]结果", titles.get(1));
        assertEquals("支付充值 - 等待[huawei]结果", titles.get(2));
    }

    @Test
    public void emptyValuesTakeNoSlotAndArraysSpreadOut() {
        // Empty strings, null and the empty int array are dropped, and the Object array spreads
        // into its elements, leaving a, x, y, 5. The first two become the data, the third becomes
        // the title, and 5 shows in neither.
        send("OAIData", "a", "", null, new Object[]{"x", "y"}, new int[0], 5);
        View row = rows(R.id.brTimes).get(0);
        assertEquals("OAID标识 - y", text(row, R.id.brName));
        assertEquals("a\nx", text(row, R.id.brData));
    }

    @Test
    public void invalidValuesAreFlaggedButExcludedFieldsAreNot() {
        // null and the string undefined are flagged. gender 0 and the empty orderNum are neither
        // flagged nor shown in the data, while roleLevel 10 stays.
        send("onUpRole", "upRole", "{\"roleId\":null,\"gender\":0,\"roleName\":\"undefined\",\"orderNum\":\"\",\"roleLevel\":10}", "...");
        assertEquals(Arrays.asList("\"roleId\":null", "\"roleName\":\"undefined\""), flagged(0));
        assertEquals("upRole {\"roleId\":null,\"roleName\":\"undefined\",\"roleLevel\":10}", text(rows(R.id.brTimes).get(0), R.id.brData));
    }

    @Test
    public void productPriceMustBeDigitsAndAFlaggedKeyCostsItsPointsOnce() {
        sendAllBut("onPay");
        String payment = "{\"productId\":\"gold\",\"serverName\":\"null\",\"productPrice\":\"600\"}";
        send("onPay", "pay", payment, "...");
        int last = rows(R.id.brTimes).size() - 1;
        assertEquals(Arrays.asList("\"serverName\":\"null\""), flagged(last));
        assertEquals("70分", text(reportPage(), R.id.brScore));
        assertTrue(report().contains("区服名称(serverName)"));
        send("onPay", "pay", payment, "...");
        // Sending the same payload again leaves the score at 70, so a flagged key is charged once
        // however often it recurs.
        assertEquals("70分", text(reportPage(), R.id.brScore));

        send("onPay", "pay", "{\"productId\":\"gold\",\"productPrice\":\"6.5\"}", "...");
        // 6.5 is flagged because the price must contain digits only.
        assertTrue(flagged(last + 2).get(0).startsWith("\"productPrice\":\"6.5\""));
        assertTrue(report().contains("商品价格(productPrice)"));
    }

    @Test
    public void scoreIsClampedAtZeroAndPointsBandedByValue() {
        // Penalties that exceed the score leave it at 0 rather than a negative value, with no
        // stars.
        send("onPay", "pay", "{\"productPrice\":\"6.5\",\"serverName\":\"\",\"createTime\":0}", "...");
        assertEquals("0分", text(reportPage(), R.id.brScore));
        assertEquals("☆☆☆☆☆", text(reportPage(), R.id.brStar));
        String report = report();
        // Items are banded by value: ★★ affects the game, ★☆ affects release, and ☆☆ items give a
        // doc reference instead of a tag.
        assertTrue(report.contains("★★6. 用户登录(onLogin): \u27a7 影响游戏"));
        assertTrue(report.contains("★☆8. 用户退出(onLogout): \u27a7 影响发行"));
        assertTrue(report.contains("☆☆4. 用户协议(onProtocol):\n"));
        assertTrue(report.contains("★★15. 商品价格(productPrice): \u27a7 影响游戏"));
        assertTrue(report.contains("★☆16. 区服名称(serverName): \u27a7 影响发行"));
        assertTrue(report.contains("☆☆17. 创建时间(createTime):\n"));
        // Flagged fields point to the data section of the doc.
        assertTrue(report.contains("数据异常，请CP方传递正确数值，参照文档\"5-7\"接入"));
    }

    @Test
    public void dismissAndCancelOnlyHide() {
        send("onInit", "init");
        String score = text(reportPage(), R.id.brScore);
        // Dismissing only hides the dialog; showing it again after dismiss or cancel keeps the
        // same single row and score.
        devtool.dismiss();
        assertFalse(devtool.isShowing());
        devtool.show();
        devtool.cancel();
        devtool.show();
        idle();
        assertTrue(devtool.isShowing());
        assertEquals(1, rows(R.id.brTimes).size());
        assertEquals(score, text(reportPage(), R.id.brScore));
    }
}
