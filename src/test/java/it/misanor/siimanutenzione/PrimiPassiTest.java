/*
 * Robolectric tests of screens that work from local data only: login checks, the main menu's
 * buttons, the ordinary maintenance form and the fault form. Setup loads the app's STORE through
 * CaricaDati with two water types and empty sewer lists, so the fault form's spinner reads them
 * with no sync. Each test builds its activity, clicks buttons by their text and checks views,
 * intents or the last dialog.
 */
package it.misanor.siimanutenzione;

import static it.misanor.siimanutenzione.Aiuto.clicca;
import static it.misanor.siimanutenzione.Aiuto.messaggio;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

// The screens that need no server: login form checks, the main menu, ordinary maintenance, faults.
@RunWith(RobolectricTestRunner.class)
public class PrimiPassiTest {

	private AppDelegate app;

	@Before
	public void tipologieScaricate() throws Exception {
		app = (AppDelegate) RuntimeEnvironment.getApplication();
		// Two types are loaded, and the fault test counts on exactly these two.
		app.STORE.CaricaDati(new JSONObject("{\"tipologie\":[{\"tipologia\":\"Perdita\"},{\"tipologia\":\"Rottura\"}],"
				+ "\"tipologiefognatura\":[],\"interventifognatura\":[]}"));
	}

	@Test
	public void loginSenzaDatiAvvisa() {
		Activity avvio = Robolectric.setupActivity(AvvioActivity.class);
		clicca(avvio.getWindow().getDecorView(), "Login");
		// Both errors appear, in this order, each followed by a space and a newline.
		assertEquals("- nome utente non valido \n- password non valida \n", messaggio());

		((EditText) avvio.findViewById(R.id.nomeutente)).setText("mrossi");
		clicca(avvio.getWindow().getDecorView(), "Login");
		assertEquals("- password non valida \n", messaggio());
	}

	@Test
	public void principaleApreSopralluogoEOrdinaria() {
		Activity principale = Robolectric.setupActivity(PrincipaleActivity.class);
		clicca(principale.getWindow().getDecorView(), "Sopralluogo");
		// getNextStartedActivity removes the intent it returns, so the next check sees only the
		// intent started by the second click.
		assertEquals(FormSopralluogoActivity.class.getName(),
				shadowOf(principale).getNextStartedActivity().getComponent().getClassName());
		clicca(principale.getWindow().getDecorView(), "Manutenzione ordinaria");
		assertEquals(FormOrdinariaActivity.class.getName(),
				shadowOf(principale).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void ordinariaCambiaAreaEData() {
		ActivityController<FormOrdinariaActivity> controllo = Robolectric.buildActivity(FormOrdinariaActivity.class).setup();
		FormOrdinariaActivity ordinaria = controllo.get();
		clicca(ordinaria.getWindow().getDecorView(), "Area 2");
		assertEquals(View.GONE, ordinaria.findViewById(R.id.area1).getVisibility());
		assertEquals(View.VISIBLE, ordinaria.findViewById(R.id.area2).getVisibility());

		clicca(ordinaria.getWindow().getDecorView(), "Area 1");
		clicca(ordinaria.getWindow().getDecorView(), "Cambia data");
		// the screen turns while the picker is open
		ordinaria = controllo.recreate().get();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months start at zero, so 11 is December, which gives "16/12/2026".
		picker.updateDate(2026, 11, 16);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Aiuto.attendi(() -> true);
		assertEquals("16/12/2026", ordinaria.aperturadata.getText().toString());
		// ControlloData returns false for the slashed text shown and true for the same date as
		// eight digits.
		assertFalse(CONFIG.ControlloData(ordinaria.aperturadata.getText().toString()));
		assertTrue(CONFIG.ControlloData("16122026"));
	}

	@Test
	public void guastiElencaLeTipologieScaricate() {
		FormGuastiActivity guasti = Robolectric.setupActivity(FormGuastiActivity.class);
		clicca(guasti.getWindow().getDecorView(), "Aggiungi segnalazione");
		AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialogo.isShowing());
		Spinner spinner = (Spinner) dialogo.findViewById(R.id.spinnertiposegnalazione);
		// Three entries: the two loaded types plus one entry ahead of them, which puts "Rottura"
		// at position 2.
		assertEquals(3, spinner.getCount());
		assertEquals("Rottura", spinner.getItemAtPosition(2));
		spinner.setSelection(2);
		Aiuto.attendi(() -> true);
		// Picking in the spinner fills the form's field with no confirm button pressed.
		assertEquals("Rottura", guasti.tipologiasegnalazione.getText().toString());
	}
}
