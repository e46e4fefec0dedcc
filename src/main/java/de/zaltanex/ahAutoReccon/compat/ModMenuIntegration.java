package de.zaltanex.ahAutoReccon.compat;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

import de.zaltanex.ahAutoReccon.gui.ReconnectSettingsScreen;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Built anew each time the config screen opens, so Done returns to the screen that opened it.
 */
@Environment(EnvType.CLIENT)
public class ModMenuIntegration implements ModMenuApi {
    @Override
    public ConfigScreenFactory<?> getModConfigScreenFactory() {
        return parent -> new ReconnectSettingsScreen(parent);
    }
}
