/*
 * Shows one maintenance report passed in as JSON through the launching Intent, lets the user
 * accept it, change its priority or close it, and opens the forms for inspections and intervention
 * reports. onCreate parses the "richiesta" and "listapriorita" extras, fills the detail fields and
 * picks the visible button area from STATO, keeping codice so onResume and Aggiorna can reload the
 * lists. listaSopralluoghi, GestisciRichiesta and the close dialog each post form parameters to a
 * server script with AsyncHttpClient and show the shared attesa popup until the callback arrives.
 * gestisciLista fills two ListViews through ListaAdapter and reveals the close button when the
 * server reports the report as closable.
 */
package it.misanor.siimanutenzione;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DettaglioSegnalazioneActivity extends Activity {
	public AppDelegate APP;
	public Avvisi avviso;
	public Context contesto;
	private RelativeLayout areabottoni1,areabottoni2;
	/**
	 * Parsed report from the "richiesta" extra; Accetta, CambiaPriorita, Sopralluogo and Rapporto
	 * read it, so they rely on onCreate having parsed it.
	 */
	private JSONObject richiesta;
	/**
	 * Wait popup shared by every request; each request replaces it, so FineAttesa and the
	 * callbacks act on the most recently created one.
	 */
	public CONFIG.PopupAttesa attesa;
	public ListView tabellarapporti,tabellasopralluoghi;
	/**
	 * Priority options, each an object with DESCRIZIONE; position i in this array stands for
	 * priority value i + 1.
	 */
	public JSONArray listapriorita;
	/**
	 * CODICE of the report; stays "" when the Intent has no extras, and is then what
	 * listaSopralluoghi sends.
	 */
	public String codice;
	/**
	 * 1-based priority sent as "priorita" by GestisciRichiesta; it is 0 until CambiaPriorita runs.
	 */
	public int prioritatemp;
	/**
	 * Milliseconds per attempt (60 s), used together with 3 retries.
	 */
	private static final int CONNECTION_TIMEOUT = 60000;
	/**
	 * Hidden at start; only gestisciLista shows it, when the response has chiusa == 1.
	 */
	public Button chiudirapporto;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dettaglio_segnalazione);
		// The parent activity when this one is hosted inside another, otherwise this activity;
		// dialogs and popups are built on it.
		contesto = getContext();
		avviso = new Avvisi(contesto);
		APP = (AppDelegate) getApplication();
		
		areabottoni1 = (RelativeLayout) findViewById(R.id.areabottoni1);
		areabottoni2 = (RelativeLayout) findViewById(R.id.areabottoni2);
		chiudirapporto = (Button) findViewById(R.id.bottonechiusura);
		chiudirapporto.setVisibility(View.GONE);

		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		codice = "";
		if(extras != null)
		{
			String dati = extras.getString("richiesta");
			String datipriorita = extras.getString("listapriorita");
			richiesta = null;
			try {
				richiesta = new JSONObject(dati);
				listapriorita = new  JSONArray (datipriorita);
				System.out.println("richiesta " +dati);
				
				String stato = Utility.EstraiStringa(richiesta, "STATO");
				// The two status checks are independent: "In Accettazione" (any case) shows area
				// 1, any status containing "Aperta" shows area 2, and a status matching neither
				// leaves both areas as the layout defines them.
				if(stato.equalsIgnoreCase("In Accettazione"))
				{
					areabottoni1.setVisibility(View.VISIBLE);
					areabottoni2.setVisibility(View.GONE);
				}
				if(stato.contains("Aperta"))
				{
					areabottoni1.setVisibility(View.GONE);
					areabottoni2.setVisibility(View.VISIBLE);
				}
				
				TextView idsegnalazione = (TextView) findViewById(R.id.idsegnalazione);
				TextView status = (TextView) findViewById(R.id.stato);
				TextView dataora = (TextView) findViewById(R.id.dataora);
				TextView carico = (TextView) findViewById(R.id.carico);
				TextView nome = (TextView) findViewById(R.id.nome);
				TextView cognome = (TextView) findViewById(R.id.cognome);
				TextView recapito = (TextView) findViewById(R.id.recapito);
				TextView telefono = (TextView) findViewById(R.id.telefono);
				TextView note = (TextView) findViewById(R.id.note);
				TextView comune = (TextView) findViewById(R.id.comune);
				TextView indirizzo = (TextView) findViewById(R.id.indirizzo);
				TextView civico = (TextView) findViewById(R.id.civico);
				TextView servizio= (TextView) findViewById(R.id.servizio);
				TextView criticita = (TextView) findViewById(R.id.criticita);
				TextView fornitore = (TextView) findViewById(R.id.fornitore);
				TextView priorita = (TextView) findViewById(R.id.priorita);
				
				// getString throws JSONException when a key is absent, which skips every later
				// setText, so those fields keep their layout text.
				codice = richiesta.getString("CODICE");
				idsegnalazione.setText( richiesta.getString("CODICE"));
				status.setText(richiesta.getString("STATO"));
				dataora.setText(richiesta.getString("DATA") + " " + richiesta.getString("ORARIO"));
				carico.setText(richiesta.getString("ACCETTAZIONE"));
				nome.setText( richiesta.getString("NOME"));
				cognome.setText( richiesta.getString("COGNOME"));
				recapito.setText(richiesta.getString("RECAPITO"));
				telefono.setText( richiesta.getString("TELEFONO"));
				note.setText( richiesta.getString("NOTE"));
				comune.setText( richiesta.getString("COMUNE"));
				indirizzo.setText( richiesta.getString("VIA"));
				civico.setText(richiesta.getString("CIVICO"));
				servizio.setText(richiesta.getString("SERVIZIO"));
				criticita.setText( richiesta.getString("INTERVENTO"));
				fornitore.setText( richiesta.getString("AMBITO"));
				priorita.setText(richiesta.getString("PRIORITA"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			

		}
		// Looked up outside the extras block so the lists exist even without extras; they are
		// filled later by gestisciLista.
		tabellasopralluoghi = (ListView) findViewById(R.id.tabellasopralluoghi);
		tabellarapporti = (ListView) findViewById(R.id.tabellarapporti);
	}

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the screen, for example after a form opened by Sopralluogo or
        // Rapporto, so the lists are reloaded each time when the network is available.
        avviso = new Avvisi(contesto);
        attesa = new CONFIG.PopupAttesa(contesto, "", "Attendere prego");
		if (CONFIG.ControlloRete(contesto)) {
			listaSopralluoghi(codice);
		}
	}
    
    /**
     * Posts user id, report code, ambito and service type to listasopralluoghi.php and hands the
     * body to gestisciLista on success; on failure the popup is closed and the error logged, so
     * the lists keep their previous content.
     */
    private void  listaSopralluoghi( String idrichiesta)
    {
    	AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = CONFIG.URL + "APP/listasopralluoghi.php";
		String idutente = Integer.toString(APP.STORE.GetUserID());
		System.out.println("Idutente " + idutente);
		params.put("idutente",idutente);
		params.put("idrichiesta", idrichiesta);
		params.put("ambito",APP.STORE.GetAmbito());
		params.put("servizio", APP.STORE.GetTipo());
		
		client.setMaxRetriesAndTimeout( 3, CONNECTION_TIMEOUT);
		
		// Without network nothing is sent and no message is shown.
		if (CONFIG.ControlloRete(contesto)) {

			attesa = new CONFIG.PopupAttesa(
					contesto, "",
					"Attendere prego");
			attesa.show();


			client.post(url, params,
					new TextHttpResponseHandler() {
						@Override
						public void onFailure(
								int statusCode,
								Header[] headers,
								String responseString,
								Throwable throwable) {
							attesa.cancel();
							System.out.println("errore "
									+ responseString);
						}

						@Override
						public void onSuccess(
								int statusCode,
								Header[] headers,
								String responseString) {
							
							attesa.cancel();
							gestisciLista(responseString);
							System.out.println("risposta rapporti"
									+ responseString);
						}
					});
		}
    }

    /**
     * Sends an action on the report: modalita "1" comes from Accetta and "3" from CambiaPriorita.
     * prioritatemp is sent in both cases, so an accept carries whatever CambiaPriorita last set,
     * or 0. Success only dismisses the popup without refreshing the screen; failure shows
     * ErroreInvio; no network shows AvvisoNoRete.
     */
    public void  GestisciRichiesta(String modalita)
    {
    	AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = CONFIG.URL + "APP/gestionerichieste.php";
		String idutente = Integer.toString(APP.STORE.GetUserID());
		params.put("idutente",idutente);
		params.put("ambito",APP.STORE.GetAmbito());
		params.put("modalita",modalita);
		params.put("priorita",""+prioritatemp);
		
		try {
			// If CODICE is missing the exception is only logged and the request is still sent
			// without a code.
			params.put("codice",richiesta.get("CODICE"));
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		client.setMaxRetriesAndTimeout( 3, CONNECTION_TIMEOUT);
		
		if (CONFIG.ControlloRete(contesto)) {

			attesa = new CONFIG.PopupAttesa(contesto, "",
					"Attendere prego");
			attesa.show();

			client.post(url, params,
					new TextHttpResponseHandler() {
						@Override
						public void onProgress(int bytesWritten,
								int totalSize) {
							float progress = (float) bytesWritten
									/ totalSize * 100;

						}

						@Override
						public void onFailure(int statusCode,
								Header[] headers,
								String responseString,
								Throwable throwable) {
							System.out.println("Errore"
									+ statusCode
									+ " \n "
									+ responseString);
							FineAttesa();
							avviso.ErroreInvio();
						}

						@Override
						public void onSuccess(
								int statusCode,
								Header[] headers,
								String responseString) {
							System.out.println("risposta gestione "
									+ responseString);
							FineAttesa();

						}
					});

		} else
			avviso.AvvisoNoRete();
    }
  
    public void Accetta(View v)
    {
    	GestisciRichiesta("1");
    }
    
    /**
     * Manual reload of both lists with the stored codice.
     */
    public void Aggiorna( View v)
    {
    	listaSopralluoghi( codice );
    }
    
    /**
     * INDICEPRIORITA is 1-based while the dialog rows are 0-based: INDICEPRIORITA 2 gives priorita
     * 1, preselects the second row and sets prioritatemp to 2; tapping the first row then sets
     * prioritatemp to 1. If the key is missing, priorita stays 0, so the first row is preselected.
     */
    public void CambiaPriorita(View v)
    {
    	int priorita = 0;
		try {
			priorita = richiesta.getInt("INDICEPRIORITA") - 1;
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// Set before the dialog opens, so confirming without touching the list resends the current
		// priority.
		prioritatemp = priorita + 1;

		CharSequence[] array = new String[listapriorita.length()];
		for (int i = 0; i < listapriorita.length(); i++) {
			try {
				// An entry that fails to parse stays null in the array.
				array[i] = listapriorita.getJSONObject(i).getString("DESCRIZIONE");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(contesto);

		builder.setTitle("Priorita ?").setSingleChoiceItems(
				array, priorita,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface interfaccia,
							int selezionato) {
						prioritatemp = selezionato + 1;
					}
				}).setNegativeButton(android.R.string.cancel,
				null);
		
		builder.setPositiveButton("Cambia",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog,
							int which) {

						// The choice is applied only here, through modalita "3"; cancelling leaves
						// the server untouched.
						GestisciRichiesta("3");

					}
				});
		
		builder.show();
    }
    
    
    public void Sopralluogo( View v)
    {
    	// Opens the inspection form with the report JSON and modifica true; the lists refresh in
    	// onResume when the user comes back.
    	Intent intent= new Intent(contesto, FormSopralluogoFognaturaActivity.class);
    	intent.putExtra("richiesta",richiesta.toString());
    	intent.putExtra("modifica", true);
    	startActivity(intent);
    }
    
    public void Rapporto( View v)
    {
    	// The form depends on SERVIZIO, compared ignoring case: "fognatura" gets the sewer
    	// end-of-work form, every other value gets the generic intervention report form.
    	if(Utility.EstraiStringa(richiesta, "SERVIZIO").equalsIgnoreCase("fognatura"))
    	{
    		Intent intent= new Intent(contesto, FormFineInterventoFognaturaActivity.class);
        	intent.putExtra("richiesta",richiesta.toString());
        	intent.putExtra("modifica", true);
        	startActivity(intent);
    	}
    	else
    	{	
	    	Intent intent= new Intent(contesto, FormRapportoInterventiActivity.class);
	    	intent.putExtra("richiesta",richiesta.toString());
	    	intent.putExtra("modifica", true);
	    	startActivity(intent);
    	}
    }
    
    /**
     * Asks for confirmation, then on SI posts to chiudisegnalazione.php and closes the activity on
     * success; on failure only the popup is closed and the screen stays open. Without network SI
     * does nothing.
     */
    public void ChiudiSegnalazione(View v)
    {
    	AlertDialog.Builder builder = new AlertDialog.Builder( contesto);
    	
    	builder.setTitle("Attenzione !!! ");

		builder.setMessage("Vuoi chiudere la segnalazione ?");

		builder.setNegativeButton("NO", null);
		builder.setPositiveButton("SI",new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog,
					int which) {

				AsyncHttpClient client = new AsyncHttpClient();
				RequestParams params = new RequestParams();
				String url = CONFIG.URL + "APP/chiudisegnalazione.php";
				String idutente = Integer.toString(APP.STORE.GetUserID());
				System.out.println("Idutente " + idutente);
				params.put("idutente", idutente);
				params.put("codice", codice);
				params.put("ambito", APP.STORE.GetAmbito());
				params.put("servizio",APP.STORE.GetTipo());

				client.setMaxRetriesAndTimeout(3,CONNECTION_TIMEOUT);

				if (CONFIG.ControlloRete(contesto)) {

					attesa = new CONFIG.PopupAttesa(contesto, "",
							"Attendere prego");
					attesa.show();

					client.post(url, params,
							new TextHttpResponseHandler() {
								@Override
								public void onFailure(
										int statusCode,
										Header[] headers,
										String responseString,
										Throwable throwable) {
									attesa.cancel();
									System.out
											.println("errore "
													+ responseString);
								}

								@Override
								public void onSuccess(
										int statusCode,
										Header[] headers,
										String responseString) {

									attesa.cancel();

									System.out
											.println("risposta "
													+ responseString);
									finish();
								}
							});
				}
			}
		});
		Dialog dialog = builder.create();
	    dialog.show();

    }

	private Context getContext() {
		return (getParent() != null) ? 
				getParent() : 
					this;
	}
	
	/**
	 * attesa is null until onResume or a request creates it, hence the null check; it is dismissed
	 * only if still showing.
	 */
	public void FineAttesa() {
		if (attesa != null) {
			if (attesa.isShowing()) {
				attesa.dismiss();
			}
		}
	}
	
	
	

	/**
	 * Shows each object of a JSON array as one text row; used for both the inspection list and the
	 * report list.
	 */
	public class ListaAdapter extends BaseAdapter
	{				
		public LayoutInflater inflater;
		public JSONArray lista;
		
		public ListaAdapter(Context context, JSONArray listadata)
		{
			this.lista = listadata;				
			this.inflater = LayoutInflater.from(context);
		}
		
		@Override
		public int getCount() {
			// Row count comes straight from the array, so the array passed in must not be null.
			return this.lista.length();
		}

		@Override
		public Object getItem(int pos) {
			
			JSONObject oggetto = null;
			try {
				oggetto = lista.getJSONObject(pos);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			// Null when the element at pos is not a JSON object.
			return oggetto;
		}
	
		@Override
		public long getItemId(int position) {
			
		    // The position doubles as the row id.
		    return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			View v = convertView;
			
			if ( v == null ) 
				inflater.inflate(R.layout.cellasemplice, parent, false);
	

			v = inflater.inflate(R.layout.cellasemplice, parent, false);
			
			TextView campo1 = (TextView) v.findViewById(R.id.campo1);
		
			try {
				
				JSONObject riga = lista.getJSONObject(position);
				
				String descrizione = Utility.EstraiStringa(riga, "DESCRIZIONE") ;
				String criticita  = Utility.EstraiStringa(riga, "CRITICITA") ;
				
				// Row text is DATA, DESCRIZIONE and CRITICITA joined by spaces: DESCRIZIONE
				// "Ispezione" with empty CRITICITA gives "<DATA> Ispezione ". A missing DATA
				// throws and the row keeps the layout's text.
				campo1.setText(riga.getString("DATA") + " " +descrizione+" "+criticita);
				
			} catch (JSONException e) {
				e.printStackTrace();
			} 

			return v;
		}

	}
	
	/**
	 * Expects an object with "chiusa", "sopralluoghi" and "richieste". Three separate try blocks
	 * let one missing part leave the others working; if the body is not JSON, dati stays an empty
	 * object, both lookups throw and neither list changes.
	 */
	public void gestisciLista(String risposta)
	{
		JSONObject dati = new JSONObject();
		
		try {
			dati = new JSONObject(risposta);
			int chiusa = Utility.EstraiInt(dati, "chiusa");
			if(chiusa==1)
			{
				// Only ever made visible here; nothing hides it again on a later reload.
				chiudirapporto.setVisibility(View.VISIBLE);
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		
		try {
			JSONArray sopralluoghi = dati.getJSONArray("sopralluoghi");
			System.out.println("sop "+sopralluoghi);
			ListaAdapter adapter1 = new ListaAdapter(getContext(), sopralluoghi);
			tabellasopralluoghi.setAdapter(adapter1);

			// The row count is passed to Utility.AltezzaTabella alongside the list after the
			// adapter is set.
			Utility.AltezzaTabella(tabellasopralluoghi,
					sopralluoghi.length());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		
		try {
			JSONArray rapporti = dati.getJSONArray("richieste");
			ListaAdapter adapter = new ListaAdapter(getContext(), rapporti);
			tabellarapporti.setAdapter(adapter);

			Utility.AltezzaTabella(tabellarapporti,
					rapporti.length());
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		
	}

}
