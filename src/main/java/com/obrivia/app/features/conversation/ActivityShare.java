/*
 * Lets the user pick contacts and send each of them one shared item, whose category and data come
 * from the launching intent. onCreate loads shareable contacts from the database and fills three
 * parallel lists (usernames, names, allMembers); the search watcher filters those lists by index
 * and hands the result to ContactAdapter. The adapter's check boxes write into selectedIds and
 * selectedUsernames, which are the same lists the share button's handler reads. Pressing share
 * binds the MQTT service. Once it connects, one payload per selected id is saved, broadcast to the
 * UI and published, and then the activity unbinds and closes.
 */
package com.obrivia.app.features.conversation;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obrivia.app.R;
import com.obrivia.app.db.Crud;
import com.obrivia.app.db.FloMember;
import com.obrivia.app.models.mqtt.Data;
import com.obrivia.app.models.mqtt.Payload;
import com.obrivia.app.mqtt.MqttConnectionManagerService;
import com.obrivia.app.utils.PreferenceUtils;
import com.obrivia.app.utils.SingletonCleverTap;
import com.obrivia.app.utils.Utility;
import com.obrivia.app.utils.WrapContentLinearLayoutManager;
import com.raizlabs.android.dbflow.config.FlowManager;

import java.util.ArrayList;
import java.util.List;

public class ActivityShare extends AppCompatActivity{

    /**
     * Parallel lists: index i of usernames, names and allMembers refers to the same contact,
     * because onCreate inserts into all of them at index 0 in the same step; addTextListener
     * relies on this alignment.
     */
    List<String> usernames = new ArrayList<>();
    /**
     * This is the list object first handed to the adapter, and changeList empties this same object
     * on the first search edit.
     */
    List<FloMember> displayedMembers = new ArrayList<>();
    List<FloMember> allMembers = new ArrayList<>();
    List<String> names = new ArrayList<>();

    /**
     * Payload category from the intent's "CATEGORY" extra; 0, the default when the extra is
     * absent, skips all setup in onCreate.
     */
    int category;
    Data shareData;
    EditText searchField;
    ContactAdapter contactAdapter;
    private  String sendintent;
    /**
     * Set once the payloads go out, so a later connection from a repeated share tap unbinds at
     * once instead of sending again.
     */
    private boolean shareSent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        category = getIntent().getIntExtra("CATEGORY", 0);
        shareData = (Data) getIntent().getSerializableExtra("DATA");
        searchField = (EditText) findViewById(R.id.contact_search);

        // With category 0 no list is loaded and no button is wired, so only the bare layout is
        // shown.
        if (category != 0) {
            // current user's id
            String mobile = PreferenceUtils.getCurrentUserId("");
            ArrayList<FloMember> floMembers  = Crud.getSharableContactsOnFlo(mobile);
            final ArrayList<String> selectedIds = new ArrayList<>();
            displayedMembers =new ArrayList<>();
            final  ArrayList<String> selectedUsernames = new ArrayList<>();
            for(int i=0; i < floMembers.size(); i++){
                FloMember member = floMembers.get(i);
                // Blocked contacts are dropped, and a group (id starting with "group") is kept
                // only if its members value contains the current user's id. Inserting at 0
                // reverses the database order: rows A, B, C end up as C, B, A.
                if (!member.isBlocked && (!member.id.startsWith("group") || member.members.contains(mobile))){
                    // A null username or name becomes "", so the search can lowercase every entry
                    // without a null check.
                    usernames.add(0, member.username == null ? "" :member.username);
                    names.add(0, member.name == null ? "" :member.name);
                    displayedMembers.add(0, member);
                    allMembers.add(0, member);
                }
            }
            RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
            // selectedIds and selectedUsernames are passed by reference, so the checks made in the
            // adapter are exactly what the share handler below iterates.
            contactAdapter = new ContactAdapter(displayedMembers, selectedIds, selectedUsernames);
            recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(FlowManager.getContext()));
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(contactAdapter);
            findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With flags 0 the bind does not create the service, so the connection
                    // callback only runs if the service is already running; each tap makes a new
                    // connection.
                    bindService(new Intent(ActivityShare.this, MqttConnectionManagerService.class), new ServiceConnection() {
                        @Override
                        public void onServiceConnected(ComponentName name, IBinder service) {
                            if (shareSent) {
                                unbindService(this);
                                return;
                            }
                            MqttConnectionManagerService mqttConnectionManagerService = ((MqttConnectionManagerService.LocalBinder)service).getService();
                            String myUsername = PreferenceUtils.getCurrentUserUsername("");
                            String myMobile = PreferenceUtils.getCurrentUserId("");

                            // Sending needs both the stored id and the username; if either is
                            // empty nothing is sent, the connection stays bound and the activity
                            // stays open.
                            if (!myMobile.equals("") && !myUsername.equals("")){
                                shareSent = true;
                                for ( int i = 0; i < selectedIds.size(); i++) {
                                    String receiver = selectedIds.get(i);
                                    // A fresh payload is built per receiver and stamped with the
                                    // current time, so the group-specific fields set below never
                                    // carry over to the next receiver.
                                    Payload payload = new Payload(category, myMobile, myUsername, shareData , System.currentTimeMillis());
                                    // For a group receiver, senderId holds the group id, while
                                    // memberId and name identify this user within the group.
                                    if (receiver.startsWith("group")) {
                                        payload.senderId = receiver;
                                        payload.memberId = myMobile;
                                        payload.name = myUsername;
                                    }
                                    // For each receiver the payload is stored locally, pushed to
                                    // open screens as "MESSAGE_UPDATE", then published to that
                                    // receiver, and one analytics event is logged.
                                    mqttConnectionManagerService.saveVerticalToDb(payload, true, receiver);
                                    mqttConnectionManagerService.broadcastToUi(payload, "MESSAGE_UPDATE");
                                    mqttConnectionManagerService.publishMessage(receiver, payload);
                                    new SingletonCleverTap("Message modified", "Reply");
                                }

                                // The toast only appears when something was selected; with no
                                // selection the activity still unbinds and closes.
                                if (selectedIds.size() > 0) {
                                    Toast.makeText(ActivityShare.this,  getString(R.string.shared_it), Toast.LENGTH_SHORT).show();
                                }
                                unbindService(this);
                                finish();
                            }
                        }

                        @Override
                        public void onServiceDisconnected(ComponentName name) {

                        }
                    }, 0);
                }
            });
            addTextListener();
        }
    }

    /**
     * Each edit rebuilds the visible list from allMembers. An entry matches when its trimmed,
     * lowercased username or name contains the trimmed, lowercased query. Example: query " Ra"
     * becomes "ra" and matches username "rahul" or name "Ravi". An empty query matches every entry
     * except those whose username and name are both empty; those are skipped on any edit.
     */
    public void addTextListener() {
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {}
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                s =  s.toString().toLowerCase();
                ArrayList<FloMember> finalList = new ArrayList<>();
                for (int pos = 0; pos < usernames.size(); pos++) {
                    String username = usernames.get(pos).toLowerCase();
                    String name = names.get(pos).toLowerCase();
                    if (username.equals("") && name.equals(""))
                        continue;
                    else if (username.trim().contains(s.toString().trim()))
                        finalList.add(allMembers.get(pos));
                    else if (name.trim().contains(s.toString().trim()))
                        finalList.add(allMembers.get(pos));
                }
                contactAdapter.changeList(finalList);
            }
        });
    }

    /**
     * Shows the given members with a check box each. Selection is kept by member id in the shared
     * lists rather than by row, so it survives filtering and view recycling.
     */
    private class ContactAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        List<FloMember> members;
        ArrayList<String> selectedIds = new ArrayList<>();
        ArrayList<String> selectedUsernames = new ArrayList<>();

        ContactAdapter(List<FloMember> members, ArrayList<String> selectedIds, ArrayList<String> selectedUsernames) {
            this.members = members;
            this.selectedIds = selectedIds;
            this.selectedUsernames = selectedUsernames;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_share_contact_list, parent, false);
            return new ContactListViewHolder(view);
        }

        // Replace the contents of a view (invoked by the layout manager)
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            final ContactListViewHolder contactListViewHolder = (ContactListViewHolder) holder;
            // Binds using the holder's adapter position rather than the position argument.
            contactListViewHolder.bind(contactListViewHolder.getAdapterPosition());
        }

        private class ContactListViewHolder extends RecyclerView.ViewHolder {
            TextView nameView, numberView;
            CheckBox checkBox;
            ImageView pictureView;
            View cardView;

            ContactListViewHolder(View view) {
                super(view);
                cardView = view.findViewById(R.id.card_contact);
                checkBox = (CheckBox) view.findViewById(R.id.checkbox);
                nameView = (TextView) view.findViewById(R.id.textView_name);
                numberView = (TextView) view.findViewById(R.id.textView_number);
                pictureView = (ImageView) view.findViewById(R.id.profile_picture);
            }

            void bind(final int position) {
                FloMember member = members.get(position);
                if (member != null) {
                    // The title shows the name, falling back to the username. The second line
                    // shows the username only when a name took the title, so the username is never
                    // printed twice. Example: name "" and username "ravi" give title "ravi" and an
                    // empty second line.
                    String name = ((member.name !=null && !member.name.equals("")) ? member.name : member.username);
                    nameView.setText(name);
                    String number = (member.username == null || member.username.equals("")) ? "" : ((member.name !=null && !member.name.equals("")) ? member.username : "");
                    numberView.setText(number);
                    // Tapping anywhere on the card toggles the check box, which fires the check
                    // listener set below.
                    cardView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            checkBox.setChecked(!checkBox.isChecked());
                        }
                    });
                    final Intent intent = getIntent();
                    final String action = intent.getAction();
                    final String type = intent.getType();
                    // Avatar order: the base64 thumbnail if present, nothing when placeholder is
                    // 0, otherwise a stored base64 placeholder looked up with the index as a
                    // string key, e.g. 3 becomes key "3".
                    if (member.thumb != null && !member.thumb.equals("")) {
                        pictureView.setImageBitmap(Utility.getBitmapFromBase64(member.thumb));
                    } else if (member.placeholder == 0){
                        pictureView.setImageResource(android.R.color.transparent);
                    } else{
                        int placeholderIdx = member.placeholder;
                        String key = "";
                        key +=placeholderIdx;
                        String placeholder = PreferenceUtils.getPlaceholder(key,"1");
                        Bitmap placeholderBitmap = Utility.getBitmapFromBase64(placeholder);
                        pictureView.setImageBitmap(placeholderBitmap);
                    }

                    // The listener is cleared before restoring the checked state. Otherwise a
                    // recycled view would fire the previous row's listener and add or remove the
                    // wrong member's id.
                    checkBox.setOnCheckedChangeListener(null);
                    checkBox.setChecked(selectedIds.contains(members.get(position).id));
                    checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // Each check adds one entry to each list; unchecking removes the first
                            // matching entry from each.
                            if (isChecked) {
                                selectedIds.add(members.get(position).id);
                                selectedUsernames.add(members.get(position).username);
                            }
                            else {
                                selectedIds.remove(members.get(position).id);
                                selectedUsernames.remove(members.get(position).username);
                            }
                        }
                    });
                }
            }

        }

        @Override
        public int getItemCount() {
            return members.size();
        }

        /**
         * clear() empties the list object passed in at construction, and members is then pointed
         * at a copy of the filtered list; notifyDataSetChanged rebinds all rows.
         */
        public void changeList(ArrayList<FloMember> floMembers) {
            this.members.clear();
            this.members = new ArrayList<>(floMembers);
            notifyDataSetChanged();
        }
    }//InnerClass
}
