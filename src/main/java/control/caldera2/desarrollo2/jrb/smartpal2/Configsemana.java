/*
 * Shows a 24-row hourly schedule for one weekday, where each row holds a heating value set and a
 * hot-water value set read from the server. On start the activity reads the user id, works out
 * today as Monday=1 to Sunday=7, highlights that day's button and loads that day. Each of the
 * seven day buttons greys all buttons, highlights itself, resets the 24 rows to zeros and loads
 * its own day. A load always runs the heating task first; its onPostExecute starts the hot-water
 * task for the same user and day unless the heating load raised an error. Both tasks write server
 * rows into the shared list by slot number and share one progress dialog field.
 */
package control.caldera2.desarrollo2.jrb.smartpal2;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Configsemana extends AppCompatActivity {

    Button bd1,bd2,bd3,bd4,bd5,bd6,bd7;
    /**
     * The starting value is replaced by the ID_USUARIO extra in CapturarBundle.
     */
    Integer id_usuario = 1;
    ListView lblista;
    ArrayList<Tipodia> lista = new ArrayList<Tipodia>();
    /**
     * The adapter shows lista itself, so the tasks' writes to lista are what it displays after
     * notifyDataSetChanged.
     */
    Adapterdia adapter = new Adapterdia(this,lista);
    /**
     * Shared by both load tasks. Each onPreExecute replaces it, and the water task only starts
     * after the heating task has dismissed it.
     */
    private ProgressDialog pDialog;
    // consola de resultados json
    JSONArray products = null;
    /**
     * A single parser instance used by every load task.
     */
    JSONParser jParser = new JSONParser();
    ArrayList<HashMap<String, String>> productsList;
    /**
     * Current day, Monday=1 to Sunday=7.
     */
    Integer diasemana =1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getSupportActionBar().hide();
        setContentView(R.layout.configsemana);
        productsList = new ArrayList<HashMap<String, String>>();

        // cargar los controles
        cargarcontroles();
        //capturar el bundle
        CapturarBundle();

    }

    /**
     * Returns the Calendar day in the default time zone, with Sunday=1 up to Saturday=7.
     */
    public static int getDayOfTheWeek(Date d) {
        GregorianCalendar cal = new GregorianCalendar();
        cal.setTime(d);
        return(cal.get(Calendar.DAY_OF_WEEK));
    }

    // de lunes (1) a domingo(7)
    private void estructuradia(){
        // inicializo contenido de la lista
        lista.clear();

        // Builds 24 zeroed rows whose fourth argument is the loop value 1..24. Row index i-1
        // therefore matches slot i, which is what franja-1 relies on later.
        for (int i = 1; i < 25; i++) {
            lista.add(new Tipodia(0,0,0,i,0,0,0,0));
        }
    }



    private void CapturarBundle() {
        //capturo el parametro de la programación, utilizado para actualizar
        id_usuario   = getIntent().getExtras().getInt("ID_USUARIO");
        //montar la esructura d ela nlista a cero
        estructuradia();
        // posicionarse en el día
        //  la fecha de hoy del movil
        Date fecha = new Date();
        // Converts from the Sunday-first numbering to Monday-first. Sunday (1) becomes 7, and any
        // other day drops by one: Wednesday (4) becomes 3.
        diasemana = getDayOfTheWeek(fecha);
        if (diasemana == Calendar.SUNDAY) {
            diasemana =7;
        }else {
            diasemana = diasemana-1;
        }
        // The adapter is given the chosen day before the load starts.
        adapter.diasemana = diasemana;

        switch (diasemana){
            case 1:
                bd1.setBackgroundColor(Color.rgb(80, 208, 12));
                break;
            case 2:
                bd2.setBackgroundColor(Color.rgb(80, 208, 12));
                break;
            case 3:
                bd3.setBackgroundColor(Color.rgb(80, 208, 12));
                break;
            case 4:
                bd4.setBackgroundColor(Color.rgb(80, 208, 12));
                break;
            case 5:
                bd5.setBackgroundColor(Color.rgb(80, 208, 12));
                break;
            case 6:
                bd6.setBackgroundColor(Color.rgb(80, 208, 12));
                break;
            case 7:
                bd7.setBackgroundColor(Color.rgb(80, 208, 12));
                break;
            default:
                break;
        }
        // Index 0 is the user id and index 1 the day; both are sent to the server as "usr" and
        // "dia".
        new cargarhorasc().execute(new String[]{id_usuario.toString(),diasemana.toString()});
    }

    /**
     * Greys all seven day buttons so that only the one highlighted afterwards stands out.
     */
    private void inicializar (){
        bd1.setBackgroundColor(Color.rgb(90, 93, 89));
        bd2.setBackgroundColor(Color.rgb(90, 93, 89));
        bd3.setBackgroundColor(Color.rgb(90, 93, 89));
        bd4.setBackgroundColor(Color.rgb(90, 93, 89));
        bd5.setBackgroundColor(Color.rgb(90, 93, 89));
        bd6.setBackgroundColor(Color.rgb(90, 93, 89));
        bd7.setBackgroundColor(Color.rgb(90, 93, 89));
    }
    private void cargarcontroles() {
        bd1= (Button) findViewById(R.id.bd1);
        bd2= (Button) findViewById(R.id.bd2);
        bd3= (Button) findViewById(R.id.bd3);
        bd4= (Button) findViewById(R.id.bd4);
        bd5= (Button) findViewById(R.id.bd5);
        bd6= (Button) findViewById(R.id.bd6);
        bd7= (Button) findViewById(R.id.bd7);
        //asigno los botones de los días de la semana

        bd1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every day button follows the same order: grey all buttons, set the adapter's
                // day, highlight this button, zero the rows, then load. Zeroing before the load
                // keeps the previous day's values out of slots the server does not return.
                inicializar();
                adapter.diasemana =1;
                bd1.setBackgroundColor(Color.rgb(80, 208, 12));
                estructuradia();
                new cargarhorasc().execute(new String[]{id_usuario.toString(), "1"});
            }
        });
        bd2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inicializar();
                adapter.diasemana =2;
                bd2.setBackgroundColor(Color.rgb(80, 208, 12));
                estructuradia();
                new cargarhorasc().execute(new String[]{id_usuario.toString(), "2"});
            }
        });
        bd3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inicializar();
                adapter.diasemana =3;
                bd3.setBackgroundColor(Color.rgb(80, 208, 12));
                estructuradia();
                new cargarhorasc().execute(new String[]{id_usuario.toString(), "3"});
            }
        });
        bd4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inicializar();
                adapter.diasemana =4;
                bd4.setBackgroundColor(Color.rgb(80, 208, 12));
                estructuradia();
                new cargarhorasc().execute(new String[]{id_usuario.toString(), "4"});
            }
        });
        bd5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inicializar();
                adapter.diasemana =5;
                bd5.setBackgroundColor(Color.rgb(80, 208, 12));estructuradia();
                new cargarhorasc().execute(new String[]{id_usuario.toString(), "5"});
            }
        });
        bd6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inicializar();
                adapter.diasemana =6;
                bd6.setBackgroundColor(Color.rgb(80, 208, 12));
                estructuradia();
                new cargarhorasc().execute(new String[]{id_usuario.toString(), "6"});
            }
        });


        bd7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inicializar();
                adapter.diasemana =7;
                bd7.setBackgroundColor(Color.rgb(80, 208, 12));
                estructuradia();
                new cargarhorasc().execute(new String[]{id_usuario.toString(), "7"});
            }
        });


        // Bound only after the day buttons are wired. The list starts with the 24 zero rows that
        // CapturarBundle builds afterwards.
        lblista = (ListView) findViewById(R.id.lblista);
        lblista.setAdapter(adapter);
        adapter.notifyDataSetChanged();

    }

    // creo una clase de tipo asincrona para hacer la llamada al servidor
    // consulta  d elo sconsumos de agua caliente
    class cargarhorasa extends AsyncTask<String, String, String> {
       Boolean error =false;

        /**
         * Before starting background thread Show Progress Dialog
         * */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(Configsemana.this);
            pDialog.setMessage(getString(R.string.cargando));
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        /**
         * getting All products from url
         * */
        protected String doInBackground(String... args) {
            // Building Parameters
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("usr", args[0]));
            params.add(new BasicNameValuePair("dia", args[1]));
            // getting JSON string from URL
            JSONObject json = null;
            try {
                json = jParser.makeHttpRequest(jParser.dameruta(Configsemana.this)+"ok_select_agua.php", "GET", params);
                Log.d("All Products: ", json.toString());

                // Checking for SUCCESS TAG
                int success = json.getInt("success");

                // A value other than 1 leaves the water fields at zero and does not raise error.
                if (success == 1) {
                    // products found
                    JSONArray productObj = null;
                    try {
                        productObj = json.getJSONArray("products");
                    } catch (JSONException e) {
                        error =true;
                        e.printStackTrace();
                    }

                    // looping through All Products
                    try {

                        for (int i = 0; i < productObj.length(); i++) {
                            JSONObject product = productObj.getJSONObject(i);

                            // Storing each json item in variable
                            Integer id    = product.getInt("id");
                            Integer consumo = product.getInt("consum");
                            Integer franja = product.getInt("franja");
                            Integer color = product.getInt("color");

                            // ahora ya puedo actualizar los datos de la lista para agua caliente
                            lista.get(franja-1).setcolor_a(color);
                            lista.get(franja-1).setid_a(id);
                            lista.get(franja-1).setconsumo_a(consumo);
                        }
                    } catch (JSONException e) {
                        error =true;
                        e.printStackTrace();
                    }

                }
            } catch (JSONException e) {
                error = true;
                e.printStackTrace();
            }

            return null;
        }
        /**
         * After completing background task Dismiss the progress dialog
         * **/
        protected void onPostExecute(String file_url) {
            // dismiss the dialog after getting all products
            pDialog.dismiss();
            // updating UI from Background Thread
            adapter.notifyDataSetChanged();
            // The toast comes after the list refresh, so any rows filled before a failure are
            // still shown.
            if (error){
                Toast.makeText(Configsemana.this, getString(R.string.errorconect), Toast.LENGTH_LONG).show();
            }

        }

    }


    // creo una clase de tipo asincrona para hacer la llamada al servidor
    // consulta  d elo sconsumos de calefacción
    class cargarhorasc extends AsyncTask<String, String, String> {
        Boolean error =false;
        /**
         * The arguments are kept here so that onPostExecute can pass the same user and day to the
         * water task.
         */
        String _dia="";
        String _id="";

        /**
         * Before starting background thread Show Progress Dialog
         * */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(Configsemana.this);
            pDialog.setMessage(getString(R.string.cargando));
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        /**
         * getting All products from url
         * */
        protected String doInBackground(String... args) {
            // _dia and _id are set in the background and read later in onPostExecute.
            _dia =args[1];
            _id = args[0];
            // Building Parameters
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("usr", args[0]));
            params.add(new BasicNameValuePair("dia", args[1]));
            // getting JSON string from URL
            JSONObject json = null;
            try {
                json = jParser.makeHttpRequest(jParser.dameruta(Configsemana.this)+"ok_select_cale.php", "GET", params);
                Log.d("All Products: ", json.toString());

                // Checking for SUCCESS TAG
                int success = json.getInt("success");

                // A value other than 1 raises no error, so the water load still runs for that day.
                if (success == 1) {
                    // products found
                    JSONArray productObj = null;
                    try {
                        productObj = json.getJSONArray("products");
                    } catch (JSONException e) {
                        error =true;
                        e.printStackTrace();
                    }

                    // looping through All Products
                    try {

                        for (int i = 0; i < productObj.length(); i++) {
                            JSONObject product = productObj.getJSONObject(i);

                            // Storing each json item in variable
                            Integer id    = product.getInt("id");
                            Integer consumo = product.getInt("consum");
                            Integer franja = product.getInt("franja");
                            Integer color = product.getInt("color");

                            // ahora ya puedo actualizar los datos de la lista para calefacción
                            lista.get(franja-1).setcolor_c(color);
                            lista.get(franja-1).setid_c(id);
                            lista.get(franja-1).setconsumo_c(consumo);
                            }
                    } catch (JSONException e) {
                        error =true;
                        e.printStackTrace();
                    }

                }
            } catch (JSONException e) {
                error = true;
                e.printStackTrace();
            }

            return null;
        }
        /**
         * After completing background task Dismiss the progress dialog
         * **/
        protected void onPostExecute(String file_url) {
            // dismiss the dialog after getting all products
            pDialog.dismiss();
            // updating UI from Background Thread
            adapter.notifyDataSetChanged();
            // The water load runs only when the heating load raised no error. After an error the
            // water fields stay at zero.
            if (error){
                Toast.makeText(Configsemana.this, getString(R.string.errorconect), Toast.LENGTH_LONG).show();
            } else{
                // leemos el consumo de agua
                new cargarhorasa().execute(new String[]{_id,_dia});
            }

        }

    }

}
