// Stand-in for the maintenance service's server (its PHP pages under APP/ and uploadapp.php),
// which is not to be had. It serves, on loopback, the calls that the app makes, doing their work
// on its own data: users, types, priorities and requests loaded fresh from dati.json at each start;
// what the app files is kept in memory and photos in a temporary folder.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerSII {

	private final HttpServer http;
	private final String base;
	private final JSONObject db;
	private final Path cartellafoto;
	private final Map<String, List<JSONObject>> ricevuti = new HashMap<>();

	// Starts on the host, port and path of the URL that the app uses (system property
	// siimanutenzione.url).
	public static ServerSII avvia() throws IOException {
		return new ServerSII(URI.create(System.getProperty("siimanutenzione.url")));
	}

	private ServerSII(URI url) throws IOException {
		base = url.getPath();
		try (InputStream in = ServerSII.class.getResourceAsStream("dati.json")) {
			db = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			// what was filed before this start: the history of some requests
			JSONObject archivio = db.getJSONObject("archivio");
			for (Iterator<String> pagine = archivio.keys(); pagine.hasNext();) {
				String pagina = pagine.next();
				for (int i = 0; i < archivio.getJSONArray(pagina).length(); i++)
					aggiungi(pagina, archivio.getJSONArray(pagina).getJSONObject(i));
			}
		} catch (JSONException e) {
			throw new IOException(e);
		}
		cartellafoto = Files.createTempDirectory("serversii");
		http = HttpServer.create(new InetSocketAddress(url.getHost(), url.getPort()), 0);
		http.createContext(base, this::gestisci);
		http.start();
	}

	public void ferma() {
		http.stop(0);
	}

	// What was filed through a page (dati and photos, or the parameters of a request's
	// management), in arrival order.
	public synchronized List<JSONObject> ricevuti(String pagina) {
		return new ArrayList<>(ricevuti.getOrDefault(pagina, new ArrayList<>()));
	}

	public synchronized JSONObject richiesta(String codice) {
		JSONArray richieste = db.optJSONArray("richieste");
		for (int i = 0; i < richieste.length(); i++) {
			if (richieste.optJSONObject(i).optString("CODICE").equals(codice))
				return richieste.optJSONObject(i);
		}
		return null;
	}

	public Path cartellaFoto() {
		return cartellafoto;
	}

	private void gestisci(HttpExchange scambio) throws IOException {
		String pagina = scambio.getRequestURI().getPath().substring(base.length());
		int codice = 200;
		String risposta;
		try {
			Map<String, String> p = new HashMap<>();
			List<String> foto = new ArrayList<>();
			leggiParametri(scambio, p, foto);
			synchronized (this) {
				risposta = rispondi(pagina, p, foto);
			}
			if (risposta == null) {
				codice = 404;
				risposta = "pagina non trovata";
			}
		} catch (JSONException e) {
			codice = 500;
			risposta = "errore: " + e.getMessage();
		}
		byte[] corpo = risposta.getBytes(StandardCharsets.UTF_8);
		scambio.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
		scambio.sendResponseHeaders(codice, corpo.length);
		try (OutputStream out = scambio.getResponseBody()) {
			out.write(corpo);
		}
	}

	private String rispondi(String pagina, Map<String, String> p, List<String> foto) throws JSONException {
		switch (pagina) {
		case "APP/testconnessione.php":
			return "Connessione al server riuscita";
		case "APP/login.php":
			return login(p.get("nomeutente"), p.get("password")).toString();
		case "APP/sincronizzadatabase.php":
			return new JSONObject().put("tipologie", db.getJSONArray("tipologie"))
					.put("tipologiefognatura", db.getJSONArray("tipologiefognatura"))
					.put("interventifognatura", db.getJSONArray("interventifognatura")).toString();
		case "APP/listarichiesteserver.php":
			return listaRichieste(p.get("ambito"), p.get("servizio")).toString();
		case "APP/gestionerichieste.php":
			aggiungi(pagina.substring(4), new JSONObject(p));
			return gestioneRichiesta(p).toString();
		case "APP/listasopralluoghi.php":
			return listaSopralluoghi(p.get("idrichiesta")).toString();
		case "APP/chiudisegnalazione.php": {
			JSONObject richiesta = richiesta(p.get("codice"));
			if (richiesta == null || !concluso(p.get("codice")))
				return esito("errore").toString();
			richiesta.put("STATO", "Chiusa");
			return esito("ok").toString();
		}
		case "APP/sopralluogofognatura.php":
		case "APP/finerichiesta.php":
		case "APP/finerichiestaidrico.php":
		case "APP/richiestafognatura.php":
			return conserva(pagina.substring(4), p, foto);
		case "uploadapp.php": {
			JSONObject upload = new JSONObject().put("latitudine", p.get("latitudine"))
					.put("longitudine", p.get("longitudine")).put("foto", new JSONArray(foto));
			aggiungi(pagina, upload);
			return esito("ok").put("foto", foto.size()).toString();
		}
		default:
			return null;
		}
	}

	private JSONObject login(String nomeutente, String password) throws JSONException {
		JSONArray utenti = db.getJSONArray("utenti");
		for (int i = 0; i < utenti.length(); i++) {
			JSONObject utente = utenti.getJSONObject(i);
			if (utente.getString("nomeutente").equals(nomeutente) && utente.getString("password").equals(password)) {
				return new JSONObject().put("registrato", 1).put("attivo", utente.getInt("attivo"))
						.put("idutente", utente.getInt("idutente")).put("nominativo", utente.getString("nominativo"))
						.put("ambito", utente.getString("ambito")).put("tipo", utente.getString("tipo"));
			}
		}
		return new JSONObject().put("registrato", 0).put("attivo", 0).put("idutente", 0);
	}

	private JSONObject listaRichieste(String ambito, String servizio) throws JSONException {
		JSONArray priorita = db.getJSONArray("priorita");
		JSONArray richieste = db.getJSONArray("richieste");
		JSONArray lista = new JSONArray();
		for (int i = 0; i < richieste.length(); i++) {
			JSONObject r = richieste.getJSONObject(i);
			if (r.getString("AMBITO").equals(ambito) && r.getString("SERVIZIO").equalsIgnoreCase(servizio)
					&& !r.getString("STATO").equals("Chiusa")) {
				JSONObject riga = new JSONObject(r.toString());
				riga.put("PRIORITA", priorita.getJSONObject(r.getInt("INDICEPRIORITA") - 1).getString("DESCRIZIONE"));
				riga.put("TOTRICHIESTE", rapporti(r.getString("CODICE")).length());
				lista.put(riga);
			}
		}
		return new JSONObject().put("richieste", lista).put("priorita", priorita);
	}

	private JSONObject gestioneRichiesta(Map<String, String> p) throws JSONException {
		JSONObject richiesta = richiesta(p.get("codice"));
		if (richiesta == null)
			return esito("errore");
		if ("1".equals(p.get("modalita"))) {
			richiesta.put("STATO", "Aperta");
			richiesta.put("ACCETTAZIONE", nominativo(p.get("idutente")));
			return esito("ok");
		}
		if ("3".equals(p.get("modalita"))) {
			int priorita = Integer.parseInt(p.get("priorita"));
			if (priorita < 1 || priorita > db.getJSONArray("priorita").length())
				return esito("errore");
			richiesta.put("INDICEPRIORITA", priorita);
			return esito("ok");
		}
		return esito("errore");
	}

	private String nominativo(String idutente) throws JSONException {
		JSONArray utenti = db.getJSONArray("utenti");
		for (int i = 0; i < utenti.length(); i++) {
			if (String.valueOf(utenti.getJSONObject(i).getInt("idutente")).equals(idutente))
				return utenti.getJSONObject(i).getString("nominativo");
		}
		return "";
	}

	private JSONObject listaSopralluoghi(String codice) throws JSONException {
		JSONArray sopralluoghi = new JSONArray();
		for (JSONObject s : ricevuti.getOrDefault("sopralluogofognatura.php", new ArrayList<>())) {
			JSONObject dati = s.getJSONObject("dati");
			if (codice.equals(codiceDi(dati)))
				sopralluoghi.put(riga(dati.optString("data"), dati.optString("descrizione"), dati.optString("tipoesito")));
		}
		return new JSONObject().put("chiusa", concluso(codice) ? 1 : 0).put("sopralluoghi", sopralluoghi)
				.put("richieste", rapporti(codice));
	}

	// The reports (sewer end of intervention, water report) filed for a request.
	private JSONArray rapporti(String codice) throws JSONException {
		JSONArray lista = new JSONArray();
		for (String pagina : new String[] { "finerichiesta.php", "finerichiestaidrico.php" }) {
			for (JSONObject r : ricevuti.getOrDefault(pagina, new ArrayList<>())) {
				JSONObject dati = r.getJSONObject("dati");
				if (codice.equals(codiceDi(dati))) {
					String data = dati.has("datachiusura") ? dati.getString("datachiusura") : dati.optString("data");
					lista.put(riga(data, dati.optString("descrizione", dati.optString("interventoms")),
							dati.optString("criticita", dati.optString("notechiusura"))).put("concluso", dati.optString("concluso")));
				}
			}
		}
		return lista;
	}

	private boolean concluso(String codice) throws JSONException {
		JSONArray rapporti = rapporti(codice);
		for (int i = 0; i < rapporti.length(); i++) {
			if (rapporti.getJSONObject(i).getString("concluso").equals("SI"))
				return true;
		}
		return false;
	}

	// A form filed from a request carries its CODICE; one filed without names it in its own fields.
	private static String codiceDi(JSONObject dati) {
		return dati.optString("CODICE", dati.optString("protocollo", dati.optString("allegato")));
	}

	private static JSONObject riga(String data, String descrizione, String criticita) throws JSONException {
		return new JSONObject().put("DATA", data).put("DESCRIZIONE", descrizione).put("CRITICITA", criticita);
	}

	private String conserva(String pagina, Map<String, String> p, List<String> foto) throws JSONException {
		JSONObject dati;
		try {
			dati = new JSONObject(p.get("dati"));
		} catch (JSONException | NullPointerException e) {
			return esito("errore").toString();
		}
		if (pagina.equals("richiestafognatura.php") && "1".equals(dati.optString("modifica"))) {
			List<JSONObject> richieste = ricevuti.getOrDefault(pagina, new ArrayList<>());
			for (int i = 0; i < richieste.size(); i++) {
				if (richieste.get(i).getString("id").equals(dati.getString("idrichiesta")))
					richieste.set(i, new JSONObject().put("id", dati.getString("idrichiesta")).put("dati", dati));
			}
			return esito("ok").toString();
		}
		String id = String.valueOf(ricevuti.getOrDefault(pagina, new ArrayList<>()).size() + 1);
		aggiungi(pagina, new JSONObject().put("id", id).put("dati", dati).put("foto", new JSONArray(foto)));
		return esito("ok").toString();
	}

	private void aggiungi(String pagina, JSONObject voce) {
		ricevuti.computeIfAbsent(pagina, k -> new ArrayList<>()).add(voce);
	}

	private static JSONObject esito(String risposta) throws JSONException {
		return new JSONObject().put("risposta", risposta);
	}

	// Reads the query and the body, url-encoded or multipart; files are stored in the photo folder.
	private void leggiParametri(HttpExchange scambio, Map<String, String> p, List<String> foto) throws IOException {
		String query = scambio.getRequestURI().getRawQuery();
		if (query != null)
			leggiCodificati(query, p);
		byte[] corpo = scambio.getRequestBody().readAllBytes();
		String tipo = scambio.getRequestHeaders().getFirst("Content-Type");
		if (tipo == null || corpo.length == 0)
			return;
		if (!tipo.startsWith("multipart/form-data")) {
			leggiCodificati(new String(corpo, StandardCharsets.ISO_8859_1), p);
			return;
		}
		byte[] separatore = ("--" + tipo.substring(tipo.indexOf("boundary=") + 9).replace("\"", ""))
				.getBytes(StandardCharsets.ISO_8859_1);
		int inizio = cerca(corpo, separatore, 0);
		while (inizio >= 0) {
			int testa = inizio + separatore.length + 2;
			int fine = cerca(corpo, separatore, testa);
			if (fine < 0)
				break;
			int vuota = cerca(corpo, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), testa);
			String intestazioni = new String(corpo, testa, vuota - testa, StandardCharsets.UTF_8);
			byte[] contenuto = java.util.Arrays.copyOfRange(corpo, vuota + 4, fine - 2);
			String nome = attributo(intestazioni, "name");
			String file = attributo(intestazioni, "filename");
			if (file != null) {
				Path salvato = cartellafoto.resolve(foto.size() + "_" + Path.of(file).getFileName());
				Files.write(salvato, contenuto);
				foto.add(salvato.getFileName().toString());
			} else if (nome != null) {
				p.put(nome, new String(contenuto, StandardCharsets.UTF_8));
			}
			inizio = fine;
		}
	}

	private static void leggiCodificati(String testo, Map<String, String> p) {
		for (String coppia : testo.split("&")) {
			int uguale = coppia.indexOf('=');
			if (uguale > 0)
				p.put(URLDecoder.decode(coppia.substring(0, uguale), StandardCharsets.UTF_8),
						URLDecoder.decode(coppia.substring(uguale + 1), StandardCharsets.UTF_8));
		}
	}

	private static String attributo(String intestazioni, String nome) {
		int i = intestazioni.indexOf(" " + nome + "=\"");
		if (i < 0)
			i = intestazioni.indexOf(";" + nome + "=\"");
		if (i < 0)
			return null;
		int da = i + nome.length() + 3;
		return intestazioni.substring(da, intestazioni.indexOf('"', da));
	}

	private static int cerca(byte[] dove, byte[] cosa, int da) {
		for (int i = da; i <= dove.length - cosa.length; i++) {
			int j = 0;
			while (j < cosa.length && dove[i + j] == cosa[j])
				j++;
			if (j == cosa.length)
				return i;
		}
		return -1;
	}
}
