/*
 * Shows a bottom sheet where the user names a new group, can pick a group picture, and ticks
 * contacts from a list sorted by name. The sheet is sized from the screen and navigation bar, and
 * dragging it down fades the dim behind it and closes it once fully hidden. The adapter edits the
 * fragment's own member id and username lists directly, so ticks land in the same lists that
 * createGroup later removes duplicates from. If a picture was picked, it is copied to a temporary
 * file and uploaded, and the group is created only after the upload completes. The result goes to
 * the SlideOffset listener, which must be set through setmListener before the sheet is shown,
 * since the callbacks use it without a null check.
 */
package com.obrivia.app.features.landingpage.obselete;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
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

public class BottomSheetGroupCreate extends BottomSheetDialogFragment {
    /**
     * Size handed to Utility.getThumbnail when building the preview of a picked image.
     */
    public static final int THUMBNAIL_SIZE = 120;
    /**
     * Set to true by createGroup and never reset in this class; it is static, so it outlives the
     * fragment for other code to read.
     */
    public static boolean needCreateGroup = false;
    /**
     * Overwritten from the text field on every create tap, before validation, so it can hold a
     * blank name after a rejected attempt.
     */
    public static String groupName = "";
    /**
     * Request code for the image picker, matched again in onActivityResult.
     */
    private final int SELECT_PHOTO = 223;

    /**
     * Host callbacks; onSlide, onCancel and createGroup dereference it directly.
     */
    private SlideOffset mListener;
    private ImageView profilePic;
    /**
     * The adapter gets this same instance, so checkbox changes edit it in place, and createGroup
     * rewrites it in place before handing it over.
     */
    private ArrayList<String> memberIdList = new ArrayList<>();
    /**
     * Loaded and sorted in setupDialog; every adapter position indexes into this list.
     */
    private List<FloMember> floMemberList;
    /**
     * Keeps first-seen order while dropping duplicate ids; never cleared, so entries from an
     * earlier createGroup call on the same instance stay in it.
     */
    private LinkedHashSet<String> memberIdHashSet = new LinkedHashSet<>();
    private ArrayList<String> memberUsernameList = new ArrayList<>();
    private LinkedHashSet<String> memberUsernameHashSet = new LinkedHashSet<>();
    /**
     * Null until a picture is picked; it decides whether creation waits for an upload and which
     * path goes to the listener.
     */
    File selectedImageFile;

    /**
     * Captured in onStart and used by setDimAmount, so the slide callbacks depend on onStart
     * having run first.
     */
    WindowManager.LayoutParams windowParams;
    Window dialogWindow;

    View contentView;

    @Override
    public void onStart() {
        super.onStart();
        dialogWindow = getDialog().getWindow();
        windowParams = dialogWindow.getAttributes();
        // Starting dim of 0.5 equals what setDimAmount gives at slide offset 0, namely (1 + 0) /
        // 2.
        windowParams.dimAmount = 0.5f;
        dialogWindow.setAttributes(windowParams);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme);
    }

    @Override
    public void setupDialog(final Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        contentView = View.inflate(getContext(), R.layout.bottom_sheet_group_create, null);
        dialog.setContentView(contentView);
        // The behavior belongs to the container the dialog wraps around the inflated layout, not
        // to the layout itself.
        BottomSheetBehavior behavior = BottomSheetBehavior.from((View) contentView.getParent());
        //get height of bottom sheet
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // Worked example with soft keys, size.y 1920, navigation bar 144, status bar 72 and
        // density 3: visibleHeight gives 1920 - 144 - 72 = 1704, minus 120.5 for 40dp is 1583.5,
        // cast to 1583, then softKeyDiff adds back 144 for 1727.
        int bottomSheetHeight = (int) (visibleHeight(size.y) - dpToPx(40)) + softKeyDiff();
        View bottomSheetCreateView = contentView.findViewById(R.id.bottom_sheet);
        bottomSheetCreateView.getLayoutParams().height = bottomSheetHeight;
        bottomSheetCreateView.requestLayout();
        // Peek height equals the sheet height, so the collapsed state already shows the whole
        // sheet.
        behavior.setPeekHeight(bottomSheetHeight);
        behavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {

            }

            @Override
            public void onSlide(@NonNull View view, float v) {
                // Offsets run from 0 when collapsed down to -1 when hidden; the host and the dim
                // both follow the drag, and reaching -1 closes the dialog.
                mListener.offset(v);
                setDimAmount(v);
                if (v == -1) {
                    dismiss();
                }
            }
        });
        ((View) contentView.getParent()).setBackgroundColor(getResources().getColor(android.R.color.transparent));
        final CircularProgressView progressBar = contentView.findViewById(R.id.progress_bar_image);

        profilePic = contentView.findViewById(R.id.image_profile);
        contentView.findViewById(R.id.image_profile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Write access is requested because a picked image is copied into a file on
                // external storage in onActivityResult.
                Dexter.withActivity(getActivity())
                        .withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .withListener(new PermissionListener() {
                            @Override
                            public void onPermissionGranted(PermissionGrantedResponse response) {
                                // permission is granted
                                if (getActivity() != null) {
                                    // Only these two host types are asked to create their
                                    // directories; any other host goes straight to the picker.
                                    if (getActivity() instanceof ActivityChat) {
                                        ((ActivityChat) getActivity()).createDirectories();
                                    } else if (getActivity() instanceof ActivityConversation) {
                                        ((ActivityConversation) getActivity()).createDirectories();
                                    }
                                    Intent photoPickerIntent = new Intent(Intent.ACTION_GET_CONTENT);
                                    photoPickerIntent.setType("image/*");
                                    // Started from the fragment so the result comes back to this
                                    // fragment's onActivityResult.
                                    startActivityForResult(photoPickerIntent, SELECT_PHOTO);
                                }
                            }

                            @Override
                            public void onPermissionDenied(PermissionDeniedResponse response) {
                            }

                            @Override
                            public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                                // Goes on with the system prompt without showing any explanation
                                // first.
                                token.continuePermissionRequest();
                            }
                        }).check();
            }
        });

        // The same id loads the contacts here and is passed to the upload.
        final String currentUserId = PreferenceUtils.getCurrentUserId("");
        floMemberList = Crud.getContactsOnFlo(currentUserId);
        // Sorting must happen before the adapter is attached, since rows bind by position in this
        // list.
        sortListByName();

        RecyclerView rvFloContacts = contentView.findViewById(R.id.recyclerView);
        ContactAdapter adapter = new ContactAdapter(memberIdList, memberUsernameList);
        rvFloContacts.setLayoutManager(new WrapContentLinearLayoutManager(getContext()));
        rvFloContacts.setItemAnimator(new DefaultItemAnimator());
        rvFloContacts.setAdapter(adapter);

        contentView.findViewById(R.id.create_group).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                groupName = ((EditText) contentView.findViewById(R.id.editText_name)).getText().toString();
                // Needs a name that is not blank after trimming and at least one ticked contact;
                // when both fail, only the name message appears.
                if (groupName.trim().length() > 0 && memberIdList.size() > 0) {
                    if (selectedImageFile == null) {
                        createGroup();
                    } else {
                        try {
                            progressBar.setVisibility(View.VISIBLE);
                            // Creation is deferred to the listener below, so the dialog stays open
                            // with the spinner until the upload reports back.
                            final TransferObserver transferObserver = Utility.uploadCompressedToAmazon1280(getActivity(), selectedImageFile, currentUserId);
                            transferObserver.setTransferListener(new TransferListener() {
                                @Override
                                public void onStateChanged(int id, TransferState state) {
                                    // Only COMPLETED continues; other states leave the spinner
                                    // showing.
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
                                    progressBar.setVisibility(View.GONE);
                                    Toast.makeText(getActivity(), "Error Occured", Toast.LENGTH_SHORT).show();
                                    // A failed upload closes the sheet without calling
                                    // createGroup, so the host gets no onDismissCalled.
                                    dismiss();
                                }
                            });
                        } catch (FileNotFoundException e) {
                            // If the file cannot be opened, the spinner is hidden and the sheet
                            // stays open for another try.
                            progressBar.setVisibility(View.GONE);
                            e.printStackTrace();
                        }
                    }
                } else {
                    if (groupName.trim().length() == 0) {
                        Toast.makeText(getActivity(), "Group name cannot be empty", Toast.LENGTH_SHORT).show();
                    } else if (memberIdList.size() == 0) {
                        Toast.makeText(getActivity(), "Group must contain at least 2 members", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // The host is told to clear its padding before the normal cancel handling runs.
        mListener.clearPadding();
        super.onCancel(dialog);
    }

    public interface SlideOffset {
        void offset(float slideOffset);

        void clearPadding();

        /**
         * Receives the de-duplicated ids and usernames plus the local image path, or an empty
         * string when no picture was picked.
         */
        void onDismissCalled(ArrayList<String> addedMemberIds, ArrayList<String> addedMemberPhones, String imagePath);
    }

    /**
     * Row count comes from floMemberList, while the id and username lists only record which rows
     * are ticked.
     */
    private class ContactAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        List<String> memberIds;
        List<String> memberUsernames;

        ContactAdapter(List<String> memberIds, List<String> memberUsernames) {
            this.memberIds = memberIds;
            this.memberUsernames = memberUsernames;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_contact_list, parent, false);
            return new ContactListViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            final ContactListViewHolder contactListViewHolder = (ContactListViewHolder) holder;
            // The position captured here is reused by the checkbox listener created in bind.
            final int adapterPosition = holder.getAdapterPosition();
            contactListViewHolder.bind(adapterPosition);
        }

        @Override
        public int getItemCount() {
            return floMemberList.size();
        }

        private class ContactListViewHolder extends RecyclerView.ViewHolder {

            View contactCard;
            TextView nameText;
            TextView numberText;
            CheckBox checkBox;
            ImageView profilePicture;

            ContactListViewHolder(View itemView) {
                super(itemView);

                contactCard = itemView.findViewById(R.id.card_contact);
                checkBox = itemView.findViewById(R.id.checkbox);
                nameText = itemView.findViewById(R.id.textView_name);
                numberText = itemView.findViewById(R.id.textView_number);
                profilePicture = itemView.findViewById(R.id.profile_picture);
            }

            void bind(final int position) {
                FloMember floMember = floMemberList.get(position);
                if (floMember != null) {
                    String name;
                    // Falls back to the username when the name is null or empty, then capitalizes
                    // only the first letter, so "jOHN SMITH" becomes "John smith".
                    name = floMember.name != null && !floMember.name.equals("") ? floMember.name : floMember.username;
                    if (name != null) {
                        if (name.length() == 1) {
                            name = name.toUpperCase();
                        } else {
                            name = name.substring(0, 1).toUpperCase() + name.substring(1).toLowerCase();
                        }
                    }
                    nameText.setText(name);
                    // The username is read without a null check here and shown as the secondary
                    // line.
                    numberText.setText(floMember.username.equals("") ? "" : floMember.username);

                    contactCard.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Toggling the box fires the checked listener set below, so a card tap
                            // and a box tap update the lists the same way.
                            checkBox.setChecked(!checkBox.isChecked());
                        }
                    });
                    // A stored base64 thumbnail comes first; otherwise placeholder 0 means no
                    // picture, and any other number loads a base64 image saved under that number,
                    // with "1" as the default.
                    if (floMember.thumb != null && !floMember.thumb.equals("")) {
                        profilePicture.setImageBitmap(Utility.getBitmapFromBase64(floMember.thumb));
                    } else {
                        if (floMember.placeholder == 0) {
                            profilePicture.setImageResource(android.R.color.transparent);
                        } else {
                            String base64 = PreferenceUtils.getPlaceholder(floMember.placeholder + "", "1");
                            profilePicture.setImageBitmap(Utility.getBitmapFromBase64(base64));
                        }
                    }

                    // The old listener is removed first, so restoring the tick on a recycled row
                    // does not fire the listener of the row it last showed and add or remove the
                    // wrong member.
                    checkBox.setOnCheckedChangeListener(null);
                    checkBox.setChecked(memberIds.contains(floMemberList.get(position).id));

                    checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked) {
                                // Ids and usernames are added together; remove by value drops only
                                // the first equal entry in each list.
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

    private void sortListByName() {
        Collections.sort(floMemberList, new Comparator<FloMember>() {
            @Override
            public int compare(FloMember o1, FloMember o2) {
                // Uses the same fallback key as bind but before capitalizing, so ordering is
                // case-sensitive: "Zoe" sorts before "adam" because uppercase letters have lower
                // codes.
                String string1 = o1.name != null && !o1.name.equals("") ? o1.name : o1.username;
                String string2 = o2.name != null && !o2.name.equals("") ? o2.name : o2.username;
                return string1.compareTo(string2);
            }
        });
    }

    private void createGroup() {
        new SingletonCleverTap("created group", "Successful");
        needCreateGroup = true;
        // Passing the lists through the sets removes repeats while keeping order, for example [a,
        // b, a] becomes [a, b].
        memberIdHashSet.addAll(memberIdList);
        memberUsernameHashSet.addAll(memberUsernameList);
        memberIdList.clear();
        memberUsernameList.clear();
        memberIdList.addAll(memberIdHashSet);
        memberUsernameList.addAll(memberUsernameHashSet);
        // The listener gets the local file path, not the upload's location.
        mListener.onDismissCalled(memberIdList, memberUsernameList, selectedImageFile == null ? "" : selectedImageFile.getAbsolutePath());
        dismiss();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only picker results are handled; a cancelled pick leaves any earlier selectedImageFile
        // in place.
        switch (requestCode) {
            case SELECT_PHOTO:
                if (resultCode == Activity.RESULT_OK) {
                    Uri imageUri = data.getData();
                    InputStream inputStream = null;
                    try {
                        // The picked content is read fully into memory and written to a real file,
                        // so later steps have a plain path to decode and upload.
                        inputStream = getActivity().getContentResolver().openInputStream(imageUri);

                        byte[] buffer = ByteStreams.toByteArray(inputStream);

                        // A single fixed temp.jpg at the external storage root is deleted and
                        // recreated on each pick, so a new pick replaces the earlier one.
                        selectedImageFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/temp.jpg");
                        if (selectedImageFile.exists()) {
                            //noinspection ResultOfMethodCallIgnored
                            selectedImageFile.delete();
                        }
                        //noinspection ResultOfMethodCallIgnored
                        selectedImageFile.createNewFile();

                        Files.write(buffer, selectedImageFile);

                        String decodableString = selectedImageFile.getAbsolutePath();
                        Bitmap thumbnail = Utility.getThumbnail(decodableString, THUMBNAIL_SIZE);
                        // If no thumbnail can be made, a message and the placeholder are shown,
                        // but selectedImageFile stays set to the copied file.
                        if (thumbnail != null) {
                            profilePic.setImageBitmap(thumbnail);
                        } else {
                            Utility.showToast(getActivity(), MainApplication.getAppContext().getResources().getString(R.string.error_msg_uber));
                            profilePic.setImageDrawable(getResources().getDrawable(R.drawable.placeholder));
                        }
                    } catch (IOException e) {
                        // Read or write errors are only logged; selectedImageFile may already
                        // point at the new file by then.
                        e.printStackTrace();
                    } finally {
                        // The stream is closed whether or not the copy succeeded.
                        if (inputStream != null) {
                            try {
                                inputStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
        }
    }

    public void setmListener(SlideOffset mListener) {
        this.mListener = mListener;
    }

    /**
     * Subtracts the navigation bar only when that system dimension exists and soft keys are
     * detected, and always subtracts the status bar when its dimension exists.
     */
    private int visibleHeight(int height) {
        int visibleHeight = height;
        Resources resources = getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height",
                "dimen", "android");
        int resourceId1 = 0;
        if (resourceId > 0) {
            if (hasSoftKeys()) {
                resourceId1 = resources.getDimensionPixelSize(resourceId);
            }
        }
        visibleHeight -= resourceId1;
        resourceId = getResources().getIdentifier("status_bar_height", "dimen",
                "android");
        int statusBarHeight = 0;
        if (resourceId > 0) {
            statusBarHeight = resources.getDimensionPixelSize(resourceId);
        }
        visibleHeight -= statusBarHeight;
        return visibleHeight;
    }

    /**
     * On API 17 and up, any gap between the real and usable display sizes counts as an on-screen
     * navigation bar; for example, real 1080x1920 and usable 1080x1776 gives true.
     */
    public boolean hasSoftKeys() {
        boolean hasSoftMenu = false;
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

            hasSoftMenu = (realWidth - displayWidth) > 0 || (realHeight - displayHeight) > 0;
        } else {
            // Before API 17, a device with neither a permanent menu key nor a hardware back key is
            // taken to have soft keys.
            boolean hasMenuKey = ViewConfiguration.get(getActivity()).hasPermanentMenuKey();
            boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
            hasSoftMenu = !hasMenuKey && !hasBackKey;
        }
        return hasSoftMenu;
    }

    public float dpToPx(float dp) {
        // The added 0.5 rounds to nearest once callers cast to int; 8dp at density 2.625 gives
        // 21.5, which casts to 21.
        float pixels = dp * getResources().getDisplayMetrics().density + 0.5f;
        return pixels;
    }

    public void offset(float slideOffset) {
        View view = contentView.findViewById(R.id.bottom_sheet);
        // Padding stays at 8dp for offsets of 0 or above and shrinks as the sheet hides; at
        // density 3, an offset of -0.5 gives 24 - 12 = 12 pixels and -1 gives 24 - 24 = 0.
        int padding = (int) (dpToPx(8) * slideOffset);
        if (padding < 0) {
            padding = -padding;
        } else {
            padding = 0;
        }
        padding = ((int) dpToPx(8)) - padding;
        view.setPadding(padding, padding, padding, 0);
    }

    private void setDimAmount(float slideOffset) {
        // Only offsets between -1 and 0 change the dim; positive offsets while expanding leave it
        // as it is.
        if (slideOffset <= 0 && slideOffset >= -1) {
            if (1 + slideOffset == 0) {
                windowParams.dimAmount = 0f;
                dialogWindow.setAttributes(windowParams);
            } else {
                // The dim falls in a straight line from 0.5 at offset 0, so an offset of -0.5
                // gives 0.25.
                dialogWindow.setDimAmount((1 + slideOffset) / 2);
            }
        }
    }


    /**
     * Returns the navigation bar height under the same conditions as visibleHeight, so adding it
     * in setupDialog cancels that subtraction.
     */
    private int softKeyDiff() {
        Resources resources = getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height",
                "dimen", "android");
        if (resourceId > 0) {
            if (hasSoftKeys()) {
                return resources.getDimensionPixelSize(resourceId);
            }
        }
        return 0;
    }
}
