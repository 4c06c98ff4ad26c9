/*
 * Adapter that shows a JSONArray of labour entries as rows, each with the tipo, data and
 * interventi strings of one object. The array is read live on every call, so changing it and
 * notifying the list updates the rows. getItem returns the JSONObject at a position, or null when
 * that entry is not an object.
 */
package it.misanor.siimanutenzione.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import it.misanor.siimanutenzione.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ManodoperaADAPTER extends BaseAdapter {

	public LayoutInflater inflater;
	public JSONArray elencopost;

	public ManodoperaADAPTER(Context context, JSONArray lista) {
		elencopost = lista;
		inflater = LayoutInflater.from(context);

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
			v = inflater.inflate(R.layout.cellamanodopera, parent, false);

		}
		// A fresh row is inflated on every call, so the result never depends on convertView.
		v = inflater.inflate(R.layout.cellamanodopera, parent, false);

		TextView tipo = (TextView) v.findViewById(R.id.celltipomanodopera);
		TextView data = (TextView) v.findViewById(R.id.celldata);
		TextView interventi = (TextView) v.findViewById(R.id.cellinterventi);
		// Fields are set in order, so a missing key stops at that field and leaves the fields
		// before it filled.
		try {
			JSONObject manodopera = elencopost.getJSONObject(position);
			tipo.setText(manodopera.getString("tipo"));
			data.setText(manodopera.getString("data"));
			interventi.setText(manodopera.getString("interventi"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return v;
	}

}
