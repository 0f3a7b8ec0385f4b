package net.elvinia.app.library;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import java.util.Stack;

/**
 * Keeps the application context and the stack of live activities (BaseActivity adds and removes
 * itself).
 */
public class BaseApplication extends Application {

    private static Context context;
    private static final Stack<Activity> activityStack = new Stack<>();

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    public static void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    public static void removeActivity(Activity activity) {
        activityStack.remove(activity);
    }

    /**
     * The activity created last that is still alive, or null.
     */
    public static Activity getCurrentActivity() {
        return activityStack.isEmpty() ? null : activityStack.lastElement();
    }
}
