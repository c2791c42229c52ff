/*
 * Static helpers for the devtool: window and screen queries on an Activity, a clipboard copy, and
 * a JSON-to-HTML pretty printer. formatJson parses the text with Gson and, for an object or array,
 * hands the tree to appendJson, which recurses once per nesting level and writes each level one
 * INDENT deeper. html escapes every key and scalar it writes. isJson is a cheap shape check and
 * does not depend on the printer.
 */
package com.syterex.devtool.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.WindowManager;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.Map;

/**
 * 调试工具类
 */
public final class DevtoolUtils {
    private static final String INDENT = "&nbsp;&nbsp;&nbsp;&nbsp;";

    private DevtoolUtils() {
    }

    /**
     * 界面是否全屏
     */
    public static boolean isFullScreen(Activity activity) {
        int flags = activity.getWindow().getAttributes().flags;
        return (flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    public static int getScreenWidth(Activity activity) {
        return activity.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Activity activity) {
        return activity.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * 复制到剪贴板
     */
    public static void copyText(Activity activity, String text) {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("devtool", text));
    }

    /**
     * 是否像Json结构：以}或]结尾，且前面有对应的{或[。不做严格解析，内容中可以有高亮标记或前置的文本行
     */
    public static boolean isJson(String text) {
        if (text == null) return false;
        String t = text.trim();
        return (t.endsWith("}") && t.indexOf('{') >= 0) || (t.endsWith("]") && t.indexOf('[') >= 0);
    }

    /**
     * Json格式化为Html：换行为&lt;br/&gt;，缩进为&amp;nbsp;，键值为"key":value；非Json原样返回
     */
    public static String formatJson(String text) {
        try {
            JsonElement json = JsonParser.parseString(text);
            if (json.isJsonObject() || json.isJsonArray()) {
                StringBuilder sb = new StringBuilder();
                appendJson(sb, json, "");
                return sb.toString();
            }
        } catch (RuntimeException e) {
            // 非Json内容
        }
        // Reached when parsing throws, since Gson's parse errors are unchecked, or when the text
        // is a JSON scalar such as 5; in both cases the text is returned unchanged.
        return text;
    }

    private static void appendJson(StringBuilder sb, JsonElement json, String indent) {
        if (!json.isJsonObject() && !json.isJsonArray()) {
            sb.append(html(json.toString()));
            return;
        }
        boolean isObject = json.isJsonObject();
        // JsonArray is itself iterable, so one loop serves both kinds of container; object members
        // arrive as map entries.
        Iterable<?> items = isObject ? json.getAsJsonObject().entrySet() : json.getAsJsonArray();
        String inner = indent + INDENT, separator = "<br/>";
        sb.append(isObject ? '{' : '[');
        for (Object item : items) {
            sb.append(separator).append(inner);
            if (isObject) {
                Map.Entry<?, ?> entry = (Map.Entry<?, ?>) item;
                // JsonObject keys are strings, and wrapping one in a JsonPrimitive makes Gson
                // quote and escape it as a JSON string before the HTML escape is applied.
                sb.append(html(new JsonPrimitive((String) entry.getKey()).toString())).append(':');
                item = entry.getValue();
            }
            appendJson(sb, (JsonElement) item, inner);
            // After the first member the separator gains a comma, so its value also records
            // whether any member was written; the closing line depends on that.
            separator = ",<br/>";
        }
        // 空的{}或[]不换行
        sb.append(separator.equals("<br/>") ? "" : "<br/>" + indent).append(isObject ? '}' : ']');
    }

    private static String html(String text) {
        // The ampersand is replaced first, because replacing it later would turn the &lt; and &gt;
        // just produced into &amp;lt; and &amp;gt;.
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
