/*
 * Sends an anti-theft command from the phone straight to a unit's paired device over a Bluetooth
 * serial socket. onCreate fills a single-choice list from the unit JSON kept in GlobalClass, or
 * from shared preferences when that copy is empty, and a tap stores the chosen row. Each button
 * hands its command string to EnviarComando, which checks the selection, the permission and the
 * adapter, then finds the bonded device whose name contains the unit's IMEI and starts a
 * background task. That task writes the command, reads the reply up to '<' and shows it in a
 * toast.
 */
package com.branenia.mastertrack;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.UUID;

/**
 * Comandos por Bluetooth: envia el comando de antirrobo directo al equipo de la unidad vinculado
 * por Bluetooth, con las unidades y sus IMEI que Maps guardo mientras habia conexion.
 */
public class SyrusBT extends AppCompatActivity {

    ActionBar objActionBar;
    ColorDrawable objColorDrawable;
    ProgressBar objProgreso;
    ListView lstUnidades;

    /**
     * Parsed unit list; row i of Nombres is built from entry i here, so one list position indexes
     * both.
     */
    JSONArray objUnidades = new JSONArray();
    ArrayList<String> Nombres = new ArrayList<>();
    /**
     * Index of the chosen row in both lstUnidades and objUnidades; -1 means nothing is chosen yet,
     * and EnviarComando then stops with a toast.
     */
    int UnidadSeleccionada = -1;

    BluetoothDevice objDispositivo;
    BluetoothSocket objSocket;
    /**
     * strComando is set on the UI thread just before the task runs, and the task reads it;
     * strDatosRecividos is written by the task and read in onPostExecute, where an empty value
     * means failure.
     */
    String strComando = "", strDatosRecividos = "";
    int inputChar;

    //UUID del puerto serie (SPP)
    static final UUID UUID_SERIAL = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_syrus_bt);

        objActionBar = getSupportActionBar();
        objActionBar.setDisplayHomeAsUpEnabled(true);
        objActionBar.setTitle("Comandos Bluetooth");
        objActionBar.setSubtitle("Unidad: ???");
        objColorDrawable = new ColorDrawable(Color.parseColor("#004E98"));
        objActionBar.setBackgroundDrawable(objColorDrawable);

        objProgreso = findViewById(R.id.progressBar1);
        lstUnidades = findViewById(R.id.lstUnidades);

        //Unidades guardadas por Maps (GetVehiclesIMEI)
        String strUnidades = GlobalClass.unidadesJSON;
        // When the in-memory copy is empty, the copy saved in this app's preferences file is used
        // instead.
        if (strUnidades.equals("")) {
            SharedPreferences settings = getSharedPreferences("mastertrack_gps_set", Context.MODE_PRIVATE);
            strUnidades = settings.getString("mastertrack_unidades_json", "");
        }

        // Any parse failure leaves objUnidades empty, which leads to the no-units toast below;
        // each shown name is unitID or noEconomico, depending on GlobalClass.IDUtilizado.
        try {
            objUnidades = new JSONArray(strUnidades);
            for (int i = 0; i < objUnidades.length(); i++) {
                if (GlobalClass.IDUtilizado.equals("UnitID")) {
                    Nombres.add(objUnidades.getJSONObject(i).getString("unitID"));
                } else {
                    Nombres.add(objUnidades.getJSONObject(i).getString("noEconomico"));
                }
            }
        } catch (JSONException e) {
            objUnidades = new JSONArray();
        }

        if (Nombres.size() == 0) {
            Toast.makeText(this, "No hay unidades guardadas, inicie sesion en linea para obtenerlas", Toast.LENGTH_LONG).show();
        }

        // The single-choice layout draws the check mark, while the listener keeps the chosen index
        // in UnidadSeleccionada.
        lstUnidades.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, Nombres));
        lstUnidades.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                UnidadSeleccionada = position;
                objActionBar.setSubtitle("Unidad: " + Nombres.get(position));
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    public void cmdActivarAntiRobo_Click(View v) {
        EnviarComando(">SSSU071<");
    }

    public void cmdDesactivarAntiRobo_Click(View v) {
        EnviarComando(">SSSU070<");
    }

    /**
     * The guards run in order and each one returns with a toast or a permission request, so a
     * command is sent only for a chosen unit, with BLUETOOTH_CONNECT granted on Android 12 and
     * later, and with an adapter that exists and is switched on.
     */
    private void EnviarComando(String Comando) {
        if (UnidadSeleccionada == -1) {
            Toast.makeText(this, "Seleccione una unidad", Toast.LENGTH_LONG).show();
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
            // Asking returns at once, so this tap sends nothing.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.BLUETOOTH_CONNECT}, 1);
            return;
        }

        BluetoothAdapter objAdaptador = BluetoothAdapter.getDefaultAdapter();
        if (objAdaptador == null || !objAdaptador.isEnabled()) {
            Toast.makeText(this, "Bluetooth no disponible, enciendalo e intente de nuevo", Toast.LENGTH_LONG).show();
            return;
        }

        //El equipo vinculado cuyo nombre tiene el IMEI de la unidad
        objDispositivo = null;
        try {
            String IMEI = objUnidades.getJSONObject(UnidadSeleccionada).getString("imei");
            // Every bonded device is checked and a later match replaces an earlier one, so with
            // several matching names the last one in the set's order is used; devices with a null
            // name are skipped.
            for (BluetoothDevice objEquipo : objAdaptador.getBondedDevices()) {
                if (objEquipo.getName() != null && objEquipo.getName().contains(IMEI)) {
                    objDispositivo = objEquipo;
                }
            }
        } catch (JSONException e) {
            // A unit entry without an imei string ends here and is reported as having no paired
            // device.
            objDispositivo = null;
        }

        if (objDispositivo == null) {
            Toast.makeText(this, "No hay un equipo Bluetooth vinculado para la unidad " + Nombres.get(UnidadSeleccionada), Toast.LENGTH_LONG).show();
            return;
        }

        // The command goes through the field because the task takes no parameters; the progress
        // bar stays visible until onPostExecute hides it.
        strComando = Comando;
        objProgreso.setVisibility(View.VISIBLE);
        new ejecutarcomandoBT().execute();
    }

    private class ejecutarcomandoBT extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Runs off the UI thread because connect() blocks until the link is up or fails;
                // an IOException from connect, write or read ends in an empty reply.
                objSocket = objDispositivo.createRfcommSocketToServiceRecord(UUID_SERIAL);
                objSocket.connect();
                OutputStream out = objSocket.getOutputStream();
                out.write(strComando.getBytes());
                out.flush();

                InputStream input = objSocket.getInputStream();
                // Cleared before reading, so a reply from an earlier send is not shown again.
                strDatosRecividos = "";
                // La respuesta del equipo termina con '<'
                while ((inputChar = input.read()) != -1) {
                    // Each byte becomes one char, so bytes above 127 become Latin-1 characters and
                    // are not decoded as UTF-8.
                    strDatosRecividos += (char) inputChar;
                    // The '<' is appended before the loop stops; if the stream ends before one
                    // arrives, whatever came in is shown as the reply.
                    if (inputChar == '<') {
                        break;
                    }
                }

                input.close();
                out.close();
                objSocket.close();
            } catch (IOException e) {
                strDatosRecividos = "";
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            objProgreso.setVisibility(View.INVISIBLE);

            // Empty means the connection or the I/O failed, or the device closed the stream
            // without sending anything.
            if (strDatosRecividos.equals("")) {
                Toast.makeText(SyrusBT.this, "No se pudo comunicar con la unidad", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(SyrusBT.this, "Respuesta de la unidad: " + strDatosRecividos, Toast.LENGTH_LONG).show();
            }
        }
    }
}
