/*
 * Application subclass created once per process. It starts Crashlytics error reporting, makes sure
 * the JSON archive exists in the private DATIAPPLICAZIONE preferences, and exposes it as STORE,
 * which activities reach by casting getApplication().
 */
package it.misanor.siimanutenzione;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import java.io.File;

public class AppDelegate extends Application {

	public Archivio STORE;
	public  File fotocorrente;
	public SharedPreferences prefs;
	
	/**
	 * Runs before any activity, so STORE is ready when AvvioActivity reads it. The archive is
	 * created only when the check fails, which keeps existing data across launches.
	 */
	public void onCreate(){
		super.onCreate();
		
		//Fabbric crashlytics (report errori)
		Fabric.with(this, new Crashlytics());
	    	    
	    //SALVO IL RIFERIMENTO ALL'ARCHIVIO
	    prefs = getSharedPreferences("DATIAPPLICAZIONE",Context.MODE_PRIVATE);
	    
	   //CONTROLLO SE IL FILE DELL'ARCHIVIO ESISTE
	    if(!Archivio.ControlloArchivio(prefs)){
	      		//CREO L'ARCHIVIO
	      		Archivio.CreaArchivio(prefs);
	   }
	   //RICHIAMO LA CLASSE PER LA GESTIONE DELL'ARCHIVIO
	   STORE = new Archivio(prefs);
	    
	}
	
}
