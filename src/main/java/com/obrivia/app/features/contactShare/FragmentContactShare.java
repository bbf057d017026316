/*
 * Lists every locally stored user in a two-column grid and lets the user send one of them as a
 * contact card into the conversation open in ActivityConversation. The list is loaded from Crud
 * when the view is created and is shared by reference with each view holder. Tapping send builds a
 * payload from the contact's name, phone and thumbnail, then binds to the MQTT service. It stores
 * the message locally, pushes it to the UI, publishes it to the current chat id and unbinds. The
 * host must be ActivityConversation, whose static toId picks the recipient.
 */
package com.obrivia.app.features.contactShare;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrivia.app.R;
import com.obrivia.app.db.Crud;
import com.obrivia.app.features.conversation.ActivityConversation;
import com.obrivia.app.models.contact.NewUser;
import com.obrivia.app.models.contactshare.CategoryContactShare;
import com.obrivia.app.models.mqtt.Payload;
import com.obrivia.app.mqtt.MqttConnectionManagerService;
import com.obrivia.app.utils.PreferenceUtils;
import com.obrivia.app.utils.Utility;

import java.util.ArrayList;
import java.util.List;

public class FragmentContactShare extends Fragment {

    private View mView;

    private RecyclerView contactshareRecyler;

    RecyclerContactShareAdapter contactAdapter;

    /**
     * Backing list for the adapter; populateContactList refills this same instance, and holders
     * keep a reference to it.
     */
    ArrayList<NewUser> contacts = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mView = inflater.inflate(R.layout.fragment_contact_share, container, false);
        contactshareRecyler = (RecyclerView) mView.findViewById(R.id.recycler_contact_share);

        // Filled before the adapter is attached, so the first layout already sees every user.
        populateContactList();

        // Two columns, scrolling vertically.
        GridLayoutManager gridlayoutManager = new GridLayoutManager(getContext(), 2);
        gridlayoutManager.setOrientation(GridLayoutManager.VERTICAL);

        // set up grid
        contactshareRecyler.setLayoutManager(gridlayoutManager);

        // set adapter
        contactAdapter = new RecyclerContactShareAdapter();
        contactshareRecyler.setAdapter(contactAdapter);

        mView.findViewById(R.id.close_contact).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops the top back-stack entry at once, which closes this fragment when it was
                // added as that entry.
                getActivity().getSupportFragmentManager().popBackStackImmediate();
            }
        });

        // Casts the host to ActivityConversation, so this fragment must be shown inside it or the
        // tap throws ClassCastException.
        mView.findViewById(R.id.button_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ActivityConversation) getActivity()).startVerticalSearch(8);
            }
        });

        return mView;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    private class RecyclerContactShareAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_contact_share_chat, parent, false);
            // Holders get the fragment's list itself, not a copy, so they read the same data the
            // adapter counts.
            ViewHolder viewHolder = new ViewHolder(view, contacts);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ViewHolder myHolder = (ViewHolder) holder;
            // The position is fixed into the click handler at bind time, so the list must not
            // change without notifying the adapter so it rebinds.
            myHolder.bindItem(position);
        }

        @Override
        public int getItemCount() {
            return contacts.size();
        }
    }


    class ViewHolder extends RecyclerView.ViewHolder {

        View contactView;
        ImageView thumbImage;
        TextView nameText, phoneText;
        View sendButton;

        List<NewUser> contacts;

        public ViewHolder(View itemView, List<NewUser> contacts) {
            super(itemView);
            contactView = itemView;
            this.contacts = contacts;

            thumbImage = (ImageView) itemView.findViewById(R.id.contact_share_thumb);
            nameText = (TextView) itemView.findViewById(R.id.contact_name);
            phoneText = (TextView) itemView.findViewById(R.id.phone_number);
            sendButton = itemView.findViewById(R.id.contact_send);

        }


        /**
         * Sets the row's texts and thumbnail, and a send handler that reads the contact at the
         * bound position.
         */
        public void bindItem(final int position) {

            sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Read with empty defaults for the initial payload; the group branch rereads
                    // them with null defaults after the service connects.
                    String currentUserName = PreferenceUtils.getCurrentUserUsername("");
                    String currentUserId = PreferenceUtils.getCurrentUserId("");


                    CategoryContactShare contactShare = new CategoryContactShare(contacts.get(position).getUser().getName(), contacts.get(position).getUser().getPhone(), contacts.get(position).getUser().getThumb());
                    // Time is stamped at the tap and stamped again in onServiceConnected, so the
                    // sent message carries the connection time.
                    Payload payload = new Payload(40, currentUserId, currentUserName, contactShare, Long.valueOf(System.currentTimeMillis()));
                    if (getActivity() != null) {
                        // Flags 0 omit BIND_AUTO_CREATE, so onServiceConnected runs only once the
                        // service is already running or started elsewhere.
                        getActivity().bindService(new Intent(getActivity(), MqttConnectionManagerService.class), new ServiceConnection() {
                            @Override
                            public void onServiceConnected(ComponentName name, IBinder service) {
                                MqttConnectionManagerService mqttConnectionManagerService = ((MqttConnectionManagerService.LocalBinder) service).getService();
                                String currentUserNames=null,currentUserIds = null;
                                payload.time = System.currentTimeMillis();
                                currentUserIds = PreferenceUtils.getCurrentUserId(null);
                                currentUserNames = PreferenceUtils.getCurrentUserUsername(null);
                                // Group chats are recognised by a "group" prefix on toId: for
                                // group_7 the sender becomes group_7 and the current user goes in
                                // as member id and name; one-to-one payloads keep the sender set
                                // in the constructor.
                                if (ActivityConversation.toId.startsWith("group")) {
                                    payload.senderId = ActivityConversation.toId;
                                    payload.memberId = currentUserIds;
                                    payload.name = currentUserNames;
                                }
                                // Saves the message locally and shows it in the conversation
                                // before the publish call sends it over MQTT to toId.
                                mqttConnectionManagerService.saveVerticalToDb(payload, true, ActivityConversation.toId);
                                mqttConnectionManagerService.broadcastToUi(payload, "MESSAGE_UPDATE");
                                mqttConnectionManagerService.publishMessage(ActivityConversation.toId, payload);
                                // Unbinds inside the callback, so each tap makes its own binding
                                // and ends it after one message.
                                getActivity().unbindService(this);
                            }

                            @Override
                            public void onServiceDisconnected(ComponentName name) {

                            }
                        }, 0);
                    }
                }
            });

            nameText.setText(contacts.get(position).getUser().getName());
            phoneText.setText(contacts.get(position).getUser().getPhone());

            // Thumbnails are stored as Base64 text and decoded to a bitmap on every bind.
            Bitmap thumbBitmap = Utility.getBitmapFromBase64(contacts.get(position).getUser().getThumb());
            thumbImage.setImageBitmap(thumbBitmap);
        }

    }


    private void populateContactList() {
        contacts.clear();
        // Clears and refills in place rather than replacing the list, so the adapter and existing
        // holders keep pointing at the same instance.
        contacts.addAll(Crud.getAllUsers());
    }
}
