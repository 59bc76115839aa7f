// Stand-in for the host app's framework: string helpers.
package com.norlelor.video.lib.framework.core.utils;

public class StringUtils {

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }
}
