/*
 * A site-survey Android screen: the user takes photos with the camera, which are shown as
 * thumbnails in a grid, while GPS fixes arrive in the background, and saving sends the position
 * and every photo in one multipart POST. onResume starts location updates, or shows a warning if
 * GPS is off, and onPause stops them. Each captured file is appended to listafoto, which the inner
 * grid adapter, the upload and the context menu all read by position. rigaselezionata carries the
 * tapped position from the click handlers to the menu. Upload progress drives a horizontal
 * progress dialog.
 */
package it.misanor.siimanutenzione;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONObject;

public class FormSopralluogoActivity extends Activity implements AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener,LocationListener {
	public Context contesto;
	public Avvisi avviso;
	public ImageView miniatura;
	public Bitmap foto;
	/**
	 * Captured photo files in capture order; grid position i, upload key foto[i] and menu row i
	 * all refer to the same entry.
	 */
	ArrayList<File> listafoto = new ArrayList<File>();	
	public GridView lista;
	public LinearLayout areafoto;
	public GridAdapter adapter;
	public LocationManager lm;
	/**
	 * Stays false until the first location fix, so an upload before any fix sends empty
	 * coordinates instead of 0.0.
	 */
	public boolean posizionevalida;
	public double latitudine,longitudine;
	public AppDelegate APP;
	/**
	 * Written by both click handlers before the context menu opens, then read by
	 * onContextItemSelected to pick the file.
	 */
	public int rigaselezionata;
	public ProgressDialog progressDialog;
	/**
	 * Percentage kept in a field so the Runnable posted by aggiornaProgresso can read it.
	 */
	int progresso = 0;
	RequestParams params;
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// When the activity runs inside a parent activity, the parent is used as context;
		// GridAdapter later casts this back to Activity.
		contesto = this.getContext();
		APP = (AppDelegate)this.getApplication();
		setContentView(R.layout.form_sopralluogo);
		lista = (GridView)findViewById(R.id.gridview);
		adapter = new GridAdapter(contesto);
		lista.setAdapter(adapter);
		lista.setOnItemClickListener(this);
		lista.setOnItemLongClickListener(this);
		this.registerForContextMenu(lista);
		avviso = new Avvisi(contesto);
		posizionevalida =false;
	}
	
	@Override
	  protected void onResume() {
		super.onResume();
		 // lm is assigned here, and onResume always runs before onPause, so removeUpdates below
		 // has a manager.
		 lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		 if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			 avviso.AvvisoGPS();
			} else 
				AvviaGPS();
	 
	}

	@Override
	protected void onPause() {
		super.onPause();
		lm.removeUpdates(this);
	}
	
	public void AvviaGPS()
	{
		System.out.println("GPS Avviato");
		Criteria criteria = CONFIG.createCoarseCriteria();
		// Only enabled providers are considered, and updates are requested at most every 3000 ms
		// with no minimum distance.
		String bestProvider = lm.getBestProvider(criteria, true);
		LocationProvider lp = lm.getProvider(bestProvider);
		lm.requestLocationUpdates(lp.getName(),3000,0, this);
	}

	@Override
	public void onLocationChanged(Location location) {		
		latitudine = location.getLatitude();
		longitudine = location.getLongitude();
		posizionevalida = true;	
		System.out.println(" DATI GPS "+latitudine);
	}

	@Override
	public void onProviderDisabled(String provider) {
		
	}

	@Override
	public void onProviderEnabled(String provider) {	
		
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {	
		
	}
	
	public void Foto(View v) {
		 Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
 		// The camera writes the full image to this file, and onActivityResult reads it back from
 		// APP.fotocorrente rather than from the returned intent.
 		APP.fotocorrente=CONFIG.getTempFile(contesto);
 	
	       cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(APP.fotocorrente));
	       // Request code 1 is the only case handled in onActivityResult.
	       startActivityForResult(cameraIntent, 1);
	

 }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
	    super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
	    System.out.println("tipo risposta "+requestCode);
	    switch(requestCode) {
	    case 1 :
	    	// Activity.RESULT_OK is -1, so only a confirmed shot passes; a cancel (0) shows the
	    	// toast and adds nothing.
	    	if(resultCode<0){
	    		foto=CONFIG.DecodeFile(APP.fotocorrente);
	    		// The decoded bitmap is written back over the same file before it is listed, so
	    		// thumbnails and uploads read the processed image.
	    		CONFIG.SalvaFoto(foto,APP.fotocorrente);
	    		listafoto.add(APP.fotocorrente);
	    		adapter.notifyDataSetChanged();
	    	}
	    	else
	    		 Toast.makeText(contesto, "Scelta foto annullata", Toast.LENGTH_SHORT).show();	    	
		   break;
	    }	
}	
	
	public void InvioDati() {

		progressDialog = new ProgressDialog(contesto);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setMessage("Attendere prego");
		progressDialog.setCancelable(false);
		params = new RequestParams();
		// Coordinates go as strings, with an empty string when posizionevalida is false.
		params.put("latitudine",posizionevalida ? Double.toString(latitudine) : "");
		params.put("longitudine",posizionevalida ? Double.toString(longitudine) : "");
		try{
			for(int i=0;i<listafoto.size();i++){
				
		      File fototemp = listafoto.get(i);
		      // Each file becomes a multipart part named foto[0], foto[1] and so on, in grid
		      // order.
		      params.put("foto[" + i + "]", fototemp);
			}
	   }catch(FileNotFoundException e){
		   
	   }
		AsyncHttpClient client = new AsyncHttpClient();
		String url = CONFIG.URL + "uploadapp.php";
		System.out.println("Avvio invio file "+ url);
		progressDialog.show();
		// The request is asynchronous: InvioDati returns at once, and the dialog closes in
		// onFinish whether the upload succeeded or failed.
		client.post(url, params, new JsonHttpResponseHandler() {
		    @Override
		    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		    	System.out.println("risposta"+response.toString());
		    	System.out.println("risposta"+response.toString());
		    	avviso.DatiInviati(FormSopralluogoActivity.this);
		    }
		    @Override
	        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse){
	        	System.out.println("Errore"+statusCode);
	        }    
		    @Override
		    public void onFinish(){
		    	System.out.println("Connessione terminata ");
		    	progressDialog.cancel();
		    	
		    }
		    @Override
		    public void onProgress(int position,int len){
		    	// Example: 512 bytes of 2048 sent gives 25.0, which aggiornaProgresso truncates to
		    	// 25.
		    	float valore = ((float)position / (float)len) * 100;
		    	System.out.println("progresso: " +valore +" len: " +len);
		    	aggiornaProgresso(valore);
		    }
		});
	}
	
	
	public void Annulla(View v){	
		finish();
	}
	
	public void Salva(View v){
		InvioDati();		
		
	}
	
	public void aggiornaProgresso(float valore)
	{
		progresso = (int) valore; 
		// The dialog update is posted to the UI thread, whichever thread delivers the progress
		// callback.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				progressDialog.setProgress(progresso);
			}
		});	
	}
	
	private Context getContext() {
		Context ctx;

		if (this.getParent() != null)
			ctx = this.getParent();
		else
			ctx = this;

		return ctx;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, final View view, int indice, long id) {	
		rigaselezionata = indice;
		// A single tap opens the same menu a long press does, after recording the row.
		openContextMenu(lista);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int indice, long id) {
		rigaselezionata = indice;
		// Returning false leaves the long press unconsumed, so the context menu registered on the
		// grid opens for that row.
		return false;
	}

	
	 // MENU CONTESTUALE
	 @Override
	   public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		 // The item ids 1 to 4 match the switch cases; ANNULLA (4) has no case, so choosing it
		 // only closes the menu.
		 menu.add(0, 1, 1, "MOSTRA");
		 menu.add(0, 2, 2, "RUOTA");
		 menu.add(0, 3, 3, "CANCELLA");
		 menu.add(0, 4, 4, "ANNULLA");
	 }
	 
	  @Override
	  public boolean onContextItemSelected(MenuItem item) {
		// Handle item selection
		  File tmpfile;
		  switch (item.getItemId()) {	   

		   case 1:
			   Intent mostra = new Intent(Intent.ACTION_VIEW);
			   mostra.setDataAndType(Uri.fromFile(listafoto.get(rigaselezionata)), "image/*");
			   startActivity(mostra);
			   break;

		   case 2:			   
			   
			   tmpfile = listafoto.get(rigaselezionata);
			   Bitmap foto = CONFIG.DecodeFile(tmpfile);
			   Bitmap fotoruotata = CONFIG.RotateBitmap(foto, 90f);
			   // The rotated image overwrites the same file, so redrawing the grid decodes the new
			   // pixels.
			   CONFIG.SalvaFoto(fotoruotata, tmpfile);
			   listafoto.set(rigaselezionata, tmpfile);
			   adapter.notifyDataSetChanged();
			   break;

		   case 3:
			   // The file is deleted from storage before its entry is removed, because removal
			   // shifts later rows down by one.
			   listafoto.get(rigaselezionata).delete();
			   listafoto.remove(rigaselezionata);
			   adapter.notifyDataSetChanged();
			   // The grid height is recomputed from the new photo count.
			   CONFIG.AltezzaGridView(lista, listafoto.size());
			   break;
		   
		  }
		  return false;
	  }
	  
	  public class GridAdapter extends BaseAdapter 
	    {
	        private LayoutInflater inflater = null;
	        private Context mContext;
	        
	 
	        public GridAdapter(Context c) 
	        {
	           mContext = c; 
	        }
			
			 public int getCount() 
	 	        {
	 	    	    // The grid shows exactly one cell per entry in listafoto, so any change to
	 	    	    // that list must be followed by notifyDataSetChanged.
	 	    	    return listafoto.size();
	 	        }

	       
	        public Object getItem(int position) 
	        {
	            return null;
	        }

	       
	        public long getItemId(int position) 
	        {
	            return 0;
	        }

	        
	        public View getView(int position, View convertView, ViewGroup parent) 
	        {
	        	View v = convertView;
				if (v == null) {
					// A recycled cell is reused and only a new one is inflated, but the thumbnail
					// is decoded from disk on every call.
					v = ((Activity) mContext).getLayoutInflater().inflate(R.layout.miniatura, parent, false);
				}
	        	ImageView foto = (ImageView) v.findViewById(R.id.mini);
	        	foto.setImageBitmap(CONFIG.DecodeFile(listafoto.get(position)));
	            return v;
	      	}
	    }
}
