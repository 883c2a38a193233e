/*
 * Shows each Tipousuario as a one-name row inflated from item_usuario, and a tap on a row starts
 * Usuarios for that user. The adapter reads the list it was given on every getCount and getView
 * call.
 */
package control.caldera2.desarrollo2.jrb.smartpal2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Adapter for the users of an installation. Tapping a row opens Usuarios for that user with
 * request code 0, so Configuracion reloads its list on return.
 */
public class Adapterusuarios extends BaseAdapter {
    protected Activity activity;
    protected ArrayList<Tipousuario> items;
    /**
     * Read only when a row is tapped, so a value assigned after the adapter is built still reaches
     * Usuarios as IDCONFIGURACION. It stays 0 if nothing assigns it.
     */
    public Integer id_configuracion = 0;

    public Adapterusuarios(Activity activity, ArrayList<Tipousuario> items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int arg0) {
        return items.get(arg0);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow list order rather than the user.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        if (convertView == null) {
            LayoutInflater inf = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inf.inflate(R.layout.item_usuario, null);
        }

        final Tipousuario usuario = items.get(position);
        TextView tvnombre = (TextView) v.findViewById(R.id.tvnombre);
        tvnombre.setText(usuario.getnombre());
        // The listener is set again on every bind, so a recycled row opens the user now shown at
        // this position, not the one it first held.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(activity, Usuarios.class);
                Bundle b = new Bundle();
                b.putInt("IDUSUARI", usuario.getid());
                b.putInt("IDCONFIGURACION", id_configuracion);
                i.putExtras(b);
                activity.startActivityForResult(i, 0);
            }
        });

        return v;
    }
}
