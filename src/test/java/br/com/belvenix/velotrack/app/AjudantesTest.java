package br.com.belvenix.velotrack.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import br.com.belvenix.velotrack.app.bean.Veiculo;
import br.com.belvenix.velotrack.app.util.AppHelper;
import br.com.belvenix.velotrack.app.util.Serializador;
import br.com.belvenix.velotrack.app.util.SessionCache;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class AjudantesTest extends VelotrackTeste {

    private static Veiculo veiculo(String codigo, String descricao) {
        Veiculo v = new Veiculo();
        v.setVehicleCode(codigo);
        v.setDescription(descricao);
        return v;
    }

    @Test
    public void oCacheDeVeiculosDevolveAUltimaVersaoDeCadaCodigo() {
        SessionCache cache = SessionCache.getInstance();
        cache.putVeiculo(veiculo("ABC1D23", "1"));
        cache.putVeiculo(veiculo("DEF4G56", "outro"));
        cache.putVeiculo(veiculo("ABC1D23", "2"));
        cache.putVeiculo(veiculo("ABC1D23", "3"));

        assertEquals("3", cache.getVeiculo("ABC1D23").getDescription());
        assertEquals("outro", cache.getVeiculo("DEF4G56").getDescription());
        assertNull(cache.getVeiculo("GHI7J89"));
        cache.clear();
        assertNull(cache.getVeiculo("ABC1D23"));
    }

    @Test
    public void textoIdiomaESerializacaoSeguemSuasRegras() {
        assertEquals("a b\nc d\ne", AppHelper.wrapText("a b c d e", 2));
        assertEquals("", AppHelper.wrapText(null, 2));
        assertEquals("a", AppHelper.wrapText("a b", 0));

        Locale.setDefault(new Locale("pt", "BR"));
        assertEquals("pt_BR", AppHelper.getLang());

        Serializador<Veiculo> s = new Serializador<Veiculo>();
        List<Veiculo> lista = new ArrayList<>();
        lista.add(veiculo("ABC1D23", "Caminhão baú"));
        lista.add(veiculo("GHI7J89", "Utilitário"));
        List<Veiculo> volta = s.deserializarLista(s.serializarLista(lista));
        assertEquals("Utilitário", volta.get(1).getDescription());
        assertEquals("ABC1D23", s.deserializarObjeto(s.serializarObjeto(lista.get(0))).getVehicleCode());
        assertNull(s.deserializarObjeto(new byte[]{1, 2, 3}));
    }

    @Test
    public void aMelhorLocalizacaoEAMaisNovaEAMensagemMostraOTexto() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        LocationManager lm = (LocationManager) a.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        assertNull(AppHelper.getLastBestLocation(a));

        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, local(LocationManager.GPS_PROVIDER, 2000));
        shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, local(LocationManager.NETWORK_PROVIDER, 1000));
        assertEquals(LocationManager.GPS_PROVIDER, AppHelper.getLastBestLocation(a).getProvider());
        shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, local(LocationManager.NETWORK_PROVIDER, 2000));
        assertEquals(LocationManager.NETWORK_PROVIDER, AppHelper.getLastBestLocation(a).getProvider());

        AppHelper.showMessage("Mensagem", "Título", a);
        assertEquals("Mensagem", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    private static Location local(String provedor, long hora) {
        Location l = new Location(provedor);
        l.setTime(hora);
        return l;
    }
}
