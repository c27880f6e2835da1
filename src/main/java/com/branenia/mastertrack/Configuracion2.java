/*
 * Lets the user choose the temperature unit. onCreate checks the radio button that matches
 * GlobalClass.UnidadTemperatura. Aceptar stores the lowercased label of the checked button in the
 * "mastertrack_gps_set" preferences and in GlobalClass, then closes the screen.
 */
package com.branenia.mastertrack;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

public class Configuracion2 extends AppCompatActivity {

    ActionBar objActionBar;
    ColorDrawable objColorDrawable;

    RadioGroup optUnidadTemperatura;
    RadioButton optUnidadTemperaturaSeleccionada;
    RadioButton optCelcius;
    RadioButton optFahrenheit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_configuracion2);

        objActionBar =  getSupportActionBar();
        objActionBar.setDisplayHomeAsUpEnabled(true);
        objActionBar.setTitle("Configuracion");
        objColorDrawable = new ColorDrawable(Color.parseColor("#004E98"));
        objActionBar.setBackgroundDrawable(objColorDrawable);

        optUnidadTemperatura=findViewById(R.id.optUnidadTemperatura);
        optCelcius=findViewById(R.id.optCelcius);
        optFahrenheit=findViewById(R.id.optFahrenheit);

        // Only the exact value "fahrenheit" selects Fahrenheit; any other stored value falls back
        // to Celsius. Because one button is always checked here, Aceptar always finds a checked
        // button.
        if(GlobalClass.UnidadTemperatura.equals("fahrenheit")){
            optFahrenheit.setChecked(true);
        }
        else{
            optCelcius.setChecked(true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_configuracion2, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (item.getItemId() == android.R.id.home){
            finish();
        }

        if(id==R.id.mnuAceptar){
            // The saved value is the button's label text, so loading it back matches only while
            // the Fahrenheit label lowercases to exactly "fahrenheit".
            optUnidadTemperaturaSeleccionada=findViewById(optUnidadTemperatura.getCheckedRadioButtonId());

            SharedPreferences mySharePref = getSharedPreferences("mastertrack_gps_set", Context.MODE_PRIVATE);
            SharedPreferences.Editor myEditor = mySharePref.edit();
            myEditor.putString("mastertrack_unidad_temperatura", optUnidadTemperaturaSeleccionada.getText().toString().toLowerCase());
            // commit writes synchronously before GlobalClass is updated and the screen closes, so
            // the choice is persisted even if the app stops right after.
            myEditor.commit();
            GlobalClass.UnidadTemperatura=optUnidadTemperaturaSeleccionada.getText().toString().toLowerCase();

            Toast.makeText(this,"Configuracion guardada", Toast.LENGTH_LONG).show();
            finish();
        }

        return super.onOptionsItemSelected(item);
    }


}
