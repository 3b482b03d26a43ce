/*
 * Registers one creative tab in the same namespace. Its icon and contents come from ModItems and
 * are looked up only when the game builds the tab.
 */
package com.norvinor.mod.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

public class ModCreativeTabs {

    public static final DeferredRegister<CreativeModeTab> REGISTRY =
            DeferredRegister.create(Registries.f_279569_, "norvinor");

    /**
     * The title is a translation key, so the name shown comes from the language files. The icon
     * supplier is called lazily, after the items exist.
     */
    public static final RegistryObject<CreativeModeTab> TAB = REGISTRY.register("tab",
            () -> CreativeModeTab.builder()
                    .m_257941_(Component.m_237115_("itemGroup.norvinor.tab"))
                    .m_257737_(() -> new ItemStack(ModItems.LA_PEACE.get()))
                    .m_257501_((parameters, output) -> {
                        // Items appear in the tab in the order they are added. Only these thirteen
                        // are added, so the block items from ModBlocks are not listed in this tab.
                        output.m_246326_(ModItems.NOTEBOOK.get());
                        output.m_246326_(ModItems.CARRIED_LA_PEACE.get());
                        output.m_246326_(ModItems.CARRIED_SPEED.get());
                        output.m_246326_(ModItems.LA_PEACE.get());
                        output.m_246326_(ModItems.LAPIS_SWORD.get());
                        output.m_246326_(ModItems.LAPIS_PICKAXE.get());
                        output.m_246326_(ModItems.LAPIS_AXE.get());
                        output.m_246326_(ModItems.LAPIS_SHOVEL.get());
                        output.m_246326_(ModItems.LAPIS_HOE.get());
                        output.m_246326_(ModItems.LAPIS_HELMET.get());
                        output.m_246326_(ModItems.LAPIS_CHESTPLATE.get());
                        output.m_246326_(ModItems.LAPIS_LEGGINGS.get());
                        output.m_246326_(ModItems.LAPIS_BOOTS.get());
                    })
                    .m_257652_());
}
