/*
 * Persists the logged-in Usuario in the private SharedPreferences file "usuario" and reads it
 * back, through a singleton that holds the first Context passed in. guardar wipes the file, then
 * writes the user's fields. carregar rebuilds a Usuario, using null or -1 for absent keys. logado
 * treats the presence of desc_uid_retorno as being logged in. check clears the file and opens
 * LoginActivity when that key is missing.
 */
package br.com.belvenix.velotrack.app.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import br.com.belvenix.velotrack.app.LoginActivity;
import br.com.belvenix.velotrack.app.bean.Usuario;

public class VelotrackSession {

    private Context context;

    public static VelotrackSession instance = null;

    /**
     * Any Context given on later calls is ignored, and the one from the first call is kept.
     */
    public static VelotrackSession getInstance(Context context){
        if(instance==null){
            instance = new VelotrackSession(context);
        }
        return instance;
    }
    
    private VelotrackSession(Context context) {
        this.context = context;
    }
    
    public Usuario carregar(){
        SharedPreferences sp = context.getSharedPreferences("usuario", Context.MODE_PRIVATE);
        Usuario u = new Usuario();
        
        u.setDescUid( sp.getString("desc_uid", null) );
        u.setDescData( sp.getString("desc_data", null) );
        u.setDescUserAgent( sp.getString("desc_useragent", null) );
        u.setDescIp( sp.getString("desc_ip", null) );
        u.setDescUidRetorno( sp.getString("desc_uid_retorno", null) );
        // Both ids default to -1 when nothing was stored, such as after sair.
        u.setId( sp.getLong("iduser", -1) );
        u.setCustomerId( sp.getLong("idcustomer", -1) );
        u.setType( sp.getString("type", null));
        u.setColor(sp.getString("color", null));
        u.setLogo(sp.getString("logo", null));
        
        Log.i("velotrack","SESSION CARREGAR");

        return u;
    }
    
    public void guardar(Usuario u){
        SharedPreferences sp = context.getSharedPreferences("usuario", Context.MODE_PRIVATE);
        
        SharedPreferences.Editor e = sp.edit();
        
        // Clearing first means only the keys written below remain once the edit is saved.
        e.clear();
        
        e.putString("desc_uid", u.getDescUid() );
        e.putString("desc_data", u.getDescData() );
        e.putString("desc_useragent", u.getDescUserAgent() );
        e.putString("desc_ip", u.getDescIp() );
        e.putString("desc_uid_retorno", u.getDescUidRetorno() );
        e.putLong("iduser", u.getId() );
        e.putLong("idcustomer", u.getCustomerId() );
        e.putString("type", u.getType());
        e.putString("color", u.getColor());
        e.putString("logo", u.getLogo());
        
        // commit writes the edit synchronously, and apply then queues the same edit to be written
        // asynchronously.
        e.commit();
        e.apply();
        
        Log.i("velotrack", "SESSION GUARDAR");

    }
    
    public void sair(){
        SharedPreferences sp = context.getSharedPreferences("usuario", Context.MODE_PRIVATE);
        SharedPreferences.Editor e = sp.edit();
        e.clear();
        e.commit();

        Log.i("velotrack","SESSION SAIR");
    }
    
    public boolean logado(){
        Log.i("velotrack","SESSION CHECK LOGADO");
        SharedPreferences sp = context.getSharedPreferences("usuario", Context.MODE_PRIVATE);
        // Only this key decides the logged-in state, and the other stored fields are not checked.
        return sp.contains("desc_uid_retorno");
    }
    
    public void check(){
        Log.i("velotrack", "SESSION CHECK");
        if( !logado() ){
            Log.i("velotrack","SESSION NÃO LOGADO");
            sair(); //limpa o sharepreferences por garantia
            // The activity is started from the stored Context, which is the first one passed to
            // getInstance.
            Intent intent = new Intent();
            intent.setClass(this.context, LoginActivity.class);
            this.context.startActivity(intent);
        }
    }
    
}
