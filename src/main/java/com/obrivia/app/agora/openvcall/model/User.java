/*
 * An immutable call participant with a numeric uid and a display name.
 */
package com.obrivia.app.agora.openvcall.model;

public class User {
  public final String name;
  public final int uid;

  public User(int uid, String name) {
    this.uid = uid;
    this.name = name;
  }
}
