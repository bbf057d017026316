/*
 * Shows the stored call history as a vertical list inside a bottom-sheet parent and lets the user
 * call back from any row. onCreateView loads the log from Crud and attaches an inner adapter that
 * reads the fragment's callsList field. onResume reloads and reverses that list, then redraws.
 * Tapping a row's icon looks up the contact in the FloMember table and picks the video, audio or
 * teleport path by call type. Each path builds an Intent and asks Dexter for runtime permissions;
 * only when all are granted does it dismiss the parent sheet and start the call activity.
 */
package com.obrivia.app.features.landingpage;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class FragmentMenuCallLogs extends Fragment {

    private RecyclerView recyclerView;
    private List<Calls> callsList;
    /**
     * The adapter keeps no data of its own and reads callsList on every bind, so a list newly
     * assigned to the field shows after notifyDataSetChanged.
     */
    private RecyclerCallLogAdapter mAdapter;
    /**
     * Holds the teleport Intent between startTeleportCall and the permission callback, which reads
     * this field rather than a parameter.
     */
    private Intent startIntent = null;
    BottomSheetMenuWrapper parentBottomSheet;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_menu_call_log, container, false);
        WrapContentLinearLayoutManager linearLayoutManager = new WrapContentLinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView = v.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(linearLayoutManager);
        // The cast throws ClassCastException if the parent is some other Fragment type. It yields
        // null when this fragment is not nested, which every permission callback checks before
        // dismissing.
        parentBottomSheet = (BottomSheetMenuWrapper) getParentFragment();
        // This first load is not reversed. onResume runs after view creation and replaces it with
        // a freshly loaded, reversed list.
        callsList = Crud.getCallLogs();
        mAdapter = new RecyclerCallLogAdapter();
        recyclerView.setAdapter(mAdapter);
        return v;
    }

    @Override
    public void onResume() {
        // Reloading here keeps the list current each time the fragment comes back to the front,
        // for example after a started call activity closes.
        refreshCallLogs();
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        recyclerView = null;
    }

    /**
     * Requires onCreateView to have run, since callsList and mAdapter are set there. Reversal is
     * in place, so stored entries A, B, C display as C, B, A. notifyDataSetChanged then makes the
     * adapter rebind every row from the new field.
     */
    public void refreshCallLogs() {
        callsList.clear();
        callsList = Crud.getCallLogs();
        Collections.reverse(callsList);
        mAdapter.notifyDataSetChanged();
    }

    class RecyclerCallLogAdapter extends RecyclerView.Adapter<CallLogViewHolder> {

        @Override
        public CallLogViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_call_log, parent, false);
            return new CallLogViewHolder(v);
        }

        @Override
        public void onBindViewHolder(CallLogViewHolder holder, int position) {
            // Position indexes the reversed list, so row 0 is the last entry Crud returned.
            Calls f = callsList.get(position);
            holder.bindItem(f);
        }

        @Override
        public int getItemCount() {
            return callsList.size();
        }
    }

    /**
     * The audio path passes the id, the name and the whole member object as extras, and needs only
     * RECORD_AUDIO.
     */
    private void makeAudioCall(FloMember floMember) {
        new SingletonCleverTap("Audio call", "Click");
        Intent callIntent = new Intent(getContext(), AudioConferenceCallingActivity.class);
        // Removes every occurrence of the literal "secret" from the id before sending it as TO_ID.
        // The teleport path passes the id unchanged.
        callIntent.putExtra("TO_ID", floMember.id.replace("secret", ""));
        callIntent.putExtra("NAME", floMember.name);
        callIntent.putExtra("USER", (floMember));
        checkAudioPermission(callIntent);
    }


    /**
     * The video path sends only TO_ID, with no name or member extras.
     */
    private void makeVideoCall(FloMember floMember) {
        new SingletonCleverTap("VIDEO CALL", "Click");
        Intent callIntent = new Intent(getContext(), VideoConferenceCallingActivity.class);
        callIntent.putExtra("TO_ID", floMember.id.replace("secret", ""));
        checkVideoPermission(callIntent);
    }

    /**
     * Asks for three permissions at once. If any is refused the callback does nothing, so no
     * message appears, unlike the teleport path.
     */
    private void checkVideoPermission(Intent callIntent) {
        Dexter.withActivity(getActivity())
                .withPermissions(
                        Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport multiplePermissionsReport) {
                        // The sheet is dismissed before the activity starts, so it is not left
                        // open behind the call screen.
                        if (multiplePermissionsReport.areAllPermissionsGranted()) {
                            if (parentBottomSheet != null) {
                                parentBottomSheet.dismiss();
                            }
                            startActivity(callIntent);


                        }

                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> list, PermissionToken permissionToken) {
                        // Continuing the request lets Dexter go straight to the system dialog
                        // without any rationale UI.
                        permissionToken.continuePermissionRequest();
                    }

                }).check();

    }

    private void checkAudioPermission(Intent callIntent) {
        Dexter.withActivity(getActivity())
                .withPermissions(
                        Manifest.permission.RECORD_AUDIO)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport multiplePermissionsReport) {
                        // RECORD_AUDIO is the only permission in the report, so this checks that
                        // single grant.
                        if (multiplePermissionsReport.areAllPermissionsGranted()) {
                            if (parentBottomSheet != null) {
                                parentBottomSheet.dismiss();
                            }
                            startActivity(callIntent);


                        }

                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> list, PermissionToken permissionToken) {
                        permissionToken.continuePermissionRequest();
                    }

                }).check();

    }

    /**
     * Teleport sends the raw id as SENDER_ID, with the name as TITLE and the base64 thumb as
     * THUMB.
     */
    private void startTeleportCall(FloMember bubble) {
        startIntent = new Intent(getActivity(), ConnectActivity.class);
        startIntent.putExtra("TITLE", bubble.name);
        startIntent.putExtra("SENDER_ID", bubble.id);
        startIntent.putExtra("THUMB", bubble.thumb);
        checkPermissionAndTeleport();
    }

    /**
     * Uses the same three permissions as the video path, but a denial shows a long toast pointing
     * the user to settings.
     */
    private void checkPermissionAndTeleport() {
        Dexter.withActivity(getActivity())
                .withPermissions(
                        Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport multiplePermissionsReport) {
                        // check if all permissions are granted
                        if (multiplePermissionsReport.areAllPermissionsGranted()) {
                            if (parentBottomSheet != null) {
                                parentBottomSheet.dismiss();
                            }
                            // Reads the field set in startTeleportCall, because the listener has
                            // no Intent parameter.
                            startActivity(startIntent);


                        } else {
                            Toast.makeText(getActivity(), "Permissions were denied. Please check them in settings.", Toast.LENGTH_LONG).show();
                        }

                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> list, PermissionToken permissionToken) {
                        permissionToken.continuePermissionRequest();
                    }

                }).check();


    }

    /**
     * Looks up the card's views once per inflated card and reuses them each time the holder is
     * recycled for another row.
     */
    class CallLogViewHolder extends RecyclerView.ViewHolder {
        TextView contactNameView;
        TextView timeView;
        ImageView avatarView;
        ImageView callTypeIcon;
        TextView callStateView;

        CallLogViewHolder(View v) {
            super(v);

            contactNameView = v.findViewById(R.id.contact_name);
            timeView = v.findViewById(R.id.time);
            avatarView = v.findViewById(R.id.avatar);
            callTypeIcon = v.findViewById(R.id.imageView_call_type);
            callStateView = v.findViewById(R.id.callstate);

        }

        // Call types: 37 = video, 38 = audio, anything else = teleport.
        // Call states: 1 = incoming, 2 = outgoing, 3 = missed.
        public void bindItem(Calls f) {
            // Only a null name becomes "Unknown"; an empty name is shown as an empty label.
            contactNameView.setText((f.getName() == null) ? "Unknown" : f.getName());
            String displayTime = Utility.getElaborateTime(f.getTime());
            timeView.setText(displayTime);
            String avatarUri = f.getThumb();
            // A null or empty thumb falls back to a base64 placeholder read from preferences with
            // arguments "4" and "1". Any other thumb is itself decoded as base64.
            if (avatarUri == null || avatarUri.equals("")) {
                String defaultBase64 = PreferenceUtils.getPlaceholder("4", "1");
                Bitmap myBitmap = Utility.getBitmapFromBase64(defaultBase64);
                avatarView.setImageBitmap(myBitmap);
            } else {
                Bitmap myBitmap = Utility.getBitmapFromBase64(avatarUri);
                avatarView.setImageBitmap(myBitmap);
            }
            // Finds the contact whose id matches the call's id, once per bind. The lambda captures
            // this result, and when no member matches, tapping the icon does nothing.
            FloMember floMember = SQLite.select().from(FloMember.class).where(FloMember_Table.id.eq(f.getId())).querySingle();
            // Setting the listener on each bind replaces the one from the holder's previous row,
            // so a recycled card calls the right contact.
            callTypeIcon.setOnClickListener(v -> {
                if (floMember == null) {
                    return;
                }
                if (f.getCallType() == 37) {
                    makeVideoCall(floMember);
                } else if (f.getCallType() == 38) {
                    makeAudioCall(floMember);
                } else {
                    startTeleportCall(floMember);
                }
            });
            // The direction icon is set first, then overwritten with the teleport icon for types
            // other than 37 and 38. For example, state 2 with type 40 shows the teleport icon and
            // "Outgoing Teleport".
            if (f.getCallState() == 2) {
                callTypeIcon.setImageResource(R.drawable.ic_svg_outgoing);
                if (f.getCallType() == 37) {
                    callStateView.setText("Outgoing Video");
                } else if (f.getCallType() == 38) {
                    callStateView.setText("Outgoing Audio");
                } else {
                    callTypeIcon.setImageResource(R.drawable.ic_svg_teleport);
                    callStateView.setText("Outgoing Teleport");
                }
            } else if (f.getCallState() == 1) {
                callTypeIcon.setImageResource(R.drawable.ic_svg_incominig);
                if (f.getCallType() == 37) {
                    callStateView.setText("Incoming Video");
                } else if (f.getCallType() == 38) {
                    callStateView.setText("Incoming Audio");
                } else {
                    callTypeIcon.setImageResource(R.drawable.ic_svg_teleport);
                    callStateView.setText("Incoming Teleport");
                }
            } else if (f.getCallState() == 3) {
                // Missed calls reuse the incoming arrow icon; only the label tells them apart from
                // incoming ones.
                callTypeIcon.setImageResource(R.drawable.ic_svg_incominig);
                if (f.getCallType() == 37) {
                    callStateView.setText("Missed Video");
                } else if (f.getCallType() == 38) {
                    callStateView.setText("Missed Audio");
                } else {
                    callTypeIcon.setImageResource(R.drawable.ic_svg_teleport);
                    callStateView.setText("Missed Teleport");
                }
            }
        }
    }
}
