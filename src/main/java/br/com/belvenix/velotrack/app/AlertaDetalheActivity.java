/*
 * Shows the details of one alert and reports it to the server as read. The alert is either fetched
 * from the web service by the "idalert" intent extra, through TaskLoadAlert on a background
 * thread, or taken from a serialized "Alerta" extra. Both paths end in loadAlert, which fills the
 * views and starts TaskAlertAsReaded when the alert is unread. The silence button opens
 * AlertaSilenciarActivity, and a RESULT_OK from it reloads the alert by the id it returns. The
 * fields idalert, clearIdAlert and updateAlerts are shared by these paths and decide what the back
 * action does.
 */
package br.com.belvenix.velotrack.app;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import br.com.belvenix.velotrack.app.bean.Alerta;
import br.com.belvenix.velotrack.app.bean.Usuario;
import br.com.belvenix.velotrack.app.util.AppHelper;
import br.com.belvenix.velotrack.app.util.VelotrackSession;

import java.net.UnknownHostException;

public class AlertaDetalheActivity extends VelotrackBaseActivity implements View.OnClickListener{
    /**
     * Request code passed to startActivityForResult so that onActivityResult can recognise the
     * result of the silence screen.
     */
    static final int SILENCIAR_ACTIVITY = 1000;
    public static String TAG = "AlertaDetalheAty";
    private Alerta alerta;
    // id do alerta que deve ser exibido.
    private long idalert = 0;
    private Button btnMarcarComoLido;
    private Button btnSilenciar;
    private TextView textViewData;
    private TextView textViewDataLeitura;
    private TextView textViewDataLeituraLabel;
    private TextView textViewType;
    private TextView textViewDescription;
    private TextView textViewAddress;
    private TextView textViewVehicleCode;
    private TextView textViewVehiclePlate;
    private TextView textViewVehicleDescription;
    private TextView textViewVehicleDriver;
    /**
     * Set after a successful silence so that the next loadAlert resets idalert to 0, which makes
     * back finish this screen instead of starting PrincipalActivity.
     */
    public boolean clearIdAlert = false;
    /**
     * Becomes true when this screen marks the alert read or silences it. Back then returns
     * RESULT_OK once and clears the flag.
     */
    public boolean updateAlerts = false;

    /**
     * Holds the most recently started mark-as-read task; a new one is created on every loadAlert
     * of an unread alert.
     */
    private TaskAlertAsReaded mTaskSetAsReaded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alerta_detalhe);
        initActivity();
        loadSession();
        btnMarcarComoLido = (Button) findViewById(R.id.activity_alerta_detalhe_set_as_readed);
        btnMarcarComoLido.setOnClickListener(this);
        btnSilenciar = (Button) findViewById(R.id.activity_alerta_detalhe_silent);
        btnSilenciar.setOnClickListener(this);
        textViewData = (TextView) findViewById(R.id.activity_alerta_detalhe_data);
        textViewDataLeituraLabel = (TextView) findViewById(R.id.activity_alerta_detalhe_data_leitura_label);
        textViewDataLeitura = (TextView) findViewById(R.id.activity_alerta_detalhe_data_leitura);
        textViewType = (TextView) findViewById(R.id.activity_alerta_detalhe_type);
        textViewDescription = (TextView) findViewById(R.id.activity_alerta_detalhe_description);
        textViewVehicleCode = (TextView) findViewById(R.id.activity_alerta_detalhe_vehicle_code);
        textViewVehiclePlate = (TextView) findViewById(R.id.activity_alerta_detalhe_vehicle_plate);
        textViewVehicleDescription = (TextView) findViewById(R.id.activity_alerta_detalhe_vehicle_description);
        textViewVehicleDriver = (TextView) findViewById(R.id.activity_alerta_detalhe_vehicle_driver);
        textViewAddress = (TextView) findViewById(R.id.activity_alerta_detalhe_address);
        startLoading();
        // A missing extra yields 0, so any id above zero wins. For example, idalert=42 fetches
        // alert 42 from the server, while 0 falls back to the serialized extra.
        idalert = getIntent().getLongExtra("idalert", 0L);
        if(idalert > 0L){
            reloadAlert();
        }else{
            // recupera o alerta da intent.
            Alerta alerta = (Alerta)getIntent().getSerializableExtra("Alerta");
            loadAlert(alerta);
        }

    }
    public void reloadAlert(){
        TaskLoadAlert taskLoadAlert = new TaskLoadAlert();
        taskLoadAlert.execute();
    }
    /**
     * Must run on the UI thread because it touches views; TaskLoadAlert reaches it through
     * runOnUiThread. The alert is kept in a field because onClick and TaskAlertAsReaded read it
     * later.
     */
    public void loadAlert(Alerta alerta){
        this.alerta = alerta;
        textViewData.setText(alerta.getDate());
        textViewType.setText(alerta.getType());
        textViewDescription.setText(alerta.getAlert());
        textViewVehicleCode.setText("Código: " + alerta.getVehicleCode());
        textViewVehiclePlate.setText("Placa: " + alerta.getVehiclePlate());
        textViewVehicleDescription.setText("Descrição: " + alerta.getVehicleDescription());
        textViewVehicleDriver.setText(alerta.getVehicleDriver());
        textViewAddress.setText(alerta.getAddress());
        // The mark-as-read button is always hidden here; unread alerts are marked automatically
        // below.
        btnMarcarComoLido.setVisibility(View.INVISIBLE);

        if(alerta.isReaded()){
            textViewDataLeitura.setText(alerta.getReadDate());
            textViewDataLeituraLabel.setVisibility(View.VISIBLE);
            textViewDataLeitura.setVisibility(View.VISIBLE);
        }else{
            textViewDataLeituraLabel.setVisibility(View.GONE);
            textViewDataLeitura.setVisibility(View.GONE);
            // The field alerta was assigned above, before this task is started, because the task
            // reads alerta.getId() from its background thread.
            updateAlerts = true;
            mTaskSetAsReaded = new TaskAlertAsReaded();
            mTaskSetAsReaded.execute();
        }
        // INVISIBLE rather than GONE keeps the button's space in the layout for muted alerts.
        if(alerta.isMuted()){
            btnSilenciar.setVisibility(View.INVISIBLE);
        }else{
            btnSilenciar.setVisibility(View.VISIBLE);
        }
        // This only takes effect after a silence reload. Opened with a serialized alert, idalert
        // is 0; silencing returns, say, 42, which is used for the fetch and then reset to 0 here,
        // so back still finishes with a result.
        if(clearIdAlert){
            clearIdAlert = false;
            idalert = 0;
        }
    }

    @Override
    public void onClick(View v) {
        // Only the silence button is acted on; clicks on the hidden mark-as-read button fall
        // through with no effect.
        if(v == btnSilenciar){
            Intent intent = new Intent(this, AlertaSilenciarActivity.class);
            intent.putExtra("Alerta", alerta);
            startActivityForResult(intent, SILENCIAR_ACTIVITY);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == SILENCIAR_ACTIVITY) {
            if (resultCode == RESULT_OK) {
                // Under RESULT_OK the returned intent is read without a null check, and its id
                // drives the reload below.
                idalert = data.getLongExtra("idalert", 0L);
                clearIdAlert = true;
                updateAlerts = true;
                reloadAlert();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.alertas, menu);
        mMenu = menu;
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home arrow and the menu's back item are handled the same way.
        if (item.getItemId() == android.R.id.home || item.getItemId() == R.id.action_voltar) {
            // While an id is still set, back starts PrincipalActivity with NEW_TASK and CLEAR_TOP
            // instead of finishing or returning a result.
            if(idalert > 0L){
                Intent it = new Intent();
                it.setClass(getApplicationContext(), PrincipalActivity.class);
                it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(it);
            }else {
                // The result is sent at most once per change, because the flag is cleared as it is
                // consumed.
                if (updateAlerts) {
                    updateAlerts = false;
                    setResult(RESULT_OK, new Intent());
                }
                finish();
            }
        }

        // The superclass handler still runs for every item, including after finish().
        return super.onOptionsItemSelected(item);
    }

    private void controlarActionBar(){
        supportInvalidateOptionsMenu();
    }


    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Assumes the inflated alertas menu has at least one item and retitles the first one.
        menu.getItem(0).setTitle("Voltar");
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Fetches the alert named by idalert using the session user's credentials. A null answer
     * closes the screen; otherwise the views are filled and the loading indicator is hidden.
     */
    public class TaskLoadAlert extends AsyncTask<Void, Void, Void>{
        @Override
        protected void onPreExecute() {
            Log.i(TAG, "PRE TaskLoadAlert EXECUTE");
            super.onPreExecute();
            if(!isCancelled()){
                // Shown through mHandler before the background work starts, and hidden again on
                // the success path and on both failure paths.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showLoading();
                    }
                });
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            try{
                if(!isCancelled()){
                    Log.i(TAG, "BACK TaskLoadAlert START");
                    Usuario u = VelotrackSession.getInstance(AlertaDetalheActivity.this.getApplicationContext()).carregar();
                    // Reads idalert from the background thread; the value set by onCreate or
                    // onActivityResult before execute() is the one used.
                    final Alerta alerta =  mWebServiceVelotrack.alerta(u.getDescUidRetorno(), u.getId(), u.getCustomerId(), idalert);

                    // A null alert from the service is treated as nothing to show, so the screen
                    // is finished on the UI thread.
                    if(alerta == null){
                        // fecha a activity atual
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AlertaDetalheActivity.this.finish();
                            }
                        });
                    }else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadAlert(alerta);
                                hideLoading();
                            }
                        });
                    }
                    Log.i(TAG, "BACK TaskLoadAlert END");
                }
            }catch(final UnknownHostException e){
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        AppHelper.showMessage("Não foi possivel recuperar os dados do alerta. Verifique sua conexão de rede e tente novamente.", "Falha na comunicação", AlertaDetalheActivity.this);
                    }
                });
            }catch(Exception e){
                e.printStackTrace();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        AppHelper.showMessage("Não foi possivel recuperar os dados do alerta.", "Falha", AlertaDetalheActivity.this);
                    }
                });
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if(!isCancelled()){
                Log.i(TAG, "GET ALERT EXECUTE");
            }
        }
        @Override
        protected void onCancelled() {
            super.onCancelled();
            Log.i(TAG, "GET ALERT CANCELLED");
        }
    }

    /**
     * Sends the read mark for the current alerta with the session user's ids. The service call's
     * result is not used, and only host lookup failures are shown to the user.
     */
    public class TaskAlertAsReaded extends AsyncTask<Void, Void, Void>{

        @Override
        protected void onPreExecute() {
            Log.i(TAG, "PRE TaskAlertAsReaded EXECUTE");
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try{
                if(!isCancelled()){
                    Log.i(TAG, "BACK TaskAlertAsReaded START");
                    Usuario u = VelotrackSession.getInstance(AlertaDetalheActivity.this.getApplicationContext()).carregar();
                    mWebServiceVelotrack.marcaAlertaComoLido(alerta.getId(), u.getId(), u.getCustomerId(), u.getDescUidRetorno());
                    Log.i(TAG, "BACK TaskAlertAsReaded END");
                }
            }catch(final UnknownHostException e){
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        AppHelper.showMessage("Não foi possivel recuperar a localização dos seus veiculos. Verifique sua conexão de rede e tente novamente.", "Falha na comunicação", AlertaDetalheActivity.this);
                    }
                });
            }catch(Exception e){e.printStackTrace();}

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Completion is only logged; the views already show the alert as loaded by loadAlert.
            if(!isCancelled()){
                Log.i(TAG, "POST ALERTS EXECUTE");
            }
        }
        @Override
        protected void onCancelled() {
            super.onCancelled();
            Log.i(TAG, "TASK ALERTS CANCELLED");

        }
    }
}
