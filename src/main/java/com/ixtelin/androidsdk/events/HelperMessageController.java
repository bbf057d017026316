/*
 * Forwards helper-message work to two collaborators made in the constructor. A manager loads
 * configuration, checks event names against conditions and looks up message data by id. A tick
 * dispatcher holds the idle observers. initialize stores the boolean returned by the load and
 * pushes the same flag to the controller singleton, so isEnabled reads false until initialize has
 * run.
 */
package com.ixtelin.androidsdk.events;

import com.ixtelin.androidsdk.ApxController;
import com.ixtelin.androidsdk.config2.HelperMessageManager;
import com.ixtelin.androidsdk.inappmessaging.layout.LayoutConfig;
import com.ixtelin.androidsdk.support.DebugLog;
import com.ixtelin.androidsdk.timer.TickDispatcher;

import org.json.JSONObject;

public class HelperMessageController {

    private TickDispatcher registry;
    private HelperMessageManager repository;
    /**
     * Written only by initialize, from the manager's load result.
     */
    private boolean enabled;

    public HelperMessageController() {
        registry = new TickDispatcher();
        repository = new HelperMessageManager();

    }


    public void initialize(JSONObject data) {
        enabled = repository.load(data);
        // Real-time actions on the controller follow this flag, so a false load result also
        // switches them off.
        ApxController.getInstance().enableRealTimeActions(enabled);
        registry.init(null);
        DebugLog.info("HelperMessageController",
                "initialize: HelperMessageController: " + enabled);
    }


    public void recordMessageEvent(String eventName) {
        repository.checkCondition(eventName);
    }

    /**
     * Observers go to the tick dispatcher, not the manager; removeListener needs the same instance
     * to take one out.
     */
    public void addListener(IdleObserver observer) {
        registry.addSubscriber(observer);
    }

    public void updateConfig(JSONObject data) {
        repository.handleOperation(data);
    }


    public boolean isEnabled() {
        return enabled;
    }

    public void markMessageDismissed(String messageId) {
        repository.recordDisplay(messageId);
    }

    public void removeListener(IdleObserver observer) {
        registry.removeSubscriber(observer);
    }

    public String getMessageContent(String messageId) {
        return repository.getMetaName(messageId);
    }

    public LayoutConfig getMessage(String messageId) {
        return repository.getInAppUi(messageId);
    }

}
