// Stand-in for Minecraft's CommandRegistryAccess (class_7157), handed to command callbacks.
package net.minecraft;

/**
 * Holds nothing here; Minecraft's gives command arguments their registry lookups.
 */
public class class_7157 {
}
