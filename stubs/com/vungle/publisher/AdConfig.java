// Stand-in for the Vungle SDK (com.vungle.publisher): only what VungleAdapter calls.
package com.vungle.publisher;

/** Options of one play; the defaults only. */
public class AdConfig {
}
