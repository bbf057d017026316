/*
 * Shows the phone's contacts after signup in two sticky-header sections, lets the user share an
 * invite, and then moves on to the main screen or to a stored deferred deep link. onCreate starts
 * MqttConnectionManagerService and picks targetActivity. It also wires the looping loader, the
 * list and its header click, and asks the service for a contact sync when the last one is older
 * than the threshold. A local CONTACT_UPDATE broadcast, handled between onResume and onStop, runs
 * GetContactsFromDb, which reloads both contact lists from Crud and hands a copy to
 * RecyclerContactsAdapter on the main thread. The size of floContactsList sets the section
 * boundary, the header texts and where the separator is hidden. The skip button routes through
 * initDeeplinking, and any onStart after the first also leaves for targetActivity.
 */
package com.obrivia.app.ui.onboarding;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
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
import com.obrivia.app.features.chat.ActivityChat;
import com.obrivia.app.features.conversation.ActivityBot;
import com.obrivia.app.features.landingpage.ActivityLanding;
import com.obrivia.app.features.stitch.StitchActivity;
import com.obrivia.app.features.videocalling.ConnectActivity;
import com.obrivia.app.models.contact.NewUser;
import com.obrivia.app.mqtt.MqttConnectionManagerService;
import com.obrivia.app.presenter.UserRequestsPresenter;
import com.obrivia.app.utils.Constants;
import com.obrivia.app.utils.PreferenceUtils;
import com.obrivia.app.utils.SingletonCleverTap;
import com.obrivia.app.utils.Utility;
import com.obrivia.app.utils.WrapContentLinearLayoutManager;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersTouchListener;

import io.branch.referral.Branch;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class InviteActivity extends AppCompatActivity {
    /**
     * Static, so other classes can read it; every onCreate sets it to true and nothing in this
     * class sets it back to false.
     */
    public static boolean isInitial = false;
    RecyclerView recyclerView;
    private RecyclerContactsAdapter adapter;
    UserRequestsPresenter userRequestsPresenter;
    Animation loadingAnimation;
    View loaderView;
    private Context mContext;
    Class targetActivity;
    /**
     * Reloads the list from the local database each time a CONTACT_UPDATE local broadcast arrives.
     * The receiver is registered in onResume and unregistered in onStop and again in onDestroy.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("CONTACT_UPDATE")) {
                new GetContactsFromDb().execute(new String[0]);
            }
        }
    };

    /**
     * Checked by the animation listener each time a loader cycle ends. Starting it as true does
     * not animate anything; the loop begins only when showLoader(true) starts the first cycle.
     */
    boolean loaderShowing = true;
    /**
     * Lets onStart tell the first start, which keeps the user here, from later starts, which leave
     * for targetActivity.
     */
    boolean firstStart = true;
    /**
     * The rows the adapter shows, in order; reassigned to Crud.getAllUsers() on each reload.
     */
    private List<NewUser> contactsList = new ArrayList();
    /**
     * Only its size is used: positions below it form the first section, the rest form the second.
     */
    private List<NewUser> floContactsList = new ArrayList();
    private String deferedDeeplinkValue = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite);
        isInitial = true;
        // Started here because every bindService call in this class passes flag 0, without
        // BIND_AUTO_CREATE, so those calls can only connect to a service that is already running.
        startService(new Intent(this, MqttConnectionManagerService.class));
        // Must run before any navigation, since gotoChatActivity and openDeepLinkScreen build
        // their intents from targetActivity.
        decideActivity();
        loaderView = findViewById(R.id.loading);
        loadingAnimation = AnimationUtils.loadAnimation(this, R.anim.loading);
        // The listener restarts the same animation in onAnimationEnd, so the loader loops until
        // showLoader(false) clears loaderShowing. The cycle already running still plays to its
        // end, and the view is never hidden here.
        loadingAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (loaderShowing && loaderView != null)
                    loaderView.startAnimation(animation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        findViewById(R.id.skip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initDeeplinking();
            }
        });

        userRequestsPresenter = new UserRequestsPresenter();
        floContactsList = new ArrayList<>();
        WrapContentLinearLayoutManager wrapContentLinearLayoutManager = new WrapContentLinearLayoutManager(this);
        wrapContentLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(wrapContentLinearLayoutManager);

        // Starts empty; updateAdapter fills it after the first CONTACT_UPDATE reload.
        adapter = new RecyclerContactsAdapter(new ArrayList<NewUser>());
        SingletonCleverTap singletonCleverTap = new SingletonCleverTap("Registration signup", "Success");
        // The decoration asks the adapter for getHeaderId at each position and draws one header
        // for each run of equal ids, which gives the two sections.
        StickyRecyclerHeadersDecoration headersDecor = new StickyRecyclerHeadersDecoration(adapter);
        recyclerView.addItemDecoration(headersDecor);
        recyclerView.setAdapter(adapter);
        // headerListener for header INVITE
        final StickyRecyclerHeadersTouchListener touchListener =
                new StickyRecyclerHeadersTouchListener(recyclerView, headersDecor);
        recyclerView.addOnItemTouchListener(touchListener);
        touchListener.setOnHeaderClickListener(new StickyRecyclerHeadersTouchListener.OnHeaderClickListener() {
            @Override
            public void onHeaderClick(View header, int position, long headerId) {

                // A header click logs the invite to CleverTap, Branch and Answers, then opens the
                // same share flow as the per-row invite button.
                SingletonCleverTap singletonCleverTap = new SingletonCleverTap("Contact Invitation sent", "Success");
                JSONObject reply = new JSONObject();
                // If put throws, the exception is swallowed and the Branch event goes out with an
                // empty JSON object.
                try {
                    reply.put("username", PreferenceUtils.getCurrentUserUsername(""));
                } catch (JSONException e) {

                }
                Branch branch = Branch.getInstance();
                branch.userCompletedAction("Contact Invite sent", reply);
                Answers.getInstance().logInvite(new InviteEvent()
                        .putMethod("ContactInvite"));
                Utility.shareInviteCode(InviteActivity.this, PreferenceUtils.getWishListUrl("https://play.google.com/store/apps/details?id=com.obrivia.app"));
            }
        });
        // Sync contacts at most once every six hours
        if (System.currentTimeMillis() - PreferenceUtils.getSaveTime(0L) > 21600000L) {
            fetchContacts();
        }
    }

    /**
     * The default "AE" makes a missing country code count as a match. Only an "AE" code, in any
     * letter case, selects ActivityChat; every other code selects ActivityLanding.
     */
    private void decideActivity() {
        if (PreferenceUtils.getCountryCode("AE").equalsIgnoreCase("AE")) {
            targetActivity = ActivityChat.class;
        } else {
            targetActivity = ActivityLanding.class;
        }
    }

    private void gotoChatActivity() {
        // NEW_TASK together with CLEAR_TASK empties the back stack, so pressing back on the target
        // screen cannot return here. IS_FROM_REGISTRATION tells the target screen where the user
        // came from.
        Intent i = new Intent(InviteActivity.this, targetActivity);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        i.putExtra("IS_FROM_REGISTRATION", true);
        startActivity(i);
    }

    @Override
    public void onResume() {
        // Registration happens on every resume and is paired with the unregister in onStop, so
        // broadcasts sent while the activity is stopped are not delivered here.
        final IntentFilter filter = new IntentFilter();
        filter.addAction("CONTACT_UPDATE");
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
        super.onResume();
    }

    /**
     * One-shot call: it binds, calls subscribe on the service once, and unbinds inside
     * onServiceConnected. Like the other bindings, it connects only if the service is already
     * running.
     */
    private void subscribe() {
        bindService(new Intent(this, MqttConnectionManagerService.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                MqttConnectionManagerService mqttConnectionManagerService =
                        ((MqttConnectionManagerService.LocalBinder) service).getService();
                mqttConnectionManagerService.subscribe();
                unbindService(this);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {

            }
        }, 0);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStart() {
        // The first start only clears the flag. Any later start, after the activity was stopped
        // and comes back to the foreground, sends the user to targetActivity.
        if (firstStart) {
            firstStart = false;
        } else {
            gotoChatActivity();
        }
        super.onStart();
    }

    private void fetchContacts() {
        try {
            // The loader is shown before the permission result. After a grant it keeps looping
            // until updateAdapter runs after a CONTACT_UPDATE broadcast.
            showLoader(true);
            Dexter.withActivity(this).withPermission(Manifest.permission.READ_CONTACTS).withListener(new PermissionListener() {
                @Override
                public void onPermissionGranted(PermissionGrantedResponse response) {
                    // A shared static flag that other classes can read: 1 after the permission is
                    // granted, 0 after it is denied.
                    Constants.CONTACT_SYNC_PROCESS = 1;
                    // Binds only to ask the service for fetchContacts(true), then unbinds from
                    // inside the callback, so the binding lasts just for that call.
                    bindService(new Intent(InviteActivity.this, MqttConnectionManagerService.class), new ServiceConnection() {
                        @Override
                        public void onServiceConnected(ComponentName name, IBinder service) {
                            MqttConnectionManagerService mqttConnectionManagerService =
                                    ((MqttConnectionManagerService.LocalBinder) service).getService();
                            mqttConnectionManagerService.fetchContacts(true);
                            unbindService(this);
                        }

                        @Override
                        public void onServiceDisconnected(ComponentName name) {

                        }
                    }, 0);
                }

                @Override
                public void onPermissionDenied(PermissionDeniedResponse response) {
                    Constants.CONTACT_SYNC_PROCESS = 0;
                    try {
                        showLoader(false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                    // Hides the loader and continues the system prompt without showing a
                    // rationale; a grant that follows does not start the loader again.
                    showLoader(false);
                    token.continuePermissionRequest();
                }
            }).check();
        } catch (Exception e) {
            // If Dexter throws while the request is being set up, the loader is stopped so it does
            // not loop forever.
            showLoader(false);
            e.printStackTrace();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // onDestroy unregisters the same receiver again, so both teardown paths remove it.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onDestroy();
    }

    /**
     * Uses a raw AsyncTask: the database read runs on a worker thread, and the adapter is only
     * touched in onPostExecute on the main thread.
     */
    private class GetContactsFromDb extends AsyncTask {
        @Override
        protected String doInBackground(Object[] params) {
            // execute passes new String[0], so the cast holds; loadContactsFromDb ignores the
            // values anyway.
            return loadContactsFromDb((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            String string = (String) result;
            updateAdapter(string);
        }

        /**
         * Replaces both activity lists with fresh Crud queries. The returned "" only carries
         * control on to onPostExecute.
         */
        protected String loadContactsFromDb(String... params) {
            contactsList.clear();
            floContactsList.clear();
            contactsList = Crud.getAllUsers();
            // null is the fallback when no current user id is stored; it is passed to Crud
            // unchanged.
            String userId = PreferenceUtils.getCurrentUserId(null);
            floContactsList = Crud.getAllFloUsersFromContacts(userId);
            return "";
        }

        protected void updateAdapter(String result) {
            // Stops the loader loop, then gives the adapter the new rows. replaceContacts copies
            // the list, so the next reload's clear() of contactsList cannot empty the rows on
            // screen.
            showLoader(false);
            adapter.replaceContacts(contactsList);
        }
    }

    /**
     * An inner, non-static class, so it can call getResources() and pass InviteActivity.this to
     * the share helper.
     */
    class ContactsViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        ImageView avatarView;
        TextView usernameView;
        TextView nameView;
        TextView numberView;
        View inviteButton;
        View separatorView;

        ContactsViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            avatarView = (ImageView) itemView.findViewById(R.id.avatar);
            nameView = (TextView) itemView.findViewById(R.id.contact_name);
            usernameView = (TextView) itemView.findViewById(R.id.contact_username);
            numberView = (TextView) itemView.findViewById(R.id.contact_number);
            separatorView = itemView.findViewById(R.id.separator);
            inviteButton = itemView.findViewById(R.id.invite);
        }

        public void bindItem(final NewUser user, int position) {
            nameView.setText(user.getUser().getName());
            // An empty user id shows the invite button and hides the @username line; any other id
            // shows "@" plus the username and hides the button.
            if (user.getUser().getUserId().equals("")) {
                inviteButton.setVisibility(View.VISIBLE);
                usernameView.setVisibility(View.GONE);
            } else {
                inviteButton.setVisibility(View.GONE);
                usernameView.setVisibility(View.VISIBLE);
                usernameView.setText("@" + user.getUsername());
            }
            // The raw phone text is set first, so if parsing throws NumberParseException the
            // unformatted number stays visible.
            numberView.setText(user.getUser().getPhone());
            PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
            try {
                // The stored short country code, with "IN" as its fallback, is the region used for
                // numbers written without a leading +. Parsed numbers are shown in international
                // format.
                Phonenumber.PhoneNumber phoneNumber = phoneUtil.parse(user.getUser().getPhone(), PreferenceUtils.getCountryShortCode("IN"));
                numberView.setText(phoneUtil.format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL));
            } catch (NumberParseException e) {
                e.printStackTrace();
            }
            // Avatar order: a non-empty base64 thumb, then the bundled drawable when placeholder
            // is 0, then a stored placeholder image. Any exception while decoding that stored
            // image falls back to the bundled drawable.
            if (user.getUser().getThumb() != null && !user.getUser().getThumb().equals("")) {
                avatarView.setImageBitmap(Utility.getBitmapFromBase64(user.getUser().getThumb()));
            } else {
                if (user.getUser().getPlaceholder() == 0) {
                    Drawable photo = getResources().getDrawable(R.drawable.floda_cut_out);
                    avatarView.setImageBitmap(((BitmapDrawable) photo).getBitmap());
                } else {
                    try {
                        // The preference key is the placeholder number as a string, for example
                        // "3" for placeholder 3, with "1" returned when that key is missing.
                        String thumb = PreferenceUtils.getPlaceholder("" + user.getUser().getPlaceholder(), "1");
                        avatarView.setImageBitmap(Utility.getBitmapFromBase64(thumb));
                    } catch (Exception e) {
                        Drawable photo = getResources().getDrawable(R.drawable.floda_cut_out);
                        avatarView.setImageBitmap(((BitmapDrawable) photo).getBitmap());
                    }
                }
            }
            inviteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SingletonCleverTap singletonCleverTap = new SingletonCleverTap("Contact Invitation sent", "Success");
                    // The button is visible only for an empty id, but the id is checked again,
                    // also for null, before logging the invite and opening the share flow.
                    if (user.getUser().getUserId() == null || user.getUser().getUserId().equals("")) {
                        Answers.getInstance().logInvite(new InviteEvent()
                                .putMethod("ContactInvite"));
                        Utility.shareInviteCode(InviteActivity.this, PreferenceUtils.getWishListUrl("https://play.google.com/store/apps/details?id=com.obrivia.app"));
                    }
                }
            });
        }
    }

    /**
     * Also serves as the sticky-header adapter: header ids and header views are both derived from
     * floContactsList.size().
     */
    private class RecyclerContactsAdapter extends RecyclerView.Adapter<ContactsViewHolder> implements StickyRecyclerHeadersAdapter {

        List<NewUser> contacts;

        RecyclerContactsAdapter(List<NewUser> items) {
            contacts = items;
        }

        @Override
        public ContactsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.card_contact_new, parent, false);
            return new ContactsViewHolder(v);
        }

        @Override
        public void onBindViewHolder(ContactsViewHolder holder, int position) {
            NewUser contact = contacts.get(position);
            // A null entry skips bindItem, so the holder keeps whatever a recycled view last
            // showed, but its separator is still updated below.
            if (contact != null) {
                holder.bindItem(contact, position);
            }
            // Hides the separator only on the last row of the first section. With 3 contacts in
            // floContactsList, only the row at position 2 loses it. With an empty floContactsList
            // the target is -1, so every row keeps its separator.
            if (holder.getAdapterPosition() == floContactsList.size() - 1) {
                holder.separatorView.setVisibility(View.GONE);
            } else {
                holder.separatorView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public long getHeaderId(int position) {
            // Example: with 3 contacts in floContactsList, positions 0–2 return 0 and position 3
            // onward return 1, giving two headers. The sections line up with the rows only if
            // contactsList puts those contacts first.
            if (position < floContactsList.size()) {
                return 0L;
            } else {
                return 1L;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_header, parent, false);
            // An anonymous subclass is used because RecyclerView.ViewHolder is abstract; it holds
            // only the inflated header view.
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
            final RelativeLayout view = (RelativeLayout) holder.itemView;
            TextView textView = (TextView) view.findViewById(R.id.header);
            final View inviteView = view.findViewById(R.id.send_invite);

            // The first section gets its own label and no invite control; the second shows
            // send_invite. Tag "0" or "1" records which section the header belongs to.
            if (position < floContactsList.size()) {
                textView.setText("On Flochat");
                inviteView.setVisibility(View.GONE);
                inviteView.setTag("0");
            } else {
                textView.setText("Not on Flochat");
                inviteView.setVisibility(View.VISIBLE);
                inviteView.setTag("1");
            }
        }

        @Override
        public int getItemCount() {
            return contacts.size();
        }

        void replaceContacts(List<NewUser> contacts) {
            // The current list, either the empty one from onCreate or an earlier copy, is emptied
            // and dropped. A new copy of the argument then becomes the data, and
            // notifyDataSetChanged redraws all rows and headers.
            this.contacts.clear();
            this.contacts = null;
            this.contacts = new ArrayList<>(contacts);
            notifyDataSetChanged();
        }
    }

    private void showLoader(boolean showLoader) {
        // Showing starts one cycle, and the listener keeps restarting it. Hiding only clears the
        // flag, so the loop ends when the current cycle does.
        if (showLoader) {
            loaderShowing = true;
            loaderView.startAnimation(loadingAnimation);
        } else {
            loaderShowing = false;
        }
    }

    private void initDeeplinking() {
        // An empty value opens targetActivity directly and a non-empty one goes through
        // openDeepLinkScreen. If the stored value comes back null, nothing happens and the user
        // stays on this screen.
        deferedDeeplinkValue = PreferenceUtils.getDeferdDeeplinking("");
        if (deferedDeeplinkValue != null) {
            if (!deferedDeeplinkValue.isEmpty()) {
                openDeepLinkScreen(deferedDeeplinkValue);
            } else {
                gotoChatActivity();
            }
        }
    }

    /**
     * Matches the value ignoring case against a fixed set of names. Most names open targetActivity
     * with "From deep link" set to true and TYPE set to the lowercase literal from that branch, so
     * "SEARCH" sends TYPE "search". Every screen except the teleport one is started with NEW_TASK
     * and CLEAR_TASK.
     */
    private void openDeepLinkScreen(String deepLinkValue) {
        if (deepLinkValue.equalsIgnoreCase("invite")) {
            Intent intent = new Intent(InviteActivity.this, targetActivity);
            intent.putExtra("From deep link", true);
            intent.putExtra("TYPE", "invite");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } else if (deepLinkValue.equalsIgnoreCase("new chat")) {
            Intent intent = new Intent(InviteActivity.this, targetActivity);
            intent.putExtra("From deep link", true);
            intent.putExtra("TYPE", "new chat");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } else if (deepLinkValue.equalsIgnoreCase("stitch screen")) {
            // The stitch screen and the "floda" bot screen skip targetActivity and carry no
            // extras.
            Intent intent = new Intent(InviteActivity.this, StitchActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } else if (deepLinkValue.equalsIgnoreCase("teleport")) {
            // This intent has no task flags, so after the permission check this activity stays on
            // the back stack under ConnectActivity.
            Intent vc = new Intent(InviteActivity.this, ConnectActivity.class);
            checkPermissionAndTeleport(vc);
        } else if (deepLinkValue.equalsIgnoreCase("floda")) {
            Intent intent = new Intent(InviteActivity.this, ActivityBot.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } else if (deepLinkValue.equalsIgnoreCase("created group")) {
            Intent intent = new Intent(InviteActivity.this, targetActivity);
            intent.putExtra("From deep link", true);
            intent.putExtra("TYPE", "created group");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } else if (deepLinkValue.equalsIgnoreCase("youtube videos trending")) {
            Intent intent = new Intent(InviteActivity.this, targetActivity);
            intent.putExtra("From deep link", true);
            intent.putExtra("TYPE", "youtube videos trending");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } else if (deepLinkValue.equalsIgnoreCase("youtube videos categories")) {
            Intent intent = new Intent(InviteActivity.this, targetActivity);
            intent.putExtra("From deep link", true);
            intent.putExtra("TYPE", "youtube videos categories");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } else if (deepLinkValue.equalsIgnoreCase("search")) {
            Intent intent = new Intent(InviteActivity.this, targetActivity);
            intent.putExtra("From deep link", true);
            intent.putExtra("TYPE", "search");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } else if (deepLinkValue.equalsIgnoreCase("groupon")) {
            Intent intent = new Intent(InviteActivity.this, targetActivity);
            intent.putExtra("From deep link", true);
            intent.putExtra("TYPE", "groupon");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } else if (deepLinkValue.equalsIgnoreCase("coupondunia")) {
            Intent intent = new Intent(InviteActivity.this, targetActivity);
            intent.putExtra("From deep link", true);
            intent.putExtra("TYPE", "coupondunia");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } else if (deepLinkValue.equalsIgnoreCase("movie")) {
            Intent intent = new Intent(InviteActivity.this, targetActivity);
            intent.putExtra("From deep link", true);
            intent.putExtra("TYPE", "movie");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } else if (deepLinkValue.equalsIgnoreCase("ola")) {
            Intent intent = new Intent(InviteActivity.this, targetActivity);
            intent.putExtra("From deep link", true);
            intent.putExtra("TYPE", "ola");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } else if (deepLinkValue.equalsIgnoreCase("uber")) {
            Intent intent = new Intent(InviteActivity.this, targetActivity);
            intent.putExtra("From deep link", true);
            intent.putExtra("TYPE", "uber");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } else if (deepLinkValue.equalsIgnoreCase("careem")) {
            Intent intent = new Intent(InviteActivity.this, targetActivity);
            intent.putExtra("From deep link", true);
            intent.putExtra("TYPE", "careem");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } else if (deepLinkValue.equalsIgnoreCase("food order online")) {
            Intent intent = new Intent(InviteActivity.this, targetActivity);
            intent.putExtra("From deep link", true);
            intent.putExtra("TYPE", "food order online");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } else if (deepLinkValue.equalsIgnoreCase("food top rated")) {
            Intent intent = new Intent(InviteActivity.this, targetActivity);
            intent.putExtra("From deep link", true);
            intent.putExtra("TYPE", "food top rated");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } else if (deepLinkValue.equalsIgnoreCase("food nearby")) {
            Intent intent = new Intent(InviteActivity.this, targetActivity);
            intent.putExtra("From deep link", true);
            intent.putExtra("TYPE", "food nearby");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } else if (deepLinkValue.equalsIgnoreCase("world")) {
            Intent intent = new Intent(InviteActivity.this, targetActivity);
            intent.putExtra("From deep link", true);
            intent.putExtra("TYPE", "world");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } else if (deepLinkValue.equalsIgnoreCase("challenges page")) {
            Intent intent = new Intent(InviteActivity.this, targetActivity);
            intent.putExtra("From deep link", true);
            intent.putExtra("TYPE", "challenges page");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } else if (deepLinkValue.equalsIgnoreCase("profile")) {
            Intent intent = new Intent(InviteActivity.this, targetActivity);
            intent.putExtra("From deep link", true);
            intent.putExtra("TYPE", "profile");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } else if (deepLinkValue.equalsIgnoreCase("weekly challenge")) {
            Intent intent = new Intent(InviteActivity.this, targetActivity);
            intent.putExtra("From deep link", true);
            intent.putExtra("TYPE", "weekly challenge");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } else {
            gotoChatActivity();
        }
    }

    /**
     * Navigate to teleport feature
     *
     * @param intent Intent
     */
    private void checkPermissionAndTeleport(final Intent intent) {
        // Asks for microphone, camera and external storage write together, and starts the given
        // intent only when all three are granted.
        Dexter.withActivity(this)
                .withPermissions(
                        Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                ).withListener(new MultiplePermissionsListener() {
            @Override
            public void onPermissionsChecked(MultiplePermissionsReport report) {
                if (report.areAllPermissionsGranted()) {
                    startActivity(intent);
                } else {
                    // If any one of the three is denied, the user stays here and only sees a
                    // toast.
                    Toast.makeText(InviteActivity.this, "Permissions were denied. Please check them in settings.", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onPermissionRationaleShouldBeShown(List<PermissionRequest> list, PermissionToken permissionToken) {
                // Continues to the system prompt without showing the user any rationale first.
                permissionToken.continuePermissionRequest();
            }
        })
                .check();
    }
}
