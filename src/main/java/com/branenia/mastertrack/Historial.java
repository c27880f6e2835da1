/*
 * Lets the user pick one day plus a start and end hour, then builds a fixed-width history request
 * for the selected unit and stores it in GlobalClass before closing. onCreate fills the date with
 * today and sets the end-hour spinner to the current hour. The dialog from alertDatePicker
 * replaces day, month, year and FechaInicio. The Aceptar menu item reads those values and both
 * spinners. Nothing is sent from here: the request is left in GlobalClass.ComandoEjecutar, with
 * GlobalClass.ResultadoVentana set to "historial".
 */
package com.branenia.mastertrack;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Spinner;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.util.Calendar;
import java.util.Date;

public class Historial extends AppCompatActivity {

    ActionBar objActionBar;
    ColorDrawable objColorDrawable;

    Spinner comHoraInicio;
    Spinner comHoraTermino;

    Button cmdFecha;

    /**
     * Date as MM/dd/yyyy with zero-padded month and day; it is rebuilt whenever day, month or year
     * change.
     */
    String FechaInicio = "";
    /**
     * month is kept 1-based here (January is 1), unlike Calendar and DatePicker, which count
     * months from 0.
     */
    int day, month, year;

    /**
     * Ceros and Espacios are padding sources. substring(0, width - length) takes just enough
     * characters to left-pad a value to the width, so a value longer than the width makes
     * substring throw.
     */
    String Ceros = "0000000000";
    String Espacios = "                    ";

    String ChoferCRD = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_historial);

        //ActionBar
        objActionBar = getSupportActionBar();
        objActionBar.setDisplayHomeAsUpEnabled(true);
        objActionBar.setTitle("Historial");
        // The subtitle shows the numeric unit when IDUtilizado is "UnitID", and the economic
        // number otherwise.
        if (GlobalClass.IDUtilizado.equals("UnitID") )
            objActionBar.setSubtitle("Unidad: " +  GlobalClass.UnidadSeleccionada );
        else
            objActionBar.setSubtitle("Unidad: " + GlobalClass.NoEconomicoSeleccionado);

        objColorDrawable = new ColorDrawable(Color.parseColor("#004E98"));
        objActionBar.setBackgroundDrawable(objColorDrawable);

        cmdFecha = findViewById(R.id.cmdSeleccionarFecha);

        comHoraInicio = findViewById(R.id.comHoraInicio);
        comHoraTermino = findViewById(R.id.comHoraTermino);

        //Dia Actual
        Calendar c = Calendar.getInstance();
        c.setTime(new Date());
        // Calendar.MONTH starts at 0, hence the +1.
        month = c.get(Calendar.MONTH) + 1;
        day = c.get(Calendar.DAY_OF_MONTH);
        year = c.get(Calendar.YEAR);

        int Hour = c.get(Calendar.HOUR_OF_DAY);
        // Example: month 3 takes one "0" from Ceros and gives "03/"; day 12 takes no characters
        // and gives "12/"; the four-digit year is appended unpadded.
        FechaInicio = Ceros.substring(0,2- Integer.toString(month).length()) +  Integer.toString(month) + "/";
        FechaInicio= FechaInicio + Ceros.substring(0, 2- Integer.toString(day).length()) + Integer.toString(day) + "/";
        FechaInicio= FechaInicio + Integer.toString(year);

        comHoraInicio.setSelection(0);
        // The end spinner is set to the position equal to the current hour of day (0 to 23), while
        // the start spinner defaults to its first position.
        comHoraTermino.setSelection(Hour);

        cmdFecha.setText(FechaInicio);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_historial, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        // Up closes the screen without writing ComandoEjecutar; the method then falls through to
        // the later id check and to super.
        if (id == android.R.id.home) {
            finish();
        }

        if (id == R.id.mnuAceptar) {

            ChoferCRD = "";
            // ChoferCRD becomes the last pipe field: "1" for a driver login and empty otherwise,
            // so the command ends in "1|" or just "|".
            if ( GlobalClass.EsChofer) { ChoferCRD = "1"; }

            //region "COMANDO HISTORIAL"
            GlobalClass.ResultadoVentana = "historial";
            // Layout in order: RHD; the unit number right-aligned in 6 characters with spaces;
            // UserID and Password each right-aligned in 10; FechaInicio; start and end hours
            // zero-padded to 2; FechaInicio again; the fixed "00" and "59", then "|"; ChoferCRD
            // and "|". For unit 42 the second field is four spaces followed by "42".
            GlobalClass.ComandoEjecutar= "RHD" ;
            GlobalClass.ComandoEjecutar= GlobalClass.ComandoEjecutar + Espacios.substring(0,6-Integer.toString(GlobalClass.UnidadSeleccionada).length()) + Integer.toString(GlobalClass.UnidadSeleccionada);
            GlobalClass.ComandoEjecutar= GlobalClass.ComandoEjecutar + Espacios.substring(0,10-GlobalClass.UserID.length()) + GlobalClass.UserID;
            GlobalClass.ComandoEjecutar= GlobalClass.ComandoEjecutar + Espacios.substring(0,10-GlobalClass.Password.length()) + GlobalClass.Password;
            GlobalClass.ComandoEjecutar= GlobalClass.ComandoEjecutar + FechaInicio;
            // The hour text comes from the spinner item's toString, so a single-digit item such as
            // "7" becomes "07", while an item longer than two characters would make substring
            // throw.
            GlobalClass.ComandoEjecutar= GlobalClass.ComandoEjecutar + Ceros.substring(0,2-comHoraInicio.getSelectedItem().toString().length()) + comHoraInicio.getSelectedItem().toString();
            GlobalClass.ComandoEjecutar= GlobalClass.ComandoEjecutar + Ceros.substring(0,2-comHoraTermino.getSelectedItem().toString().length()) + comHoraTermino.getSelectedItem().toString();
            GlobalClass.ComandoEjecutar= GlobalClass.ComandoEjecutar + FechaInicio;
            GlobalClass.ComandoEjecutar= GlobalClass.ComandoEjecutar + "00";
            GlobalClass.ComandoEjecutar= GlobalClass.ComandoEjecutar + "59" + "|";
            GlobalClass.ComandoEjecutar= GlobalClass.ComandoEjecutar + ChoferCRD + "|";

            // The command takes effect only through the GlobalClass fields left set just above,
            // because the screen closes straight away.
            finish();
            return true;

            //endregion
        }

        return super.onOptionsItemSelected(item);
    }

    public void cmdSeleccionarFecha_Click(View view) {
        alertDatePicker();
    }

    public void alertDatePicker() {

        LayoutInflater li = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View promptsView = li.inflate(R.layout.date_picker, null, false);

        final DatePicker myDatePicker = promptsView.findViewById(R.id.dpFecha);

        //SoloPresiona DatePicker LAyout
        myDatePicker.updateDate(year, month - 1, day);
        // updateDate takes a 0-based month, so month - 1 converts back from the 1-based value kept
        // here; the calendar view is hidden.
        myDatePicker.setCalendarViewShown(false);

        AlertDialog.Builder alertDialogDatePicker = new AlertDialog.Builder(Historial.this)
                .setView(promptsView)
                .setTitle("Seleccione la Fecha")

                //DATA -> Button 1:
                .setPositiveButton("Aceptar",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,int id)
                            {
                                // Only the Aceptar button updates the fields, so dismissing the
                                // dialog any other way keeps the previous date; the button label
                                // is rebuilt with the same zero-padding used in onCreate.
                                month= myDatePicker.getMonth()+ 1;
                                day= myDatePicker.getDayOfMonth();
                                year= myDatePicker.getYear();

                                FechaInicio = Ceros.substring(0,2- Integer.toString(month).length()) +  Integer.toString(month) + "/";
                                FechaInicio= FechaInicio + Ceros.substring(0, 2- Integer.toString(day).length()) + Integer.toString(day) + "/";
                                FechaInicio= FechaInicio + Integer.toString(year);
                                cmdFecha.setText(FechaInicio);

                                dialog.cancel();
                            }
                        });
        alertDialogDatePicker.show();
    }
}
