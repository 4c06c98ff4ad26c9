/*
 * Static helpers that copy values between JSON data and Android form widgets, check hour and date
 * strings typed by the user, size list and grid views to fit their rows, rebuild JSON arrays with
 * one element replaced or removed, and build location criteria and simple dialogs. The fill
 * helpers read a key from a JSONObject and set a widget, while the read helpers return a widget's
 * current string. A failed JSON lookup is caught and printed, and leaves a default: empty text,
 * zero, or the widget unchanged. CreaLista puts a placeholder at index 0, and CheckSpinner never
 * selects that index.
 */
package it.misanor.siimanutenzione;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Criteria;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utility {


	

	/**
	 * Shows the key's value in the field, or empty text when the lookup fails, so an old value is
	 * cleared rather than kept.
	 */
	public static void SettaTesto(EditText campo, JSONObject oggetto,
			String chiave) {
		String valore = "";
		try {
			valore = oggetto.getString(chiave);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		campo.setText(valore);
	}

	/**
	 * Checks each child button whose text equals the stored value; the cast needs every child of
	 * the group to be a RadioButton, and a missing key changes nothing.
	 */
	public static void CheckRadio(RadioGroup gruppo, JSONObject oggetto,
			String chiave) {
		int count = gruppo.getChildCount();
		try {
			String valore = oggetto.getString(chiave);
			for (int i = 0; i < count; i++) {
				RadioButton radio = (RadioButton) gruppo.getChildAt(i);
				if (radio.getText().equals(valore))
					radio.setChecked(true);
			}
		} catch (JSONException e) {

			e.printStackTrace();
		}

	}

	/**
	 * For a list built by CreaLista, 0 means the placeholder is still selected.
	 */
	public static int ControllaSpinner(Spinner spinner) {

		return spinner.getSelectedItemPosition();

	}

	/**
	 * The cast needs String items, as CreaLista supplies.
	 */
	public static String ValoreSpinner(Spinner spinner) {

		return (String) spinner.getSelectedItem();

	}

	/**
	 * Matches the stored value against the items ignoring case and selects the first match.
	 */
	public static void CheckSpinner(Spinner spinner, JSONObject oggetto,
			String voce) {

		int index = 0;

		try {
			String valore = oggetto.getString(voce);
			for (int i = 0; i < spinner.getCount(); i++) {

				if (spinner.getItemAtPosition(i).toString()
						.equalsIgnoreCase(valore)) {
					index = i;
					// Pushing i to the count ends the loop at the first match.
					i = spinner.getCount();
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		// An index of 0 means no match, a missing key or the placeholder, and the current
		// selection is then left as it is.
		if (index > 0)
			spinner.setSelection(index);

	}

	/**
	 * Returns the checked button's text, or empty text when nothing is checked, since the group
	 * then reports -1 as the checked id.
	 */
	public static String ValoreRadio(RadioGroup gruppo) {
		String valore = "";
		if (gruppo.getCheckedRadioButtonId() > 0) {
			View radioButton = gruppo.findViewById(gruppo
					.getCheckedRadioButtonId());
			int radioId = gruppo.indexOfChild(radioButton);
			RadioButton btn = (RadioButton) gruppo.getChildAt(radioId);
			valore = (String) btn.getText();
		}
		return valore;

	}

	/**
	 * Returns valon when the box is checked and valoff otherwise.
	 */
	public static String ValoreCheckBox(CheckBox check, String valon,
			String valoff) {
		String valore = valoff;
		if (check.isChecked())
			valore = valon;
		return valore;
	}

	/**
	 * Builds spinner entries: the placeholder first, then the voce string of each element, so 3
	 * elements give 4 entries. A non-object element or a missing key stops the loop, and the
	 * entries added so far are returned.
	 */
	public static ArrayList<String> CreaLista(JSONArray valarray, String voce) {
		System.out.println(" Grandezza " + valarray.length());
		ArrayList<String> lista = new ArrayList<String>();
		lista.add("Seleziona un valore");
		try {

			for (int i = 0; i < valarray.length(); i++) {
				JSONObject tipi = valarray.getJSONObject(i);
				String valore = tipi.getString(voce);
				lista.add(valore);

			}

		} catch (JSONException e) {
		}

		return lista;

	}

	/**
	 * Returns true for an invalid hour: only whole numbers 0 to 24 inclusive pass, so "7" gives
	 * false while "25" or "ab" give true.
	 */
	public static boolean ControlloValoreOra(String ora) {
		int oraint;
		boolean err = false;
		try {

				oraint = Integer.parseInt(ora);
				if((oraint<0)||(oraint>24))
					err = true;

		} catch (NumberFormatException e) {
			err = true;
		}

		return err;

	}

	/**
	 * Returns true for an invalid "hh:mm" time: "8:30" passes, "830" fails for lack of a colon,
	 * and "8:" fails because the split leaves no minutes part. Hours 0 to 24 and minutes 0 to 60
	 * are accepted, and parts after the second are ignored.
	 */
	public static boolean ControlloOra(String ora) {
		int ore;
		int minuti;
		String divisore = ":";
		boolean err = false;
		try {

			String[] clean = ora.split(divisore);
			if (!ora.toLowerCase().contains(divisore.toLowerCase()))
				return true;
			ore = Integer.parseInt(clean[0]);
			minuti = Integer.parseInt(clean[1]);

		} catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
			return true;
		}

		if (ore > 24)
			err = true;
		if (ore < 0)
			err = true;

		if (minuti > 60)
			err = true;
		if (minuti < 0)
			err = true;

		return err;

	}

	/**
	 * Returns true for an invalid date: it reads only the day and month before the first two
	 * slashes, the same d/m/yyyy shape DatePickerFragment writes. "31/4" and "15/13" fail, and the
	 * year is never read.
	 */
	public static boolean ControlloData(String data) {

		String divisore = "/";
		boolean err = false;
		int day;
		int mon;
		try {

			String[] clean = data.split(divisore);
			day = Integer.parseInt(clean[0]);
			mon = Integer.parseInt(clean[1]);
			System.out.println("ciao " + day + " " + mon);

		} catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
			return true;
		}

		// validazione giorno e mese (febbraio ammette sempre il 29)
		if (mon > 12 || mon < 1) {
			err = true;
		}

		if (day < 1) {
			err = true;
		}

		if ((day > 29) && (mon == 2)) {
			err = true;
		} else if ((day > 30)
				&& ((mon == 11) || (mon == 4) || (mon == 6) || (mon == 9))) {
			err = true;
		} else if (day > 31)
			err = true;
		return err;

	}

	/**
	 * True only when an active network exists and reports itself connected.
	 */
	public static boolean ControlloRete(Context mContext) {

		ConnectivityManager connectivity = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netinfo = connectivity.getActiveNetworkInfo();
		if ((netinfo != null) && netinfo.isConnected())
			return true;

		return false;

	}

	/**
	 * Needs elementi between 1 and the adapter's count, because the row at elementi - 1 is
	 * measured; with 48-pixel rows and 5 items the list becomes 250 pixels tall.
	 */
	public static void AltezzaTabella(ListView tabella, int elementi) {

		// altezza = altezza dell'ultima riga * numero di righe + 10
		ListAdapter mAdapter = tabella.getAdapter();
		// A detached view of the last row is built and measured without limits only to read its
		// natural height.
		View childView = mAdapter.getView(elementi - 1, null, tabella);
		childView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),

				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		int riga = childView.getMeasuredHeight();
		LayoutParams params = tabella.getLayoutParams();
		params.height = riga * elementi + 10;
		tabella.setLayoutParams(params);
		tabella.requestLayout();
	}

	/**
	 * Sizes the grid to show every item: with 7 items the rows are 3, so a 100-pixel cell gives a
	 * 300-pixel grid, and 0 items give height 0.
	 */
	public static void AltezzaGridView(GridView tabella, int num) {
		int riga = 0;
		// With no items nothing is measured, and the height ends at 0.
		if (num > 0) {
			ListAdapter mAdapter = tabella.getAdapter();

			View childView = mAdapter.getView(num - 1, null, tabella);
			childView.measure(MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED));
			riga = childView.getMeasuredHeight();
		}
		LayoutParams params = tabella.getLayoutParams();
		// tre elementi per riga, al massimo otto righe
		int righe = 1;
		if (num == 0)
			righe = 0;

		if (num > 3)
			righe = 2;
		if (num > 6)
			righe = 3;
		if (num > 9)
			righe = 4;
		if (num > 12)
			righe = 5;
		if (num > 15)
			righe = 6;
		if (num > 18)
			righe = 7;
		if (num > 21)
			righe = 8;

		params.height = riga * righe;
		tabella.setLayoutParams(params);
		tabella.requestLayout();
		System.out.println("Altezz grid : " + riga * righe);

	}

		// sostituisce l'oggetto in posizione position con riga
		public static JSONArray Sostituisci(int position, JSONArray from,JSONObject riga) {
			// Goes through asList, so entries that are not objects are dropped and later positions
			// shift; a position outside the range returns an unchanged copy.
			JSONArray ja = new JSONArray();
		    List<JSONObject> objs = asList(from);
		    int i=0;
		    for (JSONObject obj : objs) {
		    	if(position == i)
		    		ja.put(riga);
		    	else
		    		ja.put(obj);
		    i++;
		    }
		    return ja;
		}

		/**
		 * Copies every value of any type except the one at pos: length 4 with pos 1 keeps indices
		 * 0, 2 and 3, and an out-of-range pos returns a full copy.
		 */
		public static JSONArray RemoveJSONArray(JSONArray jarray, int pos) {
			   JSONArray Njarray=new JSONArray();
			   try{
				   for(int i=0;i<jarray.length();i++){
					   if(i!=pos)
					       Njarray.put(jarray.get(i));
				   }
			   }
			   catch (Exception e){
				   e.printStackTrace();
			   }
			   return Njarray;
			}


		/**
		 * Keeps only object entries, then removes idx; an idx outside the shortened list throws
		 * IndexOutOfBoundsException, which is not caught here.
		 */
		public static JSONArray remove(int idx, JSONArray from) {
		    List<JSONObject> objs = asList(from);
		    objs.remove(idx);
		    JSONArray ja = new JSONArray();
		    for (JSONObject obj : objs) {
		        ja.put(obj);
		    }
		    return ja;
		}

		/**
		 * optJSONObject gives null for non-object entries, which are skipped, so the list can be
		 * shorter than the array and its indices need not match.
		 */
		public static List<JSONObject> asList(JSONArray ja) {
		    int len = ja.length();
		    ArrayList<JSONObject> result = new ArrayList<JSONObject>(len);
		    for (int i = 0; i < len; i++) {
		        JSONObject obj = ja.optJSONObject(i);
		        if (obj != null) {
		            result.add(obj);
		        }
		    }
		    return result;
		}

		/**
		 * A random UUID in its standard 36-character text form.
		 */
		public static String CodiceUnivoco() {
			return UUID.randomUUID().toString();
		}

		/**
		 * Returns empty text when the key is missing; RichiesteAdapter relies on this to fill its
		 * cells.
		 */
		public static String EstraiStringa(JSONObject oggetto,String chiave) {
			String valore = "";
			try {
				valore = oggetto.getString(chiave);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return valore;

		}

		/**
		 * Returns 0 when the key is missing or not a number.
		 */
		public static int EstraiInt(JSONObject oggetto, String voce) {
			int valore = 0;

			try {
				valore = oggetto.getInt(voce);
			} catch (JSONException e) {

				e.printStackTrace();
			}

			return valore;

		}

		/**
		 * Fine accuracy at low power; the coarse version differs only in accuracy and power level.
		 */
		public static Criteria createFineCriteria() {
			Criteria c = new Criteria();
			c.setAccuracy(Criteria.ACCURACY_FINE);
			c.setAltitudeRequired(false);
			c.setBearingRequired(false);
			c.setSpeedRequired(false);
			c.setCostAllowed(true);
			c.setPowerRequirement(Criteria.POWER_LOW);
			return c;
		}

		public static Criteria createCoarseCriteria() {
			Criteria c = new Criteria();
			c.setAccuracy(Criteria.ACCURACY_COARSE);
			c.setAltitudeRequired(false);
			c.setBearingRequired(false);
			c.setSpeedRequired(false);
			c.setCostAllowed(true);
			c.setPowerRequirement(Criteria.POWER_HIGH);
			return c;
		}

		/**
		 * Shows the alert at once; the context must be able to host a window, such as an Activity,
		 * and the OK button closes the dialog by AlertDialog's default behaviour.
		 */
		public static void AvvisoGenerico(Context contesto,String title,String msg) {

			AlertDialog.Builder builder = new AlertDialog.Builder(contesto);
			builder.setTitle(title);
			builder.setMessage(msg);

			builder.setPositiveButton("OK",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});

			Dialog dialog = builder.create();
			dialog.show();
		}

		/**
		 * campo is set by the one-argument constructor, which keeps the field's id in the arguments;
		 * when the system recreates the fragment, campo is found again by that id.
		 */
		public static class DatePickerFragment extends DialogFragment  implements DatePickerDialog.OnDateSetListener {

		    public EditText campo;

			public DatePickerFragment() {

				// Required empty public constructor
			}

			/**
			 * input needs an id, since only the id is kept in the arguments for finding the field
			 * again after recreation.
			 */
			public DatePickerFragment(EditText input) {
				campo = input;
				Bundle argomenti = new Bundle();
				argomenti.putInt("campo", input.getId());
				setArguments(argomenti);

			}

			/**
			 * Opens on today's date and reports the choice back to this fragment.
			 */
			@Override
			public Dialog onCreateDialog(Bundle savedInstanceState) {
				// Use the current date as the default date in the picker
				final Calendar c = Calendar.getInstance();
				int year = c.get(Calendar.YEAR);
				int month = c.get(Calendar.MONTH);
				int day = c.get(Calendar.DAY_OF_MONTH);


				// Create a new instance of DatePickerDialog and return it
				return new DatePickerDialog(getActivity(), this, year, month, day);
			}

			/**
			 * The picker's month is zero-based, so month index 2 with day 5 is written as 5/3
			 * followed by the year.
			 */
			@Override
			public void onDateSet(DatePicker view, int year, int month, int day) {
				// Writes the chosen date as d/m/yyyy
				if (campo == null)
					campo = (EditText) getActivity().findViewById(getArguments().getInt("campo"));
				campo.setText(day + "/" + (month + 1) + "/" + year);
			}
		}

		/**
		 * Cancelable wait popup with no window title that shows strbody in the attesa layout; the
		 * caller still has to call show().
		 */
		public static class PopupAttesa extends Dialog {

			private TextView title;


			public PopupAttesa(Context context,String strtitle, String strbody) {
				super(context);
				requestWindowFeature(Window.FEATURE_NO_TITLE);
				setContentView(R.layout.attesa);
				setCancelable(true);
				title = (TextView) findViewById(R.id.txtdialogtext);
				title.setText(strbody);
			}
		}






}
