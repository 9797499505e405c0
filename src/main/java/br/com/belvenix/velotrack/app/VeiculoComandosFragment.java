/*
 * Shows a vehicle's remote commands in a grid, refreshes them from the web service on a
 * five-second Timer, and sends one after the user confirms it. Each Timer tick starts a
 * TaskObterComandos, which fetches the list in the background and replaces mComandos on the UI
 * thread before the adapter redraws. A tap goes through executarComando to a confirmation dialog,
 * and "Sim" starts a TaskExecutarComando for the chosen command plus a new polling Timer. The
 * adapter cancels the current Timer as soon as it draws a command that is not blocked, so polling
 * continues only while every drawn command is blocked.
 */
package br.com.belvenix.velotrack.app;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import br.com.belvenix.velotrack.app.bean.Comando;
import br.com.belvenix.velotrack.app.bean.Usuario;
import br.com.belvenix.velotrack.app.bean.Veiculo;
import br.com.belvenix.velotrack.app.services.WebServiceVelotrack;
import br.com.belvenix.velotrack.app.util.Serializador;
import br.com.belvenix.velotrack.app.util.VelotrackSession;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class VeiculoComandosFragment extends Fragment {

	private GridView mGridView;
	private BaseAdapter mAdapter;
	private LayoutInflater mInflater;
	
	private WebServiceVelotrack mWebServiceVelotrack;
	private VelotrackSession mVelotrackSession;
	
	private ProgressDialog mDialogObtendoComandos, mDialogEnviandoComando;
	private AlertDialog mAlertDialog, mDialogComando;
	
	private Handler mHandler;
	
	private Veiculo mVeiculo;
	private Usuario mUsuario;
	
	/**
	 * Starts empty, so the grid shows nothing until the first fetch; each fetch replaces the whole
	 * list rather than merging into it.
	 */
	private List<Comando> mComandos = new ArrayList<Comando>();
    /**
     * Polling timer, reassigned on every confirmed send; onDestroy and the adapter cancel
     * whichever Timer this field holds at that moment.
     */
    private Timer timer;
	private Comando mComando = null;
	
	/**
	 * Most recent send task, kept so a new confirmed send can cancel one that is still pending or
	 * running.
	 */
	private TaskExecutarComando mTaskExecutarComando;



    /**
     * The vehicle travels in the arguments as bytes under the key "veiculo", which onCreate and
     * every fetch task deserialize again.
     */
    public static VeiculoComandosFragment newInstance(Veiculo veiculo){
        Serializador<Veiculo> vs = new Serializador<Veiculo>();
        VeiculoComandosFragment fragment = new VeiculoComandosFragment();
        Bundle args = new Bundle();
        args.putByteArray("veiculo", vs.serializarObjeto(veiculo));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The polls below post through it, so it must exist before the timer starts.
		mHandler = new Handler();

        // Delay 0 and period 5000 ms: the first fetch starts at once, then one every five seconds,
        // each tick building a new task because an AsyncTask instance can execute only once.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                TaskObterComandos t = new TaskObterComandos();
                t.execute();
            }
        }, 0, 5000);

		
		mWebServiceVelotrack = WebServiceVelotrack.getInstance(getActivity());
		mVelotrackSession = VelotrackSession.getInstance(getActivity());
		
		mInflater = LayoutInflater.from(getActivity());
		
		startDialogElements();

		
		
		// The adapter reads the mComandos field on every call, so assigning a new list to the
		// field and then calling notifyDataSetChanged is enough to show it.
		mAdapter = new BaseAdapter() {

			@Override
			public int getCount() {
				return mComandos.size();
			}

			@Override
			public Comando getItem(int position) {
				return mComandos.get(position);
			}

			@Override
			public long getItemId(int position) {
				// Every id is 0; the click listener works from the position instead.
				return 0;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				final Comando comando = mComandos.get(position);
                // Drawing any unblocked command stops polling: cancel ends the Timer and purge
                // drops its queued tasks. A cancelled Timer cannot be scheduled again, which is
                // why a confirmed send creates a new one.
                if(!comando.isBlocked()){
                    timer.cancel();
                    timer.purge();
                }
				Holder holder;
				
				// Rows are recycled: a new row is inflated once and its child views are kept in a
				// Holder tag, so reused rows skip findViewById.
				if(convertView == null){
					holder = new Holder();
					convertView = mInflater.inflate(R.layout.fragment_veiculo_comandos_item, null);
					holder.comando = (TextView) convertView.findViewById(R.id.nome);
					holder.loading = (ProgressBar) convertView.findViewById(R.id.progress);
					convertView.setTag(holder);


				}else{
					holder = (Holder)convertView.getTag();
				}
                holder.comando.setText(comando.getDescription());



                // A null or empty colour leaves the background unchanged, so a recycled row keeps
                // whatever colour it had; Color.parseColor throws IllegalArgumentException for
                // text it cannot parse.
                if(comando.getButtonCollor()!=null && !comando.getButtonCollor().equals("")){
                    holder.comando.setBackgroundColor(Color.parseColor(comando.getButtonCollor()));
                }

                // The spinner shows for commands that TaskExecutarComando marked as loading after
                // a send.
                if(comando.isLoading()){
                    holder.loading.setVisibility(View.VISIBLE);
                }else{
                    holder.loading.setVisibility(View.GONE);
                }

					
				return convertView;
			}
			
			
		};
		
		mAdapter.notifyDataSetChanged();
		
		
		// Without arguments, no vehicle or user is loaded and no fetch starts here. With them,
		// this fetch runs alongside the Timer's first tick, which is also scheduled with no delay.
		if(getArguments()!=null){
			Serializador<Veiculo> vs = new Serializador<Veiculo>();
			mVeiculo = vs.deserializarObjeto(getArguments().getByteArray("veiculo"));
			mVelotrackSession = VelotrackSession.getInstance(getActivity());
			mUsuario = mVelotrackSession.carregar();
			
			TaskObterComandos t = new TaskObterComandos();
			t.execute();
		}
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_veiculo_comandos, container, false);
		
		mGridView = (GridView)v.findViewById(R.id.grid);
		// The position indexes the list current at click time, which a poll may have replaced
		// since the grid was last drawn.
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Comando c = mComandos.get(position);

                executarComando(c);
            }
        });
		mGridView.setAdapter(mAdapter);
		
		return v;
	}
	
	/**
	 * Polling ends with the screen; a Timer left running would keep asking for this vehicle's
	 * commands after the user has left them.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		timer.cancel();
	}

	/**
	 * Builds the dialogs once per onCreate; setCancelable(false) keeps the back key from closing
	 * the progress dialogs, so each one must be hidden in code.
	 */
	private void startDialogElements(){
		mDialogEnviandoComando = new ProgressDialog(getActivity());
		mDialogEnviandoComando.setMessage("Enviando comando, aguarde...");
		mDialogEnviandoComando.setCancelable(false);
		
		mDialogObtendoComandos = new ProgressDialog(getActivity());
		mDialogObtendoComandos.setMessage("Carregando comandos...");
		mDialogObtendoComandos.setCancelable(false);
		
		AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
		b.setNeutralButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		b.setCancelable(false);
		
		
		mAlertDialog = b.create();
	}
	
	/**
	 * mComando holds the command being confirmed. Each send task keeps the one it was started
	 * with, so a later tap does not change a send under way.
	 */
	private void executarComando(Comando c){
		// A blocked command only shows a toast; no dialog or task starts.
		if(c.isBlocked()){
			Toast.makeText(getActivity(), "Comando bloqueado", Toast.LENGTH_SHORT).show();
		}else{
			
			
			mComando = c;
			
			
			AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
			b.setMessage(mComando.getTextConfirm());
			b.setTitle("Confirma a execução do comando "+c.getDescription());
			b.setCancelable(false);
			// The listener is empty because an AlertDialog button dismisses the dialog by itself,
			// so "Não" just closes it.
			b.setNegativeButton("Não", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
			});
			b.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Only one send runs at a time: a previous task still pending or running is
					// cancelled with interruption, and its onCancelled hides the sending dialog.
					if(mTaskExecutarComando!=null && (mTaskExecutarComando.getStatus()==AsyncTask.Status.RUNNING||mTaskExecutarComando.getStatus()==AsyncTask.Status.PENDING)){
						mTaskExecutarComando.cancel(true);
					}
					
					mTaskExecutarComando = new TaskExecutarComando();
					mTaskExecutarComando.execute();

                    timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            TaskObterComandos t = new TaskObterComandos();
                            t.execute();
                        }
                    }, 0, 5000);
				}
			});
			
			mDialogComando = b.create();
			mDialogComando.show();
						
		}
	}
	
	private class Holder{
		private TextView comando;
        private ProgressBar loading;
	}
	
	private class TaskExecutarComando extends AsyncTask<Void, Void, JSONObject>{

		/**
		 * Initialised when "Sim" constructs the task, so it captures mComando at that moment.
		 */
		private final Comando comandoEnviado = mComando;
	
		@Override
		protected void onPreExecute() {
			// The posted runnable runs on the UI thread; blocking every command there makes later
			// taps end in the "Comando bloqueado" toast until a fetch replaces the list.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mDialogEnviandoComando.show();

                    for(Comando comando:mComandos){
                        comando.setBlocked(true);
                    }
				}
			});

			super.onPreExecute();
		}
		
		@Override
		protected JSONObject doInBackground(Void... params) {
			// Runs off the UI thread with the user and vehicle loaded in onCreate or by the latest
			// fetch, and with the command captured at construction.
			return mWebServiceVelotrack.executarComando(mUsuario.getId(), mUsuario.getDescUidRetorno(), mUsuario.getCustomerId(), mVeiculo.getIdDevice(), comandoEnviado.getCommandText(), comandoEnviado.getIdModelCommand());
		}

		@Override
		protected void onPostExecute(JSONObject res) {
			super.onPostExecute(res);

            // Marks the sent command in the current list: entries matching both the model id and
            // the command text get colour #68adde and a spinner, which the notifyDataSetChanged
            // below draws.
            for(Comando c :mComandos){
                if(c.getIdModelCommand() == comandoEnviado.getIdModelCommand() && c.getCommandText().equals(comandoEnviado.getCommandText())){
                    Log.i("velotrack", "achou comando");
                    c.setButtonCollor("#68adde");

                    c.setLoading(true);
                }
            }

			// A missing reply or "msg" is logged and the sending dialog closed; the grid still
			// refreshes.
			try {
				final String message = res.getString("msg");
				
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						
						mDialogEnviandoComando.hide();
						
						Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
				mDialogEnviandoComando.hide();
			}
			
			mAdapter.notifyDataSetChanged();
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mDialogEnviandoComando.hide();
					
				}
			});
		}
	}
	
	
	/**
	 * Fetches the command list for the vehicle; a new instance runs for every poll and for the
	 * initial load.
	 */
	private class TaskObterComandos extends AsyncTask<Void, Void, List<Comando>>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected List<Comando> doInBackground(Void... params) {
			List<Comando> comandos = null;
			
			// A task cancelled before it starts its work returns null, and onPostExecute then
			// keeps the current list.
			if(!isCancelled()){
				WebServiceVelotrack ws = WebServiceVelotrack.getInstance(getActivity());
				
				// Vehicle and user are reloaded from the arguments and the session on every poll,
				// overwriting the fields that the send task also reads.
				if(getArguments()!=null){
					Serializador<Veiculo> vs = new Serializador<Veiculo>();
					mVeiculo = vs.deserializarObjeto(getArguments().getByteArray("veiculo"));
					mVelotrackSession = VelotrackSession.getInstance(getActivity());
					mUsuario = mVelotrackSession.carregar();
				}
				
				// The field is reassigned, on the UI thread, to whatever obterComandos returns.
				// Blocked, loading and colour set on the old entries last only if the same objects
				// come back.
				comandos = ws.obterComandos(mUsuario.getDescUidRetorno(), mUsuario.getCustomerId(), mVeiculo.getIdDevice());
				
			}
			

			return comandos;
		}

		@Override
		protected void onPostExecute(List<Comando> result) {
			super.onPostExecute(result);
			// The loading dialog is hidden whether or not the task was cancelled.
			mDialogObtendoComandos.hide();
			
			if(!isCancelled()) {
				mComandos = result;
				mAdapter.notifyDataSetChanged();
			}
		}
		
		
	}
	
	
}
