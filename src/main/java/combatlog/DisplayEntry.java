package combatlog;

public abstract class DisplayEntry implements Comparable<DisplayEntry> {
	
	public abstract String getName();
	
	public abstract String getType();
	
	public abstract float getDamage();
	
	public abstract float getShieldDamage();
	
	public abstract float getTheoreticalDamage();
	
	public abstract float getHighestDamage();
	
	public abstract String getHighestDamageCreator();
	
	public abstract int getHits();
	
	public abstract int getMisses();
	
	public abstract int getCrits();
	
	public abstract int getFlanks();
	
	public abstract int getKills();
	
	public abstract boolean isHeal();
	
	public abstract float getDPS();
	
	public abstract float getSDPS();
	
	public abstract int getTime();
	
	public abstract float getCritD(boolean aoe);
	
	public abstract float getUncritD(boolean aoe);
	
	public abstract float getMaxCritD(boolean aoe);
	
	public abstract float getMaxUncritD(boolean aoe);
	
	
	
	/**
	 * Defaults to the display name. It is used as the tie-breaker in compareTo.
	 */
	public String getNameID() {
		return getName();
	}
	
	/**
	 * By default a heal is reported through the damage value, so subclasses that track healing
	 * separately must override this.
	 */
	public float getHeal() {
		return getDamage();
	}
	
	public float getShieldHeal() {
		return getShieldDamage();
	}
	
	/**
	 * Entities whose type contains the anchor name come first, the rest is sorted by name.
	 */
	@Override
	public int compareTo(DisplayEntry e) {
		// Entities whose type contains the anchor name sort before all others; among themselves
		// they are sorted like the rest. When names tie, entities are ordered by ID, so the other
		// entry must also be an Entity.
		if (this instanceof Entity) {
			if (this.getType().contains(TeamCalculation.getAnchorName()) && !e.getType().contains(TeamCalculation.getAnchorName()))
				return -1;
			if (e.getType().contains(TeamCalculation.getAnchorName()) && !this.getType().contains(TeamCalculation.getAnchorName()))
				return 1;
		}
		int byName = getName().toLowerCase().compareTo(e.getName().toLowerCase());
		if (byName == 0 && this instanceof Entity)
			return getNameID().toLowerCase().compareTo(((Entity)e).getNameID().toLowerCase());
		return byName;
	}
	
}
