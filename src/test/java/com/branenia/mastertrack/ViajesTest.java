/*
 * Opens the day's trips from the Maps menu against ServidorMT and checks each row's unit, status
 * colour, distance, arrival estimate and progress. It then picks a trip, hands the result back to
 * Maps and waits for the next refresh to fill the trip panel. The second test rewrites
 * ServidorMT's first trip before anything loads and makes answers end without '@'. The third
 * empties the trips, then reloads them from the menu. texto is also used by TicketsTest to read a
 * row's label.
 */
package com.branenia.mastertrack;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

import servidor.ServidorMT;

/** Today's trips (Viajes) and the selected trip's panel on Maps. */
@RunWith(RobolectricTestRunner.class)
public class ViajesTest extends Sesion {

    /**
     * Throws ClassCastException if the id is not a TextView, and NullPointerException if the row
     * has no view with that id.
     */
    static String texto(View renglon, int id) {
        return ((TextView) renglon.findViewById(id)).getText().toString();
    }

    @Test
    public void viajesDelDiaSeListanYElElegidoSeSigueEnMaps() throws Exception {
        Maps maps = MapsTest.enVivo();
        shadowOf(maps).clickMenuItem(R.id.mnuViajes);
        Viajes viajes = Sesion.siguiente(maps, Viajes.class);
        ListView lista = viajes.findViewById(R.id.lstViajes);
        Sesion.esperar(() -> lista.getAdapter() != null && lista.getAdapter().getCount() == 2);
        // The action bar title counts the rows loaded.
        assertEquals("2 Viajes", viajes.getSupportActionBar().getTitle());

        View enCurso = lista.getAdapter().getView(0, null, lista);
        assertEquals("ECO-01", texto(enCurso, R.id.txtUnidad));
        assertEquals("En Curso", texto(enCurso, R.id.txtEstatus));
        // A trip in progress has its status drawn in green, #008000.
        assertEquals(Color.parseColor("#008000"), ((TextView) enCurso.findViewById(R.id.txtEstatus)).getCurrentTextColor());
        assertEquals("18.0 de 35 Kms", texto(enCurso, R.id.txtDistancia));
        assertEquals("Tiempo Estimado de Arribo: 0 hrs 45 min", texto(enCurso, R.id.txtTiempoRestante));
        // The bar does not follow the distances: 18 of 35 km would be 51 %, yet the bar holds 50.
        assertEquals(50, ((ProgressBar) enCurso.findViewById(R.id.progressBarViaje)).getProgress());
        View activo = lista.getAdapter().getView(1, null, lista);
        assertEquals("Activo", texto(activo, R.id.txtEstatus));
        assertEquals("0%", texto(activo, R.id.lblViajePorcentajeAvance));

        // Clicking a row stores its trip id and finishes Viajes; regresar asserts that finish
        // before handing the result to Maps.
        lista.performItemClick(enCurso, 0, 0);
        assertEquals("T-100", GlobalClass.ViajeSeleccionado);
        Sesion.regresar(viajes, maps);
        assertEquals(View.VISIBLE, maps.findViewById(R.id.layoutDatosViaje).getVisibility());

        // The next refresh asks for that trip and fills the panel
        Sesion.abiertas.get(0).pause().resume();
        // The refresh answer comes from another thread, so the panel is polled until the origin
        // appears.
        Sesion.esperar(() -> MapsTest.texto(maps, R.id.lblViajeOrigen).equals("Planta Vallejo"));
        assertEquals("Cliente Polanco", MapsTest.texto(maps, R.id.lblViajeDestino));
        assertEquals("50%", MapsTest.texto(maps, R.id.lblViajePorcentajeAvance));
        assertEquals("Tiempo Estimado de Arribo: 0 hrs 45 min", MapsTest.texto(maps, R.id.lblViajeETA));
        // The refresh sends an RTD command with user, password, the date 01/01/1900 and the chosen
        // trip id, as ServidorMT logged it.
        assertEquals(true, ServidorMT.comandos.contains("RTD|demo|demo123|01/01/1900|T-100|"));
    }

    @Test
    public void viajeDeVariosDiasConAvanceDecimalYRespuestasSinArroba() throws Exception {
        // The server closes each answer without '@'; the trip left three days ago and is at 50.5 %
        ServidorMT.sinArroba = true;
        // The trip is an array inside ServidorMT, so editing it here changes what Viajes and Maps
        // load: fields 13 and 14 become the departure date and time, and field 10 the progress.
        String[] viaje = ServidorMT.viajes.get(0);
        // Now minus 3 × 86,400,000 ms is formatted as MM/dd/yyyy HH:mm:ss and split at the space
        // into date and time.
        String[] salida = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss").format(new Date(System.currentTimeMillis() - 3 * 86400000L)).split(" ");
        viaje[13] = salida[0];
        viaje[14] = salida[1];
        viaje[10] = "50.5";
        Maps maps = MapsTest.enVivo();
        shadowOf(maps).clickMenuItem(R.id.mnuViajes);
        Viajes viajes = Sesion.siguiente(maps, Viajes.class);
        ListView lista = viajes.findViewById(R.id.lstViajes);
        Sesion.esperar(() -> lista.getAdapter() != null && lista.getAdapter().getCount() == 2);

        View enCurso = lista.getAdapter().getView(0, null, lista);
        // Departure is exactly three days back, so elapsed time reads 3 dias, 0 Hrs, 0 min; the
        // part after the slash is the planned 1 hrs 30 min.
        assertEquals("Tiempo: 3 dias, 0 Hrs, 0 min / 1 hrs 30 min", texto(enCurso, R.id.txtTiempo));
        // The bar holds a whole number, so 50.5 shows there as 50 while the label keeps 50.5%.
        assertEquals(50, ((ProgressBar) enCurso.findViewById(R.id.progressBarViaje)).getProgress());
        assertEquals("50.5%", texto(enCurso, R.id.lblViajePorcentajeAvance));
        assertEquals("Tiempo Estimado de Arribo: 0 hrs 45 min", texto(enCurso, R.id.txtTiempoRestante));

        lista.performItemClick(enCurso, 0, 0);
        Sesion.regresar(viajes, maps);
        Sesion.abiertas.get(0).pause().resume();
        Sesion.esperar(() -> MapsTest.texto(maps, R.id.lblViajeOrigen).equals("Planta Vallejo"));
        assertEquals("Tiempo: 3 dias, 0 Hrs, 0 min / 1 hrs 30 min", MapsTest.texto(maps, R.id.lblViajeTiempo));
        assertEquals("50.5%", MapsTest.texto(maps, R.id.lblViajePorcentajeAvance));
    }

    @Test
    public void sinViajesAvisa() throws Exception {
        // With no trips the activity warns with a toast and leaves an empty adapter, not a null
        // one.
        ServidorMT.viajes.clear();
        Viajes viajes = Sesion.abrir(Viajes.class);
        Sesion.esperar(() -> "No se encontraron viajes".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, ((ListView) viajes.findViewById(R.id.lstViajes)).getAdapter().getCount());

        // servidor() reloads the data file and brings the two trips back; the toast record is
        // cleared before the reload.
        Sesion.servidor();
        ShadowToast.reset();
        // The reload item fetches the trips again without reopening the activity.
        shadowOf(viajes).clickMenuItem(R.id.mnuCargarViajes);
        Sesion.esperar(() -> ((ListView) viajes.findViewById(R.id.lstViajes)).getAdapter().getCount() == 2);
    }
}
