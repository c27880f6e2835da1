/*
 * Tests the live-monitoring Maps screen and each screen its menu opens, running against ServidorMT
 * and checking drawn markers and polylines, panel texts and icons, GlobalClass state and the
 * commands ServidorMT recorded. mapa, iconos, menu, imagen and texto read the screen back in a
 * form easy to compare, and enVivo opens Maps and waits until the first unit data and the selected
 * unit's address are shown. Fleet type and driver mode are set beforehand through Sesion.flotilla
 * and Sesion.chofer, so the same Maps code is exercised with different menus and icon sets.
 * Dialog, password and toast helpers keep the remote-command test to one line per step.
 */
package com.branenia.mastertrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.Menu;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import servidor.ServidorMT;

/** Live monitoring and what Maps' menu opens: units, details, history, remote commands, reports, exit. */
@RunWith(RobolectricTestRunner.class)
public class MapsTest extends Sesion {

    /**
     * Every map helper goes through this: it reads the GoogleMap straight from the fragment with
     * id R.id.map.
     */
    static GoogleMap mapa(Maps maps) {
        return ((SupportMapFragment) maps.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
    }

    /**
     * Each entry is the marker title, a space and its icon's resource name, for example "ECO-01
     * on_3", so one list compares order, titles and icons at once; order follows getMarkers.
     */
    static List<String> iconos(Maps maps) {
        List<String> nombres = new ArrayList<>();
        for (Marker m : mapa(maps).getMarkers()) {
            nombres.add(m.getTitle() + " " + maps.getResources().getResourceEntryName(m.getIcon().getResourceId()));
        }
        return nombres;
    }

    /** The options menu as Maps fills it. */
    static Menu menu(Maps maps) {
        // A PopupMenu anchored on the map supplies an empty Menu, so onCreateOptionsMenu can be
        // called directly and item visibility read without the action bar.
        Menu menu = new PopupMenu(maps, maps.findViewById(R.id.map)).getMenu();
        maps.onCreateOptionsMenu(menu);
        return menu;
    }

    static String imagen(View v) {
        // Returns the resource entry name the ImageView's drawable was created from, read through
        // Robolectric's shadow, so icons are compared by name such as "pause".
        return v.getResources().getResourceEntryName(shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId());
    }

    static String texto(Maps maps, int id) {
        return ((TextView) maps.findViewById(id)).getText().toString();
    }

    /** Maps with the first CRD drawn and the selected unit's address shown. */
    static Maps enVivo() throws InterruptedException {
        Maps maps = Sesion.abrir(Maps.class);
        // Markers and the address arrive separately, the address from a web request, so both are
        // awaited before a test looks at the panel.
        Sesion.esperar(() -> mapa(maps).getMarkers().size() > 0 && !texto(maps, R.id.lblDireccion).equals(""));
        return maps;
    }

    @Test
    public void monitoreoEnVivoDibujaLasUnidadesYElPanelDeLaSeleccionada() throws Exception {
        Maps maps = enVivo();
        assertTrue(ServidorMT.comandos.contains("CRD      demo   demo123|Android6.1||maps.java|HandlerEnvioDatosTCP||||"));
        // Five markers in this fixed order, each with an icon chosen from that unit's state.
        assertEquals(List.of("ECO-01 on_3", "ECO-02 on_stop_5", "ECO-03 off_7", "ECO-04 sensor_on_2", "PER-01 user_green_1"), iconos(maps));
        // Index 2 is ECO-03, the unit drawn switched off, whose snippet carries the time off and
        // the active inputs.
        String apagada = mapa(maps).getMarkers().get(2).getSnippet();
        assertTrue(apagada, apagada.contains("Apagado: 2 hrs. 10 min.\n") && apagada.contains("Inmobilizador, Panico, Puerta\n"));

        // The first unit, 1001 or ECO-01, is selected on entry: its info window is open, its
        // readings fill the panel and the camera sits on its latitude.
        assertEquals(1001, (int) GlobalClass.UnidadSeleccionada);
        assertEquals("Unidad: ECO-01", maps.getSupportActionBar().getSubtitle());
        assertTrue(mapa(maps).getMarkers().get(0).isInfoWindowShown());
        assertEquals("250 Lts.", texto(maps, R.id.lblValorAnalogo1));
        assertEquals("4.5 °C", texto(maps, R.id.lblValorAnalogo2));
        assertEquals("87 °%", texto(maps, R.id.lblValorAnalogo3));
        assertEquals("shield_lock_off", imagen(maps.findViewById(R.id.picAntiRobo)));
        assertEquals("engine_off_outline_off", imagen(maps.findViewById(R.id.picInmovilizador)));
        assertEquals("Plaza de la Constitucion, Centro, CDMX", texto(maps, R.id.lblDireccion));
        assertEquals(19.4326, mapa(maps).getCameraPosition().target.latitude, 1e-9);

        // The live button toggles GlobalClass.EnVivo and swaps its icon between play and pause.
        maps.findViewById(R.id.cmdVivo).performClick();
        assertFalse(GlobalClass.EnVivo);
        assertEquals("play", imagen(maps.findViewById(R.id.cmdVivo)));
        maps.findViewById(R.id.cmdVivo).performClick();
        assertTrue(GlobalClass.EnVivo);
        assertEquals("pause", imagen(maps.findViewById(R.id.cmdVivo)));

        // Isolating leaves only the selected unit's marker; a second click brings back all five.
        maps.findViewById(R.id.cmdAislarUnidad).performClick();
        assertEquals(List.of("ECO-01 on_3"), iconos(maps));
        maps.findViewById(R.id.cmdAislarUnidad).performClick();
        assertEquals(5, mapa(maps).getMarkers().size());

        // One click turns centering off and shows the no_centrar icon.
        maps.findViewById(R.id.cmdCentrarUnidad).performClick();
        assertFalse(GlobalClass.CentrarUnidadSeleccionada);
        assertEquals("no_centrar", imagen(maps.findViewById(R.id.cmdCentrarUnidad)));

        // Each refresh's web request goes through Maps' one request queue
        long hilos = Sesion.despachadores();
        for (int i = 0; i < 2; i++) {
            long pedidos = pedidosWeb();
            Sesion.abiertas.get(0).pause().resume();
            Sesion.esperar(() -> pedidosWeb() > pedidos);
        }
        assertTrue(Sesion.despachadores() <= hilos);
    }

    /** The web requests the stand-in has received: each refresh asks for the selected unit's address. */
    static long pedidosWeb() {
        // The stream runs while holding ServidorMT's class monitor, so it does not overlap any
        // append made under the same lock.
        synchronized (ServidorMT.class) {
            return ServidorMT.comandos.stream().filter(c -> c.startsWith("GET ")).count();
        }
    }

    @Test
    public void tipoDeMapaSeGuardaYSeLeeAlVolverAEntrar() throws Exception {
        Maps maps = enVivo();
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, mapa(maps).getMapType());
        shadowOf(maps).clickMenuItem(R.id.mnuTipoMapa);
        // Item 1 of the map type list is satellite.
        dialogo().getListView().performItemClick(null, 1, 1);
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, mapa(maps).getMapType());
        cerrar();

        // A new Maps reads the stored map type back on entry.
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, mapa(Sesion.abrir(Maps.class)).getMapType());
    }

    @Test
    public void elTipoDeUsuarioDecideElMenuYLaVista() throws Exception {
        Maps maps = enVivo();
        Menu menu = menu(maps);
        for (int id : new int[]{R.id.mnuComandosRemotos, R.id.mnuHistorial, R.id.mnuReportes, R.id.mnuViajes, R.id.mnuSyrusBT}) {
            assertTrue(menu.findItem(id).isVisible());
        }
        assertFalse(menu.findItem(R.id.mnuConfiguracionViaje).isVisible());
        // Tickets only on the service's own servers
        assertFalse(menu.findItem(R.id.mnuTickets).isVisible());
        cerrar();

        // Cement view: cycle-state icons and the unit's status in the panel
        Sesion.flotilla("0801000");
        maps = enVivo();
        menu = menu(maps);
        for (int id : new int[]{R.id.mnuComandosRemotos, R.id.mnuHistorial, R.id.mnuReportes, R.id.mnuViajes, R.id.mnuSyrusBT}) {
            assertFalse(menu.findItem(id).isVisible());
        }
        // The same five units get cycle-state icons under this fleet type, and the panel shows the
        // selected unit's status text.
        assertEquals(List.of("ECO-01 rumbocliente_3", "ECO-02 enplanta_5", "ECO-03 outoperation_7", "ECO-04 descarga_2", "PER-01 user_green_1"),
                iconos(maps));
        assertEquals("To Job", texto(maps, R.id.lblEstatusCommand));
        cerrar();

        // A driver's Maps asks for the driver's unit only
        Sesion.chofer();
        maps = enVivo();
        assertEquals(List.of("ECO-01 on_3"), iconos(maps));
        // A driver's CRD carries the driver's unit 1001 and an extra field, and only that unit is
        // drawn.
        assertTrue(ServidorMT.comandos.contains("CRD      demo   demo123|Android6.1||maps.java|HandlerEnvioDatosTCP|1001||1|"));
        assertTrue(menu(maps).findItem(R.id.mnuConfiguracionViaje).isVisible());
        assertEquals("Juan Perez", texto(maps, R.id.lblUsuario));
    }

    @Test
    public void sinLicenciaNoPideDatos() throws Exception {
        Sesion.flotilla("0750200");
        Maps maps = Sesion.abrir(Maps.class);
        // With this fleet type Maps shows the expired dialog at once and disables the live button.
        assertEquals("Expiro", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertTrue(GlobalClass.ExpiroLicencia);
        assertFalse(maps.findViewById(R.id.cmdVivo).isEnabled());
        // Sleeping a second and then running one empty wait gives any pending refresh time to
        // land; the map must still be empty.
        Thread.sleep(1000);
        Sesion.esperar(() -> true);
        assertTrue(mapa(maps).getMarkers().isEmpty());

        // Back from another screen with nothing loaded
        shadowOf(maps).callOnActivityResult(0, 0, null);
        assertTrue(mapa(maps).getMarkers().isEmpty());
    }

    @Test
    public void guardaLosImeiYEnviaElTokenPorUdp() throws Exception {
        Sesion.abrir(Maps.class);
        // Both the unit list and the token upload happen in the background, so the test waits for
        // each.
        Sesion.esperar(() -> !GlobalClass.unidadesJSON.equals("") && ServidorMT.tokens.containsKey("demo"));
        assertTrue(GlobalClass.unidadesJSON.contains("{\"unitID\":\"1001\",\"noEconomico\":\"ECO-01\",\"imei\":\"356938035643809\"}"));
        assertEquals(GlobalClass.unidadesJSON, RuntimeEnvironment.getApplication().getSharedPreferences("mastertrack_gps_set", 0)
                .getString("mastertrack_unidades_json", ""));
        // The UDP port comes back with the server's reply, and the token is sent to it for user
        // "demo".
        assertEquals(6999, (int) GlobalClass.PUERTO_UDP);
        String token = FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();
        assertEquals(token, ServidorMT.tokens.get("demo"));
        assertEquals(token, GlobalClass.FCM_Token);
        cerrar();

        // Drivers take no alerts: an empty token goes instead
        Sesion.chofer();
        Sesion.abrir(Maps.class);
        // A driver's Maps sends an empty token in place of the Firebase one.
        Sesion.esperar(() -> "".equals(ServidorMT.tokens.get("demo")));
    }

    @Test
    public void unidadesSeFiltranCambianDeIdentificadorYSeEligen() throws Exception {
        Maps maps = enVivo();
        shadowOf(maps).clickMenuItem(R.id.mnuUnidades);
        Unidades unidades = Sesion.siguiente(maps, Unidades.class);
        ListView lista = unidades.findViewById(R.id.lstUnidades);
        assertEquals(5, lista.getAdapter().getCount());
        View renglon = lista.getAdapter().getView(2, null, lista);
        assertEquals("ECO-03", ((TextView) renglon.findViewById(R.id.txtNoEconomico)).getText().toString());
        // Row 2 is ECO-03, described by its speed and odometer.
        assertEquals("Velocidad: 0 kms/hr, Odometro: 45210 kms", ((TextView) renglon.findViewById(R.id.txtDescripcion)).getText().toString());

        // The filter ignores case: "eco-0" keeps the four ECO units and drops PER-01.
        Sesion.escribir(unidades, R.id.txtBuscar, "eco-0");
        Sesion.esperar(() -> lista.getAdapter().getCount() == 4);
        Sesion.escribir(unidades, R.id.txtBuscar, "");
        Sesion.esperar(() -> lista.getAdapter().getCount() == 5);

        // Switching the identifier to UnitID is saved in preferences, and list labels and search
        // then use unit IDs.
        shadowOf(unidades).clickMenuItem(R.id.mnuCambiar);
        assertEquals("UnitID", GlobalClass.IDUtilizado);
        assertEquals("UnitID", RuntimeEnvironment.getApplication().getSharedPreferences("mastertrack_gps_set", 0)
                .getString("mastertrack_id_utilizado", ""));
        Sesion.escribir(unidades, R.id.txtBuscar, "1003");
        Sesion.esperar(() -> lista.getAdapter().getCount() == 1);
        View elegida = lista.getAdapter().getView(0, null, lista);
        assertEquals("1003", ((TextView) elegida.findViewById(R.id.txtNoEconomico)).getText().toString());
        // Clicking the one match selects unit 1003; back in Maps the subtitle, fuel reading and
        // camera follow it.
        lista.performItemClick(elegida, 0, 0);

        Sesion.regresar(unidades, maps);
        assertEquals("Unidad: 1003", maps.getSupportActionBar().getSubtitle());
        assertEquals("80 Lts.", texto(maps, R.id.lblValorAnalogo1));
        assertEquals(19.4342, mapa(maps).getCameraPosition().target.latitude, 1e-9);
    }

    @Test
    public void detallesDeLaUnidadLlegaDelServidor() throws Exception {
        Maps maps = enVivo();
        shadowOf(maps).clickMenuItem(R.id.mnuDetallesUnidad);
        DetallesUnidad detalles = Sesion.siguiente(maps, DetallesUnidad.class);
        EditText marca = detalles.findViewById(R.id.txtMarca);
        // The details come from the server after the screen opens, so the test waits for the
        // brand; values are trimmed because fields may be padded.
        Sesion.esperar(() -> marca.getText().toString().trim().equals("Kenworth"));
        assertEquals("ABC-123-X", ((EditText) detalles.findViewById(R.id.txtPlacas)).getText().toString().trim());
        assertEquals("Juan Perez", ((EditText) detalles.findViewById(R.id.txtConductor)).getText().toString().trim());
        assertEquals("POL-998877", ((EditText) detalles.findViewById(R.id.txtNoPoliza)).getText().toString().trim());
        assertEquals("Caja seca", ((EditText) detalles.findViewById(R.id.txtAdicional)).getText().toString().trim());
        assertEquals("ECO-01", ((EditText) detalles.findViewById(R.id.txtNoEconomico)).getText().toString().trim());

        // An ID the server does not know gives the "Unidad no encontrada" toast.
        GlobalClass.UnidadSeleccionada = 9999;
        Sesion.abrir(DetallesUnidad.class);
        Sesion.esperar(() -> "Unidad no encontrada".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void historialDibujaLaRutaConLosExcesosDeVelocidad() throws Exception {
        Maps maps = enVivo();
        shadowOf(maps).clickMenuItem(R.id.mnuHistorial);
        Historial historial = Sesion.siguiente(maps, Historial.class);
        ((Spinner) historial.findViewById(R.id.comHoraTermino)).setSelection(23);
        shadowOf(historial).clickMenuItem(R.id.mnuAceptar);
        Sesion.regresar(historial, maps);

        assertEquals("Consulta de Historial", maps.getSupportActionBar().getTitle());
        assertFalse(GlobalClass.EnVivo);
        // History leaves live mode and draws seven markers: the start, the points, a panic alert
        // at index 5 and the end.
        Sesion.esperar(() -> mapa(maps).getMarkers().size() == 7);
        List<String> nombres = iconos(maps);
        assertTrue(nombres.get(0).endsWith(" startroute"));
        assertTrue(nombres.get(5).startsWith("PANICO!! - ECO-01 08:45:00") && nombres.get(5).endsWith(" red_circle"));
        assertTrue(nombres.get(6).endsWith(" endroute"));
        List<Integer> colores = new ArrayList<>();
        for (PolylineOptions linea : mapa(maps).getPolylines()) {
            colores.add(linea.getColor());
            assertEquals(3, linea.getPoints().size());
        }
        // The route is drawn as three polylines of three points each, with the middle one in red
        // between two blue ones.
        assertEquals(List.of(Color.BLUE, Color.RED, Color.BLUE), colores);
        assertEquals(View.GONE, maps.findViewById(R.id.layoutDatosUnidad).getVisibility());
    }

    @Test
    public void historialSinDatosAvisaYVuelveAlVivo() throws Exception {
        Maps maps = enVivo();
        shadowOf(maps).clickMenuItem(R.id.mnuHistorial);
        Historial historial = Sesion.siguiente(maps, Historial.class);
        historial.findViewById(R.id.cmdSeleccionarFecha).performClick();
        androidx.appcompat.app.AlertDialog dialogo = dialogo();
        ((DatePicker) dialogo.findViewById(R.id.dpFecha)).updateDate(2020, 0, 15);
        dialogo.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Sesion.esperar(() -> true);
        assertEquals("01/15/2020", ((TextView) historial.findViewById(R.id.cmdSeleccionarFecha)).getText().toString());
        shadowOf(historial).clickMenuItem(R.id.mnuAceptar);
        // The request built for this date is the RHD command; only its prefix is checked.
        assertTrue(GlobalClass.ComandoEjecutar.startsWith("RHD  1001      demo   demo12301/15/202000"));
        Sesion.regresar(historial, maps);

        // With no data for that date Maps shows a toast and returns to live monitoring.
        Sesion.esperar(() -> "No se encontro informacion para la fecha especificada".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(GlobalClass.EnVivo);
        assertEquals("Monitoreo en Vivo", maps.getSupportActionBar().getTitle());
    }

    static androidx.appcompat.app.AlertDialog dialogo() {
        // The cast needs an appcompat dialog, which is not an android.app.AlertDialog, so
        // ShadowDialog's latest dialog is read instead of ShadowAlertDialog's.
        return (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
    }

    void confirmar() {
        androidx.appcompat.app.AlertDialog dialogo = dialogo();
        // Every command that asks for confirmation shows this text before sending.
        assertEquals("Desea enviar el comando?", ((TextView) dialogo.findViewById(android.R.id.message)).getText().toString());
        dialogo.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    void password(String password) {
        androidx.appcompat.app.AlertDialog dialogo = dialogo();
        ((EditText) dialogo.findViewById(R.id.txtPasswordComandos)).setText(password);
        dialogo.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    void esperarToast(String texto) throws InterruptedException {
        Sesion.esperar(() -> texto.equals(ShadowToast.getTextOfLatestToast()));
        // Resetting stops the next wait from matching the same toast again, which matters when two
        // commands answer with the same text.
        ShadowToast.reset();
    }

    @Test
    public void comandosRemotosLleganAlServidorYCambianLaUnidad() throws Exception {
        Maps maps = enVivo();
        shadowOf(maps).clickMenuItem(R.id.mnuComandosRemotos);
        ComandosRemotos comandos = Sesion.siguiente(maps, ComandosRemotos.class);

        Sesion.tocar(comandos, "Apagar unidad");
        // A wrong command password is refused; the right one sends ION for unit 1001.
        password("9999");
        esperarToast("Password de comandos incorrecto");
        Sesion.tocar(comandos, "Apagar unidad");
        password("1234");
        esperarToast("Comando enviado a la unidad 1001");
        assertTrue(ServidorMT.comandos.contains("ION  1001      demo   demo123      4567"));

        Sesion.tocar(comandos, "Solicitar posicion");
        confirmar();
        esperarToast("Comando enviado");
        // A later command that cannot connect shows the error, not the last answer
        GlobalClass.PUERTO_TCP = Sesion.puertoCerrado();
        Sesion.tocar(comandos, "Solicitar posicion");
        confirmar();
        Sesion.esperarErrorDeConexion();
        assertEquals("Error, favor de revisar su conexion a internet.", ShadowToast.getTextOfLatestToast());
        GlobalClass.PUERTO_TCP = 232;
        Sesion.tocar(comandos, "Activar antirrobo");
        confirmar();
        esperarToast("Comando enviado a la unidad 1001");
        // The anti-theft command goes out as MDG with the unit, the device message and the
        // credentials.
        assertTrue(ServidorMT.comandos.contains("MDG|1001|>SSSU071<|demo|demo123|"));

        // Empty odometer and hour-meter fields are refused locally, before any confirmation.
        Sesion.tocar(comandos, "Actualizar odometro");
        assertEquals("Proporcione un valor valido para el Odometro", ShadowToast.getTextOfLatestToast());
        Sesion.tocar(comandos, "Actualizar horometro");
        assertEquals("Proporcione un valor valido para el Horometro", ShadowToast.getTextOfLatestToast());
        Sesion.escribir(comandos, R.id.txtOdometro, "13000");
        Sesion.tocar(comandos, "Actualizar odometro");
        confirmar();
        esperarToast("Odometro actualizado");

        // Back in Maps, the next CRD shows the new state
        comandos.onBackPressed();
        Sesion.regresar(comandos, maps);
        // Resuming the first open activity forces a refresh whose CRD shows the locked shield, the
        // engine icon without "_off" and odometer 13000.
        Sesion.abiertas.get(0).pause().resume();
        Sesion.esperar(() -> imagen(maps.findViewById(R.id.picAntiRobo)).equals("shield_lock")
                && imagen(maps.findViewById(R.id.picInmovilizador)).equals("engine_off_outline")
                && mapa(maps).getMarkers().get(0).getSnippet().contains("Odometro: 13000 kms"));
    }

    @Test
    public void reportesAbreElNavegadorConLaSesion() throws Exception {
        Maps maps = enVivo();
        shadowOf(maps).clickMenuItem(R.id.mnuReportes);
        Intent navegador = shadowOf(maps).getNextStartedActivity();
        // Started activities without a component or without ACTION_VIEW are skipped until the
        // browser intent is found.
        while (navegador.getComponent() != null || !Intent.ACTION_VIEW.equals(navegador.getAction())) {
            navegador = shadowOf(maps).getNextStartedActivity();
        }
        // The reports URL carries the session's user, fleet type, identifier setting and language.
        assertEquals("http://127.0.0.1:5400/lavreports/indexreports.asp?user=demo&type=0F50200&unitid=NumeroEconomico&lang=Spanish"
                + "&p=ghpr456&logo=na&server=ghpr456&db=1", navegador.getDataString());
    }

    @Test
    public void atrasUnaVezAvisaAntesDeSalir() throws Exception {
        Maps maps = enVivo();
        // A single back press only warns with a toast, and Maps stays open.
        maps.onBackPressed();
        assertEquals("Presione de nuevo el boton para cerrar la aplicacion.", ShadowToast.getTextOfLatestToast());
        assertFalse(maps.isFinishing());
        assertTrue(menu(maps).findItem(R.id.mnuSalir).isVisible());
    }
}
