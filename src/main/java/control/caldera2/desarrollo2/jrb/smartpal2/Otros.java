/*
 * Shows the otros layout with no title bar or action bar; cargarcontroles is empty, so the screen
 * binds no views and sets no listeners.
 */
package control.caldera2.desarrollo2.jrb.smartpal2;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;

public class Otros extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getSupportActionBar().hide();
        setContentView(R.layout.otros);
        cargarcontroles();
    }

    private void cargarcontroles() {

    }
}
