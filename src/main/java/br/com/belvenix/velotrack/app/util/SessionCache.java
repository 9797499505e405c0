/*
 * Keeps an in-memory list of Veiculo objects, one entry per vehicle code, shared through a lazily
 * created singleton. putVeiculo replaces the entry whose code matches or appends a new one,
 * getVeiculo scans the list for a code, and clear empties it.
 */
package br.com.belvenix.velotrack.app.util;

import br.com.belvenix.velotrack.app.bean.Veiculo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SessionCache {

    public static SessionCache instance = null;

    private List<Veiculo> veiculos = new ArrayList<Veiculo>();

    public static SessionCache getInstance() {
        if(instance == null) {
            instance = new SessionCache();
        }
        return instance;
    }

    private SessionCache() {

    }

    public void putVeiculo(Veiculo v){
        boolean achou = false;

        int index = 0;
        int position=0;
        // The loop never stops early, so if codes repeat, the last match's index wins. The new
        // vehicle then overwrites that slot and keeps its position in the list.
        for( Veiculo vi : veiculos ){
            if( vi.getVehicleCode().equals( v.getVehicleCode() ) ){
                achou = true;
                position = index;
            }
            index++;
        }

        if(!achou){
            veiculos.add(v);
        }else{
            veiculos.set(position,v);
        }
    }

    public Veiculo getVeiculo(String code){
        Veiculo veiculo = null;
        
        Iterator<Veiculo> iterator = veiculos.iterator();
        while( iterator.hasNext() ){
            veiculo = iterator.next();

            // Returns the first match, or null when no code matches or the list is empty.
            if(veiculo.getVehicleCode().equals(code)){
                return veiculo;
            }
        }
        return null;
    }

    public void clear() {
        veiculos.clear();
    }

}
