/*
 * Lets the user find another user by username from a search box inside a bottom sheet, shows the
 * match as a contact card with an avatar, and opens a conversation when the card is tapped.
 * Pressing the keyboard's search action trims the input, switches the UI to a loading state and
 * asks UserRequestsPresenter for the profile. The callback then either fills the card or shows the
 * error text it receives. Tapping the card writes the profile into the local FloMember table, pops
 * this fragment, dismisses the parent sheet and starts ActivityConversation. Views are bound in
 * onCreateView and cleared in onDestroyView, so callbacks that arrive later check them for null
 * first.
 */
package com.obrivia.app.features.landingpage;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.obrivia.app.R;
import com.obrivia.app.db.FloMember;
import com.obrivia.app.db.FloMember_Table;
import com.obrivia.app.features.conversation.ActivityConversation;
import com.obrivia.app.models.profile.UserProfile;
import com.obrivia.app.presenter.UserRequestsPresenter;
import com.obrivia.app.utils.PreferenceUtils;
import com.obrivia.app.widget.EditTextVegur;
import com.obrivia.app.widget.TextViewVegur;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import org.json.JSONException;

public class FragmentMenuSearchUsername extends Fragment {

  @BindView(R.id.contact_username)
  TextViewVegur contactUsername;
  @BindView(R.id.avatar)
  CircleImageView avatar;
  @BindView(R.id.card_contact)
  RelativeLayout cardContact;
  @BindView(R.id.edittext_search)
  EditTextVegur editTextSearch;
  @BindView(R.id.textView_no_result_found)
  TextViewVegur textViewNoResultFound;
  @BindView(R.id.progressBar)
  CircularProgressView progressBar;
  Unbinder binding;
  /**
   * The parent fragment, cast in onCreateView: it is null when this fragment has no parent, and a
   * parent of any other type makes the cast throw.
   */
  BottomSheetMenuWrapper bottomSheet;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.fragment_menu_search_username, container, false);
    binding = ButterKnife.bind(this, rootView);
    bottomSheet = (BottomSheetMenuWrapper) getParentFragment();
    changeImeKeyListener();
    return rootView;
  }

  private void changeImeKeyListener() {
    editTextSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        // Only the search action is consumed; any other action returns false so the default
        // handling still runs.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
          String username = (editTextSearch.getText().toString().trim());
          // Input that is empty or only spaces hides the spinner and consumes the action without
          // sending a request.
          if (username.equals("")) {
            progressBar.setVisibility(View.GONE);
            handled = true;
          } else {
            setupUI();
            // sendRequestToServer returns true whenever it is reached, so a non-blank search
            // always consumes the action.
            handled = sendRequestToServer(username);
          }
        }
        return handled;
      }
    });
  }

  /**
   * Hides the previous card and error message before a new request, so stale results are never
   * shown next to the spinner.
   */
  private void setupUI() {
    textViewNoResultFound.setVisibility(View.GONE);
    cardContact.setVisibility(View.GONE);
    progressBar.setVisibility(View.VISIBLE);
  }

  private boolean sendRequestToServer(final String username) {
    try {
      UserRequestsPresenter presenter = new UserRequestsPresenter();
      String token = PreferenceUtils.getCurrentUserToken(null);
      // The block list is read once, when the request is sent, and then captured for the later
      // card tap.
      final String blockList = PreferenceUtils.getBlockList("");
      presenter.getUserByUsername(token, username, new UserRequestsPresenter.ToGetProfile() {
        @Override public void onProfileReceived(ArrayList<UserProfile> response) {
          // The response can arrive after onDestroyView has unbound the views, and a null
          // progressBar means that happened, so nothing is touched.
          if (progressBar == null) return;
          progressBar.setVisibility(View.GONE);
          // Only the first profile is used, and if it is the signed-in user's own username, the
          // card stays hidden and nothing else is shown.
          if (!(response.get(0).getUsername()
              .equals(PreferenceUtils.getCurrentUserUsername("")))) {   // not current user
            cardContact.setVisibility(View.VISIBLE);

            final UserProfile profile = response.get(0);
            contactUsername.setText(profile.getUsername());

            byte[] encodeByte;
            // Avatar order: the profile's Base64 thumbnail first, then a stored Base64 placeholder
            // image looked up by the placeholder id as a string, and otherwise the bundled
            // drawable with a tint.
            if (profile.getThumb() != null && !profile.getThumb().equals("")) {
              encodeByte = Base64.decode(profile.getThumb(), Base64.DEFAULT);
              Bitmap bitmap = BitmapFactory.decodeByteArray(encodeByte, 0,
                  encodeByte.length);
              // The avatar view is reused across searches, so a tint left over from an earlier
              // no-image result is removed before the photo is shown.
              avatar.clearColorFilter();
              avatar.setImageBitmap(bitmap);
            } else if (profile.getPlaceHolderId() != 0) {
              encodeByte = Base64.decode(PreferenceUtils.getPlaceholder(
                  profile.getPlaceHolderId() + "", "1"), Base64.DEFAULT);
              Bitmap bitmap = BitmapFactory.decodeByteArray(encodeByte, 0,
                  encodeByte.length);
              avatar.setImageBitmap(bitmap);
            } else {

              avatar.setImageResource(R.drawable.placeholder);
              avatar.setColorFilter(Color.parseColor("#d2527f"));
            }
            // The listener is replaced on every successful search, so a tap always acts on the
            // latest profile.
            cardContact.setOnClickListener(new View.OnClickListener() {
              @Override public void onClick(View view) {
                FloMember member = updateUserInDb(profile, blockList);
                gotoConversation(view, member);
              }
            });
          }
        }

        @Override public void onProfileError(String message) {
          if (textViewNoResultFound != null) {
            textViewNoResultFound.setVisibility(View.VISIBLE);
            textViewNoResultFound.setText(message);
          }
          if (progressBar != null) progressBar.setVisibility(View.GONE);
        }
      });
    } catch (JSONException e) {
      if (progressBar != null) progressBar.setVisibility(View.GONE);
      e.printStackTrace();
    }
    return true;
  }

  private void gotoConversation(View view, FloMember member) {
    // The pop happens synchronously before the sheet is dismissed and the conversation is started.
    getActivity().getSupportFragmentManager().popBackStackImmediate();
    if (bottomSheet != null) bottomSheet.dismiss();
    Intent intent = new Intent(view.getContext(), ActivityConversation.class);
    // These extras come from the stored member row that updateUserInDb just saved.
    intent.putExtra("TITLE", member.username);
    intent.putExtra("SENDER_ID", member.id);
    intent.putExtra("IS_INITIATED", true);
    view.getContext().startActivity(intent);
  }

  /**
   * Updates the local row for this profile id, or creates one if none exists. An existing name is
   * kept and is set from the username only when it is missing, while every other field is
   * overwritten from the profile. isBlocked is true when the id equals one of the comma-separated
   * block list entries. presence joins the OS type and build version, so android and 21 give
   * android:21.
   */
  @NonNull private FloMember updateUserInDb(UserProfile profile, String blockList) {
    FloMember member = SQLite.select()
        .from(FloMember.class)
        .where(FloMember_Table.id.eq(profile.getId()))
        .querySingle();
    if (member == null) {
      member = new FloMember();
      member.name = profile.getUsername();
    }
    if (member.name == null) member.name = profile.getUsername();
    member.thumb = profile.getProfilePic();
    member.id = profile.getId();
    member.username = profile.getUsername();
    member.status = profile.getStatus();
    member.placeholder = profile.getPlaceHolderId();
    member.isBlocked = java.util.Arrays.asList(blockList.split(",")).contains(profile.getId());
    member.presence = profile.getOsType() + ":" + profile.getBuildVersion();
    // DBFlow's save inserts the row if it is new and updates it otherwise.
    member.save();
    return member;
  }

  @Override public void onDestroyView() {
    super.onDestroyView();
    // Clears the bound view fields, which is what the null checks in the request callbacks depend
    // on.
    binding.unbind();
  }
}
