/*
 * Tests the ten-second Rompemuñeca screen under Robolectric. The partida helper plays a whole game
 * with a single reading: start, one shake worth the given points, then still readings and ten
 * seconds so the game ends. The tests cover the first launch, the countdown and end of a game,
 * pausing mid-game, when a score counts as a record, submissions to leaderboards and achievements
 * while signed in and their absence after sign-out, and the menu's help and share options.
 * Reopening a fresh instance checks what was saved.
 */
package com.drarono.pajilleitorplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class RompemunecaActivityTest extends PruebaDeJuego
{
	private RompemunecaActivity abrir()
	{
		// setup runs create, start and resume, so the first-launch help dialog is already shown.
		return Robolectric.buildActivity(RompemunecaActivity.class).setup().get();
	}

	/** Una partida entera con una sola sacudida, que suma sus puntos en un tic */
	private void partida(RompemunecaActivity activity, int puntos)
	{
		activity.findViewById(R.id.botonEmpezarPajilleitor).performClick();
		// Lets the start run before the reading, so the shake lands inside the game.
		esperar(0);
		// The extra half point is dropped, as the 4.5 reading showing 4 points bears out, so the
		// game scores exactly puntos.
		agitar(puntos + 0.5f);
		esperar(10);
		// Without still readings the filter would keep the shake and could add points on later
		// ticks.
		quieto();
		esperar(10000);
	}

	@Test
	public void abrePorPrimeraVezYSaleConLaFlecha()
	{
		RompemunecaActivity activity = abrir();

		assertEquals("Rompemuñeca", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());
		assertEquals("0 pts", texto(activity, R.id.puntuacion));
		assertEquals("Récord: 0 pts", texto(activity, R.id.txt_record));
		assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString().contains("diez segundos"));

		menu(activity, android.R.id.home);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void unaPartidaCuentaLoAgitadoDuranteDiezSegundos()
	{
		RompemunecaActivity activity = abrir();
		agitar(0);
		activity.findViewById(R.id.botonEmpezarPajilleitor).performClick();
		esperar(100);
		assertFalse(activity.findViewById(R.id.botonEmpezarPajilleitor).isEnabled());
		// After 100 ms of a ten-second game, the remaining time shows 9 s and the start button is
		// disabled until the game ends.
		assertEquals("Quedan 9 s", texto(activity, R.id.tiempoRestante));
		assertEquals("0 pts", texto(activity, R.id.puntuacion));

		agitar(4.5f);
		esperar(10);
		// 4.5 above gravity on one tick counts as 4 points.
		assertEquals("4 pts", texto(activity, R.id.puntuacion));
		agitar(0);
		esperar(10000);
		assertEquals("4 pts", texto(activity, R.id.puntuacion));
		assertEquals("¡Fin!", texto(activity, R.id.tiempoRestante));
		// When ten seconds are up, the score stays at 4, the countdown shows the end text and the
		// button can start a new game.
		assertTrue(activity.findViewById(R.id.botonEmpezarPajilleitor).isEnabled());
		// A fresh instance reads 1 game played, so the count is saved when the game ends.
		assertEquals(1, abrir().dataGame.getNumeroPartidasJugadas());
	}

	@Test
	public void enPausaNoSeSumaLaUltimaLectura()
	{
		ActivityController<RompemunecaActivity> pantalla = Robolectric.buildActivity(RompemunecaActivity.class).setup();
		pantalla.get().findViewById(R.id.botonEmpezarPajilleitor).performClick();
		esperar(0);
		agitar(4.5f);
		esperar(10);
		// Pausing mid-game does not cancel the end of the game: ten seconds later the 4 points
		// scored before the pause are saved as the record, and nothing is added while paused.
		pantalla.pause();
		esperar(10000);
		assertEquals("Récord: 4 pts", texto(pantalla.get(), R.id.txt_record));
	}

	@Test
	public void soloUnaPuntuacionMayorEsRecord()
	{
		RompemunecaActivity activity = abrir();
		partida(activity, 5);
		assertEquals("Récord: 5 pts", texto(activity, R.id.txt_record));
		assertEquals("¡Nuevo récord!", ShadowToast.getTextOfLatestToast());

		// Matching the record (5 again) shows a different toast, so only a strictly higher score
		// is a new record; 3 afterwards also leaves it at 5.
		partida(activity, 5);
		assertEquals("¡Menéame!", ShadowToast.getTextOfLatestToast());
		partida(activity, 3);
		assertEquals("Récord: 5 pts", texto(activity, R.id.txt_record));

		RompemunecaActivity reabierta = abrir();
		assertEquals("Récord: 5 pts", texto(reabierta, R.id.txt_record));
		// Only the first open showed the help dialog, so reopening adds none.
		assertEquals(1, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void conSesionSeEnvianRankingYLogros()
	{
		GoogleSignIn.setLastSignedInAccount(new GoogleSignInAccount());
		RompemunecaActivity activity = abrir();
		// A single 10000-point game unlocks these six achievements at once.
		partida(activity, 10000);
		assertEquals(new HashSet<>(Arrays.asList("achievement_bienvenido_a_rompemueca", "achievement_no_esta_mal",
				"achievement_entrenamiento_semicompletado", "achievement_nivel_alto", "achievement_nivel_muy_alto",
				"achievement_10k_en_rompemueca")), activity.mAchievementsClient.unlocked);

		partida(activity, 5);
		// A low score of 5 unlocks a further achievement of its own.
		assertTrue(activity.mAchievementsClient.unlocked.contains("achievement_hay_que_entrenar_ms"));
		Map<String, Long> ranking = activity.mLeaderboardsClient.bestScores;
		assertEquals(10000L, (long) ranking.get("leaderboard_rompemueca_mejores"));
		assertEquals(2L, (long) ranking.get("leaderboard_ms_partidas_jugadas"));
		// The games-played achievement gets one step per game, here 2, and five achievement ids
		// received steps in all.
		assertEquals(2, (int) activity.mAchievementsClient.steps.get("achievement_vicio_rollo_casual"));
		assertEquals(5, activity.mAchievementsClient.steps.size());

		// After sign-out the client fields keep their values, yet a 20000-point game changes
		// neither leaderboard nor steps, so submissions depend on the current sign-in.
		GoogleSignIn.setLastSignedInAccount(null);
		partida(activity, 20000);
		assertEquals(10000L, (long) ranking.get("leaderboard_rompemueca_mejores"));
		assertEquals(2L, (long) ranking.get("leaderboard_ms_partidas_jugadas"));
		assertEquals(2, (int) activity.mAchievementsClient.steps.get("achievement_vicio_rollo_casual"));
	}

	@Test
	public void elMenuExplicaYCompartirLlevaElRecord()
	{
		RompemunecaActivity activity = abrir();
		partida(activity, 7);
		// The help option opens a dialog rather than another activity, so menu returns null and
		// the dialog count grows to 2 with the first-launch one.
		assertNull(menu(activity, R.id.action_comoJugar));
		assertEquals(2, ShadowDialog.getShownDialogs().size());

		Intent mensaje = menu(activity, R.id.action_compartir);
		assertEquals(Intent.ACTION_SEND, mensaje.getAction());
		assertEquals("Mi puntuación", mensaje.getStringExtra(Intent.EXTRA_SUBJECT));
		// The shared text carries the record of 7 points.
		assertTrue(mensaje.getStringExtra(Intent.EXTRA_TEXT).contains("7 puntos"));
	}
}
