package br.com.belvenix.velotrack.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import br.com.belvenix.velotrack.app.bean.Veiculo;

import br.com.belvenix.velotrack.app.services.WebServiceVelotrack;
import br.com.belvenix.velotrack.app.util.SessionCache;
import br.com.belvenix.velotrack.app.util.VelotrackCache;
import br.com.belvenix.velotrack.app.util.VelotrackSession;

import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * Each test gets a fresh server stand-in (stubs/servidor.py) on a free port, the app pointed at it
 * through velotrack.host, and the app's process-wide singletons emptied, as in a new process.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class VelotrackTeste {

    private Process servidor;
    private File log;
    private int porta;

    @Before
    public void iniciarServidor() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            porta = s.getLocalPort();
        }
        log = File.createTempFile("servidor", ".log");
        log.deleteOnExit();
        subirServidor();
        System.setProperty("velotrack.host", "http://127.0.0.1:" + porta + "/api/index.php");
        for (Class<?> c : new Class<?>[]{WebServiceVelotrack.class, VelotrackSession.class, SessionCache.class, VelotrackCache.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    private void subirServidor() throws Exception {
        servidor = new ProcessBuilder("python3", System.getProperty("velotrack.servidor"), String.valueOf(porta))
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.appendTo(log)).start();
        long limite = System.currentTimeMillis() + 10000;
        while (true) {
            try (Socket ignored = new Socket("127.0.0.1", porta)) {
                return;
            } catch (Exception e) {
                if (System.currentTimeMillis() > limite) throw e;
                Thread.sleep(20);
            }
        }
    }

    /** A new server on the same port: it has forgotten every session, as when they expire. */
    protected void reiniciarServidor() throws Exception {
        pararServidor();
        subirServidor();
    }

    /** Holds the server still (SIGSTOP), so that what the app asks meanwhile waits for its answer. */
    protected void pausarServidor(boolean pausar) throws Exception {
        new ProcessBuilder("kill", pausar ? "-STOP" : "-CONT", String.valueOf(servidor.pid())).start().waitFor();
    }

    @After
    public void pararServidor() throws Exception {
        servidor.destroyForcibly();
        servidor.waitFor();
    }

    /** What the stand-in logged: one line a request, and one a token registered or removed. */
    protected String logServidor() throws Exception {
        return new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
    }

    /** How many times the text stands in what the stand-in logged. */
    protected int vezesNoLog(String trecho) throws Exception {
        String log = logServidor();
        int vezes = 0;
        for (int i = log.indexOf(trecho); i >= 0; i = log.indexOf(trecho, i + trecho.length())) {
            vezes++;
        }
        return vezes;
    }

    /** Runs the main looper until the condition holds, while background tasks do their work. */
    protected static void esperar(Callable<Boolean> condicao) throws Exception {
        esperar(condicao, true);
    }

    /** Waits for the condition with the main looper stopped: what the background posts to the screen waits. */
    protected static void esperarFora(Callable<Boolean> condicao) throws Exception {
        esperar(condicao, false);
    }

    private static void esperar(Callable<Boolean> condicao, boolean rodarTela) throws Exception {
        long limite = System.currentTimeMillis() + 15000;
        while (true) {
            if (rodarTela) shadowOf(Looper.getMainLooper()).idle();
            if (condicao.call()) return;
            if (System.currentTimeMillis() > limite) fail("a condição não se cumpriu a tempo");
            Thread.sleep(10);
        }
    }

    /** Measures and lays the view out again, as the screen's next frame does. */
    protected static void redesenhar(android.view.View v) {
        int largura = android.view.View.MeasureSpec.makeMeasureSpec(480, android.view.View.MeasureSpec.EXACTLY);
        int altura = android.view.View.MeasureSpec.makeMeasureSpec(800, android.view.View.MeasureSpec.EXACTLY);
        v.requestLayout();
        v.measure(largura, altura);
        v.layout(0, 0, 480, 800);
    }

    /** The next activity the app started, checked for its class, then created and shown. */
    protected static <T extends Activity> T abrir(Class<T> classe) throws Exception {
        final Intent[] intent = new Intent[1];
        esperar(() -> (intent[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(classe.getName(), intent[0].getComponent().getClassName());
        return montar(classe, intent[0]);
    }

    protected static <T extends Activity> T montar(Class<T> classe, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(classe, intent).setup();
        return c.get();
    }

    /** The activity the manifest's launcher intent resolves to, created and shown. */
    protected static Activity abrirEntrada() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo r = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launcher, 0);
        return Robolectric.buildActivity(Class.forName(r.activityInfo.name).asSubclass(Activity.class), launcher).setup().get();
    }

    /** Logs in through the login screen and returns the main screen it opens, with its map loaded. */
    protected PrincipalActivity logar(String usuario, String senha) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.campo_usuario)).setText(usuario);
        ((EditText) login.findViewById(R.id.campo_senha)).setText(senha);
        login.findViewById(R.id.botao_acessar).performClick();
        final PrincipalActivity principal = abrir(PrincipalActivity.class);
        esperar(() -> mapa(principal).contains("Marcador"));
        return principal;
    }

    /** The vehicle list opened from the main screen's menu, as the main screen asks for it. */
    protected static VeiculosActivity abrirLista(PrincipalActivity principal) {
        shadowOf(principal).clickMenuItem(R.id.action_veiculos);
        pedido = shadowOf(principal).getNextStartedActivityForResult();
        return montar(VeiculosActivity.class, pedido.intent);
    }

    private static ShadowActivity.IntentForResult pedido;

    /** Picks the vehicle in the list, hands the list's result to the main screen and opens the vehicle. */
    protected static VeiculoActivity abrirVeiculo(PrincipalActivity principal, String codigo) throws Exception {
        VeiculosActivity lista = abrirLista(principal);
        ListView l = (ListView) lista.findViewById(R.id.lista_veiculos);
        for (int i = 0; i < l.getCount(); i++) {
            if (((Veiculo) l.getItemAtPosition(i)).getVehicleCode().equals(codigo)) {
                l.performItemClick(null, i, l.getItemIdAtPosition(i));
            }
        }
        assertTrue(lista.isFinishing());
        devolver(principal, pedido, shadowOf(lista).getResultCode(), shadowOf(lista).getResultIntent());
        pedido = shadowOf(principal).getNextStartedActivityForResult();
        assertEquals(VeiculoActivity.class.getName(), pedido.intent.getComponent().getClassName());
        return montar(VeiculoActivity.class, pedido.intent);
    }

    /** Hands the vehicle screen's result back to the main screen that opened it. */
    protected static void devolverVeiculo(PrincipalActivity principal, VeiculoActivity veiculo) {
        devolver(principal, pedido, shadowOf(veiculo).getResultCode(), shadowOf(veiculo).getResultIntent());
    }

    private static void devolver(Activity a, ShadowActivity.IntentForResult p, int codigo, Intent dados) {
        shadowOf(a).receiveResult(p.intent, codigo, dados);
    }

    protected static String mapa(PrincipalActivity principal) {
        android.view.View v = principal.getSupportFragmentManager().findFragmentById(R.id.mapa).getView();
        return ((android.widget.TextView) v).getText().toString();
    }
}
