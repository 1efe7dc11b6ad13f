/*
 * Sends the driver's login, token verification and DriveAxle session calls to the backend and
 * turns the answers into events on the bus. On success, login and verify post an event carrying
 * the Authentication the backend returned. On failure they post an event whose flag is true only
 * for an HTTP 401. The DriveAxle calls go to the DriveAxle base url from the config rather than to
 * a backend path. authenticateDriveAxle stores the returned token as that url's session cookie
 * before posting its event, and destroyEverything expires that cookie.
 */
package com.tordevio.sdk.auth;

import android.webkit.CookieManager;

import com.android.volley.Request;
import com.google.gson.JsonObject;
import com.tordevio.sdk.auth.event.DriveAxleAuthSucceededEvent;
import com.tordevio.sdk.auth.event.DriveAxleVerifySucceededEvent;
import com.tordevio.sdk.auth.event.LoginFailedEvent;
import com.tordevio.sdk.auth.event.LoginSucceededEvent;
import com.tordevio.sdk.auth.event.VerifyFailedEvent;
import com.tordevio.sdk.auth.event.VerifySucceededEvent;
import com.tordevio.sdk.util.Backend;
import com.tordevio.sdk.util.IConfig;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

/**
 * Logs the driver in, verifies the stored identity, and opens the driver's DriveAxle session,
 * whose cookie lets DriveAxle's web pages in. Each call posts its event.
 */
public class AuthManager {
    private final IConfig mConfig;
    private final Backend mBackend;
    private final EventBus mEventBus;

    public AuthManager(IConfig config, Backend backend, EventBus eventBus) {
        mConfig = config;
        mBackend = backend;
        mEventBus = eventBus;
    }

    public void login(String username, String password) {
        JsonObject body = new JsonObject();
        body.addProperty("username", username);
        body.addProperty("password", password);
        // A 401 marks the credentials as refused. Any other error, including one with no network
        // response, gives a failure with the flag false.
        mBackend.<Authentication>send(Request.Method.POST, "/auth/login", body, Authentication.class,
            auth -> mEventBus.post(new LoginSucceededEvent(auth)),
            error -> mEventBus.post(new LoginFailedEvent(error.networkResponse != null && error.networkResponse.statusCode == 401)));
    }

    /**
     * Verifies with an empty settings object.
     */
    public void verify(Authentication auth, HashMap<String, String> headers) {
        verify(auth, headers, new JsonObject());
    }

    /**
     * Verifies the identity's token with the saved settings; a 401 is a bad login.
     */
    public void verify(Authentication auth, HashMap<String, String> headers, JsonObject settings) {
        JsonObject body = new JsonObject();
        body.addProperty("token", auth.getToken());
        body.add("settings", settings);
        // The registration id is sent only when the headers map holds that key; no other header is
        // sent.
        if (headers.containsKey("gcm_registration_id")) {
            body.addProperty("gcm_registration_id", headers.get("gcm_registration_id"));
        }
        mBackend.<Authentication>send(Request.Method.POST, "/auth/verify", body, Authentication.class,
            verified -> mEventBus.post(new VerifySucceededEvent(verified)),
            error -> mEventBus.post(new VerifyFailedEvent(error.networkResponse != null && error.networkResponse.statusCode == 401)));
    }

    public void authenticateDriveAxle(Authentication auth) {
        JsonObject body = new JsonObject();
        body.addProperty("token", auth.getToken());
        // The url is the DriveAxle base url plus /authenticate, not a backend path. No error
        // listener is passed, so only success posts an event here.
        mBackend.<Authentication>send(Request.Method.POST, mConfig.getDriveAxleBaseUrl() + "/authenticate", body,
            Authentication.class, authenticated -> {
                // The cookie is set before the event is posted, so handlers of the event already
                // find it for the base url.
                CookieManager.getInstance().setCookie(mConfig.getDriveAxleBaseUrl(), "session=" + authenticated.getToken());
                mEventBus.post(new DriveAxleAuthSucceededEvent(authenticated));
            }, null);
    }

    public void verifyDriveAxle(Authentication auth) {
        verifyDriveAxle(auth, null);
    }

    /**
     * Verifies the DriveAxle session, telling it the push token when there is one.
     */
    public void verifyDriveAxle(Authentication auth, String pushToken) {
        JsonObject body = new JsonObject();
        body.addProperty("token", auth.getToken());
        body.addProperty("pushToken", pushToken);
        mBackend.<Authentication>send(Request.Method.POST, mConfig.getDriveAxleBaseUrl() + "/verify", body,
            Authentication.class, verified -> mEventBus.post(new DriveAxleVerifySucceededEvent(verified)), null);
    }

    /**
     * Ends the DriveAxle session in the app's web pages.
     */
    public void destroyEverything() {
        CookieManager.getInstance().setCookie(mConfig.getDriveAxleBaseUrl(), "session=; Max-Age=0");
    }
}
