/*
 * Tests the user editor Usuarios against the server's tables. abrir passes a user id, 0 for a new
 * user, and installation 1. escribir fills in the name and password, and the tests click save or
 * delete. They then check servidor.usuarios, the hourly slots in agua and cale, and the pumps.
 * usuario finds a user row by name and returns null when there is none, and franjas counts one
 * user's slots across both slot tables.
 */
package control.caldera2.desarrollo2.jrb.smartpal2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class UsuariosTest extends ConServidor {

    private Usuarios abrir(int usuario) throws Exception {
        Intent i = new Intent(contexto, Usuarios.class).putExtra("IDUSUARI", usuario).putExtra("IDCONFIGURACION", 1);
        Usuarios a = Robolectric.buildActivity(Usuarios.class, i).setup().get();
        // Only an existing user is loaded on opening, so only then does the test wait for the
        // latest dialog to close.
        if (usuario > 0) esperar(() -> !ShadowDialog.getLatestDialog().isShowing());
        return a;
    }

    private void escribir(Usuarios a, String nombre, String password) {
        ((EditText) a.findViewById(R.id.etnombre)).setText(nombre);
        ((EditText) a.findViewById(R.id.etpassword)).setText(password);
    }

    private JSONObject usuario(String nombre) throws Exception {
        for (int i = 0; i < servidor.usuarios.length(); i++) {
            if (servidor.usuarios.getJSONObject(i).getString("nombre").equals(nombre)) return servidor.usuarios.getJSONObject(i);
        }
        return null;
    }

    /**
     * A full week gives 2 * 7 * 24 = 336: 168 hourly slots in agua and 168 in cale.
     */
    private int franjas(int usuario) throws Exception {
        int n = 0;
        for (int i = 0; i < servidor.agua.length(); i++) if (servidor.agua.getJSONObject(i).getInt("usr") == usuario) n++;
        for (int i = 0; i < servidor.cale.length(); i++) if (servidor.cale.getJSONObject(i).getInt("usr") == usuario) n++;
        return n;
    }

    @Test
    public void creaElUsuarioConLasFranjasDeSuSemana() throws Exception {
        final Usuarios a = abrir(0);
        // The add-pumps button must stay disabled until the new user has been saved.
        assertFalse(a.findViewById(R.id.banadirbombas).isEnabled());
        escribir(a, "pau", "secreta");
        a.findViewById(R.id.bguardar).performClick();
        // Three things must hold at once before the test goes on: the row exists, all 336 slots
        // are there, and delete is enabled.
        esperar(() -> usuario("pau") != null && franjas(usuario("pau").getInt("id")) == 2 * 7 * 24
                && a.findViewById(R.id.bborrar).isEnabled());
        assertEquals("secreta", usuario("pau").getString("password"));
        assertEquals(1, usuario("pau").getInt("idinstalacion"));
        assertTrue(a.findViewById(R.id.banadirbombas).isEnabled());
    }

    @Test
    public void unNombreRepetidoOCamposVaciosNoCreanNiTocanNada() throws Exception {
        Usuarios a = abrir(0);
        escribir(a, "jordi", "otra");
        a.findViewById(R.id.bguardar).performClick();
        esperar(() -> ShadowToast.getTextOfLatestToast() != null);
        // A name that already exists, jordi, gives the usuariorepedito toast, and the user count
        // stays at 2.
        assertEquals(a.getString(R.string.usuariorepedito), ShadowToast.getTextOfLatestToast());
        assertEquals(2, servidor.usuarios.length());
        assertFalse(a.findViewById(R.id.banadirbombas).isEnabled());

        // The toast is reset so that a null afterwards proves no new toast was shown.
        ShadowToast.reset();
        escribir(a, "pau", "");
        a.findViewById(R.id.bguardar).performClick();
        escribir(a, "", "secreta");
        a.findViewById(R.id.bguardar).performClick();
        // Neither an empty password nor an empty name may show a toast or add a user, even after
        // 300 ms and an idle main looper.
        Thread.sleep(300);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(2, servidor.usuarios.length());

        escribir(a, "queralt", "q-1");
        a.findViewById(R.id.bguardar).performClick();
        esperar(() -> usuario("queralt") != null && franjas(usuario("queralt").getInt("id")) == 2 * 7 * 24);
        // jordi's password is still abcd, so the earlier duplicate attempt changed no existing
        // row.
        assertEquals("abcd", usuario("jordi").getString("password"));
    }

    @Test
    public void cargaModificaYBorraUnUsuario() throws Exception {
        final Usuarios a = abrir(2);
        assertEquals("jordi", ((EditText) a.findViewById(R.id.etnombre)).getText().toString());
        assertEquals("abcd", ((EditText) a.findViewById(R.id.etpassword)).getText().toString());
        escribir(a, "jordi2", "nueva");
        a.findViewById(R.id.bguardar).performClick();
        // The edit is confirmed by finding the new name with the new password.
        esperar(() -> usuario("jordi2") != null && usuario("jordi2").getString("password").equals("nueva"));

        a.findViewById(R.id.bborrar).performClick();
        // Deleting finishes the screen and removes the user along with every one of its slots. The
        // pump at index 2 of servidor.bombas is expected to be freed, with id_usuarios set to 0.
        esperar(() -> a.isFinishing());
        assertNull(usuario("jordi2"));
        assertEquals(0, franjas(2));
        assertEquals(0, servidor.bombas.getJSONObject(2).getInt("id_usuarios"));
    }
}
