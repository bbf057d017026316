/*
 * Shows a bottom-sheet list of the device's contacts, split under sticky headers into members and
 * non-members, and lets the user open a conversation, share a pending payload or send an invite
 * from a row. Opening the sheet sizes it to nearly the full screen, loads stored contacts with
 * GetContactsFromDb and starts a sync through fetchContacts. fetchContacts asks for READ_CONTACTS
 * and then asks the bound MqttConnectionManagerService to fetch contacts. When a CONTACT_UPDATE
 * local broadcast arrives, the list is reloaded from the database and the rotating sync button is
 * stopped. The static contactsType, Constants.CONTACT_SYNC_PROCESS, MainApplication.payload and
 * ActivityChat.flag are shared with other screens and steer what loading and row clicks do.
 */
package com.obrivia.app.features.landingpage.obselete;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.clevertap.android.sdk.CleverTapAPI;
import com.clevertap.android.sdk.exceptions.CleverTapMetaDataNotFoundException;
import com.clevertap.android.sdk.exceptions.CleverTapPermissionsNotSatisfied;
import com.crashlytics.android.Crashlytics;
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
import com.obrivia.app.features.landingpage.ActivityLanding;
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

public class BottomSheetContacts extends BottomSheetDialogFragment {

    /**
     * Static mode switch read by the loader and by row clicks. A value of 3 loads only contacts
     * who are not members and leaves the member list empty. A value of 2 opens conversations under
     * a "secret"-prefixed id. Any other value loads all users and uses the plain ids. Because the
     * field is static, a value set for one sheet carries over to the next one shown.
     */
    public static int contactsType = 1;
    RecyclerView recyclerView;
    WindowManager.LayoutParams layoutParams;
    Window dialogWindow;
    UserRequestsPresenter userRequestsPresenter;
    AppUpdateRequestPresenter appUpdateRequestPresenter;
    CleverTapAPI cleverTapApi;
    private FloatingActionButton fabContactSync;
    private View mView;
    /**
     * contactsList feeds the adapter, which copies it on each load. floContactsList is used only
     * for its size, which marks where the first header group ends.
     */
    private List<NewUser> contactsList = new ArrayList<>();
    private List<NewUser> floContactsList = new ArrayList<>();
    private RecyclerContactsAdapter adapter;
    /**
     * Set only by the CONTACT_UPDATE receiver. While it is false, a finished load does not stop
     * the sync animation, so the first load after opening leaves the button spinning. Nothing
     * shown sets it back to false.
     */
    private boolean stopSyncAnimation = false;
    /**
     * Image URIs taken from a share intent of the host activity, forwarded as MULTIPLE_FILES when
     * a conversation opens. sendIntent holds shared plain text in the same way.
     */
    private ArrayList<Uri> multipleImageUris;
    private String sendIntent;

    /**
     * Handles the CONTACT_UPDATE local broadcast sent after a contact sync. It marks the sync as
     * done and reloads the list from the database; when that reload finishes, applyContacts stops
     * the spinning button.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("CONTACT_UPDATE")) {
                BottomSheetContacts.this.stopSyncAnimation = true;
                new GetContactsFromDb().execute(new String[0]);
            }
        }
    };

    /**
     * Sets the window dim to 0.5 once the dialog window exists, which matches the value
     * setDimAmount gives at slide offset 0. It also caches the window and its attributes for
     * setDimAmount, so those fields are null until this runs.
     */
    @Override
    public void onStart() {
        super.onStart();
        dialogWindow = getDialog().getWindow();
        layoutParams = dialogWindow.getAttributes();
        layoutParams.dimAmount = .5f;
        dialogWindow.setAttributes(layoutParams);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to be called before the dialog is created, which is why the custom sheet
        // theme is applied in onCreate.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme);
    }

    @Override
    public void setupDialog(final Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        // Inflated with no parent because the dialog wraps the view in its own container, and
        // BottomSheetBehavior is read from that container below.
        mView = View.inflate(getContext(), R.layout.bottom_sheet_contacts, null);
        dialog.setContentView(mView);

        // The behavior belongs to the container the dialog placed mView in, so it is read from
        // mView's parent and only exists after setContentView.
        BottomSheetBehavior mBehavior = BottomSheetBehavior.from((View) mView.getParent());

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // visibleHeight removes the status bar and, with soft keys, the navigation bar;
        // softKeyDiff adds the navigation bar back, so the net result is screen height minus
        // status bar minus 40 dp. Example: size.y 1920, status bar 72, navigation bar 144, density
        // 3. visibleHeight gives 1704 and dpToPx(40) gives 120.5. The int cast gives 1583, and
        // adding 144 gives 1727.
        final int sheetHeight = (int) (visibleHeight(size.y) - dpToPx(40)) + softKeyDiff();

        View bottomSheetView = mView.findViewById(R.id.parent_bottom_sheet_contact);

        ViewGroup.LayoutParams params = bottomSheetView.getLayoutParams();
        params.height = sheetHeight;
        bottomSheetView.requestLayout();
        // Setting the peek height to the sheet's own height makes the collapsed state show the
        // whole sheet. Dragging down from there gives slide offsets from 0 to -1, which
        // setDimAmount maps to the dim.
        mBehavior.setPeekHeight(sheetHeight);

        fabContactSync = mView.findViewById(R.id.fab_contact_sync);
        fabContactSync.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A value of 2 means a sync is already running, so a second request is refused
                // with a toast. Otherwise the flag is set to 1 before the permission check starts.
                if (Constants.CONTACT_SYNC_PROCESS == 2) {
                    Toast.makeText(getActivity(), "contact sync already in progress", Toast.LENGTH_SHORT).show();
                } else {
                    Constants.CONTACT_SYNC_PROCESS = 1;
                    fetchContacts();
                }
            }
        });
        mBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

                // Fades the dim as the sheet is dragged down; setDimAmount ignores positive
                // offsets.
                setDimAmount(slideOffset);

                // An offset of exactly -1 means the sheet has reached the hidden state, so the
                // fragment is dismissed too.
                if (slideOffset == -1.00) {
                    dismiss();
                }
            }
        });
        // Runs after the sizing so the list is built inside the sized sheet. The container is then
        // made transparent so the layout's own background shows through.
        setupViews();

        ((View) mView.getParent()).setBackgroundColor(getResources().getColor(android.R.color.transparent));
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }

    /**
     * The receiver is registered here and removed in onStop, so updates arrive only between these
     * two calls. A sync that finishes while the sheet is stopped is only seen on the next load.
     */
    @Override
    public void onResume() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("CONTACT_UPDATE");

        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
                receiver, intentFilter);
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(
                receiver);
    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();
    }

    private void setupViews() {
        // getArguments must be non-null, so the sheet has to be created with a bundle. TITLE and
        // SUB_TITLE are optional; when one is missing, the layout's own text stays.
        final String title = getArguments().getString("TITLE");
        final String subTitle = getArguments().getString("SUB_TITLE");

        if (title != null) {
            ((TextView) mView.findViewById(R.id.textView_title)).setText(title);
        }

        if (subTitle != null) {
            ((TextView) mView.findViewById(R.id.textView_sub_title)).setText(subTitle);
        }

        Utility.getTimeIn("on create of contacts");

        // Both CleverTap exceptions are swallowed and leave cleverTapApi null, which
        // refreshContacts checks before pushing its event.
        try {
            cleverTapApi = CleverTapAPI.getInstance(MainApplication.mContext);
        } catch (CleverTapMetaDataNotFoundException e) {
        } catch (CleverTapPermissionsNotSatisfied e) {
        }
        userRequestsPresenter = new UserRequestsPresenter();
        appUpdateRequestPresenter = new AppUpdateRequestPresenter();
        floContactsList = new ArrayList<>();

        WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView = mView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter starts with an empty list that the first replaceItems discards. The header
        // decoration and the touch listener both take this adapter, so it must exist before they
        // are created.
        adapter = new RecyclerContactsAdapter(new ArrayList<NewUser>());
        StickyRecyclerHeadersDecoration headersDecor = new StickyRecyclerHeadersDecoration(adapter);
        recyclerView.addItemDecoration(headersDecor);
        recyclerView.setAdapter(adapter);
        StickyRecyclerHeadersTouchListener touchListener =
                new StickyRecyclerHeadersTouchListener(recyclerView, headersDecor);
        recyclerView.addOnItemTouchListener(touchListener);

        // A click on any header, of either group, records the invite with CleverTap and Answers.
        // It then opens the invite share with the link from PreferenceUtils.getWishListUrl.
        touchListener.setOnHeaderClickListener(
                new StickyRecyclerHeadersTouchListener.OnHeaderClickListener() {
                    @Override
                    public void onHeaderClick(View header, int position, long headerId) {

                        new SingletonCleverTap("Contact Invitation sent", "Success");
                        Answers.getInstance().logInvite(new InviteEvent().putMethod("ContactInvite"));
                        Utility.shareInviteCode(getActivity(), PreferenceUtils.getWishListUrl("https://play.google.com/store/apps/details?id=com.obrivia.app"));
                    }
                });

        // Stored contacts are shown first from the database. refreshContacts then starts a fresh
        // device sync, whose result arrives through the CONTACT_UPDATE receiver.
        new GetContactsFromDb().execute(new String[0]);

        refreshContacts();
    }

    /**
     * Pushes a CleverTap "Product viewed" event tagged as contact synchronization when the
     * CleverTap instance exists. It then starts the sync as the sync button does, but without the
     * button's in-progress check.
     */
    public void refreshContacts() {

        if (cleverTapApi != null) {
            HashMap<String, Object> prodViewedAction = new HashMap<>();
            prodViewedAction.put("Category", "Contact synchronization");  // String
            prodViewedAction.put("Date", new Date());  // Date object
            cleverTapApi.event.push("Product viewed", prodViewedAction);
        }

        fetchContacts();

    }

    /**
     * The button is made unclickable while it spins so it cannot start another sync.
     * stopSyncAnimation restores the click and clears the animation.
     */
    public void startSyncAnimation() {
        fabContactSync.setClickable(false);
        Animation rotateAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.sync);
        fabContactSync.startAnimation(rotateAnimation);
    }

    public void stopSyncAnimation() {
        fabContactSync.setClickable(true);
        fabContactSync.clearAnimation();
    }

    /**
     * Starts the spinner only when the host is ActivityLanding, then asks Dexter for
     * READ_CONTACTS. On grant it hands the work to MqttConnectionManagerService, so the result
     * comes back later as the CONTACT_UPDATE broadcast, not from this method. Any exception is
     * printed and otherwise ignored.
     */
    private void fetchContacts() {
        try {
            if (getActivity() != null && getActivity() instanceof ActivityLanding) {
                startSyncAnimation();
            }
            Dexter.withActivity(getActivity()).withPermission(Manifest.permission.READ_CONTACTS).withListener(new PermissionListener() {
                @Override
                public void onPermissionGranted(PermissionGrantedResponse response) {
                    Constants.CONTACT_SYNC_PROCESS = 1;
                    if (getActivity() != null) {
                        // Flags 0 means no BIND_AUTO_CREATE, so the connection only comes up if
                        // the service is already running. Once connected, it asks the service to
                        // fetch contacts and unbinds at once, because the binding is needed only
                        // for that one call.
                        getActivity().bindService(new Intent(getActivity(), MqttConnectionManagerService.class), new ServiceConnection() {
                            @Override
                            public void onServiceConnected(ComponentName name, IBinder service) {
                                ((MqttConnectionManagerService.LocalBinder) service).getService().fetchContacts(true);
                                if (getActivity() != null) {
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
                public void onPermissionDenied(PermissionDeniedResponse response) {
                    // A denial resets the sync flag to 0 so the button can try again. It also
                    // stops the spinner under the same ActivityLanding condition that started it.
                    Constants.CONTACT_SYNC_PROCESS = 0;
                    try {
                        if (getActivity() != null && getActivity() instanceof ActivityLanding) {
                            stopSyncAnimation();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                    // Lets the system permission prompt continue without first showing the user an
                    // explanation.
                    token.continuePermissionRequest();
                }
            }).check();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Raw AsyncTask: the query runs in doInBackground, and the adapter is updated in onPostExecute
     * on the main thread. It is started with new String[0], so the params array really is a
     * String[] and the cast in doInBackground holds.
     */
    public class GetContactsFromDb extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] params) {
            return loadContacts((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            applyContacts((String) result);
        }

        /**
         * In mode 3 only non-member contacts are loaded and floContactsList stays empty, so every
         * row falls under header 1. In any other mode, all users are loaded plus the member list
         * for the current user id, and that list's size splits the two header groups. The empty
         * string returned carries no data.
         */
        protected String loadContacts(String... params) {

            contactsList.clear();
            floContactsList.clear();
            if (contactsType == 3) {
                contactsList = Crud.getAllNonFloUsersFromContacts();
            } else {
                contactsList = Crud.getAllUsers();
                String user = PreferenceUtils.getCurrentUserId(null);
                floContactsList = Crud.getAllFloUsersFromContacts(user);
            }
            return "";
        }

        /**
         * replaceItems copies contactsList, so when the next load clears contactsList the rows on
         * screen are not emptied. The spinner stops here only after a load triggered by the
         * broadcast.
         */
        protected void applyContacts(String result) {
            adapter.replaceItems(contactsList);
            if (getActivity() != null && stopSyncAnimation) {
                stopSyncAnimation();
            }
        }
    }

    public void setMultipleImageUris(ArrayList<Uri> multipleImageUris) {
        this.multipleImageUris = multipleImageUris;
    }

    /**
     * Holds the views of one contact row. bindItem fills them and attaches the row and invite
     * click handlers.
     */
    class ContactsViewHolder extends RecyclerView.ViewHolder {
        ImageView avatar;
        TextView contactName;
        TextView contactUsername;
        TextView contactNumber;
        View separator, inviteButton;
        ImageView blockIcon;
        View rootView;


        ContactsViewHolder(View itemView) {
            super(itemView);
            this.rootView = itemView;
            avatar = itemView.findViewById(R.id.avatar);
            contactName = itemView.findViewById(R.id.contact_name);
            contactUsername = itemView.findViewById(R.id.contact_username);
            contactNumber = itemView.findViewById(R.id.contact_number);
            separator = itemView.findViewById(R.id.separator);
            inviteButton = itemView.findViewById(R.id.invite);
            blockIcon = itemView.findViewById(R.id.block);
        }

        public void bindItem(final NewUser user, int position) {
            contactName.setText(user.getUser().getName());
            // An empty user id marks a contact who is not a member, and such a row shows the
            // invite button instead of an @username. equals is called on the id, so bindItem needs
            // it to be non-null.
            if (user.getUser().getUserId().equals("")) {
                inviteButton.setVisibility(View.VISIBLE);
                contactUsername.setVisibility(View.GONE);
            } else {
                inviteButton.setVisibility(View.GONE);
                contactUsername.setVisibility(View.VISIBLE);
                contactUsername.setText("@" + user.getUsername());
            }
            // The raw number is set first so that it stays on screen if parsing fails below.
            contactNumber.setText(user.getUser().getPhone());

            PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
            try {
                // libphonenumber takes the stored country code, or "IN" when none is stored, as
                // the region for numbers without a country prefix. The parsed number is then shown
                // in international format.
                Phonenumber.PhoneNumber pn = phoneNumberUtil.parse(user.getUser().getPhone(), PreferenceUtils.getCountryShortCode("IN"));
                contactNumber.setText(phoneNumberUtil.format(pn, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL));
            } catch (NumberParseException e) {
                e.printStackTrace();
            }

            // Avatar order: the Base64 thumb if there is one. If not, placeholder 0 uses the
            // bundled cut-out drawable. Any other index uses the stored placeholder image for that
            // index (default "1"), and falls back to the bundled drawable if decoding throws.
            if (user.getUser().getThumb() != null && !user.getUser().getThumb().equals("")) {
                avatar.setImageBitmap(Utility.getBitmapFromBase64(user.getUser().getThumb()));
            } else {
                if (user.getUser().getPlaceholder() == 0) {
                    Drawable errorDrawable = getResources().getDrawable(R.drawable.floda_cut_out);
                    avatar.setImageBitmap(((BitmapDrawable) errorDrawable).getBitmap());
                } else {
                    try {
                        String thumb = PreferenceUtils.getPlaceholder(user.getUser().getPlaceholder() + "", "1");
                        avatar.setImageBitmap(Utility.getBitmapFromBase64(thumb));
                    } catch (Exception e) {
                        Drawable errorDrawable = getResources().getDrawable(R.drawable.floda_cut_out);
                        avatar.setImageBitmap(((BitmapDrawable) errorDrawable).getBitmap());
                    }
                }
            }

            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Members with an id other than "bot" open or share a conversation, and the
                    // "bot" id does nothing. A null or empty id goes to the invite share at the
                    // end.
                    if (user.getUser().getUserId() != null && !user.getUser().getUserId().equals("")) {
                        if (!user.getUser().getUserId().equals("bot")) {
                            // A non-null MainApplication.payload means content is waiting to be
                            // shared. In that case the tap asks for confirmation and sends the
                            // content instead of just opening the chat.
                            if (MainApplication.payload != null) {

                                final String userId = user.getUser().getUserId();

                                new AlertDialog.Builder(getActivity())
                                        .setTitle("Share")
                                        .setMessage("Share with " + user.getUsername() + "?")
                                        .setPositiveButton(android.R.string.yes,
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int whichButton) {
                                                        // Binds with flags 0, as in fetchContacts. The
                                                        // payload is read again on connect and cleared from
                                                        // MainApplication before sending, so it is sent at
                                                        // most once even if several dialogs are confirmed.
                                                        // If it is already gone, the service is unbound and
                                                        // nothing else happens.
                                                        getActivity().bindService(new Intent(getActivity(), MqttConnectionManagerService.class), new ServiceConnection() {
                                                            @Override
                                                            public void onServiceConnected(ComponentName name, IBinder service) {
                                                                MqttConnectionManagerService mqttConnectionManagerService = ((MqttConnectionManagerService.LocalBinder) service).getService();
                                                                final Payload payload = MainApplication.payload;
                                                                if (payload == null) {
                                                                    getActivity().unbindService(this);
                                                                    return;
                                                                }
                                                                MainApplication.payload = null;

                                                                // The send time is stamped now and the payload is
                                                                // saved to the database for this user. It is then
                                                                // published with "DISCOVER", except when its
                                                                // category is 19, in which case it is only saved.
                                                                payload.time = System.currentTimeMillis();
                                                                mqttConnectionManagerService.saveVerticalToDb(payload, true, userId);

                                                                if (payload.getCategory() != 19) {
                                                                    mqttConnectionManagerService.publishMessage(userId, payload, "DISCOVER");
                                                                }
                                                                getActivity().unbindService(this);
                                                                Intent intent = new Intent(getActivity(), ActivityConversation.class);
                                                                // The title falls back to the username when the
                                                                // contact name is null or empty.
                                                                intent.putExtra("TITLE", (user.getUser().getName() != null && !user.getUser().getName().equals("")) ? user.getUser().getName() : user.getUsername());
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
                                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Declining drops the pending payload, so the next
                                                // tap on a contact opens a chat normally.
                                                MainApplication.payload = null;
                                            }
                                        })
                                        .setIcon(android.R.drawable.ic_dialog_alert)
                                        .show();
                            } else {

                                // DBFlow looks up the member row by user id; if there is no row,
                                // the tap does nothing.
                                FloMember member = SQLite.select().from(FloMember.class).where(FloMember_Table.id.eq(user.getUser().getUserId())).querySingle();

                                if (member != null) {

                                    // The block list is a comma-separated string of ids, and the
                                    // user id must match one entry exactly. A blocked contact gets
                                    // a toast instead of a chat.
                                    if (java.util.Arrays.asList(PreferenceUtils.getBlockList("").split(",")).contains(user.getUser().getUserId())) {
                                        Toast.makeText(getActivity(), getString(R.string.unblock_them_to_chat_), Toast.LENGTH_LONG).show();
                                    } else {
                                        String userId = user.getUser().getUserId();

                                        // In mode 2 the conversation id is the user id prefixed
                                        // with "secret". If no FloMember row exists under that id,
                                        // one is created as a field-by-field copy of the member,
                                        // so the conversation screen can find a member for it.
                                        if (contactsType == 2) {
                                            userId = "secret" + user.getUser().getUserId();
                                            FloMember crossUser = SQLite.select().from(FloMember.class).where(FloMember_Table.id.eq(userId)).querySingle();
                                            if (crossUser == null) {
                                                crossUser = new FloMember();
                                                crossUser.name = member.name;
                                                crossUser.username = member.username;
                                                crossUser.phone = member.phone;
                                                crossUser.id = userId;
                                                crossUser.pictureUrl = member.pictureUrl;
                                                crossUser.thumb = member.thumb;
                                                crossUser.status = member.status;
                                                crossUser.members = member.members;
                                                crossUser.isBlocked = member.isBlocked;
                                                crossUser.isMuted = member.isMuted;
                                                crossUser.placeholder = member.placeholder;
                                                crossUser.presence = member.presence;
                                                crossUser.save();
                                            }
                                        }

                                        // The host activity's own intent is checked for content
                                        // shared into the app: several images, one image, or plain
                                        // text. Each is captured only while ActivityChat.flag is
                                        // 0.
                                        Intent intent = getActivity().getIntent();
                                        String action = intent.getAction();
                                        String type = intent.getType();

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
                                                    ArrayList<Uri> imageUris = new ArrayList<>();
                                                    Uri imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                                                    imageUris.add(imageUri);
                                                    setMultipleImageUris(imageUris);
                                                }

                                            } else if ("text/plain".equals(type)) {
                                                if (ActivityChat.flag == 0) {
                                                    sendIntent = intent.getStringExtra(Intent.EXTRA_TEXT);
                                                }
                                            }
                                        }


                                        Intent conversationIntent = new Intent(getActivity(), ActivityConversation.class);
                                        conversationIntent.putExtra("TITLE", (user.getUser().getName() != null && !user.getUser().getName().equals("")) ? user.getUser().getName() : user.getUsername());
                                        conversationIntent.putExtra("SENDER_ID", userId);
                                        conversationIntent.putExtra("IS_INITIATED", true);
                                        conversationIntent.putExtra("THUMB", user.getUser().getThumb());

                                        // Shared content is attached only while ActivityChat.flag
                                        // is 0, and the flag is then set to 1, so the content goes
                                        // to one conversation only. Non-empty text comes first and
                                        // empty text attaches nothing. With no text at all, the
                                        // image list is attached, and that list may be null.
                                        if (ActivityChat.flag == 0) {
                                            if (sendIntent != null) {
                                                if (!sendIntent.equals(""))
                                                    conversationIntent.putExtra("SEND_TEXT", sendIntent);
                                            } else {
                                                conversationIntent.putExtra("MULTIPLE_FILES", multipleImageUris);
                                            }
                                            ActivityChat.flag = 1;
                                        }

                                        startActivity(conversationIntent);
                                    }
                                }
                            }
                        }
                    } else {
                        // Tapping a non-member row logs an invite with Answers and opens the
                        // invite share. It does not send the CleverTap event that the invite
                        // button sends.
                        Answers.getInstance().logInvite(new InviteEvent().putMethod("ContactInvite"));
                        Utility.shareInviteCode(getActivity(), PreferenceUtils.getWishListUrl("https://play.google.com/store/apps/details?id=com.obrivia.app"));
                    }
                }
            });

            inviteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The invite button records the invite with CleverTap and Answers, then opens
                    // the same invite share as a header click.
                    new SingletonCleverTap("Contact Invitation sent", "Success");
                    Answers.getInstance().logInvite(new InviteEvent().putMethod("ContactInvite"));
                    Utility.shareInviteCode(getActivity(), PreferenceUtils.getWishListUrl("https://play.google.com/store/apps/details?id=com.obrivia.app"));

                }
            });
        }
    }

    /**
     * Sticky header groups are decided by position alone: the first floContactsList.size() rows
     * form group 0 and the rest form group 1. The grouping is therefore only right if the loaded
     * list puts those users first.
     */
    private class RecyclerContactsAdapter extends RecyclerView.Adapter<ContactsViewHolder> implements StickyRecyclerHeadersAdapter {

        List<NewUser> items;


        RecyclerContactsAdapter(List<NewUser> items) {
            this.items = items;
        }

        @Override
        public ContactsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_contact_new, parent, false);
            return new ContactsViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ContactsViewHolder holder, int position) {
            // A null entry is not bound, but its row still goes through the separator logic and
            // keeps whatever it showed when recycled.
            NewUser item = items.get(position);
            if (item != null) {
                holder.bindItem(item, position);
            }
            // Hides the divider under the last row of the first group, where the next header
            // begins. Example: with 3 members, the row at position 2 has no separator. With an
            // empty member list the check is against -1, so no row matches.
            if (holder.getAdapterPosition() == floContactsList.size() - 1) {
                holder.separator.setVisibility(View.GONE);
            } else {
                holder.separator.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public long getHeaderId(int position) {
            // Example: with 3 members, positions 0 to 2 get header 0 and positions 3 onwards get
            // header 1. In mode 3 every row gets header 1.
            if (position < floContactsList.size()) {
                return 0;
            } else {
                return 1;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup viewGroup) {
            View view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.recycler_header, viewGroup, false);
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewholder, int i) {
            // The header layout's root must be a RelativeLayout for this cast to work. The invite
            // view shows only on the non-member header, and its tag records which group the header
            // belongs to.
            RelativeLayout view = (RelativeLayout) viewholder.itemView;
            TextView textView = (TextView) view.findViewById(R.id.header);
            View sendInvite = view.findViewById(R.id.send_invite);
            if (i < floContactsList.size()) {
                textView.setText("On Flochat");
                sendInvite.setVisibility(View.GONE);
                sendInvite.setTag("0");
            } else {
                textView.setText("Not on Flochat");
                sendInvite.setVisibility(View.VISIBLE);
                sendInvite.setTag("1");
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Swaps in a fresh copy of the list, so the adapter never shares the loader's list, then
         * redraws every row.
         */
        void replaceItems(List<NewUser> list) {
            items.clear();
            items = null;
            items = new ArrayList<>(list);
            notifyDataSetChanged();
        }
    }

    /**
     * Returns the window height minus the status bar and, when hasSoftKeys says so, the navigation
     * bar. Both heights come from Android's dimension resources and count as 0 when the resource
     * is missing. Example: 1920 minus 72 minus 144 gives 1704.
     */
    private int visibleHeight(int windowHeight) {
        Resources r = getResources();
        int deco = 0;
        int resourceId = getResources().getIdentifier("navigation_bar_height", "dimen", "android");

        if (resourceId > 0) {
            if (hasSoftKeys()) {
                deco = r.getDimensionPixelSize(resourceId);
            }
        }

        int statusHeight = 0;
        int resId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resId > 0) {
            statusHeight = r.getDimensionPixelSize(resId);
        }
        return windowHeight - deco - statusHeight;
    }

    /**
     * From API 17 on, the full display size from getRealMetrics is compared with the usable size.
     * Any gap in width or height, for example 1920 real against 1794 usable, counts as on-screen
     * keys. On older versions, soft keys are assumed when the device has neither a permanent menu
     * key nor a back key.
     */
    public boolean hasSoftKeys() {
        boolean hasSoftwareKeys = true;
        if (Build.VERSION.SDK_INT >= 17) {

            Display d = getActivity().getWindowManager().getDefaultDisplay();

            DisplayMetrics realDisplayMetrics = new DisplayMetrics();
            d.getRealMetrics(realDisplayMetrics);
            int realHeight = realDisplayMetrics.heightPixels;
            int realWidth = realDisplayMetrics.widthPixels;

            DisplayMetrics displayMetrics = new DisplayMetrics();
            d.getMetrics(displayMetrics);
            int displayHeight = displayMetrics.heightPixels;
            int displayWidth = displayMetrics.widthPixels;
            return (realWidth - displayWidth) > 0 || (realHeight - displayHeight) > 0;
        } else {
            boolean hasMenuKey = ViewConfiguration.get(getActivity()).hasPermanentMenuKey();
            boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
            hasSoftwareKeys = !hasMenuKey && !hasBackKey;
        }
        return hasSoftwareKeys;
    }

    /**
     * Converts dp to pixels and adds 0.5, so callers that cut the result to an int get it rounded
     * to the nearest pixel. Example: 40 dp at density 2.625 gives 105.5, which truncates to 105.
     */
    public float dpToPx(float dp) {
        float px = dp * (getResources().getDisplayMetrics().density) + 0.5f;
        return px;
    }

    /**
     * Maps slide offsets from 0 (sheet fully shown) to -1 (hidden) onto a dim from 0.5 down to 0;
     * for example, -0.4 gives 0.3. At exactly -1 the dim is set to 0 through the layout params
     * cached in onStart, so onStart must already have run.
     */
    private void setDimAmount(float slideOffset) {
        if (slideOffset <= 0 && slideOffset >= -1) {
            if (1 + slideOffset == 0) {
                layoutParams.dimAmount = 0;
                dialogWindow.setAttributes(layoutParams);
            } else {
                dialogWindow.setDimAmount((1 + slideOffset) / 2);
            }
        }
    }

    /**
     * Returns the navigation bar height when soft keys are present, else 0. This adds back the
     * amount visibleHeight took off for the same bar.
     */
    private int softKeyDiff() {
        int keyDiff = 0;
        int resourceId = getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            if (hasSoftKeys()) {
                keyDiff = getResources().getDimensionPixelSize(resourceId);
            }
        }
        return keyDiff;
    }

    /**
     * Adds the fragment with commitAllowingStateLoss, so showing it after the host has saved its
     * state does not throw. An IllegalStateException from the transaction is reported to
     * Crashlytics, and the sheet is then not shown.
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        FragmentTransaction ft;
        try {
            ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
        } catch (IllegalStateException e) {
            Crashlytics.logException(e);
        }
    }
}
