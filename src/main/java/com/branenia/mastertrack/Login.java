/*
 * Logs a user in against a list of TCP servers and, on success, opens the map screen. onCreate
 * wires the views and calls Iniciar, which loads the saved server, port, offline credentials and
 * remembered login from the "mastertrack_gps_set" preferences into GlobalClass, and puts the saved
 * server into slot 0 of the parallel Servidores/Puertos arrays. cmdLogin_Click either settles an
 * offline login on the device or builds a command, pipe-separated "RDV" for drivers or fixed-width
 * "RPV" otherwise, and starts ejecutarcomandoTCP. That task sends the command and reads a reply
 * ending in '@'. On a network failure or a rejected reply it advances IndiceServidor and retries
 * the next server; on success it saves preferences, fills GlobalClass and starts Maps.
 */
package com.branenia.mastertrack;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Vector;

public class Login extends AppCompatActivity
{
    EditText txtUserID,txtPassword;
    TextView lblEspere;
    CheckBox chkRecordarPassword,chkEsChofer,chkOffline;
    /**
     * strComando is built on the UI thread in cmdLogin_Click and read by the background task;
     * strDatosRecividos is written by the background task and read in onPostExecute, and each
     * retry clears it before starting a new task.
     */
    String strComando = "",strDatosRecividos = "";
    String[] Datos;
    Intent frmMapa = new Intent();
    Intent frmSyrusBT = new Intent();
    /**
     * Fifty spaces used to left-pad fixed-width fields with substring(0, width - length); a field
     * longer than its width gives a negative end index and throws.
     */
    String Espacios = "                                                  ";

    ActionBar objActionBar;
    ColorDrawable objColorDrawable;
    ProgressBar objProgreso;

    Intent frmConfiguracion = new Intent();
    boolean ErrorConfiguracion = false;
    /**
     * Used to left-pad the binary license digit to four characters in onPostExecute.
     */
    String Ceros = "0000000000";

    static final int REQUEST_PERMISSIONS = 20;
    /**
     * Index into the parallel Servidores/Puertos arrays of the server being tried; cmdLogin_Click
     * resets it and each failure or rejection moves it forward by one.
     */
    int IndiceServidor = 1;
    String UserIDOffline = "", PasswordOffline="";

    /**
     * When true, an offline login that matches the stored credentials may open the Bluetooth
     * command screen.
     */
    Boolean ComandosOffline = false;

    /**
     * Slot 0 holds the configured server, filled by Iniciar or onActivityResult; slots 1 onward
     * are the fallback list, tried in order. It must keep the same length as Puertos (29 entries
     * each), because both are read with the same IndiceServidor.
     */
    String[] Servidores = {"","203.0.113.1","203.0.113.1","203.0.113.1","203.0.113.1",
                                              "203.0.113.2","203.0.113.2","203.0.113.2","203.0.113.2",
                                              "203.0.113.3","203.0.113.3","203.0.113.3",
                                              "203.0.113.4","203.0.113.4","203.0.113.4","203.0.113.4",
                                              "203.0.113.5","203.0.113.5","203.0.113.5","203.0.113.5",
                                               "203.0.113.6","203.0.113.6","203.0.113.6","203.0.113.6",
                                               "203.0.113.7","203.0.113.8",
                                               "203.0.113.9","203.0.113.9","203.0.113.9"};

    /**
     * Ports paired by index with Servidores; the port that answers also decides the database
     * number through GetDBNumber.
     */
    int[] Puertos = {0,232,231,230,229,
                                   232,231,230,229,
                                   232,231,230,
                                   232,231,230,229,
                                   232,231,230,229,
                                   232,231,230,229,
                                   232,
                                   232,
                                   232,230,229};

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // Set before any login because the RPV command ends with this value, right-aligned in 15
        // characters.
        GlobalClass.VersionApp = "Android6.1";
        txtUserID = findViewById(R.id.txtUserID);
        txtPassword = findViewById(R.id.txtPassword);
        lblEspere = findViewById(R.id.lblEspere);
        chkRecordarPassword = findViewById(R.id.chkRecordarPassword);
        chkEsChofer = findViewById(R.id.chkEsChofer);
        chkOffline = findViewById(R.id.chkOffline);
        int resultAccessFineLocation = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        int resultWriteToExternalStorage = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int resultVibrate = ContextCompat.checkSelfPermission(this, Manifest.permission.VIBRATE);
        int readPhoneState = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
        // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the sum is 0 only when all four
        // are granted. requestPermissions is asynchronous, and Iniciar runs in both branches, so
        // saved values load without waiting for the user's answer.
        if (resultAccessFineLocation + resultWriteToExternalStorage + resultVibrate + readPhoneState != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.VIBRATE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE},
                    REQUEST_PERMISSIONS);
            Iniciar(true);
        } else {
            Iniciar(true);
        }


        objActionBar = getSupportActionBar();
        objActionBar.setTitle("Login");
        objColorDrawable = new ColorDrawable(Color.parseColor("#004E98"));
        objActionBar.setBackgroundDrawable(objColorDrawable);

        objProgreso = findViewById(R.id.progressBar1);

        // The target activities are set once here and reused when login or the configuration menu
        // needs them.
        frmMapa.setClass(this,Maps.class);
        frmConfiguracion.setClass(this,Configuracion.class);

    }

    /**
     * CargarValoresActuales is true at startup and false after a failed login. When false, the
     * remembered user and password are not written back into the fields, so the text the user
     * typed stays. Any exception is swallowed, leaving the rest of the values unread.
     */
    private void Iniciar(boolean CargarValoresActuales)
    {
        try {
            ///////////////////////////Leer Parametros
            SharedPreferences prefs = getSharedPreferences(
                    "mastertrack_gps_set", Context.MODE_PRIVATE);
            GlobalClass.IP = prefs.getString("mastertrack_servidor","");
            GlobalClass.PUERTO_TCP = prefs.getInt("mastertrack_puerto_tcp",0);
            UserIDOffline = prefs.getString("mastertrack_userid_offline","");
            PasswordOffline = prefs.getString("mastertrack_password_offline","");
            ComandosOffline = prefs.getBoolean("mastertrack_comandos_offline",false);
            GlobalClass.IDUtilizado = prefs.getString("mastertrack_id_utilizado","NoEconomico");
            GlobalClass.UnidadTemperatura = prefs.getString("mastertrack_unidad_temperatura","celcius");
            GlobalClass.EsChofer = prefs.getBoolean("mastertrack_chofer",false);

            // Slot 0 is overwritten only when a server is stored. Otherwise it keeps its initial
            // empty string, and cmdLogin_Click starts at slot 1.
            if (GlobalClass.IP.trim().equals("") == false) {
                Servidores[0] = GlobalClass.IP;
                Puertos[0] = GlobalClass.PUERTO_TCP;
            }

            //////////////////////Password
            chkRecordarPassword.setChecked(false);
            // 1 means the last successful login asked to remember the credentials; onPostExecute
            // writes 0 or 1.
            int RecordarPassword = prefs.getInt("mastertrack_recordar_password",0);
            if(RecordarPassword==1)
            {
                chkRecordarPassword.setChecked(true);
                if(CargarValoresActuales)
                {
                    txtUserID.setText(prefs.getString("mastertrack_userid",""));
                    txtPassword.setText(prefs.getString("mastertrack_password",""));
                }
                chkEsChofer.setChecked(false);
                // The driver checkbox is restored only when credentials are remembered, although
                // GlobalClass.EsChofer is read from the same key above in every case.
                if (prefs.getBoolean("mastertrack_chofer",false))
                    chkEsChofer.setChecked(true);
            }
        }
        catch (Exception ex)
        {
        }
    }

    public void onBackPressed()
    {
        // finish alone would leave the process alive; System.exit ends it, including any static
        // GlobalClass state.
        this.finish();
        System.exit(0);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_login, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if(item.getItemId()==R.id.mnuConfiguracion)
        {
            // Marks a missing server before the configuration screen opens; onActivityResult sets
            // the flag again from the values that screen leaves in GlobalClass.
            if (GlobalClass.IP.trim().equals(""))
                ErrorConfiguracion = true;
            startActivityForResult(frmConfiguracion,0);
        }

        return super.onOptionsItemSelected(item);
    }



    /**
     * requestCode and resultCode are ignored. Only the "CONFIGURACION" marker in
     * GlobalClass.DatosActivity shows that the configuration screen returned, and it is cleared at
     * once so the result is handled only once.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent datos)
    {
        if (GlobalClass.DatosActivity.equals("CONFIGURACION"))
        {
            GlobalClass.DatosActivity = "";

            if (GlobalClass.IP.trim().equals("") || GlobalClass.PUERTO_TCP == 0)
            {
                ErrorConfiguracion = true;
                AlertDialog alerta = new AlertDialog.Builder(this)
                        .setTitle("Mensaje")
                        .setMessage("Configuracion invalida, revise el Servidor y Puerto. Contacte al Administrador del Sistema para que le proporcione la informacion correcta")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                dialog.cancel();
                            }
                        })
                        .show();
            }
            else
            {
                ErrorConfiguracion = false;
                // A valid configuration goes into slot 0, so the next login tries it before the
                // fallback list.
                Servidores[0] = GlobalClass.IP;
                Puertos[0] = GlobalClass.PUERTO_TCP;
            }
        }

    }

    /**
     * Holds the last byte read by the background task's read loop; -1 means end of stream.
     */
    int inputChar;

    /**
     * Driver logins use the pipe-separated command and allow 50 and 20 characters. Other logins
     * use fixed 10-character fields. Setting a filter only limits new input and does not shorten
     * existing text, so the unchecked branch cuts both fields to 10. Longer text would make the
     * padding in cmdLogin_Click throw.
     */
    public void chkEsChofer_Click(View v)
    {
        // Check if checkbox is checked
        boolean checked = ((CheckBox) v).isChecked();
        // Check which checkbox was clicked
        switch (v.getId())
        {
            case R.id.chkEsChofer:
                if (checked)
                {
                    txtUserID.setFilters(new InputFilter[] {new InputFilter.LengthFilter(50)});
                    txtPassword.setFilters(new InputFilter[] {new InputFilter.LengthFilter(20)});
                }
                else
                {
                    txtUserID.setFilters(new InputFilter[] {new InputFilter.LengthFilter(10)});
                    txtPassword.setFilters(new InputFilter[] {new InputFilter.LengthFilter(10)});
                    if (txtUserID.getText().length() > 10)
                        txtUserID.setText(txtUserID.getText().subSequence(0, 10));
                    if (txtPassword.getText().length() > 10)
                        txtPassword.setText(txtPassword.getText().subSequence(0, 10));
                }
                break;
        }
    }

    public void cmdLogin_Click(View v)
    {
        // Hides the keyboard so it does not cover the progress bar and any message that follows.
        QuitarTeclado(txtPassword);

        if (txtUserID.getText().toString().equals("") || txtPassword.getText().toString().equals(""))
        {
            Toast.makeText(this, "Proporcione el usuario y contraseña", Toast.LENGTH_LONG).show();
            return;
        }

        objProgreso.setVisibility(View.VISIBLE);
        lblEspere.setVisibility(View.VISIBLE);

        // Offline login is refused for drivers before any command is built. Every early return
        // hides the progress bar and label again, here in the dialog's OK handler.
        if (chkEsChofer.isChecked())
        {
            if (chkOffline.isChecked())
            {
                AlertDialog alerta = new AlertDialog.Builder(this)
                        .setTitle("Mensaje")
                        .setMessage("La opcion offline no esta disponible para choferes")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                dialog.cancel();
                                objProgreso.setVisibility(View.INVISIBLE);
                                lblEspere.setVisibility(View.INVISIBLE);
                            }
                        })
                        .show();
                return;
            }
            // Driver command, for example user " Juan " and password "x1" give "RDV|juan|x1|": the
            // user is trimmed and lowercased, and the password is only trimmed.
            strComando = "RDV|";
            strComando += txtUserID.getText().toString().trim().toLowerCase() + "|";
            strComando += txtPassword.getText().toString().trim() + "|";
        }
        else
        {
            //////////////Si el usuario y contraseña son muy largos, no tenemos la necesidad de verificar si es offline
            if (txtUserID.getText().length() > 10 || txtPassword.getText().length() > 10)
            {
                objProgreso.setVisibility(View.INVISIBLE);
                lblEspere.setVisibility(View.INVISIBLE);
                Toast.makeText(this, "Usuario o contraseña invalido", Toast.LENGTH_LONG).show();
                return;
            }
            if (chkOffline.isChecked())
            {
                // Offline credentials are compared exactly, untrimmed and case-sensitive, with the
                // values Iniciar loaded; no server is contacted.
                if (txtUserID.getText().toString().equals(UserIDOffline) && txtPassword.getText().toString().equals(PasswordOffline))
                {
                    if (ComandosOffline)
                    {
                        AlertDialog alerta = new AlertDialog.Builder(this)
                                .setTitle("Mensaje")
                                .setMessage("Estas accesando offline, solo estara disponible la opcion de comandos por Bluetooth")
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        dialog.cancel();
                                        frmSyrusBT.setClass(Login.this, SyrusBT.class);
                                        startActivity(frmSyrusBT);
                                        finish();
                                    }
                                })
                                .show();
                        // The progress bar is hidden right away while the dialog waits. The switch
                        // to SyrusBT and the finish happen only when OK is pressed.
                        objProgreso.setVisibility(View.INVISIBLE);
                        lblEspere.setVisibility(View.INVISIBLE);
                        return;
                    }
                    else
                    {
                        AlertDialog alerta = new AlertDialog.Builder(this)
                                .setTitle("Mensaje")
                                .setMessage("No tiene los permisos necesarios para inicio de sesion offline")
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        dialog.cancel();
                                        objProgreso.setVisibility(View.INVISIBLE);
                                        lblEspere.setVisibility(View.INVISIBLE);
                                    }
                                })
                                .show();
                        return;
                    }
                }
                else
                {
                    Toast.makeText(this, "Usuario o contraseña invalido", Toast.LENGTH_LONG).show();
                    objProgreso.setVisibility(View.INVISIBLE);
                    lblEspere.setVisibility(View.INVISIBLE);
                    return;
                }
            }

            // Fixed-width command: "RPV" and six spaces, then the user and password each
            // right-aligned in 10 characters, then "  978", 15 spaces and the app version
            // right-aligned in 15. For example user "ana" becomes seven spaces followed by "ana".
            strComando = "RPV      ";
            strComando += Espacios.substring(0, 10 - txtUserID.getText().toString().trim().length()) + txtUserID.getText().toString().trim();
            strComando += Espacios.substring(0, 10 - txtPassword.getText().toString().trim().length()) + txtPassword.getText().toString().trim();
            strComando += "  978";
            strComando += "               ";
            strComando += Espacios.substring(0, 15 - GlobalClass.VersionApp.length()) + GlobalClass.VersionApp.trim();// Version de la Aplicacion
        }

        // Starts at slot 1 while slot 0 still holds its initial empty string, otherwise at the
        // configured slot 0.
        if (Servidores[0] == "")
            IndiceServidor = 1;
        else
            IndiceServidor = 0;
        // The background task connects to whatever GlobalClass.IP and PUERTO_TCP hold, so they
        // must be set before execute.
        GlobalClass.IP = Servidores[IndiceServidor];
        GlobalClass.PUERTO_TCP = Puertos[IndiceServidor];

        // An AsyncTask instance can run only once, so the first attempt and every retry create a
        // new one.
        ejecutarcomandoTCP objEjecutarcomandoTCPTask = new ejecutarcomandoTCP();
        objEjecutarcomandoTCPTask.execute();
    }

    private class ejecutarcomandoTCP extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params)
        {
            // try-with-resources closes the socket even when connect or read throws.
            try (Socket socketTCP = new Socket())
            {
                SocketAddress sockaddr = new InetSocketAddress(GlobalClass.IP,GlobalClass.PUERTO_TCP);
                // Waits up to 25 seconds for the connection; a timeout raises an IOException and
                // moves to the next server.
                socketTCP.connect(sockaddr,25000);
                OutputStream out = socketTCP.getOutputStream();
                //Enviar el comando
                out.write(strComando.getBytes());
                out.flush();
                //Esperar a leer una respuesta de maximo 6 segundos, sino, envia una excepcion
                socketTCP.setSoTimeout(6000);
                InputStream in = socketTCP.getInputStream();
                strDatosRecividos = "";
                // La respuesta termina con '@'
                while((inputChar = in.read()) != 64 && inputChar != -1)
                {
                    strDatosRecividos += (char) inputChar;
                }
                //Cerrar la conexion
                in.close();out.close();socketTCP.close();
            }
            catch (UnknownHostException ex)
            {
                // UnknownHostException is a subclass of IOException, so it must be caught first.
                // Retries run on the UI thread because they touch views and start a new AsyncTask.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run()
                    {
                        IndiceServidor++;
                        objProgreso.setVisibility(View.VISIBLE);
                        lblEspere.setVisibility(View.VISIBLE);
                        GlobalClass.IP = Servidores[IndiceServidor];
                        GlobalClass.PUERTO_TCP = Puertos[IndiceServidor];
                        strDatosRecividos = "";
                        ejecutarcomandoTCP objEjecutarcomandoTCPTask = new ejecutarcomandoTCP();
                        objEjecutarcomandoTCPTask.execute();
                    }
                });
            }
            catch (IOException ex)
            {
                // doInBackground still returns null after this, so onPostExecute also runs. It
                // acts only when strDatosRecividos is non-empty, while this runnable decides the
                // retry.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run()
                    {
                        IndiceServidor++;
                        // Reaching Servidores.length means every server has been tried. For
                        // example, after slot 28 fails the index becomes 29, the error is shown,
                        // and Iniciar(false) reloads preferences without replacing the typed text.
                        if(IndiceServidor == Servidores.length)
                        {
                            objProgreso.setVisibility(View.INVISIBLE);
                            lblEspere.setVisibility(View.INVISIBLE);
                            Toast.makeText(Login.this, "Usuario o contraseña invalido", Toast.LENGTH_LONG).show();
                            Iniciar(false);
                        }
                        else
                        {
                            objProgreso.setVisibility(View.VISIBLE);
                            lblEspere.setVisibility(View.VISIBLE);
                            GlobalClass.IP = Servidores[IndiceServidor];
                            GlobalClass.PUERTO_TCP = Puertos[IndiceServidor];
                            strDatosRecividos = "";
                            ejecutarcomandoTCP objEjecutarcomandoTCPTask = new ejecutarcomandoTCP();
                            objEjecutarcomandoTCPTask.execute();
                        }
                    }
                });
            }

            return null;
        }

        /**
         * Runs on the UI thread once doInBackground returns. An empty reply changes nothing here,
         * because the exception handlers have already taken care of that attempt.
         */
        protected void onPostExecute(Void result)
        {
            try
            {
                // Cleared on every attempt, so only the license check below can leave it true.
                GlobalClass.ExpiroLicencia = false;
                if (strDatosRecividos.trim().equals("")==false)
                {
                    // "RPVSI" and "RDVSI" mark an accepted login; any other non-empty reply counts
                    // as a rejection and goes to the next server.
                    if (strDatosRecividos.startsWith("RPVSI") || strDatosRecividos.startsWith("RDVSI"))
                    {
                        ////////////////////////Dejar grabados los datos
                        SharedPreferences prefs = getSharedPreferences(
                                "mastertrack_gps_set", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefs.edit();

                        // Stores the server and port that answered, so Iniciar puts them in slot 0
                        // on the next start.
                        editor.putString("mastertrack_servidor", GlobalClass.IP);
                        editor.putInt("mastertrack_puerto_tcp", GlobalClass.PUERTO_TCP);

                        if (chkRecordarPassword.isChecked())
                        {
                            editor.putInt("mastertrack_recordar_password", 1);
                            editor.putString("mastertrack_userid", txtUserID.getText().toString());
                            editor.putString("mastertrack_password", txtPassword.getText().toString());
                            if (chkEsChofer.isChecked())
                                editor.putBoolean("mastertrack_chofer", true);
                            else
                                editor.putBoolean("mastertrack_chofer", false);
                        }
                        else
                        {
                            editor.putInt("mastertrack_recordar_password", 0);
                            editor.putString("mastertrack_userid", "");
                            editor.putString("mastertrack_password", "");
                            editor.putBoolean("mastertrack_chofer", false);
                        }
                        // commit writes synchronously, so the values are saved before the activity
                        // moves on.
                        editor.commit();

                        /////////////////////Los datos si son validos
                        if (strDatosRecividos.startsWith("RDVSI"))
                        {
                            // A custom split keeps empty fields and treats "|" literally; fields 1
                            // and 10 to 14 are read below.
                            Datos = split(strDatosRecividos,"|");
                            // At least 15 fields are needed because index 14 is the highest one
                            // read.
                            if (Datos.length < 15)
                            {
                                objProgreso.setVisibility(View.INVISIBLE);
                                lblEspere.setVisibility(View.INVISIBLE);
                                AlertDialog alerta = new AlertDialog.Builder(Login.this)
                                        .setTitle("Mensaje")
                                        .setMessage("Chofer sin unidad asignada, favor de reportarlo al Administrador del Sistema")
                                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which)
                                            {
                                                dialog.cancel();
                                            }
                                        })
                                        .show();
                                return;
                            }
                            if (Datos[12].equals("") )
                            {
                                objProgreso.setVisibility(View.INVISIBLE);
                                lblEspere.setVisibility(View.INVISIBLE);
                                AlertDialog alerta = new AlertDialog.Builder(Login.this)
                                        .setTitle("Mensaje")
                                        .setMessage("Chofer sin unidad asignada")
                                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which)
                                            {
                                                dialog.cancel();
                                            }
                                        })
                                        .show();
                                return;
                            }

                            // Drivers get this fixed type string. Its second character 'A' passes
                            // the license check below.
                            GlobalClass.TipoUsuario = "0A00000";
                            GlobalClass.objChofer = new Chofer();
                            GlobalClass.objChofer.setUserID(Datos[10]);
                            GlobalClass.objChofer.setPassword(Datos[11]);
                            GlobalClass.objChofer.setNombre(Datos[1]);
                            GlobalClass.objChofer.setUnitIDChofer(Datos[12]);
                            // A non-numeric field 13 throws NumberFormatException, which the
                            // Throwable handler catches by only hiding the progress bar.
                            GlobalClass.objChofer.setID(Integer.valueOf(Datos[13]));
                            // The read loop stops at '@', so a reply cannot carry one; '*' is
                            // turned back into '@' here.
                            GlobalClass.objChofer.setEmailChofer(Datos[14].replace("*","@"));
                            GlobalClass.objChofer.setPasswordChofer(txtPassword.getText().toString().trim());

                            GlobalClass.UserID = GlobalClass.objChofer.getUserID();
                            GlobalClass.Password = GlobalClass.objChofer.getPassword();
                            GlobalClass.UnitIDChofer = Datos[12];
                            GlobalClass.EsChofer = true;
                        }
                        if (strDatosRecividos.startsWith("RPVSI"))
                        {
                            GlobalClass.UserID = txtUserID.getText().toString();
                            GlobalClass.Password = txtPassword.getText().toString();
                            // Takes characters 68 to 74 of the fixed-width reply. A shorter reply
                            // throws StringIndexOutOfBoundsException and ends in the catch below.
                            GlobalClass.TipoUsuario = strDatosRecividos.substring(68,75);
                            GlobalClass.EsChofer = false;
                        }

                        GlobalClass.TipoUsuario = GlobalClass.TipoUsuario.replace("N","F");

                        ///////////Verificar la licencia
                        String strCaracter = Integer.toBinaryString(Integer.decode("0x" + GlobalClass.TipoUsuario.substring(1,2)));
                        strCaracter = Ceros.substring(0,4-strCaracter.length()) + strCaracter;

                        if (strCaracter.substring(0,1).equals("0"))
                        {
                            GlobalClass.ExpiroLicencia = true;
                            AlertDialog alerta = new AlertDialog.Builder(Login.this)
                                    .setTitle("Expiro")
                                    .setMessage("La licencia del software a expirado...Contacte al administrador del sistema")
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which)
                                        {
                                            dialog.cancel();
                                        }
                                    })
                                    .show();
                            objProgreso.setVisibility(View.INVISIBLE);
                            lblEspere.setVisibility(View.INVISIBLE);
                            return;
                        }
                        //////////////Borrar la lista anterior y obtener el numero de base de datos
                        GlobalClass.Array_Unidades = new ArrayList<>();
                        // Uses the port that answered, so a fallback server on port 229 gives
                        // database "4".
                        GlobalClass.NoDB = GetDBNumber(GlobalClass.PUERTO_TCP);
                        GlobalClass.GetSCS(GlobalClass.IP,GlobalClass.PUERTO_TCP);

                        startActivity(frmMapa);
                        // finish removes Login from the back stack after Maps starts.
                        finish();
                    }
                    else
                    {
                        // A rejected login is tried again on the next server, so wrong credentials
                        // are sent to every server in turn before the error appears.
                        IndiceServidor++;
                        if(IndiceServidor == Servidores.length)
                        {
                            objProgreso.setVisibility(View.INVISIBLE);
                            lblEspere.setVisibility(View.INVISIBLE);
                            Toast.makeText(Login.this, "Usuario o contraseña invalido", Toast.LENGTH_LONG).show();
                            Iniciar(false);
                        }
                        else
                        {
                            objProgreso.setVisibility(View.VISIBLE);
                            lblEspere.setVisibility(View.VISIBLE);
                            GlobalClass.IP = Servidores[IndiceServidor];
                            GlobalClass.PUERTO_TCP = Puertos[IndiceServidor];
                            strDatosRecividos = "";
                            ejecutarcomandoTCP objEjecutarcomandoTCPTask = new ejecutarcomandoTCP();
                            objEjecutarcomandoTCPTask.execute();
                        }
                    }
                }
                 }
            catch (Throwable t)
            {
                objProgreso.setVisibility(View.INVISIBLE);
                lblEspere.setVisibility(View.INVISIBLE);
            }

        }

        /**
         * Unlike String.split, which reads "|" as a regular expression, this matches the separator
         * literally and keeps trailing empty fields. For example "RDVSI|a||b|" gives "RDVSI", "a",
         * "", "b", "". The last piece is always added, so the result has at least one element.
         */
        private String[] split(String texto,String caracter)
        {
            Vector<String> nodes = new Vector<String>();
            int index = texto.indexOf(caracter);
            while(index >= 0) {
                nodes.addElement( texto.substring(0, index) );
                texto = texto.substring(index + caracter.length());
                index = texto.indexOf(caracter);
            }
            nodes.addElement( texto );
            String[] result = new String[ nodes.size() ];
            if( nodes.size() > 0 ) {
                for(int loop = 0; loop < nodes.size(); loop++)
                {
                    result[loop] = nodes.elementAt(loop);
                }
            }
            return result;
        }

        /**
         * Maps ports 229, 230 and 231 to "4", "3" and "2"; every other port, 232 included, gives
         * "1".
         */
        private String GetDBNumber(int Puerto)
        {
            String DBNuber="1";

            if (Puerto == 229)
                DBNuber="4";
            else
            if (Puerto == 230)
                DBNuber="3";
            else
            if (Puerto == 231)
                DBNuber="2";

            return DBNuber;
        }

    }

    /**
     * Uses the view's window token to hide the soft keyboard.
     */
    private void QuitarTeclado(View v)
    {
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
    }
}
