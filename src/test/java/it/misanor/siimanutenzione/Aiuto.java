package it.misanor.siimanutenzione;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowAlertDialog;

// Helpers of the tests: waiting for the server's answers, clicking a button by its text, reading
// the last dialog.
class Aiuto {

	// Runs the main looper, where the answers of the HTTP client arrive, until the condition holds.
	static void attendi(BooleanSupplier condizione) {
		long fine = System.currentTimeMillis() + 15000;
		while (!condizione.getAsBoolean()) {
			if (System.currentTimeMillis() > fine)
				fail("condizione non raggiunta");
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	static View cerca(View vista, String testo) {
		if (vista instanceof TextView && testo.equals(((TextView) vista).getText().toString()) && vista.isShown())
			return vista;
		if (vista instanceof ViewGroup) {
			ViewGroup gruppo = (ViewGroup) vista;
			for (int i = 0; i < gruppo.getChildCount(); i++) {
				View trovata = cerca(gruppo.getChildAt(i), testo);
				if (trovata != null)
					return trovata;
			}
		}
		return null;
	}

	// Clicks the visible button with this text, as a user would.
	static void clicca(View radice, String testo) {
		View bottone = cerca(radice, testo);
		if (bottone == null)
			fail("bottone non trovato: " + testo);
		bottone.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	// The row at this position, scrolled into view.
	static View riga(ListView tabella, int posizione) {
		tabella.setSelection(posizione);
		shadowOf(Looper.getMainLooper()).idle();
		return tabella.getChildAt(posizione - tabella.getFirstVisiblePosition());
	}

	// Long press on a row, then the item of its context menu with this text.
	static void pressioneLunga(ListView tabella, int posizione, String voce) {
		riga(tabella, posizione).performLongClick();
		scegli(voce);
	}

	// Clicks the item with this text in the list of the last dialog.
	static void scegli(String voce) {
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
		ListAdapter voci = dialogo.getListView().getAdapter();
		for (int i = 0; i < voci.getCount(); i++) {
			if (voci.getItem(i).toString().equals(voce)) {
				shadowOf(dialogo).clickOnItem(i);
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		fail("voce non trovata: " + voce);
	}

	static void bottoneDialogo(int quale) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(quale).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String messaggio() {
		AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
		return dialogo == null ? "" : String.valueOf(shadowOf(dialogo).getMessage());
	}
}
