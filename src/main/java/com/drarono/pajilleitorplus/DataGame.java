package com.drarono.pajilleitorplus;

/**
 * Datos guardados de un juego: puntos de la maraton, record y partidas jugadas de Rompemuñeca
 *
 */
public class DataGame
{
	private int puntosMaxi, puntosMini, valorRecord, numeroPartidasJugadas;

	public int getPuntosMaxi() { return puntosMaxi; }
	public void setPuntosMaxi(int puntosMaxi) { this.puntosMaxi = puntosMaxi; }

	public int getPuntosMini() { return puntosMini; }
	public void setPuntosMini(int puntosMini) { this.puntosMini = puntosMini; }

	public int getValorRecord() { return valorRecord; }
	public void setValorRecord(int valorRecord) { this.valorRecord = valorRecord; }

	public int getNumeroPartidasJugadas() { return numeroPartidasJugadas; }
	public void setNumeroPartidasJugadas(int numeroPartidasJugadas) { this.numeroPartidasJugadas = numeroPartidasJugadas; }
}
