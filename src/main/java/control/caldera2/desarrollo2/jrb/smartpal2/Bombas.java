/*
 * Loads the pump list for one configuration and user from the server, lets the user mark pumps in
 * a list, and sends one update request per pump when the save button is pressed. onCreate reads
 * the launch extras and then starts the load task, which fills a private list in the background
 * and copies it into the adapter's list on the UI thread. The save click starts one update task
 * per row and adds one to a shared counter for each. Each finished update takes one off that
 * counter, and the activity closes when the counter falls back to zero.
 */
package control.caldera2.desarrollo2.jrb.smartpal2;

import android.app.ProgressDialog;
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
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Bombas extends AppCompatActivity {

    Button bguardar;
    ListView lblista;
    ArrayList<Tipobombas> lista = new ArrayList<Tipobombas>();
    Adapterbombas adapter = new Adapterbombas(this,lista);
    private ProgressDialog pDialog;
    /**
     * Read from the launch extras; when true, rows whose name is "B8" are left out of the loaded
     * list.
     */
    boolean industrial = false;
    /**
     * Number of update tasks started but not yet finished; onPostExecute closes the activity when
     * this falls back to 0.
     */
    Integer totalactualizar =0;
    //variables de la configuración de calefacción o agua
    Integer id_configuracion =0;
    Integer id_usuario=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getSupportActionBar().hide();
        setContentView(R.layout.bombas);

        // Must run first: it assigns lblista, which the next lines use, and wires the save button.
        cargarcontroles();
        // Must run before the load below, because the load sends the id_configuracion and
        // id_usuario read here.
        CapturarBundle();
        lblista.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // Argument order matters: index 0 is sent as "idc" and index 1 as "idu".
        new cargarbombas().execute(new String[]{id_configuracion.toString(),id_usuario.toString()});

    }


    /**
     * The launching intent must carry extras; getInt and getBoolean give 0 or false for a key that
     * is absent.
     */
    private void CapturarBundle() {
        //capturo el parametro de la programación, utilizado para actualizar
        id_configuracion   = getIntent().getExtras().getInt("ID_CONFIGURACION");
        id_usuario = getIntent().getExtras().getInt("ID_USUARIO");
        industrial = getIntent().getExtras().getBoolean("INDUSTRIAL");

    }

    private void cargarcontroles() {
        bguardar = (Button) findViewById(R.id.bguardar);
        lblista = (ListView) findViewById(R.id.lblista);
        // Stays disabled until a load returns at least one row, so an empty list cannot be saved.
        bguardar.setEnabled(false);

        // evento click para guardar el estado de todas las bombas de la lista
        bguardar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String tipo = "";
                Integer idusr = id_usuario;
                for (int i=0; i < lista.size();i++){
                    // A row with marcada "0" is sent with user 0 and an empty type. Any other
                    // value sends the row's own tipo and the current user id.
                    if (lista.get(i).getmarcada().toString().compareTo("0") == 0) {
                        // desactivo
                        idusr = 0;
                        tipo = "";
                    } else {
                        tipo = lista.get(i).gettipo();
                        idusr = id_usuario;
                    }
                    // All increments run inside this UI-thread click, before any task's
                    // onPostExecute can run, so the counter only reaches 0 after the last of the N
                    // tasks. An empty list starts no task, and the activity stays open.
                    totalactualizar = totalactualizar +1;
                    new updatebombas().execute(new String[]{lista.get(i).getid().toString(),idusr.toString(),tipo});

                }
            }
        });
    }

    /**
     * Sends one pump's state. args are the pump id, the user id (0 to unassign) and the type.
     */
    class updatebombas extends AsyncTask<String, String, String> {

        Boolean error = false;
        // Each update shows and dismisses its own dialog.
        ProgressDialog pDialog;

        /**
         * Before starting background thread Show Progress Dialog
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Each task shows and dismisses its own dialog, so parallel updates do not dismiss one
            // another's dialog.
            pDialog = new ProgressDialog(Bombas.this);
            pDialog.setMessage(getString(R.string.sincronizando));
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        /**
         * Sends the pump update to the server
         */
        @Override
        protected String doInBackground(String... args) {
            JSONParser jParser = new JSONParser();


            // Building Parameters
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("id", args[0]));
            params.add(new BasicNameValuePair("id_usuarios", args[1]));
            params.add(new BasicNameValuePair("tipo", args[2]));


            String url_update_cale = jParser.dameruta(Bombas.this)+"ok_update_bombas.php";

            try {
                // getting JSON Object
                JSONObject json = jParser.makeHttpRequest(
                        url_update_cale, "GET", params);

                // the success tag is read but its value is not checked
                json.getInt("success");
            } catch (JSONException e) {
                // A failed parse only raises the flag. onPostExecute still counts this task down.
                error =true;
                e.printStackTrace();
            }

            return null;
        }

        protected void onPostExecute(String file_url) {
            // dismiss the dialog once done
            pDialog.dismiss();
            // Failed updates count down as well. With 3 rows, the third completion brings 3 back
            // to 0 and closes the activity whether or not any of them failed.
            totalactualizar=  totalactualizar -1;
            if (error){
                Toast.makeText(Bombas.this, getString(R.string.errorconect), Toast.LENGTH_LONG).show();
            }
            if (totalactualizar ==0) {
                finish();
            }
        }
    }



    /**
     * Loads the pump rows. args are the configuration id and the user id.
     */
    class cargarbombas extends AsyncTask<String, String, String> {

        Boolean error = false;
        // Filled in the background; the adapter's list takes them on the UI thread.
        ArrayList<Tipobombas> cargadas = new ArrayList<Tipobombas>();

        /**
         * Before starting background thread Show Progress Dialog
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Uses the activity-level pDialog, which onPostExecute dismisses.
            pDialog = new ProgressDialog(Bombas.this);
            pDialog.setMessage(getString(R.string.cargando));
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        /**
         * Getting All Products from URL
         */
        @Override
        protected String doInBackground(String... args) {
            JSONParser jParser = new JSONParser();


            // Building Parameters
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("idc", args[0]));
            params.add(new BasicNameValuePair("idu", args[1]));

            // getting JSON string from URL
            JSONObject json = null;
            String url_all_products = jParser.dameruta(Bombas.this)+"ok_select_bombas8.php";

            try {
                json = jParser.makeHttpRequest(url_all_products, "GET", params);

                // Check your log cat for JSON response
                Log.d("All Products: ", json.toString());

                // Checking for SUCCESS TAG
                int success = json.getInt("success");

                // Any other value leaves cargadas empty without raising error, so the list is
                // cleared and save is disabled.
                if (success == 1) {
                    // products found
                    // Getting Array of Products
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
                            Integer id = product.getInt("id");
                            String nombre = product.getString("nombre");
                            String tipo = product.getString("tipo");
                            Integer id_usu = product.getInt("id_usuarios");
                            // Turns the owner id into a 0/1 mark. For example, 17 becomes 1 and 0
                            // stays 0.
                            if (id_usu != 0) { id_usu = 1;}
                            // && binds before ||, so a "B8" row is kept only when industrial is
                            // false, and every other name is always kept.
                            if (nombre.compareTo("B8") == 0 &&  industrial == false || nombre.compareTo("B8") != 0 ) {
                                cargadas.add(new Tipobombas(id, nombre, tipo, id_usu));

                            }
                        }
                    } catch (JSONException e) {
                        error =true;
                        e.printStackTrace();
                    }

                }
            } catch (JSONException e) {
                error =true;
                e.printStackTrace();
            }

            return null;
        }



        protected void onPostExecute(String file_url) {
            if (error){
                Toast.makeText(Bombas.this, getString(R.string.errorconect), Toast.LENGTH_LONG).show();
            }
            pDialog.dismiss();
            // The adapter's list is replaced only here on the UI thread. The background only
            // touches cargadas.
            lista.clear();
            lista.addAll(cargadas);
            bguardar.setEnabled(lista.size()>0);
            adapter.notifyDataSetChanged();
        }
    }




}
