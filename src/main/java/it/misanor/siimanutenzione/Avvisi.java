/*
 * Shows the app's fixed Italian alert dialogs, each a titled message with the app icon and an OK
 * button. The builders use a static context set by the most recent constructor call. Static
 * methods such as Noserver therefore need some Avvisi to have been created first, and they attach
 * to that latest context.
 */
package it.misanor.siimanutenzione;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

public class Avvisi {
	
	/**
	 * Shared by all instances; each new Avvisi replaces it.
	 */
	static Context contesto;
	
	//CONTRUTTORE
	public Avvisi(Context cont){
		contesto = cont;
	}
	
	public static void Noserver(){
		AvvisoGenerico ("Attenzione !!","Server non  raggiungibile");
	}
	
	public void AvvisoNoRete(){
		AvvisoGenerico("Attenzione !!", "E' necessaria una connessione ad Internet ");
	}

	public void AvvisoNoReg(){
		AvvisoGenerico("Attenzione !!", "Utente non esistente ");
	}
	
	public void AvvisoGPS(){
		AvvisoGenerico("Attenzione !!", "Si prega di attivare il gps ");
	}
	
	public void AvvisoNoAttivo(){
		AvvisoGenerico("Attenzione !!", "Utente non attivo ");
	}
	
	public void ErroreInvio() {
		AvvisoGenerico("Attenzione !!" , "Si e' verificato un errore durante l'invio dei dati.\nSi prega di provare  ");
	}
	
	public void DatiInviati(Activity vista){
		AvvisoGenericoConFinish("Invio dati", "Dati inviati correttamente", vista);
	}

	/**
	 * Uses the finishing dialog, so even a failed send closes the screen, with the data kept for
	 * sending later from the list.
	 */
	public void DatiSalvati(Activity vista){
		AvvisoGenericoConFinish("Invio dati", "Invio non riuscito: i dati sono salvati e si possono inviare dalla lista", vista);
	}
	
	/**
	 * Pressing OK finishes the given activity, closing the screen that triggered the send.
	 */
	public static void AvvisoGenericoConFinish(String title, String msg,final Activity vista) {
		AlertDialog.Builder builder = new AlertDialog.Builder(contesto);
		
	 	 builder.setTitle(title);
	 	 builder.setMessage(msg);
		 builder.setIcon(R.drawable.logomedio);
	 
		 builder.setPositiveButton("OK", new DialogInterface.OnClickListener() 
		 {	              
	             public void onClick(DialogInterface dialog, int which) {
	            	// finisce la activity
	            	vista.finish();
	             }
			});
		
		 Dialog dialog = builder.create();
	 	 dialog.show();   
	 }
	
	public static void AvvisoGenerico(String title, String msg) {
		 AlertDialog.Builder builder = new AlertDialog.Builder(contesto);
		 
	 	 builder.setTitle(title);
	 	 builder.setMessage(msg);
	 	 builder.setIcon(R.drawable.logomedio);
	 	 // The OK listener is empty because AlertDialog closes itself when any of its buttons is
	 	 // pressed.
	 	 builder.setPositiveButton("OK", new DialogInterface.OnClickListener() 
		 {	              
	             public void onClick(DialogInterface dialog, int which) {

	             }
			});
	 	   Dialog dialog = builder.create();
	 	   dialog.show();   
	 }
	
}
