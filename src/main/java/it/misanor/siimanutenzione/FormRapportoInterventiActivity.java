/*
 * Fills in and sends a field report on an intervention: address, date and times, types of work,
 * excavation areas, labour and material rows, photos and notes. onCreate binds the views and, when
 * the intent carries "modifica", preloads them from the JSON passed in "richiesta". onResume and
 * onPause start and stop location updates, so each photo can carry the latest coordinates. Dialogs
 * add rows to the manodopera and materiali JSON arrays. Salva copies every field into richiesta
 * and asks whether the work is finished, then InviaDati posts the JSON and the photo files
 * together, or stores richiesta locally when there is no network or the post fails. listafoto and
 * fotos are kept parallel by index, and rigaselezionata links a grid tap to the context-menu
 * action.
 */
package it.misanor.siimanutenzione;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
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
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TimePicker;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import it.misanor.PickerOraHandler;
import it.misanor.UtilityDataOra;
import it.misanor.siimanutenzione.adapter.GridADAPTER;
import it.misanor.siimanutenzione.adapter.ManodoperaADAPTER;
import it.misanor.siimanutenzione.adapter.MaterialiADAPTER;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class FormRapportoInterventiActivity extends Activity
                                            implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, LocationListener {

    /**
     * Sixty seconds in milliseconds (1000 * 60 = 60000), passed as the timeout argument of
     * setMaxRetriesAndTimeout in InviaDati.
     */
    private static final int CONNECTION_TIMEOUT = 1000 * 60;
    public EditText via, comune, data, operatore, orainizio, orafine, allegato,  descrizione, criticita;
    public LinearLayout areafoto;
    public Bitmap foto;
    LinearLayout form, formmateriali, formsegnalazione;
    public Spinner tipomanodopera;
    public EditText datamanodopera, tipomanodoperatext;
    /**
     * richiesta starts empty but is replaced by the preloaded request in Modifica, so keys from
     * that request are sent back alongside the ones Salva adds.
     */
    public JSONObject utente, richiesta = new JSONObject();
    public LocationManager lm;
    public ImageView miniatura;
    public double latitudine, longitudine;
    /**
     * Stays false until the first onLocationChanged and is never reset, so after one fix every
     * later photo gets the last known coordinates.
     */
    public boolean posizionevalida;
    public Context contesto;
    /**
     * Both adapters are rebuilt from the whole array each time a row is added, rather than being
     * created once.
     */
    public ManodoperaADAPTER manodoperaadapter;
    public MaterialiADAPTER materialiadapter;
    public Avvisi avviso;
    public CONFIG.PopupAttesa attesa;
    public AppDelegate APP;
    Spinner tiposegnalazione;


    public GridADAPTER adapter;
    public GridView lista;
    public ListView listamanodopera, listamateriali;
    public JSONArray manodopera,materiali;
    /**
     * Grid position last tapped or long-pressed; onContextItemSelected uses it to pick which photo
     * to rotate or delete.
     */
    public int rigaselezionata;

    /**
     * Photo files in grid order. The adapter holds this same list, so changes must be followed by
     * adapter.notifyDataSetChanged().
     */
    ArrayList<File> listafoto = new ArrayList<File>();
    /**
     * One JSON object per photo (file name plus coordinates), kept at the same index as the file
     * in listafoto; add and delete keep both lists in step.
     */
    public JSONArray fotos;
    public JSONArray listafotojson = new JSONArray();

    /**
     * Created once in onCreate and attached to every new labour spinner in AggiungiManodopera.
     */
    public AdapterView.OnItemSelectedListener SPINNERCAMBIATO;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Must be set first: the grid adapter, the dialogs and the popups below all take contesto.
        contesto=getContext();
        setContentView(R.layout.form_richiesta_intervento_idrico);

        APP= (AppDelegate)getApplication();
        // utente is read here and used by Modifica to fill the operator name, so it must be loaded
        // before Modifica runs.
        utente=APP.STORE.LeggiDatiUtente();
        data=(EditText)findViewById(R.id.data);

        // Associo la grifview e configuro i controller
        lista=(GridView)findViewById(R.id.gridview);
        listamanodopera=(ListView)findViewById(R.id.listamanodopera);
        listamateriali=(ListView)findViewById(R.id.listamateriali);
        lista=(GridView)findViewById(R.id.gridview);
        adapter=new GridADAPTER(contesto,listafoto);
        lista.setAdapter(adapter);
        lista.setOnItemClickListener(this);
        lista.setOnItemLongClickListener(this);
        // Registering the grid lets a long press open the RUOTA/CANCELLA/ANNULLA menu; a single
        // tap opens it through onItemClick.
        registerForContextMenu(lista);
        manodopera=new JSONArray();
        materiali=new JSONArray();

        SPINNERCAMBIATO=new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                System.out.println("SPinner cambiato");
                String tipologia=tipomanodopera.getSelectedItem().toString();
                // Position 0 clears the text field instead of copying the label, so the first
                // spinner entry never becomes the labour type; other positions copy the label,
                // which the user can still edit before NuovaManodopera reads it.
                if (position>0) tipomanodoperatext.setText(tipologia);
                else tipomanodoperatext.setText("");
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        };


        // Elenco foto
        fotos=new JSONArray();

        // These views must be found before Modifica runs, since it writes into allegato, comune,
        // via, data and operatore.
        allegato=(EditText)findViewById(R.id.allegqto);
        comune=(EditText)findViewById(R.id.comune);
        via=(EditText)findViewById(R.id.via);
        data=(EditText)findViewById(R.id.data);
        operatore=(EditText)findViewById(R.id.operatore);
        orainizio=(EditText)findViewById(R.id.orainizio);
        orafine=(EditText)findViewById(R.id.orafine);

        Intent intent = getIntent();
        // The field keeps its value for the life of the activity; only when the caller passes true
        // is the form preloaded from the "richiesta" extra.
        modifica=intent.getBooleanExtra("modifica",false);
        if (modifica){
            String datirichiesta=intent.getStringExtra("richiesta");
            Modifica(datirichiesta);
        }
        avviso = new Avvisi(contesto);
        attesa=new CONFIG.PopupAttesa(contesto,"","Attendere prego");
        descrizione=(EditText)findViewById(R.id.descrizione);
        criticita=(EditText)findViewById(R.id.criticita);
        // criticita can't be typed into directly; AggiungiTipologia fills it from the segnalazione
        // dialog.
        criticita.setEnabled(false);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume: with GPS off only the warning is shown and no updates are
        // requested, so posizionevalida keeps its earlier value.
        lm = (LocationManager) getSystemService(LOCATION_SERVICE);
        if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            avviso.AvvisoGPS();
        } else AvviaGPS();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the updates that AvviaGPS registered with this activity as the listener, so no
        // fixes arrive while it is paused.
        lm.removeUpdates(this);
    }

    private DatePicker pickerdata;
    private TimePicker pickerora;

    /**
     * Opens the shared time picker; the callback writes the chosen time string straight into the
     * start-time field.
     */
    public void MostraPickerInizio(View v) {
        UtilityDataOra.mostraPickerOra(getContext(), new PickerOraHandler() {
            @Override
            public void OrarioSelezionato(String orario) {
                orainizio.setText(orario);
            }
        });
    }

    /**
     * Same as MostraPickerInizio, but the chosen time goes into the end-time field.
     */
    public void MostraPickerFine(View v) {

        UtilityDataOra.mostraPickerOra(getContext(), new PickerOraHandler() {
            @Override
            public void OrarioSelezionato(String orario) {
                orafine.setText(orario);
            }
        });
    }





    boolean modifica=false;
    /**
     * Fills the form from the JSON request text. The first try sets the code (then locks that
     * field), the town and via from RECAPITO; if any key is missing, the fields after it in that
     * block stay empty. The operator comes from the stored user's nominativo, and the date is
     * always today in day/month/four-digit-year form. The last block writes VIA over the RECAPITO
     * value; if VIA is missing, via keeps RECAPITO and civico is not filled.
     */
    public void Modifica(String datirichiesta){
        try {
            richiesta=new JSONObject(datirichiesta);
            allegato.setText(richiesta.getString("CODICE"));
            allegato.setEnabled(false);
            comune.setText(richiesta.getString("COMUNE"));
            via.setText(richiesta.getString("RECAPITO"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            operatore.setText(utente.getString("nominativo"));
        } catch (JSONException e) {
            e.printStackTrace();
        }


        SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
        String datacorrente = df.format(Calendar.getInstance().getTime());
        data.setText(datacorrente);


        try {
            via.setText(richiesta.getString("VIA"));
            EditText civico=(EditText)findViewById(R.id.civico);
            civico.setText(richiesta.getString("CIVICO"));
        } catch (JSONException e) {
            e.printStackTrace();
        }



    }


    /**
     * Resizes the grid for the current photo count via CONFIG.AltezzaGridView; call it after every
     * add or remove so the grid shows all thumbnails.
     */
    public void AggiornaTabellaFoto() {
        CONFIG.AltezzaGridView(lista, listafoto.size());
    }

    /**
     * Inflates a new materials form on each call and keeps it in formmateriali, where
     * NuoviMateriali reads its fields when Aggiungi is pressed.
     */
    public void AggiungiMateriali(View v) {
        formmateriali=(LinearLayout)LayoutInflater.from(contesto).inflate(R.layout.form_materiali, null);
        AlertDialog.Builder alert = new AlertDialog.Builder(contesto);
        alert.setTitle("Aggiungi forniture di materiali idraulici edili ");
        alert.setPositiveButton("Aggiungi", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                NuoviMateriali();
            }
        });
        alert.setNegativeButton("Annulla", null);
        alert.setView(formmateriali);
        alert.show();
    }

    public void NuoviMateriali() {
        EditText tipomateriali=(EditText)formmateriali.findViewById(R.id.tipomateriali);
        EditText num=(EditText)formmateriali.findViewById(R.id.nummateriali);
        try {
            JSONObject dati=new JSONObject();
            dati.put("tipo",tipomateriali.getText().toString());
            dati.put("num",num.getText());
            // The row is appended to materiali and so is sent by Salva under the "materiali" key;
            // rows are never removed here.
            materiali.put(dati);
            materialiadapter=new MaterialiADAPTER(contesto,materiali);
            listamateriali.setAdapter(materialiadapter);
            materialiadapter.notifyDataSetChanged();
            ViewGroup.LayoutParams params =listamateriali.getLayoutParams();
            // Height grows 30 pixels per row plus 10, so with 3 rows it is 3*30+10 = 100 pixels.
            params.height=materiali.length()*30+10;
            listamateriali.setLayoutParams(params);
            listamateriali.requestLayout();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    /**
     * Each call inflates a fresh form and rebinds tipomanodopera, tipomanodoperatext and
     * datamanodopera, so NuovaManodopera and CambiaDataManodopera always act on the form of the
     * latest dialog.
     */
    public void AggiungiManodopera(View v) {
        form=(LinearLayout)LayoutInflater.from(contesto).inflate(R.layout.form_manodopera, null);
        tipomanodopera=(Spinner)form.findViewById(R.id.spinnertipomanodopera);
        tipomanodopera.setOnItemSelectedListener(SPINNERCAMBIATO);
        tipomanodoperatext=(EditText)form.findViewById(R.id.tipomanodopera);
        datamanodopera=(EditText)form.findViewById(R.id.data);


        AlertDialog.Builder alert = new AlertDialog.Builder(contesto);
        alert.setTitle("Aggiungi Manodopera e noli");
        alert.setPositiveButton("Aggiungi", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                NuovaManodopera();
            }
        });
        alert.setNegativeButton("Annulla", null);
        alert.setView(form);

        alert.show();

    }

    /**
     * Builds one row from the latest labour form (type text, date text, interventions) and appends
     * it to manodopera, which Salva sends under "manodopera".
     */
    public void NuovaManodopera() {
        EditText interventi=(EditText)form.findViewById(R.id.interventi);
        try {
            JSONObject dati=new JSONObject();
            dati.put("tipo",tipomanodoperatext.getText().toString());
            dati.put("data",datamanodopera.getText().toString());
            dati.put("interventi",interventi.getText());
            manodopera.put(dati);
            manodoperaadapter=new ManodoperaADAPTER(contesto,manodopera);
            listamanodopera.setAdapter(manodoperaadapter);
            manodoperaadapter.notifyDataSetChanged();
            ViewGroup.LayoutParams params =listamanodopera.getLayoutParams();
            // Same sizing rule as the materials list: rows*30+10 pixels, e.g. 2 rows give 70.
            params.height=manodopera.length()*30+10;
            listamanodopera.setLayoutParams(params);
            listamanodopera.requestLayout();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Without a fix the user must confirm before the camera opens; a photo taken then gets empty
     * coordinates in onActivityResult.
     */
    public void Foto(View v) {
        if (!posizionevalida) {
            AlertDialog.Builder builder = new AlertDialog.Builder(contesto);
            builder.setTitle("Attenzione !!! ");
            builder.setMessage("Non ho una posizione valida.\nContinuando la foto non sarà geolocalizzata.\nProseguo ?");
            builder.setNegativeButton("NO", null);
            builder.setPositiveButton("SI", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    avviaFoto();
                }
            });
            Dialog dialog = builder.create();
            dialog.show();
        } else avviaFoto();
    }

    private void avviaFoto() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The target file is kept on the application object, not the activity, and
        // onActivityResult reads it back from there to find the captured image.
        APP.fotocorrente = CONFIG.getTempFile(contesto);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(APP.fotocorrente));
        // Request code 1 is the only case onActivityResult handles.
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        System.out.println("tipo risposta " + requestCode);
        switch (requestCode) {
            case 1: {
                // A negative code is Activity.RESULT_OK (-1); cancelling gives 0, which only shows
                // the toast.
                if (resultCode<0) {
                    foto = CONFIG.DecodeFile(APP.fotocorrente);
                    // The decoded bitmap is written back over the same file, so the file in
                    // listafoto and the one uploaded later is the version made by
                    // CONFIG.DecodeFile.
                    CONFIG.SalvaFoto(foto,APP.fotocorrente);
                    listafoto.add(APP.fotocorrente);
                    adapter.notifyDataSetChanged();
                    AggiornaTabellaFoto();
                    // Scrivo i dati nella in un JSON da passare successivamente
                    JSONObject datifoto = new JSONObject();
                    try {
                        datifoto.put("nome", APP.fotocorrente.getName());
                        // With no fix both coordinates are empty strings, so the server gets ""
                        // rather than 0.0 for photos taken without a position.
                        datifoto.put("latitudine", posizionevalida ? latitudine : "");
                        datifoto.put("longitudine", posizionevalida ? longitudine : "");
                        // Appended right after the file was added to listafoto, so index i in
                        // fotos describes listafoto.get(i) and the upload part "foto"+i.
                        fotos.put(datifoto);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else Toast.makeText(contesto,"Scelta foto annullata",Toast.LENGTH_SHORT).show();
            }
            break;
        }
    }


    public void CambiaDataManodopera(View v){
        // Writes the chosen date into the date field of the latest labour form, so it only works
        // after AggiungiManodopera has bound datamanodopera.
        DialogFragment newFragment = new CONFIG.DatePickerFragment(datamanodopera);
        newFragment.show(getFragmentManager(), "datePicker");
    }

    public void CambiaData(View v) {
        DialogFragment newFragment = new CONFIG.DatePickerFragment(data);
        newFragment.show(getFragmentManager(), "datePicker");
    }


    /**
     * Returns the parent activity when this one is embedded in another, otherwise this activity;
     * dialogs and adapters here are built on that context.
     */
    private Context getContext() {
        Context context;
        if (getParent() != null) context = getParent();
        else context = this;
        return context;
    }


    @Override
    public void onItemClick(AdapterView<?> a, View v, int position, long id) {
        rigaselezionata=position;
        // A single tap records the position and then opens the same context menu a long press
        // would.
        this.openContextMenu(lista);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> a, View v, int position, long id) {
        rigaselezionata=position;
        // Returning false lets the long press go on to the context menu registered for the grid,
        // after the position has been stored.
        return false;
    }


    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Item ids 2, 3 and 4 are the values matched in onContextItemSelected; ANNULLA (4) has no
        // case and only closes the menu.
        menu.add(0, 2, 2, "RUOTA");
        menu.add(0, 3, 3, "CANCELLA");
        menu.add(0, 4, 4, "ANNULLA");
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        File tmpfile;
        switch (item.getItemId()) {
            case 2:
                tmpfile = listafoto.get(rigaselezionata);
                // Rotation is done on disk: decode, turn by 90 degrees, save over the same file.
                // The list keeps the same File, and notifyDataSetChanged makes the grid redraw it.
                CONFIG.SalvaFoto(CONFIG.RotateBitmap(CONFIG.DecodeFile(tmpfile), 90),tmpfile);
                listafoto.set(rigaselezionata,tmpfile);
                adapter.notifyDataSetChanged();
                break;

            case 3:
                // Deletes the file from storage, then removes the same index from listafoto and
                // fotos so the two lists stay aligned, and shrinks the grid.
                listafoto.get(rigaselezionata).delete();
                listafoto.remove(rigaselezionata);
                fotos.remove(rigaselezionata);
                adapter.notifyDataSetChanged();
                CONFIG.AltezzaGridView(lista, listafoto.size());
                break;
        }
        return false;
    }

    public void Annulla(View v) {
        this.finish();
    }

    /**
     * Gathers every field into richiesta, then asks whether the work is still in progress or
     * finished. The answer goes under "concluso" as NO or SI before InviaDati runs, so nothing is
     * sent until the user picks one.
     */
    public void Salva(View v) {
        String msg="";
        boolean errore=false;

        EditText civico=(EditText)findViewById(R.id.civico);

        RadioGroup tipologia=(RadioGroup)findViewById(R.id.tipologia);
        String tipo=((RadioButton)findViewById(tipologia.getCheckedRadioButtonId())).getText().toString();

        EditText cordinaria=(EditText)findViewById(R.id.commessaordinaria);
        EditText creperibilita=(EditText)findViewById(R.id.commessareperibilita);
        // These locals shadow the fields of the same name but are looked up by the same ids, so
        // they read the same views.
        EditText data=(EditText)findViewById(R.id.data);
        EditText operatore=(EditText)findViewById(R.id.operatore);
        EditText orainizio=(EditText)findViewById(R.id.orainizio);
        EditText orafine=(EditText)findViewById(R.id.orafine);
        CheckBox ripristino=(CheckBox)findViewById(R.id.ripristino);
        CheckBox riparazione=(CheckBox)findViewById(R.id.riparazione);
        CheckBox sostituzione=(CheckBox)findViewById(R.id.sostituzione);
        CheckBox altrotipo=(CheckBox)findViewById(R.id.altrotipo);
        EditText altrotipointervento=(EditText)findViewById(R.id.altrotipointervento);
        CheckBox derivazione=(CheckBox)findViewById(R.id.derivazione);
        CheckBox adduzione=(CheckBox)findViewById(R.id.adduzione);
        CheckBox distribuzione=(CheckBox)findViewById(R.id.distribuzione);
        CheckBox contatore=(CheckBox)findViewById(R.id.contatore);
        CheckBox collettore=(CheckBox)findViewById(R.id.collettore);
        CheckBox gruppoelettromeccanico=(CheckBox)findViewById(R.id.gruppoelettromeccanico);
        CheckBox serbatoio=(CheckBox)findViewById(R.id.serbatoio);
        CheckBox altro=(CheckBox)findViewById(R.id.altro);
        CheckBox terreno=(CheckBox)findViewById(R.id.scavosuterreno);
        CheckBox macadam=(CheckBox)findViewById(R.id.scavosumacadam);
        CheckBox asfalto=(CheckBox)findViewById(R.id.scavosuasfalto);
        EditText mqterreno=(EditText)findViewById(R.id.mqterreno);
        EditText mqmacadam=(EditText)findViewById(R.id.mqmacadam);
        EditText mqasfalto=(EditText)findViewById(R.id.mqasfalto);
        EditText interventiterreno=(EditText)findViewById(R.id.interventoterreno);
        EditText interventimacadam=(EditText)findViewById(R.id.interventomacadam);
        EditText interventiasfalto=(EditText)findViewById(R.id.interventoasfalto);
        EditText descrizione=(EditText)findViewById(R.id.descrizione);


        try {
            richiesta.put("allegato",allegato.getText().toString());
            richiesta.put("impresa","");
            richiesta.put("comune",comune.getText().toString());
            richiesta.put("via",via.getText().toString());
            richiesta.put("civico",civico.getText().toString());
            // Checkbox values go out as the strings SI or NO through CONFIG.ValoreCheckBox, and
            // the radio group's value through CONFIG.ValoreRadio.
            richiesta.put("tipologia",CONFIG.ValoreRadio(tipologia));
            richiesta.put("cordinaria",cordinaria.getText().toString());
            richiesta.put("creperibilita",creperibilita.getText().toString());
            richiesta.put("data",data.getText().toString());
            richiesta.put("operatore",operatore.getText().toString());
            richiesta.put("orainizio",orainizio.getText().toString());
            richiesta.put("orafine",orafine.getText().toString());
            richiesta.put("civico",civico.getText().toString());
            richiesta.put("ripristino",CONFIG.ValoreCheckBox(ripristino,"SI","NO"));
            richiesta.put("riparazione",CONFIG.ValoreCheckBox(riparazione,"SI","NO"));
            richiesta.put("sostituzione",CONFIG.ValoreCheckBox(sostituzione,"SI","NO"));
            richiesta.put("altrotipo",CONFIG.ValoreCheckBox(altrotipo,"SI","NO"));
            richiesta.put("altrotipointervento",altrotipointervento.getText().toString());
            richiesta.put("derivazione",CONFIG.ValoreCheckBox(derivazione,"SI","NO"));
            richiesta.put("adduzione",CONFIG.ValoreCheckBox(adduzione,"SI","NO"));
            richiesta.put("distribuzione",CONFIG.ValoreCheckBox(distribuzione,"SI","NO"));
            richiesta.put("contatore",CONFIG.ValoreCheckBox(contatore,"SI","NO"));
            richiesta.put("collettore",CONFIG.ValoreCheckBox(collettore,"SI","NO"));
            richiesta.put("gruppoelettromeccanico",CONFIG.ValoreCheckBox(gruppoelettromeccanico,"SI","NO"));
            richiesta.put("serbatoio",CONFIG.ValoreCheckBox(serbatoio,"SI","NO"));
            richiesta.put("altro",CONFIG.ValoreCheckBox(altro,"SI","NO"));
            richiesta.put("terreno",CONFIG.ValoreCheckBox(terreno,"SI","NO"));
            richiesta.put("macadam",CONFIG.ValoreCheckBox(macadam,"SI","NO"));
            richiesta.put("asfalto",CONFIG.ValoreCheckBox(asfalto,"SI","NO"));
            richiesta.put("mqterreno",mqterreno.getText().toString());
            richiesta.put("mqmacadam",mqmacadam.getText().toString());
            richiesta.put("mqasfalto",mqasfalto.getText().toString());
            richiesta.put("interventiterreno",interventiterreno.getText().toString());
            richiesta.put("interventimacadam",interventimacadam.getText().toString());
            richiesta.put("interventiasfalto",interventiasfalto.getText().toString());
            // The JSON arrays are stored by reference, so later additions before sending would
            // also be included.
            richiesta.put("manodopera",manodopera);
            richiesta.put("materiali",materiali);
            // Only names and coordinates go in the JSON; the image files themselves are attached
            // separately in InviaDati.
            richiesta.put("listafoto",fotos);
            richiesta.put("descrizione",descrizione.getText().toString());
            richiesta.put("criticita",criticita.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (errore) {
            AlertDialog.Builder builder = new AlertDialog.Builder(contesto);
            builder.setTitle("Ci sono alcuni errori");
            builder.setMessage(msg);
            builder.setIcon(R.drawable.logomedio);
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            builder.create().show();
        } else {

            AlertDialog.Builder builder = new AlertDialog.Builder(contesto);
            builder.setTitle("Attenzione !!! ");
            builder.setMessage("L'intervento è ancora in corso oppure è concluso  ?");
            builder.setNegativeButton("In corso", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        richiesta.put("concluso","NO");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    InviaDati();
                }
            });
            builder.setPositiveButton("Concluso", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        richiesta.put("concluso","SI");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    InviaDati();
                }
            });
            builder.create().show();
        }
    }

    /**
     * Sends richiesta as the "dati" text part and each photo as part "foto0", "foto1" and so on,
     * in listafoto order. With a network it shows the waiting popup and posts; success shows the
     * sent notice, failure stores richiesta locally and shows the saved notice. Without a network
     * it stores locally and closes at once.
     */
    public void InviaDati() {
        AsyncHttpClient client = new AsyncHttpClient();
        client.setMaxRetriesAndTimeout(3, CONNECTION_TIMEOUT);
        String url = CONFIG.URL + "APP/finerichiestaidrico.php";
        RequestParams params = new RequestParams();

        params.put("dati", richiesta.toString());
        System.out.println("Numero foto :" + listafoto.size());
        try {
            for (int i = 0; i < listafoto.size(); i++) {
                File fototemp = listafoto.get(i);
                // If a file can't be found, the catch below ends the loop, so that photo and any
                // after it are not attached while the post still goes ahead.
                params.put("foto" + i, fototemp);
            }
        } catch (FileNotFoundException e1) {

        }

        if (CONFIG.ControlloRete(contesto)) {
            attesa.show();
            // The handler's callbacks come back asynchronously; richiesta is read once here when
            // params are built, so later changes to it are not sent.
            client.post(url, params, new TextHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    System.out.println("OK :  " + responseString);
                    avviso.DatiInviati(FormRapportoInterventiActivity.this);

                }

                @Override
                public void onFinish() {
                    System.out.println("Connessione terminata ");
                    // onFinish runs after either success or failure, so the waiting popup is
                    // closed in both cases.
                    attesa.cancel();
                }


                @Override
                public void onProgress(int position, int length) {
                    float f = ((float) position / (float) length) * 100;
                }


                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    System.out.println("Errore" + responseString);
                    // The same store call is used in the no-network branch below, so a failed post
                    // and an offline save leave the request in the same place.
                    APP.STORE.SalvaFineRichiesteAcquedotto(richiesta);
                    avviso.DatiSalvati(FormRapportoInterventiActivity.this);
                }


            });
        } else {
            // Senza rete la richiesta viene salvata in locale
            APP.STORE.SalvaFineRichiesteAcquedotto(richiesta);
            finish();
        }
    }



    /**
     * Chooses the best enabled provider for CONFIG.createCoarseCriteria() and asks for updates
     * every 3000 ms with no minimum distance; onPause removes them.
     */
    public void AvviaGPS() {
        System.out.println("GPS Avviato");
        LocationProvider provider=lm.getProvider(lm.getBestProvider(CONFIG.createCoarseCriteria(), true));
        lm.requestLocationUpdates(provider.getName(), 3000, 0, this);
    }

    @Override
    public void onLocationChanged(Location location) {
        // Only the last fix is kept; each photo taken afterwards copies these values into its JSON
        // entry.
        latitudine = location.getLatitude();
        longitudine = location.getLongitude();
        posizionevalida = true;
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


    /**
     * Fills the segnalazione spinner with the strings CONFIG.CreaLista builds from the stored list
     * and the key "tipologia"; tiposegnalazione must be bound before this runs.
     */
    public void PopolaSpinner(){
        ArrayList<String> valori=CONFIG.CreaLista(APP.STORE.ListaInterventiFognature(),"tipologia");
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, valori);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        tiposegnalazione.setAdapter(dataAdapter);
    }

    public void AggiungiTipologia(View v){
        LayoutInflater li = LayoutInflater.from(contesto);

        // This listener only logs; the selected label is read again when Aggiungi is pressed.
        AdapterView.OnItemSelectedListener SPINNERSEGNALAZIONELISTNER=new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                System.out.println("SPinner cambiato");
                String tipologia=tiposegnalazione.getSelectedItem().toString();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        };





        formsegnalazione=(LinearLayout)li.inflate(R.layout.form_tipo_segnalazione_fognatura, null);
        tiposegnalazione=(Spinner)formsegnalazione.findViewById(R.id.spinnertiposegnalazione1);
        tiposegnalazione.setOnItemSelectedListener(SPINNERSEGNALAZIONELISTNER);
        PopolaSpinner();

        AlertDialog.Builder alert = new AlertDialog.Builder(contesto);
        alert.setTitle("Tipo di segnalazione ");
        alert.setPositiveButton("Aggiungi", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                EditText notesegnalazione = (EditText) formsegnalazione.findViewById(R.id.notesegnalazione);
                // Label and notes are joined with no separator, e.g. "Perdita" and "lato strada"
                // give "Perditalato strada", and this replaces any earlier criticita text.
                String testo=tiposegnalazione.getSelectedItem().toString()+notesegnalazione.getText().toString();
                criticita.setText(testo);
                System.out.println(testo);
            }
        });
        alert.setNegativeButton("Annulla", null);
        alert.setView(formsegnalazione);

        alert.show();



    }


}
