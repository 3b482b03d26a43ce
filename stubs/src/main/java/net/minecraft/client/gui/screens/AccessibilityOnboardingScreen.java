// Plain stand-in for Minecraft's AccessibilityOnboardingScreen, written from the mod's calls; not the real class.
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

public class AccessibilityOnboardingScreen extends Screen {
    public AccessibilityOnboardingScreen() {
        super(Component.m_237115_("accessibility.onboarding.screen.title"));
    }
}
