package com.talrotia.android.iq;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrotia.library.components.TransTextView;

import com.talrotia.library.mq.MenuNavigation;

import java.net.HttpURLConnection;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.Predicate;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** A test's own call that makes a stand-in user with modules, and the login from the login dialog. */
public final class SignIn {
    private SignIn() { }

    /** A test's own call: the stand-in makes a user who holds these modules; returns its login name and password. */
    public static String[] grant(String... modules) throws Exception {
        String host = RuntimeEnvironment.getApplication().getString(R.string.com_talrotia_server_host);
        StandInServer.ensureRunning(host);
        HttpURLConnection c = (HttpURLConnection) new URL("http://" + host + "/stand-in/grant?modules="
                + String.join(",", modules)).openConnection();
        try (InputStream in = c.getInputStream()) {
            JSONObject user = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            return new String[]{user.getString("loginName"), user.getString("password")};
        }
    }

    /** Opens the menu and returns its content (the header with login or the user, then the items). */
    public static View menu(MainActivity a) throws Exception {
        if (MenuNavigation.isShowing()) {
            MenuNavigation.dismissNavigation();   // the menu of a finished activity (a device closes its window)
        }
        a.findViewById(R.id.navigation).performClick();
        AppRun.loop(500);
        return MenuNavigation.navigationPop.getContentView();
    }

    /** The first text (a TextView's or a TransTextView's) under root that contains s, or null. */
    public static View text(View root, String s) {
        return find(root, v -> (v instanceof TextView ? ((TextView) v).getText().toString()
                : v instanceof TransTextView ? String.valueOf(((TransTextView) v).getText()) : "").contains(s));
    }

    /** The first view of the tree that matches. */
    public static View find(View v, Predicate<View> p) {
        if (p.test(v)) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), p);
            if (found != null) return found;
        }
        return null;
    }

    /** Taps the menu header's login logo, enters the user (name, password) and taps login; returns the dialog. */
    public static Dialog enter(MainActivity a, String... user) throws Exception {
        find(menu(a), v -> v instanceof ImageView && v.hasOnClickListeners()).performClick();
        AppRun.loop(500);
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.username)).setText(user[0]);
        ((EditText) d.findViewById(R.id.password)).setText(user[1]);
        d.findViewById(R.id.login).performClick();
        return d;
    }

    /** Logs in and runs the MainActivity that a completed login starts; null if none started. */
    public static MainActivity login(MainActivity a, String... user) throws Exception {
        enter(a, user);
        Intent next = AppRun.started(a, n -> n.getComponent() != null
                && MainActivity.class.getName().equals(n.getComponent().getClassName()), 30_000);
        if (next == null) return null;
        MainActivity b = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        AppRun.loop(2000);
        return b;
    }
}
