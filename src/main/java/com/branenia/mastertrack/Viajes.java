/*
 * Shows a list of trips fetched from a TCP server and lets the user pick one to hand back to the
 * caller. A load builds an RTD command for today's date in strComando, shows a progress dialog and
 * runs ejecutarcomandoTCP in the background. That task stores the raw reply in strDatosRecividos,
 * then on the UI thread parses it into Viaje objects in GlobalClass.Array_Viajes. CustomAdapter
 * then renders that shared list. Tapping a row writes the selected trip, unit and economic number
 * into GlobalClass and closes the screen.
 */
package com.branenia.mastertrack;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.Vector;

public class Viajes extends AppCompatActivity {

    private ListView lstViajes;
    /**
     * Holds each byte returned by InputStream.read in the background read loop, or -1 at end of
     * stream.
     */
    Timer myTimerTCP;
    int inputChar;
    /**
     * strComando is built on the UI thread before the task starts and only read by the task;
     * strDatosRecividos is written by doInBackground and read by onPostExecute, so the two run in
     * sequence through AsyncTask.
     */
    String strComando,strDatosRecividos="";
    StringBuilder strDatosRecividos2;
    String[] Registros;
    String[] Datos;
    /**
     * Source of leading zeros: substring(0, 2 - digits) pads one- or two-digit values to exactly
     * two characters.
     */
    String Ceros = "0000000000";
    Viaje objViaje;
    ProgressDialog progressDialog;
    /**
     * The same drawable colors the action bar on every creation of this screen.
     */
    ColorDrawable objColorDrawable;

    CustomAdapter myAdapter;
    ActionBar objActionBar;
    /**
     * Captured when the menu is inflated, so it stays null until the options menu has been
     * created.
     */
    MenuItem mnuCargarViajes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_viajes);

        objActionBar = getSupportActionBar();
        objActionBar.setDisplayHomeAsUpEnabled(true);//colocar el boton del lado izquiero de la barra
        objActionBar.setTitle("Viajes");

        objColorDrawable = new ColorDrawable(Color.parseColor("#004E98"));
        objActionBar.setBackgroundDrawable(objColorDrawable);

        lstViajes=findViewById(R.id.lstViajes);
        // The first load starts as soon as the list view is found, without waiting for the user to
        // press the reload menu item.
        CargarViajes();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_viajes, menu);

        mnuCargarViajes=menu.findItem(R.id.mnuCargarViajes);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Handling does not return early, so the item is still passed to super afterwards.
        if (id == android.R.id.home) {
            finish();//ejecuta el boton hacia atras
        }

        if (id == R.id.mnuCargarViajes) {
            CargarViajes();
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Clears GlobalClass.Array_Viajes before anything is fetched, so the shared list stays empty
     * while a request runs and also after a failed one. The progress dialog is dismissed in
     * onPostExecute or, when the licence has expired, right here.
     */
    private void CargarViajes()
    {
        progressDialog=new ProgressDialog(Viajes.this);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Actualizando...");
        progressDialog.show();

        final Calendar c = Calendar.getInstance();
        c.setTime(new Date());
        final int mMonth = c.get(Calendar.MONTH) + 1; // Month is 0 based so add 1
        final int mDay = c.get(Calendar.DATE);
        final int mYear = c.get(Calendar.YEAR);

        // The adapter is only rebuilt by LlenarListadoViajes, so rows already on screen keep
        // pointing at the old list until a reply arrives.
        GlobalClass.Array_Viajes=new ArrayList<Viaje>();

        //RTD|$userid|$password|$date1|$date2|$searchkey
        strComando = "RTD|";
        strComando = strComando + GlobalClass.UserID + "|";
        strComando = strComando + GlobalClass.Password + "|";
        // Example: month 3 has one digit, so Ceros.substring(0, 1) gives "0" and the field is
        // "03"; month 12 gives substring(0, 0), which is empty, so "12" stays as is.
        strComando = strComando + Ceros.substring(0, 2 - Integer.toString(mMonth).length()) + Integer.toString(mMonth) + "/";
        strComando = strComando + Ceros.substring(0, 2 - Integer.toString(mDay).length()) + Integer.toString(mDay) + "/";
        strComando = strComando + Integer.toString(mYear) + "|";
        // Ends the command with an empty field after the date, so the full command reads
        // RTD|user|password|MM/dd/yyyy||.
        strComando = strComando + "|";

        // With an expired licence no request is sent and the list keeps whatever adapter it had.
        if(GlobalClass.ExpiroLicencia==false){
            new ejecutarcomandoTCP().execute();
        } else {
            progressDialog.dismiss();
        }
    }

    /**
     * Sends strComando over a fresh socket and reads the whole reply in the background. The reply
     * is parsed and the list refreshed in onPostExecute on the UI thread.
     */
    private class ejecutarcomandoTCP extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // Resetting here means any connection or read failure leaves an empty reply, and
            // onPostExecute then does nothing but dismiss the dialog.
            strDatosRecividos = "";
            try (Socket socket = new Socket()) {
                InetSocketAddress socketAddress = new InetSocketAddress(GlobalClass.IP, GlobalClass.PUERTO_TCP);
                // Gives up connecting after 25 seconds; a timeout there is an IOException and ends
                // in the second toast.
                socket.connect(socketAddress, 25000);

                OutputStream outToServer;
                outToServer = socket.getOutputStream();
                outToServer.write(strComando.getBytes());
                outToServer.flush();

                // Each read waits at most 9 seconds, so a server that stops sending before the
                // terminator throws a timeout instead of hanging the task.
                socket.setSoTimeout(9000);
                InputStream in = socket.getInputStream();
                strDatosRecividos2=new StringBuilder();

                // Lee la respuesta hasta el caracter '@'
                while ((inputChar = in.read()) != 64 && inputChar != -1)
                    strDatosRecividos2.append((char) inputChar);

                // Only reached when the read completes without an exception, so a partial reply is
                // never published.
                strDatosRecividos = strDatosRecividos2.toString();

                in.close();
                outToServer.close();
                socket.close();
            } catch (UnknownHostException e) {
                // doInBackground runs off the main thread, so the toast is posted to the UI
                // thread.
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
                // An empty reply, or one not starting with "RTD", leaves the list unchanged.
                if(strDatosRecividos.trim().equals("")==false) {
                    if (strDatosRecividos.startsWith("RTD")) {
                        // An "RTDNO" reply still falls through to LlenarListadoViajes, which then
                        // shows the empty list cleared by CargarViajes.
                        if(strDatosRecividos.startsWith("RTDNO")){
                            Toast.makeText(Viajes.this, "No se encontraron viajes", Toast.LENGTH_LONG).show();
                        }
                        else {
                            // Records are separated by "$" and fields by "|". Field 0 is never
                            // read, field 11 is skipped, and fields up to 20 are required. A
                            // shorter record throws out of the loop into the outer catch, so later
                            // records are not added and the list is not refreshed.
                            Registros = split(strDatosRecividos, "$");
                            for (int x = 0; x <= Registros.length - 1; x++) {
                                // A trailing "$" makes split return an empty last element, which
                                // this check skips.
                                if (!Registros[x].equals("")) {
                                    Datos = split(Registros[x], "|");
                                    // Records with a blank unit id in field 2 are dropped.
                                    if (!Datos[2].trim().equals("")) {
                                        objViaje = new Viaje();
                                        objViaje.setTripID(Datos[1]);
                                        objViaje.setUnitId(Datos[2]);

                                        // The raw unit id is the fallback, replaced only when a
                                        // unit in GlobalClass.Array_Unidades has the same numeric
                                        // id. Because ids are compared as integers, "007" matches
                                        // "7". A non-numeric id throws into the outer catch.
                                        objViaje.setNoEconomico(Datos[2]);
                                        for (int y = 0; y < GlobalClass.Array_Unidades.size(); y++) {
                                            if (Integer.parseInt(GlobalClass.Array_Unidades.get(y).getUnitId()) == Integer.parseInt(Datos[2])) {
                                                objViaje.setNoEconomico(GlobalClass.Array_Unidades.get(y).getNoEconomico());
                                                break;
                                            }
                                        }

                                        objViaje.setOrigen(Datos[3]);
                                        objViaje.setDestino(Datos[4]);
                                        objViaje.setDescripcion(Datos[5]);
                                        objViaje.setDistanciaTotal(Datos[6]);
                                        objViaje.setTiempoTotal(Datos[7]);
                                        objViaje.setOdometroInicio(Datos[8]);
                                        objViaje.setOdometroTermino(Datos[9]);
                                        objViaje.setPorcentajeAvance(Datos[10]);

                                        //Calcular el tiempo restante
                                        String TiempoRestanteString="";
                                        try {
                                            // The cast applies only to the parsed percentage,
                                            // which is truncated before multiplying. Example:
                                            // TiempoTotal "120", PorcentajeAvance "37.5" gives
                                            // 37*120/100 = 44, then 120-44 = 76, shown as "1 hrs
                                            // 16 min".
                                            int TiempoRestante=(Integer.parseInt(objViaje.TiempoTotal)-((int) Double.parseDouble(objViaje.PorcentajeAvance)*Integer.parseInt(objViaje.TiempoTotal)/100));
                                            int Horas=TiempoRestante/60;
                                            int Minutos=TiempoRestante%60;

                                            TiempoRestanteString=Horas+ " hrs "+ Minutos+" min";
                                        } catch (Exception e){
                                            // A parse failure leaves the remaining time as an
                                            // empty string instead of aborting the record.
                                            Log.e("Teodoro","objViaje.TiempoTotal="+objViaje.TiempoTotal+", objViaje.PorcentajeAvance="+objViaje.PorcentajeAvance+", ERROR="+e.getMessage());
                                        }
                                        objViaje.setTiempoRestante(TiempoRestanteString);

                                        // Each date is joined from a date field and a time field
                                        // with a space. CustomAdapter parses the real dates with
                                        // the pattern MM/dd/yyyy HH:mm:ss.
                                        objViaje.setFechaProgramadaSalidaOrigen(Datos[12] + " " + Datos[13]);
                                        objViaje.setFechaRealSalidaOrigen(Datos[14] + " " + Datos[15]);
                                        objViaje.setFechaProgramadaEntradaDestino(Datos[16] + " " + Datos[17]);
                                        objViaje.setFechaRealEntradaDestino(Datos[18] + " " + Datos[19]);

                                        //Estatus de Viaje (01=Activo,02=EnCurso,03=Retrasado,04=Completado,05=Detenido,06=Cancelado)
                                        objViaje.setEstatus(Datos[20]);

                                        //Si esta Activo, avance = 0; si esta Completado, tiempo restante = 0 y avance = 100
                                        switch (Datos[20]) {
                                            case "01":
                                                objViaje.setPorcentajeAvance("0");
                                                break;
                                            case "02":
                                                break;
                                            case "03":
                                                break;
                                            case "04":
                                                objViaje.setTiempoRestante("0 min");
                                                objViaje.setPorcentajeAvance("100");
                                                break;
                                        }

                                        GlobalClass.Array_Viajes.add(objViaje);
                                    }
                                }
                            }
                        }

                        LlenarListadoViajes();
                    }
                }
            } catch (Throwable e) {
                Log.e("Teodoro",e.toString());
                // The dialog is dismissed here and again below; the list stays as it was before
                // this reply.
                progressDialog.dismiss();
            }
            progressDialog.dismiss();
        }
    }

    /**
     * Splits on a literal delimiter string, unlike String.split, which takes a regex; "$" and "|"
     * would be regex metacharacters there. Empty pieces are kept, including a trailing one: "A|B|"
     * with "|" gives ["A", "B", ""]. A string without the delimiter yields a one-element array.
     */
    private String[] split(String strString, String strDelimiter) {
        try {
            // Filling a Vector with the fields
            Vector<String> vs = new Vector<String>();
            int i = strString.indexOf(strDelimiter);
            while (i >= 0) {
                vs.addElement(strString.substring(0, i));
                strString = strString.substring(i + strDelimiter.length());
                i = strString.indexOf(strDelimiter);
            }
            vs.addElement(strString);
            // Copying vector into array
            String strArray[] = new String[vs.size()];
            if (vs.size() > 0)
                for (int j = 0; j < vs.size(); j++)
                    strArray[j] = vs.elementAt(j);
            return strArray;
        } catch (Exception e) {
            // On any exception, such as a null input, the result is an array of empty strings with
            // "0" at index 1.
            return new String[] { "", "0", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "" };
        }
    }



    private void LlenarListadoViajes(){
        // Detaching first makes the list drop its old adapter before the new one over the freshly
        // filled shared list is attached.
        lstViajes.setAdapter(null);

        myAdapter = new CustomAdapter(GlobalClass.Array_Viajes, this);
        lstViajes.setAdapter(myAdapter);

        lstViajes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                GlobalClass.ViajeSeleccionado=GlobalClass.Array_Viajes.get(position).getTripID();
                // The unit id is parsed to an int here, so a non-numeric id throws inside the
                // click handler.
                GlobalClass.UnidadSeleccionada=Integer.parseInt(GlobalClass.Array_Viajes.get(position).getUnitId());
                GlobalClass.NoEconomicoSeleccionado=GlobalClass.Array_Viajes.get(position).getNoEconomico();

                // Closing the screen returns control to the caller, which reads the selection from
                // GlobalClass.
                finish();
            }
        });
    }

    /**
     * Renders each Viaje into a list_item_viaje row. It reads the list passed in, which is the
     * same shared GlobalClass.Array_Viajes instance the loader filled.
     */
    public class CustomAdapter extends BaseAdapter {
        private ArrayList<Viaje> data;
        Context context;

        CustomAdapter(ArrayList<Viaje> data, Context context) {
            this.data = data;
            this.context = context;
        }

        @Override
        public int getCount() {
            // Each time the list asks for the count, the action bar title also changes to the
            // number of trips, for example "5 Viajes".
            objActionBar.setTitle(data.size()+" Viajes");
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View myView = convertView;

            // Reuses a recycled row when the list offers one and inflates only when none exists.
            if (myView == null) {
                LayoutInflater myInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                myView = myInflater.inflate(R.layout.list_item_viaje, null);
            }

            TextView txtUnidad = myView.findViewById(R.id.txtUnidad);//1
            TextView txtEstatus = myView.findViewById(R.id.txtEstatus);//2
            TextView txtDescripcion = myView.findViewById(R.id.txtDescripcion);//3
            TextView txtOrigen = myView.findViewById(R.id.txtOrigen);//4
            TextView txtDestino = myView.findViewById(R.id.txtDestino);//5
            TextView txtFechaInicio = myView.findViewById(R.id.txtFechaInicio);//6
            TextView txtFechaTermino = myView.findViewById(R.id.txtFechaTermino);//7
            TextView txtDistancia = myView.findViewById(R.id.txtDistancia);//8
            TextView txtTiempo = myView.findViewById(R.id.txtTiempo);//9
            TextView txtTiempoRestante = myView.findViewById(R.id.txtTiempoRestante);//10
            ProgressBar progressBarViaje = myView.findViewById(R.id.progressBarViaje);//11
            TextView lblViajePorcentajeAvance = myView.findViewById(R.id.lblViajePorcentajeAvance);//12

            final Viaje objViaje = data.get(position);
            txtUnidad.setText(objViaje.NoEconomico);//1
            txtDescripcion.setText(objViaje.Descripcion);//3
            txtOrigen.setText(objViaje.Origen);//4
            txtDestino.setText(objViaje.Destino);//5

            //Estatus de Viaje (01=Activo,02=EnCurso,03=Retrasado,04=Completado,05=Detenido,06=Cancelado)
            txtEstatus.setText(objViaje.Estatus);
            // A status outside "01" to "06" keeps the raw code as text and the row's current text
            // color.
            switch (objViaje.Estatus) {
                case "01":
                    txtEstatus.setText("Activo");
                    txtEstatus.setTextColor(Color.parseColor("#FFFFFF"));
                    break;
                case "02":
                    txtEstatus.setText("En Curso");
                    txtEstatus.setTextColor(Color.parseColor("#008000"));
                    break;
                case "03":
                    txtEstatus.setText("Retrasado");
                    txtEstatus.setTextColor(Color.parseColor("#F2CA27"));
                    break;
                case "04":
                    txtEstatus.setText("Completado");
                    txtEstatus.setTextColor(Color.parseColor("#c0ffc0"));
                    break;
                case "05":
                    txtEstatus.setText("Detenido");
                    txtEstatus.setTextColor(Color.parseColor("#800080"));
                    break;
                case "06":
                    txtEstatus.setText("Cancelado");
                    txtEstatus.setTextColor(Color.parseColor("#E7903C"));
                    break;
            }

            // An asterisk marks a scheduled date; it is replaced by the real date once that field
            // is not blank.
            txtFechaInicio.setText("*"+objViaje.getFechaProgramadaSalidaOrigen());//6
            if(objViaje.getFechaRealSalidaOrigen().trim().equals("")==false){
                txtFechaInicio.setText(objViaje.getFechaRealSalidaOrigen());//6
            }

            txtFechaTermino.setText("*"+objViaje.getFechaProgramadaEntradaDestino());//7
            if(objViaje.getFechaRealEntradaDestino().trim().equals("")==false){
                txtFechaTermino.setText(objViaje.getFechaRealEntradaDestino());//7
            }

            double KilometrosActuales=0;
            try {
                // Distance covered is the difference between the end and start odometer readings,
                // clamped at 0. If either reading fails to parse, it stays 0.
                KilometrosActuales=Double.parseDouble(objViaje.getOdometroTermino())-Double.parseDouble(objViaje.getOdometroInicio());
                if(KilometrosActuales<0){ KilometrosActuales=0;}
            } catch (Exception e){
                Log.e("Teodoro","viaje.getOdometroTermino()="+objViaje.getOdometroTermino()+", viaje.getOdometroInicio()="+objViaje.getOdometroInicio()+", ERROR:"+e.getMessage());
            }
            txtDistancia.setText(KilometrosActuales+" de "+objViaje.DistanciaTotal+" Kms");//8

            String TiempoTotalString="";
            try {
                // Total time is in minutes: "135" gives 2 hrs 15 min. If parsing fails, the label
                // shows "Tiempo: " with nothing after it.
                int Horas=Integer.parseInt(objViaje.TiempoTotal)/60;
                int Minutos=Integer.parseInt(objViaje.TiempoTotal)%60;

                TiempoTotalString=Horas+ " hrs "+ Minutos+" min";
            } catch (Exception e){
                Log.e("Teodoro","KilometrosActuales="+objViaje.TiempoTotal+", TiempoTotalString="+TiempoTotalString+", ERROR:"+e.getMessage());
            }

            // Trip dates and the current time built below must match this month-first, 24-hour
            // pattern for parse to succeed.
            SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
            try {
                Date MayorFecha=sdf.parse("01/01/2000 12:00:00");
                Date MenorFecha = sdf.parse("01/01/2000 12:00:00");
            } catch (Exception e) {
                e.printStackTrace();
            }
            txtTiempo.setText("Tiempo: "+TiempoTotalString);//9

            // Elapsed time is shown only once a real departure exists. It is measured to now while
            // the trip has no real arrival, and to the real arrival once it has one. A parse
            // failure keeps the plain total time.
            if(objViaje.FechaRealSalidaOrigen.trim().equals("")==false){
                if(objViaje.FechaRealEntradaDestino.trim().equals("")){
                    final Calendar c = Calendar.getInstance();
                    c.setTime(new Date());
                    final int mMonth = c.get(Calendar.MONTH) + 1; // Month is 0 based so add 1
                    final int mDay = c.get(Calendar.DATE);
                    final int mYear = c.get(Calendar.YEAR);
                    final int mHour = c.get(Calendar.HOUR_OF_DAY);
                    final int mMinute = c.get(Calendar.MINUTE);
                    final int mSecond = c.get(Calendar.SECOND);

                    // Builds the current time in the same MM/dd/yyyy HH:mm:ss form, zero-padding
                    // each part the same way the request date is padded.
                    String FechaFinal= Ceros.substring(0, 2 - Integer.toString(mMonth).length()) + Integer.toString(mMonth) + "/";
                    FechaFinal = FechaFinal + Ceros.substring(0, 2 - Integer.toString(mDay).length()) + Integer.toString(mDay) + "/";
                    FechaFinal = FechaFinal + Integer.toString(mYear) + " ";
                    FechaFinal = FechaFinal + Ceros.substring(0, 2 - Integer.toString(mHour).length()) + Integer.toString(mHour) + ":";
                    FechaFinal = FechaFinal + Ceros.substring(0, 2 - Integer.toString(mMinute).length()) + Integer.toString(mMinute) + ":";
                    FechaFinal = FechaFinal + Ceros.substring(0, 2 - Integer.toString(mSecond).length()) + Integer.toString(mSecond);
                    try {
                        txtTiempo.setText("Tiempo: "+ DateDiff(sdf.parse(objViaje.FechaRealSalidaOrigen),sdf.parse( FechaFinal))+" / "+TiempoTotalString);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        txtTiempo.setText("Tiempo: "+ DateDiff(sdf.parse(objViaje.FechaRealSalidaOrigen),sdf.parse( objViaje.FechaRealEntradaDestino))+" / "+TiempoTotalString);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            txtTiempoRestante.setText("Tiempo Estimado de Arribo: "+objViaje.TiempoRestante);
            try {
                // The percentage is truncated to an int, so "37.9" shows 37 on the bar; unparsable
                // text shows 0, while the label beside it still shows the raw text.
                progressBarViaje.setProgress((int) Double.parseDouble(objViaje.PorcentajeAvance));
            } catch (Exception e){
                progressBarViaje.setProgress(0);
            }
            lblViajePorcentajeAvance.setText(objViaje.PorcentajeAvance+"%");
            return myView;
        }

        /**
         * Splits a millisecond difference into whole days, hours within the day and minutes within
         * the hour; seconds are dropped. Example: 90,061,000 ms gives 1501 % 60 = 1 min, 25 % 24 =
         * 1 hour and 1 day, so "1 dias, 1 Hrs, 1 min". Days are shown only when above zero, and
         * hours only when days are not.
         */
        public String DateDiff(Date startDate, Date endDate) {
            long diff = endDate.getTime() - startDate.getTime();
            long diffMinutes = diff / (60 * 1000) % 60;
            long diffHours = diff / (60 * 60 * 1000) % 24;
            long diffDays = diff / (24 * 60 * 60 * 1000);
            String Salida="";
            if(diffDays>0) {
                Salida=diffDays+ " dias, "+diffHours+" Hrs, "+diffMinutes+" min";
            } else {
                if(diffHours>0) {
                    Salida=diffHours+ " Hrs, "+diffMinutes+" min";
                } else {
                    Salida=diffMinutes+" min";
                }
            }
            return Salida;
        }
    }

}
