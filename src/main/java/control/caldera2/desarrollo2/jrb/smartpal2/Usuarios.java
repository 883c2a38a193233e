/*
 * Edits one user of an installation against a remote PHP backend, in edit mode for an existing id
 * and create mode when the id is 0. onCreate reads the configuration id, user id and industrial
 * flag from the launching intent, wires the buttons and, for an existing user, loads its name and
 * password. Each network step is an AsyncTask that sends GET parameters through JSONParser to a
 * script under the path from dameruta and reads the integer "success" from the reply. Creating a
 * user chains four tasks: a name check, the insert, a second check that fetches the new id, then
 * crearcaleagua.
 */
package control.caldera2.desarrollo2.jrb.smartpal2;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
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

public class Usuarios extends AppCompatActivity {
	Button bguardar;
	Button bborrar;
	Button banadirbombas;
	EditText etnombre;
	private ProgressDialog pDialog;
	EditText etpassword;
	/**
	 * Fixed "0" values passed as the second to fourth insert parameters when crearusuario runs;
	 * nothing here changes them.
	 */
	String idarduino="0";
	String consude="0";
	String consut="0";
	/**
	 * 0 means a user not yet stored; existeusuario overwrites it with the server id after an
	 * insert, and every enable check compares it with 0.
	 */
	Integer idusuario=0;
	Integer idconfiguracion=0;
	boolean industrial=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getSupportActionBar().hide();


		setContentView(R.layout.usuarios);

		// getInt returns 0 for an absent key, so a launch without IDUSUARI opens in create mode;
		// getExtras() itself must not be null.
		idconfiguracion = getIntent().getExtras().getInt("IDCONFIGURACION");
		idusuario = getIntent().getExtras().getInt("IDUSUARI");
		industrial=getIntent().getExtras().getBoolean("INDUSTRIAL");

		cargarcontroles();

		// Only an existing user is fetched; in create mode the fields start empty.
		if(idusuario>0) {
			new cargarusuario().execute(idusuario.toString());
		}

	}

	private void cargarcontroles(){
		etnombre = (EditText) findViewById(R.id.etnombre);
		etpassword = (EditText) findViewById(R.id.etpassword);

		bguardar = (Button) findViewById(R.id.bguardar);
		bborrar = (Button) findViewById(R.id.bborrar);
		banadirbombas = (Button) findViewById(R.id.banadirbombas);



		// Deletion needs a stored id, which is why this button stays disabled while idusuario is
		// 0.
		bborrar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new eliminarusuario().execute(idusuario.toString());
			}
		});

		bguardar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An existing user is updated in place with whatever the fields hold, even blanks;
				// a new one goes first through the duplicate-name check.
				if(idusuario>0){
					new update().execute(idusuario.toString(),etnombre.getText().toString(),etpassword.getText().toString());
				}else {
					// Create mode needs both name and password non-empty; otherwise the click does
					// nothing and shows no message.
					if (etnombre.getText().toString().compareTo("") != 0 && etpassword.getText().toString().compareTo("") != 0) {
						// The third argument "0" marks this as the pre-insert check, so a match
						// means the name is already taken.
						new existeusuario().execute(etnombre.getText().toString(), idconfiguracion.toString(), "0");
					}
				}


			}
		});

		banadirbombas.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Hands the current user, installation and industrial flag to Bombas under its own
				// key names, which differ from the ones this activity reads.
				Intent i = new Intent(Usuarios.this,Bombas.class);
				Bundle b = new Bundle();
				b.putInt("ID_USUARIO",idusuario);
				b.putBoolean("INDUSTRIAL",industrial);
				b.putInt("ID_CONFIGURACION",idconfiguracion);
				i.putExtras(b);
				startActivity(i);

			}
		});

		// Both buttons need a stored user id, so a new user keeps them off until crearcaleagua or
		// existeusuario re-enables them.
		banadirbombas.setEnabled(idusuario>0);
		bborrar.setEnabled(idusuario>0);
	}

	class update extends AsyncTask<String, String,  String> {
		int success=0;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected String doInBackground(String... args) {

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("ID", args[0]));
			params.add(new BasicNameValuePair("U", args[1]));
			params.add(new BasicNameValuePair("P", args[2]));

			JSONParser jParser = new JSONParser();
			JSONObject json = jParser.makeHttpRequest(jParser.dameruta(Usuarios.this) + "ok_update_usuario.php", "GET", params);

			try {
				// If the reply lacks "success", the JSONException is only logged and success stays
				// 0, which onPostExecute reports as ERROR.
				success = json.getInt("success");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return null;
		}

		protected void onPostExecute(String file_url) {
			if (success != 1) {
				Toast.makeText(Usuarios.this, "ERROR", Toast.LENGTH_SHORT).show();
			}
		}

	}

	class eliminarusuario extends AsyncTask<String, String,  String> {
		int success=0;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected String doInBackground(String... args) {

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("id", args[0]));

			JSONParser jParser = new JSONParser();
			JSONObject json = jParser.makeHttpRequest(jParser.dameruta(Usuarios.this) + "ok_borrar_usuario.php", "GET", params);

			Log.d("All Products: ", json.toString());
			try {
				success = json.getInt("success");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return null;
		}

		protected void onPostExecute(String file_url) {
			if (success == 1) {
				// On success the activity finishes, since the deleted record can no longer be
				// edited here.
				Usuarios.this.finish();
			} else {
				Toast.makeText(Usuarios.this, "ERROR", Toast.LENGTH_SHORT).show();
			}
		}

	}
	class cargarusuario extends AsyncTask<String, String, String> {
		String nombre="";
		String password="";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is uncancelable and only onPostExecute dismisses it, so the form is
			// blocked until the load completes.
			pDialog = new ProgressDialog(Usuarios.this);
			pDialog.setMessage(getString(R.string.cargando));
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();

		}

		@Override
		protected String doInBackground(String... args) {
			int success=0;

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("id", args[0]));


			JSONParser jParser = new JSONParser();
			JSONObject json = jParser.makeHttpRequest(jParser.dameruta(Usuarios.this) + "ok_select_usr.php", "GET", params);

			Log.d("All Products: ", json.toString());
			try {
				success = json.getInt("success");
				if (success == 1) {
					// products found
					// Getting Array of Products
					JSONArray productObj = null;

					try {
						productObj = json.getJSONArray("product");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					JSONObject product = null;

					try {
						// Each entry overwrites nombre and password, so with several rows the last
						// one wins; when success is not 1 both stay empty and the fields are
						// cleared.
						for(int i=0;i<productObj.length();i++){
							product = productObj.getJSONObject(i);

							nombre=product.getString("nombre");
							password=product.getString("password");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return null;
		}

		protected void onPostExecute(String file_url) {
			etnombre.setText(nombre);
			etpassword.setText(password);

			pDialog.dismiss();
		}

	}

	class crearcaleagua extends AsyncTask<String, String,  String> {
		int success=0;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected String doInBackground(String... args) {


			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("usr", args[0]));


			JSONParser jParser = new JSONParser();
			JSONObject json = jParser.makeHttpRequest(jParser.dameruta(Usuarios.this) + "ok_create_caleagua.php", "GET", params);

			try {
				 success = json.getInt("success");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		protected void onPostExecute(String file_url) {
			// Only an explicit 0 is an error; any other value counts as done and re-enables the
			// buttons if an id is stored.
			if (success==0){
				Toast.makeText(Usuarios.this, getString(R.string.errorcaleagua), Toast.LENGTH_LONG).show();

			}else {

				banadirbombas.setEnabled(idusuario > 0);
				bborrar.setEnabled(idusuario > 0);
			}

		}

	}

	class crearusuario extends AsyncTask<String, String,  String> {
		int success=0;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected String doInBackground(String... args) {


			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// The six values are positional: password, idarduino, consude, consut, configuration
			// id and user name, in the order the caller in existeusuario passes them.
			params.add(new BasicNameValuePair("PC", args[0]));
			params.add(new BasicNameValuePair("PIA", args[1]));
			params.add(new BasicNameValuePair("PCD", args[2]));
			params.add(new BasicNameValuePair("PCE", args[3]));
			params.add(new BasicNameValuePair("PIC", args[4]));
			params.add(new BasicNameValuePair("PUSR", args[5]));

			JSONParser jParser = new JSONParser();
			JSONObject json = jParser.makeHttpRequest(jParser.dameruta(Usuarios.this) + "ok_insert_usuari.php", "GET", params);

			try {
				success = json.getInt("success");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		protected void onPostExecute(String file_url) {

			if (success==0){
				Toast.makeText(Usuarios.this, getString(R.string.errorcrearusuario), Toast.LENGTH_LONG).show();

			}else {
				// After the insert, the same name check runs with "1" so it reads the new row's id
				// instead of reporting a duplicate.
				new existeusuario().execute(etnombre.getText().toString(), idconfiguracion.toString(), "1");
			}

		}

	}

	class existeusuario extends AsyncTask<String, String,  String> {
		int success=0;
		Boolean crear=false;
		Boolean error=false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected String doInBackground(String... args) {
			// args[2] is "1" only for the post-insert lookup; any other value means the pre-insert
			// duplicate check.
			crear=args[2].compareTo("1")==0;

			// Building Parameters
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("usr", args[0]));
			params.add(new BasicNameValuePair("idinsta", args[1]));

			JSONParser jParser = new JSONParser();

			try {
				JSONObject json = jParser.makeHttpRequest(jParser.dameruta(Usuarios.this) + "ok_existe_usr.php", "GET", params);

				success = json.getInt("success");
				// Any success other than 1 means no matching user; the pre-insert check then goes
				// on to create it.
				if (success == 1) {
					JSONArray productObj = null;

					try {
						productObj = json.getJSONArray("product");
					} catch (JSONException e) {
						error = true;
					}

					try {
						JSONObject product = productObj.getJSONObject(0);
						// Only the post-insert lookup stores the id, taken from the first row; it
						// writes the shared idusuario on the background thread before
						// onPostExecute reads it.
						if (crear) idusuario = product.getInt("id");
					} catch (JSONException p) {
						error = true;
					}

				}
			}catch (JSONException e) {
				error = true;
			}

			return null;
		}

		protected void onPostExecute(String file_url) {

			// A parse failure stops the chain with a connection message; no insert or
			// crearcaleagua follows.
			if (error==true){
				Toast.makeText(Usuarios.this, getString(R.string.errorconect), Toast.LENGTH_LONG).show();
			}
			else {
				// Example: the check with "0" and success 1 means the name exists, so a warning is
				// shown; success 0 leads to crearusuario; with "1" the chain moves on to
				// crearcaleagua using the fetched id.
				if (!crear&&success == 1) {
					Toast.makeText(Usuarios.this, getString(R.string.usuariorepedito), Toast.LENGTH_LONG).show();
				}
				else {
					if(crear)
					new crearcaleagua().execute(idusuario.toString());
					else
						new crearusuario().execute(etpassword.getText().toString(), idarduino, consude, consut, idconfiguracion.toString(), etnombre.getText().toString());
				}


			}
			// Runs after every check, so the bombs button turns on as soon as the post-insert
			// lookup has stored an id.
			banadirbombas.setEnabled(idusuario > 0);


		}

	}

}
