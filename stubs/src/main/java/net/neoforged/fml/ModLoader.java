// Stand-in for NeoForge 21.1, not served here: only what Better AI and the stand-in host call.
package net.neoforged.fml;

import net.minecraft.core.registries.BuiltInRegistries;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ConfigTracker;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.registries.RegisterEvent;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Loads one mod from its jar or class folder as FML does: scans its classes for {@code @Mod} and
 * {@code @EventBusSubscriber}, constructs the mod, registers its static listeners, posts RegisterEvent
 * for the built-in item registry and loads the COMMON configs. Its {@code data/} files are kept for the
 * server's data-pack registries.
 */
public final class ModLoader {
    /**
     * Another mod counts as loaded here when its marker class resolves through the loader, where
     * real FML lists only mods found as mod files.
     */
    private static final Map<String, String> OPTIONAL_MODS = Map.of(
            "epicfight", "yesman.epicfight.world.capabilities.EpicFightCapabilities",
            "indestructible", "com.nameless.indestructible.world.capability.AdvancedCustomHumanoidMobPatch",
            "ba_bt", "com.brass_amber.ba_bt.entity.hostile.golem.AbstractGolem");
    private static final Map<String, byte[]> DATA_FILES = new LinkedHashMap<>();

    private ModLoader() {}

    public static Map<String, byte[]> getDataFiles() {
        return DATA_FILES;
    }

    public static ModContainer load(Path modRoot) throws IOException, ReflectiveOperationException {
        ClassLoader loader = new URLClassLoader(new URL[]{modRoot.toUri().toURL()}, ModLoader.class.getClassLoader());
        ModList.get().add("minecraft");
        ModList.get().add("neoforge");
        OPTIONAL_MODS.forEach((id, marker) -> {
            if (loader.getResource(marker.replace('.', '/') + ".class") != null) ModList.get().add(id);
        });

        List<String> modClasses = new ArrayList<>();
        List<String> subscribers = new ArrayList<>();
        forEachFile(modRoot, (name, bytes) -> {
            if (name.endsWith(".class")) {
                String text = new String(bytes, StandardCharsets.ISO_8859_1);
                String className = name.substring(0, name.length() - 6).replace('/', '.');
                // Annotations are found by searching raw class bytes for their descriptors as
                // text, not by a bytecode scan as in real FML.
                if (text.contains("Lnet/neoforged/fml/common/Mod;")) modClasses.add(className);
                if (text.contains("Lnet/neoforged/fml/common/EventBusSubscriber;")) subscribers.add(className);
            } else if (name.startsWith("data/")) {
                DATA_FILES.put(name, bytes);
            }
        });

        ModContainer container = null;
        for (String name : modClasses) {
            Class<?> modClass = Class.forName(name, false, loader);
            Mod mod = modClass.getAnnotation(Mod.class);
            if (mod == null) continue;
            container = new ModContainer(mod.value());
            ModList.get().add(mod.value());
            construct(modClass, container);
        }
        if (container == null) throw new IllegalStateException("No @Mod class in " + modRoot);
        for (String name : subscribers) {
            Class<?> subscriber = Class.forName(name, true, loader);
            EventBusSubscriber info = subscriber.getAnnotation(EventBusSubscriber.class);
            if (info != null && (info.modid().isEmpty() || info.modid().equals(container.getModId()))) {
                register(subscriber, container.getEventBus());
            }
        }
        // Only the item registry gets a RegisterEvent here; real FML posts one per registry.
        container.getEventBus().post(new RegisterEvent(BuiltInRegistries.ITEM));
        ConfigTracker.INSTANCE.loadConfigs(ModConfig.Type.COMMON, FMLPaths.CONFIGDIR.get());
        return container;
    }

    private static void construct(Class<?> modClass, ModContainer container) throws ReflectiveOperationException {
        Constructor<?> constructor = modClass.getConstructors()[0];
        Object[] args = new Object[constructor.getParameterCount()];
        for (int i = 0; i < args.length; i++) {
            Class<?> type = constructor.getParameterTypes()[i];
            // Any parameter but the bus or container gets null; real FML also supplies the side
            // and fails on other types.
            args[i] = type == IEventBus.class ? container.getEventBus() : type == ModContainer.class ? container : null;
        }
        constructor.newInstance(args);
    }

    /** Static {@code @SubscribeEvent} methods: mod-bus events to the mod's bus, all others to the game bus. */
    @SuppressWarnings("unchecked")
    private static void register(Class<?> subscriber, IEventBus modBus) {
        for (Method method : subscriber.getDeclaredMethods()) {
            SubscribeEvent subscribe = method.getAnnotation(SubscribeEvent.class);
            if (subscribe == null || !Modifier.isStatic(method.getModifiers()) || method.getParameterCount() != 1) continue;
            Class<Event> type = (Class<Event>) method.getParameterTypes()[0];
            // The bus comes from the event type; the annotation's bus and side settings are
            // ignored.
            IEventBus bus = IModBusEvent.class.isAssignableFrom(type) ? modBus : NeoForge.EVENT_BUS;
            method.setAccessible(true);
            bus.addListener(subscribe.priority(), subscribe.receiveCanceled(), type, event -> {
                try {
                    method.invoke(null, event);
                } catch (InvocationTargetException e) {
                    throw e.getCause() instanceof RuntimeException r ? r : new RuntimeException(e.getCause());
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            });
        }
    }

    private interface FileVisitor {
        void visit(String name, byte[] bytes) throws IOException;
    }

    private static void forEachFile(Path root, FileVisitor visitor) throws IOException {
        if (Files.isDirectory(root)) {
            try (Stream<Path> files = Files.walk(root)) {
                for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                    visitor.visit(root.relativize(file).toString().replace('\\', '/'), Files.readAllBytes(file));
                }
            }
            return;
        }
        try (ZipFile zip = new ZipFile(root.toFile())) {
            for (ZipEntry entry : java.util.Collections.list(zip.entries())) {
                if (!entry.isDirectory()) visitor.visit(entry.getName(), zip.getInputStream(entry).readAllBytes());
            }
        }
    }
}
