/*
 * Drives the login screen with Robolectric against the local server that VelotrackTeste starts
 * fresh for each test. The launcher intent must resolve to this screen. A good login stores the
 * session and prefills both fields the next time. A session the server no longer knows sends the
 * user back to login. A wrong or empty password shows the error message and leaves no session.
 */
package br.com.belvenix.velotrack.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import br.com.belvenix.velotrack.app.util.VelotrackSession;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class LoginTest extends VelotrackTeste {

    @Test
    public void aTelaDeEntradaAbrePeloManifesto() throws Exception {
        Activity a = abrirEntrada();

        assertTrue(a instanceof LoginActivity);
        assertNotNull(a.findViewById(R.id.campo_usuario));
        assertNotNull(a.findViewById(R.id.campo_senha));
        assertNotNull(a.findViewById(R.id.botao_acessar));
        // Before any attempt the error message is hidden but still laid out, as INVISIBLE rather
        // than GONE.
        assertEquals(View.INVISIBLE, a.findViewById(R.id.msg_erro).getVisibility());
    }

    @Test
    public void umLoginBomGuardaASessaoELembraUsuarioESenha() throws Exception {
        logar("joao", "senha123");

        assertTrue(VelotrackSession.getInstance(RuntimeEnvironment.getApplication()).logado());
        // The stored user's id must be 1, as carregar reads it back from the saved session.
        assertEquals(1, VelotrackSession.getInstance(RuntimeEnvironment.getApplication()).carregar().getId());
        // A second login screen built after the login reads the remembered user and password into
        // its fields.
        LoginActivity de_novo = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("joao", ((EditText) de_novo.findViewById(R.id.campo_usuario)).getText().toString());
        assertEquals("senha123", ((EditText) de_novo.findViewById(R.id.campo_senha)).getText().toString());
        // com a sessão guardada, a tela de entrada segue direto para a principal e se encerra
        abrir(PrincipalActivity.class);
        assertTrue(de_novo.isFinishing());
    }

    @Test
    public void umaSessaoQueOServidorRecusaLevaDeVoltaAEntrada() throws Exception {
        PrincipalActivity principal = logar("joao", "senha123");
        // Restarting the server wipes its sessions, so the next request made with the stored
        // session is refused.
        reiniciarServidor();

        org.robolectric.Shadows.shadowOf(principal).clickMenuItem(R.id.action_alertas);
        abrir(AlertasActivity.class);

        // The refused request must start the login screen; abrir waits for that start and checks
        // its class, and the session must then be cleared.
        abrir(LoginActivity.class);
        assertTrue(!VelotrackSession.getInstance(principal).logado());
    }

    @Test
    public void senhaErradaOuCampoVazioMostraOErro() throws Exception {
        // A fresh login screen is built for each password, so the empty case does not inherit the
        // error already shown by the wrong one.
        for (String senha : new String[]{"errada", ""}) {
            final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            ((EditText) login.findViewById(R.id.campo_usuario)).setText("joao");
            ((EditText) login.findViewById(R.id.campo_senha)).setText(senha);
            login.findViewById(R.id.botao_acessar).performClick();

            final TextView erro = (TextView) login.findViewById(R.id.msg_erro);
            // The error appears only after the background request answers, so the test waits with
            // the main looper running.
            esperar(() -> erro.getVisibility() == View.VISIBLE);
            assertEquals(login.getString(R.string.texto_erro_login), erro.getText().toString());
            assertTrue(!VelotrackSession.getInstance(login).logado());
        }
    }
}
