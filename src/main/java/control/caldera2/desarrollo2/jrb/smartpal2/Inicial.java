/*
 * Home screen that shows two consumption figures received from the launching activity, colours one
 * by comparing it with the other, and opens provider lists, weekly configuration, a detail view or
 * a tutorial. onCreate opens the "usuario" preferences, binds views and listeners in
 * cargarcontroles, then fills the views in CapturarBundle; that order matters because
 * CapturarBundle writes into the bound views. Each provider button sends Instaladores a set of
 * boolean flags, with GENERICO true on a long press and false on a tap. Leaving through
 * guardarconsumo stores the user id and, when tegasto was edited, uploads it with updateconsumo on
 * a background thread.
 */
package control.caldera2.desarrollo2.jrb.smartpal2;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class Inicial extends AppCompatActivity {
    EditText tegasto, etactual;
    Button ibservei, ibgas, ibotros;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    /**
     * Received under ID_USUARI and passed on to Instaladores and Configsemana under ID_USUARIO.
     */
    Integer id_usuario = 0;
    ImageButton bconfig, bdetalle;
    /**
     * valorant keeps the figure as received, after the empty-to-"0" step, so guardarconsumo can
     * tell whether tegasto was edited; valorag, valorca and valortotal are passed on to Detalle.
     */
    String valorant = "", valorag = "", valorca = "", valortotal = "";
    TextView tvconsumo;
    /**
     * Counts taps on tvconsumo and is never reset, so from the eleventh tap on every tap repeats
     * the preference reset in that listener.
     */
    Integer total = 0;
    ImageView imayuda;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature has to be requested before setContentView, which is why it comes
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getSupportActionBar().hide();
        prefs=getSharedPreferences("usuario", MODE_PRIVATE);
        editor = prefs.edit();
        setContentView(R.layout.inicial);
        // Views must be bound before CapturarBundle, which writes the received values into them.
        cargarcontroles();
        CapturarBundle();
    }

    /**
     * Reads the user id and four strings from the intent extras; an empty CONSUMODE or CONDUMOES
     * is shown as "0" so the integer comparison below has a number to parse.
     */
    private void CapturarBundle() {
        id_usuario = getIntent().getExtras().getInt("ID_USUARI");
        valorant = getIntent().getExtras().getString("CONSUMODE");
        valorag = getIntent().getExtras().getString("TOTAL_AG");
        valorca = getIntent().getExtras().getString("TOTAL_CA");

        if (valorant.compareTo("") == 0) {
            valorant = "0";
        }
        tegasto.setText(valorant);

        valortotal = getIntent().getExtras().getString("CONDUMOES");
        if (valortotal.compareTo("") == 0) {
            valortotal = "0";
        }
        etactual.setText(valortotal);

        // Green, rgb(100,255,51), when the CONSUMODE figure is strictly larger than the CONDUMOES
        // figure, red-orange, rgb(255,73,51), otherwise: 120 against 90 gives green, 90 against
        // 120 or 90 against 90 gives red-orange. A value parseInt rejects, such as "12.5", throws
        // and the colour stays as the layout set it.
        try {
            if (Integer.parseInt(valorant) > Integer.parseInt(etactual.getText().toString())) {
                etactual.setTextColor(Color.rgb(100, 255, 51));
            } else {
                etactual.setTextColor(Color.rgb(255, 73, 51));
            }
        } catch (Exception ex) {
        }
    }

    private void cargarcontroles() {
        tegasto = (EditText) findViewById(R.id.tegasto);
        etactual = (EditText) findViewById(R.id.etactual);
        ibservei = (Button) findViewById(R.id.ibservei);
        ibgas = (Button) findViewById(R.id.ibgas);
        ibotros = (Button) findViewById(R.id.ibotros);
        bconfig = (ImageButton) findViewById(R.id.bconfig);
        bdetalle = (ImageButton) findViewById(R.id.bdetalle);
        tvconsumo= (TextView) findViewById(R.id.tvconsumo);
        imayuda= (ImageView) findViewById(R.id.imayuda);
        imayuda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Inicial.this, Tutorialn.class);
                startActivity(i);
            }
        });
        tvconsumo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // From the eleventh tap on, each tap blanks the stored "password" preference and
                // shows "STOP"; commit writes it synchronously.
                total++;
                if (total>10){
                    prefs=getSharedPreferences("usuario", MODE_PRIVATE);
                   SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("password","");
                    editor.commit();
                    Toast.makeText(getApplicationContext(), "STOP", Toast.LENGTH_LONG).show();
                }

            }
        });

        // Technical-service list with GENERICO true, which makes Instaladores use its generic
        // endpoint; with SERVICIOTECNICO true and SELEC false, Instaladores first loads the user's
        // own provider.
        ibservei.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Intent i = new Intent(Inicial.this, Instaladores.class);
                Bundle b = new Bundle();
                b.putBoolean("SOLOVER", true);
                b.putBoolean("SERVICIOTECNICO", true);//para que filtre el select
                b.putBoolean("SERVICIOS", false);
                b.putBoolean("OTROS", false);
                b.putBoolean("SELEC", false);
                b.putBoolean("GENERICO", true);
                b.putInt("ID_USUARIO", id_usuario);
                i.putExtras(b);
                startActivity(i);
                // Returning true consumes the long press, so the click listener below does not
                // also fire when the finger lifts.
                return true;
            }
        });

        // Same request as the long press but with GENERICO false, so Instaladores uses its
        // detailed endpoint.
        ibservei.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Inicial.this, Instaladores.class);
                Bundle b = new Bundle();
                b.putBoolean("SOLOVER", true);
                b.putBoolean("SERVICIOTECNICO", true);//para que filtre el select
                b.putBoolean("SERVICIOS", false);
                b.putBoolean("OTROS", false);
                b.putBoolean("SELEC", false);
                b.putBoolean("GENERICO", false);
                b.putInt("ID_USUARIO", id_usuario);
                i.putExtras(b);
                startActivity(i);
            }
        });

        // With SERVICIOTECNICO and SERVICIOS both false, Instaladores falls through to its last
        // branch, which picks the gasoil endpoints and title; OTROS itself is not tested there.
        ibgas.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Intent i = new Intent(Inicial.this, Instaladores.class);
                Bundle b = new Bundle();
                b.putBoolean("SOLOVER", true);
                b.putBoolean("SERVICIOTECNICO", false);//para que filtre el select
                b.putBoolean("SERVICIOS", false);
                b.putBoolean("OTROS", true);
                b.putBoolean("GENERICO", true);
                b.putBoolean("SELEC", false);
                b.putInt("ID_USUARIO", id_usuario);
                i.putExtras(b);
                startActivity(i);

                return true;
            }
        });

        ibgas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Inicial.this, Instaladores.class);
                Bundle b = new Bundle();
                b.putBoolean("SOLOVER", true);
                b.putBoolean("SERVICIOTECNICO", false);//para que filtre el select
                b.putBoolean("SERVICIOS", false);
                b.putBoolean("OTROS", true);
                b.putBoolean("GENERICO", false);
                b.putBoolean("SELEC", false);
                b.putInt("ID_USUARIO", id_usuario);
                i.putExtras(b);
                startActivity(i);
            }
        });

        // SERVICIOS true maps in Instaladores to the servicios endpoints and the otros title.
        ibotros.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Intent i = new Intent(Inicial.this, Instaladores.class);
                Bundle b = new Bundle();
                b.putBoolean("SOLOVER", true);
                b.putBoolean("SERVICIOTECNICO", false);//para que filtre el select
                b.putBoolean("SERVICIOS", true);
                b.putBoolean("OTROS", false);
                b.putBoolean("SELEC", false);
                b.putBoolean("GENERICO", true);
                b.putInt("ID_USUARIO", id_usuario);
                i.putExtras(b);
                startActivity(i);

                return true;
            }
        });

        ibotros.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Inicial.this, Instaladores.class);
                Bundle b = new Bundle();
                b.putBoolean("SOLOVER", true);
                b.putBoolean("SERVICIOTECNICO", false);//para que filtre el select
                b.putBoolean("SERVICIOS", true);
                b.putBoolean("OTROS", false);
                b.putBoolean("SELEC", false);
                b.putBoolean("GENERICO", false);
                b.putInt("ID_USUARIO", id_usuario);
                i.putExtras(b);
                startActivity(i);
            }
        });

        // The weekly configuration screen receives only the user id.
        bconfig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Inicial.this, Configsemana.class);
                Bundle b = new Bundle();
                b.putInt("ID_USUARIO", id_usuario);
                i.putExtras(b);
                startActivity(i);
            }
        });

        bdetalle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Inicial.this, Detalle.class);
                Bundle b = new Bundle();
                // These replacements overwrite the fields themselves, so Detalle gets "0" rather
                // than an empty string for CA, AG and TO on this and every later tap.
                if (valortotal.compareTo("") == 0) {
                    valortotal = "0";
                }
                if (valorca.compareTo("") == 0) {
                    valorca = "0";
                }
                if (valorag.compareTo("") == 0) {
                    valorag = "0";
                }

                b.putString("CA", valorca);
                b.putString("AG", valorag);
                b.putString("TO", valortotal);
                i.putExtras(b);
                startActivity(i);
            }
        });


        // Asks the input method to hide the keyboard for etactual's window, so the screen opens
        // without it.
        InputMethodManager imm = (InputMethodManager) getSystemService(Inicial.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(etactual.getWindowToken(), 0);

    }

    /**
     * Stores the user id under "id", then starts updateconsumo only when tegasto differs from
     * valorant, so an unchanged figure sends no request. finish() follows at once without waiting;
     * the upload keeps running and reports its outcome in a toast.
     */
    private void guardarconsumo() {
        editor.putInt("id", id_usuario);
        editor.commit();
        // actualizar el campo consumo
        if (valorant.compareTo(tegasto.getText().toString()) != 0) {
            new updateconsumo().execute(id_usuario.toString(), tegasto.getText().toString());
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        // The first back press only stores "avisado" and keeps the screen open; because the flag
        // lives in preferences, every later back press, also in later sessions, saves and closes
        // through guardarconsumo.
        if (prefs.getBoolean("avisado", false) == false) {
            editor.putBoolean("avisado", true);
            editor.commit();
        } else {
            guardarconsumo();
        }
    }

    /**
     * Non-cancelable dialog whose single button saves and closes through guardarconsumo, so back
     * or an outside touch cannot dismiss it.
     */
    public void Aviso() {
        AlertDialog.Builder dialogo1 = new AlertDialog.Builder(this);
        dialogo1.setTitle(getString(R.string.Aviso));
        dialogo1.setMessage(getString(R.string.finalizar));
        dialogo1.setCancelable(false);
        dialogo1.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogo1, int id) {
                guardarconsumo();
            }
        });
        dialogo1.show();
    }

    /**
     * Sends the user id (args[0]) and the new figure (args[1]) as a GET request to
     * ok_update_consumo.php under the base path from dameruta, and reads the integer "success"
     * from the reply.
     */
    class updateconsumo extends AsyncTask<String, String, String> {
        int success = 0;
        String gasto = "0";
        Boolean error = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Envia el nuevo consumo al servidor
         */
        protected String doInBackground(String... args) {

            gasto = args[1];

            // Building Parameters
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("id", args[0]));
            params.add(new BasicNameValuePair("consumo", args[1]));
            JSONParser jParser = new JSONParser();

            try {
                JSONObject json = jParser.makeHttpRequest(jParser.dameruta(Inicial.this) + "ok_update_consumo.php", "GET", params);
                success = json.getInt("success");

            } catch (JSONException e) {
                error = true;
            }
            return null;
        }

        /**
         * Actualizar interfaz UI
         **/
        protected void onPostExecute(String file_url) {

            // A malformed reply or one without "success" shows the connection-error text; success
            // 1 shows nothing and any other value shows a short "ERROR" toast.
            if (error) {
                Toast.makeText(Inicial.this, getString(R.string.errorconect), Toast.LENGTH_LONG).show();
            } else if (success == 1) {
            } else {
                Toast.makeText(Inicial.this, "ERROR", Toast.LENGTH_SHORT).show();
            }
            if (gasto.compareTo("") == 0) {
                gasto = "0";
            }

            finish();
        }
    }

}
