/*
 * An immutable chat message that pairs a sender User with its text content and a type code.
 */
package com.obrivia.app.agora.openvcall.model;

public class Message {
  public static final int MSG_TYPE_TEXT = 1;

  private User mSender;
  private String mContent;
  private int mType;

  public Message(User user, String message) {
    // This constructor uses type 0, which differs from MSG_TYPE_TEXT, whose value is 1.
    this(0, user, message);
  }

  public Message(int type, User user, String message) {
    mType = type;
    mSender = user;
    mContent = message;
  }

  public User getSender() {
    return mSender;
  }

  public String getContent() {
    return mContent;
  }

  public int getType() {
    return mType;
  }
}
