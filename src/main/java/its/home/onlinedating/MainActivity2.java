/*
 * Activity that only inflates the activity_main2 layout when created; it holds no state and
 * handles no input.
 */
package its.home.onlinedating;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class MainActivity2 extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);


    }
}
