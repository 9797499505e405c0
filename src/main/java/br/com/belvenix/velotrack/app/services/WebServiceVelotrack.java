/*
 * Wraps the tracking server's REST API for the Android app. Each public method fills a URL
 * template with HOST and ids, sends a JSON request through Apache HttpClient with a fixed header
 * set plus the caller's session uid, and turns the reply into beans (Veiculo, Cerca, Coordinate,
 * Alerta, AlertMotive, Comando), a boolean, or a JSONObject carrying erro/msg. One lazily built
 * instance keeps the first Context it is given and one HttpParams with 25-second timeouts, and
 * every call builds its own client from those params. login stores the returned Usuario in
 * VelotrackSession on success. Every GET method passes its status to checkStatusCode, which ends
 * that session and opens LoginActivity on 401, 406 or 408. Calls block on network I/O, so they
 * must run off the main thread, as the NetworkOnMainThreadException clauses signal.
 */
package br.com.belvenix.velotrack.app.services;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.NetworkOnMainThreadException;
import android.util.Log;
import android.widget.Toast;

import br.com.belvenix.velotrack.app.AlertaSilenciarActivity;
import br.com.belvenix.velotrack.app.AlertasActivity;
import br.com.belvenix.velotrack.app.LoginActivity;
import br.com.belvenix.velotrack.app.bean.AlertDeactivation;
import br.com.belvenix.velotrack.app.bean.AlertMotive;
import br.com.belvenix.velotrack.app.bean.Alerta;
import br.com.belvenix.velotrack.app.bean.Cerca;
import br.com.belvenix.velotrack.app.bean.Comando;
import br.com.belvenix.velotrack.app.bean.Coordinate;
import br.com.belvenix.velotrack.app.bean.Usuario;
import br.com.belvenix.velotrack.app.bean.Veiculo;
import br.com.belvenix.velotrack.app.util.AppHelper;
import br.com.belvenix.velotrack.app.util.MD5;
import br.com.belvenix.velotrack.app.util.SessionCache;
import br.com.belvenix.velotrack.app.util.VelotrackSession;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebServiceVelotrack {
    /**
     * Set on the first getInstance call and never reset in this class, so it lives as long as the
     * class stays loaded.
     */
    private static WebServiceVelotrack instance = null;

    /**
     * Captured once by the constructor; login and checkStatusCode use it to reach
     * VelotrackSession, start LoginActivity and show a Toast, so it is always the first caller's
     * Context.
     */
    private Context context;
    // A propriedade velotrack.host aponta o app para outro servidor (o stand-in de stubs/).
    private String HOST = System.getProperty("velotrack.host", "http://api.fleet-service.example/api/index.php");

    /**
     * String.format(URL_LOGIN, HOST) yields HOST followed by "/login"; this endpoint needs no uid
     * header because the session does not exist yet.
     */
    private String URL_LOGIN = "%s/login";
    private String URL_ULTIMAS_POSICOES = "%s/customer/%d/current-position";
    /**
     * The two %d slots take cid then deviceid as long values; for example cid 7 and deviceid 42
     * give HOST/customer/7/devices/42/model-command.
     */
    private String URL_COMANDOS = "%s/customer/%d/devices/%d/model-command";
    /**
     * Same cid/deviceid order as URL_COMANDOS; executarComando posts to it.
     */
    private String URL_ENVIAR_COMANDO = "%s/customer/%d/devices/%d/commands";
    /**
     * Only the path is formatted here; coordinates appends the query string with the date and time
     * range itself.
     */
    private String URL_COORDINATES = "%s/customer/%d/device/%d/coordinates";

    /**
     * The %s slot is given a long cid, which String.format prints as its plain decimal digits, the
     * same as %d would.
     */
    private String URL_POSITIONS = "%s/mobile/%s/position";
    private String URL_FENCES = "%s/mobile/%s/fence";
    private String URL_ALERTS = "%s/customer/%s/alerts";
    /**
     * Filled with idcustomer then idalert; alerta sends a GET to it.
     */
    private String URL_ALERT = "%s/customer/%s/alerts/%s";
    /**
     * Same path as URL_ALERT; marcaAlertaComoLido sends a PUT to it instead of a GET.
     */
    private String URL_SET_ALERT_AS_READED = "%s/customer/%s/alerts/%s";
    private String URL_ALERT_MOTIVES = "%s/customer/%s/alertMotive";
    private String URL_ALERT_DEACTIVATION = "%s/customer/%s/alertDeactivation";
    /**
     * Filled with cid then deviceid by info.
     */
    private String URL_INFO = "%s/mobile/%s/device/%s";
    /**
     * The last slot is the idTransaction passed to smc; cid 7, deviceid 42 and transaction 3 give
     * HOST/mobile/7/device/42/smc/3, and the battery, smpt, digital, analog and temperature
     * templates below follow the same order.
     */
    private String URL_SMC = "%s/mobile/%s/device/%s/smc/%s";
    private String URL_BATTERY = "%s/mobile/%s/device/%s/battery/%s";
    private String URL_SMPT = "%s/mobile/%s/device/%s/smpt/%s";
    private String URL_DIGITAL = "%s/mobile/%s/device/%s/digital/%s";
    private String URL_ANALOG = "%s/mobile/%s/device/%s/analog/%s";
    private String URL_TEMPERATURE = "%s/mobile/%s/device/%s/temperature/%s";
    /**
     * registraSNS fills this slot with idcustomer, while the token and untoken templates below are
     * filled with iduser.
     */
    private String URL_REGISTER_SNS = "%s/mobile/%s/register-sns";
    private String URL_REGISTER_TOKEN = "%s/mobile/%s/token";
    private String URL_UNREGISTER_TOKEN = "%s/mobile/%s/untoken";

    /**
     * Shared by every DefaultHttpClient this class builds; the GET list methods set the same two
     * timeouts again before each call, which leaves the values unchanged since nothing here sets
     * any others.
     */
    private HttpParams httpParams;
    /**
     * 25 000 milliseconds, applied both to opening the connection and to waiting for data on the
     * socket.
     */
    private int TIMEOUT = 25 * 1000;

    /**
     * Sent as the "browser" header on every request and also as desc_useragent inside the login
     * body.
     */
    private String BROWSER = "Android";
    /**
     * Fixed desktop browser string sent as User-Agent on every request, whatever device the app
     * runs on.
     */
    private String USER_AGENT = "Mozilla/5.0 (Windows NT 6.2; WOW64) AppleWebKit/537.36 (KHTML," +
        " like Gecko) Chrome/29.0.1547.66 Safari/537.36";

    /**
     * Private so that instances come only from getInstance; the timeouts are applied to the shared
     * params here once.
     */
    private WebServiceVelotrack(Context context) {
        this.context = context;

        // Logs which Context the single instance captured, which helps trace calls made with a
        // different Context later.
        Log.i("velotrack", "instance of " + this.context.toString());

        httpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT);
        HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT);
    }

    /**
     * Later calls ignore their context argument and return the instance built for the first one.
     */
    public static WebServiceVelotrack getInstance(Context context) {
        if (instance == null) instance = new WebServiceVelotrack(context);
        return instance;
    }

    /**
     * Returns true only when the server answers 200 and the reply parses into a Usuario that is
     * stored in the session. Any other status, or any exception except UnknownHostException,
     * yields false. The password itself is not sent, only a digest built from it.
     */
    public boolean login(String usuario, String senha) throws NetworkOnMainThreadException,
        UnknownHostException {
        boolean result = false;

        // Current epoch milliseconds; the same string goes into the digest and into desc_data, so
        // the server can rebuild the digest with the time it receives.
        long time = Calendar.getInstance().getTimeInMillis();
        String sTime = String.valueOf(time);

        String desc_senha = MD5.parse(senha);

        //como o servidor deve passar com 32 digitos, verificar se o numero de caracteres é menor que 32
        while (desc_senha.length() < 32) {
            // For example a 30-character result gets two leading "0" characters and becomes 32
            // long; a result of 32 characters or more is left unchanged.
            desc_senha = "0" + desc_senha;
        }

        // Digest of "user:paddedHash:time" with the user name trimmed, so spaces typed around it
        // do not change the result; user "ana" at time 123 hashes "ana:" + the 32-character
        // password hash + ":123".
        String desc_uid = MD5.parse(usuario.trim() + ":" + desc_senha + ":" + sTime);

        try {
            JSONObject obj = new JSONObject();
            obj.put("desc_uid", desc_uid);
            obj.put("desc_data", sTime);
            obj.put("desc_useragent", BROWSER);

            String json = obj.toString();

            // A new client per call, built on the shared params so the 25-second timeouts apply.
            DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
            String url = String.format(URL_LOGIN, HOST);
            HttpPost httpPost = new HttpPost(url);
            StringEntity se = new StringEntity(json);

            httpPost.setEntity(se);

            //Configurando Header
            httpPost.addHeader("Accept", "application/json");
            httpPost.addHeader("Content-Type", "application/json");
            httpPost.addHeader("browser", BROWSER);
            httpPost.addHeader("User-Agent", USER_AGENT);

            HttpResponse response = httpClient.execute(httpPost);
            int statusCode = response.getStatusLine().getStatusCode();
            // Reading the body throws RuntimeException on a read error, which the generic catch
            // below turns into a false result.
            String responseText = responseToString(response);

            // A 200 reply that is not a valid JSON object, or that Usuario cannot build from, also
            // lands in the generic catch, so login returns false despite the success status.
            if (statusCode == 200) {
                JSONObject json_obj_retorno = new JSONObject(responseText);
                Usuario usuarioRetorno = new Usuario(json_obj_retorno);
                VelotrackSession session = VelotrackSession.getInstance(context);
                // The session must hold this user before calls that rely on it, such as
                // checkStatusCode's sair, mean anything.
                session.guardar(usuarioRetorno);

                result = true;
            }

        } catch (UnknownHostException ex) {
            // Re-thrown so callers can tell a missing network or host apart from refused
            // credentials; timeouts and other I/O errors are only printed and give false.
            throw new UnknownHostException(ex.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Fetches the current position of each vehicle of customer cid. Each parsed Veiculo is also
     * put into SessionCache. On a non-200 status or any exception other than UnknownHostException
     * the list comes back empty, or holds only the vehicles parsed before a bad array element.
     */
    public List<Veiculo> positions(String uid, long cid) throws NetworkOnMainThreadException,
        UnknownHostException {
        List<Veiculo> positions = new ArrayList<Veiculo>();

        try {
            HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT);
            HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT);
            DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
            String url = String.format(URL_POSITIONS, HOST, cid);
            HttpGet httpGet = new HttpGet(url);

            //Configurando header
            httpGet.addHeader("Accept", "application/json; charset=UTF-8");
            httpGet.addHeader("Content-Type", "application/json");
            httpGet.addHeader("browser", BROWSER);
            httpGet.addHeader("User-Agent", USER_AGENT);
            // The uid header carries the session token that the server checks; its value comes
            // from the caller.
            httpGet.addHeader("uid", uid);

            HttpResponse response = httpClient.execute(httpGet);
            int statusCode = response.getStatusLine().getStatusCode();

            // Runs before the 200 test, so a 401, 406 or 408 logs the user out and opens the login
            // screen while this method still returns an empty list.
            checkStatusCode(statusCode);

            if (statusCode == 200) {
                String responseText = responseToString(response);
                Log.i("velotrack", responseText);
                JSONArray arrayJson = new JSONArray(responseText);
                for (int i = 0; i < arrayJson.length(); i++) {
                    JSONObject vo = arrayJson.getJSONObject(i);
                    Veiculo v = new Veiculo(vo);
                    // Caching each vehicle here lets other screens read it from SessionCache
                    // without another request.
                    SessionCache.getInstance().putVeiculo(v);
                    positions.add(v);
                }
            }
        } catch (UnknownHostException ex) {
            throw new UnknownHostException(ex.getMessage());
        } catch (Exception e) {
            mostrarDebug("EXCEPTION " + e.getMessage());
            e.printStackTrace();
        }
        return positions;
    }

    /**
     * Same request flow as positions but against the fence endpoint; fences are not cached, and a
     * failure returns an empty or partly filled list.
     */
    public List<Cerca> fences(String uid, long cid) throws NetworkOnMainThreadException,
        UnknownHostException {
        List<Cerca> fences = new ArrayList<Cerca>();
        try {
            HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT);
            HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT);
            DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
            String url = String.format(URL_FENCES, HOST, cid);
            HttpGet httpGet = new HttpGet(url);

            //Configurando header
            httpGet.addHeader("Accept", "application/json; charset=UTF-8");
            httpGet.addHeader("Content-Type", "application/json");
            httpGet.addHeader("browser", BROWSER);
            httpGet.addHeader("User-Agent", USER_AGENT);
            httpGet.addHeader("uid", uid);

            HttpResponse response = httpClient.execute(httpGet);
            int statusCode = response.getStatusLine().getStatusCode();

            checkStatusCode(statusCode);

            if (statusCode == 200) {
                String responseText = responseToString(response);
                Log.i("velotrack", responseText);
                JSONArray arrayJson = new JSONArray(responseText);
                for (int i = 0; i < arrayJson.length(); i++) {
                    JSONObject vo = arrayJson.getJSONObject(i);
                    Cerca cerca = new Cerca(vo);
                    fences.add(cerca);
                }
            }
        } catch (UnknownHostException ex) {
            throw new UnknownHostException(ex.getMessage());
        } catch (Exception e) {
            mostrarDebug("EXCEPTION " + e.getMessage());
            e.printStackTrace();
        }
        return fences;
    }

    /**
     * Fetches the tracked coordinates of one device between a start and an end date and time. The
     * four strings are concatenated into the query as given, without encoding, so the caller must
     * pass values already fit for a URL.
     */
    public List<Coordinate> coordinates(String uid, long cid, long deviceid,
                                 String startDate, String startTime,
                                 String endDate, String endTime) throws NetworkOnMainThreadException,
        UnknownHostException {
        List<Coordinate> coordinates = new ArrayList<Coordinate>();
        try {
            HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT);
            HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT);
            DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);

            String url = String.format(URL_COORDINATES, HOST, cid, deviceid);
            // For example startTime "08:00" and endTime "18:00" produce &hora_inicio=08:00 and
            // &hora_fim=18:00 after the dthr_ date parameters.
            String params = "?scenario=mobile&dthr_inicio="+startDate+"&hora_inicio="+startTime+
                "&dthr_fim="+endDate+"&hora_fim="+endTime;
            HttpGet httpGet = new HttpGet(url+params);

            //Configurando header
            httpGet.addHeader("Accept", "application/json; charset=UTF-8");
            httpGet.addHeader("Content-Type", "application/json");
            httpGet.addHeader("browser", BROWSER);
            httpGet.addHeader("User-Agent", USER_AGENT);
            httpGet.addHeader("uid", uid);

            HttpResponse response = httpClient.execute(httpGet);
            int statusCode = response.getStatusLine().getStatusCode();

            checkStatusCode(statusCode);

            if (statusCode == 200) {
                String responseText = responseToString(response);
                // Logged under its own tag, apart from the "velotrack" tag the other list methods
                // use.
                Log.i("coordinates", responseText);
                JSONArray arrayJson = new JSONArray(responseText);
                for (int i = 0; i < arrayJson.length(); i++) {
                    JSONObject vo = arrayJson.getJSONObject(i);
                    Coordinate coordinate = new Coordinate(vo);
                    coordinates.add(coordinate);
                }
            }
        } catch (UnknownHostException ex) {
            throw new UnknownHostException(ex.getMessage());
        } catch (Exception e) {
            mostrarDebug("EXCEPTION " + e.getMessage());
            e.printStackTrace();
        }
        return coordinates;
    }

    /**
     * Lists alerts for customer idcustomer as seen by user iduser, which is passed as a query
     * parameter rather than in the path. It also sends the lang header, and returns an empty list
     * on a non-200 status or a swallowed exception.
     */
    public List<Alerta> alertas(String uid, long iduser, long idcustomer) throws
        NetworkOnMainThreadException, UnknownHostException {
        List<Alerta> alertas = new ArrayList<Alerta>();
        try {
            HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT);
            HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT);
            DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);

            String url = String.format(URL_ALERTS, HOST, idcustomer);
            String params = "?iduser="+iduser+"&scenario=mobile";

            // Logs the full request URL including the query, useful when the server returns an
            // unexpected list.
            Log.d(AlertasActivity.TAG, "URL ALERTAS: "+url+params);
            HttpGet httpGet = new HttpGet(url+params);

            //Configurando header
            httpGet.addHeader("Accept", "application/json; charset=UTF-8");
            httpGet.addHeader("Content-Type", "application/json");
            httpGet.addHeader("browser", BROWSER);
            httpGet.addHeader("User-Agent", USER_AGENT);
            httpGet.addHeader("uid", uid);
            httpGet.addHeader("lang", AppHelper.getLang());

            HttpResponse response = httpClient.execute(httpGet);
            int statusCode = response.getStatusLine().getStatusCode();

            checkStatusCode(statusCode);

            if (statusCode == 200) {
                String responseText = responseToString(response);
                Log.i(AlertasActivity.TAG, responseText);

                JSONArray arrayJson = new JSONArray(responseText);
                for (int i = 0; i < arrayJson.length(); i++) {
                    JSONObject vo = arrayJson.getJSONObject(i);
                    alertas.add(new Alerta(vo));
                }
            }

        } catch (UnknownHostException ex) {
            throw new UnknownHostException(ex.getMessage());
        } catch (Exception e) {
            mostrarDebug("EXCEPTION " + e.getMessage());
            e.printStackTrace();
        }
        return alertas;
    }

    /**
     * Returns null on a non-200 status or any error other than UnknownHostException. The server
     * replies with an array even for one alert, so only its first element is used.
     */
    public Alerta alerta(String uid, long iduser, long idcustomer, long idalert) throws
        NetworkOnMainThreadException, UnknownHostException {
        Alerta alerta = null;
        try {
            HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT);
            HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT);
            DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);

            String url = String.format(URL_ALERT, HOST, idcustomer, idalert);
            String params = "?scenario=mobile";

            Log.d(AlertasActivity.TAG, "URL ALERTAS: "+url+params);
            HttpGet httpGet = new HttpGet(url+params);

            //Configurando header
            httpGet.addHeader("Accept", "application/json; charset=UTF-8");
            httpGet.addHeader("Content-Type", "application/json");
            httpGet.addHeader("browser", BROWSER);
            httpGet.addHeader("User-Agent", USER_AGENT);
            httpGet.addHeader("uid", uid);
            httpGet.addHeader("lang", AppHelper.getLang());

            HttpResponse response = httpClient.execute(httpGet);
            int statusCode = response.getStatusLine().getStatusCode();

            checkStatusCode(statusCode);

            if (statusCode == 200) {
                String responseText = responseToString(response);
                Log.i(AlertasActivity.TAG, responseText);

                JSONArray arrayJson = new JSONArray(responseText);
                // An empty array makes get(0) throw JSONException, which the generic catch
                // swallows, leaving alerta null.
                JSONObject vo = (JSONObject) arrayJson.get(0);
                alerta = new Alerta(vo);
            }

        } catch (UnknownHostException ex) {
            throw new UnknownHostException(ex.getMessage());
        } catch (Exception e) {
            mostrarDebug("EXCEPTION " + e.getMessage());
            e.printStackTrace();
        }
        return alerta;
    }

    /**
     * Posts the deactivation built by the bean and returns an erro/msg object for the screen.
     * There is no throws clause, so every failure, network ones included, is caught and the
     * returned object is empty with no erro key. Callers must handle that case. The status is not
     * passed to checkStatusCode, so a 401 here does not log the user out.
     */
    public JSONObject saveAlertDeactivation(String uid, long cid, AlertDeactivation alertDeactivation){
        JSONObject retorno = new JSONObject();
        try {
            // getJson is called inside the try, so a failure building the body also ends with the
            // empty result.
            String json = alertDeactivation.getJson().toString();

            Log.d(AlertaSilenciarActivity.TAG, json);

            DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
            String url = String.format(URL_ALERT_DEACTIVATION, HOST, cid);
            HttpPost httpPost = new HttpPost(url);
            StringEntity se = new StringEntity(json);

            httpPost.setEntity(se);

            //Configurando Header
            httpPost.addHeader("Accept", "application/json");
            httpPost.addHeader("Content-Type", "application/json");
            httpPost.addHeader("browser", BROWSER);
            httpPost.addHeader("User-Agent", USER_AGENT);
            httpPost.addHeader("uid", uid);
            httpPost.addHeader("lang", AppHelper.getLang());

            HttpResponse response = httpClient.execute(httpPost);
            int statusCode = response.getStatusLine().getStatusCode();

            Log.d(AlertaSilenciarActivity.TAG, "RESULT: " + Integer.toString(statusCode));

            // Only 200 counts as success; any other status, even another 2xx, is reported as a
            // failure to silence.
            if(statusCode == 200){
                retorno.put("erro", false);
                retorno.put("msg", "O alerta foi silenciado com sucesso.");
            } else {
                retorno.put("erro", true);
                retorno.put("msg", "Falha ao silenciar o alerta.");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return retorno;
    }

    /**
     * Lists the reasons a user can pick when silencing an alert, for customer idcustomer. The
     * iduser parameter is accepted but not placed in the request. The result is an empty list on a
     * non-200 status or on a swallowed error.
     */
    public List<AlertMotive> alertMotives(String uid, long iduser, long idcustomer) throws
        NetworkOnMainThreadException, UnknownHostException {
        List<AlertMotive> alertMotives = new ArrayList<AlertMotive>();
        try {
            HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT);
            HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT);
            DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);

            String url = String.format(URL_ALERT_MOTIVES, HOST, idcustomer);
            String params = "?&scenario=mobile";

            Log.d(AlertasActivity.TAG, "URL MOTIVOS DO ALERTA: "+url+params);
            HttpGet httpGet = new HttpGet(url+params);

            //Configurando header
            httpGet.addHeader("Accept", "application/json; charset=UTF-8");
            httpGet.addHeader("Content-Type", "application/json");
            httpGet.addHeader("browser", BROWSER);
            httpGet.addHeader("User-Agent", USER_AGENT);
            httpGet.addHeader("uid", uid);
            httpGet.addHeader("lang", AppHelper.getLang());

            HttpResponse response = httpClient.execute(httpGet);
            int statusCode = response.getStatusLine().getStatusCode();

            checkStatusCode(statusCode);

            if (statusCode == 200) {
                String responseText = responseToString(response);
                Log.i(AlertaSilenciarActivity.TAG, responseText);

                JSONArray arrayJson = new JSONArray(responseText);
                for (int i = 0; i < arrayJson.length(); i++) {
                    JSONObject vo = arrayJson.getJSONObject(i);
                    alertMotives.add(new AlertMotive(vo));
                }
            }

        } catch (UnknownHostException ex) {
            throw new UnknownHostException(ex.getMessage());
        } catch (Exception e) {
            mostrarDebug("EXCEPTION " + e.getMessage());
            e.printStackTrace();
        }
        return alertMotives;
    }

    /**
     * Sends a PUT with idalert and iduser in the body to mark the alert as read. It returns
     * nothing and does not check the status; the reply is only logged. Only UnknownHostException
     * reaches the caller.
     */
    public void marcaAlertaComoLido(Long idalert, Long iduser, Long idcustomer, String uid) throws NetworkOnMainThreadException, UnknownHostException {
        try {
            JSONObject json = new JSONObject();
            json.put("idalert", idalert);
            json.put("iduser", iduser);

            DefaultHttpClient client = new DefaultHttpClient(httpParams);
            // idcustomer and idalert are boxed Long values formatted with %s, so they print as
            // plain digits.
            String url = String.format(URL_SET_ALERT_AS_READED, HOST, idcustomer, idalert);

            HttpPut put = new HttpPut(url);
            StringEntity se = new StringEntity(json.toString());
            put.setEntity(se);

            put.addHeader("Accept", "application/json");
            put.addHeader("Content-Type", "application/json");
            put.addHeader("browser", BROWSER);
            put.addHeader("User-Agent", USER_AGENT);
            put.addHeader("uid", uid);

            HttpResponse response = client.execute(put);
            int statusCode = response.getStatusLine().getStatusCode();
            // The body is read even though only the log below uses it.
            String responseText = responseToString(response);

            Log.d("WebServiceVelotrack", "Response to Set Alert as Readead: "+responseText);

        } catch (UnknownHostException ex) {
            throw new UnknownHostException(ex.getMessage());
        } catch (Exception e) {
            // String.valueOf keeps the log call from failing when the exception has no message.
            Log.d("WebServiceVelotrack", String.valueOf(e.getMessage()));
        }
    }

    /**
     * Merges the device details returned for cid/deviceid into the given Veiculo and caches it
     * again. It returns true only on 200. With no UnknownHostException clause, every failure,
     * network ones included, gives false.
     */
    public boolean info(String uid, long cid, long deviceid, Veiculo v) throws NetworkOnMainThreadException {
        boolean result = false;

        try {
            DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
            String url = String.format(URL_INFO, HOST, cid, deviceid);
            HttpGet httpGet = new HttpGet(url);

            //Configurando header
            httpGet.addHeader("Accept", "application/json; charset=UTF-8");
            httpGet.addHeader("Content-Type", "application/json");
            httpGet.addHeader("browser", BROWSER);
            httpGet.addHeader("User-Agent", USER_AGENT);
            httpGet.addHeader("uid", uid);

            HttpResponse response = httpClient.execute(httpGet);
            int statusCode = response.getStatusLine().getStatusCode();

            checkStatusCode(statusCode);

            if (statusCode == 200) {
                String responseText = responseToString(response);
                Log.i("velotrack", responseText);
                JSONObject json = new JSONObject(responseText);
                // v is changed in place, so the caller's object already holds the new data when
                // true is returned.
                v.update(json);
                SessionCache.getInstance().putVeiculo(v);
                result = true;
            } else {
                // On a non-200 status the body is read only to log the server's reason.
                Log.i("velotrack", responseToString(response));
            }

        } catch (Exception e) {
            mostrarDebug("EXCEPTION " + e.getMessage());
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Fetches the smc readings for one transaction and merges them into v. The reply is a bare
     * JSON array, so it is wrapped as {"smc": [...]} before Veiculo.update, which takes an object
     * keyed by section. Returns true only on 200; a reply that is not a JSON array makes it false.
     */
    public boolean smc(String uid, long cid, long deviceid, int idTransaction, Veiculo v) throws NetworkOnMainThreadException {
        boolean result = false;
        try {
            DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
            String url = String.format(URL_SMC, HOST, cid, deviceid, idTransaction);
            HttpGet httpGet = new HttpGet(url);

            //Configurando header
            httpGet.addHeader("Accept", "application/json; charset=UTF-8");
            httpGet.addHeader("Content-Type", "application/json");
            httpGet.addHeader("browser", BROWSER);
            httpGet.addHeader("User-Agent", USER_AGENT);
            httpGet.addHeader("uid", uid);

            HttpResponse response = httpClient.execute(httpGet);
            int statusCode = response.getStatusLine().getStatusCode();

            checkStatusCode(statusCode);

            if (statusCode == 200) {
                String responseText = responseToString(response);
                Log.i("velotrack", responseText);
                JSONArray smc = new JSONArray(responseText);
                JSONObject json = new JSONObject();
                json.put("smc", smc);
                v.update(json);
                SessionCache.getInstance().putVeiculo(v);
                result = true;
            }

        } catch (Exception e) {
            mostrarDebug("EXCEPTION " + e.getMessage());
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Same flow as smc for battery readings: a bare array in the reply becomes {"battery": [...]}
     * for Veiculo.update, and v is cached again on success.
     */
    public boolean battery(String uid, long cid, long deviceid, int idTransaction, Veiculo v) throws NetworkOnMainThreadException {
        boolean result = false;
        try {
            DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
            String url = String.format(URL_BATTERY, HOST, cid, deviceid, idTransaction);
            HttpGet httpGet = new HttpGet(url);

            //Configurando header
            httpGet.addHeader("Accept", "application/json; charset=UTF-8");
            httpGet.addHeader("Content-Type", "application/json");
            httpGet.addHeader("browser", BROWSER);
            httpGet.addHeader("User-Agent", USER_AGENT);
            httpGet.addHeader("uid", uid);

            HttpResponse response = httpClient.execute(httpGet);
            int statusCode = response.getStatusLine().getStatusCode();

            checkStatusCode(statusCode);

            if (statusCode == 200) {
                String responseText = responseToString(response);
                Log.i("velotrack", responseText);
                JSONArray battery = new JSONArray(responseText);
                JSONObject json = new JSONObject();
                json.put("battery", battery);
                v.update(json);
                SessionCache.getInstance().putVeiculo(v);
                result = true;
            }

        } catch (Exception e) {
            mostrarDebug("EXCEPTION " + e.getMessage());
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Same flow as smc for digital readings, wrapped under the "digital" key; false on a non-200
     * status or any error.
     */
    public boolean digital(String uid, long cid, long deviceid, int idTransaction, Veiculo v) throws NetworkOnMainThreadException {
        boolean result = false;
        try {
            DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
            String url = String.format(URL_DIGITAL, HOST, cid, deviceid, idTransaction);
            HttpGet httpGet = new HttpGet(url);

            //Configurando header
            httpGet.addHeader("Accept", "application/json; charset=UTF-8");
            httpGet.addHeader("Content-Type", "application/json");
            httpGet.addHeader("browser", BROWSER);
            httpGet.addHeader("User-Agent", USER_AGENT);
            httpGet.addHeader("uid", uid);

            HttpResponse response = httpClient.execute(httpGet);
            int statusCode = response.getStatusLine().getStatusCode();

            checkStatusCode(statusCode);

            if (statusCode == 200) {
                String responseText = responseToString(response);
                Log.i("velotrack", responseText);
                JSONArray digital = new JSONArray(responseText);
                JSONObject json = new JSONObject();
                json.put("digital", digital);
                v.update(json);
                SessionCache.getInstance().putVeiculo(v);
                result = true;
            }

        } catch (Exception e) {
            mostrarDebug("EXCEPTION " + e.getMessage());
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Same flow as smc for analog readings, wrapped under the "analog" key before the update and
     * cache step.
     */
    public boolean analog(String uid, long cid, long deviceid, int idTransaction, Veiculo v) throws NetworkOnMainThreadException {
        boolean result = false;
        try {
            DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
            String url = String.format(URL_ANALOG, HOST, cid, deviceid, idTransaction);
            HttpGet httpGet = new HttpGet(url);

            //Configurando header
            httpGet.addHeader("Accept", "application/json; charset=UTF-8");
            httpGet.addHeader("Content-Type", "application/json");
            httpGet.addHeader("browser", BROWSER);
            httpGet.addHeader("User-Agent", USER_AGENT);
            httpGet.addHeader("uid", uid);

            HttpResponse response = httpClient.execute(httpGet);
            int statusCode = response.getStatusLine().getStatusCode();

            checkStatusCode(statusCode);

            if (statusCode == 200) {
                String responseText = responseToString(response);
                Log.i("velotrack", responseText);
                JSONArray analog = new JSONArray(responseText);
                JSONObject json = new JSONObject();
                json.put("analog", analog);
                v.update(json);
                SessionCache.getInstance().putVeiculo(v);
                result = true;
            }

        } catch (Exception e) {
            mostrarDebug("EXCEPTION " + e.getMessage());
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Same flow as smc for the smpt section; the reply array is stored under the "smpt" key.
     */
    public boolean smpt(String uid, long cid, long deviceid, int idTransaction, Veiculo v) throws NetworkOnMainThreadException {
        boolean result = false;
        try {
            DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
            String url = String.format(URL_SMPT, HOST, cid, deviceid, idTransaction);
            HttpGet httpGet = new HttpGet(url);

            //Configurando header
            httpGet.addHeader("Accept", "application/json; charset=UTF-8");
            httpGet.addHeader("Content-Type", "application/json");
            httpGet.addHeader("browser", BROWSER);
            httpGet.addHeader("User-Agent", USER_AGENT);
            httpGet.addHeader("uid", uid);

            HttpResponse response = httpClient.execute(httpGet);
            int statusCode = response.getStatusLine().getStatusCode();

            checkStatusCode(statusCode);

            if (statusCode == 200) {
                String responseText = responseToString(response);
                Log.i("velotrack", responseText);
                JSONArray smpt = new JSONArray(responseText);
                JSONObject json = new JSONObject();
                json.put("smpt", smpt);
                v.update(json);
                SessionCache.getInstance().putVeiculo(v);
                result = true;
            }

        } catch (Exception e) {
            mostrarDebug("EXCEPTION " + e.getMessage());
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Same flow as smc for temperature readings, wrapped under the "temperature" key; v is cached
     * only when the update succeeds.
     */
    public boolean temperature(String uid, long cid, long deviceid, int idTransaction, Veiculo v) throws NetworkOnMainThreadException {
        boolean result = false;
        try {
            DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
            String url = String.format(URL_TEMPERATURE, HOST, cid, deviceid, idTransaction);
            HttpGet httpGet = new HttpGet(url);

            //Configurando header
            httpGet.addHeader("Accept", "application/json; charset=UTF-8");
            httpGet.addHeader("Content-Type", "application/json");
            httpGet.addHeader("browser", BROWSER);
            httpGet.addHeader("User-Agent", USER_AGENT);
            httpGet.addHeader("uid", uid);

            HttpResponse response = httpClient.execute(httpGet);
            int statusCode = response.getStatusLine().getStatusCode();

            checkStatusCode(statusCode);

            if (statusCode == 200) {
                String responseText = responseToString(response);
                Log.i("velotrack", responseText);
                JSONArray temperature = new JSONArray(responseText);
                JSONObject json = new JSONObject();
                json.put("temperature", temperature);
                v.update(json);
                SessionCache.getInstance().putVeiculo(v);
                result = true;
            }

        } catch (Exception e) {
            mostrarDebug("EXCEPTION " + e.getMessage());
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Lists the commands the device's model accepts. The reply is an object whose "results" member
     * maps names to command objects; the names are dropped and each value becomes a Comando. A
     * missing "results" member or any error leaves the list empty.
     */
    public List<Comando> obterComandos(String uid, long cid, long deviceid)
        throws NetworkOnMainThreadException {

        List<Comando> comandos = new ArrayList<Comando>();

        try {
            DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
            String url = String.format(URL_COMANDOS, HOST, cid, deviceid);
            HttpGet httpGet = new HttpGet(url);

            //Configurando header
            httpGet.addHeader("Accept", "application/json; charset=UTF-8");
            httpGet.addHeader("Content-Type", "application/json");
            httpGet.addHeader("browser", BROWSER);
            httpGet.addHeader("User-Agent", USER_AGENT);
            httpGet.addHeader("uid", uid);

            HttpResponse response = httpClient.execute(httpGet);
            int statusCode = response.getStatusLine().getStatusCode();

            checkStatusCode(statusCode);

            if (statusCode == 200) {
                String responseText = responseToString(response);
                JSONObject json = new JSONObject(responseText);
                JSONObject results = json.getJSONObject("results");

                // results.keys() is walked directly because the commands come keyed by name, not
                // as an array.
                Iterator<String> it = results.keys();
                while (it.hasNext()) {
                    String name = it.next();
                    JSONObject obj = results.getJSONObject(name);
                    Comando comando = new Comando(obj);
                    comandos.add(comando);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return comandos;
    }

    /**
     * Posts a command for the device and always returns an object with erro and msg set: false
     * with a success message on 200, true with a retry message on any other status or on any
     * exception. The status is not passed to checkStatusCode.
     */
    public JSONObject executarComando(long userid, String uid, long cid, long deviceid, String comando, long modelCommandId)
        throws NetworkOnMainThreadException {

        JSONObject retorno = new JSONObject();

        try {
            JSONObject obj = new JSONObject();
            obj.put("command", comando);
            obj.put("iddevice", deviceid);
            obj.put("idmodelcommand", modelCommandId);
            obj.put("iduser", userid);

            String json = obj.toString();

            DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
            String url = String.format(URL_ENVIAR_COMANDO, HOST, cid, deviceid);
            HttpPost httpPost = new HttpPost(url);
            StringEntity se = new StringEntity(json);

            httpPost.setEntity(se);

            //Configurando Header
            httpPost.addHeader("Accept", "application/json");
            httpPost.addHeader("Content-Type", "application/json");
            httpPost.addHeader("browser", BROWSER);
            httpPost.addHeader("User-Agent", USER_AGENT);
            httpPost.addHeader("uid", uid);

            HttpResponse response = httpClient.execute(httpPost);
            int statusCode = response.getStatusLine().getStatusCode();

            if (statusCode == 200) {
                retorno.put("erro", false);
                retorno.put("msg", "Comando enviado com sucesso.");
            } else {
                retorno.put("erro", true);
                retorno.put("msg", "Não foi possível o comando no momento, tente novamente.");
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Sem resposta do servidor o comando também não foi enviado
            try {
                // JSONObject.put declares JSONException, so filling the failure result needs its
                // own try even inside this catch.
                retorno.put("erro", true);
                retorno.put("msg", "Não foi possível o comando no momento, tente novamente.");
            } catch (JSONException je) {
                je.printStackTrace();
            }
        }
        return retorno;
    }

    /**
     * Registers a push token for the customer's notification endpoint with type "A". The ids
     * arrive as strings and are sent as JSON strings. UnknownHostException is re-thrown and JSON,
     * encoding and other I/O errors are printed. A read failure in responseToString surfaces as
     * RuntimeException, which these catch clauses do not cover, so it reaches the caller.
     */
    public void registraSNS(String sns, String iduser, String uid, String idcustomer)
        throws NetworkOnMainThreadException, UnknownHostException {
        try {
            JSONObject json = new JSONObject();
            json.put("desc_token", sns);
            json.put("iduser", iduser);
            json.put("type", "A");

            DefaultHttpClient client = new DefaultHttpClient(httpParams);
            String url = String.format(URL_REGISTER_SNS, HOST, idcustomer);

            HttpPost post = new HttpPost(url);
            StringEntity se = new StringEntity(json.toString());
            post.setEntity(se);

            post.addHeader("Accept", "application/json");
            post.addHeader("Content-Type", "application/json");
            post.addHeader("browser", BROWSER);
            post.addHeader("User-Agent", USER_AGENT);
            post.addHeader("uid", uid);

            HttpResponse response = client.execute(post);
            int statusCode = response.getStatusLine().getStatusCode();
            String responseText = responseToString(response);

        } catch (UnknownHostException ex) {
            throw new UnknownHostException(ex.getMessage());
        } catch (JSONException | UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the device token with type "android" to the token path built from iduser. The generic
     * catch also takes UnknownHostException, so, despite the throws clause, no failure reaches the
     * caller; the reply is only logged.
     */
    public void registraToken(String token, String iduser, String uid)
        throws NetworkOnMainThreadException, UnknownHostException {

        try {
            JSONObject json = new JSONObject();
            json.put("token", token);
            json.put("iduser", iduser);
            json.put("type", "android");

            DefaultHttpClient client = new DefaultHttpClient(httpParams);
            String url = String.format(URL_REGISTER_TOKEN, HOST, iduser);

            HttpPost post = new HttpPost(url);
            StringEntity se = new StringEntity(json.toString());
            post.setEntity(se);

            post.addHeader("Accept", "application/json");
            post.addHeader("Content-Type", "application/json");
            post.addHeader("browser", BROWSER);
            post.addHeader("User-Agent", USER_AGENT);
            post.addHeader("uid", uid);

            HttpResponse response = client.execute(post);
            int statusCode = response.getStatusLine().getStatusCode();
            String responseText = responseToString(response);

            Log.d("WebServiceVelotrack", "Response to Register Token: "+responseText);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the same body as registraToken to the untoken path. The body is read and logged only
     * when the status is not 200, and every exception is caught and printed.
     */
    public void unregisterToken(String token, String iduser, String uid)
        throws NetworkOnMainThreadException, UnknownHostException {

        try {
            JSONObject json = new JSONObject();
            json.put("token", token);
            json.put("iduser", iduser);
            json.put("type", "android");

            DefaultHttpClient client = new DefaultHttpClient(httpParams);
            String url = String.format(URL_UNREGISTER_TOKEN, HOST, iduser);

            HttpPost post = new HttpPost(url);
            StringEntity se = new StringEntity(json.toString());
            post.setEntity(se);

            post.addHeader("Accept", "application/json");
            post.addHeader("Content-Type", "application/json");
            post.addHeader("browser", BROWSER);
            post.addHeader("User-Agent", USER_AGENT);
            post.addHeader("uid", uid);

            HttpResponse response = client.execute(post);
            int statusCode = response.getStatusLine().getStatusCode();

            if(statusCode != 200) {
                Log.d("unregisterToken", "Code: " + statusCode + " Message: " + responseToString(response));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Called by every GET method right after the status is read; the POST and PUT methods skip it.
     * For 401, 406 and 408 it ends the session and opens the login screen. For 416 it shows a
     * Toast. Any other code is only logged.
     */
    private void checkStatusCode(int statusCode) {
        Log.i("velotrack", "STATUS CODE: " + statusCode);

        mostrarDebug("STATUS CODE: " + statusCode);

        // These three codes are treated as a lost session; clearing it first means the login
        // screen starts with no stored user.
        if (statusCode == 401 || statusCode == 406 || statusCode == 408) {
            VelotrackSession session = VelotrackSession.getInstance(context);
            session.sair();

            //Redireciona para a activity de Login
            Intent intent = new Intent(context, LoginActivity.class);
            // NEW_TASK is required to start an activity from a Context that may not be an
            // Activity; CLEAR_TOP with SINGLE_TOP reuses an existing LoginActivity and drops the
            // screens above it instead of stacking a new copy.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            context.startActivity(intent);

            //TODO: Mensagem que falou que expirou a sessão ou já saiu logando em outro aparelho
        } else if (statusCode == 416) {
            // As chamadas rodam fora da thread da UI; o aviso vai para ela
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // context is the singleton's first Context, so the Toast shows even if the
                    // calling screen has since closed.
                    Toast.makeText(context, "HTTP RETORNOU 416", Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * Reads the whole response body line by line and appends "\n" after each line, so a body
     * "[1,\n2]" comes back as "[1,\n2]\n"; the JSON parsers accept the trailing newline. The
     * reader uses the platform default charset. An IOException becomes a RuntimeException after
     * printing, and the stream is closed in every case.
     */
    private String responseToString(HttpResponse response) {
        InputStream inputStream = null;
        StringBuilder stringBuilder = new StringBuilder();

        try {
            inputStream = response.getEntity().getContent();
            BufferedReader rd = new BufferedReader(new InputStreamReader(inputStream));

            String line = "";
            while ((line = rd.readLine()) != null) {
                stringBuilder.append(line + "\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        } finally {
            try {
                // The null check covers a failure in getContent before the stream was obtained.
                if (inputStream != null) inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return stringBuilder.toString();
    }

    public void stopAll() {

    }

    @SuppressWarnings("unused")
    private void mostrarDebug(final String msg) {
    }

    /**
     * Returns the Context captured by the first getInstance call, not the Context of the current
     * caller.
     */
    public Context getContext() {
        return context;
    }
}
