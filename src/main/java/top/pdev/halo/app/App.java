/*
 * Application subclass that adds no behavior beyond the platform's onCreate.
 */
package top.pdev.halo.app;

import android.app.Application;

public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
