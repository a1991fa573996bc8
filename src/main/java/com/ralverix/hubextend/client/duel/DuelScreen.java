/*
 * Shows a full-screen duel overlay with no background that renders DuelHud through a DuelGuiDraw
 * each frame and closes itself once DuelClient.active is false. Mouse clicks are hit-tested by
 * DuelHud.at into string ids, and keys are mapped to the same ids for the open menu, so both paths
 * go through click(). click() checks DuelClient state (pending request kind, switch and run flags,
 * team and move data) before it changes DuelHud's menu or sends a choice through DuelClient.choose
 * or run. Esc, Backspace and right click step back to the root menu through back().
 */
package com.ralverix.hubextend.client.duel;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_3417;
import net.minecraft.class_408;
import net.minecraft.class_437;

@Environment(EnvType.CLIENT)
public final class DuelScreen extends class_437 {

    /**
     * Key codes are GLFW values, for example 49..57 for the digit keys 1 to 9.
     */
    private static final int K_T = 84, K_ENTER = 257, K_SLASH = 47, K_ESCAPE = 256,
            K_BACKSPACE = 259, K_F2 = 291, K_F3 = 292, K_F11 = 300,
            K_1 = 49, K_9 = 57, K_F = 70, K_P = 80, K_R = 82, K_Y = 89, K_N = 78;

    public DuelScreen() {
        super(class_2561.method_43470("Pokémon Duel"));
    }

    @Override public boolean method_25421() { return false; }
    @Override public boolean method_25422() { return false; }

    @Override public void method_25420(class_332 g, int mouseX, int mouseY, float partial) {
        // no background
    }

    @Override public void method_25394(class_332 g, int mouseX, int mouseY, float partial) {
        if (!DuelClient.active) { method_25419(); return; }
        try {
            // A new drawing wrapper is built each frame around that frame's context, at depth 0.
            DuelGuiDraw d = new DuelGuiDraw(g, 0f);
            DuelHud.render(d, mouseX, mouseY, true, System.currentTimeMillis());
            d.flush();                        // submit the batched GUI geometry
        } catch (Throwable t) {             // keep the screen alive on render errors
            System.err.println("[HubExtend] duel screen: " + t);
        }
    }

    @Override public void method_25419() {
        // Clears the current screen only when it is this one, so a call after chat or another
        // screen has replaced it leaves that screen open.
        if (field_22787 != null && field_22787.field_1755 == this) field_22787.method_1507(null);
    }

    @Override public boolean method_25402(double x, double y, int button) {
        if (button == 1) { back(); return true; }   // RMB = back
        // Other buttons are hit-tested against the HUD; a miss gives null and nothing happens.
        String id = DuelHud.at(x, y);
        if (id != null) click(id);
        return true;                            // swallow every click
    }

    /** Click dispatch */
    static void click(String id) {
        // A negative reqKind means no request is pending, so every click is ignored, including its
        // sound.
        if (DuelClient.reqKind < 0) return;
        switch (id) {
            case "fight" -> DuelHud.openMenu(DuelHud.Menu.FIGHT);
            // If switching or running is not allowed the menu stays closed, but the click sound at
            // the end still plays.
            case "party" -> { if (DuelClient.canSwitch) DuelHud.openMenu(DuelHud.Menu.PARTY); }
            case "run" -> { if (DuelClient.canRun) DuelHud.openMenu(DuelHud.Menu.RUN); }
            case "back", "run_no" -> back();
            case "run_yes" -> DuelClient.run();
            // Choice kind 0 is a move and kind 1 is a switch; index -1 sends struggle.
            case "struggle" -> DuelClient.choose(0, -1);
            default -> {
                if (id.startsWith("move:")) {
                    // "move:2" gives index 2; an index past the active mon's move list is ignored.
                    int i = Integer.parseInt(id.substring(5));
                    DuelClient.TeamMon m = DuelClient.activeMon();
                    if (m == null || i >= m.moves.size()) return;
                    DuelClient.MoveInfo mi = m.moves.get(i);
                    boolean any = false;
                    // When no move has PP left, any move button submits struggle, even a disabled
                    // one; otherwise a move with no PP or one that is disabled only plays a reject
                    // sound.
                    for (DuelClient.MoveInfo x : m.moves) if (x.pp > 0) { any = true; break; }
                    if (!any) { DuelClient.choose(0, -1); return; }   // struggle
                    if (mi.pp <= 0 || mi.disabled) { DuelClient.sound(class_3417.field_14624.comp_349(), 0.5f, 0.6f); return; }
                    DuelClient.choose(0, i);
                } else if (id.startsWith("mon:")) {
                    int i = Integer.parseInt(id.substring(4));
                    if (i >= DuelClient.team.size()) return;
                    DuelClient.TeamMon m = DuelClient.team.get(i);
                    // Fainted mons and the slot that is myActive while out cannot be chosen; they
                    // get the reject sound instead of a switch.
                    boolean isActive = (i == DuelClient.myActive) && DuelClient.mine().out;
                    if (m.hp <= 0 || isActive) { DuelClient.sound(class_3417.field_14624.comp_349(), 0.5f, 0.6f); return; }
                    DuelClient.choose(1, i);
                }
            }
        }
        // click feedback for menu buttons
        if (!id.startsWith("move:") && !id.startsWith("mon:"))
            DuelClient.sound(class_3417.field_15015.comp_349(), 0.25f, 1.6f);
    }

    private static void back() {
        if (DuelClient.reqKind < 0) return;
        if (DuelClient.reqKind == 1) return;        // no backing out of this request kind
        // Already at root or with no menu open there is nothing to step back to, and no sound
        // plays.
        if (DuelHud.menu == DuelHud.Menu.ROOT || DuelHud.menu == DuelHud.Menu.NONE) return;
        DuelHud.openMenu(DuelHud.Menu.ROOT);
        DuelClient.sound(class_3417.field_15015.comp_349(), 0.2f, 1.2f);
    }

    @Override public boolean method_25404(int key, int scan, int mods) {
        // chat keys open the chat screen
        if (field_22787 != null && (key == K_T || key == K_ENTER || key == K_SLASH)) {
            field_22787.method_1507(new class_408(key == K_SLASH ? "/" : ""));
            return true;
        }
        if (key == K_ESCAPE || key == K_BACKSPACE) {
            // back out of a submenu, otherwise Esc goes to the client's game menu
            boolean deep = DuelClient.reqKind >= 0 && DuelHud.menu != DuelHud.Menu.ROOT
                    && DuelHud.menu != DuelHud.Menu.NONE && DuelClient.reqKind != 1;
            // deep repeats back()'s guards, so at root Esc opens the game menu while Backspace
            // does nothing.
            if (deep) back();
            else if (key == K_ESCAPE && field_22787 != null) field_22787.method_20539(false);
            return true;
        }
        if (key == K_F2 || key == K_F3 || key == K_F11) return super.method_25404(key, scan, mods); // vanilla
        // Digit keys 1..9 become 0..8: key 51 ('3') gives n = 2, and any other key gives -1.
        int n = (key >= K_1 && key <= K_9) ? key - K_1 : -1;
        // This check comes after the chat, Esc and F-key handling, so those keys still work while
        // idle.
        if (DuelClient.reqKind < 0) return true;        // idle: swallow everything, no menu actions
        switch (DuelHud.menu) {
            case ROOT -> {
                // At the root, 1/F, 2/P and 3/R open fight, party and run.
                if (n == 0 || key == K_F) click("fight");
                else if (n == 1 || key == K_P) click("party");
                else if (n == 2 || key == K_R) click("run");
            }
            // Digits 1-4 pick moves 0-3; click() ignores slots past the move list.
            case FIGHT -> { if (n >= 0 && n < 4) click("move:" + n); }
            // Digits 1-6 pick party slots 0-5.
            case PARTY -> { if (n >= 0 && n < 6) click("mon:" + n); }
            case RUN -> {
                // Y or 1 confirms running, and N or 2 cancels.
                if (key == K_Y || n == 0) click("run_yes");
                else if (key == K_N || n == 1) click("run_no");
            }
            default -> { }
        }
        return true;                            // swallow everything
    }
}
