/*
 * Drives a driver's session of the app under Robolectric, checking what Maps, Chat, Alertas and
 * ConfiguracionViaje show and the commands and rows recorded in ServidorMT. preparar calls
 * Sesion.chofer before each test. conMensajes opens a live Maps and passes Sesion.esperar the
 * condition that one chat message and one alert are counted. Tests that point
 * GlobalClass.PUERTO_TCP at a closed port set it back to 232 afterwards, so later steps reach the
 * server again.
 */
package com.branenia.mastertrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.TimerTask;

import servidor.ServidorMT;

/** A driver's Maps: message and alert badges, chat, alerts and the trip's trailers. */
@RunWith(RobolectricTestRunner.class)
public class ChoferTest extends Sesion {

    @Before
    public void preparar() {
        Sesion.chofer();
    }

    /**
     * The cast throws if the view is not a TextView.
     */
    static String texto(View v) {
        return ((TextView) v).getText().toString();
    }

    /** A driver's Maps once the pending chat message and alert have arrived. */
    Maps conMensajes() throws InterruptedException {
        // Both badges are checked in one condition, so the method returns only once the message
        // and the alert have both been counted.
        Maps maps = MapsTest.enVivo();
        Sesion.esperar(() -> texto(maps.findViewById(R.id.lblChatChofer)).equals("1 Mensajes")
                && texto(maps.findViewById(R.id.lblAlertasChofer)).equals("1 Alertas"));
        return maps;
    }

    @Test
    public void mapsMarcaEnRojoLosMensajesYAlertasNuevos() throws Exception {
        Maps maps = conMensajes();
        assertEquals("ic_message_red_24dp", MapsTest.imagen(maps.findViewById(R.id.picChatChofer)));
        assertEquals("ic_add_alert_red_24dp", MapsTest.imagen(maps.findViewById(R.id.picAlertasChofer)));
        assertEquals(Color.parseColor("#E5000C"), ((ColorDrawable) maps.findViewById(R.id.lblChatChofer).getBackground()).getColor());
        assertEquals("Exceso de velocidad en ECO-01", texto(maps.findViewById(R.id.lblMensajesAlertas)));
        // Robolectric's vibrator shadow reports the last requested duration, so Maps vibrated for
        // one second.
        assertEquals(1000, shadowOf((Vibrator) maps.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

        // Opening Alertas resets the alert badge to white and zero and hides the banner before the
        // next screen is read.
        maps.findViewById(R.id.picAlertasChofer).performClick();
        assertEquals("0 Alertas", texto(maps.findViewById(R.id.lblAlertasChofer)));
        assertEquals("ic_add_alert_white_24dp", MapsTest.imagen(maps.findViewById(R.id.picAlertasChofer)));
        assertEquals(View.INVISIBLE, maps.findViewById(R.id.lblMensajesAlertas).getVisibility());
        Alertas alertas = Sesion.siguiente(maps, Alertas.class);
        ListView lista = alertas.findViewById(R.id.lstAlertas);
        assertEquals(1, lista.getAdapter().getCount());

        // Historial: the day's alerts, from the server
        GlobalClass.objMensajesAlertas.clear();
        shadowOf(alertas).clickMenuItem(R.id.mnuHistorial);
        Sesion.esperar(() -> lista.getAdapter().getCount() == 1 && lista.getAdapter() != null);
        View renglon = lista.getAdapter().getView(0, null, lista);
        assertEquals("Exceso de velocidad en ECO-01", texto(renglon.findViewById(R.id.txtMensaje)));
        // The time is compared as a suffix, so the date in front of it is not fixed.
        assertTrue(texto(renglon.findViewById(R.id.txtFecha)).endsWith(" 07:50:00"));
    }

    @Test
    public void chatMuestraLosMensajesYEnviaLosDelChofer() throws Exception {
        Maps maps = conMensajes();
        maps.findViewById(R.id.picChatChofer).performClick();
        assertEquals("0 Mensajes", texto(maps.findViewById(R.id.lblChatChofer)));
        Chat chat = Sesion.siguiente(maps, Chat.class);
        ListView lista = chat.findViewById(R.id.lstChat);
        assertEquals(1, lista.getAdapter().getCount());
        assertEquals("Revisa tu ruta de hoy", texto(lista.getAdapter().getView(0, null, lista).findViewById(R.id.txtMensaje)));

        EditText caja = chat.txtMensaje;
        // An empty box is tried first; after one pass of Sesion.esperar, no SMD command may appear
        // among those the server recorded.
        Sesion.tocar(chat, "Enviar");
        Sesion.esperar(() -> true);
        assertFalse(ServidorMT.comandos.stream().anyMatch(c -> c.startsWith("SMD")));

        caja.setText("Voy en camino");
        Sesion.tocar(chat, "Enviar");
        Sesion.esperar(() -> lista.getAdapter().getCount() == 2);
        assertEquals("", caja.getText().toString());
        // Only the command's leading fields and its ending text with the trailing '|' are
        // compared; the fields in between are not pinned down.
        assertTrue(ServidorMT.comandos.stream().anyMatch(c -> c.startsWith("SMD|juan@demo.mx|chofer1|Juan Perez|demo|demo123|demo|")
                && c.endsWith("|Voy en camino|")));
        // A sent message is drawn green and right-aligned, and the next lines check that a
        // received one differs.
        TextView enviado = lista.getAdapter().getView(1, null, lista).findViewById(R.id.txtNombreDe);
        assertEquals(Color.parseColor("#008000"), enviado.getCurrentTextColor());
        assertEquals(Gravity.RIGHT, enviado.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        // The sent message's row, reused for a received one, shows it as received
        TextView reusado = lista.getAdapter().getView(0, (View) enviado.getParent(), lista).findViewById(R.id.txtNombreDe);
        TextView recibido = lista.getAdapter().getView(0, null, lista).findViewById(R.id.txtNombreDe);
        assertEquals(recibido.getCurrentTextColor(), reusado.getCurrentTextColor());
        assertEquals(recibido.getGravity(), reusado.getGravity());

        // A later send that cannot connect keeps the text and adds nothing
        GlobalClass.PUERTO_TCP = Sesion.puertoCerrado();
        caja.setText("Otro mensaje");
        Sesion.tocar(chat, "Enviar");
        Sesion.esperarErrorDeConexion();
        assertEquals(2, lista.getAdapter().getCount());
        assertEquals("Otro mensaje", caja.getText().toString());
        // Restoring the port lets the Historial requests below reach the server.
        GlobalClass.PUERTO_TCP = 232;

        // Historial: today's conversation, both ways, from the server, through the screen's one request queue
        long hilos = Sesion.despachadores();
        for (int i = 0; i < 3; i++) {
            shadowOf(chat).clickMenuItem(R.id.mnuHistorial);
        }
        Sesion.esperar(() -> lista.getAdapter().getCount() == 3);
        assertTrue(Sesion.despachadores() <= hilos);
        View primero = lista.getAdapter().getView(0, null, lista);
        assertEquals("En camino a planta", texto(primero.findViewById(R.id.txtMensaje)));
        // The first history row is the driver's own message, so it takes the sent color.
        assertEquals(Color.parseColor("#008000"), ((TextView) primero.findViewById(R.id.txtNombreDe)).getCurrentTextColor());

        // Leaving with the back key ends the 15 s poll
        chat.onBackPressed();
        // The last controller in Sesion.abiertas is taken through pause, stop and destroy, as the
        // screen would go after back.
        Sesion.abiertas.get(Sesion.abiertas.size() - 1).pause().stop().destroy();
        // java.util.Timer throws IllegalStateException when a task is scheduled on a cancelled
        // timer, so this shows that the chat poll's timer was cancelled.
        assertThrows(IllegalStateException.class, () -> chat.myTimerMensajes.schedule(new TimerTask() {
            public void run() {
            }
        }, 0));
    }

    @Test
    public void correoConSignoMasRecibeSusMensajes() throws Exception {
        // '+' is an ordinary e-mail character and a reserved one in a query
        for (String[] fila : ServidorMT.mensajes) {
            // Fields 1 and 4 of every stored message row are rewritten, so the server's rows carry
            // the same address with '+' that the driver gets below.
            fila[1] = fila[1].replace("juan@", "juan+ruta@");
            fila[4] = fila[4].replace("juan@", "juan+ruta@");
        }
        GlobalClass.objChofer.setEmailChofer("juan+ruta@demo.mx");
        Maps maps = conMensajes();
        maps.findViewById(R.id.picChatChofer).performClick();
        Chat chat = Sesion.siguiente(maps, Chat.class);
        shadowOf(chat).clickMenuItem(R.id.mnuHistorial);
        ListView lista = chat.findViewById(R.id.lstChat);
        // Two rows show that the history request found the messages for the address that contains
        // '+'.
        Sesion.esperar(() -> lista.getAdapter().getCount() == 2);
    }

    @Test
    public void configuracionDeViajeGuardaLosRemolques() throws Exception {
        Maps maps = MapsTest.enVivo();
        shadowOf(maps).clickMenuItem(R.id.mnuConfiguracionViaje);
        ConfiguracionViaje configuracion = Sesion.siguiente(maps, ConfiguracionViaje.class);
        EditText remolque1 = configuracion.findViewById(R.id.txtNoRemolque1);
        // The trailer numbers arrive after the screen opens, so the test waits for the first one
        // before reading the second.
        Sesion.esperar(() -> remolque1.getText().toString().equals("REM-501"));
        assertEquals("REM-502", ((EditText) configuracion.findViewById(R.id.txtNoRemolque2)).getText().toString());

        remolque1.setText("");
        shadowOf(configuracion).clickMenuItem(R.id.mnuAceptar);
        TextView mensaje = configuracion.findViewById(R.id.lblMensaje);
        assertEquals("Proporcione el No. de Remolque 1", texto(mensaje));
        assertEquals(Color.RED, mensaje.getCurrentTextColor());

        // A save that cannot connect keeps what the user typed
        GlobalClass.PUERTO_TCP = Sesion.puertoCerrado();
        remolque1.setText("REM-900");
        shadowOf(configuracion).clickMenuItem(R.id.mnuAceptar);
        Sesion.esperarErrorDeConexion();
        assertEquals("REM-900", remolque1.getText().toString());
        assertFalse(configuracion.isFinishing());
        GlobalClass.PUERTO_TCP = 232;

        remolque1.setText("REM-777");
        shadowOf(configuracion).clickMenuItem(R.id.mnuAceptar);
        // A successful save closes the screen and updates both GlobalClass.NoRemolque1 and column
        // 20 of the server's first trip row.
        Sesion.esperar(configuracion::isFinishing);
        assertEquals("REM-777", GlobalClass.NoRemolque1);
        assertEquals("REM-777", ServidorMT.viajes.get(0)[20]);

        // The trip is gone before Aceptar: ARVNO
        ConfiguracionViaje otra = Sesion.abrir(ConfiguracionViaje.class);
        // Waiting for REM-777 first makes sure the screen has loaded the trip before the rows are
        // cleared, so the message below comes from the save.
        Sesion.esperar(() -> ((EditText) otra.findViewById(R.id.txtNoRemolque1)).getText().toString().equals("REM-777"));
        ServidorMT.viajes.clear();
        shadowOf(otra).clickMenuItem(R.id.mnuAceptar);
        Sesion.esperar(() -> texto(otra.findViewById(R.id.lblMensaje)).startsWith("No se encontro ningun viaje asignado para la unidad."));
        assertFalse(otra.isFinishing());
    }

    @Test
    public void unidadSinViajeNoPuedeGuardarRemolques() throws Exception {
        // 1003 is a unit with no trip on the server, so the screen reports this on opening and
        // hides the Aceptar menu item.
        GlobalClass.UnidadSeleccionada = 1003;
        ConfiguracionViaje configuracion = Sesion.abrir(ConfiguracionViaje.class);
        TextView mensaje = configuracion.findViewById(R.id.lblMensaje);
        Sesion.esperar(() -> texto(mensaje).equals("No se encontro ningun viaje asignado para la unidad. Favor de comunicarse a la central."));
        assertFalse(configuracion.mnuAceptar.isVisible());
    }
}
