/*
 * Stand-in for the mixare augmented-reality engine's view (not rebuilt here): a plain screen.
 * No item enables AR, so nothing reaches it today.
 */
package it.pelrato.app2date.mixare;

import android.app.Activity;

public class MixView extends Activity {
}
