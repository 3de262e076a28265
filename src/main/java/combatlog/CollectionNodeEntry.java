/*
 * Groups several entries into one tree node that acts as a single entry. Totals and counts are
 * sums over the members, and highest values are maxima. Time, and therefore DPS, comes from the
 * owner given at construction instead of from the members.
 */
package combatlog;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;

public class CollectionNodeEntry extends Entry {

    private final Collection<Entry>	coll;
    private final String			name;
    private final DisplayEntry		owner;

    public CollectionNodeEntry(String name, Collection c, DisplayEntry e) {
	super(name, "Collection");
	this.name = name;
	coll = new LinkedList<>();
	// Copies only the DisplayEntry elements into a new list, so later changes to the passed
	// collection are not seen here.
	for (Object o : c)
	    if (o instanceof DisplayEntry)
		coll.add((Entry) o);
	owner = e;
    }

    public Collection<Entry> getCollection() {
	// Read-only view of the internal list.
	return Collections.unmodifiableCollection(coll);
    }

    @Override
    public String getName() {
	return name;
    }

    @Override
    public float getDamage() {
	// Sums over the members, so an empty collection gives 0. The other sum methods follow the same
	// pattern.
	float sum = 0;
	for (DisplayEntry e : coll)
	    sum += e.getDamage();
	return sum;
    }

    @Override
    public float getShieldDamage() {
	float sum = 0;
	for (DisplayEntry e : coll)
	    sum += e.getShieldDamage();
	return sum;
    }

    @Override
    public float getTheoreticalDamage() {
	float sum = 0;
	for (DisplayEntry e : coll)
	    sum += e.getTheoreticalDamage();
	return sum;
    }

    @Override
    public float getHighestDamage() {
	// The maximum starts at 0, so an empty collection gives 0 and negative values never win.
	float max = 0;
	for (DisplayEntry e : coll)
	    if (e.getHighestDamage() > max)
		max = e.getHighestDamage();
	return max;
    }

    @Override
    public int getHits() {
	int sum = 0;
	for (DisplayEntry e : coll)
	    sum += e.getHits();
	return sum;
    }

    @Override
    public int getMisses() {
	int sum = 0;
	for (DisplayEntry e : coll)
	    sum += e.getMisses();
	return sum;
    }

    @Override
    public int getCrits() {
	int sum = 0;
	for (DisplayEntry e : coll)
	    sum += e.getCrits();
	return sum;
    }

    @Override
    public float getCritD(boolean base) {
	float sum = 0;
	for (DisplayEntry e : coll)
	    sum += e.getCritD(base);
	return sum;
    }

    @Override
    public float getUncritD(boolean base) {
	float sum = 0;
	for (DisplayEntry e : coll)
	    sum += e.getUncritD(base);
	return sum;
    }

    @Override
    public float getMaxCritD(boolean base) {
	float max = 0;
	for (DisplayEntry e : coll)
	    if (max < e.getMaxCritD(base))
		max = e.getMaxCritD(base);
	return max;
    }

    @Override
    public float getMaxUncritD(boolean base) {
	float max = 0;
	for (DisplayEntry e : coll)
	    if (max < e.getMaxUncritD(base))
		max = e.getMaxUncritD(base);
	return max;
    }

    @Override
    public int getKills() {
	int sum = 0;
	for (DisplayEntry e : coll)
	    sum += e.getKills();
	return sum;
    }

    @Override
    public float getDamageAgainst(Entity t) {
	float sum = 0;
	for (Entry e : coll)
	    sum += e.getDamageAgainst(t);
	return sum;
    }

    @Override
    public float getShieldDamageAgainst(Entity t) {
	float sum = 0;
	for (Entry e : coll)
	    sum += e.getShieldDamageAgainst(t);
	return sum;
    }

    @Override
    public float getTheoreticalDamageAgainst(Entity t) {
	float sum = 0;
	for (Entry e : coll)
	    sum += e.getTheoreticalDamageAgainst(t);
	return sum;
    }

    @Override
    public float getTheoreticalShieldDamageAgainst(Entity t) {
	float sum = 0;
	for (Entry e : coll)
	    sum += e.getTheoreticalShieldDamageAgainst(t);
	return sum;
    }

    @Override
    public float getHealTo(Entity t) {
	float sum = 0;
	for (Entry e : coll)
	    sum += e.getHealTo(t);
	return sum;
    }

    @Override
    public float getShieldHealTo(Entity t) {
	float sum = 0;
	for (Entry e : coll)
	    sum += e.getShieldHealTo(t);
	return sum;
    }

    @Override
    public int getHitsAgainst(Entity t) {
	int sum = 0;
	for (Entry e : coll)
	    sum += e.getHitsAgainst(t);
	return sum;
    }

    @Override
    public int getCritsAgainst(Entity t) {
	int sum = 0;
	for (Entry e : coll)
	    sum += e.getCritsAgainst(t);
	return sum;
    }

    @Override
    public int getMissesAgainst(Entity t) {
	int sum = 0;
	for (Entry e : coll)
	    sum += e.getMissesAgainst(t);
	return sum;
    }

    @Override
    public String getHighestDamageCreator() {
	// Takes the member with the strictly highest single hit, so on a tie the first one is kept. An
	// Entity member reports its own top damage creator, and any other member reports its own name.
	// The result is empty if no hit is above 0.
	float highest = 0;
	String n = "";
	for (DisplayEntry e : coll)
	    if (e.getHighestDamage() > highest) {
		highest = e.getHighestDamage();
		if (e instanceof Entity)
		    n = e.getHighestDamageCreator();
		else
		    n = e.getName();
	    }
	return n;
    }

    @Override
    public boolean isHeal() {
	// Treated as a heal node when the name contains "heal", ignoring case.
	return name.toLowerCase().contains("heal");
    }

    @Override
    public String getType() {
	// The suffix starts at the last space and includes it. For example, "Ship Heals" gives
	// "Overview —  Heals".
	return "Overview \u2014 " + name.substring(name.lastIndexOf(' '));
    }

    @Override
    public float getDPS() {
	// Both rates use the owner's time, not time taken from the members.
	return getDamage() / owner.getTime();
    }

    @Override
    public float getSDPS() {
	return getShieldDamage() / owner.getTime();
    }

    @Override
    public int getTime() {
	return owner.getTime();
    }

    @Override
    public int getTimeAgainst(Entity t) {
	return ((Entry) owner).getTimeAgainst(t);
    }
}
