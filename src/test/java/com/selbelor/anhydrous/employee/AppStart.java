/*
 * Walks the app from its launcher screen onward, one screen at a time. Each activity is built and
 * taken through setup, then printed with its title. Any dialog it is showing is confirmed by
 * clicking its tv_sure view. The walk follows the activity a screen started only if that screen is
 * finishing, and ends at the first screen that stays open.
 */
package com.selbelor.anhydrous.employee;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start command (README): runs the manifest's launcher activity under Robolectric against the
 * backend stand-in, accepts the first-run consent as a user would, and prints each screen reached.
 * Not a test: surefire runs it only when named with -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart extends AppTestSupport {

    @Test
    public void start() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Takes the first matching activity; get(0) throws if the manifest declares no launcher
        // for this package.
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0).get(0);
        System.out.println("Backend stand-in: " + System.getProperty("employee.api.ip"));
        Intent next = launch.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
        while (next != null) {
            // Class.forName turns the started intent's component name back into a class
            // Robolectric can build; asSubclass throws if that class is not an Activity.
            Activity activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();
            Dialog dialog = ShadowDialog.getLatestDialog();
            print(activity, dialog != null && dialog.isShowing() ? " with the consent dialog (accepted)" : "");
            if (dialog != null && dialog.isShowing())
                dialog.findViewById(R.id.tv_sure).performClick();
            // A screen that stays open ends the loop; a finishing screen hands over to the intent
            // it started, or to null if it started none.
            next = activity.isFinishing() ? Shadows.shadowOf(activity).getNextStartedActivity() : null;
        }
    }

    private static void print(Activity activity, String note) {
        TextView title = activity.findViewById(R.id.tv_title);
        // Uses the activity's window title when the layout has no tv_title view or that view is
        // empty.
        CharSequence text = title != null && title.length() > 0 ? title.getText() : activity.getTitle();
        System.out.println("Screen: " + activity.getClass().getSimpleName() + " (title: " + text + ")" + note);
    }
}
