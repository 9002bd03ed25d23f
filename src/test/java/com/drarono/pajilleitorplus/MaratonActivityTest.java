/*
 * Drives the marathon screen under Robolectric through PruebaDeJuego's helpers: open it, press the
 * continue toggle, feed accelerometer readings, advance the main looper clock, then read the score
 * texts. Per the asserted values, one reading of 1000.5 above gravity adds 1000 points on each 10
 * ms tick until stopped or paused, and a megapoint is earned once the points pass 5000. Reopening
 * a fresh instance checks what was saved to preferences. The last test uses an ActivityController
 * to pause, stop and destroy the screen by hand.
 */
package com.drarono.pajilleitorplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class MaratonActivityTest extends PruebaDeJuego
{
	private MaratonActivity abrir()
	{
		// setup runs create, start and resume, so the first-launch help dialog and any signed-in
		// clients are already in place.
		return Robolectric.buildActivity(MaratonActivity.class).setup().get();
	}

	@Test
	public void abrePorPrimeraVezYSaleConLaFlecha()
	{
		MaratonActivity activity = abrir();

		assertEquals("Maratón", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());
		assertEquals("0 megapuntos", texto(activity, R.id.puntuacionMaxi));
		assertEquals("0 pts", texto(activity, R.id.puntuacionMini));
		assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString().contains("diez minutos"));

		menu(activity, android.R.id.home);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void masDe5000PuntosDanUnMegapunto()
	{
		// Signs in before opening so that onResume fetches the clients whose recorded submissions
		// are checked below.
		GoogleSignIn.setLastSignedInAccount(new GoogleSignInAccount());
		MaratonActivity activity = abrir();
		activity.findViewById(R.id.toggleButton_continuar).performClick();
		agitar(1000.5f);
		esperar(0);
		// esperar(0) counted one tick and these four add four more: 5000 points, which alone is
		// not yet a megapoint.
		for (int tic = 0; tic < 4; tic++) esperar(10);
		assertEquals("5000 pts", texto(activity, R.id.puntuacionMini));
		assertEquals("0 megapuntos", texto(activity, R.id.puntuacionMaxi));

		// The next tick reaches 6000, which passes 5000 and gives the first megapoint; one tick
		// later the points read 1000, so the count restarts from 0 instead of keeping the 1000
		// surplus.
		esperar(10);
		assertEquals("1 megapuntos", texto(activity, R.id.puntuacionMaxi));
		assertEquals(1L, (long) activity.mLeaderboardsClient.bestScores.get("leaderboard_mejores_maratn"));
		assertEquals(new HashSet<>(Arrays.asList("achievement_bienvenido_a_maratn")), activity.mAchievementsClient.unlocked);

		esperar(10);
		assertEquals("1000 pts", texto(activity, R.id.puntuacionMini));
		// From 1000, eleven ticks pass 5000 twice more (at 6000 each time), bringing the total to
		// 3 megapoints.
		for (int tic = 0; tic < 11; tic++) esperar(10);
		assertEquals("3 megapuntos", texto(activity, R.id.puntuacionMaxi));
		assertEquals(new HashSet<>(Arrays.asList("achievement_bienvenido_a_maratn", "achievement_3_megapuntos")), activity.mAchievementsClient.unlocked);
		// A fresh instance reads 3 from preferences, so each megapoint is saved when earned.
		assertEquals("3 megapuntos", texto(abrir(), R.id.puntuacionMaxi));

		// The share option's text carries the megapoint total.
		Intent mensaje = menu(activity, R.id.action_compartir);
		assertEquals("Mi puntuación", mensaje.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(mensaje.getStringExtra(Intent.EXTRA_TEXT).contains("3 megapuntos"));
	}

	@Test
	public void pararGuardaYSeSigueDondeSeQuedo()
	{
		MaratonActivity activity = abrir();
		activity.findViewById(R.id.toggleButton_continuar).performClick();
		agitar(1000.5f);
		esperar(10);
		activity.findViewById(R.id.toggleButton_continuar).performClick();
		// The reading counted on the ticks at 0 and 10 ms (2000); after stopping, a full second
		// adds nothing.
		esperar(1000);
		assertEquals("2000 pts", texto(activity, R.id.puntuacionMini));

		MaratonActivity reabierta = abrir();
		assertEquals("2000 pts", texto(reabierta, R.id.puntuacionMini));
		// The help dialog appears only on the first open, so the reopened screen adds no second
		// one.
		assertEquals(1, ShadowDialog.getShownDialogs().size());

		reabierta.findViewById(R.id.toggleButton_continuar).performClick();
		agitar(1000.5f);
		esperar(0);
		// Still readings make the filter forget the shake, so across ten minutes only the tick at
		// esperar(0) counts: 2000 plus 1000.
		quieto();
		esperar(10 * 60000);
		assertEquals("3000 pts", texto(abrir(), R.id.puntuacionMini));
	}

	@Test
	public void alSalirNoSumaYAlCerrarGuardaSinPisarLoNuevo()
	{
		ActivityController<MaratonActivity> pantalla = Robolectric.buildActivity(MaratonActivity.class).setup();
		pantalla.get().findViewById(R.id.toggleButton_continuar).performClick();
		// The tick at 0 ms runs before any shake, so only the 10 ms tick counts the reading: 1000.
		esperar(0);
		agitar(1000.5f);
		esperar(10);
		// Once paused, the 10 ms that follow add nothing.
		pantalla.pause();
		esperar(10);
		assertEquals("1000 pts", texto(pantalla.get(), R.id.puntuacionMini));

		pantalla.stop().destroy();
		MaratonActivity reabierta = abrir();
		assertEquals("1000 pts", texto(reabierta, R.id.puntuacionMini));
		reabierta.findViewById(R.id.toggleButton_continuar).performClick();
		agitar(1000.5f);
		esperar(10);
		reabierta.findViewById(R.id.toggleButton_continuar).performClick();
		esperar(10 * 60000);
		// The points saved when the first screen closed do not overwrite the 3000 reached later:
		// 1000 plus two ticks of 1000.
		assertEquals("3000 pts", texto(abrir(), R.id.puntuacionMini));
	}
}
