/*
 * Shows one vehicle, passed as a serialized "veiculo" intent extra, through a single container
 * that holds one fragment at a time, starting with the main vehicle fragment. Fragment callbacks
 * carrying command strings swap in the info, status, commands or route-filter screens, and a
 * status item opens a details screen. Back navigation, from the hardware key or the menu, goes
 * from details to status, from any other sub-screen to the main fragment, and from the main
 * fragment closes the activity. mFragmentAtual records what is on screen, and the menu title is
 * refreshed after every swap.
 */
package br.com.belvenix.velotrack.app;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;

import br.com.belvenix.velotrack.app.bean.Usuario;
import br.com.belvenix.velotrack.app.bean.Veiculo;
import br.com.belvenix.velotrack.app.util.Serializador;
import br.com.belvenix.velotrack.app.util.TaskCustomizador;
import br.com.belvenix.velotrack.app.util.VelotrackSession;

public class VeiculoActivity extends ActionBarActivity implements VeiculoFragment.OnFragmentVeiculoListener, VeiculoStatusFragment.OnVeiculoStatusFragmentInteractionListener, VelotrackActivity{

    public static final String COMANDO_INFO = "info";

    public static final String COMANDO_STATUS = "status";

    public static final String COMANDO_COMANDOS = "comandos";

    public static final String COMANDO_FILTRO_ROTAS = "filtro_rotas";

    /**
     * Serializador do objeto de veiculo recebido por parametro
     */
    private Serializador<Veiculo> veiculoSerializador;

    /**
     * O veiculo referente ao detalhe auquele veiculo
     */
    private Veiculo mVeiculo;

    private Menu mMenu;

    private Usuario mUsuario;

    private Handler mHandler;

    private VeiculoFragment mVeiculoFragment;

    private VeiculoInfoFragment mVeiculoInfoFragment;

    private VeiculoStatusFragment mVeiculoStatusFragment;

    private VeiculoComandosFragment mVeiculoComandosFragment;

    private VeiculoFiltroRotasFragment mVeiculoFiltroRotasFragment;

    private Fragment mFragmentAtual;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_veiculo);

        veiculoSerializador = new Serializador<Veiculo>();

        // Instancia o handler
        mHandler = new Handler();

        VelotrackSession s = VelotrackSession.getInstance(VeiculoActivity.this);
        mUsuario = s.carregar();

        // Later lines read mVeiculo without a null check, so callers are expected to always send
        // the "veiculo" extra.
        if (getIntent().hasExtra("veiculo")) {

            // Vincula o item da Intent
            mVeiculo = veiculoSerializador.deserializarObjeto(getIntent().getByteArrayExtra("veiculo"));

        }

        getSupportActionBar().setTitle(mVeiculo.getVehicleCode());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // On recreation the FragmentManager restores the shown fragment, but the cached fragment
        // fields start null again, so the obter methods build fresh instances on the next
        // navigation.
        if (savedInstanceState == null) {

            startFragments();

        } else {

            // Recriada (ao girar o aparelho, por exemplo): o fragmento da tela volta pelo FragmentManager
            mFragmentAtual = getSupportFragmentManager().findFragmentById(R.id.espaco_fragments_veiculo);

        }

    }

    private void startFragments() {

        mVeiculoFragment = VeiculoFragment.newInstance();
        // commitAllowingStateLoss lets the transaction run even after state has been saved, at the
        // cost of possibly losing it on restore.
        getSupportFragmentManager().beginTransaction().add(R.id.espaco_fragments_veiculo, mVeiculoFragment).commitAllowingStateLoss();
        mFragmentAtual = mVeiculoFragment;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.veiculo, menu);

        mMenu = menu;

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The menu's back item goes through the same stepwise navigation as the hardware key,
        // while the Up arrow closes the activity at once.
        if (item.getItemId() == R.id.action_voltar) {

            voltar();

        } else if (item.getItemId() == android.R.id.home) {

            finish();

        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Every branch removes the current fragment and adds its parent in one transaction, so the
     * container never holds two screens.
     */
    public void voltar() {

        // The field can be null when no fragment was found in the container after recreation; with
        // nothing to step back from, the activity closes.
        if (mFragmentAtual != null) {

            FragmentTransaction fragment = getSupportFragmentManager().beginTransaction();

            if (mFragmentAtual instanceof VeiculoInfoFragment) {

                if (fragment != null) {
                    fragment.remove(mFragmentAtual).add(R.id.espaco_fragments_veiculo, obterVeiculoFragment()).commitAllowingStateLoss();
                }
                // The obter method returns the cached instance just added, so mFragmentAtual
                // points to the fragment actually shown.
                mFragmentAtual = obterVeiculoFragment();
                controlarActionBar();

            } else if (mFragmentAtual instanceof VeiculoStatusFragment) {

                if (fragment != null) {
                    fragment.remove(mFragmentAtual).add(R.id.espaco_fragments_veiculo, obterVeiculoFragment()).commitAllowingStateLoss();
                }
                mFragmentAtual = obterVeiculoFragment();
                controlarActionBar();

            } else if (mFragmentAtual instanceof VeiculoComandosFragment) {

                if (fragment != null) {
                    fragment.remove(mFragmentAtual).add(R.id.espaco_fragments_veiculo, obterVeiculoFragment()).commitAllowingStateLoss();
                }
                mFragmentAtual = obterVeiculoFragment();
                controlarActionBar();

            } else if (mFragmentAtual instanceof VeiculoFragment) {

                // The main fragment is the root screen, so going back from it ends the activity.
                finish();

            } else if (mFragmentAtual instanceof VeiculoStatusDetalhesFragment) {

                // Details return to the status list they were opened from, not to the main screen.
                if (fragment != null) {
                    fragment.remove(mFragmentAtual).add(R.id.espaco_fragments_veiculo, obterVeiculoStatusFragment()).commitAllowingStateLoss();
                }
                mFragmentAtual = obterVeiculoStatusFragment();
                controlarActionBar();

            } else if (mFragmentAtual instanceof VeiculoFiltroRotasFragment) {

                if (fragment != null) {
                    fragment.remove(mFragmentAtual).add(R.id.espaco_fragments_veiculo, obterVeiculoFragment()).commitAllowingStateLoss();
                }
                mFragmentAtual = obterVeiculoFragment();
                controlarActionBar();

            }

        } else {

            finish();

        }

    }

    private void controlarActionBar() {

        // Invalidating makes the framework call onPrepareOptionsMenu again, which retitles the
        // first item for the new screen.
        supportInvalidateOptionsMenu();

    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // On the root screen the first menu item closes the activity, so it reads "Fechar"; on any
        // other screen it steps back and reads "Voltar".
        if (mFragmentAtual instanceof VeiculoFragment) {
            menu.getItem(0).setTitle("Fechar");
        } else {
            menu.getItem(0).setTitle("Voltar");
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs again on every resume, not just on creation.
        new TaskCustomizador().execute(this);
    }

    @Override
    public void onBackPressed() {
        // Replaces the default pop so back walks the in-activity screens before leaving.
        voltar();
    }

    /**
     * Commands that match none of the four constants leave the screen unchanged, since the begun
     * transaction is never committed.
     */
    @Override
    public void onVeiculoFragmentInteration(String comando, Bundle data) {

        FragmentTransaction fragment = getSupportFragmentManager().beginTransaction();

        // For example, COMANDO_STATUS removes the main fragment and adds the cached status
        // fragment, so a later back from details can return to that same instance.
        if (comando.equals(COMANDO_INFO)) {

            // Mostrar info
            if (fragment != null) {
                fragment.remove(mFragmentAtual).add(R.id.espaco_fragments_veiculo, obterVeiculoInfoFragment()).commitAllowingStateLoss();
            }
            mFragmentAtual = obterVeiculoInfoFragment();
            controlarActionBar();

        } else if (comando.equals(COMANDO_STATUS)) {

            // Mostrar status
            if (fragment != null) {
                fragment.remove(mFragmentAtual).add(R.id.espaco_fragments_veiculo, obterVeiculoStatusFragment()).commitAllowingStateLoss();
            }
            mFragmentAtual = obterVeiculoStatusFragment();
            controlarActionBar();

        } else if (comando.equals(COMANDO_COMANDOS)) {

            // Mostrar comandos
            if (fragment != null) {
                fragment.remove(mFragmentAtual).add(R.id.espaco_fragments_veiculo, obterVeiculoComandosFragment()).commitAllowingStateLoss();
            }
            mFragmentAtual = obterVeiculoComandosFragment();
            controlarActionBar();

        } else if (comando.equals(COMANDO_FILTRO_ROTAS)) {

            // Mostrar filtro de rotas
            if (fragment != null) {
                fragment.remove(mFragmentAtual).add(R.id.espaco_fragments_veiculo, obterVeiculoFiltroRotasFragment()).commitAllowingStateLoss();
            }
            mFragmentAtual = obterVeiculoFiltroRotasFragment();
            controlarActionBar();

        }

    }

    @Override
    public void onVeiculoStatusFragmentInteraction(String itemStatus) {

        // Details are built fresh for each selected item and are not cached, unlike the other
        // screens.
        VeiculoStatusDetalhesFragment f = VeiculoStatusDetalhesFragment.newInstance(mVeiculo, itemStatus);

        // Removes whatever is current, normally the status fragment, before adding the details.
        getSupportFragmentManager().beginTransaction().remove(mFragmentAtual).add(R.id.espaco_fragments_veiculo, f).commitAllowingStateLoss();
        mFragmentAtual = f;

        controlarActionBar();

    }

    /**
     * Each obter method creates its fragment on first use and then keeps reusing it, so navigation
     * and mFragmentAtual refer to one shared instance.
     */
    private VeiculoFragment obterVeiculoFragment() {

        if (mVeiculoFragment == null) {

            mVeiculoFragment = VeiculoFragment.newInstance();

        }

        return mVeiculoFragment;

    }

    /**
     * The info, status, commands and route-filter fragments are built from mVeiculo, so they need
     * the vehicle loaded in onCreate.
     */
    private VeiculoInfoFragment obterVeiculoInfoFragment() {

        if (mVeiculoInfoFragment == null) {

            mVeiculoInfoFragment = VeiculoInfoFragment.newInstance(mVeiculo);

        }

        return mVeiculoInfoFragment;

    }

    private VeiculoStatusFragment obterVeiculoStatusFragment() {

        if (mVeiculoStatusFragment == null) {

            mVeiculoStatusFragment = VeiculoStatusFragment.newInstance(mVeiculo);

        }

        return mVeiculoStatusFragment;

    }

    private VeiculoComandosFragment obterVeiculoComandosFragment() {

        if (mVeiculoComandosFragment == null) {

            mVeiculoComandosFragment = VeiculoComandosFragment.newInstance(mVeiculo);

        }

        return mVeiculoComandosFragment;

    }

    /**
     * Unlike the other lazy getters this one is public, so code outside the activity can reach the
     * route-filter fragment.
     */
    public VeiculoFiltroRotasFragment obterVeiculoFiltroRotasFragment() {

        if (mVeiculoFiltroRotasFragment == null) {

            mVeiculoFiltroRotasFragment = VeiculoFiltroRotasFragment.newInstance(mVeiculo);

        }

        return mVeiculoFiltroRotasFragment;

    }

    /**
     * The Handler was created in onCreate without a Looper argument, so it posts to the main
     * thread's looper.
     */
    @Override
    public Handler getHandler() {
        return mHandler;
    }
}
