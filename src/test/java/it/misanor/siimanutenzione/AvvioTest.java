/*
 * Checks the launcher AvvioActivity against ServerSII. The first start downloads the type lists
 * and stays at the login form. A valid login stores the user, so a later start forwards straight
 * to SopralluogoActivity. Unknown or inactive users get a message and stay. The server-test menu
 * item shows the server's reply.
 */
package it.misanor.siimanutenzione;

import static it.misanor.siimanutenzione.Aiuto.attendi;
import static it.misanor.siimanutenzione.Aiuto.messaggio;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

// Start and login against the server stand-in.
@RunWith(RobolectricTestRunner.class)
public class AvvioTest extends ConServer {

	@Test
	public void primoAvvioScaricaLeTipologieERestaAlLogin() {
		// Each test starts with an empty store, so the download checked below comes from this
		// start.
		assertFalse(app.STORE.DatiScaricati());
		avviaEScarica();
		// No screen started and the progress dialog closed: with no user stored the launcher stays
		// on the login form.
		assertNull(shadowOf(avvio).getNextStartedActivity());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(3, app.STORE.ListaTipologieSegnalazione().length());
		assertEquals(3, app.STORE.ListaInterventiFognature().length());
	}

	@Test
	public void loginValidoSalvaLUtenteEIlProssimoAvvioVaAllaLista() throws Exception {
		avviaEScarica();
		login("mrossi", "fogna1");
		assertEquals(SopralluogoActivity.class.getName(), prossima().getComponent().getClassName());
		assertTrue(app.STORE.SonoLoggato());
		assertEquals(1, app.STORE.GetUserID());
		assertEquals("Mario Rossi", app.STORE.GetNominativo());
		assertEquals("fognatura", app.STORE.GetTipo());

		// A second launcher, built after login, reads the stored user and forwards at once.
		AvvioActivity secondo = Robolectric.setupActivity(AvvioActivity.class);
		assertEquals(SopralluogoActivity.class.getName(),
				shadowOf(secondo).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void utenteSconosciutoONonAttivoAvvisati() {
		avviaEScarica();
		login("mrossi", "sbagliata");
		// Both failures show their text in a dialog, each waited for by its exact message,
		// trailing space included.
		attendi(() -> messaggio().equals("Utente non esistente "));
		login("averdi", "fogna3");
		attendi(() -> messaggio().equals("Utente non attivo "));
		assertFalse(app.STORE.SonoLoggato());
		assertNull(shadowOf(avvio).getNextStartedActivity());
	}

	@Test
	public void menuTestServerMostraLaRisposta() {
		avviaEScarica();
		shadowOf(avvio).clickMenuItem(R.id.action_testserver);
		attendi(() -> messaggio().equals("Connessione al server riuscita"));
	}
}
