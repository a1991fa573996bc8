/*
 * Each test starts a client, reloads the test pack, and puts a sword carrying the value 7 in the
 * hand slot. It then runs client commands and reads back only the chat lines they add. Static
 * lookups on Armor3DModels are checked next to the command output, so both the loaded registry and
 * its text report are covered. Each test stops its host, so a forced uv mode or a live adjustment
 * does not carry into the next test.
 */
package com.ralverix.hubextend.client.armor3d;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.class_1304;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_746;
import net.minecraft.class_9280;
import net.minecraft.class_9334;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Host;

/**
 * 3D armour from a test resource pack (armor3d-pack: a registry2.json naming one good model, one
 * missing, one that does not parse and an entry without a model), with the player holding the
 * registered sword, and the client commands /armor3d and /hubdebug.
 */
class Armor3DTest {
    @TempDir
    Path gameDir;

    Host host;
    Path pack;

    @BeforeEach
    void start() throws Exception {
        host = Host.client(gameDir);
        // The pack folder is read from the test classpath; if it is absent, getResource returns
        // null and toURI throws.
        pack = Path.of(getClass().getResource("/armor3d-pack").toURI());
        host.reloadResources(pack);
        class_1799 sword = new class_1799(class_1802.field_8802);
        // The 7 set here is what the registry key minecraft:diamond_sword#7 matches in the lookups
        // and chat lines below.
        sword.method_57379(class_9334.field_49637, new class_9280(7));
        host.client().field_1724.method_5673(class_1304.field_6173, sword);
    }

    @AfterEach
    void stop() {
        host.stop();
    }

    /** Runs a client command; the chat lines it printed, without formatting codes. */
    private List<String> run(String command) {
        // Chat lines already present are counted first, so only this command's output is returned;
        // replaceAll drops each section sign with the character after it, e.g. "§6Hi" becomes
        // "Hi".
        int before = host.chat().size();
        host.clientCommand(command);
        return host.chat().subList(before, host.chat().size()).stream()
                .map(class_2561::getString).map(s -> s.replaceAll("§.", "")).toList();
    }

    @Test
    void reloadLoadsThePackAndInfoReportsTheHeldEntry() {
        Armor3DModels.Model corona = Armor3DModels.model("corona");
        // Appending "" turns each bone name into a String whatever its type, so the list compares
        // against plain strings.
        assertEquals(List.of("head"), corona.roots.stream().map(b -> b.name + "").toList());
        assertEquals("helmet", corona.roots.get(0).piece);
        assertEquals(1, corona.roots.get(0).quads.size());
        // lookup matches on item id, value and slot: the same key gives corona for field_6169 and
        // null for field_6174, and lookupHeld finds nothing for it.
        assertEquals("corona", Armor3DModels.lookup("minecraft:diamond_sword", 7, class_1304.field_6169).model());
        assertNull(Armor3DModels.lookup("minecraft:diamond_sword", 7, class_1304.field_6174));
        assertNull(Armor3DModels.lookupHeld("minecraft:diamond_sword", 7));

        List<String> info = run("armor3d");
        // Three registry entries but one model: the three warnings are the skipped entry and the
        // two broken models listed in the next test.
        assertEquals("▸ ARMOR3D (3 registros, 1 modelos · uv blockbench (pack) · 3 avisos)", info.get(0));
        assertEquals("  mano: minecraft:diamond_sword#7 » corona/helmet", info.get(1));
        assertTrue(info.contains("    aqui no hacen nada: grip"));
        // armor3d alone and armor3d info must print identical lines.
        assertEquals(info, run("armor3d info"));
    }

    @Test
    void warningsListTheSkippedEntryAndTheBrokenModels() {
        List<String> warnings = run("armor3d avisos");
        assertEquals("▸ ARMOR3D avisos (3)", warnings.get(0));
        assertEquals("  minecraft:elytra#3: sin \"model\", se ignora", warnings.get(1));
        assertEquals("  modelo mochila roto: no existe armor3d/mochila.bbmodel", warnings.get(2));
        // Only the prefix of the unparseable model's warning is fixed; the rest of that line is
        // not checked.
        assertTrue(warnings.get(3).startsWith("  modelo rota roto: "));
        // The keys must come out as mochila then rota, the same order as the warning lines.
        assertEquals(List.of("mochila", "rota"), List.copyOf(Armor3DModels.brokenModels().keySet()));

        // Reloading with no pack argument leaves the test pack out, so there are no warnings and
        // nothing worn or held is armor3d.
        host.reloadResources();
        assertEquals(List.of("[armor3d] Sin avisos: el registry se leyo entero."), run("armor3d avisos"));
        assertEquals("  No llevas nada armor3d (en la mano, en cosmetics ni puesto).", run("armor3d").get(1));
    }

    @Test
    void uvForcesAModeOnThisClientAndReloadsTheModels() {
        // Before any forcing, the single loaded model uses the pack's blockbench mode.
        assertEquals("  modelos: 0 legacy, 1 blockbench", run("armor3d uv").get(1));
        // Forcing legacy reloads the models at once, so corona's uvMode changes without a resource
        // reload.
        List<String> forced = run("armor3d uv legacy");
        assertEquals("[armor3d] uv legacy (solo en este cliente, hasta reiniciar) — modelos recargados", forced.get(0));
        assertEquals("  modelos: 1 legacy, 0 blockbench", forced.get(1));
        assertEquals("legacy", Armor3DModels.model("corona").uvMode);
        assertEquals("▸ ARMOR3D uv — pack: blockbench · forzado en este cliente: legacy", run("armor3d uv").get(0));

        // uv pack removes the override and reloads again, returning corona to blockbench.
        assertEquals("[armor3d] uv del pack (blockbench) — modelos recargados", run("armor3d uv pack").get(0));
        assertEquals("blockbench", Armor3DModels.model("corona").uvMode);
    }

    @Test
    void adjustKeepsALiveTransformOverTheRegistryUntilReset() {
        // A zero on any scale axis is refused with a message and no change.
        assertEquals(List.of("[armor3d] scale no puede ser 0."), run("armor3d ajustar scale 1 0 1"));
        // A single number sets all three axes: 1.5 becomes 1.50 1.50 1.50, printed to two
        // decimals.
        assertEquals("[armor3d] minecraft:diamond_sword#7 (mano) » scale 1.50 1.50 1.50", run("armor3d ajustar scale 1.5").get(0));
        assertTrue(run("armor3d").contains("    ajuste: scale 1.50 1.50 1.50 (en vivo, sin guardar)"));
        // The registry entry with the live scale merged in, written as 1.5 rather than 1.50;
        // ajustar linea prints it as its second line, and the same text is read back from
        // field_1774.method_1460().
        String line = "\"minecraft:diamond_sword#7\": {\"model\":\"corona\",\"piece\":\"helmet\",\"grip\":[0,1,0],\"scale\":[1.5,1.5,1.5]}";
        assertEquals(line, run("armor3d ajustar linea").get(1));
        assertEquals(line, host.client().field_1774.method_1460());

        // The first reset drops the live transform; a second reset finds none and says so instead
        // of staying silent.
        assertEquals(List.of("[armor3d] minecraft:diamond_sword#7 vuelve a lo que dice el registry."), run("armor3d ajustar reset"));
        assertEquals(List.of("[armor3d] minecraft:diamond_sword#7 no tenia ajuste en vivo."), run("armor3d ajustar reset"));
        // With class_1799.field_8037 in the hand slot there is nothing to adjust, so ajustar fails
        // with the nothing-worn message.
        host.client().field_1724.method_5673(class_1304.field_6173, class_1799.field_8037);
        assertTrue(run("armor3d ajustar offset 1 2 3").get(0).startsWith("[armor3d] No llevas nada armor3d"));
    }

    @Test
    void hubdebugPrintsItsReport() {
        List<String> report = run("hubdebug");
        // The second line is checked, and the assertion prints it on failure; REG 3/1 matches the
        // three entries and one model in the armor3d header.
        assertTrue(report.get(1).startsWith("[HubDebug] HUELLA » HE 1.0.0 | SIG -++ | REG 3/1 "), report.get(1));
        assertTrue(report.contains("▸ ARMOR3D  (3 registros, 1 modelos, dibujados=0 fallos=0)"));
        // hubdebug armor3d lists models from its second line, each starting with the name and a #.
        assertTrue(run("hubdebug armor3d").get(1).startsWith("  corona #"));
    }

    @Test
    void aLoopingAnimationWithoutAUsableLengthHoldsItsFirstFrame() {
        class_746 player = host.client().field_1724;
        // With field_6012 at 30 and a partial tick of 0.5, a looping animation whose length cannot
        // be used must still report time 0.
        player.field_6012 = 30;
        assertEquals(0f, Armor3DRenderer.playingFor(player, Armor3DModels.model("corona"), 0.5f).time());
    }
}
