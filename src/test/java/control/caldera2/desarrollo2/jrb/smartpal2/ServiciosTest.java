/*
 * Tests the background services serviciosmartpal, miservicio1 and miservicio. usuario saves the
 * user id in the "usuario" preferences. notificacion starts a service through Robolectric, waits
 * for its foreground notification and destroys the service. The notification's title and text show
 * whether that user's estimated consumption passes the wanted one. Other tests send the boot
 * broadcast to see which service it starts, and count the log lines the services write to see how
 * many periodic checks have run.
 */
package control.caldera2.desarrollo2.jrb.smartpal2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

public class ServiciosTest extends ConServidor {

    private void usuario(int id) {
        contexto.getSharedPreferences("usuario", Context.MODE_PRIVATE).edit().putInt("id", id).commit();
    }

    /** Starts the service as the system does and returns its foreground notification. */
    private <T extends Service> Notification notificacion(Class<T> clase, Intent intent) throws Exception {
        // create and then startCommand follow the system's order. The finally block destroys the
        // service even when the wait fails.
        ServiceController<T> c = Robolectric.buildService(clase, intent).create().startCommand(0, 1);
        final T s = c.get();
        try {
            esperar(() -> shadowOf(s).getLastForegroundNotification() != null);
            return shadowOf(s).getLastForegroundNotification();
        } finally {
            c.destroy();
        }
    }

    private void alerta(Notification n) {
        assertEquals(contexto.getString(R.string.alerta), n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(contexto.getString(R.string.alerta2), n.extras.getString(Notification.EXTRA_TEXT));
    }

    /** The boot broadcast, delivered to the receivers that the manifest registers. */
    private void encender() {
        // sendBroadcast only queues delivery. Idling the main looper makes the receivers run
        // before the test looks for a started service.
        contexto.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void alArrancarElServicioAvisaSiElConsumoPasaDelDeseado() throws Exception {
        encender();
        // This pops the intent the boot receiver started, and the same intent is reused to start
        // the service directly.
        Intent arranque = shadowOf((Application) contexto).getNextStartedService();
        assertEquals(serviciosmartpal.class.getName(), arranque.getComponent().getClassName());

        // User 2 is expected to get the alert title and text, while user 1, with 95 estimated
        // against 120 wanted, gets the ok text.
        usuario(2);
        alerta(notificacion(serviciosmartpal.class, arranque));
        usuario(1);
        assertEquals(contexto.getString(R.string.ok),
                notificacion(serviciosmartpal.class, arranque).extras.getString(Notification.EXTRA_TEXT));
    }

    /** The timer's runs so far that checked for the user: each logs the id. */
    private long vueltas(int id) {
        // The tag includes a trailing space. miservicio1 is started before any id is saved, so its
        // runs log id 0.
        return ShadowLog.getLogsForTag("xxx-servicio ").stream().filter(l -> l.msg.equals("ID_USUARIO" + id)).count();
    }

    @Test
    public void otroArranqueNoDuplicaLaComprobacionPeriodica() throws Exception {
        ServiceController<miservicio1> veinte = Robolectric.buildService(miservicio1.class).create().startCommand(0, 1);
        esperar(() -> vueltas(0) == 1);
        // A second startCommand is expected to add one check of its own and nothing more: the
        // count goes from 1 to 2.
        veinte.startCommand(0, 2);
        esperar(() -> vueltas(0) == 2);
        usuario(9);
        ServiceController<serviciosmartpal> hora = Robolectric.buildService(serviciosmartpal.class).create().startCommand(0, 1);
        esperar(() -> vueltas(9) == 1);
        hora.startCommand(0, 2);
        esperar(() -> vueltas(9) == 2);
        // After one UPDATE_INTERVAL plus a second, serviciosmartpal must have run once more (2 +
        // 1), while miservicio1's count must rise by three (2 + 3). More runs would mean a second
        // periodic check had been set up.
        Thread.sleep(serviciosmartpal.UPDATE_INTERVAL + 1000);
        assertEquals(2 + 1, vueltas(9));
        assertEquals(2 + 3, vueltas(0));
        veinte.destroy();
        hora.destroy();
    }

    @Test
    public void conRefrescarFalsoNoArrancaAlEncender() {
        // With refrescar set to false, the boot broadcast is expected to start no service at all.
        contexto.getSharedPreferences("usuario", Context.MODE_PRIVATE).edit().putBoolean("refrescar", false).commit();
        encender();
        assertNull(shadowOf((Application) contexto).getNextStartedService());
    }

    @Test
    public void losServiciosDeVeinteSegundosHacenLaMismaComprobacion() throws Exception {
        usuario(2);
        alerta(notificacion(miservicio1.class, null));
        alerta(notificacion(miservicio.class, null));
        usuario(1);
        // For user 1, miservicio's notification text is expected to be the app name, whereas
        // serviciosmartpal shows the ok string.
        assertEquals(contexto.getString(R.string.app_name),
                notificacion(miservicio.class, null).extras.getString(Notification.EXTRA_TEXT));
    }
}
