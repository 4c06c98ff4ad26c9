/*
 * Robolectric tests that forms saved with no network, or with the server stopped, stay in the
 * app's store of data to send (STORE.DatiDaInviare) until the "Invia dati offline" button on the
 * SopralluogoActivity list sends them. Setup logs in, keeps the current network info, clears it
 * and only then builds the list activity, so the list starts offline. Every test fills the same
 * four forms through quattroModuli and passes it the save routine that fits its case. A test that
 * brings the network back puts the kept info back through the shadow.
 */
package it.misanor.siimanutenzione;

import static it.misanor.siimanutenzione.Aiuto.attendi;
import static it.misanor.siimanutenzione.Aiuto.bottoneDialogo;
import static it.misanor.siimanutenzione.Aiuto.clicca;
import static it.misanor.siimanutenzione.Aiuto.messaggio;
import static it.misanor.siimanutenzione.Aiuto.posizione;
import static it.misanor.siimanutenzione.Aiuto.scatta;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Spinner;

import java.util.function.BiConsumer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import server.ServerSII;

// Forms kept in the archive without a network, and sent later from the request list.
@RunWith(RobolectricTestRunner.class)
public class OfflineTest extends ConServer {

	/**
	 * Shadowed in every test to turn the connection off and on.
	 */
	private ConnectivityManager connettivita;
	/**
	 * The network info from before setup, kept so a test can restore it.
	 */
	private NetworkInfo rete;
	/**
	 * Kept so a test can pause and resume the list after the network returns.
	 */
	private ActivityController<SopralluogoActivity> controllo;
	private SopralluogoActivity lista;

	@Before
	public void senzaRete() {
		accedi("mrossi", "fogna1");
		connettivita = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		rete = connettivita.getActiveNetworkInfo();
		// A null active network is what the app sees as offline, and it must be set before the
		// next line builds the list.
		shadowOf(connettivita).setActiveNetworkInfo(null);
		controllo = Robolectric.buildActivity(SopralluogoActivity.class).setup();
		lista = controllo.get();
	}

	// Opens a form from its button on the list and saves it; without a network it closes.
	private <T extends Activity> T compila(String bottone, Class<T> classe) {
		clicca(lista.getWindow().getDecorView(), bottone);
		// Returns the activity started from the list, already cast to classe.
		return avviata(lista, classe);
	}

	private void salva(Activity form, boolean scelta) {
		clicca(form.getWindow().getDecorView(), "Salva");
		// Forms that ask a question on saving show a dialog, and the negative button answers it
		// here.
		if (scelta)
			bottoneDialogo(DialogInterface.BUTTON_NEGATIVE);
		// Offline, saving must close the form straight away with no server call.
		assertTrue(form.isFinishing());
	}

	private void tipologia(Activity form, String bottone, int spinner) {
		clicca(form.getWindow().getDecorView(), bottone);
		AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
		((Spinner) dialogo.findViewById(spinner)).setSelection(1);
		bottoneDialogo(DialogInterface.BUTTON_POSITIVE);
	}

	// The four forms that can be kept, filled in and saved: sewer survey, water report, sewer
	// request, end of intervention; salva is told whether the form asks "In corso" or "Concluso".
	private void quattroModuli(BiConsumer<Activity, Boolean> salva) throws Exception {
		FormSopralluogoFognaturaActivity sopralluogo = compila("Scheda sopralluogo", FormSopralluogoFognaturaActivity.class);
		sopralluogo.alleore.setText("23:59");
		tipologia(sopralluogo, "Aggiungi tipologia", R.id.spinnertiposegnalazione1);
		posizione(sopralluogo, 41.0, 14.0);
		// The photo taken here is the one later expected in the survey that the server receives.
		clicca(sopralluogo.getWindow().getDecorView(), "Foto");
		scatta(sopralluogo);
		// The second argument says whether the form shows the question dialog on saving: the
		// survey and the sewer request don't, the two other forms do.
		salva.accept(sopralluogo, false);
		salva.accept(compila("Rapporto intervento", FormRapportoInterventiActivity.class), true);
		FormRapportoInterventiFognaturaAcitivty richiesta = compila("Richiesta fognatura", FormRapportoInterventiFognaturaAcitivty.class);
		tipologia(richiesta, "Aggiungi segnalazione", R.id.spinnertiposegnalazione1);
		salva.accept(richiesta, false);
		FormFineInterventoFognaturaActivity fine = compila("Fine intervento fognatura", FormFineInterventoFognaturaActivity.class);
		// The end-of-intervention form needs this step before Salva.
		clicca(fine.getWindow().getDecorView(), "Avanti");
		salva.accept(fine, true);
	}

	@Test
	public void iQuattroModuliTenutiSenzaReteSonoInviatiQuandoTorna() throws Exception {
		quattroModuli(this::salva);

		JSONObject archivio = app.STORE.DatiDaInviare();
		for (String elenco : new String[] { "listasopralluoghi", "listafineacquedotto", "listarichieste", "listafinefognatura" })
			assertEquals(elenco, 1, archivio.getJSONArray(elenco).length());
		// One survey is on the server before anything is sent, so none of the kept forms went out
		// while offline.
		assertEquals(1, server.ricevuti("sopralluogofognatura.php").size());

		shadowOf(connettivita).setActiveNetworkInfo(rete);
		controllo.pause().resume();
		// The pause and resume reload the list now that it is online, and the table must have rows
		// before the button is pressed.
		attendi(() -> lista.tabellarichieste.getAdapter().getCount() > 0);
		clicca(lista.getWindow().getDecorView(), "Invia dati offline");
		// The survey count rises from 1 to 2, so get(1) below is the one sent from the list, as
		// ricevuti keeps arrival order.
		attendi(() -> server.ricevuti("sopralluogofognatura.php").size() == 2 && server.ricevuti("finerichiesta.php").size() == 2
				&& server.ricevuti("finerichiestaidrico.php").size() == 1 && server.ricevuti("richiestafognatura.php").size() == 1);
		assertEquals(1, server.ricevuti("sopralluogofognatura.php").get(1).getJSONArray("foto").length());
		assertEquals("Intasamento",
				server.ricevuti("richiestafognatura.php").get(0).getJSONObject("dati").getJSONArray("segnalazioni").getJSONObject(0).getString("tipologia"));
		// After a successful send, all four lists are empty.
		archivio = app.STORE.DatiDaInviare();
		for (String elenco : new String[] { "listasopralluoghi", "listafineacquedotto", "listarichieste", "listafinefognatura" })
			assertEquals(elenco, 0, archivio.getJSONArray(elenco).length());
	}

	@Test
	public void senzaReteLInvioAvvisa() {
		clicca(lista.getWindow().getDecorView(), "Invia dati offline");
		// The match is exact, trailing space included.
		assertEquals("E' necessaria una connessione ad Internet ", messaggio());
		// the network returns: the list was never loaded, the sending still runs
		shadowOf(connettivita).setActiveNetworkInfo(rete);
		// The network is back but the list was not resumed, so this press alone must load the
		// table.
		clicca(lista.getWindow().getDecorView(), "Invia dati offline");
		attendi(() -> lista.tabellarichieste.getAdapter().getCount() > 0);
	}

	// Saved while the server does not answer: each form is kept, and kept again when the
	// sending from the list fails.
	private void salvaSenzaServer(Activity form, boolean scelta) {
		clicca(form.getWindow().getDecorView(), "Salva");
		if (scelta)
			bottoneDialogo(DialogInterface.BUTTON_NEGATIVE);
		// The failed send is reported only after a wait, and the positive button that closes the
		// message is what lets the form finish.
		attendi(() -> messaggio().startsWith("Invio non riuscito"));
		bottoneDialogo(DialogInterface.BUTTON_POSITIVE);
		assertTrue(form.isFinishing());
	}

	@Test
	public void serverIrraggiungibileIModuliRestanoInArchivio() throws Exception {
		// The network is on, so the failure comes from the stopped server and not from the
		// connection check.
		shadowOf(connettivita).setActiveNetworkInfo(rete);
		server.ferma();
		quattroModuli(this::salvaSenzaServer);

		String[] elenchi = { "listasopralluoghi", "listafineacquedotto", "listarichieste", "listafinefognatura" };
		for (String elenco : elenchi)
			assertEquals(elenco, 1, app.STORE.DatiDaInviare().getJSONArray(elenco).length());
		clicca(lista.getWindow().getDecorView(), "Invia dati offline");
		attendi(() -> {
			int tenuti = 0;
			for (String elenco : elenchi)
				tenuti += app.STORE.DatiDaInviare().optJSONArray(elenco).length();
			// Two spaces in the text, matched exactly.
			return tenuti == 4 && messaggio().equals("Server non  raggiungibile");
		});
		// Replaces the stopped server in the inherited field with a newly started one.
		server = ServerSII.avvia();
	}
}
