/*
 * A Gson type token for deserializing JSON into a key-sorted TreeMap of strings.
 */
package com.fendedex.model;

import com.google.gson.reflect.TypeToken;

import java.util.TreeMap;

final class SortedStringMapType extends TypeToken<TreeMap<String, String>> {
}
