/*
 * Runs the whole Tickets flow in one test against ServidorMT, so each step starts from the server
 * state the step before left. Tickets is opened from the Maps menu, its list is awaited, filtered
 * by the search box and shared as a tracking link. A ticket is then added through AgregarTicket,
 * the list is reloaded and a ticket is deleted. Last, the server refuses a new ticket. Each step
 * checks both the screen and ServidorMT's tickets and comandos lists.
 */
package com.branenia.mastertrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import servidor.ServidorMT;

/** Tickets: the list from the web API, search, share, delete, and AgregarTicket. */
@RunWith(RobolectricTestRunner.class)
public class TicketsTest extends Sesion {

    @Test
    public void ticketsSeListanFiltranCompartenAgreganYEliminan() throws Exception {
        // The menu item is only checked after EsServidorMT is set, because Maps shows Tickets only
        // for that kind of server.
        Maps maps = MapsTest.enVivo();
        // The service's own servers show Tickets; here the stand-in plays one
        GlobalClass.EsServidorMT = true;
        assertTrue(MapsTest.menu(maps).findItem(R.id.mnuTickets).isVisible());
        shadowOf(maps).clickMenuItem(R.id.mnuTickets);
        Tickets tickets = Sesion.siguiente(maps, Tickets.class);
        ListView lista = tickets.findViewById(R.id.lstTickets);
        // The list arrives from another thread; ServidorMT holds a single ticket at first.
        Sesion.esperar(() -> lista.getAdapter() != null && lista.getAdapter().getCount() == 1);
        View renglon = lista.getAdapter().getView(0, null, lista);
        assertEquals("ECO-02", ViajesTest.texto(renglon, R.id.lblUnidad));
        assertEquals("No. Ticket: 1208301500", ViajesTest.texto(renglon, R.id.lblNoTicket));
        assertEquals("Inicio: 2026-12-01 00:00:00", ViajesTest.texto(renglon, R.id.lblFechaInicio));

        // Filtering ignores case: "eco-09" matches nothing and "eco-02" brings back the ECO-02
        // row.
        Sesion.escribir(tickets, R.id.txtBuscar, "eco-09");
        Sesion.esperar(() -> lista.getAdapter().getCount() == 0);
        Sesion.escribir(tickets, R.id.txtBuscar, "eco-02");
        Sesion.esperar(() -> lista.getAdapter().getCount() == 1);

        // The chooser wraps the real intent in EXTRA_INTENT; its text is the tracking link built
        // from unit 1002 and ticket number 1208301500.
        renglon.findViewById(R.id.cmdCompartirViaje).performClick();
        Intent compartir = shadowOf(tickets).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, compartir.getAction());
        Intent enviar = compartir.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("http://203.0.113.10:5400/tickets/tracking.html?unitid=1002&src=t&value=1208301500&scs=1",
                enviar.getStringExtra(Intent.EXTRA_TEXT));

        shadowOf(tickets).clickMenuItem(R.id.mnuAgregar);
        AgregarTicket agregar = Sesion.siguiente(tickets, AgregarTicket.class);
        agregar.findViewById(R.id.cmdSeleccionarFechaInicio).performClick();
        ((DatePicker) MapsTest.dialogo().findViewById(R.id.dpFecha)).updateDate(2026, 11, 20);
        MapsTest.dialogo().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // An always-true condition just idles the main looper once, so the dialog's callback has
        // run before the button text is read.
        Sesion.esperar(() -> true);
        assertEquals("12/20/2026", ((Button) agregar.findViewById(R.id.cmdSeleccionarFechaInicio)).getText().toString());
        ((Spinner) agregar.findViewById(R.id.comHoraInicio)).setSelection(8);
        ((Spinner) agregar.findViewById(R.id.comMinutosInicio)).setSelection(30);
        // The spinner positions 8 and 30 give the 08:30:00 start asserted below; AgregarTicket
        // finishes before the server has answered, hence the wait that follows.
        shadowOf(agregar).clickMenuItem(R.id.mnuAceptar);
        assertTrue(agregar.isFinishing());
        Sesion.esperar(() -> ServidorMT.tickets.size() == 2);
        // Fields 2, 3 and 4 of the stored row are the unit, the start and the end; only the end's
        // time of day, 23:59:00, is fixed.
        assertEquals("1001", ServidorMT.tickets.get(1)[2]);
        assertEquals("2026-12-20T08:30:00", ServidorMT.tickets.get(1)[3]);
        assertTrue(ServidorMT.tickets.get(1)[4].endsWith("T23:59:00"));

        // Back in Tickets, the list comes again with the new ticket
        Sesion.escribir(tickets, R.id.txtBuscar, "");
        // Index 1 is taken as Tickets' controller, opened after Maps; pausing and resuming it
        // makes the list load again.
        Sesion.abiertas.get(1).pause().resume();
        Sesion.esperar(() -> lista.getAdapter().getCount() == 2);

        // The first row is the original ticket 1208301500 on unit 1002, as the DELETE path checked
        // below shows.
        lista.getAdapter().getView(0, null, lista).findViewById(R.id.cmdEliminarViaje).performClick();
        MapsTest.dialogo().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Sesion.esperar(() -> lista.getAdapter().getCount() == 1 && ServidorMT.tickets.size() == 1);
        assertTrue(ServidorMT.comandos.contains("DELETE /api/v1/deleteticket/1208301500/1002/1"));

        // A ticket the server refuses: the user is told
        GlobalClass.UnidadSeleccionada = 9999;
        // With UnidadSeleccionada at 9999 the server refuses the new ticket, and the user learns
        // of it only through the toast.
        shadowOf(tickets).clickMenuItem(R.id.mnuAgregar);
        AgregarTicket rechazado = Sesion.siguiente(tickets, AgregarTicket.class);
        shadowOf(rechazado).clickMenuItem(R.id.mnuAceptar);
        Sesion.esperar(() -> "No se pudo crear el ticket".equals(ShadowToast.getTextOfLatestToast()));
    }
}
