/*
 * Collects credentials and sends them to the auth manager, then reacts to its results on the main
 * thread through the event bus. The app config request starts again on each create with its retry
 * count cleared; its result sets the username hint or shows an error. The activity is registered
 * only between onStart and onStop, so results posted while it is stopped don't reach it.
 */
package com.tordevio.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.tordevio.app.dashboard.DashboardActivity;
import com.tordevio.sdk.auth.AppConfigManager;
import com.tordevio.sdk.auth.AuthManager;
import com.tordevio.sdk.auth.event.AppConfigFailedEvent;
import com.tordevio.sdk.auth.event.AppConfigLoadedEvent;
import com.tordevio.sdk.auth.event.LoginFailedEvent;
import com.tordevio.sdk.auth.event.LoginSucceededEvent;

import de.greenrobot.event.EventBus;

import javax.inject.Inject;

/**
 * The login screen: the username field takes the label of the app's config, ARG_MESSAGE shows
 * above it, and a login that succeeds opens the dashboard.
 */
public class LoginActivity extends AppCompatActivity {
    @Inject
    protected AuthManager mAuthManager;
    @Inject
    protected EventBus mEventBus;

    protected EditText mUsername;
    protected EditText mPassword;
    protected TextView mMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((Application) getApplication()).getAppComponent().inject(this);
        setContentView(R.layout.activity_login);
        mUsername = findViewById(R.id.login_username);
        mPassword = findViewById(R.id.login_password);
        mMessage = findViewById(R.id.login_message);
        // A missing extra gives null, which hides the message view.
        showMessage(getIntent().getStringExtra("ARG_MESSAGE"));
        findViewById(R.id.login_button).setOnClickListener(v ->
            mAuthManager.login(mUsername.getText().toString(), mPassword.getText().toString()));
        AppConfigManager config = ((Application) getApplication()).getAppConfigManager();
        // Cleared before execute, so each creation of this screen starts the config request's
        // retries from zero.
        config.clearRetryCount();
        config.execute();
    }

    @Override
    protected void onStart() {
        super.onStart();
        mEventBus.register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        mEventBus.unregister(this);
    }

    private void showMessage(String message) {
        mMessage.setText(message);
        mMessage.setVisibility(message == null ? View.GONE : View.VISIBLE);
    }

    public void onEventMainThread(AppConfigLoadedEvent event) {
        mUsername.setHint(event.getConfig().usernameLabel);
    }

    public void onEventMainThread(AppConfigFailedEvent event) {
        showMessage(getString(R.string.login_config_error));
    }

    public void onEventMainThread(LoginFailedEvent event) {
        // A rejected login shows the bad-credentials text; any other failure gets the generic
        // feature error.
        showMessage(getString(event.isBadLogin() ? R.string.login_bad_credentials : R.string.feature_error));
    }

    public void onEventMainThread(LoginSucceededEvent event) {
        ((Application) getApplication()).setAuthentication(event.getAuthentication());
        startActivity(new Intent(this, DashboardActivity.class));
        // Finishing takes login off the back stack, so Back from the dashboard doesn't return
        // here.
        finish();
    }
}
