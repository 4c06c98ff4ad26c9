/*
 * Launch and login screen. On creation it downloads the type lists if the archive says they are
 * missing, and it opens SopralluogoActivity straight away when the user is already logged in. The
 * Login button validates the fields and posts the credentials to login.php. ControllaLogin stores
 * the result in the archive and starts the sync with sincronizzadatabase.php, whose success
 * handler enters the app. A shared wait popup is shown during each request and closed in onFinish.
 */
package it.misanor.siimanutenzione;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

// CLASSE PER L'AVVIO DELL'APPLICAZIONE E per il LOGIN 
//

public class AvvioActivity extends Activity {

	public EditText nomeutente,password;
	public AppDelegate APP;
	public Context contesto;
	
	public Avvisi avviso;
	public CONFIG.PopupAttesa attesa;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Resolved before any dialog is built, so the dialogs attach to the parent activity when
		// this one is embedded.
		contesto = getContext();
		setContentView(R.layout.activity_avvio);

		avviso = new Avvisi(contesto);
		attesa = new CONFIG.PopupAttesa(contesto, "ATTENDERE", "Attendere prego");
		APP = (AppDelegate) getApplication();
		nomeutente = (EditText) findViewById(R.id.nomeutente);
		password = (EditText) findViewById(R.id.password);

		// The download runs only while the archive's datiscaricati flag is unset.
		if (!APP.STORE.DatiScaricati()) {
			ScaricaDati();
        }
		
		if (APP.STORE.SonoLoggato()) {
			Intent intent = new Intent(contesto, SopralluogoActivity.class);
			startActivity(intent);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilt on every resume so the popup and alerts use the current context. Constructing
		// Avvisi also resets the context its static alerts use.
		contesto = getContext();
		attesa = new CONFIG.PopupAttesa(contesto, "ATTENDERE", "Attendere prego");
		avviso = new Avvisi(contesto);

	}

	// SCARICA I DATI PER INIZIALIZZARE L'APPLICAZIONE
	public void ScaricaDati() {
		// With no network this method does nothing and shows no alert, unlike Login.
		if (CONFIG.ControlloRete(contesto)) {
			final CONFIG.PopupAttesa attesa = this.attesa;
			attesa.show();
			AsyncHttpClient client = new AsyncHttpClient();
			// imposto la rottra per la pagina
			String url = CONFIG.URL + "APP/sincronizzadatabase.php";
			RequestParams params = new RequestParams();

			// servizio comes from the tipo key of the stored login response and is empty before
			// the first login.
			String tipo = APP.STORE.GetTipo();

			params.put("nomeutente", nomeutente.getText().toString());
			params.put("servizio", tipo);

			client.post(url, params, new TextHttpResponseHandler() {

						public void onFinish() {
							attesa.cancel();
						}

						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) 
						{
							System.out.println("Fallito" + statusCode);
							Avvisi.Noserver();
						}

						public void onSuccess(int statusCode, Header[] headers,
								String responseString) 
						{
							attesa.cancel();
							System.out.println("Risposta " + responseString);
							JSONObject response;
							try {
								response = new JSONObject(responseString);
								// CaricaDati marks the data as downloaded. If the body is not
								// valid JSON, the exception is printed and nothing is stored.
								APP.STORE.CaricaDati(response);
								attesa.cancel();
								// Enters the app only when a login has already been recorded, as
								// happens after ControllaLogin.
								if (APP.STORE.SonoLoggato())
									Accedi();
							} catch (JSONException e) {
								e.printStackTrace();
								
							}
							
							
						}

			});
		}
   }

	// FUNZIONE DI LOGIN
	public void Login(View v) {
		if (CONFIG.ControlloRete(contesto)) {
			String testo = "";
			boolean errori = false;
			// Both fields are checked so that one alert lists every problem; two empty fields give
			// two lines.
			if (nomeutente.getText().length() < 1) {
				testo += "- nome utente non valido \n";
				errori = true;
			}

			if (password.getText().length() < 1) {
				testo += "- password non valida \n";
				errori = true;
			}

			if (errori) {
				Avvisi.AvvisoGenerico("Attenzione ", testo);
			} else {

				final CONFIG.PopupAttesa attesa = this.attesa;
				attesa.show();

				// COLLEGAMENTO AL DATABASE
				AsyncHttpClient client = new AsyncHttpClient();
				// imposto la rottra per la pagina
				String url = CONFIG.URL + "APP/login.php";
				RequestParams params = new RequestParams();

				params.put("nomeutente", nomeutente.getText().toString());
				params.put("password", password.getText().toString());

				// JsonHttpResponseHandler parses the body as JSON, and onFinish closes the popup
				// after either success or failure.
				client.post(url, params, new JsonHttpResponseHandler() {

					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						ControllaLogin(response);
					}

					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						System.out.println("Fallito" + errorResponse);
						Avvisi.Noserver();
					}

					public void onFinish() {
						attesa.cancel();
					}
					
				});
			}

		} else {
			avviso.AvvisoNoRete();
		}
	}

	// CONTROLLO I DATI RISPOSTA
	public void ControllaLogin(JSONObject response) {
		System.out.println(response);
		int registrato = 0;
		int attivo = 0;
		int idutente = 0;

		// A missing key leaves it and every later value at 0. An incomplete response therefore
		// ends in the not-registered or the not-active alert.
		try {
			registrato = response.getInt("registrato");
			attivo = response.getInt("attivo");
			idutente = response.getInt("idutente");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// UTENTE REGISTRATO
		if (registrato == 0) {
			avviso.AvvisoNoReg();
		} else // UTENTE ATTIVO
		if (attivo == 0) {
			avviso.AvvisoNoAttivo();
		} else {
			// Order matters: the id, user data and logged flag are saved before ScaricaDati, whose
			// success handler checks SonoLoggato to decide whether to call Accedi.
			APP.STORE.SalvaLogin(idutente);
			// The whole response becomes datiutente, so GetTipo, GetAmbito and GetNominativo later
			// read its tipo, ambito and nominativo keys.
			APP.STORE.SalvaDatiUtente(response);
			APP.STORE.Login();
			System.out.println("Scarica i dati ");
			ScaricaDati();
		}

	}

	// ACCEDI
	public void Accedi() {
		Intent intent = new Intent(contesto, SopralluogoActivity.class);
		startActivity(intent);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.avvio, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean tornato = true;

		switch (item.getItemId()) {

		case R.id.action_testserver:
			CONFIG.CheckServer(contesto);
			tornato = true;
			break;

		default:
			tornato = super.onOptionsItemSelected(item);
			break;
		}
		return tornato;
	}

	// CONTESTO
	private Context getContext() {

		Context contesto;

		// getParent is non-null only when this activity is embedded in another one, and dialogs
		// then attach to that parent.
		if (this.getParent() != null) {
			contesto = this.getParent();

		} else {
			contesto = this;
		}
		return contesto;

	}

}
