/*
 * Shows a two-column grid of collection cards. Each card has a 3D preview of one Pokémon picked at
 * random from its collection, a caught-versus-total count and a coloured progress bar. The cards
 * come from ClientCollectionCache filtered by the shiny flag. The same list index links card
 * position, preview entity and click target, so all three depend on getCollections() returning the
 * same order. Previews are built at init, or on the first tick if no world existed then, ticked
 * every tick, and drawn inside their card each frame. The no-argument constructor also sends a
 * progress query per cached collection, and the caught counts are read from ClientProgressCache.
 */
package com.ralverix.hubextend.client.collections.screen;

import com.cobblemon.mod.common.api.pokemon.PokemonProperties;
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Species;
import com.ralverix.collections.build.PokeCollection;
import com.ralverix.collections.build.PokeRequest;
import com.ralverix.collections.packet.querys.CollectionQueryPacket;
import com.ralverix.hubextend.client.collections.cache.ClientCollectionCache;
import com.ralverix.hubextend.client.collections.cache.ClientProgressCache;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2561;
import net.minecraft.class_308;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_4587;
import net.minecraft.class_898;

import org.joml.Quaternionf;

@Environment(EnvType.CLIENT)
public class CollectionsMenuScreen extends class_437 {

    private static final int GUI_W = 420;
    private static final int GUI_H = 260;

    private int guiLeft;
    private int guiTop;
    /**
     * Index of the card under the mouse in the latest render pass, or -1. It only chooses the
     * footer hint.
     */
    private int hoveredIndex = -1;

    /**
     * Keyed by position in getCollections(), not by identifier. A card with no entry draws a
     * question mark instead.
     */
    private final Map<Integer, PokemonEntity> previewEntities = new HashMap<>();
    /**
     * Stays false when building bailed out because no world existed, so method_25393 keeps
     * retrying. It becomes true even when no preview was created.
     */
    private boolean entitiesInitialized = false;

    /**
     * Recomputed from the cache on every call. It keeps only collections whose shiny flag equals
     * this screen's mode.
     */
    private List<PokeCollection> getCollections() {
        return ClientCollectionCache.getAll().stream()
                .filter(c -> c.shiny == shinyFilter)
                .toList();
    }

    private final boolean shinyFilter;

    public CollectionsMenuScreen(boolean shinyFilter) {
        super(class_2561.method_43470("Collections"));
        this.shinyFilter = shinyFilter;
    }

    public CollectionsMenuScreen() {
        super(class_2561.method_43470("Collections"));
        this.shinyFilter = false;
        // Queries progress for every cached collection, shiny or not, using the client's own UUID
        // string. The boolean constructor sends no queries.
        String uuid = class_310.method_1551().method_1548().method_44717().toString();
        for (PokeCollection c : ClientCollectionCache.getAll()) {
            ClientPlayNetworking.send(CollectionQueryPacket.getProgress(uuid, c.identifier));
        }
    }

    @Override
    protected void method_25426() {
        // Centres the fixed panel. For example, an 854x480 window gives guiLeft (854-420)/2 = 217
        // and guiTop (480-260)/2 = 110.
        guiLeft = (field_22789 - GUI_W) / 2;
        guiTop = (field_22790 - GUI_H) / 2;
        // Runs on each init, discarding old previews and drawing a new random pick per collection.
        buildPreviewEntities();
    }

    private void buildPreviewEntities() {
        previewEntities.clear();
        class_310 mc = class_310.method_1551();
        // No entity can be built without a world, so the initialized flag is left false for a
        // later retry.
        if (mc == null || mc.field_1687 == null) return;

        List<PokeCollection> collections = getCollections();
        for (int i = 0; i < collections.size(); i++) {
            PokeCollection c = collections.get(i);
            if (c.pokemonList == null || c.pokemonList.isEmpty()) continue;

            // Math.random() is below 1, so the index is always within 0..size-1. A list of 5 never
            // yields 5.
            int randomIndex = (int) (Math.random() * c.pokemonList.size());
            PokeRequest req = c.pokemonList.get(randomIndex);

            PokemonEntity entity = createEntityForRequest(req, mc);
            if (entity != null) {
                // Stored under the loop counter i, which is the same index render and click
                // handling use for this card.
                previewEntities.put(i, entity);
            }
        }
        entitiesInitialized = true;
    }

    private PokemonEntity createEntityForRequest(PokeRequest req, class_310 mc) {
        // A missing or unknown species gives null, and the card then shows its placeholder.
        if (req == null || req.specie == null) return null;
        Species species = PokemonSpecies.getByName(req.specie);
        if (species == null) return null;

        PokemonProperties props = new PokemonProperties();
        props.setSpecies(req.specie);
        props.setLevel(1);

        // Merges the request's aspect list and its single aspect into one set, dropping
        // duplicates.
        HashSet<String> aspects = new HashSet<>();
        if (req.aspectsView != null) aspects.addAll(req.aspectsView);
        if (req.aspect != null) aspects.add(req.aspect);
        props.setAspects(aspects);

        // Shiny mode forces the shiny flag. Regular mode leaves whatever the properties default
        // to.
        if (shinyFilter) {
            props.setShiny(true);
        }

        PokemonEntity entity = props.createEntity(mc.field_1687);

        // The same aspect set goes to both the Pokémon and the entity's tracked data, and the
        // species is written as its resource identifier, so both agree with the request.
        entity.getPokemon().setForcedAspects(new HashSet<>(aspects));
        entity.method_5841().method_12778(PokemonEntity.Companion.getASPECTS(), new HashSet<>(aspects));
        entity.method_5841().method_12778(PokemonEntity.Companion.getSPECIES(), species.getResourceIdentifier().toString());
        // Sets a 180 facing and zero pitch at creation. renderEntity replaces these with its own
        // angles every frame.
        entity.method_5841().method_12778(PokemonEntity.Companion.getSPAWN_DIRECTION(), 180f);
        entity.method_36456(180f);
        entity.method_36457(0f);
        entity.method_18382();

        return entity;
    }

    @Override
    public void method_25393() {
        // Lazy build for the case where init ran before a world was available.
        if (!entitiesInitialized) buildPreviewEntities();
        for (PokemonEntity e : previewEntities.values()) {
            if (e != null) {
                // Both update calls run on every preview once per screen tick.
                e.method_5773();
                e.method_5670();
            }
        }
        super.method_25393();
    }
    /**
     * Close-button hover from the last render pass. method_25402 recomputes its own hit test
     * instead of reading this.
     */
    boolean hovClose = false;
    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float delta) {
        super.method_25394(g, mouseX, mouseY, delta);

        int x = guiLeft;
        int y = guiTop;

        // Panel body and border first, then a 22-pixel title strip painted over the top edge.
        g.method_25294(x, y, x + GUI_W, y + GUI_H, 0xFF111827);
        drawBorder(g, x, y, GUI_W, GUI_H, 0xFF39FF88);
        g.method_25294(x, y, x + GUI_W, y + 22, 0xFF0B1220);
        g.method_51433(field_22793, "Skin Collections", x + 8, y + 7, 0xFF39FF88, false);

        // Back-button box. method_25402 repeats these exact offsets, so both must change together.
        int backX = x + 8, backY = y + 26, backW = 20, backH = 11;
        boolean hovBack = mouseX >= backX && mouseX < backX + backW
                && mouseY >= backY && mouseY < backY + backH;
        g.method_25294(backX, backY, backX + backW, backY + backH,
                hovBack ? 0xFF1E3040 : 0xFF0D1825);
        drawBorder(g, backX, backY, backW, backH,
                hovBack ? 0xFF39FF88 : 0xFF263246);
        String arrow = "←";
        int arrowW = field_22793.method_1727(arrow);
        g.method_51433(field_22793, arrow,
                backX + (backW - arrowW) / 2, backY + 2,
                hovBack ? 0xFF39FF88 : 0xFF6B7280, false);

        String modeLabel = shinyFilter ? "§6✦ Shiny" : "§aRegular";
        g.method_51433(field_22793, modeLabel, backX + backW + 6, backY + 2, 0xFFFFFFFF, false);

        int lx = this.guiLeft; int ty = this.guiTop;

        // A 12-pixel square whose left edge is 14 pixels in from the panel's right edge, spanning
        // x+406 to x+418.
        int closeX = lx + GUI_W - 14;
        int closeY = ty + 12;
        int csz = 12;
        hovClose = mouseX >= closeX && mouseX < closeX + csz && mouseY >= closeY && mouseY < closeY + csz;
        g.method_25294(closeX, closeY, closeX + csz, closeY + csz, hovClose ? 0xFF3A1520 : 0xFF1E1015);
        drawBorder(g, closeX, closeY, csz, csz, hovClose ? 0xFFFF5060 : 0xFF662030);
        int xtw = field_22793.method_1727("x");
        g.method_51433(field_22793, "x", closeX + (csz - xtw) / 2, closeY + 2, hovClose ? 0xFFFF6070 : 0xFFCC3040, false);

        // Two 188-wide columns with a 10-pixel gap, starting 12 in, end at 12+188+10+188 = 398, 22
        // pixels short of the right edge. method_25402 duplicates these numbers.
        int cardW = 188;
        int cardH = 58;
        int startX = x + 12;
        int startY = y + 48;
        int gapX = 10;
        int gapY = 10;
        int entityBoxW = 44;
        // Preview box is 44 wide and 54 tall, inset 2 pixels from the card's top-left.
        int entityBoxH = cardH - 4;

        hoveredIndex = -1;

        // Card i goes to column i % 2 and row i / 2. For example, i = 3 is column 1, row 1, at
        // startX + 198 and startY + 68. Rows begin at y+48, y+116 and y+184.
        for (int i = 0; i < getCollections().size(); i++) {
            PokeCollection c = getCollections().get(i);

            int col = i % 2;
            int row = i / 2;
            int cx = startX + col * (cardW + gapX);
            int cy = startY + row * (cardH + gapY);

            boolean hovered = mouseX >= cx && mouseX < cx + cardW
                    && mouseY >= cy && mouseY < cy + cardH;
            // Cards do not overlap, so at most one card sets the hovered index per frame.
            if (hovered) hoveredIndex = i;

            // Card background
            g.method_25294(cx, cy, cx + cardW, cy + cardH, hovered ? 0xFF1B263B : 0xFF101826);
            drawBorder(g, cx, cy, cardW, cardH, hovered ? 0xFF39FF88 : 0xFF263246);

            // Entity preview box (left side of card)
            int entityBoxX = cx + 2;
            int entityBoxY = cy + 2;
            g.method_25294(entityBoxX, entityBoxY, entityBoxX + entityBoxW, entityBoxY + entityBoxH, 0xFF0A1020);
            drawBorder(g, entityBoxX, entityBoxY, entityBoxW, entityBoxH, hovered ? 0xFF39FF88 : 0xFF1E2E42);

            // Entity renderer
            PokemonEntity entity = previewEntities.get(i);
            if (entity != null) {
                renderEntityInCard(g, entity, entityBoxX, entityBoxY, entityBoxW, entityBoxH, delta);
            } else {
                g.method_51433(field_22793, "?", entityBoxX + entityBoxW / 2 - 3, entityBoxY + entityBoxH / 2 - 4, 0xFF39FF88, false);
            }

            // Text (right side of card)
            int textX = cx + entityBoxW + 8;

            // Turns & colour codes into § codes. displayName must be non-null.
            String displayName = c.displayName.replace("&", "§");

            int total  = c.pokemonList == null ? 0 : c.pokemonList.size();
            int caught = ClientProgressCache.getCaughtCount(c.identifier);
            // An empty list shows 0 instead of dividing by zero. For example, 3 caught of 12 gives
            // 0.25.
            float progress = total == 0 ? 0f : (float) caught / total;
            String count = caught + " / " + total + " Skins";

            // Collection name
            g.method_51433(field_22793, displayName, textX, cy + 8, 0xFFFFFFFF, false);

            // Skin count
            g.method_51433(field_22793, count, textX, cy + 20, 0xFF7CFFB0, false);

            // Progress bar
            int barX = cx + entityBoxW + 6;
            // The bar sits 10 pixels above the card's bottom and is cardW - 44 - 14 = 130 wide,
            // running from cx + 50 to cx + 180.
            int barY = cy + cardH - 10;
            int barW = cardW - entityBoxW - 14;
            int barH = 4;
            drawProgressBar(g, barX, barY, barW, barH, progress);
        }

        // The footer hint depends only on whether any card was hovered in this pass.
        if (hoveredIndex >= 0) {
            g.method_51433(field_22793, "Click to open collection",
                    x + 12, y + GUI_H - 16, 0xFF39FF88, false);
        } else {
            g.method_51433(field_22793, "Select a collection to see details",
                    x + 12, y + GUI_H - 16, 0xFF6B7280, false);
        }

    }

    private void renderEntityInCard(class_332 g, PokemonEntity entity,
                                    int boxX, int boxY, int boxW, int boxH, float delta) {
        // The method_44380 in the finally pairs with this call, so it still runs when entity
        // rendering throws.
        g.method_44379(boxX, boxY, boxX + boxW, boxY + boxH);
        try {
            int centerX = boxX + boxW / 2;
            // Anchored at the box centre, shifted 10 pixels down.
            int centerY = boxY + boxH / 2 + 10;

            float pokeHeight = entity.getForm().getHeight();
            // 16 divided by model height, clamped to 7..16. Heights up to 1 give 16, height 2
            // gives 8, and anything above about 2.29 bottoms out at 7.
            float scale = Math.max(7f, Math.min(16f, 16f / Math.max(1f, pokeHeight)));

            // Every card uses the same fixed angles. They are also written onto the entity before
            // drawing.
            float yaw   = 200;
            float pitch = -5.0f;

            renderEntity(g, entity, centerX, centerY, scale, yaw, pitch, delta);
        } finally {
            g.method_44380();
        }
    }

    private void renderEntity(class_332 g, PokemonEntity entity,
                              int centerX, int centerY,
                              float scale, float yaw, float pitch, float delta) {
        class_4587 pose = g.method_51448();
        // Every transform below is undone by the matching method_22909 at the end.
        pose.method_22903();
        pose.method_46416(centerX, centerY, 100.0f);
        pose.method_22905(scale, scale, -scale);

        // Applied as a half turn about Z, then the pitch about X, then the yaw about Y.
        Quaternionf rotation = new Quaternionf()
                .rotateZ((float) Math.PI)
                .rotateX((float) Math.toRadians(pitch))
                .rotateY((float) Math.toRadians(yaw));
        // conjugate with a new destination writes the inverse into that new quaternion and leaves
        // rotation untouched for the pose. The inverse is turned another half turn about Y and
        // passed as the camera orientation.
        Quaternionf cameraOrientation = rotation.conjugate(new Quaternionf()).rotateY((float) Math.PI);
        pose.method_22907(rotation);

        // This class_308 call and the one after the pose pop bracket the whole entity draw.
        class_308.method_34742();

        class_310 mc = class_310.method_1551();
        if (mc != null) {
            class_898 dispatcher = mc.method_1561();
            dispatcher.method_24196(cameraOrientation);
            // Switched to false only for this draw and set back to true afterwards.
            dispatcher.method_3948(false);

            // Replaces the entity's creation-time angles with the viewing angles each frame.
            entity.method_36456(yaw);
            entity.method_36457(pitch);

            // Drawn at the pose origin with zero yaw offset, using the frame's partial-tick delta.
            dispatcher.method_3954(entity, 0.0, 0.0, 0.0, 0.0F, delta,
                    pose, g.method_51450(), 0xF000F0);

            // Called while the pose is still pushed, before the flag is restored.
            g.method_51452();
            dispatcher.method_3948(true);
        }

        pose.method_22909();
        class_308.method_24211();
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // Only button 0 is handled here. Other buttons go straight to the superclass.
        if (button != 0) return super.method_25402(mouseX, mouseY, button);

        // These offsets mirror the render layout. If they drift apart, clicks land on the wrong
        // card.
        int x = guiLeft + 12;
        int y = guiTop + 48;
        int cardW = 188;
        int cardH = 58;
        int gapX = 10;
        int gapY = 10;

        int closeX = this.guiLeft + GUI_W - 14;
        int closeY = this.guiTop + 12;
        int csz = 12;
        // Close is tested before back and the cards. The three regions do not overlap.
        if (mouseX >= closeX && mouseX < closeX + csz && mouseY >= closeY && mouseY < closeY + csz) {
            this.method_25419();
            return true;
        }

        int backX = this.guiLeft + 8, backY = this.guiTop + 26, backW = 20, backH = 11;
        if (mouseX >= backX && mouseX < backX + backW && mouseY >= backY && mouseY < backY + backH) {
            // Back swaps to the mode-selection screen instead of closing.
            class_310.method_1551().method_1507(new CollectionsModeSelectScreen());
            return true;
        }

        // Index i selects the same collection as card i in render only while getCollections()
        // keeps the same order between the frame and the click.
        for (int i = 0; i < getCollections().size(); i++) {
            int col = i % 2;
            int row = i / 2;
            int cx = x + col * (cardW + gapX);
            int cy = y + row * (cardH + gapY);
            if (mouseX >= cx && mouseX < cx + cardW && mouseY >= cy && mouseY < cy + cardH) {
                // Opens the detail screen for the clicked collection and passes on this screen's
                // shiny mode.
                class_310.method_1551().method_1507(new CollectionDetailScreen(getCollections().get(i), shinyFilter));
                return true;
            }
        }

        return super.method_25402(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    private void drawProgressBar(class_332 g, int x, int y, int w, int h, float progress) {
        // Clamping means a caught count above the total fills at most the whole bar.
        progress = Math.max(0f, Math.min(1f, progress));

        // Background
        g.method_25294(x, y, x + w, y + h, 0xFF0B1220);
        drawBorder(g, x, y, w, h, 0xFF263246);

        // Fill color based on progress
        int fillW = (int)(w * progress);
        int color;
        // Green from 0.75, amber from 0.35, red below that, so 0.25 is red.
        if (progress >= 0.75f)      color = 0xFF39FF88;
        else if (progress >= 0.35f) color = 0xFFFFC107;
        else                        color = 0xFFFF4C4C;

        // The fill is inset one pixel on each side, so it is only drawn when fillW exceeds 2. A
        // one-pixel translucent strip is then laid over its top row.
        if (fillW > 2) {
            g.method_25294(x + 1, y + 1, x + fillW - 1, y + h - 1, color);
            // Subtle shine on top edge
            g.method_25294(x + 1, y + 1, x + fillW - 1, y + 2, 0x33FFFFFF);
        }
    }

    /**
     * Draws a one-pixel outline inside the w by h rectangle as top, bottom, left and right strips.
     * The corners are painted twice.
     */
    private void drawBorder(class_332 g, int x, int y, int w, int h, int color) {
        g.method_25294(x,         y,         x + w, y + 1, color);
        g.method_25294(x,         y + h - 1, x + w, y + h, color);
        g.method_25294(x,         y,         x + 1, y + h, color);
        g.method_25294(x + w - 1, y,         x + w, y + h, color);
    }

    @Override
    public void method_25419() {
        // Releases the preview entities before delegating to the superclass.
        previewEntities.clear();
        super.method_25419();
    }
}
