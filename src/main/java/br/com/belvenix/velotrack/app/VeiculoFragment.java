package br.com.belvenix.velotrack.app;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The vehicle's first screen: four choices (info, status, commands, route filter), each handed to
 * the host activity as one of VeiculoActivity's COMANDO_* strings.
 */
public class VeiculoFragment extends Fragment implements View.OnClickListener {

	private OnFragmentVeiculoListener mListener;

	public static VeiculoFragment newInstance() {
		return new VeiculoFragment();
	}

	public VeiculoFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_veiculo, container, false);

		v.findViewById(R.id.botao_info).setOnClickListener(this);
		v.findViewById(R.id.botao_status).setOnClickListener(this);
		v.findViewById(R.id.botao_comandos).setOnClickListener(this);
		v.findViewById(R.id.botao_filtro_rotas).setOnClickListener(this);

		return v;
	}

	/**
	 * The host activity must implement the listener, as for VeiculoStatusFragment.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mListener = (OnFragmentVeiculoListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnFragmentVeiculoListener");
		}
	}

	public interface OnFragmentVeiculoListener {
		public void onVeiculoFragmentInteration(String comando, Bundle data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.botao_info:
			mListener.onVeiculoFragmentInteration(VeiculoActivity.COMANDO_INFO, null);
			break;
		case R.id.botao_status:
			mListener.onVeiculoFragmentInteration(VeiculoActivity.COMANDO_STATUS, null);
			break;
		case R.id.botao_comandos:
			mListener.onVeiculoFragmentInteration(VeiculoActivity.COMANDO_COMANDOS, null);
			break;
		case R.id.botao_filtro_rotas:
			mListener.onVeiculoFragmentInteration(VeiculoActivity.COMANDO_FILTRO_ROTAS, null);
			break;
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();

		mListener = null;
	}
}
