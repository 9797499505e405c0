/*
 * Fetches up-to-date details for one vehicle from the web service and shows them once they arrive.
 * onCreate deserializes the vehicle from the arguments and starts TaskCarregarDados, while
 * onCreateView keeps the layout invisible until populate fills and reveals it. The task shows the
 * inherited progress dialog, calls info with the same Veiculo object that populate later reads,
 * and posts the outcome to the UI thread through the inherited mHandler. On failure it asks the
 * hosting VeiculoActivity to go back, or, with no activity attached, only makes the view visible.
 */
package br.com.belvenix.velotrack.app;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.belvenix.velotrack.app.bean.Usuario;
import br.com.belvenix.velotrack.app.bean.Veiculo;
import br.com.belvenix.velotrack.app.components.DefaultFragment;
import br.com.belvenix.velotrack.app.services.WebServiceVelotrack;
import br.com.belvenix.velotrack.app.util.Serializador;
import br.com.belvenix.velotrack.app.util.SessionCache;
import br.com.belvenix.velotrack.app.util.VelotrackSession;

public class VeiculoInfoFragment extends DefaultFragment {

	private Veiculo mVeiculo;

    /**
     * Root view kept for populate, which runs from a posted runnable after the task finishes its
     * request.
     */
    private View mView;

    public static VeiculoInfoFragment newInstance(Veiculo veiculo){
        Serializador<Veiculo> vs = new Serializador<Veiculo>();
        VeiculoInfoFragment fragment = new VeiculoInfoFragment();
        Bundle args = new Bundle();
        args.putByteArray("veiculo", vs.serializarObjeto(veiculo));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getArguments()!=null){
            Serializador<Veiculo> vs = new Serializador<Veiculo>();
            mVeiculo = vs.deserializarObjeto(getArguments().getByteArray("veiculo"));
            SessionCache.getInstance().getVeiculo(mVeiculo.getVehicleCode());
            // The task starts as soon as the fragment is created and touches mView only from
            // runnables posted to mHandler.
            new TaskCarregarDados().execute();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_veiculo_info, container, false);
        mView.setVisibility(View.INVISIBLE);
        return mView;

    }

    /**
     * Copies the vehicle's fields into the text views, then makes the layout visible.
     */
    private void populate(){
        View v = mView;

        ((TextView)v.findViewById(R.id.data)).setText(mVeiculo.getCommandDate());
        ((TextView)v.findViewById(R.id.veiculo)).setText(mVeiculo.getVehicleCode());
        ((TextView)v.findViewById(R.id.motorista)).setText(mVeiculo.getDriver());
        ((TextView)v.findViewById(R.id.ligado)).setText(mVeiculo.getConnected());
        ((TextView)v.findViewById(R.id.velocidade)).setText(mVeiculo.getSpeed());
        ((TextView)v.findViewById(R.id.tipo)).setText(mVeiculo.getRecordType());
        ((TextView)v.findViewById(R.id.tempo)).setText(mVeiculo.getHour());
        ((TextView)v.findViewById(R.id.odometro)).setText(mVeiculo.getOdometer());
        ((TextView)v.findViewById(R.id.address)).setText(mVeiculo.getAddress());

        mView.setVisibility(View.VISIBLE);
    }


    private class TaskCarregarDados extends AsyncTask<Void, Void, Veiculo>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mProgressDialog.setMessage("Aguarde, obtendo informações...");
                    mProgressDialog.show();
                }
            });
        }

        @Override
        protected Veiculo doInBackground(Void... params) {
            final Usuario u = VelotrackSession.getInstance(getActivity()).carregar();
            // info receives mVeiculo itself, and on success populate shows that same object's
            // fields.
            final boolean res = WebServiceVelotrack.getInstance(getActivity()).info(u.getDescUidRetorno(), u.getCustomerId(), mVeiculo.getIdDevice(), mVeiculo);

            // Views may only be touched on the UI thread, so the outcome is posted through
            // mHandler rather than handled here on the background thread.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(res) {
                        populate();
                    }else{
                        // getActivity is null once the fragment is detached; the cast requires the
                        // host to be a VeiculoActivity.
                        final FragmentActivity fragmentActivity = getActivity();
                        if(fragmentActivity != null){
                            ((VeiculoActivity) fragmentActivity).voltar();
                        }else{
                            mView.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });

            return mVeiculo;
        }

        @Override
        protected void onPostExecute(final Veiculo veiculo) {
            super.onPostExecute(veiculo);
            // The progress dialog is closed only for a non-null vehicle; this task always returns
            // mVeiculo, which onCreate set from the arguments.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(veiculo!=null){
                        mProgressDialog.dismiss();
                    }
                }
            });

        }
    }

}
