/*
 * Checks the Bluetooth command screen and the temperature-unit setting under Robolectric, with
 * Bluetooth faked by its shadows. desdeMaps opens Maps, waits until the unit list is stored and
 * opens the command screen from the menu. encendido grants BLUETOOTH_CONNECT, switches the adapter
 * on and bonds one device with the given name. The tests then drive the screen and read the fake
 * socket's streams or the latest toast.
 */
package com.branenia.mastertrack;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.util.Collections;

/** Bluetooth commands (SyrusBT) and the temperature unit (Configuracion2), from Maps' menu. */
@RunWith(RobolectricTestRunner.class)
public class ComandosBluetoothTest extends Sesion {

    SyrusBT desdeMaps() throws Exception {
        Maps maps = Sesion.abrir(Maps.class);
        // SyrusBT reads GlobalClass.unidadesJSON in onCreate, so the menu is used only after Maps
        // has filled it.
        Sesion.esperar(() -> !GlobalClass.unidadesJSON.equals(""));
        shadowOf(maps).clickMenuItem(R.id.mnuSyrusBT);
        return Sesion.siguiente(maps, SyrusBT.class);
    }

    BluetoothAdapter encendido(String nombreEquipo) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adaptador = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adaptador).setEnabled(true);
        // The address plays no part; the screen matches the unit's IMEI inside the device name.
        BluetoothDevice equipo = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(equipo).setName(nombreEquipo);
        shadowOf(adaptador).setBondedDevices(Collections.singleton(equipo));
        return adaptador;
    }

    @Test
    public void enviaElAntirroboAlEquipoVinculadoDeLaUnidad() throws Exception {
        SyrusBT syrus = desdeMaps();
        ListView lista = syrus.findViewById(R.id.lstUnidades);
        assertEquals(5, lista.getAdapter().getCount());
        assertEquals("ECO-01", lista.getAdapter().getItem(0));

        encendido("SYRUS 356938035643809");
        shadowOf(lista).performItemClick(0);
        assertEquals("Unidad: ECO-01", syrus.getSupportActionBar().getSubtitle());
        Sesion.tocar(syrus, "Activar antirrobo");

        // objSocket is assigned on the task's background thread, so the test waits for it before
        // reading.
        Sesion.esperar(() -> syrus.objSocket != null);
        InputStream enviado = shadowOf(syrus.objSocket).getOutputStreamSink();
        byte[] comando = new byte[9];
        // read may return fewer bytes than asked for, so it loops until all nine bytes of the
        // command are in.
        for (int leidos = 0; leidos < 9; ) {
            leidos += enviado.read(comando, leidos, 9 - leidos);
        }
        assertEquals(">SSSU071<", new String(comando));
        // The reply ends in '<', which stops the screen's read loop and lets the toast appear.
        shadowOf(syrus.objSocket).getInputStreamFeeder().write(">RSSSU071<".getBytes());
        Sesion.esperar(() -> "Respuesta de la unidad: >RSSSU071<".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void avisaSinUnidadesSinBluetoothOSinEquipoVinculado() throws Exception {
        // Opened directly, before Maps has stored anything, the screen has no unit list, so the
        // list is empty and the toast warns.
        SyrusBT vacio = Sesion.abrir(SyrusBT.class);
        assertEquals("No hay unidades guardadas, inicie sesion en linea para obtenerlas", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((ListView) vacio.findViewById(R.id.lstUnidades)).getAdapter().getCount());

        // Offline there is no session: the list comes from what Maps saved
        desdeMaps();
        // Emptying the in-memory copy forces the screen to read the list Maps saved in
        // preferences.
        GlobalClass.unidadesJSON = "";
        SyrusBT syrus = Sesion.abrir(SyrusBT.class);
        ListView lista = syrus.findViewById(R.id.lstUnidades);
        assertEquals(5, lista.getAdapter().getCount());
        // Row 2 is ECO-03, whose IMEI is not in the bonded device's name; the last toast checks
        // this.
        shadowOf(lista).performItemClick(2);

        BluetoothAdapter adaptador = encendido("SYRUS 356938035643809");
        // The adapter is switched off after encendido, so the Bluetooth check fails before the
        // device lookup.
        shadowOf(adaptador).setEnabled(false);
        Sesion.tocar(syrus, "Desactivar antirrobo");
        assertEquals("Bluetooth no disponible, enciendalo e intente de nuevo", ShadowToast.getTextOfLatestToast());

        shadowOf(adaptador).setEnabled(true);
        Sesion.tocar(syrus, "Desactivar antirrobo");
        assertEquals("No hay un equipo Bluetooth vinculado para la unidad ECO-03", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unidadDeTemperaturaSeGuardaYMapsLaMuestra() throws Exception {
        Maps maps = Sesion.abrir(Maps.class);
        TextView temperatura = maps.findViewById(R.id.lblValorAnalogo2);
        Sesion.esperar(() -> temperatura.getText().toString().equals("4.5 °C"));

        shadowOf(maps).clickMenuItem(R.id.mnuConfiguracion);
        Configuracion2 configuracion = Sesion.siguiente(maps, Configuracion2.class);
        ((RadioButton) configuracion.findViewById(R.id.optFahrenheit)).setChecked(true);
        shadowOf(configuracion).clickMenuItem(R.id.mnuAceptar);
        Sesion.regresar(configuracion, maps);

        assertEquals("fahrenheit", RuntimeEnvironment.getApplication().getSharedPreferences("mastertrack_gps_set", 0)
                .getString("mastertrack_unidad_temperatura", ""));
        // 4.5 °C is 40.1 °F, which Maps shows as 40 °F after returning from the settings screen.
        assertEquals("40 °F", temperatura.getText().toString());
    }
}
