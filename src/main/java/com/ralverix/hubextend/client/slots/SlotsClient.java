package com.ralverix.hubextend.client.slots;

import com.ralverix.hubextend.packets.spins.SpinDataPacket;
import com.ralverix.hubextend.packets.spins.SpinOpenRequestPacket;
import com.ralverix.hubextend.packets.spins.SpinPackets;
import com.ralverix.hubextend.packets.spins.SpinProgressPacket;
import com.ralverix.hubextend.packets.spins.SpinResultPacket;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;

/** Registra los receptores de red y abre la pantalla desde el cliente. Solo corre en el cliente. */
@Environment(EnvType.CLIENT)
public final class SlotsClient {

    private SlotsClient() {}

    /** Registra los tipos de paquete, el menú del cliente y los {@code registerGlobalReceiver}. */
    public static void register() {
        // The packet types are registered before any receiver below is bound to their TYPE.
        SpinPackets.registerTypes();
        SpinsMenuClient.register();
        ClientPlayNetworking.registerGlobalReceiver(SpinDataPacket.TYPE, (packet, context) -> {
            // Aplica el dato en el hilo del juego.
            context.client().execute(() -> {
                net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
                net.minecraft.class_437 current = mc.field_1755;
                SlotsScreen screen = current instanceof SlotsScreen s ? s : null;
                // A null id becomes "", so the wildcard checks below never see null.
                String incoming = packet.machineId() == null ? "" : packet.machineId();
                // Si la pantalla activa es de esta máquina se actualiza; si no, solo open=true y ok
                // abren una pantalla NUEVA. machineId "" = comodín para la máquina única (/slots).
                boolean mine = screen != null
                        && (screen.machineId().isEmpty() || incoming.isEmpty()
                                || screen.machineId().equals(incoming));
                // An empty id on either side matches, so a wildcard packet updates whatever slots
                // screen is open. Data for another machine is dropped unless it is both open and
                // ok, in which case it replaces the current screen.
                if (mine) {
                    screen.applyData(packet);
                } else if (packet.open() && packet.ok()) {
                    mc.method_1507(new SlotsScreen(packet));
                }
            });
        });
        // Progreso: se aplica a la pantalla de slots activa, sea cual sea su máquina.
        ClientPlayNetworking.registerGlobalReceiver(SpinProgressPacket.TYPE, (packet, context) -> {
            context.client().execute(() -> {
                net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
                net.minecraft.class_437 current = mc.field_1755;
                // Progress packets carry no machine check, so they reach any open slots screen.
                if (current instanceof SlotsScreen s) {
                    s.applyProgress(packet);
                }
            });
        });
        // Resultado del giro: se pasa a la pantalla activa solo si es de ESA máquina.
        // machineId "" (o vacío en la pantalla) = comodín máquina única.
        ClientPlayNetworking.registerGlobalReceiver(SpinResultPacket.TYPE, (packet, context) -> {
            context.client().execute(() -> {
                net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
                net.minecraft.class_437 current = mc.field_1755;
                if (current instanceof SlotsScreen s) {
                    String mine = s.machineId();
                    String his = packet.machineId() == null ? "" : packet.machineId();
                    // Unlike the data handler, this also accepts a null id on the screen. A result
                    // for another machine is silently ignored.
                    if (mine == null || mine.isEmpty() || his.isEmpty() || mine.equals(his)) {
                        s.applyResult(packet);
                    }
                }
            });
        });
    }

    /** Abre la pantalla de la máquina única ({@code /slots}). */
    public static void openSlots() {
        openSpin("");
    }

    /** Abre el menú de la máquina dada y le pide sus datos al servidor. */
    public static void openSpin(String machineId) {
        openSpin(machineId, false);
    }

    /** Igual, indicando si se abre desde el menú Slots. */
    public static void openSpin(String machineId, boolean fromMenu) {
        net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
        // A null id becomes "", which means the single machine opened by /slots.
        String id = machineId == null ? "" : machineId;

        // Pantalla nueva de ESTA máquina (machineId = clave).
        SlotsScreen screen = new SlotsScreen(id);
        // The screen opens before the request is sent, so it shows even offline or if sending
        // fails. Its data arrives later through the SpinDataPacket receiver, which matches by this
        // id.
        mc.method_1507(fromMenu ? screen.fromMenu() : screen);
        // Pide los datos de la máquina al servidor si hay conexión.
        if (mc.method_1562() != null) {
            try {
                ClientPlayNetworking.send(new SpinOpenRequestPacket(id));
            } catch (Throwable t) {
                // Si no se pudo pedir, la pantalla ya quedó abierta igual.
                System.err.println("[Spins] No se pudo pedir datos al servidor: " + t.getMessage());
            }
        }
    }
}
