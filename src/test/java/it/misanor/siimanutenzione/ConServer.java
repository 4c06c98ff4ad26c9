package it.misanor.siimanutenzione;

import org.junit.After;
import org.junit.Before;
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

	@After
	public void fermaServer() {
		server.ferma();
	}
}
