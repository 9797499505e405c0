/*
 * Lets the user silence one alert until a chosen end date and time, with a required motive and an
 * optional description. onCreate reads the Alerta passed in the intent, wires the views and starts
 * TaskLoadAlertMotive, which fetches the motives off the UI thread and fills the spinner back on
 * it. The date and time pickers write their choices into text views, and onItemSelected keeps
 * idAlertMotiveSelected in step with the spinner. On save, onClick builds alertDeactivation from
 * these values and only then starts TaskSaveAlertInactivation, which sends it and, on success,
 * returns RESULT_OK with the alert id and closes the screen.
 */
package br.com.belvenix.velotrack.app;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import br.com.belvenix.velotrack.app.bean.AlertDeactivation;
import br.com.belvenix.velotrack.app.bean.AlertMotive;
import br.com.belvenix.velotrack.app.bean.Alerta;
import br.com.belvenix.velotrack.app.bean.Usuario;
import br.com.belvenix.velotrack.app.components.NothingSelectedSpinnerAdapter;
import br.com.belvenix.velotrack.app.util.AppHelper;
import br.com.belvenix.velotrack.app.util.VelotrackSession;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

/**
 * The activity is its own listener for the buttons, the date and time text views, both picker
 * dialogs and the motive spinner, so each callback below checks which source fired.
 */
public class AlertaSilenciarActivity extends VelotrackBaseActivity implements View.OnClickListener, DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener, AdapterView.OnItemSelectedListener {

    public static String TAG = "AlertaSilenciarAty";


    /**
     * The alert being silenced, read from the "Alerta" intent extra; its device, alert type and id
     * feed the saved deactivation and the returned result.
     */
    private Alerta alerta;

    private TextView textViewVehicleDescription;
    private TextView textViewAlertType;
    public Spinner spinnerAlertMotive;
    private TextView textViewEndDate;
    private TextView textViewEndTime;
    private TextView textViewDescription;
    /**
     * Built in onClick just before the save task starts; TaskSaveAlertInactivation reads this
     * field, so it must be set before that task runs.
     */
    public AlertDeactivation alertDeactivation;

    private Button btnSalvar;
    private Button btnCancelar;

    /**
     * Motives from the web service, in the same order as the spinner labels; null until
     * TaskLoadAlertMotive assigns it.
     */
    private List<AlertMotive> mAlertMotives;
    /**
     * -1 means no motive is chosen, which blocks saving; any other value is the id of the selected
     * AlertMotive.
     */
    private long idAlertMotiveSelected = -1;

    private TaskLoadAlertMotive mTaskLoadAlertMotive;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alerta_silenciar);
        initActivity();
        loadSession();

        // A missing extra leaves alerta null and the setText calls below throw, so callers must
        // pass the alert under the "Alerta" key.
        alerta = (Alerta) getIntent().getSerializableExtra("Alerta");

        btnSalvar = (Button) findViewById(R.id.activity_alerta_silenciar_salvar);
        btnCancelar = (Button) findViewById(R.id.activity_alerta_silenciar_cancelar);
        textViewVehicleDescription = (TextView) findViewById(R.id.activity_alerta_silenciar_vehicle_description);
        textViewAlertType = (TextView) findViewById(R.id.activity_alerta_silenciar_type);
        spinnerAlertMotive = (Spinner) findViewById(R.id.activity_alerta_silenciar_idalertmotive);
        textViewEndDate = (TextView) findViewById(R.id.activity_alerta_silenciar_end_date);
        textViewEndTime = (TextView) findViewById(R.id.activity_alerta_silenciar_end_time);
        textViewDescription = (TextView) findViewById(R.id.activity_alerta_silenciar_description);

        textViewVehicleDescription.setText(alerta.getVehicleDescription());
        textViewAlertType.setText(alerta.getType());
        btnSalvar.setOnClickListener(this);
        btnCancelar.setOnClickListener(this);
        textViewEndDate.setOnClickListener(this);
        textViewEndTime.setOnClickListener(this);
        spinnerAlertMotive.setOnItemSelectedListener(this);

        // The spinner has no adapter until the motives arrive, so the load starts last, after
        // every listener is in place.
        startLoading();
        mTaskLoadAlertMotive = new TaskLoadAlertMotive();
        mTaskLoadAlertMotive.execute();
    }

    @Override
    public void onClick(View v) {
        if (v == btnSalvar){
            // The motive is checked first and then the date, so one tap shows at most one
            // required-field message.
            if(idAlertMotiveSelected == -1){
                AppHelper.showMessage("É necessário informar o motivo para silenciar o alerta.", "Campo obrigatório", this);
            }else if(textViewEndDate.getText().equals("__/__/____")){
                AppHelper.showMessage("É necessário informar a data fim para silenciar o alerta.", "Campo obrigatório", this);
            }else{
                alertDeactivation = new AlertDeactivation();
                alertDeactivation.setIddevice(alerta.getIddevice());
                alertDeactivation.setIdalerttype(alerta.getIdalerttype());
                alertDeactivation.setIduser(usuarioLogado.getId());
                alertDeactivation.setIdalertmotive(idAlertMotiveSelected);
                alertDeactivation.setDescription(textViewDescription.getText().toString());
                // Joins date, time and seconds: day 5 of January and 09:07 give "05/01/", the
                // year, a space and "09:07:59", so the silence runs to the end of that minute.
                alertDeactivation.setEnd_date((textViewEndDate.getText() + " " + textViewEndTime.getText() + ":59"));
                // A new task on each tap, because an AsyncTask instance can be executed only once.
                TaskSaveAlertInactivation taskSaveAlertInactivation = new TaskSaveAlertInactivation();
                taskSaveAlertInactivation.execute();
            }

        }else if(v == btnCancelar){
            finish();
        }else if(v == textViewEndDate){
            showDatePicker();
        }else if(v == textViewEndTime){
            showTimePicker();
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

        if(item.getItemId() == android.R.id.home || item.getItemId() == R.id.action_voltar){
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Renames the first item of the inflated menu; the menu must hold at least one item or
        // getItem(0) throws.
        menu.getItem(0).setTitle("Voltar");

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * The fragment casts its host to AlertaSilenciarActivity to use it as the date listener, so it
     * only works when shown from this activity; any other host throws ClassCastException.
     */
    public static class DatePickerFragment extends DialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current date as the default date in the picker
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            // Create a new instance of DatePickerDialog and return it
            DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), (AlertaSilenciarActivity)getActivity(), year, month, day);
            // Shows only the spinner-style date fields, without the calendar grid.
            datePickerDialog.getDatePicker().setCalendarViewShown(false);

            return datePickerDialog;
        }
    }

    /**
     * Same pattern as the date picker, with the same host cast; the true argument selects 24-hour
     * mode, matching the HH:mm text that onTimeSet writes.
     */
    public static class TimePickerFragment extends DialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current time as the default values for the picker
            final Calendar c = Calendar.getInstance();
            int hour = c.get(Calendar.HOUR_OF_DAY);
            int minute = c.get(Calendar.MINUTE);

            // Create a new instance of TimePickerDialog and return it

            TimePickerDialog timePickerDialog = new TimePickerDialog(getActivity(), (AlertaSilenciarActivity)getActivity(), hour, minute, true);

            return timePickerDialog;
        }
    }

    public void showDatePicker()
    {
        DialogFragment newFragment = new DatePickerFragment();
        // Each tap shows a new dialog seeded with the current date, not with the date already in
        // the field.
        newFragment.show(getSupportFragmentManager(), "datePicker");
    }

    public void showTimePicker()
    {
        DialogFragment newFragment = new TimePickerFragment();
        newFragment.show(getSupportFragmentManager(), "timePicker");
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // Writes only while the picker view is shown; a callback from a picker that is not on
        // screen leaves the field unchanged.
        if(view.isShown()) {
            // month is zero-based, hence month + 1: day 5 and month 0 give "05/01/" followed by
            // the year; %02d pads day and month, and four-digit years pass unchanged.
            textViewEndDate.setText(String.format("%02d", day) + "/" + String.format("%02d", (month + 1)) + "/" + String.format("%02d", year));
        }
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        if(view.isShown()){
            // Hour and minute are padded to two digits, so 9:07 becomes "09:07", the form that
            // onClick extends with ":59".
            textViewEndTime.setText(String.format("%02d", hourOfDay) + ":" + String.format("%02d", minute));
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // An id of -1 is treated as the row with no motive.
        if(id == -1){
            idAlertMotiveSelected = -1;
        }else{
            // Position 0 is taken as a row ahead of the motives, so position 3 reads
            // mAlertMotives.get(2).
            idAlertMotiveSelected = mAlertMotives.get(position - 1).getId();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        idAlertMotiveSelected = -1;
    }

    /**
     * Builds one label per motive in list order, so label i matches mAlertMotives.get(i), then
     * hands the adapter to NothingSelectedSpinnerAdapter with the spinner_idalertmotive_nodefault
     * layout.
     */
    private void populateSpinner() {
        List<String> lables = new ArrayList<String>();

        for (int i = 0; i < mAlertMotives.size(); i++) {
            lables.add(mAlertMotives.get(i).getDescription());
        }

        // Creating adapter for spinner
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, lables);

        // Drop down layout style - list view with radio button
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // Sets the adapter to the Spinner
        spinnerAlertMotive.setAdapter(new NothingSelectedSpinnerAdapter(spinnerAdapter, R.layout.spinner_idalertmotive_nodefault, this));
    }

    /**
     * Fetches the motives for the session user and customer; the list reaches the spinner on the
     * UI thread, and each failure branch posts a message through mHandler.
     */
    public class TaskLoadAlertMotive extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            Log.i(TAG, "PRE TaskLoadAlertMotive EXECUTE");
            super.onPreExecute();

            if (!isCancelled()) {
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
            try {
                if (!isCancelled()) {
                    Log.i(TAG, "BACK TaskLoadAlertMotive START");

                    Usuario u = VelotrackSession.getInstance(getApplicationContext()).carregar();
                    // mAlertMotives is assigned before populateSpinner is queued, so the spinner
                    // is built from the new list.
                    mAlertMotives = mWebServiceVelotrack.alertMotives(u.getDescUidRetorno(), u.getId(), u.getCustomerId());
                    Log.i(TAG, "BACK TaskLoadAlertMotive END");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            populateSpinner();
                        }
                    });

                    hideLoading();
                }
            } catch (UnknownHostException e) {
                // An unknown host gets a network hint; any other exception gets the shorter
                // generic message below.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        AppHelper.showMessage("Não foi possivel recuperar os motivos para silenciar um alerta. Verifique sua conexão de rede e tente novamente."
                                , "Falha na comunicação", AlertaSilenciarActivity.this);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        AppHelper.showMessage("Não foi possivel recuperar os motivos para silenciar um alerta.", "Falha", AlertaSilenciarActivity.this);
                    }
                });
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            if (!isCancelled()) {
                Log.i(TAG, "POST ALERTAS SILENCIAR EXECUTE");
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();

            Log.i(TAG, "TASK ALERTAS SILENCIAR CANCELLED");
        }
    }

    /**
     * Sends alertDeactivation with the session's return uid and customer id; the boolean "erro" in
     * the JSON reply chooses between showing its "msg" and returning to the caller.
     */
    public class TaskSaveAlertInactivation extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            Log.i(TAG, "PRE TaskSaveAlertInactivation EXECUTE");
            super.onPreExecute();

            if (!isCancelled()) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showLoading("Silenciando o alerta. Aguarde...");
                    }
                });
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                if (!isCancelled()) {
                    Log.i(TAG, "BACK TaskSaveAlertInactivation START");

                    Usuario u = VelotrackSession.getInstance(getApplicationContext()).carregar();
                    final JSONObject retorno = mWebServiceVelotrack.saveAlertDeactivation(u.getDescUidRetorno(), u.getCustomerId(), alertDeactivation);
                    Log.i(TAG, "BACK TaskSaveAlertInactivation END");

                    hideLoading();

                    // When erro is true the screen stays open, so the user can change the fields
                    // and save again.
                    if(retorno.getBoolean("erro")){
                        final String errorMessage = retorno.getString("msg");
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                AppHelper.showMessage(errorMessage, "Falha", AlertaSilenciarActivity.this);
                            }
                        });

                    }else{
                        // Success hands the alert id back under "idalert" with RESULT_OK, then
                        // closes the screen.
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("idalert", alerta.getId());
                        setResult(Activity.RESULT_OK, returnIntent);
                        finish();
                    }
                }
            } catch (Exception e) {
                // Any failure, including a reply without "erro" or "msg", closes the saving
                // dialog and shows the same connection message.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        AppHelper.showMessage("Não foi possivel silenciar o alerta. Verifique sua conexão de rede e tente novamente."
                                , "Falha na comunicação", AlertaSilenciarActivity.this);
                    }
                });
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            if (!isCancelled()) {
                Log.i(TAG, "POST ALERTAS SILENCIAR EXECUTE");
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();

            Log.i(TAG, "TASK ALERTAS SILENCIAR CANCELLED");
        }
    }

}
