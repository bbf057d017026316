/*
 * Shows the teleport onboarding screen: a list whose first row is a swipeable tutorial, followed
 * by contacts who use the app under an "On Flochat" sticky header and phone contacts who don't
 * under "Not on Flochat". Contacts are loaded from the local database on a background task,
 * narrowed by the search box, and reloaded whenever a local CONTACT_UPDATE broadcast arrives after
 * a sync started through the floating button. The shared field filteredFloContactsListSize marks
 * where the first group ends and drives headers and separators, so it must be set together with
 * every new list handed to the adapter. Tapping a contact shares an invite link, offers a dialog
 * about updating, or opens the video call screen with the challenge passed in, after microphone,
 * camera and storage permissions are granted.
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
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.crashlytics.android.Crashlytics;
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

/**
 * Owns the list state shared by the adapter, the view holders and the loader task: contactsList
 * holds the unfiltered rows with Flo users first, and the adapter always shows its own copy with
 * one placeholder row prepended.
 */
public class ActivityTeleportOnboarding extends AppCompatActivity {

    private FloatingActionButton fabContactSync;
    // contact types
    private final static int CONTACT_NOT_ON_FLO = 0;
    private final static int CONTACT_NOT_UPDATED = 1;
    private final static int CONTACT_UPDATED = 2;
    public static int contactsType = CONTACT_NOT_UPDATED;
    int teleportChallengeId;
    String teleportChallengeName;
    /**
     * Fallback avatars for contacts without a thumbnail; a row picks one by position % 7, so
     * position 9 gets index 2, avatar_3.
     */
    int[] avatarResources = new int[]{R.drawable.avatar_1, R.drawable.avatar_2, R.drawable.avatar_3, R.drawable.avatar_4, R.drawable.avatar_5, R.drawable.avatar_6, R.drawable.avatar_7};
    @BindView(R.id.wrapper)
    LinearLayout wrapper;
    @BindView(R.id.search_friends)
    EditText editTextSearch;
    RecyclerView recyclerView;
    private RecyclerContactsAdapter adapter;
    /**
     * Number of rows in the "On Flochat" group including the tutorial row at position 0, so it
     * starts at 1. Rows with a position below it get header id 1 and the rest get header id 2.
     */
    private int filteredFloContactsListSize = 0;
    /**
     * Unfiltered contacts as last loaded from the database; the search filter always works from
     * this list, never from what the adapter currently shows.
     */
    private List<NewUser> contactsList = new ArrayList<>();
    /**
     * Set once a CONTACT_UPDATE broadcast arrives and never cleared here, so the spinning sync
     * button is only stopped by loads that run after such a broadcast.
     */
    private boolean stopSyncAnimation = false;
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // LocalBroadcastManager delivers on the main thread, so the AsyncTask can be started
            // directly from here to reload the list from the database.
            if (intent.getAction().equals("CONTACT_UPDATE")) {
                stopSyncAnimation = true;
                new GetContactsFromDb().execute();
            }
        }
    };
    UserRequestsPresenter userRequestsPresenter;
    AppUpdateRequestPresenter appUpdatePresenter;
    /**
     * Screen width in pixels, used to make the tutorial pager a square as wide as the screen.
     */
    int screenWidth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teleport_onboarding);
        ButterKnife.bind(this);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        // A missing extra leaves the challenge id at 0 and the name null; both are only forwarded
        // to the call screen when a contact is tapped.
        teleportChallengeId = getIntent().getIntExtra("TELEPORT_CHALLENGE_ID", 0);
        teleportChallengeName = getIntent().getStringExtra("TELEPORT_CHALLENGE_NAME");
        fabContactSync = (FloatingActionButton) findViewById(R.id.fab_contact_sync);
        fabContactSync.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A value of 2 is treated as a sync already running and only shows a toast; any
                // other value is set to 1 and a new permission check and sync start.
                if (Constants.CONTACT_SYNC_PROCESS == 2) {
                    Toast.makeText(ActivityTeleportOnboarding.this, "contact sync already in progress", Toast.LENGTH_SHORT).show();
                } else {
                    Constants.CONTACT_SYNC_PROCESS = 1;
                    fetchContacts();
                }
            }
        });
        setupViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction("CONTACT_UPDATE");
        // The receiver is registered here and removed in onStop, so broadcasts sent while the
        // activity is stopped are not received and the next onResume registers it again.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }

    /**
     * Disabling clicks while the button spins keeps a second tap from starting another sync;
     * stopSyncAnimation restores both the click and the still icon.
     */
    public void startSyncAnimation() {
        fabContactSync.setClickable(false);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.sync);
        fabContactSync.startAnimation(animation);
    }

    public void stopSyncAnimation() {
        fabContactSync.setClickable(true);
        fabContactSync.clearAnimation();
    }

    /**
     * YES opens the conversation screen with the teleport update text preset, titled with the
     * contact's name or, when that is null or empty, the username; NO only closes the dialog,
     * which cannot be dismissed any other way.
     */
    private void showAlertDialog(String message, NewUser user) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        // set positive button: Yes message
        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String title = user.getUser().name;
                if (title == null || title.equals("")) {
                    title = user.getUsername();
                }
                Intent intent = new Intent(ActivityTeleportOnboarding.this, ActivityConversation.class);
                intent.putExtra("TITLE", title);
                intent.putExtra("SENDER_ID", user.getUser().userId);
                intent.putExtra("THUMB", user.getUser().thumb);
                intent.putExtra("APP_UPDATE_TEXT_TELEPORT", getString(R.string.contact_not_updated_teleport_message));
                intent.putExtra("IS_INITIATED", true);
                startActivity(intent);
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Requests microphone, camera and storage access together and starts the given screen only
     * when all three are granted; any denial shows a toast and nothing opens. Rationale prompts
     * are passed over by continuing the request straight away.
     */
    private void checkPermissionAndTeleport(final Intent intent) {
        Dexter.withActivity(ActivityTeleportOnboarding.this)
                .withPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        if (report.areAllPermissionsGranted()) {
                            startActivity(intent);
                        } else {
                            Toast.makeText(ActivityTeleportOnboarding.this, "Permissions were denied. Please check them in settings.", Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        token.continuePermissionRequest();
                    }
                })
                .check();
    }

    /**
     * Spins the sync button, then asks for contact access. On grant it binds to the MQTT service
     * and asks it to fetch contacts; on denial the sync flag returns to 0 and the button is
     * re-enabled. This method never reloads the list itself; that happens in the broadcast
     * receiver.
     */
    private void fetchContacts() {
        try {
            startSyncAnimation();
            Dexter.withActivity(this)
                    .withPermission(Manifest.permission.READ_CONTACTS)
                    .withListener(new PermissionListener() {
                        @Override
                        public void onPermissionGranted(PermissionGrantedResponse response) {
                            Constants.CONTACT_SYNC_PROCESS = 1;
                            Intent mqttService = new Intent(ActivityTeleportOnboarding.this, MqttConnectionManagerService.class);
                            // A flag value of 0 omits BIND_AUTO_CREATE, so onServiceConnected runs
                            // only once the service is running.
                            bindService(mqttService, new ServiceConnection() {
                                @Override
                                public void onServiceConnected(ComponentName className, IBinder service) {
                                    MqttConnectionManagerService mqttService = ((MqttConnectionManagerService.LocalBinder) service).getService();
                                    mqttService.fetchContacts(true);
                                    // Unbinding with this same connection object from inside the
                                    // callback means the binding lasts only for the fetchContacts
                                    // call.
                                    unbindService(this);
                                }

                                @Override
                                public void onServiceDisconnected(ComponentName arg0) {
                                }
                            }, 0);
                        }

                        @Override
                        public void onPermissionDenied(PermissionDeniedResponse response) {
                            Constants.CONTACT_SYNC_PROCESS = 0;
                            try {
                                stopSyncAnimation();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                            token.continuePermissionRequest();
                        }
                    }).check();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the presenters, the search watcher and the list, then shows stored contacts at once
     * and may also start a sync.
     */
    private void setupViews() {
        userRequestsPresenter = new UserRequestsPresenter();
        appUpdatePresenter = new AppUpdateRequestPresenter();
        addTextListener();
        WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // setting the recycler view
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setNestedScrollingEnabled(false);
        List<NewUser> tempList = new ArrayList<>();
        // Seeding the adapter with one empty user lets the tutorial row at position 0 appear
        // before the database load finishes.
        tempList.add(new NewUser());
        adapter = new RecyclerContactsAdapter(tempList);
        // The decoration asks the adapter for header ids, so consecutive rows with equal ids share
        // one sticky header.
        StickyRecyclerHeadersDecoration headersDecor = new StickyRecyclerHeadersDecoration(adapter);
        recyclerView.addItemDecoration(headersDecor);
        recyclerView.setAdapter(adapter);
        // Add touch listeners
        final StickyRecyclerHeadersTouchListener touchListener = new StickyRecyclerHeadersTouchListener(recyclerView, headersDecor);
        recyclerView.addOnItemTouchListener(touchListener);
        // Tapping any sticky header shares the invite link, read from preferences with the store
        // URL as default, and logs the invite to analytics.
        touchListener.setOnHeaderClickListener(new StickyRecyclerHeadersTouchListener.OnHeaderClickListener() {
            @Override
            public void onHeaderClick(View header, int position, long headerId) {
                //sending Flo invites to un-flo friends
                new SingletonCleverTap("Contact Invitation sent", "Success");
                Answers.getInstance().logInvite(new InviteEvent().putMethod("ContactInvite"));
                String wishListUrl = PreferenceUtils.getWishListUrl("https://play.google.com/store/apps/details?id=com.obrivia.app");
                Utility.shareInviteCode(ActivityTeleportOnboarding.this, wishListUrl);
            }
        });
        new GetContactsFromDb().execute();
        // The load above runs in the background while this query runs on the main thread; a sync
        // starts when no stored user has a non-empty userId or the sync flag is below 2.
        if (SQLite.select().from(User.class).where(User_Table.userId.notEq("")).queryList().size() == 0 || Constants.CONTACT_SYNC_PROCESS < 2) {
            fetchContacts();
        }
    }

    public void onTextChangedNew(CharSequence query) {
        List<NewUser> tempNewUserList = new ArrayList<>();
        filteredFloContactsListSize = 1;
        for (int i = 0; i < contactsList.size(); i++) {
            String name = contactsList.get(i).getUser().getName().toLowerCase();
            String username = contactsList.get(i).getUsername().toLowerCase();
            // The phone stays empty when missing, so a null phone never reaches toLowerCase and
            // such a contact can match only by name or username.
            String phone = "";
            if (contactsList.get(i).getUser().getPhone() != null && !contactsList.get(i).getUser().getPhone().equals("")) {
                phone = contactsList.get(i).getUser().getPhone().toLowerCase();
            }
            // An empty query is contained in every string, so clearing the search box restores the
            // full list.
            if (name.trim().contains(query.toString().trim()) || username.trim().contains(query.toString().trim()) || phone.trim().contains(query.toString().trim())) {
                if (contactsList.get(i).getUsername().length() > 0) {
                    filteredFloContactsListSize += 1;
                }
                tempNewUserList.add(contactsList.get(i));
            }
        }
        // Visibility depends on the unfiltered list, so a search with no matches keeps the box
        // visible for editing.
        if (contactsList.size() > 0) {
            editTextSearch.setVisibility(View.VISIBLE);
        } else {
            editTextSearch.setVisibility(View.GONE);
        }
        adapter.setContacts(tempNewUserList);
        scrollToBottom();
    }

    /**
     * Jumps to the last adapter row; an IllegalArgumentException from the scroll is reported to
     * Crashlytics instead of crashing the screen.
     */
    public void scrollToBottom() {
        try {
            recyclerView.scrollToPosition(recyclerView.getAdapter().getItemCount() - 1);
        } catch (IllegalArgumentException e) {
            Crashlytics.logException(e);
        }
    }

    public void addTextListener() {
        editTextSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence query, int start, int before, int count) {
            }

            @Override
            public void onTextChanged(CharSequence query, int start, int before, int count) {
                // filter your list from your input
                String text = query.toString().toLowerCase();
                onTextChangedNew(text);
            }
        });
    }

    /* This adapter deals with converting data to view holders for the recycler view*/
    private class RecyclerContactsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements StickyRecyclerHeadersAdapter {
        /**
         * After the first setContacts this is always a private copy with a placeholder user at
         * index 0, so it never refers to contactsList itself.
         */
        List<NewUser> contacts;

        RecyclerContactsAdapter(List<NewUser> contacts) {
            this.contacts = contacts;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder;
            // viewType equals the position (see getItemViewType), so only position 0 inflates the
            // tutorial layout and every other position gets a contact card.
            if (viewType == 0) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.viewholder_teleport_on_boarding, parent, false);
                holder = new TutorialViewHolder(view);
            } else {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_contact_teleport, parent, false);
                holder = new ContactsViewHolder(view);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // At position 0 this is the placeholder user, which the tutorial holder does not use.
            final NewUser c = contacts.get(position);
            switch (holder.getItemViewType()) {
                case 0:
                    ((TutorialViewHolder) holder).bindItem();
                    break;
                default:
                    if (c != null) {
                        ((ContactsViewHolder) holder).bindItem(c, position);
                    }
                    // The last row of the Flo group hides its divider before the next header; with
                    // filteredFloContactsListSize 4 that is position 3.
                    if (holder.getAdapterPosition() == filteredFloContactsListSize - 1) {
                        ((ContactsViewHolder) holder).separatorView.setVisibility(View.GONE);
                    } else {
                        ((ContactsViewHolder) holder).separatorView.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Returning the position gives each row its own view type, so a holder is reused only
            // for the same position and position 0 is the only tutorial type.
            return position;
        }

        @Override
        public long getHeaderId(int position) {
            // With filteredFloContactsListSize 4, position 0 gets id 0 with a blank header,
            // positions 1 to 3 get id 1, and position 4 onward gets id 2.
            if (position == 0) {
                return 0;
            } else if (position < filteredFloContactsListSize) {
                return 1;
            } else {
                return 2;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
            // The inflated header's root must be a RelativeLayout, because onBindHeaderViewHolder
            // casts it to one before finding the text view.
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_header, parent, false);
            return new RecyclerView.ViewHolder(itemView) {
            };
        }

        @Override
        public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewholder, int position) {
            TextView textView = (TextView) ((RelativeLayout) viewholder.itemView).findViewById(R.id.header);
            // Uses the same boundaries as getHeaderId, so each header's text matches the group its
            // rows belong to.
            if (position == 0) {
                textView.setText("");
            } else if (position < filteredFloContactsListSize) {
                textView.setText("On Flochat");
            } else {
                textView.setText("Not on Flochat");
            }
        }

        @Override
        public int getItemCount() {
            return contacts.size();
        }

        /**
         * Copies the given list so later changes to contactsList leave the adapter untouched,
         * prepends a blank user for the tutorial row, then redraws every row. The clear only
         * empties the adapter's previous list, which is never contactsList.
         */
        void setContacts(List<NewUser> contacts) {
            this.contacts.clear();
            this.contacts = null;
            this.contacts = new ArrayList<>(contacts);
            this.contacts.add(0, new NewUser());
            notifyDataSetChanged();
        }
    }

    /**
     * Card for one contact; bindItem decides from the user id and presence string what a tap does,
     * and contactClicked carries it out.
     */
    @SuppressWarnings("StatementWithEmptyBody")
    class ContactsViewHolder extends RecyclerView.ViewHolder {

        ImageView avatarView;
        TextView contactName;
        TextView contactUsername;
        TextView contactNumber;
        ImageView blockView;
        View separatorView;
        View itemView;
        View inviteView, infoView;

        ContactsViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            avatarView = (ImageView) itemView.findViewById(R.id.avatar);
            contactName = (TextView) itemView.findViewById(R.id.contact_name);
            contactUsername = (TextView) itemView.findViewById(R.id.contact_username);
            contactNumber = (TextView) itemView.findViewById(R.id.contact_number);
            separatorView = itemView.findViewById(R.id.separator);
            inviteView = itemView.findViewById(R.id.invite);
            infoView = itemView.findViewById(R.id.info);
            blockView = (ImageView) itemView.findViewById(R.id.block);
        }

        public void bindItem(final NewUser user, int position) {
            contactName.setText(user.getUser().getName());
            if (user.getUser().getUserId().equals("")) {
                inviteView.setVisibility(View.VISIBLE);
                contactUsername.setVisibility(View.GONE);
                infoView.setVisibility(View.GONE);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        contactClicked(0, user);
                    }
                });
            } else {
                inviteView.setVisibility(View.GONE);
                contactUsername.setVisibility(View.VISIBLE);
                contactUsername.setText("@" + user.getUsername());
                infoView.setVisibility(View.GONE);
                // Clearing the listener keeps a rebound holder from keeping the tap action of the
                // user it showed before.
                itemView.setOnClickListener(null);
                if (user.getPresence() != null && !user.getPresence().equals("")) {
                    // Presence without "seen" but with a colon is read as two integers, the parts
                    // before and after the first colon. Example: "1:130" passes the first test
                    // (130 > 125) and "2:13" the second, so tapping starts a call (action 2);
                    // "2:12" or "3:0" show the info marker and tapping opens the update dialog
                    // (action 1). Any other presence leaves the row without a tap action.
                    if (!user.getPresence().contains("seen") && user.getPresence().contains(":")) {
                        int lastSeen_day = Integer.parseInt(user.getPresence().split(":")[0]);
                        int lastSeen_minute = Integer.parseInt(user.getPresence().split(":")[1]);
                        if ((lastSeen_day == 1 && lastSeen_minute > 125) || (lastSeen_day == 2 && lastSeen_minute > 12)) {
                            infoView.setVisibility(View.GONE);
                            itemView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    contactClicked(2, user);
                                }
                            });
                        } else {
                            infoView.setVisibility(View.VISIBLE);
                            itemView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    contactClicked(1, user);
                                }
                            });
                        }
                    }
                }
            }
            // The raw number is shown first and replaced by the international format only if
            // parsing succeeds, using the stored country code or "IN" as region; a parse failure
            // leaves the raw text.
            if (user.getUser().getPhone() != null && !user.getUser().getPhone().equals("")) {
                contactNumber.setText(user.getUser().getPhone());
                PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
                try {
                    Phonenumber.PhoneNumber phNumberProto = phoneUtil.parse(user.getUser().getPhone(), PreferenceUtils.getCountryShortCode("IN"));
                    String formatted = phoneUtil.format(phNumberProto, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
                    contactNumber.setText(formatted);
                } catch (NumberParseException e) {
                    e.printStackTrace();
                }
            } else {
                contactNumber.setText("");
            }
            // setting profile image
            if (user.getUser().getThumb() == null || user.getUser().getThumb().equals("")) {
                avatarView.setImageResource(avatarResources[position % 7]);
            } else {
                Bitmap bitmap = Utility.getBitmapFromBase64(user.getUser().getThumb());
                avatarView.setImageBitmap(bitmap);
            }
        }

        /**
         * The int selects an action, not a list row: 0 shares the invite link, 1 shows the update
         * dialog, 2 opens the call screen after the permission check. The name falls back to the
         * username when empty, and a user with no nested user record is ignored.
         */
        private void contactClicked(int position, NewUser user) {
            if (user.getUser() != null) {
                String name = user.getUser().name;
                if (name == null || name.equals("")) {
                    name = user.getUsername();
                }
                switch (position) {
                    case 0:
                        //handling click for invite
                        new SingletonCleverTap("Teleport Invite", "Click");
                        Answers.getInstance().logInvite(new InviteEvent().putMethod("ContactInvite"));
                        String wishListUrl = PreferenceUtils.getWishListUrl("https://play.google.com/store/apps/details?id=com.obrivia.app");
                        Utility.shareInviteCode(ActivityTeleportOnboarding.this, wishListUrl);
                        break;

                    case 1:
                        //handling click for update inviting
                        String teleportUpdateText = getString(R.string.app_update_message, name);
                        showAlertDialog(teleportUpdateText, user);
                        break;

                    case 2:
                        // The challenge id and name received in onCreate are forwarded unchanged
                        // together with the contact's id, name and thumbnail.
                        Intent intent = new Intent(ActivityTeleportOnboarding.this, ConnectActivity.class);
                        intent.putExtra("TITLE", name);
                        intent.putExtra("SENDER_ID", user.getUser().userId);
                        intent.putExtra("THUMB", user.getUser().thumb);
                        intent.putExtra("TELEPORT_CHALLENGE_ID", teleportChallengeId);
                        intent.putExtra("TELEPORT_CHALLENGE_NAME", teleportChallengeName);
                        checkPermissionAndTeleport(intent);
                        break;
                }
            }
        }
    }

    /**
     * Row at position 0: a tutorial pager with three dot indicators and an invite button.
     */
    class TutorialViewHolder extends RecyclerView.ViewHolder implements ViewPager.OnPageChangeListener {

        ViewPager viewPager;
        ImageView dot1;
        ImageView dot2;
        ImageView dot3;
        Button inviteFriendsButton;

        TutorialViewHolder(View itemView) {
            super(itemView);
            viewPager = (ViewPager) itemView.findViewById(R.id.viewpager_teleport_tutorial);
            dot1 = (ImageView) itemView.findViewById(R.id.iv_dot1);
            dot2 = (ImageView) itemView.findViewById(R.id.iv_dot2);
            dot3 = (ImageView) itemView.findViewById(R.id.iv_dot3);
            inviteFriendsButton = (Button) itemView.findViewById(R.id.invite_friends);
        }

        /**
         * Sizes the pager to a square of screenWidth and gives it a new adapter on each bind;
         * requestLayout makes the changed size take effect.
         */
        public void bindItem() {
            ((RelativeLayout.LayoutParams) viewPager.getLayoutParams()).width = screenWidth;
            ((RelativeLayout.LayoutParams) viewPager.getLayoutParams()).height = screenWidth;
            viewPager.requestLayout();
            TeleportTutorialPagerAdapter teleportTutorialPagerAdapter = new TeleportTutorialPagerAdapter(ActivityTeleportOnboarding.this);
            viewPager.setAdapter(teleportTutorialPagerAdapter);
            viewPager.addOnPageChangeListener(this);
            addTextListener();
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            if (position == 0) {
                dot1.setImageDrawable(getResources().getDrawable(R.drawable.onboarding_dot_selected));
                dot2.setImageDrawable(getResources().getDrawable(R.drawable.onboarding_dot_unselected));
                dot3.setImageDrawable(getResources().getDrawable(R.drawable.onboarding_dot_unselected));
            } else if (position == 1) {
                dot1.setImageDrawable(getResources().getDrawable(R.drawable.onboarding_dot_unselected));
                dot2.setImageDrawable(getResources().getDrawable(R.drawable.onboarding_dot_selected));
                dot3.setImageDrawable(getResources().getDrawable(R.drawable.onboarding_dot_unselected));
            } else if (position == 2) {
                dot1.setImageDrawable(getResources().getDrawable(R.drawable.onboarding_dot_unselected));
                dot2.setImageDrawable(getResources().getDrawable(R.drawable.onboarding_dot_unselected));
                dot3.setImageDrawable(getResources().getDrawable(R.drawable.onboarding_dot_selected));
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    /**
     * Loads contacts off the main thread and applies them on it: doInBackground only fills
     * loadedList and loadedFloSize, and all view and field updates wait for onPostExecute.
     */
    public class GetContactsFromDb extends AsyncTask<String, Void, String> {
        private List<NewUser> loadedList = new ArrayList<>();
        /**
         * Starts at 1 so the tutorial row is counted even before a load has run.
         */
        private int loadedFloSize = 1;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The wrapper stays visible while the load runs and is hidden again in showContacts.
            wrapper.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            return loadContacts(params);
        }

        @Override
        protected void onPostExecute(String s) {
            showContacts(s);
        }

        /**
         * Flo users are read first so they come before non-Flo contacts, which the header split
         * depends on. Example: 3 Flo users and 5 others give loadedFloSize 4 and 8 rows; the
         * adapter then shows 9, with positions 1 to 3 under "On Flochat" and 4 to 8 under "Not on
         * Flochat".
         */
        protected String loadContacts(String... params) {
            loadedList = Crud.getAllFloUsers();
            loadedFloSize = loadedList.size() + 1;
            loadedList.addAll(Crud.getAllNonFloUsersFromContacts());
            return "";
        }

        protected void showContacts(String contacts) {
            // The old contactsList is emptied and replaced by the loaded list; the adapter keeps
            // its own copy, so this does not change what is on screen until setContacts runs.
            contactsList.clear();
            contactsList = loadedList;
            filteredFloContactsListSize = loadedFloSize;
            if (wrapper != null) {
                wrapper.setVisibility(View.GONE);
            }
            if (editTextSearch != null) {
                if (contactsList.size() > 0) {
                    editTextSearch.setVisibility(View.VISIBLE);
                } else {
                    editTextSearch.setVisibility(View.GONE);
                }
            }
            adapter.setContacts(contactsList);
            // Re-enables the sync button only after a broadcast has set the flag, so the first
            // load from setupViews leaves a running sync animation in place.
            if (stopSyncAnimation) {
                stopSyncAnimation();
            }
        }
    }
}
