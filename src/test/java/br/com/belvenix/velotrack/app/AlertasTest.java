package br.com.belvenix.velotrack.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import br.com.belvenix.velotrack.app.bean.Alerta;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class AlertasTest extends VelotrackTeste {

    private static String alertas(AlertasActivity a) {
        ListView l = (ListView) a.findViewById(R.id.lista_alertas);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < l.getCount(); i++) {
            sb.append(i > 0 ? "|" : "").append(((Alerta) l.getItemAtPosition(i)).getId());
        }
        return sb.toString();
    }

    private AlertasActivity abrirAlertas() throws Exception {
        shadowOf(logar("joao", "senha123")).clickMenuItem(R.id.action_alertas);
        final AlertasActivity alertas = abrir(AlertasActivity.class);
        esperar(() -> alertas.findViewById(R.id.lista_alertas) != null && "1|2".equals(alertas(alertas)));
        return alertas;
    }

    /** Taps the list's row at that position and opens the detail it asks for. */
    private ShadowActivity.IntentForResult pedidoDetalhe;

    private AlertaDetalheActivity tocar(AlertasActivity alertas, int posicao) {
        ListView l = (ListView) alertas.findViewById(R.id.lista_alertas);
        l.performItemClick(null, posicao, l.getItemIdAtPosition(posicao));
        pedidoDetalhe = shadowOf(alertas).getNextStartedActivityForResult();
        return montar(AlertaDetalheActivity.class, pedidoDetalhe.intent);
    }

    @Test
    public void osNaoLidosEOsLidosVemDoServidorEOAbertoFicaLido() throws Exception {
        final AlertasActivity alertas = abrirAlertas();
        alertas.findViewById(R.id.radio_alertas_read).performClick();
        assertEquals("3", alertas(alertas));
        alertas.findViewById(R.id.radio_alertas_unread).performClick();

        AlertaDetalheActivity detalhe = tocar(alertas, 0);
        assertEquals("Velocidade de 92 km/h acima do limite de 80 km/h",
                ((TextView) detalhe.findViewById(R.id.activity_alerta_detalhe_description)).getText().toString());
        esperar(() -> logServidor().contains("\"PUT /api/index.php/customer/10/alerts/1 HTTP/1.1\" 200"));

        shadowOf(detalhe).clickMenuItem(R.id.action_voltar);
        assertEquals(Activity.RESULT_OK, shadowOf(detalhe).getResultCode());
        shadowOf(alertas).receiveResult(pedidoDetalhe.intent, Activity.RESULT_OK, shadowOf(detalhe).getResultIntent());
        // enquanto recarrega, a lista na tela não muda por baixo dela
        esperarFora(() -> vezesNoLog("/alerts?iduser") == 2);
        redesenhar(alertas.findViewById(R.id.lista_alertas));
        assertEquals("1|2", alertas(alertas));
        esperar(() -> "2".equals(alertas(alertas)));
        alertas.findViewById(R.id.radio_alertas_read).performClick();
        assertEquals("1|3", alertas(alertas));
    }

    @Test
    public void abertoPeloIdDoAlertaOCarregaDoServidor() throws Exception {
        logar("joao", "senha123");
        final AlertaDetalheActivity detalhe = montar(AlertaDetalheActivity.class,
                new Intent().setClassName("br.com.belvenix.velotrack.app", AlertaDetalheActivity.class.getName()).putExtra("idalert", 3L));

        final TextView descricao = (TextView) detalhe.findViewById(R.id.activity_alerta_detalhe_description);
        esperar(() -> descricao.getText().length() > 0);
        assertEquals("Ignição ligada fora do horário", descricao.getText().toString());
        assertEquals(View.VISIBLE, detalhe.findViewById(R.id.activity_alerta_detalhe_data_leitura).getVisibility());
        assertEquals("Placa: ABC-1D23", ((TextView) detalhe.findViewById(R.id.activity_alerta_detalhe_vehicle_plate)).getText().toString());
    }

    @Test
    public void silenciarPedeMotivoEDataESalvaEscondendoOBotao() throws Exception {
        final AlertaDetalheActivity detalhe = tocar(abrirAlertas(), 0);
        detalhe.findViewById(R.id.activity_alerta_detalhe_silent).performClick();
        ShadowActivity.IntentForResult pedido = shadowOf(detalhe).getNextStartedActivityForResult();
        final AlertaSilenciarActivity silenciar = montar(AlertaSilenciarActivity.class, pedido.intent);
        final Spinner motivos = silenciar.spinnerAlertMotive;
        esperar(() -> motivos.getAdapter() != null && motivos.getAdapter().getCount() == 4);

        View salvar = silenciar.findViewById(R.id.activity_alerta_silenciar_salvar);
        salvar.performClick();
        assertEquals("É necessário informar o motivo para silenciar o alerta.", mensagem());
        motivos.setSelection(2);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        salvar.performClick();
        assertEquals("É necessário informar a data fim para silenciar o alerta.", mensagem());

        silenciar.findViewById(R.id.activity_alerta_silenciar_end_date).performClick();
        esperar(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
        DatePickerDialog data = (DatePickerDialog) ShadowDialog.getLatestDialog();
        data.updateDate(2026, 11, 31);
        data.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        silenciar.findViewById(R.id.activity_alerta_silenciar_end_time).performClick();
        esperar(() -> ShadowDialog.getLatestDialog() instanceof TimePickerDialog);
        TimePickerDialog hora = (TimePickerDialog) ShadowDialog.getLatestDialog();
        hora.updateTime(18, 30);
        hora.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        salvar.performClick();

        esperar(silenciar::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(silenciar).getResultCode());
        assertEquals(1L, shadowOf(silenciar).getResultIntent().getLongExtra("idalert", 0));
        assertEquals("{\"idalertmotive\":2,\"iduser\":1,\"iddevice\":101,\"idalerttype\":1,\"description\":\"\",\"end_date\":\"31\\/12\\/2026 18:30:59\"}",
                silenciar.alertDeactivation.getJson().toString());

        shadowOf(detalhe).receiveResult(pedido.intent, Activity.RESULT_OK, shadowOf(silenciar).getResultIntent());
        esperar(() -> detalhe.findViewById(R.id.activity_alerta_detalhe_silent).getVisibility() == View.INVISIBLE);
    }

    private static String mensagem() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }
}
