package com.tordevio.sdk.util;

import com.tordevio.sdk.auth.Authentication;

import java.util.HashMap;
import java.util.Map;

public class UserAgent {
    /**
     * The headers every backend call carries. The map is mutable, so callers add their own.
     */
    public static Map<String, String> createHeaders(IConfig config) {
        Map<String, String> headers = new HashMap<>();
        headers.put("User-Agent", config.getTag() + " (Android " + android.os.Build.VERSION.RELEASE + ")");
        headers.put("X-Client-Key", config.getClientKey());
        return headers;
    }

    /**
     * The headers of a call made for a logged-in driver: those above and the session token.
     */
    public static Map<String, String> createHeaders(IConfig config, Authentication auth) {
        Map<String, String> headers = createHeaders(config);
        if (auth != null && auth.getToken() != null) {
            headers.put("Authorization", "Bearer " + auth.getToken());
        }
        return headers;
    }
}
