/*
 * Fetches the maintenance requests for the stored user, area and service from the server, shows
 * them filtered by a priority spinner, and lets the operator act on each one. onResume calls
 * ListaRichieste; its reply goes to AnalizzaRichieste, which stores the full array and the
 * priority table, then FiltraRichiesta builds lista and binds a fresh adapter. Clicks and long
 * presses index into lista, so positions match what is shown. The long press also sets richiesta,
 * which CambiaPriorita and GestisciRichiesta then use, and a successful GestisciRichiesta reloads
 * the list. InvioDati uploads queued offline records and then calls onResume to refresh.
 */
package it.misanor.siimanutenzione;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import it.misanor.siimanutenzione.adapter.RichiesteAdapter;

import java.io.File;
import java.io.FileNotFoundException;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class SopralluogoActivity extends Activity implements AdapterView.OnItemClickListener
{
	private final String TAG = "LISTA";

	public AppDelegate APP;
	public CONFIG.PopupAttesa attesa;
	public Avvisi avviso;
	private AlertDialog alert;
	public ListView tabellarichieste;
	/**
	 * Filtered subset of listarichieste that is bound to the list view; positions from clicks and
	 * context menus index into this array, not the unfiltered one.
	 */
	public JSONArray lista;
	/**
	 * Request last picked by a click or long press; the context-menu actions, CambiaPriorita and
	 * GestisciRichiesta all act on it, so it must be set before they run.
	 */
	public JSONObject richiesta;
	public JSONObject utente;
	/**
	 * Unfiltered requests from the last server reply; reset to an empty array when a new download
	 * starts.
	 */
	public JSONArray listarichieste;
	public RichiesteAdapter adapter;
	/**
	 * One-based priority index sent as "priorita" by GestisciRichiesta: dialog row 0 becomes 1.
	 */
	public int prioritatemp;
	/**
	 * Priority table from the server; each entry's DESCRIZIONE fills the change-priority dialog,
	 * and the whole array is passed on to the detail screen.
	 */
	public JSONArray listapriorita;
	/**
	 * Hosting parent activity when there is one, otherwise this activity; used for adapters,
	 * dialogs, intents and network checks.
	 */
	public Context contesto;

	/**
	 * Priority text the list is filtered on; an empty string means every request is kept.
	 */
	private String filtropriorita;
	private Spinner spinner;
	/**
	 * Two minutes in milliseconds, used as the timeout for every HTTP client here.
	 */
	private static final int CONNECTION_TIMEOUT = 120000;
	private String ambito = "";
	private LinearLayout layout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Must be set before the adapter and any dialog is built, since they all take contesto.
		contesto = getContext();
		setContentView(R.layout.sopralluogo);
		APP = (AppDelegate) getApplication();

		tabellarichieste = (ListView) findViewById(R.id.listarichieste);
		listarichieste = new JSONArray();
		richiesta = new JSONObject();

		// Bound to an empty array so the view has an adapter before any data arrives;
		// FiltraRichiesta later replaces it.
		adapter = new RichiesteAdapter(contesto, listarichieste);
		tabellarichieste.setAdapter(adapter);
		tabellarichieste.setOnItemClickListener(this);
		registerForContextMenu(tabellarichieste);

		filtropriorita = "";
		spinner = (Spinner) findViewById(R.id.spinner);
		// Maps spinner rows 0 to 4 to filter strings, then refilters the data already held, with
		// no new download. Row 2 sets "Media", so only requests whose PRIORITA equals "Media"
		// (ignoring case) stay; a row above 4 keeps the previous filter.
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int riga, long id)
			{
				if(riga == 0)
				{
					filtropriorita = "";
				}
				if(riga == 1)
				{
					filtropriorita = "Alta";
				}
				if(riga == 2)
				{
					filtropriorita = "Media";
				}
				if(riga == 3)
				{
					filtropriorita = "Bassa";
				}
				if(riga == 4)
				{
					filtropriorita = "Pronto intervento";
				}
				System.out.println("Riga scelta " + filtropriorita);
				FiltraRichiesta();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{

			}
		});

		// If "nominativo" is missing, getString throws and the rest of the header setup in this
		// try is skipped, so ambito stays empty.
		utente = APP.STORE.LeggiDatiUtente();
		TextView nomeutente = (TextView) findViewById(R.id.nomeutente);
		TextView nomeambito = (TextView) findViewById(R.id.ambito);
		try
		{
			System.out.println("dati utente :" + utente);
			nomeutente.setText(utente.getString("nominativo"));
			String tipo = APP.STORE.GetTipo();
			// Only these two service codes get friendly labels; any other value is shown as
			// stored.
			if(tipo.equalsIgnoreCase("idrico"))
			{
				tipo = "Acquedotto";
			}
			if(tipo.equalsIgnoreCase("fognatura"))
			{
				tipo = "Fognatura";
			}
			ambito = APP.STORE.GetAmbito();
			System.out.println("AMBITO " + ambito);
			nomeambito.setText(APP.STORE.GetAmbito() + "  " + tipo);
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		listapriorita = new JSONArray();
	}

	@Override
	protected void onResume()
	{
		// Runs on every return to the front, so the list is downloaded again after a detail or
		// form screen closes.
		super.onResume();
		avviso = new Avvisi(contesto);
		ListaRichieste();
	}

	public void FineAttesa()
	{
		// The check means this can be called when no popup was created or it is already closed.
		if (attesa != null && attesa.isShowing())
		{
			attesa.dismiss();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// When this activity is the root of its task, back is consumed without calling super, so
		// the default back handling does not run.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && isTaskRoot())
		{
			return false;
		}

		return super.onKeyDown(keyCode, event);
	}

	public void ListaRichieste()
	{
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = CONFIG.URL + "APP/listarichiesteserver.php";
		// The same user, area and service values identify the list on the server as in
		// GestisciRichiesta.
		String idutente = Integer.toString(APP.STORE.GetUserID());
		System.out.println("Idutente " + idutente);
		params.put("idutente", idutente);
		params.put("ambito", APP.STORE.GetAmbito());
		params.put("servizio", APP.STORE.GetTipo());
		Log.d(TAG, url);
		Log.d(TAG, params.toString());
		client.setTimeout(CONNECTION_TIMEOUT);

		// The list is reset and the popup shown only when a connection is available; otherwise the
		// previous data stays on screen.
		if (CONFIG.ControlloRete(contesto))
		{
			// Until the reply arrives, lista still holds the previous filtered contents, so taps
			// keep working on old data.
			listarichieste = new JSONArray();
			attesa = new CONFIG.PopupAttesa(contesto, "", "Attendere prego");
			attesa.show();
			client.post(url, params, new TextHttpResponseHandler() {
				@Override
				public void onFinish()
				{
					Log.d(TAG, "Connessione terminata  ");
					FineAttesa();
				}

				@Override
				public void onProgress(int bytesWritten, int totalSize)
				{
					float progresso = (float) bytesWritten / (float) totalSize * 100.0f;
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
				{
					Log.d(TAG, "Errore" + statusCode + " \n " + responseString, throwable);
					Avvisi.Noserver();
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, String responseString)
				{
					Log.d(TAG, "risposta" + responseString);
					AnalizzaRichieste(responseString);
				}
			});
		}
		else
		{
			avviso.AvvisoNoRete();
		}

	}

	/**
	 * Expects an object with "richieste" and "priorita" arrays. If "priorita" is missing,
	 * listarichieste already holds the new requests but the view is not refiltered.
	 */
	public void AnalizzaRichieste(String risposta)
	{
		try
		{
			JSONObject response = new JSONObject(risposta);
			listarichieste = response.getJSONArray("richieste");
			lista = listarichieste;
			listapriorita = response.getJSONArray("priorita");
			FiltraRichiesta();

		} catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	@SuppressWarnings("deprecation")
	private void FiltraRichiesta()
	{
		// A new array each time, so a previous filter result is never reused; the adapter is
		// recreated to bind it.
		lista = new JSONArray();
		for (int i = 0; i < listarichieste.length(); i++)
		{
			try
			{
				JSONObject richiesta = listarichieste.getJSONObject(i);
				if (filtropriorita.length() > 0)
				{
					String priorita = Utility.EstraiStringa(richiesta, "PRIORITA");
					if (priorita.equalsIgnoreCase(filtropriorita))
					{
						lista.put(richiesta);
					}
				}
				else
				{
					lista.put(richiesta);
				}

			} catch (JSONException e)
			{
				// An entry that cannot be read as an object is skipped, so lista can be shorter
				// than the server list even with no filter.
				e.printStackTrace();
			}
		}

		adapter = new RichiesteAdapter(contesto, lista);
		tabellarichieste.setAdapter(adapter);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		try
		{
			richiesta = lista.getJSONObject(position);
			Intent aprischeda = new Intent(contesto, DettaglioSegnalazioneActivity.class);
			aprischeda.putExtra("richiesta", richiesta.toString());
			aprischeda.putExtra("listapriorita", listapriorita.toString());
			startActivity(aprischeda);

		} catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		String stato = null;
		try
		{
			richiesta = lista.getJSONObject(((AdapterView.AdapterContextMenuInfo) menuInfo).position);
			stato = richiesta.getString("STATO");
		} catch (JSONException e)
		{

			e.printStackTrace();
		}
		if ("In Accettazione".equalsIgnoreCase(stato))
		{
			menu.add(0, 1, 1, "Accetta");
			menu.add(0, 3, 3, "Cambia priorita");
		}
		if("Aperta".equalsIgnoreCase(stato))
		{
			menu.add(0, 4, 4, "Nuovo Sopralluogo");
			menu.add(0, 5, 5, "Rapporto intervento");
		}
		menu.add(0, 6, 6, "Annulla");
	}

	@Override
	public boolean onContextItemSelected(MenuItem item)
	{

		switch (item.getItemId())
		{
		case 1:
			// ACCETTA RICHIESTA
			GestisciRichiesta("1");
			break;
		case 2:
			// RINVIA RICHIESTA

			GestisciRichiesta("2");
			break;
		case 3:
			// CAMBIA PRIORITA NELLA LISTA
			CambiaPriorita();
			break;
		case 4:
		{
			// Opens the sewer inspection form in edit mode whatever the request's service is.
			Intent aprischeda = new Intent(contesto, FormSopralluogoFognaturaActivity.class);
			aprischeda.putExtra("richiesta", richiesta.toString());
			aprischeda.putExtra("modifica", true);
			startActivity(aprischeda);
			break;
		}
		case 5:
			try
			{
				// SERVIZIO "fognatura" picks the sewer end-of-work form; any other service gets
				// the general intervention report.
				if(richiesta.getString("SERVIZIO").equalsIgnoreCase("fognatura"))
				{
					Intent aprischeda = new Intent(contesto, FormFineInterventoFognaturaActivity.class);
					aprischeda.putExtra("richiesta", richiesta.toString());
					aprischeda.putExtra("modifica", true);
					startActivity(aprischeda);
				}
				else
				{
					Intent aprischeda = new Intent(contesto, FormRapportoInterventiActivity.class);
					aprischeda.putExtra("richiesta", richiesta.toString());
					aprischeda.putExtra("modifica", true);
					startActivity(aprischeda);
				}
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
			break;
		}
		return false;
	}

	/**
	 * Shows a single-choice dialog preset to the current priority and sends modalita "3" on
	 * confirm. INDICEPRIORITA is one-based: a value of 3 presets row 2 and sets prioritatemp to 3,
	 * so confirming without a tap resends 3. If the field is missing, row 0 is preset and
	 * prioritatemp is 1.
	 */
	public void CambiaPriorita()
	{
		int priorita = 0;
		try
		{
			priorita = richiesta.getInt("INDICEPRIORITA") - 1;
		} catch (JSONException e1)
		{
			e1.printStackTrace();
		}
		prioritatemp = priorita + 1;
		final CharSequence[] items = new String[listapriorita.length()];
		for (int i = 0; i < listapriorita.length(); i++)
		{
			try
			{
				// If an entry lacks DESCRIZIONE, its dialog row stays null.
				items[i] = listapriorita.getJSONObject(i).getString("DESCRIZIONE");
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(contesto);
		builder.setTitle("Priorita ?").setSingleChoiceItems(items, priorita, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface interfaccia, int selezionato)
			{
				prioritatemp = selezionato + 1;
			}
		}).setNegativeButton(android.R.string.cancel, null).setPositiveButton("Cambia", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which)
			{
				GestisciRichiesta("3");
			}

		
		});
		builder.show();
	}

	/**
	 * Posts an action on richiesta: modalita "1" from Accetta, "3" from the priority dialog.
	 * priorita is always sent, so for an accept it carries whatever prioritatemp last held. If
	 * CODICE is missing, the codice parameter is left out. Success reloads the whole list; failure
	 * shows a send error.
	 */
	public void GestisciRichiesta(String modalita)
	{
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = CONFIG.URL + "APP/gestionerichieste.php";
		String idutente = Integer.toString(APP.STORE.GetUserID());
		params.put("idutente", idutente);
		params.put("ambito", APP.STORE.GetAmbito());
		params.put("modalita", modalita);
		params.put("priorita", "" + prioritatemp);
		try
		{
			params.put("codice", richiesta.get("CODICE"));
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		// Up to three retries, each with the two-minute timeout.
		client.setMaxRetriesAndTimeout(3, CONNECTION_TIMEOUT);
		if (CONFIG.ControlloRete(contesto))
		{
			attesa = new CONFIG.PopupAttesa(contesto, "", "Attendere prego");
			attesa.show();
			client.post(url, params, new TextHttpResponseHandler() {
				@Override
				public void onProgress(int bytesWritten, int totalSize)
				{
					float progresso = (float) bytesWritten / (float) totalSize * 100.0f;

				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
				{
					System.out.println("Errore" + statusCode + " \n " + responseString);
					FineAttesa();
					avviso.ErroreInvio();
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, String responseString)
				{
					System.out.println("risposta" + responseString);
					FineAttesa();
					ListaRichieste();
				}

			});
		}
		else
		{
			avviso.AvvisoNoRete();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.menuinviodati1, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{

		// Logout overwrites the stored user data with an empty object before calling Logout, then
		// closes this screen.
		case R.id.action_logout:
			APP.STORE.SalvaDatiUtente(new JSONObject());
			APP.STORE.Logout();
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}

	}

	public void InvioDatiOffline(View v)
	{
		// The network check lives here; InvioDati itself does not check the connection.
		if (CONFIG.ControlloRete(contesto))
		{
			InvioDati();
		}
		else
		{
			avviso.AvvisoNoRete();
		}
	}

	/**
	 * Uploads four queued groups from DatiDaInviare, each record as a separate post. Each group's
	 * store is cleared right after its posts are queued, not when the replies arrive; a failed
	 * record is written back by its onFailure through the matching Salva method. A missing group
	 * key throws, which skips that group and its clear. Because the posts are asynchronous, the
	 * onResume at the end reloads the list before uploads finish.
	 */
	public void InvioDati()
	{
		AsyncHttpClient client = new AsyncHttpClient();
		client.setMaxRetriesAndTimeout(3, CONNECTION_TIMEOUT);
		attesa = new CONFIG.PopupAttesa(contesto, "", "Attendere prego");
		JSONObject datidainviare = APP.STORE.DatiDaInviare();
		// SOPRALLUOGHI
		System.out.println("DATI DA INVIARE " + datidainviare);
		try
		{
			
			JSONArray lista = datidainviare.getJSONArray("listasopralluoghi");
			for (int j = 0; j < lista.length(); j++)
			{
				JSONObject dati = lista.getJSONObject(j);
				RequestParams params = new RequestParams();
				params.put("dati", dati.toString());
				// Photos are attached as foto0, foto1 and so on. A file that cannot be opened is
				// skipped but its index is still used, so with photo 1 missing the keys are foto0
				// and foto2.
				JSONArray listafoto = dati.getJSONArray("listafoto");
				for (int i = 0; i < listafoto.length(); i++)
				{
					String tempname = listafoto.getJSONObject(i).getString("nome");
					File temp = CONFIG.LeggiFile(contesto, tempname);
					try
					{
						params.put("foto" + i, temp);
					} catch (FileNotFoundException e)
					{
					}
				}
				String url = CONFIG.URL + "APP/sopralluogofognatura.php";
				attesa.show();
				client.post(url, params, new TextHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
					{
						System.out.println("ERRORE SOPRALLUOGHI " + responseString);
						APP.STORE.SalvaSopralluogo(dati);

					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, String responseString)
					{
						System.out.println("SOPRALLUOGHI " + responseString);

					}

					@Override
					public void onFinish()
					{
						System.out.println("Connessione terminata ");
						// One popup is shared by every upload: it is shown before each post and
						// cancelled by whichever callback runs first, so it can close while other
						// uploads are still sending.
						attesa.cancel();

					}
				});
			}
			APP.STORE.CancellaDatiSopralluoghi();
		} catch (JSONException e)
		{
			e.printStackTrace();
		}

		// FINE RICHIESTE FOGNATURA
		try
		{
			JSONArray lista = datidainviare.getJSONArray("listafinefognatura");
			for (int j = 0; j < lista.length(); j++)
			{
				JSONObject dati = lista.getJSONObject(j);
				RequestParams params = new RequestParams();
				params.put("dati", dati.toString());
				
				String url = CONFIG.URL + "APP/finerichiesta.php";
				attesa.show();
				client.post(url, params, new TextHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
					{
						System.out.println("ERRORE FINE RICHIESTE FOGNATURA " + responseString);
						APP.STORE.SalvaFineRichiesteFognatura(dati);
						attesa.cancel();

					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, String responseString)
					{
						System.out.println("FINE RICHIESTE " + responseString);
						attesa.cancel();

					}

					@Override
					public void onFinish()
					{
						System.out.println("Connessione terminata ");
						attesa.cancel();

					}
				});
			}
			// Runs right after the posts are queued, before any reply arrives.
			attesa.cancel();
			APP.STORE.CancellaDatiFineFognatura();
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		// FINE ACQUEDOTTO
		try
		{
			JSONArray lista = datidainviare.getJSONArray("listafineacquedotto");
			for (int j = 0; j < lista.length(); j++)
			{
				JSONObject dati = lista.getJSONObject(j);
				RequestParams params = new RequestParams();
				params.put("dati", dati.toString());
				JSONArray listafoto = dati.getJSONArray("listafoto");
				for (int i = 0; i < listafoto.length(); i++)
				{
					String tempname = listafoto.getJSONObject(i).getString("nome");
					File temp = CONFIG.LeggiFile(contesto, tempname);
					try
					{
						params.put("foto" + i, temp);
					} catch (FileNotFoundException e)
					{
					}
				}
				String url = CONFIG.URL + "APP/finerichiestaidrico.php";
				attesa.show();
				client.post(url, params, new TextHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
					{
						System.out.println("ERRORE FINE RICHIESTE ACQUEDOTTO " + responseString);
						APP.STORE.SalvaFineRichiesteAcquedotto(dati);
						attesa.cancel();

					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, String responseString)
					{
						System.out.println("FINE RICHIESTE ACQUEDOTTO " + responseString);
						attesa.cancel();

					}

					@Override
					public void onFinish()
					{
						System.out.println("Connessione terminata ");
						attesa.cancel();

					}
				});
			}
			attesa.cancel();
			APP.STORE.CancellaDatiFineAcquedotto();
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		// RICHIESTE FOGNATURA
		try
		{
			// Unlike the other groups, this one sends no photos and has no onFinish.
			JSONArray lista = datidainviare.getJSONArray("listarichieste");
			for (int j = 0; j < lista.length(); j++)
			{
				final JSONObject dati = lista.getJSONObject(j);
				RequestParams params = new RequestParams();
				params.put("dati", dati.toString());
				String url = CONFIG.URL + "APP/richiestafognatura.php";
				attesa.show();
				client.post(url, params, new TextHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
					{
						System.out.println("ERRORE RICHIESTE FOGNATURA " + responseString);
						APP.STORE.SalvaRichieste(dati);
						attesa.cancel();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, String responseString)
					{
						System.out.println("RICHIESTE FOGNATURA " + responseString);
						attesa.cancel();
					}
				});
			}
			attesa.cancel();
			APP.STORE.CancellaDatiRichieste();
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		// Called directly to recreate Avvisi and download the list again.
		onResume();
	}

	/**
	 * Takes a View so it can be used as a click handler; it reloads the list from the server.
	 */
	public void Aggiorna(View v)
	{
		ListaRichieste();
	}

	public void Sopralluogo(View v)
	{
		// These View-taking handlers open blank forms with no extras, unlike the context-menu
		// paths, which pass the request with modifica set to true.
		Intent aprischeda = new Intent(contesto, FormSopralluogoActivity.class);
		startActivity(aprischeda);
	}

	public void NuovoGuasto(View v)
	{
		Intent aprischeda = new Intent(contesto, FormGuastiActivity.class);
		startActivity(aprischeda);
	}

	public void RapportoIntervento(View v)
	{
		Intent aprischeda = new Intent(contesto, FormRapportoInterventiActivity.class);
		startActivity(aprischeda);
	}
	
	public void SchedaSopralluogo(View v)
	{
		Intent aprischeda = new Intent(contesto, FormSopralluogoFognaturaActivity.class);
		startActivity(aprischeda);
	}
	
	public void RapportoInterventoFognatura(View v)
	{
		Intent aprischeda = new Intent(contesto, FormRapportoInterventiFognaturaAcitivty.class);
		startActivity(aprischeda);
	}
	public void FineInterventoFognatura(View v)
	{
		Intent aprischeda = new Intent(contesto, FormFineInterventoFognaturaActivity.class);
		startActivity(aprischeda);
	}

	/**
	 * Prefers the parent activity when this one is hosted inside another, so dialogs and intents
	 * are built on the visible activity.
	 */
	private Context getContext()
	{
		Context temp = null;
		if(getParent() != null)
		{
			temp = getParent();
		}
		else
		{
			temp = this;
		}
		return temp;
	}
}
