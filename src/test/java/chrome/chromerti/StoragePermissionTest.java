/*
 * Drives each survey class through its storage permission request under Robolectric. A cancelled
 * request result must leave the activity open. The request must carry code 700 and both storage
 * permissions. A denial must show a Permission Denied dialog that a back press does not dismiss:
 * its positive button keeps the activity open and its negative button finishes it. Once both
 * permissions are granted, no survey records a request. SURVEYS is shared with SurveysTest.
 */
package chrome.chromerti;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Each survey asks for storage when it opens; a denial offers Retry and Exit App, a cancelled request nothing. */
@RunWith(RobolectricTestRunner.class)
public class StoragePermissionTest {

    /**
     * Order matters, because assertArrayEquals compares the requested array with write first and
     * read second.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    @SuppressWarnings("unchecked")
    static final Class<? extends Activity>[] SURVEYS = new Class[] {ExtramarksStudents.class, ExtramarksParents.class, ExtramarksTeacher.class};

    @Test
    public void eachSurveyAsksForStorageAndHandlesDenial() {
        for (Class<? extends Activity> survey : SURVEYS) {
            Activity cancelled = Robolectric.buildActivity(survey).setup().get();
            // A cancelled result with no data answers the pending request, and the survey must not
            // finish in response.
            shadowOf(cancelled).receiveResult(shadowOf(cancelled).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
            assertFalse(cancelled.isFinishing());

            Activity a = Robolectric.buildActivity(survey).setup().get();
            assertEquals(700, shadowOf(a).getLastRequestedPermission().requestCode);
            assertArrayEquals(STORAGE, shadowOf(a).getLastRequestedPermission().requestedPermissions);

            AlertDialog dialog = deny(a);
            assertEquals("Permission Denied", ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
            // The back press checks that the dialog is not cancelable, so only its buttons close
            // it.
            dialog.onBackPressed();
            assertTrue(dialog.isShowing());
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // Idling the main looper runs any work the click posted before isFinishing is checked.
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(a.isFinishing());

            // deny finds a new request intent here only because the positive click asked for
            // storage again.
            deny(a).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(a.isFinishing());
        }

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        for (Class<? extends Activity> survey : SURVEYS) {
            assertNull(shadowOf(Robolectric.buildActivity(survey).setup().get()).getLastRequestedPermission());
        }
    }

    /** Answers the survey's open permission request with a denial, as the system does, and returns the dialog. */
    private static AlertDialog deny(Activity a) {
        Intent request = shadowOf(a).getNextStartedActivity();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, request.getAction());
        // The results array lines up with the names by index, so both permissions come back
        // denied.
        Intent result = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, STORAGE)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS,
                        new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        shadowOf(a).receiveResult(request, Activity.RESULT_OK, result);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }
}
