/*
 * Builds an MqttConnectionManagerService with Robolectric and registers its binder with the
 * application's shadow. A later bindService for the same explicit intent then receives this
 * instance's binder. Tests call bindable() before opening the screen that binds.
 */
package com.obrivia.app.features;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.obrivia.app.mqtt.MqttConnectionManagerService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The chat service as the call and profile screens bind it (Robolectric hands out binders it is given). */
public final class ChatService {

    private ChatService() {
    }

    /** Creates the service and lets bindService calls for it receive its binder. */
    public static MqttConnectionManagerService bindable() {
        Application app = RuntimeEnvironment.getApplication();
        MqttConnectionManagerService service = Robolectric.buildService(MqttConnectionManagerService.class).create().get();
        Intent intent = new Intent(app, MqttConnectionManagerService.class);
        // The binder is registered for an intent naming the service class, the same form the
        // screens bind with.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, MqttConnectionManagerService.class), service.onBind(intent));
        return service;
    }
}
