/*
 * Runs a sticky background service that asks a server about the stored user on a fixed timer and
 * shows the result as the service's foreground notification. onStartCommand reads the user id from
 * the "usuario" preferences, then rebuilds the Timer. Each tick starts a new verificar task. Its
 * doInBackground sends a GET with the id and records the reply's success flag in a field. Its
 * onPostExecute reads that field to choose between an alert and a plain notification. A static
 * instance reference, set in onCreate and cleared in onDestroy, is what isRunning reports on.
 */
package control.caldera2.desarrollo2.jrb.smartpal2;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.media.RingtoneManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class miservicio1 extends Service {

	
    /**
     * Only checks the static reference, so it is true from onCreate until onDestroy, whether or
     * not a timer tick has run yet.
     */
    public static boolean isRunning()
    {
        return instance != null;
    }
    private static miservicio1 instance = null;
    
    // constant
	static final int UPDATE_INTERVAL = 20000; // variable por defecto a 20 segundos
	
	// Timer configuracion
	int counter = 0;
	/**
	 * Stays 0 when no id is stored or reading fails, and the timer task sends no request while it
	 * is 0 or below.
	 */
	Integer ID_USUARIO = 0;
	
    /**
     * The initial Timer never runs a task; doSomethingRepeatedly cancels it and installs a fresh
     * one on every start.
     */
    private Timer timer = new Timer();
    
    
    SharedPreferences prefs;

	@Override
	public void onCreate() {
		instance = this;
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@SuppressWarnings("deprecation")
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d("xxx-servicio ", "onStartCommand");
		// We want this service to continue running until it is explicitly
		// stopped, so return sticky.
		
		// definir id de usuario
		try {
			prefs = getSharedPreferences("usuario", MODE_PRIVATE);
			// A missing "id" key yields 0, which leaves polling idle until a later start finds a
			// positive id.
			ID_USUARIO = prefs.getInt("id",0);

		} catch (Exception e) {
			    // id_por defecto
	            ID_USUARIO = 0;
	            Toast.makeText(getApplicationContext(), "ID_USUARIO error", Toast.LENGTH_SHORT).show();
	            
		}
		
		
		// Runs on every start command, so each start reloads the id and restarts the schedule with
		// an almost immediate first tick.
		doSomethingRepeatedly(); // iniciamos el timer

		// Sticky restarts may pass a null intent, which is harmless here because the intent is
		// never read.
		return START_STICKY;
	}

	// crear tarea repetitiva cada 20 segundos
    private void doSomethingRepeatedly() {

         // Fixed rate: first run after 1 ms, then every 20000 ms, on the Timer's own thread.
         // ID_USUARIO is read on every run, so a later onStartCommand that changes it takes
         // effect. Another start replaces the earlier schedule instead of adding a second one.
         timer.cancel();
         // A cancelled java.util.Timer rejects new tasks, so a new instance is required before
         // scheduling.
         timer = new Timer();
         timer.scheduleAtFixedRate( new TimerTask() {       	
        	public void run() {
        		Log.d("xxx-servicio ", "ID_USUARIO" + ID_USUARIO.toString());
        		// For example, a stored id of 12 sends id=12 on every tick, while an id of 0 only
        		// logs.
        		if (ID_USUARIO>0){	
					try { 
		        		// A new task is created per tick because an AsyncTask instance can execute
		        		// only once. The catch keeps a failure here from escaping run() and ending
		        		// the Timer thread.
		        		new verificar().execute(new String[] {ID_USUARIO.toString()}); //<--- ejecución.
					} catch (Exception e) {e.printStackTrace();} 
        		}
        		
        	}
        }, 1, UPDATE_INTERVAL);
    }

	@Override
	public void onDestroy() {
		super.onDestroy();
		instance = null;
		// Stops future ticks, but a verificar task already started still finishes and can still
		// call startForeground.
		if (timer != null){timer.cancel();}
		cancelNotification(this, 70);  
		cancelNotification(this, 69);

		Log.d("xxx-servicio ", "onDestroy");
	}
	
    private void cancelNotification(miservicio1 servicio, int notificationId) {}

	
     /**
      * Does no background work; its onPostExecute posts a maximum-priority alert under id
      * -6969169, with the user id appended to the text and a tap opening Principal.
      */
     class ok extends AsyncTask<String, String, String> {
     	 	
     		@Override
     		protected void onPreExecute() {
     			super.onPreExecute();
     		}

     		@Override
     		protected String doInBackground(String... args) {
     			return null;
     		}

     		@Override
     		protected void onPostExecute(String file_url) {
     			
      	        RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
      		  	NotificationCompat.Builder mBuilder =
      		  	        new NotificationCompat.Builder(miservicio1.this)
      		  			.setSmallIcon(android.R.drawable.stat_sys_warning)
      		  	        .setLargeIcon(((BitmapDrawable)getResources().getDrawable(R.drawable.fireicon)).getBitmap())
      		  	        .setContentTitle(getString(R.string.alerta))
      		  	        .setContentText(getString(R.string.alerta2)+ID_USUARIO)
      		  	        .setContentInfo("*")
      		  	        .setPriority(Notification.PRIORITY_MAX)
      		  	        .setTicker("Alerta!");
      		  	 
      		  	Intent notIntent =  new Intent(miservicio1.this, Principal.class);
      		  	// With request code 0 and FLAG_UPDATE_CURRENT, an existing matching PendingIntent
      		  	// is reused and its extras are replaced.
      		  	PendingIntent contIntent = PendingIntent.getActivity(
      		  	        miservicio1.this, 0, notIntent, PendingIntent.FLAG_UPDATE_CURRENT);
      		  	 
      		  	mBuilder.setContentIntent(contIntent);
      		  	 
      		  	NotificationManager mNotificationManager =
      		  	        (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
      		  	 
      		  	// Construye la notificacion y la muestra
      		  	mNotificationManager.notify(-6969169, mBuilder.build()); 
     		
     		}

     }   
     
     
     // trae consumos estimados y deseados y muestra la notificacion
     
     class verificar extends AsyncTask<String, String, String> {
    	 
    	 	/**
    	 	 * Stays 0 when the request or the parsing throws, which makes onPostExecute show the
    	 	 * plain notification.
    	 	 */
    	 	int success = 0;
    	 	/**
    	 	 * Filled from the first element of "product" only when success is 1; otherwise both
    	 	 * remain empty strings.
    	 	 */
    	 	String estimado = "", deseado = "";
     		
     		@Override
     		protected void onPreExecute() {
     			super.onPreExecute();

     		}

     		@Override
     		protected String doInBackground(
     				String... args) {

     			List<NameValuePair> params = new ArrayList<NameValuePair>();   
     			// args[0] is the user id string passed by the timer task.
     			params.add(new BasicNameValuePair("id", args[0])); // 0 id
     			
     			// getting JSON Object
     			// seleccion SIEMPRE con metodo GET
     			JSONParser jParser = new JSONParser();
     			JSONObject json;   			    			
     			
     			try {  
     				// The URL is the base path from dameruta followed by "ok_aviso.php". Any
     				// exception from the request or from reading json ends up in the outermost
     				// catch.
     				json = jParser.makeHttpRequest(jParser.dameruta(miservicio1.this)+"ok_aviso.php", "GET", params);  		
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
     	    				// If the "product" lookup failed, productObj is null here. The
     	    				// resulting NullPointerException is not a JSONException, so only the
     	    				// outermost catch handles it, and success is already 1 at that point.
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
     			// The result is always null; onPostExecute relies on the success field instead.
     			return null;
     			
     		}

     		@Override
     		protected void onPostExecute(String file_url) {
     				     			
     			 Notification.Builder builder2 = new Notification.Builder(miservicio1.this);
     			 Intent notificationIntent2 = new Intent(miservicio1.this, Principal.class);
     			 PendingIntent pendingIntent2 = PendingIntent.getActivity(miservicio1.this, 0, notificationIntent2, 0);

     			// Only success == 1 gives the fire icon and alert strings. Any other value,
     			// including a failed request, shows the app name twice.
     			if (success==1) {
     				
     				builder2.setSmallIcon(R.drawable.fireicon)
     			    .setContentTitle(getString(R.string.alerta))
     			    .setContentText(getString(R.string.alerta2))
     			    .setContentIntent(pendingIntent2);
     			} else {
     				
     				builder2.setSmallIcon(R.drawable.smartpal)
     			    .setContentTitle(getString(R.string.app_name))
     			    .setContentText(getString(R.string.app_name))
     			    .setContentIntent(pendingIntent2);     				
     				
     			}
	     		      	builder2.getNotification().flags |= Notification.FLAG_AUTO_CANCEL;
	     		    	builder2.setAutoCancel(true);

     		    	// The same id, -70, is passed to startForeground on every check, so each
     		    	// result replaces the previous foreground notification instead of adding
     		    	// another.
     		    	Notification notification2 = builder2.getNotification(); 
     		    	// Libero la notificación con un ID
     		    	startForeground(-70, notification2);
     		
     	}

     } 
     
     
     
     
     /**
      * The constructor runs one check: verificar when the id is positive, otherwise ok. run only
      * reposts itself every UPDATE_INTERVAL on mHandler. The no-argument Handler binds to the
      * constructing thread's Looper, so the object must be created on a thread that has one.
      */
     public class RepeatingThread  implements Runnable {
    	    private final Handler       mHandler     = new Handler();
    	 
    	    public RepeatingThread() {

    	        if (ID_USUARIO>0){	
					try { 
		        		new verificar().execute(new String[] {ID_USUARIO.toString()}); //<--- ejecución.
					} catch (Exception e) {e.printStackTrace();} 
        		}
        		else
           			 new ok().execute(new String[] {});
    	    	
    	    }
    	 
    	    @Override
    	    public void run() {
    	        mHandler.postDelayed(this, UPDATE_INTERVAL); //repetir cada 20 segundos
    	    }
    	}

}
