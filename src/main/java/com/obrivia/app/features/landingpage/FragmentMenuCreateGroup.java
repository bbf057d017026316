/*
 * Lets the user choose contacts and an optional group picture, then passes the chosen member ids,
 * usernames and image path to a SlideOffset listener. Contacts for the current user come from
 * Crud, are sorted by display name, and are shown by ContactAdapter, whose checkboxes edit
 * memberIdList and memberUsernameList, the same list objects the create button reads. Tapping the
 * picture requests storage permission and opens a picker, and onActivityResult copies the chosen
 * image into imageFile and shows a thumbnail. The create button checks the name and selection,
 * then calls createGroup directly or only after the image upload reports COMPLETED. setmListener
 * must have been called before createGroup runs, since createGroup uses mListener without a null
 * check.
 */
package com.obrivia.app.features.landingpage;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.google.common.io.ByteStreams;
import com.google.common.io.Files;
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
import com.obrivia.app.features.chat.ActivityChat;
import com.obrivia.app.features.conversation.ActivityConversation;
import com.obrivia.app.utils.PreferenceUtils;
import com.obrivia.app.utils.SingletonCleverTap;
import com.obrivia.app.utils.Utility;
import com.obrivia.app.utils.WrapContentLinearLayoutManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;

public class FragmentMenuCreateGroup extends Fragment {

    /**
     * Static, so it outlives this instance; createGroup sets it to true and it is never reset in
     * this class.
     */
    public static boolean needCreateGroup = false;
    /**
     * Static copy of the last name text read by the create button, overwritten on each tap even
     * when validation then fails.
     */
    public static String groupName = "";
    View rootView;
    /**
     * Target size handed to Utility.getThumbnail for the preview in profilePic.
     */
    public static final int THUMBNAIL_SIZE = 120;
    private List<FloMember> floMemberList;
    private SlideOffset mListener;
    private ImageView profilePic;

    /**
     * Request code for the image picker; onActivityResult only acts on results carrying this code.
     */
    private final int SELECT_PHOTO = 223;
    /**
     * Parallel to memberUsernameList: index i in one pairs with index i in the other, which the
     * dedupe loop in createGroup relies on.
     */
    private ArrayList<String> memberIdList = new ArrayList<>();
    /**
     * The LinkedHashSet is used in createGroup to drop duplicate ids while keeping first-seen
     * order.
     */
    private LinkedHashSet<String> memberIdHashSet = new LinkedHashSet<>();
    private ArrayList<String> memberUsernameList = new ArrayList<>();
    /**
     * Stays null until a picture is picked; null means no upload and an empty image path in the
     * listener call.
     */
    File imageFile;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_menu_create_group, container, false);
        final CircularProgressView progressBar = (CircularProgressView) rootView.findViewById(R.id.progress_bar_image);
        profilePic = (ImageView) rootView.findViewById(R.id.image_profile);

        rootView.findViewById(R.id.image_profile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dexter.withActivity(getActivity())
                        .withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .withListener(new PermissionListener() {
                            @Override
                            public void onPermissionGranted(PermissionGrantedResponse response) {
                                // The permission callback can arrive after the fragment has left
                                // its activity, so nothing runs without a host.
                                if (getActivity() != null) {
                                    // Only these two host types get createDirectories; under any
                                    // other host the picker still opens without it.
                                    if (getActivity() instanceof ActivityChat) {
                                        ((ActivityChat) getActivity()).createDirectories();
                                    } else if (getActivity() instanceof ActivityConversation) {
                                        ((ActivityConversation) getActivity()).createDirectories();
                                    }
                                    Intent photoPickerIntent = new Intent(Intent.ACTION_GET_CONTENT);
                                    photoPickerIntent.setType("image/*");
                                    // Started from the fragment, not the activity, so the result
                                    // is delivered to this fragment's onActivityResult.
                                    startActivityForResult(photoPickerIntent, SELECT_PHOTO);
                                }
                            }

                            @Override
                            public void onPermissionDenied(PermissionDeniedResponse response) {

                            }

                            @Override
                            public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                                // Continues straight to the system permission prompt instead of
                                // showing a rationale first.
                                token.continuePermissionRequest();
                            }
                        }).check();
            }
        });
        // The same id loads the contacts here and is passed to the upload call in the create
        // handler.
        final String userId = PreferenceUtils.getCurrentUserId("");
        floMemberList = Crud.getContactsOnFlo(userId);
        // Sorting must finish before the adapter is built, because bind indexes floMemberList by
        // adapter position.
        sortListByName();
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        // The adapter gets these exact list objects, so checkbox changes are visible to the create
        // button and to createGroup.
        final ContactAdapter adapter = new ContactAdapter(memberIdList, memberUsernameList);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        rootView.findViewById(R.id.create_group).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                groupName = ((EditText) rootView.findViewById(R.id.editText_name)).getText().toString();
                // trim rejects whitespace-only names: "  " has trimmed length 0 and shows the
                // empty-name toast.
                if (groupName.trim().length() > 0 && memberIdList.size() > 0) {
                    if (imageFile==null){
                        createGroup();
                    }else {
                        try {
                            progressBar.setVisibility(View.VISIBLE);
                            // The group is created only from the upload listener, so nothing
                            // happens until the transfer finishes.
                            TransferObserver transferObserver = Utility.uploadCompressedToAmazon1280(getActivity(), imageFile,
                                    userId);
                            transferObserver.setTransferListener(new TransferListener() {

                                @Override
                                public void onStateChanged(int id, TransferState state) {
                                    // Only COMPLETED continues; other states such as in-progress
                                    // or paused leave the spinner visible and wait.
                                    if (state.equals(TransferState.COMPLETED)) {
                                        progressBar.setVisibility(View.GONE);
                                        createGroup();
                                    }
                                }

                                @Override
                                public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {

                                }

                                @Override
                                public void onError(int id, Exception ex) {
                                    // On upload failure no group is created; the spinner is hidden
                                    // and, if the activity is still alive, this screen is popped
                                    // off the back stack.
                                    if(progressBar!=null){
                                        progressBar.setVisibility(View.GONE);
                                    }
                                    if (getActivity() != null && !getActivity().isFinishing()) {
                                        Toast.makeText(getActivity(), "Error Occured", Toast.LENGTH_SHORT).show();
                                        getActivity().getSupportFragmentManager().popBackStackImmediate();
                                    }
                                }

                            });

                        } catch (FileNotFoundException e) {
                            // If the upload cannot start because the file is missing, the spinner
                            // is hidden and no group is created.
                            progressBar.setVisibility(View.GONE);
                            e.printStackTrace();
                        }
                    }
                } else {
                    // The name is checked first, so with an empty name and no members only the
                    // name message appears.
                    if (groupName.trim().length() == 0) {
                        Toast.makeText(getActivity(), "Group name cannot be empty", Toast.LENGTH_SHORT).show();
                    } else if (memberIdList.size() == 0) {
                        Toast.makeText(getActivity(), "Group must contain at least 2 members", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        return rootView;
    }

    private void sortListByName() {
        Collections.sort(floMemberList, new Comparator<FloMember>() {
            @Override
            public int compare(FloMember o1, FloMember o2) {
                // Display name is name unless it is null or empty, in which case username is used,
                // the same rule bind applies for the row text.
                String name1Display = (o1.name != null && !o1.name.equals("")) ? o1.name : o1.username;
                String name2Display = (o2.name != null && !o2.name.equals("")) ? o2.name : o2.username;


                // String.compareTo is case-sensitive by UTF-16 code, so "Zoe" sorts before "amy"
                // because uppercase letters come first.
                return name1Display.compareTo(name2Display);
            }
        });
    }

    /**
     * Deduplicates the selection by id in first-seen order and passes it on. The id set is
     * cleared first, so each call reflects the current selection.
     */
    private void createGroup() {
        new SingletonCleverTap("created group", "Successful");
        needCreateGroup = true;
        memberIdHashSet.clear();
        ArrayList<String> usernames = new ArrayList<>();
        for (int i = 0; i < memberIdList.size(); i++) {
            // Example: ids [a, b, a] with usernames [A, B, C] gives ids [a, b] and usernames [A,
            // B]; add returns false for the repeat, so its username is skipped and the pairs stay
            // aligned.
            if (memberIdHashSet.add(memberIdList.get(i))) {
                usernames.add(memberUsernameList.get(i));
            }
        }
        // The lists are refilled in place rather than replaced, because the adapter holds
        // references to these same objects.
        memberIdList.clear();
        memberUsernameList.clear();
        memberIdList.addAll(memberIdHashSet);
        memberUsernameList.addAll(usernames);
        // The image path is empty when no picture was chosen; when one was, this call follows a
        // completed upload.
        mListener.onDismissCalled(memberIdList, memberUsernameList,imageFile==null ? "" : imageFile.getAbsolutePath());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

        switch (requestCode) {
            case SELECT_PHOTO:
                // A cancelled pick leaves imageFile as it was, so an earlier choice still counts.
                if (resultCode == Activity.RESULT_OK) {
                    InputStream is = null;
                    try {
                        Uri selectedImage = imageReturnedIntent.getData();
                        is = getActivity().getContentResolver().openInputStream(selectedImage);
                        // The whole image is read into memory before anything is written to disk.
                        byte[] inputData = ByteStreams.toByteArray(is);

                        // Always the same file, temp.jpg in the external storage root, so each
                        // pick overwrites the previous one; it is deleted and recreated before
                        // writing.
                        imageFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "temp.jpg");
                        if (imageFile.exists()) {
                            imageFile.delete();
                        }
                        imageFile.createNewFile();
                        Files.write(inputData, imageFile);
                        // If no thumbnail can be decoded, a toast and the placeholder are shown,
                        // but imageFile stays set, so create still uploads that file.
                        final Bitmap bm = Utility.getThumbnail(imageFile.getAbsolutePath(), THUMBNAIL_SIZE);
                        if (bm != null) {
                            profilePic.setImageBitmap(bm);
                        } else {
                            Utility.showToast(getActivity(), MainApplication.getAppContext().getResources()
                                    .getString(R.string.error_msg_uber));
                            final Drawable drawable = getResources().getDrawable(R.drawable.placeholder);
                            profilePic.setImageDrawable(drawable);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }  finally {
                        // The stream is closed on both the success and the failure paths.
                        if (is != null) {
                            try {
                                is.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                }
                break;
        }
    }

    public void setmListener(SlideOffset mListener) {
        this.mListener = mListener;
    }

    /**
     * The only way results leave this fragment; the lists passed are the fragment's own, already
     * deduplicated, instances.
     */
    public interface SlideOffset {
        void onDismissCalled(ArrayList<String> memberIdList, ArrayList<String> memberUsernameList, String imagepath);
    }

    private class ContactAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        List<String> memberIds;
        List<String> memberUsernames;

        ContactAdapter(final List<String> memberIds, final List<String> memberUsernames) {
            this.memberIds = memberIds;
            this.memberUsernames = memberUsernames;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_contact_list, parent, false);
            return new ContactListViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            ((ContactListViewHolder) holder).bind(holder.getAdapterPosition());
        }

        @Override
        public int getItemCount() {
            // Row count comes from the sorted contact list, not from the selection lists this
            // adapter also holds.
            return floMemberList.size();
        }

        private class ContactListViewHolder extends RecyclerView.ViewHolder {

            CheckBox checkBox;
            View cardView;
            TextView nameView;
            TextView numberView;
            ImageView profileView;

            ContactListViewHolder(final View itemView) {
                super(itemView);
                cardView = itemView.findViewById(R.id.card_contact);
                checkBox = (CheckBox) itemView.findViewById(R.id.checkbox);
                nameView = (TextView) itemView.findViewById(R.id.textView_name);
                numberView = (TextView) itemView.findViewById(R.id.textView_number);
                profileView = (ImageView) itemView.findViewById(R.id.profile_picture);
            }

            void bind(final int position) {
                // position is the adapter position passed from onBindViewHolder, so it indexes the
                // sorted floMemberList.
                FloMember floMember = floMemberList.get(position);
                if (floMember != null) {
                    String name;
                    if (floMember.name != null && !floMember.name.equals("")) {
                        name = floMember.name;
                    } else {
                        name = floMember.username;
                    }

                    if (name != null) {
                        // Capitalises the first letter and lowercases the rest: "aNNA" becomes
                        // "Anna", "x" becomes "X"; an empty name is left unchanged.
                        if (name.length() == 1) {
                            name = name.toUpperCase();
                        } else if (name.length() > 1) {
                            name = name.substring(0, 1).toUpperCase() + name.substring(1).toLowerCase();
                        }
                    }

                    nameView.setText(name);
                    numberView.setText(floMember.username.equals("") ? "" : floMember.username);
                    cardView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            // Tapping anywhere on the card toggles the checkbox, which fires the
                            // listener set below and updates the selection.
                            checkBox.setChecked(!checkBox.isChecked());
                        }
                    });
                    // A stored base64 thumbnail wins; otherwise placeholder 0 means a transparent
                    // image, and any other number is looked up in preferences by its string form,
                    // defaulting to "1".
                    if (floMember.thumb != null && !floMember.thumb.equals("")) {
                        Bitmap bitmap = Utility.getBitmapFromBase64(floMember.thumb);
                        profileView.setImageBitmap(bitmap);
                    } else {
                        if (floMember.placeholder == 0) {
                            profileView.setImageResource(android.R.color.transparent);
                        } else {
                            String image = PreferenceUtils.getPlaceholder(floMember.placeholder + "", "1");
                            Bitmap bitmap = Utility.getBitmapFromBase64(image);
                            profileView.setImageBitmap(bitmap);
                        }
                    }

                    // The old listener is removed before the state is restored, so binding a
                    // recycled row does not fire the previous contact's listener and change the
                    // selection lists.
                    checkBox.setOnCheckedChangeListener(null);
                    // Checked state is recomputed from membership in memberIds each bind, so it
                    // survives scrolling and recycling.
                    checkBox.setChecked(memberIds.contains(floMemberList.get(position).id));
                    checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                            // Checking appends id and username together; unchecking removes the
                            // first equal id and the first equal username.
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
