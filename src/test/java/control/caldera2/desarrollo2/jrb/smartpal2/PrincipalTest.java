/*
 * Tests the login screen Principal. entrar types a name and a password and clicks one of the
 * screen's two buttons. The tests then wait for a started activity or a toast and check the extras
 * handed on, the password saved in the "usuario" preferences, and that a wrong password or a
 * stopped server starts nothing.
 */
package control.caldera2.desarrollo2.jrb.smartpal2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class PrincipalTest extends ConServidor {

    private Principal abrir() {
        return Robolectric.buildActivity(Principal.class).setup().get();
    }

    private void entrar(Principal p, String usuario, String password, int boton) {
        ((EditText) p.findViewById(R.id.etusuario)).setText(usuario);
        ((EditText) p.findViewById(R.id.etpassword)).setText(password);
        p.findViewById(boton).performClick();
    }

    @Test
    public void arrancaConElNombreYLaContrasenaGuardados() {
        // The preferences are written before abrir, so Principal finds them when it is created.
        contexto.getSharedPreferences("usuario", Context.MODE_PRIVATE).edit()
                .putString("usuario", "marta").putString("password", "1234").commit();
        Principal p = abrir();
        assertEquals("marta", ((EditText) p.findViewById(R.id.etusuario)).getText().toString());
        assertEquals("1234", ((EditText) p.findViewById(R.id.etpassword)).getText().toString());
    }

    @Test
    public void entraEnInicialConElConsumoDelUsuario() throws Exception {
        final Principal p = abrir();
        entrar(p, "marta", "1234", R.id.bentrar);
        // peekNextStartedActivity leaves the intent queued, so the getNextStartedActivity that
        // follows still returns it.
        esperar(() -> shadowOf(p).peekNextStartedActivity() != null);
        Intent i = shadowOf(p).getNextStartedActivity();
        assertEquals(Inicial.class.getName(), i.getComponent().getClassName());
        Bundle b = i.getExtras();
        assertEquals(1, b.getInt("ID_USUARI"));
        assertEquals("120", b.getString("CONSUMODE"));
        assertEquals("95", b.getString("CONDUMOES"));
        // A successful login is expected to save the typed password.
        assertEquals("1234", contexto.getSharedPreferences("usuario", Context.MODE_PRIVATE).getString("password", ""));

        // The same intent opens Inicial, to check that it shows the estimate Principal passed on.
        Inicial inicial = Robolectric.buildActivity(Inicial.class, i).setup().get();
        assertEquals("95", ((EditText) inicial.findViewById(R.id.etactual)).getText().toString());
    }

    @Test
    public void elSegundoBotonAbreLaConfiguracionDeSuInstalacion() throws Exception {
        final Principal p = abrir();
        entrar(p, "jordi", "abcd", R.id.bconfigurar);
        esperar(() -> shadowOf(p).peekNextStartedActivity() != null);
        Intent i = shadowOf(p).getNextStartedActivity();
        assertEquals(Configuracion.class.getName(), i.getComponent().getClassName());
        // jordi is loaded as user 2 in UsuariosTest, yet ID is 1 here. The configure button
        // therefore passes the installation's id, together with its code, power and technical
        // service name.
        assertEquals(1, i.getExtras().getInt("ID"));
        assertEquals("SP2-0001", i.getExtras().getString("CODIGOINSTALACION"));
        assertEquals(24, i.getExtras().getInt("POTENCIA"));
        assertEquals("Tecnic Calor Lleida", i.getExtras().getString("NOMBRESERVICIO"));
    }

    @Test
    public void unaContrasenaMalaOSinServidorNoEntra() throws Exception {
        final Principal p = abrir();
        entrar(p, "marta", "mala", R.id.bentrar);
        // It waits for any toast before comparing, so the assert never runs against a null.
        esperar(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(p.getString(R.string.passwordinco), ShadowToast.getTextOfLatestToast());

        // Once the server is stopped, even the valid login must end with the errorconect toast and
        // start no activity.
        servidor.parar();
        entrar(p, "marta", "1234", R.id.bentrar);
        esperar(() -> p.getString(R.string.errorconect).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(p).getNextStartedActivity());
    }
}
