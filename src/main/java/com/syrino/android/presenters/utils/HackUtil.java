package com.syrino.android.presenters.utils;

import com.syrino.android.presenters.callbacks.MNConsumer;

import java.util.ArrayList;
import java.util.List;

public final class HackUtil {
    private HackUtil() {}

    /**
     * Walks a snapshot of the items, so the action may add to or remove from the source.
     */
    public static <T> void forEach(Iterable<T> items, MNConsumer<T> action) {
        List<T> snapshot = new ArrayList<>();
        for (T item : items) snapshot.add(item);
        for (T item : snapshot) action.accept(item);
    }
}
