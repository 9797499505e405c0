package br.com.belvenix.velotrack.app.util;

import android.os.AsyncTask;
import android.support.v7.app.AppCompatActivity;

import br.com.belvenix.velotrack.app.VelotrackActivity;
import br.com.belvenix.velotrack.app.bean.medidores.Battery;

public class TaskCustomizador extends AsyncTask<AppCompatActivity, Void, Battery> {

    @Override
    protected Battery doInBackground(AppCompatActivity... params) {

        AppCompatActivity activity = params[0];

        // The first argument must be a VelotrackActivity, or this cast fails; the task always
        // returns null.
        Customizador.actionBar(activity, ((VelotrackActivity) params[0]).getHandler());

        return null;
    }
    
}
