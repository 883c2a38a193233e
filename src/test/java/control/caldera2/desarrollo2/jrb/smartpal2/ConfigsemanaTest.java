/*
 * Robolectric tests of the weekly schedule screen. Each test opens Configsemana for user 1 and
 * waits for the progress dialog to close. It then reads hour rows or taps day buttons and slot
 * images, and reads the server's hot water and heating slot records through franja.
 */
package control.caldera2.desarrollo2.jrb.smartpal2;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ConfigsemanaTest extends ConServidor {
    /**
     * Index 0 is day 1 (Monday) and index 6 is day 7.
     */
    private static final int[] DIAS = {R.id.bd1, R.id.bd2, R.id.bd3, R.id.bd4, R.id.bd5, R.id.bd6, R.id.bd7};

    /** Today as the screen numbers it, Monday 1 to Sunday 7. */
    private static int hoy() {
        // Calendar numbers Sunday 1 to Saturday 7. Sunday gives (1+5)%7+1 = 7, Monday gives
        // (2+5)%7+1 = 1, and Saturday gives (7+5)%7+1 = 6.
        return (new GregorianCalendar().get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
    }

    private Configsemana abrir() throws Exception {
        Intent i = new Intent(contexto, Configsemana.class).putExtra("ID_USUARIO", 1);
        Configsemana a = Robolectric.buildActivity(Configsemana.class, i).setup().get();
        cargada();
        return a;
    }

    private void cargada() throws Exception {
        // The loaded data is taken to have arrived once the latest progress dialog is no longer
        // showing.
        esperar(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    private View fila(Configsemana a, int hora) {
        ListView l = (ListView) a.findViewById(R.id.lblista);
        return l.getAdapter().getView(hora, null, l);
    }

    private String texto(View fila, int id) {
        return ((TextView) fila.findViewById(id)).getText().toString();
    }

    private JSONObject franja(String tipo, int dia, int franja) throws Exception {
        // Returns the first record of user 1 with that day and slot number from the heating or hot
        // water array, or null when there is none.
        for (int i = 0; i < (tipo.equals("cale") ? servidor.cale : servidor.agua).length(); i++) {
            JSONObject f = (tipo.equals("cale") ? servidor.cale : servidor.agua).getJSONObject(i);
            if (f.getInt("usr") == 1 && f.getInt("dia") == dia && f.getInt("franja") == franja) return f;
        }
        return null;
    }

    @Test
    public void muestraLasVeinticuatroHorasDelDiaYCambiaDeDia() throws Exception {
        Configsemana a = abrir();
        assertEquals(24, ((ListView) a.findViewById(R.id.lblista)).getAdapter().getCount());
        assertEquals("06:00 - 07:00", texto(fila(a, 6), R.id.tvdia));
        assertEquals("60%", texto(fila(a, 6), R.id.tv_c));
        assertEquals("0%", texto(fila(a, 6), R.id.tv_a));
        assertEquals("30%", texto(fila(a, 7), R.id.tv_a));

        // The next weekday, where 7 wraps to 1, so the click below always changes the day.
        int otro = hoy() % 7 + 1;
        // Row 6 shows slot 7, so slot numbers run one above row indexes.
        franja("cale", otro, 7).put("consum", 99);
        a.findViewById(DIAS[otro - 1]).performClick();
        cargada();
        assertEquals("99%", texto(fila(a, 6), R.id.tv_c));
    }

    @Test
    public void lasHorasPasadasSeVenEnGris() throws Exception {
        Configsemana a = abrir();
        for (int dia = 1; dia <= 7; dia++) {
            a.findViewById(DIAS[dia - 1]).performClick();
            cargada();
            int hora = new GregorianCalendar().get(Calendar.HOUR_OF_DAY);
            for (int fila = 0; fila < 24; fila++) {
                // Earlier days are all past. For today, a row is past once its end hour has been
                // reached: at 10:15 rows 0 to 9 are grey and row 10 is white.
                boolean pasada = dia < hoy() || dia == hoy() && fila + 1 <= hora;
                assertEquals("día " + dia + " fila " + fila, pasada ? Color.GRAY : Color.WHITE,
                        ((TextView) fila(a, fila).findViewById(R.id.tvdia)).getCurrentTextColor());
            }
        }
    }

    @Test
    public void tocarUnEstadoLoCambiaYLoGuarda() throws Exception {
        // Without its hot water slot on the server, the first hour's save is refused.
        franja("agua", hoy(), 1).put("usr", 0);
        Configsemana a = abrir();
        final View imagen = fila(a, 0).findViewById(R.id.imagen_c);
        final JSONObject enServidor = franja("cale", hoy(), 1);
        // Each tap moves the slot to the next colour, and the wait confirms the server stored each
        // one before the next tap, ending back at 0.
        for (final int color : new int[]{1, 2, 0}) {
            imagen.performClick();
            esperar(() -> enServidor.getInt("color") == color);
        }

        fila(a, 0).findViewById(R.id.imagen_a).performClick();
        // The hot water slot of hour one was taken from the user above, so this save is answered
        // with the "ERROR" toast.
        esperar(() -> "ERROR".equals(ShadowToast.getTextOfLatestToast()));
    }
}
