package com.branenia.mastertrack;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import servidor.ServidorMT;

/**
 * What the tests share: the stand-in server with its data loaded anew, a fleet user's signed-in
 * session in GlobalClass (Robolectric keeps the app's static fields from test to test), waiting, and
 * closing what a test opened.
 */
public abstract class Sesion {
    // 0 F 5 0 2 0 0: licence, trips and tickets; remote commands and reports; history
    static final String TIPO_COMPLETO = "0F50200";

    /**
     * Static and shared by all tests; cerrar empties it after each one.
     */
    static final List<ActivityController<?>> abiertas = new ArrayList<>();

    @Before
    public void sesionDeFlotilla() throws Exception {
        // The server's data is loaded before the session that signs in against it.
        servidor();
        flotilla(TIPO_COMPLETO);
    }

    /** Closes what the test opened, so that no timer goes on into the next test. */
    @After
    public void cerrar() {
        for (ActivityController<?> c : abiertas) {
            try {
                // A controller already destroyed throws here; that is skipped so the rest still
                // close.
                c.pause().stop().destroy();
            } catch (RuntimeException e) {
                // already closed
            }
        }
        // Cleared so the next test does not try to close these again.
        abiertas.clear();
    }

    /** Starts the stand-in server once, and loads its data file anew. */
    static void servidor() throws Exception {
        // The path is relative to the directory the tests run from.
        ServidorMT.iniciar("stubs/servidor/datos.txt");
    }

    /** GlobalClass as Login leaves it for a signed-in fleet user of that type on the stand-in. */
    static void flotilla(String tipo) {
        // Every field is set because static fields outlive a test; one left out would keep the
        // previous test's value.
        GlobalClass.UserID = "demo";
        GlobalClass.Password = "demo123";
        GlobalClass.TipoUsuario = tipo;
        GlobalClass.IP = "127.0.0.1";
        GlobalClass.PUERTO_TCP = 232;
        GlobalClass.PUERTO_UDP = 0;
        GlobalClass.NoDB = "1";
        GlobalClass.EsChofer = false;
        GlobalClass.objChofer = null;
        GlobalClass.UnitIDChofer = "";
        GlobalClass.ExpiroLicencia = false;
        GlobalClass.ComandosRemotos = false;
        GlobalClass.Viajes = false;
        GlobalClass.Reportes = false;
        GlobalClass.Historial = false;
        GlobalClass.BloqueAlertas = false;
        GlobalClass.VistaCementera = false;
        GlobalClass.Tickets = false;
        GlobalClass.EsServidorMT = false;
        GlobalClass.CargarUnidades = true;
        GlobalClass.Array_Unidades = new ArrayList<>();
        GlobalClass.UnidadSeleccionada = -1;
        GlobalClass.NoEconomicoSeleccionado = "";
        GlobalClass.ViajeSeleccionado = "";
        GlobalClass.ResultadoVentana = "";
        GlobalClass.DatosActivity = "";
        GlobalClass.IDUtilizado = "NoEconomico";
        GlobalClass.UnidadTemperatura = "celcius";
        GlobalClass.CentrarUnidadSeleccionada = true;
        GlobalClass.AislarUnidadSeleccionada = false;
        GlobalClass.unidadesJSON = "";
        GlobalClass.FCM_Token = "";
        GlobalClass.objMensajes = null;
        GlobalClass.objMensajesAlertas = null;
        GlobalClass.CantidadChatChofer = 0;
        GlobalClass.CantidadAlertasChofer = 0;
        GlobalClass.NoRemolque1 = "";
        GlobalClass.NoRemolque2 = "";
    }

    /** GlobalClass as Login's RDVSI branch leaves it for the stand-in's driver. */
    static void chofer() {
        // Starts from a fleet session of this type, then adds the driver's fields.
        flotilla("0A00000");
        GlobalClass.objChofer = new Chofer();
        GlobalClass.objChofer.setUserID("demo");
        GlobalClass.objChofer.setPassword("demo123");
        GlobalClass.objChofer.setNombre("Juan Perez");
        GlobalClass.objChofer.setUnitIDChofer("1001");
        GlobalClass.objChofer.setID(7);
        GlobalClass.objChofer.setEmailChofer("juan@demo.mx");
        GlobalClass.objChofer.setPasswordChofer("chofer1");
        GlobalClass.UnitIDChofer = "1001";
        GlobalClass.EsChofer = true;
    }

    static <T extends Activity> T abrir(Class<T> clase) {
        return abrir(clase, new Intent(org.robolectric.RuntimeEnvironment.getApplication(), clase));
    }

    static <T extends Activity> T abrir(Class<T> clase, Intent intent) {
        ActivityController<T> controlador = Robolectric.buildActivity(clase, intent).setup();
        // Kept in opening order; tests reach an activity by its index here.
        abiertas.add(controlador);
        return controlador.get();
    }

    /** Opens the activity of the app that the given one started next, as the system would. */
    static <T extends Activity> T siguiente(Activity desde, Class<T> clase) {
        // Runs what the main looper holds, so startActivity calls posted there have happened.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(desde).getNextStartedActivity();
        // Skips intents with no component, such as a share chooser, and takes the next explicit
        // start.
        while (intent != null && intent.getComponent() == null) {
            intent = shadowOf(desde).getNextStartedActivity();
        }
        assertTrue("no se abrio " + clase.getSimpleName(), intent != null && intent.getComponent().getClassName().equals(clase.getName()));
        return abrir(clase, intent);
    }

    /** Taps the visible view that shows that text. */
    static void tocar(Activity activity, String texto) {
        View v = buscar(activity.getWindow().getDecorView(), texto);
        assertTrue("no se encontro " + texto, v != null);
        v.performClick();
    }

    static View buscar(View v, String texto) {
        // Views that are not visible are skipped together with all their children.
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        // Exact and case-sensitive; the first match depth-first wins.
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(texto)) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View encontrado = buscar(((ViewGroup) v).getChildAt(i), texto);
            if (encontrado != null) {
                return encontrado;
            }
        }
        return null;
    }

    static void escribir(Activity activity, int id, String texto) {
        ((EditText) activity.findViewById(id)).setText(texto);
    }

    /** Hands a finished activity's result back to the one that started it. */
    static void regresar(Activity hija, Activity padre) {
        assertTrue(hija.isFinishing());
        // The parent always sees request code 0, whatever it asked with.
        shadowOf(padre).callOnActivityResult(0, shadowOf(hija).getResultCode(), shadowOf(hija).getResultIntent());
    }

    /** A port on 127.0.0.1 where nothing listens: a connection to it is refused. */
    static int puertoCerrado() throws IOException {
        // The port is freed on close; a later connection is refused unless something else binds it
        // meanwhile.
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            return s.getLocalPort();
        }
    }

    /** Waits for the toast of a command that could not connect, then for its task to end. */
    static void esperarErrorDeConexion() throws InterruptedException {
        esperar(() -> "Error, favor de revisar su conexion a internet.".equals(ShadowToast.getTextOfLatestToast()));
        Thread.sleep(300);
        // A condition that already holds idles the looper once, so the task's last main-thread
        // step runs.
        esperar(() -> true);
    }

    /** Volley's network threads alive now: each request queue started has four. */
    static long despachadores() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher && t.isAlive()).count();
    }

    /** Runs the main looper until the condition holds (answers come on other threads), 15 s at most. */
    static void esperar(BooleanSupplier condicion) throws InterruptedException {
        // Wall-clock limit of 15 s, checked every 20 ms.
        long fin = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < fin) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condicion.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no llego la respuesta esperada");
    }
}
