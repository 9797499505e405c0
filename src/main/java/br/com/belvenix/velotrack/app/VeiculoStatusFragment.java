/*
 * Shows six buttons for one vehicle and maps each one to a status key. The chosen key goes to the
 * host activity through OnVeiculoStatusFragmentInteractionListener. onAttach checks that the host
 * implements this interface and fails with a ClassCastException when it does not. The six keys are
 * the same strings VeiculoStatusDetalhesFragment branches on.
 */
package br.com.belvenix.velotrack.app;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.belvenix.velotrack.app.bean.Veiculo;
import br.com.belvenix.velotrack.app.util.Serializador;

public class VeiculoStatusFragment extends Fragment implements View.OnClickListener {
	private Veiculo mVeiculo;
	private OnVeiculoStatusFragmentInteractionListener mListener;

	/**
	 * Stores the vehicle in the arguments as a serialized byte array under "veiculo", the key that
	 * onCreate reads back.
	 */
	public static VeiculoStatusFragment newInstance(Veiculo veiculo) {
		VeiculoStatusFragment fragment = new VeiculoStatusFragment();

		Serializador<Veiculo> vs = new Serializador<Veiculo>();
		
		Bundle args = new Bundle();
		args.putByteArray("veiculo", vs.serializarObjeto(veiculo));
		
		fragment.setArguments(args);

		return fragment;
	}

	public VeiculoStatusFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Without arguments, mVeiculo stays null.
		if (getArguments() != null) {
			Serializador<Veiculo> sv = new Serializador<Veiculo>();
			mVeiculo = sv.deserializarObjeto(getArguments().getByteArray("veiculo"));
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_veiculo_status, container, false);
		
		// All six buttons share this fragment as their click handler. onClick tells them apart by
		// view id.
		v.findViewById(R.id.botao_smc).setOnClickListener(this);
		v.findViewById(R.id.botao_bateria).setOnClickListener(this);
		v.findViewById(R.id.botao_digital).setOnClickListener(this);
		v.findViewById(R.id.botao_analogico).setOnClickListener(this);
		v.findViewById(R.id.botao_temperatura).setOnClickListener(this);
		v.findViewById(R.id.botao_smpt).setOnClickListener(this);
		
		return v;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mListener = (OnVeiculoStatusFragmentInteractionListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnVeiculoStatusFragmentInteractionListener");
		}
	}

	/**
	 * Host contract. It receives one of the six status keys for the button that was pressed.
	 */
	public interface OnVeiculoStatusFragmentInteractionListener {
		public void onVeiculoStatusFragmentInteraction(String status);
	}

	@Override
	public void onClick(View v) {
		// Each button id maps to exactly one key. Any other id is ignored.
		switch (v.getId()) {
		case R.id.botao_smc:
			mListener.onVeiculoStatusFragmentInteraction("status_smc");
			break;
		case R.id.botao_bateria:
			mListener.onVeiculoStatusFragmentInteraction("status_bateria");
			break;
		case R.id.botao_digital:
			mListener.onVeiculoStatusFragmentInteraction("status_digital");
			break;
		case R.id.botao_analogico:
			mListener.onVeiculoStatusFragmentInteraction("status_analogico");
			break;
		case R.id.botao_temperatura:
			mListener.onVeiculoStatusFragmentInteraction("status_temperatura");
			break;
		case R.id.botao_smpt:
			mListener.onVeiculoStatusFragmentInteraction("status_smpt");
			break;
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		
		mListener = null;
	}
}
