/*
 * Callback that receives the time chosen in the picker as an HH:MM string.
 */
package it.misanor;

public abstract class PickerOraHandler {
	public abstract void OrarioSelezionato(String ora);
}
