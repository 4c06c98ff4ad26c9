/*
 * Adapter that shows a JSONArray of requests as rows of four text cells. Each value is read
 * through Utility.EstraiStringa and EstraiInt, so a missing key shows as empty text or counts as 0
 * instead of stopping the row. Recycled rows are reused, and every cell is rewritten on each bind.
 */
package it.misanor.siimanutenzione.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import it.misanor.siimanutenzione.R;
import it.misanor.siimanutenzione.Utility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RichiesteAdapter extends BaseAdapter {

	public JSONArray lista;
	public LayoutInflater inflater;

	@Override
	public int getCount() {
		return lista.length();
	}

	public RichiesteAdapter(Context context, JSONArray lista) {
		super();

		this.lista = lista;
		inflater = LayoutInflater.from(context);

	}

	@Override
	public JSONObject getItem(int position) {
		JSONObject oggetto = null;
		try {
			oggetto = lista.getJSONObject(position);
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
			v = inflater.inflate(R.layout.cellarichieste, parent, false);
		}

		TextView campo1;
		TextView campo2;
		TextView campo3;
		TextView campo4;

		campo1 = (TextView) v.findViewById(R.id.campo1);
		campo2 = (TextView) v.findViewById(R.id.campo2);
		campo3 = (TextView) v.findViewById(R.id.campo3);
		campo4 = (TextView) v.findViewById(R.id.campo4);

		// A missing field is shown empty, so no field keeps the recycled row's text.
		try {
			JSONObject oggetto = lista.getJSONObject(position);
			String via =Utility.EstraiStringa(oggetto,"VIA");
			String civico = Utility.EstraiStringa(oggetto,"CIVICO");

			// A missing TOTRICHIESTE counts as 0, so no "in corso" line is added.
			int totrichieste = Utility.EstraiInt(oggetto, "TOTRICHIESTE");

			System.out.println("dati " + oggetto);

			// The first cell stacks DATA and ORARIO on one line, STATO on the next, and "in corso"
			// as a third line when TOTRICHIESTE is positive.
			String valorecampo1 = Utility.EstraiStringa(oggetto,"DATA") + " "
					+ Utility.EstraiStringa(oggetto,"ORARIO") + "\n";
			valorecampo1 += Utility.EstraiStringa(oggetto,"STATO");
			if (totrichieste > 0)
				valorecampo1 += "\n in corso";

			campo1.setText(valorecampo1);
			campo2.setText(Utility.EstraiStringa(oggetto,"INTERVENTO"));
			campo3.setText(Utility.EstraiStringa(oggetto,"PRIORITA"));
			// The fourth cell puts COMUNE on its own line, then the street, house number and
			// contact joined by spaces.
			campo4.setText(Utility.EstraiStringa(oggetto,"COMUNE") + "\n" + via
					+ " " + civico + " "
					+ Utility.EstraiStringa(oggetto,"RECAPITO"));

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return v;
	}

}
