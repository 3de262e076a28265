package combatlog;

import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Calculates the teams in a given combat.
 *
 */
public class TeamCalculation {

    /**
     * The anchor entity for team 1.
     */
    private Entity team1Anchor;
    /**
     * List of all players in this fight.
     */
    private Set<Entity> players = new HashSet<>();
    /**
     * List of the members of team 1.
     */
    private List<Entity> team1 = new LinkedList<>();
    /**
     * List of the members of team 2.
     */
    private List<Entity> team2 = new LinkedList<>();

    /**
     * Adds a new player entity to this combat.
     *
     * @param e
     *            The player
     */
    public void addPlayer(Entity e) {
        players.add(e);
        // Only the first matching player added becomes the anchor here. teamCalculation searches
        // for the anchor again.
        if (e.getType().contains(team1AnchorName) && team1Anchor == null) {
            team1Anchor = e;
        }
    }

    /**
     * Creates two teams from all players in this combat.
     */
    public void teamCalculation() {
        // return if no players are registered at this combat
        team1Anchor = null;
        // With no players, both team lists keep their previous contents.
        if (players.isEmpty()) return;
        // search for anchor player
        for (Entity e : players) {
            if (e.getType().contains(team1AnchorName)) {
                team1Anchor = e;
                break;
            }
        }
        // select arbitrary player as TEAM1 (none found)
        if (team1Anchor == null) {
            team1Anchor = (Entity) players.toArray()[0];
        }
        team1.clear();
        team2.clear();
        // automatic player team assignment algorithm (single steps for the first players, then up to 5 rounds for the rest)
        Set<Entity> teamless = new HashSet<>(players);
        team1.add(team1Anchor);
        teamless.remove(team1Anchor);
        // a level 0 automatic player team assignment algorithm
        Entity candidate = null;
        // The player the anchor damaged most joins team 2. On a tie the player seen first is kept.
        for (Entity target : team1Anchor.getTargets()) {
            if (!teamless.contains(target)) continue;
            if (candidate == null) {
                candidate = target;
            } else {
                if (team1Anchor.getDamageAgainst(target) > team1Anchor.getDamageAgainst(candidate)) {
                    candidate = target;
                }
            }
        }
        if (candidate != null) {
            team2.add(candidate);
            teamless.remove(candidate);
            candidate = null;
        }
        // a level 0 automatic player team assignment algorithm
        for (Entity attacker : team1Anchor.getAttackers()) {
            if (!teamless.contains(attacker)) continue;
            if (candidate == null) {
                candidate = attacker;
            } else {
                if (team1Anchor.getReceivedDamageFrom(attacker) > team1Anchor.getReceivedDamageFrom(candidate)) {
                    candidate = attacker;
                }
            }
        }
        if (candidate != null) {
            team2.add(candidate);
            teamless.remove(candidate);
            candidate = null;
        }
        // a level 1 automatic player team assignment algorithm
        for (Entity healTarget : team1Anchor.getHealTargets()) {
            if (!teamless.contains(healTarget)) continue;
            // ignore entities that TEAM1 has healed less than 20% of its healed values
            if (team1Anchor.getHealTo(healTarget) + team1Anchor.getShieldHealTo(healTarget) < (team1Anchor.getHeal() + team1Anchor.getShieldHeal()) / 5.0F) continue;
            if (candidate == null) {
                candidate = healTarget;
            } else {
                if ((team1Anchor.getHealTo(healTarget) + team1Anchor.getShieldHealTo(healTarget)) > (team1Anchor.getHealTo(candidate) + team1Anchor.getShieldHealTo(candidate))) {
                    candidate = healTarget;
                }
            }
        }
        if (candidate != null) {
            team1.add(candidate);
            teamless.remove(candidate);
            candidate = null;
        }
        // a level 1 automatic player team assignment algorithm (second iteration)
        for (Entity healer : team1Anchor.getHealer()) {
            if (!teamless.contains(healer)) continue;
            // ignore entities that have healed less for TEAM1 than 20% of their healed values
            if (team1Anchor.getReceivedHealFrom(healer) + team1Anchor.getReceivedShieldHealFrom(healer) < (team1Anchor.getReceivedHeal() + team1Anchor.getReceivedShieldHeal()) / 5.0F) continue;
            if (candidate == null) {
                candidate = healer;
            } else {
                if ((team1Anchor.getReceivedHealFrom(healer) + team1Anchor.getReceivedShieldHealFrom(healer)) > (team1Anchor.getReceivedHealFrom(candidate) + team1Anchor.getReceivedShieldHealFrom(candidate))) {
                    candidate = healer;
                }
            }
        }
        if (candidate != null) {
            team1.add(candidate);
            teamless.remove(candidate);
        }
        // a level 2-6 automatic player team assignment algorithm based on the magnitude of damage/healing in comparison to "team ally" and "team enemy"
        // repeat up to 5 times; entities that still cannot be assigned stay without team
        for (int i = 0; i < 5; i++) {
            if (teamless.isEmpty()) break;
            for (Entity e : players) {
                if (!teamless.contains(e)) continue;
                float damage1 = 0;
                float damage2 = 0;
                float heal1 = 0;
                float heal2 = 0;
                for (Entity t : team1) {
                    damage1 += e.getDamageAgainst(t);
                    heal1 += e.getHealTo(t);
                }
                for (Entity t : team2) {
                    damage2 += e.getDamageAgainst(t);
                    heal2 += e.getHealTo(t);
                }
                // check whether the selected entity is dealing magnitudes more damage / healing to reach team and team enemy
                if (damage1 > 0 && damage2 == 0 && heal2 >= heal1) { // special case 1: damage 2 is 0
                    team2.add(e);
                    teamless.remove(e);
                } else if (damage2 > 0 && damage1 == 0 && heal1 >= heal2) { // special case 2: damage 1 is 0
                    team1.add(e);
                    teamless.remove(e);
                } else if ((damage1 / damage2) > 5) { // case 3: damage 1/2 very big
                    team2.add(e);
                    teamless.remove(e);
                } else if ((damage2 / damage1) > 5) { // case 4: damage 2/1 very big
                    team1.add(e);
                    teamless.remove(e);
                } else if ((heal1 / heal2) > 5) { // case 5: heal 1/2 very big
                    team1.add(e);
                    teamless.remove(e);
                } else if ((heal2 / heal1) > 5) { // case 6: heal 2/1 very big
                    team2.add(e);
                    teamless.remove(e);
                }
            }
        }
        // Both teams are sorted using Entity's natural order.
        Collections.sort(team1);
        Collections.sort(team2);
    }

    /**
     * Name used to identify the anchor player of team 1.
     */
    private static String team1AnchorName = "";

    /**
     * Defines the user's name (as it is displayed in the combat log).
     *
     * @param anchorName
     *            the name to be displayed for the user
     */
    public static void setAnchorName(String anchorName) {
        // null is ignored and the previous name is kept.
        if (anchorName != null) {
            TeamCalculation.team1AnchorName = anchorName;
        }
    }

    /**
     * @return the user's name used in the combat log or "@handle" if none is set
     */
    public static String getAnchorName() {
        // An unset name is reported as "@handle". The stored name is not changed.
        if (TeamCalculation.team1AnchorName.equals("")) {
            return "@handle";
        } else {
            return TeamCalculation.team1AnchorName;
        }
    }

    /**
     * @return the first team of players as list
     */
    public List<Entity> getTeam1() {
        // Returns the internal list, which the next teamCalculation clears and refills.
        return team1;
    }

    /**
     * @return the second team of players as list
     */
    public List<Entity> getTeam2() {
        return team2;
    }
}
