/*
 * Common entry point that logs one startup line through a shared logger, which other classes reuse
 * under the mod id.
 */
package net.ixneno;

import net.fabricmc.api.ModInitializer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Aplasmovoicemessages implements ModInitializer {
	public static final String MOD_ID = "voicemessages";

    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

	@Override
	public void onInitialize() {
		LOGGER.info("Voice Messages - Common initialized");
	}
}
