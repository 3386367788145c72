/*
 * Under Robolectric, this fills WebServiceStub with one SIM and two products and writes the
 * sign-in preferences. It then asks the package manager for the launch intent and builds that
 * activity. After the queued background work has run, it walks the window's views depth-first and
 * prints each visible TextView, adding " [off]" to disabled ones.
 */
package com.peltera.CaringStar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.peltera.CaringStar.Util.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stub.WebServiceStub;

/**
 * The start, not a test (mvn -q test -Dtest=StartApp): under Robolectric, the host, it starts the
 * web service stand-in, signs a user in as the larger app would, launches the manifest's launcher
 * activity and prints what its screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        WebServiceStub service = new WebServiceStub();
        service.addSim("13800138000", 1200, 300, 25);
        service.addProduct("13800138000", 1, "月卡", 30);
        service.addProduct("13800138000", 2, "年卡", 280);
        // This is set before the activity is built, so its first request goes to the local server.
        Constant.ServiceUrl = service.url();
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("globalvariable", Activity.MODE_PRIVATE).edit().putString("Access_Token", "token-1")
                .putString("SIM", "13800138000").putInt("DeviceID", 1).putInt("UserID", 1).commit();

        PausedExecutorService executor = new PausedExecutorService();
        // AsyncTasks now wait in this executor until runAll below runs them.
        ShadowPausedAsyncTask.overrideExecutor(executor);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // asSubclass throws ClassCastException if the manifest's launcher class is not an
        // Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // The product request runs here, and the idle then delivers its results to the screen
        // before printing.
        executor.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        print(activity.getWindow().getDecorView());
        service.stop();
    }

    private void print(View view) {
        // isShown is false if this view or any ancestor is not visible, so hidden parts of the
        // layout print nothing.
        if (view instanceof TextView && view.isShown()) {
            System.out.println(((TextView) view).getText() + (view.isEnabled() ? "" : " [off]"));
        }
        // The loop runs only for ViewGroups, so children print right after their parent, in layout
        // order.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            print(((ViewGroup) view).getChildAt(i));
        }
    }
}
