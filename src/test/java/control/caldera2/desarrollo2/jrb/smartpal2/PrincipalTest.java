package control.caldera2.desarrollo2.jrb.smartpal2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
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
        esperar(() -> shadowOf(p).getNextStartedActivity() != null || shadowOf(p).peekNextStartedActivity() != null);
    }
}
