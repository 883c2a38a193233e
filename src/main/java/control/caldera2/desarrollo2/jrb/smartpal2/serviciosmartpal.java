/*
 * Works like miservicio1 but spaces out the server checks: the Timer ticks every 60000 ms, and the
 * espera counter lets only one tick in 60 send the request. Since onCreate and onStartCommand set
 * espera to 60, the first tick after a start checks at once. The verificar task sends the user id
 * and turns the reply's success flag into either a vibrating, sounding alert or a quiet status
 * notification. That notification is always posted through startForeground with id -70.
 */
package control.caldera2.desarrollo2.jrb.smartpal2;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class serviciosmartpal extends Service {

	
    public static boolean isRunning()
    {
        return instance != null;
    }
    private static serviciosmartpal instance = null;
    
    // constant
	static final int UPDATE_INTERVAL = 60000; // variable por defecto a 60 segundos
	/**
	 * Counts timer ticks between checks; with the 60000 ms interval, 60 ticks make 60 minutes.
	 */
	static final int minutos = 60; // minutos entre verificaciones
	
	
	// Timer configuracion
	int counter = 0;
	Integer ID_USUARIO = 0;
	/**
	 * Ticks since the last check. Starting at minutos makes the first tick qualify.
	 */
	Integer espera = minutos;
	
    private Timer timer = new Timer();
    
    
    SharedPreferences prefs;

	@Override
	public void onCreate() {
		instance = this;
		espera = minutos;
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@SuppressWarnings("deprecation")
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Reset on every start, so restarting the service forces a check on the next tick.
		espera = minutos;
		Log.d("xxx-servicio ", "onStartCommand");
		// We want this service to continue running until it is explicitly
		// stopped, so return sticky.
		
		// definir id de usuario
		try {
			prefs = getSharedPreferences("usuario", MODE_PRIVATE);
			// A missing key yields 0, and ticks then only count without sending requests.
			ID_USUARIO = prefs.getInt("id",0);

		} catch (Exception e) {
			    // id_por defecto
	            ID_USUARIO = 0;
		}		
		
		doSomethingRepeatedly(); // iniciamos el timer
		
		return START_STICKY;
	}

	// crear tarea repetitiva cada minuto; verifica cada 60 minutos
    private void doSomethingRepeatedly() {

         // Another start replaces the earlier schedule instead of adding a second one.
         timer.cancel();
         // A cancelled Timer cannot be reused, so each start schedules on a new one.
         timer = new Timer();
         timer.scheduleAtFixedRate( new TimerTask() {       	
        	public void run() {
        		Log.d("xxx-servicio ", "ID_USUARIO" + ID_USUARIO.toString());
        		// Trace after a start: espera goes from 60 to 61, the check runs and espera
        		// becomes 0. Ticks bring it from 1 up to 59 with no check. The tick that reaches
        		// 60 checks again, one hour later.
        		espera++;
        		if (espera>=minutos) { 
        			espera = 0;
	        		// espera was already reset above even when the id is 0, so a skipped check
	        		// waits a full cycle.
	        		if (ID_USUARIO>0){	
						try { 
			        		// A new task is needed each time since an AsyncTask executes once, and
			        		// the catch keeps an exception from ending the Timer thread.
			        		new verificar().execute(new String[] {ID_USUARIO.toString()}); //<--- ejecución.
						} catch (Exception e) {e.printStackTrace();}
	        		}
        		}

        		
        	}
        }, 1, UPDATE_INTERVAL);      
    }

	@Override
	public void onDestroy() {
		super.onDestroy();
		instance = null;
		if (timer != null){timer.cancel();}
		cancelNotification(this, 70);  
		cancelNotification(this, 69);

		Log.d("xxx-servicio ", "onDestroy");
	}
	
    private void cancelNotification(serviciosmartpal servicio, int notificationId) {}
    
    // trae consumos estimados y deseados y muestra la notificacion
    
    class verificar extends AsyncTask<String, String, String> {
   	 
   	 	/**
   	 	 * Set from the reply's "success" value; left at 0 if the request or parsing fails.
   	 	 */
   	 	int success = 0;
   	 	String estimado = "", deseado = "";
    		
    		@Override
    		protected void onPreExecute() {
    			super.onPreExecute();

    		}

    		@Override
    		protected String doInBackground(
    				String... args) {

    			List<NameValuePair> params = new ArrayList<NameValuePair>();   
    			params.add(new BasicNameValuePair("id", args[0])); // 0 id
    			
    			// getting JSON Object
    			// seleccion SIEMPRE con metodo GET
    			JSONParser jParser = new JSONParser();
    			JSONObject json;   			    			
    			
    			try {  
    				// GET to the dameruta base path plus "ok_aviso.php", with the id as the only
    				// parameter. Exceptions are printed and leave success at its last value.
    				json = jParser.makeHttpRequest(jParser.dameruta(serviciosmartpal.this)+"ok_aviso.php", "GET", params);  		
    				try {
    					// Checking for SUCCESS TAG
    					success = json.getInt("success");
        	    		     	    			
    					if (success == 1) {

    						// products found
    						// Getting Array of Products
    						JSONArray productObj = null;
    						
    	    				try {
    							productObj = json.getJSONArray("product");
    	                    } catch (JSONException e) {
    							e.printStackTrace();
    						};	
    	    				try {
    	        				// get first product object from JSON Array
    	        				JSONObject product = productObj.getJSONObject(0);
    	        						    	    				
    				
    	        				estimado = product.getString("consumEstimat");
    	        				
    	        				deseado = product.getString("consumDesitjat");
    	            					
    	                    } catch (JSONException e) {
    							e.printStackTrace();
    						}; 
    				
    					}
    	            } catch (JSONException e) {
    					e.printStackTrace();
    				};					

    			} catch (Exception e) {
    				e.printStackTrace();
    			};	

    			return null;
    			
    		}

			@Override
			protected void onPostExecute(String file_url) {

				Notification.Builder builder2 = new Notification.Builder(serviciosmartpal.this);
				Intent notificationIntent2 = new Intent(serviciosmartpal.this, Principal.class);
				PendingIntent pendingIntent2 = PendingIntent.getActivity(serviciosmartpal.this, 0, notificationIntent2, 0);
				// success == 1 selects the fire icon and alert texts. Anything else, including a
				// failed request, selects the app icon with the "ok" text.
				if (success == 1) {

					builder2.setSmallIcon(R.drawable.fireicon)
							.setContentTitle(getString(R.string.alerta))
							.setContentText(getString(R.string.alerta2))
							.setContentIntent(pendingIntent2);
				} else {

					// The title is empty, so only the "ok" text is shown as content.
					builder2.setSmallIcon(R.drawable.smartpal)
							.setContentTitle("")
							.setContentText(getString(R.string.ok))
							.setContentIntent(pendingIntent2);

				}
				builder2.getNotification().flags |= Notification.FLAG_AUTO_CANCEL;
				builder2.setAutoCancel(true);

				Notification notification2 = builder2.getNotification();
				// Libero la notificación con un ID
				if (success == 1) {
					// Sound and vibration are added only for the alert case, after the
					// notification is built, so the quiet status update stays silent.
					notification2.defaults |= Notification.DEFAULT_VIBRATE;
					notification2.defaults |= Notification.DEFAULT_SOUND;
				}
				// A fixed id of -70 means each hourly result replaces the previous foreground
				// notification.
				startForeground(-70, notification2);
			}
    } 
   

}
