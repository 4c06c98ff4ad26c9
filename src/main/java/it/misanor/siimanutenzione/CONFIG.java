/*
 * Static helpers shared by the app's screens: reading radio and checkbox values, turning JSON
 * arrays into spinner-style lists, checking typed dates, sizing list and grid views, and handling
 * photo files and bitmaps. CheckServer ties the network parts together: it checks for an active
 * network, shows a PopupAttesa, sends a GET to the server base URL and reports the reply with
 * AvvisoGenerico. Photo handling goes from getTempFile or LeggiFile to a File, then DecodeFile,
 * optionally RotateBitmap, and finally SalvaFoto. DatePickerFragment writes dates as
 * day/month/year, the format ControlloData parses.
 */
package it.misanor.siimanutenzione;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.location.Criteria;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.UUID;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CONFIG  {
    /**
     * Shared application object, held statically so these helpers and other classes can reach it
     * without passing it around.
     */
    public static AppDelegate APP;
    
   /**
    * Server base URL, read from the system property when set, otherwise the built-in default;
    * callers append paths such as APP/testconnessione.php, so the value must end with a slash.
    */
   public final static String URL = System.getProperty("siimanutenzione.url", "https://203.0.113.10/SII_MANUTENZIONE/");
    
    
    // Caricamento valore di un radiogroup
    public static String ValoreRadio(RadioGroup gruppo)    
    {
      String valore = ""; 
 
      // getCheckedRadioButtonId returns -1 when nothing is checked, so in that case the empty
      // string is returned.
      if(gruppo.getCheckedRadioButtonId() > 0)
      {
        View radioButton = gruppo.findViewById(gruppo.getCheckedRadioButtonId());
        int radioId = gruppo.indexOfChild(radioButton);
        // The checked button's text itself is the returned value, so the labels in the layout are
        // the values the callers get.
        RadioButton btn = (RadioButton) gruppo.getChildAt(radioId);
        valore = (String) btn.getText();
      }
      return valore;
    }
    
    // Caricamento valore di un checkbox
    public static String ValoreCheckBox(CheckBox check ,String valon , String valoff)    
    {
      // Returns valoff unless the box is checked, letting callers map a checkbox to any pair of
      // strings, for example "SI"/"NO".
      String valore = valoff; 
       if(check.isChecked())
                       {
                           valore = valon;
                       }
      return valore;
    }
    
    
    // Creazione di un'ArrayList dal jsonarray
    public static ArrayList<String> CreaLista(JSONArray valarray , String voce)
    {
        System.out.println( " Grandezza " + valarray.length());
         ArrayList<String> lista = new ArrayList<String>();
         // The placeholder sits at index 0, so JSON element i ends up at list position i+1;
         // callers mapping a selection back to the array must subtract one.
         lista.add("Seleziona un valore");
         try {
             for (int i = 0; i < valarray.length(); i++) {
                 JSONObject oggetto = valarray.getJSONObject(i);
                 // If an element lacks the key voce, the JSONException ends the loop and the list
                 // returned holds only the items read before it.
                 String testo = oggetto.getString(voce);
                 lista.add(testo);

             }
         } catch (JSONException e) {
         }
         return lista;
    }
    
    // Controllo data campi per errori in inserimento
    public static boolean ControlloData(String data)
    {
        boolean err = false;
        try {

        // This expects day/month first, as written by DatePickerFragment. The year is not checked,
        // and February accepts 29 in any year. A true result means the date is invalid, and
        // non-numeric or missing parts also return true.
        String[] clean = data.split("/");
        int day = Integer.parseInt(clean[0]); 
        int mon = Integer.parseInt(clean[1]);
        System.out.println("ciao " + day + " " + mon);
        // Example: "31/4/2024" gives day 31 and mon 4, which is caught by the 30-day-month branch
        // below, so true (invalid) is returned.
        if(mon > 12 || mon < 1){err = true;}
        if(day < 1){err =true;}
        if(day > 29 && mon == 2){err =true;}
        else if(day > 30 && (mon == 11 || mon == 4 || mon == 6 || mon ==9 )) err= true;
        else if(day > 31){err = true;}
        }
        catch(NumberFormatException | ArrayIndexOutOfBoundsException e) {return true;}
        
        return err;
    }
    
    // Controllo Connessione
    static public boolean ControlloRete(Context mContext) {
        ConnectivityManager connectivity = (ConnectivityManager) mContext
                .getSystemService (Context.CONNECTIVITY_SERVICE );
        // getActiveNetworkInfo is null when there is no active network, which the null check below
        // handles before isConnected.
        NetworkInfo netinfo = connectivity.getActiveNetworkInfo();
        // Ritorna true se c'è una connessione di rete
        return netinfo!=null &&  netinfo.isConnected();
    }
   
    public static void CheckServer(final Context contesto)
    {
        System.out.println("Controllo connessione server  " + CONFIG.URL );
        if(ControlloRete(contesto))
        {
             // The wait dialog is shown before the request and closed in onFinish, which the
             // library calls after both success and failure.
             final PopupAttesa attesa = new PopupAttesa(contesto,"ATTENDERE", "Attendere prego");
             attesa.show();
            // richiesta al server
        AsyncHttpClient client = new AsyncHttpClient();
        String url = CONFIG.URL + "APP/testconnessione.php";
        // The request runs asynchronously, so CheckServer returns at once; the result only reaches
        // the user through the alert dialogs in the callbacks.
        client.get(url, new TextHttpResponseHandler() 
            {
                @Override
                 public void onFinish() 
                {
                  // Completed the request (either success or failure)  
                    attesa.cancel();
                     System.out.println("Controllo connessione terminato  ");
                 }
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
              System.out.println("Controllo connessione Fallito" + statusCode );  
             // error handler
               AvvisoGenerico(contesto, "Errore connessione", responseString);
             }
     
             @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                 // success handler
              System.out.println("Risposta " + responseString );
                 AvvisoGenerico(contesto, "Controllo connessione", responseString);
              }
          
            });
        }else{System.out.println("No rete");}
    }
    
    
    // allunganto manualmente l'altezza della tabella  per farne vedere tutte le righe
     public static void AltezzaTabella(ListView tabella , int elementi)
     {
         
        ListAdapter mAdapter = tabella.getAdapter();
        // Create layout used as row for the list
        View childView = mAdapter.getView(elementi - 1, null, tabella);
        childView.measure(  View.MeasureSpec.makeMeasureSpec(0,
                                View.MeasureSpec.UNSPECIFIED),
                        View.MeasureSpec.makeMeasureSpec(0,
                                View.MeasureSpec.UNSPECIFIED));
         int riga =childView.getMeasuredHeight();   
         ViewGroup.LayoutParams params = tabella.getLayoutParams();
         // Example: rows 48 px high and 5 elements give 48 * 5 + 10 = 250 px, enough for the
         // ListView to show every row without scrolling.
         params.height = riga * elementi + 10;
         tabella.setLayoutParams(params);
         tabella.requestLayout();
    }
     // stesso discorso per le gridview
     public static void AltezzaGridView(GridView tabella , int num)
     {
         int riga = 0;
         // With no items no view is measured, riga stays 0 and the grid height becomes 0.
         if(num > 0)
         {
            ListAdapter mAdapter = tabella.getAdapter();
            View childView = mAdapter.getView(num - 1, null, tabella);
            childView.measure(  View.MeasureSpec.makeMeasureSpec(0,
                                View.MeasureSpec.UNSPECIFIED),
                        View.MeasureSpec.makeMeasureSpec(0,
                                View.MeasureSpec.UNSPECIFIED));
            riga =childView.getMeasuredHeight();   
         }
         ViewGroup.LayoutParams params = tabella.getLayoutParams();

         // The ladder assumes three items per row, rounding up and capping at 8 rows: num 7 gives
         // 3 rows, num 3 gives 1, and any num over 21 gives 8.
         int righe = 1;
         if(num==0) righe = 0;
         if(num>3) righe = 2;
         if(num>6) righe = 3;
         if(num>9) righe = 4;
         if(num>12) righe = 5;
         if(num>15) righe =6;
         if(num>18) righe = 7;
         if(num>21) righe = 8;
         
         // Unlike AltezzaTabella, no extra padding is added: 3 rows of 120 px give exactly 360 px.
         params.height = riga * righe ;
         tabella.setLayoutParams(params);
         tabella.requestLayout();
          System.out.println("Altezz grid : " + riga * righe  );
    }
     
     // Ritorna un nome univoco per salvare nuove immagini
     static public File getTempFile(Context context){
        // Images live in a folder named after the app's package at the root of external storage,
        // shared with LeggiFile.
        File path = new File(Environment.getExternalStorageDirectory(),context.getPackageName());
        if(!path.exists()) {
            path.mkdir();
        }
       UUID uniqueKey = UUID.randomUUID();
       // A random UUID makes the name unique, so a new photo never overwrites an earlier one; only
       // the File object is returned and nothing is created on disk.
       String nomefile = "IMG" +uniqueKey.toString() + ".jpg";
        return  new File(path,nomefile);  
    }
     // Ritorna il file col nome dato nella cartella dell'app, creando la cartella se manca

      static public File LeggiFile(Context context,String nomefile)
      {
        File path = new File(Environment.getExternalStorageDirectory(),context.getPackageName());
        if(!path.exists()) {
            path.mkdir();
        }
        // The returned File points at the name given whether or not such a file exists; callers
        // must check exists() before reading it.
        return  new File(path,nomefile);          
      }
      // settaggio criterio di ricerca accurato
      static public Criteria createFineCriteria() {
        Criteria criterio = new Criteria();
        // The fine and coarse criteria differ only in accuracy; both allow cost and high power and
        // need no altitude, bearing or speed.
        criterio.setAccuracy(Criteria.ACCURACY_FINE);
        criterio.setAltitudeRequired(false);
        criterio.setBearingRequired(false);
        criterio.setSpeedRequired(false);
        criterio.setCostAllowed(true);
        criterio.setPowerRequirement(Criteria.POWER_HIGH);
        return criterio;
    }
      // settaggio criterio di ricerca celle
      static public Criteria createCoarseCriteria() {
        Criteria criterio = new Criteria();
        criterio.setAccuracy(Criteria.ACCURACY_COARSE);
        criterio.setAltitudeRequired(false);
        criterio.setBearingRequired(false);
        criterio.setSpeedRequired(false);
        criterio.setCostAllowed(true);
        criterio.setPowerRequirement(Criteria.POWER_HIGH);
        return criterio;
    }
       private static final int REQUIRED_SIZE=600;
       // decodifica immagini per renderle più leggere
      
      static public  Bitmap DecodeFile(File f)
      {

      Bitmap bitmap = null;
       try 
      {
     
      BitmapFactory.Options opzioni = new BitmapFactory.Options();
      // The first pass reads only the image dimensions into outWidth and outHeight, without
      // allocating pixels; the stream is then reopened for the real decode.
      opzioni.inJustDecodeBounds = true;
      FileInputStream dimensioni = new FileInputStream(f);
      BitmapFactory.decodeStream(dimensioni,null,opzioni);
      dimensioni.close();
      int scale=1;
      while(opzioni.outWidth/scale/2>=REQUIRED_SIZE && opzioni.outHeight/scale/2>=REQUIRED_SIZE)
          scale*=2;
      BitmapFactory.Options opzioniCampionatura = new BitmapFactory.Options();
      int reqHeight = 768;
      int reqWidth = 1024;
      int height = opzioni.outHeight; //altezza originale
      int width = opzioni.outWidth; // lunghezza originale
      int inSampleSize = 1;
      // The sample size comes from the original size against a 1024x768 target. Example: 4096x3072
      // gives heightRatio round(4) and widthRatio round(4), so inSampleSize 4 and a 1024x768
      // bitmap.
      if (height > reqHeight || width > reqWidth) {
        int heightRatio = Math.round((float) height / (float) reqHeight);
        int widthRatio = Math.round((float) width / (float) reqWidth);
        // The smaller of the two ratios is taken, so neither side drops much below the target;
        // BitmapFactory treats inSampleSize as a power of two and rounds other values down.
        if (heightRatio < widthRatio) {
            inSampleSize = heightRatio;
           } else {inSampleSize = widthRatio;}
        }
      opzioniCampionatura.inSampleSize=inSampleSize;
      FileInputStream immagine = new FileInputStream(f);
      bitmap = BitmapFactory.decodeStream(immagine, null, opzioniCampionatura);
      immagine.close();
      
        } catch (IOException e) {}
      // Returns null if the file cannot be opened or read, so callers must check the result before
      // using it.
      return bitmap;
      }
      // salvataggio foto
      static public void SalvaFoto(Bitmap bitmap , File file)
      {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // The bitmap is compressed to JPEG at quality 90 in memory first, so the file is opened
        // only once the data is ready.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bos);
        byte[] bitmapdata = bos.toByteArray(); 
        FileOutputStream fos = null;
        try {      
            fos = new FileOutputStream(file);
           } catch (FileNotFoundException e) {
              e.printStackTrace();
            }
        // If the file cannot be opened, the error is only printed and nothing is written.
        if (fos == null) {
            return;
        }
              try {
              fos.write(bitmapdata);
               } catch (IOException e) {
               e.printStackTrace();
              } finally {
                  try {
                      // Closing in finally releases the stream even when the write fails.
                      fos.close();
                  } catch (IOException e) {
                      e.printStackTrace();
                  }
              }
      }
      static public Bitmap RotateBitmap(Bitmap source, float angle)
        {
              Matrix matrix = new Matrix();
              matrix.postRotate(angle);
              // The angle is in degrees; the rotated copy uses the full source and filtering, and
              // for 90 or 270 degrees width and height swap.
              return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        }
      
     // classi di popup
    public static class PopupAttesa extends  Dialog
      {
      private TextView title;
      /**
       * Only strbody is displayed, in txtdialogtext of the attesa layout; the dialog can be
       * dismissed with the back button.
       */
      public PopupAttesa(Context context, String strtitle, String strbody){
           super(context);
           requestWindowFeature(Window.FEATURE_NO_TITLE);
           setContentView(R.layout.attesa);
           setCancelable(true);
           title=(TextView)findViewById(R.id.txtdialogtext);
           title.setText(strbody);
      }
      }
     public static void AvvisoGenerico(Context contesto,String title,String msg){
            AlertDialog.Builder builder = new AlertDialog.Builder(contesto);
            builder.setTitle(title);
            builder.setMessage(msg);
            builder.setIcon(R.drawable.logomedio);
            // The empty listener gives the dialog an OK button; pressing it just dismisses the
            // alert.
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {       
            @Override
            public void onClick(DialogInterface dialog,int which) {           
            }
        });

        Dialog dialog = builder.create();
        dialog.show();
    } 
      public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
      public EditText campo;
      /**
       * This no-argument constructor lets the system recreate the fragment. campo is then found
       * again by the field's id, which the other constructor keeps in the arguments.
       */
      public DatePickerFragment() {}
      /**
       * Keeps the field directly and stores its id in the arguments, which the system keeps if the
       * fragment is recreated.
       */
      public DatePickerFragment(EditText Input)
      {
        campo = Input;
        Bundle argomenti = new Bundle();
        argomenti.putInt("campo", Input.getId());
        setArguments(argomenti);
      }
      @Override
      public Dialog onCreateDialog(Bundle savedInstanceState) {
      // The picker opens on today's date each time, not on the date already in the field.
      final Calendar c = Calendar.getInstance();
      int year = c.get(Calendar.YEAR);
      int month = c.get(Calendar.MONTH);
      int day = c.get(Calendar.DAY_OF_MONTH);
      return new DatePickerDialog(getActivity(), this, year, month, day);
      } 
      
      @Override
      public void onDateSet(DatePicker view, int year, int month, int day) {
      // After recreation campo is null, so it is looked up in the hosting activity by the stored
      // id; this needs the field still present in that layout.
      if (campo == null) campo = (EditText) getActivity().findViewById(getArguments().getInt("campo"));
      // DatePicker months run 0 to 11, hence month + 1; example: 5 March 2024 is written as
      // "5/3/2024", with no zero padding, as ControlloData expects.
      campo.setText( day + "/" + (month + 1) + "/" + year );
      }
      }
}
