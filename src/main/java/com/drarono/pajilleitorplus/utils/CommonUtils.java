package com.drarono.pajilleitorplus.utils;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.text.Html;

/**
 * Utilidades comunes de las pantallas
 *
 */
public class CommonUtils
{
	/**
	 * Muestra un dialogo con el titulo, el texto HTML y un boton de aceptar
	 */
	public static void makeSimpleHtmlDialog(Activity activity, String html, String titulo)
	{
		new AlertDialog.Builder(activity)
			.setTitle(titulo)
			.setMessage(Html.fromHtml(html))
			.setPositiveButton(android.R.string.ok, null)
			.show();
	}
}
