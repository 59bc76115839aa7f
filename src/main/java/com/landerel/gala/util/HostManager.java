/*
 * Keeps one lazily created shared instance holding a map of domain pairs, and getDomain rewrites a
 * URL by replacing a whole-label match of one side of a pair with the other; the static tvDomain
 * flag, written through setTvDomain, applies to every caller.
 */
package com.landerel.gala.util;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Swaps known domains in a URL; tvDomain selects the replacement direction.
 */
public class HostManager {
    private static final String TAG = "HostManager";
    private static HostManager mManager = null;

    private Map<String, String> mDomainReplacementMap = new HashMap<String, String>();
    public static boolean tvDomain = true;

    private HostManager() {
        mDomainReplacementMap.put("host-one.example", "host-two.example");
    }

    /**
     * 获取实例
     *
     * @return 实例
     */
    public synchronized static HostManager getInstance() {
        if (mManager == null) {
            mManager = new HostManager();
        }
        return mManager;
    }

    public void setTvDomain(boolean isTvDomain) {
        tvDomain = isTvDomain;
    }

    public String getDomain(String domain) {
        String retDomain = domain;
        if (mDomainReplacementMap != null && domain != null) {
            for (Map.Entry<String, String> entry : mDomainReplacementMap.entrySet()) {
                String key = (tvDomain) ? entry.getKey() : entry.getValue();
                int index = domain.indexOf(key);
                if (index > 0 && ('.' == domain.charAt(index - 1) || '/' == domain.charAt(index - 1))
                        || index == 0) {
                    index += key.length();
                    if (index == domain.length() || (index < domain.length() && ('.' ==
                            domain.charAt(index) || '/' == domain.charAt(index)))) {
                        String replacement = (tvDomain) ? entry.getValue() : entry.getKey();
                        retDomain = domain.replace(key, replacement);
                        break;
                    }
                }
            }
        }
        Log.d(TAG, domain + "===>" + retDomain);
        return retDomain;
    }
}
