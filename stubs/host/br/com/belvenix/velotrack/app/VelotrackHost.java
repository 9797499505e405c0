package br.com.belvenix.velotrack.app;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * The start: Robolectric stands in for the Android device and hosts the app. This starts the
 * server stand-in (through VelotrackTeste), launches the manifest's launcher activity, logs in
 * with -Dusuario and -Dsenha (joao / senha123 by default) and prints what each screen shows.
 *
 *     mvn -q test -Dtest=VelotrackHost [-Dusuario=maria -Dsenha=velotrack]
 */
public class VelotrackHost extends VelotrackTeste {

    @Test
    public void iniciar() throws Exception {
        Activity entrada = abrirEntrada();
        System.out.println("Tela de entrada: " + entrada.getClass().getSimpleName());

        ((EditText) entrada.findViewById(R.id.campo_usuario)).setText(System.getProperty("usuario", "joao"));
        ((EditText) entrada.findViewById(R.id.campo_senha)).setText(System.getProperty("senha", "senha123"));
        entrada.findViewById(R.id.botao_acessar).performClick();

        final TextView erro = (TextView) entrada.findViewById(R.id.msg_erro);
        final Intent[] aberta = new Intent[1];
        esperar(() -> erro.getVisibility() == View.VISIBLE
                || (aberta[0] = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        if (aberta[0] == null) {
            System.out.println("Login recusado: " + erro.getText());
            return;
        }
        final PrincipalActivity principal = montar(PrincipalActivity.class, aberta[0]);
        esperar(() -> mapa(principal).contains("Marcador"));
        System.out.println("Login aceito. Tela principal: " + principal.getSupportActionBar().getTitle());
        System.out.println(mapa(principal));
    }
}
