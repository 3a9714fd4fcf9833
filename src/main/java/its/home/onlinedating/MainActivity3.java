/*
 * Shows the activity_main3 layout; a tap on go_with_next records "true" under status_rules, then
 * passes the application context and this activity to Internet.check.
 */
package its.home.onlinedating;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

public class MainActivity3 extends AppCompatActivity {

    private PreferenceManager preferenceManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main3);

        // Built before the listener is set, so any click already finds it assigned.
        preferenceManager = new PreferenceManager(this);

        MainActivity3.this.findViewById(R.id.go_with_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                preferenceManager.setString("status_rules", "true");
                new Internet().check(MainActivity3.this.getApplicationContext(), MainActivity3.this);
            }
        });

    }
}
