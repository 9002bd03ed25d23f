/*
 * Loads each game screen's saved scores and games played from that screen's own preferences into a
 * DataGame on creation, and prepares three sound players. On every resume, if an account is signed
 * in, it fetches leaderboard and achievement clients. Subclasses read and change dataGame and
 * persist it through guardarDatos, which writes the same four keys that onCreate reads. The
 * clients stay null until a resume with a signed-in account, and are not cleared on sign-out, so
 * isSignedIn gives the current state. Up navigation closes the screen.
 */
package com.drarono.pajilleitorplus;

import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.LeaderboardsClient;

/**
 * Base de las pantallas de juego: datos guardados de cada juego, sonidos y servicios de juegos
 *
 */
public class BaseActivity extends AppCompatActivity
{
	/**
	 * Filled once in onCreate; each key missing from preferences reads as 0, so a first launch
	 * starts every score at zero.
	 */
	protected DataGame dataGame;
	protected MediaPlayer sonidoBoton, sonidoRecord, sonidoRecordAplausos;
	protected LeaderboardsClient mLeaderboardsClient;
	protected AchievementsClient mAchievementsClient;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// getPreferences usa un fichero por actividad, asi cada juego guarda sus propios datos
		SharedPreferences datos = getPreferences(MODE_PRIVATE);
		dataGame = new DataGame();
		// Key names must match those in guardarDatos exactly, or saved values would be read back
		// as 0.
		dataGame.setPuntosMaxi(datos.getInt("puntosMaxi", 0));
		dataGame.setPuntosMini(datos.getInt("puntosMini", 0));
		dataGame.setValorRecord(datos.getInt("valorRecord", 0));
		dataGame.setNumeroPartidasJugadas(datos.getInt("numeroPartidasJugadas", 0));

		sonidoBoton = MediaPlayer.create(this, R.raw.boton);
		sonidoRecord = MediaPlayer.create(this, R.raw.record);
		sonidoRecordAplausos = MediaPlayer.create(this, R.raw.aplausos);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Runs on every resume, so a sign-in made while the screen was in the background is picked
		// up when it returns.
		GoogleSignInAccount cuenta = GoogleSignIn.getLastSignedInAccount(this);
		// With no account, both fields keep whatever an earlier resume set, which may be null.
		if (cuenta != null) {
			mLeaderboardsClient = Games.getLeaderboardsClient(this, cuenta);
			mAchievementsClient = Games.getAchievementsClient(this, cuenta);
		}
	}

	/**
	 * Asks for the account on each call rather than testing the client fields, which keep their
	 * last value after sign-out.
	 */
	protected boolean isSignedIn()
	{
		return GoogleSignIn.getLastSignedInAccount(this) != null;
	}

	protected void guardarDatos(DataGame dataGame)
	{
		// apply updates the in-memory preferences at once and writes to disk in the background, so
		// a new instance of the same activity already reads the new values.
		getPreferences(MODE_PRIVATE).edit()
			.putInt("puntosMaxi", dataGame.getPuntosMaxi())
			.putInt("puntosMini", dataGame.getPuntosMini())
			.putInt("valorRecord", dataGame.getValorRecord())
			.putInt("numeroPartidasJugadas", dataGame.getNumeroPartidasJugadas())
			.apply();
	}

	@Override
	public boolean onSupportNavigateUp()
	{
		// Up arrow closes this screen; returning true marks the navigation as handled.
		finish();
		return true;
	}
}
