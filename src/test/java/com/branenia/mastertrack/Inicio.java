/*
 * Runs the app interactively from standard input under Robolectric, keeping its own stack of
 * activity controllers. iniciar opens the launcher activity; then, for each input line, it runs
 * the line with ejecutar, lets esperar run the main looper for two seconds and prints the screen
 * with mostrar. Navigation happens in esperar: it pushes the app activities the current one
 * started, with their request codes in solicitudes, and pops finished ones, handing results down
 * and resuming the one below. tocar and buscar find views by resource entry name or by exact text.
 */
package com.branenia.mastertrack;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * The start (not a test): runs the manifest's launcher activity under Robolectric, as a phone starts
 * it, and prints what its screen shows. Then it reads one line at a time:
 *   escribir ID TEXTO   types TEXTO into the field ID
 *   tocar ID|TEXTO      taps the view with that id or text (a dialog's button or a list row too)
 *   menu ID             picks the menu item ID
 *   atras               the back key
 *   (empty line)        waits two seconds
 *   fin                 ends
 * An activity the app starts opens on top, and a finished one hands its result back.
 */
@RunWith(RobolectricTestRunner.class)
public class Inicio {
    /**
     * Activity controllers from bottom to top; the last one is the screen that commands act on.
     */
    final List<ActivityController<? extends Activity>> pila = new ArrayList<>();
    /**
     * The request code for the pila entry at the same index, or -1 when it was not started for a
     * result; abrir and esperar always add and remove the two lists together.
     */
    final List<Integer> solicitudes = new ArrayList<>();
    /**
     * Number of toasts already printed, so mostrar prints only when a new one has appeared.
     */
    int toasts = 0;
    Dialog ultimoDialogo;

    @Test
    public void iniciar() throws Exception {
        Intent lanzador = getApplicationContextIntent();
        abrir(lanzador, -1);
        esperar(2000);
        mostrar();
        BufferedReader entrada = new BufferedReader(new InputStreamReader(System.in));
        String linea;
        // Reading stops at end of input or at fin; an empty line runs no command and only waits.
        while ((linea = entrada.readLine()) != null && !linea.trim().equals("fin")) {
            System.out.println("> " + linea);
            try {
                // A RuntimeException from a command, such as a field that was not found, is
                // printed and the session goes on.
                ejecutar(linea.trim());
            } catch (RuntimeException e) {
                System.out.println("  (" + e + ")");
            }
            esperar(2000);
            mostrar();
        }
    }

    Intent getApplicationContextIntent() {
        android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    Activity actual() {
        return pila.get(pila.size() - 1).get();
    }

    void abrir(Intent intent, int solicitud) throws ClassNotFoundException {
        if (!pila.isEmpty()) {
            // The screen underneath is paused before the new one is built, as in a real start.
            pila.get(pila.size() - 1).pause();
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> clase = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup() takes the new activity through create, start and resume before it is pushed.
        pila.add(Robolectric.buildActivity(clase, intent).setup());
        solicitudes.add(solicitud);
    }

    void ejecutar(String linea) {
        // The line is split into at most three parts, so the text after escribir's id keeps its
        // spaces: 'escribir txtNota dos palabras' sets 'dos palabras'.
        String[] p = linea.split(" ", 3);
        Activity a = actual();
        switch (p[0]) {
            case "escribir":
                // With no text given, the field is emptied.
                campo(a.getWindow().getDecorView(), id(p[1])).setText(p.length > 2 ? p[2] : "");
                break;
            case "tocar":
                // Cutting off the first six characters, 'tocar' and a space, keeps the spaces in a
                // target such as a button's text.
                tocar(linea.substring(6).trim());
                break;
            case "menu":
                shadowOf(a).clickMenuItem(id(p[1]));
                break;
            case "atras":
                a.onBackPressed();
                break;
            default:
                break;
        }
    }

    /** The text field with that id (a list row may hold a label with the same id). */
    EditText campo(View v, int id) {
        // The search is depth-first and the first match wins; a view of any other type with the
        // same id is passed over.
        if (v instanceof EditText && v.getId() == id) {
            return (EditText) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            EditText encontrado = campo(((ViewGroup) v).getChildAt(i), id);
            if (encontrado != null) {
                return encontrado;
            }
        }
        return null;
    }

    int id(String nombre) {
        // getIdentifier returns 0 for a name that does not exist, and that id matches no view.
        return actual().getResources().getIdentifier(nombre, "id", actual().getPackageName());
    }

    void tocar(String objetivo) {
        List<View> raices = new ArrayList<>();
        Dialog dialogo = ShadowDialog.getLatestDialog();
        // A showing dialog is searched first, so its button wins over a view with the same text on
        // the screen behind it.
        if (dialogo != null && dialogo.isShowing()) {
            raices.add(dialogo.getWindow().getDecorView());
        }
        raices.add(actual().getWindow().getDecorView());
        for (View raiz : raices) {
            View encontrado = buscar(raiz, objetivo);
            if (encontrado != null) {
                View v = encontrado;
                ViewGroup padre = v.getParent() instanceof ViewGroup ? (ViewGroup) v.getParent() : null;
                // Climbs to the nearest AdapterView ancestor, and v ends up as that list's direct
                // child, the row.
                while (padre != null && !(padre instanceof AdapterView)) {
                    v = padre;
                    padre = v.getParent() instanceof ViewGroup ? (ViewGroup) v.getParent() : null;
                }
                // Inside a list the tap goes through performItemClick with the row's position and
                // id, so the list's item listener runs instead of performClick on the found view.
                if (padre != null) {
                    AdapterView<?> lista = (AdapterView<?>) padre;
                    int posicion = lista.getPositionForView(v);
                    lista.performItemClick(v, posicion, lista.getItemIdAtPosition(posicion));
                } else {
                    encontrado.performClick();
                }
                return;
            }
        }
        System.out.println("  (no se encontro " + objetivo + ")");
    }

    View buscar(View v, String objetivo) {
        // A hidden view and everything inside it are skipped, so only what the user could see can
        // be tapped.
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        String nombre = v.getId() > 0 ? nombreId(v) : "";
        // The id's resource name is tried before the text, and the first match in depth-first
        // order is returned.
        if (nombre.equals(objetivo) || (v instanceof TextView && ((TextView) v).getText().toString().equals(objetivo))) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View encontrado = buscar(((ViewGroup) v).getChildAt(i), objetivo);
                if (encontrado != null) {
                    return encontrado;
                }
            }
        }
        return null;
    }

    String nombreId(View v) {
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return "";
        }
    }

    /** Runs the main looper for a while, opening what the app starts and closing what it finishes. */
    void esperar(long ms) throws Exception {
        // Waits by wall-clock time, idling the main looper and sleeping 50 ms each round, so
        // background threads get real time to finish.
        long fin = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < fin) {
            shadowOf(Looper.getMainLooper()).idle();
            ShadowActivity sombra = shadowOf(actual());
            // Read in the same round as getNextStartedActivity, so an activity started for a
            // result is pushed with its request code; each round handles at most one start.
            ShadowActivity.IntentForResult paraResultado = sombra.getNextStartedActivityForResult();
            Intent siguiente = sombra.getNextStartedActivity();
            if (siguiente != null) {
                // Intents for other packages are printed rather than opened.
                if (siguiente.getComponent() != null && siguiente.getComponent().getPackageName().equals(actual().getPackageName())) {
                    abrir(siguiente, paraResultado != null ? paraResultado.requestCode : -1);
                } else {
                    System.out.println("Intent: " + siguiente.getAction() + " " + siguiente.getDataString()
                            + (siguiente.getExtras() != null ? " " + siguiente.getExtras() : ""));
                }
            }
            // Walking from the top down keeps the lower indexes valid while finished entries are
            // removed.
            for (int i = pila.size() - 1; i >= 0; i--) {
                Activity a = pila.get(i).get();
                if (a.isFinishing()) {
                    pila.remove(i).pause().stop().destroy();
                    int solicitud = solicitudes.remove(i);
                    // Only when the removed activity was the top, and something remains below it,
                    // does a result go down and the one below resume: with two screens and the top
                    // one finished, i is 1 and the size after removal is 1, so the lower screen
                    // gets the result if it asked for one and then resumes.
                    if (i == pila.size() && i > 0) {
                        if (solicitud >= 0) {
                            shadowOf(actual()).callOnActivityResult(solicitud, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
                        }
                        pila.get(i - 1).resume();
                    }
                }
            }
            // An empty stack means the bottom activity finished too, so the whole process exits.
            if (pila.isEmpty()) {
                System.out.println("(la aplicacion termino)");
                System.exit(0);
            }
            Thread.sleep(50);
        }
    }

    void mostrar() {
        Activity a = actual();
        StringBuilder s = new StringBuilder("==== " + a.getClass().getSimpleName());
        // The header line shows the activity class, then the action bar title and subtitle when
        // there is a support action bar.
        if (a instanceof AppCompatActivity && ((AppCompatActivity) a).getSupportActionBar() != null) {
            s.append(": ").append(((AppCompatActivity) a).getSupportActionBar().getTitle());
            CharSequence subtitulo = ((AppCompatActivity) a).getSupportActionBar().getSubtitle();
            s.append(subtitulo != null ? " / " + subtitulo : "");
        }
        System.out.println(s);
        describir(a.findViewById(android.R.id.content), "  ");
        // A screen with the map fragment also lists its markers, each with its icon's resource
        // name and its snippet on one line, followed by the number of polylines.
        if (a.findViewById(R.id.map) != null) {
            SupportMapFragment mapa = (SupportMapFragment) ((AppCompatActivity) a).getSupportFragmentManager().findFragmentById(R.id.map);
            for (Marker m : mapa.getMap().getMarkers()) {
                System.out.println("  mapa: " + m.getTitle() + " (" + a.getResources().getResourceEntryName(m.getIcon().getResourceId()) + ") "
                        + m.getSnippet().replace("\n", " / "));
            }
            System.out.println("  mapa: " + mapa.getMap().getPolylines().size() + " lineas");
        }
        Dialog dialogo = ShadowDialog.getLatestDialog();
        if (dialogo != null && dialogo.isShowing()) {
            System.out.println("  -- Dialogo:");
            describir(dialogo.getWindow().getDecorView(), "    ");
        }
        List<android.widget.Toast> lista = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getShownToasts();
        // Only the newest toast is printed when the count grows, so several toasts during one wait
        // show as a single line.
        if (lista.size() > toasts) {
            toasts = lista.size();
            System.out.println("  -- Toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    void describir(View v, String sangria) {
        if (v == null || v.getVisibility() != View.VISIBLE) {
            return;
        }
        String nombre = v.getId() > 0 ? nombreId(v) : "";
        String etiqueta = nombre.equals("") ? "" : nombre + ": ";
        // CompoundButton and EditText are both TextViews, so they are tested before the plain
        // TextView case.
        if (v instanceof CompoundButton) {
            System.out.println(sangria + etiqueta + (((CompoundButton) v).isChecked() ? "[x] " : "[ ] ") + ((TextView) v).getText());
        } else if (v instanceof EditText) {
            EditText e = (EditText) v;
            System.out.println(sangria + etiqueta + "\"" + e.getText() + "\"" + (e.getHint() != null ? " (" + e.getHint() + ")" : ""));
        } else if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println(sangria + etiqueta + ((TextView) v).getText().toString().replace("\n", " / "));
        } else if (v instanceof ImageView && ((ImageView) v).getDrawable() != null && shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId() > 0) {
            System.out.println(sangria + etiqueta + "(" + v.getResources().getResourceEntryName(shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId()) + ")");
        }
        // Lists other than spinners are printed from their adapter by building every row with
        // getView, so rows that are not on screen are shown too and the list's child views are not
        // walked again.
        if (v instanceof AdapterView && !(v instanceof Spinner) && ((AdapterView<?>) v).getAdapter() != null) {
            AdapterView<?> lista = (AdapterView<?>) v;
            System.out.println(sangria + etiqueta + lista.getAdapter().getCount() + " renglones");
            for (int i = 0; i < lista.getAdapter().getCount(); i++) {
                describir(lista.getAdapter().getView(i, null, (ViewGroup) v), sangria + "  " + (i + 1) + ". ");
            }
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                describir(((ViewGroup) v).getChildAt(i), sangria);
            }
        }
    }
}
