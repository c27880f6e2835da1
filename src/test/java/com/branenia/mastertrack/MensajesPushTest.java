/*
 * Drives MyFirebaseMessagingService with intents shaped like Firebase deliveries, built and
 * started by Robolectric. It then checks four outcomes: the notification posted under id 999 and
 * the activity it opens, the MyWorker job that a data message enqueues, where a new token goes,
 * and how MT_DbHelper numbers its rows. Sesion's @Before runs before preparar, so each test starts
 * from the signed-in fleet session with only the UDP port changed. The service, WorkManager and
 * ServidorMT answer on other threads, so results are polled with Sesion.esperar rather than read
 * at once.
 */
package com.branenia.mastertrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import androidx.startup.InitializationProvider;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.google.firebase.messaging.FirebaseMessagingService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import servidor.ServidorMT;

/** Push messages as Firebase hands them to MyFirebaseMessagingService, MyWorker, and the local event store. */
@RunWith(RobolectricTestRunner.class)
public class MensajesPushTest extends Sesion {

    @Before
    public void preparar() {
        GlobalClass.PUERTO_UDP = 6999;
    }

    static void recibir(Intent intent) {
        // create() runs onCreate, and startCommand(0, 1) passes the intent to onStartCommand with
        // flags 0 and start id 1, as the system does for a delivered message.
        Robolectric.buildService(MyFirebaseMessagingService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void notificacionSePublicaYAbreMaps() {
        // The gcm.notification.* extras make this a notification message with a title and a body,
        // not a data-only one.
        Intent mensaje = new Intent(FirebaseMessagingService.MESSAGING_EVENT);
        mensaje.putExtra("from", "central");
        mensaje.putExtra("gcm.notification.title", "Alerta");
        mensaje.putExtra("gcm.notification.body", "ECO-01 encendida");
        recibir(mensaje);

        Context app = RuntimeEnvironment.getApplication();
        // getNotification returns null when nothing was posted under id 999, and the assertions
        // below would then throw NullPointerException instead of failing cleanly.
        Notification notificacion = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(999);
        assertEquals("Alerta", notificacion.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("ECO-01 encendida", notificacion.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(app.getString(R.string.default_notification_channel_id), notificacion.getChannelId());
        // The shadow returns the Intent the PendingIntent was built from, so the tap's target
        // activity can be read without firing it.
        Intent abre = shadowOf(notificacion.contentIntent).getSavedIntent();
        assertEquals(Maps.class.getName(), abre.getComponent().getClassName());
    }

    @Test
    public void mensajeConDatosCorreElTrabajo() throws Exception {
        // At the process's start the system creates the manifest's providers: WorkManager's among them
        Robolectric.setupContentProvider(InitializationProvider.class, "com.branenia.mastertrack.androidx-startup");
        // Only a data pair and no gcm.notification keys are sent, so the service is expected to
        // schedule MyWorker rather than post a notification.
        Intent mensaje = new Intent(FirebaseMessagingService.MESSAGING_EVENT);
        mensaje.putExtra("from", "central");
        mensaje.putExtra("unidad", "1001");
        recibir(mensaje);

        WorkManager trabajos = WorkManager.getInstance(RuntimeEnvironment.getApplication());
        Sesion.esperar(() -> {
            try {
                // WorkManager tags every request with its worker's class name, so this finds
                // MyWorker's jobs with no tag set by the app.
                List<WorkInfo> lista = trabajos.getWorkInfosByTag(MyWorker.class.getName()).get();
                // Exactly one job must exist and must have reached SUCCEEDED; a job still running,
                // retried or failed keeps the loop polling until esperar's 15 s limit throws.
                return lista.size() == 1 && lista.get(0).getState() == WorkInfo.State.SUCCEEDED;
            } catch (Exception e) {
                // A failed query counts as "not yet", so esperar simply tries again.
                return false;
            }
        });
    }

    @Test
    public void tokenNuevoSeEnviaSalvoConAlertasBloqueadas() throws Exception {
        Intent nuevo = new Intent(FirebaseMessagingService.NEW_TOKEN).putExtra("token", "token-nuevo");
        recibir(nuevo);
        assertEquals("token-nuevo", GlobalClass.FCM_Token);
        // The token reaches ServidorMT from another thread, so the test polls until it is stored
        // under user demo.
        Sesion.esperar(() -> "token-nuevo".equals(ServidorMT.tokens.get("demo")));

        // With alerts blocked, the new token must still be kept locally but must not be sent to
        // the server.
        GlobalClass.BloqueAlertas = true;
        recibir(new Intent(FirebaseMessagingService.NEW_TOKEN).putExtra("token", "otro-token"));
        assertEquals("otro-token", GlobalClass.FCM_Token);
        // A send that must not happen gives nothing to wait for, so a fixed half second lets any
        // stray send arrive before the old token is checked.
        Thread.sleep(500);
        assertEquals("token-nuevo", ServidorMT.tokens.get("demo"));
    }

    @Test
    public void cadaEventoEsUnRenglonNuevoEnMtDb() {
        Context app = RuntimeEnvironment.getApplication();
        MT_DbHelper base = new MT_DbHelper(app);
        // addEvento returns the new row's id; in the test's fresh database the first insert gets 1
        // and the next gets 2.
        assertEquals(1, base.addEvento(new Evento("demo", "demo123", "1001", "12/12/2026", "08:00:00", "Encendido")));
        assertEquals(2, base.addEvento(new Evento("demo", "demo123", "1002", "12/12/2026", "08:05:00", "Apagado")));
        assertTrue(app.getDatabasePath("MT.db").exists());

        // Rows are ordered by the id column, so moveToLast lands on the second event, unit 1002.
        Cursor renglones = base.getReadableDatabase().query(MT_DbHelper.TABLE_NAME, null, null, null, null, null, MT_DbHelper.COLUMN_NAME_ID);
        assertEquals(2, renglones.getCount());
        renglones.moveToLast();
        assertEquals("1002", renglones.getString(renglones.getColumnIndexOrThrow(MT_DbHelper.COLUMN_NAME_UNITID)));
        assertEquals("Apagado", renglones.getString(renglones.getColumnIndexOrThrow(MT_DbHelper.COLUMN_NAME_EVENTO)));
        // Only checks that an hour was stored, not what it is.
        assertFalse(renglones.isNull(renglones.getColumnIndexOrThrow(MT_DbHelper.COLUMN_NAME_HORA)));
        renglones.close();
    }
}
