/*
 * Lets the user view and set the trailer numbers for the selected unit's trip by exchanging
 * pipe-delimited text commands with a TCP server. onCreate builds an "ODV|" query into strComando
 * and starts the background task. The Accept menu item later builds an "ARV|" save command into
 * the same field and starts a new task. Each task sends strComando and reads the reply up to the
 * first '@' into strDatosRecividos. onPostExecute then picks a branch by the reply's prefix to
 * fill the fields, show a message or close the screen.
 */
package com.branenia.mastertrack;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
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
import java.util.Vector;

public class ConfiguracionViaje extends AppCompatActivity {
    ColorDrawable objColorDrawable;
    ActionBar objActionBar;
    MenuItem mnuAceptar;
    /**
     * Whole reply to the last command, without its terminating '@'. It is reset to empty at the
     * start of each task and stays empty when the connection or read fails.
     */
    String strDatosRecividos = "";
    EditText txtNoRemolque1;
    EditText txtNoRemolque2;
    TextView lblMensaje;
    /**
     * Fields of an "ODV|" reply after splitting on "|". Entries 3 and 4 fill the two trailer
     * boxes.
     */
    String[] DatosViaje;
    StringBuilder strDatosRecividos2;
    ProgressBar objProgreso;
    /**
     * Set by onPostExecute when the reply matches a known prefix. When it stays false, the raw
     * reply is shown as an error.
     */
    Boolean Encontrado;
    /**
     * Command text the next task sends. onCreate and the Accept handler overwrite it just before
     * each execute(), because the task reads it only when it runs.
     */
    String strComando;
    int inputChar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_configuracion_viaje);
        objActionBar  = getSupportActionBar();
        objActionBar.setDisplayHomeAsUpEnabled(true);
        objActionBar.setTitle("Configuracion de Viaje");
        objColorDrawable = new ColorDrawable(Color.parseColor("#004E98"));
        objActionBar.setBackgroundDrawable(objColorDrawable);

        txtNoRemolque1 = findViewById(R.id.txtNoRemolque1);
        txtNoRemolque2 = findViewById(R.id.txtNoRemolque2);
        lblMensaje = findViewById(R.id.lblMensaje) ;

        // Pre-fills the boxes with the values last stored through Accept while the query runs.
        txtNoRemolque1.setText(GlobalClass.NoRemolque1);
        txtNoRemolque2.setText(GlobalClass.NoRemolque2);

        objProgreso  = findViewById(R.id.progressBar1);
        objProgreso.setVisibility(View.INVISIBLE);
        // Query command. For example, unit "U7", user "usr" and password "pw" give
        // "ODV|U7|usr|pw|".
        strComando = "ODV|";
        strComando = strComando + GlobalClass.UnidadSeleccionada + "|";
        strComando = strComando + GlobalClass.UserID + "|";
        strComando = strComando + GlobalClass.Password + "|";

        objProgreso.setVisibility(View.VISIBLE);
        ejecutarcomandoTCP objComandoTCP = new ejecutarcomandoTCP();
        objComandoTCP.execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_configuracion_viaje, menu);
        mnuAceptar = menu.findItem(R.id.mnuAceptar) ;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Home does not return here, so after finish() the call still falls through to the
        // superclass handler below.
        if(id == android.R.id.home){
            finish();
        }

        if (id == R.id.mnuAceptar) {
            lblMensaje.setText("");
            lblMensaje.setTextColor(Color.BLACK);
            // Only the first trailer is required. The second may be empty and is then sent as an
            // empty field, e.g. "ARV|U7|R1||".
            if(txtNoRemolque1.getText().toString().equals(""))
            {
                lblMensaje.setText("Proporcione el No. de Remolque 1");
                lblMensaje.setTextColor(Color.RED);
                Toast.makeText(this, "Proporcione el No. de Remolque 1", Toast.LENGTH_LONG).show();
            }
            else
            {
                //Inicializa la variable GlobalClass
                GlobalClass.NoRemolque1 = txtNoRemolque1.getText().toString();
                GlobalClass.NoRemolque2 = txtNoRemolque2.getText().toString();

                // The globals are updated before the server answers, so they keep the typed values
                // whatever the reply turns out to be.
                strComando = "ARV|";
                strComando = strComando + GlobalClass.UnidadSeleccionada + "|";
                strComando = strComando + GlobalClass.NoRemolque1 + "|";
                strComando = strComando + GlobalClass.NoRemolque2 + "|";
                objProgreso.setVisibility(View.VISIBLE);
                ejecutarcomandoTCP objComandoTCP = new ejecutarcomandoTCP();
                objComandoTCP.execute();
            }
        }

        return super.onOptionsItemSelected(item);
    }

    //Ejecuta el comando TCP
    private class ejecutarcomandoTCP extends AsyncTask<Void,Void,Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            strDatosRecividos = "";
            // Try-with-resources closes the socket on every path. The 25 s connect timeout and the
            // 9 s read timeout both end in the IOException branch, since SocketTimeoutException is
            // an IOException.
            try (Socket socket = new Socket()) {
                Encontrado = false;
                socket.connect(new InetSocketAddress(GlobalClass.IP, GlobalClass.PUERTO_TCP), 25000);
                OutputStream output = socket.getOutputStream();
                output.write(strComando.getBytes());
                output.flush();
                socket.setSoTimeout(9000);
                InputStream input = socket.getInputStream();
                strDatosRecividos2 =  new StringBuilder();

                // Reads one byte at a time and casts each to char, so multi-byte characters are
                // not decoded. Reading stops at '@' or at end of stream, and the '@' itself is not
                // stored.
                while ((inputChar = input.read()) != '@' && inputChar != -1) {
                    strDatosRecividos2.append((char) inputChar);
                }
                // Assigned only after the loop completes. A read that times out leaves the reply
                // empty, so onPostExecute only hides the progress bar.
                strDatosRecividos = strDatosRecividos2.toString();
                input.close();
                output.close();
                socket.close();
            } catch(final UnknownHostException e) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(getApplicationContext(), "Error, favor de revisar su conexion a internet", Toast.LENGTH_LONG).show();
                    }
                });
            } catch (final IOException e ) {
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
                // Each prefix is tested on its own rather than with else-if. "ODVNO" does not
                // match "ODV|" because of the pipe, so at most one of the four branches sets
                // Encontrado.
                if (!strDatosRecividos.trim().equals("")) {
                    //Si encontro el viaje
                    if (strDatosRecividos.startsWith("ODV|")) {
                        Encontrado = true;
                        // Example: "ODV|U7|X|R1|R2|" splits into ODV, U7, X, R1, R2 and a trailing
                        // empty string, so entries 3 and 4 are R1 and R2.
                        DatosViaje = split(strDatosRecividos, "|");
                        lblMensaje.post(new Runnable() {
                            public void run() {
                                txtNoRemolque1.setText(DatosViaje[3]);
                                txtNoRemolque2.setText(DatosViaje[4]);
                            }
                        });
                    }

                    //Sino encontro un viaje
                    if (strDatosRecividos.startsWith("ODVNO")) {
                        Encontrado = true;
                        lblMensaje.post(new Runnable() {
                            public void run() {
                                lblMensaje.setText("No se encontro ningun viaje asignado para la unidad. Favor de comunicarse a la central.");
                                lblMensaje.setTextColor(Color.RED);
                                // With no trip found, the Accept item is hidden, so no ARV command
                                // can be sent from this screen.
                                mnuAceptar.setVisible(false);
                            }
                        });
                        Toast.makeText(getApplicationContext(), "No se encontro ningun viaje asignado para la unidad", Toast.LENGTH_LONG).show();
                    }

                    if (strDatosRecividos.startsWith("ARVOK")) {
                        Encontrado = true;
                        lblMensaje.post(new Runnable() {
                            public void run() {
                                lblMensaje.setText("Informacion Guardada");
                                lblMensaje.setTextColor(Color.GREEN);
                            }
                        });
                        Toast.makeText(getApplicationContext(), "Informacion guardada", Toast.LENGTH_LONG).show();
                        // A successful save closes the screen right after queuing the
                        // confirmation.
                        finish();
                    }

                    //Sino encontro un viaje
                    if (strDatosRecividos.startsWith("ARVNO")) {
                        Encontrado = true;
                        lblMensaje.post(new Runnable() {
                            public void run() {
                                lblMensaje.setText("No se encontro ningun viaje asignado para la unidad. Favor de comunicarse a la central.");
                                lblMensaje.setTextColor(Color.RED);
                            }
                        });
                        Toast.makeText(getApplicationContext(), "No se encontro ningun viaje asignado para la unidad", Toast.LENGTH_LONG).show();
                    }

                    //Si encontro algun error en los datos
                    if (!Encontrado) {
                        lblMensaje.post(new Runnable() {
                            public void run() {
                                lblMensaje.setText(strDatosRecividos);
                                lblMensaje.setTextColor(Color.RED);
                            }
                        });
                        Toast.makeText(getApplicationContext(), strDatosRecividos, Toast.LENGTH_LONG).show();
                    }
                }
            } catch (Throwable t){
                objProgreso.setVisibility(View.INVISIBLE);
            }
            objProgreso.setVisibility(View.INVISIBLE);
        }
    }

    //Separa los String's por medio del caracter deseado
    private String[] split(String contenido, String token) {
        // Splits on every occurrence of the literal token, not a regex, and keeps empty pieces:
        // "a|b|" gives a, b and "". Text without the token yields a one-element array holding the
        // whole text.
        try {
            int i = 0;
            Vector<String> contenidoVector = new Vector<>();
            int donde = contenido.indexOf(token);
            String lineaTmp = contenido;
            while (donde >= 0) {
                contenidoVector.addElement(lineaTmp.substring(0, donde));
                lineaTmp = lineaTmp.substring(donde + token.length());
                donde = lineaTmp.indexOf(token);
            }
            // The remainder after the last token is always added, which is where a trailing empty
            // piece comes from.
            contenidoVector.addElement(lineaTmp);
            String[] resultado = new String[contenidoVector.size()];
            if (contenidoVector.size() > 0) {
                for (i = 0; i < contenidoVector.size(); i++) {
                    resultado[i] = contenidoVector.elementAt(i);
                }
            }
            return resultado;
        } catch (Exception ex) {
            // On any exception, such as null input, a fixed array of empty strings with "0" as its
            // second entry is returned instead.
            return new String[]{"", "0", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", ""};
        }
    }
}
