/*
 * Tests the provider list Instaladores as Inicial opens it. abrir taps or long-presses one of
 * Inicial's three buttons, takes the intent Inicial started and builds Instaladores from it.
 * nombres then waits for the list to reach a size and for the latest dialog to close, and reads
 * each row's name through the adapter. The tests check which providers a tap or a long press lists
 * and in what order, that the list changes in one step, the toast when the server is down, and the
 * dial intent and call record from a row's phone button.
 */
package control.caldera2.desarrollo2.jrb.smartpal2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

public class InstaladoresTest extends ConServidor {

    private Inicial inicial() {
        Intent entrada = new Intent(contexto, Inicial.class).putExtra("ID_USUARI", 1)
                .putExtra("CONSUMODE", "120").putExtra("CONDUMOES", "95")
                .putExtra("TOTAL_AG", "0").putExtra("TOTAL_CA", "0");
        // The totals are 0 because these tests only use Inicial's buttons.
        return Robolectric.buildActivity(Inicial.class, entrada).setup().get();
    }

    /** Opens Instaladores as Inicial does with the button and a tap or a long press. */
    private Instaladores abrir(int boton, boolean largo) {
        Inicial inicial = inicial();
        if (largo) inicial.findViewById(boton).performLongClick(); else inicial.findViewById(boton).performClick();
        Intent i = shadowOf(inicial).getNextStartedActivity();
        return Robolectric.buildActivity(Instaladores.class, i).setup().get();
    }

    /** The names the list shows once the loads have ended. */
    private List<String> nombres(final Instaladores a, final int cuantos) throws Exception {
        // The list size alone is not enough to wait on; the dialog must also be closed.
        // getLatestDialog is dereferenced, so this relies on Instaladores having shown a dialog.
        esperar(() -> a.lista.size() == cuantos && !ShadowDialog.getLatestDialog().isShowing());
        List<String> r = new ArrayList<String>();
        for (int i = 0; i < cuantos; i++) r.add(((TextView) fila(a, i).findViewById(R.id.tvnombre)).getText().toString());
        return r;
    }

    private View fila(Instaladores a, int i) {
        ListView l = (ListView) a.findViewById(R.id.lblista);
        // Asking the adapter for a row with no recycled view inflates a fresh one, so rows can be
        // read without the ListView being laid out.
        return l.getAdapter().getView(i, null, l);
    }

    private Bitmap logo(View fila) {
        return ((BitmapDrawable) ((ImageView) fila.findViewById(R.id.ivlogo)).getDrawable()).getBitmap();
    }

    @Test
    public void muestraProveedoresLlamadosOTodosConElServicioPropioPrimero() throws Exception {
        Instaladores a = abrir(R.id.ibservei, false);
        assertEquals(a.getString(R.string.instalador), ((TextView) a.findViewById(R.id.tetique)).getText().toString());
        // A tap on ibservei is expected to list two providers with Tecnic Calor Lleida first. A
        // long press adds Calderes Tarrega as the third.
        assertEquals(Arrays.asList("Tecnic Calor Lleida", "Serveis Termics Alcarras"), nombres(a, 2));

        a = abrir(R.id.ibservei, true);
        assertEquals(Arrays.asList("Tecnic Calor Lleida", "Serveis Termics Alcarras", "Calderes Tarrega"), nombres(a, 3));

        a = abrir(R.id.ibotros, false);
        assertEquals(a.getString(R.string.otros), ((TextView) a.findViewById(R.id.tetique)).getText().toString());
        assertEquals(Arrays.asList("Fontaneria Segria"), nombres(a, 1));

        a = abrir(R.id.ibgas, true);
        assertEquals(a.getString(R.string.gasoil), ((TextView) a.findViewById(R.id.tetique)).getText().toString());
        assertEquals(Arrays.asList("Gasoils del Pla", "Combustibles Balaguer"), nombres(a, 2));
        // logo casts the drawable before reading its bitmap. For the assertNull on the second row
        // to pass, that row must hold a BitmapDrawable with no bitmap; a null drawable would throw
        // instead.
        assertNotNull(logo(fila(a, 0)));
        assertNull(logo(fila(a, 1)));
    }

    @Test
    public void unaPulsacionLargaAbreSoloLaListaGenerica() {
        Inicial inicial = inicial();
        for (int boton : new int[] {R.id.ibservei, R.id.ibgas, R.id.ibotros}) {
            View b = inicial.findViewById(boton);
            long t = SystemClock.uptimeMillis();
            // The press is sent as raw touch events. After ACTION_DOWN, the main looper is
            // advanced past the long-press timeout plus 100 ms so the long click fires, and then
            // ACTION_UP follows, as with a real finger. performLongClick would skip this path.
            b.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
            b.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
            shadowOf(Looper.getMainLooper()).idle();
            // Exactly one activity must start for each button, with GENERICO true. A second
            // intent, such as one from a click after the up event, would make the assertNull fail.
            assertTrue(shadowOf(inicial).getNextStartedActivity().getExtras().getBoolean("GENERICO"));
            assertNull(shadowOf(inicial).getNextStartedActivity());
        }
    }

    @Test
    public void laListaNoCambiaMientrasLlegaElRestoDeProveedores() {
        // AsyncTask work goes to a paused executor. Each runAll runs only the tasks queued so far,
        // and idling the main looper then delivers their results, so the loads are stepped through
        // one batch at a time.
        PausedExecutorService segundoPlano = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(segundoPlano);
        Instaladores a = abrir(R.id.ibservei, true);
        segundoPlano.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        // After the first batch one row shows. After the second batch all three show at once, with
        // no in-between count.
        assertEquals(1, a.lista.size());
        segundoPlano.runAll();
        maquetar((ListView) a.findViewById(R.id.lblista));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, a.lista.size());
    }

    @Test
    public void sinServidorAvisaDelErrorDeConexion() throws Exception {
        // parar stops the server before Instaladores opens. The load must end in the errorconect
        // toast and leave the list empty.
        servidor.parar();
        final Instaladores a = abrir(R.id.ibotros, true);
        esperar(() -> a.getString(R.string.errorconect).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, a.lista.size());
    }

    @Test
    public void elTelefonoAbreElMarcadorYAnotaLaLlamada() throws Exception {
        Instaladores a = abrir(R.id.ibservei, true);
        // nombres waits until all three rows are loaded before the third row's phone button is
        // clicked.
        nombres(a, 3);
        fila(a, 2).findViewById(R.id.btel).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        // The button is expected to open the dialer with a tel: URI, not to place the call.
        assertEquals(Intent.ACTION_DIAL, i.getAction());
        assertEquals("tel:973310200", i.getData().toString());
        // The last recorded call must pair service 2 with user 1; esperar is given the check
        // rather than it being asserted at once.
        esperar(() -> {
            JSONObject ultima = servidor.llamadas.getJSONObject(servidor.llamadas.length() - 1);
            return ultima.getInt("idservicio") == 2 && ultima.getInt("idusuari") == 1;
        });
    }
}
