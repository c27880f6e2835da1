/*
 * Lets the user pick a start and end date and hour for the selected unit, then sends them to the
 * server as a new ticket. onCreate fills both dates with today and the hours with 00:00 and 23:59.
 * The date dialogs rewrite the shared month, day and year fields and the two date strings. The
 * accept menu item reads the hour spinners, builds a ticket number from the current clock and
 * posts everything through CrearTicket before closing the screen. Each date is kept in two shapes:
 * MM/dd/yyyy on its button and yyyy-MM-dd in the field sent to the server.
 */
package com.branenia.mastertrack;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

//----------------------------------------------------------------------------------------------
public class AgregarTicket extends AppCompatActivity {
    /**
     * Month (1 to 12), day and year of the last date set. Both date dialogs open on these and both
     * overwrite them, so picking a start date also moves the date the end-date dialog opens on.
     */
    int month, day, year;
    /**
     * After onCreate or a dialog, the date fields hold yyyy-MM-dd and the hour fields HH:mm:ss;
     * CrearTicket joins each pair with a T.
     */
    String strFechaInicio = "",strFechaTermino = "", strHoraInicio = "", strHoraTermino = "", strNoTicket = "";
    Button cmdFechaInicio, cmdFechaTermino;
    Spinner comHoraInicio, comMinutosInicio, comHoraTermino, comMinutosTermino;


    /**
     * Padding source: Ceros.substring(0, 2 - digits) gives one zero for a one-digit number and
     * none for two, so 7 becomes 07 and 12 stays 12. Only one- or two-digit numbers can be padded
     * this way, because three digits give a negative end index and substring throws.
     */
    String Ceros = "0000000000";
        ColorDrawable objColorDrawable;
    ActionBar objActionBar;
    //----------------------------------------------------------------------------------------------
    public void CrearTicket(){
        try
        {

            RequestQueue queue = Volley.newRequestQueue(this);
            JSONObject jsonBody = new JSONObject();

            jsonBody.put("UserID", GlobalClass.UserID);
            jsonBody.put("Password", GlobalClass.Password);
            jsonBody.put("UnitID", GlobalClass.UnidadSeleccionada.toString());
            jsonBody.put("NoTicket", strNoTicket);
            // Example: month 3, day 4 and hour 09:05:00 give a start value of the form
            // yyyy-03-04T09:05:00.
            jsonBody.put("FechaInicio", strFechaInicio + "T" + strHoraInicio);
            jsonBody.put("FechaTermino", strFechaTermino + "T" + strHoraTermino);
            jsonBody.put("scs", GlobalClass.GetSCS(GlobalClass.IP, GlobalClass.PUERTO_TCP));
            final String requestBody = jsonBody.toString();


            String strURL = "http://203.0.113.10:5400/api/v1/addticket";

            StringRequest stringRequest = new StringRequest(Request.Method.POST, strURL, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.e("DevLog 51", response );
                    queue.stop();
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    //This code is executed if there is an error.
                    // networkResponse is null when no answer arrived (timeout, no connection)
                    String strRespuesta = "";
                    if (error.networkResponse != null) {
                        // data is a byte array, so the first part prints only the array's
                        // identity, while Arrays.toString lists the byte values.
                        strRespuesta = "\nStatus Code: " + error.networkResponse.statusCode +
                                "\nResponse Data: " + error.networkResponse.data +
                                "\nResponse Array toString: " + Arrays.toString(error.networkResponse.data);
                    }
                    Log.d("DevLog35 ErrorListener", "Error: " + error +
                            strRespuesta +
                            "\nCause: " + error.getCause() +
                            "\nmessage:" + error.getMessage());
                    // The screen is already closed: the toast tells the user the ticket was not created
                    Toast.makeText(getApplicationContext(), "No se pudo crear el ticket", Toast.LENGTH_LONG).show();
                    queue.stop();
                }
            }) {
                // Volley would otherwise build the body from form parameters. Here the JSON text
                // is sent as UTF-8 bytes, and getBodyContentType labels it as JSON for the server.
                @Override
                public byte[] getBody() throws AuthFailureError {
                    try {
                        return requestBody == null ? null : requestBody.getBytes("utf-8");
                    } catch (UnsupportedEncodingException uee) {
                        // If encoding fails, the request goes out with no body.
                        Log.e("DevLog 56", uee.toString() );
                        return null;
                    }
                }

                @Override
                public String getBodyContentType() {
                    return "application/json; charset=utf-8";
                }
            };
            // Queuing starts the network call; the activity is usually already finishing when the
            // reply arrives.
            queue.add(stringRequest);
        }
        catch (JSONException e)
        {
            // A JSONException from put stops the ticket before any request is queued, and it is
            // only logged.
            Log.e("DevLog 38", e.toString());
        }
    }
    //----------------------------------------------------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agregar_ticket);

        objActionBar = getSupportActionBar();
        // getSupportActionBar is used without a null check, so the theme must supply an action
        // bar.
        objActionBar.setDisplayHomeAsUpEnabled(true);
        objActionBar.setTitle("Agregar Ticket");
        // IDUtilizado decides whether the subtitle shows UnidadSeleccionada or
        // NoEconomicoSeleccionado.
        if (GlobalClass.IDUtilizado.equals("UnitID"))
            objActionBar.setSubtitle("Unidad: " + GlobalClass.UnidadSeleccionada);
        else
            objActionBar.setSubtitle("Unidad: " + GlobalClass.NoEconomicoSeleccionado);

        objColorDrawable = new ColorDrawable(Color.parseColor("#004E98"));
        objActionBar.setBackgroundDrawable(objColorDrawable);

        cmdFechaInicio = findViewById(R.id.cmdSeleccionarFechaInicio);
        comHoraInicio = findViewById(R.id.comHoraInicio);
        comMinutosInicio = findViewById(R.id.comMinutosInicio);

        cmdFechaTermino = findViewById(R.id.cmdSeleccionarFechaTermino);
        comHoraTermino = findViewById(R.id.comHoraTermino);
        comMinutosTermino = findViewById(R.id.comMinutosTermino);

        Calendar objCalendar = Calendar.getInstance();
        objCalendar.setTime(new Date());
        // Calendar.MONTH is zero-based, hence the +1; the date dialogs subtract it again before
        // calling updateDate.
        month = objCalendar.get(Calendar.MONTH) + 1;
        day = objCalendar.get(Calendar.DAY_OF_MONTH);
        year = objCalendar.get(Calendar.YEAR);

        // Button text uses MM/dd/yyyy; for example, month 3 and day 4 show 03/04/ followed by the
        // year.
        strFechaInicio = Ceros.substring(0,2 - Integer.toString(month).length()) + Integer.toString(month) + "/";
        strFechaInicio += Ceros.substring(0,2 - Integer.toString(day).length()) + Integer.toString(day) + "/";
        strFechaInicio += Integer.toString(year);

        cmdFechaInicio.setText(strFechaInicio);

        comHoraInicio.setSelection(0);
        comMinutosInicio.setSelection(0);

        strFechaTermino = strFechaInicio;
        cmdFechaTermino.setText(strFechaTermino);

        // These positions pair with the default hour strings set at the end of onCreate. On accept
        // the hour strings are rebuilt from the spinners anyway.
        comHoraTermino.setSelection(23);
        comMinutosTermino.setSelection(59);

        // Same month and day rebuilt as yyyy-MM-dd, the form sent to the server, now that the
        // button already shows MM/dd/yyyy.
        strFechaInicio = year + "-";
        strFechaInicio += Ceros.substring(0,2 - Integer.toString(month).length()) + Integer.toString(month) + "-";
        strFechaInicio += Ceros.substring(0,2 - Integer.toString(day).length()) + Integer.toString(day);

        strFechaTermino = strFechaInicio;

        // Defaults that cover the whole day; accept replaces them with the spinner values.
        strHoraInicio = "00:00:00";
        strHoraTermino = "23:59:00";
    }
    //----------------------------------------------------------------------------------------------
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_agregar_ticket, menu);
        return true;
    }
    //----------------------------------------------------------------------------------------------
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle item selection
        int id = item.getItemId();
        // Up navigation closes the screen without sending. Nothing returns here, so the event
        // still reaches super.
        if (id == android.R.id.home){
            finish();
        }
        if (id == R.id.mnuAceptar) {
            // Spinner item text is joined as is, with no padding added, and the seconds are always
            // 00.
            strHoraInicio = comHoraInicio.getSelectedItem().toString() + ":";
            strHoraInicio += comMinutosInicio.getSelectedItem().toString() + ":00";

            strHoraTermino = comHoraTermino.getSelectedItem().toString() + ":";
            strHoraTermino += comMinutosTermino.getSelectedItem().toString() + ":00";

            // month, day and year are overwritten with the current time. The chosen dates were
            // already turned into strings, so only later dialogs would see this change.
            Calendar objCalendar = Calendar.getInstance();
            objCalendar.setTime(new Date());
            month = objCalendar.get(Calendar.MONTH) + 1;
            day = objCalendar.get(Calendar.DAY_OF_MONTH);
            year = objCalendar.get(Calendar.YEAR);

            int hora = objCalendar.get(Calendar.HOUR_OF_DAY);
            int min = objCalendar.get(Calendar.MINUTE);
            int seg = objCalendar.get(Calendar.SECOND);

            // The ticket number is the two-digit month, hour, minute and second of now. For
            // example, month 3 at 09:05:07 gives 03090507. Day and year are not part of it.
            strNoTicket = Ceros.substring(0,2 - Integer.toString(month).length()) + Integer.toString(month);
            strNoTicket += Ceros.substring(0,2 - Integer.toString(hora).length()) + Integer.toString(hora);
            strNoTicket += Ceros.substring(0,2 - Integer.toString(min).length()) + Integer.toString(min);
            strNoTicket += Ceros.substring(0,2 - Integer.toString(seg).length()) + Integer.toString(seg);

            // The request is only queued, so finish does not wait for the reply; a failure shows
            // its toast after the screen is gone.
            CrearTicket();
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
    //----------------------------------------------------------------------------------------------
    public void cmdSeleccionarFechaInicio_Click(View view){
        alertFechaInicio();
    }
    //----------------------------------------------------------------------------------------------
    public void cmdSeleccionarFechaTermino_Click(View view){
        alertFechaTermino();
    }
    //----------------------------------------------------------------------------------------------
    public void alertFechaInicio(){

        // Shows a dialog with a date picker opened on the shared month, day and year. Only Aceptar
        // applies a change, so closing the dialog any other way keeps the old start date.
        LayoutInflater li = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View promptsView = li.inflate(R.layout.date_picker, null, false);

        final DatePicker myDatePicker = promptsView.findViewById(R.id.dpFecha);

        // DatePicker months are zero-based, so the stored 1-based month is lowered by one.
        myDatePicker.updateDate(year,month-1,day);
        myDatePicker.setCalendarViewShown(false);

        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setView(promptsView);
        alert.setTitle("Seleccione la Fecha de Inicio");

        alert.setPositiveButton("Aceptar",new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Writes the shared fields too, so the end-date dialog will now open on this date.
                month = myDatePicker.getMonth() + 1;
                day = myDatePicker.getDayOfMonth();
                year = myDatePicker.getYear();
                strFechaInicio = Ceros.substring(0,2 - Integer.toString(month).length()) + month + "/";
                strFechaInicio += Ceros.substring(0,2 - Integer.toString(day).length()) + day + "/";
                strFechaInicio += year;

                cmdFechaInicio.setText(strFechaInicio);

                // Same value rebuilt as yyyy-MM-dd for the request, after the button got the
                // MM/dd/yyyy form.
                strFechaInicio = year + "-";
                strFechaInicio += Ceros.substring(0,2 - Integer.toString(month).length()) + month + "-";
                strFechaInicio += Ceros.substring(0,2 - Integer.toString(day).length()) + day;

                dialog.cancel();
            }
        });

        alert.show();
    }
    //----------------------------------------------------------------------------------------------
    public void alertFechaTermino(){

        // Same flow as alertFechaInicio, but for the end date. It changes strFechaTermino and its
        // button, plus the shared month, day and year.
        LayoutInflater li = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View promptsView = li.inflate(R.layout.date_picker, null, false);

        final DatePicker myDatePicker = promptsView.findViewById(R.id.dpFecha);

        myDatePicker.updateDate(year,month-1,day);
        myDatePicker.setCalendarViewShown(false);

        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setView(promptsView);
        alert.setTitle("Seleccione la Fecha de Termino");

        alert.setPositiveButton("Aceptar",new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {

                month = myDatePicker.getMonth() + 1;
                day = myDatePicker.getDayOfMonth();
                year = myDatePicker.getYear();
                strFechaTermino = Ceros.substring(0,2 - Integer.toString(month).length()) + month + "/";
                strFechaTermino += Ceros.substring(0,2 - Integer.toString(day).length()) + day + "/";
                strFechaTermino += year;

                cmdFechaTermino.setText(strFechaTermino);

                // Rebuilt as yyyy-MM-dd for CrearTicket, after the button text was set.
                strFechaTermino = year + "-";
                strFechaTermino += Ceros.substring(0,2 - Integer.toString(month).length()) + month + "-";
                strFechaTermino += Ceros.substring(0,2 - Integer.toString(day).length()) + day;

                dialog.cancel();
            }
        });

        alert.show();
    }
    //----------------------------------------------------------------------------------------------
}
