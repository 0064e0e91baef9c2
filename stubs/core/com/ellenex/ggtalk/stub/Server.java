package com.ellenex.ggtalk.stub;

import com.ellenex.ggtalk.model.MNotificationCenter;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Stand-in for the native core and the chat server behind it (neither can be had): one in-memory
 * server for the whole run. Every record the shadows hand out gets a handle (a long) that stays
 * valid for the run; requests change the records and answer through
 * MNotificationCenter.notificationHandler, as the native core does.
 */
public final class Server {
    private static final Map<Long, Object> sRecords = new HashMap<Long, Object>();
    private static final Map<Object, Long> sHandles = new IdentityHashMap<Object, Long>();
    private static long sNextHandle = 1;
    private static int sNextSeq = 0;

    private Server() {
    }

    /** The handle of a record, made on first use; 0 for null. */
    public static synchronized long handle(Object record) {
        if (record == null) {
            return 0;
        }
        Long h = sHandles.get(record);
        if (h == null) {
            h = sNextHandle++;
            sHandles.put(record, h);
            sRecords.put(h, record);
        }
        return h;
    }

    /** The record behind a handle, or null for 0 or an unknown handle. */
    @SuppressWarnings("unchecked")
    public static synchronized <T> T get(long handle) {
        return (T) sRecords.get(handle);
    }

    /** A new request number: unique and increasing in 1..65499, never 0. */
    public static synchronized int seq() {
        sNextSeq = sNextSeq % 65499 + 1;
        return sNextSeq;
    }

    /** Answers a request or pushes an event, as the core does. */
    public static void answer(int code, int errcode, int seq, long arg) {
        MNotificationCenter.notificationHandler(code, errcode, "", seq, arg, null);
    }

    /** Makes a request number and answers it once the caller has registered its listener. */
    public static int reply(int code, int errcode, long arg) {
        int seq = seq();
        answer(code, errcode, seq, arg);
        return seq;
    }

    /** The handle a model wrapper holds (mNativePtr, or the other names some classes use). */
    public static long ptr(Object wrapper) {
        if (wrapper == null) {
            return 0;
        }
        for (Class<?> c = wrapper.getClass(); c != null; c = c.getSuperclass()) {
            for (String name : new String[] {"mNativePtr", "mNatviePtr", "mNative"}) {
                try {
                    Field f = c.getDeclaredField(name);
                    f.setAccessible(true);
                    return f.getLong(wrapper);
                } catch (NoSuchFieldException e) {
                    // try the next name
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        throw new IllegalArgumentException("no handle in " + wrapper.getClass());
    }

    /** The record behind a model wrapper. */
    public static <T> T of(Object wrapper) {
        return get(ptr(wrapper));
    }
}
