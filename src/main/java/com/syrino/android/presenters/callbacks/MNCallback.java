package com.syrino.android.presenters.callbacks;

/**
 * Invokes a callback that may be null: a null target is ignored.
 */
public final class MNCallback {
    private MNCallback() {}

    public static void safeInvoke(MNAction action) {
        if (action != null) action.run();
    }

    public static <T> void safeInvoke(MNConsumer<T> consumer, T value) {
        if (consumer != null) consumer.accept(value);
    }

    public static <A, B> void safeInvoke(MNBiConsumer<A, B> consumer, A first, B second) {
        if (consumer != null) consumer.accept(first, second);
    }
}
