/*
 * Builds a dialog where the user picks contacts, types a group name and may choose a group
 * picture, then passes the picked ids and usernames to a listener. onCreateDialog loads the
 * current user's contacts into a RecyclerView. The adapter receives memberIdList and
 * memberUsernameList themselves, so each check-box change edits those fields directly. Tapping the
 * picture requests storage permission and opens an image picker; onActivityResult copies the
 * chosen image into photoFile and shows a thumbnail. CREATE GROUP validates the input, uploads
 * photoFile first when one exists, and only then calls createGroup, which sets the static state,
 * reports to mListener and dismisses.
 */
package com.obrivia.app.features.conversationoverview;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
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
import java.util.LinkedHashSet;
import java.util.List;

public class DialogContactPickerFragment extends DialogFragment {

    private static final String TAG = "DialogContactPickerFrag";
    /**
     * Target size passed to Utility.getThumbnail when building the preview bitmap of the picked
     * image.
     */
    public static final int THUMBNAIL_SIZE = 120;
    /**
     * Static, so it is shared by every instance and visible to other classes; createGroup sets it
     * to true and this class never sets it back.
     */
    public static boolean needCreateGroup = false;
    /**
     * Static; overwritten from the name field on every CREATE GROUP press, including presses that
     * then fail validation.
     */
    public static String groupName = "";
    /**
     * Request code given to startActivityForResult and matched again in onActivityResult.
     */
    private final int SELECT_PHOTO = 223;
    String groupId;
    private Context mContext;
    /**
     * The id and username lists grow in check order and are edited together by the adapter; the
     * LinkedHashSets are only used by createGroup to drop repeats.
     */
    private ArrayList<String> memberIdList;
    private LinkedHashSet<String> memberIdHashSet;
    private ArrayList<String> memberUsernameList;
    private LinkedHashSet<String> memberUsernameHashSet;
    /**
     * Assigned in onCreateDialog before the adapter is attached, because getItemCount and bind
     * read it directly.
     */
    private List<FloMember> floMemberList;
    /**
     * Must be set through setmListener before a group is created, since createGroup calls it
     * without a null check.
     */
    private DialogPickerToTweaked mListener;
    View dialogView;
    /**
     * Stays null until an image is picked; null means no upload step and an empty image path for
     * the listener.
     */
    File photoFile;
    private ImageView profilePic;

    /**
     * The adapter keeps references to these list objects, so later code clears and refills them
     * rather than replacing them.
     */
    public DialogContactPickerFragment() {
        memberIdList = new ArrayList<>();
        memberIdHashSet = new LinkedHashSet<>();
        memberUsernameList = new ArrayList<>();
        memberUsernameHashSet = new LinkedHashSet<>();
    }

    /**
     * Returns the live field, so the caller sees later selection changes.
     */
    public ArrayList<String> getMemberUsernameList() {
        return memberUsernameList;
    }

    public void setmListener(DialogPickerToTweaked mListener) {
        this.mListener = mListener;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires arguments containing a "groupId" entry; getArguments is dereferenced directly.
        groupId = getArguments().getString("groupId");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        // Inflated without a parent because the view is handed to AlertDialog.Builder.setView
        // below.
        dialogView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_contact_picker, null);
        // Shows the group header with name and picture and hides the add-member control, so this
        // layout acts as a group creator.
        dialogView.findViewById(R.id.group_header).setVisibility(View.VISIBLE);
        dialogView.findViewById(R.id.add_member).setVisibility(View.GONE);
        final CircularProgressView progressBar = (CircularProgressView) dialogView.findViewById(R.id.progress_bar_image);
        profilePic = (ImageView) dialogView.findViewById(R.id.image_profile);

        dialogView.findViewById(R.id.image_profile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker is only launched once the storage permission is granted; a denial
                // leaves the dialog unchanged.
                Dexter.withActivity(getActivity())
                        .withPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .withListener(new PermissionListener() {
                            @Override
                            public void onPermissionGranted(PermissionGrantedResponse response) {
                                // The permission callback can arrive after the fragment has left
                                // its activity, so nothing runs without one.
                                if (getActivity() != null) {
                                    // Only the two known host activity types get
                                    // createDirectories; any other host goes straight to the
                                    // picker.
                                    if (getActivity() instanceof ActivityChat)
                                        ((ActivityChat) getActivity()).createDirectories();
                                    else if (getActivity() instanceof ActivityConversation)
                                        ((ActivityConversation) getActivity()).createDirectories();

                                    Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                                    i.setType("image/*");
                                    // Started from the fragment so the result is delivered to this
                                    // fragment's onActivityResult with SELECT_PHOTO.
                                    startActivityForResult(i, SELECT_PHOTO);
                                }
                            }

                            @Override
                            public void onPermissionDenied(PermissionDeniedResponse response) {
                            }

                            @Override
                            public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                                // Continues to the system prompt without showing any rationale of
                                // its own.
                                token.continuePermissionRequest();
                            }
                        }).check();

            }
        });

        // An empty string is the default when no current user id is stored.
        final String myUserId = PreferenceUtils.getCurrentUserId("");

        floMemberList = Crud.getContactsOnFlo(myUserId);

        RecyclerView recyclerView = (RecyclerView) dialogView.findViewById(R.id.recyclerView);
        // Passing the field lists means every check or uncheck in the list updates memberIdList
        // and memberUsernameList immediately.
        ContactAdapter adapter = new ContactAdapter(memberIdList, memberUsernameList);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                .setView(dialogView)
                .setPositiveButton("CREATE GROUP", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        groupName = ((EditText) dialogView.findViewById(R.id.editText_name)).getText().toString();

                        // The name is checked before the selection, so a blank name with members
                        // picked shows the name toast: "  " trims to length 0, and three picked
                        // members do not change that.
                        if (groupName.trim().length() > 0 && memberIdList.size() > 0) {
                            if (photoFile == null) {
                                createGroup();
                            } else {
                                try {
                                    progressBar.setVisibility(View.VISIBLE);

                                    // The group is created only after the upload reports
                                    // COMPLETED; until then the progress indicator stays visible.
                                    Utility.uploadCompressedToAmazon1280(mContext, photoFile, myUserId)
                                            .setTransferListener(new TransferListener() {
                                                @Override
                                                public void onStateChanged(int id, TransferState state) {
                                                    // Other transfer states are ignored; createGroup
                                                    // runs once for each COMPLETED notification.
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
                                                    // On upload failure the dialog is dismissed without
                                                    // calling the listener, so no group is reported.
                                                    progressBar.setVisibility(View.GONE);

                                                    Toast.makeText(mContext, "Error Occured", Toast.LENGTH_SHORT).show();
                                                    dismiss();
                                                }
                                            });
                                } catch (FileNotFoundException e) {
                                    // If the upload call throws, the progress indicator is hidden
                                    // and the error logged; createGroup is not called.
                                    progressBar.setVisibility(View.GONE);

                                    e.printStackTrace();
                                }
                            }
                        } else if (groupName.trim().length() == 0) {
                            Toast.makeText(mContext, getString(R.string.insomniacs_crazies_pimp_up_your_group_name), Toast.LENGTH_SHORT).show();
                        } else if (memberIdList.size() == 0) {
                            Toast.makeText(mContext, getString(R.string.please_find_one_more_of_you_for_your_group), Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .create();

        // Set on the dialog before it is shown so no title bar is added.
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        return alertDialog;
    }

    /**
     * Builds the final member lists and reports them; a SingletonCleverTap is constructed with the
     * event text before anything else.
     */
    private void createGroup() {
        new SingletonCleverTap("created group", "Successful");
        needCreateGroup = true;

        // Remove duplicates while keeping the selection order
        memberIdHashSet.addAll(memberIdList);
        // Each list is deduplicated on its own, keeping first occurrences: ids [a, b, a] become
        // the set {a, b} and then the list [a, b].
        memberUsernameHashSet.addAll(memberUsernameList);

        // Cleared and refilled in place so the adapter's references still point at the final
        // lists.
        memberIdList.clear();
        memberUsernameList.clear();

        memberIdList.addAll(memberIdHashSet);
        memberUsernameList.addAll(memberUsernameHashSet);

        // The image argument is the picked file's absolute path, or "" when no picture was chosen.
        mListener.onDismissCalled(memberIdList, memberUsernameList, photoFile == null ? "" : photoFile.getAbsolutePath());

        dismiss();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only SELECT_PHOTO results are handled; any other request code passes through after the
        // super call.
        switch (requestCode) {
            case SELECT_PHOTO:
                // A cancelled pick leaves photoFile and the preview as they were.
                if (resultCode == Activity.RESULT_OK) {
                    Uri selectedImage = data.getData();
                    InputStream imageStream = null;

                    try {
                        imageStream = mContext.getContentResolver().openInputStream(selectedImage);

                        // Reads the whole image into memory before writing it back out.
                        byte[] buffer = ByteStreams.toByteArray(imageStream);

                        // Always the same file in the external storage root, so each new pick
                        // replaces the previous copy.
                        photoFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/temp.jpg");

                        // Deleting and recreating means the write starts on a new, empty file.
                        if (photoFile.exists())
                            photoFile.delete();
                        photoFile.createNewFile();

                        Files.write(buffer, photoFile);

                        // If no thumbnail can be made, a toast and a placeholder are shown, but
                        // photoFile keeps the new path and is still used on CREATE GROUP.
                        Bitmap bitmap = Utility.getThumbnail(photoFile.getAbsolutePath(), THUMBNAIL_SIZE);

                        if (bitmap != null) {
                            profilePic.setImageBitmap(bitmap);
                        } else {
                            Utility.showToast(getActivity(), MainApplication.getAppContext().getResources().getString(R.string.error_msg_uber));
                            profilePic.setImageDrawable(getResources().getDrawable(R.drawable.placeholder));
                        }
                    } catch (IOException e) {
                        // Read or write failures are only logged; photoFile may already hold the
                        // new path if the failure came after it was assigned.
                        e.printStackTrace();
                    } finally {
                        // The picker stream is closed in every case, and a failure to close is
                        // only logged.
                        if (imageStream != null) {
                            try {
                                imageStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                break;
        }
    }

    /**
     * Receives the deduplicated ids, the deduplicated usernames and the image path, or "" when
     * there is no picture.
     */
    public interface DialogPickerToTweaked {
        void onDismissCalled(ArrayList<String> idList, ArrayList<String> userNameList, String img_thumb);
    }

    /**
     * Shows one row per entry of floMemberList and records selections in the two lists passed to
     * its constructor.
     */
    private class ContactAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        List<String> selectedIds;
        List<String> selectedUsernames;

        ContactAdapter(List<String> selectedIds, List<String> selectedUsernames) {
            this.selectedIds = selectedIds;
            this.selectedUsernames = selectedUsernames;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ContactListViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_contact_list, parent, false));
        }

        /**
         * Binds using getAdapterPosition, so the row index comes from the holder's current adapter
         * position.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((ContactListViewHolder) holder).bind(holder.getAdapterPosition());
        }

        @Override
        public int getItemCount() {
            // Read from the fragment field each time, so the row count tracks floMemberList.
            return floMemberList.size();
        }

        private class ContactListViewHolder extends RecyclerView.ViewHolder {
            View cardView;
            CheckBox checkBox;
            TextView nameView, numberView;
            ImageView profilePictureView;

            ContactListViewHolder(View itemView) {
                super(itemView);

                cardView = itemView.findViewById(R.id.card_contact);
                checkBox = (CheckBox) itemView.findViewById(R.id.checkbox);
                nameView = (TextView) itemView.findViewById(R.id.textView_name);
                numberView = (TextView) itemView.findViewById(R.id.textView_number);
                profilePictureView = (ImageView) itemView.findViewById(R.id.profile_picture);
            }

            void bind(final int position) {
                // Null entries are skipped, and the recycled row keeps whatever it showed before.
                FloMember floMember = floMemberList.get(position);

                if (floMember != null) {
                    // Falls back to the username when the name is null or "": name "" with
                    // username "sam" gives the title "sam".
                    String name = floMember.name != null && !floMember.name.equals("") ? floMember.name : floMember.username;
                    nameView.setText(name);
                    // Shows the username as a second line only when a non-empty name was used as
                    // the title, so the username never appears twice. In the "sam" example it
                    // stays "".
                    numberView.setText(floMember.username.equals("") ? "" : floMember.name != null && !floMember.name.equals("") ? floMember.username : "");

                    cardView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Tapping the card toggles the box, which fires the change listener
                            // set below.
                            checkBox.setChecked(!checkBox.isChecked());
                        }
                    });

                    // A non-empty base64 thumb is decoded directly. Placeholder 0 gives a
                    // transparent image. Any other number looks up a stored encoded placeholder
                    // under that number, with "1" as the default.
                    if ((floMember.thumb != null && (!floMember.thumb.equals("")))) {
                        Bitmap bitmap = Utility.getBitmapFromBase64(floMember.thumb);
                        profilePictureView.setImageBitmap(bitmap);
                    } else if (floMember.placeholder == 0) {
                        profilePictureView.setImageResource(android.R.color.transparent);
                    } else {
                        String placeholderEncoded = PreferenceUtils.getPlaceholder("" + floMember.placeholder, "1");
                        Bitmap bitmap = Utility.getBitmapFromBase64(placeholderEncoded);

                        profilePictureView.setImageBitmap(bitmap);
                    }

                    // The old listener is removed first because rows are recycled; otherwise
                    // setting the state below would add or remove the previous row's member.
                    checkBox.setOnCheckedChangeListener(null);
                    // The check state is restored from selectedIds, so it survives scrolling.
                    checkBox.setChecked(selectedIds.contains(floMemberList.get(position).id));
                    checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked) {
                                // Id and username are added together on check; on uncheck
                                // List.remove drops the first equal entry from each list.
                                selectedIds.add(floMemberList.get(position).id);
                                selectedUsernames.add(floMemberList.get(position).username);
                            } else {
                                selectedIds.remove(floMemberList.get(position).id);
                                selectedUsernames.remove(floMemberList.get(position).username);
                            }
                        }
                    });
                }
            }
        }
    }
}
