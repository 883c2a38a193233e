package control.caldera2.desarrollo2.jrb.smartpal2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootBroadcast extends BroadcastReceiver {
   @Override
   public void onReceive(Context ctx, Intent intent) {
       //si refrescar esta TRUE la app se arranca automaticamente y por lo tanto, el servicio
       boolean refrescar = ctx.getSharedPreferences("usuario", Context.MODE_PRIVATE).getBoolean("refrescar",true);

       // A missing "refrescar" preference counts as true, so the service starts unless false was
       // stored.
       if (refrescar){
           ctx.startService(new Intent(ctx, serviciosmartpal.class));
       }

   }
}
