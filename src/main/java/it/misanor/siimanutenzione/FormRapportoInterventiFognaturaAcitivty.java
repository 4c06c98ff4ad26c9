/*
 * Lets the user fill in a sewer-service intervention request, either blank or prefilled from a
 * JSON record in the launching Intent, and submits it to the server. Two lists of {tipologia,
 * note} JSON objects, one of reports and one of presumed intervention types, are built through
 * dialogs and shown in ListViews through TipologieADAPTER, whose remove callbacks rebuild the list
 * and its adapter. Salva reads every widget into one JSON object and posts it as the dati
 * parameter. When there is no network, or the post fails, that same object goes to
 * APP.STORE.SalvaRichieste instead. Fields carry the shared state: the two arrays, the current
 * dialog views and, in edit mode, the loaded record.
 */
package it.misanor.siimanutenzione;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import it.misanor.siimanutenzione.adapter.TipologieADAPTER;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every button handler here (Annulla, Salva, CambiaData, AggiungiSegnalazione, AggiungiTipologie)
 * takes a View, the signature Android needs for handlers bound by name from the layout.
 */
public class FormRapportoInterventiFognaturaAcitivty extends Activity{
    public Context contesto;
    public CONFIG.PopupAttesa attesa;
    public Avvisi avviso;
    public AppDelegate APP;
    /**
     * Reports added so far, one {tipologia, note} object each; Salva sends it under the key
     * segnalazioni.
     */
    public JSONArray listasegnalazioni;
    /**
     * Presumed intervention types, same shape as listasegnalazioni; Salva sends it under the key
     * interventi.
     */
    public JSONArray listainterventi;
    public ListView tabellasegnalazioni;
    public ListView tabellainterventi;
    /**
     * Root of the most recently inflated report dialog; NuovaSegnalazione reads its notes field
     * from here, so it must belong to the dialog whose button was pressed.
     */
    public LinearLayout formsegnalazione;
    public LinearLayout forminterventi;
    public Spinner tiposegnalazione;
    public Spinner tipointerventi;
    public TipologieADAPTER segnalazioniadapter;
    public TipologieADAPTER interventiadapter;
    public AdapterView.OnItemSelectedListener SPINNERSEGNALAZIONELISTNER;
    public AdapterView.OnItemSelectedListener SPINNERINTERVENTILISTNER;
    /**
     * Remove callback for the report list. It reassigns listasegnalazioni to whatever
     * Utility.RemoveJSONArray returns and binds a new adapter to that array. Removing position 1
     * from three rows leaves two, and 2 is passed to CONFIG.AltezzaTabella.
     */
    public TipologieADAPTER.tipologieInterface RIMUOVISEGNALAZIONE = new TipologieADAPTER.tipologieInterface() {
        @Override
        public void rimuoviTipologia(int posizione) {
            listasegnalazioni = Utility.RemoveJSONArray(listasegnalazioni, posizione);
            segnalazioniadapter = new TipologieADAPTER(contesto,listasegnalazioni);
            tabellasegnalazioni.setAdapter(segnalazioniadapter);
            // Here this is the anonymous callback itself, so the new adapter keeps calling this
            // same remover.
            segnalazioniadapter.settaInterfaccia(this);
            segnalazioniadapter.notifyDataSetChanged();
            CONFIG.AltezzaTabella(tabellasegnalazioni,listasegnalazioni.length());
        }
    };
    /**
     * Same rebuild as RIMUOVISEGNALAZIONE, applied to listainterventi and tabellainterventi.
     */
    public TipologieADAPTER.tipologieInterface RIMUOVIINTERVENTO = new TipologieADAPTER.tipologieInterface() {
        @Override
        public void rimuoviTipologia(int posizione) {
            listainterventi = Utility.RemoveJSONArray(listainterventi, posizione);
            interventiadapter = new TipologieADAPTER(contesto,listainterventi);
            tabellainterventi.setAdapter(interventiadapter);
            interventiadapter.settaInterfaccia(this);
            interventiadapter.notifyDataSetChanged();
            CONFIG.AltezzaTabella(tabellainterventi,listainterventi.length());
        }
    };
    /**
     * 1000*60 gives 60000; Salva passes it to setMaxRetriesAndTimeout together with a retry count
     * of 3.
     */
    private static final int CONNECTION_TIMEOUT=1000*60;
    /**
     * Comes from the modifica Intent extra. When true, Salva sends modifica "1" together with the
     * id of richiesta.
     */
    public boolean modifica = false;
    /**
     * Set only by PopolaForm, so it is non-null only after an edit-mode launch whose JSON parsed.
     */
    public JSONObject richiesta;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Dialogs and adapters are built with this context, which is the parent activity when this
        // one is embedded in another.
        contesto = getContext();
        setContentView(R.layout.form_richiesta_intervento_fognatura);
        APP = (AppDelegate)getApplication();
        tabellasegnalazioni = (ListView)findViewById(R.id.listasegnalazioni);
        tabellainterventi= (ListView)findViewById(R.id.listainterventi);
        // Both lists start empty, so a new request can be saved with no rows and sends two empty
        // arrays.
        listasegnalazioni = new JSONArray();
        listainterventi= new JSONArray();
        // The selection handlers read the chosen item and do nothing more with it;
        // NuovaSegnalazione and NuovoIntervento read the spinner again when the dialog is
        // confirmed.
        SPINNERSEGNALAZIONELISTNER = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                System.out.println("SPinner cambiato");
                String tipologia = tiposegnalazione.getSelectedItem().toString();


            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        };
        SPINNERINTERVENTILISTNER= new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                System.out.println("SPinner cambiato");
                String tipologia = tipointerventi.getSelectedItem().toString();


            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        };
        // Wait popup shown by Salva during the upload and closed in onFinish.
        attesa = new CONFIG.PopupAttesa(contesto,"","Attendere prego");
        avviso = new Avvisi(contesto);
        Intent intent = getIntent();
        modifica = intent.getBooleanExtra("modifica",false);
        System.out.println("Modifica "+modifica);
        // In edit mode the record arrives as a JSON string in the richiesta extra and fills the
        // form before the user sees it.
        if(modifica) {
            String datirichiesta = intent.getStringExtra("richiesta");
             PopolaForm(datirichiesta);

        }
    }
    /**
     * Copies a saved request into the form widgets and both lists. getString, getInt and
     * getJSONArray throw JSONException when a key is missing. Execution then jumps to the catch,
     * which only prints the trace, so any fields after the missing key stay blank and the two
     * lists keep their previous contents.
     */
    public void PopolaForm(String datirichiesta){
        try {
          richiesta = new JSONObject(datirichiesta);
            System.out.println("richiesta "+richiesta);
            EditText archivio = (EditText)findViewById(R.id.archivio) ;
            EditText protocollo  = (EditText)findViewById(R.id.protocollo) ;
            protocollo.setText(richiesta.getString("CODICE"));
            EditText data  = (EditText)findViewById(R.id.data) ;
            EditText ora = (EditText)findViewById(R.id.oraintervento) ;
            EditText ente = (EditText)findViewById(R.id.ente) ;
            CheckBox cittadinoutentecheck=(CheckBox)findViewById(R.id.cittadinoutente);
            CheckBox richiestacheck=(CheckBox)findViewById(R.id.richiestainterna);
            EditText riferimento = (EditText)findViewById(R.id.riferimento) ;
            EditText telefonoriferimento = (EditText)findViewById(R.id.telefonoriferimento) ;
            EditText contatto = (EditText)findViewById(R.id.contatto) ;
            EditText telefonocontatto = (EditText)findViewById(R.id.telefonocontatto) ;
            EditText comune = (EditText)findViewById(R.id.comune1) ;
            comune.setText(richiesta.getString("COMUNE"));
            EditText cittapaese = (EditText)findViewById(R.id.cittapaese) ;
            EditText localita = (EditText)findViewById(R.id.localita1) ;
            localita.setText(richiesta.getString("LOCALITA"));
            EditText via = (EditText)findViewById(R.id.via1) ;
            via.setText(richiesta.getString("RECAPITO"));
            EditText descrizione = (EditText)findViewById(R.id.descrizionerichiesta) ;
            RadioGroup urgenza = (RadioGroup)findViewById(R.id.urgenza);
            String tipologiaurgenza="";
            // getCheckedRadioButtonId returns -1 when nothing is checked, so the positive test
            // means some button is selected.
            if(urgenza.getCheckedRadioButtonId()>0){
                RadioButton tipo = (RadioButton) findViewById(urgenza.getCheckedRadioButtonId());
                 tipologiaurgenza = tipo.getText().toString();
            }
            EditText  operatore = (EditText)findViewById(R.id.operatore1) ;
            EditText tecnico = (EditText)findViewById(R.id.tecnicoincaricato) ;
            EditText note = (EditText)findViewById(R.id.note1) ;

            archivio.setText(richiesta.getString("numeroarchivio"));
            protocollo.setText(richiesta.getString("protocollo"));
            data.setText(richiesta.getString("data"));
            ora.setText(richiesta.getString("ora"));
            ente.setText(richiesta.getString("ente"));
            // Only a value of exactly 1 ticks a box; any other number leaves it in its layout
            // state.
            if(richiesta.getInt("cittadinoutente")==1){
                cittadinoutentecheck.setChecked(true);
            }
            // The loaded record stores the internal-request flag under richiestau2.
            if(richiesta.getInt("richiestau2")==1){
                richiestacheck.setChecked(true);
            }
            riferimento.setText(richiesta.getString("nome"));
            telefonoriferimento.setText(richiesta.getString("telefono"));
            contatto.setText(richiesta.getString("contatto"));
            telefonocontatto.setText(richiesta.getString("telefonocontatto"));
            comune.setText(richiesta.getString("comune"));
            cittapaese.setText(richiesta.getString("cittapaese"));
            localita.setText(richiesta.getString("localita"));
            via.setText(richiesta.getString("via"));
            descrizione.setText(richiesta.getString("descrizione"));
            operatore.setText(Utility.EstraiStringa(richiesta, "operatore"));
            note.setText(richiesta.getString("note"));
            tecnico.setText(richiesta.getString("tecnico"));
            RadioButton urgenzabutton=null;
            String tipourgenza= richiesta.getString("urgenza");
            // The stored text is compared without regard to case against the button labels, so
            // both "alta" and "ALTA" select R.id.alta.
            if(tipourgenza.equalsIgnoreCase("Pronto Intervento")){
                urgenzabutton = (RadioButton) findViewById(R.id.prontointervento);
            }
            if(tipourgenza.equalsIgnoreCase("Alta")){
                urgenzabutton = (RadioButton) findViewById(R.id.alta);
            }
            if(tipourgenza.equalsIgnoreCase("Media")){
                urgenzabutton = (RadioButton) findViewById(R.id.media);
            }
            if(tipourgenza.equalsIgnoreCase("Bassa/Programmabile")){
                urgenzabutton = (RadioButton) findViewById(R.id.bassa);
            }
            // una richiesta salvata senza urgenza non seleziona alcun pulsante
            if(urgenzabutton!=null){
                urgenzabutton.setChecked(true);
            }

            // The server's arrays replace the empty ones from onCreate. Adapters are bound with
            // their remove callbacks, so saved rows can be deleted and new ones appended.
            listasegnalazioni = richiesta.getJSONArray("segnalazioni");
            segnalazioniadapter = new TipologieADAPTER(contesto,listasegnalazioni);
            tabellasegnalazioni.setAdapter(segnalazioniadapter);
            segnalazioniadapter.settaInterfaccia(RIMUOVISEGNALAZIONE);
            segnalazioniadapter.notifyDataSetChanged();
            CONFIG.AltezzaTabella(tabellasegnalazioni,listasegnalazioni.length());

            listainterventi = richiesta.getJSONArray("interventi");
            interventiadapter = new TipologieADAPTER(contesto,listainterventi);
            tabellainterventi.setAdapter(interventiadapter);
            interventiadapter.settaInterfaccia(RIMUOVIINTERVENTO);
            interventiadapter.notifyDataSetChanged();
            CONFIG.AltezzaTabella(tabellainterventi,listainterventi.length());








        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
    /**
     * Closes the form without saving or sending anything.
     */
    public void Annulla(View v){
        finish();
    }

    /**
     * Reads every widget into the dati JSON object and uploads it. With no network, or when the
     * post fails, dati is passed to APP.STORE.SalvaRichieste instead. Checkboxes become the
     * strings "1" or "0". The urgency is the label text of the checked radio button, or an empty
     * string when none is checked.
     */
    public void Salva(View v){
        EditText archivio = (EditText)findViewById(R.id.archivio) ;
        EditText protocollo  = (EditText)findViewById(R.id.protocollo) ;
        EditText data  = (EditText)findViewById(R.id.data) ;
        EditText ora = (EditText)findViewById(R.id.oraintervento) ;
        EditText ente = (EditText)findViewById(R.id.ente) ;
        CheckBox cittadinoutentecheck=(CheckBox)findViewById(R.id.cittadinoutente);
        String cittadinoutente="0";
        if(cittadinoutentecheck.isChecked()){
            cittadinoutente="1";
        }
        CheckBox richiestacheck=(CheckBox)findViewById(R.id.richiestainterna);
        String richiestainterna="0";
        if(richiestacheck.isChecked()){
            richiestainterna="1";
        }
        EditText riferimento = (EditText)findViewById(R.id.riferimento) ;
        EditText telefonoriferimento = (EditText)findViewById(R.id.telefonoriferimento) ;
        EditText contatto = (EditText)findViewById(R.id.contatto) ;
        EditText telefonocontatto = (EditText)findViewById(R.id.telefonocontatto) ;
        EditText comune = (EditText)findViewById(R.id.comune1) ;
        EditText cittapaese = (EditText)findViewById(R.id.cittapaese) ;
        EditText localita = (EditText)findViewById(R.id.localita1) ;
        EditText via = (EditText)findViewById(R.id.via1) ;
        EditText descrizione = (EditText)findViewById(R.id.descrizionerichiesta) ;
        RadioGroup urgenza = (RadioGroup)findViewById(R.id.urgenza);
        String tipologiaurgenza="";
        if(urgenza.getCheckedRadioButtonId()>0){
            RadioButton tipo = (RadioButton) findViewById(urgenza.getCheckedRadioButtonId());
            tipologiaurgenza = tipo.getText().toString();
        }
        EditText  operatore = (EditText)findViewById(R.id.operatore1) ;
        EditText tecnico = (EditText)findViewById(R.id.tecnicoincaricato) ;
        EditText note = (EditText)findViewById(R.id.note1) ;
        AsyncHttpClient client = new AsyncHttpClient();
        client.setMaxRetriesAndTimeout(3,CONNECTION_TIMEOUT);
        String url = CONFIG.URL + "APP/richiestafognatura.php";
        RequestParams params = new RequestParams();
        JSONObject dati= new JSONObject();
        try {
            // Values from the stored user profile and user id are sent with every request.
            JSONObject utente = APP.STORE.LeggiDatiUtente();
            dati.put("tipo", utente.get("tipo"));
            dati.put("idutente",Integer.toString(APP.STORE.GetUserID()));
            dati.put("archivio",archivio.getText().toString());
            dati.put("protocollo",protocollo.getText().toString());
            dati.put("data",data.getText().toString());
            dati.put("ora",ora.getText().toString());
            dati.put("ente",ente.getText().toString());
            dati.put("cittadinoutente",cittadinoutente);
            dati.put("richiestainterna",richiestainterna);
            dati.put("riferimento",riferimento.getText().toString());
            dati.put("telefonoriferimento",telefonoriferimento.getText().toString());
            dati.put("contatto",contatto.getText().toString());
            dati.put("telefonocontatto",telefonocontatto.getText().toString());
            dati.put("comune",comune.getText().toString());
            dati.put("cittapaese",cittapaese.getText().toString());
            dati.put("localita",localita.getText().toString());
            dati.put("via",via.getText().toString());
            dati.put("descrizione",descrizione.getText().toString());
            dati.put("urgenza",tipologiaurgenza);
            dati.put("operatore",operatore.getText().toString());
            dati.put("tecnico",tecnico.getText().toString());
            dati.put("note",note.getText().toString());
            dati.put("segnalazioni",listasegnalazioni);
            dati.put("interventi",listainterventi);
            // In edit mode the server gets the id of the loaded record; this relies on PopolaForm
            // having set richiesta.
            if(modifica){
                dati.put("modifica","1");
                dati.put("idrichiesta",richiesta.getString("id"));
            }else{
                dati.put("modifica","0");
            }




        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The whole request travels as a single JSON string in the form parameter dati.
        params.put("dati",dati.toString());
        System.out.println("DATI RICHIESTA "+dati);

        // Offline, dati is queued through SalvaRichieste and the form closes at once, with no
        // dialog.
        if(CONFIG.ControlloRete(contesto)){
            attesa.show();
            client.post(url, params, new TextHttpResponseHandler() {
            @Override
            public void onProgress(int bytesWritten, int totalSize) {
                float progress = ((float) bytesWritten / (float) totalSize) * 100;

            }

            @Override
            public void onFinish() {
                System.out.println("Connessione terminata ");
                attesa.cancel();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                System.out.println("ok :"+responseString);
                try {
                    JSONObject risposta = new JSONObject(responseString);
                    if(risposta.get("risposta").toString().equalsIgnoreCase("ok")){
                        avviso.DatiInviati(FormRapportoInterventiFognaturaAcitivty.this);
                    }else {
                        avviso.ErroreInvio();
                    }
                } catch (JSONException e) {
                    avviso.ErroreInvio();
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                System.out.println("Errore :"+responseString);
                APP.STORE.SalvaRichieste(dati);
                avviso.DatiSalvati(FormRapportoInterventiFognaturaAcitivty.this);
            }

        });
        }
        else {
            APP.STORE.SalvaRichieste(dati);
            finish();
        }


    }
    /**
     * Hands the date EditText to CONFIG.DatePickerFragment, shown under the tag datePicker.
     */
    public  void CambiaData(View v){
        DialogFragment newFragment = new CONFIG.DatePickerFragment((EditText)findViewById(R.id.data));
        newFragment.show(getFragmentManager(), "datePicker");
    }
    /**
     * When this activity is hosted inside another activity, getParent returns the host, and that
     * is used for dialogs and inflation; otherwise the activity itself is used.
     */
    private Context getContext(){
        Context context;
        if (getParent() != null)
            context = getParent();
        else
            context = this;
        return context;
    }
    /**
     * Fills the report-type spinner with the tipologia value of each entry from
     * ListaTipologieSegnalazioneFognatura. tiposegnalazione must already point at the spinner of
     * the current dialog.
     */
    public void PopolaSpinner(){
        JSONArray tipologie = APP.STORE.ListaTipologieSegnalazioneFognatura();
        ArrayList<String> categorie = CONFIG.CreaLista(tipologie,"tipologia");
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, categorie);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        tiposegnalazione.setAdapter(dataAdapter);

    }

    /**
     * Inflates a fresh dialog form on each call and stores it and its spinner in fields.
     * NuovaSegnalazione reads them when Aggiungi is tapped, so these assignments have to come
     * before the dialog is shown. Annulla has no listener, so it only closes the dialog and adds
     * nothing.
     */
    public void AggiungiSegnalazione(View v){
        formsegnalazione = (LinearLayout) LayoutInflater.from(contesto).inflate(R.layout.form_tipo_segnalazione_fognatura, null);
        tiposegnalazione = (Spinner)formsegnalazione.findViewById(R.id.spinnertiposegnalazione1);
        tiposegnalazione.setOnItemSelectedListener(SPINNERSEGNALAZIONELISTNER);
        PopolaSpinner();

        AlertDialog.Builder alert = new AlertDialog.Builder(contesto);
        alert.setTitle("Tipo di segnalazione ");
        alert.setPositiveButton("Aggiungi", new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog,int whichButton){
                NuovaSegnalazione();
            }
        });
        alert.setNegativeButton("Annulla", null);
        alert.setView(formsegnalazione);
        alert.show();
    }
    /**
     * Appends one {tipologia, note} object built from the current dialog and rebinds the list.
     * With two existing rows, the new one becomes index 2 and CONFIG.AltezzaTabella receives 3.
     */
    public void NuovaSegnalazione(){
        EditText notesegnalazione = (EditText)formsegnalazione.findViewById(R.id.notesegnalazione);
        try {
            JSONObject dati = new JSONObject();
            dati.put("tipologia",tiposegnalazione.getSelectedItem().toString());
            // getText is put without toString, so the value stored in the array is the Editable
            // object, not a String.
            dati.put("note",notesegnalazione.getText());
            listasegnalazioni.put(dati);
            segnalazioniadapter = new TipologieADAPTER(contesto,listasegnalazioni);
            tabellasegnalazioni.setAdapter(segnalazioniadapter);
            segnalazioniadapter.settaInterfaccia(RIMUOVISEGNALAZIONE);
            segnalazioniadapter.notifyDataSetChanged();
            CONFIG.AltezzaTabella(tabellasegnalazioni,listasegnalazioni.length());

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
    /**
     * Counterpart of PopolaSpinner for the intervention-type spinner, drawing on
     * ListaInterventiFognature; tipointerventi must already be assigned.
     */
    public void PopolaSpinnerInterventi(){
        JSONArray tipologie = APP.STORE.ListaInterventiFognature();
        ArrayList<String> categorie = CONFIG.CreaLista(tipologie, "tipologia");
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, categorie);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        tipointerventi.setAdapter(dataAdapter);


    }
    /**
     * Same flow as AggiungiSegnalazione, but for intervention types: a fresh form in
     * forminterventi and tipointerventi, and NuovoIntervento runs on Aggiungi.
     */
    public void AggiungiTipologie(View v){
        forminterventi = (LinearLayout) LayoutInflater.from(contesto).inflate(R.layout.form_tipo_interventi_fognatura, null);
        tipointerventi = (Spinner)forminterventi.findViewById(R.id.spinnertipointerventi1);
        tipointerventi.setOnItemSelectedListener(SPINNERINTERVENTILISTNER);
        PopolaSpinnerInterventi();

        AlertDialog.Builder alert = new AlertDialog.Builder(contesto);
        alert.setTitle("Tipologie d'intervento presunte ");
        alert.setPositiveButton("Aggiungi", new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog,int whichButton){
                NuovoIntervento();
            }
        });
        alert.setNegativeButton("Annulla", null);
        alert.setView(forminterventi);
        alert.show();
    }
    /**
     * Appends the chosen intervention type and its notes to listainterventi. It then binds a new
     * adapter with RIMUOVIINTERVENTO, so the new row can be removed.
     */
    public void NuovoIntervento(){
        EditText noteintervento = (EditText)forminterventi.findViewById(R.id.noteinterventi);
        try {
            JSONObject dati = new JSONObject();
            dati.put("tipologia",tipointerventi.getSelectedItem().toString());
            dati.put("note",noteintervento.getText());
            listainterventi.put(dati);
            interventiadapter = new TipologieADAPTER(contesto,listainterventi);
            tabellainterventi.setAdapter(interventiadapter);
            interventiadapter.settaInterfaccia(RIMUOVIINTERVENTO);
            interventiadapter.notifyDataSetChanged();
            CONFIG.AltezzaTabella(tabellainterventi,listainterventi.length());

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


}
