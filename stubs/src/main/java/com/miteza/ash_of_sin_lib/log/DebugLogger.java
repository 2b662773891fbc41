// Stand-in for the maker's library mod ash_of_sin_lib (not served here): only what Better AI calls.
package com.miteza.ash_of_sin_lib.log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;

/** Logs with {} placeholders; debug lines only while an enabled supplier says so. */
public final class DebugLogger {
    private static final List<Supplier<Boolean>> ENABLED = new CopyOnWriteArrayList<>();

    private DebugLogger() {}

    public static void addEnabledSupplier(Supplier<Boolean> supplier) {
        ENABLED.add(supplier);
    }

    public static boolean isEnabled() {
        for (Supplier<Boolean> supplier : ENABLED) {
            try {
                if (Boolean.TRUE.equals(supplier.get())) return true;
            } catch (RuntimeException notLoadedYet) {
                // a config value read before its config is loaded counts as off
            }
        }
        return false;
    }

    public static void debug(String message, Object... args) {
        if (isEnabled()) System.out.println("[DEBUG] " + format(message, args));
    }

    public static void info(String message, Object... args) {
        System.out.println("[INFO] " + format(message, args));
    }

    public static void warn(String message, Object... args) {
        System.out.println("[WARN] " + format(message, args));
    }

    static String format(String message, Object... args) {
        StringBuilder out = new StringBuilder();
        int from = 0;
        for (Object arg : args) {
            int at = message.indexOf("{}", from);
            if (at < 0) break;
            out.append(message, from, at).append(arg);
            from = at + 2;
        }
        return out.append(message.substring(from)).toString();
    }
}
