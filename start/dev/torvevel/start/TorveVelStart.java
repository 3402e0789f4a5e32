// The start: does the host's part for TorveVel, as NeoForge and the game do when they load the mod (on a client,
// so the client events run too), and prints what the mod registered. Tests boot the mod through boot().
package dev.torvevel.start;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import dev.torvevel.ModDataComponents;
import dev.torvevel.TorveVel;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.locale.Language;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.world.chunk.RegisterTicketControllersEvent;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

public final class TorveVelStart {
    /**
     * Bundles what boot builds: the mod bus, a server, each creative tab's entries by tab key, the
     * renderer registrations, and a context that bakes the registered layers.
     */
    public record Host(IEventBus modBus, MinecraftServer server, Map<ResourceKey<CreativeModeTab>, List<ItemStack>> tabs,
                       EntityRenderersEvent.RegisterRenderers renderers, EntityRendererProvider.Context rendererContext) {
        public EntityRenderer<?, ?> createRenderer(EntityType<?> type) {
            // Makes a new renderer on every call from the provider registered for that type.
            return renderers.renderers.get(type).create(rendererContext);
        }
    }

    /**
     * Only assigned at the end of a boot that completed, so a boot that throws leaves it null and
     * the next call runs the whole sequence again.
     */
    private static Host host;

    private TorveVelStart() {
    }

    // The game loads a mod once; later calls get the same host.
    public static synchronized Host boot() throws Exception {
        if (host != null) {
            return host;
        }
        // The constructor and the subscriber scan both add listeners before the first post, so
        // none of them misses an event.
        IEventBus modBus = BusBuilder.builder().build();
        new TorveVel(modBus);
        registerSubscribers(modBus);

        // Registration is posted first, as the host does, ahead of the attribute, ticket
        // controller, tab and render events.
        modBus.post(new RegisterEvent());
        modBus.post(new EntityAttributeCreationEvent());
        modBus.post(new RegisterTicketControllersEvent());
        // Insertion order is kept, so main prints the ingredients tab before the tools tab.
        Map<ResourceKey<CreativeModeTab>, List<ItemStack>> tabs = new LinkedHashMap<>();
        tabs.put(CreativeModeTabs.INGREDIENTS, buildTab(modBus, CreativeModeTabs.INGREDIENTS, Items.ECHO_SHARD));
        tabs.put(CreativeModeTabs.TOOLS_AND_UTILITIES, buildTab(modBus, CreativeModeTabs.TOOLS_AND_UTILITIES, Items.BRUSH));
        // post hands back the event, so the layer definitions and renderer registrations that
        // listeners put into it can be read from it afterwards.
        var layers = modBus.post(new EntityRenderersEvent.RegisterLayerDefinitions());
        var renderers = modBus.post(new EntityRenderersEvent.RegisterRenderers());

        // A lang file absent from the classpath gives a null stream, and the reader constructor
        // then throws NullPointerException.
        try (Reader lang = new InputStreamReader(
                TorveVelStart.class.getResourceAsStream("/assets/" + TorveVel.MODID + "/lang/en_us.json"), StandardCharsets.UTF_8)) {
            // Loaded into Language so translated texts resolve to the English strings, for
            // instance through MutableComponent.getString.
            Language.inject(new Gson().fromJson(lang, new TypeToken<Map<String, String>>() { }.getType()));
        }

        host = new Host(modBus, new MinecraftServer(), tabs, renderers, new EntityRendererProvider.Context(layers.layers));
        return host;
    }

    private static List<ItemStack> buildTab(IEventBus modBus, ResourceKey<CreativeModeTab> tab, Item vanillaEntry) {
        // Each tab starts with one vanilla stack as its parent entry, e.g. an echo shard for
        // ingredients, and the list returned is what the tab holds after the listeners ran.
        return modBus.post(new BuildCreativeModeTabContentsEvent(tab, List.of(new ItemStack(vanillaEntry)))).getParentEntries();
    }

    // Registers each static @SubscribeEvent method of the mod's @EventBusSubscriber classes: mod bus events on the mod bus,
    // the others on the game bus.
    private static void registerSubscribers(IEventBus modBus) throws Exception {
        // The mod's classes must sit in a directory: the scan walks dev/torvevel below the code
        // source location.
        Path root = Path.of(TorveVel.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        try (Stream<Path> files = Files.walk(root.resolve("dev/torvevel"))) {
            for (Path file : files.filter(path -> path.toString().endsWith(".class")).toList()) {
                // For example root/dev/torvevel/a/B.class becomes dev.torvevel.a.B.class here, and
                // the suffix is cut on the next line.
                String className = root.relativize(file).toString().replace(file.getFileSystem().getSeparator(), ".");
                // forName initializes each class it loads, so the static initializers of every
                // class under dev/torvevel run during the scan.
                Class<?> type = Class.forName(className.substring(0, className.length() - ".class".length()));
                EventBusSubscriber subscriber = type.getAnnotation(EventBusSubscriber.class);
                if (subscriber == null || !subscriber.modid().equals(TorveVel.MODID)) {
                    continue;
                }
                for (Method method : type.getDeclaredMethods()) {
                    if (method.isAnnotationPresent(SubscribeEvent.class)) {
                        // The first parameter must be an Event subtype; asSubclass throws
                        // ClassCastException otherwise.
                        Class<? extends Event> eventType = method.getParameterTypes()[0].asSubclass(Event.class);
                        addListener(IModBusEvent.class.isAssignableFrom(eventType) ? modBus : NeoForge.EVENT_BUS, eventType, method);
                    }
                }
            }
        }
    }

    private static <T extends Event> void addListener(IEventBus bus, Class<T> eventType, Method method) {
        bus.addListener(eventType, event -> {
            try {
                // The methods are static, so the receiver is null; an exception the listener
                // throws is rethrown as the cause of a RuntimeException.
                method.invoke(null, event);
            } catch (InvocationTargetException exception) {
                throw new RuntimeException(exception.getCause());
            } catch (IllegalAccessException exception) {
                throw new IllegalStateException(exception);
            }
        });
    }

    public static void main(String[] args) throws Exception {
        Host host = boot();
        TorveVel.ITEMS.getEntries().forEach(item -> System.out.println("item: " + item.getId()));
        EntityType<?> calibratedWarden = TorveVel.CALIBRATED_WARDEN.get();
        System.out.println("entity type: " + calibratedWarden + ", max health "
                + DefaultAttributes.getSupplier(calibratedWarden).getValue(AttributeSupplier.MAX_HEALTH));
        ModDataComponents.DATA_COMPONENTS.getEntries().forEach(component -> System.out.println("data component: " + component.getId()));
        host.tabs().forEach((tab, entries) -> System.out.println("creative tab " + tab.location() + ": " + entries));
        System.out.println("renderer for " + calibratedWarden + ": " + host.createRenderer(calibratedWarden).getClass().getName());
        // getAllLevels is typed as Iterable but returns an ArrayList, whose spliterator knows its
        // size, so the stub server prints 1 rather than -1.
        System.out.println("server started, levels: " + host.server().getAllLevels().spliterator().getExactSizeIfKnown());
    }
}
