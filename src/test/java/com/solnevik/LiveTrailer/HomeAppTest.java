package com.solnevik.LiveTrailer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solnevik.LiveTrailer.activity.MainActivity;
import com.solnevik.LiveTrailer.activity.SplashActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Helpers of the home tests: the app started from its launcher activity, and looking up rows. */
public abstract class HomeAppTest extends AppTest {

    /** Starts the splash and returns the home it opens. */
    protected static MainActivity openHome() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        return next(MainActivity.class);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Every TextView of that id under root, in layout order. */
    protected static List<TextView> texts(View root, int id) {
        List<TextView> out = new ArrayList<>();
        if (root instanceof TextView && root.getId() == id) out.add((TextView) root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) out.addAll(texts(((ViewGroup) root).getChildAt(i), id));
        }
        return out;
    }

    /** The TextView of that id showing that text. */
    protected static TextView text(View root, int id, String shown) {
        for (TextView t : texts(root, id)) if (t.getText().toString().equals(shown)) return t;
        throw new AssertionError("no view shows " + shown);
    }

    /** The row (an ancestor of the title view) whose title shows that text. */
    protected static View row(View root, int titleId, String title, int rowChildId) {
        View v = text(root, titleId, title);
        while (v.findViewById(rowChildId) == null) v = (View) v.getParent();
        return v;
    }

    protected static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }
}
