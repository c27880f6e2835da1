/*
 * Runs a chat screen that shows the shared message list GlobalClass.objMensajes and keeps it
 * current in three ways. A timer polls an HTTP endpoint for pending messages every 15 seconds and
 * appends them. The history menu item fetches the current day's messages and replaces the list.
 * Sending writes a pipe-separated command over a raw TCP socket, and the message is added locally
 * only once the reply starts with SMDOK. Messages from System_Admin go to
 * GlobalClass.objMensajesAlertas instead, and sending relies on cmdEnviar_Click filling strComando
 * and the date fields before the background task and AgregarMensajeEnviado read them.
 */
package com.branenia.mastertrack;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Chat extends AppCompatActivity {

    ActionBar objActionBar;
    ColorDrawable objColorDrawable;

    private ListView lstChat;

    /**
     * Built on the UI thread by cmdEnviar_Click and read later by ejecutarcomandoTCP on its worker
     * thread, so it must be fully assembled before the task is started.
     */
    String strComando="";
    /**
     * Holds the last byte read from the socket, or -1 at end of stream.
     */
    int inputChar;
    StringBuilder strDatosRecividos2;
    /**
     * Source of leading zeros for two-digit padding: substring(0, 2 - len) takes one zero for a
     * one-digit value and none for a two-digit one.
     */
    String Ceros = "0000000000";
    String strDatosRecividos="";

    /**
     * Filled by cmdEnviar_Click and reused by AgregarMensajeEnviado, so the locally shown
     * timestamp matches the one sent in the command.
     */
    int month, day,year, hour, minutes, second;
    String strFecha;

    EditText txtMensaje;
    /**
     * Scratch object reused by every parser and by AgregarMensajeEnviado; each loop iteration
     * assigns a fresh instance before adding it to a list.
     */
    Mensaje objMensaje;

    Timer myTimerMensajes;
    RequestQueue queue;

    CustomAdapter myAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);

        objActionBar=this.getSupportActionBar();
        objActionBar.setDisplayHomeAsUpEnabled(true);
        objActionBar.setTitle("Chat");
        objColorDrawable = new ColorDrawable(Color.parseColor("#004E98"));
        objActionBar.setBackgroundDrawable(objColorDrawable);

        lstChat=findViewById(R.id.lstChat);
        txtMensaje=findViewById(R.id.txtMensaje);

        // The list is shared through GlobalClass and can survive this activity, so it is only
        // created when nothing exists yet.
        if(GlobalClass.objMensajes==null){
            GlobalClass.objMensajes = new ArrayList<Mensaje>();

        }
        lstChat.setAdapter(null);
        // The adapter keeps a reference to this exact list object, so later replacements of
        // GlobalClass.objMensajes need a new adapter (see ActualizarListadoMensajes).
        myAdapter = new CustomAdapter(GlobalClass.objMensajes, Chat.this);
        lstChat.setAdapter(myAdapter);

        queue = Volley.newRequestQueue(this);  // this = context
        myTimerMensajes=null;
        // First poll runs immediately (delay 0), then every 15000 ms on the Timer's own background
        // thread; Volley then delivers responses on the main thread, where the list can be
        // touched.
        myTimerMensajes = new Timer();
        myTimerMensajes.scheduleAtFixedRate(new TimerTask()
        {
            @Override
            public void run()
            {
                RevisarMensajesPendientes();
            }
        }, 0, 15000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops further polls and drops queued requests, so no response arrives after the views
        // are gone.
        myTimerMensajes.cancel();
        queue.stop();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_chat, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Both checks are independent ifs; every selection still falls through to the superclass
        // handler.
        if(id==R.id.mnuHistorial){
            CargarHistorialChat();
        }

        if (id == android.R.id.home) {
            // Cancelled here as well as in onDestroy; a second cancel on a Timer has no effect.
            if(myTimerMensajes!=null){
                myTimerMensajes.cancel();
                myTimerMensajes.purge();
            }
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    private void CargarHistorialChat(){
        String strServer=GlobalClass.GetServer(GlobalClass.IP, GlobalClass.PUERTO_TCP);
        String url;
        String strUsuario="";

        // The query user is the email for a driver, otherwise UserID and Password joined by a
        // hyphen; Uri.encode then percent-encodes characters such as '@' or spaces.
        if(GlobalClass.EsChofer){
            strUsuario=GlobalClass.objChofer.getEmailChofer();
        }else{
            strUsuario=GlobalClass.UserID + "-" + GlobalClass.Password;
        }
        strUsuario=Uri.encode(strUsuario);

        final Calendar c = Calendar.getInstance();
        c.setTime(new Date());
        // Calendar.MONTH is zero-based, hence the +1.
        month = c.get(Calendar.MONTH) + 1;
        day = c.get(Calendar.DAY_OF_MONTH);
        year = c.get(Calendar.YEAR);

        // Builds MM/dd/yyyy for today; for example month 3 and day 7 give "03/07/" followed by the
        // four-digit year, which is not padded.
        strFecha=Ceros.substring(0,2-Integer.toString(month).length())+Integer.toString(month) + "/";
        strFecha=strFecha+Ceros.substring(0,2-Integer.toString(day).length())+Integer.toString(day) + "/";
        strFecha=strFecha+Integer.toString(year);

        // Picks one of three base addresses from the result of GlobalClass.GetServer and the
        // configured IP; every branch contains "?para=", so the indexOf used for logging below
        // never returns -1.
        if(strServer.equals("external")){
            if(GlobalClass.IP.equals("203.0.113.7")){
                url="http://203.0.113.26:5400/webapi/api/mensajeschofer" + strServer+"/historialmensajes?para=" + strUsuario +"&fecha="+strFecha;
            }else{
                url="http://" + GlobalClass.IP + ":5400/webapi/api/mensajeschofer/historialmensajes?para=" + strUsuario +"&fecha=" + strFecha;
            }
        }else{
            url="http://203.0.113.57:5400/webapi/api/mensajeschofer" + strServer+"/historialmensajes?para=" + strUsuario +"&fecha=" +strFecha;
        }
        // The query string carries the user's credentials, so only the base address is logged
        Log.e("Tomas Alertas", url.substring(0, url.indexOf("?para=")));

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // History replaces both lists rather than appending, so anything gathered
                        // by polling before this call is discarded.
                        GlobalClass.objMensajes = new ArrayList<Mensaje>();
                        GlobalClass.objMensajesAlertas = new ArrayList<Mensaje>();
                        try {
                            JSONArray obj = new JSONArray(response);
                            for (int i = 0; i < obj.length(); i++) {
                                JSONObject oneObject = obj.getJSONObject(i);
                                objMensaje = new Mensaje();
                                objMensaje.setIdMensaje(oneObject.getInt("idMensaje"));
                                objMensaje.setUsuarioDe(oneObject.getString("usuarioDe"));
                                objMensaje.setPasswordDe(oneObject.getString("passwordDe"));
                                objMensaje.setNombreDe(oneObject.getString("nombreDe"));
                                objMensaje.setUsuarioPara(oneObject.getString("usuarioPara"));
                                objMensaje.setPasswordPara(oneObject.getString("passwordPara"));
                                objMensaje.setNombrePara(oneObject.getString("nombrePara"));
                                objMensaje.setFecha(oneObject.getString("fecha"));
                                objMensaje.setHora(oneObject.getString("hora"));
                                objMensaje.setMensaje(oneObject.getString("mensaje"));
                                objMensaje.setEnviado(false);

                                // System_Admin entries go only to the alert list and never appear
                                // in this chat.
                                if(objMensaje.getUsuarioDe().equals("System_Admin")){
                                    GlobalClass.objMensajesAlertas.add(objMensaje);
                                }else{
                                    // Messages whose sender equals the driver's email are flagged
                                    // as sent, which the adapter shows green and right-aligned.
                                    if(objMensaje.getUsuarioDe().equals(GlobalClass.objChofer.getEmailChofer())){
                                        objMensaje.setEnviado(true);
                                    }
                                    GlobalClass.objMensajes.add(objMensaje);
                                }
                            }
                            // A new adapter is required here because both lists were just replaced
                            // with new objects. A JSON error part-way leaves the lists holding
                            // only the entries parsed before it, and then no redraw happens.
                            ActualizarListadoMensajes();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.e("Tomas","JSONException=" + e.toString());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Tomas",error.toString());
            }
        });
        queue.add(stringRequest);
    }

    public void cmdEnviar_Click(View v){
        // Only a completely empty box is rejected; whitespace-only text is still sent.
        if(txtMensaje.getText().toString().equals("")){
            return;
        }

        final Calendar c = Calendar.getInstance();
        c.setTime(new Date());
        month = c.get(Calendar.MONTH) + 1;
        day = c.get(Calendar.DAY_OF_MONTH);
        year = c.get(Calendar.YEAR);
        // HOUR_OF_DAY gives 0–23, so times are in 24-hour form.
        hour = c.get(Calendar.HOUR_OF_DAY);
        minutes = c.get(Calendar.MINUTE);
        second = c.get(Calendar.SECOND);

        // Command layout: SMD|sender email|sender password|sender name|recipient UserID|recipient
        // password|recipient UserID|MM/dd/yyyy|HH:mm:ss|text| with a trailing separator.
        strComando="SMD|";
        strComando=strComando+GlobalClass.objChofer.getEmailChofer() + "|";//de
        strComando=strComando+GlobalClass.objChofer.getPasswordChofer() + "|";
        strComando=strComando+GlobalClass.objChofer.getNombre() + "|";
        strComando=strComando+GlobalClass.objChofer.getUserID() + "|"; //para
        strComando=strComando+GlobalClass.objChofer.getPassword() + "|";
        strComando=strComando+GlobalClass.objChofer.getUserID() + "|";

        strComando=strComando+Ceros.substring(0,2-Integer.toString(month).length())+Integer.toString(month) + "/";
        strComando=strComando+Ceros.substring(0,2-Integer.toString(day).length())+Integer.toString(day) + "/";
        strComando=strComando+Integer.toString(year) + "|";

        strComando=strComando+Ceros.substring(0,2-Integer.toString(hour).length())+Integer.toString(hour) + ":";
        strComando=strComando+Ceros.substring(0,2-Integer.toString(minutes).length())+Integer.toString(minutes)+ ":";
        strComando=strComando+Ceros.substring(0,2-Integer.toString(second).length())+Integer.toString(second) + "|";

        strComando=strComando+txtMensaje.getText().toString() + "|";


        // The task reads strComando on its worker thread and reports back in onPostExecute.
        new ejecutarcomandoTCP().execute();
    }

    /**
     * Builds the local copy of a message the server has just confirmed; idMensaje -1 marks it as
     * created locally. It reads txtMensaje and the date fields as they are now, so it must run
     * before the box is cleared.
     */
    public void AgregarMensajeEnviado(){
        objMensaje=new Mensaje();
        objMensaje.setIdMensaje(-1);
        objMensaje.setUsuarioDe(GlobalClass.objChofer.getEmailChofer());
        objMensaje.setPasswordDe(GlobalClass.objChofer.getPasswordChofer());
        objMensaje.setNombreDe(GlobalClass.objChofer.getNombre());
        objMensaje.setUsuarioPara(GlobalClass.objChofer.getUserID());
        objMensaje.setPasswordPara(GlobalClass.objChofer.getPassword());
        objMensaje.setNombrePara(GlobalClass.objChofer.getUserID());
        // Uses the same padding and field values as cmdEnviar_Click, so the fecha and hora strings
        // match the command exactly and carry none of the server prefixes the adapter strips.
        objMensaje.setFecha(Ceros.substring(0,2-Integer.toString(month).length())+Integer.toString(month) + "/"+
                Ceros.substring(0,2-Integer.toString(day).length())+Integer.toString(day) + "/"+
                Integer.toString(year));
        objMensaje.setHora(Ceros.substring(0,2-Integer.toString(hour).length())+Integer.toString(hour) + ":"+
                Ceros.substring(0,2-Integer.toString(minutes).length())+Integer.toString(minutes)+ ":"+
                Ceros.substring(0,2-Integer.toString(second).length())+Integer.toString(second));
        objMensaje.setMensaje(txtMensaje.getText().toString());
        objMensaje.setEnviado(true);

        GlobalClass.objMensajes.add(objMensaje);
    }

    /**
     * Rebinds a fresh adapter to whatever list object GlobalClass.objMensajes now holds, because
     * the history load swaps in a new list.
     */
    public void ActualizarListadoMensajes(){
        lstChat.setAdapter(null);
        myAdapter = new CustomAdapter(GlobalClass.objMensajes, Chat.this);
        lstChat.setAdapter(myAdapter);
        scrollMyListViewToBottom();
    }

    private class ejecutarcomandoTCP extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            // Reset first so a failed connection leaves it empty and onPostExecute does nothing.
            strDatosRecividos="";
            try (Socket objSocket= new Socket()) {

                // Connect waits up to 25000 ms before throwing, which is caught below.
                objSocket.connect(new InetSocketAddress(GlobalClass.IP, GlobalClass.PUERTO_TCP), 25000);

                OutputStream objNetDataOutput = objSocket.getOutputStream();
                objNetDataOutput.write(strComando.getBytes());
                objNetDataOutput.flush();

                // Set after writing so only the wait for the reply is limited: a read blocked
                // longer than 9000 ms throws an IOException, shows the toast and leaves the reply
                // empty.
                objSocket.setSoTimeout(9000);

                InputStream objNetDataInput =objSocket.getInputStream();
                strDatosRecividos2=new StringBuilder();
                // The reply ends with '@'
                while((inputChar = objNetDataInput.read()) != 0x40 && inputChar != -1) {
                    // Each byte is cast straight to a char, and the terminating '@' is consumed
                    // but not kept; end of stream also ends the loop.
                    strDatosRecividos2.append((char) inputChar);
                }
                strDatosRecividos=strDatosRecividos2.toString();
                objNetDataInput.close();
                objNetDataOutput.close();

                // The socket would close anyway when the try-with-resources block exits.
                objSocket.close();

            }catch (UnknownHostException e) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(getApplicationContext(), "Error, favor de revisar su conexion a internet", Toast.LENGTH_LONG).show();
                    }
                });
            } catch (IOException e) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(getApplicationContext(), "Error, favor de revisar su conexion a internet.", Toast.LENGTH_LONG).show();
                    }
                });
            }
            return null;
        }

        protected void onPostExecute(Void result) {
            try{

                // Only a reply beginning with SMDOK adds the message and clears the box; any other
                // reply, or none, leaves the text in place so the user can retry.
                if(!strDatosRecividos.trim().equals("")){
                    if(strDatosRecividos.startsWith("SMDOK")){
                        // Order matters: the message is built from the box text, the list is
                        // redrawn, and only then is the box cleared.
                        AgregarMensajeEnviado();
                        ActualizarListadoMensajes();
                        txtMensaje.setText("");
                    }
                }
            }catch (Throwable t){
            }
        }
    }

    /**
     * Adapts a list of Mensaje to list_item_chat rows, laying out sent and received messages
     * differently.
     */
    public class CustomAdapter extends BaseAdapter {
        Context _c;
        private ArrayList<Mensaje> _data;

        CustomAdapter(ArrayList<Mensaje> objMensajes, Context c){
            _data=objMensajes;
            _c=c;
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
            // The row position serves as the id, so ids are not stable across list changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // Rows are recycled, so a layout is only inflated when no old view is handed in.
            if(convertView==null){
                LayoutInflater vi;
                vi = (LayoutInflater)_c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView  = vi.inflate(R.layout.list_item_chat, null);

            }

            ImageView icon = convertView.findViewById(R.id.icon);
            TextView txtNombreDe=convertView.findViewById(R.id.txtNombreDe);
            TextView txtMensaje=convertView.findViewById(R.id.txtMensaje);
            TextView txtFecha=convertView.findViewById(R.id.txtFecha);

            Mensaje data = _data.get(position);

            txtNombreDe.setText(data.NombreDe);
            txtMensaje.setText(data.Mensaje);
            // Strips the midnight suffix from server dates and the fixed date prefix from server
            // times; for example a hora of that prefix followed by "T14:05:00" shows as
            // "14:05:00".
            txtFecha.setText(data.getFecha().replace("T00:00:00","") + " " + data.getHora().replace("1900-01-01T",""));

            // Both branches set colour and all three gravities, because a recycled row may still
            // carry the other style.
            if(data.getEnviado()==true){
                txtNombreDe.setTextColor(Color.parseColor("#008000"));
                txtNombreDe.setGravity(Gravity.RIGHT);
                txtMensaje.setGravity(Gravity.RIGHT);
                txtFecha.setGravity(Gravity.RIGHT);
            }else{
                // Received names take the message text's colours, undoing any green left by a
                // recycled sent row.
                txtNombreDe.setTextColor(txtMensaje.getTextColors());
                txtNombreDe.setGravity(Gravity.START);
                txtMensaje.setGravity(Gravity.START);
                txtFecha.setGravity(Gravity.START);
            }

            return convertView;
        }
    };

    /**
     * Same address choice and user encoding as CargarHistorialChat, but without a date and aimed
     * at the pending-messages endpoint.
     */
    private void RevisarMensajesPendientes(){
        String strServer=GlobalClass.GetServer(GlobalClass.IP, GlobalClass.PUERTO_TCP);
        String url;
        String strUsuario="";

        if(GlobalClass.EsChofer){
            strUsuario=GlobalClass.objChofer.getEmailChofer();
        }else{
            strUsuario=GlobalClass.UserID + "-" + GlobalClass.Password;
        }
        strUsuario=Uri.encode(strUsuario);

        if(strServer.equals("external")){
            if(GlobalClass.IP.equals("203.0.113.7")){
                url="http://203.0.113.26:5400/webapi/api/mensajeschofer" + strServer+"/mensajespendientes?para=" + strUsuario;
            }else{
                url="http://" + GlobalClass.IP + ":5400/webapi/api/mensajeschofer/mensajespendientes?para=" + strUsuario;
            }
        }else{
            url="http://203.0.113.57:5400/webapi/api/mensajeschofer" + strServer+"/mensajespendientes?para=" + strUsuario;
        }
        // The query string carries the user's credentials, so only the base address is logged
        Log.e("Tomas Chat", url.substring(0, url.indexOf("?para=")));

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Boolean llegaronNuevosMensajes=false;

                        // Polling may run before any list exists, so both are created on demand.
                        if(GlobalClass.objMensajes==null){
                            GlobalClass.objMensajes = new ArrayList<Mensaje>();
                        }

                        if(GlobalClass.objMensajesAlertas==null){
                            GlobalClass.objMensajesAlertas = new ArrayList<Mensaje>();
                        }

                        try {
                            JSONArray obj = new JSONArray(response);
                            for (int i = 0; i < obj.length(); i++) {
                                JSONObject oneObject = obj.getJSONObject(i);
                                objMensaje = new Mensaje();
                                objMensaje.setIdMensaje(oneObject.getInt("idMensaje"));
                                objMensaje.setUsuarioDe(oneObject.getString("usuarioDe"));
                                objMensaje.setPasswordDe(oneObject.getString("passwordDe"));
                                objMensaje.setNombreDe(oneObject.getString("nombreDe"));
                                objMensaje.setUsuarioPara(oneObject.getString("usuarioPara"));
                                objMensaje.setPasswordPara(oneObject.getString("passwordPara"));
                                objMensaje.setNombrePara(oneObject.getString("nombrePara"));
                                objMensaje.setFecha(oneObject.getString("fecha"));
                                objMensaje.setHora(oneObject.getString("hora"));
                                objMensaje.setMensaje(oneObject.getString("mensaje"));
                                objMensaje.setEnviado(false);

                                // Each pending message bumps either the alert or the chat counter
                                // by one, so three chat messages raise CantidadChatChofer by 3.
                                if(objMensaje.getUsuarioDe().equals("System_Admin")){
                                    GlobalClass.CantidadAlertasChofer=GlobalClass.CantidadAlertasChofer+1;
                                    GlobalClass.objMensajesAlertas.add(objMensaje);
                                }else{
                                    GlobalClass.CantidadChatChofer=GlobalClass.CantidadChatChofer+1;
                                    // Pending messages are appended to the current list and all
                                    // shown as received, unlike the history load, which flags the
                                    // driver's own messages as sent.
                                    GlobalClass.objMensajes.add(objMensaje);
                                }
                                llegaronNuevosMensajes=true;
                            }
                            // An empty array leaves the list untouched and skips the redraw.
                            if(llegaronNuevosMensajes==true){
                                ActualizarListadoMensajes();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.e("Tomas","JSONException=" + e.toString());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Tomas",error.toString());
            }
        });
        queue.add(stringRequest);
    }

    private void scrollMyListViewToBottom() {
        // Posted so the selection runs after the list has taken the new adapter; getCount() - 1 is
        // the last row.
        lstChat.post(new Runnable() {
            @Override
            public void run() {
                // Select the last row so it will scroll into view...
                lstChat.setSelection(myAdapter.getCount() - 1);
            }
        });
    }
}
