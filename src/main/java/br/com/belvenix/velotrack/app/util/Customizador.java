/*
 * Applies the logged-in user's branding to an activity. It loads the user from the session, paints
 * the action bar in the user's colour, and restyles the radio buttons of three known activities so
 * that a checked button shows a white background with black text. The action bar logo and icon
 * come from the user's logo URL, downloaded once per customer id and kept in a memory cache, or
 * from bundled drawables when there is no URL. Every view change is posted to the given handler;
 * only the download runs on the calling thread.
 */
package br.com.belvenix.velotrack.app.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import br.com.belvenix.velotrack.app.AlertasActivity;
import br.com.belvenix.velotrack.app.PrincipalActivity;
import br.com.belvenix.velotrack.app.R;
import br.com.belvenix.velotrack.app.VeiculosActivity;
import br.com.belvenix.velotrack.app.bean.Usuario;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Customizador {

    /**
     * The handler must belong to the UI thread, because the colour, the button styling and the
     * icon changes are all posted to it.
     */
    public static void actionBar(final AppCompatActivity activity, Handler handler) {
        // Obtem usuário salvo na sessao
        VelotrackSession vs = VelotrackSession.getInstance(activity);
        final Usuario usuario = vs.carregar();
        // With no user in the session, or a user whose id is -1, nothing is changed, not even the
        // default icon.
        if (usuario != null && usuario.getId() != -1) {
            // muda a cor do background da ActionBar
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // getSupportActionBar is null for an activity whose theme has no action bar,
                    // so every activity passed in needs one.
                    activity.getSupportActionBar().setBackgroundDrawable(usuario.getColorDrawable());

                    // Only these three activities get button styling; any other gets just the
                    // colour and the icon. The instanceof checks also match subclasses.
                    if (activity instanceof PrincipalActivity) {
                        customizarBotoes((PrincipalActivity) activity, usuario);
                    } else if (activity instanceof AlertasActivity) {
                        customizarActivityAlertas((AlertasActivity) activity, usuario);
                    } else if (activity instanceof VeiculosActivity) {
                        customizarActivityVeiculos((VeiculosActivity) activity, usuario);
                    }
                }
            });


            // muda o icone da actionBar quando é possivel baixar o logo do usuário
            aplicarIcone(activity, usuario, handler);
        }
    }

    /**
     * The map radio group must hold RadioButtons at indices 0 to 2, since getChildAt returns null
     * past the end and the casts assume that type.
     */
    private static void customizarBotoes(PrincipalActivity activity, Usuario usuario) {
        //customizar botoes do mapa
        ColorDrawable normal = usuario.getColorDrawable();
        ColorDrawable marcada = new ColorDrawable(Color.parseColor("#ffffff"));
        //estado do botao
        StateListDrawable b1 = new StateListDrawable();
        b1.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_focused}, marcada);
        b1.addState(new int[]{android.R.attr.state_checked, android.R.attr.state_enabled}, marcada); //Button selecionado
        b1.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_pressed}, marcada);
        b1.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_selected}, marcada);
        // Fallback that shows the user's colour; placing it first would hide all the white states.
        b1.addState(new int[]{android.R.attr.state_enabled}, normal);

        StateListDrawable b2 = new StateListDrawable();
        b2.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_focused}, marcada);
        b2.addState(new int[]{android.R.attr.state_checked, android.R.attr.state_enabled}, marcada); //Button selecionado
        b2.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_pressed}, marcada);
        b2.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_selected}, marcada);
        b2.addState(new int[]{android.R.attr.state_enabled}, normal);

        StateListDrawable b3 = new StateListDrawable();
        b3.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_focused}, marcada);
        b3.addState(new int[]{android.R.attr.state_checked, android.R.attr.state_enabled}, marcada); //Button selecionado
        b3.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_pressed}, marcada);
        b3.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_selected}, marcada);
        b3.addState(new int[]{android.R.attr.state_enabled}, normal);

        //Atribuindo o estado ao botao desejado
        RadioButton r1 = ((RadioButton) activity.mRadioGroupMapa.getChildAt(0));
        RadioButton r2 = ((RadioButton) activity.mRadioGroupMapa.getChildAt(1));
        RadioButton r3 = ((RadioButton) activity.mRadioGroupMapa.getChildAt(2));

        r1.setBackgroundDrawable(b1);
        r2.setBackgroundDrawable(b2);
        r3.setBackgroundDrawable(b3);


        // texto preto quando marcado, branco quando desmarcado
        CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    buttonView.setTextColor(Color.parseColor("#000000"));
                } else {
                    buttonView.setTextColor(Color.parseColor("#ffffff"));
                }
            }
        };
        r1.setOnCheckedChangeListener(listener);
        r2.setOnCheckedChangeListener(listener);
        r3.setOnCheckedChangeListener(listener);
    }

    /**
     * Same scheme as customizarBotoes, for two buttons; mRadioGroup must hold RadioButtons at
     * indices 0 and 1.
     */
    private static void customizarActivityAlertas(AlertasActivity activity, Usuario usuario) {
        //customizar botoes
        ColorDrawable normal = usuario.getColorDrawable();
        ColorDrawable marcada = new ColorDrawable(Color.parseColor("#ffffff"));
        //estado do botao
        StateListDrawable b1 = new StateListDrawable();
        b1.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_focused}, marcada);
        b1.addState(new int[]{android.R.attr.state_checked, android.R.attr.state_enabled}, marcada); //Button selecionado
        b1.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_pressed}, marcada);
        b1.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_selected}, marcada);
        b1.addState(new int[]{android.R.attr.state_enabled}, normal);

        StateListDrawable b2 = new StateListDrawable();
        b2.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_focused}, marcada);
        b2.addState(new int[]{android.R.attr.state_checked, android.R.attr.state_enabled}, marcada); //Button selecionado
        b2.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_pressed}, marcada);
        b2.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_selected}, marcada);
        b2.addState(new int[]{android.R.attr.state_enabled}, normal);

        //Atribuindo o estado ao botao desejado
        RadioButton r1 = ((RadioButton) activity.mRadioGroup.getChildAt(0));
        RadioButton r2 = ((RadioButton) activity.mRadioGroup.getChildAt(1));

        r1.setBackgroundDrawable(b1);
        r2.setBackgroundDrawable(b2);

        // texto preto quando marcado, branco quando desmarcado
        CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    buttonView.setTextColor(Color.parseColor("#000000"));
                } else {
                    buttonView.setTextColor(Color.parseColor("#ffffff"));
                }
            }
        };
        r1.setOnCheckedChangeListener(listener);
        r2.setOnCheckedChangeListener(listener);


    }

    /**
     * Same scheme as customizarBotoes, for the RadioButtons at indices 0 to 2 of mRadioGroup.
     */
    private static void customizarActivityVeiculos(VeiculosActivity activity, Usuario usuario) {
        //customizar botoes
        ColorDrawable normal = usuario.getColorDrawable();
        ColorDrawable marcada = new ColorDrawable(Color.parseColor("#ffffff"));
        //estado do botao
        StateListDrawable b1 = new StateListDrawable();
        b1.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_focused}, marcada);
        b1.addState(new int[]{android.R.attr.state_checked, android.R.attr.state_enabled}, marcada); //Button selecionado
        b1.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_pressed}, marcada);
        b1.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_selected}, marcada);
        b1.addState(new int[]{android.R.attr.state_enabled}, normal);

        StateListDrawable b2 = new StateListDrawable();
        b2.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_focused}, marcada);
        b2.addState(new int[]{android.R.attr.state_checked, android.R.attr.state_enabled}, marcada); //Button selecionado
        b2.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_pressed}, marcada);
        b2.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_selected}, marcada);
        b2.addState(new int[]{android.R.attr.state_enabled}, normal);

        StateListDrawable b3 = new StateListDrawable();
        b3.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_focused}, marcada);
        b3.addState(new int[]{android.R.attr.state_checked, android.R.attr.state_enabled}, marcada); //Button selecionado
        b3.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_pressed}, marcada);
        b3.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_selected}, marcada);
        b3.addState(new int[]{android.R.attr.state_enabled}, normal);

        //Atribuindo o estado ao botao desejado
        RadioButton r1 = ((RadioButton) activity.mRadioGroup.getChildAt(0));
        RadioButton r2 = ((RadioButton) activity.mRadioGroup.getChildAt(1));
        RadioButton r3 = ((RadioButton) activity.mRadioGroup.getChildAt(2));

        r1.setBackgroundDrawable(b1);
        r2.setBackgroundDrawable(b2);
        r3.setBackgroundDrawable(b3);


        // texto preto quando marcado, branco quando desmarcado
        CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    buttonView.setTextColor(Color.parseColor("#000000"));
                } else {
                    buttonView.setTextColor(Color.parseColor("#ffffff"));
                }
            }
        };
        r1.setOnCheckedChangeListener(listener);
        r2.setOnCheckedChangeListener(listener);
        r3.setOnCheckedChangeListener(listener);
    }

    /**
     * A non-empty logo URL is served from the memory cache or downloaded; a null or empty URL
     * falls back to the bundled logo and launcher icon.
     */
    private static void aplicarIcone(final AppCompatActivity activity, final Usuario usuario, Handler handler) {
        // modificaçao do icone
        if (usuario.getLogo() != null && !usuario.getLogo().equals("")) {
            // o logo baixado fica no cache em memória, indexado pelo id do cliente
            try {
                // The cache key is the customer id, so users of the same customer share one
                // bitmap. A changed URL for that customer still returns the bitmap already cached
                // under the id.
                String key = String.valueOf(usuario.getCustomerId());
                VelotrackCache vc = VelotrackCache.getInstance();
                Bitmap logo = vc.getBitmapFromMemCache(key);
                if (logo == null) {
                    Log.i("velotrack", "CARREGANDO ICONE");
                    URL url = new URL(usuario.getLogo());
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestProperty("User-agent", "Mozilla/4.0");
                    // Only the connect step is limited, to 10,000 ms; reading the image has no
                    // limit set here.
                    connection.setConnectTimeout(10000);
                    connection.connect();
                    InputStream input = connection.getInputStream();
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = false;
                    // RGB_565 asks for 2 bytes per pixel instead of the 4 of ARGB_8888, so a 200 x
                    // 100 logo takes 40,000 bytes instead of 80,000. Dithering softens the banding
                    // of the reduced colour depth.
                    options.inPreferredConfig = Bitmap.Config.RGB_565;
                    options.inDither = true;
                    logo = BitmapFactory.decodeStream(input, null, options);
                    // Stored before use, so later calls for the same customer skip the download.
                    vc.addBitmapToMemoryCache(key, logo);
                }

                // Built on the calling thread and captured by the posted runnable, which sets it
                // as both the logo and the icon.
                final Drawable d = new BitmapDrawable(logo);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // modificaçao do icone
                        activity.getSupportActionBar().setLogo(d);
                        activity.getSupportActionBar().setIcon(d);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Logs the end of every attempt that had a logo URL, whether the bitmap came from
                // the cache, from a download or from a failure.
                Log.i("velotrack", "FIM CARREGANDO ICONE");
            }
        } else {
            // With no logo URL, the bundled logo and launcher drawables are posted as logo and
            // icon.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // modificaçao do icone
                    activity.getSupportActionBar().setLogo(R.drawable.logo);
                    activity.getSupportActionBar().setIcon(R.drawable.ic_launcher);
                }
            });
        }
    }
}
