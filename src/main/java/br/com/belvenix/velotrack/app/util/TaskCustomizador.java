package br.com.belvenix.velotrack.app.util;

import android.os.AsyncTask;
import android.support.v7.app.AppCompatActivity;

import br.com.belvenix.velotrack.app.VelotrackActivity;

public class TaskCustomizador extends AsyncTask<AppCompatActivity, Void, Void> {

    @Override
    protected Void doInBackground(AppCompatActivity... params) {

        AppCompatActivity activity = params[0];

        // The first argument must be a VelotrackActivity, or this cast fails.
        Customizador.actionBar(activity, ((VelotrackActivity) activity).getHandler());

        return null;
    }
    
}
