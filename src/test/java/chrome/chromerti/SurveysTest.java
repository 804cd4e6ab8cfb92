/*
 * Fills in each survey under Robolectric with storage granted and checks the text Submit appends
 * to its log in the Chrome folder on external storage. It also checks what follows: a return to
 * MainActivity within four seconds on success, a toast and an open form on a failed write, and a
 * form that survives leaving and returning. block reads StartSurvey.Date, so it must be called
 * after the submit that set that stamp.
 */
package chrome.chromerti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.RadioGroup;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Each survey's Submit writes its log under external storage. */
@RunWith(RobolectricTestRunner.class)
public class SurveysTest {

    @Before
    public void grantStorage() {
        // Granting before each test stops any survey from recording a permission request intent
        // ahead of the one assertReturnsToMain reads.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @Test
    public void studentsSubmitWritesStudentLogAndReturnsToMain() throws Exception {
        // The log is seeded before the activity starts, so the assertion shows that Submit appends
        // to existing text instead of replacing it.
        String earlier = earlierSurvey("StudentLog.txt");
        Activity a = Robolectric.buildActivity(ExtramarksStudents.class).setup().get();
        type(a, R.id.edit_name, "Asha", R.id.edit_age, "12", R.id.edit_class, "7", R.id.edit_score, "88",
                R.id.editq6, "a6", R.id.edit_ans8, "a8", R.id.edit_q14, "a14", R.id.editq15, "a15", R.id.edit_q16, "a16");
        answer(a, R.id.rg1, 1);
        answer(a, R.id.rg7, 0);
        answer(a, R.id.rg11, 1);
        answer(a, R.id.rg13, 0);
        click(a, R.id.checkBox3, R.id.checkBox7, R.id.checkBox22, R.id.checkBox99, R.id.button1);

        // Unanswered fields appear as null. Each checkbox line lists every option in order, with a
        // label only for ticked ones: checkBox3 and checkBox7 put Option 3 and Option 7 at
        // positions 3 and 7 of twelve.
        assertLog("StudentLog.txt", earlier + block("Asha", "12", "No", "7", "88", "a6", "Yes", "a8", "null",
                "null,null,Option 3,null,null,null,Option 7,null,null,null,null,null", "No",
                "null,Choice 2,null,null,null,null,null,null,Choice 9", "Yes", "a14", "a15", "a16"));
        assertReturnsToMain(a);
    }

    @Test
    public void parentsSubmitWritesParentLogAndReturnsToMain() throws Exception {
        String earlier = earlierSurvey("ParentLog.txt");
        Activity a = Robolectric.buildActivity(ExtramarksParents.class).setup().get();
        type(a, R.id.edit_name, "Ravi", R.id.edit_age, "40", R.id.edit_occupation, "Farmer", R.id.edit_education, "BA",
                R.id.editq6, "a6", R.id.editq8, "a8", R.id.editq12, "a12", R.id.edit_q13, "a13");
        answer(a, R.id.rg2, 0);
        answer(a, R.id.rg7, 1);
        answer(a, R.id.rg10, 0);
        answer(a, R.id.rg11, 1);
        click(a, R.id.button1);

        assertLog("ParentLog.txt", earlier + block("Ravi", "40", "Yes", "Farmer", "BA", "a6", "No", "a8", "null", "Yes", "No", "a12", "a13"));
        assertReturnsToMain(a);
    }

    @Test
    public void teacherSubmitsTwiceAndBothAreKept() throws Exception {
        Activity a = Robolectric.buildActivity(ExtramarksTeacher.class).setup().get();
        type(a, R.id.edit_name, "Mina", R.id.edit_age, "35", R.id.edit_subject, "Maths", R.id.edit_standard, "8",
                R.id.edit_teachingMethod, "Lecture", R.id.edit_feedback, "Good");
        answer(a, R.id.rg2, 0);
        answer(a, R.id.rg7, 1);
        answer(a, R.id.rg10, 0);
        answer(a, R.id.rg12, 1);
        answer(a, R.id.rg13, 0);
        answer(a, R.id.rg14, 1);
        click(a, R.id.checkBox1, R.id.checkBox11, R.id.checkBox39, R.id.button1);
        // The block is built right after the first submit, while StartSurvey.Date still holds that
        // submit's stamp.
        String first = block("Mina", "35", "Yes", "Maths", "8", "Lecture", "No", "null", "Yes", "No", "Yes", "No",
                "Option 1,null,null,null,null,null,null,null,null,null,Option 11", "null,null,Choice 3,null,null,null", "Good");

        // Clicking checkBox11 again unticks it, so the second block has null in its place, and
        // finding both blocks in the file shows the log is appended.
        click(a, R.id.checkBox11, R.id.button1);
        assertLog("TeacherLog.txt", first + block("Mina", "35", "Yes", "Maths", "8", "Lecture", "No", "null", "Yes", "No", "Yes", "No",
                "Option 1,null,null,null,null,null,null,null,null,null,null", "null,null,Choice 3,null,null,null", "Good"));
    }

    @Test
    public void failedWriteIsNotReportedAsSavedAndKeepsTheForm() {
        String[] logs = {"StudentLog.txt", "ParentLog.txt", "TeacherLog.txt"};
        for (int i = 0; i < logs.length; i++) {
            // A directory at the log's path makes the write fail, and mkdirs returns false if it
            // already exists.
            assertTrue(log(logs[i]).mkdirs());
            Activity a = Robolectric.buildActivity(StoragePermissionTest.SURVEYS[i]).setup().get();
            click(a, R.id.button1);
            assertEquals(" Sorry, your survey could not be saved, please try again !!! ", ShadowToast.getTextOfLatestToast());
            // After the same four-second wait used on success, no intent may be started and the
            // activity must stay open.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
            assertNull(shadowOf(a).getNextStartedActivity());
            assertFalse(a.isFinishing());
        }
    }

    @Test
    public void leavingAndComingBackBeforeSubmitKeepsTheForm() {
        List<Class<? extends Activity>> surveys = Arrays.asList(ExtramarksStudents.class, ExtramarksParents.class);
        for (Class<? extends Activity> survey : surveys) {
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(survey).setup();
            type(controller.get(), R.id.edit_name, "Half done");
            // Runs the stop-and-restart lifecycle of leaving the app, which must not submit, close
            // the screen or clear the typed text.
            controller.pause().stop().restart().start().resume();
            assertNull(shadowOf(controller.get()).getNextStartedActivity());
            assertFalse(controller.get().isFinishing());
            assertEquals("Half done", ((EditText) controller.get().findViewById(R.id.edit_name)).getText().toString());
        }
    }

    /**
     * Takes alternating id and text pairs. An odd count throws ArrayIndexOutOfBoundsException, and
     * a wrong type throws ClassCastException.
     */
    static void type(Activity a, Object... idsAndTexts) {
        for (int i = 0; i < idsAndTexts.length; i += 2) {
            ((EditText) a.findViewById((Integer) idsAndTexts[i])).setText((String) idsAndTexts[i + 1]);
        }
    }

    /**
     * button is a child index in the group, so 0 clicks the first radio button.
     */
    static void answer(Activity a, int radioGroup, int button) {
        ((RadioGroup) a.findViewById(radioGroup)).getChildAt(button).performClick();
    }

    static void click(Activity a, int... ids) {
        for (int id : ids) {
            a.findViewById(id).performClick();
        }
    }

    /** One submission as the surveys write it, stamped with the last submit's time. */
    static String block(String... answers) {
        // The leading space opens the block, and each answer adds itself, "=", the stamp and CRLF:
        // answers A and B with stamp T give a space, A=T, CRLF, B=T, CRLF.
        StringBuilder expected = new StringBuilder(" ");
        for (String answer : answers) {
            expected.append(answer).append('=').append(StartSurvey.Date).append("\r\n");
        }
        return expected.toString();
    }

    /** Leaves an earlier, not yet uploaded survey in the log, as a previous submit does. */
    static String earlierSurvey(String name) throws Exception {
        // mkdirs must create the Chrome folder here, so this fails if the folder already exists.
        assertTrue(log(name).getParentFile().mkdirs());
        String earlier = " Earlier=01/02/2026 09:30:00\r\n";
        Files.write(log(name).toPath(), earlier.getBytes(StandardCharsets.UTF_8));
        return earlier;
    }

    static void assertLog(String name, String expected) throws Exception {
        assertEquals(expected, new String(Files.readAllBytes(log(name).toPath()), StandardCharsets.UTF_8));
    }

    static File log(String name) {
        // Every log lives in the Chrome folder under the external storage root.
        return new File(Environment.getExternalStorageDirectory(), "Chrome/" + name);
    }

    static void assertReturnsToMain(Activity a) {
        // Idling four seconds lets a delayed return run before the next started intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }
}
