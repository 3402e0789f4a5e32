// Stand-in for NeoForge's RegisterEvent: posted by the host on the mod bus to create registered entries.
package net.neoforged.neoforge.registries;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/**
 * Empty here; NeoForge's carries a registry key and register methods.
 */
public class RegisterEvent extends Event implements IModBusEvent {
}
