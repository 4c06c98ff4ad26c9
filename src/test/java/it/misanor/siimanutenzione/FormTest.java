/*
 * Checks the forms, filled in through their dialogs and posted to ServerSII. Each test logs in,
 * opens a form directly or from the list, enters data, presses Salva and reads the JSON the server
 * received on the form's page. Photos come from Aiuto.scatta and positions from Aiuto.posizione,
 * both before Salva, so the upload carries them. Some tests then reopen the request's detail to
 * see the result.
 */
package it.misanor.siimanutenzione;

import static it.misanor.siimanutenzione.Aiuto.attendi;
import static it.misanor.siimanutenzione.Aiuto.bottoneDialogo;
import static it.misanor.siimanutenzione.Aiuto.clicca;
import static it.misanor.siimanutenzione.Aiuto.messaggio;
import static it.misanor.siimanutenzione.Aiuto.posizione;
import static it.misanor.siimanutenzione.Aiuto.pressioneLunga;
import static it.misanor.siimanutenzione.Aiuto.riga;
import static it.misanor.siimanutenzione.Aiuto.scatta;
import static it.misanor.siimanutenzione.Aiuto.scegli;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TimePicker;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

// The forms, filled in and sent to the server stand-in.
@RunWith(RobolectricTestRunner.class)
public class FormTest extends ConServer {

	@Test
	public void sopralluogoInviaFotoEPosizione() throws Exception {
		accedi("mrossi", "fogna1");
		FormSopralluogoActivity form = Robolectric.setupActivity(FormSopralluogoActivity.class);
		// sent before any GPS fix: no position
		clicca(form.getWindow().getDecorView(), "Salva");
		attendi(() -> messaggio().equals("Dati inviati correttamente"));
		// With no fix yet the latitude goes out as an empty string.
		assertEquals("", server.ricevuti("uploadapp.php").get(0).getString("latitudine"));

		// The fix must arrive before the second Salva; the coordinates below come from it.
		posizione(form, 45.5, 9.25);
		clicca(form.getWindow().getDecorView(), "Foto");
		File prima = scatta(form);
		clicca(form.getWindow().getDecorView(), "Foto");
		File seconda = scatta(form);
		clicca(form.getWindow().getDecorView(), "Foto");
		File terza = scatta(form);
		// Three Foto taps, each answered by scatta, give three entries in shooting order.
		assertEquals(3, form.listafoto.size());
		// A long press on row 2 with MOSTRA opens the third photo.
		pressioneLunga(form.lista, 2, "MOSTRA");
		assertEquals(terza.getPath(), shadowOf(form).getNextStartedActivity().getData().getPath());

		// A plain tap opens the same menu; CANCELLA on row 0 removes the first photo from the list
		// and deletes its file.
		form.lista.performItemClick(null, 0, 0);
		scegli("CANCELLA");
		assertEquals(2, form.listafoto.size());
		assertFalse(prima.exists());
		// After the removal row 0 is the second photo.
		form.lista.performItemClick(null, 0, 0);
		scegli("MOSTRA");
		Intent mostra = shadowOf(form).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, mostra.getAction());
		assertEquals(seconda.getPath(), mostra.getData().getPath());

		clicca(form.getWindow().getDecorView(), "Salva");
		// Waits for both the second upload and the closing of the progress dialog, so the form has
		// finished handling the answer.
		attendi(() -> server.ricevuti("uploadapp.php").size() == 2 && !form.progressDialog.isShowing());
		JSONObject upload = server.ricevuti("uploadapp.php").get(1);
		assertEquals("45.5", upload.getString("latitudine"));
		assertEquals("9.25", upload.getString("longitudine"));
		// Only the two photos left are sent, and each is stored non-empty in the server's folder
		// under the name listed in foto.
		assertEquals(2, upload.getJSONArray("foto").length());
		for (int i = 0; i < 2; i++)
			assertTrue(Files.size(server.cartellaFoto().resolve(upload.getJSONArray("foto").getString(i))) > 0);
	}

	private static AlertDialog dialogo() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	// Chooses an item of a dialog's spinner, writes its note and adds it.
	private static void aggiungi(int idspinner, int voce, int idnota, String nota) {
		((Spinner) dialogo().findViewById(idspinner)).setSelection(voce);
		((EditText) dialogo().findViewById(idnota)).setText(nota);
		// A condition that always holds just idles the looper once, so the spinner's selection
		// listener runs before the positive button reads the choice.
		attendi(() -> true);
		bottoneDialogo(DialogInterface.BUTTON_POSITIVE);
	}

	/**
	 * Waits for the success message, then returns the last JSON body the server got on that page.
	 */
	private JSONObject inviato(String pagina) throws Exception {
		attendi(() -> messaggio().equals("Dati inviati correttamente"));
		List<JSONObject> ricevuti = server.ricevuti(pagina);
		return ricevuti.get(ricevuti.size() - 1);
	}

	@Test
	public void sopralluogoFognaturaControllaPoiInviaEComparNelDettaglio() throws Exception {
		accedi("mrossi", "fogna1");
		SopralluogoActivity lista = apriLista();
		pressioneLunga(lista.tabellarichieste, 1, "Nuovo Sopralluogo");
		FormSopralluogoFognaturaActivity form = avviata(lista, FormSopralluogoFognaturaActivity.class);
		View radice = form.getWindow().getDecorView();
		// Opened from the long-press menu on row 1, the form is prefilled with that request's
		// code.
		assertEquals("1002", form.protocollo.getText().toString());
		// 8.30 is not hh:mm, and neither an end time nor a type is set, so Salva lists all three
		// errors and sends nothing.
		form.dalleore.setText("8.30");
		clicca(radice, "Salva");
		assertEquals("- Inserire un ora di inizio valida nel formato hh:mm \n- Inserire un ora di fine valida nel formato hh:mm\n"
				+ "- Inserire almeno una tipologia\n", messaggio());

		form.dalleore.setText("08:30");
		clicca(radice, "Ora fine");
		TimePicker ora = (TimePicker) dialogo().findViewById(R.id.pickerora);
		// The end time is set through the time-picker dialog, and the form writes it zero-padded
		// as hh:mm.
		ora.setHour(10);
		ora.setMinute(5);
		bottoneDialogo(DialogInterface.BUTTON_POSITIVE);
		assertEquals("10:05", form.alleore.getText().toString());

		clicca(radice, "Aggiungi tipologia");
		aggiungi(R.id.spinnertiposegnalazione1, 1, R.id.notesegnalazione, "prima");
		clicca(radice, "Aggiungi tipologia");
		aggiungi(R.id.spinnertiposegnalazione1, 2, R.id.notesegnalazione, "seconda");
		// Two types are added, then row 0 is removed, so only item 2 with the note seconda stays;
		// the description sent is its name and note.
		riga(form.tabellasegnalazioni, 0).findViewById(R.id.cancellatipologia).performClick();
		assertEquals(1, form.listasegnalazioni.length());
		assertEquals("Videoispezione", form.listasegnalazioni.getJSONObject(0).getString("tipologia"));

		// Three problems, one per radio button. Removing row 0 and then row 1 of the shorter list
		// leaves only the second one chosen.
		for (int i = 0; i < 3; i++) {
			clicca(radice, "Aggiungi problema");
			((RadioGroup) dialogo().findViewById(R.id.tipoproblematiche)).getChildAt(i).performClick();
			bottoneDialogo(DialogInterface.BUTTON_POSITIVE);
		}
		riga(form.tabellaproblemi, 0).findViewById(R.id.cancellatipologia).performClick();
		riga(form.tabellaproblemi, 1).findViewById(R.id.cancellatipologia).performClick();
		posizione(form, 40.85, 14.27);
		clicca(radice, "Foto");
		scatta(form);
		clicca(radice, "Salva");

		// The posted body holds the form data under dati and the photo names under foto.
		JSONObject ricevuto = inviato("sopralluogofognatura.php");
		JSONObject dati = ricevuto.getJSONObject("dati");
		assertEquals("1002", dati.getString("protocollo"));
		assertEquals("Videoispezione seconda", dati.getString("descrizione"));
		assertEquals(1, dati.getJSONArray("problemi").length());
		assertEquals("Idraulica", dati.getJSONArray("problemi").getJSONObject(0).getString("tipologia"));
		assertEquals("40.85", dati.getString("latitudine"));
		assertEquals(1, ricevuto.getJSONArray("foto").length());

		// The same request's detail now lists the new inspection.
		assertEquals(1, dettaglio(lista, 1).tabellasopralluoghi.getAdapter().getCount());
	}

	@Test
	public void rapportoIdricoConManodoperaMaterialiTipologiaEFotoInviatoConcluso() throws Exception {
		accedi("lbianchi", "acqua2");
		SopralluogoActivity lista = apriLista();
		clicca(lista.getWindow().getDecorView(), "Rapporto intervento");
		FormRapportoInterventiActivity form = avviata(lista, FormRapportoInterventiActivity.class);
		View radice = form.getWindow().getDecorView();
		// allegato takes the code of the request the report refers to.
		form.allegato.setText("2002");

		clicca(radice, "Aggiungi manodopera");
		((Spinner) dialogo().findViewById(R.id.spinnertipomanodopera)).setSelection(1);
		// The idle lets the spinner's listener run before the hours are typed.
		attendi(() -> true);
		((EditText) dialogo().findViewById(R.id.interventi)).setText("4 ore");
		bottoneDialogo(DialogInterface.BUTTON_POSITIVE);
		clicca(radice, "Aggiungi materiali");
		((EditText) dialogo().findViewById(R.id.tipomateriali)).setText("Manicotto");
		((EditText) dialogo().findViewById(R.id.nummateriali)).setText("2");
		bottoneDialogo(DialogInterface.BUTTON_POSITIVE);
		clicca(radice, "Tipologia");
		// The chosen type's name followed by the note, which here starts with a space, fills
		// criticita.
		aggiungi(R.id.spinnertiposegnalazione1, 3, R.id.notesegnalazione, " urgente");
		assertEquals("Riparazione condotta urgente", form.criticita.getText().toString());
		posizione(form, 40.1, 14.2);
		clicca(radice, "Foto");
		scatta(form);
		clicca(radice, "Foto");
		File seconda = scatta(form);
		// The first photo is deleted before saving, so one file and one listafoto entry remain,
		// named after the second.
		form.lista.performItemClick(null, 0, 0);
		scegli("CANCELLA");
		clicca(radice, "Salva");
		// Salva asks a question, and after the positive answer the posted report has concluso SI.
		bottoneDialogo(DialogInterface.BUTTON_POSITIVE);

		JSONObject ricevuto = inviato("finerichiestaidrico.php");
		JSONObject dati = ricevuto.getJSONObject("dati");
		assertEquals("SI", dati.getString("concluso"));
		assertEquals("2002", dati.getString("allegato"));
		assertEquals("Ordinaria", dati.getString("tipologia"));
		assertEquals("Operaio specializzato", dati.getJSONArray("manodopera").getJSONObject(0).getString("tipo"));
		assertEquals("2", dati.getJSONArray("materiali").getJSONObject(0).getString("num"));
		assertEquals(1, ricevuto.getJSONArray("foto").length());
		assertEquals(1, dati.getJSONArray("listafoto").length());
		assertEquals(seconda.getName(), dati.getJSONArray("listafoto").getJSONObject(0).getString("nome"));
	}

	@Test
	public void iModuliFermanoIlGpsInPausaELoRiavvianoAlRitorno() {
		accedi("lbianchi", "acqua2");
		for (Class<? extends Activity> classe : Arrays.asList(FormSopralluogoActivity.class,
				FormSopralluogoFognaturaActivity.class, FormRapportoInterventiActivity.class)) {
			ActivityController<? extends Activity> controllo = Robolectric.buildActivity(classe).setup();
			LocationManager lm = (LocationManager) controllo.get().getSystemService(Context.LOCATION_SERVICE);
			assertEquals(1, shadowOf(lm).getLocationUpdateListeners().size());
			controllo.pause();
			assertEquals(0, shadowOf(lm).getLocationUpdateListeners().size());
			controllo.resume();
			assertEquals(1, shadowOf(lm).getLocationUpdateListeners().size());
			controllo.pause();
		}
	}

	@Test
	public void richiestaFognaturaConTipologiaEInterventoInviata() throws Exception {
		accedi("mrossi", "fogna1");
		SopralluogoActivity lista = apriLista();
		clicca(lista.getWindow().getDecorView(), "Richiesta fognatura");
		FormRapportoInterventiFognaturaAcitivty form = avviata(lista, FormRapportoInterventiFognaturaAcitivty.class);
		View radice = form.getWindow().getDecorView();
		((EditText) form.findViewById(R.id.via1)).setText("Via Po");
		clicca(radice, "Alta");
		// i runs 2 then 1, so segnalazioni get items 2 and 1 and interventi items 1 and 2.
		// Removing row 1 of each keeps segnalazione item 2 and intervento item 1.
		for (int i = 2; i > 0; i--) {
			clicca(radice, "Aggiungi segnalazione");
			aggiungi(R.id.spinnertiposegnalazione1, i, R.id.notesegnalazione, "");
			clicca(radice, "Aggiungi interventi");
			aggiungi(R.id.spinnertipointerventi1, 3 - i, R.id.noteinterventi, "");
		}
		riga(form.tabellasegnalazioni, 1).findViewById(R.id.cancellatipologia).performClick();
		riga(form.tabellainterventi, 1).findViewById(R.id.cancellatipologia).performClick();
		clicca(radice, "Salva");

		JSONObject dati = inviato("richiestafognatura.php").getJSONObject("dati");
		assertEquals(1, dati.getJSONArray("segnalazioni").length());
		assertEquals("Rigurgito", dati.getJSONArray("segnalazioni").getJSONObject(0).getString("tipologia"));
		assertEquals(1, dati.getJSONArray("interventi").length());
		assertEquals("Spurgo", dati.getJSONArray("interventi").getJSONObject(0).getString("tipologia"));
		assertEquals("Alta", dati.getString("urgenza"));
		assertEquals("Via Po", dati.getString("via"));
		// A new request goes out with modifica 0.
		assertEquals("0", dati.getString("modifica"));
	}

	@Test
	public void fineInterventoDaUnaRichiestaTraLeDuePartiEInviatoConcluso() throws Exception {
		accedi("mrossi", "fogna1");
		SopralluogoActivity lista = apriLista();
		pressioneLunga(lista.tabellarichieste, 1, "Rapporto intervento");
		FormFineInterventoFognaturaActivity form = avviata(lista, FormFineInterventoFognaturaActivity.class);
		View radice = form.getWindow().getDecorView();
		assertEquals("1002", form.protocollo.getText().toString());
		assertEquals("Borgo", form.localita.getText().toString());
		// si1 answers yes to the first question, then Avanti moves to the second part, where the
		// pipe section stays hidden until its button is pressed.
		form.findViewById(R.id.si1).performClick();
		form.interventoms.setText("Disostruzione");
		clicca(radice, "Avanti");
		assertEquals(View.GONE, form.findViewById(R.id.formdatitubazione).getVisibility());
		clicca(radice, "Tubazione");
		assertEquals(View.VISIBLE, form.findViewById(R.id.formdatitubazione).getVisibility());

		// Going back keeps the first part's answers and text, and no2 is checked though the test
		// never set it.
		clicca(radice, "Indietro");
		assertTrue(((RadioButton) form.findViewById(R.id.si1)).isChecked());
		assertTrue(((RadioButton) form.findViewById(R.id.no2)).isChecked());
		assertEquals("Disostruzione", form.interventoms.getText().toString());
		clicca(radice, "Avanti");
		clicca(radice, "Salva");
		// After the positive answer the report goes out with concluso SI.
		bottoneDialogo(DialogInterface.BUTTON_POSITIVE);

		JSONObject dati = inviato("finerichiesta.php").getJSONObject("dati");
		assertEquals("1002", dati.getString("CODICE"));
		assertEquals("SI", dati.getString("utilizzodpi"));
		assertEquals("NO", dati.getString("emergenza"));
		assertEquals("SI", dati.getString("concluso"));

		// Once a concluded report exists, the request's detail offers the close button.
		assertEquals(View.VISIBLE, dettaglio(lista, 1).chiudirapporto.getVisibility());
	}
}
