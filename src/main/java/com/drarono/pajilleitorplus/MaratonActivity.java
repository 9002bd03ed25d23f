/*
 * Runs a ten-minute shaking game that turns accelerometer swings into minipoints, and every time
 * the minipoints pass 5000 it turns them into one megapoint. An accelerometer listener keeps a
 * filtered acceleration in mAccel. A CountDownTimer started from the toggle reads that field on
 * each tick to add points, vibrate and refresh the two score labels. Both counters start from
 * dataGame and are written back with guardarDatos when a megapoint is earned, when the toggle is
 * switched off, when the countdown ends and when the screen is destroyed after a timer was set.
 * While signed in, each new megapoint total is also sent to the leaderboard and checked against
 * the achievements.
 */
package com.drarono.pajilleitorplus;

import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.drarono.pajilleitorplus.utils.CommonUtils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/**
 * Pantalla donde se muestran los pantallamientos y el punto de partida del juego de la maraton
 *
 */
public class MaratonActivity extends BaseActivity  implements View.OnClickListener
{

	/**
	 * 10 * 60000 = 600000 ms, a ten-minute run passed straight to CountDownTimer.
	 */
	private static final int MILLIS_TO_COUNTDOWN = 10*60000;
	private static final int MILLIS_PER_SECOND = 1000;
	/**
	 * Requested tick period in ms; each tick samples mAccel once, so a shorter period checks the
	 * shake more often.
	 */
	private static final int INTERVALO_DE_REFRESCO = 10;
	private ToggleButton btnContinuarParar;

	private TextView tvPuntuacionMaxi,tvPuntuacionMini;

	
	
	/**
	 * Minipoints of the current run; restarted at 0 each time they pass 5000 and turn into a
	 * megapoint.
	 */
	private int valorPuntosMini = 0;
	/**
	 * Megapoint total, loaded from dataGame and only ever incremented in this screen.
	 */
	private int valorPuntosMaxi = 0;
	

	
	/**
	 * The single running countdown; showTimer cancels the previous one before replacing it, and
	 * onDestroy saves both counters whenever this has been set.
	 */
	private CountDownTimer timer;
	
	private Vibrator vibrator;
	// acelerometro
	private SensorManager mSensorManager;

	private float mAccel; // aceleración (sin gravedad)
	private float mAccelCurrent; // aceleración actual (con gravedad)
	private float mAccelLast; // última aceleración (con gravedad)
	private AdView mAdView;
	




	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_maraton);
		
		//Para poner la barra de herramientas y cambiar el idioma
	    Toolbar toolbar = findViewById(R.id.toolbar);
	    setSupportActionBar(toolbar);
	    toolbar.setTitle(getString(R.string.label_maraton));

	    getSupportActionBar().setDisplayShowHomeEnabled(true);
	    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	    toolbar.setOnTouchListener(new View.OnTouchListener() {
	        @Override
	        public boolean onTouch(View v, MotionEvent event) {
	            switch (event.getAction()){
	                case MotionEvent.ACTION_DOWN:
	                    return false;
	            }

	            return false;
	        }
	    });		
		
		

		tvPuntuacionMaxi = findViewById(R.id.puntuacionMaxi);
		tvPuntuacionMini = findViewById(R.id.puntuacionMini);
		
		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		
		
		// Scores resume from the stored game data; without it both counters stay at 0.
		if (dataGame != null) {
			valorPuntosMaxi = dataGame.getPuntosMaxi();
			valorPuntosMini = dataGame.getPuntosMini();
		}
		
		
		tvPuntuacionMaxi.setText(getString(R.string.label_valor_megapuntos,valorPuntosMaxi));
		tvPuntuacionMini.setText(getString(R.string.label_valor_pts,valorPuntosMini));
		
		// utilizamos el sensor de gravedad
		mSensorManager = (SensorManager) getSystemService (SENSOR_SERVICE);
		// The listener is also registered in onResume and removed in onPause, so readings stop
		// while the screen is not in front.
		mSensorManager.registerListener(mSensorListener, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),SensorManager.SENSOR_DELAY_NORMAL);



		mAccel = 0.00f;
		// Both start at standard gravity, so the first reading's delta is measured against about
		// 9.81 rather than 0, which would look like a large swing.
		mAccelCurrent = SensorManager.GRAVITY_EARTH;
		mAccelLast = SensorManager.GRAVITY_EARTH;

		btnContinuarParar = findViewById(R.id.toggleButton_continuar);
		btnContinuarParar.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				sonidoBoton.start();
				vibrator.vibrate(150);
				// Checking starts a fresh ten-minute countdown; unchecking cancels it and saves
				// both counters, so a run can be stopped at any moment without losing minipoints.
				if (isChecked) {
					showTimer(MILLIS_TO_COUNTDOWN);
					Toast.makeText(getApplicationContext(), R.string.label_meneame, Toast.LENGTH_LONG).show();
				} else {
					timer.cancel();
					dataGame.setPuntosMini(valorPuntosMini);
					dataGame.setPuntosMaxi(valorPuntosMaxi);
					guardarDatos(dataGame);
				}

			}
		});


		//Si no se ha jugado a este juego nunca, se muestra el dialogo del como jugar
		if (dataGame.getPuntosMini()<=0 && dataGame.getPuntosMaxi()<=0)dialogoComoJugar();

		mAdView 					= findViewById(R.id.adView_juego2);
		// Builds an ad request with a fixed list of test device ids and loads it into the banner.
		AdRequest adRequest = new AdRequest.Builder().addTestDevice("1465E2A467804EE7F8AF8791C711FB1C").addTestDevice("8FD0B7F1322492F0").addTestDevice("D183F25EFC984C8CCD32DBC61BACA854").addTestDevice("38E48D3618D5E0E9").addTestDevice("4A52651D59A0DE2359D6FC40AB28259C").build();
		mAdView.loadAd(adRequest);
	}

	@Override
	public void onDestroy() {
		// La cuenta atras muere con la pantalla; sus puntos se guardan como al parar
		if (timer != null) {
			timer.cancel();
			dataGame.setPuntosMini(valorPuntosMini);
			dataGame.setPuntosMaxi(valorPuntosMaxi);
			guardarDatos(dataGame);
		}
		if (mAdView != null) mAdView.destroy();
		super.onDestroy();
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_game, menu);			return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handles how-to-play and share, then returns the base class result so its own items, such
		// as home, still work.
		switch (item.getItemId())
		{
		case R.id.action_comoJugar:dialogoComoJugar(); break;
		case R.id.action_compartir:compartir(); break;
		default:				break;
		}
		return super.onOptionsItemSelected(item);
	}


	/**
	 * Keeps mAccel as a running high-pass value of the y-axis magnitude: each reading adds its
	 * change from the previous one to 90% of the old value. Example: mAccel 2.0, last 9.81, new y
	 * -14.0 gives magnitude 14.0, delta 4.19 and mAccel 1.8 + 4.19 = 5.99, enough to score on the
	 * next tick.
	 */
	private final SensorEventListener mSensorListener = new SensorEventListener()
	{
		public void onSensorChanged(SensorEvent se)
		{
			float y = se.values[1];
			mAccelLast = mAccelCurrent;
			// The square root of y squared is the absolute value, so direction is dropped and only
			// the size of the reading counts.
			mAccelCurrent = (float) Math.sqrt(y*y);
			float delta = mAccelCurrent - mAccelLast;
			mAccel = mAccel * 0.9f + delta; // filtro de paso alto
		}

		public void onAccuracyChanged(Sensor sensor, int accuracy) {}
	};



	@Override
	protected void onResume()
	{
		super.onResume();
		mSensorManager.registerListener(mSensorListener, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),SensorManager.SENSOR_DELAY_NORMAL);
		if (mAdView != null) mAdView.resume();
	}

	@Override
	protected void onPause()
	{
		mSensorManager.unregisterListener(mSensorListener);
		// Sin sensor la ultima lectura no debe seguir sumando en cada tic
		mAccel = 0.00f;
		if (mAdView != null)mAdView.pause();
		super.onPause();
	}



	@Override
	public void onClick(View view)
	{
	}

	private void showTimer(int countdownMillis)
	{
		// Cancel any earlier countdown first so two timers never add points to the same counters.
		if(timer!=null)
			timer.cancel();

		timer = new CountDownTimer(countdownMillis,INTERVALO_DE_REFRESCO)
		{
			public void onTick(long millisUntilFinished)
			{
				// Only filtered swings above 3 in either direction score; the compound addition
				// truncates the float, so mAccel 5.99 added to 100 points gives 105.
				if (Math.abs(mAccel) > 3) 
				{
					valorPuntosMini += Math.abs(mAccel);
					tvPuntuacionMini.setText(getString(R.string.label_valor_pts,valorPuntosMini));
					vibrator.vibrate(30);
					// Passing 5000 turns the run into one megapoint and restarts minipoints at 0,
					// discarding the excess, e.g. 4998 plus 7 gives 5005 and then 0.
					if (valorPuntosMini > 5000) 
					{
						valorPuntosMaxi++;
						tvPuntuacionMaxi.setText(getString(R.string.label_valor_megapuntos,valorPuntosMaxi));
						valorPuntosMini = 0;
						sonidoRecord.start();
						sonidoRecordAplausos.start();
						//actualiza
						actualizarRankingYlogros(valorPuntosMaxi);
						// Only megapoints are saved here. Minipoints are saved when the toggle is
						// turned off, the countdown ends or the screen closes.
						dataGame.setPuntosMaxi(valorPuntosMaxi);
						guardarDatos(dataGame);
					}
				}
			}

			// Runs only when the countdown ends by itself. Cancelling from the toggle or at
			// destroy skips it.
			public void onFinish()
			{
				sonidoRecord.start();
				sonidoRecordAplausos.start();
				//Guarda los datos
				dataGame.setPuntosMini(valorPuntosMini);
				dataGame.setPuntosMaxi(valorPuntosMaxi);
				guardarDatos(dataGame);
			}
		}.start();
	}

	
	/**
	 * Does nothing unless signed in; submits the megapoint total to the marathon leaderboard, then
	 * unlocks the welcome achievement and every threshold reached, so 12 megapoints unlocks the 3,
	 * 5 and 10 ones. Each client is skipped when null.
	 */
	private void actualizarRankingYlogros(int puntuacion){
		if(!isSignedIn())	 return;

		//  COGE TOTAL PUNTUACIÓN
		if(mLeaderboardsClient != null)mLeaderboardsClient.submitScore(getResources().getString(R.string.leaderboard_mejores_maratn), puntuacion);
		if(mAchievementsClient != null){
			mAchievementsClient.unlock(getResources().getString(R.string.achievement_bienvenido_a_maratn));
			if(puntuacion >=3) mAchievementsClient.unlock(getResources().getString(R.string.achievement_3_megapuntos));
			if(puntuacion >=5) mAchievementsClient.unlock(getResources().getString(R.string.achievement_5_megapuntos));
			if(puntuacion >=10)mAchievementsClient.unlock(getResources().getString(R.string.achievement_10_megapuntos));
			if(puntuacion >=15)mAchievementsClient.unlock(getResources().getString(R.string.achievement_15_megapuntos));
			if(puntuacion >=50)mAchievementsClient.unlock(getResources().getString(R.string.achievement_50_megapuntos));
			if(puntuacion >=100)mAchievementsClient.unlock(getResources().getString(R.string.achievement_100_megapuntos));
		}

	}

	/**
	 * Shares the megapoint total as plain text through a chooser; any exception, such as no app
	 * handling the intent, is swallowed.
	 */
	private void compartir() {
		 try{
			    Intent intent = new Intent(Intent.ACTION_SEND);
			    intent.setType("text/plain");
			    intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.compartir_titulo));
			    String mensaje = getString(R.string.compartir_megapuntos,valorPuntosMaxi)+getString(R.string.compartir_enlace);
			    intent.putExtra(Intent.EXTRA_TEXT, mensaje );
			    startActivity(Intent.createChooser(intent,getString(R.string.compartir_elige_una)));
			   }catch(Exception e){};		
	}

	/**
	 * Shows the marathon how-to-play text as an HTML dialog; also opened at create when both saved
	 * scores are 0 or less.
	 */
	private void dialogoComoJugar()
	{
		String textoComoJugar = getString(R.string.msg_como_jugar_maraton);
		CommonUtils.makeSimpleHtmlDialog(this, textoComoJugar,getString(R.string.label_titulo_como_jugar));	
	}
}
