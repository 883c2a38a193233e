/*
 * Shows the gasoil layout with the title and action bar hidden. cargarcontroles binds nothing, so
 * the screen does only what its layout does.
 */
package control.caldera2.desarrollo2.jrb.smartpal2;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;

public class Gasoil extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getSupportActionBar().hide();
        setContentView(R.layout.gasoil);
        cargarcontroles();


    }

    private void cargarcontroles() {
    }
}
