// Stand-in for the tracking server the app talks to (a sign-in service and a server that commands
// the vehicles' units, not rebuilt here). It answers the app's text protocol over TCP (one command a
// connection, each answer ends with '@'), keeps the tokens sent by UDP, and serves the web API on
// port 5400, from the data file it reads at start (datos.txt) and what it has been sent since.
// On port 1080 it is a SOCKS 5 proxy for the JVM's setting socksProxyHost: each connection to one of
// the service's built-in servers is served as the TCP port serves one, from the same data.
// It never grants a licence: a fleet user's type always goes out with the licence bit cleared.
// With sinArroba set (a test's own call), a TCP answer ends where the connection closes, without '@'.
// Start: java stubs/servidor/ServidorMT.java [data file]
package servidor;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ServidorMT {
    public static final int PUERTO_TCP = 232, PUERTO_UDP = 6999, PUERTO_HTTP = 5400, PUERTO_SOCKS = 1080;
    static final String DATOS = "stubs/servidor/datos.txt";

    // Rows of the data file, split on '|', the type name at [0]
    public static List<String[]> usuarios, choferes, unidades, historial, viajes, tickets, mensajes, lugares;
    /** The last token each user sent with AFCMT. */
    public static final Map<String, String> tokens = new HashMap<>();
    /** Every command received, in order, TCP and UDP. */
    public static final List<String> comandos = new ArrayList<>();
    static boolean iniciado = false;
    public static volatile boolean sinArroba = false;

    public static void main(String[] args) throws IOException {
        iniciar(args.length > 0 ? args[0] : DATOS);
        System.out.println("ServidorMT: TCP " + PUERTO_TCP + ", UDP " + PUERTO_UDP + ", HTTP " + PUERTO_HTTP + ", SOCKS " + PUERTO_SOCKS + " en 127.0.0.1");
    }

    /** Loads the data file anew; the first call also opens the ports. */
    public static synchronized void iniciar(String archivo) throws IOException {
        cargar(archivo);
        if (iniciado) {
            return;
        }
        InetAddress local = InetAddress.getByName("127.0.0.1");
        final ServerSocket tcp = new ServerSocket(PUERTO_TCP, 50, local);
        final ServerSocket socks = new ServerSocket(PUERTO_SOCKS, 50, local);
        final DatagramSocket udp = new DatagramSocket(PUERTO_UDP, local);
        HttpServer http = HttpServer.create(new InetSocketAddress(local, PUERTO_HTTP), 50);
        http.createContext("/", ServidorMT::atenderHttp);
        http.start();
        hilo(() -> aceptar(tcp, false));
        hilo(() -> aceptar(socks, true));
        hilo(() -> {
            byte[] buffer = new byte[2048];
            while (true) {
                try {
                    DatagramPacket paquete = new DatagramPacket(buffer, buffer.length);
                    udp.receive(paquete);
                    atenderUdp(new String(paquete.getData(), 0, paquete.getLength(), StandardCharsets.UTF_8));
                } catch (IOException e) {
                    return;
                }
            }
        });
        iniciado = true;
    }

    static void aceptar(ServerSocket servidor, boolean socks) {
        while (true) {
            try {
                final Socket cliente = servidor.accept();
                hilo(() -> atenderTcp(cliente, socks));
            } catch (IOException e) {
                return;
            }
        }
    }

    static void hilo(Runnable r) {
        Thread t = new Thread(r);
        t.setDaemon(true);
        t.start();
    }

    static synchronized void cargar(String archivo) throws IOException {
        String hoy = new SimpleDateFormat("MM/dd/yyyy").format(new Date());
        usuarios = new ArrayList<>(); choferes = new ArrayList<>(); unidades = new ArrayList<>(); historial = new ArrayList<>();
        viajes = new ArrayList<>(); tickets = new ArrayList<>(); mensajes = new ArrayList<>(); lugares = new ArrayList<>();
        tokens.clear();
        comandos.clear();
        sinArroba = false;
        Map<String, List<String[]>> tablas = Map.of("USUARIO", usuarios, "CHOFER", choferes, "UNIDAD", unidades,
                "HISTORIAL", historial, "VIAJE", viajes, "TICKET", tickets, "MENSAJE", mensajes, "LUGAR", lugares);
        for (String linea : Files.readAllLines(Paths.get(archivo), StandardCharsets.UTF_8)) {
            String[] campos = linea.split("\\|", -1);
            if (!linea.startsWith("#") && tablas.containsKey(campos[0])) {
                for (int i = 0; i < campos.length; i++) {
                    if (campos[i].equals("HOY")) {
                        campos[i] = hoy;
                    }
                }
                tablas.get(campos[0]).add(campos);
            }
        }
    }

    static String[] buscar(List<String[]> tabla, int campo, String valor) {
        for (String[] fila : tabla) {
            if (fila[campo].equals(valor)) {
                return fila;
            }
        }
        return null;
    }

    static String[] usuario(String usuario, String password) {
        String[] fila = buscar(usuarios, 1, usuario);
        return fila != null && fila[2].equals(password) ? fila : null;
    }

    static String[] unidad(String id) {
        return buscar(unidades, 1, id.trim());
    }

    static String derecha(String texto, int ancho) {
        texto = texto.length() > ancho ? texto.substring(0, ancho) : texto;
        return " ".repeat(ancho - texto.length()) + texto;
    }

    static String izquierda(String texto, int ancho) {
        texto = texto.length() > ancho ? texto.substring(0, ancho) : texto;
        return texto + " ".repeat(ancho - texto.length());
    }

    static String campo(String comando, int inicio, int fin) {
        return comando.length() >= fin ? comando.substring(inicio, fin).trim() : "";
    }

    // ------------------------------------------------------------------ TCP

    static void atenderTcp(Socket cliente, boolean socks) {
        try (Socket s = cliente) {
            InputStream in = s.getInputStream();
            if (socks) {
                conectarSocks(new DataInputStream(in), s.getOutputStream());
            }
            byte[] buffer = new byte[4096];
            StringBuilder comando = new StringBuilder();
            int leidos = in.read(buffer);
            s.setSoTimeout(150);
            while (leidos > 0) {
                comando.append(new String(buffer, 0, leidos, StandardCharsets.UTF_8));
                try {
                    leidos = in.read(buffer);
                } catch (SocketTimeoutException e) {
                    leidos = -1;
                }
            }
            String respuesta = responder(comando.toString());
            OutputStream out = s.getOutputStream();
            out.write((sinArroba ? respuesta : respuesta + "@").getBytes(StandardCharsets.UTF_8));
            out.flush();
        } catch (IOException e) {
            System.out.println("ServidorMT: " + e);
        }
    }

    /** SOCKS 5 as the JVM's client speaks it: no authentication, then CONNECT to any address, granted. */
    static void conectarSocks(DataInputStream in, OutputStream out) throws IOException {
        // The version byte and the offered methods are read but never checked, and the reply
        // always picks method 0 (no authentication); a SOCKS 5 server picks from the client's list
        // or answers 0xFF when none suits it.
        in.readUnsignedByte();
        in.readFully(new byte[in.readUnsignedByte()]);
        out.write(new byte[] {5, 0});
        // Version, command and reserved bytes are read unchecked, so a BIND or UDP ASSOCIATE
        // request is answered as if it were a granted CONNECT, unlike SOCKS 5.
        in.readFully(new byte[3]);
        int tipo = in.readUnsignedByte();
        // Type 1 takes 4 address bytes and any other type takes a length byte and that many name
        // bytes, then 2 port bytes; in SOCKS 5, type 4 is a 16-byte IPv6 address with no length
        // byte, and it is read here as a name.
        in.readFully(new byte[(tipo == 1 ? 4 : in.readUnsignedByte()) + 2]);
        out.write(new byte[] {5, 0, 0, 1, 0, 0, 0, 0, 0, 0});
        out.flush();
    }

    static synchronized String responder(String comando) {
        comandos.add(comando);
        System.out.println("ServidorMT TCP: " + comando.substring(0, Math.min(3, comando.length())));
        String[] p = comando.split("\\|", -1);
        String tipo = comando.length() >= 3 ? comando.substring(0, 3) : comando;
        switch (tipo) {
            case "RPV": {
                String[] u = usuario(campo(comando, 9, 19), campo(comando, 19, 29));
                if (u == null) {
                    return "RPVNO";
                }
                // The licence bit (the high bit of the second hex digit) is always cleared
                int digito = Integer.parseInt(u[3].substring(1, 2), 16) & 7;
                return izquierda("RPVSI", 68) + u[3].charAt(0) + Integer.toHexString(digito).toUpperCase() + u[3].substring(2);
            }
            case "RDV": {
                String[] c = buscar(choferes, 1, p.length > 2 ? p[1] : "");
                if (c == null || !c[2].equals(p[2])) {
                    return "RDVNO";
                }
                return "RDVSI|" + c[3] + "||||||||" + "|" + c[4] + "|" + c[5] + "|" + c[6] + "|" + c[7] + "|" + c[1].replace("@", "*") + "|";
            }
            case "CRD": {
                if (usuario(campo(comando, 3, 13), campo(comando, 13, 23)) == null) {
                    return "FWDUsuario invalido$";
                }
                boolean chofer = p.length > 7 && p[7].equals("1");
                StringBuilder r = new StringBuilder();
                for (String[] u : unidades) {
                    if (u[3].equals(campo(comando, 3, 13)) && (!chofer || u[1].equals(p[5]))) {
                        r.append(registroCRD(u)).append("$");
                    }
                }
                return r.toString();
            }
            case "RHD": {
                String[] u = unidad(campo(comando, 3, 9));
                String fecha = campo(comando, 29, 39);
                int desde = Integer.parseInt(campo(comando, 39, 41)), hasta = Integer.parseInt(campo(comando, 41, 43));
                StringBuilder r = new StringBuilder();
                for (String[] h : historial) {
                    int hora = Integer.parseInt(h[3].substring(0, 2));
                    if (u != null && h[1].equals(u[1]) && h[2].equals(fecha) && hora >= desde && hora <= hasta) {
                        r.append(registroRHD(u, h)).append("$");
                    }
                }
                return r.length() == 0 ? "FWDInvalid Vehicle ,Date or Time!!" : r.toString();
            }
            case "FVI": {
                String[] u = unidad(campo(comando, 3, 9));
                if (u == null) {
                    return "FWDUnidad no encontrada";
                }
                return "FVI" + derecha(u[1], 6) + izquierda(u[29], 15) + izquierda(u[30], 15) + izquierda(u[31], 15)
                        + izquierda(u[32], 15) + izquierda(u[33], 12) + izquierda(u[34], 25) + izquierda(u[2], 10)
                        + " ".repeat(15) + izquierda(u[35], 15) + izquierda(u[36], 10) + " ".repeat(45) + izquierda(u[37], 25);
            }
            case "ION":
            case "IOF": {
                String[] u = unidad(campo(comando, 3, 9));
                String[] dueno = usuario(campo(comando, 9, 19), campo(comando, 19, 29));
                if (u == null || dueno == null || !u[3].equals(dueno[1])) {
                    return "FWDUnidad o usuario invalido$";
                }
                if (!campo(comando, 29, 39).equals(encriptar(dueno[4]))) {
                    return "FWDPassword de comandos incorrecto$";
                }
                u[16] = tipo.equals("ION") ? "1" : "0";
                return "FWDComando enviado a la unidad " + u[1] + "$";
            }
            case "RTO":
                return unidad(campo(comando, 3, 9)) == null ? "FWDUnidad no encontrada$" : "RTOOK$";
            case "RST":
                return unidad(campo(comando, 3, 9)) == null ? "FWDUnidad no encontrada$" : "FWDReinicio enviado a la unidad$";
            case "UOD": {
                String[] u = unidad(campo(comando, 3, 9));
                if (u == null) {
                    return "FWDUnidad no encontrada$";
                }
                u[10] = campo(comando, 9, 19);
                return "FWDOdometro actualizado$";
            }
            case "RHU": {
                String[] u = unidad(campo(comando, 3, 9));
                String[] dueno = u == null ? null : buscar(usuarios, 1, u[3]);
                if (dueno == null || !campo(comando, 29, 39).equals(dueno[4])) {
                    return "FWDPassword de comandos incorrecto$";
                }
                return "FWDHorometro actualizado$";
            }
            case "MDG": {
                String[] u = p.length > 5 ? unidad(p[1]) : null;
                if (u == null || usuario(p[3], p[4]) == null || !u[3].equals(p[3])) {
                    return "FWDUnidad o usuario invalido$";
                }
                u[28] = p[2].equals(">SSSU071<") ? "1" : "0";
                return "FWDComando enviado a la unidad " + u[1] + "$";
            }
            case "ODV": {
                String[] v = viajeActual(p.length > 1 ? p[1] : "");
                return v == null ? "ODVNO" : "ODV|" + v[2] + "|" + v[1] + "|" + v[20] + "|" + v[21] + "|";
            }
            case "ARV": {
                String[] v = viajeActual(p.length > 1 ? p[1] : "");
                if (v == null || p.length < 4) {
                    return "ARVNO";
                }
                v[20] = p[2];
                v[21] = p[3];
                return "ARVOK";
            }
            case "RTD": {
                StringBuilder r = new StringBuilder();
                if (p.length > 4 && usuario(p[1], p[2]) != null) {
                    for (String[] v : viajes) {
                        String[] u = unidad(v[2]);
                        boolean elegido = p[4].equals("") ? v[11].equals(p[3]) : v[1].equals(p[4]);
                        if (u != null && u[3].equals(p[1]) && elegido) {
                            r.append("RTD|").append(String.join("|", Arrays.copyOfRange(v, 1, 11))).append("||")
                                    .append(String.join("|", Arrays.copyOfRange(v, 11, 20))).append("|$");
                        }
                    }
                }
                return r.length() == 0 ? "RTDNO" : r.toString();
            }
            case "SMD": {
                String[] c = p.length > 10 ? buscar(choferes, 1, p[1]) : null;
                if (c == null || !c[2].equals(p[2])) {
                    return "SMDNO|Remitente invalido";
                }
                mensajes.add(new String[]{"MENSAJE", p[1], p[2], p[3], p[4], p[5], p[6], p[7], p[8], p[9], "0"});
                return "SMDOK";
            }
            case "ELS":
                return "ELSOK";
            default:
                return "FWDComando no reconocido$";
        }
    }

    static String encriptar(String password) {
        StringBuilder r = new StringBuilder();
        for (byte b : password.getBytes(StandardCharsets.UTF_8)) {
            r.append((char) (b + 3));
        }
        return r.toString();
    }

    static String[] viajeActual(String unidad) {
        for (String[] v : viajes) {
            if (v[2].equals(unidad) && !v[19].equals("04") && !v[19].equals("06")) {
                return v;
            }
        }
        return null;
    }

    static String registroCRD(String[] u) {
        String[] r = new String[47];
        Arrays.fill(r, "");
        r[0] = "CRD"; r[1] = u[1]; r[2] = u[2]; r[3] = u[4]; r[4] = u[5]; r[5] = u[6]; r[6] = u[7]; r[7] = u[8];
        r[9] = u[10]; r[10] = u[11]; r[12] = u[9]; r[18] = u[12]; r[19] = u[13]; r[20] = u[14]; r[21] = u[15];
        r[22] = u[16]; r[23] = u[17]; r[24] = u[18]; r[25] = u[19];
        for (int i = 0; i < 6; i++) {
            r[26 + i] = u[20 + i];
        }
        r[32] = u[26]; r[33] = u[27]; r[46] = u[28];
        return String.join("|", r) + "|";
    }

    static String registroRHD(String[] u, String[] h) {
        String[] r = new String[41];
        Arrays.fill(r, "");
        r[0] = "RHD"; r[1] = u[1]; r[2] = h[5]; r[3] = h[4]; r[5] = h[6]; r[6] = h[7]; r[7] = h[8];
        r[9] = u[2] + " " + h[3]; r[10] = h[9]; r[12] = h[10]; r[15] = h[11]; r[22] = h[12]; r[23] = h[13];
        r[39] = h[14]; r[40] = h[15];
        return String.join("|", r) + "|";
    }

    // ------------------------------------------------------------------ UDP

    static synchronized void atenderUdp(String datagrama) {
        comandos.add(datagrama);
        String[] p = datagrama.split("\\|", -1);
        if (p[0].equals("AFCMT") && p.length > 3) {
            tokens.put(p[1], p[3]);
            System.out.println("ServidorMT UDP: AFCMT de " + p[1] + (p[3].equals("") ? ", sin token" : ", token recibido"));
        }
    }

    // ------------------------------------------------------------------ HTTP

    static void atenderHttp(HttpExchange http) throws IOException {
        String cuerpo = new String(http.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String ruta = http.getRequestURI().getPath();
        Map<String, String> q = new HashMap<>();
        String query = http.getRequestURI().getRawQuery();
        if (query != null) {
            for (String par : query.split("&")) {
                String[] kv = par.split("=", 2);
                q.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        String respuesta;
        int estado = 200;
        synchronized (ServidorMT.class) {
            comandos.add(http.getRequestMethod() + " " + ruta);
            if (ruta.equals("/api/v1/getvehiclesimei")) {
                respuesta = vehiculos(json(cuerpo, "UserID"), json(cuerpo, "Password"));
            } else if (ruta.equals("/api/v1/gettickets")) {
                respuesta = listaTickets(json(cuerpo, "UserID"), json(cuerpo, "Password"));
            } else if (ruta.equals("/api/v1/addticket")) {
                String[] u = unidad(json(cuerpo, "UnitID"));
                if (usuario(json(cuerpo, "UserID"), json(cuerpo, "Password")) != null && u != null && u[3].equals(json(cuerpo, "UserID"))) {
                    tickets.add(new String[]{"TICKET", json(cuerpo, "NoTicket"), u[1], json(cuerpo, "FechaInicio"), json(cuerpo, "FechaTermino")});
                    respuesta = "{\"resultado\":\"OK\"}";
                } else {
                    estado = 400;
                    respuesta = "{\"resultado\":\"Usuario o unidad invalidos\"}";
                }
            } else if (ruta.startsWith("/api/v1/deleteticket/")) {
                String[] p = ruta.split("/");
                tickets.removeIf(t -> p.length > 5 && t[1].equals(p[4]) && t[2].equals(p[5]));
                respuesta = "{\"resultado\":\"OK\"}";
            } else if (ruta.startsWith("/webapi/api/mensajeschofer") && ruta.endsWith("/historialmensajes")) {
                respuesta = listaMensajes(q.getOrDefault("para", ""), q.getOrDefault("fecha", ""), false);
            } else if (ruta.startsWith("/webapi/api/mensajeschofer") && ruta.endsWith("/mensajespendientes")) {
                respuesta = listaMensajes(q.getOrDefault("para", ""), null, true);
            } else if (ruta.equals("/geocoder/api/ubicacionesunicas/reversegeocoding")) {
                respuesta = lugar(q.getOrDefault("lat", ""), q.getOrDefault("lon", ""));
            } else {
                estado = 404;
                respuesta = "{}";
            }
        }
        byte[] bytes = respuesta.getBytes(StandardCharsets.UTF_8);
        http.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        http.sendResponseHeaders(estado, bytes.length);
        http.getResponseBody().write(bytes);
        http.close();
    }

    /** A string value of a flat JSON object, as org.json writes it. */
    static String json(String cuerpo, String clave) {
        Matcher m = Pattern.compile("\"" + clave + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(cuerpo);
        return m.find() ? m.group(1).replace("\\/", "/").replace("\\\"", "\"").replace("\\\\", "\\") : "";
    }

    static String texto(String valor) {
        return valor == null ? "null" : "\"" + valor.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    static String vehiculos(String usuario, String password) {
        List<String> r = new ArrayList<>();
        if (usuario(usuario, password) != null) {
            for (String[] u : unidades) {
                if (u[3].equals(usuario)) {
                    r.add("{\"unitID\":" + texto(u[1]) + ",\"noEconomico\":" + texto(u[2]) + ",\"imei\":" + texto(u[38]) + "}");
                }
            }
        }
        return "[" + String.join(",", r) + "]";
    }

    static String listaTickets(String usuario, String password) {
        List<String> r = new ArrayList<>();
        if (usuario(usuario, password) != null) {
            for (String[] t : tickets) {
                String[] u = unidad(t[2]);
                if (u != null && u[3].equals(usuario)) {
                    r.add("{\"noTicket\":" + texto(t[1]) + ",\"unitID\":" + texto(t[2]) + ",\"fechaInicio\":" + texto(t[3])
                            + ",\"fechaTermino\":" + texto(t[4]) + "}");
                }
            }
        }
        return "[" + String.join(",", r) + "]";
    }

    /** Messages to or from "para" (a driver's e-mail, or user-password); pending ones are marked delivered. */
    static String listaMensajes(String para, String fecha, boolean pendientes) {
        List<String> r = new ArrayList<>();
        for (int i = 0; i < mensajes.size(); i++) {
            String[] m = mensajes.get(i);
            boolean aX = m[4].equals(para) || (m[4] + "-" + m[5]).equals(para);
            boolean deX = m[1].equals(para) || (m[1] + "-" + m[2]).equals(para);
            boolean elegido = pendientes ? aX && m[10].equals("0") : (aX || deX) && m[7].equals(fecha);
            if (elegido) {
                String[] f = m[7].split("/");
                r.add("{\"idMensaje\":" + (i + 1) + ",\"usuarioDe\":" + texto(m[1]) + ",\"passwordDe\":" + texto(m[2])
                        + ",\"nombreDe\":" + texto(m[3]) + ",\"usuarioPara\":" + texto(m[4]) + ",\"passwordPara\":" + texto(m[5])
                        + ",\"nombrePara\":" + texto(m[6]) + ",\"fecha\":" + texto(f[2] + "-" + f[0] + "-" + f[1] + "T00:00:00")
                        + ",\"hora\":" + texto("1900-01-01T" + m[8]) + ",\"mensaje\":" + texto(m[9]) + "}");
                if (pendientes) {
                    m[10] = "1";
                }
            }
        }
        return "[" + String.join(",", r) + "]";
    }

    /** The known place at or next to (within about 100 m of) the point. */
    static String lugar(String lat, String lon) {
        String nombre = null;
        try {
            for (String[] l : lugares) {
                if (Math.abs(Double.parseDouble(l[1]) - Double.parseDouble(lat)) < 0.001
                        && Math.abs(Double.parseDouble(l[2]) - Double.parseDouble(lon)) < 0.001) {
                    nombre = l[3];
                }
            }
        } catch (NumberFormatException e) {
            nombre = null;
        }
        return "{\"name\":" + texto(nombre) + "}";
    }
}
