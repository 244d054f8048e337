/*
 * Holds three tables that map an entry position to the intent action string for that position.
 * Some actions repeat at several positions, and some positions hold null, so a lookup can return
 * null.
 */
package com.dravanix.xuehanzi;

// Intent actions by entry position.
public class IntentActions {

    /**
     * Position 0 is null, and positions 1 to 3 each give a different action.
     */
    public static String [] menuActions = {
            null,
            "com.dravanix.action.TsubMenu",
            "android.intent.action.DRAVANIX.SHELF",
            "com.dravanix.action.CoverFlow2",
    };

    /**
     * Index 3 is null, and indices 0, 5 and 6 share one audio-play action.
     */
    public static String [] audioActions = {
            "android.intent.action.DRAVANIX.AUDIOPLAY",
            "android.intent.action.DRAVANIX.SHELF",
            "android.intent.action.DRAVANIX.AUDIOPLAY1",
            null,
            "com.dravanix.action.TsubMenu",
            "android.intent.action.DRAVANIX.AUDIOPLAY",
            "android.intent.action.DRAVANIX.AUDIOPLAY",
            "com.dravanix.action.NetVideo",
    };
    /**
     * Sixteen entries, indices 0 to 15. Indices 6, 7, 9, 10 and 14 are null, and indices 11 to 13
     * share one action.
     */
    public static String [] bookActions = {
            "android.intent.action.DRAVANIX.STORYBOOK",
            "android.intent.action.DRAVANIX.STORYBOOK",
            "android.intent.action.DRAVANIX.OPENPOETRYBOOK",
            "android.intent.action.DRAVANIX.OPENPOETRYBOOK",
            "com.dravanix.action.HappyEnglish.TheGJYB",
            "android.intent.action.DRAVANIX.OPENPOETRYBOOK",
            null,
            null,
            "com.dravanix.action.HappyEnglish.TheGJYB",
            null,
            null,
            "com.dravanix.action.games.TszGame",
            "com.dravanix.action.games.TszGame",
            "com.dravanix.action.games.TszGame",
            null,
            "com.dravanix.action.NetVideo",
    };
}
