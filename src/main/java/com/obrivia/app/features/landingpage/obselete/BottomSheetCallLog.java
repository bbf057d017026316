/*
 * Shows the stored call log in a bottom sheet and lets the user call a contact back from any row.
 * setupDialog inflates the sheet, sizes it to almost the full visible screen height, and fills a
 * RecyclerView from Crud.getCallLogs; onResume then reloads and reverses that list. A slide
 * callback dims the background and passes offsets to the host through SlideOffset, which must be
 * set with setmListener first. Each row looks up its FloMember by id, and tapping its call-type
 * icon starts a video, audio or teleport call after a Dexter permission check passes.
 */
package com.obrivia.app.features.landingpage.obselete;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialogFragment;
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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.obrivia.app.R;
import com.obrivia.app.db.Crud;
import com.obrivia.app.db.FloMember;
import com.obrivia.app.db.FloMember_Table;
import com.obrivia.app.features.audiocalling.AudioConferenceCallingActivity;
import com.obrivia.app.features.videocalling.ConnectActivity;
import com.obrivia.app.features.videocalling.VideoConferenceCallingActivity;
import com.obrivia.app.models.Calls;
import com.obrivia.app.utils.PreferenceUtils;
import com.obrivia.app.utils.SingletonCleverTap;
import com.obrivia.app.utils.Utility;
import com.obrivia.app.utils.WrapContentLinearLayoutManager;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import java.util.Collections;
import java.util.List;

public class BottomSheetCallLog extends BottomSheetDialogFragment {

    /**
     * Runs after setupDialog and caches the window and its layout params, which setDimAmount later
     * reuses; the starting dim of 0.5 matches the value setDimAmount reaches at slide offset 0.
     */
    public void onStart() {
        super.onStart();
        //Get the window and change the dim amount.
        window = getDialog().getWindow();
        layoutParams = window.getAttributes();
        layoutParams.dimAmount = 0.5f;
        window.setAttributes(layoutParams);
    }

    /**
     * Implemented by the host, which receives the slide offsets and clears its padding on cancel;
     * both methods are called without a null check, so setmListener must be called before the
     * sheet can slide or be cancelled.
     */
    public interface SlideOffset {
        void clearPadding();
        void offset(float slideOffset);
    }
    RecyclerView recyclerView;
    private BottomSheetCallLog.SlideOffset mListener;
    WindowManager.LayoutParams layoutParams;
    Window window;
    View sheetView;
    RecyclerCallLogAdapter adapter;
    // the data source for the items
    List<Calls> callLogs;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Set the theme style
        int style = R.style.CustomBottomSheetDialogTheme;
        setStyle(STYLE_NORMAL, style);
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);

        sheetView = View.inflate(getContext(), R.layout.bottom_sheet_call_log, null);
        dialog.setContentView(sheetView);

        // The behavior is attached to the inflated view's parent, the container the dialog
        // creates, not to sheetView itself.
        final BottomSheetBehavior behavior = BottomSheetBehavior.from(((View) sheetView.getParent()));

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        float screenHeight;
        Point point = new Point();
        display.getSize(point);
        //Size of the screen without the statusbar and nav bar
        screenHeight = visibleHeight(point.y);

        //Get the height of the peek view
        final float peekHeight = screenHeight - dpToPx(40) ;
        // The nav bar height subtracted in visibleHeight is added back here, so with density 2, a
        // 1920 px display, a 48 px status bar and a 96 px soft nav bar: 1920 - 96 - 48 = 1776,
        // minus 80.5 gives 1695.5, cast to 1695, plus 96 gives a peek of 1791.
        final int peek = (int) peekHeight + softKeyDiff();
        View bottomSheet = sheetView.findViewById(R.id.bottom_sheet);
        //Set the height of the bottomSheet
        bottomSheet.getLayoutParams().height = peek;
        bottomSheet.requestLayout();

        behavior.setPeekHeight(peek);

        behavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                // BottomSheetBehavior reports offsets from -1 (hidden) through 0 (collapsed) to 1
                // (expanded), so exactly -1 means the sheet has been dragged fully out of view.
                mListener.offset(slideOffset);
                setDimAmount(slideOffset);
                if (slideOffset == -1) {
                    //Dismiss BottomSheet
                    dismiss();
                }
            }
        });
        ((View)sheetView.getParent()).setBackgroundColor(getResources().getColor(android.R.color.transparent));


        // Create a wrap-content linear layout manager to use in the RecyclerView

        WrapContentLinearLayoutManager llm = new WrapContentLinearLayoutManager(getActivity());

        llm.setOrientation(LinearLayoutManager.VERTICAL);

        // Find the RecyclerView
        recyclerView = (RecyclerView) sheetView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(llm);

        // This first load keeps the order Crud returns; onResume runs after setupDialog and
        // reloads the list in reversed order before the user sees it.
        callLogs = Crud.getCallLogs();
        adapter = new RecyclerCallLogAdapter();

        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // The host is told to clear its padding before the default cancel handling dismisses the
        // dialog.
        mListener.clearPadding();
        super.onCancel(dialog);
    }

    @Override
    public void onResume() {
        refreshCallLogs();
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        recyclerView = null;
    }

    /**
     * Depends on callLogs and adapter already being set by setupDialog, which runs before
     * onResume.
     */
    public void refreshCallLogs(){
        callLogs.clear();
        callLogs = Crud.getCallLogs();
        Collections.reverse(callLogs);
        adapter.notifyDataSetChanged();
    }

    //Set the listener from the Fragment
    public void setmListener(BottomSheetCallLog.SlideOffset mListener) {
        this.mListener = mListener;
    }

    //Calculate the visible height of the Activity
    private int visibleHeight(int height) {
        Resources resources = getResources();
        int heightNavBar = 0;

        // getIdentifier returns 0 when the platform has no such dimension, so each height stays 0
        // in that case.
        int idNavBar = getResources().getIdentifier("navigation_bar_height",
                "dimen", "android");

        if (idNavBar > 0) {
            if (hasSoftKeys())
                heightNavBar = resources.getDimensionPixelSize(idNavBar);
        }

        int idStatusBar = getResources().getIdentifier("status_bar_height", "dimen", "android");
        int heightStatusbar = 0;
        if (idStatusBar > 0) {
            heightStatusbar = resources.getDimensionPixelSize(idStatusBar);
        }

        // With a 1920 px height, a 96 px soft nav bar and a 48 px status bar, this returns 1776;
        // without soft keys the nav bar term is 0 and it returns 1872.
        return (height - heightNavBar) - (heightStatusbar);
    }

    //Check if there are software keys
    public boolean hasSoftKeys() {
        boolean hasSoftwareKeys;
        // On API 17 and above, soft keys are assumed whenever the real display is larger in either
        // dimension than the area reported to the app; older devices fall back to checking for the
        // absence of both a permanent menu key and a hardware back key.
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
            hasSoftwareKeys = (realWidth - displayWidth) > 0 || (realHeight - displayHeight) > 0;
        } else {
            boolean hasMenuKey = ViewConfiguration.get(getActivity()).hasPermanentMenuKey();
            boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
            hasSoftwareKeys = !hasMenuKey && !hasBackKey;
        }
        return hasSoftwareKeys;
    }

    //Convert to dp to pixel
    public float dpToPx(float dp) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // Adds 0.5 before any int cast so truncation rounds to the nearest pixel; with density 2,
        // 8 dp gives 16.5 and 40 dp gives 80.5.
        return dp * displayMetrics.density + 0.5f;
    }

    //Responsible to set the padding to create the card illusion
    public void offset(float slideOffset) {
        View bottomSheet = sheetView.findViewById(R.id.bottom_sheet);
        // Only negative offsets shrink the padding. With density 2, an offset of -0.5 gives (int)
        // -8.25 = -8, so the padding is 16 - 8 = 8 px. At -1 it is 16 - 16 = 0, and a positive
        // offset such as 0.5 gives 8, which is ignored, leaving the full 16 px.
        int paddingDp = (int) (dpToPx(8) * slideOffset);
        int paddingPx = (int) dpToPx(8);
        int padding;
        int negativePadding = 0;

        if (paddingDp < 0) {
            negativePadding = -paddingDp;
        }

        padding = paddingPx - negativePadding;
        //Padding is set to 8dp
        bottomSheet.setPadding(padding, padding, padding, 0);
    }

    //Set the dim amount of the background
    private void setDimAmount(float dimAmount) {
        //Only offsets between -1 and 0 change the dim amount
        if (dimAmount <= 0 && dimAmount >= -1) {
            //When the offset is -1 the dim is cleared
            if (dimAmount + 1 == 0) {
                // At -1 the dim is written through the cached layout params from onStart, which
                // must have run first.
                layoutParams.dimAmount = 0;
                window.setAttributes(layoutParams);
            } else {
                //Otherwise the dim goes from 0 up to 0.5 as the offset rises to 0
                window.setDimAmount((dimAmount + 1) / 2);
            }
        }
    }

    //Return the correct difference based on the softkeys
    private int softKeyDiff() {
        int heightNavBar = 0;

        int idNavBar = getResources().getIdentifier("navigation_bar_height",
                "dimen", "android");
        if (idNavBar > 0) {
            if (hasSoftKeys())
                heightNavBar = getResources().getDimensionPixelSize(idNavBar);
        }
        return heightNavBar;
    }

    // Adapter for the call log list
    class RecyclerCallLogAdapter extends RecyclerView.Adapter<CallLogViewHolder> {

        @Override
        public CallLogViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // create a new view
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.card_call_log, parent, false);

            return new CallLogViewHolder(v);
        }

        @Override
        public void onBindViewHolder(CallLogViewHolder holder, int position) {
            // - get element from your dataset at this position
            holder.bindItem(callLogs.get(position));
        }

        @Override
        public int getItemCount() {
            return callLogs.size();
        }
    }



    /**
     * Binds one Calls entry to a card_call_log row.
     */
    class CallLogViewHolder extends RecyclerView.ViewHolder {

        TextView nameView, timeView, stateView;
        ImageView avatarView, callTypeView;

        CallLogViewHolder(View parent){
            super(parent);
            nameView = (TextView) parent.findViewById(R.id.contact_name);
            timeView = (TextView) parent.findViewById(R.id.time);
            avatarView = (ImageView) parent.findViewById(R.id.avatar);
            callTypeView = (ImageView) parent.findViewById(R.id.imageView_call_type);
            stateView = (TextView) parent.findViewById(R.id.callstate);
        }

        public void bindItem(final Calls callLog){

            // A null name shows the fallback text; an empty string is shown as is.
            nameView.setText(callLog.getName() == null ? "Unknown" : callLog.getName());
            String time = Utility.getElaborateTime(callLog.getTime());

            timeView.setText(time);

            String b64Avatar = callLog.getThumb();
            if(b64Avatar!=null && !(b64Avatar.equals(""))){
                avatarView.setImageBitmap(Utility.getBitmapFromBase64(b64Avatar));
            }else{
                // Used when the call log has no avatar, either null or empty.
                String thumb = PreferenceUtils.getPlaceholder("4", "1");
                avatarView.setImageBitmap(Utility.getBitmapFromBase64(thumb));
            }

            // The member is looked up once at bind time and captured for the click listener; when
            // no member has this id, tapping the icon does nothing.
            final FloMember member = SQLite.select().from(FloMember.class).where(FloMember_Table.id.eq(callLog.getId())).querySingle();

            callTypeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (member == null) {
                        return;
                    }
                    // Type 37 starts a video call and type 38 an audio call; every other type
                    // falls through to a teleport call.
                    if(callLog.getCallType()==37) {
                        makeVideoCall(member);
                    } else if(callLog.getCallType()==38) {
                        makeAudioCall(member);
                    }else{
                        startTeleportCall(member);
                    }
                }
            });

            // State 2 is labelled outgoing and uses the outgoing icon. States 1 and 3 share the
            // incoming icon and are labelled incoming and missed; any other state sets neither the
            // icon nor the label.
            if(callLog.getCallState()==2){
                callTypeView.setImageResource(R.drawable.ic_svg_outgoing);
                if(callLog.getCallType()==37){
                    stateView.setText("Outgoing Video");
                }else if(callLog.getCallType()==38){
                    stateView.setText("Outgoing Audio");
                }else{
                    stateView.setText("Outgoing Teleport");
                }
            }else if(callLog.getCallState()==1) {
                callTypeView.setImageResource(R.drawable.ic_svg_incominig);
                if(callLog.getCallType()==37){
                    stateView.setText("Incoming Video");
                }else if(callLog.getCallType()==38){
                    stateView.setText("Incoming Audio");
                }else{
                    stateView.setText("Incoming Teleport");
                }
            }else if(callLog.getCallState()==3){
                callTypeView.setImageResource(R.drawable.ic_svg_incominig);
                if(callLog.getCallType()==37){
                    stateView.setText("Missed Video");
                }else if(callLog.getCallType()==38){
                    stateView.setText("Missed Audio");
                }else{
                    stateView.setText("Missed Teleport");
                }
            }

        }
    }

    private void makeAudioCall(FloMember user) {
        new SingletonCleverTap("Audio call","Click");
        Intent intent = new Intent(getContext(), AudioConferenceCallingActivity.class);
        // Every occurrence of the substring "secret" is stripped from the member id before it is
        // passed as TO_ID; the video call does the same.
        intent.putExtra("TO_ID", user.id.replace("secret", ""));
        intent.putExtra("NAME", user.name);
        intent.putExtra("USER", user);
        checkAudioPermission(intent);
    }

    private void makeVideoCall(FloMember user) {
        new SingletonCleverTap("VIDEO CALL","Click");
        // Unlike the audio call, only TO_ID is passed, not the name or the member.
        Intent intent = new Intent(getContext(), VideoConferenceCallingActivity.class);
        intent.putExtra("TO_ID",user.id.replace("secret",""));
        checkVideoPermission(intent);
    }

    private void checkVideoPermission(final Intent intent){
        Dexter.withActivity(getActivity())
                .withPermissions(
                        Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        // If any permission is denied, nothing is started and no message is shown.
                        if (report.areAllPermissionsGranted()) {
                            startActivity(intent);
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        // Continues straight to the system permission prompt without showing a
                        // custom rationale first.
                        token.continuePermissionRequest();
                    }
                }).check();
    }

    private void checkAudioPermission(final Intent intent){
        Dexter.withActivity(getActivity())
                .withPermissions(
                        Manifest.permission.RECORD_AUDIO)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        if (report.areAllPermissionsGranted()) {
                            startActivity(intent);
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        token.continuePermissionRequest();
                    }
                }).check();
    }

    /**
     * Shared between startTeleportCall and the permission listener, which reads the field when the
     * result arrives, so a later tap can replace the Intent before an earlier check completes.
     */
    private Intent startIntent = null;

    private void startTeleportCall(FloMember user) {
        startIntent = new Intent(getActivity(),ConnectActivity.class);
        startIntent.putExtra("TITLE", user.name);
        // The full member id is sent unchanged here, unlike the audio and video paths.
        startIntent.putExtra("SENDER_ID", user.id);
        startIntent.putExtra("THUMB",user.thumb);
        checkPermissionAndTeleport();
    }

    private void checkPermissionAndTeleport() {
        Dexter.withActivity(getActivity())
                .withPermissions(
                        Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        // This is the only permission check that tells the user when a permission
                        // is denied.
                        if (report.areAllPermissionsGranted()) {
                            startActivity(startIntent);
                        } else {
                            Toast.makeText(getActivity(), "Permissions were denied. Please check them in settings.", Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        token.continuePermissionRequest();
                    }
                }).check();
    }
}
