/*
 * Gives Mod Menu a factory that opens VoiceMessagesConfigScreen with the calling screen as its
 * parent.
 */
package net.ixneno.client.config;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public class ModMenuIntegration implements ModMenuApi {
    @Override
    public ConfigScreenFactory<?> getModConfigScreenFactory() {
        // The parent is kept so that closing returns to it.
        return parent -> new VoiceMessagesConfigScreen(parent);
    }
}
