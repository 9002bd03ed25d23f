/*
 * Runs a ten-second shaking round. The start button launches a CountDownTimer that, on each tick,
 * shows the seconds left and adds points while the filtered accelerometer value in aceleracion is
 * above 3. When the countdown ends, it counts the round as played and reports the score and games
 * played to the leaderboards and achievements. It then replaces the stored record if it was beaten
 * and saves dataGame. The button stays disabled until the round finishes, which keeps the player
 * from starting overlapping rounds.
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
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.drarono.pajilleitorplus.utils.CommonUtils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/**
 * Pantalla del juego Rompemuñeca: partida contra reloj y record
 *
 */
public class RompemunecaActivity extends BaseActivity  implements View.OnClickListener
{

	/**
	 * Round length: 10000 ms, ten seconds.
	 */
	private static final int MILLIS_TO_COUNTDOWN = 10000;
	/**
	 * Divides the remaining time on each tick into whole seconds for the countdown label.
	 */
	private static final int MILLIS_PER_SECOND = 1000;
	private static final int INTERVALO_DE_REFRESCO = 10;
	

	
	private TextView tvPuntuacion,tvCuentaAtras,tvRecord;
	private Button btnComezar;

	/**
	 * Points of the round in progress; reset to 0 only after the round ends and is saved.
	 */
	private int valorPuntos = 0;
	/**
	 * Best round so far, loaded from dataGame; only replaced by a strictly higher score.
	 */
	private int valorRecord = 0;
	/**
	 * Games-played counter loaded from storage and incremented once per finished round.
	 */
	private int numPartidasJugadas = 0;
	

	
	/**
	 * Round timer; showTimer cancels any previous one before creating a new one.
	 */
	private CountDownTimer countDownTimer;
	
	private Vibrator vibrator;
	// acelerometro
	private SensorManager sensorManager;

	private float aceleracion; // aceleración (sin gravedad)
	private float aceleracionActual; // aceleración actual (con gravedad)
	private float ultimaAceleracion; // última aceleración (con gravedad)
	
	private AdView mAdView;
	




	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rompemuneca);
		
		//Para poner la barra de herramientas y cambiar el idioma
	    Toolbar toolbar = findViewById(R.id.toolbar);
	    setSupportActionBar(toolbar);
	    toolbar.setTitle(getString(R.string.label_rompe_muneca));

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
		

		tvPuntuacion = findViewById(R.id.puntuacion);	
		// Shows 0 points before any round is played.
		tvPuntuacion.setText(getResources().getString(R.string.label_valor_pts, valorPuntos));
		tvRecord = findViewById(R.id.txt_record);	
		
	
		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		
		
		valorRecord = dataGame.getValorRecord();
		tvRecord.setText(getString(R.string.label_valor_record,valorRecord));
		
		numPartidasJugadas = dataGame.getNumeroPartidasJugadas();
		
		
		// utilizamos el sensor de gravedad
		sensorManager = (SensorManager) getSystemService (SENSOR_SERVICE);
		// Registered again in onResume and removed in onPause, so readings only arrive while the
		// screen is in front.
		sensorManager.registerListener(mSensorListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),SensorManager.SENSOR_DELAY_NORMAL);



		aceleracion = 0.00f;
		// Starting at standard gravity keeps the first reading's delta small for a phone at rest
		// instead of a jump from 0.
		aceleracionActual = SensorManager.GRAVITY_EARTH;
		ultimaAceleracion = SensorManager.GRAVITY_EARTH;

		tvCuentaAtras = findViewById(R.id.tiempoRestante);
		btnComezar = findViewById(R.id.botonEmpezarPajilleitor);
		btnComezar.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				try
				{
					// Starting the round and disabling the button go together; onFinish re-enables
					// the button, so rounds cannot be stacked.
					showTimer(MILLIS_TO_COUNTDOWN);
					btnComezar.setEnabled(false);
					vibrator.vibrate(200);
					sonidoBoton.start();
					Toast.makeText(getApplicationContext(), R.string.label_meneame, Toast.LENGTH_LONG).show();
					tvPuntuacion.setText(getString(R.string.label_valor_pts,valorPuntos));
				}
				catch (NumberFormatException nfe)
				{

				}
			}
		});


		//Si no se ha jugado a este juego nunca, se muestra el dialogo del como jugar
		if (dataGame.getValorRecord()<=0)dialogoComoJugar();
		
		mAdView 					= findViewById(R.id.adView_juego1);	
		// Builds an ad request with a fixed list of test device ids and loads it into the banner.
		AdRequest adRequest = new AdRequest.Builder().addTestDevice("1465E2A467804EE7F8AF8791C711FB1C").addTestDevice("8FD0B7F1322492F0").addTestDevice("D183F25EFC984C8CCD32DBC61BACA854").addTestDevice("38E48D3618D5E0E9").addTestDevice("4A52651D59A0DE2359D6FC40AB28259C").build();
		mAdView.loadAd(adRequest);
	}

	@Override
	public void onDestroy() {
		if (mAdView != null) mAdView.destroy();
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_game, menu);			return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId())
		{
		case R.id.action_comoJugar:dialogoComoJugar(); break;
		case R.id.action_compartir:compartir(); break;
		default:				break;
		}
		return super.onOptionsItemSelected(item);
	}


	/**
	 * Same high-pass filter on the y axis: 90% of the old value plus the change in magnitude.
	 * Example: value 0, last 9.81, new y 6.0 gives delta -3.81, and the value becomes -3.81, which
	 * still scores because the tick uses its absolute value.
	 */
	private final SensorEventListener mSensorListener = new SensorEventListener()
	{
		public void onSensorChanged(SensorEvent se)
		{
			float y = se.values[1];
			ultimaAceleracion = aceleracionActual;
			aceleracionActual = (float) Math.sqrt(y*y);
			float delta = aceleracionActual - ultimaAceleracion;
			aceleracion = aceleracion * 0.9f + delta; // filtro de paso alto
		}

		public void onAccuracyChanged(Sensor sensor, int accuracy) {}
	};



	@Override
	protected void onResume()
	{
		super.onResume();
		sensorManager.registerListener(mSensorListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),SensorManager.SENSOR_DELAY_NORMAL);
		if (mAdView != null) mAdView.resume();
	}

	@Override
	protected void onPause()
	{
		sensorManager.unregisterListener(mSensorListener);
		// Sin sensor la ultima lectura no debe seguir sumando en cada tic
		aceleracion = 0.00f;
		if (mAdView != null)mAdView.pause();
		super.onPause();
	}



	@Override
	public void onClick(View view)
	{
	}

	private void showTimer(int countdownMillis)
	{
		// Cancel any earlier countdown first so two timers never add to the same round.
		if(countDownTimer!=null)
			countDownTimer.cancel();

		countDownTimer = new CountDownTimer(countdownMillis,INTERVALO_DE_REFRESCO)
		{
			public void onTick(long millisUntilFinished)
			{
				// Integer division turns the remaining ms into whole seconds, e.g. 9990 gives 9
				// and 999 gives 0.
				long segundos = (millisUntilFinished / MILLIS_PER_SECOND);
				tvCuentaAtras.setText(getResources().getString(R.string.label_valor_tiempo,segundos));

				// Scores only when the filtered swing exceeds 3 in either direction; the compound
				// addition truncates the float, so 4.7 added to 120 makes 124.
				if (Math.abs(aceleracion) > 3) 
				{
					valorPuntos += Math.abs(aceleracion);
					tvPuntuacion.setText(getResources().getString(R.string.label_valor_pts,valorPuntos));
					vibrator.vibrate(40);
				}
			}

			// Runs when the ten seconds end: counts the round, reports it, updates the record,
			// saves, then clears the points for the next round.
			public void onFinish()
			{
				sonidoRecord.start();
				tvCuentaAtras.setText(R.string.label_fin);
				btnComezar.setEnabled(true);
				numPartidasJugadas++;
				dataGame.setNumeroPartidasJugadas(numPartidasJugadas);
				// Reported before the record check, so the leaderboard receives every finished
				// round's score, not only new records.
				actualizarRankingYlogros(valorPuntos,numPartidasJugadas);

				// Strictly greater: equalling the record neither replaces it nor plays the
				// applause.
				if (valorPuntos > valorRecord) 
				{
					sonidoRecordAplausos.start();

					valorRecord = valorPuntos;
					tvRecord.setText(getString(R.string.label_valor_record,valorRecord));
					dataGame.setValorRecord(valorRecord);
					Toast.makeText(getBaseContext(), R.string.label_record_superado, Toast.LENGTH_LONG).show();
				}
				// One save covers both the games-played count and any new record.
				guardarDatos(dataGame);

				// Cleared after saving so the next round starts from 0.
				valorPuntos = 0;
			}
		}.start();
	}

	
	/**
	 * Does nothing unless signed in; submits the round score and games played to two leaderboards,
	 * then unlocks the welcome achievement and adds one step to each of five incremental
	 * achievements for every finished round. Each client is skipped when null.
	 */
	private void actualizarRankingYlogros(int puntuacion,int partidasJugadas){
		if(!isSignedIn())	 return;

		//  COGE TOTAL PUNTUACIÓN
		if(mLeaderboardsClient != null){
			mLeaderboardsClient.submitScore(getString(R.string.leaderboard_rompemueca_mejores), puntuacion);
			mLeaderboardsClient.submitScore(getString(R.string.leaderboard_ms_partidas_jugadas), partidasJugadas);
		}
		if(mAchievementsClient != null){
			mAchievementsClient.unlock(getString(R.string.achievement_bienvenido_a_rompemueca));
			mAchievementsClient.increment(getString(R.string.achievement_vicio_rollo_casual), 1);

			mAchievementsClient.increment(getString(R.string.achievement_agita_agita_que_igual_salpica), 1);

			mAchievementsClient.increment(getString(R.string.achievement_bate_que_bate), 1);

			mAchievementsClient.increment(getString(R.string.achievement_vicioso_compulsivo), 1);

			mAchievementsClient.increment(getString(R.string.achievement_peligro_en_potencia), 1);
			// Score bands: 1500 or less unlocks the low-score achievement, 1501 to 1999 unlocks
			// none of these, and 2000 or more unlocks every threshold reached, e.g. 2700 unlocks
			// the 2000 and 2500 ones.
			if(puntuacion <=1500) mAchievementsClient.unlock(getString(R.string.achievement_hay_que_entrenar_ms));
			if(puntuacion >=2000) mAchievementsClient.unlock(getString(R.string.achievement_no_esta_mal));
			if(puntuacion >=2500) mAchievementsClient.unlock(getString(R.string.achievement_entrenamiento_semicompletado));
			if(puntuacion >=3000) mAchievementsClient.unlock(getString(R.string.achievement_nivel_alto));
			if(puntuacion >=3500) mAchievementsClient.unlock(getString(R.string.achievement_nivel_muy_alto));
			if(puntuacion >=10000) mAchievementsClient.unlock(getString(R.string.achievement_10k_en_rompemueca));

		}
	}


	/**
	 * Shares the stored record as plain text through a chooser; any exception, such as no app
	 * handling the intent, is swallowed.
	 */
	private void compartir() {
		try{
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.compartir_titulo));
			String mensaje = getString(R.string.compartir_record,valorRecord)+getString(R.string.compartir_enlace);
			intent.putExtra(Intent.EXTRA_TEXT, mensaje );
			startActivity(Intent.createChooser(intent,getString(R.string.compartir_elige_una)));
		}catch(Exception e){};		
	}

	/**
	 * Shows this game's how-to-play text as an HTML dialog; also opened at create when the saved
	 * record is 0 or less.
	 */
	private void dialogoComoJugar()
	{
		String textoComoJugar = getString(R.string.msg_como_jugar_rompemunecas);
		CommonUtils.makeSimpleHtmlDialog(this, textoComoJugar,getString(R.string.label_titulo_como_jugar));	
	}
}
