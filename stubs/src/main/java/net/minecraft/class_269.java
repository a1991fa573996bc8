// Stand-in for Minecraft's Scoreboard (class_269): objectives, display slots, teams and scores.
package net.minecraft;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class class_269 {
    private final Map<class_8646, class_266> slots = new EnumMap<>(class_8646.class);
    private final Map<String, class_268> teamsByPlayer = new HashMap<>();
    private final Map<class_266, List<class_9011>> scores = new HashMap<>();

    public class_266 method_1189(class_8646 slot) { // getObjectiveForSlot
        return slots.get(slot);
    }

    public void method_1158(class_8646 slot, class_266 objective) { // setObjectiveSlot
        slots.put(slot, objective);
    }

    public class_268 method_1164(String scoreHolder) { // getScoreHolderTeam
        return teamsByPlayer.get(scoreHolder);
    }

    /** Puts a player in a team (stand-in host use). */
    public void joinTeam(String scoreHolder, class_268 team) {
        teamsByPlayer.put(scoreHolder, team);
    }

    /** getScoreboardEntries(objective). */
    public List<class_9011> method_1184(class_266 objective) {
        return scores.computeIfAbsent(objective, o -> new ArrayList<>());
    }
}
