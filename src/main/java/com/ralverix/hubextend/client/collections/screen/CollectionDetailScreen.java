/*
 * Shows one collection in a fixed 420×260 panel with three tabs: the Pokémon list with a turntable
 * preview, the completion reward, and the first-place reward. The constructor fires progress,
 * top-player and percentage queries, and the render methods read the client caches each frame, so
 * they show whatever data has arrived. One PokemonEntity preview is shared by all tabs and is
 * rebuilt when the tab or the selected list entry changes. Mouse presses, drags, releases and
 * wheel events change its yaw, pitch, zoom and vertical offset. The reward tabs also build a top-1
 * player entity lazily and fill in its skin from async tasks that finish on the client thread.
 */
package com.ralverix.hubextend.client.collections.screen;

import com.cobblemon.mod.common.CobblemonSounds;
import com.cobblemon.mod.common.api.pokemon.PokemonProperties;
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Species;
import com.mojang.authlib.GameProfile;
import com.mojang.authlib.minecraft.MinecraftSessionService;
import com.mojang.authlib.properties.Property;
import com.ralverix.collections.build.PokeCollection;
import com.ralverix.collections.build.PokeRequest;
import com.ralverix.collections.build.PokeRewardDisplay;
import com.ralverix.collections.build.TopPlayer;
import com.ralverix.collections.packet.querys.CollectionQueryPacket;
import com.ralverix.hubextend.client.ForcedSkinHolder;
import com.ralverix.hubextend.client.collections.cache.ClientCollectionCache;
import com.ralverix.hubextend.client.collections.cache.ClientProgressCache;
import com.ralverix.hubextend.client.mixins.SkinManagerAccessor;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1109;
import net.minecraft.class_1297;
import net.minecraft.class_156;
import net.minecraft.class_2561;
import net.minecraft.class_308;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_437;
import net.minecraft.class_4587;
import net.minecraft.class_745;
import net.minecraft.class_8685;
import net.minecraft.class_898;

import org.jetbrains.annotations.Nullable;
import org.joml.Quaternionf;

/**
 * Screen for a single PokeCollection, with a shiny flag that affects the previews and is handed
 * back to CollectionsMenuScreen by the back button. Layout constants are duplicated between the
 * render methods and the click and scroll hit tests, so changing a position in one place needs the
 * matching change in the other.
 */
@Environment(EnvType.CLIENT)
public class CollectionDetailScreen extends class_437 {
    /**
     * Source of the list, rewards, lore and identifier. Each render reads it directly, so the
     * cache lookups keyed by collection.identifier all refer to this one collection.
     */
    private final PokeCollection collection;

    /**
     * Every drawn position is an offset from guiLeft/guiTop, which are computed from these two
     * sizes.
     */
    private static final int GUI_W = 420;
    private static final int GUI_H = 260;

    /**
     * Cards form a grid: entry i sits at row i / 2 and column i % 2, and four rows (eight cards)
     * fit in the window at once.
     */
    private static final int LIST_COLS = 2;
    private static final int LIST_VISIBLE_ROWS = 4;

    /**
     * Selects which body render runs, which reward feeds the preview entity, and which click
     * branch handles the preview box.
     */
    @Environment(EnvType.CLIENT)
    private enum Tab {
        POKEMON,
        COMPLETION_REWARD,
        FIRST_PLACE
    }

    /**
     * Starts on the Pokémon list; switchTab is the only place that changes it.
     */
    private Tab currentTab = Tab.POKEMON;

    /**
     * Top-left corner of the panel, recomputed by method_25426. The render code and every hit test
     * add fixed offsets to it.
     */
    private int guiLeft;
    private int guiTop;

    /**
     * Drives the card highlight through isSelected and the name printed under the preview. It is
     * set by layout, by refreshPreview and by a list click.
     */
    private PokeRequest selectedPokemon;
    /**
     * The single preview shared by all three tabs, replaced by createPokemonPreview or
     * createRewardPreview. When null, the preview box shows placeholder text instead, and drag and
     * zoom input is ignored.
     */
    private PokemonEntity previewEntity;

    /**
     * Rotate and pan modes exclude each other: a press sets one and clears the other, and a
     * release or a tab switch clears both.
     */
    private boolean draggingPreview = false;
    private boolean panningPreview = false;
    private double lastPreviewMouseX;
    private double lastPreviewMouseY;

    /**
     * Per-preview view transform. Yaw and pitch are in degrees, scale is the render scale, and
     * offsetY is a pixel shift. The starting values match resetPreviewTransform, so every freshly
     * built preview starts from the same pose.
     */
    private float previewYaw = 180.0f;
    private float previewPitch = 0.0f;
    private float previewScale = 24.0f;
    private float previewOffsetY = 0.0f;

    /**
     * Index of the first visible list row, kept within 0..getPokemonMaxScroll() by
     * clampPokemonScroll.
     */
    private int pokemonScrollRow = 0;

    /**
     * When true, both preview builders add the "shiny" aspect and set shiny on the properties.
     */
    private boolean shinyFilter;

    /**
     * Builds the title from safeText, so a null or blank display name becomes "Collections" and
     * '&' codes become '§'.
     */
    public CollectionDetailScreen(PokeCollection collection, boolean shinyFilter) {
        super(class_2561.method_43470(safeText(collection.displayName)));
        this.collection = collection;
        this.shinyFilter = shinyFilter;
        // The three queries are sent on every construction and no reply is awaited. The render methods
        // read the client caches each frame, so values appear once those caches are filled.
        ClientPlayNetworking.send(
                CollectionQueryPacket.getProgress(
                        class_310.method_1551().method_1548().method_44717().toString(),
                        collection.identifier
                )
        );
        // The top-player and percentage queries are plain strings made of a fixed prefix and the
        // collection identifier, e.g. "getTop:" followed by the identifier.
        ClientPlayNetworking.send(new CollectionQueryPacket(
                "getTop:" + collection.identifier
        ));
        ClientPlayNetworking.send(new CollectionQueryPacket(
                "getPercentages:" + collection.identifier
        ));
    }

    @Override
    protected void method_25426() {
        // Centres the panel. For example, a 854×480 screen gives guiLeft = (854 − 420) / 2 = 217
        // and guiTop = (480 − 260) / 2 = 110.
        this.guiLeft = (this.field_22789 - GUI_W) / 2;
        this.guiTop = (this.field_22790 - GUI_H) / 2;

        // Clamps the scroll again in case the list has fewer rows than the stored scroll position
        // allows.
        clampPokemonScroll();

        // On the Pokémon tab this always reselects the first entry, unlike refreshPreview, which
        // keeps an existing selection. Each layout pass therefore resets the selection and
        // rebuilds the preview.
        if (currentTab == Tab.POKEMON) {
            if (collection.pokemonList != null && !collection.pokemonList.isEmpty()) {
                selectedPokemon = collection.pokemonList.get(0);
                createPokemonPreview(selectedPokemon);
            } else {
                previewEntity = null;
            }
        } else if (currentTab == Tab.COMPLETION_REWARD) {
            createRewardPreview(collection.pokeRewardDisplay);
        } else {
            createRewardPreview(collection.pokeRewardFirstPlace);
        }
    }

    @Override
    public void method_25393() {
        // Only the shared preview entity is ticked here; the top-player entity gets no tick calls
        // from this screen.
        if (previewEntity != null) {
            previewEntity.method_5773();
            previewEntity.method_5670();
        }
        super.method_25393();
    }

    /**
     * Restores the default view transform; both preview builders call it after swapping in a new
     * entity.
     */
    private void resetPreviewTransform() {
        previewYaw = 180.0f;
        previewPitch = 0.0f;
        previewScale = 24.0f;
        previewOffsetY = 0.0f;
    }

    /**
     * Clicking the tab that is already active does nothing, so the preview and its transform
     * survive repeated clicks.
     */
    private void switchTab(Tab tab) {
        if (currentTab == tab) return;

        currentTab = tab;
        draggingPreview = false;
        panningPreview = false;

        // Dropping the top-player entity and clearing the loading flag lets the next reward-tab
        // render start a fresh createTopPlayerPreview.
        this.topPlayerPreviewEntity = null;
        this.topPlayerPreviewLoading = false;

        refreshPreview();
    }

    /**
     * Rebuilds the preview for the current tab. On the Pokémon tab it keeps the current selection
     * and only falls back to the first entry when nothing is selected.
     */
    private void refreshPreview() {
        if (currentTab == Tab.POKEMON) {
            if (selectedPokemon == null && collection.pokemonList != null && !collection.pokemonList.isEmpty()) {
                selectedPokemon = collection.pokemonList.get(0);
            }
            createPokemonPreview(selectedPokemon);
        } else if (currentTab == Tab.COMPLETION_REWARD) {
            createRewardPreview(collection.pokeRewardDisplay);
        } else {
            createRewardPreview(collection.pokeRewardFirstPlace);
        }
    }

    /**
     * Builds a level-1 entity for a list entry in the client world. Without a world, without a
     * request, or when the species name does not resolve, it leaves previewEntity null.
     */
    private void createPokemonPreview(PokeRequest pokeRequest) {
        class_310 mc = class_310.method_1551();
        if (mc == null || mc.field_1687 == null || pokeRequest == null) {
            previewEntity = null;
            return;
        }

        Species specie = PokemonSpecies.getByName(pokeRequest.specie);
        if (specie == null) {
            previewEntity = null;
            return;
        }

        PokemonProperties props = new PokemonProperties();
        props.setSpecies(pokeRequest.specie);
        props.setLevel(1);

        // The aspect set is the union of aspectsView, the single aspect and, with the shiny filter
        // on, "shiny". Being a HashSet, it drops duplicates.
        Set<String> aspects = new HashSet<>();
        if (pokeRequest.aspectsView != null) {
            aspects.addAll(pokeRequest.aspectsView);
        }
        if (pokeRequest.aspect != null) {
            aspects.add(pokeRequest.aspect);
        }
        if (shinyFilter){
            aspects.add("shiny");
        }
        props.setAspects(aspects);
        props.setShiny(shinyFilter);

        var entity = props.createEntity(mc.field_1687);
        // The same aspects are set as forced aspects on the Pokémon and written into the entity's
        // synced aspect and species data. Each target receives its own copy of the set.
        entity.getPokemon().setForcedAspects(new HashSet<>(aspects));

        entity.method_5841().method_12778(PokemonEntity.Companion.getASPECTS(), new HashSet<>(aspects));
        entity.method_5841().method_12778(PokemonEntity.Companion.getSPECIES(), specie.getResourceIdentifier().toString());
        entity.method_5841().method_12778(PokemonEntity.Companion.getSPAWN_DIRECTION(), 180.0f);

        // These initial angles only matter until the first render, because renderEntity overwrites
        // yaw and pitch with the view transform every frame.
        entity.method_36456(180.0f);
        entity.method_36457(0.0f);
        entity.method_18382();

        previewEntity = entity;
        resetPreviewTransform();
    }

    /**
     * Same construction as createPokemonPreview for a reward, except that aspectsView is not read
     * and a configured form is applied. A null reward (tab without a configured reward) clears the
     * preview.
     */
    private void createRewardPreview(PokeRewardDisplay reward) {
        class_310 mc = class_310.method_1551();
        if (mc == null || mc.field_1687 == null || reward == null) {
            previewEntity = null;
            return;
        }

        Species specie = PokemonSpecies.getByName(reward.specie);
        if (specie == null) {
            previewEntity = null;
            return;
        }

        PokemonProperties props = new PokemonProperties();
        props.setSpecies(reward.specie);
        props.setLevel(1);

        Set<String> aspects = new HashSet<>();
        if (reward.aspect != null) {
            aspects.add(reward.aspect);
        }
        if (shinyFilter){
            aspects.add("shiny");
        }
        props.setShiny(shinyFilter);
        props.setAspects(aspects);
        // Only the first configured form is used for the preview
        if (reward.forms != null) {
            if (!reward.forms.isEmpty()){
                props.setForm(reward.forms.get(0));
            }
        }

        var entity = props.createEntity(mc.field_1687);
        entity.getPokemon().setForcedAspects(new HashSet<>(aspects));

        entity.method_5841().method_12778(PokemonEntity.Companion.getASPECTS(), new HashSet<>(aspects));
        entity.method_5841().method_12778(PokemonEntity.Companion.getSPECIES(), specie.getResourceIdentifier().toString());
        entity.method_5841().method_12778(PokemonEntity.Companion.getSPAWN_DIRECTION(), 180.0f);

        entity.method_36456(180.0f);
        entity.method_36457(0.0f);
        entity.method_18382();

        previewEntity = entity;
        resetPreviewTransform();
    }

    /**
     * Ceiling division of the entry count by the column count. For example, 9 entries give (9 + 1)
     * / 2 = 5 rows, and an empty or null list gives 0.
     */
    private int getPokemonTotalRows() {
        if (collection.pokemonList == null || collection.pokemonList.isEmpty()) {
            return 0;
        }
        return (collection.pokemonList.size() + LIST_COLS - 1) / LIST_COLS;
    }

    /**
     * Rows beyond the four visible ones. With 5 rows the maximum scroll is 1; with 4 or fewer it
     * is 0, and the scrollbar is not drawn.
     */
    private int getPokemonMaxScroll() {
        return Math.max(0, getPokemonTotalRows() - LIST_VISIBLE_ROWS);
    }

    /**
     * Keeps pokemonScrollRow within 0..max. The wheel handler and every Pokémon-tab render call
     * it, so a shorter list cannot leave the window past its end.
     */
    private void clampPokemonScroll() {
        int max = getPokemonMaxScroll();
        if (pokemonScrollRow < 0) pokemonScrollRow = 0;
        if (pokemonScrollRow > max) pokemonScrollRow = max;
    }

    /**
     * Wheel-scroll area for the card list: a 236×130 rectangle starting 20 px right and 86 px down
     * from the panel corner. Four 28 px rows with three 6 px gaps make exactly 130.
     */
    private boolean isInsidePokemonList(double mouseX, double mouseY) {
        int listX = guiLeft + 20;
        int listY = guiTop + 86;
        int listW = 236;
        int listH = 130;
        return mouseX >= listX && mouseX < listX + listW
                && mouseY >= listY && mouseY < listY + listH;
    }

    /**
     * Hit area of the preview box, 122×145 at (guiLeft + 280, guiTop + 86). Zoom, rotate and pan
     * only start inside it.
     */
    private boolean isInsideSidePreview(double mouseX, double mouseY) {
        int px = guiLeft + 272;
        int py = guiTop + 64;
        int boxX = px + 8;
        int boxY = py + 22;
        int boxW = 122;
        int boxH = 145;
        return mouseX >= boxX && mouseX < boxX + boxW
                && mouseY >= boxY && mouseY < boxY + boxH;
    }

    /**
     * The wheel is checked in priority order: zoom over the preview first, then the lore box on
     * reward tabs, then the card list on the Pokémon tab. Anything else goes to the base class.
     */
    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        if (previewEntity != null && isInsideSidePreview(mouseX, mouseY)) {
            // Each unit of wheel movement changes the scale by 2.5, clamped to 8..70. For example,
            // 24 + 2.5 = 26.5 after one notch up.
            previewScale += (float) verticalAmount * 2.5f;
            previewScale = Math.max(8.0f, Math.min(70.0f, previewScale));
            return true;
        }

        if (currentTab != Tab.POKEMON && isInsideRewardBox(mouseX, mouseY)) {
            // Math.signum makes one notch move one lore line whatever the wheel amount. Only the
            // lower bound is enforced here; renderRewardTab clamps the upper bound against the
            // current lore length.
            rewardScroll -= (int) Math.signum(verticalAmount);
            rewardScroll = Math.max(0, rewardScroll);
            return true;
        }

        if (currentTab == Tab.POKEMON && isInsidePokemonList(mouseX, mouseY)) {
            // Scrolling up gives a positive amount and so lowers the first visible row by one.
            pokemonScrollRow -= (int) Math.signum(verticalAmount);
            clampPokemonScroll();
            return true;
        }

        return super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount);
    }
    /**
     * Matches the lore box that renderRewardTab draws: 232×70 at (guiLeft + 18, guiTop + 110).
     */
    private boolean isInsideRewardBox(double mouseX, double mouseY) {
        int leftX = guiLeft + 10;
        int leftY = guiTop + 64;

        int boxX = leftX + 8;
        int boxY = leftY + 46;
        int boxW = 232;
        int boxH = 70;

        return mouseX >= boxX && mouseX < boxX + boxW
                && mouseY >= boxY && mouseY < boxY + boxH;
    }

    /**
     * Recomputed on every render from the mouse position and only used to colour the close button;
     * the click handler repeats the geometry itself.
     */
    private boolean hovClose = false;

    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float delta) {
        // The base render runs first, so the panel and everything on it draw over whatever the
        // base class draws.
        super.method_25394(graphics, mouseX, mouseY, delta);

        int x = guiLeft;
        int y = guiTop;

        graphics.method_25294(x, y, x + GUI_W, y + GUI_H, 0xFF0F1622);
        drawBorder(graphics, x, y, GUI_W, GUI_H, 0xFF39FF88);

        graphics.method_25294(x, y, x + GUI_W, y + 24, 0xFF0B1220);
        graphics.method_51433(this.field_22793, "Collections Hub", x + 10, y + 8, 0xFF39FF88, false);
        renderTabs(graphics, mouseX, mouseY);

        int backW = 40;
        int backH = 14;
        int backX = x + 8;
        int backY = y + 28;
        boolean backHover = mouseX >= backX && mouseX < backX + backW && mouseY >= backY && mouseY < backY + backH;
        graphics.method_25294(backX, backY, backX + backW, backY + backH, backHover ? 0xFF1B263B : 0xFF101826);
        drawBorder(graphics, backX, backY, backW, backH, 0xFF39FF88);
        String arrow = "←";
        graphics.method_51433(this.field_22793, arrow, backX + 8, backY + 4, 0xFF39FF88, false);

        String title = safeText(collection.displayName);
        graphics.method_51433(this.field_22793, title, x + 56, y + 31, 0xFFFFFFFF, false);

        // The fraction uses the cached caught count over the configured list size. For example, 3
        // caught of 12 gives 0.25, and an empty list gives 0 instead of dividing by zero.
        int totalPokes = collection.pokemonList == null ? 0 : collection.pokemonList.size();
        int caught = ClientProgressCache.getCaughtCount(collection.identifier);
        float progress = totalPokes == 0 ? 0.0f : (float) caught / (float) totalPokes;

        String collected = "Progress " + caught + " / " + totalPokes;
        // Right-aligns the text 10 px inside the panel edge by subtracting its measured width.
        graphics.method_51433(
                this.field_22793,
                collected,
                x + GUI_W - this.field_22793.method_1727(collected) - 10,
                y + 31,
                0xFFB2C3D6,
                false
        );

        int lx = guiLeft;
        int ty = guiTop;
        // A 12 px close box 14 px from the right edge. method_25402 checks the same rectangle.
        int closeX = lx + GUI_W - 14;
        int closeY = ty + 12;
        int csz = 12;
        hovClose = mouseX >= closeX && mouseX < closeX + csz && mouseY >= closeY && mouseY < closeY + csz;
        graphics.method_25294(closeX, closeY, closeX + csz, closeY + csz, hovClose ? 0xFF3A1520 : 0xFF1E1015);
        drawBorder(graphics, closeX, closeY, csz, csz, hovClose ? 0xFFFF5060 : 0xFF662030);
        int xtw = this.field_22793.method_1727("x");
        graphics.method_51433(
                this.field_22793,
                "x",
                closeX + (csz - xtw) / 2,
                closeY + 2,
                hovClose ? 0xFFFF6070 : 0xFFCC3040,
                false
        );

        // The bar sits under the progress text, right-aligned with the same 10 px margin.
        int barW = 120;
        int barH = 6;
        int barX = x + GUI_W - barW - 10;
        int barY = y + 44;
        drawProgressBar(graphics, barX, barY, barW, barH, progress);

        if (currentTab == Tab.POKEMON) {
            renderPokemonTab(graphics, mouseX, mouseY, delta);
        } else if (currentTab == Tab.COMPLETION_REWARD) {
            renderCompletionRewardTab(graphics, mouseX, mouseY, delta);
        } else {
            renderFirstPlaceTab(graphics, mouseX, mouseY, delta);
        }
    }

    /**
     * Draws a framed bar whose fill width and colour follow the progress fraction clamped to 0..1,
     * so out-of-range values still draw inside the frame.
     */
    private void drawProgressBar(class_332 graphics, int x, int y, int w, int h, float progress) {
        progress = Math.max(0.0f, Math.min(1.0f, progress));

        graphics.method_25294(x, y, x + w, y + h, 0xFF0B1220);
        drawBorder(graphics, x, y, w, h, 0xFF263246);

        // Truncating width. For example, 0.5 on a 120 px bar gives 60 px, and yellow applies
        // because 0.5 is at least 0.35 but below 0.75.
        int fillW = (int) (w * progress);
        int color;

        if (progress >= 0.75f) {
            color = 0xFF39FF88;        // verde
        } else if (progress >= 0.35f) {
            color = 0xFFFFC107;        // amarelo
        } else {
            color = 0xFFFF4C4C;        // vermelho
        }

        // The fill is inset 1 px inside the border, so it is only drawn when it would be wider
        // than the two border pixels. A 1 px highlight strip is then drawn along its top.
        if (fillW > 2) graphics.method_25294(x + 1, y + 1, x + fillW - 1, y + h - 1, color);

        if (fillW > 2) {
            graphics.method_25294(x + 1, y + 1, x + fillW - 1, y + 2, 0x55FFFFFF);
        }
    }

    /**
     * Tab rectangles are 56 px and 78 px wide at x offsets 12, 72 and 154, and y offset 48 with
     * height 16. The click handler repeats these numbers.
     */
    private void renderTabs(class_332 graphics, int mouseX, int mouseY) {
        int tabY = guiTop + 48;
        int tabH = 16;
        int pokemonTabW = 56;
        int rewardTabW = 78;
        int pokemonTabX = guiLeft + 12;
        int completionTabX = guiLeft + 72;
        int firstPlaceTabX = guiLeft + 154;

        drawTab(graphics, mouseX, mouseY, pokemonTabX, tabY, pokemonTabW, tabH, currentTab == Tab.POKEMON, "Pokémon");
        drawTab(graphics, mouseX, mouseY, completionTabX, tabY, rewardTabW, tabH, currentTab == Tab.COMPLETION_REWARD, "Completion");
        drawTab(graphics, mouseX, mouseY, firstPlaceTabX, tabY, rewardTabW, tabH, currentTab == Tab.FIRST_PLACE, "First Place");
    }

    /**
     * The active tab and a hovered tab share the same background; the border and text colour mark
     * which tab is active.
     */
    private void drawTab(class_332 graphics, int mouseX, int mouseY, int x, int y, int w, int h, boolean active, String text) {
        boolean hover = mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + h;
        graphics.method_25294(x, y, x + w, y + h, active ? 0xFF1B263B : (hover ? 0xFF1B263B : 0xFF101826));
        drawBorder(graphics, x, y, w, h, active ? 0xFF39FF88 : 0xFF314055);
        graphics.method_51433(this.field_22793, text, x + 8, y + 5, active ? 0xFFFFFFFF : 0xFFB2C3D6, false);
    }

    /**
     * Draws the card grid on the left and the preview box on the right. Only cards in the four
     * rows starting at pokemonScrollRow are placed, each at a slot computed from its row and
     * column.
     */
    private void renderPokemonTab(class_332 graphics, int mouseX, int mouseY, float delta) {
        int x = guiLeft;
        int y = guiTop;

        int leftX = x + 10;
        int leftY = y + 64;
        int leftW = 248;
        int leftH = 186;

        graphics.method_25294(leftX, leftY, leftX + leftW, leftY + leftH, 0xFF101826);
        drawBorder(graphics, leftX, leftY, leftW, leftH, 0xFF263246);
        graphics.method_51433(this.field_22793, "Pokémon", leftX + 8, leftY + 8, 0xFFFFFFFF, false);
        graphics.method_51433(this.field_22793, "Scroll to browse all", leftX + 84, leftY + 8, 0xFF7C8BA3, false);

        int listX = leftX + 8;
        int listY = leftY + 22;
        int cardW = 106;
        int cardH = 28;
        int gapX = 6;
        int gapY = 6;

        clampPokemonScroll();

        if (collection.pokemonList == null || collection.pokemonList.isEmpty()) {
            graphics.method_51433(this.field_22793, "No Pokémon configured", leftX + 52, leftY + 88, 0xFF7C8BA3, false);
        } else {
            for (int i = 0; i < collection.pokemonList.size(); i++) {
                PokeRequest req = collection.pokemonList.get(i);
                int row = i / LIST_COLS;
                int col = i % LIST_COLS;

                // Rows outside the window are skipped. For example, entry 5 is at row 2 and column
                // 1; with scroll row 1 it is drawn in slot row 1, at listX + 112 and listY + 34.
                if (row < pokemonScrollRow || row >= pokemonScrollRow + LIST_VISIBLE_ROWS) continue;
                int drawRow = row - pokemonScrollRow;
                int cx = listX + col * (cardW + gapX);
                int cy = listY + drawRow * (cardH + gapY);
                boolean selected = isSelected(req);
                boolean hovered = mouseX >= cx && mouseX < cx + cardW && mouseY >= cy && mouseY < cy + cardH;
                // Caught state comes from the progress cache by species. Caught cards get green
                // tones, a left stripe, shifted text and a check badge on the right.
                boolean caught = ClientProgressCache.isCaught(collection.identifier, req.specie);

// cores base
                int bgColor;
                if (caught) {
                    bgColor = selected ? 0xFF0D2B1A : 0xFF091A10;
                } else {
                    bgColor = selected ? 0xFF4A1F2B : 0xFF171F2B;
                }

                graphics.method_25294(cx, cy, cx + cardW, cy + cardH, bgColor);

                int borderColor = hovered ? 0xFF39FF88 : (caught ? 0xFF1A7A45 : 0xFF314055);
                drawBorder(graphics, cx, cy, cardW, cardH, borderColor);
                if (caught) {
                    graphics.method_25294(cx + 1, cy + 1, cx + 3, cy + cardH - 1, 0xFF39FF88);
                }
                // Shifts the species name 7 px right so it clears the 2 px green stripe painted
                // along the left edge of caught cards.
                int textOffsetX = caught ? 7 : 0;
                int nameColor = caught ? 0xFF9EF7BC : 0xFFFFFFFF;

                graphics.method_51433(
                        this.field_22793,
                        req.specie,
                        cx + 8 + textOffsetX,
                        cy + 10,
                        nameColor,
                        false
                );
                if (caught) {
                    graphics.method_25294(cx + cardW - 14, cy + 1, cx + cardW - 1, cy + cardH - 1, 0xFF1A7A45);

                    graphics.method_51433(
                            this.field_22793,
                            "✔",
                            cx + cardW - 12,
                            cy + 10,
                            0xFF39FF88,
                            false
                    );
                }
            }
            // Only reached when the list is non-empty; the scrollbar itself returns early when
            // nothing overflows.
            renderPokemonScrollbar(graphics, leftX, leftY);
        }

        int rightX = x + 270;
        int rightY = y + 64;
        int rightW = 140;
        int rightH = 186;

        graphics.method_25294(rightX, rightY, rightX + rightW, rightY + rightH, 0xFF101826);
        drawBorder(graphics, rightX, rightY, rightW, rightH, 0xFF263246);
        graphics.method_51433(this.field_22793, "Preview", rightX + 8, rightY + 8, 0xFFFFFFFF, false);

        int boxX = rightX + 8;
        int boxY = rightY + 22;
        // The box is 124 px wide here, while isInsideSidePreview tests a 122 px area starting 2 px
        // further right.
        int boxW = rightW - 16;
        int boxH = 145;

        graphics.method_25294(boxX, boxY, boxX + boxW, boxY + boxH, 0xFF111A26);
        drawBorder(graphics, boxX, boxY, boxW, boxH, 0xFF263246);

        if (previewEntity == null) {
            graphics.method_51433(this.field_22793, "No entity", rightX + 38, rightY + 82, 0xFF7C8BA3, false);
            graphics.method_51433(this.field_22793, "selected", rightX + 42, rightY + 94, 0xFF7C8BA3, false);
        } else {
            // previewEntity is declared as PokemonEntity, so this calls the overload that applies
            // the user's zoom, pan and rotation.
            renderEntityClipped(graphics, previewEntity, boxX, boxY, boxW, boxH, delta);
        }

        String selectedName = selectedPokemon == null ? "-" : selectedPokemon.specie;
        graphics.method_51433(this.field_22793, selectedName, rightX + 8, rightY + 170, 0xFF9EF7BC, false);
        float small = 0.65f;
        // Control hints are drawn at 0.65 scale in the header strip of the preview panel.
        drawScaledText(graphics, "LMB: Rotate", rightX + 100, rightY + 3, small, 0xFFFFFFFF);
        drawScaledText(graphics, "Wheel: Zoom", rightX + 100, rightY + 9, small, 0xFFFFFFFF);
        drawScaledText(graphics, "RMB: Move", rightX + 100, rightY + 16, small, 0xFFFFFFFF);

    }

    /**
     * Completion-reward tab: renderRewardTab with the completion reward and grey accent.
     */
    private void renderCompletionRewardTab(class_332 graphics, int mouseX, int mouseY, float delta){
        renderRewardTab(
                graphics,
                mouseX,
                mouseY,
                delta,
                collection.pokeRewardDisplay,
                collection,
                "Completion Reward",
                0xFFB2C3D6,
                true
        );
    }

    /**
     * First-place tab: the same layout fed with the first-place reward and a gold accent.
     */
    private void renderFirstPlaceTab(class_332 graphics, int mouseX, int mouseY, float delta){
        renderRewardTab(
                graphics,
                mouseX,
                mouseY,
                delta,
                collection.pokeRewardFirstPlace,
                collection,
                "First Place",
                0xFFFFD700,
                false
        );
    }
    /**
     * One lore scroll position shared by both reward tabs. It is clamped on each render to the
     * lore shown at that time.
     */
    private int rewardScroll = 0;
    /**
     * Top-1 player entity for the reward tabs, typed as a plain entity so it takes the
     * fixed-transform render overload.
     */
    private class_1297 topPlayerPreviewEntity;
    int boxInfoH = 0;
    /**
     * Draws the reward's species and aspect, the lore box with substituted placeholders, the top-1
     * box and the preview box. Lore and top-player names come from the client caches on every
     * frame, so they change as replies arrive.
     */
    private void renderRewardTab(
            class_332 graphics,
            int mouseX,
            int mouseY,
            float delta,
            PokeRewardDisplay reward,
            PokeCollection collection,
            String title,
            int accentColor,
            boolean showHundredPercent
    ) {

        // Percent thresholds already claimed, compared against each threshold in
        // getPercentageStatus.
        List<Double> claimed = ClientCollectionCache.getPercentages(collection.identifier);

        int caught = ClientProgressCache.getCaughtCount(collection.identifier);
        int total = collection.pokemonList == null ? 0 : collection.pokemonList.size();
        // Completion percentage, e.g. 3 of 12 caught gives 25.0; an empty list gives 0.0.
        double percent = total == 0 ? 0.0 : (caught * 100.0 / total);

        // ---------------- TOP PLAYERS ----------------
        var topPlayer1 = ClientCollectionCache.getTopSkin(collection.identifier, 1);
        // Missing ranks show as "N/A" in the lore placeholders.
        String pos1 = topPlayer1.map(tp -> tp.name).orElse("N/A");
        String pos2 = ClientCollectionCache.getTopSkin(collection.identifier, 2)
                .map(tp -> tp.name).orElse("N/A");
        String pos3 = ClientCollectionCache.getTopSkin(collection.identifier, 3)
                .map(tp -> tp.name).orElse("N/A");

        int x = guiLeft;
        int y = guiTop;

        int leftX = x + 10;
        int leftY = y + 64;
        int leftW = 248;
        int leftH = 186;

        graphics.method_25294(leftX, leftY, leftX + leftW, leftY + leftH, 0xFF101826);
        drawBorder(graphics, leftX, leftY, leftW, leftH, 0xFF263246);

        graphics.method_51433(this.field_22793, title, leftX + 8, leftY + 8, 0xFFFFFFFF, false);

        // Blank or null aspects show as "-". safeText turns a null species into "Collections" only
        // when a reward exists; no reward at all shows "-".
        String speciesName = reward != null ? safeText(reward.specie) : "-";
        String aspectName = reward != null && reward.aspect != null && !reward.aspect.isBlank() ? safeText(reward.aspect) : "-";

        graphics.method_51433(this.field_22793, "Pokemon:", leftX + 8, leftY + 22, 0xFF7C8BA3, false);
        graphics.method_51433(this.field_22793, speciesName, leftX + 58, leftY + 22, 0xFFFFFFFF, false);
        graphics.method_51433(this.field_22793, "Aspect:", leftX + 8, leftY + 32, 0xFF7C8BA3, false);
        graphics.method_51433(this.field_22793, aspectName, leftX + 58, leftY + 32, 0xFFFFFFFF, false);

        int loreBoxX = leftX + 8;
        int loreBoxY = leftY + 46;
        int loreBoxW = leftW - 16;
        int loreBoxH = 70;

        graphics.method_25294(loreBoxX, loreBoxY, loreBoxX + loreBoxW, loreBoxY + loreBoxH, 0xFF0F1724);
        drawBorder(graphics, loreBoxX, loreBoxY, loreBoxW, loreBoxH, 0xFF314055);

        List<String> renderedLore = new ArrayList<>();
        if (collection.rewardDisplayLore != null && !collection.rewardDisplayLore.isEmpty()) {
            for (String raw : collection.rewardDisplayLore) {

                // Both %display_name% and %collection% become the display name. The position
                // placeholders take the top-1 to top-3 names fetched above.
                String line = raw
                        .replace("%display_name%", safeText(collection.displayName))
                        .replace("%collection%", safeText(collection.displayName))
                        .replace("%collection_position_1%", pos1)
                        .replace("%collection_position_2%", pos2)
                        .replace("%collection_position_3%", pos3);

                // The placeholder text is built from the double's string form, so the tokens are
                // "%status_25.0%", "%status_50.0%", "%status_75.0%" and "%status_100.0%".
                for (double p : List.of(25.0, 50.0, 75.0, 100.0)) {
                    line = line.replace("%status_" + p + "%", getPercentageStatus(p, percent, claimed));
                }

                // '&' colour codes are converted after substitution, so codes inside player names
                // are converted as well.
                renderedLore.add(translateColors(line));
            }
        }
        int lineStep = 10;
        // 70 / 10 gives 7 visible lines. For example, 10 lore lines give a maximum scroll of 3.
        int visibleLines = loreBoxH / lineStep;

        int maxScroll = Math.max(0, renderedLore.size() - visibleLines);
        rewardScroll = Math.max(0, Math.min(rewardScroll, maxScroll));

        // Limits drawing to the lore box so lines scrolled above or below it are cut off. The
        // matching pop follows the loop.
        graphics.method_44379(loreBoxX, loreBoxY, loreBoxX + loreBoxW, loreBoxY + loreBoxH);

        // Each scroll step moves the whole block up by one 10 px line; text is drawn at half
        // scale.
        int ty = loreBoxY + 8 - (rewardScroll * lineStep);
        for (String line : renderedLore) {
            drawScaledText(graphics, line, leftX + 14, ty, 0.5f, 0xFFB2C3D6);
            ty += lineStep;
        }

        graphics.method_44380();
        int topBoxX = leftX + 8;
        // The top-1 box sits 2 px below the lore box and is 60 px tall.
        int topBoxY = loreBoxY + loreBoxH + 2;
        int topBoxW = leftW - 16;
        int topBoxH = 60;

        graphics.method_25294(topBoxX, topBoxY, topBoxX + topBoxW, topBoxY + topBoxH, 0xFF0F1724);
        drawBorder(graphics, topBoxX, topBoxY, topBoxW, topBoxH, 0xFF314055);
        graphics.method_51433(this.field_22793, "Top 1", topBoxX + 8, topBoxY + 6, 0xFFFFFFFF, false);

        if (topPlayer1.isPresent()) {
            // Built only once per tab visit: switchTab and close clear the entity and its flag, so
            // the next render creates it again.
            if (topPlayerPreviewEntity == null) {
                createTopPlayerPreview(topPlayer1.get());
            }

            // Only render once the skin has been resolved
            if (topPlayerPreviewEntity != null
                    && ((ForcedSkinHolder) topPlayerPreviewEntity).getForcedSkin() != null) {

                // topPlayerPreviewEntity is declared as a plain entity, so this picks the overload
                // with fixed scale and angles, drawn into a 40×40 area.
                renderEntityClipped(
                        graphics,
                        topPlayerPreviewEntity,
                        topBoxX + 78,
                        topBoxY + 6,
                        40,
                        40,
                        delta
                );
            }
            graphics.method_51433(
                    this.field_22793,
                    topPlayer1.get().name,
                    topBoxX + 8,
                    topBoxY + 24,
                    0xFFFFD700,
                    false
            );

        } else {
            graphics.method_51433(this.field_22793, "No top1 yet", topBoxX + 8, topBoxY + 20, 0xFF7C8BA3, false);
        }

        int rightX = x + 270;
        int rightY = y + 64;
        int rightW = 140;
        int rightH = 186;

        graphics.method_25294(rightX, rightY, rightX + rightW, rightY + rightH, 0xFF101826);
        drawBorder(graphics, rightX, rightY, rightW, rightH, 0xFF263246);
        graphics.method_51433(this.field_22793, "Preview", rightX + 8, rightY + 8, 0xFFFFFFFF, false);

        int boxX = rightX + 8;
        int boxY = rightY + 22;
        int boxW = rightW - 16;
        int boxH = 145;

        graphics.method_25294(boxX, boxY, boxX + boxW, boxY + boxH, 0xFF111A26);
        drawBorder(graphics, boxX, boxY, boxW, boxH, 0xFF263246);

        // The right-hand preview reuses previewEntity, which switchTab rebuilt from this tab's
        // reward.
        if (previewEntity == null) {
            graphics.method_51433(this.field_22793, "No reward", rightX + 42, rightY + 82, 0xFF7C8BA3, false);
            graphics.method_51433(this.field_22793, "preview", rightX + 46, rightY + 94, 0xFF7C8BA3, false);
        } else {
            renderEntityClipped(graphics, previewEntity, boxX, boxY, boxW, boxH, delta);
        }

        graphics.method_51433(this.field_22793, speciesName, rightX + 8, rightY + 170, 0xFF9EF7BC, false);
        float small = 0.65f;
        drawScaledText(graphics, "LMB: Rotate", rightX + 100, rightY + 3, small, 0xFFFFFFFF);
        drawScaledText(graphics, "Wheel: Zoom", rightX + 100, rightY + 9, small, 0xFFFFFFFF);
        drawScaledText(graphics, "RMB: Move", rightX + 100, rightY + 16, small, 0xFFFFFFFF);
    }

    /**
     * Set when a top-player load starts so a second call does nothing. It is cleared only by
     * switchTab and by close.
     */
    private boolean topPlayerPreviewLoading = false;

    /**
     * Puts a player entity with the top-1 name into topPlayerPreviewEntity at once, then resolves
     * its skin asynchronously and attaches it through ForcedSkinHolder. A missing world or a blank
     * name leaves the field null.
     */
    private void createTopPlayerPreview(TopPlayer topPlayer) {
        class_310 mc = class_310.method_1551();
        if (mc == null || mc.field_1687 == null || topPlayer == null || topPlayer.name == null || topPlayer.name.isBlank()) {
            topPlayerPreviewEntity = null;
            return;
        }
        if (topPlayerPreviewLoading) return;
        topPlayerPreviewLoading = true;
        String playerName = topPlayer.name;
        // Without a UUID from the server, one is derived deterministically from "top1:" plus the
        // name, so the same name always maps to the same id.
        UUID uuid = topPlayer.uuid != null ? topPlayer.uuid
                : UUID.nameUUIDFromBytes(("top1:" + playerName).getBytes(StandardCharsets.UTF_8));
        GameProfile profile = new GameProfile(uuid, playerName);
        // The placeholder is stored right away; the render waits for its forced skin before
        // drawing it.
        class_745 placeholder = new class_745(mc.field_1687, profile);
        placeholder.method_5814(0.0, 0.0, 0.0);
        placeholder.method_36456(180.0f);
        placeholder.method_36457(0.0f);
        placeholder.method_18382();
        topPlayerPreviewEntity = placeholder;
        if (topPlayer.skinValue != null && !topPlayer.skinValue.isBlank()) {
            // The "textures" property carries a signature only when one was supplied; otherwise an
            // unsigned property is used.
            Property textureProperty =
                    (topPlayer.skinSignature != null && !topPlayer.skinSignature.isBlank())
                            ? new Property("textures", topPlayer.skinValue, topPlayer.skinSignature)
                            : new Property("textures", topPlayer.skinValue);
            MinecraftSessionService sessionService = mc.method_1495();
            SkinManagerAccessor skinManagerAccessor = (SkinManagerAccessor) mc.method_1582();
            // Unpacking and texture registration run on class_156's executor, and the skin is
            // attached on the client through the mc executor. The return below stops the lookup
            // path from also running.
            CompletableFuture
                    .supplyAsync(() -> sessionService.unpackTextures(textureProperty), class_156.method_18349())
                    .thenComposeAsync(unpacked -> skinManagerAccessor.invokeRegisterTextures(uuid, unpacked),
                            class_156.method_18349())
                    .thenAcceptAsync(playerSkin -> {
                        // When the world is gone by the time the skin arrives, the placeholder is
                        // left without a skin.
                        if (mc.field_1687 == null) return;
                        ((ForcedSkinHolder) placeholder).setForcedSkin(playerSkin);
                        System.out.println("Skin set on existing entity: " + playerSkin.comp_1626());
                    }, mc);
            return;
        }
        // Without skin data, the profile is fetched by UUID and its skin loaded. Any exception
        // during the fetch becomes null.
        MinecraftSessionService sessionService = mc.method_1495();
        CompletableFuture
                .supplyAsync(() -> {
                    try { return sessionService.fetchProfile(uuid, false); } catch (Exception e) { return null; }
                })
                .thenAcceptAsync(result -> {
                    // A null fetch result falls back to the bare name/UUID profile built above.
                    GameProfile filledProfile = result != null ? result.profile() : profile;
                    // The skin is attached only when the skin lookup returns non-null, and this
                    // also happens on the client thread.
                    mc.method_1582().method_52863(filledProfile).thenAcceptAsync(skin -> {
                        if (skin != null) {
                            ((ForcedSkinHolder) placeholder).setForcedSkin(skin);
                        }
                    }, mc);
                }, mc);
    }

    /**
     * Builds a player entity for a given profile facing the same way as the placeholder,
     * optionally with a resolved skin, and replaces topPlayerPreviewEntity. It does nothing
     * without a world.
     */
    private void applyTopPlayerProfile(class_310 mc,
                                       GameProfile profile,
                                       @Nullable class_8685 resolvedSkin) {
        if (mc.field_1687 == null) return;
        class_745 player = new class_745(mc.field_1687, profile);
        player.method_5814(0.0, 0.0, 0.0);
        player.method_36456(180.0f);
        player.method_36457(0.0f);
        player.method_18382();

        if (resolvedSkin != null) {
            ((ForcedSkinHolder) player).setForcedSkin(resolvedSkin);
        }

        topPlayerPreviewEntity = player;
    }

    /**
     * Claimed wins over reachable, which wins over locked. For example, at 60% with nothing
     * claimed, 50.0 gives the yellow "Claim" and 75.0 gives the red "Locked".
     */
    private String getPercentageStatus(double required, double current, List<Double> claimed) {
        // List.contains compares with Double.equals, so the cached value must be exactly the
        // threshold, e.g. 50.0.
        if (claimed.contains(required)) {
            return "§a✔ Claimed";
        }

        if (current >= required) {
            return "§e⚡ Claim";
        }

        return "§c✖ Locked";
    }

    /**
     * Scales the pose and divides the target coordinates by the scale, so the text still lands at
     * (x, y) on screen. For example, at 0.5 an x of 100 is drawn at 200 in scaled space.
     */
    private void drawScaledText(class_332 graphics, String text, float x, float y, float scale, int color) {
        class_4587 pose = graphics.method_51448();
        pose.method_22903();
        pose.method_22905(scale, scale, scale);
        graphics.method_51433(
                this.field_22793,
                text,
                (int)(x / scale),
                (int)(y / scale),
                color,
                false
        );
        pose.method_22909();
    }

    /**
     * Draws a 4 px track 150 px tall at the list's right edge, with a handle sized by the visible
     * share of rows and placed by scroll position.
     */
    private void renderPokemonScrollbar(class_332 graphics, int leftX, int leftY) {
        int max = getPokemonMaxScroll();
        if (max <= 0) return;

        int barX = leftX + 238;
        int barY = leftY + 22;
        int barH = 150;

        graphics.method_25294(barX, barY, barX + 4, barY + barH, 0xFF182231);

        // The handle has a minimum height of 18. For example, 10 rows give 150 × 4 / 10 = 60 px;
        // with a maximum scroll of 6 and scroll row 3 it sits (150 − 60) × 0.5 = 45 px down.
        int handleH = Math.max(18, (int) (barH * ((double) LIST_VISIBLE_ROWS / Math.max(1, getPokemonTotalRows()))));
        int handleY = barY + (int) ((barH - handleH) * ((double) pokemonScrollRow / (double) max));

        graphics.method_25294(barX, handleY, barX + 4, handleY + handleH, 0xFF39FF88);
    }

    /**
     * A card counts as selected when it is the same object, or when its species equals the
     * selected one ignoring case. Several cards with the same species therefore highlight
     * together.
     */
    private boolean isSelected(PokeRequest req) {
        if (req == null || selectedPokemon == null) return false;
        if (req == selectedPokemon) return true;
        return req.specie != null && req.specie.equalsIgnoreCase(selectedPokemon.specie);
    }

    /**
     * Returns the reward's own info lines, otherwise the collection lore, otherwise a single
     * placeholder line; the result is never null.
     */
    private List<String> getRewardInfoLines(PokeRewardDisplay reward) {
        if (reward != null && reward.info != null && !reward.info.isEmpty()) {
            return reward.info;
        }
        if (collection.rewardDisplayLore != null && !collection.rewardDisplayLore.isEmpty()) {
            return collection.rewardDisplayLore;
        }
        return List.of("No reward info configured");
    }

    /**
     * Null becomes an empty string; otherwise every '&' becomes the '§' formatting prefix.
     */
    private static String translateColors(String text) {
        if (text == null) return "";
        return text.replace("&", "§");
    }

    /**
     * Clipped render with a fixed transform: the entity is centred in the area and shifted 19 px
     * down, using scale 21.5 and the literal yaw and pitch values. The user's preview transform
     * does not apply.
     */
    private void renderEntityClipped(
            class_332 graphics,
            class_1297 entity,
            int x, int y, int w, int h,
            float delta
    ) {
        // The clip push is paired with a pop in finally, so an exception during the entity render
        // cannot leave the clip region active.
        graphics.method_44379(x, y, x + w, y + h);
        try {
            renderEntity(graphics, entity, x + w / 2, y + h / 2 + 19, 21.5f, 181.91971f, -3.848366f, delta);
        } finally {
            graphics.method_44380();
        }
    }

    /**
     * Clipped render that applies previewScale, previewYaw, previewPitch and previewOffsetY around
     * the centre of the box. Overload resolution picks this one for PokemonEntity arguments.
     */
    private void renderEntityClipped(class_332 graphics, PokemonEntity entity, int x, int y, int w, int h, float delta) {
        graphics.method_44379(x, y, x + w, y + h);
        try {
            renderEntity(
                    graphics,
                    entity,
                    x + w / 2,
                    y + h / 2 + (int) previewOffsetY,
                    previewScale,
                    previewYaw,
                    previewPitch,
                    delta
            );
        } finally {
            graphics.method_44380();
        }
    }

    /**
     * Looks for a percentage-reward key within 0.0001 of 100. For example, a list ["a", "b"] gives
     * "a | b", an empty or null list gives "100% complete!", and no such key gives "No 100%
     * reward".
     */
    private String getHundredPercentRewardText() {
        if (collection.percentageReward == null || collection.percentageReward.isEmpty()) {
            return "No 100% reward";
        }

        for (Map.Entry<Double, List<String>> entry : collection.percentageReward.entrySet()) {
            if (entry.getKey() != null && Math.abs(entry.getKey() - 100.0) < 0.0001) {
                return entry.getValue() == null || entry.getValue().isEmpty()
                        ? "100% complete!"
                        : String.join(" | ", entry.getValue());
            }
        }

        return "No 100% reward";
    }
    /**
     * Draws an entity into the GUI at a screen point. The pose is pushed, translated and scaled,
     * then rotated; the dispatcher is given a matching camera orientation and the entity is drawn
     * at the pose origin. The pose and lighting are restored at the end.
     */
    private void renderEntity(
            class_332 graphics,
            class_1297 entity,
            int centerX, int centerY,
            float scale,
            float yaw, float pitch,
            float delta
    ) {
        class_4587 pose = graphics.method_51448();
        pose.method_22903();

        // Moves to the target centre and 100 units forward in z, so the entity draws in front of
        // the panel rectangles.
        pose.method_46416(centerX, centerY, 100.0f);
        // Z is scaled by −scale so the model's depth axis is flipped for the GUI view.
        pose.method_22905(scale, scale, -scale);

        // The π rotation about Z turns the model upright in screen space, since screen y grows
        // downward. Pitch and yaw are then applied in degrees converted to radians.
        Quaternionf rotation = new Quaternionf()
                .rotateZ((float) Math.PI)
                .rotateX((float) Math.toRadians(pitch))
                .rotateY((float) Math.toRadians(yaw));

        // The camera orientation is the inverse of the model rotation turned by π about Y, and is
        // handed to the dispatcher before the draw.
        Quaternionf cameraOrientation = rotation.conjugate(new Quaternionf())
                .rotateY((float) Math.PI);

        pose.method_22907(rotation);

        class_308.method_34742();

        class_310 mc = class_310.method_1551();
        if (mc != null) {
            class_898 dispatcher = mc.method_1561();

            dispatcher.method_24196(cameraOrientation);
            dispatcher.method_3948(false);

            // The entity's own yaw and pitch are overwritten with the view values each frame,
            // which is why the initial angles set by the builders do not persist.
            entity.method_36456(yaw);
            entity.method_36457(pitch);

            // Drawn at the pose origin with a fixed packed light value, using the graphics buffer
            // source.
            dispatcher.method_3954(
                    entity,
                    0.0,
                    0.0,
                    0.0,
                    0.0f,
                    delta,
                    pose,
                    graphics.method_51450(),
                    0xF000F0
            );

            // Buffered geometry is flushed before the dispatcher flag is restored, so the whole
            // draw uses the same setting.
            graphics.method_51452();
            dispatcher.method_3948(true);
        }

        pose.method_22909();
        class_308.method_24211();
    }

    /**
     * Same steps as the plain-entity overload, typed for PokemonEntity so the clipped preview
     * variant resolves to it.
     */
    private void renderEntity(
            class_332 graphics,
            PokemonEntity pokemonEntity,
            int centerX, int centerY,
            float scale,
            float yaw, float pitch,
            float delta
    ) {
        class_4587 pose = graphics.method_51448();
        pose.method_22903();

        pose.method_46416(centerX, centerY, 100.0f);
        pose.method_22905(scale, scale, -scale);

        Quaternionf rotation = new Quaternionf()
                .rotateZ((float) Math.PI)
                .rotateX((float) Math.toRadians(pitch))
                .rotateY((float) Math.toRadians(yaw));

        Quaternionf cameraOrientation = rotation.conjugate(new Quaternionf())
                .rotateY((float) Math.PI);

        pose.method_22907(rotation);

        class_308.method_34742();

        class_310 mc = class_310.method_1551();
        if (mc != null) {
            class_898 dispatcher = mc.method_1561();

            dispatcher.method_24196(cameraOrientation);
            dispatcher.method_3948(false);

            pokemonEntity.method_36456(yaw);
            pokemonEntity.method_36457(pitch);

            dispatcher.method_3954(
                    pokemonEntity,
                    0.0,
                    0.0,
                    0.0,
                    0.0f,
                    delta,
                    pose,
                    graphics.method_51450(),
                    0xF000F0
            );

            graphics.method_51452();
            dispatcher.method_3948(true);
        }

        pose.method_22909();
        class_308.method_24211();
    }

    /**
     * Handles left and right clicks in order: close, back, tabs, then preview and list input for
     * the current tab. Anything not handled goes to the base class.
     */
    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        if (button == 0 || button == 1) {
            // CloseBtn
            int closeX = guiLeft + GUI_W - 14;
            int closeY = guiTop + 12;
            int csz = 12;
            // The close box reacts to both buttons and uses the same rectangle as the render.
            if (mouseX >= closeX && mouseX < closeX + csz && mouseY >= closeY && mouseY < closeY + csz) {
                method_25419();
                return true;
            }

            // Back (←)
            int backX = guiLeft + 8;
            int backY = guiTop + 28;
            int backW = 40;
            int backH = 14;
            // Back only reacts to the left button and reopens the menu with the current shiny
            // filter.
            if (button == 0 && mouseX >= backX && mouseX < backX + backW && mouseY >= backY && mouseY < backY + backH) {
                class_310.method_1551().method_1507(new CollectionsMenuScreen(shinyFilter));
                return true;
            }

            // Tabs
            int tabY = guiTop + 48;
            int tabH = 16;
            int pokemonTabX = guiLeft + 12;
            int completionTabX = guiLeft + 72;
            int firstPlaceTabX = guiLeft + 154;

            // Tab widths 56 and 78 here must match renderTabs, otherwise clicks and visuals
            // disagree.
            if (button == 0 && mouseY >= tabY && mouseY < tabY + tabH) {
                if (mouseX >= pokemonTabX && mouseX < pokemonTabX + 56) {
                    switchTab(Tab.POKEMON); playClickSound(CobblemonSounds.PC_CLICK); return true;
                }
                if (mouseX >= completionTabX && mouseX < completionTabX + 78) {
                    switchTab(Tab.COMPLETION_REWARD); playClickSound(CobblemonSounds.POKE_BALL_SHINY_SEND_OUT); return true;
                }
                if (mouseX >= firstPlaceTabX && mouseX < firstPlaceTabX + 78) {
                    playClickSound(CobblemonSounds.POKEDEX_CLICK);
                    switchTab(Tab.FIRST_PLACE); return true;
                }
            }

            if (currentTab == Tab.POKEMON) {
                // Sidebar input
                if (isInsideSidePreview(mouseX, mouseY)) {
                    // A left press starts rotation and records both coordinates as the drag
                    // origin.
                    if (button == 0) { draggingPreview = true; panningPreview = false; lastPreviewMouseX = mouseX; lastPreviewMouseY = mouseY; return true; }
                    // A right press starts panning; only the y coordinate is recorded because
                    // panning moves the preview vertically.
                    if (button == 1) { panningPreview = true; draggingPreview = false; lastPreviewMouseY = mouseY; return true; }
                }

                // List
                if (collection.pokemonList != null && button == 0) {
                    // The click sound plays for any left click reaching this point on the tab,
                    // before a card is found.
                    playClickSound(class_3417.field_14962);
                    // These offsets repeat renderPokemonTab's grid so a click maps to the same
                    // card that is drawn under it.
                    int leftX = guiLeft + 10;
                    int leftY = guiTop + 64;
                    int listX = leftX + 8;
                    int listY = leftY + 22;
                    int cardW = 106;
                    int cardH = 28;
                    int gapX = 6;
                    int gapY = 6;

                    for (int i = 0; i < collection.pokemonList.size(); i++) {
                        PokeRequest req = collection.pokemonList.get(i);
                        int row = i / LIST_COLS;
                        int col = i % LIST_COLS;
                        if (row < pokemonScrollRow || row >= pokemonScrollRow + LIST_VISIBLE_ROWS) continue;
                        int drawRow = row - pokemonScrollRow;
                        int cx = listX + col * (cardW + gapX);
                        int cy = listY + drawRow * (cardH + gapY);
                        // Selecting a card rebuilds the preview, which also resets the view
                        // transform.
                        if (mouseX >= cx && mouseX < cx + cardW && mouseY >= cy && mouseY < cy + cardH) {
                            selectedPokemon = req;
                            createPokemonPreview(req);
                            return true;
                        }
                    }
                }
            } else {
                //Sidebar input
                if (isInsideSidePreview(mouseX, mouseY)) {
                    // On the reward tabs the preview box takes the same rotate and pan input as on
                    // the Pokémon tab.
                    if (button == 0) { draggingPreview = true; panningPreview = false; lastPreviewMouseX = mouseX; lastPreviewMouseY = mouseY; return true; }
                    if (button == 1) { panningPreview = true; draggingPreview = false; lastPreviewMouseY = mouseY; return true; }
                }
            }
        }
        return super.method_25402(mouseX, mouseY, button);
    }

    /**
     * Plays a UI sound at pitch 1.0 through the client's sound manager.
     */
    private void playClickSound(class_3414 soundEvent) {
        class_310.method_1551().method_1483().method_4873(
                class_1109.method_4758(soundEvent, 1.0F)
        );
    }

    /**
     * Applies rotation or panning while a mode set by method_25402 is active, using the distance
     * from the last recorded mouse position rather than the drag deltas passed in.
     */
    @Override
    public boolean method_25403(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // Without a preview entity, drags go straight to the base class even if a mode flag is
        // still set.
        if (previewEntity == null) {
            return super.method_25403(mouseX, mouseY, button, dragX, dragY);
        }

        if (draggingPreview && button == 0) {
            double dx = mouseX - lastPreviewMouseX;
            double dy = mouseY - lastPreviewMouseY;

            // 0.8 degrees per pixel, with pitch clamped to ±75. For example, a 10 px drag right
            // adds 8 degrees of yaw.
            previewYaw += (float) dx * 0.8f;
            previewPitch += (float) dy * 0.8f;
            previewPitch = Math.max(-75.0f, Math.min(75.0f, previewPitch));

            lastPreviewMouseX = mouseX;
            lastPreviewMouseY = mouseY;
            return true;
        }

        // Panning does not check the button; the flag alone keeps it active until release. The
        // offset follows the mouse 1:1 with no limit.
        if (panningPreview) {
            double dy = mouseY - lastPreviewMouseY;
            previewOffsetY += (float) dy;
            lastPreviewMouseY = mouseY;
            return true;
        }

        return super.method_25403(mouseX, mouseY, button, dragX, dragY);
    }

    /**
     * Any button release ends both modes.
     */
    @Override
    public boolean method_25406(double mouseX, double mouseY, int button) {
        draggingPreview = false;
        panningPreview = false;
        return super.method_25406(mouseX, mouseY, button);
    }

    /**
     * Clears both preview entities and the loading flag before the base close runs. A skin
     * callback still pending afterwards only touches the dropped placeholder.
     */
    @Override
    public void method_25419(){
        this.previewEntity = null;
        this.topPlayerPreviewEntity = null;
        this.topPlayerPreviewLoading = false;
        super.method_25419();
    }

    /**
     * Returns false regardless of state.
     */
    @Override
    public boolean method_25421() {
        return false;
    }

    /**
     * Four 1 px edges drawn inside the rectangle, so the outline does not extend past x + w or y +
     * h.
     */
    private void drawBorder(class_332 graphics, int x, int y, int w, int h, int color) {
        graphics.method_25294(x, y, x + w, y + 1, color);
        graphics.method_25294(x, y + h - 1, x + w, y + h, color);
        graphics.method_25294(x, y, x + 1, y + h, color);
        graphics.method_25294(x + w - 1, y, x + w, y + h, color);
    }

    /**
     * Null or blank text becomes "Collections"; other text has '&' replaced by '§', as in
     * translateColors.
     */
    private static String safeText(String text) {
        if (text == null || text.isBlank()) return "Collections";
        return text.replace("&", "§");
    }
}
