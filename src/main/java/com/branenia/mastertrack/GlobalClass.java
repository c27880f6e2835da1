/*
 * Holds the app's process-wide state as public static fields that screens read and write directly:
 * connection settings, login credentials, feature flags, the selected unit and its readings,
 * pending command text, and lists of messages, tickets, trips and units. ActualizarToken writes a
 * message into strComandoUDP and starts ejecutarcomandoUDP, which later reads that field together
 * with IP and PUERTO_UDP on a background thread and sends one datagram. GetServer and GetSCS map a
 * server address plus a numeric code to a short label. GetSCS also sets EsServidorMT, so that flag
 * only reflects the most recent GetSCS call.
 */
package com.branenia.mastertrack;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;

public final  class GlobalClass {

    public static String IP = "";
    public static Integer PUERTO_TCP = 0;
    public static Integer PUERTO_UDP = 0;
    public static String UserID = "";
    public static String Password = "";
    public static String TipoUsuario = "";
    public static String PasswordComandosRemotosEncriptado = "";
    public static String PasswordComandos = "COMMAND_PASSWORD_PLACEHOLDER";
    public static String NoDB = "";
    /**
     * Historial compares this with "UnitID"; any other value makes it show NoEconomicoSeleccionado
     * instead of the unit number.
     */
    public static String IDUtilizado = "NoEconomico"; //UnitID ó NoEconomico

    public static Boolean ExpiroLicencia = false;
    public static Boolean ComandosRemotos = false;
    public static Boolean Viajes = false;
    public static Boolean Reportes = false;
    public static Boolean Historial = false;
    public static Boolean BloqueAlertas = false;
    public static Boolean VistaCementera = false;
    public static Boolean Tickets = false;
    public static Boolean CargarUnidades = true;


    /**
     * Stays -1 until a unit is chosen; Historial writes it into its history command, right-aligned
     * to six characters.
     */
    public static Integer UnidadSeleccionada = -1;
    public static String NoEconomicoSeleccionado = "";
    public static String LatitudSeleccionada = "";
    public static String LongitudSeleccionada = "";

    public static String ConfiguracionAnaloga1 = "";
    public static String ValorAnaloga1 = "";
    public static String ConfiguracionAnaloga2 = "";
    public static String ValorAnaloga2 = "";
    public static String ConfiguracionAnaloga3 = "";
    public static String ValorAnaloga3 = "";

    public static String EstadoCiclo = "";
    public static String EstatusCommand = "";
    public static String UnidadTemperatura = "";
    public static String AntiRobo = "";
    public static String Inmovilizador = "";
    public static String ViajeSeleccionado = "";

    public static Boolean CentrarUnidadSeleccionada = true;
    public static Boolean AislarUnidadSeleccionada = false;

    public static String ResultadoVentana = "";

    /**
     * Command text built by a screen such as Historial, which sets ResultadoVentana to name itself
     * alongside it.
     */
    public static String ComandoEjecutar = "";

    public static Boolean EnVivo = false ;
    public static String DatosActivity = "";

    public static Boolean EsChofer = false;
    public static String UnitIDChofer = "";

    public static Integer CantidadAlertasChofer = 0;
    public static Integer CantidadChatChofer = 0;

    public static Chofer objChofer ;

    public static String VersionApp = "";

    public static ArrayList<Mensaje> objMensajes;
    public static ArrayList<Mensaje> objMensajesAlertas;

    public static ArrayList<Ticket> Array_Tickets;

    public static ArrayList<Viaje> Array_Viajes;

    public static ArrayList<Unidad> Array_Unidades;

    public static String FCM_Token = "";

    //region "PROPIEDADES UDP"
    static String strComandoUDP = "";
    //endregion

    public static void ActualizarToken(String Token){

        // The message is pipe-delimited as AFCMT|user|password|token|, with a separator after the
        // token as well.
        strComandoUDP = "AFCMT|";
        strComandoUDP += UserID + "|";
        strComandoUDP += Password + "|";
        strComandoUDP += Token + "|";
        // Only the prefix and UserID are logged; the password and token stay out of the log line.
        Log.e("Ramiro ActualizarToken", "AFCMT|" + UserID + "|");

        try {
            // The task reads strComandoUDP when its background work runs rather than taking it as
            // an argument, so the static field is the only hand-off; exceptions from starting the
            // task are swallowed.
            new ejecutarcomandoUDP().execute();
        }catch (Exception ex ){}
    }

        public static String NoRemolque1 = "";
        public static String NoRemolque2 = "";

    public static String unidadesJSON = "";

    public static Boolean EsServidorMT = false;

    public static String GetServer( String IP , int Codigo){


        String Servidor = "";
        if ( IP.equals("203.0.113.56")) { Servidor = "21_";}
        if ( IP.equals("203.0.113.55")) { Servidor = "12_";}
        if ( IP.equals("203.0.113.51")) { Servidor = "13_";}
        if ( IP.equals("203.0.113.53")) { Servidor = "14_";}
        if ( IP.equals("203.0.113.50")) { Servidor = "15_";}
        if ( IP.equals("203.0.113.52")) { Servidor = "16_";}
        if ( IP.equals("203.0.113.54")) { Servidor = "17_";}

        if ( Servidor.equals("") ) { Servidor = "external"; }else {

            if (Codigo == 232) {Servidor += "1"; }
            if (Codigo == 231) {Servidor += "2"; }
            if (Codigo == 230) {Servidor += "3"; }
            if (Codigo == 229) {Servidor += "4"; }

        }


        return Servidor ;
    }

    public static String GetSCS( String IP , int Codigo){

        EsServidorMT = true;

        String Servidor = "";
        if ( IP.equals("203.0.113.57")) { Servidor = "18";}
        if ( IP.equals("203.0.113.56")) { Servidor = "21";}
        if ( IP.equals("203.0.113.55")) { Servidor = "12";}
        if ( IP.equals("203.0.113.51")) { Servidor = "13";}
        if ( IP.equals("203.0.113.53")) { Servidor = "14";}
        if ( IP.equals("203.0.113.50")) { Servidor = "15";}
        if ( IP.equals("203.0.113.52")) { Servidor = "16";}
        if ( IP.equals("203.0.113.54")) { Servidor = "17";}

        if ( Servidor.equals("") ) {  EsServidorMT = false; }

            if (Codigo == 232) {Servidor += "1"; }
            if (Codigo == 231) {Servidor += "2"; }
            if (Codigo == 230) {Servidor += "3"; }
            if (Codigo == 229) {Servidor += "4"; }

        return Servidor ;
    }


    /**
     * Opens a fresh DatagramSocket on each run, sends strComandoUDP once to IP on PUERTO_UDP, then
     * closes the socket; no reply is read and nothing is returned.
     */
    static public class ejecutarcomandoUDP extends AsyncTask<Void, Void, Void> {


        @Override
        protected Void doInBackground(Void... voids) {

            // A NullPointerException anywhere in the body, for example from a null strComandoUDP,
            // is caught and ends the task without any report.
            try {
                //region "VARIABLES"
                DatagramSocket objDataGramSocket;
                InetAddress ipaddress = null;
                byte[] buffer = null;
                //endregion

                try {objDataGramSocket = new DatagramSocket();} catch (SocketException e) { return null;}

                // An unresolved host leaves ipaddress null, and the code still goes on to build
                // the packet.
                try {ipaddress = InetAddress.getByName(IP);} catch ( UnknownHostException e) { }

                // getBytes() encodes with the platform default charset.
                buffer = strComandoUDP.getBytes();

                DatagramPacket packet = new DatagramPacket(buffer,buffer.length,ipaddress,PUERTO_UDP);
                try { objDataGramSocket.send(packet);} catch (IOException e) {}
                objDataGramSocket.close();

            } catch (NullPointerException ex){}
            return null;
        }
    }

}
