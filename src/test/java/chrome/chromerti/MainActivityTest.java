/*
 * Checks under Robolectric that the package declares exactly one launcher activity and that this
 * activity is MainActivity. It then checks that clicking its three buttons in turn starts the
 * student, parent and teacher surveys. Buttons and expected classes are paired by array index.
 */
package chrome.chromerti;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The launcher activity opens each survey. Run alone, it is the app's start in its host. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launcherActivityOpensEachSurvey() throws Exception {
        // Setting the package limits the query to this app's launcher entries, so the count of 1
        // fails if a survey is also marked as a launcher.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("chrome.chromerti");
        List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0);
        assertEquals(1, launchers.size());
        Class<? extends Activity> launcher = Class.forName(launchers.get(0).activityInfo.name).asSubclass(Activity.class);
        Activity main = Robolectric.buildActivity(launcher).setup().get();
        assertEquals(MainActivity.class, main.getClass());

        int[] buttons = {R.id.button_students, R.id.button_parents, R.id.button_teacher};
        Class<?>[] surveys = {ExtramarksStudents.class, ExtramarksParents.class, ExtramarksTeacher.class};
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            // getNextStartedActivity consumes the oldest recorded start, so each click's intent is
            // read before the next click.
            Intent started = shadowOf(main).getNextStartedActivity();
            assertEquals(surveys[i].getName(), started.getComponent().getClassName());
        }
    }
}
