/*
 * Shows the details of the selected unit, fetched with one fixed-width TCP query. onCreate clears
 * the fields, builds "FVI" followed by the unit id right-aligned to six characters, and starts the
 * background task. The task sends that command and builds the reply up to '@' in
 * strDatosRecividos. onPostExecute then cuts the reply at fixed offsets into the fields, or shows
 * it as a message when it is not an FVI reply.
 */
package com.branenia.mastertrack;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

public class DetallesUnidad extends AppCompatActivity {
    EditText txtUnitID;
    EditText txtNoEconomico;
    EditText txtTipo;
    EditText txtMarca;
    EditText txtModelo;
    EditText txtColor;
    EditText txtPlacas;
    EditText txtConductor;
    EditText txtAdicional;
    EditText txtNoPoliza;
    EditText txtFechaExpiracion;
    ProgressBar objProgreso;
    int inputChar;
    ActionBar objActionBar;
    ColorDrawable objColorDrawable;
    String strComando = "" ;
    String strDatosRecividos = "";
    /**
     * Fifty spaces, used as the padding source when building the command.
     */
    String Espacios = "                                                  ";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detalles_unidad);
        objActionBar  = getSupportActionBar();
        objActionBar.setDisplayHomeAsUpEnabled(true);
        objActionBar.setTitle("Detalles");

        // The subtitle shows GlobalClass.UnidadSeleccionada or
        // GlobalClass.NoEconomicoSeleccionado, depending on GlobalClass.IDUtilizado.
        if (GlobalClass.IDUtilizado.equals("UnitID"))
        {
            objActionBar.setSubtitle("Unidad: " + GlobalClass.UnidadSeleccionada  );
        }
        else
        {
            objActionBar.setSubtitle("Unidad: " + GlobalClass.NoEconomicoSeleccionado  );
        }

        objColorDrawable = new ColorDrawable(Color.parseColor("#004E98"));
        objActionBar.setBackgroundDrawable(objColorDrawable);

        txtUnitID = findViewById(R.id.txtUnitID);
        txtNoEconomico = findViewById(R.id.txtNoEconomico);
        txtTipo = findViewById(R.id.txtTipo) ;
        txtMarca = findViewById(R.id.txtMarca) ;
        txtModelo = findViewById(R.id.txtModelo) ;
        txtColor = findViewById(R.id.txtColor) ;
        txtPlacas = findViewById(R.id.txtPlacas) ;
        txtConductor = findViewById(R.id.txtConductor) ;
        txtAdicional = findViewById(R.id.txtAdicional);
        txtNoPoliza = findViewById(R.id.txtNoPoliza) ;
        txtFechaExpiracion = findViewById(R.id.txtFechaExpiracion);

        // Progress Datos
        objProgreso  = findViewById(R.id.progressBar1);
        objProgreso.setVisibility(View.VISIBLE);

        //Llena los campos
        txtUnitID.setText("buscando...");
        txtNoEconomico.setText("");
        txtTipo.setText("");
        txtMarca.setText("");
        txtModelo.setText("");
        txtColor.setText("");
        txtPlacas.setText("");
        txtConductor.setText("");
        txtAdicional.setText("");
        txtNoPoliza.setText("");
        txtFechaExpiracion.setText("");

        strComando = "FVI";
        // Pads the unit id on the left to six characters, so "123" becomes "FVI   123". The id
        // must be at most six characters long, since a longer one makes the substring end negative
        // and throws.
        strComando = strComando + Espacios.substring(0, 6 - GlobalClass.UnidadSeleccionada.toString().length()) + GlobalClass.UnidadSeleccionada.toString();

        ejecutarcomandoTCP objComandoTCP = new ejecutarcomandoTCP();
        objComandoTCP.execute();
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if(id == android.R.id.home){
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    //Ejecuta El Comando Enviado
    private class ejecutarcomandoTCP extends AsyncTask<Void,Void,Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            try (Socket socket = new Socket()) {
                socket.connect(new InetSocketAddress(GlobalClass.IP, GlobalClass.PUERTO_TCP), 25000);
                OutputStream output = socket.getOutputStream();
                output.write(strComando.getBytes());
                output.flush();
                // Waits at most 6 s for each read. A timeout lands in the IOException branch.
                socket.setSoTimeout(6000);
                InputStream input = socket.getInputStream();
                strDatosRecividos = "";
                while ((inputChar = input.read()) != '@' && inputChar != -1) {
                    // The reply is built up as it arrives, so after a timeout or a dropped
                    // connection any partial text is still parsed by onPostExecute.
                    strDatosRecividos = strDatosRecividos + (char) inputChar;
                }
                input.close();
                output.close();
                socket.close();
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
            try {
                //Apaga la Barra de progreso
                objProgreso.setVisibility(View.INVISIBLE);

                // Offsets (end exclusive): txtUnitID 3-9, txtTipo 9-24, txtMarca 24-39, txtModelo
                // 39-54, txtColor 54-69, txtPlacas 69-81, txtConductor 81-106, txtNoEconomico
                // 106-116, txtNoPoliza 131-146, txtFechaExpiracion 146-156, txtAdicional 201-226.
                // A reply shorter than 226 characters throws partway, and the empty catch keeps
                // whatever fields were already set.
                if (strDatosRecividos.startsWith("FVI"))
                {
                    txtUnitID.setText(strDatosRecividos.substring(3, 3 + 6));
                    txtTipo.setText(strDatosRecividos.substring(9, 9 + 15));
                    txtMarca.setText(strDatosRecividos.substring(24, 24 + 15));
                    txtModelo.setText(strDatosRecividos.substring(39, 39 + 15));
                    txtColor.setText(strDatosRecividos.substring(54, 54 + 15));
                    txtPlacas.setText(strDatosRecividos.substring(69, 69 + 12));
                    txtConductor.setText(strDatosRecividos.substring(81, 81 + 25));
                    txtNoEconomico.setText(strDatosRecividos.substring(106, 106 + 10));
                    txtNoPoliza.setText(strDatosRecividos.substring(131, 131 + 15));
                    txtFechaExpiracion.setText(strDatosRecividos.substring(146, 146 + 10));
                    txtAdicional.setText(strDatosRecividos.substring(201, 201 + 25));
                }
                else
                {
                    // Any other reply is shown without its first three characters. An empty reply
                    // makes substring(3) throw, and the catch ignores it silently.
                    Toast.makeText(DetallesUnidad.this, strDatosRecividos.substring(3).replace("$@",""), Toast.LENGTH_LONG).show();
                }
            } catch (Throwable t){
            }
        }
    }
}
