/*
 * Builds Gasoil and Otros with no intent extras and checks that the first text of each screen, as
 * titulo reads it, is that screen's own title string.
 */
package control.caldera2.desarrollo2.jrb.smartpal2;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PantallasTest {

    private String titulo(Activity a) {
        // This expects a TextView as the first child of the layout's root, under the content
        // frame; any other first view would fail the cast.
        ViewGroup contenido = (ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
        return ((TextView) contenido.getChildAt(0)).getText().toString();
    }

    @Test
    public void gasoilYOtrosMuestranSuPantalla() {
        Gasoil g = Robolectric.buildActivity(Gasoil.class).setup().get();
        assertEquals(g.getString(R.string.gasoil), titulo(g));
        Otros o = Robolectric.buildActivity(Otros.class).setup().get();
        assertEquals(o.getString(R.string.otros), titulo(o));
    }
}
