/*
 * Mod entry point that registers the common config file and ties debug logging to the DEBUG
 * setting. It also clears the hate handler's config caches whenever this mod's config reloads.
 */
package com.miteza.ash_of_sin_better_ai.main;

import com.miteza.ash_of_sin_better_ai.config.BetterAIConfig;
import com.miteza.ash_of_sin_better_ai.config.GeneralConfig;
import com.miteza.ash_of_sin_better_ai.hate.BetterAIHateHandler;
import com.miteza.ash_of_sin_lib.log.DebugLogger;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.config.ModConfigEvent;

@Mod(AshOfSin.MODID)
public class AshOfSin {
    public static final String MODID = "ash_of_sin_better_ai";

    public AshOfSin(IEventBus modEventBus, ModContainer modContainer)
    {
        modContainer.registerConfig(ModConfig.Type.COMMON, GeneralConfig.init(), "ash_of_sin/better_ai.toml");
        // Passed as a supplier, so the setting is read again on each check rather than once at
        // startup.
        DebugLogger.addEnabledSupplier(() -> BetterAIConfig.DEBUG.get());
        modEventBus.addListener(this::onConfigReload);
    }

    public void onConfigReload(final ModConfigEvent.Reloading event) {
        // The mod-id check means only a reload of this mod's own config clears the caches.
        if (MODID.equals(event.getConfig().getModId())) {
            BetterAIHateHandler.invalidateConfigCaches();
        }
    }
}
