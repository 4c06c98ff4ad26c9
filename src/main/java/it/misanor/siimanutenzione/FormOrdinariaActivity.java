/*
 * Ordinary maintenance form split into three areas, each with a tab button, only one area shown at
 * a time. onCreate pairs LAYOUT[i] with BOTTONI[i], keeps area 0 visible and greys the other
 * buttons; Toggle switches areas using the touched button's tag as index. Two date fields are
 * filled through a date picker and Annulla closes the form.
 */
package it.misanor.siimanutenzione;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class FormOrdinariaActivity extends Activity {
	/**
	 * Parallel arrays indexed 0 to 2; their length must match the hard-coded 3 used by the loops
	 * and array sizes.
	 */
	public int[] LAYOUT={R.id.area1,R.id.area2,R.id.area3};
	public int[] BOTTONI={R.id.buttonarea1,R.id.buttonarea2,R.id.buttonarea3};
	public String[] titoli = {};
	 public LinearLayout[] aree;
	 public EditText aperturadata;
	 public EditText caricodata;
	 
	 public Button[] bottoniaree ;
	 public Context contesto;
	 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		contesto = getContext();
		setContentView(R.layout.form_m_ordinaria);
		
		aree= new LinearLayout[3];
		bottoniaree= new Button[3];
			
		for(int i=0; i<3;i++)
		{
			final LinearLayout area = (LinearLayout) findViewById(LAYOUT[i]);
			Button bottonearea = (Button) findViewById(BOTTONI[i]);
			aree[i]= area;
			bottoniaree[i]=bottonearea;
			// Area 0 keeps the layout's visibility and button background, so it is the one shown
			// first.
			if(i>0)
			{
				area.setVisibility(View.GONE);
				bottoniaree[i].setBackgroundResource(R.drawable.bottonigrigi_selector);
			}
		}
		
		aperturadata = (EditText) findViewById(R.id.apertura_data);
		caricodata = (EditText) findViewById(R.id.carico_data);
	}
	
	public void Annulla(View v)
	{
		finish();
	}
	
	public void Salva(View v)
	{}
	
	public void CambiaDataApertura(View v) {
		DialogFragment newFragment = new CONFIG.DatePickerFragment(aperturadata);
		newFragment.show(getFragmentManager(), "datePicker");
	}

	public void CambiaDataCarico(View v) {
		DialogFragment newFragment = new CONFIG.DatePickerFragment(caricodata);
		newFragment.show(getFragmentManager(), "datePicker");
	}

	
	public void Toggle(View v)
	{
		// The button tag must be an integer string from 0 to 2 matching its index: tag "1" shows
		// area2 and highlights buttonarea2; any other value throws.
		int tag = Integer.parseInt(v.getTag().toString());
		
		System.out.println("Tasto toccato "+tag);
		// Resets every area and button first so exactly one area ends up visible.
		for(int i=0;i<3;i++)
		{
			bottoniaree[i].setBackgroundResource(R.drawable.bottonigrigi_selector);
			aree[i].setVisibility(View.GONE);
		}
		aree[tag].setVisibility(View.VISIBLE);
		bottoniaree[tag].setBackgroundResource(R.drawable.bottonitab_selector);
	}
	
	private Context getContext() {
		return (getParent() != null) ? 
				getParent() : 
					this;
	}
	}
