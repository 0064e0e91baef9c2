package com.ellenex.ggtalk.stub;

import com.ellenex.ggtalk.model.FilterFactor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Stand-in for the native core: search filters (handle: a Filter) the guys hall searches with. */
@Implements(FilterFactor.class)
public class ShadowFilterFactor {
    /**
     * What a search keeps: a role 1..3 (others: all), sort 1 distance / 2 popularity, online only;
     * the custom filter's role bits (1 << role-1; 0: all), head photo only, trait bits (any of
     * them; 0: all) and height, weight (tenths of a kg) and age ranges (0: no limit).
     */
    static class Filter {
        int role;
        int sortFeature;
        boolean onlineOnly;
        int filterRole;
        boolean image;
        long lableId;
        int heightSmall, heightBig, weightSmall, weightBig, ageSmall, ageBig;

        boolean keeps(UserRecord u) {
            ProfileRecord p = u.profile;
            return (role < 1 || role > 3 || p.role == role) && (!onlineOnly || u.status == 1)
                    && (filterRole == 0 || p.role > 0 && (filterRole & 1 << p.role - 1) != 0)
                    && (!image || !p.mainHeadPhoto.fileid.isEmpty())
                    && (lableId == 0 || (p.characteristic & lableId) != 0)
                    && in(p.height, heightSmall, heightBig) && in(p.weight, weightSmall, weightBig)
                    && in(p.age, ageSmall, ageBig);
        }

        /** A limited range leaves out users who have not filled the value in. */
        private static boolean in(int value, int small, int big) {
            return small == 0 && big == 0
                    || value > 0 && (small == 0 || value >= small) && (big == 0 || value <= big);
        }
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

    @Implementation
    protected void setFilterRoleNative(long ptr, int value) {
        Server.<Filter>get(ptr).filterRole = value;
    }

    @Implementation
    protected void setIsImageNative(long ptr, boolean value) {
        Server.<Filter>get(ptr).image = value;
    }

    @Implementation
    protected void setLableIdNative(long ptr, long value) {
        Server.<Filter>get(ptr).lableId = value;
    }

    @Implementation
    protected void setHeightSmallNative(long ptr, int value) {
        Server.<Filter>get(ptr).heightSmall = value;
    }

    @Implementation
    protected void setHeightBigNative(long ptr, int value) {
        Server.<Filter>get(ptr).heightBig = value;
    }

    @Implementation
    protected void setWeightSmallNative(long ptr, int value) {
        Server.<Filter>get(ptr).weightSmall = value;
    }

    @Implementation
    protected void setWeightBigNative(long ptr, int value) {
        Server.<Filter>get(ptr).weightBig = value;
    }

    @Implementation
    protected void setAgeSmallNative(long ptr, int value) {
        Server.<Filter>get(ptr).ageSmall = value;
    }

    @Implementation
    protected void setAgeBigNative(long ptr, int value) {
        Server.<Filter>get(ptr).ageBig = value;
    }
}
