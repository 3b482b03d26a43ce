// Plain stand-in for Minecraft's Minecraft (the client), written from the mod's calls; not the real class.
// One client per process. The host drives it: joinWorld puts it in the integrated server's world,
// tick runs a client tick, renderFrame a frame, and the key and mouse calls feed input. Nothing is
// drawn and no sound is output; screens, overlays, renderers and key mappings do run.
package net.minecraft.client;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.LoadingOverlay;
import net.minecraft.client.gui.screens.Overlay;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.client.event.ClientChatReceivedEvent;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.fml.loading.FMLPaths;

public class Minecraft {
    private static Minecraft instance;

    public final File f_91069_;
    public final Options f_91066_;
    public final Font f_91062_ = new Font();
    public ClientLevel f_91073_;
    public LocalPlayer f_91074_;
    public Screen f_91080_;

    private final Window window = new Window(854, 480, 2.0);
    private final SoundManager soundManager = new SoundManager();
    private final TextureManager textureManager = new TextureManager();
    private final ModelManager modelManager = new ModelManager();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    private final Map<String, IGuiOverlay> guiOverlays = new LinkedHashMap<>();
    private final ForgeGui gui = new ForgeGui();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final List<Component> chat = new CopyOnWriteArrayList<>();
    private final List<String> actionBarLines = new CopyOnWriteArrayList<>();
    private Thread gameThread = Thread.currentThread();
    private Overlay overlay;
    private MinecraftServer server;
    private ClientPacketListener connection;
    private boolean windowActive = true;
    private boolean pause;
    private float deltaFrameTime;
    private List<String> drawn = List.of();
    private List<String> layers = List.of();
    private long lastFrame;
    private double mouseX;
    private double mouseY;
    private String levelName;
    private Runnable levelStart;

    private Minecraft(File gameDirectory) {
        this.f_91069_ = gameDirectory;
        this.f_91066_ = new Options(gameDirectory);
    }

    public static synchronized Minecraft m_91087_() {
        if (instance == null) instance = new Minecraft(FMLPaths.GAMEDIR.get().toFile());
        return instance;
    }

    // ---------------------------------------------------------------- what the mod reads

    public Window m_91268_() {
        return window;
    }

    public SoundManager m_91106_() {
        return soundManager;
    }

    public TextureManager m_91097_() {
        return textureManager;
    }

    public ModelManager m_91304_() {
        return modelManager;
    }

    public Overlay m_91265_() {
        return overlay;
    }

    public void m_91150_(Overlay overlay) {
        this.overlay = overlay;
    }

    /** The integrated server, while playing single-player. */
    public MinecraftServer m_91092_() {
        return server;
    }

    public boolean m_91090_() {
        return server != null;
    }

    /** The remote server played on; none, as only single-player runs here. */
    public ServerData m_91089_() {
        return null;
    }

    public ClientPacketListener m_91403_() {
        return connection;
    }

    public boolean m_91104_() {
        return pause;
    }

    public boolean m_91302_() {
        return windowActive;
    }

    /** Game ticks (1/20 s) that passed between the last two frames. */
    public float m_91297_() {
        return deltaFrameTime;
    }

    /** Runs the task on the client thread: now when called there, else at the next tick. */
    public void execute(Runnable task) {
        if (Thread.currentThread() == gameThread) task.run();
        else tasks.add(task);
    }

    /**
     * Opens a screen (null closes it; with no world that means the title screen). Forge may swap
     * or cancel the opening; the old screen is told it is removed and the new one is built at the
     * GUI size.
     */
    public void m_91152_(Screen screen) {
        if (screen == null && f_91073_ == null) screen = new TitleScreen();
        if (screen != null) {
            ScreenEvent.Opening opening = new ScreenEvent.Opening(f_91080_, screen);
            if (MinecraftForge.EVENT_BUS.post(opening)) return;
            screen = opening.getNewScreen();
        }
        Screen old = f_91080_;
        if (old != null && old != screen) old.m_7861_();
        f_91080_ = screen;
        if (screen != null) screen.m_6575_(this, window.m_85445_(), window.m_85446_());
    }

    // ---------------------------------------------------------------- what the host drives

    /** HUD overlays in drawing order; the host hands this map to RegisterGuiOverlaysEvent. */
    public Map<String, IGuiOverlay> guiOverlays() {
        return guiOverlays;
    }

    /** The text and textures the last frame drew, in drawing order. */
    public List<String> drawn() {
        return drawn;
    }

    /** The render types the entity renderers asked their buffers for in the last frame, in order. */
    public List<String> layers() {
        return layers;
    }

    /** The chat lines the client has shown, oldest first. */
    public List<Component> chat() {
        return List.copyOf(chat);
    }

    /** Enters the integrated server's world as the given player. */
    public void joinWorld(MinecraftServer server, ServerPlayer player) {
        this.server = server;
        this.f_91073_ = new ClientLevel((ServerLevel) player.m_9236_());
        this.f_91074_ = new LocalPlayer(this, f_91073_, player);
        this.connection = new ClientPacketListener();
        connection.addPlayer(player.m_36316_());
        m_91152_(null);
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn(f_91074_));
    }

    /** Puts the one world in the world list; picking it there runs start, which starts it and joins it. */
    public void offerLevel(String name, Runnable start) {
        this.levelName = name;
        this.levelStart = start;
    }

    /** The world the world list holds, or null when the host offers none. */
    public String levelName() {
        return levelName;
    }

    /** Starts the offered world and joins it, as when the player picks it in the world list. */
    public void loadLevel() {
        levelStart.run();
    }

    /** Shows the loading overlay for some frames; then, out of a world, the title screen opens. */
    public void startLoading(int frames) {
        m_91150_(new LoadingOverlay(this, frames, () -> {
            if (f_91073_ == null) m_91152_(null);
        }));
    }

    /** A chat line from the server reaches the client; Forge may change or hide it. */
    public void receiveChat(Component message) {
        ClientChatReceivedEvent event = new ClientChatReceivedEvent(message);
        if (MinecraftForge.EVENT_BUS.post(event) || event.getMessage() == null) return;
        chat.add(event.getMessage());
    }

    /** Shows a line the client made itself in chat, or above the hotbar, and prints it. */
    public void showMessage(Component message, boolean actionBar) {
        if (!actionBar) chat.add(message);
        else actionBarLines.add(message.getString());
        System.out.println((actionBar ? "[actionbar] " : "[chat] ") + message.getString());
    }

    /** The lines the client has shown above the hotbar, oldest first. */
    public List<String> actionBar() {
        return List.copyOf(actionBarLines);
    }

    /** One client tick: queued tasks, the player and level following the server, the screen. */
    public void tick() {
        gameThread = Thread.currentThread();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        Runnable task;
        while ((task = tasks.poll()) != null) task.run();
        if (f_91074_ != null) {
            ServerPlayer player = f_91074_.serverPlayer();
            if (player.m_9236_() != f_91073_.serverLevel() && player.m_9236_() instanceof ServerLevel level) {
                f_91073_ = new ClientLevel(level);
                f_91074_.setLevel(f_91073_);
            }
            f_91074_.follow();
        }
        pause = server != null && (f_91080_ != null && f_91080_.m_7043_() || overlay != null && overlay.m_7859_());
        if (f_91080_ != null) f_91080_.m_86600_();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }

    /**
     * One frame: the entities near the player through their renderers, the HUD overlays, the
     * screen, then the overlay. Returns how many entities were rendered.
     */
    public int renderFrame(float partialTick) {
        long now = System.nanoTime();
        deltaFrameTime = lastFrame == 0 ? 0F : Math.min(20F, (now - lastFrame) / 50_000_000F);
        lastFrame = now;
        MinecraftForge.EVENT_BUS.post(new TickEvent.RenderTickEvent(TickEvent.Phase.START));
        int width = window.m_85445_();
        int height = window.m_85446_();
        GuiGraphics graphics = new GuiGraphics(width, height);
        int rendered = 0;
        if (f_91073_ != null && f_91074_ != null) {
            rendered = renderEntities(partialTick);
            for (IGuiOverlay o : List.copyOf(guiOverlays.values())) o.render(gui, graphics, partialTick, width, height);
        }
        if (f_91080_ != null) f_91080_.m_88315_(graphics, (int) mouseX, (int) mouseY, partialTick);
        if (overlay != null) overlay.m_88315_(graphics, (int) mouseX, (int) mouseY, partialTick);
        MinecraftForge.EVENT_BUS.post(new TickEvent.RenderTickEvent(TickEvent.Phase.END));
        drawn = List.copyOf(graphics.drawn());
        return rendered;
    }

    private int renderEntities(float partialTick) {
        PoseStack pose = new PoseStack();
        VertexConsumer discard = new Discard();
        double cx = f_91074_.m_20185_();
        double cy = f_91074_.m_20186_();
        double cz = f_91074_.m_20189_();
        int count = 0;
        List<String> asked = new java.util.ArrayList<>();
        for (Entity e : f_91073_.getAllEntities()) {
            if (e == f_91074_.serverPlayer() || e.m_20280_(f_91074_) > 64 * 64) continue;
            if (entityRenderDispatcher.render(e, e.m_20185_() - cx, e.m_20186_() - cy, e.m_20189_() - cz,
                    partialTick, pose, type -> {
                        asked.add(type.toString());
                        return discard;
                    }, 0xF000F0)) count++;
        }
        layers = List.copyOf(asked);
        return count;
    }

    /** A key goes down: the open screen gets it, else the key mappings on it are pressed. */
    public void keyPress(int key) {
        InputConstants.setHeld(key, true);
        if (f_91080_ != null) f_91080_.m_7933_(key, 0, 0);
        else KeyMapping.click(key);
        MinecraftForge.EVENT_BUS.post(new InputEvent.Key(key, 0, 1, 0));
    }

    public void keyRelease(int key) {
        InputConstants.setHeld(key, false);
        KeyMapping.set(key, false);
        MinecraftForge.EVENT_BUS.post(new InputEvent.Key(key, 0, 0, 0));
    }

    public void typeChar(char c) {
        if (f_91080_ != null) f_91080_.m_5534_(c, 0);
    }

    /** A left click at a GUI position. */
    public void click(double x, double y) {
        mouseX = x;
        mouseY = y;
        if (f_91080_ == null) return;
        f_91080_.m_6375_(x, y, 0);
        if (f_91080_ != null) f_91080_.m_6348_(x, y, 0);
    }

    public void setWindowActive(boolean active) {
        this.windowActive = active;
    }

    /** Takes vertices and keeps none, as nothing is drawn. */
    private static final class Discard implements VertexConsumer {
        @Override public VertexConsumer m_5483_(double x, double y, double z) { return this; }
        @Override public VertexConsumer m_6122_(int r, int g, int b, int a) { return this; }
        @Override public VertexConsumer m_7421_(float u, float v) { return this; }
        @Override public VertexConsumer m_7122_(int u, int v) { return this; }
        @Override public VertexConsumer m_7120_(int u, int v) { return this; }
        @Override public VertexConsumer m_5601_(float x, float y, float z) { return this; }
        @Override public void m_5752_() {}
        @Override public void m_7404_(int r, int g, int b, int a) {}
        @Override public void m_141991_() {}
    }
}
