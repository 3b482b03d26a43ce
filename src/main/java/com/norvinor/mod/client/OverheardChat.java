package com.norvinor.mod.client;

import com.norvinor.mod.config.NorviNorConfig;
import com.norvinor.mod.network.C2SOverheardPacket;
import com.norvinor.mod.network.ModNetwork;

import java.util.regex.Pattern;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientChatReceivedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Watches chat for lines of the form "&lt;name&gt; message" from configured outsiders who are not
 * on the player list, and sends them to the server, at most once every {@link #GAP_MS}.
 */
@Mod.EventBusSubscriber(modid = "norvinor", value = Dist.CLIENT)
public final class OverheardChat {

    private OverheardChat() {}

    /** Wait this long between reports. */
    private static final long GAP_MS = 8_000L;

    private static long lastSent;

    /** Words that make a line sound like the machinery instead of a person. */
    private static final Pattern MACHINERY = Pattern.compile(
        "\\b(?:api|http|https|url|endpoint|traceback|stacktrace|json|token)\\b"
        + "|exception\\b|status:|check (?:the )?console|api key|(?:connection|request|authentication) failed|error code",
        Pattern.CASE_INSENSITIVE
    );

    @SubscribeEvent
    public static void onChat(ClientChatReceivedEvent event) {
        if (!NorviNorConfig.C.crossTalkEnabled.get()) return;

        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.m_91403_() == null) return;

        String line = event.getMessage().getString();
        if (line == null || line.isBlank()) return;

        // Only lines shaped like "<name> message".
        if (line.charAt(0) != '<') return;
        // First '>' only, so a name containing '>' is cut short there.
        int close = line.indexOf('>');
        // close < 2 rejects "<>". close + 2 > length needs something after '>': "<a>" (length 3,
        // close 2) is rejected, while "<a>x" passes.
        if (close < 2 || close + 2 > line.length()) return;

        String who = line.substring(1, close).strip();
        String said = line.substring(close + 1).strip();
        if (who.isEmpty() || said.isEmpty()) return;

        // Only configured outsiders, and never someone on the player list.
        if (!listening(who)) return;
        // Case-insensitive, like listening(), so a listed player never gets reported.
        for (PlayerInfo player : mc.m_91403_().m_105142_()) {
            if (player.m_105312_().getName().equalsIgnoreCase(who)) return;
        }

        if (soundsLikeMachinery(said)) return;

        // The rate limit comes after every filter, so dropped lines never use up the slot. Lines
        // inside the gap are dropped, not queued.
        long now = System.currentTimeMillis();
        if (now - lastSent < GAP_MS) return;
        lastSent = now;

        ModNetwork.toServer(new C2SOverheardPacket(who, said));
    }

    private static boolean listening(String who) {
        for (String wanted : NorviNorConfig.C.crossTalkOutsiders.get()) {
            if (wanted.equalsIgnoreCase(who)) return true;
        }
        return false;
    }

    private static boolean soundsLikeMachinery(String said) {
        return MACHINERY.matcher(said).find();
    }
}
