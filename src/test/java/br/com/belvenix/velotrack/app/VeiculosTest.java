/*
 * Checks the vehicle list screen. Its radio buttons split the vehicles into those at home and
 * those away, and the search view narrows them by vehicle code, matching ghi to GHI7J89 regardless
 * of case. The button and the search combine, and recreating the screen keeps the chosen button
 * and its vehicles. codigos reads the codes in list order.
 */
package br.com.belvenix.velotrack.app;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import br.com.belvenix.velotrack.app.bean.Veiculo;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class VeiculosTest extends VelotrackTeste {

    @Test
    public void osBotoesSeparamCasaEForaEAPesquisaFiltraPeloCodigo() throws Exception {
        final VeiculosActivity lista = abrirLista(logar("joao", "senha123"));
        // The test waits until the screen's searchView field is set before using it.
        esperar(() -> lista.searchView != null);

        assertEquals("[ABC1D23, DEF4G56, GHI7J89]", codigos(lista));
        lista.findViewById(R.id.activity_veiculos_radio_casa).performClick();
        // Home holds only ABC1D23, and away holds the other two.
        assertEquals("[ABC1D23]", codigos(lista));
        lista.findViewById(R.id.activity_veiculos_radio_fora).performClick();
        assertEquals("[DEF4G56, GHI7J89]", codigos(lista));

        lista.searchView.setQuery("ghi", false);
        assertEquals("[GHI7J89]", codigos(lista));
        lista.findViewById(R.id.activity_veiculos_radio_todos).performClick();
        // Going back to all keeps the query, so the search still narrows the list to one vehicle.
        assertEquals("[GHI7J89]", codigos(lista));
        lista.searchView.setQuery("", false);
        assertEquals("[ABC1D23, DEF4G56, GHI7J89]", codigos(lista));
    }

    @Test
    public void aListaRecriadaAoGirarGuardaOsVeiculosEOBotao() throws Exception {
        VeiculosActivity pedida = abrirLista(logar("joao", "senha123"));
        // A separate controller built from the same intent lets the test recreate the screen.
        ActivityController<VeiculosActivity> c = Robolectric.buildActivity(VeiculosActivity.class, pedida.getIntent()).setup();
        c.get().findViewById(R.id.activity_veiculos_radio_fora).performClick();

        c.recreate();
        // After recreation the away filter is still applied.
        assertEquals("[DEF4G56, GHI7J89]", codigos(c.get()));
    }

    private static String codigos(VeiculosActivity lista) {
        // getItemAtPosition reads the adapter's items in order, so no row views are needed.
        ListView l = (ListView) lista.findViewById(R.id.lista_veiculos);
        List<String> codigos = new ArrayList<>();
        for (int i = 0; i < l.getCount(); i++) {
            codigos.add(((Veiculo) l.getItemAtPosition(i)).getVehicleCode());
        }
        return codigos.toString();
    }
}
