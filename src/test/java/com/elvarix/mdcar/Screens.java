/*
 * Helpers the tests share for finding views by their exact text, clicking as a user would, and
 * picking up activity starts. Robolectric only records startActivity calls. started drains those
 * records from an activity, and next or open then builds the target activity through create,
 * resume and visible.
 */
package com.elvarix.mdcar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;

/** Small view and activity helpers the tests share. */
public class Screens {

    /** The first visible view under root whose text is exactly text, or null. */
    public static TextView withText(View root, String text) {
        // Only VISIBLE counts, so an INVISIBLE or GONE view hides its whole subtree. The search is
        // depth-first, and a parent's text is checked before its children.
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return (TextView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The text of the TextView with this id on the screen. */
    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The first EditText under view, such as the hidden input of the SMS code boxes, or null. */
    public static EditText findEdit(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEdit(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Clicks the view showing text, or its nearest ancestor that listens for clicks, as a tap does. */
    public static void tap(View root, String text) {
        View view = withText(root, text);
        if (view == null) throw new AssertionError("no view shows " + text);
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) view = (View) view.getParent();
        view.performClick();
    }

    /** The row (the ancestor with the given id) of the view showing text. */
    public static View row(View root, String text, int rowId) {
        View view = withText(root, text);
        while (view != null && view.getId() != rowId) view = view.getParent() instanceof View ? (View) view.getParent() : null;
        if (view == null) throw new AssertionError("no row shows " + text);
        return view;
    }

    /** Waits until from asks to start the expected activity, and returns that request. */
    public static Intent started(Activity from, Class<? extends Activity> expected) {
        // A one-element array lets the lambda set the found intent.
        Intent[] found = new Intent[1];
        BackendServer.await(() -> {
            // Every pending start is consumed on each check, so intents for other screens are
            // dropped. If the expected screen was started twice, the last one wins.
            for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) {
                // Intents without a component, such as implicit ones, never match.
                if (i.getComponent() != null && i.getComponent().getClassName().equals(expected.getName())) found[0] = i;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Starts, as the system would, the expected activity that from asked to start. */
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        return open(expected, started(from, expected));
    }

    /** Starts the activity with this intent (null: none), created, resumed and shown. */
    public static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // With a null intent Robolectric builds the activity with a default intent for that class.
        return Robolectric.buildActivity(screen, intent).setup().visible().get();
    }
}
