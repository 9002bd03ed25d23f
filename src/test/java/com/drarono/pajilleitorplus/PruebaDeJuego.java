package com.drarono.pajilleitorplus;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.Window;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

/**
 * Lo que el anfitrion da a las dos pantallas: sonidos, acelerometro, reloj y menu
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PruebaDeJuego
{
	private final Sensor acelerometro = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);

	@Before
	public void preparar()
	{
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo());
		sensores().addSensor(acelerometro);
	}

	@After
	public void cerrarSesion()
	{
		GoogleSignIn.setLastSignedInAccount(null);
	}

	/** Una lectura con el movil de pie: en el eje y la gravedad mas lo que se agite */
	void agitar(float extra)
	{
		sensores().sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(acelerometro)
			.setValues(new float[] {0, SensorManager.GRAVITY_EARTH + extra, 0}).setTimestamp(1).build());
	}

	private static ShadowSensorManager sensores()
	{
		return shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));
	}

	/** El movil quieto hasta que el filtro olvida lo agitado */
	void quieto()
	{
		for (int i = 0; i < 100; i++) agitar(0);
	}

	void esperar(long milisegundos)
	{
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(milisegundos));
	}

	static String texto(Activity activity, int id)
	{
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Pulsa una opcion del menu y devuelve el mensaje que se comparte, si se comparte */
	static Intent menu(Activity activity, int id)
	{
		activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(id));
		Intent elegir = shadowOf(activity).getNextStartedActivity();
		return elegir == null ? null : elegir.getParcelableExtra(Intent.EXTRA_INTENT);
	}
}
