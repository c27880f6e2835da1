/*
 * Lets the user edit the server address and TCP port that ComandosRemotos connects to. onCreate
 * fills the fields from GlobalClass. The Aceptar menu item validates them, updates GlobalClass so
 * the change takes effect at once, persists both values in the "mastertrack_gps_set" preferences,
 * and closes the screen.
 */
package com.branenia.mastertrack;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

public class Configuracion extends AppCompatActivity {

    ActionBar objActionBar;
    ColorDrawable objColorDrawable;

    EditText txtServidor;
    EditText txtPuerto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_configuracion);

        objActionBar =  getSupportActionBar();
        objActionBar.setDisplayHomeAsUpEnabled(true);
        objActionBar.setTitle("Configuracion");
        objColorDrawable = new ColorDrawable(Color.parseColor("#004E98"));
        objActionBar.setBackgroundDrawable(objColorDrawable);

        txtServidor=findViewById(R.id.txtServidor);
        txtPuerto=findViewById(R.id.txtPuerto);

        txtServidor.setText(GlobalClass.IP);
        txtPuerto.setText(String.valueOf(GlobalClass.PUERTO_TCP));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_configuracion, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // Home closes the screen, but handling still falls through to the Aceptar check and then
        // to super.
        if (item.getItemId() == android.R.id.home){
            finish();
        }

        if(id==R.id.mnuAceptar){
            // Rejects an empty server, an empty port, or a port of exactly "0". Text such as "00"
            // passes, and non-numeric port text makes Integer.valueOf throw NumberFormatException.
            if(txtServidor.getText().toString().equals("") || txtPuerto.getText().toString().equals("") || txtPuerto.getText().toString().equals("0"))
            {
                Toast.makeText(this,"Configuracion invalida, revise el Servidor y Puerto", Toast.LENGTH_LONG).show();
            }
            else{
                GlobalClass.IP=txtServidor.getText().toString();
                GlobalClass.PUERTO_TCP=Integer.valueOf(txtPuerto.getText().toString());
                // Uses the same preferences file as Configuracion2. commit writes the values
                // synchronously before the screen closes.
                SharedPreferences mySharePref = getSharedPreferences("mastertrack_gps_set", Context.MODE_PRIVATE);
                SharedPreferences.Editor myEditor = mySharePref.edit();

                myEditor.putString("mastertrack_servidor", txtServidor.getText().toString());
                myEditor.putInt("mastertrack_puerto_tcp", Integer.valueOf(txtPuerto.getText().toString()));
                myEditor.commit();

                Toast.makeText(this,"Configuracion guardada", Toast.LENGTH_LONG).show();
                // Sets GlobalClass.DatosActivity to "CONFIGURACION" just before finishing,
                // recording in shared state that settings were saved here.
                GlobalClass.DatosActivity="CONFIGURACION";
                finish();
            }
        }

        return super.onOptionsItemSelected(item);
    }
}
