/*
 * Edits one installation's configuration. The screen is filled from the launching intent's extras.
 * The installation's users are fetched from a server and listed, and the save button sends the
 * edited fields back in one GET request. Each server call is an AsyncTask subclass that builds
 * name-value parameters, puts the address from JSONParser.dameruta in front of a script name, and
 * reads a success field from the JSON reply. When no address arrives, network location updates
 * start and the first geocoded address line fills the field; the same coordinates go out on save.
 * Choosing a technical service or adding a user returns through onActivityResult, which reloads
 * the name or the list.
 */
package control.caldera2.desarrollo2.jrb.smartpal2;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Configuracion  extends AppCompatActivity{
    EditText etserie,etmarca,etdireccion,etnombre,etpotencia;
    Spinner etcombustible;
    Button banadirtecnico,banadirusr,bguardar;
    CheckBox cbtest,cbindustrial;
    LocationManager locationManager ;
    /**
     * Last coordinates from the network listener. Both stay 0.0 until a fix arrives, and those
     * zeros are what the save sends if none came.
     */
    double longitudeNetwork,latitudeNetwork;
    ArrayList<Tipousuario> lista = new ArrayList<Tipousuario>();
    ListView lblista;
    private ProgressDialog pDialog;
    /**
     * Wraps the same lista instance, so clearing and refilling lista in cargarusuarios changes
     * what the ListView shows once notifyDataSetChanged runs.
     */
    Adapterusuarios adapter =new Adapterusuarios(this,lista);
    /**
     * id_configuracion comes from the ID extra. id_serviciotecnico stays 0 until a technical
     * service is picked, and the save sends that 0 otherwise.
     */
    Integer id_configuracion=0,id_serviciotecnico=0;
    ArrayAdapter<String> adaptador;
    /**
     * Fuel names for the spinner. DamePosicion and the selection listener both index this list, so
     * its order sets each fuel's position.
     */
    ArrayList<String> datos = new ArrayList<String>();
    /**
     * Fuel value sent on save. It is set from the COMBUSTIBLE extra and then from each spinner
     * selection.
     */
    String tipocombustible="";

    SharedPreferences prefs;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView is called.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getSupportActionBar().hide();
        setContentView(R.layout.configuracion);

        locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        // cargarcontroles must run before CapturarBundle. It binds the views CapturarBundle writes
        // to and fills datos, which DamePosicion searches to select the fuel.
        cargarcontroles();
        CapturarBundle();

        lblista.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // id_configuracion was set by CapturarBundle just above, so this asks for this
        // installation's users.
        new cargarusuarios().execute(id_configuracion.toString());
        adapter.id_configuracion=id_configuracion;



        // Location is requested only when no address came in the extras, so a stored address is
        // not replaced by a geocoded one.
        if(etdireccion.getText().toString().compareTo("")==0) {
            toggleNetworkUpdates();
        }


    }

    /**
     * Shows the settings prompt when neither provider is on, then reads the provider state again.
     * The dialog does not block, so the returned value reflects the state before the user answers.
     */
    private boolean checkLocation() {
        if(!isLocationEnabled())
            showAlert();
        return isLocationEnabled();
    }

    private void showAlert() {
        final android.app.AlertDialog.Builder dialog = new android.app.AlertDialog.Builder(this);
        dialog.setTitle("Enable Location")
                .setMessage("Su ubicación esta desactivada.\npor favor active su ubicación usa esta app")
                .setPositiveButton("Configuración de ubicación", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                        // Opens the system location settings. Nothing here requests updates again
                        // after the user comes back.
                        Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(myIntent);
                    }
                })
                .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                    }
                });
        dialog.show();
    }

    /**
     * True if either GPS or the network provider is enabled, although updates are requested from
     * the network provider only.
     */
    private boolean isLocationEnabled() {
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }


    /**
     * Requires the extras TEST, INDUSTRIAL and COMBUSTIBLE to be present. A missing string is
     * null, and compareTo on it throws. Missing int extras read as 0.
     */
    private void CapturarBundle() {
        id_configuracion=getIntent().getExtras().getInt("ID");
        etserie.setText(getIntent().getExtras().getString("CODIGOINSTALACION"));
        etmarca.setText(getIntent().getExtras().getString("MARCA"));
        Integer potencia=getIntent().getExtras().getInt("POTENCIA");

        // Only the exact string T checks the box; F or any other value leaves it unchecked. Save
        // encodes the boxes the same way.
        if(getIntent().getExtras().getString("TEST").compareTo("T")==0){
            cbtest.setChecked(true);
        }else{
            cbtest.setChecked(false);

        }

        if(getIntent().getExtras().getString("INDUSTRIAL").compareTo("T")==0){
            cbindustrial.setChecked(true);
        }else{
            cbindustrial.setChecked(false);

        }

        // Power is shown as text, so a missing POTENCIA extra shows as 0.
        etpotencia.setText(potencia.toString());
        tipocombustible=getIntent().getExtras().getString("COMBUSTIBLE");
        // DamePosicion turns the fuel name into its index in datos, so a name not in the list
        // selects index 0.
        etcombustible.setSelection(DamePosicion(tipocombustible));
        etdireccion.setText(getIntent().getExtras().getString("DIRECCION"));
        etnombre.setText(getIntent().getExtras().getString("NOMBRESERVICIO"));
    }

    /**
     * Linear search that returns the index of the first entry equal to valor, for example 2 for
     * Pellet. It returns 0 when nothing matches or datos is empty. A null valor throws from
     * compareTo once datos has entries.
     */
    public Integer DamePosicion(String valor){
        Integer p=0;
        for(int i=0;i<=datos.size()-1;i++) {
            if (datos.get(i).compareTo(valor) == 0) {
                p = i;
                break;
            }
        }
        return p;
    }
    private void cargarcontroles() {
        etserie=(EditText)findViewById(R.id.etserie);
        etmarca=(EditText)findViewById(R.id.etmarca);
        etcombustible=(Spinner)findViewById(R.id.etcombustible);
        etpotencia =(EditText)findViewById(R.id.etpotencia);
        etdireccion=(EditText)findViewById(R.id.etdireccion);
        etnombre=(EditText)findViewById(R.id.etnombre);
        banadirtecnico =(Button)findViewById(R.id.banadirtecnico);
        banadirusr=(Button)findViewById(R.id.banadirusr);
        bguardar=(Button)findViewById(R.id.bguardar);
        lblista=(ListView)findViewById(R.id.lblista);
        cbtest=(CheckBox)findViewById(R.id.cbtest);
        cbindustrial=(CheckBox)findViewById(R.id.cbindustrial);

        // The adapter wraps datos itself, so the fuel names added at the end of this method appear
        // after notifyDataSetChanged.
        adaptador=new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, datos);
        adaptador.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        etcombustible.setAdapter(adaptador);
        etcombustible.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {

                // Keeps the lookup from running while datos is empty.
                if(datos.size()>0){
                    tipocombustible=datos.get(position);
                }

            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        banadirtecnico.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Request code 1: onActivityResult reads the chosen service from the id extra of
                // the returned data.
                Intent i = new Intent(Configuracion.this, Instaladores.class);
                Bundle b = new Bundle();
                b.putBoolean("SOLOVER",false);
                b.putBoolean("SERVICIOTECNICO",true);
                b.putBoolean("SERVICIOS",false);
                b.putBoolean("OTROS",false);
                b.putBoolean("SELEC",true);
                b.putBoolean("GENERICO",true);
                b.putInt("ID_USUARIO",0);
                i.putExtras(b);
                startActivityForResult(i, 1);
            }
        });
        banadirusr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Request code 0: on return the user list is reloaded, whatever the result code.
                Intent i = new Intent(Configuracion.this, Usuarios.class);
                Bundle b=new Bundle();
                b.putInt("IDUSUARI",0);
                b.putBoolean("INDUSTRIAL",cbindustrial.isChecked());
                b.putInt("IDCONFIGURACION",id_configuracion);
                i.putExtras(b);
                startActivityForResult(i,0);
            }
        });
        bguardar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            // Checkboxes are sent as T or F, the same encoding CapturarBundle reads.
            String vtest="F";
            String vindustrial="F";
                if(cbtest.isChecked()){
                    vtest="T";
                }
                if(cbindustrial.isChecked()){
                    vindustrial="T";
                    // For an industrial installation a separate request with pump code B8 goes out
                    // before the update. Its outcome is not reported to the user.
                    new limpiarbombas8().execute(id_configuracion.toString(),"B8");
                }
            // Ten arguments in the order updateconfig reads them by index: id, brand, fuel, power,
            // address, service id, test, industrial, latitude, longitude.
            new updateconfig().execute(id_configuracion.toString(),
                    etmarca.getText().toString(),
                    tipocombustible,
                    etpotencia.getText().toString(),
                    etdireccion.getText().toString(),
                    id_serviciotecnico.toString(),
                    vtest,
                    vindustrial,
                    String.valueOf(latitudeNetwork),
                    String.valueOf(longitudeNetwork));
            }
        });

        // Spinner entries. Their positions 0 to 4 are the indexes DamePosicion returns for these
        // names.
        datos.add("Gasoil");
        datos.add("Gas");
        datos.add("Pellet");
        datos.add("Fueloil");
        datos.add("Electricitat");
        adaptador.notifyDataSetChanged();

    }
    @Override
    protected void onActivityResult(int requestCode,int resultCode,Intent data){
        // Dispatches on the request code alone. resultCode is never checked, so a cancelled user
        // screen still triggers a reload.
        switch (requestCode){

            case 0:
                new cargarusuarios().execute(id_configuracion.toString());
                break;
            case 1:
                // Without returned data, the previous service id and name stay as they were.
                if(data!=null){
                    id_serviciotecnico=data.getExtras().getInt("id");
                    // The chosen id is kept for the next save, and its name is fetched to fill
                    // etnombre.
                    new cargarnombre().execute(String.valueOf(id_serviciotecnico));
                }
                break;
        }
    }


    @Override
    public void onBackPressed() {
        // Stores the current user count and configuration id in the usuario preferences before
        // finishing. commit writes them synchronously.
        prefs = getSharedPreferences("usuario", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("NUMUSUARIOS",lista.size());
        editor.putInt("IDCONFIGURACION",id_configuracion);
        editor.commit();
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops network location updates so the listener does not fire after the activity is gone.
        locationManager.removeUpdates(locationListenerNetwork);
    }


    /**
     * Requests network updates when location is on and the fine or coarse permission is granted.
     * Updates come at least 20 seconds apart and only after 10 metres of movement. With neither
     * permission it only removes updates, and no permission request is made.
     */
    public void toggleNetworkUpdates( ) {
            if(checkLocation()) {
                if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                        ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    locationManager.removeUpdates(locationListenerNetwork);
                } else {
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 20000, 10,
                            locationListenerNetwork);
                }
            }
    }

    /**
     * Each fix stores the coordinates even when the address is already filled, so the save sends
     * the latest position.
     */
    private final LocationListener locationListenerNetwork = new LocationListener() {
        public void onLocationChanged(Location location) {
            longitudeNetwork = location.getLongitude();
            latitudeNetwork = location.getLatitude();

            // The geocoding and the field update run on the main thread through runOnUiThread.
            Configuracion.this.runOnUiThread(new Runnable() {
                public void run() {

                    Geocoder geocoder= new Geocoder(Configuracion.this, Locale.getDefault());

                    List<Address> direccion = null;
                    try {
                        // Asks for at most one result. An IOException leaves direccion null, and
                        // the method returns without touching the field.
                        direccion = geocoder.getFromLocation(latitudeNetwork, longitudeNetwork,1);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (direccion == null || direccion.isEmpty()) {
                        return;
                    }
                    // If any additional address line present than only,
                    // check with max available address lines by getMaxAddressLineIndex()
                    String address=  direccion.get(0).getAddressLine(0); // Only if available else return NULL
                    // Fills only an empty field, so later fixes do not overwrite text the user
                    // typed.
                    if(etdireccion.getText().toString().compareTo("")==0){
                        etdireccion.setText(address);
                    }
                }
            });
        }
        public void onStatusChanged(String provider, int status, Bundle extras) { }
        public void onProviderEnabled(String provider) { }
        public void onProviderDisabled(String provider) { }
    };

    /*carga los usuarios de la instalacion*/
    class cargarusuarios extends AsyncTask<String,String,String>{
        /**
         * Set when the server address is empty or the JSON cannot be read; onPostExecute then
         * shows a connection error.
         */
        Boolean error;
        // Filled in the background; the adapter's list takes them on the UI thread.
        ArrayList<Tipousuario> cargados = new ArrayList<Tipousuario>();
        public cargarusuarios(){
            error=false;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Non-cancelable dialog, kept in the shared pDialog field, that onPostExecute
            // dismisses.
            pDialog = new ProgressDialog(Configuracion.this);
            pDialog.setMessage(getString(R.string.cargando));
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }
        @Override
        protected String doInBackground(String... args) {

            String url_select="ok_select_usuari.php";
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // Building Parameters
            params.add(new BasicNameValuePair("id", args[0]));

            // getting JSON string from URL
            JSONParser jParser = new JSONParser();
            // An empty server address skips the request and counts as an error.
            if((jParser.dameruta(Configuracion.this).compareTo(""))==0){
                error=true;
            }else {

                try {

                    JSONObject json = jParser.makeHttpRequest(jParser.dameruta(Configuracion.this) + url_select, "GET", params);

                    // Check your log cat for JSON reponse
                    Log.d("All Products: ", json.toString());

                    // Only success 1 reads the array. Any other value leaves cargados empty
                    // without flagging an error.
                    int success = json.getInt(TAG_SUCCESS);

                    if (success == 1) {
                        JSONArray productObj = null;
                        try {
                            productObj = json.getJSONArray(TAG_PRODUCTS); // JSON Array
                        } catch (JSONException j) {
                            error=true;
                            j.printStackTrace();
                        }

                        try {
                            // Each record needs id and nombre. A bad record stops the loop and
                            // sets error, keeping the users read before it.
                            for (int i = 0; i < productObj.length(); i++) {
                                JSONObject product = productObj.getJSONObject(i);
                                Integer id = product.getInt("id");
                                String nombre = product.getString("nombre");
                                cargados.add(new Tipousuario(id, nombre));
                            }
                        }catch (JSONException e) {
                            error=true;
                            e.printStackTrace();
                        }
                    }

                } catch (JSONException e) {
                    error=true;
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {
            // dismiss the dialog after getting all products
            if(error){
                // The error toast does not stop the list from being replaced below.
                Toast.makeText(Configuracion.this, getString(R.string.errorconect),Toast.LENGTH_LONG).show();
            }
            pDialog.dismiss();
            // The list is replaced here, on the UI thread, so a failed or empty response leaves it
            // empty.
            lista.clear();
            lista.addAll(cargados);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Sends the configuration id and a pump code to the pump update script. The success value is
     * stored, but onPostExecute does nothing with it.
     */
    class limpiarbombas8 extends AsyncTask<String,String,String> {
        int success;
        public limpiarbombas8(){
            success=0;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {
            String url_update ="ok_update_bomba8.php";

            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("ID", args[0]));
            params.add(new BasicNameValuePair("BOMBA", args[1]));

            // getting product details by making HTTP request
            JSONParser jsonParser = new JSONParser();
            JSONObject json = jsonParser.makeHttpRequest(jsonParser.dameruta(Configuracion.this) + url_update, "GET", params);
            try {
                success = json.getInt(TAG_SUCCESS);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {
            if (success == 1) {
            } else {
            }
        }
    }

    /**
     * Sends the configuration in one GET request. A failed request or a refusal is shown to the
     * user.
     */
    class updateconfig extends AsyncTask<String,String,String>{
        int success = 0;
        Boolean error = false;
        public updateconfig(){

        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected String doInBackground(String... args) {
            String url_select="ok_update_configuracion2.php";
            // Arguments arrive in the order the save button passes them.
            String id=args[0];
            String  M=args[1];
            String  C=args[2];
            String  P=args[3];
            String  D=args[4];
            String  I=args[5];
            String  J=args[6];
            String  K=args[7];
            String  L=args[8];
            String  M2=args[9];

            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // Building Parameters
            params.add(new BasicNameValuePair("ID", id));
            params.add(new BasicNameValuePair("M", M));
            params.add(new BasicNameValuePair("C", C));
            params.add(new BasicNameValuePair("P", P));
            params.add(new BasicNameValuePair("D", D));
            params.add(new BasicNameValuePair("I", I));
            params.add(new BasicNameValuePair("J", J));
            params.add(new BasicNameValuePair("K", K));
            params.add(new BasicNameValuePair("L", L));
            params.add(new BasicNameValuePair("M", M2));

            // getting JSON string from URL
            JSONParser jParser = new JSONParser();

            try {
                 JSONObject json = jParser.makeHttpRequest(jParser.dameruta(Configuracion.this) + url_select, "GET", params);
                // A reply without a success field throws and sets error. A success other than 1
                // shows the short ERROR toast.
                success = json.getInt(TAG_SUCCESS);

            }catch (JSONException e) {
                error = true;
                e.printStackTrace();
            }
            return null;
        }
        @Override
        protected void onPostExecute(String file_url) {
            if (error) {
                Toast.makeText(Configuracion.this, getString(R.string.errorconect), Toast.LENGTH_LONG).show();
            } else if (success != 1) {
                Toast.makeText(Configuracion.this, "ERROR", Toast.LENGTH_SHORT).show();
            }
        }
    }



    class cargarnombre extends AsyncTask<String,String,String> {
          /**
           * Stays empty unless a success-1 reply has a record with NOMBRE; with several records
           * the last one wins.
           */
          String nombre="";
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected String doInBackground(String... args) {

            String url_select="ok_damenombre_serviciotecnico.php";
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // Building Parameters
            params.add(new BasicNameValuePair("id", args[0]));
            // getting JSON string from URL
            JSONParser jParser = new JSONParser();
            JSONObject json = jParser.makeHttpRequest(jParser.dameruta(Configuracion.this)+url_select, "GET", params);


            // Check your log cat for JSON reponse
            Log.d("All Products: ", json.toString());

            try {
                // Checking for SUCCESS TAG
                int success = json.getInt(TAG_SUCCESS);

                if (success == 1) {
                    JSONArray productObj=null;
                    try {
                        // products found
                        // Getting Array of Products
                        productObj = json.getJSONArray(TAG_PRODUCTS);
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    // looping through All Products
                    try {
                        for (int i = 0; i < productObj.length(); i++) {
                            JSONObject product = productObj.getJSONObject(i);

                            nombre = product.getString("NOMBRE");
                        }
                    }catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }


            return null;
        }

        @Override
    protected void onPostExecute(String file_url) {
                // Always overwrites the field, so a failed lookup clears the name shown.
                etnombre.setText(nombre);
            }
    }

    // JSON Node names
    private static final String TAG_SUCCESS = "success";
    /**
     * Key of the record array read by cargarusuarios and cargarnombre, next to the success key
     * read by every task.
     */
    private static final String TAG_PRODUCTS = "products";

}
