// Stand-in for the TinkerPatch SDK (com.tinkerpatch.sdk), not served by Maven Central: a plain service stand-in; no patch is ever found.
package com.tinkerpatch.sdk;

import com.tinkerpatch.sdk.loader.TinkerPatchApplicationLike;

public class TinkerPatch {
    private static final TinkerPatch instance = new TinkerPatch();

    public static TinkerPatch init(TinkerPatchApplicationLike applicationLike) {
        return instance;
    }

    public static TinkerPatch with() {
        return instance;
    }

    /** Asks the patch server for a patch; there never is one, so nothing changes. */
    public TinkerPatch fetchPatchUpdate(boolean immediately) {
        return this;
    }
}
