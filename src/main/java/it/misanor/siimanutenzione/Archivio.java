/*
 * Keeps the app's persistent state as two JSON documents serialized into SharedPreferences.
 * DATIAPPLICAZIONE holds the login state, user data, downloaded type lists and photo lists, while
 * DATIDAINVIARE holds queues of records waiting to be sent. Every public method first reloads the
 * relevant document from preferences into the dati or datidainviare field and works on it. Write
 * methods then commit it straight back, so the fields are only a scratch copy and preferences stay
 * the source of truth. CreaArchivio must have run once before the instance methods, because they
 * expect the keys it writes.
 */
package it.misanor.siimanutenzione;

import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Archivio {

	/**
	 * Working copy of the DATIAPPLICAZIONE document, overwritten by every LeggiDati call.
	 */
	private JSONObject dati = null;
	/**
	 * Working copy of the DATIDAINVIARE document, overwritten by every LeggiDatiDaInviare call.
	 */
	private JSONObject datidainviare = null;
	public SharedPreferences prefs;
	protected static final String TAG = null;

	public Archivio(SharedPreferences datipref){
		prefs = datipref;
		dati = new JSONObject();
		datidainviare = new JSONObject();
	}

	//*******************METODI STATICI******************************
	//STATICO - CONTROLLO SE L'ARCHIVIO ESISTE
	public static boolean ControlloArchivio(SharedPreferences prefs){
		boolean esiste = true;
		String dati = prefs.getString("DATIAPPLICAZIONE","");
		System.out.println("dati :"+dati);
		// A missing or unparseable stored value, or a document without a non-null creato key, all
		// count as no archive, and the caller then rebuilds it.
		try {
			JSONObject archivio = new JSONObject(dati);
			if(archivio.isNull("creato")){
				esiste = false;
				System.out.println("ARCHIVIO NON ESISTENTE");
			}else{
				System.out.println("ARCHIVIO ESISTENTE");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			System.out.println("ERRORE ARCHIVIO NON ESISTENTE");
			esiste = false;
		}
		return esiste;
	}
	
	//STATICO - CREA L'ARCHIVIO
	public static void CreaArchivio(SharedPreferences prefs){
		// Writes the initial shape of both documents: flags are the strings "0" or "1", lists
		// start as empty arrays and sections as empty objects.
		JSONObject archivio = new JSONObject();
		JSONObject datidainviare = new JSONObject();
		
		try {
			System.out.println("Creo l'archivio");

			archivio.put("creato","1");
			archivio.put("datiutente", new JSONObject());
			archivio.put("logged","0");
			archivio.put("datiscaricati","0");
			archivio.put("tipologiesegnalazione", new JSONArray());
			archivio.put("tipologiesegnalazionefognatura", new JSONArray());
			archivio.put("tipologieinterventifognatura", new JSONArray());
			archivio.put("tipologiemanodopera", new JSONArray());
			archivio.put("tipologieintervento", new JSONArray());
			archivio.put("tipologiemateriali", new JSONArray());
			archivio.put("impostazioni", new JSONObject());
			archivio.put("archiviofoto",new JSONObject());
			
			datidainviare.put("listasopralluoghi", new JSONArray());
			datidainviare.put("listarichieste", new JSONArray());
			datidainviare.put("listafinefognatura", new JSONArray());
			datidainviare.put("listafineacquedotto", new JSONArray());

			SharedPreferences.Editor editor = prefs.edit();
			// Both keys are overwritten, so calling this on an existing archive discards the saved
			// data and any pending queues.
			editor.putString("DATIAPPLICAZIONE",archivio.toString());
			editor.putString("DATIDAINVIARE", datidainviare.toString());
			// commit writes synchronously, so the archive is in place before AppDelegate
			// constructs Archivio.
			editor.commit();
			
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	//**************************************************************
	
	
	
	//-------------------METODI DINAMICI-----------------------
	//LEGGI DATI ARCHIVIO
	private void LeggiDati(){
		// GET DATI
	   String datipref = prefs.getString("DATIAPPLICAZIONE","us");
		    try {
		    	// If parsing fails, the exception is only printed and dati keeps whatever it held
		    	// before, such as the empty object from the constructor.
		    	dati = new JSONObject(datipref);
			} catch (JSONException e) {
				e.printStackTrace();
		      }
	}
	
	//SALVA DATI ARCHIVIO
	private void SalvaDati(){
		SharedPreferences.Editor editor = prefs.edit();
		// The whole document is rewritten on every save; there is no partial update.
		editor.putString("DATIAPPLICAZIONE",dati.toString());

		editor.commit();
		System.gc();
	}
	
	//LEGGI LE DATI DA INVIARE
	private void LeggiDatiDaInviare(){
		// GET DATI
		   String datipref = prefs.getString("DATIDAINVIARE","us");
		    try {
		    	datidainviare = new JSONObject(datipref);
			} catch (JSONException e) {
				e.printStackTrace();
		  }
	}

	//SALVA I DATI DA INVIARE
	private void SalvaDatiDaInviare(){
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("DATIDAINVIARE",datidainviare.toString());

		editor.commit();
		System.gc();
	}
	
	

	public int GetUserID(){
		int userid = 0;
		LeggiDati();
		try {
			// idutente is present only after SalvaLogin, so before a login getInt throws and the
			// method returns 0.
			userid = dati.getInt("idutente");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return userid;
	}

	public String GetAmbito(){
		String dato = "";
		LeggiDati();
		try {
			// datiutente is the whole login response stored by SalvaDatiUtente. A response without
			// an ambito key yields an empty string; GetTipo and GetNominativo behave the same way
			// for their keys.
			dato = LeggiDatiUtente().getString("ambito");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return dato;
	}

	public String GetTipo(){
		String dato = "";
		LeggiDati();
		try {
			dato = LeggiDatiUtente().getString("tipo");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return dato;
	}
	
public String GetNominativo(){
		
		String dato = "";
		LeggiDati();
		try {
			dato = LeggiDatiUtente().getString("nominativo");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return dato;
	}
	
  //SALVA L'ID UTENTE 	
  public void SalvaLogin(int idutente){
	  LeggiDati();
	  try {	      
		  // Replaces any previous id. SalvaDati then persists it together with the rest of the
		  // document.
		  dati.put("idutente",idutente);
      } catch (JSONException e) {
		  e.printStackTrace();
      }
	  SalvaDati();
  }

  
  //SALVA DATI UTENTE 	
  public void SalvaDatiUtente(JSONObject datiutente){
	  LeggiDati();
	  try {
		  dati.put("datiutente",datiutente);
      } catch (JSONException e) {
		  e.printStackTrace();
      }
	  
	  SalvaDati();
  }


   //LEGGI DATI UTENTE 	
public JSONObject LeggiDatiUtente(){
    JSONObject datiutente = new JSONObject();

    LeggiDati();
    try {
		// If the section is missing, the empty object created above is returned instead of null.
		datiutente = dati.getJSONObject("datiutente");
      } catch (JSONException e) {
	    e.printStackTrace();
      }

	   return datiutente;
}
  
  
  //LOGGATO
  public void Login(){
	  LeggiDati();
	  try {
		  // Stored as the number 1, while CreaArchivio writes the string "0". SonoLoggato reads
		  // both forms through getInt.
		  dati.put("logged",1);
      } catch (JSONException e) {
		  e.printStackTrace();
      }
	  SalvaDati();
  }
  
  //LOGGOUT
  public void Logout(){
	  LeggiDati();
	  try {
		  dati.put("logged",0);
      } catch (JSONException e) {
		  e.printStackTrace();
      }
	  SalvaDati();
  }
  
  //CONTROLLO DEL LOGGATO
  public boolean SonoLoggato(){
	  boolean loggato = false;
	  
	  LeggiDati();
	  try {
		  // org.json getInt converts numeric strings, so "0" and 0 both read as 0. Any nonzero
		  // value means logged in, and a failed read falls back to false.
		  int logged = dati.getInt("logged");
		  if(logged == 0){
			  loggato = false;
		  }else{
			  loggato = true;
		  }
      } catch (JSONException e) {
		  e.printStackTrace();
      }
	  return loggato;
  }
 
  //SE I DATI SONO STATI CARICATI O MENO
  //0 NO
  //1 SI
  public boolean DatiScaricati(){
	  boolean datis = false;
	  LeggiDati();
	  try {
		  // The flag is the string "1" after CaricaDati, and getInt turns it into 1. A failed read
		  // counts as not downloaded.
		  int datiscaricati = dati.getInt("datiscaricati");
			  if(datiscaricati==0){
				  datis = false;
			  }else{
				  datis = true;
			  }
      } catch (JSONException e) {
		  e.printStackTrace();
      }
	  return datis;
  }
  
  //CARICA LE TIPOLOGIE SCARICATE DAL SERVER
  public void CaricaDati(JSONObject json){
	  LeggiDati();
	  try {
		  // All three arrays are read before any put. If one is missing from the server response,
		  // nothing is changed and datiscaricati keeps its value, though SalvaDati still rewrites
		  // the unchanged document.
		  JSONArray tipologie = json.getJSONArray("tipologie");
		  JSONArray tipologiefognatura = json.getJSONArray("tipologiefognatura");
		  JSONArray tipologieinterventifognatura = json.getJSONArray("interventifognatura");
		  
	    
	      dati.put("tipologiesegnalazione",tipologie);
	      dati.put("tipologiesegnalazionefognatura",tipologiefognatura);
	      dati.put("tipologieinterventifognatura", tipologieinterventifognatura);
	      // Once this flag is set, AvvioActivity skips the download on later starts.
	      dati.put("datiscaricati","1");
      } catch (JSONException e) {
		  e.printStackTrace();
      }
	  
	  SalvaDati();
  }
  
  //LEGGI TIPOLOGIE
  public JSONArray ListaTipologieSegnalazioneFognatura(){
	  JSONArray lista = new JSONArray();
	  LeggiDati();
	  try {
		    // When the key is missing, the empty array created above is returned.
		    lista = dati.getJSONArray("tipologiesegnalazionefognatura");
      } catch (JSONException e) {
		   e.printStackTrace();
      }
	   
	   return lista;
  }
 
 //LEGGI TIPOLOGIE
  public JSONArray ListaTipologieSegnalazione(){
	  JSONArray lista = new JSONArray();
	  LeggiDati();
	  try {
		    lista = dati.getJSONArray("tipologiesegnalazione");
      } catch (JSONException e) {
		   e.printStackTrace();
      }
	   
	   return lista;
  }

   //LEGGI INTERVENTI FOGNATURE
  public JSONArray ListaInterventiFognature(){
	  JSONArray lista = new JSONArray();
	  LeggiDati();
	  try {
		    lista = dati.getJSONArray("tipologieinterventifognatura");
      } catch (JSONException e) {
		   e.printStackTrace();
      }
	   
	   return lista;
  }
  
  //------FOTO------
   //SALVA FOTO
  public void SalvaFoto(String chiave, JSONArray datifoto){
	    LeggiDati();
	    try {
	    	JSONObject fotos = dati.getJSONObject("archiviofoto");
	    	// Saving under an existing chiave replaces that array instead of merging into it.
	    	fotos.put(chiave, datifoto);
	    	dati.put("archiviofoto", fotos);
	    } catch (JSONException e) {
			e.printStackTrace();
	    }
	    SalvaDati();
  }
  
  //LEGGI LISTA DELLE FOTO
  public JSONArray ListaFoto(String chiave){
	  JSONArray lista = new JSONArray();
	  LeggiDati();
	  try {
		    JSONObject fotos = dati.getJSONObject("archiviofoto");
		    // A chiave with no saved photos throws here, and the method then returns an empty
		    // array.
		    lista = fotos.getJSONArray(chiave);
     } catch (JSONException e) {
		   e.printStackTrace();
     }
	   
	   return lista;
  }
  
  
  //----DATI DA INVIARE-----
  //SALVA SOPRALLUOGO
  public void SalvaSopralluogo(JSONObject sopralluogo){
	  // Reloads the queue document first, so the append goes onto the stored list and not onto a
	  // stale copy.
	  LeggiDatiDaInviare();
	  
	  try {
		   JSONArray sopralluoghi = datidainviare.getJSONArray("listasopralluoghi");
		   // getJSONArray returns the array held inside datidainviare, so appending to it changes
		   // the document that SalvaDatiDaInviare then commits.
		   sopralluoghi.put(sopralluogo);
      } catch (JSONException e) {
		   e.printStackTrace();
     }
	  
	  SalvaDatiDaInviare();

  }

 //SALVA RICHIESTE
  public void SalvaRichieste(JSONObject datiof){
	  LeggiDatiDaInviare();

	  try {
		  JSONArray richieste = datidainviare.getJSONArray("listarichieste");
		  richieste.put(datiof);

		} catch (JSONException e) {
			e.printStackTrace();
		 }

		  SalvaDatiDaInviare();
      
		  System.out.println("richiesta "+ datidainviare);
   }

  //SALVA FINERICHIESTE fognatura
  //listafinefognatura

  public void SalvaFineRichiesteFognatura(JSONObject datiof){
	LeggiDatiDaInviare();

	try {
		JSONArray richieste = datidainviare.getJSONArray("listafinefognatura");
		richieste.put(datiof);
	} catch (JSONException e) {
		e.printStackTrace();
	}

	     SalvaDatiDaInviare();
  }
   //SALVA FINERICHIESTE acquedotto
   //listafineacquedotto

  public void SalvaFineRichiesteAcquedotto(JSONObject datiof){
	LeggiDatiDaInviare();

	try {
	    JSONArray richieste = datidainviare.getJSONArray("listafineacquedotto");
	    richieste.put(datiof);
	} catch (JSONException e) {
		e.printStackTrace();
	}

		SalvaDatiDaInviare();
   }

  //LISTA SOPRALLUOGHI DA INVIARE
  public JSONArray ListaSopralluoghi(){
	  JSONArray lista = new JSONArray();
	  LeggiDatiDaInviare();
	  try {
		    lista = datidainviare.getJSONArray("listasopralluoghi");
      } catch (JSONException e) {
		   e.printStackTrace();
      }
	   
	   return lista;
  }
  
  //DATIDAINVIARE
  public JSONObject DatiDaInviare(){
	  // The returned object is the internal field itself. Changes the caller makes to it are not
	  // written to preferences, and the next reload by any method replaces the object.
	  LeggiDatiDaInviare();
	  
	  // restituisco il datiinviare
	  return datidainviare;
  }
  
  
   //CANCELLA I DATI LISTASOPRALLUOGHI
  public void CancellaDatiSopralluoghi(){

	  LeggiDatiDaInviare();
	  try {
		  // Putting a fresh array empties only this queue and leaves the other lists untouched.
		  datidainviare.put("listasopralluoghi", new JSONArray());
      } catch (JSONException e) {
		  e.printStackTrace();
      }
	  SalvaDatiDaInviare();
	  
  }
  
   //CANCELLA I DATI LISTARICHIESTE
  public void CancellaDatiRichieste(){

	  LeggiDatiDaInviare();
	  
	  try {
		  datidainviare.put("listarichieste", new JSONArray());
      } catch (JSONException e) {
		  e.printStackTrace();
      }
	  SalvaDatiDaInviare();
	  
  }
  //CANCELLA I DATI FINEFOGNATURA
  public void CancellaDatiFineFognatura(){

	  LeggiDatiDaInviare();

	  try {
		  datidainviare.put("listafinefognatura", new JSONArray());
       } catch (JSONException e) {
		   e.printStackTrace();
       }

	  SalvaDatiDaInviare();

  }

  //CANCELLA I DATI FINEACQUEDOTTO
  public void CancellaDatiFineAcquedotto(){

	LeggiDatiDaInviare();

	try {
	   datidainviare.put("listafineacquedotto", new JSONArray());
      } catch (JSONException e) {
		  e.printStackTrace();
      }

	SalvaDatiDaInviare();
 }

}
