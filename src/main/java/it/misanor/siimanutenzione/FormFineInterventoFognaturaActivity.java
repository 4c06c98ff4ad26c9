/*
 * Collects the closing report for a sewer job across two screens and sends it as one JSON object.
 * onCreate can load an existing request from the intent extra "richiesta", then shows part 1.
 * ModuloParte2 copies the part-1 answers into the shared richiesta object and swaps in the part-2
 * layout. Salva adds the part-2 answers, asks whether the job is in progress or concluded, and
 * calls inviaDati. inviaDati posts richiesta to the server, or stores it through APP.STORE when
 * the network check or the post fails. The calls must come in this order, because each step reads
 * widgets that only the step before has bound.
 */
package it.misanor.siimanutenzione;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import it.misanor.PickerOraHandler;
import it.misanor.UtilityDataOra;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most public methods take a single View, which is the signature Android requires for handlers
 * named by android:onClick in a layout. Every screen and every dialog button writes into the same
 * richiesta instance.
 */
public class FormFineInterventoFognaturaActivity extends Activity {

	/**
	 * Set once in onCreate from the "modifica" extra. It decides whether onCreate parses a stored
	 * request before part 1 is shown.
	 */
	public boolean modifica = false; // flag se siamo in modifica
	public String nominativo;
	/**
	 * Wait popup shown only while a POST is running. It is cancelled in the response handler's
	 * onFinish.
	 */
	public CONFIG.PopupAttesa attesa;
	/**
	 * Shows the "sent" or "saved" notice after a POST, using this activity as its argument.
	 */
	public Avvisi avviso;
	/**
	 * In milliseconds. inviaDati passes it to setMaxRetriesAndTimeout together with a retry count
	 * of 3.
	 */
	private static final int CONNECTION_TIMEOUT = 60000;
	public AppDelegate APP;
	/**
	 * This is the parent activity when this one is hosted in a tab, otherwise this activity (see
	 * getContext). The dialogs, the pickers and the wait popup are all built on it.
	 */
	public Context contesto;
	/**
	 * richiesta gathers every answer from both screens and is exactly what gets posted or stored.
	 * It starts as an empty object and is replaced only when edit mode parses the extra.
	 */
	public JSONObject richiesta = new JSONObject(), utente;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be set before ModuloParte1 and before attesa and avviso are built, since they are
		// created with it.
		contesto = getContext();
		Intent passato = getIntent();
		// Edit mode is off unless the launching intent carries the extra set to true.
		modifica = passato.getBooleanExtra("modifica", false);
		if (modifica) // siamo in modifica
		{
			String datirichiesta = passato.getStringExtra("richiesta");
			// If the string is not valid JSON, the constructor throws and the assignment never
			// happens. richiesta then stays the empty object and the form opens with only its
			// defaults.
			try {
				richiesta = new JSONObject(datirichiesta);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		// Binds part 1 and applies richiesta to it. This runs before attesa and avviso exist,
		// which is fine because only inviaDati uses them.
		ModuloParte1(null);
		attesa = new CONFIG.PopupAttesa(contesto, "", "Attendere prego");
		avviso = new Avvisi(contesto);
		APP = (AppDelegate) getApplication();
		nominativo = APP.STORE.GetNominativo();

	}

	/**
	 * getParent is null for a top-level activity, so the parent is used only in the embedded (tab)
	 * case. Callers get one context that works in both cases.
	 */
	private Context getContext() {
		Context mContext = null;
		if (getParent() != null) // tab presente
		{
			mContext = getParent();
		} else
			mContext = this;
		return mContext;

	}

	// ------------------------MODULO PARTE
	// 1--------------------------------

	public RadioGroup utilizzodpi, pianioperativo, cartellonistica, recinzioni,
			emergenza, matricola, segnaletica, altrosicurezza;
	/**
	 * Environment questions. Like the safety group above, each is a yes/no RadioGroup that
	 * Modifica1 fills and ModuloParte2 reads.
	 */
	public RadioGroup gestionerifiuti, emissionidiffuse, emissionisonore,
			vibrazionisonore, contaminazione, presenzaamianto, altroambiente;

	public RadioGroup conformitadisegni, ripristinofunzionalita, ripristinoviabilita,
			rimozionescortico, rifacimentoasfalto, altrospecifiche;

	/**
	 * Part-1 text fields. They point at live views only while the part-1 layout is shown, because
	 * every call to ModuloParte1 inflates and binds them again.
	 */
	public EditText protocollo, comune, tecnico, localita, via, cittapaese,
			datachiusura, orainizio, orachiusura, note, archivio;
	public EditText notesicurezza, noteambiente, notespecifiche;

	public CheckBox richiestachiusa;

	public EditText interventoms;

	/**
	 * Shows the part-1 layout, binds each part-1 widget to its field, prefills the technician and
	 * today's date, then applies the stored values through Modifica1. It reads APP itself because
	 * onCreate assigns APP only after calling this method. Calling it again inflates a fresh
	 * layout, so any input not yet copied into richiesta is lost from the screen.
	 */
	public void ModuloParte1(View view) {

		setContentView(R.layout.form_fineintervento_fognatura_parte1);
		APP = (AppDelegate) getApplication();
		nominativo = APP.STORE.GetNominativo();
		protocollo = (EditText) findViewById(R.id.protocollo);
		comune = (EditText) findViewById(R.id.comune1);
		cittapaese = (EditText) findViewById(R.id.cittapaese);
		localita = (EditText) findViewById(R.id.localita1);
		via = (EditText) findViewById(R.id.via1);
		tecnico = (EditText) findViewById(R.id.tecnicoaddetto);
		// The technician is always the current store user. Modifica1 never overwrites it, so even
		// an edited request is sent under the current name.
		tecnico.setText(nominativo);
		datachiusura = (EditText) findViewById(R.id.data);
		orainizio = (EditText) findViewById(R.id.orainiziointervento);
		orachiusura = (EditText) findViewById(R.id.oraFineIntervento);
		// ----DOMANDE
		utilizzodpi = (RadioGroup) findViewById(R.id.utilizzodpi);
		pianioperativo = (RadioGroup) findViewById(R.id.pianooperativo);
		cartellonistica = (RadioGroup) findViewById(R.id.cartellonistica);
		recinzioni = (RadioGroup) findViewById(R.id.sistemazionescavi);
		emergenza = (RadioGroup) findViewById(R.id.emergenza);
		matricola = (RadioGroup) findViewById(R.id.libromatricola);
		segnaletica = (RadioGroup) findViewById(R.id.segnaletica);
		altrosicurezza = (RadioGroup) findViewById(R.id.altrosicurezza);
		notesicurezza = (EditText) findViewById(R.id.altrosicurezzanote);
		gestionerifiuti = (RadioGroup) findViewById(R.id.gestionerifiuti);
		emissionidiffuse = (RadioGroup) findViewById(R.id.emissionidiffuse);
		emissionisonore = (RadioGroup) findViewById(R.id.emissionisonore);
		vibrazionisonore = (RadioGroup) findViewById(R.id.vibrazionisonore);
		contaminazione = (RadioGroup) findViewById(R.id.contaminazione);
		presenzaamianto = (RadioGroup) findViewById(R.id.presenzaamianto);
		altroambiente = (RadioGroup) findViewById(R.id.altroambiente);
		noteambiente = (EditText) findViewById(R.id.altroambientenote);
		conformitadisegni = (RadioGroup) findViewById(R.id.conformitadisegni);
		ripristinofunzionalita = (RadioGroup) findViewById(R.id.ripristinofunzionalita);
		ripristinoviabilita = (RadioGroup) findViewById(R.id.ripristinoviabilita);
		rimozionescortico = (RadioGroup) findViewById(R.id.rimozionescortico);
		rifacimentoasfalto = (RadioGroup) findViewById(R.id.rifacimentoasfalto);
		altrospecifiche = (RadioGroup) findViewById(R.id.altrospecifiche);
		notespecifiche = (EditText) findViewById(R.id.altrospecifichenote);
		richiestachiusa = (CheckBox) findViewById(R.id.checkchiusa);

		interventoms = (EditText) findViewById(R.id.interventoms);

		// Today's date in dd/MM/yyyy form, using the device's default locale and time zone. The
		// user can change it through CambiaData.
		SimpleDateFormat dataF = new SimpleDateFormat("dd/MM/yyyy");
		Calendar cal = Calendar.getInstance();
		String datacorrente = dataF.format(cal.getTime());
		datachiusura.setText(datacorrente);
		
		// Runs in both new and edit mode. With an empty richiesta the first getString throws,
		// Modifica1 changes nothing, and the defaults set above stay in place.
		Modifica1();

	}

	/**
	 * Copies stored values into part 1. For each yes/no question it checks button siN when the
	 * value equals "SI" ignoring case, and noN for any other value. The numbers do not follow
	 * question order: utilizzodpi 1, pianooperativo 3, cartellonistica 5, recinzioni 7, emergenza
	 * 2, matricola 4, segnaletica 6, altrosicurezza 8, then gestionerifiuti through
	 * altrospecifiche run from 9 to 21.
	 */
	public void Modifica1() {
		// One try block covers every step, so the first missing key stops all that follow. For
		// example, if "emergenza" is absent, the location fields and the DPI, pianooperativo,
		// cartellonistica and recinzioni answers are set, but nothing after them.
		try {
			// Reads the uppercase keys CODICE, LOCALITA, COMUNE and RECAPITO, whereas ModuloParte2
			// writes lowercase keys such as "protocollo" and "comune". The code field is then
			// disabled so it cannot be edited.
			protocollo.setText(richiesta.getString("CODICE"));
			protocollo.setEnabled(false);
			localita.setText(richiesta.getString("LOCALITA"));
			comune.setText(richiesta.getString("COMUNE"));
			via.setText(richiesta.getString("RECAPITO"));
											// Checking one RadioButton in a RadioGroup unchecks
											// its sibling, so a single call per question is
											// enough.
											if (richiesta.getString("utilizzodpi").equalsIgnoreCase("SI")) {
												RadioButton risposta = (RadioButton) findViewById(R.id.si1);
												risposta.setChecked(true);
											} else {
												RadioButton risposta = (RadioButton) findViewById(R.id.no1);
												risposta.setChecked(true);
											}
											if (richiesta.getString("pianooperativo").equalsIgnoreCase("SI")) {
												RadioButton risposta = (RadioButton) findViewById(R.id.si3);
												risposta.setChecked(true);
											} else {
												RadioButton risposta = (RadioButton) findViewById(R.id.no3);
												risposta.setChecked(true);
											}
											
											if (richiesta.getString("cartellonistica").equalsIgnoreCase("SI")) {
												RadioButton risposta = (RadioButton) findViewById(R.id.si5);
												risposta.setChecked(true);
											} else {
												RadioButton risposta = (RadioButton) findViewById(R.id.no5);
												risposta.setChecked(true);
											}
											
											
											if (richiesta.getString("recinzioni").equalsIgnoreCase("SI")) {
												RadioButton risposta = (RadioButton) findViewById(R.id.si7);
												risposta.setChecked(true);
											} else {
												RadioButton risposta = (RadioButton) findViewById(R.id.no7);
												risposta.setChecked(true);
											}
											
											if (richiesta.getString("emergenza").equalsIgnoreCase("SI")) {
												RadioButton risposta = (RadioButton) findViewById(R.id.si2);
												risposta.setChecked(true);
											} else {
												RadioButton risposta = (RadioButton) findViewById(R.id.no2);
												risposta.setChecked(true);
											}
											
											
											if (richiesta.getString("matricola").equalsIgnoreCase("SI")) {
												RadioButton risposta = (RadioButton) findViewById(R.id.si4);
												risposta.setChecked(true);
											} else {
												RadioButton risposta = (RadioButton) findViewById(R.id.no4);
												risposta.setChecked(true);
											}
											
											
											if (richiesta.getString("segnaletica").equalsIgnoreCase("SI")) {
												RadioButton risposta = (RadioButton) findViewById(R.id.si6);
												risposta.setChecked(true);
											} else {
												RadioButton risposta = (RadioButton) findViewById(R.id.no6);
												risposta.setChecked(true);
											}
											
											
											if (richiesta.getString("altrosicurezza")
													.equalsIgnoreCase("SI")) {
												RadioButton risposta = (RadioButton) findViewById(R.id.si8);
												risposta.setChecked(true);
											} else {
												RadioButton risposta = (RadioButton) findViewById(R.id.no8);
												risposta.setChecked(true);
											}
											// The free-text note for the "altro" safety question
											// is restored regardless of which button was checked.
											notesicurezza.setText(richiesta
													.getString("notesicurezza"));
											
											
											
											if (richiesta.getString("gestionerifiuti")
													.equalsIgnoreCase("SI")) {
												RadioButton risposta = (RadioButton) findViewById(R.id.si9);
												risposta.setChecked(true);
											} else {
												RadioButton risposta = (RadioButton) findViewById(R.id.no9);
												risposta.setChecked(true);
											}
											
											
											if (richiesta.getString("emissionidiffuse")
													.equalsIgnoreCase("SI")) {
												RadioButton risposta = (RadioButton) findViewById(R.id.si10);
												risposta.setChecked(true);
											} else {
												RadioButton risposta = (RadioButton) findViewById(R.id.no10);
												risposta.setChecked(true);
											}
											
											
											if (richiesta.getString("emissionisonore")
													.equalsIgnoreCase("SI")) {
												RadioButton risposta = (RadioButton) findViewById(R.id.si11);
												risposta.setChecked(true);
											} else {
												RadioButton risposta = (RadioButton) findViewById(R.id.no11);
												risposta.setChecked(true);
											}
											
											
											if (richiesta.getString("vibrazionisonore")
													.equalsIgnoreCase("SI")) {
												RadioButton risposta = (RadioButton) findViewById(R.id.si12);
												risposta.setChecked(true);
											} else {
												RadioButton risposta = (RadioButton) findViewById(R.id.no12);
												risposta.setChecked(true);
											}
											
											
											if (richiesta.getString("contaminazione")
													.equalsIgnoreCase("SI")) {
												RadioButton risposta = (RadioButton) findViewById(R.id.si13);
												risposta.setChecked(true);
											} else {
												RadioButton risposta = (RadioButton) findViewById(R.id.no13);
												risposta.setChecked(true);
											}
											
											
											if (richiesta.getString("presenzaamianto")
													.equalsIgnoreCase("SI")) {
												RadioButton risposta = (RadioButton) findViewById(R.id.si14);
												risposta.setChecked(true);
											} else {
												RadioButton risposta = (RadioButton) findViewById(R.id.no14);
												risposta.setChecked(true);
											}
											
											
											if (richiesta.getString("altroambiente")
													.equalsIgnoreCase("SI")) {
												RadioButton risposta = (RadioButton) findViewById(R.id.si15);
												risposta.setChecked(true);
											} else {
												RadioButton risposta = (RadioButton) findViewById(R.id.no15);
												risposta.setChecked(true);
											}
											noteambiente.setText(richiesta
													.getString("noteambiente"));
											
											
											
											if (richiesta.getString("conformitadisegni")
													.equalsIgnoreCase("SI")) {
												RadioButton risposta = (RadioButton) findViewById(R.id.si16);
												risposta.setChecked(true);
											} else {
												RadioButton risposta = (RadioButton) findViewById(R.id.no16);
												risposta.setChecked(true);
											}
											
											
											if (richiesta.getString(
													"ripristinofunzionalita")
													.equalsIgnoreCase("SI")) {
												RadioButton risposta = (RadioButton) findViewById(R.id.si17);
												risposta.setChecked(true);
											} else {
												RadioButton risposta = (RadioButton) findViewById(R.id.no17);
												risposta.setChecked(true);
											}
											
											
											
											if (richiesta.getString("ripristinoviabilita")
													.equalsIgnoreCase("SI")) {
												RadioButton risposta = (RadioButton) findViewById(R.id.si18);
												risposta.setChecked(true);
											} else {
												RadioButton risposta = (RadioButton) findViewById(R.id.no18);
												risposta.setChecked(true);
											}
											
											
											if (richiesta.getString("rimozionescortico")
													.equalsIgnoreCase("SI")) {
												RadioButton risposta = (RadioButton) findViewById(R.id.si19);
												risposta.setChecked(true);
											} else {
												RadioButton risposta = (RadioButton) findViewById(R.id.no19);
												risposta.setChecked(true);
											}
											
											
											if (richiesta.getString("rifacimentoasfalto")
													.equalsIgnoreCase("SI")) {
												RadioButton risposta = (RadioButton) findViewById(R.id.si20);
												risposta.setChecked(true);
											} else {
												RadioButton risposta = (RadioButton) findViewById(R.id.no20);
												risposta.setChecked(true);
											}
											
											
											if (richiesta.getString("altrospecifiche")
													.equalsIgnoreCase("SI")) {
												RadioButton risposta = (RadioButton) findViewById(R.id.si21);
												risposta.setChecked(true);
											} else {
												RadioButton risposta = (RadioButton) findViewById(R.id.no21);
												risposta.setChecked(true);
											}
											notespecifiche.setText(richiesta
													.getString("notespecifiche"));
											
											
											// Only "1" checks the box. Any other value leaves the
											// box as the layout defines it, since nothing here
											// unchecks it.
											if (richiesta.getString("richiestachiusa")
													.equalsIgnoreCase("1")) {
												richiestachiusa.setChecked(true);
											} 
											
											interventoms.setText(richiesta.getString("interventoms"));

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Saves every part-1 answer into richiesta, then swaps in the part-2 layout and binds its
	 * widgets. Part-1 values must be captured before setContentView, because the part-1 fields
	 * stop pointing at on-screen views after the swap.
	 */
	public void ModuloParte2(View view) {

		// raccolgo e salvo i dati della parte 1
		try {
			// The protocol text is stored under two keys, numeroarchivio and protocollo.
			richiesta.put("numeroarchivio", protocollo.getText());
			richiesta.put("protocollo", protocollo.getText());
			richiesta.put("comune", comune.getText());
			richiesta.put("cittapaese", cittapaese.getText());
			richiesta.put("localita", localita.getText());
			richiesta.put("via", via.getText());
			richiesta.put("tecnico", tecnico.getText());
			richiesta.put("datachiusura", datachiusura.getText());
			richiesta.put("orachiusura", orachiusura.getText());
			richiesta.put("orainizio", orainizio.getText());
			// Each answer is the label text of the checked RadioButton, found by the group's
			// checked id. Every group must therefore have a checked button before this runs.
			richiesta.put("utilizzodpi",
					(((RadioButton) findViewById(utilizzodpi
							.getCheckedRadioButtonId())).getText()).toString());
			richiesta.put(
					"pianooperativo",
					(((RadioButton) findViewById(pianioperativo
							.getCheckedRadioButtonId())).getText()).toString());
			richiesta.put(
					"cartellonistica",
					(((RadioButton) findViewById(cartellonistica
							.getCheckedRadioButtonId())).getText()).toString());
			richiesta.put(
					"recinzioni",
					(((RadioButton) findViewById(recinzioni
							.getCheckedRadioButtonId())).getText()).toString());
			richiesta.put(
					"emergenza",
					(((RadioButton) findViewById(emergenza
							.getCheckedRadioButtonId())).getText()).toString());
			richiesta.put("matricola",
					(((RadioButton) findViewById(matricola
							.getCheckedRadioButtonId())).getText()).toString());
			richiesta.put(
					"segnaletica",
					(((RadioButton) findViewById(segnaletica
							.getCheckedRadioButtonId())).getText()).toString());
			richiesta.put(
					"altrosicurezza",
					(((RadioButton) findViewById(altrosicurezza
							.getCheckedRadioButtonId())).getText()).toString());
			// The free-text notes are stored right after their group's "altro" answer. The same
			// pattern follows for noteambiente and notespecifiche.
			richiesta.put("notesicurezza", notesicurezza.getText());
			richiesta.put(
					"gestionerifiuti",
					(((RadioButton) findViewById(gestionerifiuti
							.getCheckedRadioButtonId())).getText()).toString());
			richiesta.put(
					"emissionidiffuse",
					(((RadioButton) findViewById(emissionidiffuse
							.getCheckedRadioButtonId())).getText()).toString());
			richiesta.put(
					"emissionisonore",
					(((RadioButton) findViewById(emissionisonore
							.getCheckedRadioButtonId())).getText()).toString());
			richiesta.put(
					"vibrazionisonore",
					(((RadioButton) findViewById(vibrazionisonore
							.getCheckedRadioButtonId())).getText()).toString());
			richiesta.put(
					"contaminazione",
					(((RadioButton) findViewById(contaminazione
							.getCheckedRadioButtonId())).getText()).toString());
			richiesta.put(
					"presenzaamianto",
					(((RadioButton) findViewById(presenzaamianto
							.getCheckedRadioButtonId())).getText()).toString());
			richiesta.put(
					"altroambiente",
					(((RadioButton) findViewById(altroambiente
							.getCheckedRadioButtonId())).getText()).toString());
			richiesta.put("noteambiente", noteambiente.getText());
			richiesta.put(
					"conformitadisegni",
					(((RadioButton) findViewById(conformitadisegni
							.getCheckedRadioButtonId())).getText()).toString());

			richiesta.put(
					"ripristinofunzionalita",
					(((RadioButton) findViewById(ripristinofunzionalita
							.getCheckedRadioButtonId())).getText()).toString());
			richiesta.put(
					"ripristinoviabilita",
					(((RadioButton) findViewById(ripristinoviabilita
							.getCheckedRadioButtonId())).getText()).toString());
			richiesta.put(
					"rimozionescortico",
					(((RadioButton) findViewById(rimozionescortico
							.getCheckedRadioButtonId())).getText()).toString());
			richiesta.put(
					"rifacimentoasfalto",
					(((RadioButton) findViewById(rifacimentoasfalto
							.getCheckedRadioButtonId())).getText()).toString());
			richiesta.put(
					"altrospecifiche",
					(((RadioButton) findViewById(altrospecifiche
							.getCheckedRadioButtonId())).getText()).toString());
			richiesta.put("notespecifiche", notespecifiche.getText());
			// Sent as "1" or "0", the same encoding Modifica1 reads back.
			if (richiestachiusa.isChecked())
				richiesta.put("richiestachiusa", "1");
			else
				richiesta.put("richiestachiusa", "0");
			richiesta.put("interventoms", interventoms.getText());

		} catch (JSONException e) {
			e.printStackTrace();
		}

		// From here on only part-2 widgets exist in the window. The fields bound below are the
		// ones Salva reads, so Salva works only after this method has run.
		setContentView(R.layout.form_fineintervento_fognatura_parte2);
		tipotubo = (RadioGroup) findViewById(R.id.tipotubo);
		diametrotubo = (EditText) findViewById(R.id.diametrotubo);
		lunghezzatubo = (EditText) findViewById(R.id.lunghezzatubo);
		materialetubo = (Spinner) findViewById(R.id.spinnermaterialetubo);
		tipolavorazionetubo = (RadioGroup) findViewById(R.id.tipolavorazionetubo);
		statotubo = (Spinner) findViewById(R.id.spinnerstatotubazione);
		materialerinterrotubo = (Spinner) findViewById(R.id.spinnermaterialerinterro);
		profonditatubo = (EditText) findViewById(R.id.profonditatubo);

		numpozzetti = (EditText) findViewById(R.id.numpozzetti);
		dimensioneinterna = (EditText) findViewById(R.id.dimensioneinterna);
		profonditapozzetti = (EditText) findViewById(R.id.profondita);
		materialepozzetti = (Spinner) findViewById(R.id.spinnermaterialepozzetti);
		notepozzetti = (EditText) findViewById(R.id.notepozzetti);
		tipolavorazionepozzetti = (RadioGroup) findViewById(R.id.tipolavorazionepozzetti);
		statopozzetti = (Spinner) findViewById(R.id.spinnerstatopozzetti);
		numchiusini = (EditText) findViewById(R.id.numchiusini);
		dimensionetelaio = (EditText) findViewById(R.id.dimensionetelaio);
		materialechiusini = (Spinner) findViewById(R.id.spinnermaterialechiusino);
		tipolavorazionechiusini = (RadioGroup) findViewById(R.id.tipolavorazionechiusino);
		classechiusini = (Spinner) findViewById(R.id.spinnerclassechiusino);
		statochiusini = (Spinner) findViewById(R.id.spinnerstatochiusino);
		notechiusini = (EditText) findViewById(R.id.notechiusino);
		numutenti = (EditText) findViewById(R.id.numutenti);
		datainfiltrazione = (EditText) findViewById(R.id.dataprotocollo);
		protocolloinfiltrazione = (EditText) findViewById(R.id.numeroprotocolloinfiltrazione);
		tipoazioneinfiltrazione = (RadioGroup) findViewById(R.id.tipoazioneinfiltrazione);
		dannoinfiltrazione = (RadioGroup) findViewById(R.id.dannoinfiltrazioni);
		competenzainfiltrazione = (RadioGroup) findViewById(R.id.competenzainfiltrazioni);
		noteinfiltrazione = (EditText) findViewById(R.id.noteinfiltrazioni);

		numutentirigurgiti = (EditText) findViewById(R.id.numutentir);
		datarigurgiti = (EditText) findViewById(R.id.dataprotocollorigurgiti);
		protocollorigurgiti = (EditText) findViewById(R.id.numeroprotocollorigurgiti);
		tipoazionerigurgiti = (RadioGroup) findViewById(R.id.tipoazionerigurgiti);
		dannorigurgiti = (RadioGroup) findViewById(R.id.dannorigurgiti);
		competenzarigurgiti = (RadioGroup) findViewById(R.id.competenzarigurgiti);
		noterigurgiti = (EditText) findViewById(R.id.noterigurgiti);

		competenzautenze = (RadioGroup) findViewById(R.id.competenzautenze);
		tipoazioneutenze = (RadioGroup) findViewById(R.id.tipoazioneutenze);
		numallacciutenze = (EditText) findViewById(R.id.numallacciutenze);
		protocolloutenze = (EditText) findViewById(R.id.numeroprotocolloutenze);
		datautenze = (EditText) findViewById(R.id.dataprotocolloutenze);

		competenzacaditoie = (RadioGroup) findViewById(R.id.competenzacaditoie);
		tipoazionecaditoie = (RadioGroup) findViewById(R.id.tipoazionecaditoie);
		numcaditoie = (EditText) findViewById(R.id.numallaccicaditoie);
		protocollocaditoie = (EditText) findViewById(R.id.numeroprotocollocaditoie);
		datacaditoie = (EditText) findViewById(R.id.dataprotocollocaditoie);

		causarichiesta = (RadioGroup) findViewById(R.id.tiporichiesta);
		tipoazionepavimentazione = (RadioGroup) findViewById(R.id.azionepavimentazione);
		tipostrada = (RadioGroup) findViewById(R.id.tipostrada);
		notepavimentazione = (EditText) findViewById(R.id.notepavimentazione);
		richiedentesottoservizi = (RadioGroup) findViewById(R.id.richiedente);
		segnalazionesottoservizi = (RadioGroup) findViewById(R.id.tiposegnalazione);
		notesottoservizi = (EditText) findViewById(R.id.notesottoservizi);
		tipoautospurgo = (RadioGroup) findViewById(R.id.tipologiainterventoautospurghi);
		destinazioneliquami = (RadioGroup) findViewById(R.id.destinazioneliquami);
		trattoautospurgo = (RadioGroup) findViewById(R.id.trattoautospurghi);
		noteautospurgo = (EditText) findViewById(R.id.noteautospurghi);
		tipovideoispezione = (RadioGroup) findViewById(R.id.tipologiavideoispezioni);
		trattovideoispezione = (RadioGroup) findViewById(R.id.trattovideoispezioni);
		notevideoispezione = (EditText) findViewById(R.id.notevideoispezioni);
		datirichiedentesinistro = (EditText) findViewById(R.id.datirichiedente);
		dannosinistro = (Spinner) findViewById(R.id.spinnerdannisinistri);
		notesinistro = (EditText) findViewById(R.id.notesinistri);
		note = (EditText) findViewById(R.id.notefineintervento);

	}

	// MOSTRA PICKER inizio e fine
	public void MostraPickerInizio(View view) {
		// Opens the time picker on the tab-aware context. The callback writes the chosen time
		// string unchanged into orainizio, which ModuloParte2 later sends as "orainizio".
		UtilityDataOra.mostraPickerOra(getContext(), new PickerOraHandler() {
			public void OrarioSelezionato(String orario) {
				orainizio.setText(orario);
			}
		});
	}

	/**
	 * Same picker, but for the end time, which is sent as "orachiusura".
	 */
	public void MostraPickerFine(View view) {
		UtilityDataOra.mostraPickerOra(getContext(), new PickerOraHandler() {
			public void OrarioSelezionato(String orario) {
				orachiusura.setText(orario);
			}
		});
	}

	// ------------------------MODULO PARTE
	// 2----------------------------------------------------

	public RadioGroup tipotubo, tipolavorazionetubo, tipolavorazionepozzetti,
			tipolavorazionechiusini, tipoazioneinfiltrazione,
			tipoazionerigurgiti, tipoazioneutenze, tipoazionecaditoie,
			competenzacaditoie;
	/**
	 * Part-2 radio groups. Salva reads all of them through CONFIG.ValoreRadio, whether or not
	 * their panel was ever made visible.
	 */
	public RadioGroup dannoinfiltrazione, dannorigurgiti, competenzainfiltrazione,
			competenzarigurgiti;
	public RadioGroup causarichiesta, tipoazionepavimentazione, tipostrada,
			richiedentesottoservizi, segnalazionesottoservizi, competenzautenze;
	public RadioGroup tipoautospurgo, destinazioneliquami, trattoautospurgo,
			tipovideoispezione, trattovideoispezione;
	public EditText diametrotubo, lunghezzatubo, numpozzetti, profonditatubo,
			profonditapozzetti;
	public EditText dimensioneinterna, dimensionetelaio, numchiusini, numutenti;
	public EditText protocolloinfiltrazione, protocollorigurgiti, protocolloutenze,
			protocollocaditoie, numutentirigurgiti;
	public EditText noteinfiltrazione, noterigurgiti;
	public EditText datainfiltrazione, datarigurgiti, datautenze, datacaditoie;
	public EditText numcaditoie, notepozzetti, notechiusini, notepavimentazione,
			notesottoservizi, numallacciutenze, noteautospurgo;
	public EditText notevideoispezione, datirichiedentesinistro, notesinistro;

	/**
	 * Salva sends getSelectedItem().toString() for each of these, so every spinner needs a
	 * selected item when Salva runs.
	 */
	public Spinner materialetubo, materialerinterrotubo, materialepozzetti, statotubo,
			materialechiusini, classechiusini, statopozzetti, statochiusini,
			dannosinistro;

	/**
	 * Adds the part-2 answers and the user id to richiesta, then asks whether the job is still in
	 * progress or concluded. Only the dialog buttons send anything. Dismissing the dialog sends
	 * nothing, but the answers stay in richiesta.
	 */
	public void Salva(View view) {
		// Prints one radio value to standard output.
		System.out.println("Valore"+CONFIG.ValoreRadio(tipolavorazionechiusini));
		try {

			// The user id from the store, as a decimal string.
			richiesta.put("idutente", Integer.toString(APP.STORE.GetUserID()));
			// Radio answers here go through CONFIG.ValoreRadio, not the label lookup that
			// ModuloParte2 uses. Spinners send their selected item's text, and text fields send
			// their current text.
			richiesta.put("tipotubo", CONFIG.ValoreRadio(tipotubo));
			richiesta.put("diametrotubo", diametrotubo.getText().toString());
			richiesta.put("lunghezzatubo", lunghezzatubo.getText().toString());
			richiesta.put("materialetubo",
					materialetubo.getSelectedItem().toString());
			richiesta.put("tipolavorazionetubo",
					CONFIG.ValoreRadio(tipolavorazionetubo));
			richiesta.put("statotubo", statotubo.getSelectedItem().toString());
			richiesta.put("materialerinterro",
					materialerinterrotubo.getSelectedItem().toString());
			richiesta.put("profonditatubo", profonditatubo.getText().toString());
			richiesta.put("numpozzetti", numpozzetti.getText().toString());
			richiesta.put("dimensioneinterna", dimensioneinterna.getText()
					.toString());
			richiesta.put("profonditapozzetti", profonditapozzetti.getText()
					.toString());
			richiesta.put("materialepozzetti",
					materialepozzetti.getSelectedItem().toString());
			richiesta.put("notepozzetti", notepozzetti.getText().toString());
			richiesta.put("tipolavorazionepozzetti",
					CONFIG.ValoreRadio(tipolavorazionepozzetti));
			richiesta.put("statopozzetti", statopozzetti.getSelectedItem()
					.toString());
			richiesta.put("numchiusini", numchiusini.getText().toString());
			// The JSON key differs from the field name (dimensionetelaio is sent as
			// dimensionitelaio). Keys are what end up in the posted payload, so renaming a field
			// must not change its key.
			richiesta.put("dimensionitelaio", dimensionetelaio.getText()
					.toString());
			richiesta.put("materialechiusini",
					materialechiusini.getSelectedItem().toString());
			richiesta.put("tipolavorazionechiusini",
					CONFIG.ValoreRadio(tipolavorazionechiusini));
			richiesta.put("classechiusini", classechiusini.getSelectedItem()
					.toString());
			richiesta.put("statochiusini", statochiusini.getSelectedItem()
					.toString());
			richiesta.put("notechiusini", notechiusini.getText().toString());
			richiesta.put("numutenti", numutenti.getText().toString());
			richiesta.put("datainfiltrazione", datainfiltrazione.getText()
					.toString());
			// Key protocolloinfiltrazioni (plural) for the field protocolloinfiltrazione.
			richiesta.put("protocolloinfiltrazioni", protocolloinfiltrazione
					.getText().toString());
			richiesta.put("tipoazioneinfiltrazione",
					CONFIG.ValoreRadio(tipoazioneinfiltrazione));
			richiesta.put("dannoinfiltrazione",
					CONFIG.ValoreRadio(dannoinfiltrazione));
			richiesta.put("competenzainfiltrazione",
					CONFIG.ValoreRadio(competenzainfiltrazione));
			richiesta.put("noteinfiltrazione", noteinfiltrazione.getText()
					.toString());
			richiesta.put("numutentirigurgiti", numutentirigurgiti.getText()
					.toString());
			richiesta.put("protocollorigurgiti", protocollorigurgiti.getText()
					.toString());
			richiesta.put("datarigurgiti", datarigurgiti.getText()
					.toString());
			richiesta.put("tipoazionerigurgiti",
					CONFIG.ValoreRadio(tipoazionerigurgiti));
			richiesta.put("dannorigurgiti", CONFIG.ValoreRadio(dannorigurgiti));
			richiesta.put("competenzarigurgiti",
					CONFIG.ValoreRadio(competenzarigurgiti));
			richiesta.put("noterigurgiti", noterigurgiti.getText().toString());
			richiesta
					.put("competenzautenze", CONFIG.ValoreRadio(competenzautenze));
			richiesta.put("tipoazioneutenze",
					CONFIG.ValoreRadio(tipoazioneutenze));
			richiesta.put("numallacciutenze", numallacciutenze.getText()
					.toString());
			richiesta.put("protocolloutenze", protocolloutenze.getText()
					.toString());
			richiesta.put("datautenze", datautenze.getText().toString());
			richiesta.put("competenzacaditoie",
					CONFIG.ValoreRadio(competenzacaditoie));
			richiesta.put("tipoazionecaditoie",
					CONFIG.ValoreRadio(tipoazionecaditoie));
			richiesta.put("numcaditoie", numcaditoie.getText().toString());
			richiesta.put("protocollocaditoie", protocollocaditoie.getText()
					.toString());
			richiesta.put("datacaditoie", datacaditoie.getText().toString());
			// The causarichiesta group is sent under the key causapavimentazione.
			richiesta.put("causapavimentazione",
					CONFIG.ValoreRadio(causarichiesta));
			richiesta.put("tipoazionepavimentazione",
					CONFIG.ValoreRadio(tipoazionepavimentazione));
			richiesta.put("tipostrada", CONFIG.ValoreRadio(tipostrada));
			richiesta.put("notepavimentazione", notepavimentazione.getText()
					.toString());
			richiesta.put("richiedentesottoservizi",
					CONFIG.ValoreRadio(richiedentesottoservizi));
			richiesta.put("segnalazionesottoservizi",
					CONFIG.ValoreRadio(segnalazionesottoservizi));
			richiesta
					.put("notesottoservizi", notesottoservizi.getText().toString());
			richiesta.put("tipoautospurgo", CONFIG.ValoreRadio(tipoautospurgo));
			richiesta.put("destinazioneliquami",
					CONFIG.ValoreRadio(destinazioneliquami));
			richiesta.put("trattoautospurgo",
					CONFIG.ValoreRadio(trattoautospurgo));
			richiesta.put("noteautospurgo", noteautospurgo.getText().toString());
			richiesta.put("tipovideoispezione",
					CONFIG.ValoreRadio(tipovideoispezione));
			richiesta.put("trattovideoispezione",
					CONFIG.ValoreRadio(trattovideoispezione));
			richiesta.put("notevideoispezione", notevideoispezione.getText()
					.toString());
			richiesta.put("datirichiedentesinistro",
					datirichiedentesinistro.getText().toString());
			// Key "dannisinostro" for the dannosinistro spinner, kept exactly as written.
			richiesta.put("dannisinostro", dannosinistro.getSelectedItem()
					.toString());
			richiesta.put("notesinistro", notesinistro.getText().toString());
			// The general note field of part 2 is sent as notechiusura, separate from the
			// per-section notes.
			richiesta.put("notechiusura", note.getText().toString());

			// Built on contesto, so in the tab case the dialog belongs to the parent activity.
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
					contesto);

			alertDialogBuilder.setTitle("Attenzione !!! ");
			// set dialog message

			alertDialogBuilder
					.setMessage("L'intervento è ancora in corso oppure è concluso  ?");
			// "In corso" sets concluso to "NO" and "Concluso" sets it to "SI". Both write the flag
			// before calling inviaDati, so every payload sent from here carries it.
			alertDialogBuilder.setNegativeButton("In corso",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
						
							try {
								richiesta.put("concluso", "NO");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							inviaDati();

						}
					});
			alertDialogBuilder.setPositiveButton("Concluso",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
					
							try {
								richiesta.put("concluso", "SI");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							inviaDati();

						}
					});
			// show returns at once. Sending happens later, on a button click.
			Dialog d = alertDialogBuilder.create();
			d.show();

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Posts richiesta as a single form parameter "dati" holding its JSON text. With network, it
	 * shows the wait popup and posts. Without network, or when the post fails, the whole object
	 * goes to APP.STORE.SalvaFineRichiesteFognatura to be kept locally. attesa and avviso must
	 * exist, which onCreate guarantees.
	 */
	public void inviaDati() {
		// A new client is created for each send, so no state is shared between sends.
		AsyncHttpClient client = new AsyncHttpClient();
		client.setMaxRetriesAndTimeout(3, CONNECTION_TIMEOUT);
		// The endpoint is the path APP/finerichiesta.php appended to CONFIG.URL.
		String url = CONFIG.URL + "APP/finerichiesta.php";
		System.out.println("Invio dati a  " + url);
		RequestParams params = new RequestParams();
		// Serialised when this line runs, so later changes to richiesta do not alter this request.
		params.put("dati", richiesta.toString());

		// Checked before the popup is shown, so the offline path never shows it.
		if (CONFIG.ControlloRete(contesto)) {
			attesa.show();
			client.post(url, params, new TextHttpResponseHandler() {

				@Override
				public void onFinish() {
					System.out.println("Connessione terminata ");
					attesa.cancel();
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					System.out.println("Errore :" + responseString);
					APP.STORE.SalvaFineRichiesteFognatura(richiesta);
					avviso.DatiSalvati(FormFineInterventoFognaturaActivity.this);
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						String responseString) {
					System.out.println("RISPOSTA :" + responseString);
					avviso.DatiInviati(FormFineInterventoFognaturaActivity.this);
				}
			});

		} else {
			// senza rete la richiesta viene salvata in locale
			APP.STORE.SalvaFineRichiesteFognatura(richiesta);
			// Offline, the activity closes right after saving and shows no notice, unlike the
			// failed-post path, which shows one.
			FormFineInterventoFognaturaActivity.this.finish();
		}
	}

	/**
	 * Opens a date picker tied to datachiusura. The four methods below do the same for
	 * datainfiltrazione, datarigurgiti, datautenze and datacaditoie, and all five use the fragment
	 * tag "datePicker".
	 */
	public void CambiaData(View view) {
		DialogFragment newFragment = new CONFIG.DatePickerFragment(datachiusura);
		newFragment.show(getFragmentManager(), "datePicker");
	}

	/**
	 * datainfiltrazione and the following date fields belong to part 2, so these pickers need
	 * ModuloParte2 to have run first.
	 */
	public void CambiaDataInfiltrazione(View view) {
		DialogFragment newFragment = new CONFIG.DatePickerFragment(
				datainfiltrazione);
		newFragment.show(getFragmentManager(), "datePicker");
	}

	public void CambiaDataRigurgiti(View view) {
		DialogFragment newFragment = new CONFIG.DatePickerFragment(datarigurgiti);
		newFragment.show(getFragmentManager(), "datePicker");
	}

	public void CambiaDataUtenze(View view) {
		DialogFragment newFragment = new CONFIG.DatePickerFragment(datautenze);
		newFragment.show(getFragmentManager(), "datePicker");
	}

	public void CambiaDataCaditoie(View view) {
		DialogFragment newFragment = new CONFIG.DatePickerFragment(datacaditoie);
		newFragment.show(getFragmentManager(), "datePicker");
	}

	// MOSTRA E NASCONDI TUBATURA
	public void MostraDatiTubazione(View view) {
		// Each show method looks its panel up in the current layout, so it works only on the
		// part-2 screen. Nothing in this class hides a panel once shown, and visibility does not
		// change what Salva sends.
		LinearLayout f = (LinearLayout) findViewById(R.id.formdatitubazione);
		f.setVisibility(View.VISIBLE);

	}

	public void MostraVideoIspezioneTubatura(View view) {

	}

	public void NascondiVideoIspezioneTubatura(View view) {

	}

	// MOSTRA E NASCONDI POZZETTA
	public void MostraDatiPozzetto(View view) {
		// Reveals the panel holding the numpozzetti and materialepozzetti inputs.
		LinearLayout f = (LinearLayout) findViewById(R.id.formdatipozzetti);
		f.setVisibility(View.VISIBLE);

	}

	public void MostraVideoIspezionePozzetti(View view) {

	}

	public void NascondiVideoIspezionePozzetti(View view) {

	}

	// MOSTRA E NASCONDI CHIUSINI
	public void MostraDatiChiusino(View view) {
		// Reveals the panel holding numchiusini, classechiusini and the related inputs.
		LinearLayout f = (LinearLayout) findViewById(R.id.formdatichiusino);
		f.setVisibility(View.VISIBLE);

	}

	public void MostraVideoIspezioneChiusino(View view) {

	}

	public void NascondiVideoIspezioneChiusino(View view) {

	}

	// MOSTRA E NASCONDI INFILTRAZIONI
	public void MostraDatiInfiltrazioni(View view) {
		// Reveals the panel whose date is set through CambiaDataInfiltrazione.
		LinearLayout f = (LinearLayout) findViewById(R.id.forminfiltrazioni);
		f.setVisibility(View.VISIBLE);

	}

	public void MostraVideoIspezioneInfiltrazioni(View view) {

	}

	public void NascondiVideoIspezioneInfiltrazioni(View view) {

	}

	// MOSTRA E NASCONDI RIGURGITI
	public void MostraDatiRigurgiti(View view) {
		// Reveals the panel whose date is set through CambiaDataRigurgiti.
		LinearLayout f = (LinearLayout) findViewById(R.id.formrigurgiti);
		f.setVisibility(View.VISIBLE);

	}

	public void MostraVideoIspezioneRigurgiti(View view) {

	}

	public void NascondiVideoIspezioneRigurgiti(View view) {

	}

	// MOSTRA E NASCONDI UTENZE
	public void MostraDatiUtenze(View view) {
		// Reveals the panel holding numallacciutenze and datautenze.
		LinearLayout f = (LinearLayout) findViewById(R.id.formutenze);
		f.setVisibility(View.VISIBLE);

	}

	public void MostraVideoIspezioneUtenze(View view) {

	}

	public void NascondiVideoIspezioneUtenze(View view) {
		LinearLayout f = (LinearLayout) findViewById(R.id.videoispezioneutenze);

	}

	// MOSTRA E NASCONDI CADITOIE
	public void MostraDatiCaditoie(View view) {
		// Reveals the panel holding numcaditoie and datacaditoie.
		LinearLayout f = (LinearLayout) findViewById(R.id.formcaditoie);
		f.setVisibility(View.VISIBLE);

	}

	public void MostraVideoIspezioneCaditoie(View view) {

	}

	public void NascondiVideoIspezioneCaditoie(View view) {

	}

	// MOSTRA PAVIMENTAZIONE
	public void MostraDatiPavimentazione(View view) {
		// Reveals the panel holding tipostrada and notepavimentazione.
		LinearLayout f = (LinearLayout) findViewById(R.id.formpavimentazione);
		f.setVisibility(View.VISIBLE);

	}

	// MOSTRA SOTTOSERVIZI
	public void MostraDatiSottoservizi(View view) {
		// Reveals the panel holding richiedentesottoservizi and notesottoservizi.
		LinearLayout f = (LinearLayout) findViewById(R.id.formsottoservizi);
		f.setVisibility(View.VISIBLE);

	}

	// MOSTRA AUTOSPURGHI
	public void MostraDatiAutospurghi(View view) {
		// Looks up the panel by the id formdatiutospurghi exactly as written.
		LinearLayout f = (LinearLayout) findViewById(R.id.formdatiutospurghi);
		f.setVisibility(View.VISIBLE);

	}

	// MOSTRA VIDEOISPEZIONI
	public void MostraDatiVideoispezioni(View view) {
		// Reveals the panel holding tipovideoispezione and notevideoispezione.
		LinearLayout f = (LinearLayout) findViewById(R.id.formvideoispezioni);
		f.setVisibility(View.VISIBLE);

	}

	// MOSTRA SINISTRI
	public void MostraDatiSinistri(View view) {
		// Reveals the panel holding datirichiedentesinistro and the dannosinistro spinner.
		LinearLayout f = (LinearLayout) findViewById(R.id.formsinistri);
		f.setVisibility(View.VISIBLE);

	}

}
