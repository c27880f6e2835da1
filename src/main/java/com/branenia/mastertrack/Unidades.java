/*
 * Shows every unit from GlobalClass.Array_Unidades in a searchable list. Tapping a row copies that
 * unit's fields into GlobalClass static fields and closes the screen. A menu item switches which
 * identifier, UnitID or NoEconomico, is shown, searched and sorted by. It saves that choice to
 * shared preferences and rebuilds the adapter. The inner adapter writes the activity's _data field
 * both in its constructor and when filter results are published, and the click listener reads
 * _data, so a tapped position always indexes the rows currently on screen.
 */
package com.branenia.mastertrack;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class Unidades extends AppCompatActivity {

    ActionBar objActionBar;
    ColorDrawable objColorDrawable;
    private ListView lstUnidades;
    EditText txtBuscar;
    CustomAdapter myAdapter;
    /**
     * List the ListView is currently showing. It is first the shared global list, then whatever
     * list the last published filter result held.
     */
    private ArrayList<Unidad> _data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unidades);
        objActionBar = getSupportActionBar();
        objActionBar.setDisplayHomeAsUpEnabled(true);
        objActionBar.setTitle("Unidades");
        objColorDrawable = new ColorDrawable(Color.parseColor("#004E98"));
        objActionBar.setBackgroundDrawable(objColorDrawable);

        lstUnidades=findViewById(R.id.lstUnidades);
        txtBuscar=findViewById(R.id.txtBuscar);

        lstUnidades.setAdapter(null);
        // The adapter gets GlobalClass.Array_Unidades itself, not a copy, so _data starts out as
        // that shared list.
        myAdapter = new CustomAdapter(GlobalClass.Array_Unidades, Unidades.this);
        lstUnidades.setAdapter(myAdapter);

        lstUnidades.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> myAdapter, View myView, int myItemInt, long mylng) {

                // Each value is read from _data at the tapped position, so after a search,
                // position 0 is the first matching unit, not the first unit overall.
                GlobalClass.NoEconomicoSeleccionado=_data.get(myItemInt).getNoEconomico();
                // Integer.parseInt throws NumberFormatException if the unit's id is not a decimal
                // integer, for example "A12".
                GlobalClass.UnidadSeleccionada=Integer.parseInt(_data.get(myItemInt).getUnitId());
                GlobalClass.LatitudSeleccionada=_data.get(myItemInt).getLatitud();
                GlobalClass.LongitudSeleccionada=_data.get(myItemInt).getLongitud();
                GlobalClass.ConfiguracionAnaloga1=_data.get(myItemInt).getConfiguracionAnaloga1();
                GlobalClass.ValorAnaloga1=_data.get(myItemInt).getValorAnaloga1();
                GlobalClass.ConfiguracionAnaloga2=_data.get(myItemInt).getConfiguracionAnaloga2();
                GlobalClass.ValorAnaloga2=_data.get(myItemInt).getValorAnaloga2();
                GlobalClass.ConfiguracionAnaloga3=_data.get(myItemInt).getConfiguracionAnaloga3();
                GlobalClass.ValorAnaloga3=_data.get(myItemInt).getValorAnaloga3();
                GlobalClass.EstadoCiclo=_data.get(myItemInt).getEstadoCiclo();
                GlobalClass.EstatusCommand= _data.get(myItemInt).getEstatusCommand();
                GlobalClass.CentrarUnidadSeleccionada=true;
                // Choosing a unit clears any previously selected trip. CentrarUnidadSeleccionada
                // was raised just above.
                GlobalClass.ViajeSeleccionado="";

                // No result intent is set; the selection reaches other code only through the
                // GlobalClass fields written above.
                finish();
            }
        });

        //Método para filtrar la búsqueda.
        txtBuscar.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The adapter keeps one Filter, so a newer query cancels the pending one and its
                // rows are the last published.
                myAdapter.getFilter().filter(s);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_unidades, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        // Home only finishes the activity; the id checks below still run, and the method falls
        // through to the super call.
        if (id == android.R.id.home) {
            finish();
        }
        if(id==R.id.mnuCambiar){
            // Only the exact value "UnitID" switches to "NoEconomico"; any other stored value
            // switches back to "UnitID".
            if(GlobalClass.IDUtilizado.equals("UnitID")){
                GlobalClass.IDUtilizado="NoEconomico";
                // Sorts the shared global list in place, so every holder of Array_Unidades sees
                // the new order. For example, "b7", "A3", "a10" becomes "a10", "A3", "b7", because
                // '1' sorts before '3' once case is ignored.
                Collections.sort(GlobalClass.Array_Unidades, new Comparator<Unidad>() {
                    @Override
                    public int compare(Unidad unidad1, Unidad unidad2) {
                        return  unidad1.getNoEconomico().compareToIgnoreCase(unidad2.getNoEconomico());
                    }
                });
            }else{
                GlobalClass.IDUtilizado="UnitID";
                // Numeric order puts "9" before "10", where string order would put "10" first.
                Collections.sort(GlobalClass.Array_Unidades, new Comparator<Unidad>() {
                    @Override
                    public int compare(Unidad unidad1, Unidad unidad2) {
                        // UnitId is compared as a number, as it is parsed on selection.
                        return  Integer.compare(Integer.parseInt(unidad1.getUnitId()), Integer.parseInt(unidad2.getUnitId()));
                    }
                });
            }

            SharedPreferences prefs = getSharedPreferences("mastertrack_gps_set", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("mastertrack_id_utilizado",GlobalClass.IDUtilizado);
            // commit writes synchronously; its boolean success result is ignored.
            editor.commit();
            lstUnidades.setAdapter(null);
            // A new adapter resets _data to the full list, so the search box's text is applied
            // again.
            myAdapter = new CustomAdapter(GlobalClass.Array_Unidades, Unidades.this);
            lstUnidades.setAdapter(myAdapter);
            // An empty search box makes the filter return the full snapshot, so the list shows all
            // units in the new order.
            myAdapter.getFilter().filter(txtBuscar.getText());
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Adapter that draws unit rows from the outer _data field and narrows that field by a
     * substring search on the active identifier.
     */
    public class CustomAdapter extends BaseAdapter implements Filterable {
        Context context;
        ArrayList<Unidad> mOriginalValues;
        Filter filtro;

        /**
         * Assigns the outer activity's _data, not a field of its own, so building a new adapter
         * resets what the list and the click listener see.
         */
        CustomAdapter(ArrayList<Unidad> _arrData,
                      Context context) {
            _data = _arrData;
            this.context=context;
        }

        @Override
        public int getCount() {
            return _data.size();
        }

        @Override
        public Object getItem(int position) {
            return _data.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions in the current list, so the same unit gets a different id after
            // filtering.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused as is; only an empty slot inflates a new row layout.
            if (convertView == null) {
                LayoutInflater mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = mInflater.inflate(R.layout.list_item_unidad, null);
            }
            TextView txtNoEconomico=convertView.findViewById(R.id.txtNoEconomico);
            ImageView imgIcono=convertView.findViewById(R.id.imgIcono);
            TextView txtFecha=convertView.findViewById(R.id.txtFecha);
            TextView txtDescripcion=convertView.findViewById(R.id.txtDescripcion);

            Unidad myUnidad =_data.get(position);
            // The label follows IDUtilizado at draw time, matching the field the filter searches.
            if(GlobalClass.IDUtilizado.equals("UnitID")){
                txtNoEconomico.setText(myUnidad.UnitId);
            }else{
                txtNoEconomico.setText(myUnidad.noeconomico);
            }

            imgIcono.setImageResource(myUnidad.icon);
            txtDescripcion.setText(myUnidad.description);
            txtFecha.setText(myUnidad.fecha);

            return convertView;
        }

        @Override
        public Filter getFilter() {
            // The Filter is created once per adapter and reused on every call.
            if (filtro == null) filtro = new Filter() {

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // Filter calls publishResults on the UI thread, so replacing _data and
                    // notifying the list here is ordered with drawing.
                    _data = (ArrayList<Unidad>) results.values;
                    notifyDataSetChanged();
                }

                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults results = new FilterResults();
                    ArrayList<Unidad> FilteredArrList = new ArrayList<Unidad>();

                    // The snapshot is taken on the first filter run, while _data is still the full
                    // list from the constructor. Later changes to Array_Unidades are not seen
                    // until a new adapter is built.
                    if (mOriginalValues == null) {
                        System.out.println("");
                        mOriginalValues = new ArrayList<Unidad>(_data); // saves the original data in mOriginalValues
                    }

            /********
             *
             *  If constraint(CharSequence that is received) is null returns the mOriginalValues(Original) values
             *  else does the Filtering and returns FilteredArrList(Filtered)
             *
             ********/
                    if (constraint == null || constraint.length() == 0) {
                        // set the Original result to return
                        results.count = mOriginalValues.size();
                        // The snapshot itself is returned, so after clearing the search _data
                        // points at the copy, not at Array_Unidades.
                        results.values = mOriginalValues;
                    }else{
                        // Matching is case-insensitive substring search. For example, query "AB"
                        // becomes "ab" and keeps NoEconomico "Cab-12".
                        constraint = constraint.toString().toLowerCase();
                        for (int i = 0; i < mOriginalValues.size(); i++) {
                            Unidad unidad = mOriginalValues.get(i);

                            if(GlobalClass.IDUtilizado.equals("UnitID")){
                                // In UnitID mode digits match anywhere, so query "12" keeps ids
                                // "112" and "120".
                                if (unidad.getUnitId().toLowerCase().contains(constraint.toString())){
                                    FilteredArrList.add(unidad);
                                }
                            }else{
                                String noEconomico=unidad.getNoEconomico().toLowerCase();
                                if (noEconomico.contains(constraint.toString())){
                                    FilteredArrList.add(unidad);
                                }
                            }
                        }
                        // set the Filtered result to return
                        results.count = FilteredArrList.size();
                        results.values = FilteredArrList;
                    }
                    return results;
                }
            };
            return filtro;
        }
    }
}
