package com.obrivia.app.features.contacts;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.clevertap.android.sdk.CleverTapAPI;
import com.clevertap.android.sdk.exceptions.CleverTapMetaDataNotFoundException;
import com.clevertap.android.sdk.exceptions.CleverTapPermissionsNotSatisfied;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.InviteEvent;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.gson.Gson;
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
import com.obrivia.app.features.conversation.ActivityBot;
import com.obrivia.app.features.conversation.ActivityConversation;
import com.obrivia.app.models.contact.NewUser;
import com.obrivia.app.models.mqtt.Payload;
import com.obrivia.app.models.updateappmodel.UpdateModel;
import com.obrivia.app.mqtt.MqttConnectionManagerService;
import com.obrivia.app.presenter.AppUpdateRequestPresenter;
import com.obrivia.app.presenter.UserRequestsPresenter;
import com.obrivia.app.utils.Constants;
import com.obrivia.app.utils.DialogRationaleLocation;
import com.obrivia.app.utils.PreferenceUtils;
import com.obrivia.app.utils.SingletonCleverTap;
import com.obrivia.app.utils.Utility;
import com.obrivia.app.utils.WrapContentLinearLayoutManager;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersTouchListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import pl.charmas.android.reactivelocation.ReactiveLocationProvider;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;

/**
 * Acts as the callback for AppUpdateRequestPresenter; getAddress passes this fragment to
 * getUpdate, so onUpdateSuccess and onUpdateError run only after a location has been resolved.
 */
public class FragmentContacts extends Fragment implements AppUpdateRequestPresenter.UpdateInterface {

    /**
     * Used twice: as the expiration of the location request and as the Rx timeout, so a fresh fix
     * has at most ten seconds to arrive before the fallback runs.
     */
    private final static long LOCATION_TIMEOUT_IN_SECONDS = 10;
    private final static long LOCATION_UPDATE_INTERVAL = 60;
    /**
     * Fixes whose reported accuracy is 100 m or worse are dropped by the filter in
     * getCurrentLocation. For example, a fix at 80 m passes and one at 150 m is skipped.
     */
    private final static float SUFFICIENT_ACCURACY = 100; //required location accuracy in meter
    /**
     * Assigned only in getLastKnownLocation, each time that method runs.
     */
    private FusedLocationProviderClient mFusedLocationProviderClient;
    /**
     * Request code handed to startResolutionForResult when the location settings dialog must be
     * shown; the result is delivered to the host activity, not to this fragment.
     */
    private static final int FETCH_LOCATION = 1;
    /**
     * A new dialog is created on every getLocation call; it is shown only while a location is
     * being fetched and is dismissed in getAddress.
     */
    private ProgressDialog progressDialog;
    /**
     * Static, so it is shared by every instance. When true, a row tap opens the conversation under
     * an id prefixed with "secret" and backed by a copied FloMember row.
     */
    public static boolean isSecret = false;
    View rootView;
    @BindView(R.id.contacts_switch)
    SwitchCompat contactsSwitch;
    RecyclerView recyclerView;
    private RecyclerContactsAdapter adapter;
    UserRequestsPresenter userPresenter;
    AppUpdateRequestPresenter appUpdatePresenter;
    CleverTapAPI cleverTapApi;
    int retryCount = 0;
    private Uri ImageUri;
    /**
     * Set in onAttach. It supplies resources in bindItem and the context for the location calls
     * made from the settings and Rx callbacks.
     */
    private Context mContext;


    /**
     * Reloads both lists from the database on CONTACT_UPDATE. It is registered in onResume and
     * removed in onStop and onDestroy, so broadcasts sent while the fragment is stopped are not
     * seen.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(action.equals("CONTACT_UPDATE")){
                new GetContactsFromDb().execute();

            }
        }
    };
    /**
     * Every contact. GetContactsFromDb replaces this reference on a background thread, and the
     * adapter only ever holds a copy of it.
     */
    @NonNull
    private List<NewUser> contactsList = new ArrayList<>();

    /**
     * Contacts who have an account. Its size also decides where the header switches from 0 to 1
     * and which row hides its separator, so it must match the registered rows at the top of the
     * shown list.
     */
    @NonNull
    private List<NewUser> floContactsList = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching, because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_contacts,container, false);
        rootView.setTag("0");
        // Fills contactsSwitch through its @BindView annotation, so this must run before the
        // switch listener is set further down.
        ButterKnife.bind(this, rootView);
        Utility.getTimeIn("on create of contacts");
        try {
            // getInstance can throw. The exceptions are swallowed and cleverTapApi stays null,
            // which refreshContacts checks before pushing events.
            cleverTapApi = CleverTapAPI.getInstance(MainApplication.mContext);
        } catch (CleverTapMetaDataNotFoundException | CleverTapPermissionsNotSatisfied e) {

        }

        userPresenter = new UserRequestsPresenter();
        appUpdatePresenter = new AppUpdateRequestPresenter();
        // Reset to empty so that, until the first load finishes, getHeaderId places every row
        // under header 1.
        floContactsList = new ArrayList<>();

        WrapContentLinearLayoutManager linearLayoutManager = new WrapContentLinearLayoutManager
                (getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        this.recyclerView = rootView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(linearLayoutManager);
        // Starts empty; GetContactsFromDb.onPostExecute fills it with the full contact list.
        this.adapter = new RecyclerContactsAdapter(new ArrayList<>());
        // The decoration groups consecutive rows by getHeaderId. The touch listener needs this
        // same decoration to work out which header was tapped.
        final StickyRecyclerHeadersDecoration headersDecor = new StickyRecyclerHeadersDecoration(adapter);
        recyclerView.addItemDecoration(headersDecor);
        recyclerView.setAdapter(adapter);
        final StickyRecyclerHeadersTouchListener touchListener = new
                StickyRecyclerHeadersTouchListener(recyclerView, headersDecor);
        recyclerView.addOnItemTouchListener(touchListener);
        // Taps on either header send an invite, because headerId is never checked. The invite view
        // in the header is only made visible in the second section.
        touchListener.setOnHeaderClickListener(
                new StickyRecyclerHeadersTouchListener.OnHeaderClickListener() {
                    @Override
                    public void onHeaderClick(View header, int position, long headerId) {
                        new SingletonCleverTap("Contact Invitation sent", "Success");
                        Answers.getInstance().logInvite(new InviteEvent()
                                .putMethod("ContactInvite"));
                        Utility.shareInviteCode(getActivity(), PreferenceUtils.getWishListUrl(
                                "https://play.google.com/store/apps/details?id=com.obrivia.app"));
                    }
                });
        // Loads the stored lists at once, whether or not a resync follows, so the screen shows
        // data without waiting for the network.
        new GetContactsFromDb().execute();
        // On shows only registered contacts and off shows all of them. Each call hands the adapter
        // a new copy, and onPostExecute always passes contactsList, whatever state the switch is
        // in.
        contactsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b){
                    adapter.updateContacts(floContactsList);
                }
                else {
                    adapter.updateContacts(contactsList);
                }
            }
        });

        // resync contacts when the last sync is older than six hours
        if (System.currentTimeMillis() - PreferenceUtils.getSaveTime(0) > 21600000) {
            // If no save time is stored, the default 0 makes the difference exceed the threshold,
            // so the first run always syncs.
            refreshContacts();
        }
        return rootView;
    }

    /**
     * Public entry point for a resync. It records an analytics event only when the CleverTap
     * instance was obtained, then hands off to fetchContacts.
     */
    public void refreshContacts() {
        if (cleverTapApi != null) {
            HashMap<String, Object> prodViewedAction = new HashMap<>();
            prodViewedAction.put("Category", "Contact synchronization");
            prodViewedAction.put("Date", new Date());
            cleverTapApi.event.push("Product viewed", prodViewedAction);
        }
        fetchContacts();
    }

    /**
     * Starts the host's sync animation, then asks Dexter for READ_CONTACTS. On grant, the MQTT
     * service is asked to fetch contacts; on denial, the sync flag is reset and the animation
     * stops. After a grant, the animation is stopped in showContacts when the database is next
     * loaded.
     */
    private void fetchContacts() {
        try {
            if (getActivity() != null && getActivity() instanceof ActivityChat) {
                ((ActivityChat) getActivity()).startSyncAnimation();
            }
            Dexter.withActivity(getActivity())
                    .withPermission(Manifest.permission.READ_CONTACTS)
                    .withListener(new PermissionListener() {
                        @Override
                        public void onPermissionGranted(PermissionGrantedResponse response) {
                            // Set before binding, so other code reading
                            // Constants.CONTACT_SYNC_PROCESS sees the sync as running while the
                            // service works.
                            Constants.CONTACT_SYNC_PROCESS = 1;
                            // Flags 0 leaves out BIND_AUTO_CREATE, so onServiceConnected fires
                            // only if the service is already running. Otherwise nothing is fetched
                            // and the animation keeps going.
                            if (getActivity() != null)
                                getActivity().bindService(new Intent(getActivity(),
                                        MqttConnectionManagerService.class),
                                        new ServiceConnection() {
                                            @Override
                                            public void onServiceConnected(ComponentName name,
                                                                           IBinder iBinder) {
                                                ((MqttConnectionManagerService.LocalBinder)
                                                        iBinder).getService().fetchContacts(true);
                                                // The connection is used for one call and then
                                                // released. The check covers the fragment being
                                                // detached before the service connected.
                                                if (getActivity() != null)
                                                    getActivity().unbindService(this);
                                            }

                                            @Override
                                            public void onServiceDisconnected(ComponentName
                                                                                      componentName) {
                                            }
                                        }, 0);
                        }

                        @Override
                        public void onPermissionDenied(PermissionDeniedResponse response) {
                            Constants.CONTACT_SYNC_PROCESS = 0;
                            try {
                                if (getActivity() != null && getActivity() instanceof ActivityChat) {
                                    ((ActivityChat) getActivity()).stopSyncAnimation();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }

                        @Override
                        public void onPermissionRationaleShouldBeShown(PermissionRequest permission,
                                                                       PermissionToken token) {
                            // No rationale is shown here; the system request simply continues.
                            token.continuePermissionRequest();
                        }
                    }).check();
        }catch (Exception e){
            e.printStackTrace();
        }

    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only the view reference is dropped; the adapter and both lists survive, so a recreated
        // view builds a new adapter and reloads.
        recyclerView = null;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for later use because the location and binding callbacks may run when the view is
        // gone.
        this.mContext=context;

    }

    @Override
    public void onUpdateSuccess(UpdateModel updateModel, boolean blockAddModified) {
        int verticalsVersion = updateModel.getFloPartners().getVerticalsJsonVersion();
        if(verticalsVersion != PreferenceUtils.getFloVerticalVersion(0)) {
            PreferenceUtils.setFloVerticalVersion(verticalsVersion);
            PreferenceUtils.setFloVerticalJsonObject(new Gson().toJson(updateModel.getFloPartners().getVerticals()));
        }
    }

    @Override
    public void onUpdateError(String error) {

    }


    /**
     * Rows come from its own copy of a list. Headers are derived purely from position compared
     * with floContactsList.size(), which assumes the shown list starts with the registered
     * contacts.
     */
    private class RecyclerContactsAdapter extends RecyclerView.Adapter<ContactsViewHolder> implements StickyRecyclerHeadersAdapter  {

        /**
         * Replaced by a fresh copy on every updateContacts call, never shared with the fragment's
         * fields.
         */
        List<NewUser> contacts;


        RecyclerContactsAdapter(List<NewUser> contacts) {
            this.contacts = contacts;
        }

        @Override
        public ContactsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = null;
            ContactsViewHolder viewHolder = null;
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_contact_new, parent, false);
            viewHolder = new ContactsViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(ContactsViewHolder holder, int position) {
            NewUser user = contacts.get(position);
            if(user != null)
                holder.bindItem(user,position);
            // Hides the separator on the last registered row so the divider does not run into the
            // next header. For example, with 3 registered contacts, position 2 hides it and every
            // other row shows it.
            if(holder.getAdapterPosition() == floContactsList.size() - 1){
                holder.separator.setVisibility(View.GONE);
            }
            else{
                holder.separator.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public long getHeaderId(int i) {
            // For example, with 3 registered contacts, positions 0 to 2 return 0 and position 3
            // onward returns 1. The library draws one header for each run of equal ids.
            if (i < floContactsList.size()) {
                return 0;
            } else {
                return 1;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_header, parent, false);
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast requires recycler_header's root view to be a RelativeLayout.
            RelativeLayout view1 = (RelativeLayout) holder.itemView;
            TextView textView = view1.findViewById(R.id.header);
            View view = view1.findViewById(R.id.send_invite);
            // The position passed here is the item's position, so the same split rule as
            // getHeaderId decides the text. The tag "0" or "1" marks which section the invite view
            // belongs to.
            if (position < floContactsList.size()) {
                textView.setText("On Flochat");
                view.setVisibility(View.GONE);
                view.setTag("0");
            }
            else {
                textView.setText("Not on Flochat");
                view.setVisibility(View.VISIBLE);
                view.setTag("1");
            }
        }

        @Override
        public int getItemCount() {
            return contacts.size();
        }

        /**
         * clear only touches the adapter's own list, because this.contacts is always the
         * constructor's empty list or an earlier copy. Copying means later changes to the caller's
         * list, such as the clear in doInBackground, do not change the rows until the next call.
         */
        void updateContacts(List<NewUser> contacts) {
            this.contacts.clear();
            this.contacts = null;
            this.contacts = new ArrayList<>(contacts);
            notifyDataSetChanged();
        }

    }

    /**
     * Looks up each view of card_contact_new once, so binding does not repeat findViewById.
     */
    class ContactsViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        ImageView avatar,blockIcon;
        TextView nameText, usernameText, numberText;
        View inviteButton;
        View separator;

        ContactsViewHolder(View itemView) {
            super(itemView);
            this.rootView = itemView;
            avatar = itemView.findViewById(R.id.avatar);
            nameText = itemView.findViewById(R.id.contact_name);
            usernameText = itemView.findViewById(R.id.contact_username);
            numberText = itemView.findViewById(R.id.contact_number);
            separator = itemView.findViewById(R.id.separator);
            inviteButton = itemView.findViewById(R.id.invite);
            blockIcon = itemView.findViewById(R.id.block);
        }


        /**
         * An empty user id marks a contact without an account: it gets the invite button and no
         * username. The number is first shown raw, then replaced by its international form if
         * libphonenumber can parse it using the stored country short code (default "IN"); for
         * example, "9876543210" becomes "+91 98765 43210". The avatar prefers the base64 thumb,
         * then the bundled drawable for placeholder 0, then the stored placeholder string for that
         * number, and falls back to the drawable if decoding throws.
         */
        public void bindItem(final NewUser user,int pos) {
            nameText.setText(user.getUser().getName());

            if(user.getUser().getUserId().equals("")) {
                inviteButton.setVisibility(View.VISIBLE);
                usernameText.setVisibility(View.GONE);
            } else {
                inviteButton.setVisibility(View.GONE);
                usernameText.setVisibility(View.VISIBLE);
                usernameText.setText("@" + user.getUsername());
            }
            // Left as the raw string when parsing fails, because the catch only prints the error.
            numberText.setText(user.getUser().getPhone());
            PhoneNumberUtil phoneUtil =
                    PhoneNumberUtil.getInstance();
            try {
                Phonenumber.PhoneNumber number = phoneUtil.parse(user.getUser().getPhone(),
                        PreferenceUtils.getCountryShortCode("IN"));
                numberText.setText(phoneUtil.format(number,
                        PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL));

            } catch (NumberParseException e) {
                e.printStackTrace();
            }

            if (user.getUser().getThumb() != null && !user.getUser().getThumb().equals("")) {
                avatar.setImageBitmap(Utility.getBitmapFromBase64(user.getUser().getThumb()));
            } else if (user.getUser().getPlaceholder() == 0) {
                // The cast requires floda_cut_out to be a bitmap drawable.
                Drawable icon = mContext.getResources().getDrawable(R.drawable.floda_cut_out);
                avatar.setImageBitmap(((BitmapDrawable) icon).getBitmap());
            } else {
                try {
                    // Looks up the stored base64 image keyed by the placeholder number as text,
                    // for example placeholder 4 reads key "4", with "1" as the default value.
                    String thumb = PreferenceUtils.getPlaceholder(user.getUser().getPlaceholder() + "", "1");
                    avatar.setImageBitmap(Utility.getBitmapFromBase64(thumb));
                } catch (Exception ex) {
                    Drawable icon = mContext.getResources().getDrawable(R.drawable.floda_cut_out);
                    avatar.setImageBitmap(((BitmapDrawable) icon).getBitmap());
                }
            }
            // The click is routed by user id and by whether a payload is waiting in
            // MainApplication.payload. The routes are: an invite for no id, the bot for "bot", a
            // share confirmation when a payload exists, and otherwise a conversation.
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unlike bindItem, this also treats a null id as a contact without an account.
                    if (user.getUser().getUserId() == null || user.getUser().getUserId().equals(""))  {
                        Answers.getInstance().logInvite(new InviteEvent()
                                .putMethod("ContactInvite"));
                        Utility.shareInviteCode(getActivity(), PreferenceUtils.getWishListUrl(
                                "https://play.google.com/store/apps/details?id=com.obrivia.app"));

                    } else {
                        // The bot row starts the location flow only when nothing is waiting to be
                        // shared; with a payload pending, it only shows a toast and the payload
                        // stays set.
                        if(user.getUser().getUserId().equals("bot")){
                            if (MainApplication.payload == null) {
                                getLocation();
                            } else {
                                Toast.makeText(getActivity(), getString(R.string.floda_only_sends_files_not_receive), Toast.LENGTH_SHORT).show();
                            }
                        }
                        else {
                            // With a payload waiting, the user confirms first. Yes saves it to the
                            // database, publishes it (except category 19), and opens the
                            // conversation. No discards the payload.
                            if (MainApplication.payload != null) {
                                final String userId = user.getUser().getUserId();
                                new AlertDialog.Builder(getActivity())
                                        .setTitle("Share")
                                        .setMessage("Share with " + user.getUsername() + "?")
                                        .setPositiveButton(android.R.string.yes, new
                                                DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog,
                                                                        int which) {
                                                        getActivity().bindService(new Intent(getActivity(), MqttConnectionManagerService.class), new ServiceConnection() {
                                                            @Override
                                                            public void onServiceConnected(ComponentName name, IBinder iBinder) {
                                                                MqttConnectionManagerService mService = ((MqttConnectionManagerService.LocalBinder) iBinder).getService();
                                                                Payload payload = MainApplication.payload;
                                                                // Re-read here because the payload is a static field
                                                                // that can be cleared between the dialog and the
                                                                // service connecting; in that case the connection is
                                                                // released and nothing is sent.
                                                                if (payload == null) {
                                                                    getActivity().unbindService(this);
                                                                    return;
                                                                }
                                                                // Cleared before sending so that the same payload is
                                                                // shared only once, even if the user taps again.
                                                                MainApplication.payload = null;
                                                                // The timestamp marks the moment of sending, not the
                                                                // moment the payload was created.
                                                                payload.time = System.currentTimeMillis();
                                                                mService.saveVerticalToDb(payload, true, userId);
                                                                if (payload.getCategory() != 19) {
                                                                    mService.publishMessage(userId, payload, "DISCOVER");
                                                                }
                                                                getActivity().unbindService(this);

                                                                Intent intent = new Intent(getActivity(), ActivityConversation.class);
                                                                intent.putExtra("TITLE", user.getUser().getName() == null || user.getUser().getName().equals("") ? user.getUsername() : user.getUser().getName());
                                                                intent.putExtra("SENDER_ID", userId);
                                                                intent.putExtra("HAS_LEFT", false);
                                                                intent.putExtra("THUMB", user.getUser().getThumb());
                                                                startActivity(intent);
                                                            }

                                                            @Override
                                                            public void onServiceDisconnected(ComponentName name) {

                                                            }
                                                        }, 0);
                                                    }
                                                })
                                        .setNegativeButton(android.R.string.no, new
                                                DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog,
                                                                        int which) {
                                                        MainApplication.payload = null;
                                                    }
                                                })
                                        .setIcon(android.R.drawable.ic_dialog_alert)
                                        .show();
                            } else {
                                // A registered contact opens a chat only if a local FloMember row
                                // exists for its id; without one, the tap does nothing.
                                FloMember member = SQLite.select().from(FloMember.class).where(FloMember_Table.id.eq(user.getUser().getUserId())).querySingle();
                                if (member != null) {
                                    // The block list is a comma-separated string of ids. For
                                    // example, "a,b" with id "b" shows the toast instead of
                                    // opening the chat.
                                    if (java.util.Arrays.asList(PreferenceUtils.getBlockList("").split(",")).contains(user.getUser().getUserId())) {
                                        Toast.makeText(getActivity(), getString(R.string.unblock_them_to_chat_), Toast.LENGTH_LONG).show();
                                    } else {
                                        String id = user.getUser().getUserId();
                                        // A secret chat uses a separate id, "secret" plus the user
                                        // id. It gets its own FloMember row, copied field by field
                                        // from the normal one the first time and reused after
                                        // that.
                                        if (isSecret) {
                                            id = "secret" + user.getUser().getUserId();
                                            FloMember member_secret = SQLite.select().from(FloMember.class).where(FloMember_Table.id.eq(id)).querySingle();
                                            if(member_secret == null) {
                                                member_secret = new FloMember();
                                                member_secret.name = member.name;
                                                member_secret.username = member.username;
                                                member_secret.phone = member.phone;
                                                member_secret.id = id;
                                                member_secret.pictureUrl = member.pictureUrl;
                                                member_secret.thumb = member.thumb;
                                                member_secret.status = member.status;
                                                member_secret.members = member.members;
                                                member_secret.isBlocked = member.isBlocked;
                                                member_secret.isMuted = member.isMuted;
                                                member_secret.placeholder = member.placeholder;
                                                member_secret.presence = member.presence;
                                                member_secret.save();
                                            }

                                        }
                                        // Reads the intent that started the host activity so that
                                        // shared content is forwarded to the chat. The
                                        // ActivityChat.flag check limits this to taps made while
                                        // the flag is still 0.
                                        Intent intent = getActivity().getIntent();
                                        String action = intent.getAction();
                                        String type = intent.getType();
                                        if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null) {
                                            if (type.startsWith("image/") && ActivityChat.flag==0) {
                                                ArrayList<Uri> imageUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                                                setMultipleImageUris(imageUris);
                                            }
                                        }
                                        else if (Intent.ACTION_SEND.equals(action) && type != null) {
                                            if (type.startsWith("image/") && ActivityChat.flag==0) {
                                                ArrayList<Uri> imageUris = new ArrayList<>();
                                                Uri ImageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                                                imageUris.add(ImageUri);
                                                setMultipleImageUris(imageUris);

                                            } else if ("text/plain".equals(type) && ActivityChat.flag==0) {
                                                // Stored in a field, so the text stays available for
                                                // later taps until it is overwritten.
                                                sendintent = intent.getStringExtra(Intent.EXTRA_TEXT);
                                            }
                                        }

                                        Intent conversationIntent = new Intent(getActivity(), ActivityConversation.class);
                                        conversationIntent.putExtra("TITLE", user.getUser().getName() == null || user.getUser().getName().equals("") ? user.getUsername() : user.getUser().getName());
                                        conversationIntent.putExtra("SENDER_ID", id);
                                        conversationIntent.putExtra("IS_INITIATED", true);
                                        conversationIntent.putExtra("THUMB", user.getUser().getThumb());
                                        // While the flag is 0, non-empty text goes as SEND_TEXT;
                                        // if there is no text, the stored image list goes as
                                        // MULTIPLE_FILES, which may be null. Empty text adds
                                        // neither. Setting the flag to 1 stops the content from
                                        // being attached again.
                                        if(ActivityChat.flag==0){
                                        if (sendintent != null ) {
                                            if(!sendintent.equals("")){
                                                conversationIntent.putExtra("SEND_TEXT",sendintent);}
                                        } else {
                                            conversationIntent.putExtra("MULTIPLE_FILES",multipleImageUris);
                                        }
                                        ActivityChat.flag=1;}

                                        startActivity(conversationIntent);
                                    }
                                }

                            }

                        }

                    }
                }
            });

            // Does the same as a header tap: an analytics event, an invite log and the share sheet
            // with the store link.
            inviteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new SingletonCleverTap("Contact Invitation sent", "Success");
                    Answers.getInstance().logInvite(new InviteEvent()
                            .putMethod("ContactInvite"));
                    Utility.shareInviteCode(getActivity(), PreferenceUtils.getWishListUrl(
                            "https://play.google.com/store/apps/details?id=com.obrivia.app"));
                }
            });
        }
    }

    /**
     * Loads both lists off the main thread, then shows the full list and stops the sync animation
     * on the main thread. It writes the fragment's fields directly, and the adapter is protected
     * from these writes by its own copy.
     */
    public class GetContactsFromDb extends AsyncTask<String, String, String> {
        protected String doInBackground(String... strings) {
            // Empties the old lists before the references are replaced; the adapter's copy is
            // unaffected.
            contactsList.clear();
            floContactsList.clear();

            contactsList = Crud.getAllUsers();

            // A null default is passed through to the query when no user id is stored.
            String currentUserId = PreferenceUtils.getCurrentUserId(null);
            floContactsList = Crud.getAllFloUsersFromContacts(currentUserId);
                return "";
        }

        protected void onPostExecute(String s) {
            showContacts(s);
        }

        protected void showContacts(String s) {
            // Always shows the full list, even when the switch is on, because the switch listener
            // only runs when the switch changes.
            adapter.updateContacts(contactsList);
            if(getActivity() != null && getActivity() instanceof ActivityChat) {
                ((ActivityChat) getActivity()).stopSyncAnimation();
            }
        }
    }
    @Override
    public void onResume() {
        // Registers for CONTACT_UPDATE each time the fragment resumes, paired with the removal in
        // onStop.
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("CONTACT_UPDATE");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver,intentFilter);
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
    }

    @Override
    public void onDestroy() {
        // A second removal after onStop finds no record, and LocalBroadcastManager simply returns.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        super.onDestroy();
    }
    // open the bot chat, fetching the location first when none is stored
    private void getLocation() {
        // A stored latitude of "0.0", which is also the default, is taken to mean no location is
        // known yet. In that case, a progress dialog is shown and the permission chain starts;
        // otherwise the bot chat opens at once with the pending payload cleared.
        progressDialog = new ProgressDialog(getActivity());
        final Context context = getActivity();

        final String lat = PreferenceUtils.getDummyLat("0.0");
        PreferenceUtils.getCurrentUserUsername("");
        if(lat.equals("0.0")) {
            progressDialog.setMessage("Fetching location");
            progressDialog.show();
            locationPermission(0, context);
        } else {
            MainApplication.payload = null;
            Intent intent = new Intent(getActivity(), ActivityBot.class);
            intent.putExtra("TITLE", "Floda");
            intent.putExtra("SENDER_ID", "bot");
            intent.putExtra("HAS_LEFT", false);
            startActivity(intent);
        }
    }

    /**
     * Asks for coarse location and only continues to the settings check on grant; a denial does
     * nothing further. inspectionId is passed on unchanged.
     */
    private void locationPermission(int inspectionId, final Context context) {
        Dexter.withActivity((Activity) context)
                .withPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                .withListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted(PermissionGrantedResponse response) {
                        checkIsGpsOn(inspectionId, context);
                    }

                    @Override
                    public void onPermissionDenied(PermissionDeniedResponse response) {

                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                        if (!getActivity().isFinishing()) {
                            // The request continues only if the rationale dialog set needProceed
                            // before it was dismissed; otherwise it ends as refused.
                            final DialogRationaleLocation dialog = new DialogRationaleLocation(context);
                            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialogInterface) {
                                    if (DialogRationaleLocation.needProceed) {
                                        token.continuePermissionRequest();
                                    } else {
                                        token.cancelPermissionRequest();
                                    }
                                }
                            });
                        }
                    }
                })
                .check();
    }


    /**
     * Asks Play services whether the device settings meet a high-accuracy request with a 10 s
     * interval and 5 s fastest interval. setAlwaysShow(true) shows the resolution dialog without a
     * "never" choice. Success fetches a fresh fix, a fixable failure opens the system dialog, and
     * an unfixable one falls back to the last known location. Any other status code does nothing.
     */
    private void checkIsGpsOn(final int inspectionId, final Context context) {

        GoogleApiClient googleApiClient = new GoogleApiClient.Builder(context)
                .addApi(LocationServices.API)
                .build();
        googleApiClient.connect();
        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(10000 / 2);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
        builder.setAlwaysShow(true);

        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {
                final com.google.android.gms.common.api.Status status = result.getStatus();

                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        // Uses the context saved in onAttach rather than the context passed in.
                        getCurrentLocation(mContext);
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        // Location settings are not satisfied. But could be fixed by showing the user
                        // a dialog.
                        Log.i("", "Location settings are not satisfied. Show the user a dialog to" +
                                " upgrade location settings ");

                        try {
                            // Show the dialog by calling startResolutionForResult().
                            status.startResolutionForResult((Activity) context, FETCH_LOCATION);

                        } catch (IntentSender.SendIntentException e) {
                            Log.i("", "PendingIntent unable to execute request.");
                        }
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        // Location settings are not satisfied. However, we have no way to fix the
                        // settings so we won't show the dialog.
                        //Fetch last known location from geoLocation provider
                        getLastKnownLocation(mContext);
                        break;
                }
            }
        });
    }

    /**
     * Requests high-accuracy updates, drops fixes at or above 100 m, and takes the first one that
     * passes, within ten seconds. That fix goes to getAddress. A timeout or any other error falls
     * back to the last known location instead. Without the permission nothing is requested.
     */
    private void getCurrentLocation(final Context context){
        final ReactiveLocationProvider locationProvider = new ReactiveLocationProvider(context);
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission
                .ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(context, Manifest.permission
                        .ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            locationProvider.getUpdatedLocation(LocationRequest.create()
                    .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                    .setExpirationDuration(TimeUnit.SECONDS.toMillis
                            (LOCATION_TIMEOUT_IN_SECONDS))
                    .setInterval(LOCATION_UPDATE_INTERVAL))
                    .filter(new Func1<Location, Boolean>() {
                        @Override
                        public Boolean call(Location location) {
                            // For example, a reported accuracy of 35 m passes and 120 m is
                            // skipped.
                            return location.getAccuracy() < SUFFICIENT_ACCURACY;
                        }
                    })
                    .timeout(LOCATION_TIMEOUT_IN_SECONDS, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                    .first()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<Location>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            try {
                                // fall back to the last known location
                                getLastKnownLocation(mContext);
                            }catch (Exception ex){
                            }

                        }

                        @Override
                        public void onNext(Location location) {
                            // resolve the address of the received location
                            getAddress(context, location);
                        }
                    });
        }

    }

    /**
     * Get last known location from geoLocation provider
     * @param context
     */
    private void getLastKnownLocation(final Context context){
        new ReactiveLocationProvider(context);
        mFusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(mContext);
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission
                .ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(context, Manifest.permission
                        .ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // The result can be null when the device has no known location; getAddress then does
            // nothing, so the progress dialog stays up.
            mFusedLocationProviderClient.getLastLocation()
                    .addOnCompleteListener(getActivity(), new OnCompleteListener<Location>() {
                        @Override
                        public void onComplete(@NonNull Task<Location> task) {
                            // resolve the address of the last known location
                            getAddress(context, task.getResult());
                        }
                    });
        }
    }

    /**
     * Get Address from location
     * @param context
     * @param location
     */
    public void getAddress(final Context context, Location location) {
        // Does nothing for a null context or location. Otherwise it stores the coordinates and
        // address and opens the bot chat, even when geocoding fails with an IOException.
        if (context != null && location != null) {
            String addressLocation = "";
            Geocoder mGeocoder = new Geocoder(context, Locale.getDefault());
            try {
                // Asks for at most one address near the fix; an IOException, for example when the
                // geocoder service is unavailable, skips the country logic but still reaches the
                // storing steps below.
                List<Address> mAddresses = mGeocoder.getFromLocation(location.getLatitude(),
                        location.getLongitude(), 1);
                if (mAddresses != null && mAddresses.size() > 0) {
                    if (mAddresses.get(0) != null) {
                        addressLocation = mAddresses.get(0).getAddressLine(0) != null ? mAddresses.get(0).getAddressLine(1) != null ?
                                mAddresses.get(0).getAddressLine(2) != null ? mAddresses.get(0).getAddressLine(0) + ", "
                                        + mAddresses.get(0).getAddressLine(1) + ", " +
                                        mAddresses.get(0).getAddressLine(2) : mAddresses.get(0).getAddressLine(0) + ", " +
                                        mAddresses.get(0).getAddressLine(1) : mAddresses.get(0).getAddressLine(0) : "";
                    }
                }
                if (mAddresses!=null && mAddresses.size() > 0 && mAddresses.get(0) != null) {
                    String countryName = mAddresses.get(0).getCountryName();
                    // Only two country names map to their own code; every other country becomes
                    // "GLO". The real ISO code is stored separately, just before this mapping.
                    String countryCode = "GLO" ;
                    PreferenceUtils.setCountryActualCode(mAddresses.get(0).getCountryCode());
                    if("India".equalsIgnoreCase(countryName))
                        countryCode = "IN";
                    else if("United Arab Emirates".equalsIgnoreCase(countryName))
                        countryCode = "AE";
                    // Requests app data again when the mapped code differs from the stored one
                    // (default "IN") or the server-update flag is already set. For example, stored
                    // "IN" and a fix in Germany give "GLO" and trigger the request. The new code
                    // is saved only afterwards.
                    if(!PreferenceUtils.getCountryCode("IN").equals(countryCode) || PreferenceUtils.isServerCountryUpdated(false)) {
                        PreferenceUtils.toUpdateServerCountry(true);
                        appUpdatePresenter.getUpdate(this, PreferenceUtils.getCurrentUserToken(""), Utility.getVersionCode(), 1,
                                PreferenceUtils.getPlaceholderVersion(1), PreferenceUtils.getFloVerticalVersion(0), false);
                    }
                    PreferenceUtils.setCountryCode(countryCode);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Dismissed whether or not geocoding worked, since the address is optional from here
            // on.
            if (progressDialog.isShowing())
                progressDialog.dismiss();

            // Stored as strings; any latitude other than "0.0" lets the next getLocation open the
            // bot chat directly.
            PreferenceUtils.setDummyLat(String.valueOf(location.getLatitude()));
            PreferenceUtils.setDummyLon(String.valueOf(location.getLongitude()));
            PreferenceUtils.setLastSelected(String.valueOf(addressLocation));
            // The intent needs an attached activity; if detached, the location is still saved and
            // only the navigation is skipped.
            if (getActivity() != null) {
                MainApplication.payload = null;
                Intent intent = new Intent(getActivity(), ActivityBot.class);
                intent.putExtra("TITLE", "Floda");
                intent.putExtra("SENDER_ID", "bot");
                intent.putExtra("HAS_LEFT", false);
                startActivity(intent);
            }
        }

    }
    /**
     * Filled from the host's share intent on a row tap and passed on as MULTIPLE_FILES. It keeps
     * its value across taps until replaced.
     */
    private ArrayList<Uri> multipleImageUris;
    /**
     * Text from a shared text intent, forwarded as SEND_TEXT; while it is non-null, the image list
     * is not attached.
     */
    private String sendintent;



    public void setMultipleImageUris(ArrayList<Uri> multipleImageUris) {
        this.multipleImageUris = multipleImageUris;
    }

    public void setImageUri(Uri imageUri) {
        ImageUri = imageUri;
    }

}
