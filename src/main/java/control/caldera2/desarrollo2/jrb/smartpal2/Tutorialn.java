package control.caldera2.desarrollo2.jrb.smartpal2;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;

/**
 * Help screen opened from Inicial's help image: a short text on the home screen's buttons.
 */
public class Tutorialn extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getSupportActionBar().hide();
        setContentView(R.layout.tutorialn);
    }
}
