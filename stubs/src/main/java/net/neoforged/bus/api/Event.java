// Stand-in for NeoForge 21.1, not served here: only what Better AI and the stand-in host call.
package net.neoforged.bus.api;

public abstract class Event {
    boolean canceled;
}
