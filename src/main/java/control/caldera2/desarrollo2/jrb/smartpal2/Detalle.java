/*
 * Shows a cost split. The CA and AG extras are parsed as floats and drawn as the heating and
 * hot-water slices of a pie chart, while the TO extra is shown as the total. onCreate binds the
 * views first, then reads the extras, then builds the chart, because the chart needs the parsed
 * values.
 */
package control.caldera2.desarrollo2.jrb.smartpal2;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.widget.EditText;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;

import java.util.ArrayList;

public class Detalle extends AppCompatActivity{
    EditText etgastoca,tgastoagua,tegastotal;
    Float vcale,vag,total;
    private PieChart pieChart;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getSupportActionBar().hide();
        setContentView(R.layout.detalle2);
        cargarcontroles();
        CapturarBundle();
        CargarGrafico();

    }

    private void CapturarBundle(){
        // A missing extra or text that is not a number throws here. total is parsed, but the field
        // shows the raw TO string.
        vcale=Float.valueOf(getIntent().getExtras().getString("CA"));
        vag=Float.valueOf(getIntent().getExtras().getString("AG"));
        total=Float.valueOf(getIntent().getExtras().getString("TO"));
        tegastotal.setText(getIntent().getExtras().getString("TO"));
    }

    private void cargarcontroles() {
       etgastoca=(EditText)findViewById(R.id.etgastoca);
       tgastoagua=(EditText)findViewById(R.id.tgastoagua);
       tegastotal=(EditText)findViewById(R.id.tegastotal);
        pieChart=(PieChart)findViewById(R.id.pieChart);
    }

    private void CargarGrafico(){
        pieChart.setHoleRadius(40f);
        pieChart.setRotationEnabled(true);
        pieChart.animateXY(1500, 1500);

       ArrayList<Entry> valsY = new ArrayList<Entry>();
        // The second Entry argument is the x index that pairs each value with the label at the
        // same position in valsX: 0 is heating and 1 is hot water.
        valsY.add(new Entry(vcale, 0));
        valsY.add(new Entry( vag, 1));

        ArrayList<String> valsX = new ArrayList<String>();
        valsX.add(getString(R.string.calefaccion));
        valsX.add(getString(R.string.aguacaliente));

        ArrayList<Integer> colors = new ArrayList<Integer>();
        // Colours follow the same index order: red for heating, green for hot water.
        colors.add(getResources().getColor(R.color.red_flat));
        colors.add(getResources().getColor(R.color.green_flat));

        PieDataSet set1 = new PieDataSet(valsY, "Resultados");
        set1.setSliceSpace(3);
        set1.setColors(colors);

        // This PieData constructor takes the x labels first and the data set second.
        PieData data = new PieData(valsX, set1);
        pieChart.setData(data);
        // Passing null clears any highlighted slice before the chart is redrawn.
        pieChart.highlightValues(null);
        pieChart.invalidate();
        pieChart.setDescription("");
        pieChart.getLegend().setEnabled(false);
    }
}
