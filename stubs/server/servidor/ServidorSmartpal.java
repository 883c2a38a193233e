// Stand-in for SmartPal2's server (its ok_*.php scripts), which also drives the boilers and can't
// be had here. It keeps installations, users, pumps, hourly slots, providers and calls in memory,
// loaded from datos.json beside it, and answers the app's GET requests in JSON from them.
package servidor;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServidorSmartpal {
    public final JSONArray instalaciones, usuarios, bombas, proveedores, llamadas;
    /** Hourly slots, heating and hot water: {id, usr, dia, franja, consum, color}. */
    public final JSONArray cale = new JSONArray(), agua = new JSONArray();
    private final HttpServer http;

    /** Starts on 127.0.0.1 at the port (0 picks a free one). */
    public ServidorSmartpal(int puerto) throws IOException, JSONException {
        JSONObject datos;
        try (InputStream in = ServidorSmartpal.class.getResourceAsStream("datos.json")) {
            datos = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        instalaciones = datos.getJSONArray("instalaciones");
        usuarios = datos.getJSONArray("usuarios");
        bombas = datos.getJSONArray("bombas");
        proveedores = datos.getJSONArray("proveedores");
        llamadas = datos.getJSONArray("llamadas");
        JSONArray franjas = datos.getJSONArray("franjas");
        for (int i = 0; i < franjas.length(); i++) {
            JSONObject f = franjas.getJSONObject(i);
            crearFranjas(f.getInt("usr"), f.getJSONArray("cale"), f.getJSONArray("agua"));
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", puerto), 0);
        http.createContext("/", this::atender);
        http.start();
    }

    public int puerto() {
        return http.getAddress().getPort();
    }

    public void parar() {
        http.stop(0);
    }

    public static void main(String[] args) throws Exception {
        ServidorSmartpal s = new ServidorSmartpal(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Servidor de SmartPal2 en http://127.0.0.1:" + s.puerto() + "/");
    }

    private void atender(HttpExchange ex) throws IOException {
        String script = ex.getRequestURI().getPath().substring(1);
        Map<String, List<String>> p = new HashMap<>();
        String q = ex.getRequestURI().getRawQuery();
        if (q != null) {
            for (String par : q.split("&")) {
                int i = par.indexOf('=');
                String k = URLDecoder.decode(i < 0 ? par : par.substring(0, i), "UTF-8");
                p.computeIfAbsent(k, x -> new ArrayList<>()).add(i < 0 ? "" : URLDecoder.decode(par.substring(i + 1), "UTF-8"));
            }
        }
        int codigo = 200;
        String cuerpo;
        try {
            JSONObject r = responder(script, p);
            if (r == null) {
                codigo = 404;
                cuerpo = "No existe " + script;
            } else {
                cuerpo = r.toString();
            }
        } catch (Exception e) {
            codigo = 500;
            cuerpo = "Error: " + e;
        }
        byte[] b = cuerpo.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", codigo == 200 ? "application/json; charset=utf-8" : "text/plain; charset=utf-8");
        ex.sendResponseHeaders(codigo, b.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(b);
        }
    }

    private synchronized JSONObject responder(String script, Map<String, List<String>> p) throws JSONException {
        String[] categorias = {"serviciotecnico", "servicios", "gasoil"};
        for (String cat : categorias) {
            if (script.equals("ok_select_" + cat + "3.php")) {
                return lista("products", new JSONArray(filtrar(proveedores, "categoria", cat)));
            }
            if (script.equals("ok_select_" + cat + "2_det2.php")) {
                JSONArray r = new JSONArray();
                for (JSONObject pr : filtrar(proveedores, "categoria", cat)) {
                    for (JSONObject ll : filtrar(llamadas, "idusuari", entero(p, "id"))) {
                        if (ll.getInt("idservicio") == pr.getInt("ID")) {
                            r.put(pr);
                            break;
                        }
                    }
                }
                return lista("products", r);
            }
            if (script.equals("ok_update_" + cat + "_det.php")) {
                JSONObject pr = buscar(proveedores, "ID", entero(p, "idservicio"));
                if (pr == null || !pr.getString("categoria").equals(cat)) return exito(0);
                llamadas.put(new JSONObject().put("idservicio", pr.getInt("ID")).put("idusuari", entero(p, "idusuari")));
                return exito(1);
            }
        }
        JSONObject usr, ins, r;
        switch (script) {
            case "ok_login.php":
                usr = null;
                for (JSONObject u : filtrar(usuarios, "nombre", texto(p, "usr"))) {
                    if (u.getString("password").equals(texto(p, "password"))) usr = u;
                }
                if (usr == null) return exito(0);
                ins = buscar(instalaciones, "ID", usr.getInt("idinstalacion"));
                JSONObject tecnico = buscar(proveedores, "ID", ins.getInt("IDSERVICIO"));
                r = new JSONObject().put("id", usr.getInt("id"))
                        .put("consumDesitjat", usr.get("consumDesitjat")).put("consumEstimat", usr.get("consumEstimat"))
                        .put("totalagua", total(agua, usr.getInt("id"))).put("totalcale", total(cale, usr.getInt("id")));
                for (String k : new String[]{"ID", "CODIGOINSTALACION", "MARCA", "POTENCIA", "TEST", "INDUSTRIAL", "COMBUSTIBLE", "DIRECCION"}) {
                    r.put(k, ins.get(k));
                }
                r.put("NOMBRESERVICIO", tecnico == null ? "" : tecnico.getString("NOMBRE"));
                return exito(1).put("product", new JSONArray().put(r));
            case "ok_update_consumo.php":
                usr = buscar(usuarios, "id", entero(p, "id"));
                if (usr == null || entero(p, "consumo") < 0) return exito(0);
                usr.put("consumDesitjat", entero(p, "consumo"));
                return exito(1);
            case "ok_aviso.php":
                usr = buscar(usuarios, "id", entero(p, "id"));
                if (usr == null || usr.getDouble("consumEstimat") <= usr.getDouble("consumDesitjat")) return exito(0);
                return exito(1).put("product", new JSONArray().put(new JSONObject()
                        .put("consumEstimat", usr.get("consumEstimat")).put("consumDesitjat", usr.get("consumDesitjat"))));
            case "ok_select_cale.php":
            case "ok_select_agua.php":
                r = new JSONObject();
                JSONArray dia = new JSONArray();
                for (JSONObject f : filtrar(script.contains("cale") ? cale : agua, "usr", entero(p, "usr"))) {
                    if (f.getInt("dia") == entero(p, "dia")) {
                        dia.put(new JSONObject().put("id", f.get("id")).put("consum", f.get("consum"))
                                .put("franja", f.get("franja")).put("color", f.get("color")));
                    }
                }
                return lista("products", dia);
            case "ok_update_color_c.php":
            case "ok_update_color_a.php":
                JSONObject franja = buscar(script.endsWith("_c.php") ? cale : agua, "id", entero(p, "id"));
                int color = entero(p, "color");
                if (franja == null || color < 0 || color > 2) return exito(0);
                franja.put("color", color);
                return exito(1);
            case "ok_select_usuari.php":
                JSONArray us = new JSONArray();
                for (JSONObject u : filtrar(usuarios, "idinstalacion", entero(p, "id"))) {
                    us.put(new JSONObject().put("id", u.get("id")).put("nombre", u.get("nombre")));
                }
                return lista("products", us);
            case "ok_select_usr.php":
                usr = buscar(usuarios, "id", entero(p, "id"));
                if (usr == null) return exito(0);
                return exito(1).put("product", new JSONArray().put(new JSONObject()
                        .put("nombre", usr.get("nombre")).put("password", usr.get("password"))));
            case "ok_existe_usr.php":
                for (JSONObject u : filtrar(usuarios, "idinstalacion", entero(p, "idinsta"))) {
                    if (u.getString("nombre").equals(texto(p, "usr"))) {
                        return exito(1).put("product", new JSONArray().put(new JSONObject().put("id", u.get("id"))));
                    }
                }
                return exito(0);
            case "ok_insert_usuari.php":
                if (buscar(instalaciones, "ID", entero(p, "PIC")) == null || texto(p, "PUSR").isEmpty()) return exito(0);
                usuarios.put(new JSONObject().put("id", siguiente(usuarios)).put("nombre", texto(p, "PUSR"))
                        .put("password", texto(p, "PC")).put("idinstalacion", entero(p, "PIC")).put("idarduino", texto(p, "PIA"))
                        .put("consumDesitjat", entero(p, "PCD")).put("consumEstimat", entero(p, "PCE")));
                return exito(1);
            case "ok_create_caleagua.php":
                int id = entero(p, "usr");
                if (buscar(usuarios, "id", id) == null || !filtrar(cale, "usr", id).isEmpty()) return exito(0);
                crearFranjas(id, null, null);
                return exito(1);
            case "ok_update_usuario.php":
                usr = buscar(usuarios, "id", entero(p, "ID"));
                if (usr == null) return exito(0);
                usr.put("nombre", texto(p, "U")).put("password", texto(p, "P"));
                return exito(1);
            case "ok_borrar_usuario.php":
                id = entero(p, "id");
                if (buscar(usuarios, "id", id) == null) return exito(0);
                quitar(usuarios, "id", id);
                quitar(cale, "usr", id);
                quitar(agua, "usr", id);
                for (JSONObject b : filtrar(bombas, "id_usuarios", id)) {
                    b.put("id_usuarios", 0).put("tipo", "");
                }
                return exito(1);
            case "ok_select_bombas8.php":
                JSONArray bs = new JSONArray();
                for (JSONObject b : filtrar(bombas, "idinstalacion", entero(p, "idc"))) {
                    if (b.getInt("id_usuarios") == 0 || b.getInt("id_usuarios") == entero(p, "idu")) bs.put(b);
                }
                return lista("products", bs);
            case "ok_update_bombas.php":
                JSONObject bomba = buscar(bombas, "id", entero(p, "id"));
                if (bomba == null) return exito(0);
                bomba.put("id_usuarios", entero(p, "id_usuarios")).put("tipo", texto(p, "tipo"));
                return exito(1);
            case "ok_update_bomba8.php":
                for (JSONObject b : filtrar(bombas, "idinstalacion", entero(p, "ID"))) {
                    if (b.getString("nombre").equals(texto(p, "BOMBA"))) {
                        b.put("id_usuarios", 0).put("tipo", "");
                        return exito(1);
                    }
                }
                return exito(0);
            case "ok_update_configuracion2.php":
                ins = buscar(instalaciones, "ID", entero(p, "ID"));
                if (ins == null) return exito(0);
                // The app sends M twice: first the brand, then the longitude.
                List<String> m = p.getOrDefault("M", new ArrayList<>());
                ins.put("MARCA", m.size() > 0 ? m.get(0) : "").put("COMBUSTIBLE", texto(p, "C"))
                        .put("POTENCIA", entero(p, "P")).put("DIRECCION", texto(p, "D")).put("IDSERVICIO", entero(p, "I"))
                        .put("TEST", texto(p, "J")).put("INDUSTRIAL", texto(p, "K"))
                        .put("LATITUDE", Double.parseDouble(texto(p, "L")))
                        .put("LONGITUDE", m.size() > 1 ? Double.parseDouble(m.get(1)) : 0);
                return exito(1);
            case "ok_damenombre_serviciotecnico.php":
                JSONObject pr = buscar(proveedores, "ID", entero(p, "id"));
                if (pr == null) return exito(0);
                return lista("products", new JSONArray().put(new JSONObject().put("NOMBRE", pr.get("NOMBRE"))));
            case "ok_select_serviciotecnico_usuario2.php":
                usr = buscar(usuarios, "id", entero(p, "id"));
                if (usr == null) return exito(0);
                ins = buscar(instalaciones, "ID", usr.getInt("idinstalacion"));
                pr = buscar(proveedores, "ID", ins.getInt("IDSERVICIO"));
                return lista("products", pr == null ? new JSONArray() : new JSONArray().put(pr));
            default:
                return null;
        }
    }

    /** Slots 1-24 of days 1-7 for the user; each day takes the hour's [consum, color] when given. */
    private void crearFranjas(int usr, JSONArray horasCale, JSONArray horasAgua) throws JSONException {
        for (int dia = 1; dia <= 7; dia++) {
            for (int franja = 1; franja <= 24; franja++) {
                cale.put(franja(cale, usr, dia, franja, horasCale));
                agua.put(franja(agua, usr, dia, franja, horasAgua));
            }
        }
    }

    private static JSONObject franja(JSONArray tabla, int usr, int dia, int franja, JSONArray horas) throws JSONException {
        JSONArray h = horas == null ? new JSONArray("[0,0]") : horas.getJSONArray(franja - 1);
        return new JSONObject().put("id", siguiente(tabla)).put("usr", usr).put("dia", dia).put("franja", franja)
                .put("consum", h.getInt(0)).put("color", h.getInt(1));
    }

    private static int total(JSONArray tabla, int usr) throws JSONException {
        int t = 0;
        for (JSONObject f : filtrar(tabla, "usr", usr)) t += f.getInt("consum");
        return t;
    }

    private static JSONObject exito(int success) throws JSONException {
        return new JSONObject().put("success", success);
    }

    /** success 1 with the rows, or 0 with none. */
    private static JSONObject lista(String clave, JSONArray filas) throws JSONException {
        return exito(filas.length() > 0 ? 1 : 0).put(clave, filas);
    }

    private static List<JSONObject> filtrar(JSONArray tabla, String campo, Object valor) {
        List<JSONObject> r = new ArrayList<>();
        for (int i = 0; i < tabla.length(); i++) {
            JSONObject o = tabla.optJSONObject(i);
            if (String.valueOf(o.opt(campo)).equals(String.valueOf(valor))) r.add(o);
        }
        return r;
    }

    private static JSONObject buscar(JSONArray tabla, String campo, Object valor) {
        List<JSONObject> r = filtrar(tabla, campo, valor);
        return r.isEmpty() ? null : r.get(0);
    }

    private static void quitar(JSONArray tabla, String campo, Object valor) {
        for (int i = tabla.length() - 1; i >= 0; i--) {
            if (String.valueOf(tabla.optJSONObject(i).opt(campo)).equals(String.valueOf(valor))) tabla.remove(i);
        }
    }

    private static int siguiente(JSONArray tabla) {
        int max = 0;
        for (int i = 0; i < tabla.length(); i++) max = Math.max(max, tabla.optJSONObject(i).optInt("id", tabla.optJSONObject(i).optInt("ID")));
        return max + 1;
    }

    private static String texto(Map<String, List<String>> p, String clave) {
        List<String> v = p.get(clave);
        return v == null ? "" : v.get(0);
    }

    /** The parameter as a whole number; -1 when it is missing or not a number. */
    private static int entero(Map<String, List<String>> p, String clave) {
        try {
            return Integer.parseInt(texto(p, clave).trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
