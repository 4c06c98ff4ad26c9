/*
 * Makes Robolectric tests wait for and act on the app the way a user would, keeping the main
 * looper drained. Work the app posts to the main thread (server answers, dialogs, list updates)
 * runs only when the looper is idled. So each helper that clicks, selects, scrolls or feeds an
 * event idles it afterwards, and the caller sees the result at once. Waits poll a condition while
 * idling. Dialog helpers always act on the most recent AlertDialog, so they must follow the action
 * that opened it. Media answers the media provider's call with the file's own Uri so the camera
 * flow completes.
 */
package it.misanor.siimanutenzione;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

// Helpers of the tests: waiting for the server's answers, clicking a button by its text, reading
// the last dialog, a GPS fix and the camera's answer; and Media, a stand-in for the device's media
// provider, which Robolectric does not have.
class Aiuto {

	// Runs the main looper, where the answers of the HTTP client arrive, until the condition holds.
	static void attendi(BooleanSupplier condizione) {
		// The deadline is fixed once, so the whole wait is capped at 15 seconds, not each pass;
		// fail throws an AssertionError, which ends the loop.
		long fine = System.currentTimeMillis() + 15000;
		while (!condizione.getAsBoolean()) {
			if (System.currentTimeMillis() > fine)
				fail("condizione non raggiunta");
			// Idling runs every task already posted to the main looper, and the short sleep gives
			// background threads time to post their answers before the next check.
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				// Interruption becomes an unchecked exception, so the helpers and their callers
				// need not declare it.
				throw new RuntimeException(e);
			}
		}
		// One more idle after the condition holds, so tasks posted together with the awaited
		// result also run before the test goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Depth-first search from vista for the first shown TextView whose whole text equals testo;
	 * buttons match too, since Button extends TextView. It returns null when none matches, and a
	 * hidden view with the same label is never picked.
	 */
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
		// performClick runs the listener at once; the idle afterwards lets dialogs or requests it
		// posted to the main thread run.
		bottone.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	// The row at this position, scrolled into view.
	static View riga(AbsListView tabella, int posizione) {
		// setSelection scrolls the row among the laid-out children, and after the idle the child
		// index is the position minus the first visible one, e.g. position 5 with 3 first visible
		// gives child 2.
		tabella.setSelection(posizione);
		shadowOf(Looper.getMainLooper()).idle();
		return tabella.getChildAt(posizione - tabella.getFirstVisiblePosition());
	}

	// Long press on a row, then the item of its context menu with this text.
	static void pressioneLunga(AbsListView tabella, int posizione, String voce) {
		riga(tabella, posizione).performLongClick();
		scegli(voce);
	}

	// Clicks the item with this text in the list of the last dialog.
	static void scegli(String voce) {
		shadowOf(Looper.getMainLooper()).idle();
		// Only the latest AlertDialog is searched, and items are matched by the toString of the
		// adapter's items.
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

	/**
	 * quale is a DialogInterface button constant such as BUTTON_POSITIVE, pressed on the latest
	 * AlertDialog.
	 */
	static void bottoneDialogo(int quale) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(quale).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	// A GPS fix, as the location service hands it to the listeners of every provider.
	static void posizione(Activity attivita, double latitudine, double longitudine) {
		LocationManager lm = (LocationManager) attivita.getSystemService(Context.LOCATION_SERVICE);
		// A fix goes to every provider the LocationManager knows, so the app receives it whichever
		// provider it listens to; each carries the current time.
		for (String provider : lm.getAllProviders()) {
			Location fix = new Location(provider);
			fix.setLatitude(latitudine);
			fix.setLongitude(longitudine);
			fix.setTime(System.currentTimeMillis());
			shadowOf(lm).simulateLocation(fix);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	// The camera's answer: a JPEG written where the app asked, then RESULT_OK.
	static File scatta(Activity attivita) throws IOException {
		// Consumes the next activity started for a result and requires it to be the image-capture
		// intent; the file path comes from its EXTRA_OUTPUT Uri.
		ShadowActivity.IntentForResult scatto = shadowOf(attivita).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, scatto.intent.getAction());
		File file = new File(((Uri) scatto.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		try (FileOutputStream out = new FileOutputStream(file)) {
			// A blank 64x48 bitmap compressed as JPEG at quality 90 leaves a non-empty file at
			// that path.
			Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// The result carries no data intent, so the app must take the photo from the path it gave.
		shadowOf(attivita).receiveResult(scatto.intent, Activity.RESULT_OK, null);
		shadowOf(Looper.getMainLooper()).idle();
		return file;
	}

	// Stand-in for the device's media provider: Android hands the file that an app gives the
	// camera to its scanner (apps that target below R) and passes on the Uri that it answers; here
	// that is the file's own Uri.
	static class Media extends ContentProvider {
		@Override
		public Bundle call(String metodo, String file, Bundle extra) {
			Bundle risposta = new Bundle();
			risposta.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(file)));
			return risposta;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		/**
		 * The other operations do nothing: query and getType give null, and delete and update
		 * report 0 rows.
		 */
		@Override
		public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues valori) {
			return null;
		}

		@Override
		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues valori, String s, String[] a) {
			return 0;
		}
	}

	static String messaggio() {
		AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
		// Gives an empty string when no AlertDialog was shown, so waits can call equals or
		// startsWith on it without a null check.
		return dialogo == null ? "" : String.valueOf(shadowOf(dialogo).getMessage());
	}
}
