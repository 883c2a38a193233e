/*
 * Shows one row per hour slot, labelled by list position, with a consumption percentage and a
 * three-state colour icon for each of two sides, a and c. Hours already past, relative to the
 * weekday in diasemana, are shown in grey. getView fills a recycled item_dia row from the Tipodia
 * at that position and attaches click listeners that cycle a colour 0→1→2→0. Each click changes
 * the item and the icon at once, then starts updatecolor_a or updatecolor_c. These send the side's
 * id and the new colour to a server script in the background and show a toast only if the reply's
 * success is not 1.
 */
package control.caldera2.desarrollo2.jrb.smartpal2;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class Adapterdia extends BaseAdapter{

    protected Activity activity;
    protected ArrayList<Tipodia> items;
    /**
     * Weekday being displayed, on the Monday=1 … Sunday=7 scale that getView builds for today. It
     * starts at 1 and is set from outside by assigning this public field.
     */
    public Integer diasemana = 1;
    private ProgressDialog pDialog;

    public Adapterdia(Activity activity, ArrayList<Tipodia> items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public void clear()
    {
        items.clear();
    }

    public void addAll(ArrayList<Tipodia> category) {
        for (int i = 0; i < category.size(); i++) {
            items.add(category.get(i));
        }
    }

    @Override
    public Object getItem(int arg0) {
        return items.get(arg0);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        if (convertView == null) {
            LayoutInflater inf = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inf.inflate(R.layout.item_dia, null);
        }

        final Tipodia dia = items.get(position);

        final ImageView imagen_a=(ImageView)v.findViewById(R.id.imagen_a);
        final ImageView imagen_c=(ImageView)v.findViewById(R.id.imagen_c);
        TextView tv_a=(TextView)v.findViewById(R.id.tv_a);
        TextView tv_c=(TextView)v.findViewById(R.id.tv_c);
        tv_a.setText(dia.getconsumo_a().toString()+"%");
        tv_c.setText(dia.getconsumo_c().toString()+"%");
        final TextView tvdia=(TextView)v.findViewById(R.id.tvdia);
        // Position 0 gets "00:00 - 01:00", so the label depends only on list position, not on the
        // item's own hora.
        tvdia.setText(DameFranja(position+1));
        Integer hora=new GregorianCalendar().get(GregorianCalendar.HOUR_OF_DAY);
        Date fecha = new Date();
        Integer diasemana1 = Configsemana.getDayOfTheWeek(fecha);
        // Renumbers Calendar's day so that Sunday (1) becomes 7 and the others drop by one (Monday
        // 2 becomes 1, Saturday 7 becomes 6). This puts it on the same scale as diasemana.
        if (diasemana1 == GregorianCalendar.SUNDAY) {diasemana1 = 7;} else {diasemana1=diasemana1-1;}
        // Hours already past in the current week are shown in grey
        Boolean dura = true;
        // Trace with today Wednesday (diasemana1 3) at 14:00. With diasemana 2 the first test
        // fails and the row stays grey; with diasemana 4 every row turns white. With diasemana 3,
        // a row with hora 10 or 14 stays grey and one with hora 15 turns white.
        if (diasemana>=diasemana1     &&    (diasemana!=diasemana1 || dia.gethora()>hora))  {dura=false;}

        if (dura) {tvdia.setTextColor(Color.GRAY);} else {tvdia.setTextColor(Color.WHITE);}
        imagen_a.setTag(String.valueOf(position));
        imagen_c.setTag(String.valueOf(position));
        // Colour codes 0, 1 and 2 select drawables _1, _2 and _3; the click listeners below repeat
        // the same mapping.
        int tipo=dia.getcolor_a();
        if (tipo==0) {imagen_a.setBackgroundResource(R.drawable._1); }
        else  if (tipo==1) {imagen_a.setBackgroundResource(R.drawable._2); }
        else if (tipo==2) {imagen_a.setBackgroundResource(R.drawable._3); }
        tipo=dia.getcolor_c();
        if (tipo==0) {imagen_c.setBackgroundResource(R.drawable._1); }
        else  if (tipo==1) {imagen_c.setBackgroundResource(R.drawable._2); }
        else if (tipo==2) {imagen_c.setBackgroundResource(R.drawable._3); }

        // The position is read from the tag, which is reset on every getView for the recycled
        // view, rather than captured. The item is changed and the request started before the icon
        // is redrawn. The item keeps the new colour whatever the server replies.
        imagen_a.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Integer j = Integer.parseInt(v.getTag().toString());
                Integer tipo = items.get(j).getcolor_a();
                if (tipo==2) {tipo=0;} else {tipo=tipo+1;}
                items.get(j).setcolor_a(tipo);
                // Sends the item's id_a, not its list position, with the colour as a string such
                // as "1".
                new updatecolor_a().execute( new String[] {items.get(j).getid_a().toString(),tipo.toString()} );
                if (tipo==0) {v.setBackgroundResource(R.drawable._1); }
                else  if (tipo==1) {v.setBackgroundResource(R.drawable._2); }
                else if (tipo==2) {v.setBackgroundResource(R.drawable._3); }
            }
        });

        imagen_c.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Integer j = Integer.parseInt(v.getTag().toString());
                Integer tipo = items.get(j).getcolor_c();
                if (tipo==2) {tipo=0;} else {tipo=tipo+1;}
                items.get(j).setcolor_c(tipo);

                new updatecolor_c().execute( new String[] {items.get(j).getid_c().toString(),tipo.toString()} );

                if (tipo==0) {v.setBackgroundResource(R.drawable._1); }
                else  if (tipo==1) {v.setBackgroundResource(R.drawable._2); }
                else if (tipo==2) {v.setBackgroundResource(R.drawable._3); }
            }
        });


        return v;
    }


    /**
     * Turns a 1-based slot number into its hour range: 24 gives "23:00 - 00:00" and any value
     * outside 1–24 gives an empty string.
     */
    private String DameFranja(Integer valor) {

        String resultado = "";

        switch(valor)
        {
            case 1:
                resultado = "00:00 - 01:00";
                break;
            case 2:
                resultado = "01:00 - 02:00";
                break;
            case 3:
                resultado = "02:00 - 03:00";
                break;
            case 4:
                resultado = "03:00 - 04:00";
                break;
            case 5:
                resultado = "04:00 - 05:00";
                break;
            case 6:
                resultado = "05:00 - 06:00";
                break;
            case 7:
                resultado = "06:00 - 07:00";
                break;
            case 8:
                resultado = "07:00 - 08:00";
                break;
            case 9:
                resultado = "08:00 - 09:00";
                break;
            case 10:
                resultado = "09:00 - 10:00";
                break;
            case 11:
                resultado = "10:00 - 11:00";
                break;
            case 12:
                resultado = "11:00 - 12:00";
                break;
            case 13:
                resultado = "12:00 - 13:00";
                break;
            case 14:
                resultado = "13:00 - 14:00";
                break;
            case 15:
                resultado = "14:00 - 15:00";
                break;
            case 16:
                resultado = "15:00 - 16:00";
                break;
            case 17:
                resultado = "16:00 - 17:00";
                break;
            case 18:
                resultado = "17:00 - 18:00";
                break;
            case 19:
                resultado = "18:00 - 19:00";
                break;
            case 20:
                resultado = "19:00 - 20:00";
                break;
            case 21:
                resultado = "20:00 - 21:00";
                break;
            case 22:
                resultado = "21:00 - 22:00";
                break;
            case 23:
                resultado = "22:00 - 23:00";
                break;
            case 24:
                resultado = "23:00 - 00:00";
                break;
            default:
                break;
        }
        return resultado;
    }


// para actualizar el registro

    class updatecolor_a extends AsyncTask<String, String, String> {

        /**
         * Stays 0 unless the reply carries an integer "success"; a JSONException leaves it at 0,
         * which onPostExecute reports as an error.
         */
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
            params.add(new BasicNameValuePair("id", args[0]));
            params.add(new BasicNameValuePair("color", args[1]));

            JSONParser jParser = new JSONParser();
            // The URL is the base returned by dameruta for this activity followed by the script
            // name, requested with GET and the id and color parameters.
            JSONObject json = jParser.makeHttpRequest(jParser.dameruta(activity)+"ok_update_color_a.php", "GET", params);

            // check json success tag
            try {
                success = json.getInt("success");


                } catch (JSONException e) {
                e.printStackTrace();
                }

             return null;
            }



        /**
         * Actualizar en otro hilo de UI
         * **/
        @Override
        protected void onPostExecute(String file_url) {
            // Any value other than 1, including the default 0, shows "ERROR". Nothing is undone,
            // so the colour already stored in the item and drawn on the icon stays as chosen.
            if (success != 1)
                Toast.makeText(activity, "ERROR", Toast.LENGTH_SHORT).show();
            }

        }

    /**
     * Same flow as updatecolor_a but aimed at the c script; the click on imagen_c passes the
     * item's id_c.
     */
    class updatecolor_c extends AsyncTask<String, String, String> {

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
            params.add(new BasicNameValuePair("id", args[0]));
            params.add(new BasicNameValuePair("color", args[1]));

            JSONParser jParser = new JSONParser();
            JSONObject json = jParser.makeHttpRequest(jParser.dameruta(activity)+"ok_update_color_c.php", "GET", params);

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
            if (success != 1)
                Toast.makeText(activity, "ERROR", Toast.LENGTH_SHORT).show();
        }


    }




}
