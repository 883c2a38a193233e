/*
 * Logs a user in and routes them to one of two screens. Both buttons send the typed name and
 * password to ok_login.php through an AsyncTask, and a third argument picks the destination. The
 * task shows a blocking progress dialog, queries the server off the main thread, then on the main
 * thread either shows an error toast or saves the credentials and starts the next activity. The
 * extras it puts in the bundle are copied field by field from the first "product" object of the
 * answer.
 */
package control.caldera2.desarrollo2.jrb.smartpal2;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Launcher: logs the user in with name and password. The first button opens Inicial with the
 * user's consumption, the second Configuracion with the user's installation.
 */
public class Principal extends AppCompatActivity {
    EditText etusuario, etpassword;
    Button bentrar, bconfigurar;
    SharedPreferences prefs;
    /**
     * Kept on the activity so the task's onPreExecute can create it and its onPostExecute can
     * dismiss it.
     */
    private ProgressDialog pDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView, so this must
        // stay above it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getSupportActionBar().hide();
        // Loaded before cargarcontroles, which fills the fields from these preferences.
        prefs = getSharedPreferences("usuario", MODE_PRIVATE);
        setContentView(R.layout.principal);
        cargarcontroles();
    }

    private void cargarcontroles() {
        etusuario = (EditText) findViewById(R.id.etusuario);
        etpassword = (EditText) findViewById(R.id.etpassword);
        bentrar = (Button) findViewById(R.id.bentrar);
        bconfigurar = (Button) findViewById(R.id.bconfigurar);
        // Both fields are pre-filled with the last credentials that passed a login, or left empty
        // on first run.
        etusuario.setText(prefs.getString("usuario", ""));
        etpassword.setText(prefs.getString("password", ""));

        bentrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "0" sends the user to Inicial.
                new login().execute(etusuario.getText().toString(), etpassword.getText().toString(), "0");
            }
        });
        bconfigurar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "1" sends the user to Configuracion.
                new login().execute(etusuario.getText().toString(), etpassword.getText().toString(), "1");
            }
        });
    }

    /**
     * Checks name (args[0]) and password (args[1]); args[2] "1" opens Configuracion instead of
     * Inicial.
     */
    class login extends AsyncTask<String, String, String> {
        /**
         * Stays 0 unless the server answers, so any answer other than success 1 counts as a wrong
         * password.
         */
        int success = 0;
        Boolean error = false;
        Boolean configurar = false;
        JSONObject product;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(Principal.this);
            pDialog.setMessage(getString(R.string.cargando));
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        protected String doInBackground(String... args) {
            // Only the exact string "1" selects Configuracion; any other value goes to Inicial.
            configurar = args[2].compareTo("1") == 0;
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("usr", args[0]));
            params.add(new BasicNameValuePair("password", args[1]));
            JSONParser jParser = new JSONParser();

            try {
                JSONObject json = jParser.makeHttpRequest(jParser.dameruta(Principal.this) + "ok_login.php", "GET", params);
                // A failed request yields an empty JSONObject, so getInt throws JSONException here
                // and the failure is reported as a connection error rather than a wrong password.
                success = json.getInt("success");
                if (success == 1) {
                    JSONArray productObj = json.getJSONArray("product");
                    // Only the first element of "product" is used.
                    product = productObj.getJSONObject(0);
                }
            } catch (JSONException e) {
                error = true;
            }
            return null;
        }

        protected void onPostExecute(String file_url) {
            pDialog.dismiss();
            // The error check comes first because success keeps its default of 0 on a failed
            // request, which would otherwise show the wrong-password message.
            if (error) {
                Toast.makeText(Principal.this, getString(R.string.errorconect), Toast.LENGTH_LONG).show();
            } else if (success != 1) {
                Toast.makeText(Principal.this, getString(R.string.passwordinco), Toast.LENGTH_LONG).show();
            } else {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("usuario", etusuario.getText().toString());
                editor.putString("password", etpassword.getText().toString());
                // The credentials are saved only after a successful login, so the next launch
                // pre-fills values that were accepted.
                editor.commit();
                Bundle b = new Bundle();
                Intent i;
                if (configurar) {
                    i = new Intent(Principal.this, Configuracion.class);
                    // optInt and optString give 0 and "" for keys the answer lacks, so a partial
                    // product still opens the screen.
                    b.putInt("ID", product.optInt("ID"));
                    b.putString("CODIGOINSTALACION", product.optString("CODIGOINSTALACION"));
                    b.putString("MARCA", product.optString("MARCA"));
                    b.putInt("POTENCIA", product.optInt("POTENCIA"));
                    b.putString("TEST", product.optString("TEST"));
                    b.putString("INDUSTRIAL", product.optString("INDUSTRIAL"));
                    b.putString("COMBUSTIBLE", product.optString("COMBUSTIBLE"));
                    b.putString("DIRECCION", product.optString("DIRECCION"));
                    b.putString("NOMBRESERVICIO", product.optString("NOMBRESERVICIO"));
                } else {
                    i = new Intent(Principal.this, Inicial.class);
                    // The server's lowercase keys are renamed into the extras Inicial reads.
                    b.putInt("ID_USUARI", product.optInt("id"));
                    b.putString("CONSUMODE", product.optString("consumDesitjat"));
                    b.putString("CONDUMOES", product.optString("consumEstimat"));
                    b.putString("TOTAL_AG", product.optString("totalagua"));
                    b.putString("TOTAL_CA", product.optString("totalcale"));
                }
                i.putExtras(b);
                startActivity(i);
            }
        }
    }
}
