/*
 * Robolectric tests of the installation screen. abrir builds Configuracion from the same extras
 * Principal sends, with location permission granted. situar feeds a location fix through the
 * screen's LocationManager. The tests then check the shown installation data, the address filled
 * from the fix, the choice of technical service, saving to the server with its failure toasts, the
 * preferences written on back, and the reload of the user list after Usuarios returns.
 */
package control.caldera2.desarrollo2.jrb.smartpal2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

public class ConfiguracionTest extends ConServidor {
    private ActivityController<Configuracion> pantalla;

    /** The device's geocoder: one address naming the coordinates. */
    @Implements(Geocoder.class)
    public static class GeocoderDePrueba {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            Address a = new Address(Locale.getDefault());
            a.setAddressLine(0, "Calle en " + latitude + "," + longitude);
            return Arrays.asList(a);
        }
    }

    private Configuracion abrir(String direccion) throws Exception {
        // Granted before setup so the activity can register for location updates while it is being
        // created.
        shadowOf((Application) contexto).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Intent i = new Intent(contexto, Configuracion.class).putExtra("ID", 1).putExtra("CODIGOINSTALACION", "SP2-0001")
                .putExtra("MARCA", "Roca").putExtra("POTENCIA", 24).putExtra("TEST", "T").putExtra("INDUSTRIAL", "F")
                .putExtra("COMBUSTIBLE", "Pellet").putExtra("DIRECCION", direccion).putExtra("NOMBRESERVICIO", "Tecnic Calor Lleida");
        pantalla = Robolectric.buildActivity(Configuracion.class, i).setup();
        final Configuracion a = pantalla.get();
        esperar(() -> !ShadowDialog.getLatestDialog().isShowing());
        return a;
    }

    private void situar(Configuracion a, double latitud, double longitud) {
        Location l = new Location(LocationManager.NETWORK_PROVIDER);
        l.setLatitude(latitud);
        l.setLongitude(longitud);
        // The fix goes to the activity's own LocationManager, and idling the main looper delivers
        // it to the registered listener before the assertions.
        shadowOf(a.locationManager).simulateLocation(l);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private String texto(Configuracion a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private ListView usuarios(Configuracion a) {
        return (ListView) a.findViewById(R.id.lblista);
    }

    @Test
    @Config(shadows = GeocoderDePrueba.class)
    public void muestraLaInstalacionSusUsuariosYLaDireccionDeLaUbicacion() throws Exception {
        Configuracion a = abrir("");
        assertEquals("SP2-0001", texto(a, R.id.etserie));
        assertEquals("24", texto(a, R.id.etpotencia));
        assertEquals("Tecnic Calor Lleida", texto(a, R.id.etnombre));
        // TEST "T" shows as a checked box.
        assertTrue(((CheckBox) a.findViewById(R.id.cbtest)).isChecked());
        assertEquals("Pellet", ((Spinner) a.findViewById(R.id.etcombustible)).getSelectedItem());
        assertEquals(2, usuarios(a).getAdapter().getCount());
        // Row 1 is the second of the two users.
        assertEquals("jordi", ((TextView) usuarios(a).getAdapter().getView(1, null, usuarios(a))).getText().toString());

        situar(a, 41.6, 0.6);
        // With an empty DIRECCION extra, the address is filled from the geocoded fix.
        assertEquals("Calle en 41.6,0.6", texto(a, R.id.etdireccion));
        pantalla.pause().stop().destroy();
        // After destroy no location listener is left registered.
        assertTrue(shadowOf(a.locationManager).getLocationUpdateListeners().isEmpty());

        Configuracion conDireccion = abrir("Carrer Major 10, Lleida");
        situar(conDireccion, 41.6, 0.6);
        // An address that was already set is kept when a fix arrives.
        assertEquals("Carrer Major 10, Lleida", texto(conDireccion, R.id.etdireccion));
    }

    @Test
    public void eligeElServicioTecnicoEnInstaladores() throws Exception {
        Configuracion a = abrir("Carrer Major 10, Lleida");
        a.findViewById(R.id.banadirtecnico).performClick();
        ShadowActivity.IntentForResult pedido = shadowOf(a).getNextStartedActivityForResult();
        // Request code 1 marks the technical service choice.
        assertEquals(1, pedido.requestCode);

        final Instaladores selector = Robolectric.buildActivity(Instaladores.class, pedido.intent).setup().get();
        // Waits for all three providers and for the progress dialog to close.
        esperar(() -> selector.lista.size() == 3 && !ShadowDialog.getLatestDialog().isShowing());
        ListView l = (ListView) selector.findViewById(R.id.lblista);
        int fila = 0;
        while (!selector.lista.get(fila).getnombre().equals("Calderes Tarrega")) fila++;
        // Selecting a row finishes Instaladores straight away with its result.
        l.getAdapter().getView(fila, null, l).findViewById(R.id.chkselec).performClick();
        assertTrue(selector.isFinishing());

        // Robolectric does not route the result between the two activities, so it is handed to
        // Configuracion by hand with the selector's result code and intent.
        shadowOf(a).receiveResult(pedido.intent, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
        esperar(() -> texto(a, R.id.etnombre).equals("Calderes Tarrega"));
        // The chosen provider's id is kept along with its name.
        assertEquals(2, (int) a.id_serviciotecnico);
    }

    @Test
    public void guardaLaInstalacionYAlSalirRecuerdaSusUsuarios() throws Exception {
        final JSONObject b8 = servidor.bombas.getJSONObject(7);
        // B8 is given to another user before opening, so the save below can be seen freeing it.
        b8.put("id_usuarios", 2);
        Configuracion a = abrir("");
        situar(a, 41.7, 0.8);
        ((EditText) a.findViewById(R.id.etmarca)).setText("Baxi");
        ((Spinner) a.findViewById(R.id.etcombustible)).setSelection(1);
        ((CheckBox) a.findViewById(R.id.cbindustrial)).setChecked(true);
        a.findViewById(R.id.bguardar).performClick();

        final JSONObject ins = servidor.instalaciones.getJSONObject(0);
        esperar(() -> ins.getString("MARCA").equals("Baxi"));
        // Spinner position 1 is saved as "Gas", and the checked industrial box as "T".
        assertEquals("Gas", ins.getString("COMBUSTIBLE"));
        assertEquals("T", ins.getString("INDUSTRIAL"));
        // The saved coordinates are those of the last fix.
        assertEquals(0.8, ins.getDouble("LONGITUDE"), 1e-9);
        assertEquals(41.7, ins.getDouble("LATITUDE"), 1e-9);
        // An industrial installation releases B8, matching BombasTest, where industrial lists
        // leave B8 out.
        esperar(() -> b8.getInt("id_usuarios") == 0);

        // With the server's record renumbered the save no longer matches, and the screen shows
        // "ERROR".
        ins.put("ID", 9);
        a.findViewById(R.id.bguardar).performClick();
        esperar(() -> "ERROR".equals(ShadowToast.getTextOfLatestToast()));
        ins.put("ID", 1);
        servidor.parar();
        a.findViewById(R.id.bguardar).performClick();
        // With the server stopped, the request itself fails and the connection error toast appears
        // instead.
        esperar(() -> a.getString(R.string.errorconect).equals(ShadowToast.getTextOfLatestToast()));

        a.onBackPressed();
        // Back press stores the user count and the installation id in the "usuario" preferences,
        // which still hold even after the failed saves.
        assertEquals(2, contexto.getSharedPreferences("usuario", Context.MODE_PRIVATE).getInt("NUMUSUARIOS", 0));
        assertEquals(1, contexto.getSharedPreferences("usuario", Context.MODE_PRIVATE).getInt("IDCONFIGURACION", 0));
    }

    @Test
    public void tocarUnUsuarioAbreUsuariosYLaListaSeRecargaAlVolver() throws Exception {
        final Configuracion a = abrir("Carrer Major 10, Lleida");
        usuarios(a).getAdapter().getView(1, null, usuarios(a)).performClick();
        ShadowActivity.IntentForResult pedido = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Usuarios.class.getName(), pedido.intent.getComponent().getClassName());
        // The second user's id and the installation id travel as extras, so the adapter had
        // received id_configuracion 1.
        assertEquals(2, pedido.intent.getExtras().getInt("IDUSUARI"));
        assertEquals(1, pedido.intent.getExtras().getInt("IDCONFIGURACION"));

        servidor.usuarios.put(new JSONObject().put("id", 3).put("nombre", "pau").put("idinstalacion", 1));
        PausedExecutorService segundoPlano = new PausedExecutorService();
        // The paused executor holds the reload's background work until runAll, so the order of
        // background work, layout and result delivery is fixed.
        ShadowPausedAsyncTask.overrideExecutor(segundoPlano);
        // Request code 0 with no data is enough to trigger the reload.
        shadowOf(a).receiveResult(pedido.intent, 0, null);
        segundoPlano.runAll();
        // Relays the list after the background work and before the looper delivers its result, so
        // the count check also covers a layout pass while the new data is pending.
        maquetar(usuarios(a));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, usuarios(a).getAdapter().getCount());
    }
}
