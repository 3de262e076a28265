/*
 * Sums and splits the damage and heal of one PVP team over the members passed in at construction.
 * Heal totals add each member's own values. damageTo and healTo walk each member's targets and sum
 * what went to one kind of target, and share turns such a sum into a percentage of the team's
 * total. getDamageTypes groups the members' attack abilities by type, adding the pets' abilities
 * when that setting is on, and returns one line per type, largest first.
 */
package combatlog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The players of one PVP team. Its owner is the combat, so its time is the combat's. Shares are
 * percentages rounded to two decimals; a share of nothing is NaN.
 */
public class TeamNode extends CollectionNodeEntry {

	/**
	 * The team's own list, filled once in the constructor; damageTo and healTo test membership
	 * against it.
	 */
	private final List<Entity> members = new ArrayList<>();

	public TeamNode(String name, Collection<Entity> players, Combat combat) {
		super(name, players, combat);
		members.addAll(players);
	}

	@Override
	public float getHeal() {
		float sum = 0;
		for (Entity e : members)
			sum += e.getHeal();
		return sum;
	}

	@Override
	public float getShieldHeal() {
		float sum = 0;
		for (Entity e : members)
			sum += e.getShieldHeal();
		return sum;
	}

	public float getLostDamage() {
		// Adds two shares that are already rounded and rounds again, so float noise from the
		// addition drops out: 12.34 + 5.67 gives 18.01.
		return round(getLostDamagePets() + getLostDamageOwn());
	}

	public float getLostDamagePets() {
		return share(damageTo(Target.NO_PLAYER), getDamage() + getShieldDamage());
	}

	public float getLostDamageOwn() {
		// OWN_TEAM counts any target in members, including the attacker itself.
		return share(damageTo(Target.OWN_TEAM), getDamage() + getShieldDamage());
	}

	public String getDamageTypes() {
		Map<String, Float> types = new HashMap<>();
		float total = 0;
		for (Entity e : members) {
			List<Ability> abilities = new ArrayList<>(e.getAttackAbilities());
			// The team's damage holds the pets' damage when pets count for their owner.
			if (AdvancedSettings.petsToOwner())
				for (Entity pet : e.getPets())
					abilities.addAll(pet.getAttackAbilities());
			for (Ability a : abilities) {
				// The first ability of a type inserts its amount and later ones add to it; total
				// gets the same amounts, so the type shares add up to about 100.
				types.merge(a.getType(), a.getDamage() + a.getShieldDamage(), Float::sum);
				total += a.getDamage() + a.getShieldDamage();
			}
		}
		List<Map.Entry<String, Float>> list = new ArrayList<>(types.entrySet());
		// Compares b to a, so the largest amount comes first.
		list.sort((a, b) -> Float.compare(b.getValue(), a.getValue()));
		StringBuilder s = new StringBuilder();
		// Each entry starts with a line break, so the text begins with one; with no abilities the
		// result is empty.
		for (Map.Entry<String, Float> type : list)
			s.append("\n    ").append(type.getKey()).append(":\t").append(share(type.getValue(), total)).append("%");
		return s.toString();
	}

	public float getSelfHeal() {
		return share(healTo(Target.SELF), getHeal() + getShieldHeal());
	}

	public float getCrossHeal() {
		// Cross heal leaves out the healer itself, unlike OWN_TEAM for damage.
		return share(healTo(Target.OWN_TEAM), getHeal() + getShieldHeal());
	}

	public float getLostHeal() {
		return share(healTo(Target.OTHERS), getHeal() + getShieldHeal());
	}

	public float getAvgResi() {
		Entity.Avg avg = new Entity.Avg();
		for (Entity e : members)
			avg.add(e.getAvgResi());
		return round(avg.get());
	}

	public float getAvgShieldResi() {
		Entity.Avg avg = new Entity.Avg();
		for (Entity e : members)
			avg.add(e.getAvgShieldResi());
		return round(avg.get());
	}

	/** Which targets a share counts: OWN_TEAM for damage includes the member itself, for heal not. */
	private enum Target {
		NO_PLAYER, OWN_TEAM, SELF, OTHERS
	}

	private float damageTo(Target which) {
		float sum = 0;
		// Only NO_PLAYER tests the target's kind; every other value tests membership.
		for (Entity e : members)
			for (Entity t : e.getTargets())
				if (which == Target.NO_PLAYER ? !t.isPlayer() : members.contains(t))
					sum += e.getDamageAgainst(t) + e.getShieldDamageAgainst(t);
		return sum;
	}

	private float healTo(Target which) {
		float sum = 0;
		// SELF means the healer itself, by identity; OWN_TEAM means another member; any other
		// value means a target outside members.
		for (Entity e : members)
			for (Entity t : e.getHealTargets())
				if (which == Target.SELF ? t == e : which == Target.OWN_TEAM ? t != e && members.contains(t) : !members.contains(t))
					sum += e.getHealTo(t) + e.getShieldHealTo(t);
		return sum;
	}

	private static float share(float part, float whole) {
		// Part 300 of whole 1200 gives 25.0.
		return round(100f * part / whole);
	}

	private static float round(float value) {
		// Rounds to two decimals in double with round-half-even: 0.125 becomes 12.5, then 12, then
		// 0.12.
		return (float) (Math.rint(value * 100d) / 100d);
	}
}
