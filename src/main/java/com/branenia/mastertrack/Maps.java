/*
 * Runs the main map screen of a vehicle tracking client. It polls a TCP server for unit positions,
 * draws them as Google map markers, and shows the selected unit's sensors, address, trip progress
 * and driver messages. In live mode a 60-second Timer posts to a main-thread Handler that builds a
 * CRD command; ejecutarcomandoTCP sends it, reads the reply up to '@', and its onPostExecute
 * dispatches on the reply prefix to GraficarUnidades (CRD), the trip panel (RTD) or the history
 * route drawing (RHD). Selection, permissions, live/history mode and the unit list live in static
 * GlobalClass fields that other screens change and onActivityResult reads back. Addresses and
 * pending messages come over HTTP through one Volley queue, with the platform Geocoder as the
 * address fallback.
 */
package com.branenia.mastertrack;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Map readiness arrives through onMapReady, which this class implements; until that callback runs,
 * mMap is null and no drawing, camera or map-type call can work.
 */
public class Maps extends AppCompatActivity implements OnMapReadyCallback {
	/**
	 * Assigned only in onMapReady. GraficarUnidades, the history drawing, every camera move and
	 * the map type dialog dereference it, so they all rely on the asynchronous map load having
	 * finished.
	 */
	private GoogleMap mMap;
	/**
	 * Holds the marker most recently added by GraficarUnidades; it is used right after creation to
	 * open the info window of the selected unit while centering is on.
	 */
	private Marker unidadLocationMarker;
	
	/**
	 * Targets for the menu items and buttons. Their classes are attached in onCreate with
	 * setClass, and most are started with request code 0 so that onActivityResult runs when they
	 * return.
	 */
	Intent frmUnidades = new Intent();
    Intent frmHistorial = new Intent();
    Intent frmDetallesUnidad = new Intent();
    Intent frmComandoRemotos = new Intent();
    Intent frmConfiguracion2 = new Intent();
    Intent frmChatChofer = new Intent();
    Intent frmAlertasChofer = new Intent();
    Intent frmViajes = new Intent();
    Intent frmConfiguracionViaje = new Intent();
    Intent frmSyrusBT = new Intent();
	Intent frmTickets = new Intent();

    /**
     * Last reply text from ejecutarcomandoTCP, without the closing '@'. It is written on the
     * background thread and read in onPostExecute, and every task instance shares this one field.
     */
    String strDatosRecividos = "";

    /**
     * Drives the 60-second CRD poll. IniciarVivo and onResume create it; onPause and DetenerVivo
     * cancel it and set it to null, so a non-null value means a poll is scheduled.
     */
    Timer myTimerTCP;
    /**
     * Drives the 15-second pending-message poll, with the same create, cancel and null handling as
     * myTimerTCP.
     */
    Timer myTimerMensajes;

    /**
     * Counts back presses. The first press only shows a toast; this class never sets it back to
     * zero, so every later press closes the app.
     */
    int backButtonCount = 0;

    /**
     * Order must follow GoogleMap's MAP_TYPE_NORMAL to MAP_TYPE_HYBRID constants (1 to 4), because
     * showMapTypeSelectorDialog preselects index getMapType() - 1 and switches on the chosen
     * index.
     */
    private static final CharSequence[] MAP_TYPE_ITEMS = {"Normal", "Satelite", "Terreno", "Hibrido"};

    LinearLayout layoutDatosUnidad;
    LinearLayout layoutDatosViaje;

    ImageView picFotoUnidad;
    TextView lblDireccion;
    TextView lblUsuario;
    ImageView picConfiguracionAnaloga1;
    ImageView picConfiguracionAnaloga2;
    ImageView picConfiguracionAnaloga3;
    TextView lblValorAnalogo1;
    TextView lblValorAnalogo2;
    TextView lblValorAnalogo3;
    TextView lblEstatusCommand;

    ImageView picChatChofer;
    TextView lblChatChofer;

    ImageView picAlertasChofer;
    TextView lblAlertasChofer;
    TextView lblMensajesAlertas;

    TextView lblViajeOrigen;
    TextView lblViajeFechaOrigen;
    TextView lblViajeDestino;
    TextView lblViajeFechaDestino;
    TextView lblViajeETA;
    TextView lblViajeTiempo;
    ProgressBar progressBarViaje;
    TextView txtPorcentajeAvance;

    ImageView picAntiRobo;
    ImageView picInmovilizador;
	
	ImageButton cmdVivo;
    ImageButton cmdCentrarUnidad;
    ImageButton cmdAislarUnidad;
	
	ProgressBar objProgreso;
	ActionBar objActionBar;
    ColorDrawable objColorDrawable;
	LatLng objLatLng;
    /**
     * Built from each usable RTD record; with several records each one overwrites the trip panel,
     * so the last usable record is what stays on screen.
     */
    Viaje objViajeSeleccionado;
	MenuItem mnuComandos;
    MenuItem mnuHistorial;
    MenuItem mnuReportes;
    MenuItem mnuViajes;
    MenuItem mnuConfiguracionViaje;
    MenuItem mnuSyrusBT;
	MenuItem mnuTickets;
	
	/**
	 * Byte read from the socket, or -1 at end of stream; it is kept as an int so that -1 stays
	 * distinct from the byte value 0xFF.
	 */
	int inputChar;
	/**
	 * Collects the reply one char at a time during the read loop; it is copied to
	 * strDatosRecividos only when the loop ends normally.
	 */
	StringBuilder strDatosRecividos2;

    /**
     * Source of leading zeros: substring(0, n) yields n zeros. CargarPermisos uses it to pad
     * binary digits to four places and the trip timer to pad date parts to two, e.g. month 3 takes
     * Ceros.substring(0, 2 - 1) = "0" to form "03".
     */
    String Ceros = "0000000000";
    /**
     * Fifty spaces used to right-align the user ID and the password into 10-character slots of the
     * CRD command.
     */
    String Espacios = "                                                  ";

    String strComando;
    /**
     * Records of the latest CRD or RHD reply, split on '$'. It starts as an empty array, so a
     * GraficarUnidades call before any reply only clears the map; redraws after selection or
     * isolation changes reuse it.
     */
    String[] Registros = new String[0];
	/**
	 * Fields of the record being processed, split on '|'; reused by every parsing loop in the
	 * class.
	 */
	String[] Datos;

    /**
     * Trip records and fields of the latest RTD reply, split the same way as Registros and Datos.
     */
    String[] RegistrosViaje;
    String[] DatosViaje;

    /**
     * Drawable resource id chosen for the current marker; getIdentifier returns 0 when the
     * composed name has no matching drawable.
     */
    int IconoUnidad = 0;
    String TituloMarker = "";
    String TituloMarkerHistorial = "";        
    String InformacionSnippet = "";        
    String Alarmas = "";
    int Horas = 0;
    int Minutos = 0;

    /**
     * Whether the current CRD record gets a marker; set per record from the isolation toggle.
     */
    boolean Graficar = true;
    /**
     * Rebuilt for each message parsed in RevisarMensajesPendientes and then added to one of the
     * GlobalClass message lists.
     */
    Mensaje objMensaje;
    Unidad objUnidad;

    /**
     * Points of the history segment being built during RHD drawing; it is flushed as one polyline
     * whenever the speeding flag changes and once more after the loop.
     */
    ArrayList<LatLng> PuntosHistorial;
    /**
     * Whether the open segment in PuntosHistorial is a speeding segment (drawn red) or a normal
     * one (drawn blue).
     */
    boolean ExcesoVelocidadHistorial = false;

    /**
     * Holds the last Fahrenheit value computed by ActualizarDatosUnidad for display.
     */
    double dblTemperatura = 0;
    /**
     * Last field of the CRD command: "1" for drivers, empty for every other user.
     */
    String ChoferCRD = "";
    /**
     * Set when a message poll returns at least one message; AnalizarMensajes clears it after
     * vibrating and playing the sound, so each batch alerts once.
     */
    Boolean AlarmaAudible = false;
    /**
     * Datagram text for ejecutarcomandoUDP, built in ReverseGeocodingTask.onPostExecute just
     * before the task starts.
     */
    String strComandoUDP = "";
    /**
     * Last address sent by UDP; the same address is not sent again.
     */
    String strUltimaDireccion = "";
    /**
     * Volley queue created in onCreate and stopped in onDestroy; every HTTP call in this class
     * goes through it.
     */
    RequestQueue queue;
    /**
     * True only after the HTTP geocoder answered with a null name; that tells ReverseGeocodingTask
     * to report the address it finds back over UDP.
     */
    Boolean InsertarGeocoding = false;

    /**
     * Order matters here. Views and cmdVivo must be looked up before CargarPermisos, because an
     * expired licence makes it call DetenerVivo, which sets cmdVivo's image. CargarPermisos must
     * also run before the ExpiroLicencia check below and before the options menu is built from the
     * permission flags.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
			
		setContentView(R.layout.activity_maps);
        queue = Volley.newRequestQueue(this);

        // Set before any command is built, since the CRD, ELS and IGC commands all embed
        // VersionApp.
        GlobalClass.VersionApp = "Android6.1";

        objActionBar = this.getSupportActionBar();
        objActionBar.setTitle("MasterTrack");
        objColorDrawable = new ColorDrawable(Color.parseColor("#004E98"));
        objActionBar.setBackgroundDrawable(objColorDrawable);

        layoutDatosUnidad = findViewById(R.id.layoutDatosUnidad);
        layoutDatosViaje = findViewById(R.id.layoutDatosViaje);
        picFotoUnidad = findViewById(R.id.picFotoUnidad);
        lblDireccion =  findViewById(R.id.lblDireccion);
        lblUsuario = findViewById(R.id.lblUsuario);
        picConfiguracionAnaloga1 = findViewById(R.id.picConfiguracionAnaloga1);
        picConfiguracionAnaloga2 = findViewById(R.id.picConfiguracionAnaloga2);
        picConfiguracionAnaloga3 = findViewById(R.id.picConfiguracionAnaloga3);
        lblValorAnalogo1 = findViewById(R.id.lblValorAnalogo1);
        lblValorAnalogo2 = findViewById(R.id.lblValorAnalogo2);
        lblValorAnalogo3 = findViewById(R.id.lblValorAnalogo3);
        lblEstatusCommand = findViewById(R.id.lblEstatusCommand);
        // Hidden until ActualizarDatosUnidad runs and finds the cement view enabled.
        lblEstatusCommand.setVisibility(View.GONE);

        picChatChofer = findViewById(R.id.picChatChofer);
        lblChatChofer = findViewById(R.id.lblChatChofer);

        picAlertasChofer = findViewById(R.id.picAlertasChofer);
        lblAlertasChofer = findViewById(R.id.lblAlertasChofer);
        lblMensajesAlertas = findViewById(R.id.lblMensajesAlertas);

        lblViajeOrigen = findViewById(R.id.lblViajeOrigen);
        lblViajeFechaOrigen = findViewById(R.id.lblViajeFechaOrigen);
        lblViajeDestino = findViewById(R.id.lblViajeDestino);
        lblViajeFechaDestino = findViewById(R.id.lblViajeFechaDestino);
        lblViajeETA = findViewById(R.id.lblViajeETA);
        lblViajeTiempo =  findViewById(R.id.lblViajeTiempo);
        progressBarViaje = findViewById(R.id.progressBarViaje);
        txtPorcentajeAvance = findViewById(R.id.lblViajePorcentajeAvance);

        picAntiRobo = findViewById(R.id.picAntiRobo);
        picInmovilizador = findViewById(R.id.picInmovilizador);

        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);

		setUpMapIfNeeded();

        objProgreso = findViewById(R.id.progressBar1);
				
		// Class targets for the Intent fields; these must be set before any menu item or button
		// starts them.
		frmUnidades.setClass(this, Unidades.class);
        frmHistorial.setClass(this, Historial.class);
        frmDetallesUnidad.setClass(this, DetallesUnidad.class);
        frmComandoRemotos.setClass(this, ComandosRemotos.class);
        frmConfiguracion2.setClass(this, Configuracion2.class);
        frmChatChofer.setClass(this, Chat.class);
        frmAlertasChofer.setClass(this, Alertas.class);
        frmViajes.setClass(this, Viajes.class);
        frmConfiguracionViaje.setClass(this, ConfiguracionViaje.class);
        frmSyrusBT.setClass(this, SyrusBT.class);
		frmTickets.setClass(this, Tickets.class);
	
		objActionBar.setTitle("Monitoreo en Vivo");
        objActionBar.setSubtitle("Unidad: ???");
		
		cmdVivo = findViewById(R.id.cmdVivo);
        cmdCentrarUnidad =  findViewById(R.id.cmdCentrarUnidad);
        cmdAislarUnidad =  findViewById(R.id.cmdAislarUnidad);

        CargarPermisos();

        // The current credentials and remote-command permission are written to the private
        // preferences file mastertrack_gps_set; commit writes synchronously before onCreate
        // continues.
        SharedPreferences settings = getSharedPreferences("mastertrack_gps_set", Context.MODE_PRIVATE);
        SharedPreferences.Editor settingsEditor = settings.edit();
        settingsEditor.putString("mastertrack_userid_offline", GlobalClass.UserID);
        settingsEditor.putString("mastertrack_password_offline", GlobalClass.Password);
        settingsEditor.putBoolean("mastertrack_comandos_offline", GlobalClass.ComandosRemotos);
        settingsEditor.commit();
                
        // The progress bar is shown only while a TCP request is in flight; onPostExecute hides it
        // again.
        objProgreso.setVisibility(View.INVISIBLE);

        // With a valid licence live polling starts at once, with the first poll at zero delay;
        // otherwise the play/pause button is disabled, so live mode cannot be started from this
        // screen.
        if (!GlobalClass.ExpiroLicencia) {
            IniciarVivo();
        }else{
            cmdVivo.setEnabled(false);
        }

        // Drivers see their own name and always get BloqueAlertas set, which makes
        // ObtenerFirebaseToken pass an empty token; other users get the chat and alert controls
        // hidden.
        if (GlobalClass.EsChofer) {
            lblUsuario.setText(GlobalClass.objChofer.getNombre());
            GlobalClass.BloqueAlertas = true;
        }else{
            lblUsuario.setText(GlobalClass.UserID);
            picChatChofer.setVisibility(View.INVISIBLE);
            lblChatChofer.setVisibility(View.INVISIBLE);
            picAlertasChofer.setVisibility(View.INVISIBLE);
            lblAlertasChofer.setVisibility(View.INVISIBLE);
            lblMensajesAlertas.setVisibility(View.INVISIBLE);
        }

        // Derives the UDP port from the TCP port: 232 gives 6999, 231 gives 6998, 230 gives 6997
        // and 229 gives 6996; any other TCP port leaves PUERTO_UDP as it was.
        if (GlobalClass.PUERTO_TCP == 232) {
            GlobalClass.PUERTO_UDP = 6999;
        }
        if (GlobalClass.PUERTO_TCP == 231) {
            GlobalClass.PUERTO_UDP = 6998;
        }
        if (GlobalClass.PUERTO_TCP == 230) {
            GlobalClass.PUERTO_UDP = 6997;
        }
        if (GlobalClass.PUERTO_TCP == 229) {
            GlobalClass.PUERTO_UDP = 6996;
        }

        // Token retrieval completes asynchronously, so the BloqueAlertas value it reads is the one
        // current when the task completes, not the one at this line.
        ObtenerFirebaseToken();

        // Caches the units' IMEI data in the background; nothing on this screen waits for it.
        GetVehiclesIMEI();

	}

    //Obtiene los IMEI de las unidades y los guarda en las preferencias
    public void GetVehiclesIMEI(){
        // Posts the credentials and the GetSCS value as a JSON body. On success the raw response
        // string is stored, unparsed, both in preferences under mastertrack_unidades_json and in
        // GlobalClass.unidadesJSON; failures are only logged, so any earlier cached value stays in
        // place.
        try{
            final String url = "http://203.0.113.57:5400/api/v1/getvehiclesimei";

            // Body fields UserID, Password and scs are serialized once into requestBody, which
            // getBody then encodes on each send.
            JSONObject params = new JSONObject();
            params.put("UserID", GlobalClass.UserID);
            params.put("Password", GlobalClass.Password);
            params.put("scs", GlobalClass.GetSCS(GlobalClass.IP, GlobalClass.PUERTO_TCP));
            final String requestBody = params.toString();

            // Request a string response from the provided URL.
            StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            SharedPreferences settings = getSharedPreferences("mastertrack_gps_set", Context.MODE_PRIVATE);
                            SharedPreferences.Editor settingsEditor = settings.edit();
                            settingsEditor.putString("mastertrack_unidades_json", response);
                            settingsEditor.commit();

                            GlobalClass.unidadesJSON = response;
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // A null networkResponse means no HTTP reply arrived at all, such as a
                            // timeout or no connection, so only the error and its cause are
                            // logged; otherwise the status code and body bytes are logged as well.
                            if (error.networkResponse == null) {
                                Log.d("MapsDev35 ErrorListener","Error: " + error
                                        + "\nCause: " + error.getCause()
                                        + "\nmessage:" + error.getMessage());
                                return;
                            }
                            Log.d("MapsDev35 ErrorListener","Error: " + error
                                    + "\nStatus Code: " + error.networkResponse.statusCode
                                    + "\nResponse Data: " + error.networkResponse.data
                                    + "\nResponse Array toString: " + Arrays.toString(error.networkResponse.data)
                                    + "\nCause: " + error.getCause()
                                    + "\nmessage:" + error.getMessage());
                        }
                    }) {

                @Override
                public byte[] getBody() throws AuthFailureError {
                    // Volley calls getBody to obtain the POST bytes; the JSON is encoded as UTF-8
                    // to match the content type declared below. If the encoding were unsupported
                    // the body would stay null.
                    byte[] body = null;
                    try {
                        body = requestBody == null ? null : requestBody.getBytes("utf-8");
                    } catch (UnsupportedEncodingException uee) {

                    }
                    return body;
                }

                // Replaces Volley's default form-encoded content type so the server reads the body
                // as JSON.
                @Override
                public String getBodyContentType() {
                    return "application/json; charset=utf-8";
                }
            };
            // Add the request to the RequestQueue.
            queue.add(stringRequest);
        }catch (JSONException e){
            String error = e.toString();
            Log.e("MapsDev 38", error);
        }
    }

    /**
     * Restores the saved map type written by GuardarConfiguracion. A missing key (default "") or
     * any unknown text maps to 0 and falls to MAP_TYPE_NORMAL. It needs mMap, which is why
     * onMapReady calls it.
     */
    private void LeerConfiguracion(){
		int TipoMapa = 0;
		SharedPreferences settings = getSharedPreferences("mastertrack_gps_set", Context.MODE_PRIVATE);

        String strTipoMapa = settings.getString("mastertrack_tipo_mapa", "");

        switch (strTipoMapa) {
		case "normal":
			TipoMapa = 1;
			break;
		case "satellite":
			TipoMapa = 2;
			break;
		case "terrain":
			TipoMapa = 3;
			break;
		case "hybrid":
			TipoMapa = 4;
			break;
		}
		
		switch (TipoMapa) {
		case 1:
			mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
			break;
		case 2:
			mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
			break;
		case 3:
			mMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
			break;
		case 4:
			mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
			break;
		default:
			mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
			break;				
		}			
	}

    /**
     * Stores one of "normal", "satellite", "terrain" or "hybrid" under the key LeerConfiguracion
     * reads, so the chosen map type survives restarts.
     */
    private void GuardarConfiguracion(String Configuracion){
		SharedPreferences settings = getSharedPreferences("mastertrack_gps_set", Context.MODE_PRIVATE);
		SharedPreferences.Editor settingsEditor = settings.edit();
		settingsEditor.putString("mastertrack_tipo_mapa", Configuracion);
		settingsEditor.commit();
	}

    /**
     * Fetches the Firebase instance ID asynchronously. A failure stores an empty FCM_Token and
     * returns; success stores the token and passes it to ActualizarToken, unless BloqueAlertas is
     * set, in which case an empty string is passed instead.
     */
    private void ObtenerFirebaseToken(){
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(Task<InstanceIdResult> task) {

                        if (!task.isSuccessful()) {
                            GlobalClass.FCM_Token = "";
                            Log.e("MapsDev", "getInstanceId failed", task.getException());
                            return;
                        }

                        // Get new Instance ID token
                        GlobalClass.FCM_Token = task.getResult().getToken();

                        // BloqueAlertas is set for drivers in onCreate and by the fourth
                        // permission digit in CargarPermisos.
                        if (!GlobalClass.BloqueAlertas) {
                            GlobalClass.ActualizarToken(GlobalClass.FCM_Token);
                        }else{
                            GlobalClass.ActualizarToken("");
                        }
                    }
                });
    }
	
	/**
	 * Called once the fragment's map has loaded; from here on mMap can be used by the rest of the
	 * class.
	 */
	@Override
	public void onMapReady(GoogleMap googleMap) {
		mMap = googleMap;
		
		//Habilitar las opciones del zoom en el mapa
		mMap.getUiSettings().setZoomControlsEnabled(true);
        mMap.getUiSettings().setMapToolbarEnabled(false);

		// setMyLocationEnabled requires location permission to have been granted beforehand;
		// without it the Maps API throws SecurityException.
		mMap.setMyLocationEnabled(true);

		//Obtener el tipo de Mapa desde la memoria
		LeerConfiguracion();
		
	}
	
	/**
	 * Restarts polling after returning from another screen, unless a history route is being shown
	 * or live mode was paused. Old timers are cancelled first so two timers never poll at once;
	 * unlike IniciarVivo, the message timer here is restarted only for drivers.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		setUpMapIfNeeded();
		
		if (!GlobalClass.ResultadoVentana.equals("historial") && GlobalClass.EnVivo) {
            if (myTimerTCP !=  null) {
                myTimerTCP.cancel();
                myTimerTCP.purge();
            }
            myTimerTCP = null;
            myTimerTCP = new Timer();
            // Zero delay: the first CRD poll runs as soon as the timer thread starts, then every
            // 60 000 ms.
            myTimerTCP.scheduleAtFixedRate(new ActualizarDatosTCP(), 0, 60000);

            // Non-drivers keep no message timer after a resume, even though IniciarVivo starts one
            // for them.
            if (GlobalClass.EsChofer) {
                if (myTimerMensajes !=  null) {
                    myTimerMensajes.cancel();
                    myTimerMensajes.purge();
                }
                myTimerMensajes = null;
                myTimerMensajes = new Timer();
                myTimerMensajes.scheduleAtFixedRate(new TimerTask() {
                                                        @Override
                                                        public void run() {
                                                            RevisarMensajesPendientes();
                                                        }
                                                    }, 0, 15000);
            }
		}			
	}
	
	/**
	 * stop halts the queue's dispatcher threads, so no further requests from this activity are
	 * processed after it is destroyed.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		queue.stop();
	}

	/**
	 * Cancels both timers so nothing polls while the screen is hidden; onResume restarts them.
	 * cancel stops future runs and purge drops the cancelled tasks from the timer's queue.
	 */
	@Override
	protected void onPause() {
		super.onPause();

        if (myTimerTCP !=  null) {
            myTimerTCP.cancel();
            myTimerTCP.purge();
        }
        myTimerTCP = null;

        if (myTimerMensajes !=  null) {
            myTimerMensajes.cancel();
            myTimerMensajes.purge();
        }
        myTimerMensajes = null;
	}
	
	/**
	 * Two-step exit: the first press only warns and counts. On a later press non-drivers send the
	 * ELS command and ejecutarcomandoTCP ends the process after the exchange; drivers exit at once
	 * without contacting the server.
	 */
	@Override
    public void onBackPressed() {
        if (backButtonCount >= 1)
        {

            if (!GlobalClass.EsChofer) {
                //Comando para cerrar la conexion con el servidor
                strComando = "ELS|";
                strComando += GlobalClass.UserID + "|";
                strComando += GlobalClass.Password + "|";
                strComando += GlobalClass.VersionApp + "|";
                strComando += GlobalClass.TipoUsuario + "|";
                strComando += "|";

                new ejecutarcomandoTCP().execute();
            }else{
                finish();
                System.exit(0);
            }
        }
        else
        {
            Toast.makeText(this, "Presione de nuevo el boton para cerrar la aplicacion.", Toast.LENGTH_SHORT).show();
            // Only reached on the first press, since any count of 1 or more takes the exit branch
            // above.
            backButtonCount ++;
        }
    }

    /**
     * Visibility follows the flags set by CargarPermisos: remote commands, history, reports and
     * trips each need their own flag; trip settings appear only for drivers; mnuSyrusBT appears
     * only for non-drivers with remote commands; tickets need both Tickets and EsServidorMT.
     */
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_principal, menu);

        mnuComandos = menu.findItem(R.id.mnuComandosRemotos);
        if (!GlobalClass.ComandosRemotos) {
            mnuComandos.setVisible(false);
        }else{
            mnuComandos.setVisible(true);
        }

        mnuHistorial = menu.findItem(R.id.mnuHistorial);
        if (!GlobalClass.Historial) {
            mnuHistorial.setVisible(false);
        }else{
            mnuHistorial.setVisible(true);
        }

        mnuReportes = menu.findItem(R.id.mnuReportes);
        if (!GlobalClass.Reportes) {
            mnuReportes.setVisible(false);
        }else{
            mnuReportes.setVisible(true);
        }

        mnuViajes = menu.findItem(R.id.mnuViajes);
        if (!GlobalClass.Viajes) {
            mnuViajes.setVisible(false);
        }else{
            mnuViajes.setVisible(true);
        }

        mnuConfiguracionViaje = menu.findItem(R.id.mnuConfiguracionViaje);
        if (!GlobalClass.EsChofer) {
            mnuConfiguracionViaje.setVisible(false);
        }else{
            mnuConfiguracionViaje.setVisible(true);

        }

        mnuSyrusBT = menu.findItem(R.id.mnuSyrusBT);
        if (GlobalClass.EsChofer) {
            mnuSyrusBT.setVisible(false);
        }else{
            if (GlobalClass.ComandosRemotos) {
                mnuSyrusBT.setVisible(true);
            }else{
                mnuSyrusBT.setVisible(false);
            }
        }

		mnuTickets = menu.findItem(R.id.mnuTickets);
		if (!GlobalClass.Tickets) {
			mnuTickets.setVisible(false);
		}else{
			mnuTickets.setVisible(true);
		}

		// Checked after the Tickets flag so it overrides it: without EsServidorMT the item stays
		// hidden whatever Tickets says.
		if (!GlobalClass.EsServidorMT) {
			mnuTickets.setVisible(false);
		}

		return true;
	}
	
	/**
	 * While ResultadoVentana is "historial", most navigation items are consumed without action, so
	 * no other screen opens during a history view; the map type, reports and exit items still
	 * work. Every screen started for a result uses request code 0, and onActivityResult does not
	 * read the code.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		int id = item.getItemId();
		if (id == R.id.mnuUnidades){
			if (GlobalClass.ResultadoVentana.equals("historial")) {
				return true;
			}
			
			startActivityForResult(frmUnidades, 0);
			return true;
    	}
		
		if (id == R.id.mnuDetallesUnidad){														
			if (GlobalClass.ResultadoVentana.equals("historial")) {
				return true;
			}
			
			startActivityForResult(frmDetallesUnidad, 0);
			return true;    	       
    	}
		
		if (id == R.id.mnuHistorial){
			if (GlobalClass.ResultadoVentana.equals("historial")) {
				return true;
			}
			
			startActivityForResult(frmHistorial, 0);
			return true;    	       
    	}
		
		// No return follows, so execution runs through the remaining id checks, none of which
		// match, and ends in super.onOptionsItemSelected.
		if (id == R.id.mnuTipoMapa){
			showMapTypeSelectorDialog();
    	}
		
		if (id == R.id.mnuComandosRemotos){
			if (GlobalClass.ResultadoVentana.equals("historial")) {
				return true;
			}
				
			startActivityForResult(frmComandoRemotos, 0);
			return true;    	       
    	}

        if (id == R.id.mnuViajes){
            if (GlobalClass.ResultadoVentana.equals("historial")) {
                return true;
            }

            startActivityForResult(frmViajes, 0);
            return true;
        }

        if (id == R.id.mnuConfiguracionViaje){
            if (GlobalClass.ResultadoVentana.equals("historial")) {
                return true;
            }

            startActivityForResult(frmConfiguracionViaje, 0);
            return true;
        }

        if (id == R.id.mnuSyrusBT){
            if (GlobalClass.ResultadoVentana.equals("historial")) {
                return true;
            }

            // Started without a result, so returning from this screen does not run
            // onActivityResult.
            startActivity(frmSyrusBT);

            return true;
        }

		   if (id == R.id.mnuTickets){
		 	    if (GlobalClass.ResultadoVentana.equals("historial")) {
		  		     return true;
		  	     }
		  
			    startActivityForResult(frmTickets, 0);
		    return true;
	   	}

        // Reports open in whatever app handles the URL. The unit reference column follows
        // IDUtilizado, and the password passes through Encriptar and then URL encoding before it
        // fills both the p and server parameters.
        if (id == R.id.mnuReportes){

            // IDUtilizado "UnitID" selects the Vehicle_ID column; any other value selects
            // NumeroEconomico.
            String UnidadReferencia = "Vehicle_ID";
            if (GlobalClass.IDUtilizado.equals("UnitID")) {
                UnidadReferencia = "Vehicle_ID";
            }else{
                UnidadReferencia = "NumeroEconomico";
            }
            // The page lives on the server at GlobalClass.IP, port 5400, with the database number
            // from GlobalClass.NoDB.
            Uri webpage = Uri.parse("http://" + GlobalClass.IP + ":5400/lavreports/indexreports.asp?user=" + Uri.encode(GlobalClass.UserID) + "&type=" +  GlobalClass.TipoUsuario +
                    "&unitid=" + UnidadReferencia + "&lang=Spanish&p=" + Uri.encode(Encriptar(GlobalClass.Password)) + "&logo=na&server=" + Uri.encode(Encriptar(GlobalClass.Password)) +
                    "&db=" +  GlobalClass.NoDB);
            Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
            startActivity(intent);
        }
		
		if (id == R.id.mnuConfiguracion){
			if (GlobalClass.ResultadoVentana.equals("historial")) {
				return true;
			}
			
			startActivityForResult(frmConfiguracion2, 0);
			return true;    	       
    	}
				
		// Same exit path as a second back press: ELS for non-drivers, immediate exit for drivers.
		if (id == R.id.mnuSalir){	
			if (!GlobalClass.EsChofer) {
				//Comando para cerrar la conexion con el servidor
	            strComando = "ELS|";
	            strComando += GlobalClass.UserID + "|";
	            strComando += GlobalClass.Password + "|";
	            strComando += GlobalClass.VersionApp + "|";
	            strComando += GlobalClass.TipoUsuario + "|";
	            strComando += "|";

	            new ejecutarcomandoTCP().execute();
			}else{
                finish();
                System.exit(0);
            }
    	}
			
        return super.onOptionsItemSelected(item);
	}
		
	/**
	 * Runs whenever any screen started for a result returns, and works only from the GlobalClass
	 * state those screens left behind; requestCode, resultCode and data are not read.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A trip chosen elsewhere gets an empty, visible panel now; it is filled once the next CRD
        // reply triggers ActualizarInformacionViaje and that RTD reply arrives.
        if (GlobalClass.ViajeSeleccionado.equals("")) {
            layoutDatosViaje.setVisibility(View.GONE);
        }else{
            lblViajeOrigen.setText("");
            lblViajeFechaOrigen.setText("");
            lblViajeDestino.setText("");
            lblViajeFechaDestino.setText("");
            lblViajeETA.setText("");
            lblViajeTiempo.setText("");
            progressBarViaje.setProgress(0);
            txtPorcentajeAvance.setText("");
            layoutDatosViaje.setVisibility(View.VISIBLE);
        }

        // Redraws from the last Registros so a new selection or isolation setting shows
        // immediately, without waiting for the next poll.
        GraficarUnidades();
		
		// -1 means no unit is selected. The coordinates are parsed from text, so
		// LatitudSeleccionada and LongitudSeleccionada must hold numeric strings here.
		if (GlobalClass.UnidadSeleccionada != -1) {
            if (GlobalClass.IDUtilizado.equals("UnitID")) {
                objActionBar.setSubtitle("Unidad: " + GlobalClass.UnidadSeleccionada);
            }else{
                objActionBar.setSubtitle("Unidad: " + GlobalClass.NoEconomicoSeleccionado);
            }
			objLatLng = new LatLng(Double.parseDouble(GlobalClass.LatitudSeleccionada), Double.parseDouble(GlobalClass.LongitudSeleccionada)); 
			mMap.moveCamera(CameraUpdateFactory.newLatLng(objLatLng));

            // Animating to the current zoom keeps the zoom level unchanged while finishing the
            // camera move.
            mMap.animateCamera(CameraUpdateFactory.zoomTo(mMap.getCameraPosition().zoom));
		}
		
		// The history screen leaves its command in ComandoEjecutar. Live polling is stopped first,
		// so a timer-driven CRD reply cannot redraw live units over the route.
		if (GlobalClass.ResultadoVentana.equals("historial")) {	
			objProgreso.setVisibility(View.VISIBLE);
			strComando = GlobalClass.ComandoEjecutar;	

			// With an expired licence no history request is sent.
			if (!GlobalClass.ExpiroLicencia) {
				DetenerVivo();				
				objActionBar.setTitle("Consulta de Historial");
				
				new ejecutarcomandoTCP().execute();
			}			
		}	        
	}
	
	/**
	 * Shifts each byte of the password's default-charset encoding up by 3 and turns it into a
	 * char, e.g. "ab1" becomes "de4". Characters that encode to several bytes are shifted byte by
	 * byte.
	 */
	public String Encriptar(String strPassword)
    {
        int Valor = 3;

        String Encriptando = "";

        byte[] bytes = strPassword.getBytes();

        for (int i = 0; i <= bytes.length - 1; i++)
        {
            int Caracter = (bytes[i] + Valor);

            Encriptando = Encriptando + (char)Caracter;
        }
        
        return Encriptando;
    }
	
	/**
	 * Refreshes the selected unit's panel from the GlobalClass fields that GraficarUnidades copied
	 * from its CRD record, then starts an address lookup for its coordinates.
	 */
	private void ActualizarDatosUnidad(){
        // Each analog slot first goes back to visible with the disabled icon and the raw value,
        // because an earlier call may have hidden it or set another unit.
        picConfiguracionAnaloga1.setVisibility(View.VISIBLE);
        lblValorAnalogo1.setVisibility(View.VISIBLE);
        picConfiguracionAnaloga1.setImageResource(R.drawable.deshabilitado);
        lblValorAnalogo1.setText(GlobalClass.ValorAnaloga1);

        // Anti-theft and immobilizer icons show the active image only for "1"; every other value
        // shows the off image.
        picAntiRobo.setImageResource(R.drawable.shield_lock_off);
        if (GlobalClass.AntiRobo.equals("1")) {
            picAntiRobo.setImageResource(R.drawable.shield_lock);
        }

        picInmovilizador.setImageResource(R.drawable.engine_off_outline_off);
        if (GlobalClass.Inmovilizador.equals("1")) {
            picInmovilizador.setImageResource(R.drawable.engine_off_outline);
        }

        // Channel codes: 0, 5, 8, A and C show litres with the fuel icon; 1, 7, 9 and B show
        // temperature with the snowflake icon; 3 shows the battery icon with " °%" appended; 2 and
        // every unlisted code hide the slot.
        switch (GlobalClass.ConfiguracionAnaloga1) {
        case "0":
        	picConfiguracionAnaloga1.setImageResource(R.drawable.ic_local_gas_station_white_24dp);            
            lblValorAnalogo1.setText(GlobalClass.ValorAnaloga1 + " Lts.");
            break;
        case "1":
        	picConfiguracionAnaloga1.setImageResource(R.drawable.ic_ac_unit_white_24dp);
            // Fahrenheit conversion: a value of 25 becomes 25 * 9 / 5 + 32 = 77 and prints with no
            // decimals as "77 °F". The value must parse as a number for this branch.
            if (GlobalClass.UnidadTemperatura.equals("fahrenheit")) {
                dblTemperatura = (Double.parseDouble(GlobalClass.ValorAnaloga1) * 9 / 5) + 32;
                lblValorAnalogo1.setText(String.format("%.0f", dblTemperatura) + " °F");
            }else{
                lblValorAnalogo1.setText(GlobalClass.ValorAnaloga1 + " °C");
            }
            break;
        case "2":
        	picConfiguracionAnaloga1.setVisibility(View.GONE);
            lblValorAnalogo1.setVisibility(View.GONE);
        	picConfiguracionAnaloga1.setImageResource(R.drawable.deshabilitado);
            lblValorAnalogo1.setText("");
            break;
        case "3":
            picConfiguracionAnaloga1.setImageResource(R.drawable.ic_battery_full_white_24dp);
            lblValorAnalogo1.setText(GlobalClass.ValorAnaloga1 + " °%");
            break;
        case "5":
        	picConfiguracionAnaloga1.setImageResource(R.drawable.ic_local_gas_station_white_24dp);
            lblValorAnalogo1.setText(GlobalClass.ValorAnaloga1 + " Lts.");
            break;
		case "7":
			picConfiguracionAnaloga1.setImageResource(R.drawable.ic_ac_unit_white_24dp);
            if (GlobalClass.UnidadTemperatura.equals("fahrenheit")) {
                dblTemperatura = (Double.parseDouble(GlobalClass.ValorAnaloga1) * 9 / 5) + 32;
                lblValorAnalogo1.setText(String.format("%.0f", dblTemperatura) + " °F");
            }else{
                lblValorAnalogo1.setText(GlobalClass.ValorAnaloga1 + " °C");
            }
			break;
        case "8":
        	picConfiguracionAnaloga1.setImageResource(R.drawable.ic_local_gas_station_white_24dp);            
            lblValorAnalogo1.setText(GlobalClass.ValorAnaloga1 + " Lts.");
            break;
        case "9":
            picConfiguracionAnaloga1.setImageResource(R.drawable.ic_ac_unit_white_24dp);
            if (GlobalClass.UnidadTemperatura.equals("fahrenheit")) {
                dblTemperatura = (Double.parseDouble(GlobalClass.ValorAnaloga1) * 9 / 5) + 32;
                lblValorAnalogo1.setText(String.format("%.0f", dblTemperatura) + " °F");
            }else{
                lblValorAnalogo1.setText(GlobalClass.ValorAnaloga1 + " °C");
            }
            break;
		case "A":
			picConfiguracionAnaloga1.setImageResource(R.drawable.ic_local_gas_station_white_24dp);
            lblValorAnalogo1.setText(GlobalClass.ValorAnaloga1 + " Lts.");
			break;
		case "B":
			picConfiguracionAnaloga1.setImageResource(R.drawable.ic_ac_unit_white_24dp);
            if (GlobalClass.UnidadTemperatura.equals("fahrenheit")) {
                dblTemperatura = (Double.parseDouble(GlobalClass.ValorAnaloga1) * 9 / 5) + 32;
                lblValorAnalogo1.setText(String.format("%.0f", dblTemperatura) + " °F");
            }else{
                lblValorAnalogo1.setText(GlobalClass.ValorAnaloga1 + " °C");
            }
			break;
		case "C":
			picConfiguracionAnaloga1.setImageResource(R.drawable.ic_local_gas_station_white_24dp);
            lblValorAnalogo1.setText(GlobalClass.ValorAnaloga1 + " Lts.");
			break;		
		default:
        	picConfiguracionAnaloga1.setVisibility(View.GONE);
            lblValorAnalogo1.setVisibility(View.GONE);
			break;
		}
        
        
        // Same code table as channel 1, applied to the second analog channel and its value.
        picConfiguracionAnaloga2.setVisibility(View.VISIBLE);
        lblValorAnalogo2.setVisibility(View.VISIBLE);
        picConfiguracionAnaloga2.setImageResource(R.drawable.deshabilitado);
        lblValorAnalogo2.setText(GlobalClass.ValorAnaloga2);
        switch (GlobalClass.ConfiguracionAnaloga2) {
        case "0":
        	picConfiguracionAnaloga2.setImageResource(R.drawable.ic_local_gas_station_white_24dp);
            lblValorAnalogo2.setText(GlobalClass.ValorAnaloga2 + " Lts.");
            break;
        case "1":
        	picConfiguracionAnaloga2.setImageResource(R.drawable.ic_ac_unit_white_24dp);
            if (GlobalClass.UnidadTemperatura.equals("fahrenheit")) {
                dblTemperatura = (Double.parseDouble(GlobalClass.ValorAnaloga2) * 9 / 5) + 32;
                lblValorAnalogo2.setText(String.format("%.0f", dblTemperatura) + " °F");
            }else{
                lblValorAnalogo2.setText(GlobalClass.ValorAnaloga2 + " °C");
            }
            break;
        case "2":
        	picConfiguracionAnaloga2.setVisibility(View.GONE);
            lblValorAnalogo2.setVisibility(View.GONE);
        	picConfiguracionAnaloga2.setImageResource(R.drawable.deshabilitado);
            lblValorAnalogo2.setText("");
            break;
        case "3":
            picConfiguracionAnaloga2.setImageResource(R.drawable.ic_battery_full_white_24dp);
            lblValorAnalogo2.setText(GlobalClass.ValorAnaloga2 + " °%");
            break;
        case "5":
        	picConfiguracionAnaloga2.setImageResource(R.drawable.ic_local_gas_station_white_24dp);            
            lblValorAnalogo2.setText(GlobalClass.ValorAnaloga2 + " Lts.");
            break;
		case "7":
			picConfiguracionAnaloga2.setImageResource(R.drawable.ic_ac_unit_white_24dp);
            if (GlobalClass.UnidadTemperatura.equals("fahrenheit")) {
                dblTemperatura = (Double.parseDouble(GlobalClass.ValorAnaloga2) * 9 / 5) + 32;
                lblValorAnalogo2.setText(String.format("%.0f", dblTemperatura) + " °F");
            }else{
                lblValorAnalogo2.setText(GlobalClass.ValorAnaloga2 + " °C");
            }
			break;
        case "8":
        	picConfiguracionAnaloga2.setImageResource(R.drawable.ic_local_gas_station_white_24dp);            
            lblValorAnalogo2.setText(GlobalClass.ValorAnaloga2 + " Lts.");
            break;
        case "9":
            picConfiguracionAnaloga2.setImageResource(R.drawable.ic_ac_unit_white_24dp);
            if (GlobalClass.UnidadTemperatura.equals("fahrenheit")) {
                dblTemperatura = (Double.parseDouble(GlobalClass.ValorAnaloga2) * 9 / 5) + 32;
                lblValorAnalogo2.setText(String.format("%.0f", dblTemperatura) + " °F");
            }else{
                lblValorAnalogo2.setText(GlobalClass.ValorAnaloga2 + " °C");
            }
            break;
		case "A":
			picConfiguracionAnaloga2.setImageResource(R.drawable.ic_local_gas_station_white_24dp);
            lblValorAnalogo2.setText(GlobalClass.ValorAnaloga2 + " Lts.");
			break;
		case "B":
			picConfiguracionAnaloga2.setImageResource(R.drawable.ic_ac_unit_white_24dp);
            if (GlobalClass.UnidadTemperatura.equals("fahrenheit")) {
                dblTemperatura = (Double.parseDouble(GlobalClass.ValorAnaloga2) * 9 / 5) + 32;
                lblValorAnalogo2.setText(String.format("%.0f", dblTemperatura) + " °F");
            }else{
                lblValorAnalogo2.setText(GlobalClass.ValorAnaloga2 + " °C");
            }
			break;
		case "C":
			picConfiguracionAnaloga2.setImageResource(R.drawable.ic_local_gas_station_white_24dp);
            lblValorAnalogo2.setText(GlobalClass.ValorAnaloga2 + " Lts.");
			break;		
		default:
        	picConfiguracionAnaloga2.setVisibility(View.GONE);
            lblValorAnalogo2.setVisibility(View.GONE);
			break;
        }
        
        
        // Same code table again, for the third analog channel.
        picConfiguracionAnaloga3.setVisibility(View.VISIBLE);
        lblValorAnalogo3.setVisibility(View.VISIBLE);
        picConfiguracionAnaloga3.setImageResource(R.drawable.deshabilitado);
        lblValorAnalogo3.setText(GlobalClass.ValorAnaloga3);
        switch (GlobalClass.ConfiguracionAnaloga3) {
        case "0":
        	picConfiguracionAnaloga3.setImageResource(R.drawable.ic_local_gas_station_white_24dp);
            lblValorAnalogo3.setText(GlobalClass.ValorAnaloga3 + " Lts.");
            break;
        case "1":
        	picConfiguracionAnaloga3.setImageResource(R.drawable.ic_ac_unit_white_24dp);
            if (GlobalClass.UnidadTemperatura.equals("fahrenheit")) {
                dblTemperatura = (Double.parseDouble(GlobalClass.ValorAnaloga3) * 9 / 5) + 32;
                lblValorAnalogo3.setText(String.format("%.0f", dblTemperatura) + " °F");
            }else{
                lblValorAnalogo3.setText(GlobalClass.ValorAnaloga3 + " °C");
            }
            break;
        case "2":
        	picConfiguracionAnaloga3.setVisibility(View.GONE);
            lblValorAnalogo3.setVisibility(View.GONE);
        	picConfiguracionAnaloga3.setImageResource(R.drawable.deshabilitado);
            lblValorAnalogo3.setText("");
            break;
        case "3":
            picConfiguracionAnaloga3.setImageResource(R.drawable.ic_battery_full_white_24dp);
            lblValorAnalogo3.setText(GlobalClass.ValorAnaloga3 + " °%");
            break;
        case "5":
        	picConfiguracionAnaloga3.setImageResource(R.drawable.ic_local_gas_station_white_24dp);            
            lblValorAnalogo3.setText(GlobalClass.ValorAnaloga3 + " Lts.");
            break;
        case "7":
			picConfiguracionAnaloga3.setImageResource(R.drawable.ic_ac_unit_white_24dp);
            if (GlobalClass.UnidadTemperatura.equals("fahrenheit")) {
                dblTemperatura = (Double.parseDouble(GlobalClass.ValorAnaloga3) * 9 / 5) + 32;
                lblValorAnalogo3.setText(String.format("%.0f", dblTemperatura) + " °F");
            }else{
                lblValorAnalogo3.setText(GlobalClass.ValorAnaloga3 + " °C");
            }
			break;
        case "8":
        	picConfiguracionAnaloga3.setImageResource(R.drawable.ic_local_gas_station_white_24dp);            
            lblValorAnalogo3.setText(GlobalClass.ValorAnaloga3 + " Lts.");
            break;
        case "9":
            picConfiguracionAnaloga3.setImageResource(R.drawable.ic_ac_unit_white_24dp);
            if (GlobalClass.UnidadTemperatura.equals("fahrenheit")) {
                dblTemperatura = (Double.parseDouble(GlobalClass.ValorAnaloga3) * 9 / 5) + 32;
                lblValorAnalogo3.setText(String.format("%.0f", dblTemperatura) + " °F");
            }else{
                lblValorAnalogo3.setText(GlobalClass.ValorAnaloga3 + " °C");
            }
            break;
		case "A":
			picConfiguracionAnaloga3.setImageResource(R.drawable.ic_local_gas_station_white_24dp);
            lblValorAnalogo3.setText(GlobalClass.ValorAnaloga3 + " Lts.");
			break;
		case "B":
			picConfiguracionAnaloga3.setImageResource(R.drawable.ic_ac_unit_white_24dp);
            if (GlobalClass.UnidadTemperatura.equals("fahrenheit")) {
                dblTemperatura = (Double.parseDouble(GlobalClass.ValorAnaloga3) * 9 / 5) + 32;
                lblValorAnalogo3.setText(String.format("%.0f", dblTemperatura) + " °F");
            }else{
                lblValorAnalogo3.setText(GlobalClass.ValorAnaloga3 + " °C");
            }
			break;
		case "C":
			picConfiguracionAnaloga3.setImageResource(R.drawable.ic_local_gas_station_white_24dp);
            lblValorAnalogo3.setText(GlobalClass.ValorAnaloga3 + " Lts.");
			break;		
		default:
        	picConfiguracionAnaloga3.setVisibility(View.GONE);
            lblValorAnalogo3.setVisibility(View.GONE);
			break;        
        }
        
        // Cement view only: EstadoCiclo picks the label's background colour and EstatusCommand its
        // text; a code that is not listed leaves the previous colour or text in place.
        if (GlobalClass.VistaCementera) {
        	switch (GlobalClass.EstadoCiclo) {
            case "0":
            	lblEstatusCommand.setBackgroundColor(Color.parseColor("#A52A2A"));
                break;
            case "1":
            	lblEstatusCommand.setBackgroundColor(Color.parseColor("#FF0000"));
                break;
			case "2":
            	lblEstatusCommand.setBackgroundColor(Color.parseColor("#008000"));
                break;
			case "3":
            	lblEstatusCommand.setBackgroundColor(Color.parseColor("#0000FF"));
                break;
			case "4":
            	lblEstatusCommand.setBackgroundColor(Color.parseColor("#800080"));
                break;
			case "5":
            	lblEstatusCommand.setBackgroundColor(Color.parseColor("#FFA500"));
                break;
			case "9":
            	lblEstatusCommand.setBackgroundColor(Color.parseColor("#A9A9A9"));
                break;
        	}
        	
        	switch (GlobalClass.EstatusCommand) {
            case "ISV":
            	lblEstatusCommand.setText("In Service");
                break;
            case "OSV":
            	lblEstatusCommand.setText("Out of Service");
                break;
			case "IYD":
	        	lblEstatusCommand.setText("In Yard");
	             break;		
			case "TPL":
				lblEstatusCommand.setText("To Plant");
	             break;		
			case "LDS":
				lblEstatusCommand.setText("Loading Started");
                break;
			case "LDC":
				lblEstatusCommand.setText("Loading Complete");
	             break;    		
			case "TJB":
				lblEstatusCommand.setText("To Job");
	             break;    		
			case "AJB":
				lblEstatusCommand.setText("Arrive Job");
	             break;    		
			case "POU":
				lblEstatusCommand.setText("Pouring");
                break;
			case "WSH":
				lblEstatusCommand.setText("Washing");
	             break;    		
			case "TYP":
				lblEstatusCommand.setText("Ticket Typed");
	             break;
        	}        
        	
        	lblEstatusCommand.setVisibility(View.VISIBLE);
        }else{
        	lblEstatusCommand.setVisibility(View.GONE);
        }

        // The lookup is asynchronous; lblDireccion changes only when the HTTP reply or the
        // fallback geocoder finishes.
        ReverseGeocoding_MasterTrack(GlobalClass.LatitudSeleccionada, GlobalClass.LongitudSeleccionada);
	}
	
	/**
	 * Enters live mode: shows the unit panel, hides the trip panel until a CRD reply decides
	 * otherwise, and restarts both timers after cancelling any existing ones, so polls never
	 * double up.
	 */
	private void IniciarVivo(){
		layoutDatosUnidad.setVisibility(View.VISIBLE);
        layoutDatosViaje.setVisibility(View.GONE);
		objActionBar.setTitle("Monitoreo en Vivo");

        // EnVivo is what onResume checks before restarting the timers.
        GlobalClass.EnVivo = true;

        if (GlobalClass.IDUtilizado.equals("UnitID")) {
            objActionBar.setSubtitle("Unidad: " + GlobalClass.UnidadSeleccionada);
        }else{
            objActionBar.setSubtitle("Unidad: " + GlobalClass.NoEconomicoSeleccionado);
        }

        cmdVivo.setImageResource(R.drawable.pause);

        if (myTimerTCP !=  null) {
            myTimerTCP.cancel();
            myTimerTCP.purge();
        }

        myTimerTCP = null;
        myTimerTCP = new Timer();

        //Sin espera inicial y se repite cada 60 seg
        myTimerTCP.scheduleAtFixedRate(new ActualizarDatosTCP(), 0, 60000);

        // Here the message timer starts for every user type, while onResume restarts it only for
        // drivers.
        if (myTimerMensajes !=  null) {
            myTimerMensajes.cancel();
            myTimerMensajes.purge();
        }
        myTimerMensajes = null;
        myTimerMensajes = new Timer();

        //Sin espera inicial y se repite cada 15 seg
        myTimerMensajes.scheduleAtFixedRate(new TimerTask() {
                                                @Override
                                                public void run() {
                                                    RevisarMensajesPendientes();
                                                }
                                            }, 0, 15000);
    }

    /**
     * Leaves live mode: clears EnVivo so onResume will not restart polling, shows the play icon,
     * and cancels both timers.
     */
    private void DetenerVivo() {
        GlobalClass.EnVivo = false;

        cmdVivo.setImageResource(R.drawable.play);

        if (myTimerTCP !=  null) {
            myTimerTCP.cancel();
            myTimerTCP.purge();
        }
        myTimerTCP = null;

        if (myTimerMensajes !=  null) {
            myTimerMensajes.cancel();
            myTimerMensajes.purge();
        }
        myTimerMensajes = null;
    }

	/**
	 * Toggles live mode from the play/pause button.
	 */
	public void cmdVivo_Click(View v) {	
		// Clearing ResultadoVentana ends history mode, which re-enables the navigation menu items
		// and lets onResume restart polling.
		GlobalClass.ResultadoVentana = "";
		
		if (GlobalClass.EnVivo) {
            DetenerVivo();
		}else{
            IniciarVivo();
		}
	}		  
	
	/**
	 * Toggles following the selected unit. While the flag is set, GraficarUnidades re-centers on
	 * every CRD reply and opens the unit's info window.
	 */
	public void cmdCentrarUnidad_Click(View v) {
		if (GlobalClass.CentrarUnidadSeleccionada) {
			GlobalClass.CentrarUnidadSeleccionada = false;
			cmdCentrarUnidad.setImageResource(R.drawable.no_centrar);
		}else{						
			GlobalClass.CentrarUnidadSeleccionada = true;
			cmdCentrarUnidad.setImageResource(R.drawable.centrar);

            // Turning centering on in live mode moves the camera at once instead of waiting up to
            // 60 s for the next CRD reply.
            if (GlobalClass.EnVivo) {
                objLatLng = new LatLng(Double.parseDouble(GlobalClass.LatitudSeleccionada), Double.parseDouble(GlobalClass.LongitudSeleccionada));
                mMap.moveCamera(CameraUpdateFactory.newLatLng(objLatLng));
                mMap.animateCamera(CameraUpdateFactory.zoomTo(mMap.getCameraPosition().zoom));
            }
		}
	}
	
	/**
	 * Ignored during a history view. Otherwise it toggles drawing only the selected unit and
	 * redraws from the last Registros so the change shows at once.
	 */
	public void cmdAislarUnidad_Click(View v) {
		if (GlobalClass.ResultadoVentana.equals("historial")) {							
			//Historial
		}else{
			if (GlobalClass.AislarUnidadSeleccionada) {
				GlobalClass.AislarUnidadSeleccionada = false;
				cmdAislarUnidad.setImageResource(R.drawable.no_aislar);
			}else{						
				GlobalClass.AislarUnidadSeleccionada = true;
				cmdAislarUnidad.setImageResource(R.drawable.aislar);						
			}
			GraficarUnidades();
		}		
	}	
	
	/**
	 * Reads the first seven characters of TipoUsuario as hex digits, each giving four permission
	 * bits read from the highest to the lowest. Only digits 2 to 5 change any flag.
	 */
	private void CargarPermisos(){
        // Every 'N' is rewritten as 'F' before parsing, so an 'N' counts as all four bits set.
        GlobalClass.TipoUsuario = GlobalClass.TipoUsuario.replace("N", "F");

        int Valor_Decimal1;
        int Valor_Decimal2;
        int Valor_Decimal3;
        int Valor_Decimal4;
        int Valor_Decimal5;
        int Valor_Decimal6;
        int Valor_Decimal7;
        String Binary1;
        String Binary2;
        String Binary3;
        String Binary4;
        String Binary5;
        String Binary6;
        String Binary7;
        String Permiso1 = "";
        String Permiso2 = "";
        String Permiso3 = "";
        String Permiso4 = "";

        try {
            // Integer.decode with the "0x" prefix parses one hex digit; a TipoUsuario shorter than
            // seven characters, or any non-hex character, throws and lands in the catch at the
            // end.
            Valor_Decimal1 = Integer.decode("0x" + GlobalClass.TipoUsuario.substring(0, 1));
            Valor_Decimal2 = Integer.decode("0x" + GlobalClass.TipoUsuario.substring(1, 2));
            Valor_Decimal3 = Integer.decode("0x" + GlobalClass.TipoUsuario.substring(2, 3));
            Valor_Decimal4 = Integer.decode("0x" + GlobalClass.TipoUsuario.substring(3, 4));
            Valor_Decimal5 = Integer.decode("0x" + GlobalClass.TipoUsuario.substring(4, 5));
            Valor_Decimal6 = Integer.decode("0x" + GlobalClass.TipoUsuario.substring(5, 6));
            Valor_Decimal7 = Integer.decode("0x" + GlobalClass.TipoUsuario.substring(6, 7));

            // Example: digit '3' decodes to 3 and toBinaryString gives "11"; padding below turns
            // it into "0011". Digit 'A' gives "1010", which needs no padding.
            Binary1 = Integer.toBinaryString(Valor_Decimal1);
            Binary2 = Integer.toBinaryString(Valor_Decimal2);
            Binary3 = Integer.toBinaryString(Valor_Decimal3);
            Binary4 = Integer.toBinaryString(Valor_Decimal4);
            Binary5 = Integer.toBinaryString(Valor_Decimal5);
            Binary6 = Integer.toBinaryString(Valor_Decimal6);
            Binary7 = Integer.toBinaryString(Valor_Decimal7);

            // Padding to four binary digits makes substring(0,1) to substring(3,4) always address
            // the 8, 4, 2 and 1 bits of the digit.
            switch (Binary1.length()) {
                case 1:
                    Binary1 = Ceros.substring(0, 3) + Binary1;
                    break;
                case 2:
                    Binary1 = Ceros.substring(0, 2) + Binary1;
                    break;
                case 3:
                    Binary1 = Ceros.substring(0, 1) + Binary1;
                    break;
            }

            switch (Binary2.length()) {
                case 1:
                    Binary2 = Ceros.substring(0, 3) + Binary2;
                    break;
                case 2:
                    Binary2 = Ceros.substring(0, 2) + Binary2;
                    break;
                case 3:
                    Binary2 = Ceros.substring(0, 1) + Binary2;
                    break;
            }

            switch (Binary3.length()) {
                case 1:
                    Binary3 = Ceros.substring(0, 3) + Binary3;
                    break;
                case 2:
                    Binary3 = Ceros.substring(0, 2) + Binary3;
                    break;
                case 3:
                    Binary3 = Ceros.substring(0, 1) + Binary3;
                    break;
            }

            switch (Binary4.length()) {
                case 1:
                    Binary4 = Ceros.substring(0, 3) + Binary4;
                    break;
                case 2:
                    Binary4 = Ceros.substring(0, 2) + Binary4;
                    break;
                case 3:
                    Binary4 = Ceros.substring(0, 1) + Binary4;
                    break;
            }

            switch (Binary5.length()) {
                case 1:
                    Binary5 = Ceros.substring(0, 3) + Binary5;
                    break;
                case 2:
                    Binary5 = Ceros.substring(0, 2) + Binary5;
                    break;
                case 3:
                    Binary5 = Ceros.substring(0, 1) + Binary5;
                    break;
            }

            switch (Binary6.length()) {
                case 1:
                    Binary6 = Ceros.substring(0, 3) + Binary6;
                    break;
                case 2:
                    Binary6 = Ceros.substring(0, 2) + Binary6;
                    break;
                case 3:
                    Binary6 = Ceros.substring(0, 1) + Binary6;
                    break;
            }

            switch (Binary7.length()) {
                case 1:
                    Binary7 = Ceros.substring(0, 3) + Binary7;
                    break;
                case 2:
                    Binary7 = Ceros.substring(0, 2) + Binary7;
                    break;
                case 3:
                    Binary7 = Ceros.substring(0, 1) + Binary7;
                    break;
            }

            //Primer Permiso
            Permiso1 = Binary1.substring(0, 1);
            Permiso2 = Binary1.substring(1, 2);
            Permiso3 = Binary1.substring(2, 3);
            Permiso4 = Binary1.substring(3, 4);

            if (Permiso1.equals("0")) {
            }

            if (Permiso2.equals("0")) {
            }

            if (Permiso3.equals("0")) {
            }

            if (Permiso4.equals("0")) {
            }

            //Segundo Permiso
            Permiso1 = Binary2.substring(0, 1);
            Permiso2 = Binary2.substring(1, 2);
            Permiso3 = Binary2.substring(2, 3);
            Permiso4 = Binary2.substring(3, 4);

            // A clear 8 bit in the second digit means the licence has expired: alerts are blocked,
            // live mode is stopped and a dialog is shown.
            if (Permiso1.equals("0")) {
                GlobalClass.BloqueAlertas = true;
                GlobalClass.ExpiroLicencia = true;
                DetenerVivo();

                new AlertDialog.Builder(this)
                        .setTitle("Expiro")
                        .setMessage("La licencia del software a expirado...Contacte al administrador del sistema")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        }).show();
                // Returning here means none of the permission flags from the later bits and digits
                // are set.
                return;
            }

            if (Permiso2.equals("0")) {
            }

            if (Permiso3.equals("0")) {
            }

            // The 1 bit of digit 2 grants trips and tickets; the driver check right after revokes
            // both for drivers.
            if (Permiso4.equals("1")) {
                GlobalClass.Viajes = true;
				GlobalClass.Tickets = true;
            }

            if (GlobalClass.EsChofer) {
                GlobalClass.Viajes = false;
				GlobalClass.Tickets = false;
            }

            //Tercer Permiso
            Permiso1 = Binary3.substring(0, 1);
            Permiso2 = Binary3.substring(1, 2);
            Permiso3 = Binary3.substring(2, 3);
            Permiso4 = Binary3.substring(3, 4);

            if (Permiso1.equals("0")) {
            }

            // Digit 3: the 4 bit grants remote commands and the 1 bit grants reports, which the
            // driver check below revokes.
            if (Permiso2.equals("1")) {
                GlobalClass.ComandosRemotos = true;
            }

            if (Permiso3.equals("0")) {
            }

            if (Permiso4.equals("1")) {
                GlobalClass.Reportes = true;
            }

            if (GlobalClass.EsChofer) {
                GlobalClass.Reportes = false;
            }

            //Cuarto Permiso
            Permiso1 = Binary4.substring(0, 1);
            Permiso2 = Binary4.substring(1, 2);
            Permiso3 = Binary4.substring(2, 3);
            Permiso4 = Binary4.substring(3, 4);

            if (Permiso1.equals("0")) {
            }

            // Digit 4: the 4 bit blocks alerts; the 1 bit turns on the cement view used by
            // ActualizarDatosUnidad and GraficarUnidades.
            if (Permiso2.equals("1")) {
                GlobalClass.BloqueAlertas = true;
            }

            if (Permiso3.equals("0")) {
            }

            if (Permiso4.equals("1")) {
                GlobalClass.VistaCementera = true;
            }

            //Quinto Permiso
            Permiso1 = Binary5.substring(0, 1);
            Permiso2 = Binary5.substring(1, 2);
            Permiso3 = Binary5.substring(2, 3);
            Permiso4 = Binary5.substring(3, 4);

            if (Permiso1.equals("0")) {
            }

            if (Permiso2.equals("0")) {
            }

            // Digit 5: the 2 bit grants history, revoked right after for drivers.
            if (Permiso3.equals("1")) {
                GlobalClass.Historial = true;
            }

            if (GlobalClass.EsChofer) {
                GlobalClass.Historial = false;
            }

            if (Permiso4.equals("0")) {
            }

            //Sexto Permiso
            Permiso1 = Binary6.substring(0, 1);
            Permiso2 = Binary6.substring(1, 2);
            Permiso3 = Binary6.substring(2, 3);
            Permiso4 = Binary6.substring(3, 4);

            if (Permiso1.equals("0")) {
            }

            if (Permiso2.equals("0")) {
            }

            if (Permiso3.equals("0")) {
            }

            if (Permiso4.equals("0")) {
            }

            //Septimo Permiso
            Permiso1 = Binary7.substring(0, 1);
            Permiso2 = Binary7.substring(1, 2);
            Permiso3 = Binary7.substring(2, 3);
            Permiso4 = Binary7.substring(3, 4);

            if (Permiso1.equals("0")) {
            }

            if (Permiso2.equals("0")) {
            }

            if (Permiso3.equals("0")) {
            }

            if (Permiso4.equals("0")) {
            }

            if (GlobalClass.BloqueAlertas) {
            }
        } catch (Exception e) {
            // On a parse failure only these two flags are reset; flags already set from earlier
            // digits keep their values.
            GlobalClass.ComandosRemotos = false;
            GlobalClass.VistaCementera = false;
        }
    }
	
	private void setUpMapIfNeeded() {
        
    }
	
	private void setUpMap() {
		mMap.getUiSettings().setZoomControlsEnabled(true);
        mMap.getUiSettings().setMapToolbarEnabled(false);
		mMap.setMyLocationEnabled(true);
	}
	
	/**
	 * Splits on the literal separator text, unlike String.split, which takes a regular expression
	 * in which '$' and '|' are special characters. Empty fields are kept, trailing ones included:
	 * "a||b|" split on "|" gives ["a", "", "b", ""].
	 */
	private String[] split(String original, String separator) {
	    try {
	    	Vector<String> nodes = new Vector<>();
	    	
	        // The separator must be non-empty; indexOf("") is 0, so the loop would never advance.
	        int index = original.indexOf(separator);
	        String remaining = original;
	        
	        while(index >= 0) {
	            nodes.addElement(remaining.substring(0, index));
	            
	            remaining = remaining.substring(index + separator.length());
	            index = remaining.indexOf(separator);	            
	        }
            
	        // The text after the last separator is always added, so the result has at least one
	        // element, and "abc" with no separator gives ["abc"].
	        nodes.addElement(remaining);
	        
	        String[] result = new String[nodes.size()];    
	    	
	        if (nodes.size() > 0) {
		    	for (int loop = 0; loop < nodes.size(); loop++)
		    	{
		    		result[loop] = nodes.elementAt(loop);
		    	}
	        }
	        
	    	return result;
	    } catch (Exception e) {
	       // On an exception, such as a null original, a fixed array of empty strings with "0" at
	       // index 1 is returned; GraficarUnidades skips any record whose field 1 is "0".
	       return new String[] {"", "0", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", ""};
	    }
	}
	
	/**
	 * One request/reply exchange over a new TCP connection per command. The background part only
	 * does socket I/O and stores the reply; onPostExecute, on the main thread, parses it and
	 * updates the map and the views.
	 */
	private class ejecutarcomandoTCP extends AsyncTask<Void, Void, Void> {
		    // The command as it was when the task was created; Maps' field may change before it runs
		    String strComando = Maps.this.strComando;

		    /**
		     * try-with-resources closes the socket on every path out of the block, including the
		     * exception paths.
		     */
		    @Override
		    protected Void doInBackground(Void... params) {
		    	try (Socket socket = new Socket()) {
                    // Connecting gives up after 25 s; a timeout or refused connection is an
                    // IOException handled below.
                    socket.connect(new InetSocketAddress(GlobalClass.IP, GlobalClass.PUERTO_TCP), 25000);
		    		OutputStream out = socket.getOutputStream();
                    // Command bytes use the platform default charset.
                    out.write(strComando.getBytes());
                    out.flush();    
	            	
                    // Each read may wait at most 9 s; a longer wait throws SocketTimeoutException,
                    // which is an IOException, so the partial reply is never copied out.
                    socket.setSoTimeout(9000);
                    
	            	InputStream input = socket.getInputStream();
	            	
	            	// Cleared before reading, so a read timeout leaves an empty reply, which
	            	// onPostExecute ignores.
	            	strDatosRecividos = "";
	            	strDatosRecividos2 = new StringBuilder();
	            	
	            	// Reads one byte at a time until the '@' terminator or end of stream. The '@'
	            	// is consumed but not stored, and each byte becomes one char, so multi-byte
	            	// characters are not decoded.
	            	while ((inputChar = input.read()) != '@' && inputChar != -1)
	            	{
	            		strDatosRecividos2.append((char)inputChar);
	            	}
	            	
	            	strDatosRecividos = strDatosRecividos2.toString();
		            
	            	input.close();
	            	out.close();
                    socket.close();
		    	} catch (UnknownHostException e) {
		    		// Toasts must be shown on the main thread, hence runOnUiThread from
		    		// doInBackground.
		    		runOnUiThread(new Runnable() {
		    		      public void run() {
		    		    	  Toast.makeText(getApplicationContext(), "Error, favor de revisar su conexion a internet", Toast.LENGTH_LONG).show();
		    		      }
		    		 });
		    	} catch (IOException e) {	    		
		    		runOnUiThread(new Runnable() {
		    		      public void run() {
		    		    	  Toast.makeText(getApplicationContext(), "Error, favor de revisar su conexion a internet." , Toast.LENGTH_LONG).show();
		    		      }
		    		 });
		    	}
		    	
		    	// An ELS command ends the process after the exchange, whether or not the exchange
		    	// succeeded; finish and System.exit run on the background thread.
		    	if (strComando.startsWith("ELS")) {
                    finish();
                    System.exit(0);
		    	}
		 		        
		        return null;
		    }

			/**
			 * Dispatches on the reply prefix: RTD fills the trip panel, CRD redraws live units,
			 * the invalid vehicle/date text restarts live mode, and RHD draws a history route. The
			 * checks are independent if blocks, not else-if.
			 */
			@Override
		    protected void onPostExecute(Void result) {
				try {
					// A blank reply, such as one cut off by a read timeout, changes nothing and
					// only hides the progress bar.
					if (!strDatosRecividos.trim().equals("")) {
						if (strDatosRecividos.startsWith("RTD")) {
							// RTDNO is the server's answer when it has no data for the selected
							// trip.
							if (strDatosRecividos.startsWith("RTDNO")) {
								Toast.makeText(Maps.this, "No se encontro informacion para el viaje seleccionado", Toast.LENGTH_LONG).show();
								
							}else{
								// Trip records are '$'-separated; a record is used only when field
								// 2, the unit id, is non-blank. A record with too few fields
								// throws, which ends processing in the outer catch.
								RegistrosViaje = split(strDatosRecividos, "$");
								
								for(int i = 0; i <= RegistrosViaje.length - 1; i++)
								{
									if (!RegistrosViaje[i].equals("")) {
										DatosViaje = split(RegistrosViaje[i],"|");
										
										if (!DatosViaje[2].trim().equals("")) {
                                            // Each usable record replaces the previous trip
                                            // object, so the panel ends up showing the last one.
                                            objViajeSeleccionado = new Viaje();

                                            // Fields 1 to 10: trip id, unit id, origin,
                                            // destination, description, total distance, total
                                            // minutes, start odometer, end odometer and percent
                                            // done.
                                            objViajeSeleccionado.setTripID(DatosViaje[1]);
                                            objViajeSeleccionado.setUnitId(DatosViaje[2]);
                                            objViajeSeleccionado.setOrigen(DatosViaje[3]);
                                            objViajeSeleccionado.setDestino(DatosViaje[4]);
                                            objViajeSeleccionado.setDescripcion(DatosViaje[5]);


                                            objViajeSeleccionado.setDistanciaTotal(DatosViaje[6]);
                                            objViajeSeleccionado.setTiempoTotal(DatosViaje[7]);
                                            objViajeSeleccionado.setOdometroInicio(DatosViaje[8]);
                                            objViajeSeleccionado.setOdometroTermino(DatosViaje[9]);
                                            objViajeSeleccionado.setPorcentajeAvance(DatosViaje[10]);

                                            try {
                                                // Remaining minutes = total - (int) percent * total
                                                // / 100, with the cast applied before the
                                                // multiplication. Example: total 150 and percent
                                                // 40.7 give 40 * 150 / 100 = 60, so 90 minutes
                                                // remain, shown as "1 hrs 30 min". Non-numeric
                                                // fields leave the remaining time empty.
                                                int MinutosRestantes = (Integer.parseInt(objViajeSeleccionado.TiempoTotal) - (((int) Double.parseDouble(objViajeSeleccionado.PorcentajeAvance) * Integer.parseInt(objViajeSeleccionado.TiempoTotal)) / 100));

                                                int HorasRestantes = MinutosRestantes / 60;
                                                MinutosRestantes = MinutosRestantes % 60;

                                                objViajeSeleccionado.setTiempoRestante(HorasRestantes + " hrs " + MinutosRestantes + " min");
                                            }catch (Exception ex){
                                                objViajeSeleccionado.setTiempoRestante("");

                                                Log.e("MapsDev", "objViaje.TiempoTotal=" + objViajeSeleccionado.TiempoTotal + ", objViaje.PorcentajeAvance=" + objViajeSeleccionado.PorcentajeAvance + ", ERROR=" + ex.getMessage());
                                            }

                                            // Dates arrive as date and time field pairs: 12/13
                                            // scheduled departure, 14/15 actual departure, 16/17
                                            // scheduled arrival, 18/19 actual arrival; field 20 is
                                            // the status code.
                                            objViajeSeleccionado.setFechaProgramadaSalidaOrigen(DatosViaje[12] + " " + DatosViaje[13]);
                                            objViajeSeleccionado.setFechaRealSalidaOrigen(DatosViaje[14] + " " + DatosViaje[15]);
                                            objViajeSeleccionado.setFechaProgramadaEntradaDestino(DatosViaje[16] + " " + DatosViaje[17]);
                                            objViajeSeleccionado.setFechaRealEntradaDestino(DatosViaje[18] + " " + DatosViaje[19]);
                                            objViajeSeleccionado.setEstatus(DatosViaje[20]);

                                            // Status 01 forces 0% and status 04 forces 100% with
                                            // "0 min" left, overriding the computed values; every
                                            // other code keeps them.
                                            switch (DatosViaje[20]){
                                                case "01":
                                                    objViajeSeleccionado.setPorcentajeAvance("0");
                                                    break;
                                                case "02":
                                                    break;
                                                case "03":
                                                    break;
                                                case "04":
                                                    objViajeSeleccionado.setTiempoRestante("0 min");
                                                    objViajeSeleccionado.setPorcentajeAvance("100");
                                                    break;
                                                case "05":
                                                    break;
                                                case "06":
                                                    break;
                                            }

                                            lblViajeOrigen.setText(objViajeSeleccionado.Origen);
                                            // A leading '*' marks a scheduled date; it is replaced
                                            // by the actual date once one is present.
                                            lblViajeFechaOrigen.setText("*" + objViajeSeleccionado.getFechaProgramadaSalidaOrigen());
                                            if (!objViajeSeleccionado.getFechaRealSalidaOrigen().trim().equals("")) {
                                                lblViajeFechaOrigen.setText(objViajeSeleccionado.getFechaRealSalidaOrigen());
                                            }

                                            lblViajeDestino.setText(objViajeSeleccionado.Destino);
                                            lblViajeFechaDestino.setText("*" + objViajeSeleccionado.getFechaProgramadaEntradaDestino());
                                            if (!objViajeSeleccionado.getFechaRealEntradaDestino().trim().equals("")) {
                                                lblViajeFechaDestino.setText(objViajeSeleccionado.getFechaRealEntradaDestino());
                                            }

                                            String TiempoTotalString = "";
                                            try {
                                                // Total minutes as hours and minutes: 150 gives "2
                                                // hrs 30 min". A non-numeric total leaves the text
                                                // empty.
                                                TiempoTotalString = (Integer.parseInt(objViajeSeleccionado.TiempoTotal) / 60) + " hrs " + (Integer.parseInt(objViajeSeleccionado.TiempoTotal) % 60) + " min";
                                            }catch (Exception ex){
                                                Log.e("MapsDev", "01KilometrosActuales=" + objViajeSeleccionado.TiempoTotal + ", TiempoTotalString=" + TiempoTotalString + ", ERROR:" + ex.getMessage());
                                                TiempoTotalString = "";
                                            }

                                            SimpleDateFormat formateador = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");

                                            try
                                            {
                                                Date Inicio = formateador.parse("01/01/2000 12:00:00");
                                                Date Fin = formateador.parse( "01/01/2000 12:00:00");
                                            }
                                            catch (Exception ex)
                                            {
                                                ex.printStackTrace();
                                            }

                                            lblViajeTiempo.setText("Tiempo: " + TiempoTotalString);

                                            // Elapsed time is shown only once an actual departure
                                            // date exists; the text parsed must match the
                                            // MM/dd/yyyy HH:mm:ss pattern, or the label keeps only
                                            // the total.
                                            if (!objViajeSeleccionado.FechaRealSalidaOrigen.trim().equals("")) {
                                                if (objViajeSeleccionado.FechaRealEntradaDestino.trim().equals("")) {
                                                    Calendar now = Calendar.getInstance();
                                                    now.setTime(new Date());
                                                    int CurrentMonth = now.get(Calendar.MONTH) + 1;
                                                    int CurrentDay = now.get(Calendar.DAY_OF_MONTH);
                                                    int CurrentYear = now.get(Calendar.YEAR);
                                                    int CurrentHour = now.get(Calendar.HOUR_OF_DAY);
                                                    int CurrentMinutes = now.get(Calendar.MINUTE);
                                                    int CurrentSeconds = now.get(Calendar.SECOND);

                                                    // In progress (departed, not arrived), so elapsed
                                                    // time runs until now. The current time is formatted
                                                    // to the same pattern with two-digit parts, e.g.
                                                    // month 3, day 7 at 9:05:02 become "03/07/" and
                                                    // "09:05:02".
                                                    String strDate = Ceros.substring(0, 2 - Integer.toString(CurrentMonth).length()) + Integer.toString(CurrentMonth) + "/";
                                                    strDate += Ceros.substring(0, 2 - Integer.toString(CurrentDay).length()) + Integer.toString(CurrentDay) + "/";
                                                    strDate += Integer.toString(CurrentYear) + " ";

                                                    strDate += Ceros.substring(0, 2 - Integer.toString(CurrentHour).length()) + Integer.toString(CurrentHour) + ":";
                                                    strDate += Ceros.substring(0, 2 - Integer.toString(CurrentMinutes).length()) + Integer.toString(CurrentMinutes) + ":";
                                                    strDate += Ceros.substring(0, 2 - Integer.toString(CurrentSeconds).length()) + Integer.toString(CurrentSeconds);

                                                    try
                                                    {
                                                        Date Inicio = formateador.parse(objViajeSeleccionado.FechaRealSalidaOrigen);
                                                        Date Fin = formateador.parse(strDate);
                                                        lblViajeTiempo.setText("Tiempo: " + DateDiff(Inicio, Fin) + " / " + TiempoTotalString);
                                                    }
                                                    catch (Exception ex)
                                                    {
                                                        ex.printStackTrace();
                                                    }

                                                }else {
                                                    // Arrived: elapsed time runs from the actual
                                                    // departure to the actual arrival.
                                                    try
                                                    {
                                                        Date Inicio = formateador.parse(objViajeSeleccionado.FechaRealSalidaOrigen);
                                                        Date Fin = formateador.parse(objViajeSeleccionado.FechaRealEntradaDestino);
                                                        lblViajeTiempo.setText("Tiempo: " + DateDiff(Inicio, Fin) + " / " + TiempoTotalString);
                                                    }
                                                    catch (Exception ex)
                                                    {
                                                        ex.printStackTrace();
                                                    }
                                                }
                                            }

                                            lblViajeETA.setText("Tiempo Estimado de Arribo: " + objViajeSeleccionado.TiempoRestante);

                                            // The progress bar takes the integer part of the
                                            // percent, e.g. 40.7 shows as 40, while the text
                                            // beside it keeps the full value.
                                            progressBarViaje.setProgress((int) Double.parseDouble(objViajeSeleccionado.PorcentajeAvance));
                                            txtPorcentajeAvance.setText(objViajeSeleccionado.PorcentajeAvance + "%");
                                        }
									}								
								}
							}							
						}

						// CRD reply: the records are kept in Registros, which this redraw and
						// later ones (selection changes, the isolation toggle) reuse.
						if (strDatosRecividos.startsWith("CRD")) {
							Registros = split(strDatosRecividos, "$");							
							
							GraficarUnidades();
							
							// CargarUnidades is true while the unit list is built from scratch;
							// after that first pass the list is sorted by getNoEconomico(),
							// ignoring case. Clearing the flag makes later passes update entries
							// in place instead of appending.
							if (GlobalClass.CargarUnidades) {
								Collections.sort(GlobalClass.Array_Unidades, new Comparator<Unidad>() {
                                    @Override
                                    public int compare(Unidad objUnidad1, Unidad objUnidad2) {
                                        return objUnidad1.getNoEconomico().compareToIgnoreCase(objUnidad2.getNoEconomico());
                                    }
                                });
							}
                            GlobalClass.CargarUnidades = false;

                            // A selected trip triggers an RTD request after each CRD reply, so the
                            // trip panel refreshes at the same 60-second pace.
                            if (!GlobalClass.ViajeSeleccionado.equals("")) {
                                ActualizarInformacionViaje();
                                layoutDatosViaje.setVisibility(View.VISIBLE);
                            }else{
                                layoutDatosViaje.setVisibility(View.GONE);
                            }
						}
						
						// The server's no-data reply to a history query: the user is told and live
						// mode resumes.
						if (strDatosRecividos.contains("FWDInvalid Vehicle ,Date or Time!!")) {
							Toast.makeText(Maps.this, "No se encontro informacion para la fecha especificada", Toast.LENGTH_LONG).show();
							
							IniciarVivo();
						}
						
						// RHD reply: draws a history route with one marker per record and coloured
						// polylines. Fields: 2 longitude, 3 latitude, 5 speed, 6 odometer, 7 event
						// code, 9 title, 10 ignition, 12 speeding flag, 15 panic flag, 22/23/40
						// minutes off, on and idle, 39 class.
						if (strDatosRecividos.startsWith("RHD")) {
							PuntosHistorial = new ArrayList<>();							
							// Clearing removes the live markers before the route is drawn. Segment
							// example with flags 0,0,1,1,0 for points P0 to P4: P0 to P2 are drawn
							// blue, P2 to P4 red, and P4 alone is left for the final draw after
							// the loop.
							mMap.clear();
							Registros = split(strDatosRecividos, "$");
							
							ExcesoVelocidadHistorial = false;
							
							for(int i = 0; i <= Registros.length - 1; i++)
							{
								// Skips blank records and a piece that is exactly "$@".
								if (!Registros[i].trim().equals("") && !Registros[i].equals("$@")) {
									Datos = split(Registros[i],"|");
	                    								
	                    								// Default dot icon; class "3" in field 39 keeps it
	                    								// and skips the ignition states.
	                    								IconoUnidad = getResources().getIdentifier("punto", "drawable", getPackageName());
	                    								if (!Datos[39].equals("3")) {
	                                                        if (Datos[10].equals("0")) {
	                                                            IconoUnidad = getResources().getIdentifier("punto_red", "drawable", getPackageName());
	                                                            // Minutes become hours and minutes: 135 gives
	                                                            // "Apagado: 2 hrs. 15 min.".
	                                                            Minutos = Integer.parseInt(Datos[22]);
                                                                Horas= Minutos / 60;
                                                                Minutos = Minutos % 60;
                                                                InformacionSnippet = "Apagado: " + Horas + " hrs. " + Minutos + " min.";
	                                                        }else{
	                                                            if (Datos[5].startsWith("0")) {
	                                                                IconoUnidad = getResources().getIdentifier("punto_orange", "drawable", getPackageName());
	                                                                Minutos = Integer.parseInt(Datos[40]);
	                                                                Horas= Minutos / 60;
	                                                                Minutos = Minutos % 60;
	                                                                InformacionSnippet = "Encendido sin Mov: " + Horas + " hrs. " + Minutos + " min.";
	                                                            }else{
	                                                                IconoUnidad = getResources().getIdentifier("punto_green", "drawable", getPackageName());
	                                                                Minutos = Integer.parseInt(Datos[23]);
	                                                                Horas= Minutos / 60;
	                                                                Minutos = Minutos % 60;
	                                                                InformacionSnippet = "Encendido: " + Horas + " hrs. " + Minutos + " min.";
	                                                            }
	                                                        }	                                                        	                                                       
	                                                    }	                        
	                                                    
	                                                    // Speed, odometer and coordinates are appended as
	                                                    // extra snippet lines; the latitude comes from field
	                                                    // 3 and the longitude from field 2.
	                                                    InformacionSnippet += "\nVelocidad: " + Datos[5].trim() + " kms/hr";                                                    
	                                                    InformacionSnippet += "\nOdometro: " + Datos[6] + " kms";                                                    
	                                                    InformacionSnippet += "\nLat: " + Datos[3].trim() + ", Lon:" + Datos[2].trim();
	                                                    
	                                                    TituloMarkerHistorial = Datos[9];
	                                                    // Event code 70 and the panic flag in field 15 both
	                                                    // mark the point as panic with a red circle.
	                                                    switch (Datos[7]) {
	                                                    case "70":
	                                                    	TituloMarkerHistorial = "PANICO!! - " + Datos[9]; 
	                                                    	IconoUnidad = getResources().getIdentifier("red_circle", "drawable", getPackageName());
	                                                    	break;
	                                                    }
	                                                    
	                                                    if (Datos[15].equals("1")) {
	                                                    	TituloMarkerHistorial = "PANICO!! - " + Datos[9];                                                     
	                                                    	IconoUnidad = getResources().getIdentifier("red_circle", "drawable", getPackageName());
	                                                    }
	                                                    
	                                                    // The first record gets the start icon, overriding
	                                                    // the others.
	                                                    if (i == 0) {
	                                                    	IconoUnidad = getResources().getIdentifier("startroute", "drawable", getPackageName());
	                                                    }
	                                                    
	                                                    // When the reply ends with "$", split leaves an
	                                                    // empty last element, so index length - 2 is the
	                                                    // last real record; it gets the end icon and the
	                                                    // camera moves to it.
	                                                    if (i == Registros.length - 2) {
	                                                    	IconoUnidad = getResources().getIdentifier("endroute", "drawable", getPackageName());
	                                                    	
	                                                    	objLatLng = new LatLng(Double.parseDouble(Datos[3]), Double.parseDouble(Datos[2])); 
	                                                    	mMap.moveCamera(CameraUpdateFactory.newLatLng(objLatLng));	                                                    	
	                                                    	mMap.animateCamera(CameraUpdateFactory.zoomTo(mMap.getCameraPosition().zoom));
	                                                    }
	                                                    
	                                                    // The marker uses the last icon chosen above, so the
	                                                    // start and end icons win over panic and ignition
	                                                    // icons.
	                                                    mMap.addMarker(new MarkerOptions().title(TituloMarkerHistorial).snippet(InformacionSnippet).position(new LatLng(Double.parseDouble(Datos[3]),
	                                                    		Double.parseDouble(Datos[2]))).
	                                                    		icon(BitmapDescriptorFactory.fromResource(IconoUnidad)));
	                                                    
	                                                    //Crear la polilinea
	                                                    if (Datos[12].equals("1")) {
	                                                    	// Speeding point. If the open segment was normal,
	                                                    	// this point closes it so the segments meet, the
	                                                    	// segment is drawn blue, and a new list starts; the
	                                                    	// point then joins the new red segment.
	                                                    	if (!ExcesoVelocidadHistorial) {	                                                    		
	                                                    		if (PuntosHistorial!=null) {
		                                                    		PuntosHistorial.add(new LatLng(Double.parseDouble(Datos[3]), Double.parseDouble(Datos[2])));
		                                                            PolylineOptions pOptions = new PolylineOptions();
		                                                            pOptions.addAll(PuntosHistorial);
		                                                            pOptions.width(4).color(Color.BLUE);	                                                          
		                                                            mMap.addPolyline(pOptions);
		                                                            
		                                                            PuntosHistorial = new ArrayList<>();
	                                                    		}
	                                                    	}
	                                                    	
	                                                    	ExcesoVelocidadHistorial = true;
	                                                    	
	                                                    	// Every speeding point is appended to the open red
	                                                    	// segment.
	                                                    	PuntosHistorial.add(new LatLng(Double.parseDouble(Datos[3]), Double.parseDouble(Datos[2])));
	                                                    }else{
	                                                    	// Normal point after a speeding stretch: this point
	                                                    	// closes the red segment, which is drawn red, and a
	                                                    	// new blue list starts with the same point.
	                                                    	if (ExcesoVelocidadHistorial) {	                                                    		
	                                                    		if (PuntosHistorial!=null) {
		                                                    		PuntosHistorial.add(new LatLng(Double.parseDouble(Datos[3]), Double.parseDouble(Datos[2])));
		                                                            PolylineOptions pOptions = new PolylineOptions();
		                                                            pOptions.addAll(PuntosHistorial);
		                                                            pOptions.width(4).color(Color.RED);
	                                                            
		                                                            mMap.addPolyline(pOptions);
		                                                            
		                                                            PuntosHistorial = new ArrayList<>();
	                                                    		}
	                                                    	}
	                                                    	
	                                                    	ExcesoVelocidadHistorial = false;
	                                                    	
	                                                    	PuntosHistorial.add(new LatLng(Double.parseDouble(Datos[3]), Double.parseDouble(Datos[2])));
	                                                    }	                                                    	                                                    
								}
							}
							
							// Draws whatever segment is still open after the loop, in the colour
							// of the last point's state.
							if (PuntosHistorial!=null) {
								PolylineOptions pOptions = new PolylineOptions();
                                pOptions.addAll(PuntosHistorial);
                                if (ExcesoVelocidadHistorial) {
                                	pOptions.width(4).color(Color.RED);	                                	
                                }else{
                                	pOptions.width(4).color(Color.BLUE);
                                }
                                mMap.addPolyline(pOptions);
	                        }
							
							// The unit panel is hidden because it only shows live data.
							layoutDatosUnidad.setVisibility(View.GONE);
						} 	             	 					  	
					}

                } catch (Throwable t) {
                    Log.e("MapsDev", "Respuesta no procesada: " + t.toString());
                    objProgreso.setVisibility(View.INVISIBLE);
                }
				
				objProgreso.setVisibility(View.INVISIBLE);
		    }
		}	
	
	/**
	 * Fire-and-forget sender: strComandoUDP goes out as one datagram to a fixed host on port 6995,
	 * and no reply is read. Exceptions from socket creation, lookup and sending are caught here; a
	 * failed creation makes the method return early through the NullPointerException handlers.
	 */
	private class ejecutarcomandoUDP extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            DatagramSocket clientSocket = null;
            InetAddress ipAddress = null;
            DatagramPacket packet = null;

            try {
                clientSocket = new DatagramSocket();
            } catch (SocketException e) {
            }catch (NullPointerException e){
                return null;
            }

            try {
                ipAddress = InetAddress.getByName("203.0.113.57");
            } catch (UnknownHostException e) {

            }

            try {
                // The command text is encoded with the platform default charset.
                byte[] sendData = strComandoUDP.getBytes();
                packet = new DatagramPacket(sendData, sendData.length, ipAddress, 6995);

                try {
                    clientSocket.send(packet);
                } catch (IOException e) {
                }
                clientSocket.close();
            }catch (NullPointerException e){

            }
            return null;
        }
    }
	
	/**
	 * Fallback address lookup through the platform Geocoder for the selected unit's coordinates,
	 * which are read from GlobalClass when the task runs, not when it is created.
	 */
	private class ReverseGeocodingTask extends AsyncTask<Void, Void, String> {
        Context mContext;

        public ReverseGeocodingTask(Context context) {
            super();
            mContext = context;
        }

        // Finding address using reverse geocoding
        @Override
        protected String doInBackground(Void... params) {
            // getFromLocation blocks on network I/O, which is why the lookup runs in
            // doInBackground.
            Geocoder geocoder = new Geocoder(mContext);
            double latitud = Double.parseDouble(GlobalClass.LatitudSeleccionada);
            double longitud = Double.parseDouble(GlobalClass.LongitudSeleccionada);

            List<Address> addresses = null;

            try {
                // Getting a maximum of 1 address that matches the input
                // coordinates
                addresses = geocoder.getFromLocation(latitud, longitud, 1);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // If the reverse geocode returned an address
            String addressText = "";
            // Joins up to six address lines with ", "; no result or an IOException leaves the text
            // empty.
            if (addresses != null && addresses.size() > 0) {
                // Get the first address
                Address address = addresses.get(0);

                // Join the available address lines
                if (address.getMaxAddressLineIndex() >= 0) {
                    addressText = addressText + address.getAddressLine(0);
                }
                if (address.getMaxAddressLineIndex() >= 1) {
                    addressText = addressText + ", " + address.getAddressLine(1);
                }
                if (address.getMaxAddressLineIndex() >= 2) {
                    addressText = addressText + ", " + address.getAddressLine(2);
                }
                if (address.getMaxAddressLineIndex() >= 3) {
                    addressText = addressText + ", " + address.getAddressLine(3);
                }
                if (address.getMaxAddressLineIndex() >= 4) {
                    addressText = addressText + ", " + address.getAddressLine(4);
                }
                if (address.getMaxAddressLineIndex() >= 5) {
                    addressText = addressText + ", " + address.getAddressLine(5);
                }
            }

            // Strips lower-case accents and ñ, e.g. "Calle Niño" becomes "Calle Nino"; upper-case
            // accented letters are left as they are.
            addressText = addressText.replace("á", "a");
            addressText = addressText.replace("é", "e");
            addressText = addressText.replace("í", "i");
            addressText = addressText.replace("ó", "o");
            addressText = addressText.replace("ú", "u");
            addressText = addressText.replace("ñ", "n");

            return addressText;
        }

		/**
		 * Shows the address on the main thread, then decides whether to report it over UDP.
		 */
		@Override
		protected void onPostExecute(String addressText) {
            lblDireccion.setText(addressText);

            // Reports only when InsertarGeocoding is set and the address differs from the last one
            // sent; the command is IGC|lat|lon|address|source|version|.
            if (!strUltimaDireccion.equals(addressText) && InsertarGeocoding) {
                strComandoUDP = "IGC|";
                strComandoUDP += GlobalClass.LatitudSeleccionada + "|";
                strComandoUDP += GlobalClass.LongitudSeleccionada + "|";
                strComandoUDP += addressText + "|";
                strComandoUDP += "Google" + "|";

                // Dots are removed from the version, so "Android6.1" becomes "Android61".
                strComandoUDP += GlobalClass.VersionApp.replace(".", "") + "|";

                strUltimaDireccion = addressText;

                try {
                    new ejecutarcomandoUDP().execute();
                } catch (Exception e) {

                }
            }
		}
	}
	
	/**
	 * Runs on the Timer's own thread, so it only posts a message; the Handler does the work on the
	 * main thread, where views can be changed and an AsyncTask started.
	 */
	private class ActualizarDatosTCP extends TimerTask {
        @Override
        public void run() {
            HandlerEnvioDatosTCP.sendEmptyMessage(0);
        }
    }
	
	/**
	 * Created as a field during construction on the main thread, so the no-argument Handler binds
	 * to the main looper. Each message builds one CRD poll command and sends it.
	 */
	private final Handler  HandlerEnvioDatosTCP = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A driver with no assigned unit skips the poll entirely, leaving the progress bar as
            // it was.
            if (GlobalClass.EsChofer) {
                if (GlobalClass.UnitIDChofer.equals("")){
                    return;
                }
            }

            objProgreso.setVisibility(View.VISIBLE);

            // Drivers send "1" in the last field of the command; everyone else sends it empty.
            ChoferCRD = "";
            if (GlobalClass.EsChofer) {
                ChoferCRD = "1";
            }

            //Comando para obtener la informacion que esta viendo el usuario
            strComando = "CRD";
            // User ID and password are right-aligned in 10-character slots: "demo" becomes six
            // spaces followed by "demo". A value longer than 10 characters gives a negative
            // substring end, which throws.
            strComando +=  Espacios.substring(0, 10-GlobalClass.UserID.length()) + GlobalClass.UserID;
            strComando +=  Espacios.substring(0, 10-GlobalClass.Password.length()) + GlobalClass.Password;
            strComando += "|" + GlobalClass.VersionApp.trim() + "|";
            strComando += "|";
            // Fixed fields naming the caller; the finished command has the form
            // CRD<user><password>|version||maps.java|HandlerEnvioDatosTCP|unit||flag|.
            strComando += "maps.java|";
            strComando += "HandlerEnvioDatosTCP|";
            strComando += GlobalClass.UnitIDChofer + "|";
            strComando += "|";
            strComando += ChoferCRD+ "|";

            // With an expired licence the command is built but not sent.
            if (!GlobalClass.ExpiroLicencia) {
                new ejecutarcomandoTCP().execute();
            }
        }
    };
		
	/**
	 * Clears the map and redraws every CRD record in Registros, keeping GlobalClass.Array_Unidades
	 * and the selected unit's global fields in step. On the first pass (CargarUnidades) it builds
	 * the unit list and may choose the selected unit; later passes update the existing entries.
	 * Requires mMap.
	 */
	private void GraficarUnidades(){
		mMap.clear();
		for(int i = 0; i <= Registros.length - 1; i++)
		{
			if (!Registros[i].trim().equals("") && !Registros[i].equals("$@")) {
                // Appends 40 empty fields to the stored record, so one carrying at least 7 fields
                // can be read up to index 46 without going out of range; a 10-field record becomes
                // 50 fields.
                Registros[i] += "||||||||||||||||||||||||||||||||||||||||";
                Datos = split(Registros[i],"|");

                // Field 1 is the unit id; "0" marks a record to skip, which also covers the
                // fallback array from split.
                if (Datos[1].equals("0") || Datos.length <= 20) {
                }else{
                    InformacionSnippet = Datos[3] + " " + Datos[4] + "\n";
                    IconoUnidad = 0;

                    // Field 21 is the class: "3" uses a green user icon with no ignition state.
                    // Otherwise field 10 is ignition ("0" off), field 7 speed (a leading "0" means
                    // stopped), and the icon name ends with ObtenerImagen's heading sector from
                    // field 12, e.g. heading 100 while moving gives "on_3".
                    if (Datos[21].equals("3")) {
                        IconoUnidad = getResources().getIdentifier("user_green_" + ObtenerImagen(Double.parseDouble(Datos[12])), "drawable", getPackageName());
                    }else{

                        if (Datos[10].equals("0")) {
                            IconoUnidad = getResources().getIdentifier("off_" + ObtenerImagen(Double.parseDouble(Datos[12])), "drawable", getPackageName());
                            // Minutes in the current state come from field 18 when off, 20 when
                            // stopped with ignition on, 19 when moving; 135 prints as "2 hrs. 15
                            // min.".
                            Minutos = Integer.parseInt(Datos[18]);
                            Horas= Minutos / 60;
                            Minutos = Minutos % 60;
                            InformacionSnippet += "Apagado: " + Horas + " hrs. " + Minutos + " min.\n";
                        }else{
                            IconoUnidad = getResources().getIdentifier("on_" + ObtenerImagen(Double.parseDouble(Datos[12])), "drawable", getPackageName());

                            if (Datos[7].startsWith("0")) {
                                IconoUnidad = getResources().getIdentifier("on_stop_" + ObtenerImagen(Double.parseDouble(Datos[12])), "drawable", getPackageName());
                                Minutos = Integer.parseInt(Datos[20]);
                                Horas= Minutos / 60;
                                Minutos = Minutos % 60;
                                InformacionSnippet += "Encendido sin Mov: " + Horas + " hrs. " + Minutos + " min.\n";
                            }else{
                                Minutos = Integer.parseInt(Datos[19]);
                                Horas= Minutos / 60;
                                Minutos = Minutos % 60;
                                InformacionSnippet += "Encendido: " + Horas + " hrs. " + Minutos + " min.\n";
                            }
                        }

                        // Field 24 at "0" (external sensor) overrides the ignition icon; in the
                        // cement view, field 32's cycle state then overrides both.
                        if (Datos[24].equals("0")) {
                            IconoUnidad = getResources().getIdentifier("sensor_on_" + ObtenerImagen(Double.parseDouble(Datos[12])), "drawable", getPackageName());
                        }

                        if (GlobalClass.VistaCementera) {
                            switch (Datos[32]) {
                                case "1"://Planta
                                    IconoUnidad = getResources().getIdentifier("enplanta_" + ObtenerImagen(Double.parseDouble(Datos[12])), "drawable", getPackageName());
                                    break;
                                case "2"://Rumbo al Cliente
                                    IconoUnidad = getResources().getIdentifier("rumbocliente_" + ObtenerImagen(Double.parseDouble(Datos[12])), "drawable", getPackageName());
                                    break;
                                case "3"://Espera de Obra
                                    IconoUnidad = getResources().getIdentifier("esperaobra_" + ObtenerImagen(Double.parseDouble(Datos[12])), "drawable", getPackageName());
                                    break;
                                case "4"://Descargando
                                    IconoUnidad = getResources().getIdentifier("descarga_" + ObtenerImagen(Double.parseDouble(Datos[12])), "drawable", getPackageName());
                                    break;
                                case "5"://Regreso a Planta
                                    IconoUnidad = getResources().getIdentifier("regreso_" + ObtenerImagen(Double.parseDouble(Datos[12])), "drawable", getPackageName());
                                    break;
                                case "9"://Fuera de Operacion
                                    IconoUnidad = getResources().getIdentifier("outoperation_" + ObtenerImagen(Double.parseDouble(Datos[12])), "drawable", getPackageName());
                                    break;
                                case "0"://No Valida
                                    IconoUnidad = getResources().getIdentifier("novalido_" + ObtenerImagen(Double.parseDouble(Datos[12])), "drawable", getPackageName());
                                    break;
                            }
                        }
                    }

                    // Snippet lines so far: date and time, state duration, then speed and
                    // odometer; alarms and coordinates follow.
                    InformacionSnippet += "Velocidad: " + Datos[7] +  " kms/hr\n";
                    InformacionSnippet += "Odometro: " + Datos[9] +  " kms\n";

                    // Alarm list from fields 22 (immobilizer) and 23 (panic), both active at "1",
                    // and 24 and 25 (sensor and door), active at "0", joined with ", ".
                    Alarmas = "";
                    if (Datos[22].equals("1")) {
                        Alarmas = "Inmobilizador";
                    }
                    if (Datos[23].equals("1")) {
                        if (Alarmas.equals("")) {
                            Alarmas = "Panico";
                        }else{
                            Alarmas += ", Panico";
                        }
                    }
                    if (Datos[24].equals("0")) {
                        if (Alarmas.equals("")) {
                            Alarmas = "Sensor Externo";
                        }else{
                            Alarmas += ", Sensor Externo";
                        }
                    }
                    if (Datos[25].equals("0")) {
                        if (Alarmas.equals("")) {
                            Alarmas = "Puerta";
                        }else{
                            Alarmas += ", Puerta";
                        }
                    }

                    if (!Alarmas.equals("")) {
                        InformacionSnippet += Alarmas + "\n";
                    }
                    InformacionSnippet += "Lat: " + Datos[5] + ", Lon:" + Datos[6];

                    // Later passes: the matching list entry, compared as integers so "007" equals
                    // "7", gets the new icon, position and sensor values; a unit not already in
                    // the list is not added.
                    if (!GlobalClass.CargarUnidades) {
                        for(int a = 0; a < GlobalClass.Array_Unidades.size(); a++) {
                            if (Integer.parseInt(GlobalClass.Array_Unidades.get(a).getUnitId()) == Integer.parseInt(Datos[1])) {
                                GlobalClass.Array_Unidades.get(a).setIcon(IconoUnidad);

                                GlobalClass.Array_Unidades.get(a).setFecha(Datos[3] + " " + Datos[4]);
                                GlobalClass.Array_Unidades.get(a).setDescription("Velocidad: " + Datos[7] + " kms/hr, Odometro: " + Datos[9] + " kms");
                                GlobalClass.Array_Unidades.get(a).setLatitud(Datos[5]);
                                GlobalClass.Array_Unidades.get(a).setLongitud(Datos[6]);

                                GlobalClass.Array_Unidades.get(a).setConfiguracionAnaloga1(Datos[26]);
                                GlobalClass.Array_Unidades.get(a).setValorAnaloga1(Datos[27]);
                                GlobalClass.Array_Unidades.get(a).setConfiguracionAnaloga2(Datos[28]);
                                GlobalClass.Array_Unidades.get(a).setValorAnaloga2(Datos[29]);
                                GlobalClass.Array_Unidades.get(a).setConfiguracionAnaloga3(Datos[30]);
                                GlobalClass.Array_Unidades.get(a).setValorAnaloga3(Datos[31]);
                                GlobalClass.Array_Unidades.get(a).setEstadoCiclo(Datos[32]);
                                GlobalClass.Array_Unidades.get(a).setEstatusCommand(Datos[33]);
                                GlobalClass.Array_Unidades.get(a).setAntirobo(Datos[46]);
                                GlobalClass.Array_Unidades.get(a).setInmovilizador(Datos[22]);
                                break;
                            }
                        }
                    }else{
                        // First pass: if nothing is selected yet, the first unit with ignition on
                        // becomes the selected unit and the camera zooms to 15 on it.
                        if (GlobalClass.UnidadSeleccionada == -1 && Datos[10].equals("1")) {
                            GlobalClass.UnidadSeleccionada = Integer.parseInt(Datos[1]);
                            GlobalClass.NoEconomicoSeleccionado = Datos[2];
                            GlobalClass.LatitudSeleccionada = Datos[5];
                            GlobalClass.LongitudSeleccionada = Datos[6];

                            GlobalClass.ConfiguracionAnaloga1 = Datos[26];
                            GlobalClass.ValorAnaloga1 = Datos[27];
                            GlobalClass.ConfiguracionAnaloga2 = Datos[28];
                            GlobalClass.ValorAnaloga2 = Datos[29];
                            GlobalClass.ConfiguracionAnaloga3 = Datos[30];
                            GlobalClass.ValorAnaloga3 = Datos[31];
                            GlobalClass.EstadoCiclo = Datos[32];
                            GlobalClass.EstatusCommand = Datos[33];
                            GlobalClass.AntiRobo = Datos[46];
                            GlobalClass.Inmovilizador = Datos[22];

                            ActualizarDatosUnidad();

                            objLatLng = new LatLng(Double.parseDouble(Datos[5]), Double.parseDouble(Datos[6]));
                            mMap.moveCamera(CameraUpdateFactory.newLatLng(objLatLng));
                            mMap.animateCamera(CameraUpdateFactory.zoomTo(15));

                            if (GlobalClass.IDUtilizado.equals("UnitID")) {
                                objActionBar.setSubtitle("Unidad: " + GlobalClass.UnidadSeleccionada);
                            }else{
                                objActionBar.setSubtitle("Unidad: " + GlobalClass.NoEconomicoSeleccionado);
                            }

                        }

                        // Every record is appended on the first pass, which is why the list is
                        // sorted only after that pass.
                        objUnidad = new Unidad();
                        objUnidad.setUnitId(Datos[1]);
                        objUnidad.setNoEconomico(Datos[2]);
                        objUnidad.setIcon(IconoUnidad);
                        objUnidad.setFecha(Datos[3] + " " + Datos[4]);
                        objUnidad.setDescription("Velocidad: " + Datos[7] + " kms/hr, Odometro: " + Datos[9] + " kms");
                        objUnidad.setLatitud(Datos[5]);
                        objUnidad.setLongitud(Datos[6]);
                        objUnidad.setClase(Datos[21]);
                        objUnidad.setConfiguracionAnaloga1(Datos[26]);
                        objUnidad.setValorAnaloga1(Datos[27]);
                        objUnidad.setConfiguracionAnaloga2(Datos[28]);
                        objUnidad.setValorAnaloga2(Datos[29]);
                        objUnidad.setConfiguracionAnaloga3(Datos[30]);
                        objUnidad.setValorAnaloga3(Datos[31]);
                        objUnidad.setEstadoCiclo(Datos[32]);
                        objUnidad.setEstatusCommand(Datos[33]);
                        objUnidad.setAntirobo(Datos[46]);
                        objUnidad.setInmovilizador(Datos[22]);

                        GlobalClass.Array_Unidades.add(objUnidad);
                    }

                    // The selected unit's record refreshes the global fields the panel reads, then
                    // the panel itself.
                    if (GlobalClass.UnidadSeleccionada == Integer.parseInt(Datos[1])) {
                        GlobalClass.LatitudSeleccionada = Datos[5];
                        GlobalClass.LongitudSeleccionada = Datos[6];

                        GlobalClass.ConfiguracionAnaloga1 = Datos[26];
                        GlobalClass.ValorAnaloga1 = Datos[27];
                        GlobalClass.ConfiguracionAnaloga2 = Datos[28];
                        GlobalClass.ValorAnaloga2 = Datos[29];
                        GlobalClass.ConfiguracionAnaloga3 = Datos[30];
                        GlobalClass.ValorAnaloga3 = Datos[31];
                        GlobalClass.EstadoCiclo = Datos[32];
                        GlobalClass.EstatusCommand = Datos[33];
                        GlobalClass.AntiRobo = Datos[46];
                        GlobalClass.Inmovilizador = Datos[22];

                        ActualizarDatosUnidad();

                        // With centering on, the camera follows the selected unit at the current
                        // zoom on every reply.
                        if (GlobalClass.CentrarUnidadSeleccionada) {
                            objLatLng = new LatLng(Double.parseDouble(Datos[5]), Double.parseDouble(Datos[6]));
                            mMap.moveCamera(CameraUpdateFactory.newLatLng(objLatLng));
                            mMap.animateCamera(CameraUpdateFactory.zoomTo(mMap.getCameraPosition().zoom));
                        }
                    }

                    // Still nothing selected after the checks above: this record is taken, so the
                    // first drawable unit is the fallback selection.
                    if (GlobalClass.UnidadSeleccionada == -1) {
                        GlobalClass.UnidadSeleccionada = Integer.parseInt(Datos[1]);
                        GlobalClass.NoEconomicoSeleccionado = Datos[2];
                        GlobalClass.LatitudSeleccionada = Datos[5];
                        GlobalClass.LongitudSeleccionada = Datos[6];

                        GlobalClass.ConfiguracionAnaloga1 = Datos[26];
                        GlobalClass.ValorAnaloga1 = Datos[27];
                        GlobalClass.ConfiguracionAnaloga2 = Datos[28];
                        GlobalClass.ValorAnaloga2 = Datos[29];
                        GlobalClass.ConfiguracionAnaloga3 = Datos[30];
                        GlobalClass.ValorAnaloga3 = Datos[31];
                        GlobalClass.EstadoCiclo = Datos[32];
                        GlobalClass.EstatusCommand = Datos[33];
                        GlobalClass.AntiRobo = Datos[46];
                        GlobalClass.Inmovilizador = Datos[22];

                        ActualizarDatosUnidad();

                        //Move camera to Current Location
                        objLatLng = new LatLng(Double.parseDouble(Datos[5]), Double.parseDouble(Datos[6]));
                        mMap.moveCamera(CameraUpdateFactory.newLatLng(objLatLng));
                        mMap.animateCamera(CameraUpdateFactory.zoomTo(15));

                        if (GlobalClass.IDUtilizado.equals("UnitID")) {
                            objActionBar.setSubtitle("Unidad: " + GlobalClass.UnidadSeleccionada);
                        }else{
                            objActionBar.setSubtitle("Unidad: " + GlobalClass.NoEconomicoSeleccionado);
                        }
                    }

                    // Marker titles follow IDUtilizado: field 1 for "UnitID", field 2 otherwise,
                    // matching the action bar subtitle.
                    if (GlobalClass.IDUtilizado.equals("UnitID")) {
                        TituloMarker = Datos[1];
                    }else{
                        TituloMarker = Datos[2];
                    }                   

                    // With isolation on only the selected unit gets a marker; otherwise every unit
                    // does.
                    Graficar = false;
                    if (GlobalClass.AislarUnidadSeleccionada) {
                        if (GlobalClass.UnidadSeleccionada == Integer.parseInt(Datos[1])) {
                            Graficar = true;
                        }
                    }else{
                        Graficar = true;
                    }

                    if (Graficar) {
                        unidadLocationMarker = mMap.addMarker(new MarkerOptions()
                                .title(TituloMarker)
                                .snippet(InformacionSnippet)
                                .position(new LatLng(Double.parseDouble(Datos[5]), Double.parseDouble(Datos[6])))
                                .icon(BitmapDescriptorFactory.fromResource(IconoUnidad)));

                        // getInfoWindow returning null keeps the default window frame and takes
                        // the body from getInfoContents; the adapter is set again for each drawn
                        // marker.
                        mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

                            @Override
                            public View getInfoWindow(Marker marker) {
                                return null;
                            }

                            // A plain TextView lays out every newline-separated line of the
                            // snippet under a bold, centred black title.
                            @Override
                            public View getInfoContents(Marker marker) {
                                Context context = getApplicationContext();

                                LinearLayout info = new LinearLayout(context);
                                info.setOrientation(LinearLayout.VERTICAL);

                                TextView title = new TextView(context);
                                title.setTextColor(Color.BLACK);
                                title.setGravity(Gravity.CENTER);
                                title.setTypeface(null, Typeface.BOLD);
                                title.setText(marker.getTitle());

                                TextView snippet = new TextView(context);
                                snippet.setTextColor(Color.GRAY);
                                snippet.setText(marker.getSnippet());

                                info.addView(title);
                                info.addView(snippet);

                                return info;
                            }
                        });
                    }

                    // unidadLocationMarker is this unit's marker here, because the selected unit
                    // is drawn whether isolation is on or off.
                    if (GlobalClass.CentrarUnidadSeleccionada && GlobalClass.UnidadSeleccionada == Integer.parseInt(Datos[1])) {
                        unidadLocationMarker.showInfoWindow();
                    }
                }
            }
		}					
	}

	/**
	 * Splits the millisecond gap between the two dates into whole days, hours and minutes; seconds
	 * are computed but not shown. Example: 93 930 000 ms is 1 day, 2 h, 5 min and 30 s, shown as
	 * "1 dias, 2 Hrs, 5 min".
	 */
	public String DateDiff(Date startDate, Date endDate) {		
	    //milliseconds
	    long different = endDate.getTime() - startDate.getTime();
	    
	    long secondsInMilli = 1000;
	    long minutesInMilli = secondsInMilli * 60;
	    long hoursInMilli = minutesInMilli * 60;
	    long daysInMilli = hoursInMilli * 24;

	    long elapsedDays = different / daysInMilli;
	    different = different % daysInMilli;

	    long elapsedHours = different / hoursInMilli;
	    different = different % hoursInMilli;

	    long elapsedMinutes = different / minutesInMilli;
	    different = different % minutesInMilli;

	    long elapsedSeconds = different / secondsInMilli;

	    // Leading units are dropped when zero, so 45 minutes shows as "45 min" and 2 h 5 min as "2
	    // Hrs, 5 min".
	    if (elapsedDays > 0) {
	    	return elapsedDays + " dias, " + elapsedHours + " Hrs, " + elapsedMinutes + " min";
	    }else if (elapsedHours > 0) {
	    	return elapsedHours + " Hrs, " + elapsedMinutes + " min";
	    }else{
	    	return  elapsedMinutes + " min";
	    }
	}	
	
	/**
	 * Maps a heading in degrees to one of eight 45-degree sectors for the icon name: up to 22.5
	 * and above 337.5 give "1", and each further 45 degrees adds one, e.g. 100 gives "3" and 200
	 * gives "5". Values of 361 or more leave "0".
	 */
	private String ObtenerImagen(Double Direction){
        String strDireccion = "0";
        if (Direction < 22.5 || Direction == 22.5) {
            strDireccion = "1";
        }
        if (Direction > 22.5 && Direction < 67.6) {
            strDireccion = "2";
        }
        if (Direction > 67.5 && Direction < 112.6) {
            strDireccion = "3";
        }
        if (Direction > 112.5 && Direction < 157.6) {
            strDireccion = "4";
        }
        if (Direction > 157.5 && Direction < 202.6) {
            strDireccion = "5";
        }
        if (Direction > 202.5 && Direction < 247.6) {
            strDireccion = "6";
        }
        if (Direction > 247.5 && Direction < 292.6) {
            strDireccion = "7";
        }
        if (Direction > 292.5 && Direction < 337.6) {
            strDireccion = "8";
        }
        if (Direction > 337.5 && Direction < 361) {
            strDireccion = "1";
        }
        
        return strDireccion;        
	}
	
	/**
	 * Offers the four map types with the current one preselected. Picking one applies it, saves it
	 * through GuardarConfiguracion and closes the dialog; tapping outside closes it with no
	 * change.
	 */
	private void showMapTypeSelectorDialog() {
        // Prepare the dialog by setting up a Builder.
        final String fDialogTitle = "Selecione el Tipo de Mapa";
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setTitle(fDialogTitle);

        // Find the current map type to pre-check the item representing the current state.
        // Add an OnClickListener to the dialog, so that the selection will be handled.
        int checkItem = mMap.getMapType() - 1;
        
        builder.setSingleChoiceItems(MAP_TYPE_ITEMS, checkItem,
        	new DialogInterface.OnClickListener() {
        		public void onClick(DialogInterface dialog, int item) {
        			switch (item) {
					case 0:
						mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
						GuardarConfiguracion("normal");
						break;
					case 1:
						mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
						GuardarConfiguracion("satellite");
						break;
					case 2:
						mMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
						GuardarConfiguracion("terrain");
						break;
					case 3:
						mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
						GuardarConfiguracion("hybrid");
						break;
					default:
						mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
						GuardarConfiguracion("normal");
						break;
					}
        			// Dismiss the dialog.
        			dialog.dismiss();
        		}
        	}
       );
       
        // Build and show the dialog.
        androidx.appcompat.app.AlertDialog alertDialog = builder.create();
        // Allows dismissing the dialog by tapping outside it, which leaves the map type unchanged.
        alertDialog.setCanceledOnTouchOutside(true);
        
    	alertDialog.show();
	}

    public void picFotoChofer_Click(View v) {

    }

    /**
     * Opening the chat counts as reading: the counter goes back to 0 and the icon and label return
     * to the normal blue style that AnalizarMensajes turns red.
     */
    public void cmdChatChofer_Click(View v) {
        GlobalClass.CantidadChatChofer = 0;
        picChatChofer.setImageResource(R.drawable.ic_message_white_24dp);
        lblChatChofer.setText(GlobalClass.CantidadChatChofer + " Mensajes");
        lblChatChofer.setBackgroundColor(Color.parseColor("#004E98"));

        startActivity(frmChatChofer);
    }

    /**
     * Opening the alerts clears the banner text and resets the alert counter and badge the same
     * way as the chat button.
     */
    public void cmdAlertasChofer_Click(View v) {
        lblMensajesAlertas.setText("");
        lblMensajesAlertas.setVisibility(View.INVISIBLE);

        GlobalClass.CantidadAlertasChofer = 0;
        picAlertasChofer.setImageResource(R.drawable.ic_add_alert_white_24dp);
        lblAlertasChofer.setText(GlobalClass.CantidadAlertasChofer + " Alertas");
        lblAlertasChofer.setBackgroundColor(Color.parseColor("#004E98"));

        startActivity(frmAlertasChofer);
    }

    /**
     * Asks the HTTP geocoder for a place name at the given coordinates. On Android, getString on a
     * JSON null yields the text "null", which triggers the platform Geocoder with
     * InsertarGeocoding set, so the address found is reported back over UDP.
     */
    private void ReverseGeocoding_MasterTrack(String latitud, String longitud){
        String url = "http://203.0.113.57:5400/geocoder/api/ubicacionesunicas/reversegeocoding?lat=" + latitud + "&lon=" + longitud;

        // Request a string response from the provided URL.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
            new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject Json = new JSONObject(response);
                        lblDireccion.setText(Json.getString("name"));

                        // Only a "null" name triggers the fallback; any other name stays on the
                        // label.
                        if (lblDireccion.getText().equals("null")) {
                            InsertarGeocoding = true;

                            lblDireccion.setText("");
                            new ReverseGeocodingTask(getBaseContext()).execute();
                        }
                    } catch (JSONException e) {
                        // A reply that is not the expected JSON also falls back to the platform
                        // Geocoder, but without reporting the result.
                        lblDireccion.setText("");
                        InsertarGeocoding = false;
                        new ReverseGeocodingTask(getBaseContext()).execute();

                        e.printStackTrace();
                        Log.e("MapsDev", "JSONException=" + e.toString());
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A network or HTTP error falls back the same way, without reporting the
                    // result.
                    lblDireccion.setText("");
                    InsertarGeocoding = false;
                    new ReverseGeocodingTask(getBaseContext()).execute();

                    Log.e("MapsDev78", error.toString());
                }
            });
        // Add the request to the RequestQueue.
        queue.add(stringRequest);
    }

    /**
     * Polls pending messages over HTTP. It runs on the 15-second timer thread, but Volley delivers
     * the response on the main thread, where the views are updated.
     */
    private void RevisarMensajesPendientes(){
        String servidor = GlobalClass.GetServer(GlobalClass.IP, GlobalClass.PUERTO_TCP);

        final String url;
        String usuario = "";
        // Drivers are identified by their email and other users by UserID-Password; the value is
        // URL-encoded because it goes into the query string.
        if (GlobalClass.EsChofer) {
            usuario = GlobalClass.objChofer.getEmailChofer();
        }else{
            usuario = GlobalClass.UserID + "-" + GlobalClass.Password;
        }
        usuario = Uri.encode(usuario);

        // GetServer decides the host: "external" uses GlobalClass.IP, with one address redirected
        // to another fixed host; any other value uses a fixed host with the server name inserted
        // in the path.
        if (servidor.equals("external")) {
            if (GlobalClass.IP.equals("203.0.113.7")) {
                url = "http://203.0.113.26:5400/webapi/api/mensajeschofer/mensajespendientes?para=" + usuario;
            }else{
                url = "http://" + GlobalClass.IP + ":5400/webapi/api/mensajeschofer/mensajespendientes?para=" + usuario;
            }
        }else{
            url = "http://203.0.113.57:5400/webapi/api/mensajeschofer" + servidor + "/mensajespendientes?para=" + usuario;
        }

        // Request a string response from the provided URL.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The lists are created on first use, so messages accumulate across polls
                        // until other screens handle them.
                        if (GlobalClass.objMensajes == null) {
                            GlobalClass.objMensajes = new ArrayList<>();
                        }

                        if (GlobalClass.objMensajesAlertas == null) {
                            GlobalClass.objMensajesAlertas = new ArrayList<>();
                        }

                        try {
                            JSONArray jsonArray = new JSONArray(response);

                            // Each element becomes a Mensaje marked as not sent; a missing key
                            // throws JSONException, which stops the loop and skips
                            // AnalizarMensajes.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject objetos = jsonArray.getJSONObject(i);

                                objMensaje = new Mensaje();
                                objMensaje.setIdMensaje(objetos.getInt("idMensaje"));
                                objMensaje.setUsuarioDe(objetos.getString("usuarioDe"));
                                objMensaje.setPasswordDe(objetos.getString("passwordDe"));
                                objMensaje.setNombreDe(objetos.getString("nombreDe"));
                                objMensaje.setUsuarioPara(objetos.getString("usuarioPara"));
                                objMensaje.setPasswordPara(objetos.getString("passwordPara"));
                                objMensaje.setNombrePara(objetos.getString("nombrePara"));
                                objMensaje.setFecha(objetos.getString("fecha"));
                                objMensaje.setHora(objetos.getString("hora"));
                                objMensaje.setMensaje(objetos.getString("mensaje"));
                                objMensaje.setEnviado(false);

                                // Messages from System_Admin count as alerts and show their text
                                // in the banner, the last one in the batch winning; all other
                                // senders count as chat. Either kind arms the audible alert.
                                if (objMensaje.getUsuarioDe().equals("System_Admin")) {
                                    AlarmaAudible = true;
                                    GlobalClass.CantidadAlertasChofer ++;
                                    lblMensajesAlertas.setText(objMensaje.getMensaje());
                                    lblMensajesAlertas.setVisibility(View.VISIBLE);

                                    GlobalClass.objMensajesAlertas.add(objMensaje);
                                }else{
                                    AlarmaAudible = true;
                                    GlobalClass.CantidadChatChofer ++;
                                    GlobalClass.objMensajes.add(objMensaje);
                                }
                            }

                            // Also runs for an empty array, but then AlarmaAudible stays false, so
                            // only the badges are refreshed.
                            AnalizarMensajes();

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.e("MapsDev", "JSONException=" + e.toString());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("MapsDev98", error.toString());
            }
        });
        // Add the request to the RequestQueue.
        queue.add(stringRequest);
    }

    /**
     * Turns the chat and alert badges red with their counts when these are above zero. When a poll
     * brought new messages it vibrates for 1000 ms and plays the default notification sound once,
     * then clears AlarmaAudible so later polls with no new messages stay silent.
     */
    private void AnalizarMensajes(){
        try {
            if (GlobalClass.CantidadChatChofer > 0) {
                picChatChofer.setImageResource(R.drawable.ic_message_red_24dp);
                lblChatChofer.setText(GlobalClass.CantidadChatChofer + " Mensajes");
                lblChatChofer.setBackgroundColor(Color.parseColor("#E5000C"));
            }

            if (GlobalClass.CantidadAlertasChofer > 0) {
                picAlertasChofer.setImageResource(R.drawable.ic_add_alert_red_24dp);
                lblAlertasChofer.setText(GlobalClass.CantidadAlertasChofer + " Alertas");
                lblAlertasChofer.setBackgroundColor(Color.parseColor("#E5000C"));
            }

            if (GlobalClass.CantidadChatChofer > 0 || GlobalClass.CantidadAlertasChofer > 0) {
                // Any exception in this method, for example when no ringtone is available, is
                // caught and ignored.
                if (AlarmaAudible) {
                    AlarmaAudible = false;

                    Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

                    // Vibrate for 1000 milliseconds
                    long milliseconds = 1000;


                    v.vibrate(milliseconds);

                    // The default notification sound is looked up and played once per batch.
                    Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    Ringtone r = RingtoneManager.getRingtone(this.getApplicationContext(), notification);
                    r.play();
                }
            }
        }catch (Exception e){

        }
    }

    /**
     * Sends the RTD request for the selected trip; its reply is handled by the RTD branch of
     * onPostExecute. Example with user u1, password p1 and trip 55: RTD|u1|p1|01/01/1900|55|.
     */
    private void ActualizarInformacionViaje() {
        //Comando para obtener la informacion de los Viajes
        strComando = "RTD|";
        strComando += GlobalClass.UserID + "|";
        strComando += GlobalClass.Password + "|";
        strComando += "01" + "/";
        strComando += "01" + "/";
        strComando += "1900" + "|";
        strComando += GlobalClass.ViajeSeleccionado + "|";

        // Nothing is sent once the licence has expired, so the trip panel keeps its last values.
        if (!GlobalClass.ExpiroLicencia) {
            new ejecutarcomandoTCP().execute();
        }
    }
}
