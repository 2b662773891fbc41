// Stand-in for NeoForge 21.1, not served here: only what Better AI and the stand-in host call.
package net.neoforged.fml.event;

/** Marks an event that goes to the mod's own bus. */
public interface IModBusEvent {
}
