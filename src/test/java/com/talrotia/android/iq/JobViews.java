package com.talrotia.android.iq;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.talrotia.library.components.TransTextView;

/** What a user sees of a job's page: the texts shown under a view, a fragment of the page. */
final class JobViews {
    private JobViews() { }

    /** The texts of the shown text views under v, joined by '|'. */
    static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        collect(v, sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        if (v == null || v.getVisibility() != View.VISIBLE) return;
        CharSequence t = v instanceof TextView ? ((TextView) v).getText() : v instanceof TransTextView ? ((TransTextView) v).getText() : null;
        if (t != null && t.length() > 0) sb.append(t).append('|');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), sb);
        }
    }

    /** The first added fragment of the class in the activity's fragment tree, or null. */
    static <T extends Fragment> T fragment(MainActivity a, Class<T> c) {
        return find(a.getSupportFragmentManager(), c);
    }

    private static <T extends Fragment> T find(FragmentManager fm, Class<T> c) {
        for (Fragment f : fm.getFragments()) {
            if (c.isInstance(f) && f.isAdded()) return c.cast(f);
            if (f.isAdded()) {
                T found = find(f.getChildFragmentManager(), c);
                if (found != null) return found;
            }
        }
        return null;
    }
}
