// The app's start here: Robolectric stands in for the Android device. It starts the server's
// stand-in on the app's default address (127.0.0.1:8080), opens the launcher Principal as a user
// would, and prints what its first screen shows. Run it with the README's start command.
package servidor;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import control.caldera2.desarrollo2.jrb.smartpal2.Principal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Arranque {

    @Test
    public void arrancar() throws Exception {
        ServidorSmartpal servidor = new ServidorSmartpal(8080);
        try {
            Principal p = Robolectric.buildActivity(Principal.class).setup().get();
            System.out.println("Servidor de SmartPal2 en http://127.0.0.1:" + servidor.puerto() + "/");
            System.out.println("Pantalla " + p.getClass().getSimpleName() + ":");
            mostrar(p.getWindow().getDecorView().findViewById(android.R.id.content));
        } finally {
            servidor.parar();
        }
    }

    private void mostrar(View v) {
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
            TextView t = (TextView) v;
            String hint = t.getHint() == null ? "" : " (" + t.getHint() + ")";
            System.out.println("  " + v.getClass().getSimpleName() + ": " + t.getText() + hint);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) mostrar(((ViewGroup) v).getChildAt(i));
        } else if (v.getVisibility() == View.VISIBLE) {
            System.out.println("  " + v.getClass().getSimpleName());
        }
    }
}
