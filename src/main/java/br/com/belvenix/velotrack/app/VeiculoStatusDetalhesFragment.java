/*
 * Shows the detail list for one status category of a vehicle, picked by one of six key strings
 * such as "status_smpt". newInstance stores the serialized vehicle and the key in the arguments.
 * onCreate reads them back, switches to the SessionCache vehicle with the same vehicle code when
 * there is one, builds the adapter and starts TaskCarregarDados. The task calls the web service
 * for that category off the UI thread. Then, on the UI thread, it either calls voltar on the
 * activity or sets carregado and refreshes headers and rows. The adapter, exibirTipoCorreto and
 * carregarDadosCorretos all branch on the same six keys.
 */
package br.com.belvenix.velotrack.app;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import br.com.belvenix.velotrack.app.bean.Usuario;
import br.com.belvenix.velotrack.app.bean.Veiculo;
import br.com.belvenix.velotrack.app.bean.medidores.Battery;
import br.com.belvenix.velotrack.app.bean.medidores.DigitalAnalog;
import br.com.belvenix.velotrack.app.bean.medidores.Smc;
import br.com.belvenix.velotrack.app.bean.medidores.Smpt;
import br.com.belvenix.velotrack.app.bean.medidores.Temperature;
import br.com.belvenix.velotrack.app.components.DefaultFragment;
import br.com.belvenix.velotrack.app.services.WebServiceVelotrack;
import br.com.belvenix.velotrack.app.util.Serializador;
import br.com.belvenix.velotrack.app.util.SessionCache;
import br.com.belvenix.velotrack.app.util.VelotrackSession;

public class VeiculoStatusDetalhesFragment extends DefaultFragment {
	/**
	 * Holds the deserialized vehicle, or the cached instance that replaces it. It is passed as the
	 * last argument to the web service call, and the adapter reads its category lists afterwards.
	 */
	private Veiculo mVeiculo;
	/**
	 * Category key read by every branch in this class. A value other than the six known keys
	 * matches no branch, so no header shows and the list stays empty.
	 */
	private String tipo;
	private LayoutInflater mInflater;
	private BaseAdapter mAdapter;
	private View mView;
	private ListView mLista;
	// Set on the UI thread once the load is handled. Until then the list has no rows, so it never
	// reads a category list that the background task is still filling.
	private boolean carregado = false;

	/**
	 * Stores the vehicle as a byte array under "veiculo" and the status key under "tipo", the two
	 * argument keys that onCreate reads back.
	 */
	public static VeiculoStatusDetalhesFragment newInstance(Veiculo veiculo, String status) {
		VeiculoStatusDetalhesFragment fragment = new VeiculoStatusDetalhesFragment();

		Serializador<Veiculo> sv = new Serializador<Veiculo>();
		
		Bundle args = new Bundle();
		args.putString("tipo", status);
		args.putByteArray("veiculo", sv.serializarObjeto(veiculo));
		
		fragment.setArguments(args);

		return fragment;
	}

	public VeiculoStatusDetalhesFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mInflater = LayoutInflater.from(getActivity());
		
		// Row source for the list. getCount, getItem and getView each pick one of the vehicle's
		// lists by tipo.
		mAdapter = new BaseAdapter() {
			public int getCount() {
				// The category checks here, in getItem and in getView must name the same six keys.
				// An unknown key yields a count of 0, and so does a category not loaded yet.
				return !carregado ? 0 : tipo.equals("status_smpt") ? mVeiculo.getSmpt().size() : tipo.equals("status_smc") ? mVeiculo.getSmc().size() : tipo.equals("status_digital") ? mVeiculo.getDigital().size() : tipo.equals("status_analogico") ? mVeiculo.getAnalog().size() : tipo.equals("status_bateria") ? mVeiculo.getBattery().size() : tipo.equals("status_temperatura") ? mVeiculo.getTemperature().size() : 0;
			}

			public Object getItem(int position) {
				// Checks the keys in the same order as getCount. An unknown key returns null, but
				// getView never asks for it because its own branches also skip unknown keys.
				return tipo.equals("status_smpt") ? mVeiculo.getSmpt().get(position) : tipo.equals("status_smc") ? mVeiculo.getSmc().get(position) : tipo.equals("status_digital") ? mVeiculo.getDigital().get(position) : tipo.equals("status_analogico") ? mVeiculo.getAnalog().get(position) : tipo.equals("status_bateria") ? mVeiculo.getBattery().get(position) : tipo.equals("status_temperatura") ? mVeiculo.getTemperature().get(position) : null;
			}

			public long getItemId(int position) {
				// Row ids are not used, so every row reports 0.
				return 0;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				try {
					Holder holder;
					
					// New rows inflate the item layout, which holds all six category sections. The
					// holder caches their views through setTag, so recycled rows skip the
					// findViewById lookups.
					if (convertView == null) {
						holder = new Holder();
						convertView = mInflater.inflate(R.layout.fragment_veiculo_status_detalhes_item, null);
						
						holder.tipoAnalogico = (LinearLayout) convertView.findViewById(R.id.lista_item_analogico);
						holder.tipoDigital = (LinearLayout) convertView.findViewById(R.id.lista_item_digital);
						holder.tipoSmpt = (LinearLayout) convertView.findViewById(R.id.lista_item_smpt);
						holder.tipoSmc = (LinearLayout) convertView.findViewById(R.id.lista_item_smc);
						holder.tipoBateria = (LinearLayout) convertView.findViewById(R.id.lista_item_bateria);
						holder.tipoTemperatura = (LinearLayout) convertView.findViewById(R.id.lista_item_temperatura);
						
						holder.smptId = (TextView) convertView.findViewById(R.id.lista_item_smpt_identificador);
						holder.smptNome = (TextView) convertView.findViewById(R.id.lista_item_smpt_nome);
						holder.smptPressao = (TextView) convertView.findViewById(R.id.lista_item_smpt_pressao);
						holder.smptTemperatura = (TextView) convertView.findViewById(R.id.lista_item_smpt_temperatura);
						holder.smptAtivo = (ImageView) convertView.findViewById(R.id.lista_item_smpt_ativo);
						holder.smptBateria = (ImageView) convertView.findViewById(R.id.lista_item_smpt_bateria);
						holder.smptFlag = (ImageView) convertView.findViewById(R.id.lista_item_smpt_flag);
						
						holder.smcIdentificador = (TextView) convertView.findViewById(R.id.lista_item_smc_identificador);
						holder.smcValor = (TextView) convertView.findViewById(R.id.lista_item_smc_valor);
						
						holder.digitalIdentificador = (TextView) convertView.findViewById(R.id.lista_item_digital_identificador);
						holder.digitalIcone = (ImageView) convertView.findViewById(R.id.lista_item_digital_icone);
						
						holder.analogicoDescricao = (TextView) convertView.findViewById(R.id.lista_item_analogico_descricao);
						holder.analogicoValor = (TextView) convertView.findViewById(R.id.lista_item_analogico_valor);

						holder.bateriaDescricao = (TextView) convertView.findViewById(R.id.lista_item_bateria_descricao);
						holder.bateriaValor = (TextView) convertView.findViewById(R.id.lista_item_bateria_valor);

						holder.temperaturaDescricao = (TextView) convertView.findViewById(R.id.lista_item_temperatura_descricao);
						holder.temperaturaValor = (TextView) convertView.findViewById(R.id.lista_item_temperatura_valor);
						
						convertView.setTag(holder);
					} else {
						holder = (Holder) convertView.getTag();
					}
					
					// A recycled row may still show a section from its last binding. Every section
					// is hidden first, and then only the one for tipo is shown.
					holder.esconderTodos();

					if (tipo.equals("status_smpt")) {
						Smpt smpt = (Smpt) getItem(position);

						holder.tipoSmpt.setVisibility(View.VISIBLE);
						
						// The int goes through String.valueOf because setText with an int argument
						// would be read as a string resource id.
						holder.smptId.setText(String.valueOf(smpt.getTpmsSequence()));
						holder.smptNome.setText(smpt.getTpmsName());
						holder.smptPressao.setText(smpt.getPressure());
						holder.smptTemperatura.setText(smpt.getTemperature());
						
						if (smpt.isActive()) {
							holder.smptAtivo.setImageResource(R.drawable.on);
						} else {
							holder.smptAtivo.setImageResource(R.drawable.off);
						}

						if (smpt.isBatery()) {
							holder.smptBateria.setImageResource(R.drawable.on);
						} else {
							holder.smptBateria.setImageResource(R.drawable.off);
						}

						// Unlike the two icons above, this one is inverted: it shows on when no
						// leak is reported and off when there is one.
						if (!smpt.isLeak()) {
							holder.smptFlag.setImageResource(R.drawable.on);
						} else {
							holder.smptFlag.setImageResource(R.drawable.off);
						}
					} else if (tipo.equals("status_smc")) {
						Smc smc = (Smc) getItem(position);

						holder.tipoSmc.setVisibility(View.VISIBLE);
						
						// Converted to text for the same reason as the sequence number in the smpt
						// branch.
						holder.smcIdentificador.setText(String.valueOf(smc.getSensorId()));
						holder.smcValor.setText(smc.getValue());
					} else if (tipo.equals("status_digital")) {
						DigitalAnalog da = (DigitalAnalog) getItem(position);

						holder.tipoDigital.setVisibility(View.VISIBLE);
						
						holder.digitalIdentificador.setText(da.getDescription());
						// Only the exact string "1" shows the on icon; any other value, "0" or a
						// missing one included, shows off.
						if ("1".equals(da.getValue())) {
							holder.digitalIcone.setImageResource(R.drawable.on);
						} else {
							holder.digitalIcone.setImageResource(R.drawable.off);
						}
					} else if (tipo.equals("status_analogico")) {
						holder.tipoAnalogico.setVisibility(View.VISIBLE);
						
						DigitalAnalog da = (DigitalAnalog) getItem(position);
						
						holder.analogicoDescricao.setText(da.getDescription());
						holder.analogicoValor.setText(da.getValue());
					} else if (tipo.equals("status_bateria")) {
						holder.tipoBateria.setVisibility(View.VISIBLE);
						
						Battery ba = (Battery) getItem(position);
						
						holder.bateriaDescricao.setText(ba.getDescription());
						holder.bateriaValor.setText(ba.getValue());
					} else if (tipo.equals("status_temperatura")) {
						holder.tipoTemperatura.setVisibility(View.VISIBLE);
						
						Temperature t = (Temperature) getItem(position);
						
						// The sequence number becomes the description text. It is converted to a
						// String so it is not taken as a resource id.
						holder.temperaturaDescricao.setText(String.valueOf(t.getTemperatureSequence()));
						holder.temperaturaValor.setText(t.getTemperature());
					}
				} catch (Exception e) {
					// A failure while binding is only printed. The row is still returned, possibly
					// with some views unfilled.
					e.printStackTrace();
				}
				
				return convertView;
			}
		};
		
		// When the cache holds a vehicle with the same code, that instance replaces the
		// deserialized one. Its has* flags then decide whether carregarDadosCorretos needs a web
		// service call.
		if (getArguments() != null) {
			Serializador<Veiculo> sv = new Serializador<Veiculo>();
			mVeiculo = sv.deserializarObjeto(getArguments().getByteArray("veiculo"));
			tipo = getArguments().getString("tipo");

			Veiculo v = SessionCache.getInstance().getVeiculo(mVeiculo.getVehicleCode());
			if (v != null) {
				Log.i("velotrack", "Encontrou veículo no cache");
				mVeiculo = v;
			}
		}
		
		// Loading starts in onCreate, before the view exists. The rows stay empty until the posted
		// result sets carregado.
		new TaskCarregarDados().execute();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_veiculo_status_detalhes, container, false);
		
		mLista = (ListView) mView.findViewById(R.id.lista);
		// The adapter is attached right away. It reports zero rows until loading succeeds.
		mLista.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
		
		// The header for the category is set as soon as the view exists, without waiting for the
		// data.
		exibirTipoCorreto();

		return mView;
	}

	/**
	 * Hides every header and then shows the one for tipo. Runs from onCreateView and again after a
	 * successful load, where the final notifyDataSetChanged makes the list re-read getCount now
	 * that carregado is true.
	 */
	private void exibirTipoCorreto() {
		View v = mView;
		
		v.findViewById(R.id.header_smc).setVisibility(View.GONE);
		v.findViewById(R.id.header_bateria).setVisibility(View.GONE);
		v.findViewById(R.id.header_analogico).setVisibility(View.GONE);
		v.findViewById(R.id.header_digital).setVisibility(View.GONE);
		v.findViewById(R.id.header_temperatura).setVisibility(View.GONE);
		v.findViewById(R.id.header_smpt).setVisibility(View.GONE);
		v.findViewById(R.id.header_bateria).setVisibility(View.GONE);
		
		if (tipo.equals("status_smc")) {
			v.findViewById(R.id.header_smc).setVisibility(View.VISIBLE);
		} else if (tipo.equals("status_smpt")) {
			v.findViewById(R.id.header_smpt).setVisibility(View.VISIBLE);
		} else if (tipo.equals("status_digital")) {
			v.findViewById(R.id.header_digital).setVisibility(View.VISIBLE);
		} else if (tipo.equals("status_analogico")) {
			v.findViewById(R.id.header_analogico).setVisibility(View.VISIBLE);
		} else if (tipo.equals("status_bateria")) {
			v.findViewById(R.id.header_bateria).setVisibility(View.VISIBLE);
		} else if (tipo.equals("status_temperatura")) {
			v.findViewById(R.id.header_temperatura).setVisibility(View.VISIBLE);
		}
		
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Runs on the background thread. It calls the web service only when the vehicle's flag for the
	 * chosen category is false, using the session user's uid and customer id with the vehicle's
	 * device and transaction ids. It returns true when no call was needed, including for an
	 * unknown key. Otherwise it returns the web service result, where false makes the UI step call
	 * voltar.
	 */
	private boolean carregarDadosCorretos() {
		Usuario u = VelotrackSession.getInstance(getActivity()).carregar();
		
		boolean res = true;
		
		if (tipo.equals("status_smc") && !mVeiculo.hasSmc) {
			Log.i("velotrack", "Pesquisando dados SMC");
			res = WebServiceVelotrack.getInstance(getActivity()).smc(u.getDescUidRetorno(), u.getCustomerId(), mVeiculo.getIdDevice(), mVeiculo.getIdTransaction(), mVeiculo);
		} else if (tipo.equals("status_smpt") && !mVeiculo.hasSmpt) {
			Log.i("velotrack", "Pesquisando dados SMPT");
			res = WebServiceVelotrack.getInstance(getActivity()).smpt(u.getDescUidRetorno(), u.getCustomerId(), mVeiculo.getIdDevice(), mVeiculo.getIdTransaction(), mVeiculo);
		} else if (tipo.equals("status_digital") && !mVeiculo.hasDigital) {
			Log.i("velotrack", "Pesquisando dados DIGITAL");
			res = WebServiceVelotrack.getInstance(getActivity()).digital(u.getDescUidRetorno(), u.getCustomerId(), mVeiculo.getIdDevice(), mVeiculo.getIdTransaction(), mVeiculo);
		} else if (tipo.equals("status_analogico") && !mVeiculo.hasAnalog) {
			Log.i("velotrack", "Pesquisando dados ANALOG");
			res = WebServiceVelotrack.getInstance(getActivity()).analog(u.getDescUidRetorno(), u.getCustomerId(), mVeiculo.getIdDevice(), mVeiculo.getIdTransaction(), mVeiculo);
		} else if (tipo.equals("status_bateria") && !mVeiculo.hasBatteryInfo) {
			Log.i("velotrack", "Pesquisando dados BATTERY");
			res = WebServiceVelotrack.getInstance(getActivity()).battery(u.getDescUidRetorno(), u.getCustomerId(), mVeiculo.getIdDevice(), mVeiculo.getIdTransaction(), mVeiculo);
		} else if (tipo.equals("status_temperatura") && !mVeiculo.hasTemperatureInfo) {
			Log.i("velotrack", "Pesquisando dados TEMPERATURE");
			res = WebServiceVelotrack.getInstance(getActivity()).temperature(u.getDescUidRetorno(), u.getCustomerId(), mVeiculo.getIdDevice(), mVeiculo.getIdTransaction(), mVeiculo);
		}
		
		return res;
	}

	/**
	 * Shows the progress dialog before loading, hands the load result to the UI thread through
	 * mHandler, and dismisses the dialog in onPostExecute. The Boolean passed to onPostExecute
	 * does not carry the load result.
	 */
	private class TaskCarregarDados extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			mHandler.post(new Runnable() {
				public void run() {
					mProgressDialog.show();
				}
			});
		}

		@Override
		protected Boolean doInBackground(Void... arg0) {
			// Kept off the UI thread because it may make a web service call.
			final boolean res = carregarDadosCorretos();
			
			mHandler.post(new Runnable() {
				public void run() {
					// The user may have left this screen meanwhile; then there is nothing to do.
					if (!isAdded()) {
						return;
					}
					// A failed load calls voltar on the host activity. The cast requires the host
					// to be a VeiculoActivity.
					if (!res) {
						((VeiculoActivity) getActivity()).voltar();
					} else {
						carregado = true;
						exibirTipoCorreto();
					}
				}
			});
			
			// Always true. The real outcome has already been posted in the runnable above.
			return true;
		}

		@Override
		protected void onPostExecute(Boolean b) {
			super.onPostExecute(b);

			mHandler.post(new Runnable() {
				public void run() {
					mProgressDialog.dismiss();
				}
			});
		}
	}
	
	/**
	 * Views of one list row, looked up once when the row is inflated and reused on every
	 * rebinding.
	 */
	private class Holder {
		public LinearLayout tipoSmpt;
		public LinearLayout tipoSmc;
		public LinearLayout tipoDigital;
		public LinearLayout tipoAnalogico;
		public LinearLayout tipoBateria;
		public LinearLayout tipoTemperatura;
		
		public TextView smptId;
		public TextView smptNome;
		public TextView smptPressao;
		public TextView smptTemperatura;
		public ImageView smptAtivo;
		public ImageView smptBateria;
		public ImageView smptFlag;

		public TextView smcIdentificador;
		public TextView smcValor;
		
		public TextView digitalIdentificador;
		public ImageView digitalIcone;
		
		public TextView analogicoDescricao;
		public TextView analogicoValor;

		public TextView bateriaDescricao;
		public TextView bateriaValor;

		public TextView temperaturaDescricao;
		public TextView temperaturaValor;

		/**
		 * Hides all six category sections. getView calls it before making the matching section
		 * visible.
		 */
		public void esconderTodos() {
			tipoDigital.setVisibility(View.GONE);
			tipoAnalogico.setVisibility(View.GONE);
			tipoSmpt.setVisibility(View.GONE);
			tipoSmc.setVisibility(View.GONE);
			tipoBateria.setVisibility(View.GONE);
			tipoTemperatura.setVisibility(View.GONE);
		}
	}
}
