/*
 * Adapter that shows a JSONArray of materials as rows, each with the tipo and num strings of one
 * object. The array is read live on each call, and getItem returns the object at a position or
 * null when that entry is not an object.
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

public class MaterialiADAPTER extends BaseAdapter {

	public LayoutInflater inflater;
	public JSONArray elencopost;

	public MaterialiADAPTER(Context context, JSONArray lista) {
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
			v = inflater.inflate(R.layout.cellamateriali, parent, false);

		}
		// A new cellamateriali row is built on every call, whatever convertView holds.
		v = inflater.inflate(R.layout.cellamateriali, parent, false);

		TextView tipo = (TextView) v.findViewById(R.id.celltipomateriali);
		TextView numero = (TextView) v.findViewById(R.id.cellnummateriali);

		// A missing tipo leaves num unset as well, because the exception skips the rest of the
		// block.
		try {
			JSONObject materiale = elencopost.getJSONObject(position);
			tipo.setText(materiale.getString("tipo"));
			numero.setText(materiale.getString("num"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return v;
	}

}
