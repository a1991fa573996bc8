package com.ralverix.hubextend.client.cinematic;

import java.util.List;
import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;

import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;

/**
 * Plugin of the cinematic mixin config: when the standalone CustomAnimations mod is installed it
 * brings its own client and its own mixins on the same targets, so none of ours is applied.
 */
@Environment(EnvType.CLIENT)
public final class CinematicMixinPlugin implements IMixinConfigPlugin {

    /** True when the standalone CustomAnimations mod (id "customanimations") is loaded. */
    public static boolean externalModPresent() {
        return FabricLoader.getInstance().isModLoaded("customanimations");
    }

    @Override
    public void onLoad(String mixinPackage) {
    }

    @Override
    public String getRefMapperConfig() {
        return null;
    }

    @Override
    public boolean shouldApplyMixin(String targetClassName, String mixinClassName) {
        return !externalModPresent();
    }

    @Override
    public void acceptTargets(Set<String> myTargets, Set<String> otherTargets) {
    }

    /** No mixins beyond those the config lists. */
    @Override
    public List<String> getMixins() {
        return null;
    }

    @Override
    public void preApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {
    }

    @Override
    public void postApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {
    }
}
