/*
 * Collects a parent survey from text fields and radio groups, appends each answer with one shared
 * timestamp to Chrome/ParentLog.txt on external storage, and then returns to MainActivity.
 * onCreate asks for storage permissions on API 23 and up. When write access is refused, the
 * permission callback offers a retry or exit. The submit listener reads the views, builds one line
 * per answer, writes them, and starts a media scan of the log through the inner scanner class. A
 * delayed task sets the submitted flag and calls onRestart, which navigates away only once that
 * flag is set.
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

public class ExtramarksParents extends AppCompatActivity {

    /**
     * Full path of the log file, rebuilt on every submit from the external storage root.
     */
    String logPath;
    /**
     * Handle to the same log file, created after writing so it can be passed to the media scanner.
     */
    File parentLogFile;

    /**
     * Answers in survey order; each submit adds exactly 13 entries and clears them once they are
     * turned into text, so the loop over indexes 0 to 12 always finds them.
     */
    ArrayList<String> answer = new ArrayList<>();
    EditText pname, page, poccupation, peducation, editq6, editq8, editq12, editq13;
    RadioGroup rg2, rg7, rg9, rg10, rg11;
    Button btn_submit;
    /**
     * Snapshots of the view values taken at submit time; an r field keeps its previous value (null
     * before the first pick) when its group has no selection.
     */
    String Pname, Page, Poccupation, Peducation,  r2, r7, r9, r10, r11, editans6, editans8, editans12, editans13, url;
    private RadioButton radioButton;
    /**
     * Set only by the delayed task after a submit; onRestart checks it so an ordinary return to
     * this screen does not leave it.
     */
    boolean submitted;

    private String[] requiredPermissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    /**
     * Request code that onRequestPermissionsResult matches to recognise this request.
     */
    private int MULTIPLE_RUNTIME_PERMISSION = 700;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.extramarks_parent);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            checkPermissionToExecute(requiredPermissions, MULTIPLE_RUNTIME_PERMISSION);
        addListenerOnButtonClick();
    }

    private void checkPermissionToExecute(String[] requiredPermissions, int requestCode) {
        // Only the write permission is checked; if it is missing, both permissions are requested
        // together.
        boolean requestForReadWritePermission = (ContextCompat.checkSelfPermission(this, requiredPermissions[0]) != PackageManager.PERMISSION_GRANTED);

        if (requestForReadWritePermission && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            requestPermissions(requiredPermissions, requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The dialog appears only when the result lists write then read in the requested order and
        // write was refused; a granted result or any other request code does nothing.
        if (requestCode == MULTIPLE_RUNTIME_PERMISSION && permissions.length > 1 && permissions[0].equals(
                Manifest.permission.WRITE_EXTERNAL_STORAGE) && permissions[1].equals(Manifest.permission.READ_EXTERNAL_STORAGE) && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            new AlertDialog.Builder(this).setMessage("The app needs these permissions to work, Exit?").setTitle("Permission Denied").setCancelable(false).setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                @Override
                @RequiresApi(api = Build.VERSION_CODES.M)
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Retry runs the same check again, which requests again only if write is still
                    // not granted, and this callback then fires with the new result.
                    checkPermissionToExecute(requiredPermissions, MULTIPLE_RUNTIME_PERMISSION);
                }
            }).setNegativeButton("Exit App", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finish();
                }
            }).show();
        }
    }

    /**
     * Binds the views and installs the submit handler; it must run after setContentView, or
     * findViewById finds none of these ids.
     */
    public void addListenerOnButtonClick() {
        btn_submit = (Button) findViewById(R.id.button1);

        pname = (EditText) findViewById(R.id.edit_name);
        page = (EditText) findViewById(R.id.edit_age);
        poccupation = (EditText) findViewById(R.id.edit_occupation);
        peducation = (EditText) findViewById(R.id.edit_education);
        editq6 = (EditText) findViewById(R.id.editq6);
        editq8 = (EditText) findViewById(R.id.editq8);
        editq12 = (EditText) findViewById(R.id.editq12);
        editq13 = (EditText) findViewById(R.id.edit_q13);

        rg2 = (RadioGroup) findViewById(R.id.rg2);
        rg7 = (RadioGroup) findViewById(R.id.rg7);
        rg9 = (RadioGroup) findViewById(R.id.rg9);
        rg10 = (RadioGroup) findViewById(R.id.rg10);
        rg11 = (RadioGroup) findViewById(R.id.rg11);

        btn_submit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Pname = pname.getText().toString();
                Page = page.getText().toString();
                Poccupation = poccupation.getText().toString();
                Peducation = peducation.getText().toString();
                editans6 = editq6.getText().toString();
                editans8 = editq8.getText().toString();
                editans12 = editq12.getText().toString();
                editans13 = editq13.getText().toString();

                // An id of -1 means nothing is checked in the group; otherwise the checked button
                // is looked up in the activity to read its label text.
                if (rg2.getCheckedRadioButtonId() != -1) {
                    int id = rg2.getCheckedRadioButtonId();
                    radioButton = (RadioButton) findViewById(id);
                    r2 = radioButton.getText().toString();

                }
                if (rg7.getCheckedRadioButtonId() != -1) {
                    int id = rg7.getCheckedRadioButtonId();
                    radioButton = (RadioButton) findViewById(id);
                    r7 = radioButton.getText().toString();

                }

                if (rg9.getCheckedRadioButtonId() != -1) {
                    int id = rg9.getCheckedRadioButtonId();
                    radioButton = (RadioButton) findViewById(id);
                    r9 = radioButton.getText().toString();
                }


                if (rg10.getCheckedRadioButtonId() != -1) {
                    int id = rg10.getCheckedRadioButtonId();
                    radioButton = (RadioButton) findViewById(id);
                    r10 = radioButton.getText().toString();

                }
                if (rg11.getCheckedRadioButtonId() != -1) {
                    int id = rg11.getCheckedRadioButtonId();
                    radioButton = (RadioButton) findViewById(id);
                    r11 = radioButton.getText().toString();
                }

                // This order is the order of lines in the log: name, age, q2, occupation,
                // education, then q6 to q13; a null entry is written as the text null.
                answer.add(Pname);
                answer.add(Page);
                answer.add(r2);
                answer.add(Poccupation);
                answer.add(Peducation);
                answer.add(editans6);
                answer.add(r7);
                answer.add(editans8);
                answer.add(r9);
                answer.add(r10);
                answer.add(r11);
                answer.add(editans12);
                answer.add(editans13);


                // Create the log directory on external storage if it is missing
                File homeDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Chrome");
                // mkdirs also creates missing parents; its result is not checked, so a failure
                // shows up later as an IOException from the writer.
                if(!homeDir.exists()) {
                    homeDir.mkdirs();
                }
                Calendar calendar = Calendar.getInstance();
                SimpleDateFormat simpledateformat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
                // One timestamp is taken per submit and stored in StartSurvey.Date, so every line
                // of this submit carries the same value.
                StartSurvey.Date = simpledateformat.format(calendar.getTime());
                System.out.println("Date" + StartSurvey.Date);
                System.out.println("Log String : " + answer);
                logPath= homeDir.getAbsolutePath() + File.separator+"ParentLog" + ".txt";
                BufferedWriter writer = null;
                String data=" ";
                for (int i = 0; i <= 12; i++) {
                    data = data + answer.get(i) +"="+ StartSurvey.Date +"\r\n";
                }
                // Cleared before writing, so a later submit starts from an empty list even if this
                // write fails.
                answer.clear();
                try {
                    // Append mode keeps earlier submissions in the same file instead of replacing
                    // them.
                    writer = new BufferedWriter(new FileWriter(logPath, true));
                    writer.write(data);
                    Toast.makeText(getApplicationContext(), " Thank you your survey has been saved please Connect to Internet for Upload it on Server !!! ", Toast.LENGTH_LONG).show();

                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), " Sorry, your survey could not be saved, please try again !!! ", Toast.LENGTH_LONG).show();
                    // Returning here skips the delayed navigation, so the user stays on the form;
                    // the finally block still runs first.
                    return;
                } finally {
                    try {
                        // Closing flushes the buffered text to disk, so the scan started next sees
                        // the written content.
                        if (writer != null)
                            writer.close();
                        parentLogFile = new File(homeDir,"ParentLog" + ".txt");
                        // The scanner connects on construction and scans the file once connected,
                        // making the log visible through the media store.
                        new SingleMediaScanner(ExtramarksParents.this, parentLogFile);
                    } catch (IOException e) {
                    }
                }

                // Return to the main screen after a short delay
                Handler handler = new Handler();
                // After 4000 ms the task marks the activity submitted and runs onRestart, which
                // then leaves this screen.
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        submitted = true;
                        onRestart();
                    }
                }, 4000);
            }
        });
    }
    /**
     * Connects to the media scanner, scans one file when the connection is ready, and disconnects
     * when that scan completes; each instance handles a single file.
     */
    public class SingleMediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {

        private MediaScannerConnection mMs;
        private File mFile;

        public SingleMediaScanner(Context context, File f) {
            mFile = f;
            mMs = new MediaScannerConnection(context, this);
            mMs.connect();
        }

        /**
         * Called once the connection opened in the constructor is up; a null MIME type lets the
         * scanner infer it from the file extension.
         */
        @Override
        public void onMediaScannerConnected() {
            mMs.scanFile(mFile.getAbsolutePath(), null);

        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
            // Disconnecting after the single scan releases the connection opened in the
            // constructor.
            mMs.disconnect();
        }

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Without a submit this is an ordinary lifecycle restart and the form stays open; after
        // one, MainActivity is started and this activity finishes, so back does not return to the
        // filled form.
        if (!submitted) return;
        Intent i = new Intent(ExtramarksParents.this, MainActivity.class);
        startActivity(i);
        finish();
    }
}
