/*
 * Shows the phone's contacts in a list with two sticky headers: people who have an app account
 * first, then everyone else. From the list the user can search, send invites, or start a teleport
 * call. On creation it loads the saved contacts from the database in a background task. It also
 * starts a contact sync when no saved user has an account id or the shared sync flag is below 2. A
 * local "CONTACT_UPDATE" broadcast, registered in onResume and removed in onStop, reloads the list
 * and stops the sync spinner. The filtered count filteredFloContactsListSize links the search, the
 * header logic and the separator logic, so it must describe the current list order.
 */
package com.obrivia.app.features.landingpage;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.InviteEvent;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.karumi.dexter.listener.single.PermissionListener;
import com.obrivia.app.R;
import com.obrivia.app.db.Crud;
import com.obrivia.app.db.User;
import com.obrivia.app.db.User_Table;
import com.obrivia.app.features.conversation.ActivityConversation;
import com.obrivia.app.features.videocalling.ConnectActivity;
import com.obrivia.app.models.contact.NewUser;
import com.obrivia.app.mqtt.MqttConnectionManagerService;
import com.obrivia.app.presenter.AppUpdateRequestPresenter;
import com.obrivia.app.presenter.UserRequestsPresenter;
import com.obrivia.app.utils.Constants;
import com.obrivia.app.utils.PreferenceUtils;
import com.obrivia.app.utils.SingletonCleverTap;
import com.obrivia.app.utils.Utility;
import com.obrivia.app.utils.WrapContentLinearLayoutManager;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersTouchListener;

import java.util.ArrayList;
import java.util.List;

public class FragmentTeleportContacts extends Fragment {
    public static int contactsType = 1;

    private View mView;
    private FloatingActionButton fabContactSync;

    AppUpdateRequestPresenter appUpdatePresenter;
    UserRequestsPresenter userRequestsPresenter;

    private RecyclerContactsAdapter adapter;
    RecyclerView recyclerView;

    /**
     * Fallback avatars for contacts without a thumbnail, picked by row position modulo 7; for
     * example, row 9 gets index 2, which is avatar_3.
     */
    int[] avatarResIds = {R.drawable.avatar_1, R.drawable.avatar_2, R.drawable.avatar_3, R.drawable.avatar_4,
            R.drawable.avatar_5, R.drawable.avatar_6, R.drawable.avatar_7};
    /**
     * Number of leading rows in the shown list that form the first section. With a value of 3,
     * rows 0–2 sit under "On Flochat" and row 2 hides its separator.
     */
    private int filteredFloContactsListSize = 0;
    /**
     * Full unfiltered list from the last database load, with account users first and non-users
     * after. onTextChanged filters from this list, never from the adapter's copy.
     */
    private  List<NewUser> contactsList = new ArrayList<>();

    /**
     * Mode codes that bindItem passes to contactClicked to choose between inviting, prompting for
     * an update, or starting a teleport.
     */
    private static final int CONTACT_NOT_ON_FLO = 0;
    private static final int CONTACT_NOT_UPDATED = 1;
    private static final int CONTACT_UPDATED = 2;

    /**
     * Set only by the CONTACT_UPDATE receiver. This way the first database load in setupViews
     * leaves alone the spinner that fetchContacts just started, and only the load after a sync
     * stops it.
     */
    private boolean stopSyncAnimation = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_menu_contacts, container, false);

        fabContactSync = (FloatingActionButton) mView.findViewById(R.id.fab_contact_sync);

        fabContactSync.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The shared flag value 2 is treated as a sync in progress; any other value lets a
                // tap mark the flag as 1 and start a new fetch.
                if (Constants.CONTACT_SYNC_PROCESS == 2) {
                    Toast.makeText(getActivity(), "contact sync already in progress", Toast.LENGTH_SHORT).show();
                } else {
                    Constants.CONTACT_SYNC_PROCESS = 1;
                    fetchContacts();
                }
            }
        });

        setupViews();
        return mView;
    }

    /**
     * Creates the presenters, configures the list with sticky headers, shows saved contacts at
     * once, and then decides whether a fresh sync is needed.
     */
    private void setupViews() {
        userRequestsPresenter = new UserRequestsPresenter();
        appUpdatePresenter = new AppUpdateRequestPresenter();

        WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView = (RecyclerView) mView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setNestedScrollingEnabled(false);

        // The adapter starts empty; GetContactsFromDb fills it when its load finishes.
        adapter = new RecyclerContactsAdapter(new ArrayList<NewUser>());

        // The decoration groups rows by the adapter's getHeaderId. The touch listener is given the
        // same decoration so it can find the header views that are drawn.
        StickyRecyclerHeadersDecoration headersDecor = new StickyRecyclerHeadersDecoration(adapter);
        recyclerView.addItemDecoration(headersDecor);

        recyclerView.setAdapter(adapter);

        StickyRecyclerHeadersTouchListener touchListener =new StickyRecyclerHeadersTouchListener(recyclerView, headersDecor);
        recyclerView.addOnItemTouchListener(touchListener);
        // A tap on either header shares the store invite link, whichever section it belongs to.
        touchListener.setOnHeaderClickListener(
                new StickyRecyclerHeadersTouchListener.OnHeaderClickListener() {
                    @Override
                    public void onHeaderClick(View header, int position, long headerId) {
                        new SingletonCleverTap("Contact Invitation sent","Success");
                        Answers.getInstance().logInvite(new InviteEvent().putMethod("ContactInvite"));
                        Utility.shareInviteCode(getActivity(), PreferenceUtils.getWishListUrl("https://play.google.com/store/apps/details?id=com.obrivia.app"));
                    }
                });

        // Saved contacts are shown first so the list is not empty while a sync runs.
        new GetContactsFromDb().execute();

        // A sync is started when no stored user has a non-empty userId, or when the shared flag is
        // below 2. For example, with the flag at 2 and one stored account user, no sync starts.
        if (SQLite.select().from(User.class).where(User_Table.userId.notEq("")).queryList().size() == 0 ||
                Constants.CONTACT_SYNC_PROCESS < 2) {
            fetchContacts();
        }
    }

    /**
     * Asks for READ_CONTACTS through Dexter. The spinner runs only when the host is
     * ActivityTeleportOnboarding. On grant, the method binds to the MQTT service, asks it to fetch
     * contacts, and unbinds right away.
     */
    private void fetchContacts() {
        try {
            if (getActivity() != null && getActivity() instanceof ActivityTeleportOnboarding) {
                startSyncAnimation();
            }
            Dexter.withActivity(getActivity()).withPermission(Manifest.permission.READ_CONTACTS).withListener(new PermissionListener() {
                @Override
                public void onPermissionGranted(PermissionGrantedResponse permissionGrantedResponse) {
                    Constants.CONTACT_SYNC_PROCESS = 1;

                    if(getActivity() != null) {
                        // Bind flags of 0 mean this bind does not create the service, so
                        // onServiceConnected fires only once the service is running.
                        getActivity().bindService(new Intent(getActivity(), MqttConnectionManagerService.class), new ServiceConnection() {
                            @Override
                            public void onServiceConnected(ComponentName name, IBinder service) {
                                MqttConnectionManagerService mqttConnectionManagerService = ((MqttConnectionManagerService.LocalBinder) service).getService();
                                mqttConnectionManagerService.fetchContacts(true);
                                if(getActivity() != null) {
                                    // The connection is only needed for the single fetchContacts
                                    // call, so it is released inside the callback; the activity
                                    // check avoids unbinding from a detached fragment.
                                    getActivity().unbindService(this);
                                }
                            }

                            @Override
                            public void onServiceDisconnected(ComponentName name) {
                            }
                        }, 0);
                    }
                }

                @Override
                public void onPermissionDenied(PermissionDeniedResponse permissionDeniedResponse) {
                    // On denial the flag goes back to 0 and the spinner stops, which makes the FAB
                    // clickable again; startSyncAnimation had disabled clicks.
                    Constants.CONTACT_SYNC_PROCESS = 0;
                    try {
                        if (getActivity() != null && getActivity() instanceof ActivityTeleportOnboarding) {
                            stopSyncAnimation();
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

                @Override
                public void onPermissionRationaleShouldBeShown(PermissionRequest permissionRequest, PermissionToken permissionToken) {
                    // Continues straight to the system permission dialog without showing a custom
                    // rationale.
                    permissionToken.continuePermissionRequest();
                }
            }).check();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the visible list from contactsList for the given query. A contact matches when its
     * lowercased, trimmed name, username or phone contains the lowercased, trimmed query. An empty
     * query matches every contact. The list order is kept, so the count of entries with a username
     * stays the size of the leading section that the header logic expects.
     */
    public void onTextChanged(CharSequence s) {
        List<NewUser> filteredModelList = new ArrayList<>();
        filteredFloContactsListSize=0;
        for (int i = 0; i < contactsList.size(); i++) {
            // Contact fields and the query are lowercased, so the search ignores case.
            String userName = contactsList.get(i).getUser().getName().toLowerCase();
            String userUsername = contactsList.get(i).getUsername().toLowerCase();
            // A missing phone stays as an empty string, so the contains check below runs without a
            // null check.
            String phoneNumber = "";
            if (contactsList.get(i).getUser().getPhone() != null && !(contactsList.get(i).getUser().getPhone().equals(""))) {
                phoneNumber = contactsList.get(i).getUser().getPhone().toLowerCase();
            }
            if (userName.trim().contains(s.toString().toLowerCase().trim()) || userUsername.trim().contains(s.toString().toLowerCase().trim())
                    || phoneNumber.trim().contains(s.toString().toLowerCase().trim())) {
                if (contactsList.get(i).getUsername().length() > 0)
                    filteredFloContactsListSize++;
                filteredModelList.add(contactsList.get(i));
            }
        }
        // The count is already updated at this point, which matters because notifyDataSetChanged
        // rebinds rows and headers that read it.
        adapter.replaceContacts(filteredModelList);
    }

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the CONTACT_UPDATE action reloads the list; the filter in onResume registers
            // just this one action.
            if (intent.getAction().equals("CONTACT_UPDATE")) {
                stopSyncAnimation = true;
                new GetContactsFromDb().execute();
            }
        }
    };

    /**
     * Registers the receiver while the fragment is visible; onStop removes it, so a sync that
     * finishes in the background does not update the list until a later reload.
     */
    @Override
    public void onResume() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("CONTACT_UPDATE");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, intentFilter);
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
    }

    /**
     * Disables clicks while the FAB spins, so a second sync cannot start from it;
     * stopSyncAnimation restores both. Both methods need onCreateView to have set fabContactSync.
     */
    public void startSyncAnimation() {
        fabContactSync.setClickable(false);
        fabContactSync.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.sync));
    }

    public void stopSyncAnimation() {
        fabContactSync.setClickable(true);
        fabContactSync.clearAnimation();
    }

    /**
     * Shows a yes/no dialog that cannot be cancelled. YES opens ActivityConversation with this
     * contact's title, id and thumbnail, plus a prefilled message about updating. The title falls
     * back to the username when the name is empty.
     */
    private void showAlertDialog(String message, final NewUser user) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String title  = user.getUser().name;
                if (title.equals("")) {
                    title = user.getUsername();
                }

                Intent intent = new Intent(getContext(), ActivityConversation.class);
                intent.putExtra("TITLE", title);
                intent.putExtra("SENDER_ID", user.getUser().userId);
                intent.putExtra("THUMB",user.getUser().thumb);
                intent.putExtra("APP_UPDATE_TEXT_TELEPORT",getString(R.string.contact_not_updated_teleport_message));
                // IS_INITIATED marks the conversation as started from this screen.
                intent.putExtra("IS_INITIATED", true);
                startActivity(intent);
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    public class GetContactsFromDb extends AsyncTask<String, String, String> {
        private List<NewUser> loadedList;
        private int loadedFloSize;

        @Override
        protected String doInBackground(String... params) {
            // Loaded aside: the search and the adapter read contactsList and
            // filteredFloContactsListSize on the main thread, so they are replaced only there.
            loadedList = Crud.getAllFloUsers();
            // The count is taken before non-users are appended, so it covers only the account
            // users at the front. For example, 4 account users and 10 others give a 14-item list
            // with a count of 4.
            loadedFloSize = loadedList.size();
            loadedList.addAll(Crud.getAllNonFloUsersFromContacts());
            return "";
        }

        @Override
        protected void onPostExecute(String s) {
            // The adapter holds its own copy, made in replaceContacts, so clearing the old list
            // object does not empty the screen.
            contactsList.clear();
            contactsList = loadedList;
            filteredFloContactsListSize = loadedFloSize;
            adapter.replaceContacts(contactsList);
            // The spinner stops only after a load caused by the broadcast, and only while the
            // fragment is still attached.
            if(getActivity()!=null && stopSyncAnimation){
                stopSyncAnimation();
            }
        }
    }

    /**
     * Holds one contact row. bindItem sets every view and the click action each time, because
     * recycled rows keep their earlier state.
     */
    class ContactsViewHolder extends RecyclerView.ViewHolder{
        TextView contactName, contactUsername, contactNumber;
        ImageView avatar;
        ImageView blockIcon;
        View rootView;
        View separator;
        View inviteButton;
        View infoButton;

        ContactsViewHolder(View convertView) {
            super(convertView);
            rootView = convertView;
            avatar = (ImageView) rootView.findViewById(R.id.avatar);
            contactName = (TextView) rootView.findViewById(R.id.contact_name);
            contactUsername = (TextView) rootView.findViewById(R.id.contact_username);
            contactNumber = (TextView) rootView.findViewById(R.id.contact_number);
            separator = rootView.findViewById(R.id.separator);
            inviteButton = rootView.findViewById(R.id.invite);
            infoButton = rootView.findViewById(R.id.info);
            blockIcon = (ImageView)rootView.findViewById(R.id.block);
        }

        public void bindItem(final NewUser user, int position) {
            contactName.setText(user.getUser().getName());
            // checking the contact is flo user or not
            if (user.getUser().getUserId().equals("")) {
                inviteButton.setVisibility(View.VISIBLE);
                contactUsername.setVisibility(View.GONE);
                infoButton.setVisibility(View.GONE);
                rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        contactClicked(CONTACT_NOT_ON_FLO, user);
                    }
                });
            } else {
                inviteButton.setVisibility(View.GONE);
                contactUsername.setVisibility(View.VISIBLE);
                contactUsername.setText("@"+user.getUsername());
                infoButton.setVisibility(View.GONE);
                // Clears any click action left from earlier use of this row; the row stays
                // inactive unless the presence check below sets a new one.
                rootView.setOnClickListener(null);
                // Presence is read as "a:b", two integers, and only when it is not a "seen"
                // string.
                if (user.getPresence()!= null && !user.getPresence().equals("") && !user.getPresence().contains("seen") && user.getPresence().contains(":")) {
                    int teleport_version = Integer.parseInt(user.getPresence().split(":")[0]);
                    int user_version = Integer.parseInt(user.getPresence().split(":")[1]);

                    // A teleport is allowed only for version 1 with a value above 125, or version
                    // 2 with a value above 12. For example, "1:130" and "2:13" count as updated,
                    // while "1:120", "2:12" and "3:500" show the info icon and the update prompt.
                    if ((teleport_version != 1 || user_version <= 125) && (teleport_version != 2 || user_version <= 12)) {
                        infoButton.setVisibility(View.VISIBLE);
                        rootView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                contactClicked(CONTACT_NOT_UPDATED, user);
                            }
                        });
                    } else {
                        infoButton.setVisibility(View.GONE);
                        rootView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                contactClicked(CONTACT_UPDATED, user);
                            }
                        });
                    }
                }
            }
            // The raw number is set first, so it stays on screen if parsing fails. Otherwise the
            // number is parsed using the stored country code ("IN" as default) and shown in
            // international format.
            if (user.getUser().getPhone() != null && !(user.getUser().getPhone().equals(""))) {
                contactNumber.setText(user.getUser().getPhone());
                PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();

                try {
                    Phonenumber.PhoneNumber phoneNumber = phoneNumberUtil.parse(user.getUser().getPhone(),
                            PreferenceUtils.getCountryShortCode("IN"));
                    contactNumber.setText(phoneNumberUtil.format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL));
                } catch (NumberParseException e) {
                    e.printStackTrace();
                }
            } else {
                contactNumber.setText("");
            }
            if (user.getUser().getThumb() != null && !(user.getUser().getThumb().equals(""))) {
                avatar.setImageBitmap(Utility.getBitmapFromBase64(user.getUser().getThumb()));
            } else {
                // Without a thumbnail, the row position picks one of the seven fallback avatars.
                avatar.setImageResource(avatarResIds[position % 7]);
            }
        }
        /**
         * Routes a row tap by mode. The title comes from the contact name and falls back to the
         * username when the name is null or empty.
         */
        private void contactClicked(int mode, NewUser user) {
            if (user.getUser() != null) {
                String title  = user.getUser().name;
                if (title == null || title.equals("")) {
                    title = user.getUsername();
                }
                switch (mode) {
                    case CONTACT_NOT_ON_FLO:
                        new SingletonCleverTap("Teleport Invite","Click");
                        Answers.getInstance().logInvite(new InviteEvent().putMethod("ContactInvite"));
                        Utility.shareInviteCode(getActivity(), PreferenceUtils.getWishListUrl("https://play.google.com/store/apps/details?id=com.obrivia.app"));
                        break;
                    case CONTACT_NOT_UPDATED:
                        String appUpdateText = getString(R.string.app_update_message,title);
                        showAlertDialog(appUpdateText,user);
                        break;
                    case CONTACT_UPDATED:
                        Intent teleportIntent = new Intent(getActivity(), ConnectActivity.class);
                        teleportIntent.putExtra("TITLE", title);
                        teleportIntent.putExtra("SENDER_ID", user.getUser().userId);
                        teleportIntent.putExtra("THUMB",user.getUser().thumb);
                        // The challenge id and name come from this fragment's arguments, so the
                        // fragment must be created with an arguments bundle.
                        teleportIntent.putExtra("TELEPORT_CHALLENGE_ID", getArguments().getInt("TELEPORT_CHALLENGE_ID"));
                        teleportIntent.putExtra("TELEPORT_CHALLENGE_NAME", getArguments().getString("TELEPORT_CHALLENGE_NAME"));
                        checkPermissionAndTeleport(teleportIntent);
                        break;
                }
            }

        }
    }

    /**
     * Requests microphone, camera and storage permissions. The teleport activity starts only when
     * all three are granted and the fragment is still added; otherwise a toast points the user to
     * settings.
     */
    private void checkPermissionAndTeleport(Intent intent){
        Dexter.withActivity(getActivity())
                .withPermissions(
                        Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        if (report.areAllPermissionsGranted()) {
                            if(getActivity()!=null && isAdded()) {
                                startActivity(intent);
                            }
                        }else{
                            Toast.makeText(getActivity(),"Permissions were denied. Please check them in settings.",Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        token.continuePermissionRequest();
                    }
                }).check();
    }

    /**
     * Serves rows from its own list copy and reports two header groups, split at
     * filteredFloContactsListSize.
     */
    private class RecyclerContactsAdapter extends RecyclerView.Adapter<ContactsViewHolder>  implements StickyRecyclerHeadersAdapter {
        List<NewUser> contacts;

        RecyclerContactsAdapter(List<NewUser> contacts) {
            this.contacts = contacts;
        }

        @Override
        public ContactsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_contact_teleport, parent, false);
            return new ContactsViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ContactsViewHolder holder, int position) {
            // Null entries are not bound, but their separator visibility is still set.
            final NewUser user = contacts.get(position);
            if (user != null) {
                holder.bindItem(user,position);
            }

            // Hides the separator on the last row of the first section. With a count of 0, the
            // index -1 never matches, so every separator shows.
            if (holder.getAdapterPosition() == filteredFloContactsListSize - 1) {
                holder.separator.setVisibility(View.GONE);
            } else {
                holder.separator.setVisibility(View.VISIBLE);
            }
        }

        /**
         * The decoration draws a new header where the id changes. Rows below the count get 0 and
         * the rest get 1, so a count of 0 puts everything under one header.
         */
        @Override
        public long getHeaderId(int position) {
            if(position<filteredFloContactsListSize){
                return 0;
            }
            return 1;
        }

        @Override
        public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.recycler_header, parent, false);
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewholder, int position) {
            RelativeLayout layout =(RelativeLayout) viewholder.itemView;
            TextView textView =(TextView) layout.findViewById(R.id.header);
            // Header text follows the same position test as getHeaderId, so each group gets the
            // matching label.
            if(position<filteredFloContactsListSize){
                textView.setText("On Flochat");
            }
            else {
                textView.setText("Not on Flochat");
            }
        }


        @Override
        public int getItemCount() {
            return contacts.size();
        }

        /**
         * Copies the given list, so later changes to the caller's list (such as the clear in
         * onPostExecute) do not change what is shown. notifyDataSetChanged then rebinds every row
         * and header.
         */
        void replaceContacts(List<NewUser> contacts) {
            this.contacts.clear();
            this.contacts = null;
            this.contacts = new ArrayList<>(contacts);
            notifyDataSetChanged();
        }
    }
}
