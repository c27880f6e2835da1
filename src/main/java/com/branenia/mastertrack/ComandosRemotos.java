/*
 * Sends remote commands for the selected unit to a TCP server and shows the server's reply as a
 * toast. Each button handler asks either for a command password (PedirPassword) or for a yes/no
 * confirmation (Confirmacion). Both build the outgoing text into the shared strComando field and
 * then start ejecutarcomandoTCP, which sends it on a background thread and stores the reply in
 * strDatosRecividos for onPostExecute to display. Most commands are fixed-width: a three-letter
 * code, the unit number right-aligned in 6 characters, then fields right-aligned in 10 each. The
 * anti-theft commands use a pipe-separated layout instead. The unit, credentials, server address
 * and port all come from GlobalClass.
 */
package com.branenia.mastertrack;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;

public class ComandosRemotos extends AppCompatActivity {

    ActionBar objActionBar;
    ColorDrawable objColorDrawable;
    ProgressBar objProgreso;

    EditText txtOdometro;
    EditText txtHorometro;

    /**
     * Built on the UI thread by the dialog handlers and read on the background thread by
     * ejecutarcomandoTCP, so it must be fully assigned before execute() is called.
     */
    String strComando;
    /**
     * Holds the reply text without its '@' terminator. It is reset to empty at the start of each
     * send, so a failed connection leaves nothing for onPostExecute to show.
     */
    String strDatosRecividos = "";
    /**
     * Fifty spaces used as a padding source: Espacios.substring(0, n) yields n spaces to
     * right-align a field. A value longer than its field width makes n negative, and substring
     * then throws StringIndexOutOfBoundsException.
     */
    String Espacios="                                                  ";
    int inputChar;
    StringBuilder strDatosRecividos2;
    /**
     * Hour-meter value converted to minutes for the RHU command.
     */
    double MinutosHorometro=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comandos_remotos);

        objActionBar =  getSupportActionBar();
        objActionBar.setDisplayHomeAsUpEnabled(true);
        objActionBar.setTitle("Comandos");
        // The subtitle shows UnidadSeleccionada or NoEconomicoSeleccionado, depending on
        // GlobalClass.IDUtilizado.
        if(GlobalClass.IDUtilizado.equals("UnitID"))
        {
            objActionBar.setSubtitle("Unidad: "+ GlobalClass.UnidadSeleccionada);
        }
        else
        {
            objActionBar.setSubtitle("Unidad: "+ GlobalClass.NoEconomicoSeleccionado);
        }
        objColorDrawable = new ColorDrawable(Color.parseColor("#004E98"));
        objActionBar.setBackgroundDrawable(objColorDrawable);

        txtOdometro=findViewById(R.id.txtOdometro);
        txtHorometro=findViewById(R.id.txtHorometro);

        objProgreso = findViewById(R.id.progressBar1);
        // Hidden until a command is sent; each send shows it and onPostExecute hides it again.
        objProgreso.setVisibility(View.INVISIBLE);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home){
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Adds 3 to every byte of strValue in the platform-default encoding and turns each sum into a
     * char, so "abc" becomes "def". Bytes are signed, so a byte at or above 0x80 gives a negative
     * sum that the char cast maps far outside ASCII. The result has one char per byte, and the
     * 10-wide password field relies on that length.
     */
    public String Encriptar(String strValue) {
        String strEnviar="";
        byte[] array = strValue.getBytes();
        for (int i=0; i<=(array.length-1); i++) {
            strEnviar=strEnviar+((char)((array[i])+3));
        }
        return strEnviar;
    }

    /**
     * The two power commands need the extra command password; the other buttons only ask for
     * confirmation.
     */
    public void cmdApagarUnidad_Click(View v) {
        PedirPassword("ION");
    }

    public void cmdEncenderUnidad_Click(View v) {
        PedirPassword("IOF");
    }

    public void cmdRTO_Click(View v) {
        Confirmacion("RTO");
    }

    public void cmdRST_Click(View v) {
        Confirmacion("RST");
    }

    public void cmdActivarAntiRobo_Click(View v) {
        Confirmacion("RoboON");
    }

    public void cmdDesactivarAntiRobo_Click(View v) {
        Confirmacion("RoboOFF");
    }

    public void cmdUOD_Click(View v) {
        // Only emptiness is checked here; the text is sent as typed, so it must fit the
        // 10-character field.
        if(txtOdometro.getText().toString().equals("")){
            Toast.makeText(getApplicationContext(),"Proporcione un valor valido para el Odometro",Toast.LENGTH_LONG).show();
        }
        else{
            Confirmacion("UOD");
        }
    }

    public void cmdRHU_Click(View v) {
        // Only emptiness is checked here; Confirmacion parses the text as a double, so non-numeric
        // text throws NumberFormatException there.
        if(txtHorometro.getText().toString().equals("")){
            Toast.makeText(getApplicationContext(),"Proporcione un valor valido para el Horometro",Toast.LENGTH_LONG).show();
        }
        else{
            Confirmacion("RHU");
        }
    }

    /**
     * On Aceptar, the typed password is passed through Encriptar, stored in GlobalClass, and
     * appended as the last of three 10-wide fields after UserID and Password.
     */
    public void PedirPassword(final String Comando)
    {
        LayoutInflater li = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View v = li.inflate(R.layout.password_comandos, null,false);
        final EditText nameEditText = v.findViewById(R.id.txtPasswordComandos);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(v).setTitle("Password")
                .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        GlobalClass.PasswordComandosRemotosEncriptado=Encriptar(nameEditText.getText().toString());

                        strComando=Comando;
                        // For unit 123, Integer.toString gives 3 characters, so 3 spaces are
                        // added, giving "ION   123".
                        strComando=strComando+ Espacios.substring(0,(6-Integer.toString(GlobalClass.UnidadSeleccionada).length()))+Integer.toString(GlobalClass.UnidadSeleccionada);
                        strComando=strComando+Espacios.substring(0,(10-GlobalClass.UserID.length())) + GlobalClass.UserID;
                        strComando=strComando+Espacios.substring(0,(10-GlobalClass.Password.length()))+ GlobalClass.Password;
                        strComando=strComando+ Espacios.substring(0,(10- GlobalClass.PasswordComandosRemotosEncriptado.length())) + GlobalClass.PasswordComandosRemotosEncriptado;

                        objProgreso.setVisibility(View.VISIBLE);
                        // Each send creates a new task object because an AsyncTask instance can
                        // only be executed once.
                        new ejecutarcomandoTCP().execute();
                        dialog.cancel();
                    }
                })
                .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }).show();
    }

    /**
     * On Si, exactly one branch matches the code passed by the button handlers and rebuilds
     * strComando before the send.
     */
    public void Confirmacion(final String Comando)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Confirmacion")
                .setMessage("Desea enviar el comando?")
                .setPositiveButton("Si", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        if(Comando.equals("RST")) {
                            strComando = "RST";
                            // RST carries only the code and the 6-wide unit, for example "RST
                            // 123".
                            strComando = strComando + Espacios.substring(0, (6 - Integer.toString(GlobalClass.UnidadSeleccionada).length())) + Integer.toString(GlobalClass.UnidadSeleccionada);
                        }

                        if(Comando.equals("UOD")) {
                            strComando = "UOD";
                            strComando = strComando + Espacios.substring(0, (6 - Integer.toString(GlobalClass.UnidadSeleccionada).length())) + Integer.toString(GlobalClass.UnidadSeleccionada);
                            // The odometer text is right-aligned in 10 characters: "54321" gets 5
                            // leading spaces.
                            strComando = strComando + Espacios.substring(0, (10-txtOdometro.getText().length())) + txtOdometro.getText();
                        }

                        if(Comando.equals("RHU")) {
                            // Converts hours to minutes: 1.5 becomes 90.0, and Double.toString
                            // gives "90.0", which is padded with 6 spaces to fill its 10-character
                            // field.
                            MinutosHorometro=Double.parseDouble(txtHorometro.getText().toString())*60;

                            strComando = "RHU";
                            strComando = strComando + Espacios.substring(0, (6 - Integer.toString(GlobalClass.UnidadSeleccionada).length())) + Integer.toString(GlobalClass.UnidadSeleccionada);
                            strComando = strComando + Espacios.substring(0, (10-Double.toString(MinutosHorometro).length())) + Double.toString(MinutosHorometro);
                            // A blank 10-character field sits between the minutes and the command
                            // password.
                            strComando = strComando + "          ";
                            strComando = strComando + Espacios.substring(0, (10-GlobalClass.PasswordComandos.length())) + GlobalClass.PasswordComandos;
                        }

                        if(Comando.equals("RTO")) {
                            strComando = "RTO";
                            strComando = strComando + Espacios.substring(0, (6-Integer.toString(GlobalClass.UnidadSeleccionada).length())) + Integer.toString(GlobalClass.UnidadSeleccionada);
                            strComando = strComando + Espacios.substring(0, (10-GlobalClass.UserID.length()))+ GlobalClass.UserID;
                            strComando = strComando + Espacios.substring(0, (10-GlobalClass.Password.length())) +GlobalClass.Password;
                        }

                        if(Comando.equals("RoboON")) {
                            // Uses '|' separators instead of fixed widths. For unit 123 this gives
                            // "MDG|123|>SSSU071<|", followed by the user and the password, each
                            // ending in '|'. RoboOFF differs only in the token between '>' and
                            // '<'.
                            strComando = "MDG|";
                            strComando = strComando+GlobalClass.UnidadSeleccionada+"|";
                            strComando = strComando+">SSSU071<|";
                            strComando = strComando+GlobalClass.UserID+"|";
                            strComando = strComando+GlobalClass.Password+"|";
                        }

                        if(Comando.equals("RoboOFF")) {
                            strComando = "MDG|";
                            strComando = strComando+GlobalClass.UnidadSeleccionada+"|";
                            strComando = strComando+">SSSU070<|";
                            strComando = strComando+GlobalClass.UserID+"|";
                            strComando = strComando+GlobalClass.Password+"|";
                        }

                        objProgreso.setVisibility(View.VISIBLE);
                        new ejecutarcomandoTCP().execute();
                        dialog.cancel();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }).show();
    }

    /**
     * Runs one request/reply exchange off the UI thread. onPostExecute then runs on the UI thread,
     * where toasts and the progress bar can be touched directly.
     */
    private class ejecutarcomandoTCP extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            strDatosRecividos="";
            try (Socket socket = new Socket()) {
                // Waits at most 25000 ms to connect. The command is sent as the platform-default
                // bytes of strComando, with no terminator added.
                socket.connect(new InetSocketAddress(GlobalClass.IP,GlobalClass.PUERTO_TCP), 25000);

                OutputStream out = socket.getOutputStream();
                out.write(strComando.getBytes());
                out.flush();

                // The 9000 ms read timeout applies to each read; when it expires, read throws
                // SocketTimeoutException, which the IOException handler reports. A partial reply
                // is dropped, because strDatosRecividos is only assigned after the loop ends.
                socket.setSoTimeout(9000);
                InputStream inStream = socket.getInputStream();

                strDatosRecividos2 = new StringBuilder();
                // Read the reply until the '@' terminator or end of stream
                while ((inputChar = inStream.read()) != 64 && inputChar != -1) {
                    // Bytes are appended one at a time as chars, so multi-byte characters are not
                    // decoded.
                    strDatosRecividos2.append((char) inputChar);
                }
                strDatosRecividos=strDatosRecividos2.toString();

                inStream.close();
                out.close();
                socket.close();
            } catch (UnknownHostException e) {

                // UnknownHostException is a subclass of IOException, so it must be caught first. A
                // toast from doInBackground has to be posted to the UI thread.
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

        @Override
        protected void onPostExecute(Void unused) {
            try {
                // A reply that is empty or only whitespace shows no toast. A reply of exactly
                // "RTOOK$" after trimming shows a fixed message. Any other reply is shown with
                // every "FWD" and "$" removed, so "FWDListo$" shows "Listo".
                if (!strDatosRecividos.trim().equals("")) {
                    if(strDatosRecividos.trim().equals("RTOOK$")){
                        Toast.makeText(getApplicationContext(), "Comando enviado", Toast.LENGTH_LONG).show();
                    }
                    else{
                        Toast.makeText(getApplicationContext(),strDatosRecividos.replace("FWD","").replace("$",""), Toast.LENGTH_LONG).show();
                    }
                }
            } catch (Throwable ex) {
                objProgreso.setVisibility(View.INVISIBLE);
            }

            // Reached on every path, so the progress bar is hidden whether or not the reply was
            // shown.
            objProgreso.setVisibility(View.INVISIBLE);
        }
    }

}
