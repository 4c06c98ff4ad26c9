package it.misanor.siimanutenzione;

import static it.misanor.siimanutenzione.Aiuto.attendi;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import server.ServerSII;

// Tests that run the app against the server stand-in, started fresh for each test.
abstract class ConServer {

	protected ServerSII server;
	protected AppDelegate app;

	@Before
	public void avviaServer() throws Exception {
		server = ServerSII.avvia();
		app = (AppDelegate) RuntimeEnvironment.getApplication();
	}

	// A user logged in, as the login leaves the archive.
	protected void accedi(int idutente, String nominativo, String ambito, String tipo) throws Exception {
		app.STORE.SalvaLogin(idutente);
		app.STORE.SalvaDatiUtente(new JSONObject().put("nominativo", nominativo).put("ambito", ambito).put("tipo", tipo));
		app.STORE.Login();
	}

	protected SopralluogoActivity apriLista() {
		SopralluogoActivity lista = Robolectric.setupActivity(SopralluogoActivity.class);
		attendi(() -> lista.tabellarichieste.getAdapter().getCount() > 0);
		return lista;
	}

	@After
	public void fermaServer() {
		server.ferma();
	}
}
