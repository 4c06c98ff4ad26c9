/*
 * Base class for the tests that run the app against ServerSII. Before each test it starts a new
 * server and registers Aiuto.Media as the media provider; after each test it stops the server.
 * avvio is set only by avviaEScarica, so a test calls it or accedi before login or prossima. The
 * other helpers open screens from the intents that earlier steps queued.
 */
package it.misanor.siimanutenzione;

import static it.misanor.siimanutenzione.Aiuto.attendi;
import static it.misanor.siimanutenzione.Aiuto.clicca;
import static it.misanor.siimanutenzione.Aiuto.riga;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import server.ServerSII;

// Tests that run the app against the server stand-in, started fresh for each test.
abstract class ConServer {

	protected ServerSII server;
	protected AppDelegate app;
	protected AvvioActivity avvio;

	@Before
	public void avviaServer() throws Exception {
		// A new server per test keeps the data one test changes (states, priorities, received
		// posts) out of the next.
		server = ServerSII.avvia();
		app = (AppDelegate) RuntimeEnvironment.getApplication();
		// Registering under MediaStore.AUTHORITY makes the app's calls to the media provider reach
		// Aiuto.Media.
		Robolectric.buildContentProvider(Aiuto.Media.class).create(MediaStore.AUTHORITY);
	}

	@After
	public void fermaServer() {
		server.ferma();
	}

	// The launcher, until the types are downloaded.
	protected void avviaEScarica() {
		avvio = Robolectric.setupActivity(AvvioActivity.class);
		// The download fills the store from the background, so the launcher is ready only once
		// DatiScaricati is true.
		attendi(() -> app.STORE.DatiScaricati());
	}

	protected Intent prossima() {
		// peek leaves the intent queued, so the get below returns the same one.
		attendi(() -> shadowOf(avvio).peekNextStartedActivity() != null);
		return shadowOf(avvio).getNextStartedActivity();
	}

	protected void login(String nomeutente, String password) {
		((EditText) avvio.findViewById(R.id.nomeutente)).setText(nomeutente);
		((EditText) avvio.findViewById(R.id.password)).setText(password);
		// The button is found by its visible text anywhere in the window.
		clicca(avvio.getWindow().getDecorView(), "Login");
	}

	// Start, login and download of the types, as a crew member does it.
	protected void accedi(String nomeutente, String password) {
		avviaEScarica();
		login(nomeutente, password);
		// Waits until the login has started the next screen and consumes that intent, so later
		// checks see only newer ones.
		prossima();
	}

	// The screen that this one started, opened with its intent.
	protected static <T extends Activity> T avviata(Activity da, Class<T> classe) {
		// get removes the intent from the queue, so each started screen is opened once.
		Intent intent = shadowOf(da).getNextStartedActivity();
		assertEquals(classe.getName(), intent.getComponent().getClassName());
		// The activity is built with the captured intent, so it sees the same extras, and setup
		// takes it through create, start and resume.
		return Robolectric.buildActivity(classe, intent).setup().get();
	}

	// The detail of the request at this position, opened by a tap, once its lists arrived.
	protected static DettaglioSegnalazioneActivity dettaglio(SopralluogoActivity lista, int posizione) {
		// The position also serves as the row id; the row view passed is the one on screen after
		// scrolling.
		lista.tabellarichieste.performItemClick(riga(lista.tabellarichieste, posizione), posizione, posizione);
		DettaglioSegnalazioneActivity dettaglio = avviata(lista, DettaglioSegnalazioneActivity.class);
		// Both lists of the detail load from the server, so the wait ends only when both adapters
		// are set.
		attendi(() -> dettaglio.tabellasopralluoghi.getAdapter() != null && dettaglio.tabellarapporti.getAdapter() != null);
		return dettaglio;
	}

	protected SopralluogoActivity apriLista() {
		SopralluogoActivity lista = Robolectric.setupActivity(SopralluogoActivity.class);
		// The list counts as loaded once its adapter holds at least one request.
		attendi(() -> lista.tabellarichieste.getAdapter().getCount() > 0);
		return lista;
	}
}
