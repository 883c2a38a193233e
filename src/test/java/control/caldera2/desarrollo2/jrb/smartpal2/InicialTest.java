/*
 * Drives the Inicial screen. abrir builds it from the extras it reads: user id, wanted and
 * estimated consumption, and the two totals. Each test then acts on its views and checks the text
 * and colours of its fields, the "usuario" preferences, toasts, the activity it starts, or the
 * users table on ConServidor's servidor.
 */
package control.caldera2.desarrollo2.jrb.smartpal2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class InicialTest extends ConServidor {

    private Inicial abrir(int usuario, String deseado, String estimado) {
        Intent i = new Intent(contexto, Inicial.class).putExtra("ID_USUARI", usuario)
                .putExtra("CONSUMODE", deseado).putExtra("CONDUMOES", estimado)
                .putExtra("TOTAL_AG", "300").putExtra("TOTAL_CA", "1000");
        // setup() runs create, start, resume and makes the screen visible, so the fields are
        // filled and the listeners set before a test touches them.
        return Robolectric.buildActivity(Inicial.class, i).setup().get();
    }

    private EditText texto(Inicial a, int id) {
        return (EditText) a.findViewById(id);
    }

    @Test
    public void muestraElConsumoDeseadoYElEstimadoEnVerdeOEnRojo() {
        Inicial a = abrir(1, "120", "95");
        assertEquals("120", texto(a, R.id.tegasto).getText().toString());
        assertEquals("95", texto(a, R.id.etactual).getText().toString());
        assertEquals(Color.rgb(100, 255, 51), texto(a, R.id.etactual).getCurrentTextColor());

        assertEquals(Color.rgb(255, 73, 51), texto(abrir(2, "80", "110"), R.id.etactual).getCurrentTextColor());
        // Empty extras are expected to show 0 as the wanted value and the estimate in red.
        Inicial vacio = abrir(2, "", "");
        assertEquals("0", texto(vacio, R.id.tegasto).getText().toString());
        assertEquals(Color.rgb(255, 73, 51), texto(vacio, R.id.etactual).getCurrentTextColor());
    }

    @Test
    public void alSalirGuardaElConsumoDeseadoCambiado() throws Exception {
        final Inicial a = abrir(1, "120", "95");
        texto(a, R.id.tegasto).setText("150");
        // The first back press must neither finish the screen nor change the stored value, which
        // stays at 120.
        a.onBackPressed();
        assertFalse(a.isFinishing());
        assertEquals(120, servidor.usuarios.getJSONObject(0).getInt("consumDesitjat"));

        // Only the second back press finishes the screen. The edited 150 is then checked on the
        // server through esperar, and user id 1 is expected in the preferences.
        a.onBackPressed();
        assertTrue(a.isFinishing());
        esperar(() -> servidor.usuarios.getJSONObject(0).getInt("consumDesitjat") == 150);
        assertEquals(1, contexto.getSharedPreferences("usuario", Context.MODE_PRIVATE).getInt("id", 0));
    }

    @Test
    public void onceToquesBorranLaContrasenaGuardada() {
        SharedPreferences prefs = contexto.getSharedPreferences("usuario", Context.MODE_PRIVATE);
        // commit() writes at once, so the password is in place before Inicial is created.
        prefs.edit().putString("password", "1234").commit();
        Inicial a = abrir(1, "120", "95");
        // Ten taps must leave the password alone and show no toast. The eleventh tap sets it to an
        // empty string and shows STOP.
        for (int i = 0; i < 10; i++) a.findViewById(R.id.tvconsumo).performClick();
        assertEquals("1234", prefs.getString("password", null));
        assertNull(ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.tvconsumo).performClick();
        assertEquals("", prefs.getString("password", null));
        assertEquals("STOP", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void laImagenDeAyudaAbreElTutorial() {
        Inicial a = abrir(1, "120", "95");
        a.findViewById(R.id.imayuda).performClick();
        // getNextStartedActivity pops the intent that Inicial started, and Tutorialn is built from
        // that same intent.
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(Tutorialn.class.getName(), i.getComponent().getClassName());
        Tutorialn t = Robolectric.buildActivity(Tutorialn.class, i).setup().get();
        // This goes two levels down, to the layout's root under the content frame; its first child
        // is expected to be the tutorial TextView.
        ViewGroup contenido = (ViewGroup) ((ViewGroup) t.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(t.getString(R.string.tutorial), ((TextView) contenido.getChildAt(0)).getText().toString());
    }
}
