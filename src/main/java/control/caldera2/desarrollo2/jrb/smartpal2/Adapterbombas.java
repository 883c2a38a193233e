/*
 * Binds a list of Tipobombas to item_bomba rows, each with a checkbox, a name and a two-button
 * radio group, and writes the user's choices straight back into the items. The adapter keeps the
 * very list the caller passes in, so clear and addAll change the caller's list too. The row
 * listeners edit the Tipobombas objects in place. getView attaches the listeners first and only
 * then sets the widgets from the item.
 */
package control.caldera2.desarrollo2.jrb.smartpal2;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;

public class Adapterbombas extends BaseAdapter {
    protected Activity activity;
    protected ArrayList<Tipobombas> items;

    public Adapterbombas(Activity activity, ArrayList<Tipobombas> items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * Like addAll, this changes the shared list without calling notifyDataSetChanged, so the
     * caller has to call it for the ListView to redraw.
     */
    public void clear()
    {
        items.clear();
    }

    public void addAll(ArrayList<Tipobombas> category) {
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
            v = inf.inflate(R.layout.item_bomba, null);
        }

        final Tipobombas bomba = items.get(position);

        final CheckBox cbmarcado=(CheckBox)v.findViewById(R.id.cbmarcado);
        // Rows are recycled, so the row's index is kept in the tag and read back at click time.
        // The tag is rewritten on every getView, so a reused checkbox points at the item it now
        // shows.
        cbmarcado.setTag(String.valueOf(position));
        cbmarcado.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Integer j = Integer.parseInt(v.getTag().toString());
                if (((CheckBox) v).isChecked())
                {
                   items.get(j).setmarcada(1);
                }
                else
                {
                    items.get(j).setmarcada(0);
                }
            }
        });

        TextView tvbomba=(TextView)v.findViewById((R.id.tvbomba));
        tvbomba.setText(bomba.getnombre());
        tvbomba.setTag(String.valueOf(position));

        final RadioGroup opciones = (RadioGroup)v.findViewById(R.id.opciones);
        opciones.setTag(String.valueOf(position));
        // Maps rbac to "AC" and rbca to "CA"; any other checked id leaves the item untouched.
        opciones.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId)
                {
                    case R.id.rbac:
                        Integer j = Integer.parseInt(group.getTag().toString());
                        items.get(j).settipo("AC");
                        break;
                    case R.id.rbca:
                        j = Integer.parseInt(group.getTag().toString());
                        items.get(j).settipo("CA");
                        break;
                }

            }
        });
        RadioButton rbca=(RadioButton)v.findViewById(R.id.rbca);
        RadioButton rbac=(RadioButton)v.findViewById(R.id.rbac);
        // The checkbox uses a click listener, which setChecked does not trigger. The radio group's
        // change listener is already attached, though, so checking rbac or rbca below fires it
        // whenever the selection actually changes. An item whose tipo is anything but "CA" is then
        // written back as "AC". A marcada of "0" unchecks the box and any other value checks it.
        cbmarcado.setChecked(items.get(position).getmarcada().toString().compareTo("0")==0?false:true);
        if (items.get(position).gettipo().compareTo("CA")==0) {rbca.setChecked(true);}
        else {rbac.setChecked(true);}

        return v;
    }

}
