/*
 * Lists service entries as item_servicios rows with name, logo, address and phone, and lets the
 * user either dial a number or pick an entry to hand back to the calling activity. Public flags
 * set from outside shape the behaviour: seleccionar shows the pick checkbox, and estecnico and
 * esservicio choose which server script logs a call. Tapping the phone button opens the dialer and
 * then starts actualizallamadas. That task sends the service id and id_usuario to the chosen
 * script in the background and shows a toast when the reply's success is 0.
 */
package control.caldera2.desarrollo2.jrb.smartpal2;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class Adapterservicios extends BaseAdapter {
    protected Activity activity;
    protected ArrayList<Tiposervicios> items;
    public Integer id_configuracion=0;
    /**
     * Sent as idusuari with each logged call; it stays 0 unless the caller assigns it.
     */
    public Integer id_usuario=0;
    /**
     * Takes precedence over esservicio when the logging script is chosen.
     */
    public Boolean estecnico=false;
    public Boolean esservicio=false;
    public Boolean seleccionar=false;
    private ProgressDialog pDialog;


    public Adapterservicios(Activity activity, ArrayList<Tiposervicios> items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public int getCount() {return items.size();}

    public void clear() {items.clear();}

    public void addAll(ArrayList<Tiposervicios> category)
    {
        for (int i = 0; i < category.size(); i++) {items.add(category.get(i));}
    }

    @Override
    public Object getItem(int arg0) {return items.get(arg0);}

    @Override
    public long getItemId(int position) {return position;}

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View v = convertView;

        if (convertView == null)
            {LayoutInflater inf = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inf.inflate(R.layout.item_servicios, null);}

        final Tiposervicios registro = items.get(position);
        TextView tvnombre=(TextView)v.findViewById(R.id.tvnombre);
        tvnombre.setTag(registro.getid().toString());
        tvnombre.setText(registro.getnombre());
        ImageView ivlogo=(ImageView)v.findViewById(R.id.ivlogo);
        final CheckBox chkselec = (CheckBox)v.findViewById(R.id.chkselec);
        // INVISIBLE, not GONE, so the row keeps the checkbox's space and lays out the same in both
        // modes.
        if (seleccionar) {chkselec.setVisibility(View.VISIBLE);} else {chkselec.setVisibility(View.INVISIBLE);};
        chkselec.setTag(registro.getid().toString());
        // Checking an entry ends this activity at once, handing back the entry's id under "id"
        // with RESULT_CANCELED as the result code; unchecking does nothing. The id comes from the
        // tag, which is reset on every getView, so a recycled row returns the entry it now shows.
        chkselec.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                     Intent intent = new Intent();
                     Bundle b = new Bundle();
                    b.putInt("id", Integer.valueOf(buttonView.getTag().toString()));
                     intent.putExtras(b);
                     activity.setResult(Activity.RESULT_CANCELED, intent);
                     activity.finish();
                }
            }
        });

        ivlogo.setImageBitmap(registro.getfoto());
        TextView tvdireccion=(TextView)v.findViewById(R.id.tvdireccion);
        tvdireccion.setText(registro.getdireccion());

            tvnombre.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                               }
                    });



        Button btel=(Button)v.findViewById((R.id.btel));
        TextView tvtelefono=(TextView)v.findViewById(R.id.tvtelefono);
        tvtelefono.setText(registro.gettelefono());
        tvtelefono.setTag(registro.gettelefono());
        // The whole Tiposervicios goes in the tag so the click handler reads the number and id of
        // the entry the row currently shows.
        btel.setTag(registro);
        btel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tiposervicios p = (Tiposervicios) v.getTag();
                String num = "tel:"+p.gettelefono();
                if (num.startsWith("tel:")) {
                    // ACTION_DIAL opens the dialer with the number filled in, and the user still
                    // places the call. The log request starts right away without waiting for the
                    // dialer.
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(num));
                    activity.startActivity(intent);
                    new actualizallamadas().execute( new String[] {p.getid().toString(),String.valueOf(id_usuario)} );
                }
            }
        });

        return v;
    }

    class actualizallamadas extends AsyncTask<String, String, String> {

        int success = 0;

        //Se ejecuta antes de comenzar en el hilo principal

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        //Se ejecuta en el hilo secundario
        @Override
        protected String doInBackground(String... args) {

            // Building Parameter
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("idservicio", args[0]));
            params.add(new BasicNameValuePair("idusuari", args[1]));

            JSONParser jParser = new JSONParser();
            String procedimiento="";
            // estecnico wins over esservicio; with both false the gasoil script is used.
            if (estecnico==true) {procedimiento="ok_update_serviciotecnico_det.php";} else
            {if (esservicio==true) {procedimiento="ok_update_servicios_det.php";} else {procedimiento="ok_update_gasoil_det.php";}};
            JSONObject json = jParser.makeHttpRequest(jParser.dameruta(activity)+procedimiento, "GET", params);
            // check json success tag
            try {
                success = json.getInt("success");


            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }



        // Actualizar en otro hilo de UI

        @Override
        protected void onPostExecute(String file_url) {
            // Only exactly 0 raises the toast, and that includes a failed parse because success
            // starts at 0; any other value passes silently.
            if (success == 0)
                Toast.makeText(activity, "error ", Toast.LENGTH_LONG).show();
        }


    }


}
