/*
 * Collects a field report (times, place, outcome, safety plan, two typed lists and geotagged
 * photos) and sends it to the server as one multipart POST, or stores it locally if there is no
 * network or the request fails. onCreate binds the views and either fills the form from the
 * intent's JSON (edit mode) or pre-fills today's date and the current time. onResume and onPause
 * start and stop location updates, which set latitudine, longitudine and posizionevalida; photo
 * capture and Salva both read these. Each captured photo is appended to listafoto (the files shown
 * in the grid and uploaded) and to fotos (the name and coordinates sent in the JSON).
 */
package it.misanor.siimanutenzione;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.SoundEffectConstants;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import it.misanor.PickerOraHandler;
import it.misanor.UtilityDataOra;
import it.misanor.siimanutenzione.adapter.GridADAPTER;
import it.misanor.siimanutenzione.adapter.TipologieADAPTER;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FormSopralluogoFognaturaActivity
    extends Activity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, LocationListener, TipologieADAPTER.tipologieInterface
{

	/**
	 * The parent activity when this one is embedded, otherwise the activity itself, as returned by
	 * getContext; used for dialogs, adapters and toasts.
	 */
	public Context contesto;

	public GridView lista;
	public Bitmap foto;
	public GridADAPTER adapter;
	/**
	 * The grid shows these files by index, so a grid position is also an index here; after every
	 * change the code calls adapter.notifyDataSetChanged.
	 */
	ArrayList<File> listafoto;
	/**
	 * Set only in onLocationChanged and meaningful only once posizionevalida is true; before that,
	 * Salva and onActivityResult send empty strings in their place.
	 */
	public double latitudine, longitudine;
	public LocationManager lm;
	/**
	 * Starts false and becomes true on the first location fix; the shown code never sets it back
	 * to false.
	 */
	public boolean posizionevalida;
	public AppDelegate APP;
	/**
	 * The grid position recorded on tap or long-press, read later by onContextItemSelected to pick
	 * the photo to rotate or delete.
	 */
	public int rigaselezionata;
	public LinearLayout areafoto;
	public ImageView miniatura;
	public Avvisi avviso;
	/**
	 * One {nome, latitudine, longitudine} object is appended per captured photo, in the same order
	 * the files are added to listafoto.
	 */
	public JSONArray fotos = new JSONArray();
	public CONFIG.PopupAttesa attesa;
	/**
	 * 60,000 ms, so one minute per attempt; Salva pairs it with 3 retries.
	 */
	private static final int CONNECTION_TIMEOUT = 1000 * 60;
	public JSONObject richiesta;
	/**
	 * Read from the "modifica" intent extra; it selects PopolaForm in onCreate and is sent to the
	 * server as "1" or "0".
	 */
	public boolean modifica=false;
	public EditText protocollo,data,dalleore,alleore,tecnico,presenti,comune,cittapaese,localita,via,archivio,chiusuraper,descrizione;
	public TipologieADAPTER segnalazioniadapter,problemiadapter;
	public Spinner tiposegnalazione;
	public RadioGroup esito,pianosicurezza;
	/**
	 * Each element is {tipologia, note}. On removal the field is replaced by the array
	 * Utility.RemoveJSONArray returns, so the adapters are rebuilt from the current field, never
	 * kept from an earlier one.
	 */
	public JSONArray listasegnalazioni,listaproblemi;
	public LinearLayout formsegnalazione,formproblemi;
	public ListView tabellasegnalazioni,tabellaproblemi;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		contesto = getContext();
		APP = (AppDelegate) getApplication();
		// The layout must be set before any findViewById call below, or every lookup would return
		// null.
		setContentView(R.layout.form_sopralluogo_fognatura);

		tabellasegnalazioni = (ListView) findViewById(R.id.listasegnalazioni);
		tabellaproblemi = (ListView) findViewById(R.id.listaproblemi);

		listafoto = new ArrayList<File>();
		listasegnalazioni = new JSONArray();
		listaproblemi = new JSONArray();
		
		
		lista = (GridView) findViewById(R.id.gridview);
		adapter = new GridADAPTER(contesto, listafoto);
		lista.setAdapter(adapter);
		lista.setOnItemClickListener(this);
		lista.setOnItemLongClickListener(this);
		registerForContextMenu(lista);
		avviso = new Avvisi(contesto);
		attesa = new CONFIG.PopupAttesa(contesto, "", "Attendere prego");
		protocollo = (EditText) findViewById(R.id.protocollo);
		data= (EditText) findViewById(R.id.data);
		dalleore= (EditText) findViewById(R.id.dalleore);
		alleore= (EditText) findViewById(R.id.alleore);
		tecnico= (EditText) findViewById(R.id.tecnico);
		presenti= (EditText) findViewById(R.id.presenti);
		comune= (EditText) findViewById(R.id.comune1);
		cittapaese= (EditText) findViewById(R.id.cittapaese);
		localita= (EditText) findViewById(R.id.localita1);
		via= (EditText) findViewById(R.id.via1);
		esito= (RadioGroup) findViewById(R.id.sceltaesito);
		chiusuraper= (EditText) findViewById(R.id.chiusuraper);
		pianosicurezza=(RadioGroup) findViewById(R.id.pianosicurezza);

		// In edit mode the form is filled from the "richiesta" JSON string; otherwise the start
		// time and date default to now, e.g. 9:05 is shown as "09:05" in HH:mm.
		Intent intent = getIntent();
		modifica = intent.getBooleanExtra("modifica", false);
		if (modifica)
		{
			String datirichiesta = intent.getStringExtra("richiesta");
			PopolaForm(datirichiesta);
		}
		else
		{
			SimpleDateFormat df = new SimpleDateFormat("HH:mm");
			String orario = df.format(Calendar.getInstance().getTime());
			dalleore.setText(orario);
			SimpleDateFormat df1 = new SimpleDateFormat("dd/MM/yyyy");
			String datacorrente= df1.format(Calendar.getInstance().getTime());
			data.setText(datacorrente);
		}
	}
	
	/**
	 * Only reads the selected label; the value is not stored, and NuovaSegnalazione reads the
	 * spinner again when the dialog is confirmed.
	 */
	public AdapterView.OnItemSelectedListener SPINNERSEGNALAZIONELISTNER=new AdapterView.OnItemSelectedListener()
	{

		public void onItemSelected(AdapterView<?> parent, View view, int position,
				long id)
		{

			System.out.println("SPinner cambiato");
			String spinnertipo = tiposegnalazione.getSelectedItem().toString();
			
			
		}

		public void onNothingSelected(AdapterView<?> parent)
		{
			
			
		}
	};
	
	  /**
	   * The provider is checked on every resume, so enabling GPS in settings and returning starts
	   * updates; if GPS is off, only the avviso alert is shown.
	   */
	  @Override
		protected void onResume()
		{
			super.onResume();
			lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER))
			{
				avviso.AvvisoGPS();
			}
			else
			{
				AvviaGPS();
			}
		}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Stops the 1-second updates while the screen is not visible; lm is always set by the
		// preceding onResume.
		lm.removeUpdates(this);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Back closes the form without saving; super then also handles the key.
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	       
	        finish();
	        
	   }
	   return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Plays the click sound through the view that currently has focus.
	 */
	public void Click(){
		  getCurrentFocus().playSoundEffect(SoundEffectConstants.CLICK);

	}
	
	/**
	 * Takes a View so it can serve as a click handler; the chosen time is written into dalleore,
	 * and MostraPickerFine writes into alleore in the same way.
	 */
	public void MostraPickerInizio(View v){
		UtilityDataOra.mostraPickerOra(getContext(), new PickerOraHandler() {
			
			@Override
			public void OrarioSelezionato(String orario) {
				
				dalleore.setText(orario);
				
			}
		});
	}
	
	public void MostraPickerFine(View v){
		UtilityDataOra.mostraPickerOra(getContext(), new PickerOraHandler() {
			
			
			
			@Override
			public void OrarioSelezionato(String orario) {
				
				alleore.setText(orario);
			}
		});
	}
	
	
	/**
	 * Fills the location fields from the request JSON and locks protocollo so the code cannot be
	 * edited. COMUNE fills both comune and cittapaese, and via joins VIA and CIVICO with a space
	 * ("Roma" + "12" gives "Roma 12"). A missing key throws and skips the remaining fields, so
	 * tecnico is set again in its own try to make sure the user name appears anyway.
	 */
	public void PopolaForm(String datirichiesta)
	{
		try
		{
			richiesta = new JSONObject(datirichiesta);
			System.out.println("richiesta "+richiesta);
			protocollo.setText(richiesta.getString("CODICE"));
			protocollo.setEnabled(false);
			tecnico.setText(APP.STORE.LeggiDatiUtente().getString("nominativo"));
			comune.setText(richiesta.getString("COMUNE"));
			localita.setText(richiesta.getString("LOCALITA"));
			cittapaese.setText(richiesta.getString("COMUNE"));
			via.setText(richiesta.getString("VIA")+" "+ richiesta.getString("CIVICO"));

		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		try
		{
			tecnico.setText(APP.STORE.LeggiDatiUtente().getString("nominativo"));
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	public void Annulla(View v)
	{
		finish();
	}
	
	
	
	

	/**
	 * Runs every check before reporting, so one dialog lists all problems at once; nothing is sent
	 * while any check fails.
	 */
	public void Salva(View v)
	{
		String msg="";
		boolean errore = false;


		// A true result from Utility.ControlloOra marks the text as rejected, as the message added
		// here shows.
		if (Utility.ControlloOra(dalleore.getText().toString()) == true)
		{
			
			msg= msg+"- Inserire un ora di inizio valida nel formato hh:mm \n";
			errore=true;
		}
		if (Utility.ControlloOra(alleore.getText().toString()) == true)
		{
			
			
			msg=msg+"- Inserire un ora di fine valida nel formato hh:mm\n";
			errore=true;
		}
		String criticita="";
		// At least one report entry is required. Only the first entry becomes "descrizione":
		// tipologia and note joined by a space, e.g. "A" and "crack" give "A crack".
		if (listasegnalazioni.length() == 0)
		{
			msg=msg+"- Inserire almeno una tipologia\n";
			errore=true;
		
		}
		else
		{
			try
			{
				JSONObject segnalazione= listasegnalazioni.getJSONObject(0);	
				criticita=Utility.EstraiStringa(segnalazione, "tipologia") + " " + Utility.EstraiStringa(segnalazione, "note");
			}
			catch (JSONException e1)
			{
				e1.printStackTrace();
			}
		}
		
		String tipologiaesito = "";
		// Android returns -1 when no button is checked, so the > 0 test leaves tipologiaesito
		// empty in that case.
		if (esito.getCheckedRadioButtonId() > 0)
		{
			RadioButton tipoesito = (RadioButton) findViewById(esito.getCheckedRadioButtonId());
			tipologiaesito = tipoesito.getText().toString();
		}

		
		if (errore == true)
		{
			

			AlertDialog.Builder builder = new AlertDialog.Builder(contesto);

			builder.setTitle("Ci sono alcuni errori");
			builder.setMessage(msg);
			builder.setIcon(R.drawable.logomedio);
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog,
														int which)
				{
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
		}
		else
		{
			String tipologiaesitopm = "";
			pianosicurezza = (RadioGroup) findViewById(R.id.pianosicurezza);
			String tipologiapiano = "";
			if (pianosicurezza.getCheckedRadioButtonId() > 0)
			{
				RadioButton tipopm = (RadioButton) findViewById(pianosicurezza.getCheckedRadioButtonId());
				tipologiapiano = tipopm.getText().toString();
			}
			EditText descrizionepm = (EditText) findViewById(R.id.descrizionepm);
			
			
			AsyncHttpClient client = new AsyncHttpClient();
			// Up to 3 retries with a one-minute timeout each; onFailure runs only after these are
			// used up.
			client.setMaxRetriesAndTimeout(3, CONNECTION_TIMEOUT);
			String url = CONFIG.URL + "APP/sopralluogofognatura.php";

			RequestParams params = new RequestParams();

			System.out.println("Numero foto :" +listafoto.size() );
			
			try
			{
				// RECUPERO IMMAGINI
				for (int i = 0; i < listafoto.size(); i++)
				{
					File fototemp = listafoto.get(i);
					params.put("foto"+ i, fototemp);

				}
			}
			catch (FileNotFoundException e)
			{

			}
			
			// All form values travel as a single JSON string under the "dati" part. protocollo is
			// sent as both archivio and protocollo, and tipologiapiano as both tipologiapiano and
			// pianosicurezza.
			JSONObject dati = new JSONObject();
			try
			{
				JSONObject utente=APP.STORE.LeggiDatiUtente();
				
				
				dati.put("tipo", utente.get("tipo"));
				dati.put("idutente",Integer.toString(APP.STORE.GetUserID()));
				dati.put("archivio", protocollo.getText().toString());
				dati.put("protocollo", protocollo.getText().toString());
				dati.put("data", data.getText().toString());
				dati.put("dalleore", dalleore.getText().toString());
				dati.put("alleore", alleore.getText().toString());
				dati.put("tecnico", tecnico.getText().toString());
				dati.put("presenti", presenti.getText().toString());
				dati.put("comune", comune.getText().toString());
				dati.put("cittapaese", cittapaese.getText().toString());
				dati.put("localita", localita.getText().toString());
				dati.put("via", via.getText().toString());
				dati.put("descrizione",criticita );		
				dati.put("tipoesito", tipologiaesito);
				dati.put("chiusuraper", chiusuraper.getText().toString());
				dati.put("tipoesitopm", tipologiaesitopm);
				dati.put("tipologiapiano", tipologiapiano);
				dati.put("descrizionepm", descrizionepm.getText().toString());
				dati.put("pianosicurezza", tipologiapiano);
				dati.put("latitudine", posizionevalida ? Double.toString(latitudine) : "");
				dati.put("longitudine", posizionevalida ? Double.toString(longitudine) : "");
				dati.put("segnalazioni", listasegnalazioni);
				dati.put("problemi", listaproblemi);
				dati.put("listafoto", fotos);

				if (modifica)
				{
					dati.put("modifica", "1");
				}
				else
				{
					dati.put("modifica", "0");
				}

			}
			catch (JSONException e1)
			{
				e1.printStackTrace();
			}
			params.put("dati", dati.toString());
			
			
			
			// With a connection the report is posted behind a wait popup; without one it is stored
			// through APP.STORE.SalvaSopralluogo and the form closes immediately.
			if(CONFIG.ControlloRete(contesto)){
				attesa.show();
				client.post(url, params, new TextHttpResponseHandler(){
							
			
							// Success needs a JSON reply whose "risposta" equals "ok" in any
							// letter case; any other value, or a reply that cannot be parsed, is
							// reported as a send error.
							@Override
							public void onSuccess(int statusCode, Header[] headers, String responseString)
							{
			
								System.out.println("OK :  "+responseString);
								try
								{
									JSONObject dati = new JSONObject(responseString);
									// ESTRAGGO RISPOSTA
									String risposta = dati.get("risposta").toString();
		
									if (risposta.equalsIgnoreCase("ok"))
									{
										avviso.DatiInviati(FormSopralluogoFognaturaActivity.this);
									}
									else
									{
										avviso.ErroreInvio();
									}
		
								}
								catch (JSONException e)
								{
									avviso.ErroreInvio();
									e.printStackTrace();
								}
							}
		
							// Runs after both success and failure, so the wait popup is always
							// dismissed.
							@Override
							public void onFinish()
							{
								System.out.println("Connessione terminata "+" SII");
								attesa.cancel();
							}
		
							@Override
							public void onProgress(int progress, int totale)
							{
								float percentage = 0.0f;
								percentage = (float) progress / totale * 100;
							}
		
		
							// After the retries fail, the same dati is stored locally, as in the
							// offline branch, and the user is told it was saved.
							@Override
							public void onFailure(int statusCode, Header[] headers, String responseString,
									Throwable throwable)
							{
								System.out.println("Errore"+responseString);
								APP.STORE.SalvaSopralluogo(dati);
								avviso.DatiSalvati(FormSopralluogoFognaturaActivity.this);
								
							}
							
												
						});
			}else{
				//SALVA IN ARCHIVIO
				APP.STORE.SalvaSopralluogo(dati);
				finish();
				
				
			}
		
			
			

			
			

		}
	}

	/**
	 * The picker fragment receives the data field and writes the chosen date into it.
	 */
	public void CambiaDataSopralluogo(View v){
		DialogFragment newFragment = new CONFIG.DatePickerFragment((EditText)findViewById(R.id.data));
	    newFragment.show(getFragmentManager(), "datePicker");
	}
	
	/**
	 * Uses the best enabled provider for CONFIG.createCoarseCriteria and asks for an update every
	 * 1000 ms with no minimum distance, so fixes keep arriving while standing still.
	 */
	public void AvviaGPS()
	{
		System.out.println("GPS Avviato");
		Toast.makeText(contesto, "GPS Avviato ", Toast.LENGTH_SHORT).show();
		LocationProvider provider = lm.getProvider(lm.getBestProvider(
			CONFIG.createCoarseCriteria(), true));
		lm.requestLocationUpdates(provider.getName(), 1000, 0, this);

	}

	@Override
	public void onLocationChanged(Location location)
	{

		latitudine = location.getLatitude();
		longitudine = location.getLongitude();
		posizionevalida = true;
		System.out.println(" DATI GPS " + latitudine);
	}

	@Override
	public void onProviderDisabled(String provider)
	{
		
		
	}

	@Override
	public void onProviderEnabled(String provider)
	{
		
		
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras)
	{
		
		
	}
	
	
	
	/**
	 * Passes the stored list and the key "tipologia" to CONFIG.CreaLista and shows the resulting
	 * strings in the spinner. tiposegnalazione must already be bound, which AggiungiTipologia does
	 * first.
	 */
	public void PopolaSpinner(){
		ArrayList<String> valori= CONFIG.CreaLista(APP.STORE.ListaInterventiFognature(), "tipologia");
		
		
		
		// Creating adapter for spinner
				ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, valori);

				// Drop down layout style - list view with radio button
				dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

				// attaching data adapter to spinner
				tiposegnalazione.setAdapter(dataAdapter);
	}
	
	
	
	/**
	 * Inflates a fresh form on every call and keeps it in formsegnalazione, because
	 * NuovaSegnalazione reads the note and spinner from that same view when "Aggiungi" is pressed.
	 */
	public void AggiungiTipologia(View v)
	{
		formsegnalazione = (LinearLayout) LayoutInflater.from(contesto).inflate(
				R.layout.form_tipo_segnalazione_fognatura, null);
		tiposegnalazione=(Spinner) formsegnalazione.findViewById(R.id.spinnertiposegnalazione1);
		tiposegnalazione.setOnItemSelectedListener(SPINNERSEGNALAZIONELISTNER);
		PopolaSpinner();
		
		AlertDialog.Builder alert=new AlertDialog.Builder(contesto);
		alert.setTitle("Tipo di segnalazione ");
		alert.setPositiveButton("Aggiungi", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog,
													int whichButton)
			{
				NuovaSegnalazione();
			}
		});

		alert.setNegativeButton("Annulla", null);
		alert.setView(formsegnalazione);
		alert.show();
		
	}
	
	/**
	 * Appends one {tipologia, note} entry and rebuilds the adapter over the whole array, with this
	 * activity as its removal callback. CONFIG.AltezzaTabella then receives the new row count,
	 * e.g. 3 after the third entry.
	 */
	public void NuovaSegnalazione()
	{
		EditText notesegnalazione = (EditText) formsegnalazione
				.findViewById(R.id.notesegnalazione);



		try
		{
			JSONObject dati = new JSONObject();
			dati.put("tipologia", tiposegnalazione.getSelectedItem().toString());
			dati.put("note", notesegnalazione.getText());
			listasegnalazioni.put(dati);
			
			segnalazioniadapter = new TipologieADAPTER(contesto, listasegnalazioni);

			tabellasegnalazioni.setAdapter(segnalazioniadapter);
			segnalazioniadapter.settaInterfaccia(this);

			segnalazioniadapter.notifyDataSetChanged();
			CONFIG.AltezzaTabella(tabellasegnalazioni, listasegnalazioni.length());
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Works like AggiungiTipologia, but for problems: the inflated form is kept in formproblemi
	 * for NuovoProblema to read.
	 */
	public void AggiungiProblema(View v)
	{
		formproblemi = (LinearLayout) LayoutInflater.from(contesto).inflate(
				R.layout.form_tipo_problematiche, null);
		
		AlertDialog.Builder alert=new AlertDialog.Builder(contesto);
		alert.setTitle("Tipo di problematica ");
		alert.setPositiveButton("Aggiungi", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog,
													int whichButton)
			{
		
				NuovoProblema();
			}
		});

		alert.setNegativeButton("Annulla", null);
		
		alert.setView(formproblemi);
		alert.show();
		
	}
	
	public void NuovoProblema()
	{
		EditText noteproblema = (EditText) formproblemi
				.findViewById(R.id.notaproblema);
		
		RadioGroup tipologia= (RadioGroup) formproblemi.findViewById(R.id.tipoproblematiche);
		
		RadioButton tipologiaradio;
		
		// With no radio button checked (id -1), nothing is added and the dialog simply closes.
		if(tipologia.getCheckedRadioButtonId() > 0){
			tipologiaradio=(RadioButton) formproblemi.findViewById(tipologia.getCheckedRadioButtonId());
			String tipologiavalue=tipologiaradio.getText().toString();
			
			try
			{
				JSONObject dati = new JSONObject();
				dati.put("tipologia", tipologiavalue);
				dati.put("note", noteproblema.getText());
				
				listaproblemi.put(dati);
				
				problemiadapter = new TipologieADAPTER(contesto, listaproblemi);

				tabellaproblemi.setAdapter(problemiadapter);
				// RIMUOVIPROBLEMA is passed instead of this activity, because the activity's own
				// rimuoviTipologia removes from listasegnalazioni.
				problemiadapter.settaInterfaccia(RIMUOVIPROBLEMA);
				
				problemiadapter.notifyDataSetChanged();
				
				CONFIG.AltezzaTabella(tabellaproblemi, listaproblemi.length());
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
	}
	
	
	/**
	 * Removal callback for the problem list: it drops the row at posizione, rebuilds the adapter
	 * with itself as the callback again, and resizes the list to the new length.
	 */
	public TipologieADAPTER.tipologieInterface RIMUOVIPROBLEMA = new TipologieADAPTER.tipologieInterface()
	{
		@Override
		public void rimuoviTipologia(int posizione)
		{
			listaproblemi = Utility.RemoveJSONArray(listaproblemi, posizione);
			problemiadapter = new TipologieADAPTER(contesto, listaproblemi);

			tabellaproblemi.setAdapter(problemiadapter);
			problemiadapter.settaInterfaccia(this);

			problemiadapter.notifyDataSetChanged();
			CONFIG.AltezzaTabella(tabellaproblemi, listaproblemi.length());
		}
	};

	/**
	 * Removal callback for the report list: same steps as RIMUOVIPROBLEMA, applied to
	 * listasegnalazioni and tabellasegnalazioni.
	 */
	@Override
	public void rimuoviTipologia(int posizione)
	{
		listasegnalazioni = Utility.RemoveJSONArray(listasegnalazioni, posizione);
		segnalazioniadapter = new TipologieADAPTER(contesto, listasegnalazioni);

		tabellasegnalazioni.setAdapter(segnalazioniadapter);
		segnalazioniadapter.settaInterfaccia(this);

		segnalazioniadapter.notifyDataSetChanged();
		CONFIG.AltezzaTabella(tabellasegnalazioni, listasegnalazioni.length());
	}
	
	
	/**
	 * A tap records the position and opens the grid's context menu directly.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		rigaselezionata = position;
		openContextMenu(lista);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
	{
		// Returning false leaves the long-press unconsumed, so the context menu registered in
		// onCreate still opens for the recorded row.
		rigaselezionata = position;
		return false;
	}

	public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.add(0, 2, 2, "RUOTA");
		menu.add(0, 4, 4, "ANNULLA");
	}

	public boolean onContextItemSelected(MenuItem item)
	{
		// RECUPERO VOCE SELEZIONATA
		switch (item.getItemId())
		{

		// Decodes the file, rotates it 90 degrees and saves it back into the same file, so each
		// rotation is a quarter turn; notifyDataSetChanged redraws the thumbnail.
		case 2:
			File tmpfile = listafoto.get(rigaselezionata);
			Bitmap tmpbitmap = CONFIG.DecodeFile(tmpfile);
			tmpbitmap = CONFIG.RotateBitmap(tmpbitmap, 90);
			CONFIG.SalvaFoto(tmpbitmap, tmpfile);

			listafoto.set(rigaselezionata, tmpfile);
			adapter.notifyDataSetChanged();
			break;

	
		case 3:
			listafoto.get(rigaselezionata).delete();
			listafoto.remove(rigaselezionata);
			adapter.notifyDataSetChanged();
			CONFIG.AltezzaGridView(lista, listafoto.size());
			break;

		case 4:
			break;

		}
		return false;
	}

	/**
	 * Without a location fix, the user must confirm first, because the photo's metadata would then
	 * carry empty coordinates.
	 */
	public void ScattaFoto(View v)
	{
		if (posizionevalida == false)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(contesto);
			
			builder.setTitle("Attenzione !!! ");
			builder.setMessage("Non ho una posizione valida.\nContinuando la foto non sar\u00e0 geolocalizzata.\nProseguo ?");
			builder.setNegativeButton("NO",null);
			builder.setPositiveButton("SI",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which)
				{
					avviaFoto();
				}
			});
			AlertDialog dialog = builder.create();
			dialog.show();
		}
		else
		{
			avviaFoto();

		}
	}
	
	/**
	 * The target file is kept in APP.fotocorrente, where onActivityResult finds it; request code 1
	 * selects that branch there.
	 */
	private void avviaFoto()
	{
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		APP.fotocorrente = CONFIG.getTempFile(contesto);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(APP.fotocorrente));
		startActivityForResult(intent, 1);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent imageReturnedIntent)
	{
		super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
		System.out.println("tipo risposta " + requestCode);
		switch (requestCode)
		{
		case 1:
			// RESULT_OK is -1 and RESULT_CANCELED is 0, so a negative code means a photo was
			// taken.
			if (resultCode < 0)
			{
				// L'utente ha scattato una foto
					foto=CONFIG.DecodeFile(APP.fotocorrente);
					
					// Re-saves the decoded image into the same file, adds it to the grid and
					// resizes the grid, then records the file name with the current coordinates
					// (numbers if there is a fix, empty strings if not).
					CONFIG.SalvaFoto(foto, APP.fotocorrente);
					listafoto.add(APP.fotocorrente);
					adapter.notifyDataSetChanged();
					CONFIG.AltezzaGridView(lista, listafoto.size());

					JSONObject datifoto= new JSONObject();
					try
					{
						datifoto.put("nome", APP.fotocorrente.getName());
						datifoto.put("latitudine", posizionevalida ? latitudine : "");
						datifoto.put("longitudine", posizionevalida ? longitudine : "");
						fotos.put(datifoto);
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}

			}
			else
			{
				Toast.makeText(contesto, "Scelta foto annullata",Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	
	
	
	/**
	 * Gives the parent activity when this one is hosted inside another, so dialogs attach to the
	 * visible window.
	 */
	private Context getContext()
	{
		return (getParent() != null) ? getParent() : this;
	}

}
