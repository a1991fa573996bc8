package com.ralverix.hubextend.slots;

import java.util.List;

/**
 * Una recompensa del Slots.
 *
 * @param id       identificador estable de la recompensa.
 * @param itemId   item visual de la recompensa.
 * @param count    cantidad del item.
 * @param name     nombre mostrado.
 * @param rarity   rareza de la recompensa.
 * @param limit    tope de entregas.
 * @param weight   peso del sorteo (mayor = más fácil).
 * @param commands comandos de entrega (con %player%).
 * @param lore     líneas de descripción.
 */
public record SlotsReward(
        String id,
        String itemId,
        int count,
        String name,
        SlotsRarity rarity,
        int limit,
        int weight,
        List<String> commands,
        List<String> lore) {
}
