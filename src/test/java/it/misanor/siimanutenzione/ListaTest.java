/*
 * Checks SopralluogoActivity, the request list. It shows the logged user's name and area, the
 * priority spinner filters its rows, and Aggiorna reloads them from the server. Logout clears the
 * stored user. The long-press menu changes priority, accepts or opens a report form, and a tap
 * opens the detail. The adapter's items are the requests' JSON objects, and codice reads their
 * CODICE.
 */
package it.misanor.siimanutenzione;

import static it.misanor.siimanutenzione.Aiuto.attendi;
import static it.misanor.siimanutenzione.Aiuto.bottoneDialogo;
import static it.misanor.siimanutenzione.Aiuto.clicca;
import static it.misanor.siimanutenzione.Aiuto.messaggio;
import static it.misanor.siimanutenzione.Aiuto.pressioneLunga;
import static it.misanor.siimanutenzione.Aiuto.scegli;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.ServerSII;

// The request list: its content and filter, reload, logout, the long-press menu and the tap.
@RunWith(RobolectricTestRunner.class)
public class ListaTest extends ConServer {

	private String codice(SopralluogoActivity lista, int posizione) throws Exception {
		return ((JSONObject) lista.tabellarichieste.getAdapter().getItem(posizione)).getString("CODICE");
	}

	@Test
	public void mostraLeRichiesteDellUtenteEFiltraPerPriorita() throws Exception {
		accedi("mrossi", "fogna1");
		SopralluogoActivity lista = apriLista();
		assertEquals("Mario Rossi", ((TextView) lista.findViewById(R.id.nomeutente)).getText().toString());
		// The area line joins two parts with a double space between them.
		assertEquals("Ambito Nord  Fognatura", ((TextView) lista.findViewById(R.id.ambito)).getText().toString());
		assertEquals(3, lista.tabellarichieste.getCount());

		((Spinner) lista.findViewById(R.id.spinner)).setSelection(2);
		attendi(() -> true);
		assertEquals(1, lista.tabellarichieste.getCount());
		assertEquals("1002", codice(lista, 0));
	}

	@Test
	public void aggiornaRicaricaDalServer() throws Exception {
		accedi("mrossi", "fogna1");
		SopralluogoActivity lista = apriLista();
		((Spinner) lista.findViewById(R.id.spinner)).setSelection(4);
		attendi(() -> true);
		assertEquals("1003", codice(lista, 0));
		server.richiesta("1002").put("INDICEPRIORITA", 1);
		clicca(lista.getWindow().getDecorView(), "Aggiorna");
		attendi(() -> lista.tabellarichieste.getCount() == 2);
	}

	@Test
	public void logoutCancellaLUtente() throws Exception {
		accedi("mrossi", "fogna1");
		SopralluogoActivity lista = apriLista();
		// Logout empties the stored user data and finishes the list.
		shadowOf(lista).clickMenuItem(R.id.action_logout);
		assertFalse(app.STORE.SonoLoggato());
		assertEquals(0, app.STORE.LeggiDatiUtente().length());
		assertTrue(lista.isFinishing());
	}

	@Test
	public void pressioneLungaSuUnaRichiestaInAccettazioneCambiaPrioritaEAccetta() throws Exception {
		accedi("mrossi", "fogna1");
		SopralluogoActivity lista = apriLista();
		pressioneLunga(lista.tabellarichieste, 0, "Cambia priorita");
		bottoneDialogo(DialogInterface.BUTTON_POSITIVE);
		// Waits for both the server's receipt and the closing of the list's wait dialog, so the
		// next long press starts from a settled screen.
		attendi(() -> server.ricevuti("gestionerichieste.php").size() == 1 && !lista.attesa.isShowing());
		assertEquals("2", server.ricevuti("gestionerichieste.php").get(0).getString("priorita"));

		pressioneLunga(lista.tabellarichieste, 0, "Cambia priorita");
		// Choosing Pronto intervento stores index 1 on the server.
		scegli("Pronto intervento");
		bottoneDialogo(DialogInterface.BUTTON_POSITIVE);
		attendi(() -> server.richiesta("1001").optInt("INDICEPRIORITA") == 1 && !lista.attesa.isShowing());

		// With the server stopped Accetta fails: the error shows and the wait dialog closes. A new
		// server then lets the retry succeed and gives the @After stop a server.
		server.ferma();
		pressioneLunga(lista.tabellarichieste, 0, "Accetta");
		attendi(() -> messaggio().startsWith("Si e' verificato un errore"));
		assertFalse(lista.attesa.isShowing());
		server = ServerSII.avvia();

		pressioneLunga(lista.tabellarichieste, 0, "Accetta");
		attendi(() -> "Aperta".equals(server.richiesta("1001").optString("STATO")));
		// Accepting writes the logged user's full name into ACCETTAZIONE.
		assertEquals("Mario Rossi", server.richiesta("1001").getString("ACCETTAZIONE"));
	}

	@Test
	public void rapportoDaUnaRichiestaApertaIdricaApreIlRapportoIdrico() throws Exception {
		accedi("lbianchi", "acqua2");
		SopralluogoActivity lista = apriLista();
		// This user sees two requests; row 1 opens the water report form, prefilled with that
		// request's code, street and the operator's name.
		assertEquals(2, lista.tabellarichieste.getCount());
		pressioneLunga(lista.tabellarichieste, 1, "Rapporto intervento");
		FormRapportoInterventiActivity form = avviata(lista, FormRapportoInterventiActivity.class);
		assertEquals("2002", form.allegato.getText().toString());
		assertEquals("Corso Italia", form.via.getText().toString());
		assertEquals("Luca Bianchi", form.operatore.getText().toString());
	}

	@Test
	public void toccoApreIlDettaglio() throws Exception {
		accedi("mrossi", "fogna1");
		SopralluogoActivity lista = apriLista();
		DettaglioSegnalazioneActivity dettaglio = dettaglio(lista, 1);
		// Row 1 shows code 1002 with priority Media, and the second button area replaces the first
		// for this request.
		assertEquals("1002", ((TextView) dettaglio.findViewById(R.id.idsegnalazione)).getText().toString());
		assertEquals("Via Po", ((TextView) dettaglio.findViewById(R.id.indirizzo)).getText().toString());
		assertEquals("Media", ((TextView) dettaglio.findViewById(R.id.priorita)).getText().toString());
		assertEquals(View.VISIBLE, dettaglio.findViewById(R.id.areabottoni2).getVisibility());
		assertEquals(View.GONE, dettaglio.findViewById(R.id.areabottoni1).getVisibility());
	}
}
