// Stand-in for firebase-messaging (not served by the registry): only what the app calls.
package com.google.firebase.messaging;

import android.content.Context;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentRegistrar;
import com.google.firebase.components.Dependency;

import java.util.Collections;
import java.util.List;

/** Starts messaging with the default FirebaseApp, as the library's registrar does. */
public class FirebaseMessagingRegistrar implements ComponentRegistrar {
    @Override
    public List<Component<?>> getComponents() {
        return Collections.singletonList(Component.builder(FirebaseMessaging.class)
                .add(Dependency.required(Context.class))
                .factory(c -> new FirebaseMessaging(c.get(Context.class)))
                .eagerInDefaultApp()
                .build());
    }
}
