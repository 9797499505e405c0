/*
 * Checks that after login each screen's action bar takes the color and logo the server gives for
 * the user, reading the support action bar's private fields by reflection. campo finds a field
 * anywhere up the class chain, and logo and cor use it to go through the action bar's decor
 * toolbar and container view. One test expects the logo bitmap to be downloaded once and reused on
 * a second screen. The other expects the app's own drawable and no logo request when the user has
 * no logo.
 */
package br.com.belvenix.velotrack.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.app.AppCompatActivity;
import android.widget.RadioButton;

import java.lang.reflect.Field;

import org.junit.Test;

public class CustomizadorTest extends VelotrackTeste {

    /** A private field of the support library's action bar, where it keeps what it shows. */
    private static Object campo(Object o, String nome) throws Exception {
        // Climbs from the runtime class toward Object, because getDeclaredField only sees fields
        // declared on that exact class and the field may sit on a superclass of the concrete
        // action bar.
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(nome);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                // segue para a superclasse
            }
        }
        // Reached only when no class in the chain declares the name.
        throw new NoSuchFieldException(nome);
    }

    private static Drawable logo(AppCompatActivity a) throws Exception {
        return (Drawable) campo(campo(a.getSupportActionBar(), "mDecorToolbar"), "mLogo");
    }

    private static int cor(AppCompatActivity a) throws Exception {
        return ((ColorDrawable) campo(campo(a.getSupportActionBar(), "mContainerView"), "mBackground")).getColor();
    }

    @Test
    public void aBarraTomaACorDoUsuarioEOLogoDeleBaixadoUmaVez() throws Exception {
        final PrincipalActivity principal = logar("joao", "senha123");
        // The logo is set asynchronously, so esperar keeps running the main looper until the
        // toolbar's logo has become a BitmapDrawable.
        esperar(() -> logo(principal) instanceof BitmapDrawable);

        assertEquals(0xFF1976D2, cor(principal));
        assertEquals(64, ((BitmapDrawable) logo(principal)).getBitmap().getWidth());
        RadioButton satelite = (RadioButton) principal.mRadioGroupMapa.getChildAt(1);
        // The radio button's background is a state-based drawable: getCurrent picks the one for
        // its present state, which must also carry the user's color.
        assertEquals(0xFF1976D2, ((ColorDrawable) satelite.getBackground().getCurrent()).getColor());

        shadowOf(principal).clickMenuItem(R.id.action_alertas);
        final AlertasActivity alertas = abrir(AlertasActivity.class);
        esperar(() -> logo(alertas) instanceof BitmapDrawable);
        assertEquals(0xFF1976D2, cor(alertas));
        // Counting request lines in the server log shows that the alerts screen reused the logo
        // instead of fetching it again.
        assertEquals(1, vezesNoLog("GET /logo.png"));
    }

    @Test
    public void semLogoOUsuarioFicaComOLogoDoApp() throws Exception {
        final PrincipalActivity principal = logar("maria", "velotrack");
        esperar(() -> logo(principal) != null);

        assertEquals(0xFF6A1B9A, cor(principal));
        // getCreatedFromResId reports the resource the drawable was loaded from, proving the app's
        // logo resource was used.
        assertEquals(R.drawable.logo, shadowOf(logo(principal)).getCreatedFromResId());
        assertFalse(logServidor().contains("/logo.png"));
    }
}
