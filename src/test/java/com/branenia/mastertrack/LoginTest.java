package com.branenia.mastertrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import servidor.ServidorMT;

/** Sign-in (fleet user, driver, offline) and the server settings, from the launcher activity. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends Sesion {

    /**
     * JUnit runs this before every test and clears the fleet type, server IP and TCP port held in
     * static fields, so a test starts unconfigured unless it goes through configurado.
     */
    @Before
    public void preparar() {
        Sesion.flotilla("");
        GlobalClass.IP = "";
        GlobalClass.PUERTO_TCP = 0;
    }

    /**
     * Resolves the package's launch intent and asserts it names Login, so the test breaks if
     * another activity becomes the launcher, then opens Login with that same intent.
     */
    Login lanzador() {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(Login.class.getName(), intent.getComponent().getClassName());
        return Sesion.abrir(Login.class, intent);
    }

    /** The user's way to the stand-in: Login's menu, Configuracion, server 127.0.0.1 and port 232. */
    Login configurado() {
        Login login = lanzador();
        shadowOf(login).clickMenuItem(R.id.mnuConfiguracion);
        Configuracion configuracion = Sesion.siguiente(login, Configuracion.class);
        Sesion.escribir(configuracion, R.id.txtServidor, "127.0.0.1");
        Sesion.escribir(configuracion, R.id.txtPuerto, "232");
        // Accepting the menu item saves the form; regresar then carries the result back to Login,
        // which reads the new settings on its way back, as configuracionInvalidaNoSeGuarda shows
        // for port "00".
        shadowOf(configuracion).clickMenuItem(R.id.mnuAceptar);
        Sesion.regresar(configuracion, login);
        return login;
    }

    /** A driver's sign-in on the stand-in, from Login's screen. */
    Login choferEntra(String correo, String password) {
        Login login = configurado();
        // Tapping "Chofer" toggles the driver checkbox; it is checked before typing because only
        // driver mode accepts text longer than ten characters, as
        // casillaDeChoferCambiaLosLargosPermitidos shows.
        Sesion.tocar(login, "Chofer");
        Sesion.escribir(login, R.id.txtUserID, correo);
        Sesion.escribir(login, R.id.txtPassword, password);
        Sesion.tocar(login, "Entrar");
        return login;
    }

    /**
     * Same file name and mode as the app's settings, read directly to check what Login and Maps
     * persisted.
     */
    SharedPreferences preferencias() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("mastertrack_gps_set", Context.MODE_PRIVATE);
    }

    /**
     * The sign-in reply comes back after tocar returns, so this polls until the latest framework
     * AlertDialog exists and is showing before handing it back.
     */
    AlertDialog esperarDialogo() throws InterruptedException {
        Sesion.esperar(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void abreConSusCamposDeInicioDeSesion() {
        Login login = lanzador();
        assertEquals("Login", login.getSupportActionBar().getTitle());
        assertNotNull((EditText) login.findViewById(R.id.txtUserID));
        assertNotNull((EditText) login.findViewById(R.id.txtPassword));
        // The wait label starts hidden and only shows while a sign-in is in progress.
        assertEquals(View.INVISIBLE, login.findViewById(R.id.lblEspere).getVisibility());
    }

    @Test
    public void usuarioDeFlotillaRecibeExpiroYSeRecuerdaSuUsuario() throws Exception {
        Login login = configurado();
        Sesion.escribir(login, R.id.txtUserID, "demo");
        Sesion.escribir(login, R.id.txtPassword, "demo123");
        ((CheckBox) login.findViewById(R.id.chkRecordarPassword)).setChecked(true);
        Sesion.tocar(login, "Entrar");

        assertEquals("Expiro", shadowOf(esperarDialogo()).getTitle());
        // Only the prefix of the padded RPV command is matched, so whatever follows the user and
        // password fields can change without breaking the test.
        assertTrue(ServidorMT.comandos.stream().anyMatch(c -> c.startsWith("RPV            demo   demo123  978")));
        assertTrue(GlobalClass.ExpiroLicencia);
        // An expired licence keeps the user on Login with the dialog instead of moving on.
        assertFalse(login.isFinishing());
        assertEquals(1, preferencias().getInt("mastertrack_recordar_password", 0));
        assertEquals("127.0.0.1", preferencias().getString("mastertrack_servidor", ""));

        // A fresh Login refills user, password and checkbox from the stored preferences because
        // the remember box was checked.
        Login otra = lanzador();
        assertEquals("demo", ((EditText) otra.findViewById(R.id.txtUserID)).getText().toString());
        assertEquals("demo123", ((EditText) otra.findViewById(R.id.txtPassword)).getText().toString());
        assertTrue(((CheckBox) otra.findViewById(R.id.chkRecordarPassword)).isChecked());

        ((CheckBox) otra.findViewById(R.id.chkRecordarPassword)).setChecked(false);
        Sesion.tocar(otra, "Entrar");
        // Unchecking and signing in again stores 0; the wait's default of 1 keeps it waiting until
        // the write happens.
        Sesion.esperar(() -> preferencias().getInt("mastertrack_recordar_password", 1) == 0);
        // The default "?" tells a stored empty string apart from a missing key, so the user ID
        // must have been blanked, not removed.
        assertEquals("", preferencias().getString("mastertrack_userid", "?"));
    }

    @Test
    public void sinDatosOConDatosLargosNoSeConecta() {
        Login login = configurado();
        // With both fields empty, Login asks for them with a toast.
        Sesion.tocar(login, "Entrar");
        assertEquals("Proporcione el usuario y contraseña", ShadowToast.getTextOfLatestToast());

        // "usuariolargo" has twelve characters, over the ten allowed outside driver mode, so Login
        // rejects it locally, hides the wait label and sends no RPV at all.
        Sesion.escribir(login, R.id.txtUserID, "usuariolargo");
        Sesion.escribir(login, R.id.txtPassword, "demo123");
        Sesion.tocar(login, "Entrar");
        assertEquals("Usuario o contraseña invalido", ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, login.findViewById(R.id.lblEspere).getVisibility());
        assertFalse(ServidorMT.comandos.stream().anyMatch(c -> c.startsWith("RPV")));
    }

    @Test
    public void passwordEquivocadoRecorreLosServidoresYQuedaEnLogin() throws Exception {
        Login login = configurado();
        Sesion.escribir(login, R.id.txtUserID, "demo");
        Sesion.escribir(login, R.id.txtPassword, "otra");
        Sesion.tocar(login, "Entrar");

        // The toast only appears after every server has refused the password, so the test polls
        // for it instead of checking right away.
        Sesion.esperar(() -> "Usuario o contraseña invalido".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertEquals(View.INVISIBLE, login.findViewById(R.id.lblEspere).getVisibility());
        // The configured stand-in, then each built-in server through the SOCKS setting
        assertEquals(login.Servidores.length, ServidorMT.comandos.stream().filter(c -> c.startsWith("RPV            demo      otra")).count());
    }

    @Test
    public void choferEntraAMapsConSuUnidad() throws Exception {
        Login login = choferEntra("Juan@demo.mx", "chofer1");

        Sesion.esperar(login::isFinishing);
        Sesion.siguiente(login, Maps.class);
        assertTrue(ServidorMT.comandos.contains("RDV|juan@demo.mx|chofer1|"));
        assertTrue(GlobalClass.EsChofer);
        // A driver's session runs on the fleet credentials and unit that came back in the reply,
        // not on the email typed in.
        assertEquals("demo", GlobalClass.UserID);
        assertEquals("demo123", GlobalClass.Password);
        assertEquals("1001", GlobalClass.UnitIDChofer);
        assertEquals("Juan Perez", GlobalClass.objChofer.getNombre());
        assertEquals("juan@demo.mx", GlobalClass.objChofer.getEmailChofer());
        assertEquals("chofer1", GlobalClass.objChofer.getPasswordChofer());
        assertEquals(7, GlobalClass.objChofer.getID());
    }

    @Test
    public void choferEntraAunqueLaRespuestaLlegueSinArroba() throws Exception {
        // With ServidorMT.sinArroba set, the test still expects the driver's sign-in to finish and
        // open Maps.
        ServidorMT.sinArroba = true;
        Login login = choferEntra("juan@demo.mx", "chofer1");
        Sesion.esperar(login::isFinishing);
        Sesion.siguiente(login, Maps.class);
    }

    @Test
    public void choferSinUnidadVeElAvisoYSeQuedaEnLogin() throws Exception {
        Login login = choferEntra("sin@demo.mx", "sin123");

        assertEquals("Chofer sin unidad asignada", shadowOf(esperarDialogo()).getMessage());
        assertFalse(login.isFinishing());
        // The driver flag stays false when no unit is assigned, so a later screen does not treat
        // the session as a driver's.
        assertFalse(GlobalClass.EsChofer);
    }

    @Test
    public void casillaDeChoferCambiaLosLargosPermitidos() {
        Login login = lanzador();
        EditText usuario = login.findViewById(R.id.txtUserID);
        EditText password = login.findViewById(R.id.txtPassword);
        Sesion.tocar(login, "Chofer");
        // While driver mode is on, the thirty-character email is kept whole.
        usuario.setText("conductor.largo@empresa.com.mx");
        password.setText("contrasena-larga");
        assertEquals("conductor.largo@empresa.com.mx", usuario.getText().toString());

        Sesion.tocar(login, "Chofer");
        assertEquals("conductor.", usuario.getText().toString());
        assertEquals("contrasena", password.getText().toString());
        usuario.setText("otro-usuario-largo");
        // The ten-character cap also holds for text set afterwards: "otro-usuario-largo" keeps
        // "otro-usuar".
        assertEquals("otro-usuar", usuario.getText().toString());
    }

    @Test
    public void sinConexionAbreLosComandosBluetoothSiMapsLosPermitio() throws Exception {
        // Maps saves, while online, who may sign in offline and whether they have remote commands
        Sesion.flotilla(Sesion.TIPO_COMPLETO);
        Sesion.abrir(Maps.class);
        // Closing Maps is needed before the assertion; only after that does the preference read
        // true.
        cerrar();
        assertTrue(preferencias().getBoolean("mastertrack_comandos_offline", false));

        Login login = lanzador();
        ((CheckBox) login.findViewById(R.id.chkOffline)).setChecked(true);
        Sesion.escribir(login, R.id.txtUserID, "demo");
        Sesion.escribir(login, R.id.txtPassword, "otra");
        Sesion.tocar(login, "Entrar");
        // Offline, the password is checked against what was saved, so a wrong one is refused with
        // no network call.
        assertEquals("Usuario o contraseña invalido", ShadowToast.getTextOfLatestToast());

        Sesion.escribir(login, R.id.txtPassword, "demo123");
        // Turning driver mode on with offline checked is refused by a dialog, since offline
        // sign-in is for fleet users only.
        Sesion.tocar(login, "Chofer");
        Sesion.tocar(login, "Entrar");
        AlertDialog dialogo = esperarDialogo();
        assertEquals("La opcion offline no esta disponible para choferes", shadowOf(dialogo).getMessage());
        dialogo.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // A second tap turns driver mode off again, so the next attempt is a fleet user's offline
        // sign-in.
        Sesion.tocar(login, "Chofer");
        Sesion.tocar(login, "Entrar");
        dialogo = esperarDialogo();
        assertEquals("Estas accesando offline, solo estara disponible la opcion de comandos por Bluetooth", shadowOf(dialogo).getMessage());
        dialogo.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Sesion.siguiente(login, SyrusBT.class);
        assertTrue(login.isFinishing());
        // No RPV was sent in the whole test: every offline attempt stayed on the device.
        assertFalse(ServidorMT.comandos.stream().anyMatch(c -> c.startsWith("RPV")));
    }

    @Test
    public void sinConexionYSinComandosRemotosNoEntra() throws Exception {
        // With this fleet type, Maps leaves a state in which offline sign-in is refused for lack
        // of permissions.
        Sesion.flotilla("0800000");
        Sesion.abrir(Maps.class);
        cerrar();

        Login login = lanzador();
        ((CheckBox) login.findViewById(R.id.chkOffline)).setChecked(true);
        Sesion.escribir(login, R.id.txtUserID, "demo");
        Sesion.escribir(login, R.id.txtPassword, "demo123");
        Sesion.tocar(login, "Entrar");
        assertEquals("No tiene los permisos necesarios para inicio de sesion offline", shadowOf(esperarDialogo()).getMessage());
        assertFalse(login.isFinishing());
    }

    @Test
    public void configuracionInvalidaNoSeGuarda() {
        Login login = lanzador();
        shadowOf(login).clickMenuItem(R.id.mnuConfiguracion);
        Configuracion configuracion = Sesion.siguiente(login, Configuracion.class);
        // An empty server is rejected by the form with a toast.
        Sesion.escribir(configuracion, R.id.txtServidor, "");
        Sesion.escribir(configuracion, R.id.txtPuerto, "232");
        shadowOf(configuracion).clickMenuItem(R.id.mnuAceptar);
        assertEquals("Configuracion invalida, revise el Servidor y Puerto", ShadowToast.getTextOfLatestToast());

        Sesion.escribir(configuracion, R.id.txtServidor, "127.0.0.1");
        // Port "0" is rejected too: Configuracion stays open and no server key exists in
        // preferences at all.
        Sesion.escribir(configuracion, R.id.txtPuerto, "0");
        shadowOf(configuracion).clickMenuItem(R.id.mnuAceptar);
        assertFalse(configuracion.isFinishing());
        assertFalse(preferencias().contains("mastertrack_servidor"));

        // "00" passes the form's check but is port 0: Login refuses it when it comes back
        Sesion.escribir(configuracion, R.id.txtPuerto, "00");
        shadowOf(configuracion).clickMenuItem(R.id.mnuAceptar);
        Sesion.regresar(configuracion, login);
        assertEquals("Configuracion invalida, revise el Servidor y Puerto. Contacte al Administrador del Sistema para que le proporcione la informacion correcta",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }
}
