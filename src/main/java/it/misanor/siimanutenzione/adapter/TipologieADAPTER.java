/*
 * Adapter that lists the chosen report types, each row showing its tipologia and note and holding
 * a delete button. A click reads the row position back from the button's tag and passes it to the
 * registered tipologieInterface, which does the removal. settaInterfaccia must be called before
 * any click, because the listener calls interfaccia without checking it.
 */
package it.misanor.siimanutenzione.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import it.misanor.siimanutenzione.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TipologieADAPTER extends BaseAdapter {

	public LayoutInflater inflater;
	public JSONArray elencopost;
	public tipologieInterface interfaccia;
	public boolean criticita=false;
	public boolean problemi=false;
	
	
	
	public TipologieADAPTER(Context context, JSONArray lista) {
		elencopost = lista;
		inflater = LayoutInflater.from(context);

	}
	
	/**
	 * Registers the receiver of delete clicks, needed before any row's button is pressed.
	 */
	public void settaInterfaccia(tipologieInterface inter){
		
		this.interfaccia = inter;
		
	}

	@Override
	public int getCount() {
		return elencopost.length();
	}

	public Object getItem(int position) {
		JSONObject oggetto = null;
		try {
			oggetto = elencopost.getJSONObject(position);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return oggetto;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		View v = convertView;
		if (v == null) {
			v = inflater.inflate(R.layout.cellasegnalazioni, parent, false);

		}
		// A new row is inflated on every call, so a fresh button and listener are made for each
		// bind.
		v = inflater.inflate(R.layout.cellasegnalazioni, parent, false);
		Button cancella = (Button) v.findViewById(R.id.cancellatipologia);

		TextView tipo = (TextView) v.findViewById(R.id.celltipologia);
		TextView note = (TextView) v.findViewById(R.id.cellnotetipologia);
		try {
			JSONObject tipologia = elencopost.getJSONObject(position);
			tipo.setText(tipologia.getString("tipologia"));
			note.setText(tipologia.getString("note"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The position is kept as a String tag and parsed back when the button is clicked.
		cancella.setTag("" + position);
		
		cancella.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The tag, not a captured variable, carries the position: in row 3 the tag is "3"
				// and the removal receives 3.
				int posizione = Integer.parseInt((String) v.getTag());
				System.out.println("posizione " + v.getTag());

				interfaccia.rimuoviTipologia(posizione);

			}

		});

		return v;
	}
	
	/**
	 * Implemented by the owner of the list, which removes the entry at the given position.
	 */
	public static interface tipologieInterface
	{
		 void rimuoviTipologia(int posizione);		
	}
	

	



}
