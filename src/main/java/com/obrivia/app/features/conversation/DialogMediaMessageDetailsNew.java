/*
 * Shows a detail dialog for one media message in a conversation, with three tabs: info with sent,
 * delivered and read times, sharing of the attached file, and delete. The constructor does all the
 * setup, including showing the dialog, so callers only construct it. It wires the tab icons to
 * onClick and the two delete buttons to their own handlers. Each delete handler binds
 * MqttConnectionManagerService and builds a type 30 Payload keyed by the message time. It then
 * asks the service to apply the delete, removes the local file, notifies the UI and dismisses.
 */
package com.obrivia.app.features.conversation;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.IBinder;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obrivia.app.R;
import com.obrivia.app.application.MainApplication;
import com.obrivia.app.db.Chat;
import com.obrivia.app.models.mqtt.Payload;
import com.obrivia.app.models.mqtt.category.CategoryDelete;
import com.obrivia.app.models.mqtt.category.CategoryFile;
import com.obrivia.app.mqtt.MqttConnectionManagerService;
import com.obrivia.app.utils.PreferenceUtils;
import com.obrivia.app.utils.SingletonCleverTap;
import com.obrivia.app.utils.Utility;
import com.obrivia.app.widget.CustomViewFlipper;

import java.io.File;

import org.json.JSONObject;

public class DialogMediaMessageDetailsNew extends Dialog implements View.OnClickListener {
	
	private Chat chat;
	CustomViewFlipper viewFlipper;
	Context context;
	ImageView infoTab,deleteTab;
	TextView editText;
	boolean showReceipts;
	ImageButton sendReplyButton,sendEditButton;
	Button deleteYourButton,deleteAllButton;
	View infoWrapper,editWrapper,deleteWrapper;
	/**
	 * Current tab: 1 is info, 2 is share and 3 is delete. Starting at 1 matches the info tab and
	 * lets the share and delete guards in onClick pass on their first tap.
	 */
	int selectedTab =1;
	String ownerId;
	ImageView shareTab;
	/**
	 * hasLocalData picks where a shared file comes from: the url in the chat data, or filePath.
	 * Together with isOwner it also picks which delete button is shown and which follow-up service
	 * call runs.
	 */
	boolean shareEnabled,hasLocalData,isOwner;
	String filePath;

	DialogMediaMessageDetailsNew(final Context context,
								 final Chat chat,
								 String canEdit,
								 String canDelete,
								 String ownerId,
								 final String sessionId,
								 boolean showReceipts,
								 final String memberId,
								 boolean shareEnabled,
								 boolean hasLocalData,
								 String filePath,
								 boolean isOwner) {
		super(context);

		this.context = context;
		this.ownerId = ownerId;
		this.showReceipts = showReceipts;
		this.shareEnabled = shareEnabled;
		this.hasLocalData = hasLocalData;
		this.filePath = filePath;
		this.chat = chat;
		this.isOwner = isOwner;

		// The message time doubles as the message id sent in the delete payloads, so it is
		// captured once here and read by both click handlers.
		final long time = chat.getTime();

		// This must run before setContentView, since Android rejects window features requested
		// after the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A ColorDrawable of 0 is fully transparent, so only the layout's own background shows.
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		setContentView(R.layout.dialog_media_message_details);

		viewFlipper = findViewById(R.id.view_flipper);
		infoTab = findViewById(R.id.info);
		deleteTab = findViewById(R.id.delete);
		editText = findViewById(R.id.editText_edit);
		sendReplyButton = findViewById(R.id.send_reply);
		sendEditButton = findViewById(R.id.send_edit);
		deleteYourButton = findViewById(R.id.delete_your);
		deleteAllButton = findViewById(R.id.delete_all);
		infoWrapper = findViewById(R.id.info_wrapper);
		editWrapper = findViewById(R.id.edit_wrapper);
		deleteWrapper = findViewById(R.id.delete_wrapper);
		shareTab = findViewById(R.id.canShare);

		infoTab.setOnClickListener(this);
		shareTab.setOnClickListener(this);
		deleteTab.setOnClickListener(this);

		if(this.shareEnabled)
			shareTab.setVisibility(View.VISIBLE);
		// Delete-for-everyone stays visible only when hasLocalData is true and isOwner is false.
		// For example, hasLocalData=true with isOwner=true hides it, as does any case with
		// hasLocalData=false.
		if(!hasLocalData || (this.isOwner && hasLocalData)) {
			deleteAllButton.setVisibility(View.GONE);
		}

		setupInfo(chat,showReceipts,time);

		//Deleting only for you.
		this.deleteYourButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// With flags 0 the binding does not auto-create the service, and the work waits in
				// onServiceConnected until the binder arrives.
				context.bindService(new Intent(context, MqttConnectionManagerService.class), new ServiceConnection() {
					@Override
					public void onServiceConnected(ComponentName name, final IBinder service) {
						MqttConnectionManagerService mqttService = ((MqttConnectionManagerService.LocalBinder)service).getService();
						String userName = PreferenceUtils.getCurrentUserUsername("");
						String userId = PreferenceUtils.getCurrentUserId("");
						final Long timeInMillis = System.currentTimeMillis();
						// Empty defaults mean no stored user. In that case the handler does
						// nothing further, and the unbind and dismiss below are skipped too.
						if(!userId.equals("") && !userName.equals("")) {
							//passing message ID which will be chat.time
							//type=30
							final Payload payload = new Payload(30,userId,userName,new CategoryDelete(Long.valueOf(time)),timeInMillis);
							
							// For group sessions the group id becomes the sender, and the current
							// user goes into memberId and name.
							if(sessionId.startsWith("group")) {
								payload.senderId = sessionId;
								payload.memberId = userId;
								payload.name = userName;
							}

							try {
								// The chat data is JSON whose url field is the local file path. A
								// parse failure or a missing url lands in the catch and shows the
								// failure toast.
								JSONObject jsonObject = new JSONObject(chat.getData());
								final File file = new File(jsonObject.getString("url"));

								// The local file is removed and the UI updated only when the
								// service accepts the delete. A false result keeps the file and
								// shows the failure toast.
								if(mqttService.updateDelete(payload,sessionId,Long.valueOf(time),true)) {
									if(file.exists()) {
										file.delete();
									}
									// Owners get a second binding: uploadFileDelete runs when
									// hasLocalData is true, and downloadFileDelete runs otherwise.
									if(isOwner && hasLocalData) {
										context.bindService(new Intent(context, MqttConnectionManagerService.class), new ServiceConnection() {
											@Override
											public void onServiceConnected(ComponentName name1, IBinder binder1) {
												MqttConnectionManagerService mqttService = ((MqttConnectionManagerService.LocalBinder)service).getService();
												mqttService.uploadFileDelete();

											}

											@Override
											public void onServiceDisconnected(ComponentName name) {

											}
										}, 0);
									}
									else if(isOwner && !hasLocalData){
										context.bindService(new Intent(context, MqttConnectionManagerService.class), new ServiceConnection() {
											@Override
											public void onServiceConnected(ComponentName name1, IBinder binder1) {
												MqttConnectionManagerService mqttService = ((MqttConnectionManagerService.LocalBinder)service).getService();
												mqttService.downloadFileDelete();

											}

											@Override
											public void onServiceDisconnected(ComponentName name) {

											}
										}, 0);
									}
									//Also to update UI adapter
									mqttService.broadcastToUi(payload,"MESSAGE_UPDATE");
									Toast.makeText(context,"Deleted",Toast.LENGTH_SHORT).show();
								}
								else {
									Toast.makeText(context,context.getString(R.string.that_sucks_we_couldnt_delete_this_for_some_reason),Toast.LENGTH_SHORT).show();
								}
								
							}
							catch (Exception e) {
								Toast.makeText(context,context.getText(R.string.that_sucks_we_couldnt_delete_this_for_some_reason),Toast.LENGTH_SHORT).show();
								e.printStackTrace();
							}

							// Success, refusal and the catch all fall through to here, so the
							// unbind and dismiss run in each case.
							context.unbindService(this);
							new SingletonCleverTap("Message modified","Delete one");
							dismiss();
						}
					}

					@Override
					public void onServiceDisconnected(ComponentName name) {

					}
				}, 0);
			}
		});


		//Delete all
		this.deleteAllButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				context.bindService(new Intent(context, MqttConnectionManagerService.class), new ServiceConnection() {
					@Override
					public void onServiceConnected(ComponentName name, IBinder service) {
						MqttConnectionManagerService mqttService = ((MqttConnectionManagerService.LocalBinder)service).getService();
						String userName = PreferenceUtils.getCurrentUserUsername("");
						String userId = PreferenceUtils.getCurrentUserId("");
						final Long timeInMillis = System.currentTimeMillis();
						if(!userId.equals("") && !userName.equals("")) {
							//passing message ID which will be chat.time
							//type=30
							final Payload payload = new Payload(30,userId,userName,new CategoryDelete(Long.valueOf(time)),timeInMillis);

							if(sessionId.startsWith("group")) {
								payload.senderId = sessionId;
								payload.memberId = userId;
								payload.name = userName;
							}

							try {
								JSONObject jsonObject = new JSONObject(chat.getData());
								final File file = new File(jsonObject.getString("url"));

								// This is the same local delete as the handler above, plus
								// publishMessage sends the payload on sessionId so other members
								// receive it.
								if(mqttService.updateDelete(payload,sessionId,Long.valueOf(time),true)) {
									if(file.exists()) {
										file.delete();
									}
									mqttService.broadcastToUi(payload,"MESSAGE_UPDATE");
									mqttService.publishMessage(sessionId,payload);
									Toast.makeText(context,"Deleted",Toast.LENGTH_SHORT).show();

								}
								else {
									Toast.makeText(context,context.getString(R.string.that_sucks_we_couldnt_delete_this_for_some_reason),Toast.LENGTH_SHORT).show();
								}
								
							}
							catch (Exception e) {
								Toast.makeText(context,context.getString(R.string.that_sucks_we_couldnt_delete_this_for_some_reason),Toast.LENGTH_SHORT).show();
								e.printStackTrace();
							}

							context.unbindService(this);
							new SingletonCleverTap("Message modified","Delete all");
							dismiss();
						}
					}

					@Override
					public void onServiceDisconnected(ComponentName name) {

					}
				}, 0);
			}
		});

		show();

		setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface arg0) {
				// Lowers the keyboard when the host is the conversation screen; other hosts get no
				// action on dismiss.
				if(context instanceof ActivityConversation) {
					((ActivityConversation)context).keyboardDown(true);
				}
			}
		});
	}
	
	/**
	 * Fills the info tab. The sent time is always shown. Delivered and read times appear only when
	 * showReceipts is set and their field is non-empty; otherwise their rows are hidden.
	 */
	private void setupInfo(Chat chat,boolean showReceipts, long time) {
		
		TextView textView = findViewById(R.id.sent_at);
		textView.setText(Utility.getDetailedTime(time));
		if(showReceipts) {
			if(chat.deliveredTimes!=null && !chat.deliveredTimes.equals("")) {
				textView = findViewById(R.id.delivered_at);
				// deliveredTimes holds comma-separated millisecond values, and only the first is
				// shown; for "123,456" it formats 123. A non-numeric first entry throws
				// NumberFormatException, which nothing here catches.
				textView.setText(Utility.getDetailedTime(Long.parseLong(chat.deliveredTimes.split(",")[0])));
			}
			else {
				findViewById(R.id.delivered_at_wrapper).setVisibility(View.GONE);
			}
			
			if(chat.readTimes!=null && !chat.readTimes.equals("")) {
				textView = findViewById(R.id.read_at);
				textView.setText(Utility.getDetailedTime(Long.parseLong(chat.readTimes.split(",")[0])));
			}
			else {
				findViewById(R.id.read_at_wrapper).setVisibility(View.GONE);
			}
		}
		else {
			findViewById(R.id.delivered_at_wrapper).setVisibility(View.GONE);
			findViewById(R.id.read_at_wrapper).setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View view) {
		// All tabs are reset to grey and the info and delete panes are hidden. Then the tapped tab
		// is highlighted and its pane shown.
		infoTab.setBackgroundResource(R.color.grey);
		shareTab.setBackgroundResource(R.color.grey);
		deleteTab.setBackgroundResource(R.color.grey);

		infoWrapper.setVisibility(View.GONE);
		deleteWrapper.setVisibility(View.GONE);

		editText.setText("");
		if(view.getId()==infoTab.getId()) {
			infoWrapper.setVisibility(View.VISIBLE);
			new SingletonCleverTap("Info","True");
			viewFlipper.setDisplayedChild(0);
			infoTab.setBackgroundResource(R.drawable.registration_bg_gradient);
			selectedTab = 1;
		}
		else if(view.getId()==shareTab.getId()) {
				editWrapper.setVisibility(View.VISIBLE);
				editText.setText("Share images, videos & files from\nyour family & friends from Parlio");
				viewFlipper.setDisplayedChild(1);
				// The chooser is launched only when share was not already the selected tab.
				if(selectedTab!=2) {

					try {
						Gson gson = new Gson();
						// CategoryFile is parsed from the same chat data only for its file type,
						// which checkType turns into the intent's MIME type.
						CategoryFile categoryFile = gson.fromJson(this.chat.data, new TypeToken<CategoryFile>(){}.getType());

						if(hasLocalData) {
							JSONObject jsonObject = new JSONObject(this.chat.getData());
							final File file = new File(jsonObject.getString("url"));
							if(file.exists()) {
								Intent intent = new Intent(android.content.Intent.ACTION_SEND);
								intent.setType(checkType(categoryFile.getType()));
								// The FileProvider authority is built from the package name and
								// must match a provider the app declares, or getUriForFile throws
								// into the catch below.
								Uri uri = FileProvider.getUriForFile(MainApplication.mContext,
										"com.myfileprovider." + MainApplication.mContext.getPackageName(), file);
								// The read grant lets the receiving app open the content URI.
								intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
								intent.putExtra(Intent.EXTRA_STREAM, uri);
								context.startActivity(Intent.createChooser(intent, "Share using Parlio"));
							}
						}
						else if(!this.filePath.equals("")) {
							final File file = new File(this.filePath);
							if(file.exists()) {
								Intent intent = new Intent(android.content.Intent.ACTION_SEND);
								Uri uri = FileProvider.getUriForFile(MainApplication.mContext,
										"com.myfileprovider." + MainApplication.mContext.getPackageName(), file);
								intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
								intent.setType(checkType(categoryFile.getType()));
								intent.putExtra(Intent.EXTRA_STREAM, uri);
								context.startActivity(Intent.createChooser(intent, "Share using Parlio"));
							}
						}
						// The dialog is dismissed whether or not a file was found. An exception
						// skips this line and leaves the dialog open with share marked as
						// selected.
						dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			shareTab.setBackgroundResource(R.drawable.registration_bg_gradient);
			selectedTab = 2;
		}
		else if(view.getId()==deleteTab.getId()) {
			// The flipper moves to the delete pane only when arriving from another tab.
			if(selectedTab!=3) {
				deleteWrapper.setVisibility(View.VISIBLE);
				viewFlipper.setDisplayedChild(2);
			}
			deleteTab.setBackgroundResource(R.drawable.registration_bg_gradient);
			selectedTab = 3;
		}
	}

	private String checkType(String type) {
		if(type.equalsIgnoreCase("jpg") || type.equalsIgnoreCase("jpeg") || type.equalsIgnoreCase("png")) {
			return "image/*";
		}
		else if(type.equalsIgnoreCase("mp3") || type.equalsIgnoreCase("wav") || type.equalsIgnoreCase("acc") ||
				type.equalsIgnoreCase("m4a")) {
			return "audio/*";
		}
		else if(type.equalsIgnoreCase("3gp") || type.equalsIgnoreCase("mpg") || type.equalsIgnoreCase("mpeg") ||
				type.equalsIgnoreCase("mp4") || type.equalsIgnoreCase("avi") || type.equalsIgnoreCase("mov") ||
				type.equalsIgnoreCase("3gpp")) {
			return "video/*";
		}
		else {
			return "";
		}
	}
}
