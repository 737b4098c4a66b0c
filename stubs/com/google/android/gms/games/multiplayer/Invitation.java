package com.google.android.gms.games.multiplayer;

/** Stand-in for Play Games' Invitation: a multiplayer invitation. */
public interface Invitation {
}
