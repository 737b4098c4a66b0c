/** Stand-in for Play Games' Invitation: a multiplayer invitation. */
package com.google.android.gms.games.multiplayer;

public interface Invitation {
}
