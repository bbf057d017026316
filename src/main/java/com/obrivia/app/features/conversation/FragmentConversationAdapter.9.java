package com.obrivia.app.features.conversation;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.ViewFlipper;
import com.obrivia.app.R;
import com.obrivia.app.db.Chat;
import com.obrivia.app.models.mqtt.Payload;
import com.obrivia.app.utils.PreferenceUtils;
import com.obrivia.app.utils.Utility;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentConversationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
    implements MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener,
        FragmentConversationMultiAdapter.OnLongPress {

  /**
   * Static, so every adapter instance shares this list and the click handlers read whatever was
   * set last. Positions in timeList are expected to line up with chatList and with adapter
   * positions.
   */
  private static ArrayList<Chat> chatList;
  private static ArrayList<Long> timeList;
  private static boolean isActivityBot;
  private static boolean isGroup;
  static ArrayList<JSONObject> jsonObjects = new ArrayList<>();

  /**
   * Holds the display name, member id and group flag passed to populateAvatar and the details
   * dialog.
   */
  private static class Username {
    String username, memberId;
    boolean group;

    public Username(String username) {
      this.username = username;
    }

    public String getUsername() {
      return username;
    }

    public void setUsername(String username) {
      this.username = username;
    }

    public String getMemberId() {
      return memberId;
    }

    public void setMemberId(String memberId) {
      this.memberId = memberId;
    }

    public boolean isGroup() {
      return group;
    }

    public void setGroup(boolean group) {
      this.group = group;
    }
  }

  /** Interface to interact with the parent fragment from this adapter. */
  public interface AdapterToFrag {
    /** Publish event to MQTT */
    void onPublish(Payload payload);

    /** Scroll the recycler to the given message position within the adapter */
    void scrollToPosition(int position);
  }

  /** Text Message for other user */
  private class ConversationViewHolderOther extends RecyclerView.ViewHolder {
    TextView textView, bigEmojiView, jumboEmojiView, nameView, timeView;
    View editedView, rootView;
    ImageView avatarView;
    private DialogMessageDetailsNew dialogMessageDetails;
    private PopupMenu popup;

    ConversationViewHolderOther(View itemView) {
      super(itemView);
      textView = (TextView) itemView.findViewById(R.ViewIds.text);
      bigEmojiView = (TextView) itemView.findViewById(R.ViewIds.big_emoji);
      jumboEmojiView = (TextView) itemView.findViewById(R.ViewIds.jumbo_emoji);
      editedView = itemView.findViewById(R.ViewIds.edited);
      nameView = (TextView) itemView.findViewById(R.ViewIds.name);
      avatarView = (ImageView) itemView.findViewById(R.ViewIds.avatar);
      timeView = (TextView) itemView.findViewById(R.ViewIds.time);
      rootView = itemView;
    }

    /**
     * Binds a received message. Category 16 is edited, 29 is a reply, and everything else is read
     * as plain text from the "text" key.
     */
    public void bindItem(final boolean showAvatar, final Chat chat, final AdapterToFrag frag,
        final FragmentManager fragmentManager) {
      // Holders are recycled, so time and visibility are reset on every bind. Otherwise they would
      // carry over from the previous message.
      timeView.setText(Utility.getMessageTime(chat.getTime()));
      textView.setVisibility(View.VISIBLE);
      bigEmojiView.setVisibility(View.GONE);
      jumboEmojiView.setVisibility(View.GONE);
      String currentUsername = PreferenceUtils.getCurrentUserUsername("");
      // The username starts empty. memberId and group are set only in group chats; in one-to-one
      // chats memberId stays null and group stays false.
      final Username username = new Username("");
      if (isGroup) {
        username.setMemberId(chat.getMemberId());
        username.setGroup(isGroup);
      }
      // populateAvatar runs in both branches. Without an avatar, INVISIBLE keeps the avatar's
      // width so bubbles stay aligned, while GONE collapses the name.
      if (showAvatar) {
        avatarView.setVisibility(View.VISIBLE);
        populateAvatar(avatarView, nameView, username, true);
      } else {
        populateAvatar(avatarView, nameView, username, false);
        avatarView.setVisibility(View.INVISIBLE);
        nameView.setVisibility(View.GONE);
      }
      try {
        final String data = chat.getData();
        final JSONObject object = new JSONObject(data);
        // 16: edited message
        if (chat.category == 16) {
          // The exact "(Edited) " prefix matters, because the "me" holder's longPressTextView
          // tests for it with startsWith.
          timeView.setText("(Edited) " + Utility.getMessageTime(chat.getTime()));
          final String message = object.getString("message");
          final String originalMessage = object.getString("originalMessage");
          rootView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override public boolean onLongClick(View v) {
              // The tag lookup keeps one details dialog open at a time, so repeated long presses
              // do not stack copies.
              if (fragmentManager.findFragmentByTag("FRAGMENT_EMO_GIF_2") == null) {
                DialogMessageDetailsNew dialogMessageDetails = new DialogMessageDetailsNew();
                Bundle bundle = new Bundle();
                bundle.putSerializable("CHAT", chat);
                bundle.putString("ORIGINAL_MESSAGE", originalMessage);
                bundle.putString("OLD_MESSAGE", textView.getText().toString());
                bundle.putString("REPLIEE", "");
                // TO_ID is senderId cut before its last colon, for example "a:b:c" gives "a:b".
                // senderId must contain a colon, or substring(0, -1) throws.
                bundle.putString("TO_ID", chat.senderId.substring(0, chat.senderId.lastIndexOf(":")));
                bundle.putBoolean("IS_MINE", false);
                bundle.putString("SENDER_USERNAME", username.getUsername());
                bundle.putBoolean("IS_ACTIVITY_BOT", isActivityBot);
                dialogMessageDetails.setArguments(bundle);
                // commitAllowingStateLoss lets the add go through even after the state is saved.
                // The dialog may then be missing after a restore.
                fragmentManager.beginTransaction()
                    .add(dialogMessageDetails, "FRAGMENT_EMO_GIF_2")
                    .commitAllowingStateLoss();
              }
              // Returning true consumes the long press, so no click fires after it.
              return true;
            }
          });
          textView.setText(message);
        // 29: reply to a message
        } else if (chat.category == 29) {
          editedView.setVisibility(View.GONE);
          final String message = object.getString("message");
          String senderUsername = object.getString("messageUsername");
          // The own name is replaced by "You". The later equals("You") check also treats a sender
          // literally named "You" as the current user.
          if (senderUsername.equals(currentUsername)) {
            senderUsername = "You";
          }
          // The username is HTML-encoded before Html.fromHtml, so only the wrapper tags render.
          // For example "a<b" shows literally rather than as markup.
          String forMessage = "<font color='#AA000000'>" + TextUtils.htmlEncode(senderUsername) + ":</font><br>";
          // The quoted message is wrapped in literal quote marks, with two line breaks before the
          // reply. Its text is encoded like the username.
          final String repliedMessage = "<font color='#000000'><i>" + "\"" + TextUtils.htmlEncode(message) + "\"" + "</i></font><br><br>";
          final String actualReply = object.getString("replyMessage");
          textView.setText(Html.fromHtml(forMessage + repliedMessage + TextUtils.htmlEncode(actualReply)));
          if (!senderUsername.equals("You")) {
            // Only the quoted body and the reply are passed on, without the "name:" header built
            // above.
            getName(senderUsername, repliedMessage + TextUtils.htmlEncode(actualReply), textView);
          }
          rootView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override public boolean onLongClick(View v) {
              if (fragmentManager.findFragmentByTag("FRAGMENT_EMO_GIF_2") == null) {
                DialogMessageDetailsNew dialogMessageDetails = new DialogMessageDetailsNew();
                Bundle bundle = new Bundle();
                bundle.putSerializable("CHAT", chat);
                bundle.putString("ORIGINAL_MESSAGE", actualReply);
                bundle.putString("OLD_MESSAGE", actualReply);
                bundle.putString("REPLIEE", repliedMessage);
                bundle.putString("TO_ID", chat.senderId.substring(0, chat.senderId.lastIndexOf(":")));
                bundle.putBoolean("IS_MINE", false);
                bundle.putString("SENDER_USERNAME", username.getUsername());
                bundle.putBoolean("IS_ACTIVITY_BOT", isActivityBot);
                dialogMessageDetails.setArguments(bundle);
                fragmentManager.beginTransaction()
                    .add(dialogMessageDetails, "FRAGMENT_EMO_GIF_2")
                    .commitAllowingStateLoss();
              }
              return true;
            }
          });

          rootView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
              try {
                // The "time" key identifies the quoted message. If it is missing, the click only
                // logs the JSONException.
                Long time = object.getLong("time");
                // Long.equals compares the value, so the quoted message's time must equal a
                // timeList entry exactly. indexOf gives -1 when the quoted message is not in the
                // loaded list, and then nothing scrolls.
                int pos = timeList.indexOf(time);
                // This relies on chatList being at least as long as timeList. A get past its end
                // throws instead of returning null.
                if (pos != -1 && chatList.get(pos) != null) {
                  frag.scrollToPosition(pos);
                }
              } catch (JSONException e) {
                e.printStackTrace();
              }
            }
          });
        } else {
          editedView.setVisibility(View.GONE);
          final String text = object.getString("text");
          rootView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override public boolean onLongClick(View v) {
              return longPressTextView(fragmentManager, chat, text, username,
                  textView.getText().toString());
            }
          });
          rootView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override public boolean onLongClick(View v) {
              return longPressTextView(fragmentManager, chat, text, username,
                  bigEmojiView.getText().toString());
            }
          });
          rootView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override public boolean onLongClick(View v) {
              return longPressTextView(fragmentManager, chat, text, username,
                  jumboEmojiView.getText().toString());
            }
          });
          int count = 0;
          // This counts UTF-16 chars of type OTHER_SYMBOL or SURROGATE. One emoji outside the BMP
          // counts 2, since both halves of its surrogate pair are SURROGATE.
          for (int i = 0; i < text.length(); i++) {
            int value = Character.getType(text.charAt(i));
            if (value == Character.OTHER_SYMBOL || value == Character.SURROGATE) {
              count++;
            }
          }

          textView.setVisibility(View.VISIBLE);
          bigEmojiView.setVisibility(View.GONE);
          jumboEmojiView.setVisibility(View.GONE);
          textView.setText(text);
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }

    /**
     * Opens the details dialog for another user's message, with IS_MINE false, unless one is
     * already showing.
     */
    private boolean longPressTextView(FragmentManager fragmentManager, Chat chat,
        String message, Username username, String oldmessage) {
      if (fragmentManager.findFragmentByTag("FRAGMENT_EMO_GIF_2") == null) {
        DialogMessageDetailsNew dialogMessageDetails = new DialogMessageDetailsNew();
        Bundle bundle = new Bundle();
        bundle.putSerializable("CHAT", chat);
        bundle.putString("ORIGINAL_MESSAGE", message);
        bundle.putString("OLD_MESSAGE", oldmessage);
        bundle.putString("REPLIEE", "");
        bundle.putString("TO_ID", chat.senderId.substring(0, chat.senderId.lastIndexOf(":")));
        bundle.putBoolean("IS_MINE", false);
        bundle.putString("SENDER_USERNAME", username.getUsername());
        bundle.putBoolean("IS_ACTIVITY_BOT", isActivityBot);
        dialogMessageDetails.setArguments(bundle);
        fragmentManager.beginTransaction()
            .add(dialogMessageDetails, "FRAGMENT_EMO_GIF_2")
            .commitAllowingStateLoss();
      }
      return true;
    }
  }

  /** Text Message for me */
  private class ConversationViewHolderMe extends RecyclerView.ViewHolder {
    TextView textView, bigEmojiView, jumboEmojiView, timeView;
    View editedView, rootView;
    ViewFlipper receiptStatusView;
    private DialogMessageDetailsNew dialogMessageDetails;

    ConversationViewHolderMe(View itemView) {
      super(itemView);
      textView = (TextView) itemView.findViewById(R.ViewIds.text);
      bigEmojiView = (TextView) itemView.findViewById(R.ViewIds.big_emoji);
      jumboEmojiView = (TextView) itemView.findViewById(R.ViewIds.jumbo_emoji);
      editedView = itemView.findViewById(R.ViewIds.edited);
      receiptStatusView = (ViewFlipper) itemView.findViewById(R.ViewIds.receipt_status);
      timeView = (TextView) itemView.findViewById(R.ViewIds.time);
      rootView = itemView;
    }

    /**
     * Binds the current user's own message. It follows the same category rules as the other-user
     * holder, and IS_MINE is true.
     */
    public void bindItem(boolean showAvatar, final Chat chat, final AdapterToFrag frag,
        final FragmentManager fragmentManager) {
      timeView.setText(Utility.getMessageTime(chat.getTime()));
      textView.setVisibility(View.VISIBLE);
      bigEmojiView.setVisibility(View.GONE);
      jumboEmojiView.setVisibility(View.GONE);
      final String currentUsername = PreferenceUtils.getCurrentUserUsername("");
      // The status value is used directly as the ViewFlipper child index. Status codes must match
      // the order of the children in the layout.
      receiptStatusView.setDisplayedChild(chat.getStatus());
      try {
        final String data = chat.getData();
        final JSONObject object = new JSONObject(data);
        // 16: edited message
        if (chat.category == 16) {
          // This prefix is what longPressTextView checks when it chooses OLD_MESSAGE.
          timeView.setText("(Edited) " + Utility.getMessageTime(chat.getTime()));
          final String message = object.getString("message");
          final String originalMessage = object.getString("originalMessage");
          rootView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override public boolean onLongClick(View v) {
              if (fragmentManager.findFragmentByTag("FRAGMENT_EMO_GIF_2") == null) {
                DialogMessageDetailsNew dialogMessageDetails = new DialogMessageDetailsNew();
                Bundle bundle = new Bundle();
                bundle.putSerializable("CHAT", chat);
                bundle.putString("ORIGINAL_MESSAGE", originalMessage);
                bundle.putString("OLD_MESSAGE", textView.getText().toString());
                bundle.putString("REPLIEE", "");
                bundle.putString("TO_ID", textView.getText().toString());
                bundle.putBoolean("IS_MINE", true);
                bundle.putString("SENDER_USERNAME", currentUsername);
                bundle.putBoolean("IS_ACTIVITY_BOT", isActivityBot);
                dialogMessageDetails.setArguments(bundle);
                fragmentManager.beginTransaction()
                    .add(dialogMessageDetails, "FRAGMENT_EMO_GIF_2")
                    .commitAllowingStateLoss();
              }
              return true;
            }
          });

          textView.setText(message);
        // 29: reply to a message
        } else if (chat.category == 29) {
          editedView.setVisibility(View.GONE);
          final String message = object.getString("message");
          String senderUsername = object.getString("messageUsername");
          if (senderUsername.equals(currentUsername)) {
            senderUsername = "You";
          }
          // The colours are white variants, while the other-user holder uses black ones. The
          // encoding rules are the same.
          String forMessage = "<font color='#AAFFFFFF'>" + TextUtils.htmlEncode(senderUsername) + ":</font><br>";
          final String repliedMessage = "<font color='#FFFFFF'><i>" + "\"" + TextUtils.htmlEncode(message) + "\"" + "</i></font><br><br>";
          final String actualReply = object.getString("replyMessage");
          if (!senderUsername.equals("You")) {
            getName(senderUsername, repliedMessage + TextUtils.htmlEncode(actualReply), textView);
          } else {
            // Html.fromHtml is applied here only when the sender is "You". Otherwise getName
            // receives the body without the header.
            textView.setText(Html.fromHtml(forMessage + repliedMessage + TextUtils.htmlEncode(actualReply)));
          }
          rootView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override public boolean onLongClick(View v) {
              if (fragmentManager.findFragmentByTag("FRAGMENT_EMO_GIF_2") == null) {
                DialogMessageDetailsNew dialogMessageDetails = new DialogMessageDetailsNew();
                Bundle bundle = new Bundle();
                bundle.putSerializable("CHAT", chat);
                bundle.putString("ORIGINAL_MESSAGE", actualReply);
                bundle.putString("OLD_MESSAGE", actualReply);
                bundle.putString("REPLIEE", repliedMessage);
                bundle.putString("TO_ID", chat.senderId.substring(0, chat.senderId.lastIndexOf(":")));
                bundle.putBoolean("IS_MINE", true);
                bundle.putString("SENDER_USERNAME", currentUsername);
                bundle.putBoolean("IS_ACTIVITY_BOT", isActivityBot);
                dialogMessageDetails.setArguments(bundle);
                fragmentManager.beginTransaction()
                    .add(dialogMessageDetails, "FRAGMENT_EMO_GIF_2")
                    .commitAllowingStateLoss();
              }
              return true;
            }
          });

          rootView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
              Log.e("click", "me");
              try {
                Long time = object.getLong("time");
                int pos = timeList.indexOf(time);
                if (pos != -1 && chatList.get(pos) != null) {
                  frag.scrollToPosition(pos);
                }
              } catch (JSONException e) {
                e.printStackTrace();
              }
            }
          });
        } else {
          editedView.setVisibility(View.GONE);
          final String text = object.getString("text");
          // Only the trimmed text is displayed and counted. The untrimmed text is what goes to the
          // dialog as ORIGINAL_MESSAGE.
          String trimmedText = text.trim();

          rootView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override public boolean onLongClick(View v) {
              return longPressTextView(fragmentManager, chat, text, currentUsername,
                  textView.getText().toString());
            }
          });

          rootView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override public boolean onLongClick(View v) {
              return longPressTextView(fragmentManager, chat, text, currentUsername,
                  bigEmojiView.getText().toString());
            }
          });

          rootView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override public boolean onLongClick(View v) {
              return longPressTextView(fragmentManager, chat, text, currentUsername,
                  jumboEmojiView.getText().toString());
            }
          });

          int count = 0;
          // Same count as the other-user holder, but run on the trimmed text, so surrounding
          // whitespace never counts.
          for (int i = 0; i < trimmedText.length(); i++) {
            int value = Character.getType(trimmedText.charAt(i));
            if (value == Character.OTHER_SYMBOL || value == Character.SURROGATE) {
              count++;
            }
          }

          textView.setVisibility(View.VISIBLE);
          bigEmojiView.setVisibility(View.GONE);
          jumboEmojiView.setVisibility(View.GONE);
          textView.setText(trimmedText);
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }

    /**
     * Opens the details dialog for the user's own message, with SENDER_USERNAME set to the current
     * user's username.
     */
    private boolean longPressTextView(FragmentManager fragmentManager, Chat chat,
        String message, String currentUsername, String oldDialogMessage) {
      if (fragmentManager.findFragmentByTag("FRAGMENT_EMO_GIF_2") == null) {
        DialogMessageDetailsNew dialogMessageDetails = new DialogMessageDetailsNew();
        Bundle bundle = new Bundle();
        bundle.putSerializable("CHAT", chat);
        bundle.putString("ORIGINAL_MESSAGE", message);
        // OLD_MESSAGE comes from the view text only when the time label starts with the exact
        // "(Edited) " prefix; otherwise it is the message itself.
        if (!timeView.getText().toString().startsWith("(Edited) ")) {
          bundle.putString("OLD_MESSAGE", message);
        } else {
          bundle.putString("OLD_MESSAGE", oldDialogMessage);
        }

        bundle.putString("REPLIEE", "");
        // The same precondition holds as for the other holder: senderId needs a colon, or
        // substring throws.
        bundle.putString("TO_ID", chat.senderId.substring(0, chat.senderId.lastIndexOf(":")));
        bundle.putBoolean("IS_MINE", true);
        bundle.putString("SENDER_USERNAME", currentUsername);
        bundle.putBoolean("IS_ACTIVITY_BOT", isActivityBot);
        dialogMessageDetails.setArguments(bundle);
        fragmentManager.beginTransaction()
            .add(dialogMessageDetails, "FRAGMENT_EMO_GIF_2")
            .commitAllowingStateLoss();
      }
      return true;
    }
  }
}
