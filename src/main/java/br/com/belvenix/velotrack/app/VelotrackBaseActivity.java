/*
 * Base activity that gives subclasses setup helpers and a blocking progress dialog. initActivity
 * prepares the Handler, the up button and an inflater, and loadSession fetches the web-service and
 * session singletons, checks the session and loads the logged-in user. startLoading must run
 * before showLoading or hideLoading, because those two only act on the dialog it creates.
 */
package br.com.belvenix.velotrack.app;

import android.app.ProgressDialog;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;

import br.com.belvenix.velotrack.app.bean.Usuario;
import br.com.belvenix.velotrack.app.services.WebServiceVelotrack;
import br.com.belvenix.velotrack.app.util.VelotrackSession;

public class VelotrackBaseActivity extends ActionBarActivity implements VelotrackActivity {
    protected WebServiceVelotrack mWebServiceVelotrack;
    protected Usuario usuarioLogado;
    protected VelotrackSession mVelotrackSession;
    protected LayoutInflater mInflater;
    protected Handler mHandler;
    protected Menu mMenu;

    /**
     * Stays null until startLoading is called.
     */
    private ProgressDialog mDialogCarregando;

    protected void initActivity() {
        mHandler = new Handler();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mInflater = LayoutInflater.from(this);
    }

    protected void loadSession() {
        mWebServiceVelotrack = WebServiceVelotrack.getInstance(this);
        mVelotrackSession = VelotrackSession.getInstance(this);
        mVelotrackSession.check();

        // The user is loaded through the session obtained with the application context, not
        // through mVelotrackSession.
        usuarioLogado = VelotrackSession.getInstance(getApplicationContext()).carregar();
    }

    public void startLoading() {
        // Only builds the dialog, without showing it; setCancelable(false) keeps the back key from
        // dismissing it.
        mDialogCarregando = new ProgressDialog(this);
        mDialogCarregando.setMessage(getString(R.string.obtendo_informacoes_aguarde));
        mDialogCarregando.setCancelable(false);
    }

    public void startLoading(String message) {
        mDialogCarregando = new ProgressDialog(this);
        mDialogCarregando.setMessage(message);
        mDialogCarregando.setCancelable(false);
    }

    public void showLoading() {
        mDialogCarregando.show();
    }

    public void showLoading(String message) {
        // Replaces the message of the dialog built earlier instead of creating a new one.
        mDialogCarregando.setMessage(message);
        mDialogCarregando.show();
    }

    public void hideLoading() {
        mDialogCarregando.dismiss();
    }

    @Override
    public Handler getHandler() {
        return mHandler;
    }

    private void controlarActionBar() {
        // Asks the framework to rebuild the options menu.
        supportInvalidateOptionsMenu();
    }


}
