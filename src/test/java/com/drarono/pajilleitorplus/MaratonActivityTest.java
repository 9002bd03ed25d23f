package com.drarono.pajilleitorplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class MaratonActivityTest
{
	@Before
	public void preparar()
	{
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo());
	}

	@Test
	public void abrePorPrimeraVez()
	{
		MaratonActivity activity = Robolectric.buildActivity(MaratonActivity.class).setup().get();

		assertEquals("Maratón", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());
		assertEquals("0 megapuntos", ((TextView) activity.findViewById(R.id.puntuacionMaxi)).getText().toString());
		assertEquals("0 pts", ((TextView) activity.findViewById(R.id.puntuacionMini)).getText().toString());
		Dialog dialogo = ShadowDialog.getLatestDialog();
		assertTrue(dialogo.isShowing());
		assertTrue(((TextView) dialogo.findViewById(android.R.id.message)).getText().toString().contains("diez minutos"));
	}
}
