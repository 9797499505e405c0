/*
 * Shows a searchable list of vehicles passed in as a byte-array extra named "veiculos" and lets
 * the user pick one. On creation the vehicles are split into three source lists: all of them,
 * those whose fence or interest point belongs to the user, and the rest. The adapter and the click
 * listener always read the field mItens, which a radio change points at one source list and a
 * search replaces with a filtered copy, each followed by notifyDataSetChanged. Tapping a row
 * returns that vehicle's code with result code 100 and closes the screen, and every resume runs
 * TaskCustomizador with this activity.
 */
package br.com.belvenix.velotrack.app;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import br.com.belvenix.velotrack.app.bean.Usuario;
import br.com.belvenix.velotrack.app.bean.Veiculo;
import br.com.belvenix.velotrack.app.services.WebServiceVelotrack;
import br.com.belvenix.velotrack.app.util.Serializador;
import br.com.belvenix.velotrack.app.util.TaskCustomizador;
import br.com.belvenix.velotrack.app.util.VelotrackSession;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementing VelotrackActivity lets code that receives this activity reach its Handler through
 * getHandler.
 */
public class VeiculosActivity extends AppCompatActivity implements VelotrackActivity, SearchView.OnQueryTextListener {
    private Handler mHandler;
    private BaseAdapter mAdapter;

    /**
     * The list currently displayed; it is reassigned, never filled in place, so the adapter
     * follows whatever object it points to at the next notifyDataSetChanged.
     */
    private List<Veiculo> mItens;
    /**
     * Source lists filled once in onCreate; searchLists only reads them, so they keep their full
     * contents while a filter is active.
     */
    private List<Veiculo> mItensTodos;
    private List<Veiculo> mItensCasa;
    private List<Veiculo> mItensFora;
    private ListView mLista;

    private LayoutInflater mInflater;
    private Usuario mUsuario;
    private VelotrackSession mVelotrackSession;
    private WebServiceVelotrack mWebServiceVelotrack;

    /**
     * Turns the "veiculos" extra back into a list of Veiculo.
     */
    private Serializador<Veiculo> veiculoSerializador = new Serializador<Veiculo>();
    public SearchView searchView;
    public MenuItem searchMenuItem;
    public RadioGroup mRadioGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_veiculos);

        mHandler = new Handler();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mInflater = LayoutInflater.from(this);

        //Inicialização das listas
        mItens = new ArrayList<>();
        mItensTodos = new ArrayList<>(); //Itens de todos
        mItensCasa = new ArrayList<>(); //Itens de casa
        mItensFora = new ArrayList<>(); //Itens para fora

        mWebServiceVelotrack = WebServiceVelotrack.getInstance(this);
        mVelotrackSession = VelotrackSession.getInstance(this);
        // The session is checked before the user is loaded from it.
        mVelotrackSession.check();

        mUsuario = mVelotrackSession.carregar();
        mLista = (ListView) findViewById(R.id.lista_veiculos);
        mRadioGroup = (RadioGroup) findViewById(R.id.activity_veiculos_radio_group_veiculos);

        // The source lists are filled from the intent on every creation, a restored one (after a
        // rotation, say) included; the checked radio then comes back with the saved state.
        if (getIntent().hasExtra("veiculos")) {
            // Until the first radio change this deserialized list is what the adapter shows; it
            // holds the same vehicles as mItensTodos but is a separate list object.
            mItens = veiculoSerializador.deserializarLista(getIntent().getByteArrayExtra("veiculos"));
            //Agora separa os itens dentro das cercas como casas e os eles estão fora
            for(Veiculo veiculo : mItens) {
                if(veiculo.isFenceFromUser() || veiculo.isInterestPointFromUser()) {
                    mItensCasa.add(veiculo);
                } else {
                    mItensFora.add(veiculo);
                }
                mItensTodos.add(veiculo);
            }
        } else {
            mItens = new ArrayList<>();
        }

        // Every method reads the mItens field at call time instead of a captured list, which is
        // what lets a reassignment plus notifyDataSetChanged swap the displayed data.
        mAdapter = new BaseAdapter() {
            class Holder {
                TextView nome;
                TextView address;
            }

            @Override
            public int getCount() {
                return mItens.size();
            }

            @Override
            public Veiculo getItem(int position) {
                return mItens.get(position);
            }

            @Override
            public long getItemId(int position) {
                // The row id is the vehicle's device id, so the id passed to onItemClick is that
                // device id.
                return mItens.get(position).getIdDevice();
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                Holder holder;
                Veiculo v = mItens.get(position);

                // Rows are recycled: a new view is inflated and its two TextViews cached in a
                // Holder tag only when no old row is offered.
                if (convertView == null) {
                    holder = new Holder();
                    convertView = mInflater.inflate(R.layout.lista_veiculos_item, null);
                    holder.nome = (TextView) convertView.findViewById(R.id.lista_veiculos_item_nome);
                    holder.address = (TextView) convertView.findViewById(R.id.lista_veiculos_item_address);
                    convertView.setTag(holder);
                } else {
                    holder = (Holder) convertView.getTag();
                }

                // A vehicle with code "A1" and description "Truck" shows as "A1 - Truck", drawn in
                // the vehicle's own color.
                holder.nome.setText(v.getVehicleCode() + " - " + v.getDescription());
                holder.nome.setTextColor(v.getColor());
                holder.address.setText(v.getLocation());

                return convertView;
            }
        };

        mLista.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();

        mLista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the list on screen, so after a filter it picks from the
                // filtered list, not from the full one.
                Veiculo v = mItens.get(position);

                Intent i = new Intent();
                i.putExtra("vehicle_code", v.getVehicleCode());

                // The caller reads the "vehicle_code" extra of a result with code 100.
                setResult(100, i);
                finish();

            }
        });

        //Controlador de alteração do radio
        mRadioGroup = (RadioGroup) findViewById(R.id.activity_veiculos_radio_group_veiculos);
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                //Aqui temos que definir qual a lista mais atual (se todos, se os da casa, ou os de fora).
                switch(checkedId) {
                    case R.id.activity_veiculos_radio_todos:
                        mItens = mItensTodos;
                        break;
                    case R.id.activity_veiculos_radio_casa:
                        mItens = mItensCasa;
                        break;
                    case R.id.activity_veiculos_radio_fora:
                        mItens = mItensFora;
                        break;
                }

                //Aqui temos que verificar se deve ou não filtrar a nova lista de acordo com o que tiver no campo de pesquisa
                //(numa tela recriada o botão volta antes que o menu, e com ele o campo, exista)
                if(searchView != null && !searchView.getQuery().equals("")) {
                    // searchLists rebuilds mItens from the radio's source list and refreshes the
                    // adapter itself.
                    searchLists(searchView.getQuery());
                } else {
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A new task is started on every resume, including the first one right after onCreate.
        new TaskCustomizador().execute(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.veiculos, menu);

        // Associate searchable configuration with the SearchView
        SearchManager searchManager =
                (SearchManager) getSystemService(Context.SEARCH_SERVICE);

        searchMenuItem = menu.findItem(R.id.veiculos_action_search);
        // The search box is the menu item's action view, so searchView stays null until the menu
        // has been created.
        searchView = (SearchView) searchMenuItem.getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

        searchView.setOnQueryTextListener(this);

        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Each keystroke refilters from the source list, so deleting characters widens the result
        // again.
        searchLists(newText);
        return true;
    }

    /**
     * Builds a new mItens from the source list chosen by the checked radio, keeping vehicles whose
     * code contains the search text, ignoring case. Searching "ab" keeps a vehicle coded "XAB-1",
     * because "xab-1" contains "ab". An empty search keeps every vehicle of the source list. With
     * no radio checked the source stays an empty list and nothing is shown.
     */
    public void searchLists(CharSequence search) {
        // A fresh list is built so the three source lists are never changed by filtering.
        mItens = new ArrayList<>();

        List<Veiculo> mItensToFilter = new ArrayList<>();

        //Defino qual a lista que deve ser verificada para a lista atual
        if(mRadioGroup.getCheckedRadioButtonId() == R.id.activity_veiculos_radio_todos) {
            mItensToFilter = mItensTodos;
        } else if(mRadioGroup.getCheckedRadioButtonId() == R.id.activity_veiculos_radio_casa) {
            mItensToFilter = mItensCasa;
        } else if(mRadioGroup.getCheckedRadioButtonId() == R.id.activity_veiculos_radio_fora) {
            mItensToFilter = mItensFora;
        }

        for (Veiculo veiculo : mItensToFilter) {
            if (veiculo.getVehicleCode().toLowerCase().contains(search.toString().toLowerCase())) {
                mItens.add(veiculo);
            }
        }

        mAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up navigation closes the screen without setting a result; the item is still passed on to
        // the superclass afterwards.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public Handler getHandler() {
        return mHandler;
    }
}
