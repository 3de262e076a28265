/*
 * Keeps the running combat statistics for one combatant parsed from a log: damage, heals, kills,
 * pets, estimated resistances and buffs. addDamage and addHeal feed totals into the inherited
 * Entry counters, into per-ability Ability maps and into the target Entity's incoming counters, so
 * one event updates both sides. When a pet is passed, its owner calls the pet's method again with
 * no pet, and that call does the target-side recording. addResiLines and addBuff compare actual
 * damage with theoretical damage to estimate resistance, bleedthrough and buffs, and
 * fillResiWindow turns the per-second resistance samples into two graph series.
 */
package combatlog;

import combatlog.constants.AttackAbilitiesEnum;
import combatlog.constants.HealAbilitiesEnum;
import combatlog.constants.PetAbilitiesEnum;
import combatlog.constants.PlayerCharacterEnum;

import java.awt.Color;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class Entity extends Entry {
    private String id;
    private boolean isPlayer; //is player
    private boolean isPet; //is pet
    private boolean isArtificial;
    private Map<String, Ability> attacks; //can be heal abilities too!!!
    private Map<String, Ability> heals;
    private Set<Entity> pets;
    private Entity owner;
    private HealCollection heal; //outgoing
    private HealCollection healIN; //incoming
    private Map<Entity, HealCollection> healTargets; //outgoing targets
    private Map<Entity, HealCollection> healer; //incoming sources
    private Map<String, Avg> resis; //resistence per damage type
    private Map<String, Avg> shieldResis; //resistence per damage type for "shield" damage
    private Avg avgBuff;  // avg % buff
    private Avg avgWBuff; //weighted avg % buff (weightet for theo)
    /**
     * Per time code, the average hull resistance in percent from all hits at that second;
     * fillResiWindow reads it through getResiAtTime.
     */
    private Map<Long, Avg> resiAtTime;
    /**
     * Per time code, the average shield resistance in percent, filled only for non-kinetic hits
     * whose shield damage ratio is at most 1.
     */
    private Map<Long, Avg> shieldResiAtTime;

    private float durchschlag; //shield bleedthrough ratio
    private Avg bleedthroughVotes;

    private String highestDamageAbility;

    private int killed; //how often this got killed

    public Entity(String id, String name, String type, boolean player, boolean pet, boolean artificial, Entity owner) {
        super(name, type);

        // Bleedthrough starts at 1 (100%) and changes only once addResiLines sees a hit that deals
        // at most 10% of its theoretical damage to the hull.
        this.durchschlag = 1;

        this.id = id;

        this.owner = owner;
        this.isArtificial = artificial;

        // An id containing "@" always makes the entity a player, whatever the flag says, and a
        // player is never stored as a pet.
        if (id.contains("@")) {
            isPlayer = true;
        }
        else {
            isPlayer = player;
        }
        if (!isPlayer) {
            isPet = pet;
        }
        else {
            isPet = false;
        }

        attacks = new HashMap<>();
        heals = new HashMap<>();
        pets = new HashSet<>();
        resis = new HashMap<>();
        shieldResis = new HashMap<>();
        this.heal = new HealCollection(0, 0);
        this.healIN = new HealCollection(0, 0);
        this.healTargets = new HashMap<>();
        this.healer = new HashMap<>();

        resiAtTime = new HashMap<>();
        shieldResiAtTime = new HashMap<>();

        this.bleedthroughVotes = new Avg();

        avgBuff = new Avg();
        avgWBuff = new Avg();

        highestDamageAbility = ""; //important because of added damage (+=)

        killed = 0;
    }

    public String getID() {
        return id;
    }

    @Override
    public String getType() {
        // For players, the class is derived from ability and pet names by checkPlayerClass, so the
        // text can change as more abilities are recorded; super.getType() holds the handle here.
        if (isPlayer) {
            return "Player (" + checkPlayerClass() + " " + super.getType() + ")";
        }
        return super.getType();
    }

    public String getHandleName() {
        return super.getType();
    }

    @Override
    public String getNameID() {
        if (isPlayer) {
            // The display setting picks the character name, only the part of the handle from "@"
            // onward (the "@" included), or the full handle.
            if (AdvancedSettings.getPlayerNames() == AdvancedSettings.PLAYER_NAMES) {
                return getName();
            }
            else if (AdvancedSettings.getPlayerNames() == AdvancedSettings.PLAYER_HANDLES) {
                String s = super.getType();
                return s.substring(s.indexOf("@"));
            }
            else {
                return super.getType();
            }
        }
        return getName() + " (" + id + ")";

    }

    @Override
    public int getTime() {
        // With pets grouped by owner, a pet reports its owner's time; a pet without an owner
        // throws on the null and falls back to its own time.
        if (AdvancedSettings.isPetsByOwner()) {
            if (isPet()) {
                try {
                    return owner.getTime();
                }
                catch (NullPointerException e) {

                }
            }
        }
        return super.getTime();
    }

    @Override
    public boolean isPlayer() {
        return this.isPlayer;
    }

    public boolean isPet() {
        // Players are never pets. Otherwise a type containing any of these markers counts as a pet
        // even if the stored flag is false; a "_Turret" counts only when it isn't a "Cure_Borg"
        // one.
        if (isPlayer) {
            return false;
        }
        if (getType().contains("_Pet")
                || getType().contains("_Fighter")
                || getType().contains("Metreon_Gas")
                || getType().contains("Nimbus_Pirate")
                || getType().contains("_Warhead")
                || getType().contains("_Torpedo")
                || getType().contains("_Web")
                || (getType().contains("_Turret") && !getType().contains("Cure_Borg"))
                || getType().contains("Mine")
                || getType().contains("Photonic_Fleet")
                || getType().contains("Distress_Call")
                || getType().contains("_Shuttle_")
                || getType().contains("_Kit")
                || getType().contains("_Transphasic_Bomb")
                || getType().contains("_Quantum_Shadow")
                || getType().equals("Warp_Shadow_Clone")
                || getType().contains("_Security_Escort")
                || getType().contains("Bridge Officer")
                || getType().contains("Energy_Dissipator")
                || getType().contains("_Transphasicball")
                || getType().contains("_Plasmaball")
                || getType().equals("Undine_Holding_Tier_5_Shield_Generator")
        ) {
            return true;
        }
        return this.isPet;
    }

    public boolean isArtificial() {
        return this.isArtificial;
    }

    public void setIsPet(boolean b) {
        isPet = b;
    }

    //returns the owner of a pet, may be NULL
    public Entity getOwner() {
        return owner;
    }

    @Override
    public float getHighestDamage() {
        return super.getHighestDamage();
    }

    @Override
    public String getHighestDamageCreator() {
        return highestDamageAbility;
    }

    public void wasKilled(int n) {
        killed += n;
    }

    public int getKilled() {
        return killed;
    }

    @Override
    public boolean isHeal() {
        return false;
    }

    @Override
    public float getHeal() {
        return heal.heal;
    }

    @Override
    public float getHealTo(Entity target) {
        if (healTargets.containsKey(target)) {
            return healTargets.get(target).heal;
        }
        return 0;
    }

    @Override
    public float getShieldHeal() {
        return heal.shieldHeal;
    }

    @Override
    public float getShieldHealTo(Entity target) {
        if (healTargets.containsKey(target)) {
            return healTargets.get(target).shieldHeal;
        }
        return 0;
    }

    public float getReceivedHeal() {
        return healIN.heal;
    }

    public float getReceivedHealFrom(Entity healer) {
        if (this.healer.containsKey(healer)) {
            return this.healer.get(healer).heal;
        }
        return 0;
    }

    public float getReceivedShieldHeal() {
        return healIN.shieldHeal;
    }

    public float getReceivedShieldHealFrom(Entity healer) {
        if (this.healer.containsKey(healer)) {
            return this.healer.get(healer).shieldHeal;
        }
        return 0;
    }

    public Set<Entity> getHealer() {
        return healer.keySet();
    }

    public void addDamage(float real, float shield, float theoretical, float shieldTheo, Entity target, Entity pet, String ability, String type, int crits, int miss, int flank, int kill, long timeCode) {
        // The current entity is credited when the damage is its own, or when pets are counted for
        // their owner. The first argument passed on is 0 for type "Shield" and 1 for every other
        // type.
        if (pet == null || AdvancedSettings.petsToOwner()) {
            addDamage((type.equals("Shield") ? 0 : 1), real, shield, theoretical, shieldTheo, target, crits, miss, flank, kill, timeCode);
            // ">=" lets a later hit that ties the current maximum replace the recorded ability.
            // The pet's name is appended so the ability can be traced to it.
            if (real + shield >= getHighestDamage()) {
                this.highestDamageAbility = ability;
                if (pet != null) {
                    this.highestDamageAbility += " (" + pet.getName() + ")";
                }
            }
        }

        // With a pet, the pet gets the same event with no pet, and that call records the target's
        // incoming damage and the ability. Without that branch the target would get the damage
        // twice, once from owner and once from pet.
        if (pet != null) {
            pets.add(pet);
            pet.addDamage(real, shield, theoretical, shieldTheo, target, null, ability, type, crits, miss, flank, kill, timeCode);
        }
        else {
            // When warp core breaches are set to be ignored, a "Core Breach" ability hits the
            // target with time code -1 instead of the real one.
            target.addIncomingDamage(real, shield, theoretical, shieldTheo, this, type, crits, miss, flank, kill, (AdvancedSettings.ignoreWarpCoreBreach() && ability.contains("Core Breach")) ? -1 : timeCode);
            target.wasKilled(kill);
            // The ability name is the key; a repeated name adds to the existing Ability and
            // overwrites its damage type with the latest one.
            if (attacks.containsKey(ability)) {
                attacks.get(ability).addDamage((type.equals("Shield") ? 0 : 1), real, shield, theoretical, shieldTheo, target, crits, miss, flank, kill, timeCode);
                attacks.get(ability).setType(type);
            }
            else {
                Ability a = new Ability(ability, this, type, false);
                a.addDamage((type.equals("Shield") ? 0 : 1), real, shield, theoretical, shieldTheo, target, crits, miss, flank, kill, timeCode);
                attacks.put(ability, a);
            }
        }
    }

    public void addHeal(float heal, float shield, Entity target, Entity pet, String ability, String type, long timeCode) {
        // An ability already known as an attack is handled as damage. Any Ability collected under
        // heals with that name is first merged into the attack entry and dropped, so one name
        // lives in only one map. The heal counts as its own theoretical value, with no crits,
        // misses, flanks or kills.
        if (attacks.containsKey(ability)) {
            Ability a = heals.get(ability);
            if (a != null) {
                attacks.get(ability).meltTogether(a);
                heals.remove(ability);
            }
            addDamage(heal, shield, heal, shield, target, pet, ability, type, 0, 0, 0, 0, timeCode);
            return;
        }

        if (pet != null) {
            pets.add(pet);
            // The heal is passed on with no pet, so the target receives it once, from the pet.
            pet.addHeal(heal, shield, target, null, ability, type, timeCode);
            // When pets are credited to their owner, the owner also adds the heal to its own
            // totals and heal targets below. The target's received heal is still only booked by
            // the pet's call.
            if (!AdvancedSettings.petsToOwner()) {
                return; //damage done goes to Pet!
            }
        }
        else {
            if (heals.containsKey(ability)) {
                heals.get(ability).addDamage(1, heal, shield, heal, shield, target, 0, 0, 0, 0, timeCode);
            }
            else {
                Ability a = new Ability(ability, this, type, true);
                a.addDamage(1, heal, shield, heal, shield, target, 0, 0, 0, 0, timeCode);
                heals.put(ability, a);
            }
        }
        // Outgoing totals and per-target totals are updated even when target is null; only the
        // target map and the received side need a target.
        this.heal.heal += heal;
        this.heal.shieldHeal += shield;
        if (target != null) {
            if (healTargets.containsKey(target)) {
                HealCollection healPart = healTargets.get(target);
                healPart.heal += heal;
                healPart.shieldHeal += shield;
            }
            else {
                healTargets.put(target, new HealCollection(heal, shield));
            }
            if (pet == null) {
                target.addReceivedHeal(heal, shield, this);
            }
        }
    }

    /**
     * Mirror of the outgoing heal bookkeeping: overall received heal plus a per-healer
     * HealCollection created on the first heal from that healer.
     */
    public void addReceivedHeal(float heal, float shield, Entity healer) {
        this.healIN.heal += heal;
        this.healIN.shieldHeal += shield;
        if (this.healer.containsKey(healer)) {
            HealCollection healPart = this.healer.get(healer);
            healPart.heal += heal;
            healPart.shieldHeal += shield;
        }
        else {
            this.healer.put(healer, new HealCollection(heal, shield));
        }
    }

    public Collection<Ability> getAttackAbilities() {
        return attacks.values();
    }

    public Collection<Ability> getHealAbilities() {
        return heals.values();
    }

    /**
     * A pet has no pets of its own. Otherwise entries that no longer pass isPet are pruned from
     * the set, and the rest get this entity as owner again, so calling this also repairs owner
     * links. The result is a read-only view of the live set.
     */
    public Collection<Entity> getPets() {
        if (this.isPet()) {
            return new HashSet<Entity>();
        }
        Set<Entity> noLongerPets = new HashSet<Entity>();
        for (Entity e : pets) {
            if (!e.isPet()) {
                noLongerPets.add(e);
            }
            else {
                e.owner = this;
            }
        }
        pets.removeAll(noLongerPets);
        return Collections.unmodifiableCollection(pets);
    }

    @Override
    public String toString() {
        return getNameID();
    }

    /**
     * Players sort before non-players. Entities of the same kind, or comparisons with entries that
     * aren't entities, fall back to Entry's ordering.
     */
    @Override
    public int compareTo(DisplayEntry e) {
        if (!(e instanceof Entity)) {
            return super.compareTo(e);
        }
        if (this.isPlayer() && !((Entity) e).isPlayer()) {
            return -1;
        }
        if (!this.isPlayer() && ((Entity) e).isPlayer()) {
            return 1;
        }
        return super.compareTo(e);
    }

    public Set<Entity> getHealTargets() {
        return healTargets.keySet();
    }


    /**
     * Plain pair of hull heal and shield heal totals; the outer class updates the fields directly.
     */
    private class HealCollection {
        private float heal;
        private float shieldHeal;

        HealCollection(float healValue, float shieldValue) {
            this.heal = healValue;
            this.shieldHeal = shieldValue;
        }
    }


    //RESISTENCE
    public void addResiLines(String shieldLine, String type, float damage, float theo, long timeCode) {
        // Electrical hits are not used for resistance. A zero theoretical value is skipped because
        // every ratio below divides by it.
        if (type.equals("Electrical")) {
            return;
        }
        if (theo == 0) {
            return;
        }

        // The slot for this second is created before any branch, so the hull average at this time
        // code exists even when the shield branch returns early.
        if (!resiAtTime.containsKey(timeCode)) {
            resiAtTime.put(timeCode, new Avg());
        }

        if (shieldLine != null) { //there is a shield line to check
            // Fields 10 and 11 of the shield line are read as absolute values: shield damage and
            // shield theoretical damage.
            String[] parts = shieldLine.split(",");
            float sDamage = Math.abs(Float.parseFloat(parts[10]));
            float sTheo = Math.abs(Float.parseFloat(parts[11]));

            // Hull resistance counts what the shield absorbed as passed through. Example: damage
            // 30, shield theoretical 50, theoretical 100 gives a ratio of 0.8, recorded below as
            // 20% resistance.
            float hResi = (damage + sTheo) / theo;
            // A hull share of at most 10% points to bleedthrough. A vote of 0.1 is cast when
            // damage scaled to a 10% share lands within 0.25 of the ratio above, and 0.05
            // otherwise.
            if (damage / theo <= 0.1) { //Bleedthrough
                if (Math.abs((damage / (theo * 0.1)) - hResi) > 0.25) { //not really certain
                    bleedthroughVotes.add(0.05f);
                }
                else { //relatively certain
                    bleedthroughVotes.add(0.1f);
                }
                // Bleedthrough takes whichever of 0.05 and 0.1 is nearer the mean vote. Example:
                // votes 0.1, 0.05, 0.05 average to 0.0667, which is nearer 0.05.
                if (Math.abs(bleedthroughVotes.get() - 0.1) > Math.abs(bleedthroughVotes.get() - 0.05)) { //this is a bit simplified
                    durchschlag = 0.05f;
                }
                else {
                    durchschlag = 0.1f;
                }
            }

            if (!resis.containsKey(type)) { //init
                resis.put(type, new Avg());
            }

            if (!shieldResis.containsKey(type)) { //init
                shieldResis.put(type, new Avg());
            }

            resis.get(type).add(((1 - hResi) * 100));
            // Shield resistance assumes 90% of the theoretical damage was meant for the shield.
            // Example: shield damage 45 against theoretical 100 gives 1 - 45/90, that is 50%.
            shieldResis.get(type).add((1 - sDamage / (theo * 0.9f)) * 100);

            resiAtTime.get(timeCode).add(((1 - hResi) * 100));

            if (!type.contains("Kinetic")) { //kinetic does not bypass shield
                // A ratio above 1 means negative resistance, so the per-second shield sample is
                // skipped. The per-type shield average above has already taken the value.
                if (sDamage / (theo * 0.9) > 1) {
                    return; //no hull damage, makes no sense
                }
                if (!shieldResiAtTime.containsKey(timeCode)) {
                    shieldResiAtTime.put(timeCode, new Avg());
                }
                shieldResiAtTime.get(timeCode).add(((1 - sDamage / (theo * 0.9f)) * 100));
            }
        }
        else {
            if (!resis.containsKey(type)) { //init
                resis.put(type, new Avg());
            }

            // Without a shield line all theoretical damage is compared with hull damage. Example:
            // 75 of 100 gives 25%.
            resis.get(type).add(((1 - damage / theo) * 100));
            resiAtTime.get(timeCode).add(((1 - damage / theo) * 100));
        }
    }

    /**
     * The buff is how far actual damage, plus any shield-absorbed part, exceeds theoretical.
     * Example: 120 of 100 gives +20%, 80 of 100 gives -20%. The weighted average uses the
     * theoretical damage, rounded, as weight.
     */
    public void addBuff(String shieldLine, float damage, float theo) {
        if (theo == 0) {
            return;
        }

        if (shieldLine != null) {
            String[] parts = shieldLine.split(",");
            float sTheo = Math.abs(Float.parseFloat(parts[11]));

            avgBuff.add(-100 * (1 - (damage + sTheo) / theo));
            avgWBuff.add(-100 * (1 - (damage + sTheo) / theo), Math.round(theo));
        }
        else {
            avgBuff.add(-100 * (1 - damage / theo));
            avgWBuff.add(-100 * (1 - damage / theo), Math.round(theo));
        }
    }

    public float getAvgBuff() {
        return avgBuff.get();
    }

    public float getAvgWBuff() {
        return avgWBuff.get();
    }

    public String[] getResistence() {
        // The array is sized for every key, but "Shield" and empty keys are skipped. Values are
        // cut, not rounded, to two decimals: 12.3456 becomes 12.34.
        String[] lines = new String[resis.size()];
        int i = 0;
        for (String s : resis.keySet()) {
            if (!s.equals("Shield") && !s.equals("")) {
                lines[i] = s + (s.contains("Feedback") ? ":\t" : ":\t\t") + ((int) (resis.get(s).get() * 100)) / 100f + "%";
                i++;
            }
        }
        return lines;
    }

    public float getAvgResi() {
        // Unweighted mean of the per-type averages, so a type seen once counts as much as one seen
        // often.
        Avg a = new Avg();
        for (Avg d : resis.values()) {
            a.add(d.get());
        }
        return a.get();
    }

    public float getAvgShieldResi() {
        Avg a = new Avg();
        for (String s : shieldResis.keySet()) {
            // Kinetic and Physical are left out because getShieldResistence reports them on their
            // own line.
            if (!s.equals("Kinetic") && !s.equals("Physical")) {
                a.add(shieldResis.get(s).get());
            }
        }
        return a.get();

    }

    public String[] getShieldResistence() {
        // Always three lines: bleedthrough, energy average, then Kinetic if present, else
        // Physical, else an empty string.
        String[] lines = new String[3];
        lines[0] = "Bleedthrough:\t" + 100 * durchschlag + "%";
        lines[1] = "Energy:\t\t" + ((int) (getAvgShieldResi() * 100)) / 100f + "%";
        if (shieldResis.containsKey("Kinetic")) {
            lines[2] = "Kinetic:\t\t" + ((int) (shieldResis.get("Kinetic").get() * 100)) / 100f + "%";
        }
        else if (shieldResis.containsKey("Physical")) {
            lines[2] = "Physical:\t\t" + ((int) (shieldResis.get("Physical").get() * 100)) / 100f + "%";
        }
        else {
            lines[2] = "";
        }
        return lines;
    }

    //SHOWS THE RESISTENCE OVER TIME WINDOW

    protected void fillResiWindow() {
        String[] names = new String[]{"Shield", "Hull"};
        Color[] colors = new Color[]{Color.BLUE, Color.GREEN};
        // One column per second of the combat plus one, so both ends are included. Relies on
        // Combat.currentCombat being set.
        float[][] values = new float[names.length][Combat.currentCombat.getOverallTime() + 1];

        float min = 0;

        for (int i = 0; i < names.length; i++) {
            // The start code is read as a number and stepped one second at a time, with carries
            // below treating it as hours, minutes and seconds in decimal digits.
            long timeCode = Long.parseLong(Combat.currentCombat.getStartCode());
            for (int j = 0; j < values[0].length; j++) {

                switch (i) {
                    case 0:
                        values[i][j] = getShieldResiAtTime(timeCode);
                        break;
                    case 1:
                        values[i][j] = getResiAtTime(timeCode);
                        break;
                }
                // Infinite samples are flattened to 0 and zeros are then carried forward from the
                // previous second, so a gap keeps the last known value rather than dropping to 0.
                if (values[i][j] == Float.POSITIVE_INFINITY || values[i][j] == Float.NEGATIVE_INFINITY) {
                    values[i][j] = 0f;
                }

                if (values[i][j] == 0 && j > 0) {
                    values[i][j] = values[i][j - 1];
                }
                // The lowest value across both series becomes the graph's lower bound; 100 is
                // passed as the upper one.
                if (values[i][j] < min) {
                    min = values[i][j];
                }

                timeCode++;

                // Example: 125959 + 1 = 125960 becomes 126000, which matches the minute rule and
                // becomes 130000.
                if (timeCode % 100 == 60) { //60 seconds in a minute
                    timeCode += 40;
                }

                if (timeCode % 10000 == 6000) { //60 minutes in an hour
                    timeCode += 4000;
                }

                if (timeCode % 1000000 == 240000) { //24 hours in a day
                    timeCode += 760000;
                }
            }
        }
        LineGraphWindow.getResiInstance().setData(names, values, colors, 100, min);
    }

    private float getResiAtTime(long timeCode) {
        if (resiAtTime.containsKey(timeCode)) {
            return resiAtTime.get(timeCode).get();
        }
        return 0;
    }

    private float getShieldResiAtTime(long timeCode) {
        if (shieldResiAtTime.containsKey(timeCode)) {
            return shieldResiAtTime.get(timeCode).get();
        }
        return 0;
    }

    /**
     * Running sum and count. An NaN sample is ignored, and get divides the sum by the count, so
     * with no samples it returns NaN in float arithmetic.
     */
    protected static class Avg {
        private float value;
        private int count;

        public Avg() {
            value = 0;
            count = 0;
        }

        public void add(float v) {
            if (Float.isNaN(v)) {
                return;
            }
            value += v;
            count++;
        }

        /**
         * A weight of n counts the value as n samples. Example: 10 with weight 3 and 20 with
         * weight 1 averages to 12.5.
         */
        public void add(float v, int weight) {
            if (Float.isNaN(v)) {
                return;
            }
            value += (v * weight);
            count += weight;
        }

        public float get() {
            return value / count;
        }
    }

    /**
     * The first ability or pet name that contains a word from one of the enums decides the class.
     * Attack abilities are checked first, then heals, then pet names, and TAC is the default.
     * Going through getPets also prunes the pet set as a side effect.
     */
    private String checkPlayerClass() {
        for (Ability a : this.getAttackAbilities()) {
            for (AttackAbilitiesEnum thisValue : AttackAbilitiesEnum.values()) {
                if (a.getName().contains(thisValue.getWord())) return thisValue.getCharType().getWord();
            }
        }
        for (Ability a : this.getHealAbilities()) {
            for (HealAbilitiesEnum thisValue : HealAbilitiesEnum.values()) {
                if (a.getName().contains(thisValue.getWord())) return thisValue.getCharType().getWord();
            }
        }
        for (Entity a : this.getPets()) {
            for (PetAbilitiesEnum thisValue : PetAbilitiesEnum.values()) {
                if (a.getName().contains(thisValue.getWord())) return thisValue.getCharType().getWord();
            }
        }

        return PlayerCharacterEnum.TAC.getWord();
    }
}
