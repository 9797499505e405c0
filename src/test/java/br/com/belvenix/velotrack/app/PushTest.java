/*
 * Feeds Firebase messages and tokens straight into the app's messaging service, built by
 * Robolectric, then checks the posted notification and the server log. An alert message must yield
 * exactly one notification, and tapping it must open the alert detail with the message's text. A
 * token is registered only once a user is logged in. It is registered again when it changes and
 * removed on logout.
 */
package br.com.belvenix.velotrack.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class PushTest extends VelotrackTeste {

    private static AppFcmListenerService servico() {
        // Each call builds and creates a new service instance, so only app-wide state links one
        // call to the next.
        return Robolectric.buildService(AppFcmListenerService.class).create().get();
    }

    @Test
    public void umaMensagemDeAlertaNotificaEOToqueAbreODetalhe() throws Exception {
        logar("joao", "senha123");
        // Only the data pairs matter to the service: type alert with idalert 2, plus title, body
        // and ticker for the notification.
        servico().onMessageReceived(new RemoteMessage.Builder("x@gcm.googleapis.com")
                .addData("type", "alert").addData("idalert", "2").addData("title", "Alerta")
                .addData("body", "Saiu da cerca Cliente Norte").addData("ticker", "Velotrack").build());

        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> notificacoes = shadowOf(nm).getAllNotifications();
        assertEquals(1, notificacoes.size());
        assertEquals("Saiu da cerca Cliente Norte", shadowOf(notificacoes.get(0)).getContentText().toString());

        // Sending the content intent starts the detail activity, which abrir then picks up from
        // the started-activities queue.
        notificacoes.get(0).contentIntent.send();
        final AlertaDetalheActivity detalhe = abrir(AlertaDetalheActivity.class);
        final TextView descricao = (TextView) detalhe.findViewById(R.id.activity_alerta_detalhe_description);
        // The detail's description is filled after a background load, so the test waits for it.
        esperar(() -> "Saiu da cerca Cliente Norte".contentEquals(descricao.getText()));
    }

    @Test
    public void oTokenERegistradoParaQuemEntraERemovidoNaSaida() throws Exception {
        servico().onNewToken("antes-do-login");
        // No event signals that nothing happened, so a fixed sleep gives any registration time to
        // reach the log before checking it is absent.
        Thread.sleep(300);
        assertFalse(logServidor().contains("token registrado"));

        PrincipalActivity principal = logar("joao", "senha123");
        // The token received before login is registered for user 1 once the login completes.
        esperar(() -> logServidor().contains("token registrado: usuario 1 token antes-do-login"));

        servico().onNewToken("novo");
        esperar(() -> logServidor().contains("token registrado: usuario 1 token novo"));

        shadowOf(principal).clickMenuItem(R.id.action_sair);
        // Logout removes the latest token, the one given by the second onNewToken.
        esperar(() -> logServidor().contains("token removido: usuario 1 token novo"));
    }
}
