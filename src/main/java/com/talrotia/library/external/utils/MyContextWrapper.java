/*
 * Builds a ContextWrapper whose resources follow a chosen locale, and publishes those resources
 * through AppJumpUtil.appResources for code that reads them statically. wrap is the entry point:
 * on Android N and later it first swaps in a configuration context from applyLocale, while on
 * older releases the incoming context is wrapped unchanged. The static get and set helpers read or
 * write the locale on a Configuration, split by release.
 */
package com.talrotia.library.external.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.os.Build;
import android.os.LocaleList;

import java.util.Locale;

public class MyContextWrapper extends ContextWrapper {

    public MyContextWrapper(Context base) {
        super(base);
    }

    @SuppressWarnings("deprecation")
    private static Context applyLocale(Context context, Locale newLocale) {
        Context copiedContext = context;
        // The locale is set on the configuration read from the context's resources, and a new
        // configuration context is then created from it.
        Configuration config = context.getResources().getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            config.setLocale(newLocale);
            LocaleList localeList = new LocaleList(newLocale);
            // On N and later the default locale list is replaced for the whole process, not only
            // for the returned context.
            LocaleList.setDefault(localeList);
            config.setLocales(localeList);
            copiedContext = context.createConfigurationContext(config);
        } else {
            config.setLocale(newLocale);
            copiedContext = context.createConfigurationContext(config);
        }
        return copiedContext;
    }

    @TargetApi(Build.VERSION_CODES.N)
    public static Locale getSystemLocale(Configuration config) {
        return config.getLocales().get(0);
    }

    @SuppressWarnings("deprecation")
    public static Locale getSystemLocaleLegacy(Configuration config) {
        return config.locale;
    }

    @TargetApi(Build.VERSION_CODES.N)
    public static void setSystemLocale(Configuration config, Locale locale) {
        config.setLocale(locale);
        LocaleList localeList = new LocaleList(locale);
        config.setLocales(localeList);
    }

    @SuppressWarnings("deprecation")
    public static void setSystemLocaleLegacy(Configuration config, Locale locale) {
        config.locale = locale;
    }

    public static ContextWrapper wrap(Context context, Locale newLocale) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            context = applyLocale(context, newLocale);
        }
        ContextWrapper contextWrapper = new MyContextWrapper(context);
        // Each wrap call overwrites this shared static, so the resources from the most recent wrap
        // win.
        com.talrotia.library.android.util.AppJumpUtil.appResources = contextWrapper.getResources();
        return contextWrapper;
    }
}
