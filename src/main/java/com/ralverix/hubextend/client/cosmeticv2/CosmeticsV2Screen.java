package com.ralverix.hubextend.client.cosmeticv2;

import com.ralverix.hubextend.client.mixins.SlotAccessor;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1661;
import net.minecraft.class_1707;
import net.minecraft.class_1735;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_465;
import net.minecraft.class_490;

/**
 * Pantalla de cosméticos rediseñada.
 *
 * <p>Mantiene el tamaño vanilla de 176x166. A la izquierda se dibuja el panel del
 * jugador y a la derecha tres tarjetas (Hat / Back / Balloon), cada una con su
 * etiqueta y el marco de su slot. Los slots de cosméticos (índices 0-2) se mueven a
 * las tarjetas; los slots extra sin uso se sacan de la vista. El fondo se pinta con
 * rellenos de color propios en vez de la textura vanilla.</p>
 */
@Environment(EnvType.CLIENT)
public class CosmeticsV2Screen extends class_465<class_1707> {

    /** Cantidad de slots del cofre antes del inventario del jugador. */
    private static final int CHEST_SLOTS = 9;

    // Patrón "sunken card".
    private static final int BG          = 0xFF111722; // ventana
    private static final int BG_SUNKEN   = 0xFF0B0F16; // viewport del jugador
    private static final int BORDER      = 0xFF2A3444;
    private static final int HEADER      = 0xFF0D1118;
    private static final int CARD_BG     = 0xFF161D2B; // tarjeta de slot hundida
    private static final int SLOT_BG     = 0xFF1E2836;
    private static final int TEXT        = 0xFFF2F5F8; // títulos — blanco cálido, se lee
    private static final int TEXT_DIM    = 0xFF8A94A6; // etiquetas/hints — grises separados
    private static final int ACCENT      = 0xFF00FF88; // verde HubExtend para bordes activos
    private static final int ACCENT_SOFT = 0x3300FF88; // acento translúcido para sombra y separador

    /** Identifica la pantalla de cosméticos por su título. */
    public static boolean isOurs(class_2561 title) {
        if (title == null) return false;
        String s = title.getString();
        return s.endsWith("\u200B") || s.equals("Cosmetics");
    }

    // Iconos de muestra que se dibujan atenuados en las ranuras vacías.
    private static final class_1799 GHOST_WINGS   = new class_1799(class_1802.field_8575);   // Hat
    private static final class_1799 GHOST_BACKPACK= new class_1799(class_1802.field_8106);   // Back
    private static final class_1799 GHOST_BALLOON = new class_1799(class_1802.field_8276);   // Balloon

    public CosmeticsV2Screen(class_1707 menu, class_1661 playerInventory, class_2561 title) {
        super(menu, playerInventory, title);
        this.field_2792 = 176;
        this.field_2779 = 166;
        // The second (dim) label shares the header row with the title, clear of the player viewport.
        this.field_25270 = 3;
    }

    @Override
    protected void method_25426() {
        super.method_25426();
        // This runs on every init, so a reinit puts the slots back into this layout.
        layoutSlots();
    }

    /**
     * Reposiciona los 3 slots de cosméticos en sus tarjetas, oculta los slots del cofre
     * sin uso y acomoda el inventario y la hotbar del jugador. Mueve los slots vía
     * SlotAccessor.
     */
    private void layoutSlots() {
        try {
            // 3 slots de cosméticos a la derecha del panel del jugador.
            move(0, 143, 22);   // Hat
            move(1, 143, 43);   // Back
            move(2, 143, 64);   // Balloon
            // Saca del viewport los slots extra sin uso.
            for (int i = 3; i < CHEST_SLOTS; i++) {
                // Slots 3..8 are parked far outside the 176x166 window, so they neither draw nor
                // sit under the pointer.
                move(i, -9999, -9999);
            }
            // Inventario del jugador (índices 9-35 en el menú).
            for (int i = 0; i < 27; i++) {
                // These form three rows of 9 with an 18 px pitch. For example, i=10 lands at (26,
                // 102), and the last row at y=120 ends at 138.
                move(CHEST_SLOTS + i, 8 + (i % 9) * 18, 84 + (i / 9) * 18);
            }
            // Hotbar.
            for (int i = 0; i < 9; i++) {
                // The hotbar sits at y=142, which leaves a 4 px gap below the last inventory row.
                move(CHEST_SLOTS + 27 + i, 8 + i * 18, 142);
            }
        } catch (Throwable t) {
            System.err.println("[HubExtend] No se pudieron acomodar los slots: " + t.getMessage());
        }
    }

    private void move(int index, int x, int y) {
        // Indexes outside the slot list are ignored, so a menu with fewer slots is only partly
        // laid out instead of throwing.
        if (index < 0 || index >= this.field_2797.field_7761.size()) return;
        SlotAccessor slot = (SlotAccessor) this.field_2797.field_7761.get(index);
        slot.hubextend$setX(x);
        slot.hubextend$setY(y);
    }

    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        super.method_25394(graphics, mouseX, mouseY, partialTick);
        // This is called after super.method_25394 so its output is drawn on top of the screen.
        this.method_2380(graphics, mouseX, mouseY);
    }

    @Override
    protected void method_2389(class_332 graphics, float partialTick, int mouseX, int mouseY) {
        int x = this.field_2776;
        int y = this.field_2800;
        // SOMBRA de la ventana (look de panel flotante).
        graphics.method_25294(x - 4, y - 4, x + this.field_2792 + 4, y + this.field_2779 + 4, ACCENT_SOFT);
        graphics.method_25294(x - 2, y - 2, x + this.field_2792 + 2, y + this.field_2779 + 2, 0x55000000);
        // VENTANA opaca.
        graphics.method_25294(x, y, x + this.field_2792, y + this.field_2779, BG);
        borderPanel(graphics, x, y, this.field_2792, this.field_2779, BORDER);

        // CABECERA con fondo (el título se pinta en method_2388).
        graphics.method_25294(x, y, x + this.field_2792, y + 14, HEADER);
        graphics.method_25294(x, y + 14, x + this.field_2792, y + 15, ACCENT_SOFT);

        // VIEWPORT del jugador (izquierda): marco hundido más profundo + player.
        int pvX = x + 8, pvY = y + 19, pvW = 62, pvH = 64;
        graphics.method_25294(pvX, pvY, pvX + pvW, pvY + pvH, BG_SUNKEN);
        borderPanel(graphics, pvX, pvY, pvW, pvH, BORDER);
        if (this.field_22787 != null && this.field_22787.field_1724 != null) {
            // The model is clipped to the viewport minus its 1 px border.
            class_490.method_2486(
                graphics, pvX + 1, pvY + 1, pvX + pvW - 1, pvY + pvH - 1,
                26, 0.0625f, mouseX, mouseY, this.field_22787.field_1724);
        }

        // Tarjeta + slot por cada cosmético.
        card(graphics, x, y, this.field_2797.field_7761.get(0), "Hat", GHOST_WINGS);
        // Slots 0-2 are read without a size check, so the menu must hold at least three slots.
        card(graphics, x, y, this.field_2797.field_7761.get(1), "Back", GHOST_BACKPACK);
        card(graphics, x, y, this.field_2797.field_7761.get(2), "Balloon", GHOST_BALLOON);

        // Inventario y hotbar — slot con marco neutro.
        for (int i = CHEST_SLOTS; i < this.field_2797.field_7761.size(); i++) {
            class_1735 slot = this.field_2797.field_7761.get(i);
            // The frame begins 1 px up and left of the slot and is 18 px wide, which surrounds the
            // 16 px item area.
            int sx = x + slot.field_7873 - 1, sy = y + slot.field_7872 - 1;
            graphics.method_25294(sx, sy, sx + 18, sy + 18, SLOT_BG);
            borderPanel(graphics, sx, sy, 18, 18, BORDER);
        }
    }

    /** Marco limpio (1px) de un panel. */
    private static void borderPanel(class_332 g, int x, int y, int w, int h, int color) {
        g.method_25294(x, y, x + w, y + 1, color);
        g.method_25294(x, y + h - 1, x + w, y + h, color);
        g.method_25294(x, y, x + 1, y + h, color);
        g.method_25294(x + w - 1, y, x + w, y + h, color);
    }

    /** Tarjeta del slot + su etiqueta de texto. La etiqueta va a la IZQUIERDA del slot,
     *  centrada verticalmente en la tarjeta. */
    private void card(class_332 g, int x, int y, class_1735 slot, String label, class_1799 ghostIcon) {
        // Tarjeta de fondo.
        int cx = x + 76, cy = y + slot.field_7872 - 3, cw = 92, ch = 22;
        // The card's top is 3 px above the slot and its height is 22. For slot 0 at y=22, this
        // gives 19..41.
        g.method_25294(cx, cy, cx + cw, cy + ch, CARD_BG);
        borderPanel(g, cx, cy, cw, ch, BORDER);

        // Etiqueta a la IZQUIERDA del slot, alineada a la derecha.
        int labelRight = x + slot.field_7873 - 6;
        // (22 - 8) / 2 = 7, which centres an 8 px line of text in the card.
        int textY = cy + (ch - 8) / 2;
        g.method_51433(this.field_22793, label, labelRight - this.field_22793.method_1727(label), textY,
            TEXT, false);

        // Marco del slot con borde de acento (resalta "vivo").
        g.method_25294(x + slot.field_7873 - 1, y + slot.field_7872 - 1, x + slot.field_7873 + 17, y + slot.field_7872 + 17, SLOT_BG);
        borderPanel(g, x + slot.field_7873 - 1, y + slot.field_7872 - 1, 18, 18, ACCENT);
        // Ícono de muestra atenuado: solo si la ranura está VACÍA (cuando hay ítem real lo
        // dibuja el slot).
        if (!slot.method_7681()) {
            // The ghost icon only draws when the slot is empty. Otherwise the real item is drawn
            // over the same spot.
            int ix = x + slot.field_7873, iy = y + slot.field_7872;
            g.method_51445(ghostIcon, ix, iy);
            g.method_51448().method_22903();
            // The fill is raised 200 on z so the dimming lands over the icon just drawn. Push and
            // pop keep the shift out of later draws.
            g.method_51448().method_46416(0, 0, 200);
            g.method_25294(ix, iy, ix + 16, iy + 16, 0xAA111722); // ícono más apagado = placeholder
            g.method_51448().method_22909();
        }
    }

    @Override
    protected void method_2388(class_332 graphics, int mouseX, int mouseY) {
        // This removes the marker that isOurs looks for, so only the readable title is drawn.
        String clean = this.field_22785.getString().replace("\u200B", "");
        graphics.method_51433(this.field_22793, clean, 8, 3, TEXT, false);
        graphics.method_51439(this.field_22793, this.field_29347,
            this.field_2792 - 8 - this.field_22793.method_1727(this.field_29347.getString()), this.field_25270, TEXT_DIM, false);
    }
}
