/*
 * Shows a teacher survey form and, on each submit, turns the form into log lines appended to
 * TeacherLog.txt in a Chrome folder on external storage. It reads six text fields, the checked
 * option of seven radio groups and the labels of seventeen checkboxes. These become fifteen answer
 * entries, each written as value=timestamp. On Android M and above it asks for storage permissions
 * at start, and if write access is refused it offers a retry or closes the activity. After each
 * write it starts a media scan of the log file, and after a successful save it schedules a restart
 * call.
 */
package chrome.chromerti;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class ExtramarksTeacher extends AppCompatActivity {
    /**
     * Each group's checked button text is copied into the matching r field on submit.
     */
    RadioGroup rg2,rg7,rg8,rg10,rg12,rg13,rg14;
    private RadioButton radioButton;
    CheckBox cb1,cb2,cb3,cb4,cb5,cb6,cb7,cb8,cb9,cb10,cb11,cb19,cb29,cb39,cb49,cb59,cb69;
    Button btn_submit;
    EditText tname,tage,tsubject,tstandard,tteachingmethod,edit_feedback;
    String Tname, Tage, Tsubject, Tstandard, TteachingMethod, Edit_Feedback;
    /**
     * Set only when their group has a checked button and never reset, so a later submit with
     * nothing checked keeps the earlier text, or null if none was ever chosen.
     */
    String r2, r7, r8, r10, r12, r13, r14;
    /**
     * Cleared to null at the start of each submit and set to a checkbox's label only when that box
     * is checked.
     */
    String s1, s2, s3, s4, s5, s6, s7, s8, s9, s10, s11, s19, s29, s39, s49, s59, s69;
    /**
     * total joins the eleven s1 to s11 values and total9 joins the six s19 to s69 values, both
     * with commas.
     */
    String total, total9;
    File teacherLogFile;
    String logPath;
    /**
     * The order matters: the result handler expects write at index 0 and read at index 1, and
     * checkPermissionToExecute tests only index 0.
     */
    private String[] requiredPermissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };
    /**
     * Echoed back in onRequestPermissionsResult, which ignores results carrying any other code.
     */
    private int MULTIPLE_RUNTIME_PERMISSION = 700;
    /**
     * Filled with exactly fifteen entries per submit, read by index 0 to 14, then cleared.
     */
    ArrayList<String> answer = new ArrayList<>();
    String url;

    /**
     * Inflates the layout before anything else, because addListenerOnButtonClick looks its views
     * up in it. The permission request is only made where runtime permissions exist, and the
     * listener is wired whatever the user answers.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.extramarks_teacher);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkPermissionToExecute(requiredPermissions, MULTIPLE_RUNTIME_PERMISSION);
        }
        addListenerOnButtonClick();
    }


    /**
     * Requests both permissions together, but only when the first one (write) is not granted. If
     * write is already held, nothing is requested, even if read is missing.
     */
    private void checkPermissionToExecute(String[] perms, int requestCode) {
        boolean needsRequest = false;
        if (ContextCompat.checkSelfPermission(this, perms[0]) != PackageManager.PERMISSION_GRANTED) {
            needsRequest = true;
        }
        // The version check is repeated because the Retry button also calls this method, and
        // requestPermissions is only available from Android M.
        if (needsRequest && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(perms, requestCode);
        }
    }

    /**
     * Reacts only to this activity's request code, with both permissions present in the order
     * write, read.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == MULTIPLE_RUNTIME_PERMISSION
                && permissions.length > 1
                && permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                && permissions[1].equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            // Only the write result decides, so a denied read alone shows no dialog.
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                // The dialog cannot be cancelled, so the user must pick Retry or Exit App.
                new AlertDialog.Builder(this)
                        .setMessage("The app needs these permissions to work, Exit?")
                        .setTitle("Permission Denied")
                        .setCancelable(false)
                        .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                            @RequiresApi(api = Build.VERSION_CODES.M)
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Runs the same check again, which shows the system prompt again
                                // only while write is still missing.
                                checkPermissionToExecute(requiredPermissions, MULTIPLE_RUNTIME_PERMISSION);
                            }
                        })
                        .setNegativeButton("Exit App", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Closes this activity, leaving the survey unsaved.
                                ExtramarksTeacher.this.finish();
                            }
                        })
                        .show();
            }

        }
    }

    /**
     * Binds every view and installs the submit handler. It must run after setContentView, since
     * findViewById searches the current layout.
     */
    public void addListenerOnButtonClick() {
        btn_submit = (Button) findViewById(R.id.button1);
        /**EditText**/
        tname = (EditText) findViewById(R.id.edit_name);
        tage = (EditText) findViewById(R.id.edit_age);
        tsubject = (EditText) findViewById(R.id.edit_subject);
        tstandard = (EditText) findViewById(R.id.edit_standard);
        tteachingmethod = (EditText) findViewById(R.id.edit_teachingMethod);
        edit_feedback = (EditText) findViewById(R.id.edit_feedback);

        /**Radio Group**/

        rg2 = (RadioGroup) findViewById(R.id.rg2);
        rg7 = (RadioGroup) findViewById(R.id.rg7);
        rg8 = (RadioGroup) findViewById(R.id.rg8);
        rg10 = (RadioGroup) findViewById(R.id.rg10);
        rg12 = (RadioGroup) findViewById(R.id.rg12);
        rg13 = (RadioGroup) findViewById(R.id.rg13);
        rg14 = (RadioGroup) findViewById(R.id.rg14);

        /**CheckBox**/

        cb1 = (CheckBox) findViewById(R.id.checkBox1);
        cb2 = (CheckBox) findViewById(R.id.checkBox2);
        cb3 = (CheckBox) findViewById(R.id.checkBox3);
        cb4 = (CheckBox) findViewById(R.id.checkBox4);
        cb5 = (CheckBox) findViewById(R.id.checkBox5);
        cb6 = (CheckBox) findViewById(R.id.checkBox6);
        cb7 = (CheckBox) findViewById(R.id.checkBox7);
        cb8 = (CheckBox) findViewById(R.id.checkBox8);
        cb9 = (CheckBox) findViewById(R.id.checkBox9);
        cb10 = (CheckBox) findViewById(R.id.checkBox10);
        cb11 = (CheckBox) findViewById(R.id.checkBox11);
        cb19 = (CheckBox) findViewById(R.id.checkBox19);
        cb29 = (CheckBox) findViewById(R.id.checkBox29);
        cb39 = (CheckBox) findViewById(R.id.checkBox39);
        cb49 = (CheckBox) findViewById(R.id.checkBox49);
        cb59 = (CheckBox) findViewById(R.id.checkBox59);
        cb69 = (CheckBox) findViewById(R.id.checkBox69);


        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Text fields are read as they are, so an empty field gives an empty string rather
                // than null.
                Tname = tname.getText().toString();
                Tage = tage.getText().toString();
                Tsubject = tsubject.getText().toString();
                Tstandard = tstandard.getText().toString();
                TteachingMethod = tteachingmethod.getText().toString();
                Edit_Feedback = edit_feedback.getText().toString();


                // get selected radio button from radioGroup

                if (rg2.getCheckedRadioButtonId() != -1) {
                    // Reached only when the group has a checked button, since -1 means none. The
                    // id is then looked up in the activity to get that button's label. The shared
                    // radioButton field is reused as scratch for all seven groups.
                    int id = rg2.getCheckedRadioButtonId();
                    radioButton = (RadioButton) findViewById(id);
                    r2 = radioButton.getText().toString();

                }

                if (rg7.getCheckedRadioButtonId() != -1) {
                    int id = rg7.getCheckedRadioButtonId();
                    radioButton = (RadioButton) findViewById(id);
                    r7 = radioButton.getText().toString();

                }

                if (rg8.getCheckedRadioButtonId() != -1) {
                    int id = rg8.getCheckedRadioButtonId();
                    radioButton = (RadioButton) findViewById(id);
                    r8 = radioButton.getText().toString();

                }

                if (rg10.getCheckedRadioButtonId() != -1) {
                    int id = rg10.getCheckedRadioButtonId();
                    radioButton = (RadioButton) findViewById(id);
                    r10 = radioButton.getText().toString();

                }
                if (rg12.getCheckedRadioButtonId() != -1) {
                    int id = rg12.getCheckedRadioButtonId();
                    radioButton = (RadioButton) findViewById(id);
                    r12 = radioButton.getText().toString();

                }
                if (rg13.getCheckedRadioButtonId() != -1) {
                    int id = rg13.getCheckedRadioButtonId();
                    radioButton = (RadioButton) findViewById(id);
                    r13 = radioButton.getText().toString();

                }
                if (rg14.getCheckedRadioButtonId() != -1) {
                    int id = rg14.getCheckedRadioButtonId();
                    radioButton = (RadioButton) findViewById(id);
                    r14 = radioButton.getText().toString();

                }

                // Resetting here makes each submit reflect only the boxes checked now, not those
                // from an earlier submit.
                s1 = s2 = s3 = s4 = s5 = s6 = s7 = s8 = s9 = s10 = s11 = null;
                if (cb1.isChecked()) {
                    s1 = cb1.getText().toString();

                }
                if (cb2.isChecked()) {
                    s2 = cb2.getText().toString();

                }
                if (cb3.isChecked()) {
                    s3 = cb3.getText().toString();

                }
                if (cb4.isChecked()) {
                    s4 = cb4.getText().toString();

                }
                if (cb5.isChecked()) {
                    s5 = cb5.getText().toString();

                }
                if (cb6.isChecked()) {
                    s6 = cb6.getText().toString();

                }
                if (cb7.isChecked()) {
                    s7 = cb7.getText().toString();

                }
                if (cb8.isChecked()) {
                    s8 = cb8.getText().toString();

                }
                if (cb9.isChecked()) {
                    s9 = cb9.getText().toString();

                }
                if (cb10.isChecked()) {
                    s10 = cb10.getText().toString();

                }
                if (cb11.isChecked()) {
                    s11 = cb11.getText().toString();

                }
                // Each s field is reset above and set only when its box is checked, so an
                // unchecked box adds the text "null" here. Eleven slots always give ten commas.
                total = s1 + "," + s2 + "," + s3 + "," + s4 + "," + s5 + "," + s6 + "," + s7 + "," + s8 + "," + s9 + "," + s10 + "," + s11;

                // Same reset for the second checkbox set.
                s19 = s29 = s39 = s49 = s59 = s69 = null;
                if (cb19.isChecked()) {
                    s19 = cb19.getText().toString();

                }
                if (cb29.isChecked()) {
                    s29 = cb29.getText().toString();

                }
                if (cb39.isChecked()) {
                    s39 = cb39.getText().toString();

                }
                if (cb49.isChecked()) {
                    s49 = cb49.getText().toString();

                }
                if (cb59.isChecked()) {
                    s59 = cb59.getText().toString();

                }
                if (cb69.isChecked()) {
                    s69 = cb69.getText().toString();

                }
                // Same rule as total: six slots, five commas, and "null" for any box not
                // checked.
                total9 = s19 + "," + s29 + "," + s39 + "," + s49 + "," + s59 + "," + s69;

                // Fixed order by index: 0 name, 1 age, 2 r2, 3 subject, 4 standard, 5 teaching
                // method, 6 to 11 r7, r8, r10, r12, r13, r14, 12 total, 13 total9, 14 feedback.
                // The write loop depends on this exact count of fifteen.
                answer.add(Tname);
                answer.add(Tage);
                answer.add(r2);


                answer.add(Tsubject);
                answer.add(Tstandard);
                answer.add(TteachingMethod);
                answer.add(r7);
                answer.add(r8);
                answer.add(r10);
                answer.add(r12);
                answer.add(r13);
                answer.add(r14);
                answer.add(total); // 11
                answer.add(total9); // 6
                answer.add(Edit_Feedback);

                // The folder is created with any missing parents before the log path is built
                // inside it.
                String dir= Environment.getExternalStorageDirectory().getAbsolutePath() +"/Chrome";
                File homeDir = new File(dir);
                if (!homeDir.exists()) {
                    homeDir.mkdirs();
                }
                Calendar calendar = Calendar.getInstance();
                // Month/day/year with 24-hour time. Every line of one submission carries the same
                // stamp.
                SimpleDateFormat simpledateformat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
                // Stored in the static StartSurvey.Date, so the stamp is shared with code outside
                // this class.
                StartSurvey.Date = simpledateformat.format(calendar.getTime());
                System.out.println("Date" + StartSurvey.Date);
                System.out.println("Log String : " + answer);
                logPath = homeDir.getAbsolutePath() + File.separator + "TeacherLog.txt";

                BufferedWriter buffer = null;
                // Starts with one space, so the first line of each appended block begins with a
                // space.
                String logString = " ";
                // Builds one line per answer as value=timestamp followed by CRLF. For example, an
                // age of 42 gives "42=" plus the stamp. A group with nothing ever chosen gives
                // "null=" plus the stamp.
                for (int i = 0; i <= 14; i++) {
                    logString += answer.get(i) + "=" + StartSurvey.Date + "\r\n";
                }
                // Without this, the next submit would append after the old entries, and the 0 to
                // 14 loop would write the first submission again.
                answer.clear();

                try {
                    // FileWriter appends, so TeacherLog.txt keeps every submission until upload.
                    buffer = new BufferedWriter(new FileWriter(logPath, true));
                    buffer.write(logString);
                    Toast.makeText(getApplicationContext()," Thank you your survey has been saved please Connect to Internet for Upload it on Server !!! ",Toast.LENGTH_LONG).show();

                } catch (IOException e) {
                    // The return skips the delayed restart. The finally block still runs first, so
                    // the file is still closed and scanned.
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), " Sorry, your survey could not be saved, please try again !!! ", Toast.LENGTH_LONG).show();
                    return;
                } finally {
                    try {
                        // buffer stays null when the FileWriter constructor throws, so there is
                        // nothing to close.
                        if (buffer != null) {
                            buffer.close();
                        }
                        // The scan is started after the close, so it sees the finished file.
                        teacherLogFile = new File(homeDir, "TeacherLog.txt");
                        new SingleMediaScanner(ExtramarksTeacher.this, teacherLogFile);
                    } catch (IOException e) {
                    }
                }
                // The Handler is created on the UI thread, so the runnable runs there 4000 ms
                // after a successful save. It calls onRestart directly, and nothing in this code
                // clears the form views.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ExtramarksTeacher.this.onRestart();
                    }
                }, 4000);

            }
        });

    }

    /**
     * Scan file with MediaScannerConnection
     */
    public class SingleMediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {

        /**
         * Connects to the media scanner when constructed, scans the one file once connected, then
         * disconnects when the scan reports completion. The connection object and file are kept
         * for those two callbacks.
         */
        private MediaScannerConnection mMs;
        private File mFile;

        public SingleMediaScanner(Context context, File f) {
            mFile = f;
            mMs = new MediaScannerConnection(context, this);
            mMs.connect();

        }

        @Override
        public void onMediaScannerConnected() {
            // A null MIME type is passed, so no type is given to the scanner for this file.
            mMs.scanFile(mFile.getAbsolutePath(), null);
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {

            // Disconnecting after the single scan releases the connection opened in the
            // constructor.
            mMs.disconnect();

        }
    }

}
