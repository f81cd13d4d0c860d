package com.talrotia.android.iq;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talrotia.library.components.TransTextView;

/** A list row as a user sees it: the named fields side by side in one band, each with a size, the row inside its list. */
final class Rows {
    private Rows() { }

    static void sideBySide(View list, View row, int... ids) {
        assertTrue("row of " + row.getHeight() + " px in a list of " + list.getHeight() + " px",
                row.isShown() && row.getHeight() > 0 && row.getHeight() <= list.getHeight());
        int[] r = on(row);
        int top = Integer.MIN_VALUE, bottom = Integer.MAX_VALUE, right = Integer.MIN_VALUE;
        for (int id : ids) {
            View v = row.findViewById(id);
            String name = row.getResources().getResourceEntryName(id);
            assertTrue(name + " shown with a size", v != null && v.isShown() && v.getWidth() > 0 && v.getHeight() > 0);
            int[] p = on(v);
            assertTrue(name + " inside its row", p[0] >= r[0] && p[1] >= r[1]
                    && p[0] + v.getWidth() <= r[0] + row.getWidth() && p[1] + v.getHeight() <= r[1] + row.getHeight());
            assertTrue(name + " right of the field before it", p[0] >= right);
            right = p[0] + v.getWidth();
            top = Math.max(top, p[1]);
            bottom = Math.min(bottom, p[1] + v.getHeight());
        }
        assertTrue("the fields share a band", top < bottom);
    }

    /** The list shows with height inside its shown pull-to-refresh layout (refresh_layout), which has the list's height. */
    static void inRefresh(View list) {
        View p = list;
        while (p.getParent() instanceof View && (p = (View) p.getParent()).getId() != R.id.refresh_layout) { }
        assertTrue("list of " + list.getHeight() + " px in " + (p.getId() == R.id.refresh_layout ? "a refresh layout of " + p.getHeight() + " px" : "no refresh layout"),
                p.getId() == R.id.refresh_layout && p.isShown() && list.isShown() && list.getHeight() > 0 && p.getHeight() >= list.getHeight());
    }

    /** The shown list row (a list's child) that holds a shown view of this id whose text matches, or null. */
    static View rowWith(View root, int id, String text) {
        View v = SignIn.find(root, x -> x.getId() == id && x.isShown() && text(x).matches(text));
        while (v != null && !(v.getParent() instanceof AdapterView || v.getParent() instanceof RecyclerView)) {
            ViewParent p = v.getParent();
            v = p instanceof View ? (View) p : null;
        }
        return v;
    }

    private static String text(View v) {
        return v instanceof TextView ? ((TextView) v).getText().toString() : v instanceof TransTextView ? String.valueOf(((TransTextView) v).getText()) : "";
    }

    private static int[] on(View v) {
        int[] p = new int[2];
        v.getLocationOnScreen(p);
        return p;
    }
}
