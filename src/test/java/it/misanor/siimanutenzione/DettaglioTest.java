/*
 * Checks DettaglioSegnalazioneActivity opened from the request list: its inspection and report
 * lists, closing a finished request, changing priority and accepting with the server up and down,
 * and the return from a form it opened. Every test first logs in as the same user and loads the
 * list. Rows 0, 1 and 2 are then the requests 1001, 1002 and 1003 on the server.
 */
package it.misanor.siimanutenzione;

import static it.misanor.siimanutenzione.Aiuto.attendi;
import static it.misanor.siimanutenzione.Aiuto.bottoneDialogo;
import static it.misanor.siimanutenzione.Aiuto.clicca;
import static it.misanor.siimanutenzione.Aiuto.messaggio;
import static it.misanor.siimanutenzione.Aiuto.riga;
import static it.misanor.siimanutenzione.Aiuto.scegli;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import server.ServerSII;

// The detail of a request, opened from the list by a tap.
@RunWith(RobolectricTestRunner.class)
public class DettaglioTest extends ConServer {

	private SopralluogoActivity lista;

	@Before
	public void lista() throws Exception {
		accedi("mrossi", "fogna1");
		lista = apriLista();
	}

	@Test
	public void elencaSopralluoghiERapportiEChiudeLaSegnalazioneConclusa() {
		DettaglioSegnalazioneActivity dettaglio = dettaglio(lista, 2);
		ListView sopralluoghi = dettaglio.tabellasopralluoghi;
		// The request at row 2 has one inspection and one report, and only it shows the close
		// button.
		assertEquals(1, sopralluoghi.getAdapter().getCount());
		assertEquals("06/12/2026 Cedimento chiusino lato strada Da programmare",
				((TextView) sopralluoghi.getAdapter().getView(0, null, sopralluoghi).findViewById(R.id.campo1)).getText().toString());
		assertEquals(1, dettaglio.tabellarapporti.getAdapter().getCount());
		assertEquals(View.VISIBLE, dettaglio.chiudirapporto.getVisibility());

		clicca(dettaglio.getWindow().getDecorView(), "Chiudi segnalazione");
		// Closing asks for confirmation; the detail finishes once the server has answered, and the
		// server then holds the request as Chiusa.
		bottoneDialogo(DialogInterface.BUTTON_POSITIVE);
		attendi(dettaglio::isFinishing);
		assertEquals("Chiusa", server.richiesta("1003").optString("STATO"));
		// A fresh list shows two of the three requests once the closed one drops out.
		assertEquals(2, apriLista().tabellarichieste.getCount());
	}

	@Test
	public void accettaECambiaPriorita() throws Exception {
		DettaglioSegnalazioneActivity dettaglio = dettaglio(lista, 0);
		// The request at row 0 has neither an inspection nor the close button.
		assertEquals(View.GONE, dettaglio.chiudirapporto.getVisibility());
		assertEquals(0, dettaglio.tabellasopralluoghi.getAdapter().getCount());

		// confirmed as it opens, the priority shown is sent
		clicca(dettaglio.getWindow().getDecorView(), "Cambia priorita");
		bottoneDialogo(DialogInterface.BUTTON_POSITIVE);
		attendi(() -> server.ricevuti("gestionerichieste.php").size() == 1);
		// The priority travels as a string; confirming the dialog unchanged sends the one it
		// opened with, 2.
		assertEquals("2", server.ricevuti("gestionerichieste.php").get(0).getString("priorita"));

		clicca(dettaglio.getWindow().getDecorView(), "Cambia priorita");
		// Choosing Bassa stores index 4 on the server.
		scegli("Bassa");
		bottoneDialogo(DialogInterface.BUTTON_POSITIVE);
		attendi(() -> server.richiesta("1001").optInt("INDICEPRIORITA") == 4);

		clicca(dettaglio.getWindow().getDecorView(), "Accetta");
		attendi(() -> "Aperta".equals(server.richiesta("1001").optString("STATO")));

		// With the server stopped, Accetta must end in the error message with the wait dialog
		// closed. A new server is then started so that the @After stop has one to stop.
		server.ferma();
		clicca(dettaglio.getWindow().getDecorView(), "Accetta");
		attendi(() -> messaggio().startsWith("Si e' verificato un errore"));
		assertFalse(dettaglio.attesa.isShowing());
		server = ServerSII.avvia();
	}

	@Test
	public void tornatoDaUnModuloIlDettaglioRiprendeGliAvvisi() {
		// The detail is built through a controller kept here, so the test can pause and resume it
		// by hand.
		lista.tabellarichieste.performItemClick(riga(lista.tabellarichieste, 1), 1, 1);
		ActivityController<DettaglioSegnalazioneActivity> controllo =
				Robolectric.buildActivity(DettaglioSegnalazioneActivity.class, shadowOf(lista).getNextStartedActivity()).setup();
		DettaglioSegnalazioneActivity dettaglio = controllo.get();
		attendi(() -> !dettaglio.attesa.isShowing());
		clicca(dettaglio.getWindow().getDecorView(), "Sopralluogo");
		// Pausing the detail, closing the form it started, then resuming mimics the return from
		// the form; afterwards Avvisi.contesto must be the detail again and its wait dialog must
		// close.
		controllo.pause();
		avviata(dettaglio, FormSopralluogoFognaturaActivity.class).finish();
		controllo.resume();
		assertSame(dettaglio, Avvisi.contesto);
		attendi(() -> !dettaglio.attesa.isShowing());
	}
}
