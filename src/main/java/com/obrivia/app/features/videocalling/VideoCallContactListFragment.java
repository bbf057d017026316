/*
 * Lists contacts that meet a presence rule and are not already in a stored id map, lets the user
 * tick several, and passes the ticked users to the hosting conference screen. onViewCreated builds
 * the filtered list, sets the adapter, and wires the close and add buttons. Each row's checkbox
 * adds or removes a UserDetailModel in userListToSend and records its ticked state by adapter
 * position in checkBoxItemStateArray, which rebinding reads back. The add button checks the count,
 * hands the list to a VideoConferenceCallingActivity or AudioConferenceCallingActivity host, and
 * pops the fragment.
 */
package com.obrivia.app.features.videocalling;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obrivia.app.R;
import com.obrivia.app.db.Crud;
import com.obrivia.app.db.FloMember;
import com.obrivia.app.features.audiocalling.AudioConferenceCallingActivity;
import com.obrivia.app.features.videocalling.service.VideoForegroundService;
import com.obrivia.app.models.videocall.UserDetailModel;
import com.obrivia.app.utils.PreferenceUtils;
import com.obrivia.app.utils.SingletonCleverTap;
import com.obrivia.app.utils.Utility;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class VideoCallContactListFragment extends Fragment {

    @BindView(R.id.recycler_video_call_contact_list)
    RecyclerView recyclerView;
    /**
     * Holds the users ticked so far, in tick order. The list is handed to the host activity as is,
     * without copying.
     */
    private List<UserDetailModel> userListToSend = new ArrayList<>();

    /**
     * The host saved in onAttach, used as the context for the layout manager.
     */
    private Activity mActivity;
    public VideoForegroundService mBoundService;
    /**
     * Holds the ticked state per adapter position; positions never set read as unticked.
     */
    private SparseBooleanArray checkBoxItemStateArray = new SparseBooleanArray();

    public VideoCallContactListFragment() {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast needs the attaching context to be an Activity.
        mActivity = (Activity) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video_call_contact_list, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A new list so a recreated view starts with no users queued to send, while the list
        // passed on earlier stays as the call screen holds it.
        userListToSend = new ArrayList<>();
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        List<FloMember> contactList = new ArrayList<>();
        Gson gson = new Gson();
        Type type = new TypeToken<LinkedHashMap<String, Integer>>() {
        }.getType();
        // The stored preference is parsed as JSON into a map from id to integer. Only its keys are
        // used below, and a null result turns off the id check.
        LinkedHashMap<String, Integer> userIdsForTeleport = gson.fromJson(PreferenceUtils.getMapOfIds(""), type);
        List<FloMember> contactListFlo = Crud.getContactsWithTeleport();
        for (FloMember flomember : contactListFlo) {
            if (flomember.presence != null) {
                if (!flomember.presence.equals("") && flomember.presence.contains(":")) {
                    // presence must be two integers joined by a colon, such as "1:130"; any other
                    // text makes parseInt or the array index throw.
                    int indexOfOnlineStatus = Integer.parseInt(flomember.presence.split(":")[0]);
                    int last_active_day = Integer.parseInt(flomember.presence.split(":")[1]);
                    // Status 1 needs a second part above 125, and status 2 needs one above 12. So
                    // "1:130" is kept, "2:10" is dropped, and any other status, such as "3:500",
                    // is dropped.
                    if ((indexOfOnlineStatus == 1 && last_active_day > 125) || (indexOfOnlineStatus == 2 && last_active_day > 12)) {
                        // Skip contacts whose id is already in the stored id map
                        if (userIdsForTeleport != null && userIdsForTeleport.containsKey(flomember.id)) {

                        } else {
                            contactList.add(flomember);
                        }
                    }
                }
            }
        }
        VideoCallContactListAdapter videoCallContactListAdapter = new VideoCallContactListAdapter(contactList);
        recyclerView.setAdapter(videoCallContactListAdapter);
        view.findViewById(R.id.close_dialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing uses the asynchronous popBackStack and leaves the ticked list untouched.
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
        view.findViewById(R.id.user_list_add_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With 0 ticked the empty message shows, and with 6 or more the maximum message
                // shows, so only 1 to 5 users are passed on.
                if (userListToSend.size() == 0) {
                    Toast.makeText(getContext(), "No user was selected", Toast.LENGTH_SHORT).show();
                } else if (userListToSend.size() >= 7 - 1) {
                    Toast.makeText(getContext(), "Maximum 7 users allowed", Toast.LENGTH_SHORT).show();
                } else {
                    if (getActivity() instanceof VideoConferenceCallingActivity) {
                        long user = userListToSend.size();
                        // The selected count goes to SingletonCleverTap as text; for example, 3
                        // users gives "3".
                        SingletonCleverTap singletonCleverTap = new SingletonCleverTap("Video Conference call added", String.valueOf(user));
                        ((VideoConferenceCallingActivity) getActivity()).passDataToActivity(userListToSend);
                    } else if (getActivity() instanceof AudioConferenceCallingActivity) {
                        ((AudioConferenceCallingActivity) getActivity()).passDataToActivity(userListToSend);
                    }
                    // Ticked states are cleared before leaving, and popBackStackImmediate removes
                    // the fragment before the click handler returns.
                    checkBoxItemStateArray.clear();
                    getActivity().getSupportFragmentManager().popBackStackImmediate();
                }
            }
        });
    }

    public class VideoCallContactListAdapter extends RecyclerView.Adapter<ViewHolder> {
        private List<FloMember> contactListFlo;

        VideoCallContactListAdapter(List<FloMember> contactListFlo) {
            // The adapter and every holder share this list, so adapter positions index into it
            // directly.
            this.contactListFlo = contactListFlo;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.contact_card_video_call, viewGroup, false);
            return new ViewHolder(view, contactListFlo);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            holder.bindItem();
            // Holders are kept out of the recycle pool, so a holder's checkbox and listener are
            // never reused for another contact.
            holder.setIsRecyclable(false);
        }

        @Override
        public int getItemCount() {
            return contactListFlo.size();
        }
    }

    private class ViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        ImageView thumbView;
        View rootView;
        List<FloMember> contactList;
        TextView phoneView;
        TextView usernameView;
        CheckBox checkBox;


        public ViewHolder(View itemView, List<FloMember> contactListFlo) {
            super(itemView);
            this.contactList = contactListFlo;
            nameView = itemView.findViewById(R.id.contact_name_video_call);
            usernameView = itemView.findViewById(R.id.contact_username_video_call);
            phoneView = itemView.findViewById(R.id.contact_number);
            thumbView = itemView.findViewById(R.id.contact_image);
            rootView = itemView;
            checkBox = itemView.findViewById(R.id.user_list_check);
        }

        public void bindItem() {
            // getAdapterPosition picks the row's contact. A null or empty name falls back to the
            // username, which is also shown with an "@" prefix.
            String name = contactList.get(getAdapterPosition()).name;
            if (name == null) name = "";
            if (name.equals("")) name = contactList.get(getAdapterPosition()).username;
            nameView.setText(name);
            usernameView.setText("@".concat(contactList.get(getAdapterPosition()).username));
            thumbView.setImageBitmap(Utility.getBitmapFromBase64(contactList.get(getAdapterPosition()).thumb));
            String phone_no = contactList.get(getAdapterPosition()).phone;
            if (phone_no == null) phone_no = "";
            phoneView.setText(phone_no);
            // The stored ticked state is restored before this bind sets its listener, so on a new
            // holder, restoring a tick does not add the user again.
            boolean status =
                    checkBoxItemStateArray.get(getAdapterPosition(), false);
            if (!status)
                checkBox.setChecked(false);
            else
                checkBox.setChecked(true);
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        // Builds the model from the contact's name, id and thumbnail as they are
                        // in contactList, so an empty name is passed on unchanged.
                        UserDetailModel userDetailModel = new UserDetailModel(contactList.get(getAdapterPosition()).name, contactList.get(getAdapterPosition()).id, contactList.get(getAdapterPosition()).thumb);
                        userListToSend.add(userDetailModel);
                        // The box is already ticked at this point, so this call triggers no second
                        // callback.
                        checkBox.setChecked(true);
                        checkBoxItemStateArray.put(getAdapterPosition(), true);
                    } else {
                        // On untick, entries whose user id matches this contact's id are removed
                        // from userListToSend.
                        String userId = contactList.get(getAdapterPosition()).id;
                        for (int i = 0; i < userListToSend.size(); i++)
                            if (userListToSend.get(i).getUserId().equals(userId))
                                userListToSend.remove(i);
                        checkBox.setChecked(false);
                        checkBoxItemStateArray.put(getAdapterPosition(), false);
                    }
                }
            });
        }
    }

}
