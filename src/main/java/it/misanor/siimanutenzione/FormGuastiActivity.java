/*
 * Fault report form with a date field chosen through a picker and a dialog for adding a report
 * type picked from a spinner. onCreate builds the shared listener SPINNERCAMBIATO; each call to
 * AggiungeSegnalazione inflates a fresh form, points the spinner and text fields at it, fills the
 * spinner with types from APP.STORE and shows it in an AlertDialog whose positive button calls
 * AggiungiTipologia. The listener writes into whichever form was inflated last.
 */
package it.misanor.siimanutenzione;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import org.json.JSONArray;

public class FormGuastiActivity extends Activity {

	public Context contesto;
	public EditText data;
	public AppDelegate APP;
	public LinearLayout formtipologie;
	public Spinner spinnertipologie;
	public EditText tipologiasegnalazione;
	public EditText caricodata;
	public AdapterView.OnItemSelectedListener SPINNERCAMBIATO;
	public JSONArray tipologie;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		contesto = getContext();
		setContentView(R.layout.form_guasti);

		APP = (AppDelegate) getApplication();
		data = (EditText) findViewById(R.id.data);

		SPINNERCAMBIATO = new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int position,
					long id) {
				System.out.println("SPinner cambiato");
				// tipologiasegnalazione is assigned in AggiungeSegnalazione before the listener is
				// attached, so it is set whenever this runs.
				final String tipologia = spinnertipologie.getSelectedItem().toString();
				// Position 0 counts as no choice and clears the text; any other position copies
				// the item's label, so position 2 copies the third entry.
				if(position>0) {
					tipologiasegnalazione.setText(tipologia);
				}
				else {
					tipologiasegnalazione.setText("");
				}
 
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
			}
		};

		tipologie = new JSONArray();

	}

	public void AggiungeSegnalazione(View v) {
		// Inflated anew on each call, so the dialog always starts empty and formtipologie refers
		// to the latest one.
		formtipologie = (LinearLayout) LayoutInflater.from(contesto).inflate(
				R.layout.form_tipo_segnalazione, null);
		
		tipologiasegnalazione = (EditText) formtipologie.findViewById(R.id.tipologiasegnalazione); 
		
		spinnertipologie = (Spinner) formtipologie.findViewById(R.id.spinnertiposegnalazione); 		
		spinnertipologie.setOnItemSelectedListener(SPINNERCAMBIATO);
		
		JSONArray tipi = APP.STORE.ListaTipologieSegnalazione();
		ArrayAdapter<String> tipologieAdapter = new ArrayAdapter<String>(
				contesto, android.R.layout.simple_spinner_item,
				CONFIG.CreaLista(tipi, "tipologia"));
		
		tipologieAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		spinnertipologie.setAdapter(tipologieAdapter);

		AlertDialog.Builder alert = new AlertDialog.Builder(contesto);

		alert.setTitle("Aggiungi tipologia segnalazione ");
		alert.setPositiveButton("Aggiungi",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int whichButton) {

						AggiungiTipologia();

					}
				});

		alert.setNegativeButton("Annulla", null);

		alert.setView(formtipologie);
		alert.show();

	}
	
	public void AggiungiTipologia()
	{
		// Reads the note field of the form currently held in formtipologie.
		EditText nota = (EditText) formtipologie.findViewById(R.id.notesegnalazione);
	}

	public void CambiaData(View v) {
		// The picker is handed the data field, which it is given to fill.
		DialogFragment newFragment = new CONFIG.DatePickerFragment(data);
		newFragment.show(getFragmentManager(), "datePicker");
	}
	
	
	private Context getContext() {
		return (getParent() != null) ? 
				getParent() : 
					this;
	}

}
