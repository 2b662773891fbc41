// Stand-in for NeoForge 21.1, not served here: only what Better AI and the stand-in host call.
package net.neoforged.fml.config;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import net.neoforged.fml.event.config.ModConfigEvent;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ConfigTracker {
    public static final ConfigTracker INSTANCE = new ConfigTracker();

    private final List<ModConfig> configs = new CopyOnWriteArrayList<>();

    public ModConfig registerConfig(ModConfig.Type type, IConfigSpec spec, net.neoforged.fml.ModContainer container, String fileName) {
        ModConfig config = new ModConfig(type, spec, container, fileName);
        // Registering a second config with a file name already in the list is accepted here;
        // NeoForge refuses a duplicate config file name.
        configs.add(config);
        return config;
    }

    /** (Re)opens every config of the type: written with defaults when absent; Loading first, Reloading after. */
    public void loadConfigs(ModConfig.Type type, Path configBasePath) {
        for (ModConfig config : configs) {
            if (config.getType() == type) openConfig(config, configBasePath);
        }
    }

    private void openConfig(ModConfig config, Path configBasePath) {
        Path file = configBasePath.resolve(config.getFileName());
        try {
            Files.createDirectories(file.getParent());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // Nothing watches the file in this stub, so edits take effect only on the next loadConfigs
        // call; NeoForge watches config files and reloads on change.
        CommentedFileConfig data = CommentedFileConfig.builder(file).sync().preserveInsertionOrder().build();
        data.load();
        config.getSpec().correct(data);
        data.save();
        config.getSpec().acceptConfig(data);
        boolean reload = config.loaded;
        config.loaded = true;
        config.getContainer().getEventBus().post(reload ? new ModConfigEvent.Reloading(config) : new ModConfigEvent.Loading(config));
    }
}
