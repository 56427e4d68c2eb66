/*
 * Lets tab screens run their real framework code under Robolectric: the empty shadows of
 * ActivityGroup, TabActivity, TabHost and TabSpec override nothing, and the LocalActivityManager
 * shadow builds each tab's activity with an ActivityController. The manager keeps one controller
 * per tab id, the id shown now, the ids currently resumed and whether the host group is resumed.
 * startActivity creates a child on first use, pauses the tab it replaces and resumes the new one
 * only while the group is resumed. dispatchResume and dispatchPause carry the host's lifecycle to
 * the children, and dispatchDestroy stops and destroys every child it built.
 */
package com.lannovan.cmzc.shadows;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.TabHost;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Robolectric's default shadows fake TabHost/TabSpec/TabActivity/ActivityGroup: tabs' activities are
 * never started. The empty shadows below let the real framework code run instead, and
 * HostedLocalActivityManager starts each tab's activity with an ActivityController (the real
 * LocalActivityManager goes through ActivityThread.startActivityNow, which Robolectric can't run).
 * Listed in src/test/resources/robolectric.properties (shadows=...).
 */
public final class RealTabShadows {
    private RealTabShadows() {}

    @Implements(ActivityGroup.class)
    public static class RealActivityGroup extends ShadowActivity {}

    /**
     * Extends RealActivityGroup so the shadow hierarchy follows TabActivity's own superclass,
     * ActivityGroup.
     */
    @Implements(TabActivity.class)
    public static class RealTabActivity extends RealActivityGroup {}

    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {}

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {}

    @Implements(LocalActivityManager.class)
    public static class HostedLocalActivityManager {
        /**
         * The framework's LocalActivityManager; only its mParent field, the hosting activity, is
         * read.
         */
        @RealObject LocalActivityManager real;
        /**
         * One controller per tab id; the LinkedHashMap keeps first-start order, which is the order
         * dispatchDestroy tears children down in.
         */
        private final Map<String, ActivityController<? extends Activity>> children = new LinkedHashMap<>();
        /**
         * Ids whose controllers are resumed now, so no child is resumed or paused twice in a row.
         */
        private final List<String> resumed = new ArrayList<>();
        private String currentId;
        /**
         * True between dispatchResume and dispatchPause; a tab started while false is created and
         * started but waits for dispatchResume to be resumed.
         */
        private boolean groupResumed;

        @Implementation
        protected Window startActivity(String id, Intent intent) {
            // An id seen before reuses its controller, and the new intent is not looked at.
            ActivityController<? extends Activity> c = children.get(id);
            if (c == null) {
                try {
                    c = Robolectric.buildActivity(
                            Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
                } catch (ClassNotFoundException e) {
                    throw new IllegalArgumentException(e);
                }
                c.create();
                // The manager's parent is the host activity; it is set both on the framework field
                // and on the child's shadow so each side reports the same parent.
                Activity parent = ReflectionHelpers.getField(real, "mParent");
                ReflectionHelpers.setField(Activity.class, c.get(), "mParent", parent); // isChild(), finish()...
                Shadows.shadowOf(c.get()).setParent(parent);                            // getParent()
                // Children stop at post-create here; resuming is decided below by the group's
                // state.
                c.start().postCreate(null);
                children.put(id, c);
            }
            // The old tab is paused only if it was in resumed. Example: A shown and resumed, then
            // B started while the group is resumed: A is paused, B resumed, resumed becomes [B].
            if (currentId != null && !currentId.equals(id) && resumed.remove(currentId)) {
                children.get(currentId).pause();
            }
            currentId = id;
            if (groupResumed && !resumed.contains(id)) {
                resumed.add(id);
                c.resume();
            }
            return c.get().getWindow();
        }

        @Implementation
        protected Activity getCurrentActivity() {
            return currentId == null ? null : children.get(currentId).get();
        }

        @Implementation
        protected String getCurrentId() {
            return currentId;
        }

        @Implementation
        protected Activity getActivity(String id) {
            ActivityController<? extends Activity> c = children.get(id);
            return c == null ? null : c.get();
        }

        /**
         * Nothing to do, since children are created lazily in startActivity.
         */
        @Implementation
        protected void dispatchCreate(Bundle state) {}

        /**
         * No child state is saved, so a recreated host gets its tabs built anew.
         */
        @Implementation
        protected Bundle saveInstanceState() {
            return null;
        }

        @Implementation
        protected void dispatchResume() {
            groupResumed = true;
            if (currentId != null && !resumed.contains(currentId)) {
                resumed.add(currentId);
                children.get(currentId).resume();
            }
        }

        /**
         * Pauses every resumed child, not only the current one; the finishing flag plays no part.
         */
        @Implementation
        protected void dispatchPause(boolean finishing) {
            groupResumed = false;
            for (String id : resumed) {
                children.get(id).pause();
            }
            resumed.clear();
        }

        /**
         * Children are stopped only in dispatchDestroy, right before they are destroyed.
         */
        @Implementation
        protected void dispatchStop() {}

        @Implementation
        protected void dispatchDestroy(boolean finishing) {
            for (ActivityController<? extends Activity> c : children.values()) {
                c.stop().destroy();
            }
            children.clear();
            // With currentId cleared, getCurrentActivity and getCurrentId answer null afterwards.
            currentId = null;
        }
    }
}
