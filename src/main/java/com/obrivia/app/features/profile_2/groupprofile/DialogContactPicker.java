/*
 * Shows a dialog listing the current user's contacts who are not already in a given group, and
 * lets the user tick several and confirm them. The constructor loads contacts through Crud and
 * drops those whose id appears in the group's member string. It then hands the caller's
 * selectedIds and selectedUsernames lists to ContactAdapter, which adds and removes entries in
 * them directly as boxes are ticked. The add-member button removes duplicates from those same
 * lists, dismisses the dialog and raises the static selectionConfirmed flag for the caller to
 * read. The constructor also appends the group's member string and its resolved usernames to the
 * caller's memberIds and memberUsernames lists.
 */
package com.obrivia.app.features.profile_2.groupprofile;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrivia.app.R;
import com.obrivia.app.db.Crud;
import com.obrivia.app.db.FloMember;
import com.obrivia.app.features.chat.ActivityChat;
import com.obrivia.app.features.conversation.ActivityConversation;
import com.obrivia.app.utils.PreferenceUtils;
import com.obrivia.app.utils.Utility;
import com.obrivia.app.utils.WrapContentLinearLayoutManager;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

class DialogContactPicker extends Dialog {

    /**
     * Shared by every instance because it is static; this class only ever sets it to true and
     * never resets it.
     */
    static boolean selectionConfirmed = false;

    /**
     * Filled in the constructor before the adapter is attached; getItemCount and bind read it by
     * position.
     */
    private List<FloMember> floMemberList;

    /**
     * Insertion-ordered sets drop repeated entries while keeping the order of first selection; ids
     * and usernames are deduplicated separately.
     */
    private LinkedHashSet<String> memberIdHashSet = new LinkedHashSet<>();
    private LinkedHashSet<String> memberUsernameHashSet = new LinkedHashSet<>();

    /**
     * selectedIds and selectedUsernames are changed in place, so the caller sees the result
     * through its own references; memberIds and memberUsernames each gain one appended element.
     */
    DialogContactPicker(final Context context, final List<String> memberIds, final List<String> memberUsernames,
                        final List<String> selectedIds, final List<String> selectedUsernames, String groupId, String groupMembers) {

        super(context);

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_contact_picker);
        // Calling show() here means constructing the dialog is enough to display it; the window
        // width is set only after that.
        show();
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);  //will set dialog width to match screen width.

        DisplayMetrics displayMetrics = new DisplayMetrics();
        if (context instanceof ActivityConversation)
            ((ActivityConversation) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        else if (context instanceof ActivityChat)
            ((ActivityChat) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        findViewById(R.id.group_header).setVisibility(View.GONE); //We will not need the title and description.
        findViewById(R.id.add_member).setVisibility(View.VISIBLE);

        // An empty string is passed as the default, used when no user id or username is stored.
        String userId = PreferenceUtils.getCurrentUserId("");
        String username = PreferenceUtils.getCurrentUserUsername("");

        floMemberList = new ArrayList<>();

        List<FloMember> floMembers = Crud.getContactsOnFlo(userId);

        String groupMembersUsernames = Crud.getGroupProfile(groupId).members;
        // The whole member string is appended as one element, not split into separate ids.
        memberIds.add(groupMembersUsernames);
        memberUsernames.add(Crud.getUsernames(groupMembersUsernames, userId, username));

        for (FloMember member : floMembers) {
            // The check is a substring match on the member string, not a comparison against
            // separate ids.
            if (!groupMembersUsernames.contains(member.id))  //Hide members who are already in group...
                floMemberList.add(member);
        }

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        // The adapter writes ticks straight into the caller's selected lists, so they change even
        // before the user confirms.
        ContactAdapter adapter = new ContactAdapter(selectedIds, selectedUsernames);
        LinearLayoutManager manager = new WrapContentLinearLayoutManager(context);
        recyclerView.setLayoutManager(manager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        findViewById(R.id.add_member).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //When add member is clicked...
                if (selectedIds.size() > 0) {
                    // Example: selectedIds [a, b, a] goes into the set as {a, b}; after the clear
                    // and refill below the caller's list is [a, b].
                    memberIdHashSet.addAll(selectedIds);
                    memberUsernameHashSet.addAll(selectedUsernames);
                    // The lists are cleared and refilled rather than replaced, because the caller
                    // holds references to these same list objects.
                    selectedIds.clear();
                    selectedUsernames.clear();
                    selectedIds.addAll(memberIdHashSet);
                    selectedUsernames.addAll(memberUsernameHashSet);
                    dismiss();
                    // Set after dismiss(), so the flag is true only when a non-empty selection was
                    // confirmed.
                    selectionConfirmed = true;
                }
            }
        });
    }

    /**
     * One row per floMemberList entry; tick state lives in the passed lists, not in the holders,
     * so a recycled row is re-ticked from the lists on each bind.
     */
    private class ContactAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        List<String> memberIds, memberUsernames;

        ContactAdapter(List<String> memberIds, List<String> memberUsernames) {
            this.memberIds = memberIds;
            this.memberUsernames = memberUsernames;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            RecyclerView.ViewHolder viewHolder;

            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_contact_list, parent, false);
            viewHolder = new ContactListViewHolder(view);

            return viewHolder;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            ((ContactListViewHolder) holder).bind(position);
        }

        @Override
        public int getItemCount() {
            return floMemberList.size();
        }

        private class ContactListViewHolder extends RecyclerView.ViewHolder {

            View cardView;
            CheckBox checkBox;
            TextView nameText, numberText;
            ImageView profileImage;

            ContactListViewHolder(View itemView) {
                super(itemView);
                cardView = itemView.findViewById(R.id.card_contact);
                checkBox = (CheckBox) itemView.findViewById(R.id.checkbox);
                nameText = (TextView) itemView.findViewById(R.id.textView_name);
                numberText = (TextView) itemView.findViewById(R.id.textView_number);
                profileImage = (ImageView) itemView.findViewById(R.id.profile_picture);
            }

            /**
             * Rebuilds the whole row for the contact at position, including a new checkbox
             * listener that captures this position.
             */
            void bind(final int position) {
                final FloMember item = floMemberList.get(position);
                String name;
                if (item != null) {
                    // Falls back to the username when the name is null or empty. Example: name ""
                    // and username "bob" gives the title "bob".
                    name = (item.name == null || item.name.equals("")) ? item.username : item.name;
                    nameText.setText(name);
                    // The second line shows the username only when a non-empty name is the title;
                    // otherwise it is blank, so the username is never shown twice.
                    numberText.setText((item.username.equals("")) ? "" : (item.name ==  null || item.name.equals("")) ? "" : item.username);
                    // Tapping anywhere on the card flips the checkbox, which fires the change
                    // listener set below.
                    cardView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            //when member is clicked...
                            checkBox.setChecked(!checkBox.isChecked());
                        }
                    });
                    // Image order: the base64 thumbnail if present; otherwise transparent when
                    // placeholder is 0; otherwise the stored placeholder image keyed by that
                    // number, with "1" as the default.
                    if (item.thumb != null && !item.thumb.equals(""))
                        profileImage.setImageBitmap(Utility.getBitmapFromBase64(item.thumb));
                    else {
                        if (item.placeholder == 0)
                            profileImage.setImageResource(android.R.color.transparent);
                        else {
                            String placeholder = PreferenceUtils.getPlaceholder("" + item.placeholder, "1");
                            profileImage.setImageBitmap(Utility.getBitmapFromBase64(placeholder));
                        }
                    }
                    checkBox.setOnCheckedChangeListener(null); //First set listener null, otherwise it may call all listeners upon recycling.
                    checkBox.setChecked(memberIds.contains(floMemberList.get(position).id)); //Then check/uncheck this item according to the stored status.
                 checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() { //Then set the listener.
                  @Override
                  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                          // remove(Object) deletes only the first equal entry, so duplicates
                          // already in the lists are removed one at a time.
                          if (isChecked) {
                              memberIds.add(floMemberList.get(position).id);
                              memberUsernames.add(floMemberList.get(position).username);
                          } else {
                              memberIds.remove(floMemberList.get(position).id);
                              memberUsernames.remove(floMemberList.get(position).username);
                          }
                  }
                 });
                }
            }
        }
    }
}
