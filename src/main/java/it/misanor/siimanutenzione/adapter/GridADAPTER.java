/*
 * Adapter that shows each photo file of a list as a thumbnail cell for a grid. Rows are inflated
 * only when no view is recycled, and each call decodes the file at that position into a bitmap
 * through CONFIG.DecodeFile. The context is cast to Activity to get its inflater, so it must be
 * one. getItem returns the position itself and every item id is 0.
 */
package it.misanor.siimanutenzione.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import it.misanor.siimanutenzione.CONFIG;
import it.misanor.siimanutenzione.R;

import java.io.File;
import java.util.ArrayList;

public class GridADAPTER extends BaseAdapter {
	private Context mContext;
	public ArrayList<File> listafoto = new ArrayList<File>();
	private LayoutInflater inflater = null;

	public GridADAPTER(Context contesto, ArrayList<File> lista) {
		mContext = contesto;
		listafoto = lista;
	}

	@Override
	public int getCount() {

		return listafoto.size();
	}



	@Override
	public Object getItem(int position) {

		return position;
	}



	@Override
	public long getItemId(int position) {

		return 0;
	}


	



	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;

	    if (v == null) {
	        // The cast fails unless the adapter was built with an Activity.
	        inflater = ((Activity)mContext).getLayoutInflater();
	        v = inflater.inflate(R.layout.miniatura, parent, false);
	    }

	    ImageView foto = (ImageView) v.findViewById(R.id.mini);
	    // Decoding happens on every bind, so a recycled cell always shows the file at its current
	    // position.
	    foto.setImageBitmap( CONFIG.DecodeFile( listafoto.get(position) ) );

	    return v;
	}

}
