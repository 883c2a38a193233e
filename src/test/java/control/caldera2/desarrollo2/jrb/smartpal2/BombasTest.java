/*
 * Robolectric tests of the Bombas screen against a local test server. Each test opens the activity
 * with a configuration, a user and an industrial flag, waits for the list to load, reads or taps
 * rows, and then checks the pump records the server holds.
 */
package control.caldera2.desarrollo2.jrb.smartpal2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class BombasTest extends ConServidor {

    private Bombas abrir(boolean industrial) throws Exception {
        Intent i = new Intent(contexto, Bombas.class).putExtra("ID_CONFIGURACION", 1).putExtra("ID_USUARIO", 1)
                .putExtra("INDUSTRIAL", industrial);
        final Bombas a = Robolectric.buildActivity(Bombas.class, i).setup().get();
        // The enabled save button is taken as the sign that the pump list has arrived.
        esperar(() -> a.findViewById(R.id.bguardar).isEnabled());
        return a;
    }

    private View fila(Bombas a, int i) {
        ListView l = (ListView) a.findViewById(R.id.lblista);
        // Passing null builds a fresh row on each call, so the test does not depend on which rows
        // the ListView has laid out.
        return l.getAdapter().getView(i, null, l);
    }

    private List<String> nombres(Bombas a) {
        List<String> r = new ArrayList<String>();
        for (int i = 0; i < a.lista.size(); i++) r.add(((TextView) fila(a, i).findViewById(R.id.tvbomba)).getText().toString());
        return r;
    }

    @Test
    public void marcaLasBombasDelUsuarioYLasGuarda() throws Exception {
        final Bombas a = abrir(false);
        // B3 is absent from the list, so index 2 below is B4.
        assertEquals("[B1, B2, B4, B5, B6, B7, B8]", nombres(a).toString());
        // B1 starts as the user's pump, so this tap unmarks it and the save frees it with an empty
        // tipo.
        fila(a, 0).findViewById(R.id.cbmarcado).performClick();
        View b4 = fila(a, 2);
        b4.findViewById(R.id.cbmarcado).performClick();
        b4.findViewById(R.id.rbca).performClick();
        a.findViewById(R.id.bguardar).performClick();
        esperar(() -> a.isFinishing());

        JSONObject b1 = servidor.bombas.getJSONObject(0), b2 = servidor.bombas.getJSONObject(1), bomba4 = servidor.bombas.getJSONObject(3);
        assertEquals(0, b1.getInt("id_usuarios"));
        assertEquals("", b1.getString("tipo"));
        assertEquals(1, b2.getInt("id_usuarios"));
        assertEquals(1, bomba4.getInt("id_usuarios"));
        assertEquals("CA", bomba4.getString("tipo"));
        // The untouched B5 keeps no user.
        assertEquals(0, servidor.bombas.getJSONObject(4).getInt("id_usuarios"));
    }

    @Test
    public void unaInstalacionIndustrialDejaFueraB8() throws Exception {
        Bombas a = abrir(true);
        assertEquals("[B1, B2, B4, B5, B6, B7]", nombres(a).toString());
        // Leaving B8 out does not close the screen.
        assertFalse(a.isFinishing());
    }
}
