/*
 * Lists service providers fetched from a server, nearest first, for the user id and flags sent by
 * the launching screen. onCreate binds views, reads the extras and starts one of two AsyncTasks:
 * for a technical-service request outside selection mode, cargarinstalador first loads the user's
 * own provider, stores its id and coordinates in activity fields, then starts cargarinstaladores;
 * otherwise cargarinstaladores runs alone. cargarinstaladores measures each provider's distance
 * from those stored coordinates, skips the own provider already listed, and sorts the list the
 * adapter shows. Both tasks share pDialog and run strictly one after the other.
 */
package control.caldera2.desarrollo2.jrb.smartpal2;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Instaladores extends AppCompatActivity {

    ListView lblista;
    /**
     * Backing list of the adapter; the tasks add to it only in onPostExecute, on the UI thread,
     * followed by notifyDataSetChanged.
     */
    ArrayList<Tiposervicios> lista = new ArrayList<Tiposervicios>();
    Adapterservicios adapter = new Adapterservicios(this, lista);
    Boolean solover = false;
    Boolean estecnico = false;
    Boolean esservicio = false;
    Boolean esotros = false;
    Boolean selecionar = false;
    Integer id_usuario = 0;
    /**
     * Reference point for distances, set by cargarinstalador from the own provider; if that task
     * does not run they stay 0 and distances are measured from latitude 0, longitude 0.
     */
    double latitude = 0;
    double longitude = 0;
    /**
     * Id of the own provider, which cargarinstaladores leaves out; 0 when cargarinstalador did not
     * run.
     */
    Integer idinstalador = 0;
    Boolean generico = false;
    /**
     * Each task's onPreExecute replaces this with a new dialog, so a dialog must be dismissed
     * before the next task starts.
     */
    private ProgressDialog pDialog;
    TextView tetique;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getSupportActionBar().hide();
        setContentView(R.layout.instaladores);

        cargarcontroles();
        CapturarBundle();

        lista.clear();

        // Only this case loads the own provider first; that task then starts cargarinstaladores
        // itself.
        if (estecnico && !selecionar) {
            new cargarinstalador().execute();
        } else {
            new cargarinstaladores().execute();
        }

        // onPostExecute runs on the UI thread after onCreate returns, so the adapter is attached
        // and configured before any row arrives.
        adapter.seleccionar = selecionar;
        lblista.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }


    /**
     * The title follows the same priority as the endpoint choice in cargarinstaladores:
     * SERVICIOTECNICO, then SERVICIOS, then the gasoil case for everything else.
     * adapter.id_usuario is set here, before the adapter is attached.
     */
    private void CapturarBundle() {
        solover = getIntent().getExtras().getBoolean("SOLOVER");
        estecnico = getIntent().getExtras().getBoolean("SERVICIOTECNICO");
        esservicio = getIntent().getExtras().getBoolean("SERVICIOS");
        esotros = getIntent().getExtras().getBoolean("OTROS");
        selecionar = getIntent().getExtras().getBoolean("SELEC");
        id_usuario = getIntent().getExtras().getInt("ID_USUARIO");
        generico = getIntent().getExtras().getBoolean("GENERICO");
        adapter.id_usuario = id_usuario;

        if (estecnico) {
            tetique.setText(getString(R.string.instalador));
        } else if (esservicio) {
            tetique.setText(getString(R.string.otros));
        } else {
            tetique.setText(getString(R.string.gasoil));
        }

    }

    private void cargarcontroles() {
        tetique = (TextView) findViewById(R.id.tetique);
        lblista = (ListView) findViewById(R.id.lblista);
    }


    /**
     * Great-circle distance in kilometres by the haversine formula with an earth radius of 6371
     * km. Example: (0, 0) to (0, 1) gives dLng ≈ 0.017453 rad, va1 ≈ 7.615e-5, va2 ≈ 0.017453 and
     * a distance of about 111.19 km.
     */
    public static double distanciaCoord(double lat1, double lng1, double lat2, double lng2) {
        //radio de la tierra en km
        double radioTierra = 6371;
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double sindLat = Math.sin(dLat / 2);
        double sindLng = Math.sin(dLng / 2);
        double va1 = Math.pow(sindLat, 2) + Math.pow(sindLng, 2)
                * Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2));
        double va2 = 2 * Math.atan2(Math.sqrt(va1), Math.sqrt(1 - va1));
        double distancia = radioTierra * va2;
        return distancia;
    }

    /**
     * Fetches the user's own technical-service provider, sending only the user id.
     */
    class cargarinstalador extends AsyncTask<String, String, String> {
        Boolean error = false;
        // Filled in the background; the adapter's list takes them on the UI thread.
        ArrayList<Tiposervicios> cargados = new ArrayList<Tiposervicios>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(Instaladores.this);
            pDialog.setMessage(getString(R.string.cargando));
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();

        }

        //  carga el servicio tecnico asociado al usuario y guarda su posicion

        protected String doInBackground(String... args) {
            // The own provider is stored with distance 0; since Collections.sort is stable and
            // this entry is added first, the ascending sort later keeps it at the top.
            double dist = 0;

            // Building Parameters
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("id", String.valueOf(id_usuario)));
            JSONParser jParser = new JSONParser();

            String tiporuta = jParser.dameruta(Instaladores.this) + "ok_select_serviciotecnico_usuario2.php";

            try {

                JSONObject json = jParser.makeHttpRequest(tiporuta, "GET", params);

                // json success tag
                int success = json.getInt("success");

                // Any other success value adds nothing and sets no error, so no toast appears and
                // the chain still continues.
                if (success == 1) {
                    JSONArray productObj = null;
                    try {
                        productObj = json.getJSONArray("products"); // JSON Array
                    } catch (JSONException e) {
                        error = true;
                    }

                    try {
                        // looping through All Products
                        for (int i = 0; i < productObj.length(); i++) {
                            JSONObject product = productObj.getJSONObject(i);
                            // Each row overwrites idinstalador, latitude and longitude, so with
                            // several rows the last one becomes the reference point and the only
                            // id skipped later.
                            idinstalador = product.getInt("ID");
                            String NOMBRE = product.getString("NOMBRE");
                            String TELEFONO = product.getString("TELEFONO");
                            String DIRECCION = product.getString("DIRECCION");
                            String CODIGO = product.getString("CODIGOPOSTAL");
                            latitude = product.getDouble("LATITUDE");
                            longitude = product.getDouble("LONGITUDE");
                            Tiposervicios c = new Tiposervicios(idinstalador, NOMBRE, TELEFONO, DIRECCION, CODIGO, dist);
                            c.setdatos(product.getString("LOGO"));
                            cargados.add(c);

                        }
                    } catch (JSONException e) {
                        error = true;
                    }

                }
            } catch (JSONException e) {
                error = true;
            }

            return null;
        }


        /**
         * The own provider enters the list before the next task starts. pDialog is dismissed
         * before execute() because the next task's onPreExecute runs inside execute() and replaces
         * it. The chain also runs after an error, with whatever coordinates were read.
         */
        protected void onPostExecute(String file_url) {
            if (error) {
                Toast.makeText(Instaladores.this, getString(R.string.errorconect), Toast.LENGTH_LONG).show();
            }

            pDialog.dismiss();
            lista.addAll(cargados);
            adapter.notifyDataSetChanged();
            new cargarinstaladores().execute();

        }
    }

    /**
     * Fetches all providers of the requested kind and turns each into a Tiposervicios carrying its
     * distance from the stored reference point.
     */
    class cargarinstaladores extends AsyncTask<String, String, String> {
        Boolean error = false;
        ArrayList<Tiposervicios> cargados = new ArrayList<Tiposervicios>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(Instaladores.this);
            pDialog.setMessage(getString(R.string.cargando));
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();

        }

        protected String doInBackground(String... args) {
            double lati, longi, dist = 0;

            // Building Parameters
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // Only the id and the reference latitude are sent; the longitude is used only locally
            // in distanciaCoord.
            params.add(new BasicNameValuePair("id", String.valueOf(id_usuario)));
            params.add(new BasicNameValuePair("latitude", String.valueOf(latitude)));
            JSONParser jParser = new JSONParser();
            // Each kind (technical service, servicios, gasoil) has a generic file ending in 3.php
            // when GENERICO is true and a detailed one ending in 2_det2.php otherwise. The
            // matching adapter flag is set to true; the gasoil case sets neither flag.
            String tiporuta = "";
            if (estecnico) {
                adapter.estecnico = estecnico;
                if (generico)
                    tiporuta = jParser.dameruta(Instaladores.this) + "ok_select_serviciotecnico3.php";
                else
                    tiporuta = jParser.dameruta(Instaladores.this) + "ok_select_serviciotecnico2_det2.php";
            } else if (esservicio) {
                adapter.esservicio = esservicio;
                if (generico)
                    tiporuta = jParser.dameruta(Instaladores.this) + "ok_select_servicios3.php";
                else
                    tiporuta = jParser.dameruta(Instaladores.this) + "ok_select_servicios2_det2.php";
            } else {
                //gasoil
                if (generico)
                    tiporuta = jParser.dameruta(Instaladores.this) + "ok_select_gasoil3.php";
                else
                    tiporuta = jParser.dameruta(Instaladores.this) + "ok_select_gasoil2_det2.php";
            }

            try {

                JSONObject json = jParser.makeHttpRequest(tiporuta, "GET", params);

                // json success tag
                int success = json.getInt("success");

                if (success == 1) {
                    JSONArray productObj = null;
                    try {
                        productObj = json.getJSONArray("products"); // JSON Array
                    } catch (JSONException e) {
                        error = true;
                    }

                    try {
                        // looping through All Products
                        for (int i = 0; i < productObj.length(); i++) {
                            JSONObject product = productObj.getJSONObject(i);

                            // Compared with idinstalador: if cargarinstalador stored id 7, the row
                            // with ID 7 is dropped; without that task idinstalador is 0, so only a
                            // row with ID 0 would be dropped.
                            Integer ID = product.getInt("ID");
                            String NOMBRE = product.getString("NOMBRE");
                            String TELEFONO = product.getString("TELEFONO");
                            String DIRECCION = product.getString("DIRECCION");
                            String CODIGO = product.getString("CODIGOPOSTAL");
                            lati = product.getDouble("LATITUDE");
                            longi = product.getDouble("LONGITUDE");

                            // el servicio tecnico propio ya esta en la lista
                            if (!idinstalador.equals(ID)) {
                                dist = distanciaCoord(latitude, longitude, lati, longi);
                                Tiposervicios c = new Tiposervicios(ID, NOMBRE, TELEFONO, DIRECCION, CODIGO, dist);
                                c.setdatos(product.getString("LOGO"));
                                cargados.add(c);

                            }

                        }
                    } catch (JSONException e) {
                        error = true;
                    }

                }
            } catch (JSONException e) {
                error = true;
            }

            return null;
        }


        /**
         * Rows are added even after an error, but only an error-free run sorts the whole list, the
         * own provider included, by ascending distance. Example: own provider at 0 km, others at
         * 12.4 and 3.1 km end up ordered 0, 3.1, 12.4.
         */
        protected void onPostExecute(String file_url) {
            lista.addAll(cargados);
            if (error) {
                Toast.makeText(Instaladores.this, getString(R.string.errorconect), Toast.LENGTH_LONG).show();
            } else {
                Collections.sort(lista, new Comparator<Tiposervicios>() {
                    @Override
                    public int compare(Tiposervicios s1, Tiposervicios s2) {
                        return Double.compare(s1.getdistancia(), s2.getdistancia());
                    }
                });
            }

            pDialog.dismiss();
            adapter.notifyDataSetChanged();

        }
    }
}
