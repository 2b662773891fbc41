/*
 * Builds the mod's general config spec by letting BetterAIConfig register its entries on one
 * shared builder, then returning the finished spec.
 */
package com.miteza.ash_of_sin_better_ai.config;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * 通用配置
 */
public final class GeneralConfig {

    /**
     * 初始化通用配置
     */
    public static ModConfigSpec init() {
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();

        BetterAIConfig.init(builder);

        return builder.build();
    }
}
