/*
 * Shows a searchable, name-sorted list of contacts and reports the tapped one to a listener.
 * onCreateView loads contacts from Crud and keeps those whose presence passes a numeric check. It
 * stores them in two lists: friends, which the adapter shows at first, and allFriends, the full
 * set the search filters. Each keystroke builds a filtered copy from allFriends and hands it to
 * the adapter. Tapping a row passes its member to the ToFilterFragment stored by
 * setFriendToFilter, which must be called before any row is tapped.
 */
package com.obrivia.app.features.videocalling;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrivia.app.R;
import com.obrivia.app.db.Crud;
import com.obrivia.app.db.FloMember;
import com.obrivia.app.utils.PreferenceUtils;
import com.obrivia.app.utils.Utility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AddFriendFragment extends Fragment {

    View rootView;
    LinearLayoutManager layoutManager;
    RecyclerView recyclerView;
    EditText searchInput;
    FriendAdapter adapter;

    /**
     * friends is the list the adapter is built on; allFriends keeps every accepted member, so each
     * search starts from the full set.
     */
    ArrayList<FloMember> friends;
    ArrayList<FloMember> allFriends;

    private ToFilterFragment mListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_add_friend, container, false);

        friends = new ArrayList<>();
        allFriends = new ArrayList<>();

        recyclerView = rootView.findViewById(R.id.recycler_contacts);
        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        // The adapter holds the friends list itself, so members added to it below appear once
        // notifyDataSetChanged runs.
        adapter = new FriendAdapter(friends);
        recyclerView.setAdapter(adapter);
        searchInput = rootView.findViewById(R.id.search_friends);

        addTextListener();

        List<FloMember> members = Crud.getContactsWithTeleport();

        for (FloMember member : members) {
            // Skips members with no presence or a presence without a colon; a part that is not an
            // integer makes parseInt throw.
            if (member.presence == null || member.presence.equals("")
                    || !member.presence.contains(":")) continue;

            int month = Integer.parseInt(member.presence.split(":")[0]);
            int day = Integer.parseInt(member.presence.split(":")[1]);

            // Keeps members whose first presence number is 1 with a second above 125, or 2 with a
            // second above 12; "2:13" passes and "2:12" does not.
            if (month == 1 && day > 125 || month == 2 && day > 12) {
                friends.add(member);
                allFriends.add(member);
            }
        }
        sortListByName();

        adapter.notifyDataSetChanged();
        recyclerView.scrollToPosition(0);

        return rootView;
    }

    /**
     * Sorts both lists by display name, which is the name or the username when the name is empty,
     * with null treated as empty; compareTo is case-sensitive, so "Zed" sorts before "adam".
     */
    private void sortListByName(){
        Collections.sort(friends, new Comparator<FloMember>() {
            @Override
            public int compare(FloMember o1, FloMember o2) {
                String n1 = (o1.name == null || o1.name.equals("")) ? o1.username : o1.name;
                String n2 = (o2.name == null || o2.name.equals("")) ? o2.username : o2.name;

                return (n1 == null ? "" : n1).compareTo(n2 == null ? "" : n2);
            }
        });

        Collections.sort(allFriends, new Comparator<FloMember>() {
            @Override
            public int compare(FloMember o1, FloMember o2) {
                String n1 = (o1.name == null || o1.name.equals("")) ? o1.username : o1.name;
                String n2 = (o2.name == null || o2.name.equals("")) ? o2.username : o2.name;

                return (n1 == null ? "" : n1).compareTo(n2 == null ? "" : n2);
            }
        });
    }

    public void addTextListener() {

        searchInput.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {}

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Only the query is lowercased here and it is trimmed at comparison, so " Ann"
                // matches "joanne", and an empty query matches every member that has a display
                // name.
                CharSequence search = s.toString().toLowerCase();
                ArrayList<FloMember> filteredList = new ArrayList<>();

                for (int i = 0; i < allFriends.size(); i++) {
                    FloMember friend = allFriends.get(i);
                    // Members without a name are matched by their username
                    String friendName = (friend.name == null || friend.name.equals("")) ? friend.username : friend.name;
                    if (friendName == null) continue;
                    final String text = friendName.toLowerCase().trim();
                    if (text.contains(search.toString().trim())) {

                        filteredList.add(allFriends.get(i));
                    }
                }

                // The adapter copies the filtered list, so the next keystroke can build a fresh
                // one.
                adapter.updateItems(filteredList);
            }
        });
    }

    /**
     * Adapter over a replaceable list: it starts on friends and switches to filtered copies as the
     * user types.
     */
    private class FriendAdapter extends RecyclerView.Adapter<FriendViewHolder> {
        List<FloMember> items;

        FriendAdapter(List<FloMember> items) {
            this.items = items;
        }

        @Override
        public FriendViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.filter_contact, parent, false);

            return new FriendViewHolder(view);
        }

        @Override
        public void onBindViewHolder(FriendViewHolder holder, int position) {
            holder.bindItem(items.get(position));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        void updateItems(ArrayList<FloMember> filteredList) {
            // items is replaced by a copy, so the adapter no longer shares the list it was given.
            items.clear();
            items = new ArrayList<>(filteredList);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Holds one row's views, looked up once so that binding only sets their content.
     */
    class FriendViewHolder extends RecyclerView.ViewHolder {

        View view;

        ImageView thumbImage;
        TextView nameText;
        TextView usernameText;

        FriendViewHolder(View itemView) {
            super(itemView);

            view = itemView;

            thumbImage = itemView.findViewById(R.id.contact_image);
            nameText = itemView.findViewById(R.id.contact_name);
            usernameText = itemView.findViewById(R.id.contact_username);
        }

        public void bindItem(FloMember member) {

            // A member without a thumbnail gets a placeholder image looked up by its placeholder
            // value, with "1" passed as the second argument; if lookup or decoding throws, a
            // bundled drawable is shown instead.
            if (member.thumb == null || member.thumb.equals("")) {
                try {
                    String thumb = PreferenceUtils.getPlaceholder("" + member.placeholder, "1");
                    thumbImage.setImageBitmap(Utility.getBitmapFromBase64(thumb));
                } catch (Exception ex) {
                    Drawable drawable = getActivity().getResources().getDrawable(R.drawable.floda_cut_out);
                    thumbImage.setImageBitmap(((BitmapDrawable) drawable).getBitmap());
                }
            } else {
                thumbImage.setImageBitmap(Utility.getBitmapFromBase64(member.thumb));
            }

            String username = member.username == null ? "" : member.username;
            // The display name falls back to the username and is shown capitalized, e.g. "aLICE"
            // becomes "Alice", while a single letter is just uppercased.
            String name = (member.name == null || member.name.equals("")) ? member.username : member.name;
            if (name != null) {
                if (name.length() == 1) {
                    name = name.toUpperCase();
                } else {
                    name = name.substring(0, 1).toUpperCase() + name.substring(1).toLowerCase();
                }
            }

            nameText.setText(name);

            // A null username shows as a bare "@".
            usernameText.setText("@" + username);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // mListener is whatever setFriendToFilter last stored; member is the one bound
                    // to this row.
                    mListener.friendAdded(member);
                }
            });
        }
    }

    /**
     * Implemented by the host to receive the member tapped in the list.
     */
    public interface ToFilterFragment {
        void friendAdded(FloMember member);
    }

    public void setFriendToFilter(ToFilterFragment friendToFilter) {
        mListener = friendToFilter;
    }
}
