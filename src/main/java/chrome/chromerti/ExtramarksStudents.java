/*
 * Runs a student survey screen: on Android 6.0 and later it first asks for external storage
 * access, then waits for the submit button. Each submit reads the text fields, the checked radio
 * buttons and two checkbox groups, and puts them in a fixed order into a 16-entry list. It writes
 * each entry to StudentLog.txt in the Chrome folder, with the submit time after it. It then asks
 * the media scanner to index that file, and four seconds later opens MainActivity and closes
 * itself. The list, the answer strings and the static StartSurvey.Date are the state shared
 * between these steps.
 */
package chrome.chromerti;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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

public class ExtramarksStudents extends AppCompatActivity {

    /**
     * All view fields stay null until addListenerOnButtonClick binds them, so they can only be
     * used after it has run from onCreate.
     */
    EditText sname,sage,sclass,sscore,editq6,editq8,editq14,editq15,edit_q16;
    Button btn_submit;
    /**
     * A single field is reused for every radio group lookup, so after a submit it holds the last
     * checked button that was found.
     */
    private RadioButton radioButton;
    CheckBox cb1,cb2,cb3,cb4,cb5,cb6,cb7,cb8,cb9,cb10,cb11,cb12,cb22,cb33,cb44,cb55,cb66,cb77,cb88,cb99,cb111;
    RadioGroup rg7,rg9,rg1,rg11,rg13;
    File studentLogFile;
    String logPath;
    String url;
    /**
     * Stays false until the delayed task after a submit sets it; onRestart reads it to choose
     * between leaving the screen and keeping the form.
     */
    boolean submitted;
    /**
     * These hold the values of the latest submit. The s fields are cleared on every click, while
     * the r fields are only overwritten when their group has a selection, so on a first submit
     * with no choice they are null.
     */
    String Sname,Sage,Sclass,Sscore,editans6,editans8,editans14,editans15,editans16,r1,r7,r9,r11,r13,s1,s2,s3,s4,s5,s6,s7,s8,s9,s10,s11,s12,s111,s44,s55,s66,s77,s88,s22,s33,s99,total,total12;
    /**
     * Filled with exactly 16 entries on each click, read back by index 0 to 15 when the log text
     * is built, then cleared, so every submit starts again at index 0.
     */
    ArrayList<String> answer = new ArrayList<String>();
    /**
     * The order matters: onRequestPermissionsResult expects write at index 0 and read at index 1,
     * and checkPermissionToExecute looks only at index 0.
     */
    private String[] requiredPermissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    /**
     * Passed with the request and compared in onRequestPermissionsResult, so the callback only
     * acts on this request.
     */
    private int MULTIPLE_RUNTIME_PERMISSION = 700;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.extramarks_students);
        // Runtime permission requests exist only from API 23; on older versions storage access is
        // given at install.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            checkPermissionToExecute(requiredPermissions, MULTIPLE_RUNTIME_PERMISSION);
        }
        // The submit handler is set up at once, without waiting for the permission answer; a
        // refusal is handled later through the dialog.
        addListenerOnButtonClick();
    }

    private void checkPermissionToExecute(String[] requestedPermissions, int requestCode) {

        // Only the first permission is tested, so when write access is already granted no request
        // is made at all.
        boolean shouldShowRequest = ContextCompat.checkSelfPermission(this, requestedPermissions[0]) != PackageManager.PERMISSION_GRANTED;

        if (shouldShowRequest) {
            // The retry button also calls this method, and requestPermissions on Activity exists
            // only from API 23, so the version is checked here as well.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                requestPermissions(requestedPermissions, requestCode);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);


        if (requestCode == MULTIPLE_RUNTIME_PERMISSION) {
            // Acts only when the result comes back with both permissions in the same order as
            // requiredPermissions.
            if (permissions.length > 1 && (permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) && (permissions[1].equals(Manifest.permission.READ_EXTERNAL_STORAGE))) {
                // Only the write result decides whether the dialog appears; the read result is not
                // looked at.
                if(grantResults[0] != PackageManager.PERMISSION_GRANTED)
                {

                    // The dialog cannot be cancelled, so the user has to pick Retry, which asks
                    // again, or Exit App, which closes this activity.
                    new AlertDialog.Builder(this).setMessage("The app needs these permissions to work, Exit?")
                            .setTitle("Permission Denied")
                            .setCancelable(false)
                            .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                                @RequiresApi(api = Build.VERSION_CODES.M)
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    dialog.dismiss();
                                    checkPermissionToExecute(requiredPermissions, MULTIPLE_RUNTIME_PERMISSION);

                                }
                            })
                            .setNegativeButton("Exit App", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    dialog.dismiss();
                                    finish();
                                }
                            }).show();
                }
            }
        }
    }

    /**
     * Must run after setContentView, because findViewById searches the layout set there; an id
     * missing from that layout leaves its field null.
     */
    public void addListenerOnButtonClick() {
        btn_submit =(Button)findViewById(R.id.button1);
        sname = (EditText)findViewById(R.id.edit_name);
        sage = (EditText)findViewById(R.id.edit_age);
        sclass = (EditText)findViewById(R.id.edit_class);
        sscore = (EditText)findViewById(R.id.edit_score);
        editq6 = (EditText)findViewById(R.id.editq6);
        editq8 = (EditText)findViewById(R.id.edit_ans8);
        editq14 = (EditText)findViewById(R.id.edit_q14);
        editq15 = (EditText)findViewById(R.id.editq15);
        edit_q16 = (EditText) findViewById(R.id.edit_q16);

        rg1 = (RadioGroup) findViewById(R.id.rg1);
        rg7 = (RadioGroup) findViewById(R.id.rg7);
        rg9 = (RadioGroup) findViewById(R.id.rg9);
        rg11 = (RadioGroup) findViewById(R.id.rg11);
        rg13 = (RadioGroup) findViewById(R.id.rg13);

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
        cb12 = (CheckBox) findViewById(R.id.checkBox12);
        cb111 = (CheckBox) findViewById(R.id.checkBox111);
        cb22 = (CheckBox) findViewById(R.id.checkBox22);

        cb33 = (CheckBox) findViewById(R.id.checkBox33);
        cb44 = (CheckBox) findViewById(R.id.checkBox44);
        cb55 = (CheckBox) findViewById(R.id.checkBox55);
        cb66 = (CheckBox) findViewById(R.id.checkBox66);
        cb77 = (CheckBox) findViewById(R.id.checkBox77);
        cb88 = (CheckBox) findViewById(R.id.checkBox88);
        cb99 = (CheckBox) findViewById(R.id.checkBox99);

        btn_submit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // A blank field gives an empty string here, not null.
                Sname=sname.getText().toString();

                Sage=(sage.getText().toString());

                Sclass=(sclass.getText().toString());

                Sscore= (sscore.getText().toString());

                editans6 = editq6.getText().toString();
                editans8 = editq8.getText().toString();
                editans14 = editq14.getText().toString();

                editans15 = editq15.getText().toString();
                editans16 = edit_q16.getText().toString();

                // -1 means no button in the group is checked, so the lookup is skipped.
                if(rg1.getCheckedRadioButtonId()!=-1)
                {
                    int id= rg1.getCheckedRadioButtonId();
                    // The checked id is looked up from the activity's whole layout to get the
                    // button, and its label is stored as the answer.
                    radioButton =(RadioButton) findViewById(id);
                    r1 =radioButton.getText().toString();
                }
                if(rg7.getCheckedRadioButtonId()!=-1)
                {
                    int id= rg7.getCheckedRadioButtonId();
                    radioButton =(RadioButton) findViewById(id);
                    r7 =radioButton.getText().toString();
                }
                if(rg9.getCheckedRadioButtonId()!=-1)
                {
                    int id= rg9.getCheckedRadioButtonId();
                    radioButton =(RadioButton) findViewById(id);
                    r9 =radioButton.getText().toString();
                }
                s1 = s2 = s3 = s4 = s5 = s6 = s7 = s8 = s9 = s10 = s11 = s12 = null;
                if(cb1.isChecked())
                {
                    s1 = cb1.getText().toString();
                }
                if(cb2.isChecked())
                {
                    s2 = cb2.getText().toString();
                }
                if(cb3.isChecked())
                {
                    s3 = cb3.getText().toString();
                }
                if(cb4.isChecked())
                {
                    s4 = cb4.getText().toString();
                }
                if(cb5.isChecked())
                {
                    s5 = cb5.getText().toString();
                }
                if(cb6.isChecked())
                {
                    s6 = cb6.getText().toString();
                }
                if(cb7.isChecked())
                {
                    s7 = cb7.getText().toString();
                }
                if(cb8.isChecked())
                {
                    s8 = cb8.getText().toString();
                }
                if(cb9.isChecked())
                {
                    s9 = cb9.getText().toString();
                }
                if(cb10.isChecked())
                {
                    s10 = cb10.getText().toString();
                }
                if(cb11.isChecked())
                {
                    s11 = cb11.getText().toString();
                }
                if(cb12.isChecked())
                {
                    s12 = cb12.getText().toString();
                }
                // Joins the 12 boxes in a fixed order with 11 commas. For example, with only boxes
                // 2 and 5 checked the result is "null,<text of 2>,null,null,<text of
                // 5>,null,null,null,null,null,null,null".
                total=s1+","+s2+","+s3+","+s4+","+s5+","+s6+","+s7+","+s8+","+s9+","+s10+","+s11+","+s12;

                if (rg11.getCheckedRadioButtonId() != -1) {
                    int id = rg11.getCheckedRadioButtonId();
                    radioButton = (RadioButton) findViewById(id);
                    r11 = radioButton.getText().toString();
                }

                s111 = s22 = s33 = s44 = s55 = s66 = s77 = s88 = s99 = null;
                if (cb111.isChecked()) {
                    s111 = cb111.getText().toString();
                }

                if (cb22.isChecked()) {
                    s22 = cb22.getText().toString();
                }
                if (cb33.isChecked()) {
                    s33 = cb33.getText().toString();
                }
                if (cb44.isChecked()) {
                    s44 = cb44.getText().toString();
                }
                if (cb55.isChecked()) {
                    s55 = cb55.getText().toString();
                }
                if (cb66.isChecked()) {
                    s66 = cb66.getText().toString();
                }
                if (cb77.isChecked()) {
                    s77 = cb77.getText().toString();
                }
                if (cb88.isChecked()) {
                    s88 = cb88.getText().toString();
                }
                if (cb99.isChecked()) {
                    s99 = cb99.getText().toString();
                }


                // Each s field is reset before its group is read, so an unchecked box joins as the
                // text null; an unanswered r field keeps its earlier value.
                total12 = s111 + "," + s22 + "," + s33 + "," + s44 + "," + s55 + "," + s66 + "," + s77 + "," + s88 + "," + s99;

                if (rg13.getCheckedRadioButtonId() != -1) {
                    int id = rg13.getCheckedRadioButtonId();
                    radioButton = (RadioButton) findViewById(id);
                    r13 = radioButton.getText().toString();
                }





                // The order here sets the line order in the log. The loop below reads indices 0 to
                // 15, so it needs exactly these 16 adds: a 17th entry would never be written, and
                // fewer would throw IndexOutOfBoundsException.
                answer.add(Sname);
                answer.add(Sage);
                answer.add(r1);
                answer.add(Sclass);
                answer.add(Sscore);
                answer.add(editans6);
                answer.add(r7);
                answer.add(editans8);
                answer.add(r9);
                answer.add(total);
                answer.add(r11);
                answer.add(total12);
                answer.add(r13);
                answer.add(editans14);
                answer.add(editans15);
                answer.add(editans16);



                // The folder sits at the root of external storage. The result of mkdirs is not
                // checked, so a folder that cannot be made only shows up later as an IOException
                // when the writer opens.
                File homeDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Chrome");
                if (!homeDir.exists()) {
                    homeDir.mkdirs();
                }

                Calendar calendar = Calendar.getInstance();
                SimpleDateFormat simpledateformat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
                // The time is stored in the static StartSurvey.Date field so that other code can
                // read it. The format is two-digit month, day, four-digit year, then 24-hour time.
                StartSurvey.Date = simpledateformat.format(calendar.getTime());
                System.out.println("Date" + StartSurvey.Date);
                // Starts with one space, so the first line of each submission in the log begins
                // with a space.
                String logString = " ";
                System.out.println("Log String : " + answer);

                logPath = homeDir.getAbsolutePath() + File.separator + "StudentLog.txt";
                // One line per answer, each stamped with the submission time
                for (int i = 0; i <= 15; i++) {
                    // Each line reads answer=time followed by CRLF, giving 16 lines per submit; a
                    // null answer is written as the text null.
                    logString = logString + answer.get(i) + "=" + StartSurvey.Date + "\r\n";
                }
                // Emptied right after use so the next click fills indices 0 to 15 again and does
                // not add to old entries.
                answer.clear();

                BufferedWriter writer = null;


                try {
                    // FileWriter appends, so StudentLog.txt keeps every submission until upload.
                    writer = new BufferedWriter(new FileWriter(logPath, true));

                    writer.write(logString);
                    Toast.makeText(getApplicationContext()," Thank you your survey has been saved please Connect to Internet for Upload it on Server !!! ",Toast.LENGTH_LONG).show();

                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), " Sorry, your survey could not be saved, please try again !!! ", Toast.LENGTH_LONG).show();
                    // The finally block still runs before this return, closing the writer and
                    // starting the scan. The return then skips the delayed move to MainActivity,
                    // so the form stays open.
                    return;
                } finally {
                    try {

                        if (writer != null) writer.close();
                        studentLogFile = new File(homeDir, "StudentLog.txt");
                        // Runs in finally, so the scan starts after a failed write too. The
                        // constructor connects at once, and the object is kept alive by its own
                        // connection callbacks, not by a field here.
                        new SingleMediaScanner(ExtramarksStudents.this, studentLogFile);

                    } catch (IOException e) {
                    }

                }
                // The Handler is tied to the main thread's looper, so the task runs on the UI
                // thread 4000 ms after the submit.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        // Set before the call so that the check in onRestart passes and the screen
                        // leaves.
                        submitted = true;
                        // Calls the same method the system uses on restart, which now opens
                        // MainActivity because submitted is true.
                        onRestart();
                    }
                }, 4000);

            }

        });

    }

    /**
     * Once the delayed call after a submit comes here, it opens MainActivity and closes this
     * screen; coming back from being stopped before that keeps the form as it was.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (!submitted) return;

        Intent i = new Intent(ExtramarksStudents.this, MainActivity.class);
        startActivity(i);
        // finish removes this activity from the back stack, so pressing Back in MainActivity does
        // not come back to the filled form.
        finish();}

    /**
     * Asks the media scanner to index a single file so it becomes visible to other apps.
     */
    public class SingleMediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {

        private MediaScannerConnection mMs;
        private File mFile;

        /**
         * Connecting starts the async binding; the actual scan waits for onMediaScannerConnected.
         */
        public SingleMediaScanner(Context context, File f) {
            mFile = f;
            mMs = new MediaScannerConnection(context, this);
            mMs.connect();
        }

        @Override
        public void onMediaScannerConnected() {
            // A null MIME type lets the scanner work out the type from the file extension.
            mMs.scanFile(mFile.getAbsolutePath(), null);
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
            // Disconnects once the one file has been scanned, so the service connection is not
            // held after its only job.
            mMs.disconnect();
        }

    }

}
