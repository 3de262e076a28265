/*
 * Accumulates combat-log statistics for one named source: an ability, or, when the object is an
 * Entity, a combatant that also receives damage. Each hit enters through addDamage or
 * addIncomingDamage. These feed an overall DamageCollection and one collection per target or
 * attacker; outgoing damage is also split into crit and non-crit sums and kept as a per-time-code
 * damage and DPS history. DamageCollection is a non-static inner class, so second counting in any
 * collection writes the entry's shared firstHitTime and lastHitTime. Time-based getters choose
 * their divisor from the DPS mode in AdvancedSettings and the current Combat, and meltTogether
 * folds a same-named entry into this one.
 */
package combatlog;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import jgraphics.JGraphics;

public abstract class Entry extends DisplayEntry{

        private String name;
	private String type;
	private Color color;
        /**
         * Overall outgoing totals; every addDamage call adds to it whatever the target, so it also
         * holds hits whose entity is null.
         */
        private DamageCollection damage;
	/**
	 * Overall received totals; like attackers, it is created only for Entity instances, so every
	 * received-damage getter relies on the object being an Entity.
	 */
	private DamageCollection damageIN;
        /**
         * Sums and one-hit maxima of outgoing hull plus shield damage, split by whether the call
         * reported any crit; the Base variants hold the theoretical figure instead. Only addDamage
         * fills them.
         */
        private float uncritD;
        private float uncritBaseD;
        private float maxUncritD;
        private float maxUncritBaseD;

        private float critD;
        private float critBaseD;
        private float maxCritD;
        private float maxCritBaseD;
        private Map<Entity,DamageCollection> targets;
	private Map<Entity,DamageCollection> attackers;
	/**
	 * Keyed by the time code given to addDamage: dpsAtTime keeps the running DPS after the latest
	 * hit at that code, dmgAtTime the summed hull and shield damage of every hit at that code.
	 */
	private Map<Long,Float> dpsAtTime;
	private Map<Long,Float> dmgAtTime;

	/**
	 * Written by addSecond of any of this entry's collections, outgoing or incoming; a
	 * firstHitTime of 0 is read as not set yet.
	 */
	long firstHitTime;
	long lastHitTime;

	public Entry(String n, String type){
            name = n;
            // The placeholder is set before the switch below, so it never gets a source suffix.
            if (name.equals("")){
                name = "Unknown ability";
            }
            this.type=type;
            damage = new DamageCollection(0,0,0,0);
            uncritD = 0;
            critD = 0;
            
            this.targets = new HashMap<>();
            color=JGraphics.createRandomColor();
            dpsAtTime = new HashMap<>();
            dmgAtTime = new HashMap<>();
            firstHitTime = 0;
            lastHitTime = 0;

            // For entries that are not an Entity, damageIN and attackers stay null.
            if(this instanceof Entity){
                damageIN = new DamageCollection(0, 0, 0, 0);
                attackers = new HashMap<>();
            }
        
        // Two log names are made distinct by their source, e.g. "Plasma Fire" becomes "Plasma Fire
        // (From Torpedo)"; getName returns the changed name and meltTogether compares it.
        switch (name) {
            case "Plasma - Plasma Fire":
                name = name+" (From Energyweapon)";
                break;
            case "Plasma Fire":
                name = name+" (From Torpedo)";
                break;
            default:
                break;
        }
    }

        @Override
        public String getName(){
            return this.name;
        }
	public void setName(String newname){
            this.name=newname;
	}
        @Override
        public String getType(){
            return this.type;
        }
        /**
         * "Shield" is never recorded. A type that is empty or contains "Shield" is replaced; any
         * other gains the new type after a comma unless it already contains it as a substring,
         * e.g. "Energy" then "Kinetic" gives "Energy, Kinetic", and a second "Kinetic" changes
         * nothing.
         */
        public void setType(String type){
            if(!type.equals("Shield")){
                if((this.type.contains("Shield") || this.type.equals(""))){
                    this.type = type;
                }else{
                    if(!(this.type.contains(type))){
                        this.type+=", "+type;
                    }
                }
            }

        }
        public boolean isPlayer(){
            return false;
        }
        @Override
        public int getHits(){
            return this.damage.uses;
        }
        /**
         * Like each ...Against and ...From getter, returns 0 for an entity with no collection in
         * the map instead of failing on the missing key.
         */
        public int getHitsAgainst(Entity target){
            if(this.targets.containsKey(target)){
                return this.targets.get(target).uses;
            }else{
                return 0;
            }
        }
        @Override
        public int getMisses(){
            return this.damage.misses;
        }
        public int getMissesAgainst(Entity target){
            if(this.targets.containsKey(target)){
                return this.targets.get(target).misses;
            }else{
                return 0;
            }
        }
        @Override
        public int getCrits(){
            return this.damage.crits;
        }
        public int getCritsAgainst(Entity target){
            if(this.targets.containsKey(target)){
                return this.targets.get(target).crits;
            }else{
                return 0;
            }
        }
        @Override
        public int getFlanks(){
            return this.damage.flanks;
        }
        public int getFlanksAgainst(Entity target){
            if(this.targets.containsKey(target)){
                return this.targets.get(target).flanks;
            }else{
                return 0;
            }
        }
        @Override
        public int getKills(){
            return this.damage.kills;
        }
        public int getKillsAgainst(Entity target){
            if(this.targets.containsKey(target)){
                return this.targets.get(target).kills;
            }else{
                return 0;
            }
        }
        @Override
        public float getDamage(){
            return this.damage.damage;
        }
        public float getDamageAgainst(Entity target){
            if(this.targets.containsKey(target)){
                return this.targets.get(target).damage;
            }else{
                return 0;
            }
        }
        @Override
        public float getShieldDamage(){
            return this.damage.shield;
        }
        public float getShieldDamageAgainst(Entity target){
            if(this.targets.containsKey(target)){
                return this.targets.get(target).shield;
            }else{
                return 0;
            }
        }

        @Override
        public float getTheoreticalDamage(){
            return this.damage.theoretical;
        }
        public float getTheoreticalDamageAgainst(Entity target){
            if(this.targets.containsKey(target)){
                return this.targets.get(target).theoretical;
            }else{
                return 0;
            }
        }

        public float getTheoreticalShieldDamage(){
            return this.damage.shieldTheo;
        }
        public float getTheoreticalShieldDamageAgainst(Entity target){
            if(this.targets.containsKey(target)){
                return this.targets.get(target).shieldTheo;
            }else{
                return 0;
            }
        }


        @Override
        public float getHighestDamage(){
            return this.damage.highestDamage;
        }
        public void setHighestDamage(float h){
            this.damage.highestDamage = h;
        }
	public float getReceivedHighestDamage(){
            return this.damageIN.highestDamage;
	}
	public float getHighestDamageAgainst(Entity target){
            if(targets.containsKey(target)){
                return targets.get(target).highestDamage;
            }else{
                return 0;
            }
	}
	public float getReceivedHighestDamageFrom(Entity attacker){
            if(attackers.containsKey(attacker)){
                return attackers.get(attacker).highestDamage;
            }else{
                return 0;
            }
	}



	public float getReceivedDamage(){
            return this.damageIN.damage;
	}
	public float getReceivedDamageFrom(Entity attacker){
            if(attackers.containsKey(attacker)){
                return attackers.get(attacker).damage;
            }else{
                return 0;
            }
	}
        public float getReceivedShieldDamage(){
            return this.damageIN.shield;
        }
        public float getReceivedShieldDamageFrom(Entity attacker){
            if(attackers.containsKey(attacker)){
                return attackers.get(attacker).shield;
            }else{
                return 0;
            }
        }

        public float getReceivedTheoreticalDamage(){
            return this.damageIN.theoretical;
        }
        public float getReceivedTheoreticalDamageFrom(Entity attacker){
            if(attackers.containsKey(attacker)){
                return attackers.get(attacker).theoretical;
            }else{
                return 0;
            }
        }

        public float getReceivedTheoreticalShieldDamage(){
            return this.damageIN.shieldTheo;
        }
        public float getReceivedTheoreticalShieldDamageFrom(Entity attacker){
            if(attackers.containsKey(attacker)){
                return attackers.get(attacker).shieldTheo;
            }else{
                return 0;
            }
        }




        public int getReceivedHits(){return this.damageIN.uses; }
        public int getReceivedHitsFrom(Entity attacker){
            if(attackers.containsKey(attacker)){
                return attackers.get(attacker).uses;
            }else{
                return 0;
            }
        }
        public int getReceivedCrits(){return this.damageIN.crits; }
        public int getReceivedCritsFrom(Entity attacker){
            if(attackers.containsKey(attacker)){
                return attackers.get(attacker).crits;
            }else{
                return 0;
            }
        }
        public int getReceivedFlanks(){return this.damageIN.flanks; }
        public int getReceivedFlanksFrom(Entity attacker){
            if(attackers.containsKey(attacker)){
                return attackers.get(attacker).flanks;
            }else{
                return 0;
            }
        }
        public int getReceivedMisses(){return this.damageIN.misses; }
        public int getReceivedMissesFrom(Entity attacker){
            if(attackers.containsKey(attacker)){
                return attackers.get(attacker).misses;
            }else{
                return 0;
            }
        }


	/**
	 * Healing is recorded through addDamage like damage, so healing to a target is read from the
	 * same per-target hull and shield figures.
	 */
	public float getHealTo(Entity target){
            return getDamageAgainst(target);
	}
        public float getShieldHealTo(Entity target){
            return getShieldDamageAgainst(target);
	}
        public Color getColor(){
            return color;
        }
        public void setColor(Color c) {
            color = c;
        }
	
        // DPS_BY_OVERALL_COMBAT_TIME uses the whole combat time, DPS_BY_ENTITIYS_OVERALL_TIME the span between first and last hit
        @Override
	public int getTime(){
		// Entries typed "Pet-Sum" always use their own counted seconds, whatever the DPS mode.
		if(this.getType().equals("Pet-Sum")){
		    return damage.seconds;
		}
		if(AdvancedSettings.getDPSCalculation()==AdvancedSettings.DPS_BY_OVERALL_COMBAT_TIME){
			return Combat.currentCombat.getTime();
		}else if (AdvancedSettings.getDPSCalculation()==AdvancedSettings.DPS_BY_ENTITIYS_OVERALL_TIME){
			// The hit times are longs; their difference is cast to int.
			return (int)(this.lastHitTime-this.firstHitTime);
                } else {
			// Any other mode divides by the time-code changes counted for outgoing damage.
			return damage.seconds;
		}
	}
        /**
         * In DPS_BY_ENTITIYS_OVERALL_TIME this uses the same first and last hit times as outgoing damage, because both
         * collections write those fields.
         */
        public int getIncomingTime(){
		if(AdvancedSettings.getDPSCalculation()==AdvancedSettings.DPS_BY_OVERALL_COMBAT_TIME){
			return Combat.currentCombat.getTime();
		}else if (AdvancedSettings.getDPSCalculation()==AdvancedSettings.DPS_BY_ENTITIYS_OVERALL_TIME){
			return (int)(this.lastHitTime-this.firstHitTime);
                } else {
			// In the default mode incoming time uses the seconds counted by damageIN, separate
			// from outgoing seconds.
			return damageIN.seconds;
		}
        }
	/**
	 * Overwrites the counted outgoing seconds that getTime uses in the default mode and for
	 * "Pet-Sum" entries.
	 */
	public void setTime(int sec){
            this.damage.seconds = sec;
	}
        @Override
        public float getDPS(){
            // Float division: a time of 0 yields Infinity, or NaN if damage is also 0, rather than
            // an exception.
            return getDamage()/getTime();
        }
        @Override
        public float getSDPS(){
            return getShieldDamage()/getTime();
        }
        public float getDPSAgainst(Entity target){
            return getDamageAgainst(target)/getTimeAgainst(target);
        }
        public float getSDPSAgainst(Entity target){
            return getShieldDamageAgainst(target)/getTimeAgainst(target);
        }
	/**
	 * An unknown target gives 0, so getDPSAgainst for it yields NaN unless DPS_BY_OVERALL_COMBAT_TIME applies.
	 */
	public int getTimeAgainst(Entity target){
            if(AdvancedSettings.getDPSCalculation() == AdvancedSettings.DPS_BY_OVERALL_COMBAT_TIME){
		return Combat.currentCombat.getTime();
            }
            if(targets.containsKey(target)){
                return targets.get(target).seconds;
            }else{
                return 0;
            }
	}
	/**
	 * Mirrors getTimeAgainst for received damage; an unknown attacker also gives 0 outside the
	 * overall-combat mode.
	 */
	public int getTimeFrom(Entity attacker){
            if(AdvancedSettings.getDPSCalculation() == AdvancedSettings.DPS_BY_OVERALL_COMBAT_TIME){
		return Combat.currentCombat.getTime();
            }
            if(attackers.containsKey(attacker)){
                return attackers.get(attacker).seconds;
            }else{
                return 0;
            }
	}

	public float getDPSAtTime(long timeCode){
		if(dpsAtTime.containsKey(timeCode)){
			return dpsAtTime.get(timeCode);
                }
                // With no stored value, a time code after the last counted outgoing one gives
                // negative infinity and an earlier one 0; with no hits lastTimeCode is still -1,
                // so any code of 0 or more gives negative infinity.
                if(this.damage.lastTimeCode<timeCode){
                    return Float.NEGATIVE_INFINITY;
                }
		return 0;
	}
	/**
	 * Unlike getDPSAtTime, a time code without hits always gives 0.
	 */
	public float getDMGAtTime(long timeCode){
		if(dmgAtTime.containsKey(timeCode)){
			return dmgAtTime.get(timeCode);
                }
		return 0;
	}

        @Override
        public float getCritD(boolean base){
            return base ? this.critBaseD : this.critD ;
        }

        @Override
        public float getUncritD(boolean base){
            return base ? this.uncritBaseD : this.uncritD;
        }

        @Override
        public float getMaxCritD(boolean base){
            return base ? this.maxCritBaseD : this.maxCritD;
        }

        @Override
        public float getMaxUncritD(boolean base){
            return base ? this.maxUncritBaseD : this.maxUncritD;
        }



	/**
	 * Counts a second of outgoing time without adding any damage.
	 */
	public void addSecond(long timeCode){
            damage.addSecond(timeCode);
	}
	public void addDamage(int n,
                            float real, float shield,
                            float theoretical, float theoretical_shield,
                            Entity entity, int crits, int miss, int flanks, int kills, long timeCode){
		
            // A theoretical value of 0 is read as not supplied and replaced by actual hull plus
            // shield, e.g. real 100 and shield 50 give 150; the replaced value is what the
            // collections receive.
            if(theoretical == 0){
                theoretical = real+shield;
            }
            damage.addDamage(n,real,shield,theoretical,theoretical_shield,entity, crits, miss, flanks, kills, timeCode);
                // The whole call counts as critical when crits is above 0, so a call with n of 3
                // and crits of 1 puts all its damage into the crit sums.
                if(crits>0){
                    critBaseD+=theoretical;
                    critD+=real+shield;
                    if(theoretical>this.maxCritBaseD){
                        this.maxCritBaseD=theoretical;
                    }
                    if(real+shield>this.maxCritD){
                        this.maxCritD=real+shield;
                    }
                }else{
                    uncritBaseD+=theoretical;
                    uncritD+=real+shield;
                    if(theoretical>this.maxUncritBaseD){
                        this.maxUncritBaseD=theoretical;
                    }
                    if(real+shield>this.maxUncritD){
                        this.maxUncritD=real+shield;
                    }
                }


		// Computed after damage.addDamage, so the stored DPS includes this hit and any second it
		// just counted, e.g. 300 damage over 3 seconds stores 100.
		dpsAtTime.put(timeCode, (damage.damage+damage.shield)/getTime());
		// Reads the earlier value for this time code first, so several hits in the same code add
		// up.
		dmgAtTime.put(timeCode, getDMGAtTime(timeCode)+real+shield);
		if(entity!=null){
			if(!targets.containsKey(entity)){
                            targets.put(entity, new DamageCollection(0,0,0,0));
			}
                        // The target collection gets a null entity and 0 kills; kills reach it
                        // only for non-pet targets, while the overall collection above took them
                        // regardless.
                        targets.get(entity).addDamage(n,real,shield,theoretical,theoretical_shield, null,crits, miss, flanks, 0, timeCode);
			if(!entity.isPet()){
                            targets.get(entity).kills+=kills;
			}
		}
		
	}
	public void addIncomingDamage(float hull, float shield,
			float theoretical, float theoretical_shield,
				Entity attacker, String type, int crits, int miss, int flanks, int kills, long timeCode){
		// Each incoming call counts as exactly one hit.
		damageIN.addDamage(1,hull,shield,theoretical,theoretical_shield,null, crits, miss, flanks, kills, timeCode);
		if(attacker!=null){
			if(!attackers.containsKey(attacker)){
                            attackers.put(attacker, new DamageCollection(0,0,0,0));
			}
                        // Unlike per-target outgoing collections, the attacker collection receives
                        // kills directly.
                        attackers.get(attacker).addDamage(1,hull,shield, theoretical, theoretical_shield,null, crits, miss, flanks, kills, timeCode);
		}
	}
	/**
	 * Running totals for one direction, overall or for one counterpart. As a non-static inner
	 * class it writes the enclosing entry's hit times.
	 */
	private class DamageCollection{
            float damage;
            float shield;

            float theoretical;
            float shieldTheo;

            int uses;
            int misses;
            int crits;
            int flanks;
            int kills;
            int seconds;
            /**
             * -1 until a non-negative time code is counted, so getDPSAtTime treats any later code
             * as past the last hit.
             */
            long lastTimeCode;
            private float highestDamage;

            DamageCollection(float d, float s, float t, float st){
                this.damage=d;
                this.shield=s;
                this.theoretical=t;
                this.shieldTheo=st;
                this.uses=0;
                this.misses=0;
		this.crits=0;
		this.flanks=0;
                this.kills=0;
                this.seconds=0;
                this.highestDamage=0;
                this.lastTimeCode = -1;
            }
            void addSecond(long timeCode){
                // The first call while firstHitTime is 0 sets both hit times from the combat's
                // overall time, even if timeCode is negative.
                if(firstHitTime==0){
                    firstHitTime = Combat.currentCombat.getOverallTime();
                    lastHitTime = firstHitTime;
                }
                // Seconds count changes of time code, not distinct codes: 5, 5, 6, 5 gives 3
                // seconds. Negative codes are never counted, and each counted one moves
                // lastHitTime to the combat's current time plus one.
                if(timeCode!=lastTimeCode && timeCode>=0){
                    seconds++;
                    lastTimeCode=timeCode;
                    lastHitTime = Combat.currentCombat.getTime()+1;
                }
            }
            
            public void addDamage(int n,
                                    float real, float shield,
                                    float theoretical, float theoretical_shield,
                                    Entity targetattacker, int crits, int miss, int flanks, int kills, long timeCode){
                damage+=real;
                this.shield+=shield;
                this.theoretical+=theoretical;
                shieldTheo+=theoretical_shield;
                uses+=n;
		this.crits+=crits;
		misses+=miss;
		this.flanks+=flanks;
                this.kills+=kills;
                // The maximum compares hull plus shield of one call, so for n above 1 it is the
                // combined amount of that call.
                if(highestDamage<real+shield){
                    highestDamage=real+shield;
                }
                // Every damage call passes its time code on, so recording damage also advances the
                // second count.
                addSecond(timeCode);
            }
            /** Adds the figures of c to these, and keeps the higher one-hit maximum. */
            DamageCollection add(DamageCollection c){
                damage+=c.damage;
                shield+=c.shield;
                theoretical+=c.theoretical;
                shieldTheo+=c.shieldTheo;
                uses+=c.uses;
                misses+=c.misses;
                crits+=c.crits;
                flanks+=c.flanks;
                kills+=c.kills;
                seconds+=c.seconds;
                highestDamage=Math.max(highestDamage, c.highestDamage);
                // The later time code is kept, while seconds above are summed rather than
                // recounted.
                lastTimeCode=Math.max(lastTimeCode, c.lastTimeCode);
                return this;
            }
            @Override
            public String toString(){
                return "D: "+damage+" S: "+shield;
            }

	}

        @Override
	public String toString(){
            return getName();
	}

	/**
	 * Returns the map's live key set, so it reflects targets added later and removals through it
	 * reach the map.
	 */
	public Set<Entity> getTargets() {
		return this.targets.keySet();
	}

	public Set<Entity> getAttackers() {
		return this.attackers.keySet();
	}

	public void meltTogether(Entry e) {
            // Entries with different names leave this one unchanged.
            if(!e.name.equals(this.name)){
                return;
            }

            // The outgoing totals are added field by field; seconds are summed, and highestDamage
            // keeps the larger one-hit value.
            this.damage.damage+=e.damage.damage;
            this.damage.shield+=e.damage.shield;
            this.damage.theoretical+=e.damage.theoretical;
            this.damage.shieldTheo+=e.damage.shieldTheo;
            this.damage.seconds+=e.damage.seconds;
            this.damage.crits+=e.damage.crits;
            this.damage.uses+=e.damage.uses;
            this.damage.flanks+=e.damage.flanks;
            this.damage.misses+=e.damage.misses;
            if(this.damage.highestDamage<e.getHighestDamage()){
                this.damage.highestDamage=e.getHighestDamage();
            }
            this.damage.kills+=e.damage.kills;
            
            // For a target both entries have, e's figures are added to this entry's. Every target
            // gets a collection of this entry's own.
            for(Map.Entry<Entity,DamageCollection> target : e.targets.entrySet()){
                // add mutates and returns the collection it is called on, so for a target both
                // entries have, merge keeps this entry's existing object with e's copied figures
                // added in.
                this.targets.merge(target.getKey(), new DamageCollection(0,0,0,0).add(target.getValue()), DamageCollection::add);
            }
	}

}
