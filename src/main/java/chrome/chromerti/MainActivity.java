/*
 * Wires the main layout's three buttons to start the student, parent and teacher survey
 * activities. onCreate must call setContentView before openOnClick, because findViewById looks
 * each button up in that layout.
 */
package chrome.chromerti;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * Main screen: one button for each survey.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        openOnClick(R.id.button_students, ExtramarksStudents.class);
        openOnClick(R.id.button_parents, ExtramarksParents.class);
        openOnClick(R.id.button_teacher, ExtramarksTeacher.class);
    }

    /**
     * The survey class is final so the anonymous listener can capture it, and every click sends an
     * explicit Intent for that class.
     */
    private void openOnClick(int buttonId, final Class<?> survey) {
        findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, survey));
            }
        });
    }
}
