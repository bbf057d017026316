package com.obrivia.app.features.videocalling;

/**
 * The teleport screen under the name its starters use (landing, profiles, call logs, contacts,
 * chats, deep links). All of its work is TeleportCallingActivity's; the views are bound through
 * TeleportCallingActivity_ViewBinding.
 */
public class ConnectActivity extends TeleportCallingActivity {
}
