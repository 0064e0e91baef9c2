package com.ellenex.ggtalk.stub;

import com.ellenex.ggtalk.model.FilterFactor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Stand-in for the native core: search filters (handle: a Filter) the guys hall searches with. */
@Implements(FilterFactor.class)
public class ShadowFilterFactor {
    /** What a search keeps: a role 1..3 (others: all), sort 1 distance / 2 popularity, online only. */
    static class Filter {
        int role;
        int sortFeature;
        boolean onlineOnly;
    }

    @Implementation
    protected static long newInstanceNative() {
        return Server.handle(new Filter());
    }

    @Implementation
    protected void setRoleNative(long ptr, int value) {
        Server.<Filter>get(ptr).role = value;
    }

    @Implementation
    protected void setSortFeatureNative(long ptr, int value) {
        Server.<Filter>get(ptr).sortFeature = value;
    }

    @Implementation
    protected void setOnlineOnlyNative(long ptr, boolean value) {
        Server.<Filter>get(ptr).onlineOnly = value;
    }
}
