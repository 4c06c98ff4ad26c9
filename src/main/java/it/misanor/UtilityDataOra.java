/*
 * Shows a dialog with a 24-hour time picker built from the picker_ora layout. When the user
 * confirms, it hands the chosen time to a PickerOraHandler as a zero-padded HH:MM string.
 * Cancelling closes the dialog without calling the handler, so the handler runs only on a
 * confirmed choice.
 */
package it.misanor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TimePicker;

import it.misanor.siimanutenzione.R;

//UTILITY PER LA DATA E L'ORA

public class UtilityDataOra {
	
	private Context contesto;
	

	//POPUP CON PICKER ORARIO
	public static void mostraPickerOra(Context contesto,final PickerOraHandler handler){

	    LayoutInflater factory = LayoutInflater.from(contesto);
	    final View layout = factory.inflate(R.layout.picker_ora, null);
	   
	     final TimePicker pickerora = (TimePicker) layout.findViewById(R.id.pickerora);
	    
	     pickerora.setIs24HourView(true);
	     
	     
		AlertDialog.Builder builder = new AlertDialog.Builder(contesto);
		
		builder.setView(layout)
			   .setNegativeButton("Annulla", new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			                dialog.cancel();
			           }
			       })
			   .setPositiveButton("Imposta", new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int which) {
			        	   int ora = pickerora.getCurrentHour();
			        	   int minuti = pickerora.getCurrentMinute();
			        	   // Each part is padded to two digits, so hour 9 and minute 5 become
			        	   // "09:05". The handler runs before the dialog is closed.
			        	   handler.OrarioSelezionato(String.format("%02d",ora)+":"+String.format("%02d",minuti));
			        	   dialog.cancel();
			        	   
			          }
			       });
	     
		builder.show();
	}
	
	
}
