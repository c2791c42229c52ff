/*
 * Runs an in-game acceptance dialog that records SDK calls and callbacks and scores how completely
 * an integration has been wired up. SDK hooks call invoke or onInvoke with a type, an event name,
 * a time and loose arguments. invoke queues the work on the UI thread, flattens the arguments into
 * "data[n]" slots and clears any matching score points and header chips. It then highlights
 * invalid JSON values and appends the entry to the timeline or HTTP list, where LogAdapter pairs
 * each waiting start entry with its later "End" entry. setContentView must build the score and
 * event maps, then bind the pages, before the header chips can be added.
 */
package com.syterex.devtool.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.syterex.devtool.R;
import com.syterex.devtool.callback.DataCallback;
import com.syterex.devtool.model.DialogStyle;
import com.syterex.devtool.model.EventInfo;
import com.syterex.devtool.model.LogEntry;
import com.syterex.devtool.model.ScoreInfo;
import com.syterex.devtool.util.DevtoolUtils;
import com.syterex.devtool.widget.HListView;
import com.brsdk.android.BRApplication;
import com.brsdk.android.utils.BRJson;
import com.brsdk.android.utils.BRLogger;
import com.brsdk.android.utils.BRUtils;
import com.brsdk.android.widget.pager.PagerAdapter;
import com.brsdk.android.widget.pager.ViewPager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 闭环验收帮助工具
 */
public final class BRUIDevtool extends Dialog implements DialogInterface.OnCancelListener, DialogInterface.OnDismissListener,
        DialogInterface.OnShowListener, View.OnClickListener, RadioGroup.OnCheckedChangeListener, DataCallback {
    /**
     * 请求码/结果码
     */
    final static int RESULT_CODE = 45645;

    /**
     * Event数据类型
     */
    final static String EVENT_BRSdk = "BRSDK", EVENT_setEventListener = "setEventListener", EVENT_MainActivity = "MainActivity", EVENT_Channel = "Channel",
            EVENT_Permission = "Permission", EVENT_Crash = "Crash", EVENT_OAIData = "OAIData",
            EVENT_Request = "Request", EVENT_Response = "Response";

    /**
     * 调用事件
     */
    final static String EVENT_doInit = "doInit", EVENT_doLogin = "doLogin", EVENT_doLogout = "doLogout", EVENT_doExit = "doExit", EVENT_doUpRole = "doUpRole",
            EVENT_doPayment = "doPayment";

    /**
     * 回调事件
     */
    final static String EVENT_onProtocol = "onProtocol", EVENT_onInit = "onInit", EVENT_onLogin = "onLogin", EVENT_onUpRole = "onUpRole",
            EVENT_onPay = "onPay", EVENT_onLogout = "onLogout", EVENT_onExit = "onExit", EVENT_onRedirect = "onRedirect";

    /**
     * These callback names have entries in EVENTS but no score point, so they are logged without
     * changing the score.
     */
    final static String EVENT_onIdentify = "onIdentify", EVENT_onLogEvent = "onLogEvent";

    /**
     * 回调事件(结束)
     */
    final static String EVENT_BACK_onProtocolEnd = "onProtocolEnd", EVENT_BACK_onInitEnd = "onInitEnd", EVENT_BACK_onLoginEnd = "onLoginEnd",
            EVENT_BACK_onUpRoleEnd = "onUpRoleEnd", EVENT_BACK_onPayEnd = "onPayEnd", EVENT_BACK_onLogoutEnd = "onLogoutEnd", EVENT_BACK_onExitEnd = "onExitEnd",
            EVENT_BACK_onRedirectEnd = "onRedirectEnd";

    /**
     * A "doXEnd" event closes the newest waiting "doX" entry: finishWaiting strips "End" from the
     * event name to find it.
     */
    final static String EVENT_BACK_doInitEnd = "doInitEnd", EVENT_BACK_doLoginEnd = "doLoginEnd", EVENT_BACK_doLogoutEnd = "doLogoutEnd",
            EVENT_BACK_doExitEnd = "doExitEnd", EVENT_BACK_doUpRoleEnd = "doUpRoleEnd", EVENT_BACK_doPaymentEnd = "doPaymentEnd";

    /**
     * Callback数据类型
     */
    final static String CODE_onLoad = "Extend";
    /**
     * invoke strips the leading "on" from "onActivityResult", so the event reaches delScore and
     * EVENTS under this key.
     */
    final static String CODE_onActivityResult = "ActivityResult";
    /**
     * Same stripping as above, applied to "onRequestPermissionsResult".
     */
    final static String CODE_onRequestPermissionsResult = "RequestPermissionsResult";

    /**
     * Host activity used for inflation, strings, resources and starting DebugActivity.
     */
    private final Activity activity;
    /**
     * The order of its children sets the page order, and each child's tag names the layout
     * resource for its page.
     */
    private RadioGroup navigation;
    /**
     * Pager showing the cached page views; it is kept in step with navigation by onViewPager and
     * onCheckedChanged.
     */
    private ViewPager viewPage;
    /**
     * Count comes from navigation's children, and pages come from devtools.
     */
    private DevPagerAdapter adapter;
    /**
     * Page views keyed by position 0 to 4, built once in setContentView and reused by
     * DevPagerAdapter.
     */
    private SparseArray<View> devtools;

    // 头部事件
    private EventAdapter eventAdapter, roleAdapter;
    /**
     * Horizontal chip lists of events and role events not yet seen; bindPage assigns them from the
     * event page.
     */
    private HListView events, roles;
    /**
     * Header containers that removeEvent hides once their chip list is empty.
     */
    private LinearLayout event, role;
    /**
     * Dividers hidden together with their header.
     */
    private View line1, line2;

    // 事件列表
    private ListView times, https;
    /**
     * The timeline takes every event except Request and Response, which go to the HTTP list.
     */
    private LogAdapter timeAdapter, httpAdapter;

    // 闭环得分
    private TextView star, score, report, copy;

    /**
     * Pager监听
     */
    private final ViewPager.OnPageChangeListener onViewPager = new ViewPager.SimpleOnPageChangeListener() {

        // Moving the pager by swipe checks the matching radio button.
        @Override
        public void onPageSelected(int position) {
            // Assumes navigation has a child for every pager position.
            View view = navigation.getChildAt(position);
            navigation.check(view.getId());
        }
    };

    /**
     * 事件介绍
     */
    final Map<String, EventInfo> EVENTS = new LinkedHashMap<>();

    //渠道
    private String channel = "";

    /**
     * Keeps only minutes, seconds and milliseconds, so 13:05:07.250 shows as "05:07.250".
     */
    @SuppressLint("SimpleDateFormat")
    final static SimpleDateFormat sdf = new SimpleDateFormat("mm:ss.SSS");

    /**
     * data中不通过的内容，包括：
     * <pre>
     * undefined, undefine, null, 0, 无, 空值
     * </pre>
     */
    private final String[] invalidValues = {"undefined", "undefine", "null", "0", "\u65e0", ""};

    /**
     * 不检查的字段
     */
    private final String[] excludeValues = {"payQuery","orderNum","gender"};

    /**
     * 得分点
     */
    private final Map<String, ScoreInfo> scores = new LinkedHashMap<>();

    /**
     * Slots are tried from the highest down, and onCheckInvalidValue checks the first one holding
     * JSON.
     */
    private final String[] jsonDataKeys = {"data[3]", "data[2]", "data[1]"};

    /**
     * 调试工具弹窗
     * @param context Activity对象
     */
    public BRUIDevtool(Activity context) {
        // The call to setContentView inside the try runs the overridden version below, which
        // builds the maps and pages.
        super(context, DialogStyle.THEME);
        this.activity = context;
        // 系统底部可以按钮设置为透明的
        try {
            // Any failure here is caught and only logged, so construction never throws.
            Window window = Objects.requireNonNull(getWindow());
            setWindow(window);
            setContentView(R.layout.syterex_devtool);
            setCanceledOnTouchOutside(true);
            setOnDismissListener(this);
            setOnCancelListener(this);
            setOnShowListener(this);
            setCancelable(true);
            // Forces onCreate now, so the content views exist before the first invoke posts to
            // them.
            create();
        }catch (Throwable t){
            BRLogger.w(t);
        }
    }

    /**
     * 全屏透明
     */
    private void setWindow(Window window) {
        // A window feature has to be requested before content is added, which is why setWindow
        // runs ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Zero padding and transparent system bars let the panel reach the screen edges.
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(Color.TRANSPARENT);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // 全屏样式
        if(DevtoolUtils.isFullScreen(activity)) {
            // Matches the host's fullscreen state so the system bars do not reappear over an
            // immersive game.
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE);
        }

        // Fills the screen first; the orientation branch below shrinks the size.
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.height = WindowManager.LayoutParams.MATCH_PARENT;
        // Plain assignment replaces any flags set earlier, leaving layout-in-screen and
        // fullscreen.
        attributes.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_FULLSCREEN;
        // Sets the display cutout mode through reflection; where the field is absent the exception
        // is swallowed and the default stays.
        try {
            Field field = attributes.getClass().getDeclaredField("layoutInDisplayCutoutMode");
            field.setAccessible(true);
            field.set(attributes , 1);
        }catch (Throwable t){
            //ignored.
        }

        // Screen size from DevtoolUtils decides between the landscape drawer and the portrait
        // bottom sheet.
        int dsw = DevtoolUtils.getScreenWidth(activity);
        int dsh = DevtoolUtils.getScreenHeight(activity);
        // 完全横屏模式
        if(dsw > dsh){
            // 左右抽屉模式
            attributes.gravity = Gravity.START | Gravity.BOTTOM;
            // In landscape the panel is a square of the short side pinned bottom-start, so
            // 2400x1080 gives 1080x1080.
            attributes.width = Math.min(dsh, dsw);
            attributes.height = Math.min(dsh, dsw);
        }else{
            // In portrait the panel is a bottom sheet, centred horizontally.
            attributes.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            attributes.width = Math.min(dsw, dsh);
            // Height is 1.35 times the width, so a width of 1080 gives a height of 1458.
            attributes.height = (int) (attributes.width * 1.35F);
        }

        // The animation comes from DialogStyle, applied with the other attributes in one
        // setAttributes call.
        attributes.windowAnimations = DialogStyle.ANIMATION;
        window.setAttributes(attributes);
    }

    /**
     * Builds the rest of the dialog. The order of steps matters: the maps come first, then the
     * pages, which create the adapters, then the header chips, which need those adapters.
     */
    @Override
    public void setContentView(int layoutResID) {
        // The maps are filled before any view exists. At that point star is unset, so addScore
        // skips redrawing.
        super.setContentView(layoutResID);
        // 得分点
        onInitScoreMap();
        // 事件介绍
        onInitEventMap();

        // The ids must exist in the root layout, and navigation must be set before generationView
        // reads its children.
        viewPage = findViewById(R.id.brViewPage);
        navigation = findViewById(R.id.brNavigation);
        // Exactly five pages are prebuilt, one per navigation child at positions 0 to 4.
        devtools = new SparseArray<>();
        devtools.put(0, generationView(0));
        devtools.put(1, generationView(1));
        devtools.put(2, generationView(2));
        devtools.put(3, generationView(3));
        devtools.put(4, generationView(4));
        // Needs eventAdapter and roleAdapter, which bindPage creates for the event layout.
        onInitHeadEvent();

        // Adapter count equals navigation's child count, so navigation must have the same five
        // children.
        viewPage.setAdapter(adapter = new DevPagerAdapter());
        // An offscreen limit equal to the page count keeps every page attached, so list views stay
        // live while hidden.
        viewPage.setOffscreenPageLimit(adapter.getCount());
        viewPage.addOnPageChangeListener(onViewPager);

        navigation.setOnCheckedChangeListener(this);
        // Checking the first child fires onCheckedChanged, which moves the pager to page 0.
        navigation.check(navigation.getChildAt(0).getId());
    }

    /**
     * put replaces any point with the same key, so repeated detections never stack. The new point
     * is returned so callers can chain setHint.
     */
    private ScoreInfo addScore(String key,String name,int points,String doc){
        scores.put(key, new ScoreInfo(key, name, points, doc));
        // Redraws the report only once the report page's star view is bound, as judged by
        // BRUtils.isNotEmpty.
        if(BRUtils.isNotEmpty(star)) onDisplayScore();
        return scores.get(key);
    }

    /**
     * Removing a missing key does nothing, so every event can call this blindly.
     */
    private void delScore(String key){
        scores.remove(key);
        if(BRUtils.isNotEmpty(star)) onDisplayScore();
    }

    /**
     * Rebuilds the score, the star row and the HTML report from the score points that remain. Each
     * remaining point is one report line, in insertion order.
     */
    private void onDisplayScore(){
        // p starts at 100 and loses points; i numbers the report lines.
        int p = 100, i = 1;
        // 得分信息
        StringBuilder sb = new StringBuilder();
        for (ScoreInfo scoreInfo : scores.values()) {
            // Each score point counts as a deduction whatever its sign. The default points total
            // 100 (2+7+7+3+10×4+7×5+3×2), so with nothing detected the score reaches 0. Negative
            // data-check points then push it below 0.
            p += (scoreInfo.score >0 ? -scoreInfo.score : scoreInfo.score);
            // The severity marker is picked by size. A score of 10 or more, or -100 or less, gets
            // the top tier. From 7 to 9, or from -99 to -30, gets the middle tier, and anything
            // else the lowest. For example 3 or -10 is lowest, 7 or -30 is middle, and -100 is
            // top.
            if(scoreInfo.score < 10 && scoreInfo.score > -100){
                if(scoreInfo.score < 7 && scoreInfo.score > -30){
                    sb.append("\u2606\u2606");
                }else{
                    sb.append("\u2605\u2606");
                }
            }else{
                sb.append("\u2605\u2605");
            }
            sb.append(i++).append(". ");

            // 事件
            if (scoreInfo.event.startsWith("role")) {
                // Role points show only their display name; the others also show the event name.
                sb.append(String.format("<strong>%s</strong>:", scoreInfo.name));
            } else {
                // "on" is prefixed only when the name ends with the given suffix literal;
                // otherwise the raw key is shown, as with "ActivityResult".
                String eventName = (scoreInfo.name.endsWith("\u56de\u8c03") ? "on" : "") + scoreInfo.event;
                sb.append(String.format("<strong>%s(%s)</strong>:", scoreInfo.name, eventName));
            }
            // 影响
            if(scoreInfo.score < 10 && scoreInfo.score > -100){
                if(scoreInfo.score < 7 && scoreInfo.score > -30){

                }else{
                    sb.append(" \u27a7 \u5f71\u54cd\u53d1\u884c");
                }
            }else{
                sb.append(" \u27a7 \u5f71\u54cd\u6e38\u620f");
            }
            sb.append("<br/>");

            // Negative points come from data checks and get the data-error text; positive ones get
            // the not-detected text. Both cite the document section stored in doc.
            sb.append(String.format("<small><font color='gray'>\u3000\u3000%s，参照文档\"%s\"接入</font></small>", scoreInfo.score < 0 ? "数据异常，请CP方传递正确数值" : "检测失败，如果未接入", scoreInfo.doc)).append("<br/>");
            if(BRUtils.isNotEmpty(scoreInfo.hint)) {
                sb.append(String.format("<small><font color='gray'>\u3000\u3000%s</small>", scoreInfo.hint)).append("<br/>");
            }
        }
        // The star row uses p before clamping, one filled star per full 20 points. p = 95 gives 4,
        // and any p of 19 or less, including a negative one, gives none.
        String star = "";
        // Reuses i from the report loop, reset to 1.
        for (i = 1; i <= 5; i++) {
            star += ((i <= p / 20) ? "★" : "☆");
        }
        // The shown score never goes below 0, even when data-check points push p negative.
        p = Math.max(p,0);
        score.setText(activity.getString(R.string.syterex_score_format ,p));
        // The copy button appears only while the score is under 100, that is, while any point
        // remains.
        copy.setVisibility(p >= 100 ? View.GONE : View.VISIBLE);
        report.setText(Html.fromHtml(sb.toString()));
        this.star.setText(star);
    }

    /**
     * Fills the points in report order. Keys match event names after invoke's rewriting, or the
     * role keys cleared by roleEvent matching, so each point is deleted once its event is seen.
     */
    private void onInitScoreMap(){
        // 得分点
        addScore(CODE_onLoad ,"\u7ee7\u627fSDK" ,
                2 ,"5-1");
        // setHint on the returned ScoreInfo adds a second grey line under this entry in the
        // report.
        addScore(CODE_onActivityResult ,"\u7ed3\u679c\u56de\u8c03" ,
                7 ,"5-10-1")
                .setHint("\u53ef\u70b9\u51fb\"\u6d4b\u8bd5\"\u9875\u9762\u7684\"\u7ed3\u679c\u56de\u8c03\"\u8fdb\u884c\u6d4b\u8bd5");
        addScore(CODE_onRequestPermissionsResult ,"\u6743\u9650\u56de\u8c03" ,
                7 ,"5-10-2")
                .setHint("\u53ef\u70b9\u51fb\"\u6d4b\u8bd5\"\u9875\u9762\u7684\"\u6743\u9650\u56de\u8c03\"\u8fdb\u884c\u6d4b\u8bd5");
        addScore(EVENT_onProtocol ,"\u7528\u6237\u534f\u8bae" ,
                3 ,"5-3");
        addScore(EVENT_onInit ,"SDK\u521d\u59cb\u5316" ,
                10 ,"5-4")
                .setHint("\u901a\u5e38\u7531CP\u65b9\u4e3b\u52a8\u8c03\u7528\uff0c\u53d1\u751f\u5728\u6e38\u620f\u542f\u52a8\u521d\u671f");
        addScore(EVENT_onLogin ,"\u7528\u6237\u767b\u5f55" ,
                10 ,"5-5")
                .setHint("\u901a\u5e38\u7531CP\u65b9\u4e3b\u52a8\u8c03\u7528\uff0c\u53d1\u751f\u5728\u521d\u59cb\u5316\u5b8c\u6210\u6216\u6e38\u620f\u4e2d\u5207\u6362\u8d26\u53f7\u4e4b\u540e");
        addScore(EVENT_onUpRole ,"\u89d2\u8272\u63d0\u4ea4" ,
                10 ,"5-6")
                .setHint("\u901a\u5e38\u7531CP\u65b9\u4e3b\u52a8\u8c03\u7528\uff0c\u53d1\u751f\u5728\u767b\u5f55\u6210\u529f\u4e14\u73a9\u5bb6\u5df2\u9009\u62e9\u533a\u670d\u5e76\u521b\u5efa\u89d2\u8272\u4e4b\u540e");
        addScore(EVENT_onPay ,"\u652f\u4ed8\u5145\u503c" ,
                10 ,"5-7")
                .setHint("\u901a\u5e38\u7531\u7528\u6237\u89e6\u53d1\uff0cCP\u65b9\u8c03\u7528\uff0c\u53d1\u751f\u5728\u7528\u6237\u8fdb\u5165\u6e38\u620f\u5e76\u70b9\u51fb\u5145\u503c\u4e4b\u540e");
        addScore(EVENT_onLogout ,"\u7528\u6237\u9000\u51fa" ,
                7 ,"5-8")
                .setHint("\u901a\u5e38\u7531\u7528\u6237\u89e6\u53d1\uff0cCP\u65b9\u4e3b\u52a8\u8c03\u7528\uff0c\u53d1\u751f\u5728\u7528\u6237\u4ece\u6e38\u620f\u4e2d/SDK\u4e2d\u5207\u6362/\u9000\u51fa\u8d26\u53f7");
        addScore(EVENT_onExit ,"\u6e38\u620f\u9000\u51fa" ,
                7 ,"5-9")
                .setHint("\u901a\u5e38\u7531\u7528\u6237\u89e6\u53d1\uff0cCP\u65b9\u4e3b\u52a8\u8c03\u7528\uff0c\u5f53\u7528\u6237\u5728\u6e38\u620f\u754c\u9762\u70b9\u51fb\u4e86\u8fd4\u56de\u6309\u94ae");
        // Role keys start with "role", which sends them down the name-only branch in
        // onDisplayScore and the role header branch in removeEvent.
        addScore("roleOnline" ,"\u89d2\u8272\u4e0a\u7ebf" ,
                7 ,"5-6(online)")
                .setHint("\u53d1\u751f\u5728\u7528\u6237\u521b\u5efa\u89d2\u8272\u540e\u6216\u7528\u6237\u9009\u62e9\u8fdb\u5165\u6e38\u620f\u7684\u89d2\u8272\u4e4b\u540e");
        addScore("roleCreated" ,"\u89d2\u8272\u521b\u5efa" ,
                7 ,"5-6(create)")
                .setHint("\u53d1\u751f\u5728\u7528\u6237\u521b\u5efa\u89d2\u8272\u540e");
        addScore("roleUpdate" ,"\u89d2\u8272\u5347\u7ea7" ,
                7 ,"5-6(levelUp)")
                .setHint("\u53d1\u751f\u5728\u7528\u6237\u6bcf\u6b21\u5728\u6e38\u620f\u4e2d\u5347\u7ea7\u4e4b\u540e");
        addScore("roleToParty" ,"\u52a0\u5165\u7ec4\u7ec7" ,
                3 ,"5-6(toParty)")
                .setHint("\u5f53\u7528\u6237\u89d2\u8272\u5728\u6e38\u620f\u4e2d\u52a0\u5165\u5e2e\u6d3e/\u5de5\u4f1a\u7b49\u7ec4\u7ec7\u4e4b\u540e\u89e6\u53d1");
        addScore("roleOffline" ,"\u89d2\u8272\u79bb\u7ebf" ,
                3 ,"5-6(offline)")
                .setHint("\u5f53\u7528\u6237\u5728\u6e38\u620f\u4e2d\u70b9\u51fb\u4e86\u5207\u6362/\u9000\u51fa\u8d26\u53f7\u4e4b\u540e\u89e6\u53d1");
    }

    /**
     * Maps every event name that invoke will log to its display info; invoke drops any event
     * missing from this map. setCallback(this) hands this dialog, as a DataCallback, to selected
     * entries.
     */
    private void onInitEventMap(){

        // 工具类事件调试
        EVENTS.put(CODE_onLoad, new EventInfo("Application" ,"\u5fc5\u987b\u63a5\u5165\u9879"));
        // Key is the "on"-stripped name, because that is what invoke looks up.
        EVENTS.put(CODE_onActivityResult, new EventInfo("结果回调" ,"\u5fc5\u987b\u63a5\u5165\u9879"));
        EVENTS.put(CODE_onRequestPermissionsResult, new EventInfo("权限回调" ,"\u5fc5\u987b\u63a5\u5165\u9879"));

        // The extra constructor arguments name the matching "End" event and, where given, a
        // prerequisite End event.
        EVENTS.put(EVENT_onProtocol, new EventInfo("用户协议" ,"\u975e\u5fc5\u63a5\u5165\u9879" ,EVENT_BACK_onProtocolEnd));
        EVENTS.put(EVENT_onInit, new EventInfo("初始化" ,"\u5fc5\u987b\u63a5\u5165\u9879" ,EVENT_BACK_onInitEnd));
        EVENTS.put(EVENT_onLogin, new EventInfo("用户登录" ,"\u5fc5\u987b\u63a5\u5165\u9879" ,EVENT_BACK_onLoginEnd, EVENT_BACK_onInitEnd));
        EVENTS.put(EVENT_onUpRole, new EventInfo("角色上传" ,"\u5fc5\u987b\u63a5\u5165\u9879" ,EVENT_BACK_onUpRoleEnd, EVENT_BACK_onLoginEnd).setCallback(this));
        EVENTS.put(EVENT_onPay, new EventInfo("支付充值" ,"\u5fc5\u987b\u63a5\u5165\u9879" ,EVENT_BACK_onPayEnd, EVENT_BACK_onLoginEnd).setCallback(this));
        EVENTS.put(EVENT_onLogout, new EventInfo("账号退出" ,"\u5fc5\u987b\u63a5\u5165\u9879" ,EVENT_BACK_onLogoutEnd, EVENT_BACK_onLoginEnd));
        EVENTS.put(EVENT_onExit, new EventInfo("游戏退出" ,"\u5fc5\u987b\u63a5\u5165\u9879" ,EVENT_BACK_onExitEnd));

        // Plain info events: addEntry's "other" branch handles them, with no waiting or result
        // pairing.
        EVENTS.put(EVENT_BRSdk, new EventInfo("示例SDK" , "SDK信息"));
        EVENTS.put(EVENT_setEventListener, new EventInfo("事件回调" , "必须且首先配置"));
        EVENTS.put(EVENT_MainActivity, new EventInfo("主界面" , "当前游戏主界面"));
        EVENTS.put(EVENT_Channel, new EventInfo("分发平台" , "当前游戏分发平台名"));

        EVENTS.put(EVENT_Permission, new EventInfo("权限代申请", "友好的权限申请方式"));
        EVENTS.put(EVENT_Crash, new EventInfo("游戏崩溃", "SDK自动捕获"));

        EVENTS.put(EVENT_OAIData, new EventInfo("OAID标识", "SDK通用逻辑获取"));

        EVENTS.put(EVENT_Request, new EventInfo("网络请求", "SDK内部网络请求").setCallback(this));
        EVENTS.put(EVENT_Response, new EventInfo("网络响应", "SDK内部网络响应").setCallback(this));

        // "[%s]" is filled with the current channel by applyDoStart and applyDoResult.
        EVENTS.put(EVENT_doInit, new EventInfo("[%s]初始化" , "" , EVENT_BACK_doInitEnd));
        EVENTS.put(EVENT_doLogin, new EventInfo("[%s]用户登录" , "" , EVENT_BACK_doLoginEnd));
        EVENTS.put(EVENT_doUpRole, new EventInfo("[%s]角色上传" , "" , EVENT_BACK_doUpRoleEnd).setCallback(this));
        EVENTS.put(EVENT_doPayment, new EventInfo("[%s]支付充值" , "" , EVENT_BACK_doPaymentEnd).setCallback(this));
        EVENTS.put(EVENT_doLogout, new EventInfo("[%s]账号退出" , "" , EVENT_BACK_doLogoutEnd));
        EVENTS.put(EVENT_doExit, new EventInfo("[%s]游戏退出" , "" , EVENT_BACK_doExitEnd));

        // Logged without a score point or header chip.
        EVENTS.put(EVENT_onIdentify, new EventInfo("实名录入", ""));
        EVENTS.put(EVENT_onRedirect, new EventInfo("请求转发", "" ,EVENT_BACK_onRedirectEnd).setCallback(this));
        EVENTS.put(EVENT_onLogEvent, new EventInfo("埋点日志", "").setCallback(this));

        // Result events: applyResult puts their data[0] into the title and closes the matching
        // waiting "onX" entry.
        EVENTS.put(EVENT_BACK_onProtocolEnd, new EventInfo("用户协议结束" , ""));
        EVENTS.put(EVENT_BACK_onInitEnd, new EventInfo("初始化结束" , ""));
        EVENTS.put(EVENT_BACK_onLoginEnd, new EventInfo("用户登录结束" , "").setCallback(this));
        EVENTS.put(EVENT_BACK_onUpRoleEnd, new EventInfo("角色上传结束" , ""));
        EVENTS.put(EVENT_BACK_onPayEnd, new EventInfo("支付充值结束" , "").setCallback(this));
        EVENTS.put(EVENT_BACK_onLogoutEnd, new EventInfo("账号退出结束" , ""));
        EVENTS.put(EVENT_BACK_onExitEnd, new EventInfo("游戏退出结束" , ""));

        EVENTS.put(EVENT_BACK_onRedirectEnd, new EventInfo("请求转发结束" , "").setCallback(this));

        // Results of "doX" calls, closed through applyDoResult.
        EVENTS.put(EVENT_BACK_doInitEnd, new EventInfo("[%s]初始化结束", ""));
        EVENTS.put(EVENT_BACK_doLoginEnd, new EventInfo("[%s]登录结束", ""));
        EVENTS.put(EVENT_BACK_doUpRoleEnd, new EventInfo("[%s]角色上传结束", ""));
        EVENTS.put(EVENT_BACK_doPaymentEnd, new EventInfo("[%s]支付充值结束", ""));
        EVENTS.put(EVENT_BACK_doLogoutEnd, new EventInfo("[%s]退出登录结束", ""));
        EVENTS.put(EVENT_BACK_doExitEnd, new EventInfo("[%s]退出游戏结束" , ""));
    }

    /**
     * Header chips for events not yet seen. The first argument is the event key that removeEvent
     * matches, and the second is the chip label.
     */
    private void onInitHeadEvent(){
        // 事件索引
        eventAdapter.addEvent(new EventInfo(EVENT_onProtocol, "协议"));
        // Insertion order is the order of the chips on screen.
        eventAdapter.addEvent(new EventInfo(EVENT_onInit, "初始化"));
        eventAdapter.addEvent(new EventInfo(EVENT_onLogin, "登录"));
        eventAdapter.addEvent(new EventInfo(EVENT_onUpRole, "角色"));
        eventAdapter.addEvent(new EventInfo(EVENT_onPay, "支付"));
        eventAdapter.addEvent(new EventInfo(EVENT_onLogout, "注销"));
        eventAdapter.addEvent(new EventInfo(EVENT_onExit, "退出"));

        // 角色事件索引
        roleAdapter.addEvent(new EventInfo("roleCreated" ,"创角"));
        // Role chips are removed by the roleEvent number inside data[2], not by event name.
        roleAdapter.addEvent(new EventInfo("roleOnline" ,"上线"));
        roleAdapter.addEvent(new EventInfo("roleUpdate" ,"升级"));
        roleAdapter.addEvent(new EventInfo("roleToParty" ,"入组织"));
        roleAdapter.addEvent(new EventInfo("roleOffline" ,"离线"));
    }
    /**
     * The ids are registered through setOnClick in bindPage. The checks are independent ifs, so a
     * view matches at most one branch by id.
     */
    @Override
    public void onClick(View view) {
        // 基础测试
        if(view.getId() == R.id.brDebug1){
            // DebugActivity finishes at once with a result. This lets the host's result path run,
            // and its onActivityResult event then marks the test button in invoke.
            Intent intent = new Intent(activity ,DebugActivity.class);
            activity.startActivityForResult(intent ,RESULT_CODE);
        }

        // 获取权限
        if(view.getId() == R.id.brDebug2){
            // 适配6.0及以上系统的手机
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                // Runtime permission requests need API 23, so older systems only get a hint toast.
                BRUtils.shortToast(activity.getString(R.string.syterex_permission_hint));
                return;
            }

            // 存储权限
            activity.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE} ,RESULT_CODE);
        }

        // 发现问题
        if(view.getId() == R.id.brCopy){
            // Copies the current report text under a heading with the app name.
            String msg = String.format("====%s的验收反馈====\n%s", BRUtils.getAppName() , this.report.getText());
            DevtoolUtils.copyText(activity, msg);
            BRUtils.shortToast("复制成功，请CP方查阅并优化对接");
        }
    }

    /**
     * CODE触发接口
     *
     * @param override     是否刷新.
     * @param _type        类型.
     * @param _event       事件名.
     * @param _time        时间戳.
     * @param _data        接口数据.
     */
    public void invoke(final boolean override, final String _type, final String _event, final long _time, final Object... _data) {
        // Queues the work on the timeline list view, so parsing, score changes and adapter updates
        // all happen on the UI thread in call order. Requires the event page to be bound.
        times.post(new BRUtils.Worker() {

            @Override
            protected void onRunning() {
                //---------- 消息转化 ----------
                final ContentValues data = getValue(_type, _event, _data);
                // e and t are working copies that the branches below may rename, while _event and
                // _type stay as received.
                String e = _event, t = _type;

                BRLogger.d("--> %s %s %s", _type, _event, data);

                //---------- 头部事件处理 ----------
                if(TextUtils.equals(t, "code")){
                    // Entries of type "code" are logged with type "event".
                    t = "event"; // 别名
                }else if(TextUtils.equals(e, "onActivityResult") || TextUtils.equals(e, "onRequestPermissionsResult")){
                    // 示例测试事件
                    View root = BRUIDevtool.this.findViewById(R.id.brDebug);
                    // The debug page's index is found from the navigation child with id brDebug,
                    // and the page is looked up in devtools at that index.
                    int index = BRUIDevtool.this.navigation.indexOfChild(root);
                    View page = BRUIDevtool.this.devtools.get(index);
                    // Test buttons are tagged with the callback name, so only the button for this
                    // event is marked done and disabled.
                    View btn = page.findViewWithTag(e);
                    if(BRUtils.isNotEmpty(btn)){
                        btn.setBackgroundResource(R.drawable.syterex_r4_success);
                        btn.setEnabled(false);
                    }
                    // "onActivityResult" becomes "ActivityResult", which matches the score key and
                    // the EVENTS key.
                    e = e.replaceAll("^on" ,"");

                }else if(TextUtils.equals(e, "Response") && data.containsKey("data[2]")){
                    // 格式化接口返回数据
                    String txt = data.getAsString("data[2]");
                    // Only the response body in slot 2 is pretty-printed. An empty body takes no
                    // slot and stays absent. This happens before the role and invalid-value checks
                    // read it.
                    data.put("data[2]", DevtoolUtils.formatJson(txt));
                }

                // Seeing an event clears its score point and header chip; for example "onInit"
                // removes the 10-point init entry.
                BRUIDevtool.this.delScore(e);
                BRUIDevtool.this.eventAdapter.removeEvent(e);

                // Role progress is read from the JSON text in data[2], and only the first matching
                // roleEvent branch runs.
                if(data.containsKey("data[2]")) {
                    String txt = data.getAsString("data[2]");
                    // roleEvent 2 maps to online, 3 to created, 4 to levelled up, 5 to joined
                    // organisation and 6 to offline.
                    if (txt.contains("\"roleEvent\":2")) {
                        BRUIDevtool.this.roleAdapter.removeEvent("roleOnline");
                        BRUIDevtool.this.delScore("roleOnline");
                    } else if (txt.contains("\"roleEvent\":3")) {
                        BRUIDevtool.this.roleAdapter.removeEvent("roleCreated");
                        BRUIDevtool.this.delScore("roleCreated");
                    } else if (txt.contains("\"roleEvent\":4")) {
                        BRUIDevtool.this.roleAdapter.removeEvent("roleUpdate");
                        BRUIDevtool.this.delScore("roleUpdate");
                    } else if (txt.contains("\"roleEvent\":5")) {
                        BRUIDevtool.this.roleAdapter.removeEvent("roleToParty");
                        BRUIDevtool.this.delScore("roleToParty");
                    } else if (txt.contains("\"roleEvent\":6")) {
                        BRUIDevtool.this.roleAdapter.removeEvent("roleOffline");
                        BRUIDevtool.this.delScore("roleOffline");
                    }
                }

                //---------- 内容验收 ----------
                if(!BRUIDevtool.this.isHttpData(e)) {
                    // HTTP traffic is not checked for invalid values; only SDK interface data is.
                    onCheckInvalidValue(data);
                }

                //---------- BRSdk特殊处理 ----------
                if(TextUtils.equals(e, "Channel")){
                    // The channel name is saved for the "[%s]" titles. data[2] is then rewritten
                    // as "channel(data[3])" and data[4] is dropped before logging.
                    BRUIDevtool.this.channel = data.getAsString("data[2]");
                    data.put("data[2]", String.format("%s(%s)", BRUIDevtool.this.channel ,data.getAsString("data[3]")));
                    data.remove("data[4]");
                }

                //---------- 事件添加 ----------
                EventInfo eventInfo = BRUIDevtool.this.EVENTS.get(e);
                // Events missing from EVENTS are dropped without a log entry, although their score
                // point and chip were already cleared above.
                if(eventInfo == null) return;
                // Network events go to the HTTP page, and everything else to the timeline.
                if(TextUtils.equals(e, EVENT_Request) || TextUtils.equals(e, EVENT_Response)){
                    BRUIDevtool.this.httpAdapter.addEntry(new LogEntry(t ,e ,_time ,eventInfo ,data) ,override);
                }else{
                    BRUIDevtool.this.timeAdapter.addEntry(new LogEntry(t ,e ,_time ,eventInfo ,data) ,override);
                }
            }
        });
    }

    /**
     * @param _type        类型.
     * @param _event       事件名.
     * @param _time        时间戳.
     * @param _data        接口数据.
     */
    public void onInvoke(String _type, String _event, long _time, Object... _data) {
        // The same as invoke, always refreshing the list.
        invoke(true, _type, _event, _time, _data);
    }

    /**
     * Network events are the names "Request" and "Response".
     */
    private boolean isHttpData(String event){
        return TextUtils.equals(event, "Response") || TextUtils.equals(event, "Request");
    }

    /**
     * Replacement template for the key ($1) and value ($2) groups that wraps a bad pair in red. It
     * uses a font tag below API 24 and a span with a background from API 24 on.
     */
    private String fmtWarning(){
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N){
            return "<font color='#ff0000'>$1:$2</font>";
        }else{
            return "<span style='background-color:#ff0000;'>$1:$2</span>";
        }
    }

    /**
     * Same styling, for a productPrice whose quoted value is not all digits.
     */
    private String warnPrice(){
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N){
            return "<font color='#ff0000'>\"productPrice\":\"$1\"</font>";
        }else{
            return "<span style='background-color:#ff0000;'>\"productPrice\":\"$1\"</span>";
        }
    }

    /**
     * 最后一个data[]为json结构的接口，内容中不可以有空值
     * @param data 数据内容
     */
    private void onCheckInvalidValue(ContentValues data){
        // t holds the JSON text being checked and k the slot it came from, so the marked-up text
        // can be written back.
        String t = null, k = null;
        // Example: with data[1] = "login" and data[2] = "{...}", data[3] is absent, data[2] is
        // JSON and is chosen. If no slot holds JSON, the method returns without change.
        for (String key : jsonDataKeys){
            if(!data.containsKey(key)) continue;
            t = data.getAsString(key);
            if(DevtoolUtils.isJson(t)) {
                k = key;
                break;
            }
            t = null;
        }
        if(t == null) return;
        // Excluded fields are removed with their value up to the next comma or brace, so they can
        // never be flagged. For example {"a":1,"gender":0,"b":2} becomes {"a":1,,"b":2}, then
        // {"a":1,"b":2}.
        for (String field : excludeValues){
            // "roleId":1584603434196,
            String regex = String.format("\"%s\":[^,}]*", field);
            // The removed text also disappears from the stored log entry, because t is written
            // back later.
            t = t.replaceAll(regex, "").replace(",,", ",");
        }
        // The unquoted form is tried first, then the quoted one. For example "roleId":"" matches
        // the quoted check for the empty value, and the whole pair is wrapped in warning markup.
        for (String value : invalidValues){
            if(t.contains(String.format(":%s,", value)) || t.contains(String.format(":%s}", value))){
                t = t.replaceAll(String.format("(\"[^\"]+\"):(%s)", value), fmtWarning());
            }else if(t.contains(String.format(":\"%s\",", value)) || t.contains(String.format(":\"%s\"}", value))){
                t = t.replaceAll(String.format("(\"[^\"]+\"):(\"%s\")", value), fmtWarning());
            }else if(t.contains("\"productPrice\":\"")){
                BRLogger.d(t);
                // BRLogger.d logs the text, then the regex tests the whole string for a
                // digits-only quoted price.
                if(!t.matches(".*\"productPrice\":\"\\d+\".*")){
                    t = t.replaceAll("\"productPrice\":\"([^\"]+)\"", warnPrice());
                }
            }
        }
        // The marked-up text replaces the slot, so the log row renders the highlight through
        // formatData.
        data.put(k, t);

        // A wrapped key is always preceded by the closing ">" of the warning tag, which is how a
        // flagged field is recognised. Each flagged field adds a negative point that lowers the
        // score.
        if(t.contains(">\"productId\":")) addScore("productId", "商品ID" , -30, "5-7");
        if(t.contains(">\"productName\":")) addScore("productName", "商品名称" , -30, "5-7");
        if(t.contains(">\"productPrice\":")) addScore("productPrice", "商品价格" , -100, "5-7");
        if(t.contains(">\"roleId\":")) addScore("roleId", "角色ID" , -30, "5-6");
        if(t.contains(">\"roleName\":")) addScore("roleName", "角色名称" , -30, "5-6");
        if(t.contains(">\"serverId\":")) addScore("serverId", "区服ID" , -30, "5-6");
        if(t.contains(">\"serverName\":")) addScore("serverName", "区服名称" , -30, "5-6");

        // createTime costs less than the identity fields: -10 against -30 for them and -100 for
        // the price.
        if(t.contains(">\"createTime\":")) addScore("createTime", "创建时间" , -10, "5-6");

        // A field flagged again replaces its point through addScore, so it never counts twice.
        if(t.contains(">\"extInfo\":")) addScore("extInfo", "支付传参" , -30, "5-7");
    }

    /**
     * 解析参数
     *
     * @param type  类型.
     * @param event 事件.
     * @param data  数据.
     * @return 参数集
     */
    private ContentValues getValue(String type, String event, Object... data) {
        // Builds the ordered "data[n]" slots from loose arguments.
        ContentValues values = new ContentValues();
        // i is the next slot number and advances only when a slot is written.
        int i = 0;
        for (Object v : data) {
            // Empty arguments take no slot, so later arguments move down; for example ("a", null,
            // "b") gives data[0]="a" and data[1]="b".
            if (BRUtils.isEmpty(v)) continue;//忽略无参数的数据
            String k = String.format("data[%d]", i++);
            // Boxed primitives and strings are stored as their text.
            if (isBaseType(v)) {
                values.put(k, String.valueOf(v));
            } else if (v instanceof Object[]) {
                // 数组内容逐项展开
                i--;
                // An array is spread over consecutive slots after i is stepped back, since its own
                // slot number was already taken. ("a", new Object[]{1, map}) gives data[0]="a",
                // data[1]="1" and data[2]=JSON of map. Elements are not skipped when empty.
                for (Object d2 : ((Object[]) v)) {
                    k = String.format("data[%d]", i++);
                    if (isBaseType(d2)) {
                        values.put(k, String.valueOf(d2));
                    } else {
                        values.put(k, BRJson.toJson(d2));
                    }
                }
            } else {
                // Other objects are stored as JSON text from BRJson.
                values.put(k, BRJson.toJson(v));
            }
        }
        return values;
    }

    /**
     * 判断数据类型是<b>基础类型</b>
     *
     * @param data 数据对象.
     * @return 是否为基础类型或字符串
     */
    private boolean isBaseType(Object data) {
        // True for the eight boxed primitive types and String.
        return data instanceof Integer ||
                data instanceof Byte ||
                data instanceof Long ||
                data instanceof Double ||
                data instanceof Float ||
                data instanceof Character ||
                data instanceof Short ||
                data instanceof String ||
                data instanceof Boolean;
    }

    /**
     * 隐藏<b>Dialog</b>
     */
    @Override
    public void dismiss() {
        // Closing only hides the dialog, so the pages, logs and score survive and keep receiving
        // events.
        super.hide();
    }

    /**
     * 隐藏<b>Dialog</b>
     */
    @Override
    public void cancel() {
        // Back presses and outside touches also only hide.
        super.hide();
    }

    /**
     * The listeners are registered in the constructor but do nothing.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
    }

    @Override
    public void onCancel(DialogInterface dialog) {
    }

    @Override
    public void onShow(DialogInterface dialog) {
    }

    /**
     * No work beyond the base show.
     */
    @Override
    public void show() {
        super.show();
    }

    /**
     * Resolves the layout named by the tag of the navigation child at this position, then inflates
     * and wires it.
     */
    private View generationView(int position){
        View item = navigation.getChildAt(position);
        // The tag's text must match a layout name in the host package.
        int resId = activity.getResources().getIdentifier(String.valueOf(item.getTag()), "layout", activity.getPackageName());
        View view = View.inflate(activity, resId, null);
        return bindPage(resId,view);
    }

    /**
     * Each id must exist in the given view, and clicks go to onClick(View).
     */
    private void setOnClick(View view, int... ids){
        for (int id : ids){
            View findView = view.findViewById(id);
            findView.setOnClickListener(this);
        }
    }

    /**
     * Wires each known page layout to its fields and adapters by resource id, and returns any
     * other layout unbound.
     */
    private View bindPage(int resId ,View view){
        // The about page shows the platform name read through setToolVersion.
        if(resId == R.layout.syterex_dev_about){
            TextView version = view.findViewById(R.id.brVersion);
            setToolVersion(version);
        }else if(resId == R.layout.syterex_dev_event){
            event = view.findViewById(R.id.brEvent);
            events = view.findViewById(R.id.brEvents);
            line1 = view.findViewById(R.id.brLine1);
            events.setAdapter(eventAdapter = new EventAdapter());
            role = view.findViewById(R.id.brRole);
            roles = view.findViewById(R.id.brRoles);
            line2 = view.findViewById(R.id.brLine2);
            roles.setAdapter(roleAdapter = new EventAdapter());
            times = view.findViewById(R.id.brTimes);
            times.setAdapter(timeAdapter = new LogAdapter());
        }else if(resId == R.layout.syterex_dev_https){
            https = view.findViewById(R.id.brHttps);
            https.setAdapter(httpAdapter = new LogAdapter());
        }else if(resId == R.layout.syterex_dev_debug){
            setOnClick(view ,R.id.brDebug1, R.id.brDebug2);
        }else if(resId == R.layout.syterex_dev_report){
            star = view.findViewById(R.id.brStar);
            score = view.findViewById(R.id.brScore);
            report = view.findViewById(R.id.brReport);
            copy = view.findViewById(R.id.brCopy);
            setOnClick(view ,R.id.brCopy);
        }
        return view;
    }

    /**
     * Reads the platform name from the host Application by reflection, and leaves the text
     * unchanged on any failure.
     */
    private void setToolVersion(TextView text){
        try {
            Application application = activity.getApplication();
            // A non-BRApplication host takes the failure path and is only logged.
            if(!(application instanceof BRApplication)) throw new IllegalArgumentException();

            // attr-get
            Method get = application.getClass().getDeclaredMethod("getSdkConfig", String.class ,Object.class);
            // The private getSdkConfig(String, Object) is called with key "Platform" and default
            // "".
            get.setAccessible(true);
            String channel = (String) get.invoke(application, "Platform" ,"");

            // The name is framed by dash characters.
            text.setText(String.format("\u2014\u2014 %s \u2014\u2014", channel));
        } catch (Throwable e) {
            // Failures are logged with their message only.
            BRLogger.w(null ,e.getMessage());
        }
    }

    /**
     * Selecting a tab moves the pager to that tab's position among navigation's children.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        View view = group.findViewById(checkedId);
        int position = group.indexOfChild(view);
        viewPage.setCurrentItem(position);
        // The report is rebuilt each time the navigation child brReport is checked, so it reflects
        // every event seen so far.
        if(checkedId == R.id.brReport) onDisplayScore();
    }

    /**
     * Log rows have no click behaviour.
     */
    public void onClick(LogEntry entry){

    }
    /**
     * 若内容为含字符串值的Json结构，则取第一个字符串值并转为大写，否则原样返回
     */
    private String onTryMatchJsonResult(String content){
        // BRUtils.fmtNull is applied before matching.
        content = BRUtils.fmtNull(content);
        // Short results are pulled out of JSON. {"code":"ok","msg":"x"} gives "OK", while plain
        // text such as "success" comes back unchanged.
        if(!content.matches(".*\"\\w+\":\"[^\"]+\".*")) return content;

        // Captures the first quoted string value, up to its closing quote.
        Pattern pattern =Pattern.compile("\"\\w+\":\"([^\"]+)");
        Matcher matcher = pattern.matcher(content);
        if(matcher.find()){
            content = matcher.group(1).toUpperCase();
        }
        return content;
    }

    /**
     * Item View Holder
     */
    private class ItemHolder {
        /**
         * Cached child views of one log row, kept on the row's tag for reuse.
         */
        private final View splitTop, splitBottom;
        private final ViewGroup rightPanel;
        private final TextView timeView, nameView, clickView, data2View, dataView;
        /**
         * Storing itself as the tag lets getView reuse the holder for recycled rows.
         */
        ItemHolder(View view){
            view.setTag(this);
            splitTop = view.findViewById(R.id.brSplit1);
            splitBottom = view.findViewById(R.id.brSplit2);
            rightPanel = view.findViewById(R.id.brRight);
            timeView = view.findViewById(R.id.brTime);
            nameView = view.findViewById(R.id.brName);
            clickView = view.findViewById(R.id.brClick);
            data2View = view.findViewById(R.id.brData2);
            dataView = view.findViewById(R.id.brData);
        }
        /**
         * Fills one row. The detail and extra blocks, with their dividers, are hidden when empty.
         */
        void bind(LogEntry data){
            // Time is shown through sdf in minutes, seconds and milliseconds.
            timeView.setText(sdf.format(data.time));
            nameView.setText(data.title);

            // Detail and extra are each rendered through formatData, so JSON and HTTP bodies show
            // their markup.
            boolean displayData = !TextUtils.isEmpty(data.detail);
            splitTop.setVisibility(displayData ? View.VISIBLE : View.GONE);
            dataView.setVisibility(displayData ? View.VISIBLE : View.GONE);
            dataView.setText(displayData ? formatData(data.event ,data.detail) : "");

            boolean displayData2 = !TextUtils.isEmpty(data.extra);
            splitBottom.setVisibility(displayData2 ? View.VISIBLE : View.GONE);
            data2View.setVisibility(displayData2 ? View.VISIBLE : View.GONE);
            data2View.setText(displayData2 ? formatData(data.event ,data.extra) : "");

            // Paired events show status 0 as success, -1 as danger and anything else, such as
            // waiting 1, as warning.
            if(data.event.startsWith("do") || data.event.startsWith("on")){
                rightPanel.setBackgroundResource(data.status == 0 ? R.drawable.syterex_r4_success : data.status == -1 ? R.drawable.syterex_r4_danger : R.drawable.syterex_r4_warning);
            }else if(data.status == -1){
                rightPanel.setBackgroundResource(R.drawable.syterex_r4_danger);
            }else if(TextUtils.equals(data.event ,EVENT_Response)){
                rightPanel.setBackgroundResource(R.drawable.syterex_r4_success);
            }else{
                rightPanel.setBackgroundResource(R.drawable.syterex_r4_idle);
            }
        }
        /**
         * Uses FROM_HTML_MODE_LEGACY from API 24 on, and the one-argument form before it.
         */
        private Spanned toSpanned(String value){
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                return Html.fromHtml(value, Html.FROM_HTML_MODE_LEGACY);
            }else{
                return Html.fromHtml(value);
            }
        }
        /**
         * HTTP data always gets key highlighting; other text is rendered as HTML only when it is
         * JSON, so warning tags take effect.
         */
        private CharSequence formatData(String event, String value){
            if(isHttpData(event)){
                return formatHtml(value);
            }

            // BRUtils.fmtNull is applied before the JSON check.
            value = BRUtils.fmtNull(value);
            if(!DevtoolUtils.isJson(value)){
                return value;
            }

            return toSpanned(value);
        }
        /**
         * Greys every JSON key before rendering.
         */
        private CharSequence formatHtml(String value){
            value = BRUtils.fmtNull(value);
            // "name": becomes "<font color='#444444'>name</font>": with the quotes kept outside
            // the tag.
            value = value.replaceAll("\"([^\"]+)\":","\"<font color='#444444'>$1</font>\":");
            return toSpanned(value);
        }
    }

    /**
     * 列表适配器基类
     */
    private abstract class BaseListAdapter<T> extends ArrayAdapter<T> {

        /**
         * Items live in this list, not in ArrayAdapter's own storage, so the overrides below read
         * from it.
         */
        final List<T> items = new ArrayList<>();
        final LayoutInflater inflater;

        /**
         * Resource 0 is passed because both subclasses inflate their own rows in getView.
         */
        public BaseListAdapter() {
            super(activity, 0);
            inflater = LayoutInflater.from(activity);
        }

        /**
         * 获取内容长度
         */
        @Override
        final public int getCount() {
            // Final, so subclasses cannot move away from items.
            return items.size();
        }

        /**
         * 获取内容(i)
         */
        @Override
        final public T getItem(int position) {
            return items.get(position);
        }

        /**
         * 获取内容ID(i)
         */
        @Override
        final public long getItemId(int position) {
            return position;
        }
    }

    /**
     * 日志列表适配器
     */
    private class LogAdapter extends BaseListAdapter<LogEntry> {

        /**
         * Holds log rows and pairs waiting entries with their results. The newest waiting entry
         * for an event is the one that gets resolved.
         */
        final int layoutId = R.layout.syterex_action_item;

        /**
         * Handles an "onX" callback start, reading its last filled slot.
         */
        private void updateWaiting(LogEntry log){
            // With three slots the key is data[2]; with no slots it is data[-1], which reads
            // nothing.
            String key = String.format(Locale.CHINA, "data[%d]", log.values.size() - 1);
            String value = log.values.getAsString(key);

            // With no last value the entry counts as done (status 0), unless it was already marked
            // -1.
            if(TextUtils.isEmpty(value)){
                if(log.status != -1) log.status = 0;
                return;
            }

            // Marks the entry as waiting for our result, with data[0] and data[1] on two lines as
            // detail.
            log.title = String.format("%s - 等待我方结果", log.title);
            log.detail = String.format("%s\n%s", log.values.getAsString("data[0]"), log.values.getAsString("data[1]"));

            // Only a last value of "..." sets status 1, which is what finishWaiting and
            // resolveWaiting look for.
            if(TextUtils.equals("...", value)) {
                log.status = 1;
            }

            // With exactly four slots, data[2] is shown as the extra block.
            if(TextUtils.equals(key, "data[3]")){
                log.extra = log.values.getAsString("data[2]");
            }
        }

        /**
         * Handles "onXEnd": marks it done, shows the parsed result in the title and closes the
         * matching waiting "onX".
         */
        private void applyResult(LogEntry log){
            if(log.status != -1) {
                log.status = 0;
            }

            // For example, data[0] of {"state":"success"} gives the title "... - SUCCESS".
            String result = log.values.getAsString("data[0]");
            result = onTryMatchJsonResult(result);
            log.title = String.format("%s - %s", log.title, result);

            if(log.values.containsKey("data[1]")){
                log.detail = log.values.getAsString("data[1]");
            }

            // "onLoginEnd" becomes "onLogin". Every "End" in the name is removed.
            finishWaiting(log.event.replace("End",""), result);
        }

        /**
         * Handles a "doX" call to the channel: it waits (status 1) until "doXEnd" arrives.
         */
        private void applyDoStart(LogEntry log){
            log.status = 1;
            log.title = String.format("\u27a8 %s - 等待结果", String.format(log.title, channel));

            // The last filled slot decides whether data[0] is shown as detail.
            String key = String.format(Locale.CHINA, "data[%d]", log.values.size() - 1);

            // Only with exactly two slots does data[0] become the detail.
            if(TextUtils.equals(key, "data[1]")){
                log.detail = log.values.getAsString("data[0]");
            }

            // A "doX" call renames the latest waiting "onX" entry to show that it now waits on the
            // channel. The payment call is doPayment and its callback onPay.
            resolveWaiting(TextUtils.equals(log.event, EVENT_doPayment) ? EVENT_onPay : log.event.replace("do","on"));
        }

        /**
         * Handles "doXEnd": same as applyResult, with the marker prefix and the channel in the
         * title.
         */
        private void applyDoResult(LogEntry log){
            if(log.status != -1) {
                log.status = 0;
            }

            String result = log.values.getAsString("data[0]");
            result = onTryMatchJsonResult(result);
            log.title = String.format("\u27a8 %s - %s", String.format(log.title, channel), result);

            if(log.values.containsKey("data[1]")){
                log.detail = log.values.getAsString("data[1]");
            }

            finishWaiting(log.event.replace("End",""), result);
        }

        /**
         * Closes the newest entry for action that is still waiting, then stops; older waiting
         * entries stay open.
         */
        private void finishWaiting(String action, String result){
            // Searches from newest to oldest, so repeated calls pair in last-in, first-out order.
            for (int i = items.size() - 1; i >= 0 ; i--) {
                LogEntry log = items.get(i);
                // 查找对应的等待事件
                if (!TextUtils.equals(log.event, action) || log.status != 1) {
                    continue;
                }
                // 等待 -> 结果
                if(log.status != -1) {
                    log.status = 0;
                }
                // Drops everything from " -" on; "Login - waiting" becomes "Login".
                log.title = log.title.replaceAll(" -.*", "");
                // 刷新界面
                notifyDataSetChanged();
                break;
            }
        }

        /**
         * Retitles the newest waiting entry for action so that it names the channel it now waits
         * on; the channel is "" until a Channel event arrives.
         */
        private void resolveWaiting(String action){
            for (int i = items.size() - 1; i >= 0 ; i--) {
                LogEntry log = items.get(i);
                // 查找对应的等待事件
                if (TextUtils.equals(log.event, action) && log.status == 1) {
                    // 等待 -> 结果
                    log.title = log.title.replaceAll("等待.*", String.format("等待[%s]结果", channel));
                    // Only the first match is changed, and the list is refreshed.
                    notifyDataSetChanged();
                    break;
                }
            }
        }

        /**
         * 添加数据
         *
         * @param isDisplay 是否刷新
         */
        private void addEntry(LogEntry log, boolean isDisplay) {
            // Each title starts from the EVENTS name and is then extended by the handler for the
            // event's prefix and "End" suffix.
            log.title = log.info.name;
            // Routing: "on..." names go to applyResult or updateWaiting, "do..." names to
            // applyDoResult or applyDoStart, and everything else is handled inline.
            if(log.event.startsWith("on")){
                if(log.event.endsWith("End")){
                    applyResult(log);
                }else{
                    updateWaiting(log);
                }
            }else if(log.event.startsWith("do")){
                if(log.event.endsWith("End")){
                    applyDoResult(log);
                }else{
                    applyDoStart(log);
                }
            } else {

                // 对日志内容进行验收
                if(TextUtils.equals(log.event, EVENT_Crash)){
                    // Crash is the only inline event marked as a failure.
                    log.status = -1;
                }else{
                    log.status = 0;
                }
                // data[0] is the default detail, which the branches below may overwrite.
                log.detail = log.values.getAsString("data[0]");
                // 自动识别
                if(TextUtils.equals(log.event, EVENT_Request) || TextUtils.equals(log.event, EVENT_Response)){
                    // Network rows title with data[0], with data[1] as detail and data[2] as
                    // extra.
                    log.title = String.format("%s(%s)", log.title, log.values.getAsString("data[0]"));
                    log.detail = log.values.getAsString("data[1]");
                    log.extra = log.values.getAsString("data[2]");
                }else {
                    // With a data[2], it joins the title and data[0] and data[1] form the detail.
                    // Otherwise data[0] moves into the title and the detail is cleared; for
                    // example "OAID - xyz".
                    if(log.values.containsKey("data[2]")){
                        String lastData = log.values.getAsString("data[2]");
                        log.title = log.title + (BRUtils.isEmpty(lastData) ? "" : (" - " + lastData));
                        log.detail = log.detail + "\n" + log.values.getAsString("data[1]");
                    }else{
                        log.title = log.title + (BRUtils.isEmpty(log.detail) ? "" : (" - " + log.detail));
                        log.detail = null;
                    }
                }
            }

            // Appended even when isDisplay is false; the next refresh will show it.
            items.add(log);

            if(isDisplay) {
                notifyDataSetChanged();
            }
        }

        /**
         * Reuses the recycled row and its ItemHolder from the tag, so rows must be inflated here.
         */
        @Override
        public View getView(int position, View cvt, ViewGroup parent) {
            ItemHolder holder;
            // BRUtils.isEmpty decides whether a new row is inflated.
            if (BRUtils.isEmpty(cvt)) {
                cvt = inflater.inflate(layoutId, parent, false);
                holder = new ItemHolder(cvt);
            }else{
                holder = (ItemHolder) cvt.getTag();
            }

            // fill data
            holder.bind(getItem(position));

            return cvt;
        }
    }

    /**
     * 事件列表适配器
     */
    private class EventAdapter extends BaseListAdapter<EventInfo> {

        /**
         * Chip list adapter; each chip shows an EventInfo's desc.
         */
        final int layoutId = R.layout.syterex_event_item;

        /**
         * 添加事件
         */
        private void addEvent(EventInfo event) {
            // Refreshes at once; it is used only during setup.
            items.add(event);
            notifyDataSetChanged();
        }

        /**
         * Removes the first chip whose name equals e. Once the list is empty, it hides the role or
         * event header chosen by e's "role" prefix.
         */
        private void removeEvent(String e){
            // Breaks right after removing, so the for-each loop never continues over the changed
            // list.
            for (EventInfo evt : items){
                if(TextUtils.equals(evt.name ,e)){
                    items.remove(evt);
                    notifyDataSetChanged();
                    break;
                }
            }
            // This runs even if nothing matched, so an empty list keeps its header hidden.
            if(items.size() == 0){
                if(e.startsWith("role")){
                    role.setVisibility(View.GONE);
                    line2.setVisibility(View.GONE);
                }else{
                    event.setVisibility(View.GONE);
                    line1.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Rows are reused without a holder, so the text view is looked up on every bind.
         */
        @Override
        public View getView(int position, View cvt, ViewGroup parent) {
            if (BRUtils.isEmpty(cvt)) {
                cvt = inflater.inflate(layoutId, parent, false);
            }
            // fill data
            EventInfo info = getItem(position);
            TextView textView = cvt.findViewById(R.id.brText);
            textView.setText(info.desc);
            return cvt;
        }
    }

    /**
     * Finishes at once with RESULT_CODE as its result, for the "result callback" test; like any
     * activity it must be declared in the host manifest.
     */
    public static class DebugActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // An empty Intent is returned as the result data.
            setResult(RESULT_CODE, new Intent());
            finish();
        }
    }

    /**
     * Serves the prebuilt page views instead of creating new ones.
     */
    private class DevPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return navigation.getChildCount();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Adds the cached view for this position and returns it as its own key, which
         * isViewFromObject relies on.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(devtools.get(position));
            return devtools.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Detaches only; the view stays in devtools for reuse.
            container.removeView((View)object);
        }
    }
}
