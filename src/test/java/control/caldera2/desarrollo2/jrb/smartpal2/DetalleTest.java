/*
 * Robolectric test of the consumption detail screen. It opens Inicial with the extras Principal
 * sends, taps the detail button, and starts Detalle from the intent Inicial issued. It then reads
 * the total field and the pie chart's slices.
 */
package control.caldera2.desarrollo2.jrb.smartpal2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieDataSet;

import org.junit.Test;
import org.robolectric.Robolectric;

public class DetalleTest extends ConServidor {

    @Test
    public void muestraLaTartaDeCalefaccionYAguaYElTotal() {
        Intent entrada = new Intent(contexto, Inicial.class).putExtra("ID_USUARI", 1)
                .putExtra("CONSUMODE", "120").putExtra("CONDUMOES", "95")
                .putExtra("TOTAL_AG", "300").putExtra("TOTAL_CA", "");
        Inicial inicial = Robolectric.buildActivity(Inicial.class, entrada).setup().get();
        inicial.findViewById(R.id.bdetalle).performClick();
        Intent i = shadowOf(inicial).getNextStartedActivity();

        Detalle d = Robolectric.buildActivity(Detalle.class, i).setup().get();
        // The total field shows the CONDUMOES value.
        assertEquals("95", ((EditText) d.findViewById(R.id.tegastotal)).getText().toString());
        PieDataSet set = ((PieChart) d.findViewById(R.id.pieChart)).getData().getDataSet();
        // The empty heating total becomes a zero first slice, and the second slice carries
        // TOTAL_AG, 300.
        assertEquals(0f, set.getEntries().get(0).getVal(), 0);
        assertEquals(300f, set.getEntries().get(1).getVal(), 0);
        assertEquals(d.getResources().getColor(R.color.green_flat), set.getColor(1));
    }
}
