/*
 * Exercises the main screen by reading the map fragment's view as a TextView through mapa. It
 * checks vehicle markers with position, color and address, the geofences, and the map type set by
 * the radio group. It also covers opening a vehicle from the list, drawing a route for a filtered
 * period, and logging out. filtrar goes through the vehicle screen's route filter and hands that
 * screen's result back to the main screen, as the system would on return.
 */
package br.com.belvenix.velotrack.app;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.widget.RadioButton;
import android.widget.TextView;

import br.com.belvenix.velotrack.app.bean.Coordinate;
import br.com.belvenix.velotrack.app.util.VelotrackSession;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class PrincipalTest extends VelotrackTeste {

    @Test
    public void oMapaMostraVeiculosECercasEOTipoSegueOsBotoes() throws Exception {
        PrincipalActivity principal = logar("joao", "senha123");

        String mapa = mapa(principal);
        // The map type leads the text and is normal until a button changes it.
        assertTrue(mapa, mapa.startsWith("Mapa: normal"));
        assertTrue(mapa, mapa.contains("Marcador ABC1D23 - Caminhão baú em (-23.5505, -46.633), cor #2E7D32: Garagem Central"));
        assertTrue(mapa, mapa.contains("Marcador DEF4G56 - Furgão de entregas em (-23.6005, -46.7003), cor #D32F2F: Posto Rodovia"));
        assertTrue(mapa, mapa.contains("Marcador GHI7J89 - Utilitário em (-23.45, -46.55), cor #000000: Rod. Fernão Dias, km 80"));
        // The two geofences follow each other, one with 4 points and one with 5.
        assertTrue(mapa, mapa.contains("Cerca com 4 pontos\nCerca com 5 pontos"));

        ((RadioButton) principal.mRadioGroupMapa.getChildAt(1)).performClick();
        // Radio child 1 selects satellite and child 2 selects hybrid.
        assertTrue(mapa(principal).startsWith("Mapa: satélite"));
        ((RadioButton) principal.mRadioGroupMapa.getChildAt(2)).performClick();
        assertTrue(mapa(principal).startsWith("Mapa: híbrido"));
    }

    @Test
    public void escolherUmVeiculoNaListaAbreSuaTela() throws Exception {
        PrincipalActivity principal = logar("joao", "senha123");

        VeiculoActivity veiculo = abrirVeiculo(principal, "DEF4G56");

        // getTitle returns a CharSequence, so contentEquals compares its characters instead of
        // using equals.
        assertTrue("DEF4G56".contentEquals(veiculo.getSupportActionBar().getTitle()));
        assertTrue(veiculo.getSupportFragmentManager().findFragmentById(R.id.espaco_fragments_veiculo) instanceof VeiculoFragment);
    }

    @Test
    public void oFiltroDeRotasDesenhaARotaDoPeriodoOuNadaSemPontos() throws Exception {
        final PrincipalActivity principal = logar("joao", "senha123");
        Calendar ontem = Calendar.getInstance();
        ontem.add(Calendar.DAY_OF_MONTH, -1);
        // Locale.US keeps the digits ASCII whatever the default locale is, matching the dd/MM/yyyy
        // HH:mm text the filter fields take.
        String dia = new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(ontem.getTime());
        String hoje = new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(new Date());

        // The first period is one minute at midnight today. The second covers the morning of the
        // day before, and the asserts below expect that period to yield a route.
        filtrar(principal, hoje + " 00:00", hoje + " 00:01");
        filtrar(principal, dia + " 07:30", dia + " 10:00");

        // The route is fetched in the background after the filter result reaches the main screen,
        // so the test waits for it in the map text.
        esperar(() -> mapa(principal).contains("Rota"));
        String mapa = mapa(principal);
        // The camera is moved to the route's first point.
        assertTrue(mapa, mapa.contains("Câmera em (-23.52, -46.61)"));
        assertTrue(mapa, mapa.contains("Rota com 3 pontos: (-23.52, -46.61) (-23.5, -46.62) (-23.501, -46.6195)"));
        // Exactly one route appears: the first, pointless period drew none, and the second drew
        // only one.
        assertFalse(mapa, mapa.indexOf("Rota") != mapa.lastIndexOf("Rota"));

        // um ponto a que falta um campo não chega pela metade, sem posição, até o desenho da rota
        JSONObject incompleto = new JSONObject().put("description", "Caminhão baú").put("connected", "true").put("speed", 40)
                .put("latitude", -23.52).put("longitude", -46.61);
        // The Coordinate constructor must throw JSONException when the object lacks a key it
        // requires, so a partial point never reaches the route.
        assertThrows(JSONException.class, () -> new Coordinate(incompleto));
    }

    private void filtrar(PrincipalActivity principal, String inicio, String fim) throws Exception {
        // Reopening the vehicle through the list also updates pedido, so devolverVeiculo returns
        // this screen's result to the request that started it.
        VeiculoActivity veiculo = abrirVeiculo(principal, "ABC1D23");
        veiculo.findViewById(R.id.botao_filtro_rotas).performClick();
        // The filter fragment is added by a transaction, so its button exists only after the
        // looper runs it.
        esperar(() -> veiculo.findViewById(R.id.fragment_filtro_rotas_botao_filtrar) != null);
        ((TextView) veiculo.findViewById(R.id.fragment_filtro_rotas_data_inicio)).setText(inicio);
        ((TextView) veiculo.findViewById(R.id.fragment_filtro_rotas_data_fim)).setText(fim);
        veiculo.findViewById(R.id.fragment_filtro_rotas_botao_filtrar).performClick();
        // Passing the result to the main screen plays the part of its onActivityResult.
        devolverVeiculo(principal, veiculo);
        // Runs the main looper at least once so the handed-back result is processed, and the main
        // screen must still be open.
        esperar(() -> !principal.isFinishing());
    }

    @Test
    public void sairVoltaParaAEntradaSemSessao() throws Exception {
        PrincipalActivity principal = logar("joao", "senha123");

        // Choosing logout must start the login screen, finish the main screen and clear the stored
        // session.
        org.robolectric.Shadows.shadowOf(principal).clickMenuItem(R.id.action_sair);

        abrir(LoginActivity.class);
        assertTrue(principal.isFinishing());
        assertFalse(VelotrackSession.getInstance(RuntimeEnvironment.getApplication()).logado());
    }
}
