// Stand-in for the Adblock Plus library, which no registry serves: the members the code calls.
package org.adblockplus.libadblockplus.android;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.tormetra.publiccode.net.http.HttpClient;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

/**
 * The filter engine. It fetches its filter lists through the app's HttpClient and keeps their
 * plain rules: an address part (blocks a URL that contains it) and {@code ||domain^} (blocks the
 * domain and its subdomains); the same rules after {@code @@} allow. Other rules are skipped.
 */
public class AdblockEngine {
    private static final String TAG = "AdblockEngine";

    private final Context context;
    private volatile boolean enabled;
    private volatile List<String> blockRules = new ArrayList<>();
    private volatile List<String> allowRules = new ArrayList<>();

    AdblockEngine(Context context, boolean enabled) {
        this.context = context;
        this.enabled = enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /** Fetches the lists on a thread of their own; the rules they hold replace the current ones. */
    public void setSubscriptions(Collection<String> urls) {
        final List<String> lists = new ArrayList<>(urls);
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<String> block = new ArrayList<>();
                List<String> allow = new ArrayList<>();
                for (String url : lists) {
                    String text = HttpClient.getSync(context, url, null);
                    if (text == null || text.isEmpty()) {
                        Log.w(TAG, "filter list not loaded: " + url);
                        continue;
                    }
                    for (String line : text.split("\n")) {
                        String rule = line.trim().toLowerCase(Locale.ROOT);
                        boolean allowed = rule.startsWith("@@");
                        if (allowed) rule = rule.substring(2);
                        if (isPlain(rule)) (allowed ? allow : block).add(rule);
                    }
                }
                blockRules = block;
                allowRules = allow;
            }
        }, TAG).start();
    }

    private static boolean isPlain(String rule) {
        if (rule.startsWith("||") && rule.endsWith("^")) {
            return rule.substring(2, rule.length() - 1).matches("[a-z0-9.-]+");
        }
        // comments, list headers, element hiding, options, wildcards, anchors and /regex/
        return !rule.isEmpty() && !rule.startsWith("!") && !rule.startsWith("[")
                && !rule.matches(".*[#$*|^].*") && !(rule.length() > 1 && rule.startsWith("/") && rule.endsWith("/"));
    }

    /** The rule that blocks url, or null when none does, an allow rule matches or the engine is off. */
    public String matches(String url) {
        if (!enabled) return null;
        String lower = url.toLowerCase(Locale.ROOT);
        String host = Uri.parse(lower).getHost();
        String blocking = firstMatch(blockRules, lower, host);
        return blocking == null || firstMatch(allowRules, lower, host) != null ? null : blocking;
    }

    private static String firstMatch(List<String> rules, String url, String host) {
        for (String rule : rules) {
            if (rule.startsWith("||")) {
                String domain = rule.substring(2, rule.length() - 1);
                if (host != null && (host.equals(domain) || host.endsWith("." + domain))) return rule;
            } else if (url.contains(rule)) {
                return rule;
            }
        }
        return null;
    }
}
