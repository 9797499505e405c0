package br.com.belvenix.velotrack.app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import br.com.belvenix.velotrack.app.bean.Usuario;
import br.com.belvenix.velotrack.app.services.WebServiceVelotrack;

/**
 * Guarda o token de mensagens do aparelho (nas preferências do app) e o registra no servidor para
 * o usuário logado, ou cancela esse registro, sempre fora da thread da UI.
 */
public class GCMUtil {

    private static final String PREFERENCIAS = "gcm", TOKEN_KEY = "token";

    private final Context context;

    public GCMUtil(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Guarda um token novo e, com um usuário logado, já o registra.
     */
    public void guardarToken(String token) {
        preferencias().edit().putString(TOKEN_KEY, token).commit();
        registrar();
    }

    /**
     * Registra o token guardado para o usuário logado; sem token ou sem usuário não faz nada.
     */
    public void registrar() {
        enviar(true);
    }

    /**
     * Cancela o registro do token guardado. Lê o usuário já, então a sessão pode ser limpa logo
     * depois desta chamada.
     */
    public void cancelarRegistro() {
        enviar(false);
    }

    private void enviar(final boolean registrar) {
        final String token = preferencias().getString(TOKEN_KEY, null);
        final Usuario u = VelotrackSession.getInstance(context).carregar();
        if (token == null || u.getId() == -1) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                WebServiceVelotrack ws = WebServiceVelotrack.getInstance(context);
                String iduser = String.valueOf(u.getId());
                try {
                    if (registrar) {
                        ws.registraToken(token, iduser, u.getDescUidRetorno());
                    } else {
                        ws.unregisterToken(token, iduser, u.getDescUidRetorno());
                    }
                } catch (Exception e) {
                    Log.d("GCMUtil", "Falha ao enviar o token: " + e.getMessage());
                }
            }
        }).start();
    }

    private SharedPreferences preferencias() {
        return context.getSharedPreferences(PREFERENCIAS, Context.MODE_PRIVATE);
    }
}
