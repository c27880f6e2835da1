/*
 * Shows the alerts held in GlobalClass.objMensajesAlertas and, from the history menu item, reloads
 * today's messages from the server. CargarHistorialAlertas builds the URL from the global server
 * settings and the user. Its response handler replaces both global message lists, putting messages
 * from System_Admin into the alerts list and the rest into objMensajes. ActualizarListadoAlertas
 * then attaches a fresh CustomAdapter, because the old one still points at the replaced list. The
 * request queue lives from onCreate until onDestroy stops it.
 */
package com.branenia.mastertrack;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Alertas extends AppCompatActivity {

    int day, month, year;
    /**
     * Today's date as MM/dd/yyyy, refreshed on each history load and sent as the fecha query
     * value.
     */
    String strFecha;
    String Ceros = "0000000000";

    ColorDrawable objColorDrawable;
    ActionBar objActionBar;
    private ListView lstAlertas;
    CustomAdapter myAdapter;

    /**
     * Reused by the response loop; each pass assigns a new Mensaje, so stored messages are
     * distinct objects.
     */
    Mensaje objMensaje;
    /**
     * One queue for the activity's whole life. onDestroy stops it, which halts its dispatchers.
     */
    RequestQueue queue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alertas);

        objActionBar = getSupportActionBar();
        objActionBar.setDisplayHomeAsUpEnabled(true);
        objActionBar.setTitle("Alertas");

        objColorDrawable = new ColorDrawable(Color.parseColor("#004E98"));
        objActionBar.setBackgroundDrawable(objColorDrawable);

        lstAlertas = findViewById(R.id.lstAlertas);

        // The global list may not exist yet on first open; an empty list lets the adapter report
        // zero rows instead of failing on null.
        if(GlobalClass.objMensajesAlertas == null){
            GlobalClass.objMensajesAlertas = new ArrayList<Mensaje>();
        }
        lstAlertas.setAdapter(null);
        myAdapter = new CustomAdapter(GlobalClass.objMensajesAlertas, Alertas.this);
        lstAlertas.setAdapter(myAdapter);
        queue = Volley.newRequestQueue(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        queue.stop();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_alertas, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle item selection
        int id = item.getItemId();
        if (id == R.id.mnuHistorial) {
            // Loading runs in the background; the list is refreshed from the response handler, not
            // here.
            CargarHistorialAlertas();
        }
        if (id == android.R.id.home){
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds a GET URL for today's history and queues it; the reply, not this method, updates the
     * lists.
     */
    private void CargarHistorialAlertas(){
        String strServer;
        strServer = GlobalClass.GetServer(GlobalClass.IP,GlobalClass.PUERTO_TCP);

        String UserPara;

        // A driver is identified by email, and any other user by UserID and Password joined with a
        // hyphen. Uri.encode escapes the result for the query string.
        if (GlobalClass.EsChofer)
            UserPara = GlobalClass.objChofer.getEmailChofer();
        else
            UserPara = GlobalClass.UserID + "-" + GlobalClass.Password;
        UserPara = Uri.encode(UserPara);

        Calendar objCalendar = Calendar.getInstance();
        objCalendar.setTime(new Date());
        month = objCalendar.get(Calendar.MONTH) + 1;
        day = objCalendar.get(Calendar.DAY_OF_MONTH);
        year = objCalendar.get(Calendar.YEAR);

        // Month and day are padded to two digits; for example, month 3 and day 4 give 03/04/
        // followed by the year. The slashes go into the query unescaped.
        strFecha = Ceros.substring(0,2 - Integer.toString(month).length()) + Integer.toString(month) + "/";
        strFecha += Ceros.substring(0,2 - Integer.toString(day).length()) + Integer.toString(day) + "/";
        strFecha += Integer.toString(year);

        String strURLGetHistorial;

        // Three URL shapes: an external server at that one IP uses a fixed host with strServer
        // added to the path; any other external IP becomes the host, with no strServer suffix; any
        // other server value uses a fixed host with strServer in the path.
        if (strServer.equals("external")){
            if (GlobalClass.IP.equals("203.0.113.30"))
                strURLGetHistorial = "http://203.0.113.20:5400/webapi/api/mensajeschofer" + strServer + "/" + "historialmensajes?para=" + UserPara + "&fecha=" + strFecha;
            else
                strURLGetHistorial = "http://" + GlobalClass.IP + ":5400/webapi/api/mensajeschofer/" + "historialmensajes?para=" + UserPara + "&fecha=" + strFecha;
        }
        else
            strURLGetHistorial = "http://203.0.113.10:5400/webapi/api/mensajeschofer" + strServer + "/" + "historialmensajes?para=" + UserPara + "&fecha=" + strFecha;

        // The query may carry the user's password, so only the address before it is logged
        Log.e("DevLog Alertas", strURLGetHistorial.substring(0, strURLGetHistorial.indexOf('?')));

        StringRequest strReq = new StringRequest(Request.Method.GET,
                strURLGetHistorial , new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Both global lists are replaced before parsing. A JSONException partway through
                // leaves them holding only the messages read so far, and the screen is not
                // refreshed.
                GlobalClass.objMensajes = new ArrayList<Mensaje>();
                GlobalClass.objMensajesAlertas = new ArrayList<Mensaje>();
                try {
                    JSONArray ar = new JSONArray(response);
                    int intTamano = ar.length();
                    for (int i = 0 ; i < intTamano ; i++){
                        JSONObject obj = ar.getJSONObject(i);
                        objMensaje = new Mensaje();
                        // getInt and getString throw when a key is missing, which ends the loop
                        // through the catch below.
                        objMensaje.setIdMensaje(obj.getInt("idMensaje"));
                        objMensaje.setUsuarioDe(obj.getString("usuarioDe"));
                        objMensaje.setPasswordDe(obj.getString("passwordDe"));
                        objMensaje.setNombreDe(obj.getString("nombreDe"));
                        objMensaje.setUsuarioPara(obj.getString("usuarioPara"));
                        objMensaje.setPasswordPara(obj.getString("passwordPara"));
                        objMensaje.setNombrePara(obj.getString("nombrePara"));
                        objMensaje.setFecha(obj.getString("fecha"));
                        objMensaje.setHora(obj.getString("hora"));
                        objMensaje.setMensaje(obj.getString("mensaje"));
                        objMensaje.setEnviado(false);

                        // System_Admin messages are alerts. Every other message goes to
                        // objMensajes and is flagged as sent when it came from the driver's own
                        // email.
                        if (objMensaje.getUsuarioDe().equals("System_Admin"))
                            GlobalClass.objMensajesAlertas.add(objMensaje);
                        else {
                            if (objMensaje.getUsuarioDe().equals(GlobalClass.objChofer.getEmailChofer())){
                                objMensaje.setEnviado(true);
                            }
                            GlobalClass.objMensajes.add(objMensaje);
                        }
                    }

                    ActualizarListadoAlertas();
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("DevLog", "JSONException=" + e.toString() );
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("DevLog", error.toString() );
            }
        });

        queue.add(strReq);
    }

    /**
     * A new adapter is needed because the response handler assigns new lists to GlobalClass, while
     * the old adapter keeps its reference to the previous list.
     */
    public void ActualizarListadoAlertas(){
        lstAlertas.setAdapter(null);
        myAdapter = new CustomAdapter(GlobalClass.objMensajesAlertas, Alertas.this);
        lstAlertas.setAdapter(myAdapter);
    }

    public class CustomAdapter extends BaseAdapter{
        /**
         * Holds the list by reference, so rows show whatever that list object contains when they
         * are drawn.
         */
        private ArrayList<Mensaje> _data;
        Context _c;
        CustomAdapter (ArrayList<Mensaje> data,Context c){
            _data = data;
            _c = c;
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
            // The position doubles as the row id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when the list offers one, and inflates list_item_alerta only
            // otherwise.
            View v = convertView;
            if(v == null) {
                LayoutInflater inflater = (LayoutInflater) _c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = inflater.inflate(R.layout.list_item_alerta, null);
            }

            TextView txtMensaje = v.findViewById(R.id.txtMensaje);
            TextView txtFecha = v.findViewById(R.id.txtFecha);

            Mensaje objMensaje;
            objMensaje = _data.get(position);

            txtMensaje.setText(objMensaje.Mensaje);
            // Strips the placeholder parts of the stored date-time values. A fecha ending in
            // T00:00:00 keeps only its date, and an hora of 1900-01-01T14:30:00 becomes 14:30:00.
            txtFecha.setText(objMensaje.getFecha().replace("T00:00:00","") + " " + objMensaje.getHora().replace("1900-01-01T",""));
            return v;
        }
    }
}
