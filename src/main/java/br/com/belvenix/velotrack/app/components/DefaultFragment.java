/*
 * Base fragment whose onCreate prepares a Handler, a confirmation AlertDialog and a non-cancelable
 * progress dialog for subclasses to use. None of them is shown here.
 */
package br.com.belvenix.velotrack.app.components;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;

public class DefaultFragment extends Fragment {

    protected AlertDialog mAlertDialog;
    protected ProgressDialog mProgressDialog;
    protected Handler mHandler;

    /**
     * Cria instancia da classe que mostrará o alerta de confirmação
     *
     * @see AlertDialog
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // new Handler() binds to the looper of the calling thread, here the main thread, so work
        // posted to it runs on the UI thread.
        mHandler = new Handler();
        AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
        b.setMessage("Confirmação");
        mAlertDialog = b.create();
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage("Aguarde, obtendo informações...");
        // The back key cannot dismiss the progress dialog, so any code that shows it must also
        // dismiss it.
        mProgressDialog.setCancelable(false);

    }
}
