/*
 * Shows a bottom sheet of the user's shareable contacts and groups, lets the user tick any of
 * them, and on the share tap sends the item passed in the arguments to each ticked id through
 * MqttConnectionManagerService. setupDialog reads the arguments and builds the filtered list. It
 * hands that list, with two selection lists, to ContactAdapter. The row checkboxes fill
 * selectedIds, and the share callback reads it once the service binds. The sheet is sized to the
 * screen minus the status bar and a 40dp gap, and window dimming starts at half in onStart.
 */
package com.obrivia.app.features.landingpage;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v7.widget.DefaultItemAnimator;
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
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

import java.util.ArrayList;
import java.util.List;

public class BottomSheetShare extends BottomSheetDialogFragment {
    /**
     * Filled in setupDialog with one entry per kept contact: a holds the username and d the name
     * (null becomes ""), while b and c hold the member; b is the list the adapter shows.
     */
    List<String> a = new ArrayList<>();
    List<FloMember> b = new ArrayList<>();
    List<FloMember> c = new ArrayList<>();
    List<String> d = new ArrayList<>();
    private SlideOffset mListener;
    private View rootView;
    private Window window;
    private WindowManager.LayoutParams windowParams;
    private int category;
    private Data data;
    private ContactAdapter contactAdapter;
    // The bind a share tap is waiting on, until its callback has sent and unbound it.
    private ServiceConnection shareConnection;



    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme);
    }
    @Override
    public void onStart() {
        super.onStart();
        // getDialog() is only non-null once the dialog exists, so onStart is where the window can
        // be read; window and windowParams are kept for setDimAmount.
        window = getDialog().getWindow();
        windowParams = window.getAttributes();
        // Half dim is what setDimAmount gives at slide offset 0, so the sheet starts dimmed as if
        // fully shown.
        windowParams.dimAmount = 0.5f;
        window.setAttributes(windowParams);
    }


    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        rootView = View.inflate(getContext(), R.layout.bottom_sheet_share, null);
        dialog.setContentView(rootView);
        // The arguments must hold the CATEGORY int and the DATA Serializable; getArguments()
        // returning null would throw here.
        category = this.getArguments().getInt("CATEGORY");
        data = (Data) this.getArguments().getSerializable("DATA");
        // initView must follow setContentView, because BottomSheetBehavior.from reads the parent
        // that setContentView gives rootView.
        initView(rootView);
        String currentUserId = PreferenceUtils.getCurrentUserId("");
        ArrayList<FloMember> sharableContactsOnFlo = Crud.getSharableContactsOnFlo(currentUserId);
        // These two lists are shared by reference with the adapter: its checkboxes add and remove
        // entries, and the share callback reads selectedIds when the service connects.
        ArrayList<String> selectedIds = new ArrayList<>();
        b = new ArrayList<>();
        ArrayList<String> selectedUsernames = new ArrayList<>();
        for (int i = 0; i < sharableContactsOnFlo.size(); i++) {
            FloMember member = sharableContactsOnFlo.get(i);
            // Blocked members are dropped, as are group entries (ids starting with "group") whose
            // members do not include the current user.
            if (member.isBlocked ||
                    (member.id.startsWith("group")
                            && !member.members.contains(currentUserId)))
                continue;
            // Inserting at index 0 reverses the query order: members returned as A, B, C are
            // listed C, B, A.
            a.add(0, member.username == null ? "" : member.username);
            d.add(0, member.name == null ? "" : member.name);
            b.add(0, member);
            c.add(0, member);
        }
        RecyclerView recyclerView = rootView.findViewById(R.id.recyclerView);
        contactAdapter = new ContactAdapter(b, selectedIds, selectedUsernames);

        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(contactAdapter);
        rootView.findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A second tap before the service connects would send every message twice.
                if (shareConnection != null)
                    return;
                // Flags 0 leave out BIND_AUTO_CREATE, so the callback arrives only while the
                // service is running from elsewhere; until then shareConnection stays set and
                // further taps return early.
                getActivity().bindService(new Intent(getActivity(), MqttConnectionManagerService.class), shareConnection = new ServiceConnection() {
                    @Override
                    public void onServiceConnected(ComponentName name, IBinder service) {
                        // The cast holds only for the in-process binder the service returns.
                        MqttConnectionManagerService mqttService = ((MqttConnectionManagerService.LocalBinder) service).getService();
                        String username = PreferenceUtils.getCurrentUserUsername("");
                        String userId = PreferenceUtils.getCurrentUserId("");
                        // Without a stored user id and username nothing is sent and the sheet
                        // stays open.
                        if (userId.equals("") || username.equals(""))
                            return;
                        for (int i = 0; i < selectedIds.size(); i++) {
                            final String id = selectedIds.get(i);
                            // Each recipient gets its own Payload and timestamp, so the group
                            // fields set below do not carry over to the next recipient.
                            Payload payload = new Payload(category, userId, username, data, System.currentTimeMillis());
                            // For a group id, senderId is set to the group id while memberId and
                            // name carry the current user.
                            if (id.startsWith("group")) {
                                payload.senderId = id;
                                payload.memberId = userId;
                                payload.name = username;
                            }
                            // Each payload is stored, passed to the UI as MESSAGE_UPDATE and then
                            // published to that id.
                            mqttService.saveVerticalToDb(payload, true,id);
                            mqttService.broadcastToUi(payload,"MESSAGE_UPDATE");
                            mqttService.publishMessage(id, payload);

                            new SingletonCleverTap("Message modified", "Reply");


                        }
                        // No toast appears when nothing was ticked, though the sheet still closes.
                        if (selectedIds.size() > 0)
                            Toast.makeText(getActivity(), getString(R.string.shared_it), Toast.LENGTH_SHORT).show();

                        getActivity().unbindService(this);
                        // Cleared after unbinding so onDestroy does not unbind the same connection
                        // again, which Android rejects with IllegalArgumentException.
                        shareConnection = null;
                        dismiss();
                    }

                    @Override
                    public void onServiceDisconnected(ComponentName name) {

                    }
                }, 0);
            }
        });

    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A sheet closed before the service connected sends nothing, and no callback reaches it
        // once it has left its activity.
        if (shareConnection != null)
            getActivity().unbindService(shareConnection);
    }

    private void initView(final View view) {

        // from() throws unless the parent carries a BottomSheetBehavior, which the design
        // library's bottom sheet dialog container supplies.
        final BottomSheetBehavior behavior = BottomSheetBehavior.from((View) view.getParent());


        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // The navigation bar height that visibleHeight subtracts is added back by softKeyDiff, so
        // the net is screen minus status bar minus 40dp. Example: screen 1920, nav 126, status 63,
        // density 3 gives 1920-126-63 = 1731, minus 120.5 is 1610 after the int cast, plus 126 =
        // 1736.
        int height = (int) (visibleHeight(size.y) - dpToPx(40)) + softKeyDiff();

        View bottomSheet = view.findViewById(R.id.bottom_sheet);
        ViewGroup.LayoutParams params = bottomSheet.getLayoutParams();
        params.height = height;
        bottomSheet.requestLayout();

        // A peek height equal to the sheet height makes the collapsed state show the whole sheet.
        behavior.setPeekHeight(height);
        behavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {


            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }
        });
    }

    /**
     * Callbacks a host can register with setmListener for sliding, padding reset and dismissal.
     */
    public interface SlideOffset {
        void offset(float slideOffset);

        void clearPadding();

        void onDismissCalled();
    }

    public void setmListener(SlideOffset mListener) {
        this.mListener = mListener;
    }

    private int visibleHeight(int screenHeight) {

        Resources resources = this.getResources();

        int navigationBarHeight = 0;
        // getIdentifier returns 0 when the platform has no such dimen, so each lookup is guarded
        // by > 0 and that height then counts as 0.
        int navgationBarId = getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        if (navgationBarId > 0) {
            // The navigation bar counts only when it takes screen space, as judged by hasSoftKeys.
            if (hasSoftKeys()) {
                navigationBarHeight = resources.getDimensionPixelSize(navgationBarId);
            }
        }

        int statusBarHeight = 0;
        int statusBarId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (statusBarId > 0) {
            statusBarHeight = resources.getDimensionPixelSize(statusBarId);
        }

        return screenHeight - navigationBarHeight - statusBarHeight;
    }

    public boolean hasSoftKeys() {
        boolean hasSoftwareKeys = false;

        // From API 17 the real display size can be compared with the app's usable size; any
        // shortfall in width or height means a bar is drawn on screen. Example: real 1080x1920
        // against 1080x1794 gives true.
        if (Build.VERSION.SDK_INT >= 17) {
            Display display = getActivity().getWindowManager().getDefaultDisplay();

            DisplayMetrics realDisplayMetrics = new DisplayMetrics();
            display.getRealMetrics(realDisplayMetrics);

            int realHeight = realDisplayMetrics.heightPixels;
            int realWidth = realDisplayMetrics.widthPixels;

            DisplayMetrics displayMetrics = new DisplayMetrics();
            display.getMetrics(displayMetrics);

            int displayHeight = displayMetrics.heightPixels;
            int displayWidth = displayMetrics.widthPixels;
            hasSoftwareKeys =
                    (realWidth - displayWidth) > 0
                            || (realHeight - displayHeight) > 0;
        } else {
            // On older devices, soft keys are assumed when there is neither a permanent menu key
            // nor a hardware back key.
            boolean hasMenuKey = ViewConfiguration.get(getActivity()).hasPermanentMenuKey();
            boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
            hasSoftwareKeys = !hasMenuKey && !hasBackKey;
        }
        return hasSoftwareKeys;
    }


    public float dpToPx(float dp) {
        // The 0.5 rounds to nearest when the caller casts to int: 8dp at density 3 is 24.5, cast
        // to 24.
        return (dp * getResources().getDisplayMetrics().density) + 0.5f;
    }


    public void offset(float slideOffset) {
        View view = rootView.findViewById(R.id.bottom_sheet);
        // Padding goes from 8dp at slide offset 0 or above down to 0 at -1. Example at density 3
        // and offset -0.5: 24.5 × -0.5 = -12.25, cast to -12 and made 12, then 24 - 12 = 12 on
        // left, top and right; bottom is always 0.
        int dpPadding = (int) (dpToPx(8) * slideOffset);
        if (dpPadding < 0) {
            dpPadding = -dpPadding;
        } else {
            dpPadding = 0;
        }
        dpPadding = (int) dpToPx(8) - dpPadding;
        view.setPadding(dpPadding, dpPadding, dpPadding, 0);

    }

    private void setDimAmount(float slideOffset) {
        // slide offset is only < 0, from 0 to -1, where -1 is completely hidden
        if (!(slideOffset <= 0 && slideOffset >= -1)) return;
        // Fully hidden (-1) removes dimming; otherwise dim scales linearly, e.g. -0.5 gives 0.25
        // and 0 gives the 0.5 set in onStart. Needs onStart to have set window and windowParams.
        if (-1 - slideOffset == 0) {
            windowParams.dimAmount = 0;
            window.setAttributes(windowParams);
        } else {
            float dimAmount = (slideOffset + 1) / 2;
            window.setDimAmount(dimAmount);
        }
    }

    /**
     * Returns the navigation bar height in pixels when hasSoftKeys finds soft keys, otherwise 0.
     */
    private int softKeyDiff() {
        int navBarHeight = 0;
        int navgationBarId = getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        if (navgationBarId > 0) {
            if (hasSoftKeys()) {
                navBarHeight = getResources().getDimensionPixelSize(navgationBarId);
            }
        }
        return navBarHeight;
    }


    /**
     * Renders the contact rows and keeps the shared selection lists in step with the row
     * checkboxes.
     */
    private class ContactAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        List<FloMember> contacts;
        ArrayList<String> selectedIds = new ArrayList<>();
        ArrayList<String> selectedUsernames = new ArrayList<>();

        /**
         * All three lists are kept by reference, not copied.
         */
        ContactAdapter(List<FloMember> contacts, ArrayList<String> selectedIds, ArrayList<String> selectedUsernames) {
            this.contacts = contacts;
            this.selectedIds = selectedIds;
            this.selectedUsernames = selectedUsernames;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_share_contact_list, parent, false);

            return new ContactListViewHolder(view);
        }


        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

            ContactListViewHolder contactListViewHolder = (ContactListViewHolder) holder;
            contactListViewHolder.bind(holder.getAdapterPosition());
        }


        @Override
        public int getItemCount() {
            return contacts.size();
        }

        public void changeList(ArrayList<FloMember> memberArrayList) {
            // Clearing first also empties the list given to the constructor, which is the
            // fragment's own list; the adapter then keeps a copy of the new one.
            contacts.clear();
            contacts = new ArrayList<>(memberArrayList);
            notifyDataSetChanged();
        }

        private class ContactListViewHolder extends RecyclerView.ViewHolder {

            View cardView;
            CheckBox checkBox;
            TextView nameView;
            TextView numberView;
            ImageView profileView;

            ContactListViewHolder(View itemView) {
                super(itemView);
                cardView = itemView.findViewById(R.id.card_contact);
                checkBox = itemView.findViewById(R.id.checkbox);
                nameView = itemView.findViewById(R.id.textView_name);
                numberView = itemView.findViewById(R.id.textView_number);
                profileView = itemView.findViewById(R.id.profile_picture);
            }

            void bind(final int pos) {
                FloMember member = contacts.get(pos);
                if (member != null) {
                    String name = "";
                    // The name falls back to the username when empty; the second line shows the
                    // username only when both are present, so it never appears twice.
                    if (member.name == null || member.name.equals(""))
                        name = member.username;
                    else
                        name = member.name;

                    nameView.setText(name);
                    String username = "";
                    if (member.username == null || member.username.equals("")) {
                        username = "";
                    } else if (member.name == null || member.name.equals(""))
                        username = "";
                    else
                        username = member.username;
                    numberView.setText(username);
                    cardView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Toggling the box fires its change listener, so a card tap updates
                            // the selection too.
                            checkBox.setChecked(!checkBox.isChecked());
                        }
                    });
                    // Without a thumbnail, placeholder 0 shows nothing, and any other number loads
                    // a stored Base64 image keyed by that number, with "1" used when none is
                    // stored.
                    if (member.thumb == null || member.thumb.equals("")) {
                        if (member.placeholder == 0)
                            profileView.setImageResource(android.R.color.transparent);
                        else {

                            String s = PreferenceUtils.getPlaceholder("" + member.placeholder, "1");
                            profileView.setImageBitmap(Utility.getBitmapFromBase64(s));
                        }
                    } else
                        profileView.setImageBitmap(Utility.getBitmapFromBase64(member.thumb));


                    // Holders are recycled, so the previous row's listener is removed before
                    // restoring the tick; otherwise setChecked would add or remove the old row's
                    // id.
                    checkBox.setOnCheckedChangeListener(null);
                    checkBox.setChecked((selectedIds.contains(contacts.get(pos).id)));
                    checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked) {
                                // Ids and usernames are added and removed in pairs; remove drops
                                // the first matching entry.
                                selectedIds.add(contacts.get(pos).id);
                                selectedUsernames.add(contacts.get(pos).username);
                            } else {
                                selectedIds.remove(contacts.get(pos).id);
                                selectedUsernames.remove(contacts.get(pos).username);
                            }
                        }
                    });

                }

            }
        }
    }
}
