package com.syrino.android.presenters.utils;

import androidx.fragment.app.Fragment;

import com.syrino.android.presenters.callbacks.MNConsumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public final class HackUtil {
    private static final Map<Fragment, Map<String, Object>> fragmentArgs = new WeakHashMap<>();

    private HackUtil() {}

    public static <T> void forEach(Iterable<T> items, MNConsumer<T> action) {
        List<T> snapshot = new ArrayList<>();
        for (T item : items) snapshot.add(item);
        for (T item : snapshot) action.accept(item);
    }

    public static void attachFragmentArg(Fragment fragment, String key, Object value) {
        Map<String, Object> args = fragmentArgs.get(fragment);
        if (args == null) {
            args = new HashMap<>();
            fragmentArgs.put(fragment, args);
        }
        args.put(key, value);
    }

    public static Object getFragmentArg(Fragment fragment, String key) {
        Map<String, Object> args = fragmentArgs.get(fragment);
        return args == null ? null : args.get(key);
    }
}
