package br.com.belvenix.velotrack.app;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import br.com.belvenix.velotrack.app.bean.Usuario;
import br.com.belvenix.velotrack.app.services.WebServiceVelotrack;
import br.com.belvenix.velotrack.app.util.GCMUtil;
import br.com.belvenix.velotrack.app.util.VelotrackSession;

import java.net.UnknownHostException;

public class LoginActivity extends AppCompatActivity implements VelotrackActivity {

    // Controlar fluxo de login
    private TaskLogin mTaskLogin;

    // Webservice VeloTrack (que conversa com o servidor)
    private WebServiceVelotrack mWebServiceVelotrack;

    // Gerenciador de sessao (deixa os dados do usuario armazenado, e na memória,
    // para ficarem disponiveis sem precisar acessar o bd ou preferencia o tempo todo)
    private VelotrackSession mVelotrackSession;

    // Referencia ao usuario gerenciado pela session
    private Usuario mUsuario;

    // Handler para controlar a thread da UI
    private Handler mHandler;

    private ProgressDialog mDialogAguarde;

    // Alguns campos da sua view
    private EditText mCampoUsuario, mCampoSenha;
    private Button mBotaoAcessar;
    private TextView mMsgErro;

    // Registrar senha no sharedpreferences / baixa nível
    private final String USER_KEY = "0", PASS_KEY = "1";

    private GCMUtil gcm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);

        // Instancia o webService
        mWebServiceVelotrack = WebServiceVelotrack.getInstance(this);

        // Instancia o handler
        mHandler = new Handler();

        // Cria o gerenciador de sessao
        mVelotrackSession = VelotrackSession.getInstance(this);

        // Registro do token de mensagens do aparelho
        gcm = new GCMUtil(this);

        if (savedInstanceState == null) {

            // Carrega os dados da sessao do usuario (dados do usuario que estao armazenados em memoria)
            mUsuario = mVelotrackSession.carregar();

            // se ja estiver logado, pula tudo e vai pra lista de veiculos mesmo
            if (mUsuario.getId() != -1) {

                // se logar, vai para a lista de veiculos
                logou();

            }

        }

        startViewElements();

        startDialogElements();

    }

    private void startDialogElements() {

        mDialogAguarde = new ProgressDialog(this);
        mDialogAguarde.setMessage(getResources().getString(R.string.aguarde));
        mDialogAguarde.setCancelable(false);

    }

    private void startViewElements() {

        // Campos da login_activity.xml
        mBotaoAcessar = (Button) findViewById(R.id.botao_acessar);
        mBotaoAcessar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });

        mCampoUsuario = (EditText) findViewById(R.id.campo_usuario);
        mCampoUsuario.clearFocus();

        mCampoSenha = (EditText) findViewById(R.id.campo_senha);
        mMsgErro = (TextView) findViewById(R.id.msg_erro);

        // Colocando a ultima senha e e-mail se logado
        loadUserAndPass();

        // Tratando a ação de clicar no botao "acessar" do teclado virtual
        mCampoSenha.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_GO) {
                    login();
                    handled = true;
                }
                return handled;
            }
        });

    }

    //////////////////////////////////////////////////////////////////////////////////////
    // Salvar nome de usuario e senha no SharedPreferences
    //////////////////////////////////////////////////////////////////////////////////////
    private void storeUserAndPass(String usuario, String senha) {

        SharedPreferences preferences = getSharedPreferences(getClass().getSimpleName(), MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(USER_KEY, usuario);
        editor.putString(PASS_KEY, senha);
        editor.commit();

    }

    //////////////////////////////////////////////////////////////////////////////////////
    // Carregar nome de usuario e senha no SharedPreferences
    //////////////////////////////////////////////////////////////////////////////////////
    private void loadUserAndPass() {

        SharedPreferences preferences = getSharedPreferences(getClass().getSimpleName(), MODE_PRIVATE);
        mCampoUsuario.setText(preferences.getString(USER_KEY, ""));
        mCampoSenha.setText(preferences.getString(PASS_KEY, ""));

    }

    // Tentar fazer login no servidor
    private void login() {

        mMsgErro.setVisibility(View.INVISIBLE);

        // Cancela a task de login que esteja em execução
        if (mTaskLogin !=null && (mTaskLogin.getStatus() == AsyncTask.Status.RUNNING || mTaskLogin.getStatus() == AsyncTask.Status.PENDING)) {
            mTaskLogin.cancel(true);
        }

        mTaskLogin = new TaskLogin();
        mTaskLogin.execute();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.login, menu);
        return true;
    }

    // Se deu certo o login, manda o cara pra lista de veiculos e encerra a activity de login
    private void logou() {

        // carregamento da sessao do usuario
        mVelotrackSession.carregar();

        mHandler.post(new Runnable() {
            @Override
            public void run() {

                Intent it = new Intent();
                it.setClass(getApplicationContext(), PrincipalActivity.class);
                it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(it);
                finish();

            }
        });

    }

    private void naoLogou() {

        // encerra a sessao do usuario
        mVelotrackSession.sair();

        // exibe o erro de login
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mMsgErro.setText(R.string.texto_erro_login);
                mMsgErro.setVisibility(View.VISIBLE);
                mDialogAguarde.hide();
            }
        });

    }

    @Override
    public Handler getHandler() {
        return mHandler;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mDialogAguarde !=null) {
            mDialogAguarde.dismiss();
        }

    }

    private void showErrorDialog(String message, String title) {

        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setMessage(message);
        alert.setTitle(title);
        alert.setCancelable(true);
        alert.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alert.create().show();

    }

    private class TaskLogin extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            mHandler.post(new Runnable() {
                @Override
                public void run() {

                    mDialogAguarde.show();

                }
            });

            // Lendo os campos da tela
            String usuario = mCampoUsuario.getText().toString();
            String senha = mCampoSenha.getText().toString();

            // Se um estiver vazio, cancela o login a exibe mensagem de erro
            if (usuario.equals("") || senha.equals("")) {

                naoLogou();
                this.cancel(true);

            }

        }

        @Override
        protected Void doInBackground(Void... params) {

            try {

                // Lendo os campos da tela
                String usuario = mCampoUsuario.getText().toString();
                String senha = mCampoSenha.getText().toString();

                if (!isCancelled()) {

                    // Conectar e fit, se der certo o login vai retornar true
                    if (mWebServiceVelotrack.login(usuario, senha)) {

                        if (isCancelled()) return null;

                        // Salva e-mail e senha no ShardPreferences
                        storeUserAndPass(usuario, senha);

                        // Registra no servidor, para este usuario, o token que ja tiver chegado
                        gcm.registrar();

                        logou();

                    } else {

                        if (isCancelled()) return null;

                        naoLogou();

                    }
                }

            } catch (final UnknownHostException uhe) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(LoginActivity.this, "Verifique sua conexão com a internet", Toast.LENGTH_LONG).show();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            mHandler.post(new Runnable() {
                @Override
                public void run() {

                    mDialogAguarde.hide();

                }
            });

        }
    }

}
