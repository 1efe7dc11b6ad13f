package com.tordevio.sdk.util.inject;

import com.tordevio.app.AppComponent;

/**
 * An Application that hands out the component which injects the app's classes.
 */
public abstract class InjectingApplication extends android.app.Application {
    public abstract AppComponent getAppComponent();
}
