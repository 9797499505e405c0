/*
 * Covers the vehicle screen, which shows one fragment at a time in its container: the
 * VeiculoFragment hub, and the info, status, commands and route filter fragments its buttons open.
 * atual reads the fragment now in that container, and texto reads a TextView's text inside a view.
 * Fragment transactions and server answers are asynchronous, so the tests wait on the fragment's
 * class and its created view before acting. abrirDesconhecido opens a device the server answers
 * with 404. The tests also check back navigation, recreation, repeated and abandoned requests,
 * command confirmation and failure, and the filter's result intent.
 */
package br.com.belvenix.velotrack.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import br.com.belvenix.velotrack.app.bean.Comando;
import br.com.belvenix.velotrack.app.bean.Veiculo;
import br.com.belvenix.velotrack.app.util.Serializador;
import br.com.belvenix.velotrack.app.util.SessionCache;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class VeiculoTest extends VelotrackTeste {

    /**
     * findFragmentById returns null while no fragment has been committed to the container.
     */
    private static Fragment atual(VeiculoActivity veiculo) {
        return veiculo.getSupportFragmentManager().findFragmentById(R.id.espaco_fragments_veiculo);
    }

    private static String texto(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void cadaEscolhaMostraSeuFragmentoEVoltarRetorna() throws Exception {
        final VeiculoActivity veiculo = abrirVeiculo(logar("joao", "senha123"), "ABC1D23");
        // botoes and fragmentos are parallel: button i must show fragment i.
        int[] botoes = {R.id.botao_info, R.id.botao_status, R.id.botao_comandos, R.id.botao_filtro_rotas};
        Class<?>[] fragmentos = {VeiculoInfoFragment.class, VeiculoStatusFragment.class,
                VeiculoComandosFragment.class, VeiculoFiltroRotasFragment.class};

        for (int i = 0; i < botoes.length; i++) {
            veiculo.findViewById(botoes[i]).performClick();
            final Class<?> esperado = fragmentos[i];
            // The class shows the transaction ran and the non-null view shows onCreateView ran, so
            // the back press acts on a fragment that is really shown.
            esperar(() -> esperado.isInstance(atual(veiculo)) && atual(veiculo).getView() != null);
            // Back pops the fragment's transaction, returning to the hub.
            veiculo.onBackPressed();
            esperar(() -> atual(veiculo) instanceof VeiculoFragment && atual(veiculo).getView() != null);
        }
        // With only the hub left, back finishes the activity.
        veiculo.onBackPressed();
        assertTrue(veiculo.isFinishing());
    }

    @Test
    public void recriadaAoGirarATelaSegueNoFragmentoEVoltaAoVeiculo() throws Exception {
        VeiculoActivity pedida = abrirVeiculo(logar("joao", "senha123"), "ABC1D23");
        // A second activity built from the same intent gives the test its own controller, which it
        // can recreate.
        final ActivityController<VeiculoActivity> c = Robolectric.buildActivity(VeiculoActivity.class, pedida.getIntent()).setup();
        c.get().findViewById(R.id.botao_status).performClick();
        esperar(() -> atual(c.get()) instanceof VeiculoStatusFragment && atual(c.get()).getView() != null);

        // Recreation destroys and rebuilds the activity, so the title and the fragment back stack
        // must come back from the intent and the saved state.
        c.recreate();
        final VeiculoActivity veiculo = c.get();
        assertEquals("ABC1D23", veiculo.getSupportActionBar().getTitle());
        veiculo.onBackPressed();
        // Back pops the restored status fragment, so the activity stays open.
        assertFalse(veiculo.isFinishing());
        esperar(() -> atual(veiculo) instanceof VeiculoFragment && atual(veiculo).getView() != null);
        veiculo.findViewById(R.id.botao_info).performClick();
        esperar(() -> atual(veiculo).getView() != null && atual(veiculo).getView().getVisibility() == View.VISIBLE);
        // The info fragment opened after recreation still knows its vehicle.
        assertEquals("ABC1D23", texto(atual(veiculo).getView(), R.id.veiculo));
    }

    @Test
    public void aInformacaoMostraOsCamposDoServidorEUmVeiculoDesconhecidoVolta() throws Exception {
        final VeiculoActivity veiculo = abrirVeiculo(logar("joao", "senha123"), "ABC1D23");
        veiculo.findViewById(R.id.botao_info).performClick();
        // The test waits until the fragment's view is VISIBLE before reading its fields.
        esperar(() -> atual(veiculo).getView() != null && atual(veiculo).getView().getVisibility() == View.VISIBLE);
        View v = atual(veiculo).getView();
        assertEquals("ABC1D23", texto(v, R.id.veiculo));
        assertEquals("Carlos Souza", texto(v, R.id.motorista));
        // The ligado field shows the server's boolean as the plain text true.
        assertEquals("true", texto(v, R.id.ligado));
        assertEquals("Posição", texto(v, R.id.tipo));
        assertEquals("125430", texto(v, R.id.odometro));
        assertEquals("Rua da Garagem, 100 - São Paulo", texto(v, R.id.address));

        final VeiculoActivity outro = abrirDesconhecido();
        outro.findViewById(R.id.botao_info).performClick();
        // The 404 line in the server log shows that the request for device 999 was made and
        // refused.
        esperar(() -> logServidor().contains("GET /api/index.php/mobile/10/device/999 HTTP/1.1\" 404"));
        // After the refusal the screen falls back to the hub fragment.
        esperar(() -> atual(outro) instanceof VeiculoFragment && atual(outro).getView() != null);
    }

    @Test
    public void cadaLeituraListaSuasLinhasComOCabecalhoCerto() throws Exception {
        final VeiculoActivity veiculo = abrirVeiculo(logar("joao", "senha123"), "ABC1D23");
        veiculo.findViewById(R.id.botao_status).performClick();
        int[] botoes = {R.id.botao_smc, R.id.botao_bateria, R.id.botao_digital, R.id.botao_analogico, R.id.botao_temperatura, R.id.botao_smpt};
        int[] cabecalhos = {R.id.header_smc, R.id.header_bateria, R.id.header_digital, R.id.header_analogico, R.id.header_temperatura, R.id.header_smpt};
        int[] linhas = {R.id.lista_item_smc_valor, R.id.lista_item_bateria_valor, R.id.lista_item_digital_identificador,
                R.id.lista_item_analogico_valor, R.id.lista_item_temperatura_valor, R.id.lista_item_smpt_pressao};
        // Each expected string joins the row texts with |, so its piece count is the row count:
        // "350 L|120 L" splits into 2, and "27.8" into 1.
        String[] esperados = {"350 L|120 L", "12.6 V|4.1 V", "Ignição|Porta do baú", "27.8", "4.5|-18.2", "110 psi|95 psi"};

        for (int i = 0; i < botoes.length; i++) {
            // Each round starts from the status fragment; the back press at the end of the round
            // returns to it.
            esperar(() -> atual(veiculo) instanceof VeiculoStatusFragment && atual(veiculo).getView() != null);
            atual(veiculo).getView().findViewById(botoes[i]).performClick();
            esperar(() -> atual(veiculo) instanceof VeiculoStatusDetalhesFragment && atual(veiculo).getView() != null);
            final ListView lista = (ListView) atual(veiculo).getView().findViewById(R.id.lista);
            final int n = esperados[i].split("\\|").length;
            // Rows arrive asynchronously, so the test waits for the adapter to hold exactly n.
            esperar(() -> lista.getAdapter().getCount() == n);

            StringBuilder valores = new StringBuilder();
            for (int p = 0; p < n; p++) {
                // getView with a null convertView inflates a fresh row, so its text can be read
                // without laying out the list.
                valores.append(p > 0 ? "|" : "").append(texto(lista.getAdapter().getView(p, null, lista), linhas[i]));
            }
            assertEquals(esperados[i], valores.toString());
            for (int h : cabecalhos) {
                // Only this reading's header is VISIBLE; the other five must be GONE.
                assertEquals(h == cabecalhos[i] ? View.VISIBLE : View.GONE, atual(veiculo).getView().findViewById(h).getVisibility());
            }
            if (botoes[i] == R.id.botao_digital) {
                ImageView ligada = (ImageView) lista.getAdapter().getView(0, null, lista).findViewById(R.id.lista_item_digital_icone);
                ImageView desligada = (ImageView) lista.getAdapter().getView(1, null, lista).findViewById(R.id.lista_item_digital_icone);
                // The first digital input is shown with the on drawable and the second with the
                // off drawable.
                assertEquals(R.drawable.on, shadowOf(ligada.getDrawable()).getCreatedFromResId());
                assertEquals(R.drawable.off, shadowOf(desligada.getDrawable()).getCreatedFromResId());
            }
            veiculo.onBackPressed();
        }
    }

    @Test
    public void umaLeituraSoApareceCarregadaNaoSeRepeteESairAntesNaoQuebra() throws Exception {
        final PrincipalActivity principal = logar("joao", "senha123");
        final VeiculoActivity veiculo = abrirVeiculo(principal, "ABC1D23");
        veiculo.findViewById(R.id.botao_status).performClick();
        esperar(() -> atual(veiculo) instanceof VeiculoStatusFragment && atual(veiculo).getView() != null);
        // SIGSTOP freezes the server, so the SMC request stays pending while the detail fragment
        // and its list are created.
        pausarServidor(true);
        atual(veiculo).getView().findViewById(R.id.botao_smc).performClick();
        // Committing the transaction now makes lista the list of the new detail fragment.
        veiculo.getSupportFragmentManager().executePendingTransactions();
        final ListView lista = (ListView) atual(veiculo).getView().findViewById(R.id.lista);
        pausarServidor(false);
        // as leituras chegam em segundo plano; a lista só as mostra quando a tela é avisada
        esperarFora(() -> SessionCache.getInstance().getVeiculo("ABC1D23").getSmc().size() == 2);
        // While that notice is still queued, the list's own count must match its adapter's, so the
        // adapter has not gained rows the list was not told about.
        assertEquals(lista.getCount(), lista.getAdapter().getCount());
        // Running the looper delivers the notice, and both rows show.
        esperar(() -> lista.getCount() == 2);

        // aberto de novo depois de outra leitura, o SMC é pedido outra vez e não se repete
        for (int botao : new int[]{R.id.botao_bateria, R.id.botao_smc}) {
            veiculo.onBackPressed();
            esperar(() -> atual(veiculo) instanceof VeiculoStatusFragment && atual(veiculo).getView() != null);
            atual(veiculo).getView().findViewById(botao).performClick();
            esperar(() -> atual(veiculo) instanceof VeiculoStatusDetalhesFragment && atual(veiculo).getView() != null
                    && ((ListView) atual(veiculo).getView().findViewById(R.id.lista)).getCount() > 0);
        }
        assertEquals(2, ((ListView) atual(veiculo).getView().findViewById(R.id.lista)).getCount());
        // Two SMC rows, not four, and two SMC requests in the log: one per opening, with no rows
        // repeated.
        assertEquals(2, vezesNoLog("/device/101/smc/"));

        // sai da leitura de um veículo que o servidor não conhece antes que a resposta chegue
        final VeiculoActivity outro = abrirDesconhecido();
        outro.findViewById(R.id.botao_status).performClick();
        outro.getSupportFragmentManager().executePendingTransactions();
        // Calls the status interaction callback directly with the SMC key, without a tap on the
        // status fragment's view.
        outro.onVeiculoStatusFragmentInteraction("status_smc");
        outro.getSupportFragmentManager().executePendingTransactions();
        // Back pops the detail fragment before the 404 answer can arrive.
        outro.onBackPressed();
        outro.getSupportFragmentManager().executePendingTransactions();
        // The request still reached the server, and the progress dialog was closed even though its
        // fragment was gone.
        esperar(() -> logServidor().contains("/device/999/smc/") && ShadowDialog.getLatestDialog() instanceof ProgressDialog
                && !ShadowDialog.getLatestDialog().isShowing());
        // The screen stays on the status fragment.
        assertTrue(atual(outro) instanceof VeiculoStatusFragment);
    }

    @Test
    public void umComandoBloqueadoERecusadoEOutroConfirmadoEEnviado() throws Exception {
        final VeiculoActivity veiculo = abrirVeiculo(logar("joao", "senha123"), "ABC1D23");
        veiculo.findViewById(R.id.botao_comandos).performClick();
        // The grid is ready once its adapter holds the three commands.
        esperar(() -> atual(veiculo).getView() != null
                && ((GridView) atual(veiculo).getView().findViewById(R.id.grid)).getAdapter().getCount() == 3);
        GridView grade = (GridView) atual(veiculo).getView().findViewById(R.id.grid);
        assertEquals("Desbloquear veículo", texto(grade.getAdapter().getView(1, null, grade), R.id.nome));

        // Position 1 is blocked, so a tap only shows a toast.
        grade.performItemClick(null, 1, 0);
        assertEquals("Comando bloqueado", ShadowToast.getTextOfLatestToast());

        // Position 0 asks for confirmation before sending.
        grade.performItemClick(null, 0, 0);
        AlertDialog confirmacao = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("O veículo será bloqueado na próxima parada.", shadowOf(confirmacao).getMessage().toString());
        // Confirming sends the POST whose 200 line is then checked in the log.
        confirmacao.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        esperar(() -> "Comando enviado com sucesso.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(logServidor().contains("\"POST /api/index.php/customer/10/devices/101/commands HTTP/1.1\" 200"));

        // sem resposta do servidor, o envio falha às claras e o aviso de envio se fecha
        final GridView g = grade;
        // The test waits for the grid to list three commands again with the first one unblocked,
        // so the next tap asks for confirmation instead of toasting.
        esperar(() -> g.getAdapter().getCount() == 3 && !((Comando) g.getAdapter().getItem(0)).isBlocked());
        // With the server stopped, the confirmed command gets no answer.
        pararServidor();
        g.performItemClick(null, 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        esperar(() -> "Não foi possível o comando no momento, tente novamente.".equals(ShadowToast.getTextOfLatestToast()));
        // The latest dialog, the sending notice, must be closed after the failure.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void sairDosComandosAntesQueAparecamEncerraAsConsultas() throws Exception {
        final VeiculoActivity veiculo = abrirVeiculo(logar("joao", "senha123"), "ABC1D23");
        veiculo.findViewById(R.id.botao_comandos).performClick();
        // Commits the commands fragment so that its queries start, then back removes it before
        // they answer.
        veiculo.getSupportFragmentManager().executePendingTransactions();
        veiculo.onBackPressed();
        veiculo.getSupportFragmentManager().executePendingTransactions();

        // The test waits off the looper until at least one model-command request has reached the
        // server.
        esperarFora(() -> vezesNoLog("/devices/101/model-command") > 0);
        Thread.sleep(500);
        int feitas = vezesNoLog("/devices/101/model-command");
        Thread.sleep(5500);
        // The count is taken 500 ms later and must not grow over the next 5.5 s, showing the
        // queries ended with the fragment.
        assertEquals(feitas, vezesNoLog("/devices/101/model-command"));
    }

    @Test
    public void oFiltroDeRotasPedeAsDuasDatasEDevolveOPeriodo() throws Exception {
        final VeiculoActivity veiculo = abrirVeiculo(logar("joao", "senha123"), "ABC1D23");
        veiculo.findViewById(R.id.botao_filtro_rotas).performClick();
        esperar(() -> veiculo.findViewById(R.id.fragment_filtro_rotas_botao_filtrar) != null);
        View filtrar = veiculo.findViewById(R.id.fragment_filtro_rotas_botao_filtrar);

        filtrar.performClick();
        // Filtering with no dates asks first for the start and then, once the start is set, for
        // the end.
        assertEquals("É necessário selecionar a data e hora inicial.", ShadowToast.getTextOfLatestToast());
        escolher(veiculo.findViewById(R.id.fragment_filtro_rotas_grid_data_inicio), 14);
        filtrar.performClick();
        assertEquals("É necessário selecionar a data e hora final.", ShadowToast.getTextOfLatestToast());
        escolher(veiculo.findViewById(R.id.fragment_filtro_rotas_grid_data_fim), 15);
        filtrar.performClick();

        // With both dates set, filtering finishes with RESULT_OK and puts the period in the result
        // intent.
        assertEquals(Activity.RESULT_OK, shadowOf(veiculo).getResultCode());
        Intent resultado = shadowOf(veiculo).getResultIntent();
        // 101 is the device id of the vehicle picked in the list, the same id seen in its
        // /device/101 requests.
        assertEquals(101L, resultado.getLongExtra("iddevice", 0));
        assertEquals("14/12/2026 00:00", resultado.getCharSequenceExtra("startDate").toString());
        // With the time pickers accepted as offered, the start reads 00:00 and the end 23:59.
        assertEquals("15/12/2026 23:59", resultado.getCharSequenceExtra("endDate").toString());
    }

    /** The vehicle screen of a vehicle (iddevice 999) that the server does not know. */
    private static VeiculoActivity abrirDesconhecido() {
        Veiculo desconhecido = new Veiculo();
        desconhecido.setIdDevice(999L);
        desconhecido.setVehicleCode("XYZ0000");
        // Goes straight into the veiculo extra the screen reads, bypassing the list, so pedido is
        // left unchanged.
        return montar(VeiculoActivity.class, new Intent().putExtra("veiculo", new Serializador<Veiculo>().serializarObjeto(desconhecido)));
    }

    /** Taps a date field and accepts its pickers: that day of December 2026, at the time offered. */
    private static void escolher(View campo, int dia) throws Exception {
        // Accepting the date picker leads to a time picker, which is accepted in turn.
        campo.performClick();
        esperar(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog && ShadowDialog.getLatestDialog().isShowing());
        DatePickerDialog data = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so 11 is the twelfth month.
        data.updateDate(2026, 11, dia);
        data.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        esperar(() -> ShadowDialog.getLatestDialog() instanceof TimePickerDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog hora = ShadowDialog.getLatestDialog();
        ((TimePickerDialog) hora).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }
}
