/*
 * Represents one ability owned by an entity, with a heal flag fixed at construction. Its DPS and
 * shield DPS divide totals by getTime, so switching the time source also changes both rates.
 */
package combatlog;

public class Ability extends Entry {

    private Entity		owner;
    private boolean		isHeal;

    public Ability(String name, Entity owner, String type, boolean heal) {
	super(name, type);
	this.owner = owner;
	this.isHeal = heal;
    }

    public Entity getOwner() {
	return owner;
    }

    @Override
    public String getHighestDamageCreator() {
	return "";
    }

    @Override
    public boolean isHeal() {
	return isHeal;
    }

    @Override
    public float getDPS() {
	return getDamage() / getTime();
    }

    @Override
    public float getSDPS() {
	return getShieldDamage() / getTime();
    }

    @Override
    public int getTime() {
	// With AdvancedSettings.abilitiesByOwner on, time comes from the owning entity, overall or per
	// target, instead of the ability's own tracked time.
	if(AdvancedSettings.abilitiesByOwner())
	    return owner.getTime();
	return super.getTime();
    }

    @Override
    public int getTimeAgainst(Entity t) {
	if(AdvancedSettings.abilitiesByOwner())
	    return owner.getTimeAgainst(t);
	return super.getTimeAgainst(t);
    }
}
