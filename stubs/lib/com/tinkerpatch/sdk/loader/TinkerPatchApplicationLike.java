// Stand-in for the TinkerPatch SDK (com.tinkerpatch.sdk), not served by Maven Central: a plain service stand-in; no patch is ever found.
package com.tinkerpatch.sdk.loader;

/** The application as the patch loader sees it. */
public class TinkerPatchApplicationLike {
    private static final TinkerPatchApplicationLike instance = new TinkerPatchApplicationLike();

    public static TinkerPatchApplicationLike getTinkerPatchApplicationLike() {
        return instance;
    }
}
