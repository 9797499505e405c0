/*
 * Shows the session user's alerts in one list, split into unread ones, whose read date is empty,
 * and read ones, with a radio group choosing which group the list shows. TaskLoadAlerts fetches
 * the alerts off the UI thread, builds both groups there and swaps them in on the UI thread while
 * a non-cancelable progress dialog covers the screen. Tapping an item opens AlertaDetalheActivity
 * for a result, and a RESULT_OK reply reloads everything. mAlertas is the only list the adapter
 * reads, so replacing it and calling notifyDataSetChanged changes what is displayed.
 */
package br.com.belvenix.velotrack.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import br.com.belvenix.velotrack.app.bean.Alerta;
import br.com.belvenix.velotrack.app.bean.Usuario;
import br.com.belvenix.velotrack.app.services.WebServiceVelotrack;
import br.com.belvenix.velotrack.app.util.TaskCustomizador;
import br.com.belvenix.velotrack.app.util.VelotrackSession;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements VelotrackActivity through getHandler, and passes itself to TaskCustomizador on each
 * resume.
 */
public class AlertasActivity extends ActionBarActivity implements VelotrackActivity {

    /* Constantes */
    static final int ALERTA_DETALHE_ACTIVITY = 1001;

    public static String TAG = "Alertas";
    private Handler mHandler;
    private VelotrackSession mVelotrackSession;
    private WebServiceVelotrack mWebServiceVelotrack;
    private ProgressDialog mDialogCarregando;
    private TaskLoadAlerts mTask;

    /**
     * After a load, this refers to one of the two lists below rather than a copy, so the adapter
     * reads whichever group it is pointed at.
     */
    private List<Alerta> mAlertas = new ArrayList<>();
    /**
     * Unread and read alerts from the last load; each is replaced as a whole list on the UI
     * thread.
     */
    private List<Alerta> mAlertasNovos = new ArrayList<>();
    private List<Alerta> mAlertasLidos = new ArrayList<>();
    private LayoutInflater mInflater;
    private BaseAdapter mAdapter;
    private ListView mLista;
    public RadioGroup mRadioGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alertas);
        mHandler = new Handler();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mInflater = LayoutInflater.from(this);
        startDialogElements();

        mWebServiceVelotrack = WebServiceVelotrack.getInstance(this);
        mVelotrackSession = VelotrackSession.getInstance(this);
        mVelotrackSession.check();

        // The adapter reads mAlertas at call time, so swapping that field and notifying is enough
        // to switch groups; getItemId gives each alert's own id.
        mAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return mAlertas.size();
            }

            @Override
            public Alerta getItem(int position) {
                return mAlertas.get(position);
            }

            @Override
            public long getItemId(int position) {
                return mAlertas.get(position).getId();
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                final Alerta v = mAlertas.get(position);
                Holder holder;
                // A recycled row keeps its Holder in the tag, so findViewById runs only when a row
                // is first inflated.
                if (convertView == null) {
                    holder = new Holder();
                    convertView = mInflater.inflate(R.layout.lista_alertas_item, null);
                    holder.alertType = (TextView) convertView.findViewById(R.id.lista_alertas_item_alertType);
                    holder.nome = (TextView) convertView.findViewById(R.id.lista_alertas_item_nome);
                    convertView.setTag(holder);
                } else {
                    holder = (Holder) convertView.getTag();
                }

                // The row title is the alert date and type joined by " - ", with the alert text
                // below it.
                holder.alertType.setText(v.getDate() + " - " + v.getType());
                holder.nome.setText(v.getAlert());

                return convertView;
            }

        };

        mLista = (ListView) findViewById(R.id.lista_alertas);
        mLista.setAdapter(mAdapter);

        mLista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(AlertasActivity.this, AlertaDetalheActivity.class);
                // The tapped alert is passed under the "Alerta" key, and the result comes back to
                // onActivityResult.
                intent.putExtra("Alerta", mAlertas.get(position));

                startActivityForResult(intent, ALERTA_DETALHE_ACTIVITY);
            }
        });

        mRadioGroup = (RadioGroup) findViewById(R.id.radio_group_alertas);
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Only the two known buttons swap the list; any other id keeps the current one,
                // though the adapter is still notified.
                switch (checkedId) {
                    case R.id.radio_alertas_unread:
                        mAlertas = mAlertasNovos;
                        break;
                    case R.id.radio_alertas_read:
                        mAlertas = mAlertasLidos;
                        break;
                }
                mAdapter.notifyDataSetChanged();
            }
        });

        loadAlerts();

    }

    public void loadAlerts(){
        mTask = new TaskLoadAlerts();
        mTask.execute();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == ALERTA_DETALHE_ACTIVITY && resultCode == Activity.RESULT_OK) {
            loadAlerts();
        }
    }

    /**
     * Built once and reused by every load; it is not cancelable, so only esconderDialogCarregando
     * closes it.
     */
    private void startDialogElements() {

        mDialogCarregando = new ProgressDialog(this);
        mDialogCarregando.setMessage(getString(R.string.obtendo_informacoes_aguarde));
        mDialogCarregando.setCancelable(false);
    }

    private void mostrarDialogCarregando() {
        mDialogCarregando.show();
    }

    private void esconderDialogCarregando() {
        mDialogCarregando.dismiss();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new task on each resume, because an AsyncTask runs only once; it receives this
        // activity as its argument.
        TaskCustomizador t = new TaskCustomizador();
        t.execute(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.alerta_detalhe, menu);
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
    public Handler getHandler() {
        return mHandler;
    }

    public class TaskLoadAlerts extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            Log.i("velotrack", "PRE EXECUTE");
            super.onPreExecute();

            if(!isCancelled()) {
                // The dialog is shown before the fetch and stays up until the success path or one
                // of the two catch branches dismisses it.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mostrarDialogCarregando();
                    }
                });
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                if(!isCancelled()) {

                    Log.i(TAG, "BACK ALERTAS START");
                    Usuario u = VelotrackSession.getInstance(getApplicationContext()).carregar();

                    // Fresh lists on each load, so results from an earlier load are not mixed in.
                    // They are filled here and handed to the list only on the UI thread below.
                    final List<Alerta> novos = new ArrayList<>();
                    final List<Alerta> lidos = new ArrayList<>();

                    // Uses the session user's return uid, id and customer id, the same three
                    // values AlertaSilenciarActivity sends when it loads motives.
                    List<Alerta> alertas = mWebServiceVelotrack.alertas(u.getDescUidRetorno(), u.getId(), u.getCustomerId());

                    for (Alerta alerta : alertas) {
                        // An empty read date means unread. A null read date throws and ends up in
                        // the generic catch below, which closes the dialog and tells the user.
                        if(alerta.getReadDate().equals(""))
                            novos.add(alerta);
                        else
                            lidos.add(alerta);
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mAlertasNovos = novos;
                            mAlertasLidos = lidos;
                            // The group follows the button checked when the load ends; unless
                            // unread is checked, including when none is checked, the read group
                            // shows.
                            if(mRadioGroup.getCheckedRadioButtonId() == R.id.radio_alertas_unread){
                                mAlertas = mAlertasNovos;
                            }else{
                                mAlertas = mAlertasLidos;
                            }

                            mAdapter.notifyDataSetChanged();
                            esconderDialogCarregando();
                        }
                    });

                    Log.i(TAG, "BACK ALERTAS END");
                }
            } catch (UnknownHostException e) {
                // An unknown host gets a connection hint rather than the generic message; the
                // dialog is closed in both cases.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(AlertasActivity.this, "Verifique sua conexão com a internet", Toast.LENGTH_LONG).show();
                        esconderDialogCarregando();
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
                // The loading dialog is not cancelable, so it must be closed on any failure
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(AlertasActivity.this, "Não foi possível carregar os alertas.", Toast.LENGTH_LONG).show();
                        esconderDialogCarregando();
                    }
                });
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            if(!isCancelled()) {
                Log.i(TAG, "POST ALERTS EXECUTE");
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();

            Log.i(TAG, "TASK ALERTS CANCELLED");
        }
    }

    /**
     * Views of one list row, cached in that row's tag.
     */
    private class Holder {
        TextView alertType;
        TextView nome;
    }

}
