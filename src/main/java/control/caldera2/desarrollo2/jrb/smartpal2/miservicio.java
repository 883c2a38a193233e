/*
 * Polls the backend every 20 seconds for the user whose id is stored under "id" in the "usuario"
 * shared preferences, and keeps the service in the foreground with a notification reflecting the
 * reply. onStartCommand reads the id and restarts the Timer; each tick with a positive id launches
 * verificar, which GETs ok_aviso.php and, on the main thread, calls startForeground with an alert
 * or a plain app notification depending on whether success is 1. A static instance set in onCreate
 * and cleared in onDestroy backs isRunning.
 */
package control.caldera2.desarrollo2.jrb.smartpal2;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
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

public class miservicio extends Service {
	  SharedPreferences prefs;
	  int counter = 0;
	  Integer ID_USUARIO=0;
	private static miservicio instance = null;
	private Timer timer = new Timer();
	/**
	 * 20 000 ms, used both as the Timer period and as the Handler delay in RepeatingThread.
	 */
	static final int UPDATE_INTERVAL = 1000*20;
	public static boolean isRunning() 
  {
      // True between onCreate and onDestroy of the current service instance.
      return instance != null;     
  }
	@Override
	public void onCreate() 
	{  
	    instance = this; 
	}
	@Override
  public IBinder onBind(Intent arg0) 
  {
      return null;
  }	
  @Override
  public int onStartCommand(Intent intent, int flags, int startId)
  {
	  Log.d("xxx-servicio ", "onStartCommand");

	  	try{
			prefs = getSharedPreferences("usuario", Context.MODE_PRIVATE);

			 // A missing id yields 0, which keeps each Timer tick from contacting the server.
			 ID_USUARIO=prefs.getInt("id", 0);


		}catch (Exception er) {
			ID_USUARIO = 0;


			Toast.makeText(getApplicationContext(), "ID_USUARIO error", Toast.LENGTH_SHORT).show();
		}



	  this.doSomethingRepeatedly();
      // START_STICKY asks the system to recreate the service after it is killed, which calls
      // onStartCommand again and rereads the id.
      return START_STICKY;
  }

	private void doSomethingRepeatedly() {
		// Another start replaces the earlier schedule instead of adding a second one.
		timer.cancel();
		// A cancelled Timer accepts no further tasks, so rescheduling needs a fresh instance.
		timer = new Timer();
		// First run after 1 ms, then every 20 s at fixed rate; ID_USUARIO is read at each tick, so
		// a value set by a later onStartCommand applies from the next run.
		timer.scheduleAtFixedRate( new TimerTask() {
			public void run() {
				Log.d("xxx-servicio ", "ID_USUARIO"+ID_USUARIO.toString());

				if(ID_USUARIO>0){
					try {
						new verificar().execute(ID_USUARIO.toString());
					} catch (Exception e) {
						e.printStackTrace();
					}
			}
			}
		}, 1, UPDATE_INTERVAL);
	}
	
	@Override
	public void onDestroy() 
	{
		
		super.onDestroy();
		instance = null;
		if (timer != null)
		{
			timer.cancel(); 	  
		}		
  	cancelNotification(miservicio.this, 70);
  	cancelNotification(miservicio.this, 69);
  	Log.d("xxx-servicio ", "onDestroy");
	}

private void cancelNotification(miservicio servicio, int notificationId) 
  {   
  }

		/**
		 * Shows a max-priority alert naming the user id that opens Principal when tapped; its
		 * background step does nothing.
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

			protected void onPostExecute(String file_url) {
				RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
				NotificationCompat.Builder mBuilder =
						new NotificationCompat.Builder(miservicio.this)
								.setSmallIcon(android.R.drawable.stat_sys_warning)
								.setLargeIcon(((BitmapDrawable) miservicio.this.getResources()
										.getDrawable(R.drawable.fireicon)).getBitmap())
								.setContentTitle(getString(R.string.alerta))
								.setContentText(getString(R.string.alerta2)+ID_USUARIO)
								.setContentInfo("*")
								.setPriority(Notification.PRIORITY_MAX)
								.setTicker("Alerta!");
				Intent notIntent = new Intent(miservicio.this,Principal.class);
				PendingIntent contIntent = PendingIntent.getActivity(
						miservicio.this, 0, notIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				mBuilder.setContentIntent(contIntent);
				NotificationManager mNotificationManager =
						(NotificationManager) getSystemService(NOTIFICATION_SERVICE);
				// A fixed id means a repeated alert replaces the earlier one instead of stacking.
				mNotificationManager.notify(-6969169, mBuilder.build());
			}

		}
	class verificar extends AsyncTask<String, String,  String> {
		int success=0;
		String  estimado="";
		String deseado="";
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}



		@Override
		protected String doInBackground(String... args) {

			List<NameValuePair> params = new ArrayList<NameValuePair>();

			params.add(new BasicNameValuePair("id", args[0]));

			JSONParser jParser = new JSONParser();
try {
	JSONObject json = jParser.makeHttpRequest(jParser.dameruta(miservicio.this) + "ok_aviso.php", "GET", params
	);

	try {
		// success keeps its initial 0 when the request or parsing fails, because each exception
		// here is only logged; onPostExecute then shows the plain notification.
		success = json.getInt("success");

		if (success == 1) {
			// products found
			// Getting Array of Products
			JSONArray productObj = null;

			try {
				productObj = json.getJSONArray("product");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			JSONObject product = null;

			try {

				// Only the first row of "product" is read.
				product = productObj.getJSONObject(0);

				estimado = product.getString("consumEstimat");
				deseado = product.getString("consumDesitjat");




			} catch (JSONException e) {
				e.printStackTrace();
			}

		}


	} catch (JSONException e) {
		e.printStackTrace();
	}
} catch (Exception rb) {
	rb.printStackTrace();
}


			return null;
		}

		protected void onPostExecute(String file_url) {
			Notification.Builder builder2 = new Notification.Builder(miservicio.this);
			Intent notificationIntent2 = new Intent(miservicio.this, Principal.class);
			PendingIntent pendingIntent2 = PendingIntent.getActivity(miservicio.this, 0, notificationIntent2, 0);
			// success 1 selects the fire-icon alert text; any other value, including a failed
			// request, selects the app-name notification.
			if (success==1){
				builder2.setSmallIcon(R.drawable.fireicon)
						.setContentTitle(getString(R.string.alerta))
						.setContentText(getString(R.string.alerta2))
						.setContentIntent(pendingIntent2);
			}else {
				builder2.setSmallIcon(R.drawable.smartpal)
						.setContentTitle(getString(R.string.app_name))
						.setContentText(getString(R.string.app_name))
						.setContentIntent(pendingIntent2);
			}

			builder2.getNotification().flags |= Notification.FLAG_AUTO_CANCEL;
			builder2.setAutoCancel(true);


			Notification notification2 = builder2.getNotification();
			// The same id -70 on every tick updates the one foreground notification instead of
			// adding new ones.
			startForeground(-70, notification2);
		}

	}


	public class RepeatingThread implements Runnable {
		public RepeatingThread() {
			// Construction itself triggers one immediate check when a user id is set, or the ok
			// alert otherwise.
			if(ID_USUARIO>0){
			try {
				new verificar().execute(ID_USUARIO.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
			}else {
				new ok().execute();
			}
		}



	    private final Handler mHandler = new Handler();             
	   	public void run() {
			
			// Each run only re-posts itself with a 20 s delay on the Handler of the thread that
			// built the object.
			mHandler.postDelayed(this, UPDATE_INTERVAL);

    	}  
	}  
		
}
