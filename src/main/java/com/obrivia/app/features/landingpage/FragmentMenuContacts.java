/*
 * Shows the phone's contacts in a list with two sticky sections, people already on the app and
 * people not on it, and lets the user invite a contact, share a pending payload with them or open
 * a conversation. An AsyncTask reads the lists from the local database and hands a copy to the
 * adapter. The sync button asks for the contacts permission, then binds to
 * MqttConnectionManagerService to start a sync. A local "CONTACT_UPDATE" broadcast triggers a
 * reload that also stops the sync animation. The code reads and writes static state shared with
 * other screens: contactsType, Constants.CONTACT_SYNC_PROCESS, MainApplication.payload and
 * ActivityChat.flag.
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
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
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

import com.clevertap.android.sdk.CleverTapAPI;
import com.clevertap.android.sdk.exceptions.CleverTapMetaDataNotFoundException;
import com.clevertap.android.sdk.exceptions.CleverTapPermissionsNotSatisfied;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.InviteEvent;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;
import com.obrivia.app.R;
import com.obrivia.app.application.MainApplication;
import com.obrivia.app.db.Crud;
import com.obrivia.app.db.FloMember;
import com.obrivia.app.db.FloMember_Table;
import com.obrivia.app.features.chat.ActivityChat;
import com.obrivia.app.features.conversation.ActivityConversation;
import com.obrivia.app.models.contact.NewUser;
import com.obrivia.app.models.mqtt.Payload;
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
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class FragmentMenuContacts extends Fragment {

    /**
     * List view, created in setupViews and given the sticky-header adapter.
     */
    RecyclerView recyclerView;
    /**
     * Sync button; it spins and ignores taps while a sync runs, from startSyncAnimation until
     * stopSyncAnimation.
     */
    private FloatingActionButton fabContactSync;
    /**
     * Static, so the mode is shared by every instance; loadContacts checks for 3 and the row click
     * handler checks for 2 to open a secret conversation.
     */
    public static int contactsType = 1; //1 for all flo users & non users
    //2 for secret
    // 3 for non flo users
    private List<NewUser> contactsList = new ArrayList<>(), floContactsList = new ArrayList<>();
    /**
     * Inflated root view, kept so setupViews can look up the list after onCreateView inflates it.
     */
    private View mView;

    CleverTapAPI cleverTap;
    /**
     * Holds its own copy of the rows, replaced through updateContacts after each database load.
     */
    private RecyclerContactsAdapter adapter;
    /**
     * Parent fragment, dismissed before a conversation is opened; null when this fragment is not
     * nested.
     */
    BottomSheetMenuWrapper bottomSheet;

    UserRequestsPresenter userRequestsPresenter;
    AppUpdateRequestPresenter appUpdateRequestPresenter;
    /**
     * Image URIs taken from the host activity's send intent and passed to the conversation as
     * MULTIPLE_FILES.
     */
    private ArrayList<Uri> multipleImageUris;
    /**
     * Text taken from a text/plain send intent and passed on as SEND_TEXT; it is kept across later
     * row clicks.
     */
    private String sendIntent;

    /*"CONTACT_UPDATE" to get the updated details from service*/
    private boolean stopSyncAnimation = false;
    /**
     * Listens on LocalBroadcastManager between onResume and onStop; each "CONTACT_UPDATE" reloads
     * the lists, and the flag makes updateUi stop the sync animation once the reload ends.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("CONTACT_UPDATE")) {
                stopSyncAnimation = true;
                new GetContactsFromDb().execute(new String[0]);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_menu_contacts, container, false);
        fabContactSync = (FloatingActionButton) mView.findViewById(R.id.fab_contact_sync);
        // Throws ClassCastException if the parent is some other Fragment type, and gives null when
        // the fragment is not nested.
        bottomSheet = (BottomSheetMenuWrapper) getParentFragment();

        fabContactSync.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Value 2 means a sync is already running, so the tap only shows a toast;
                // otherwise the state is set to 1 and the permission-gated sync starts.
                if (Constants.CONTACT_SYNC_PROCESS == 2) {
                    Toast.makeText(getActivity(), "contact sync already in progress", Toast.LENGTH_SHORT).show();
                } else {
                    Constants.CONTACT_SYNC_PROCESS = 1;
                    fetchContacts();
                }
            }
        });
        // Runs after the button listener is set up, because setupViews starts a sync whose
        // animation uses fabContactSync.
        setupViews();
        return mView;
    }

    /* Setups fragment's view and then calls load contacts*/
    private void setupViews() {

        Utility.getTimeIn("on create of contacts");

        // If either CleverTap exception is thrown, cleverTap stays null, and refreshContacts
        // checks for that before pushing its event.
        try {
            cleverTap = CleverTapAPI.getInstance(MainApplication.mContext);
        } catch (CleverTapMetaDataNotFoundException e1) {

        } catch (CleverTapPermissionsNotSatisfied e3) {

        }
        userRequestsPresenter = new UserRequestsPresenter();
        appUpdateRequestPresenter = new AppUpdateRequestPresenter();
        floContactsList = new ArrayList<>();

        WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView = (RecyclerView) mView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(layoutManager);
        // Starts with an empty list so the view can attach right away; the first database load
        // fills it.
        adapter = new RecyclerContactsAdapter(new ArrayList<NewUser>());
        // The decoration asks the adapter for header ids and header views, so headers are drawn
        // over the rows and stick at the top while scrolling.
        StickyRecyclerHeadersDecoration headersDecor = new StickyRecyclerHeadersDecoration(adapter);
        recyclerView.addItemDecoration(headersDecor);
        recyclerView.setAdapter(adapter);
        //Detects touches
        StickyRecyclerHeadersTouchListener touchListener = new StickyRecyclerHeadersTouchListener(recyclerView, headersDecor);
        recyclerView.addOnItemTouchListener(touchListener);

        // Fires for a tap on any sticky header. It logs the invite to CleverTap and Answers, then
        // opens the share flow with the invite link, using the store URL as the default.
        touchListener.setOnHeaderClickListener(
                new StickyRecyclerHeadersTouchListener.OnHeaderClickListener() {
                    @Override
                    public void onHeaderClick(View header, int position, long headerId) {

                        new SingletonCleverTap("Contact Invitation sent", "Success");
                        Answers.getInstance().logInvite(new InviteEvent()
                                .putMethod("ContactInvite"));

                        Utility.shareInviteCode(getActivity(), PreferenceUtils.getWishListUrl("https://play.google.com/store/apps/details?id=com.obrivia.app"));
                    }
                });
        // Shows what is already stored first, then refreshContacts starts a fresh sync whose
        // broadcast causes a second load.
        new GetContactsFromDb().execute(new String[0]);
        refreshContacts();
    }

    /* called by UI thread to sync contacts*/
    public void refreshContacts() {

        // Only the analytics event depends on CleverTap; the sync runs even when the instance
        // could not be created.
        if (cleverTap != null) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("Category", "Contact synchronization");
            map.put("Date", new Date());
            cleverTap.event.push("Product viewed", map);
        }
        fetchContacts();
    }

    /*Starts contact sync animation*/
    public void startSyncAnimation() {
        // Turning off clicks makes taps on the button do nothing during the sync;
        // stopSyncAnimation turns them back on.
        fabContactSync.setClickable(false);
        fabContactSync.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.sync));
    }

    /*stops contact sync animation*/
    public void stopSyncAnimation() {
        fabContactSync.setClickable(true);
        fabContactSync.clearAnimation();
    }


    /**
     * Raw AsyncTask: loadContacts runs on a worker thread and updateUi runs on the UI thread after
     * it finishes. Because execute gets a String[], which is an Object[], that array arrives as
     * params itself, so the cast in doInBackground succeeds.
     */
    public class GetContactsFromDb extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            return loadContacts((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            updateUi((String) result);
        }

        /**
         * Fills the fragment's two lists. In mode 3, floContactsList is left empty after the
         * clear, so every row falls in the "Not on Flochat" section. Otherwise contactsList holds
         * all users and floContactsList sets the size of the first section. Always returns "".
         */
        protected String loadContacts(String... args) {
            contactsList.clear();
            // Emptied here so that a mode 3 load leaves no on-app rows from an earlier load.
            floContactsList.clear();

            if (contactsType == 3) {
                contactsList = Crud.getAllNonFloUsersFromContacts();

            } else {

                contactsList = Crud.getAllUsers();
                // Passes null as the default, so the query may get null when no current user id is
                // stored.
                String userId = PreferenceUtils.getCurrentUserId(null);
                floContactsList = Crud.getAllFloUsersFromContacts(userId);
            }

            return "";
        }

        /**
         * The result is ignored. The adapter always gets the new rows, but the animation is
         * stopped only when the fragment is still attached and a broadcast has set the flag.
         */
        protected void updateUi(String result) {

            adapter.updateContacts(contactsList);
            if (getActivity() != null) {
                if (stopSyncAnimation)
                    stopSyncAnimation();
            }
        }
    }


    @Override
    public void onResume() {

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("CONTACT_UPDATE");
        // Registered on resume and unregistered in onStop, so reloads caused by broadcasts only
        // happen while the screen is visible.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, intentFilter);
        super.onResume();
    }

    /*Fetches contacts with runtime Permission*/
    private void fetchContacts() {
        // Any exception during the permission request is printed and swallowed.
        try {
            if (getActivity() != null) {
                // The animation is started only when the host is ActivityLanding, and
                // onPermissionDenied stops it only under the same check.
                if (getActivity() instanceof ActivityLanding) {
                    startSyncAnimation();
                }
            }
            // Dexter asks for READ_CONTACTS if needed and reports the answer to the listener
            // below.
            Dexter.withActivity(getActivity())
                    .withPermission(Manifest.permission.READ_CONTACTS)
                    .withListener(new PermissionListener() {
                        @Override
                        public void onPermissionGranted(PermissionGrantedResponse response) {

                            Constants.CONTACT_SYNC_PROCESS = 1;

                            if (getActivity() != null) {

                                // Flag 0 means no BIND_AUTO_CREATE, so onServiceConnected runs
                                // only if the service is running or gets started elsewhere. Once
                                // connected, it starts the sync and unbinds right away, because
                                // nothing else is needed from the binder.
                                getActivity().bindService(new Intent(getActivity(), MqttConnectionManagerService.class),
                                        new ServiceConnection() {
                                            @Override
                                            public void onServiceConnected(ComponentName name, IBinder service) {
                                                MqttConnectionManagerService.LocalBinder binder = (MqttConnectionManagerService.LocalBinder) service;
                                                MqttConnectionManagerService mService = binder.getService();

                                                mService.fetchContacts(true);
                                                if (getActivity() != null)
                                                    getActivity().unbindService(this);
                                            }

                                            @Override
                                            public void onServiceDisconnected(ComponentName name) {

                                            }
                                        }, 0);


                            }
                        }

                        @Override
                        public void onPermissionDenied(PermissionDeniedResponse response) {
                            // Resets the shared sync state to 0 so a later tap on the button can
                            // try again.
                            Constants.CONTACT_SYNC_PROCESS = 0;
                            try {
                                if (getActivity() != null) {
                                    if (getActivity() instanceof ActivityLanding) {
                                        stopSyncAnimation();
                                    }

                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                            // Shows no rationale and continues straight to the system permission
                            // dialog.
                            token.continuePermissionRequest();
                        }
                    }).check();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from the row click handler when the host activity was opened with one or more shared
     * images.
     */
    public void setMultipleImageUris(ArrayList<Uri> uris) {
        this.multipleImageUris = uris;
    }

    @Override
    public void onStop() {
        super.onStop();

        // Pairs with the registration in onResume; a broadcast sent while stopped does not reload
        // the list.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
    }



    /*********************************************CONTACTS ADAPTER*****************************************************************************************************************/

    private class RecyclerContactsAdapter extends RecyclerView.Adapter<ContactsViewHolder> implements StickyRecyclerHeadersAdapter {
        /**
         * Rows from 0 to floContactsList.size() minus 1 form the "On Flochat" section; the rest
         * form the "Not on Flochat" section.
         */
        List<NewUser> contacts;
        /*contacts 0-> USING FLOCHAT
         *1->NOT USING FLOCHAT
         * */

        RecyclerContactsAdapter(List<NewUser> contacts) {
            this.contacts = contacts;
        }

        @Override
        public ContactsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_contact_new, parent, false);
            return new ContactsViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(ContactsViewHolder holder, int position) {
            // A null row is not bound, so that holder keeps whatever it showed before, but its
            // separator is still updated.
            final NewUser newUser = contacts.get(position);
            if (newUser != null) {
                holder.bindItem(newUser, position);
            }
            // Hides the separator under the last row of the first section. For example, with 5
            // on-app contacts the row at position 4 has none. With an empty first section the
            // target is -1, so every separator stays visible.
            if (holder.getAdapterPosition() == floContactsList.size() - 1) {
                holder.separator.setVisibility(View.GONE);
            } else {
                holder.separator.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public long getHeaderId(int position) {
            // Gives header id 0 or 1 by position. With 3 on-app contacts, positions 0 to 2 get
            // header 0 and position 3 onward gets header 1, so only two headers are drawn.
            return position < floContactsList.size() ? 0 : 1;
        }

        @Override
        public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_header, parent, false);

            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {

            // Casts to RelativeLayout, which requires recycler_header to have that view as its
            // root.
            RelativeLayout layout = (RelativeLayout) holder.itemView;
            TextView textView = (TextView) layout.findViewById(R.id.header);
            View send_invite_header = layout.findViewById(R.id.send_invite);

            // Uses the same boundary as getHeaderId. The send-invite view shows only on the second
            // section, and its tag "0" or "1" matches the section codes in the adapter's field
            // comment.
            if (position < floContactsList.size()) {
                textView.setText("On Flochat");
                send_invite_header.setVisibility(View.GONE);
                send_invite_header.setTag("0");
            } else {
                textView.setText("Not on Flochat");
                send_invite_header.setVisibility(View.VISIBLE);
                send_invite_header.setTag("1");
            }

        }

        @Override
        public int getItemCount() {
            return contacts.size();
        }

        /**
         * Copies the list instead of keeping the caller's instance. loadContacts clears and
         * replaces the fragment's lists on a worker thread, and the copy keeps that from changing
         * the rows the adapter is showing.
         */
        void updateContacts(List<NewUser> list) {
            // Clears the adapter's previous copy, which is never the caller's list.
            contacts.clear();
            contacts = null;

            contacts = new ArrayList<>(list);
            // A full refresh, so the rows and the sticky headers are all rebuilt.
            notifyDataSetChanged();
        }
    }

    /**********************************************VIEW HOLDER CLASS*******************************************************************************************************************/
    class ContactsViewHolder extends RecyclerView.ViewHolder {

        /**
         * Whole row view, used as the click target for opening or sharing with the contact.
         */
        View root;
        ImageView avatar;
        TextView contactName, contactUsername, contactNumber;
        /**
         * separator is hidden below the last on-app row; invite shows only for contacts who have
         * no user id.
         */
        View separator, invite;
        ImageView block;

        ContactsViewHolder(View itemView) {
            super(itemView);
            root = itemView;
            avatar = (ImageView) itemView.findViewById(R.id.avatar);
            contactName = (TextView) itemView.findViewById(R.id.contact_name);
            contactUsername = (TextView) itemView.findViewById(R.id.contact_username);
            contactNumber = (TextView) itemView.findViewById(R.id.contact_number);
            separator = itemView.findViewById(R.id.separator);
            invite = itemView.findViewById(R.id.invite);
            block = (ImageView) itemView.findViewById(R.id.block);
        }

        /* BINDS DATA CORRESPONDING TO CONTACT POSITION TO VIEW HOLDER*/
        public void bindItem(final NewUser newUser, final int position) {
            // Expects getUser() to be non-null; a null would throw here before anything else is
            // bound.
            contactName.setText(newUser.getUser().getName());

            // An empty user id marks someone not on the app. They get the invite button and no
            // "@username" line; app users get the reverse.
            if (newUser.getUser().getUserId().equals("")) {
                invite.setVisibility(View.VISIBLE);
                contactUsername.setVisibility(View.GONE);
            } else {
                invite.setVisibility(View.GONE);
                contactUsername.setVisibility(View.VISIBLE);
                contactUsername.setText("@" + newUser.getUsername());
            }


            // The raw number is set first, so it stays on screen when parsing fails below.
            contactNumber.setText(newUser.getUser().getPhone());
            PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
            try {
                // Parses using the country code stored in preferences, "IN" by default. For
                // example, "9876543210" with region IN formats as "+91 98765 43210". An
                // unparseable number throws NumberParseException and leaves the raw text.
                Phonenumber.PhoneNumber phoneNumberProto = phoneUtil.parse(newUser.getUser().getPhone(), PreferenceUtils.getCountryShortCode("IN"));
                String formatted = phoneUtil.format(phoneNumberProto, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
                contactNumber.setText(formatted);
            } catch (NumberParseException e) {
                e.printStackTrace();
            }
            // A non-empty base64 thumbnail wins. Otherwise placeholder 0 uses the bundled image,
            // and any other value looks up a stored base64 placeholder keyed by that number.
            if (newUser.getUser().getThumb() != null && !newUser.getUser().getThumb().equals("")) {
                avatar.setImageBitmap(Utility.getBitmapFromBase64(newUser.getUser().getThumb()));
            } else {
                if (newUser.getUser().getPlaceholder() == 0) {
                    Drawable image = getResources().getDrawable(R.drawable.floda_cut_out);
                    avatar.setImageBitmap(((BitmapDrawable) image).getBitmap());
                } else {
                    // Any failure while reading or decoding the stored placeholder falls back to
                    // the bundled image.
                    try {
                        String image_str = PreferenceUtils.getPlaceholder("" + newUser.getUser().getPlaceholder(), "1");
                        avatar.setImageBitmap(Utility.getBitmapFromBase64(image_str));
                    } catch (Exception e) {
                        Drawable image = getResources().getDrawable(R.drawable.floda_cut_out);
                        avatar.setImageBitmap(((BitmapDrawable) image).getBitmap());

                    }

                }
            }


            // Decides in order: contacts without an id get the invite share, the "bot" id does
            // nothing, a pending payload opens a share dialog, and otherwise a conversation opens.
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checks for null here, unlike bindItem, so a row with no id opens the share
                    // flow instead of failing.
                    if (newUser.getUser().getUserId() == null || newUser.getUser().getUserId().equals("")) {
                        Answers.getInstance().logInvite(new InviteEvent()
                                .putMethod("ContactInvite"));

                        Utility.shareInviteCode(getActivity(), PreferenceUtils.getWishListUrl("https://play.google.com/store/apps/details?id=com.obrivia.app"));

                        return;
                    }
                    if (newUser.getUser().getUserId().equals("bot")) {
                        return;
                    }
                    // A non-null global payload means the user arrived with content to share, so
                    // the tap confirms sharing it with this contact.
                    if (MainApplication.payload != null) {
                        final String userId = newUser.getUser().getUserId();

                        new AlertDialog.Builder(getActivity())
                                .setTitle("Share")
                                .setMessage("Share with " + newUser.getUsername() + "?")
                                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {

                                        // Binds with flag 0, so the share runs only once the
                                        // messaging service is connected.
                                        getActivity().bindService(new Intent(getActivity(), MqttConnectionManagerService.class),
                                                new ServiceConnection() {
                                                    @Override
                                                    public void onServiceConnected(ComponentName name, IBinder service) {
                                                        MqttConnectionManagerService.LocalBinder binder = (MqttConnectionManagerService.LocalBinder) service;
                                                        MqttConnectionManagerService mService = binder.getService();

                                                        // Read again after connecting because the payload
                                                        // may have been cleared since the dialog was shown,
                                                        // for example by a share to someone else. In that
                                                        // case the service is just unbound.
                                                        Payload mPayload = MainApplication.payload;
                                                        if (mPayload == null) {
                                                            getActivity().unbindService(this);
                                                            return;
                                                        }
                                                        // Cleared before saving so the payload is used once;
                                                        // the next row tap takes the normal conversation
                                                        // path.
                                                        MainApplication.payload = null;
                                                        // The payload is stamped with the share time before
                                                        // it is saved and sent.
                                                        mPayload.time = System.currentTimeMillis();

                                                        mService.saveVerticalToDb(mPayload, true, userId);

                                                        // Category 19 is only saved locally; any other
                                                        // category is also published to the contact with the
                                                        // "DISCOVER" tag.
                                                        if (mPayload.getCategory() != 19) {
                                                            mService.publishMessage(userId, mPayload, "DISCOVER");
                                                        }
                                                        getActivity().unbindService(this);

                                                        Intent intent = new Intent(getActivity(), ActivityConversation.class);
                                                        // Uses the contact's name as the title, or the
                                                        // username when the name is null or empty; the same
                                                        // rule applies to the other conversation launch.
                                                        intent.putExtra("TITLE", (newUser.getUser().getName() != null && !newUser.getUser().getName().equals("")) ? newUser.getUser().getName() : newUser.getUsername());
                                                        intent.putExtra("SENDER_ID", userId);
                                                        intent.putExtra("HAS_LEFT", false);
                                                        intent.putExtra("THUMB", newUser.getUser().getThumb());
                                                        startActivity(intent);

                                                    }

                                                    @Override
                                                    public void onServiceDisconnected(ComponentName name) {

                                                    }
                                                }, 0);

                                    }
                                }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                                // Declining drops the pending payload, so it is not offered again
                                // on the next tap.
                                if (MainApplication.payload != null) {

                                    MainApplication.payload = null;
                                }

                            }
                        }).setIcon(android.R.drawable.ic_dialog_alert)
                                .show();


                    } else {

                        // A conversation opens only for contacts with a local FloMember row;
                        // without one, the tap does nothing.
                        FloMember floMember = SQLite.select().from(FloMember.class).where(FloMember_Table.id.eq(newUser.getUser().getUserId())).querySingle();

                        if (floMember != null) {
                            // The block list is a comma-separated string. For example, "a1,b2"
                            // splits into "a1" and "b2", so "b2" gets the toast and no chat. The
                            // default "" splits to one empty entry, which matches no real id.
                            if (java.util.Arrays.asList(PreferenceUtils.getBlockList("").split(",")).contains(newUser.getUser().getUserId())) {
                                Toast.makeText(getActivity(), getString(R.string.unblock_them_to_chat_), Toast.LENGTH_LONG).show();
                                return;
                            }
                            String userId = newUser.getUser().getUserId();
                            // In secret mode the conversation id is the user id with "secret" in
                            // front, for example "u42" becomes "secretu42".
                            if (contactsType == 2) {
                                //secret
                                userId = "secret" + newUser.getUser().getUserId();

                                FloMember mFloMember = SQLite.select().from(FloMember.class).where(FloMember_Table.id.eq(userId)).querySingle();
                                // Creates a copy of the contact's member row under the prefixed id
                                // the first time, so the secret conversation has its own member
                                // row. Later taps reuse it.
                                if (mFloMember == null) {
                                    FloMember floMember1 = new FloMember();
                                    floMember1.name = floMember.name;
                                    floMember1.username = floMember.username;
                                    floMember1.phone = floMember.phone;
                                    floMember1.id = userId;
                                    floMember1.pictureUrl = floMember.pictureUrl;
                                    floMember1.thumb = floMember.thumb;
                                    floMember1.status = floMember.status;
                                    floMember1.members = floMember.members;
                                    floMember1.isBlocked = floMember.isBlocked;
                                    floMember1.isMuted = floMember.isMuted;
                                    floMember1.placeholder = floMember.placeholder;
                                    floMember1.presence = floMember.presence;
                                    floMember1.save();
                                }
                            }

                            // Reads the intent that started the host activity, to pick up content
                            // shared into the app from elsewhere.
                            Intent intent = getActivity().getIntent();
                            String action = intent.getAction();
                            String type = intent.getType();
                            // Multiple images arrive as a list in EXTRA_STREAM; a single image is
                            // wrapped in a one-element list. All of it is picked up only while
                            // ActivityChat.flag is 0.
                            if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null) {
                                if (type.startsWith("image/")) {
                                    if (ActivityChat.flag == 0) {
                                        ArrayList<Uri> imageUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                                        setMultipleImageUris(imageUris);
                                    }
                                }
                            } else if (Intent.ACTION_SEND.equals(action) && type != null) {

                                if (type.startsWith("image/")) {
                                    if (ActivityChat.flag == 0) {
                                        ArrayList<Uri> uri = new ArrayList<>();
                                        uri.add((Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM));
                                        setMultipleImageUris(uri);
                                    }
                                } else if ("text/plain".equals(type)) {
                                    // Plain text is kept in sendIntent and later sent as SEND_TEXT
                                    // instead of the files.
                                    if (ActivityChat.flag == 0) {
                                        sendIntent = intent.getStringExtra(Intent.EXTRA_TEXT);
                                    }
                                }
                            }
                            /*sheet dismiss*/

                            if (bottomSheet != null) {
                                // The bottom sheet is closed before the conversation starts.
                                if (bottomSheet.isVisible()) {
                                    bottomSheet.dismiss();
                                }
                            }
                            Intent intent_conversation = new Intent(getActivity(), ActivityConversation.class);
                            intent_conversation.putExtra("TITLE", (newUser.getUser().getName() != null && !newUser.getUser().getName().equals("")) ? newUser.getUser().getName() : newUser.getUsername());
                            intent_conversation.putExtra("SENDER_ID", userId);
                            intent_conversation.putExtra("IS_INITIATED", true);
                            intent_conversation.putExtra("THUMB", newUser.getUser().getThumb());

                            // Content is attached only while ActivityChat.flag is 0, and the flag
                            // is then set to 1, so only the first conversation opened gets it.
                            // When no text was captured, the image list is attached even if it is
                            // null.
                            if (ActivityChat.flag == 0) {
                                if (sendIntent != null) {
                                    if (!sendIntent.equals("")) {
                                        intent_conversation.putExtra("SEND_TEXT", sendIntent);
                                    }

                                } else {
                                    intent_conversation.putExtra("MULTIPLE_FILES", multipleImageUris);
                                }
                                ActivityChat.flag = 1;

                            }
                            startActivity(intent_conversation);
                        }
                    }

                }
            });

            // Does the same as a header tap: logs the invite to both analytics tools and opens the
            // share flow with the invite link.
            invite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new SingletonCleverTap("Contact Invitation sent", "Success");
                    Answers.getInstance().logInvite(new InviteEvent()
                            .putMethod("ContactInvite"));

                    Utility.shareInviteCode(getActivity(), PreferenceUtils.getWishListUrl("https://play.google.com/store/apps/details?id=com.obrivia.app"));
                }
            });

        }
    }

}
