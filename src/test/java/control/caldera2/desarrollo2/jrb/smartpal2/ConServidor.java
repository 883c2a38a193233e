package control.caldera2.desarrollo2.jrb.smartpal2;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.ListView;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import servidor.ServidorSmartpal;

/** Starts the server's stand-in on a free port for each test and points the app's "ruta" at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class ConServidor {
    protected ServidorSmartpal servidor;
    protected Context contexto;

    @Before
    public void arrancar() throws Exception {
        servidor = new ServidorSmartpal(0);
        contexto = RuntimeEnvironment.getApplication();
        ruta("http://127.0.0.1:" + servidor.puerto() + "/");
    }

    @After
    public void parar() {
        servidor.parar();
    }

    protected void ruta(String ruta) {
        contexto.getSharedPreferences("usuario", Context.MODE_PRIVATE).edit().putString("ruta", ruta).commit();
    }

    /** Runs the main looper until the condition holds, as the AsyncTasks' answers arrive. */
    protected void esperar(Callable<Boolean> condicion) throws Exception {
        long fin = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condicion.call()) return;
            if (System.currentTimeMillis() > fin) throw new AssertionError("no llegó a tiempo");
            Thread.sleep(20);
        }
    }

    /** Lays the list out a pixel lower, as when a view above it grows while a load is under way. */
    protected void maquetar(ListView l) {
        l.layout(l.getLeft(), l.getTop() + 1, l.getRight(), l.getBottom() + 1);
    }
}
