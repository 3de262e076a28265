/*
 * Turns the comma-separated lines of one fight into a map of Entity objects keyed by the ids found
 * in the log, then summarises them for tables, clipboard text and checks. analyseLine splits each
 * line, rewrites fields for special cases, and resolves the actor, pet and target through
 * getEntity and createEntity. createEntity also colours players and hands them to the
 * TeamCalculation. Shield lines are held in shieldLines until the hull line of the same second and
 * source claims them, or until the second changes and they are booked alone. The aggregate getters
 * run over non-pet entities, identify derives a mission label from entity types and names, and the
 * static currentCombat is the instance export and toClipboard read.
 */
package combatlog;

import java.awt.Color;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;

/**
 * Class representing a combat
 */
public class Combat extends DisplayEntry {

    /**
     * Start and end time of this combat
     */
    private Calendar start, end;
    /**
     * Object for team calculation
     */
    private TeamCalculation teamC;
    /**
     * Hashmap mapping the entity id to their entity
     */
    private Map<String, Entity> entities;
    /**
     * Current active combat, for quicker export
     */
    public static Combat currentCombat;
    /**
     * Colors that are assigned for graph
     */
    private static final Color[] playerColors = new Color[]{
            Color.BLUE, Color.RED, Color.GREEN, Color.CYAN,
            Color.YELLOW, new Color(255, 108, 0), Color.MAGENTA,
            new Color(0, 130, 0), new Color(0, 100, 175), new Color(80, 0, 130),
            Color.WHITE, Color.DARK_GRAY, Color.PINK
    };
    /**
     * Amount players that are in this combat
     */
    public int playerCount;
    /**
     * List containing the kills
     */
    private final List<Kill> kills;
    /**
     * List containing the potentially important shield lines
     */
    private final List<String> shieldLines;
    /**
     * The timecode of the current shieldline
     */
    private long timeCodeOfShieldLine;
    /**
     * List of Plasma Tropedo lines
     */
    private List<String[]> plasmaTorpLines;
    /**
     * The amount of seconds of the combat.
     */
    private int seconds;
    /**
     * If the time stamp of th first combat line is still pending
     */
    private boolean timePending;

    /**
     * Constructor
     */
    public Combat() {
        // Entities are keyed by the id cut from the log line; createEntity is the only place that
        // adds to this map, so an id maps to one Entity for the whole combat.
        this.entities = new HashMap<String, Entity>();

        this.kills = new LinkedList<Kill>();
        this.shieldLines = new LinkedList<String>();
        this.plasmaTorpLines = new LinkedList<String[]>();
        // When an anchor name other than the literal "@handle" is set, the count starts at 1, so
        // createEntity's colour slot 0 (blue) is left to the anchor player and other players begin
        // at red.
        this.playerCount = TeamCalculation.getAnchorName().equals("@handle") ? 0 : 1;
        this.teamC = new TeamCalculation();
        // The most recently constructed combat of the log becomes the one that export and
        // toClipboard work on; a saved combat becomes it only when it is selected.
        if (!(this instanceof ArchiveCombat))
            currentCombat = this;

        // The start time is not known yet: analyseLine fixes it from the first line that passes
        // its combat-start test, and seconds grows from there.
        this.seconds = 0;
        this.timePending = true;
    }

    /**
     * Constructor
     * 
     * @param parts
     *            The timecode as parts of strings
     */
    public Combat(String[] parts) {
        // this() runs first, so the shared setup, including becoming currentCombat, happens before
        // the start is set from the parts.
        this();
        this.setStart(parts);
    }

    /**
     * Sets the start time as string parts
     * 
     * @param parts
     *            The timecode as parts of strings
     */
    public void setStart(String[] parts) {
        // Parts run year (two digits, offset by 2000), month, day, hour, minute and second. The
        // month goes to GregorianCalendar unchanged, so it is read as zero-based, whereas
        // analyseLine subtracts one from the log's month before doing the same.
        this.start = new GregorianCalendar(2000 + Integer.parseInt(parts[0]), Integer.parseInt(parts[1]),
                Integer.parseInt(parts[2]), Integer.parseInt(parts[3]), Integer.parseInt(parts[4]),
                Integer.parseInt(parts[5]));
    }

    /**
     * Sets the end time as string parts
     * 
     * @param parts
     *            The timecode as parts of strings
     */
    public void setEnd(String[] parts) {
        // Same field order and year offset as setStart(String[]), but only the end is replaced, so
        // the start stays as it was.
        this.end = new GregorianCalendar(2000 + Integer.parseInt(parts[0]), Integer.parseInt(parts[1]),
                Integer.parseInt(parts[2]), Integer.parseInt(parts[3]), Integer.parseInt(parts[4]),
                Integer.parseInt(parts[5]));
    }

    /**
     * Sets the start and end time
     * 
     * @param c
     *            The combat time
     */
    public void setStart(Calendar c) {
        // Start and end point to the same calendar object, so getOverallTime gives 0 until setEnd
        // supplies a later end.
        this.start = c;
        this.end = c;
    }

    /**
     * Sets the end time
     * 
     * @param c
     *            The combat time
     */
    public void setEnd(Calendar c) {
        this.end = c;
    }

    /**
     * Forces a team calculation
     */
    public void startTeamCalculation() {
        // teamC holds every player that createEntity has registered so far, so calling this before
        // all lines are read works on a partial player set.
        this.teamC.teamCalculation();
    }

    /**
     * Gets a formatted start time
     * 
     * @return formatted time
     */
    public String getStart() {
        // The start must already be set by a setter or by analyseLine, otherwise start is null and
        // getTime() throws.
        return new SimpleDateFormat("dd.MM.yyyy HH:mm").format(this.start.getTime());
    }

    public String getStartCode() {
        // For 7 March 2015 14:05:09 this gives "150307140509", the same digit run analyseLine
        // builds as its per-second time key.
        return new SimpleDateFormat("yyMMddHHmmss").format(this.start.getTime());
    }

    /**
     * Gets a formatted start time like its shown on the log
     * 
     * @return formatted time
     */
    public String getStartCodeLikeLog() {
        // Gives "15:03:07:14:05:09" for the same moment, the date prefix that analyseLine reads
        // from the first field of a line.
        return new SimpleDateFormat("yy:MM:dd:HH:mm:ss").format(this.start.getTime());
    }

    /**
     * Gets a formatted end time
     * 
     * @return formatted time
     */
    public String getEnd() {
        return new SimpleDateFormat("dd.MM.yyyy HH:mm").format(this.end.getTime());
    }

    /**
     * Gets a formatted end time like its shown on the log
     * 
     * @return formatted time
     */
    public String getEndCodeLikeLog() {
        return new SimpleDateFormat("yy:MM:dd:HH:mm:ss").format(this.end.getTime());
    }

    /**
     * Gets the seconds in combat
     * 
     * @return time in seconds in combat
     */
    @Override
    public int getTime() {
        return this.seconds;
    }

    /**
     * Gets the absolute seconds of this combat
     * 
     * @return time in seconds of this combat
     */
    public int getOverallTime() {
        // Whole seconds between start and end, e.g. 14:05:09 to 14:06:01 gives 52; analyseLine
        // copies this into seconds, so combat time only moves when end is changed through setEnd.
        return (int) Math.ceil((this.end.getTimeInMillis() - this.start.getTimeInMillis()) / 1000l);
    }

    /**
     * Gets a formatted time string
     * format: min:sec
     * 
     * @return formatted time like min:sec
     */
    public String getTimeString() {
        // Splits the combat seconds into minutes and a two-digit remainder, e.g. 125 seconds gives
        // "2:" followed by "05", so "2:05".
        int sec = getTime() % 60;
        String s = getTime() / 60 + ":";
        s += sec < 10 ? "0" + sec : sec;
        return s;
    }

    /**
     * Analyses a line and put the information into this combat
     * 
     * @param line
     *            The line to analyse
     * @param addShield
     *            If it is a shield line
     */
    public void analyseLine(String line, boolean addShield) {

        // entity creation

        Entity pet = null;

        // Field use below: 0 is the timestamp followed by "::" and the actor name, 1 actor id, 2
        // pet name, 3 pet id, 4 target name, 5 target id, 6 ability, 7 ability id, 8 damage type,
        // 9 flags, 10 damage, 11 theoretical damage.
        String[] parts = line.split(",");

        // if this is a new combat, set new start and endtime

        if (!(parts[6].contains("Toxic") || parts[6].contains("Extreme Heat") || parts[6].contains("falling")) && (!parts[11].equals("0")
                || !(parts[8].equals("Shield") || parts[8].equals("HitPoints")) || AdvancedSettings.countHealToCombatTime()) || !this.timePending) {
            // Reached when the line is not environmental damage and either has a nonzero
            // theoretical value, is not a plain Shield or HitPoints line, or heals count toward
            // combat time, or the start is already fixed. Only the first such line sets the start;
            // later lines leave it alone.
            if (this.timePending) {
                // For "15:03:07:14:05:09.3::Name" the cut ends one character before the last
                // colon, dropping "::Name" and leaving "15:03:07:14:05:09.3". Splitting on ':'
                // gives six parts; the month loses one for Calendar's zero-based months, and the
                // seconds are cut at the '.'.
                String[] dateparts = parts[0].substring(0, parts[0].lastIndexOf(':') - 1).split(":");
                this.start = new GregorianCalendar(2000 + Integer.parseInt(dateparts[0]), Integer.parseInt(dateparts[1]) - 1, Integer.parseInt(dateparts[2]),
                        Integer.parseInt(dateparts[3]), Integer.parseInt(dateparts[4]), Integer.parseInt(dateparts[5].substring(0, dateparts[5].indexOf('.'))));
                // end shares the start object; after this it changes only through setEnd, and the
                // seconds computed below depend on that.
                this.end = this.start;
                this.timePending = false;
            }
        } else {
            // While the start is still pending, environmental lines and zero-theoretical shield or
            // hull lines keep moving start and end to their own time, so they never fix the start
            // themselves.
            String[] dateparts = parts[0].substring(0, parts[0].lastIndexOf(':') - 1).split(":");
            this.start = new GregorianCalendar(2000 + Integer.parseInt(dateparts[0]), Integer.parseInt(dateparts[1]) - 1, Integer.parseInt(dateparts[2]),
                    Integer.parseInt(dateparts[3]), Integer.parseInt(dateparts[4]), Integer.parseInt(dateparts[5].substring(0, dateparts[5].indexOf('.'))));
            this.end = this.start;
        }

        // wash out kybernetische

        if (parts[6].contains("Hirogen Tetryon Inhibitor") || parts[6].contains("Cascade Resonance Emission")) {
            // An empty pet name with pet id "*" makes the pet step skip both the pet lookup and
            // the Unknown Pet fallback, so these lines book on the actor itself.
            parts[2] = "";
            parts[3] = "*";
        }

        // wash out entity torp

        if (parts[3].contains("Tailpipe_Torpedo_Repel")) {
            // The pet name becomes the actor name (the text after "::" in the first field) plus a
            // fixed suffix, and the actor id is cleared, so the line books under the shared "?"
            // entity with that named pet.
            parts[2] = parts[0].substring(parts[0].indexOf("::") + 2) + " - Emission Seeking Torpedo - Self Kill";
            parts[1] = "";
        }

        // get the damage

        float signedDamage = Float.parseFloat(parts[10]);
        float signedTheoretical = Float.parseFloat(parts[11]);

        // differentiate between damage and heal
        float damage = Math.abs(signedDamage);
        float theoretical = Math.abs(signedTheoretical);

        // ignore kropenko spheres

        if (parts[7].equals("Pn.384mwk1") || parts[7].equals("Pn.Jksl6l1") || parts[7].equals("Pn.Zwglgl1") || parts[7].equals("Pn.5v0hpt")
                || parts[7].equals("Pn.9afhft") || parts[7].equals("Pn.1gmgzt")) {
            // These lines return after the start-time handling above, so they can still fix the
            // combat start but create no entity and book nothing.
            return;
        }

        // THE BURN LINE JUSTICE

        if ((parts[6].contains("Plasma Torpedo") || parts[6].contains("Plasma Particle Emission")) && parts[8].equals("Plasma")) {
            // The suffix keeps the burn separate from the impact in per-ability totals, and it
            // also feeds the "Plasma Torpedo" checks below.
            parts[6] += " - Burn";
            // A burn line without a pet id copies fields 0 to 3 of the first recorded torpedo line
            // with the same target id and theoretical value, so the burn is credited to that
            // source. With no match the fields stay as they are. The time key further down still
            // comes from the raw line, not the copied first field.
            if (parts[3].equals("")) {
                for (String[] torpData : this.plasmaTorpLines) {
                    if (torpData[4].equals(parts[5]) && torpData[5].equals(parts[11])) {
                        System.arraycopy(torpData, 0, parts, 0, 4);
                        break;
                    }
                }
            } else {
                // Each burn line that has a pet id is remembered as its four source fields plus
                // target id and theoretical value as lookup keys; the list is never cleared during
                // this combat.
                String[] torpData = new String[6];
                for (int i = 0; i < 4; i++) {
                    torpData[i] = parts[i];
                }
                torpData[4] = parts[5];
                torpData[5] = parts[11];
                this.plasmaTorpLines.add(torpData);
            }
        }

        // first parse the actor and special cases

        Entity actor;

        // An empty actor id sends the line to the shared "?" entity below instead.
        if (!parts[1].equals("")) {

            // The id is the text from index 2 up to the first space; the text after that space,
            // without the last character, becomes the type, and a leading 'P' marks a player.
            String id = parts[1].substring(2, parts[1].indexOf(' '));

            // if id does not exist in entities, create it
            if ((actor = getEntity(id)) == null) {
                // The name comes from the first field after its last ':', which is the actor name
                // written after "::".
                actor = createEntity(id, parts[0].substring(parts[0].lastIndexOf(':') + 1), parts[1].substring(parts[1].indexOf(' ') + 1, parts[1].length() - 1),
                        parts[1].startsWith("P"), false, false, null);
            }

            if (parts[6].contains("Core Breach") || parts[6].contains("kernbruch")) {
                if (AdvancedSettings.ignoreWarpCoreBreach()) {
                    if ((actor = getEntity("-")) == null) {
                        // With ignoreWarpCoreBreach on, breach damage from every actor is pooled
                        // under one artificial "-" entity. Prefixing the ability with the real
                        // actor's name keeps each source visible as its own ability.
                        actor = createEntity("-", "Core Breach", "Damage caused by Core Breaches", false, false, true, null);
                    }
                    parts[6] = parts[0].substring(parts[0].lastIndexOf(':') + 1) + " - " + parts[6];
                }
            }

        } else {

            // All lines with no actor id share this single artificial entity, created on first
            // use.
            if ((actor = getEntity("?")) == null) {
                actor = createEntity("?", "Unowned Damage", "Damage without clear source", false, false, true, null);
            }
        }
        // An entity first created as a target takes its name from the target field. When that name
        // begins with "C[", it is replaced by the actor name from the first field once the entity
        // acts.
        if (actor.getName().startsWith("C[")) {
            actor.setName(parts[0].substring(parts[0].lastIndexOf(':') + 1));
        }

        // then parse the pet

        if (!parts[2].equals("")) {

            String id;

            // The pet id normally ends at the first space; when there is none, indexOf returns -1,
            // substring throws, and the id is cut at ']' instead.
            try {
                id = parts[3].substring(2, parts[3].indexOf(' '));
            } catch (Exception e) {
                id = parts[3].substring(2, parts[3].indexOf(']'));
            }

            // if pet id does not exist in entities, create it
            if ((pet = getEntity(id)) == null) {
                // A pet id starting with 'S' is typed "Bridge Officer"; any other takes the last
                // word of the id field without its closing character as its type. The actor
                // becomes its owner.
                if (parts[3].startsWith("S")) {
                    pet = createEntity(id, parts[2], "Bridge Officer", false, true, false, actor);
                } else {
                    pet = createEntity(id, parts[2], parts[3].substring(parts[3].lastIndexOf(' ') + 1, parts[3].length() - 1), false, true, false, actor);
                }

            } else if (!pet.isPet()) {
                // An entity first seen in another role is flagged as a pet once it appears in the
                // pet fields.
                pet.setIsPet(true);
            }

            // this steps ensure, that guppy was used
            if (parts[5].equals("*")) {
                // A pet line whose target id is "*" flags that entity as a non-pet.
                pet.setIsPet(false);
            }

        } else if (parts[3].equals("") && !actor.getName().contains("Unowned")) {
            // split damage by units
            pet = createEntity("?-" + actor.getName(), "Unknown Pet", "???", false, true, true, actor);
        }

        // After this the target is parsed

        Entity target;

        // A target id of "*" means no separate target; the branches below then choose the target
        // from the pet or the actor.
        if (!parts[5].equals("*")) {

            try {

                // Same id rule as the actor; ids containing "_Pet_" or "_Torpedo_" are flagged as
                // pets on creation, and a leading 'P' marks a player.
                String id = parts[5].substring(2, parts[5].indexOf(' '));

                // if id does not exist in entities, create it
                if ((target = getEntity(id)) == null) {
                    target = createEntity(id, parts[4], parts[5].substring(parts[5].indexOf(' ') + 1, parts[5].length() - 1), parts[5].startsWith("P"),
                            parts[5].contains("_Pet_") || parts[5].contains("_Torpedo_"), false, null);
                }

            } catch (Exception e) {

                // A target id with no space is cut at ']' and created as a Bridge Officer pet with
                // no owner.
                String id = parts[5].substring(2, parts[5].indexOf(']'));

                // if id does not exist in entities, create it
                if ((target = getEntity(id)) == null) {
                    target = createEntity(id, parts[4], "Bridge Officer", false, true, false, null);
                }
            }

        } else if (parts[6].contains("Hangar Pet - Ra")) {
            // For this ability the resolved pet becomes actor and target, and pet is cleared, so
            // the line books as the pet's own.
            actor = pet;
            target = pet;
            pet = null;
        } else if (pet == null) {
            // Without a target or pet, the actor is its own target.
            target = actor;
        } else {
            // The pet becomes the target. It stays as attribution only if the actor's pet list
            // holds it; otherwise the line books on the actor alone.
            target = pet;
            if (!actor.getPets().contains(pet)) {
                pet = null;
            }
        }

        // wash out guppy used

        if (pet != null && actor.getTargets().contains(pet)) {

            // A pet that the actor has already targeted is flagged as a non-pet, and the check
            // below then drops it from this line's attribution.
            pet.setIsPet(false);

            if (!pet.isPet()) {
                pet = null;
            }
        }

        // wash out the pets that are from optional pets

        if (pet != null && (parts[6].contains("Unified Retaliation") || parts[6].contains("Tetryon Cascade") || parts[6].contains("Isometric Charge")) && actor != null
                && pet.isPet() && !actor.getPets().contains(pet)) {
            // For these three abilities, a pet entity that is not in the actor's own pet list is
            // dropped, so the damage books on the actor alone.
            pet = null;
        }

        // wash out the projectiles (=> abilities)

        if (pet != null) {

            // With projectilesToAbilities on, a pet whose id holds one of these fragments is
            // folded into the ability name and dropped as a pet. The booking then goes to the
            // actor under that ability.
            if (AdvancedSettings.projectilesToAbilities()
                    && (parts[3].contains("_Torpedo") || parts[3].contains("_Singularity_Jump") || parts[3].contains("Subspace_Rupture")
                            || parts[3].contains("Space_Command_Rally_Point") || parts[3].contains("Sci_Subspace_Vortex")
                            || parts[3].contains("Undine_Holding_Tier_5_Shield_Generator") || parts[3].contains("_Metreon_Gas")
                            || parts[3].contains("_Warhead") || parts[3].contains("_Transphasic_Bomb") || parts[3].contains("Warp_Plasma")
                            || parts[3].contains("Mine") || parts[3].contains("Gravity") || parts[3].contains("Thermal") || parts[3].contains("_Induction")
                            || parts[3].contains("_Voth_Target_Depth_Charge") || parts[3].contains("_Orbital") || parts[3].contains("_Grenade"))) {

                // A rank suffix from the id's last digit is added only when the ability has no "
                // I" yet. For example, ability "Y" with a pet id ending in "3" becomes "Y III",
                // then "PetName - Y III".
                if (!parts[6].contains(" I")) {
                    if (parts[3].endsWith("1")) {
                        parts[6] += " I";
                    } else if (parts[3].endsWith("2")) {
                        parts[6] += " II";
                    } else if (parts[3].endsWith("3")) {
                        parts[6] += " III";
                    }
                }
                parts[6] = pet.getName() + " - " + parts[6];
                pet = null;
            } else if (AdvancedSettings.showPetsByAbilites() && actor != null && !pet.getType().contains("Unknown Pet")) {

                // With showPetsByAbilites on, every real pet of one actor is merged into a single
                // entity keyed "Summed Pets of <actor name>". The pet's own name moves into the
                // ability in parentheses.
                final String summedPetsId = "Summed Pets of " + actor.getName();

                parts[6] += " (" + parts[2] + ")";
                parts[2] = "Pet-Abilities";

                final String type = pet.getType();

                // if id does not exist in entities, create it
                if ((pet = getEntity(summedPetsId)) == null) {
                    // The merged entity takes its type from whichever pet first creates it; later
                    // pets reuse it unchanged, because createEntity returns existing ids as they
                    // are.
                    pet = createEntity(summedPetsId, parts[2], type, false, true, false, actor);
                }
            }
        }

        // wash out the fire damage from engineering traps (=>target)

        if (parts[6].contains("Overwhelm Emitters") || parts[7].equals("Pn.Hrpv23") || parts[7].equals("Pn.1n3vm3") || parts[7].equals("Pn.9pevc3")) {
            // The target is also made the actor, so the heal or damage below books as the target
            // hitting itself, and any pet still set stays as attribution.
            actor = target;
        }

        // Time key to the second: for "15:03:07:14:05:09.3::Name" the text before the first '.'
        // loses its colons, giving 150307140509. The shield-line buffer and addSecond compare
        // these keys.
        final long time = Long.parseLong(line.substring(0, line.indexOf('.')).replaceAll(":", ""));

        // handle the difference between heal and damage

        if (theoretical == 0 && signedDamage < 0 && parts[8].equals("Shield")
                && !(parts[6].equals("Tachyon Charges") || parts[6].equals("Quantum Phase Transfer"))) {

            // The first amount is hull heal and the second shield heal, so this line books only
            // shield heal.
            actor.addHeal(0, damage, target, pet, parts[6], parts[8], time);

            // && binds tighter than ||. The active and in-combat modes always count the second;
            // the entity's overall time counts it only when heals count toward combat time.
            if (AdvancedSettings.getDPSCalculation() == AdvancedSettings.DPS_BY_ACTIVE_TIME || AdvancedSettings.getDPSCalculation() == AdvancedSettings.DPS_BY_TIME_IN_COMBAT
                    || AdvancedSettings.getDPSCalculation() == AdvancedSettings.DPS_BY_ENTITIYS_OVERALL_TIME && AdvancedSettings.countHealToCombatTime()) {
                actor.addSecond(time);
            }

            // Heal lines move the combat seconds only when heals count toward combat time;
            // otherwise only player hits do.
            if (AdvancedSettings.countHealToCombatTime()) {
                this.seconds = getOverallTime();
            }
        } else if (parts[8].equals("HitPoints") && !(actor.getType().contains("Snowman_Q") || target.getType().contains("Snowman_Q"))
                // ignore certain hull heals
                && !(parts[6].equals("falling") || parts[6].contains("Abandon Ship") || parts[6].contains("Explosion") || parts[6].contains("Detonation"))) {

            actor.addHeal(damage, 0, target, pet, parts[6], parts[8], time);

            if (AdvancedSettings.getDPSCalculation() == AdvancedSettings.DPS_BY_ACTIVE_TIME || AdvancedSettings.getDPSCalculation() == AdvancedSettings.DPS_BY_TIME_IN_COMBAT
                    || AdvancedSettings.getDPSCalculation() == AdvancedSettings.DPS_BY_ENTITIYS_OVERALL_TIME && AdvancedSettings.countHealToCombatTime()) {
                actor.addSecond(time);
            }

            if (AdvancedSettings.countHealToCombatTime()) {
                this.seconds = getOverallTime();
            }

        } else {

            // combat log confusion mismatch

            if (this.timeCodeOfShieldLine != time) {
                for (String shieldLine : this.shieldLines) {
                    analyseLine(shieldLine, true);
                }
                this.shieldLines.clear();
                this.timeCodeOfShieldLine = time;
            }

            // If the damage comes from shield

            if (parts[8].equals("Shield")) {
                // A replayed line books its amount as shield damage only. A fresh shield line is
                // buffered so that a hull line of the same second can claim it.
                if (addShield) {
                    actor.addDamage(0, damage, 0, 0, target, pet, parts[6], parts[8], parts[9].contains("Critical") ? 1 : 0,
                            parts[9].contains("Miss") || parts[9].contains("Dodge") ? 1 : 0, parts[9].contains("Flank") ? 1 : 0, parts[9].contains("Kill") ? 1 : 0,
                            time);
                } else {
                    this.shieldLines.add(line);
                }
            } else {

                if (actor.isPlayer() && !((parts[6].contains("Core Breach") || parts[6].contains("kernbruch")) && AdvancedSettings.ignoreWarpCoreBreach())) {
                    // Combat time grows from hits by player actors, leaving out breaches while
                    // ignoreWarpCoreBreach is on.
                    this.seconds = getOverallTime();
                }

                // else
                String shieldline = null;

                // if the ability is not a torpedo or it is a kinetic torpedo boost
                if (!parts[6].toLowerCase().contains("torpedo") || parts[8].equals("Kinetic")) {

                    for (String s : this.shieldLines) {

                        try {
                            // A buffered line pairs when it has the same time up to the '.', the
                            // same actor name and id, the same target name and id, and the same
                            // ability id. A malformed buffered line is skipped. Breaking right
                            // after the remove keeps the for-each from continuing over the changed
                            // list.
                            if (s.startsWith(line.substring(0, line.indexOf(".")))
                                    && s.contains(":" + parts[0].substring(parts[0].lastIndexOf(":")) + "," + parts[1] + ",") && s.contains("," + parts[4] + ","
                                            + parts[5] + ",") && s.contains("," + parts[7] + ",")) {
                                shieldline = s;
                                this.shieldLines.remove(shieldline);
                                break;
                            }
                        } catch (Exception e) {
                            continue;
                        }

                    }
                }
                // handle weird plasma shield
                float shielddamage = 0;
                if (shieldline != null) {
                    // The paired line's damage field becomes the shield part of this hit, so one
                    // addDamage call carries both hull and shield damage.
                    shielddamage = Math.abs(Float.parseFloat(shieldline.split(",")[10]));
                }

                // Here "Dodge" counts as a miss only when damage is 0, since && binds before ||.
                // Shield lines, booked above, count any Dodge as a miss.
                actor.addDamage(damage, shielddamage, theoretical, 0, target, pet, parts[6], parts[8], parts[9].contains("Critical") ? 1 : 0, parts[9].contains(
                        "Miss") || damage == 0 && parts[9].contains("Dodge") ? 1 : 0, parts[9].contains("Flank") ? 1 : 0, parts[9].contains("Kill") ? 1 : 0, time);

                // if ability did not miss or do not ignore resi buff
                if (!(parts[9].contains("Miss") || parts[6].contains("Borg Shield Neutralizer")) && !parts[9].contains("Immune")) {
                    // add resi lines to target

                    // if shield was hit include them, otherwise just buff
                    if (shieldline != null) {

                        // Plasma torpedoes pass no shield line, so their resistance data is
                        // recorded as unshielded even when a shield line was paired.
                        if (parts[8].contains("Plasma") && parts[6].contains("Torpedo")) {
                            target.addResiLines(null, parts[8], damage, theoretical, time);
                            actor.addBuff(null, damage, theoretical);
                        } else {
                            target.addResiLines(shieldline, parts[8], damage, theoretical, time);
                            actor.addBuff(shieldline, damage, theoretical);
                        }
                    } else {
                        target.addResiLines(null, parts[8], damage, theoretical, time);
                        actor.addBuff(null, damage, theoretical);
                    }
                }
            }
        }

        // handle kills

        if (parts[9].contains("Kill")) {
            // The kill's ability carries the pet name, joined by an em dash, when a pet is still
            // attributed after the steps above.
            String ability = parts[6];
            if (pet != null) {
                ability = pet.getName() + " \u2014 " + ability;
            }
            // The kill time is the seconds from start to the current end at the moment the line is
            // read.
            this.kills.add(new Kill(getOverallTime(), actor, target, ability, damage, parts[8]));
        }

        if (target != null && AdvancedSettings.getDPSCalculation() == AdvancedSettings.DPS_BY_TIME_IN_COMBAT) {
            // DPS_BY_TIME_IN_COMBAT also counts the second for the target.
            target.addSecond(time);
        }
    }

    /**
     * Removes all shield lines. This prevents that the rest of a positive
     * combat log is collect.
     */
    protected void deleteShieldLines() {
        // Emptying the buffer keeps later lines from pairing with or replaying shield lines from
        // before this call; the garbage collection call is only a request to the JVM.
        this.shieldLines.clear();
        System.gc();
    }

    /**
     * Gets all entities of this combat
     * 
     * @return the entities in this combat
     */
    public Collection<Entity> getEntitiesInCombat() {
        // HashMap.values() is a live view, so it reflects entities added later, and removing
        // through it removes them from the combat.
        return this.entities.values();
    }

    /**
     * Searches the hashmap for the wanted entity
     * 
     * @param id
     *            The entity id
     * @return null if the id does not exist, otherwise the entity
     */
    private Entity getEntity(String id) {
        // Returns null for unknown ids, which analyseLine treats as the cue to call createEntity.
        if (this.entities.containsKey(id)) {
            return this.entities.get(id);
        }
        return null;
    }

    /**
     * Creates a new entity in the hashmap
     * 
     * @param id
     *            The entity id
     * @param name
     *            Name of the entity
     * @param type
     *            Type of the entity (usually name)
     * @param player
     *            If it is a player
     * @param pet
     *            If it is a pet
     * @param artificial
     *            If it is artificial
     * @param owner
     *            Owner of this entity; null if no owner or it is this entity
     * @return the created entity
     */
    private Entity createEntity(String id, String name, String type, boolean player, boolean pet, boolean artificial, Entity owner) {
        // An existing id is returned unchanged and the other arguments are ignored, so the first
        // creation fixes an entity's name, type, flags and owner.
        if (this.entities.containsKey(id)) {
            return this.entities.get(id);
        }
        Entity entity = new Entity(id, name, type, player, pet, artificial, owner);
        if (player) {

            // A player whose type ends with the anchor name always gets blue and does not advance
            // the count. Others take colours in turn and wrap after thirteen, e.g. playerCount 13
            // gives 13 % 13 = 0, blue again.
            if (type.endsWith(TeamCalculation.getAnchorName())) {
                entity.setColor(playerColors[0]);
            } else {
                entity.setColor(playerColors[this.playerCount % playerColors.length]);
                this.playerCount++;
            }
            // Every player entity, anchor included, is registered with the team calculation when
            // it is first created.
            this.teamC.addPlayer(entity);
        }
        this.entities.put(id, entity);
        return entity;
    }

    /*
     * (non-Javadoc)
     * 
     * @see combatlog.DisplayEntry#toString()
     */
    @Override
    public String toString() {
        // The label is recomputed by identify on each call, so it can change as more entities
        // arrive.
        return identify();
    }

    /*
     * (non-Javadoc)
     * 
     * @see combatlog.DisplayEntry#getName()
     */
    @Override
    public String getName() {
        // For example "PVP — 07.03.2015 14:05 To 07.03.2015 14:10"; export relies on the " To"
        // separator to cut off the end time.
        return this + " \u2014 " + getStart() + " To " + getEnd();
    }

    /*
     * (non-Javadoc)
     * 
     * @see combatlog.DisplayEntry#getDamage()
     */
    @Override
    public float getDamage() {
        // Pets are skipped here and in the other sums and maxima below; each one walks all
        // entities on every call.
        float sum = 0;
        for (Entity e : this.entities.values()) {
            if (e.isPet()) {
                continue;
            }
            sum += e.getDamage();
        }
        return sum;
    }

    /*
     * (non-Javadoc)
     * 
     * @see combatlog.DisplayEntry#getShieldDamage()
     */
    @Override
    public float getShieldDamage() {
        float sum = 0;
        for (Entity e : this.entities.values()) {
            if (e.isPet()) {
                continue;
            }
            sum += e.getShieldDamage();
        }
        return sum;
    }

    /*
     * (non-Javadoc)
     * 
     * @see combatlog.DisplayEntry#getTheoreticalDamage()
     */
    @Override
    public float getTheoreticalDamage() {
        float sum = 0;
        for (Entity e : this.entities.values()) {
            if (e.isPet()) {
                continue;
            }
            sum += e.getTheoreticalDamage();
        }
        return sum;
    }

    /*
     * (non-Javadoc)
     * 
     * @see combatlog.DisplayEntry#getHighestDamage()
     */
    @Override
    public float getHighestDamage() {
        float max = 0;
        for (Entity e : this.entities.values()) {
            // The "Unowned Damage" entity is also left out, so the largest single hit comes only
            // from named, non-pet sources.
            if (e.isPet() || e.getName().contains("Unowned Damage")) {
                continue;
            }
            if (e.getHighestDamage() > max) {
                max = e.getHighestDamage();
            }
        }
        return max;
    }

    /*
     * (non-Javadoc)
     * 
     * @see combatlog.DisplayEntry#getHighestDamageCreator()
     */
    @Override
    public String getHighestDamageCreator() {
        float highest = 0;
        String name = "";
        for (Entity e : this.entities.values()) {
            if (e.isPet() || e.getName().contains("Unowned Damage")) {
                continue;
            }
            if (e.getHighestDamage() > highest) {
                highest = e.getHighestDamage();
                // Returns the name ID of the first entity with the strictly largest hit, or ""
                // when no eligible entity has a hit above 0.
                name = e.getNameID();
            }
        }
        return name;
    }

    /*
     * (non-Javadoc)
     * 
     * @see combatlog.DisplayEntry#getHits()
     */
    @Override
    public int getHits() {
        int sum = 0;
        for (Entity e : this.entities.values()) {
            if (e.isPet()) {
                continue;
            }
            sum += e.getHits();
        }
        return sum;
    }

    /*
     * (non-Javadoc)
     * 
     * @see combatlog.DisplayEntry#getMisses()
     */
    @Override
    public int getMisses() {
        int sum = 0;
        for (Entity e : this.entities.values()) {
            if (e.isPet()) {
                continue;
            }
            sum += e.getMisses();
        }
        return sum;
    }

    /*
     * (non-Javadoc)
     * 
     * @see combatlog.DisplayEntry#getCrits()
     */
    @Override
    public int getCrits() {
        int sum = 0;
        for (Entity e : this.entities.values()) {
            if (e.isPet()) {
                continue;
            }
            sum += e.getCrits();
        }
        return sum;
    }

    /*
     * (non-Javadoc)
     * 
     * @see combatlog.DisplayEntry#getFlanks()
     */
    @Override
    public int getFlanks() {
        int sum = 0;
        for (Entity e : this.entities.values()) {
            if (e.isPet()) {
                continue;
            }
            sum += e.getFlanks();
        }
        return sum;
    }

    /*
     * (non-Javadoc)
     * 
     * @see combatlog.DisplayEntry#getCritD(boolean)
     */
    @Override
    public float getCritD(boolean base) {
        float sum = 0;
        for (Entity e : this.entities.values()) {
            if (e.isPet()) {
                continue;
            }
            sum += e.getCritD(base);
        }
        return sum;
    }

    /*
     * (non-Javadoc)
     * 
     * @see combatlog.DisplayEntry#getUncritD(boolean)
     */
    @Override
    public float getUncritD(boolean base) {
        float sum = 0;
        for (Entity e : this.entities.values()) {
            if (e.isPet()) {
                continue;
            }
            sum += e.getUncritD(base);
        }
        return sum;
    }

    /*
     * (non-Javadoc)
     * 
     * @see combatlog.DisplayEntry#getMaxCritD(boolean)
     */
    @Override
    public float getMaxCritD(boolean base) {
        float max = 0;
        for (Entity e : this.entities.values()) {
            if (e.isPet()) {
                continue;
            }
            // The maximum starts at 0, so with no non-pet entities or only zero values the result
            // is 0.
            if (max < e.getMaxCritD(base)) {
                max = e.getMaxCritD(base);
            }
        }
        return max;
    }

    /*
     * (non-Javadoc)
     * 
     * @see combatlog.DisplayEntry#getMaxUncritD(boolean)
     */
    @Override
    public float getMaxUncritD(boolean base) {
        float max = 0;
        for (Entity e : this.entities.values()) {
            if (e.isPet()) {
                continue;
            }
            if (max < e.getMaxUncritD(base)) {
                max = e.getMaxUncritD(base);
            }
        }
        return max;
    }

    /*
     * (non-Javadoc)
     * 
     * @see combatlog.DisplayEntry#getKills()
     */
    @Override
    public int getKills() {
        int sum = 0;
        for (Entity e : this.entities.values()) {
            if (e.isPet()) {
                continue;
            }
            sum += e.getKills();
        }
        return sum;
    }

    /*
     * (non-Javadoc)
     * 
     * @see combatlog.DisplayEntry#isHeal()
     */
    @Override
    public boolean isHeal() {
        // A combat is never itself a heal entry, even though getHeal sums its entities' heals.
        return false;
    }

    /*
     * (non-Javadoc)
     * 
     * @see combatlog.DisplayEntry#getHeal()
     */
    @Override
    public float getHeal() {
        float sum = 0;
        for (Entity e : this.entities.values()) {
            if (e.isPet()) {
                continue;
            }
            sum += e.getHeal();
        }
        return sum;
    }

    /*
     * (non-Javadoc)
     * 
     * @see combatlog.DisplayEntry#getShieldHeal()
     */
    @Override
    public float getShieldHeal() {
        float sum = 0;
        for (Entity e : this.entities.values()) {
            if (e.isPet()) {
                continue;
            }
            sum += e.getShieldHeal();
        }
        return sum;
    }

    /*
     * (non-Javadoc)
     * 
     * @see combatlog.DisplayEntry#getType()
     */
    @Override
    public String getType() {
        return "Combat";
    }

    /*
     * (non-Javadoc)
     * 
     * @see combatlog.DisplayEntry#getDPS()
     */
    @Override
    public float getDPS() {
        // Float division by the combat seconds: with 0 seconds this gives Infinity, or NaN when
        // damage is also 0, rather than an exception.
        return getDamage() / getTime();
    }

    /*
     * (non-Javadoc)
     * 
     * @see combatlog.DisplayEntry#getSDPS()
     */
    @Override
    public float getSDPS() {
        return getShieldDamage() / getTime();
    }

    /**
     * Exports this combat. Prompts the user to enter a custom
     * name for this combat unless it is exported with hash
     */
    public int export(boolean withHash) {
        // The name is taken from currentCombat, not from this instance.
        String combatName = currentCombat.getName();
        // For "PVP — 07.03.2015 14:05 To …" the part before " To" becomes
        // "PVP_—_07.03.2015_14:05", then "PVP_07.03.2015_14:05", then "PVP_07-03-2015_14-05".
        combatName = combatName.split(" To")[0];
        combatName = combatName.replaceAll(" ", "_").replaceAll("\u2014_", "").replaceAll("\\.", "-").replaceAll(":", "-");
        if (!withHash) {
            // A cancelled dialog returns null, so nothing is exported and 0 is returned.
            combatName = JOptionPane.showInputDialog(null, "Please enter a name for this combat:", combatName);
        } else {
            combatName = "upload_" + combatName;
        }
        if (combatName != null) {
            return CombatLog.export(combatName, withHash);
        }
        return 0;
    }

    /**
     * Gets the TeamCalculation of this combat
     * 
     * @return this combat's team calculation
     */
    public TeamCalculation getTeamCalculation() {
        return this.teamC;
    }

    /**
     * Identifies the type of this combat
     * 
     * @return combat type like PVP
     */
    private String identify() {
        // Entities are scanned in HashMap order and the first name or type rule that matches
        // returns at once, so when several rules could match, the label depends on that order.
        int player = 0;
        int npc = 0;
        int stfBorg = 0;
        int tacticalCube = 0;
        int gates = 0;
        int trans = 0;
        boolean ground = false;
        for (Entity e : this.entities.values()) {
            if (e.isPet()) {
                continue;
            }
            if (e.isPlayer()) {
                player++;
            } else {
                npc++;
                if (e.getType().contains("Borg_")) {
                    stfBorg++;
                    if (e.getType().contains("Ground")) {
                        ground = true;
                    }
                }
                if (e.getType().contains("Borg_Dreadnought_Raidisode")) {
                    tacticalCube++;
                }
                if (e.getType().contains("Borgraid1_Transwarp")) {
                    gates++;
                }
                if (e.getType().contains("Borgraid1_Comm_Array")) {
                    trans++;
                }
                if (e.getType().contains("Snowman_Q")) {
                    return "Winter Event";
                }
                if (e.getName().contains("Armek") || e.getType().contains("Borg_Cover_Shield")) {
                    return "Cure Ground";
                }
                if (e.getName().contains("Tosk") || e.getType().contains("Borg_Power_Node")) {
                    return "Khitomer Ground";
                }
                if (e.getName().contains("Ogen") && e.getType().contains("Borg")) {
                    return "Infected Ground";
                }

                if (e.getType().contains("Mission_Object_Destructible_Space_Undine_Proto_Planet_Killer_Weak")) {
                    return "Vicious Cycle";
                }

                if (e.getType().contains("Missione_Event_Planetary_Invasion_Rift")) {
                    return "Undine Assault";
                }

                if (e.getType().equals("Mission_Starbase_Ds9_Mu_Queue")) {
                    return "Counterpoint";
                }

                if (e.getType().equals("Critter_Krenim_Temporal_Annorax_Duplicate_Future")) {
                    return "Battle of Procyon 5";
                }

                if (e.getType().startsWith("Msn_Edren_Queue_Ground_Gorn_")) {
                    return "Miner Instabilities";
                }

                if (e.getType().startsWith("Msn_Tmp_Fed_Outpost_")) {
                    return "Days of Doom";
                }

                if (e.getType().contains("Starbase")) {
                    if (!e.getType().startsWith("Mirror_Invasion")) {
                        if (!e.getType().startsWith("Msn_Tmp_Fed_Outpost_")) {
                            return "Starbase";
                        }
                    }
                }

                if (e.getType().contains("_Crystalline_Entity")) {
                    return "Crystalline";
                }

                if (e.getType().contains("Borgraid02_Borg_Bop")) {
                    return "Cure Space";
                }
                if (e.getType().contains("_Donatra_Borg")) {
                    return "Khitomer Space";
                }
                if (e.getType().contains("Ground_Borg_Queen")) {
                    return "Hive Ground";
                }
                // This rule needs a Borg-typed entity to have been counted earlier in the same
                // scan.
                if (e.getType().contains("_Enterprise_F") && (stfBorg > 0)) {
                    return "Hive Space";
                }
                if (e.getType().contains("_No_Win")) {
                    return "No Win Scenario";
                }

                if (e.getType().startsWith("Mirror_Invasion") || e.getType().equals("Space_Federation_Dreadnought_2_Mirror")) {
                    return "Mirror Invasion";
                }
                if (e.getType().endsWith("_Mirror")) {
                    if (e.getType().startsWith("Ground_Federation_")) {
                        return "Assault on Terok Nor";
                    }
                }

                if (e.getType().startsWith("Mission_Dys_Breach_Hard_Point") || e.getType().startsWith("Msn_Space_Voth_Shield_Core")) {
                    return "The Breach";
                }

                if (e.getType().equals("Dlt_Vaadwaur_Stf_System_Dreadnought_Boss")) {
                    return "Battle of Korfez";
                }

                if (e.getType().equals("Mission_Event_Tholian_Invasion_Ext_Boss")) {
                    return "Transdimensional Tactics";
                }
                if (e.getType().equals("Mission_Event_Tholian_Invasion_Computer_Core")) {
                    return "Self Destructive Tend.";
                }

                if (e.getType().equals("Msn_Dlt_Bluegill_Hunt_Ground_Demolitions_Expert") || e.getType().equals("Bluegills_Ground_Capt")) {
                    return "Bug Hunt";
                }

                if (e.getType().equals("Ground_Elachi_Facehugger_Drone_Independent")) {
                    return "Defend Rh'Ihho Station";
                }

                if (e.getName().contains("Disconnected ")) {
                    return "Borg Disconnected";
                }

                if (e.getType().contains("Mission_Space_Elachi") || e.getType().contains("Event_Elachi_Alert")) {
                    return "Elachi Alert";
                }

                if (e.getType().contains("Mission_Space_Klingon_Battlecruiser_Troop_Transport") || e.getType().contains("Event_Ico_Qonos_Space_Herald_Dreadnaught")) {
                    return "Gateway to Gre'thor";
                }

                if (e.getType().contains("_Herald_Sphere")) {
                    return "Herald Sphere";
                }

                if (e.getType().contains("_Ico_Qonos_Ground_")) {
                    return "Brotherhood of the Sword";
                }

                if (e.getType().contains("Msn_Luk_Hypermass_Queue_System_Tzk_Gravitic_Anchor")) {
                    return "Gravity Kills";
                }

                if (e.getType().contains("Msn_Tzk_Tzenkethi_Assault_Ball") || e.getType().contains("Msn_Tzk_Tzenkethi_Assault_Tzenkethi_Starbase")) {
                    return "The Tzenkethi Front";
                }
            }
        }

        // After the scan: if every Borg-typed entity is the listed dreadnought type, or at least
        // two gate or three array entities were seen, the label is Khitomer Space. Otherwise any
        // gate or array gives Infected Space, and other Borg types give STF Ground or STF Space.
        if (tacticalCube == stfBorg && stfBorg > 0) {
            return "Khitomer Space";
        }
        if (gates >= 2 || trans >= 3) {
            return "Khitomer Space";
        }
        if ((gates > 0) || (trans > 0)) {
            return "Infected Space";
        }
        if (stfBorg > 0) {
            if (ground) {
                return "STF Ground";
            }
            return "STF Space";
        }
        // PVP needs at least two players and more players than non-pet, non-player entities, e.g.
        // 5 players against 4 others.
        if (player > npc && player > 1) {
            return "PVP";
        }
        return "Combat";
    }

    /**
     * This is an inner class for easier kill handling.
     */
    private class Kill {

        /**
         * The kill time is seconds since the combat start, and type is the damage type;
         * getKillList reads these fields directly.
         */
        private long time;
        private Entity killer;
        private Entity victim;
        private String ability;
        private float damage;
        private String type;

        Kill(long t, Entity k, Entity v, String a, float d, String ty) {
            this.time = t;
            this.killer = k;
            this.victim = v;
            this.ability = a;
            this.damage = d;
            this.type = ty;
        }
    }

    /**
     * Gets all killed entities as an array for JTables
     * 
     * @return all killed entities
     */
    public Object[][] getKillList() {
        Object[][] rows;

        // When the pets table is hidden, the rows are counted first, without pet victims, so the
        // array exactly fits the rows the second loop fills with the same skip.
        if (!SettingPanel.isShowPetsTable()) {
            int n = 0;

            for (Kill k : this.kills) {
                if (!k.victim.isPet()) {
                    n++;
                }
            }

            rows = new Object[n][8];
        } else {
            rows = new Object[this.kills.size()][8];
        }

        int row = 0;
        // The mission label is computed once here rather than once per kill.
        boolean pvp = identify().startsWith("PVP");

        for (Kill k : this.kills) {

            if (k.victim.isPet() && !SettingPanel.isShowPetsTable()) {
                continue;
            }

            // Columns: 0 time, 1 killer, 2 victim, 3 ability, 4 damage, 5 killer colour code, 6
            // damage-type code, 7 victim colour code.
            rows[row][0] = String.valueOf(k.time);
            rows[row][1] = k.killer.getNameID();
            rows[row][2] = k.victim.getNameID();
            rows[row][3] = k.ability;
            rows[row][4] = k.damage;

            // Defaults of 0, 4 and 0 for the code columns remain when colours are disabled or no
            // rule below matches.
            rows[row][5] = 0;
            rows[row][6] = 4;
            rows[row][7] = 0;
            if (AdvancedSettings.disableColors()) {
                row++;
                continue;
            }
            if (pvp) {
                // In PVP, team membership gives 1 or 2. A pet not on a team takes 16 or 17 from
                // its owner's team, and an unmatched pet keeps 0.
                if (this.teamC.getTeam1().contains(k.killer)) {
                    rows[row][5] = 1;
                } else if (this.teamC.getTeam2().contains(k.killer)) {
                    rows[row][5] = 2;
                } else if (k.killer.isPet() && k.killer.getOwner() != null) {
                    if (this.teamC.getTeam1().contains(k.killer.getOwner())) {
                        rows[row][5] = 16;
                    } else if (this.teamC.getTeam2().contains(k.killer.getOwner())) {
                        rows[row][5] = 17;
                    }
                }
                if (this.teamC.getTeam1().contains(k.victim)) {
                    rows[row][7] = 1;
                } else if (this.teamC.getTeam2().contains(k.victim)) {
                    rows[row][7] = 2;
                } else if (k.victim.isPet() && k.victim.getOwner() != null) {
                    if (this.teamC.getTeam1().contains(k.victim.getOwner())) {
                        rows[row][7] = 16;
                    } else if (this.teamC.getTeam2().contains(k.victim.getOwner())) {
                        rows[row][7] = 17;
                    }
                }
            } else {

                // Outside PVP, players get 1, non-pet others 2, and pets 16 or 17 depending on
                // whether their owner is a player; an ownerless pet keeps 0.
                if (k.killer.isPlayer()) {
                    rows[row][5] = 1;
                } else if (k.killer.isPet()) {
                    if (k.killer.getOwner() != null) {
                        if (k.killer.getOwner().isPlayer()) {
                            rows[row][5] = 16;
                        } else {
                            rows[row][5] = 17;
                        }
                    }
                } else {
                    rows[row][5] = 2;
                }

                if (k.victim.isPlayer()) {
                    rows[row][7] = 1;
                } else if (k.victim.isPet()) {
                    if (k.victim.getOwner() != null) {
                        if (k.victim.getOwner().isPlayer()) {
                            rows[row][7] = 16;
                        } else {
                            rows[row][7] = 17;
                        }
                    }
                } else {
                    rows[row][7] = 2;
                }

            }

            // The first matching substring decides, in the order listed, e.g. "Plasma" gives 10; a
            // type matching none keeps the default 4.
            String s = k.type;
            if (s.contains("Tetryon")) {
                rows[row][6] = 5;
            } else if (s.contains("Polaron")) {
                rows[row][6] = 6;
            } else if (s.contains("Phaser")) {
                rows[row][6] = 7;
            } else if (s.contains("AntiProton")) {
                rows[row][6] = 8;
            } else if (s.contains("Disruptor")) {
                rows[row][6] = 9;
            } else if (s.contains("Plasma")) {
                rows[row][6] = 10;
            } else if (s.contains("Fire")) {
                rows[row][6] = 11;
            } else if (s.contains("Cold")) {
                rows[row][6] = 12;
            } else if (s.contains("Radiation")) {
                rows[row][6] = 13;
            } else if (s.contains("Psionic")) {
                rows[row][6] = 14;
            } else if (s.contains("Electrical")) {
                rows[row][6] = 15;
            }

            row++;
        }

        return rows;
    }

    /**
     * Copies combat into formatted output
     */
    public static void toClipboard(int formatID) {
        if (currentCombat != null) {
            Combat c = currentCombat;
            // The generic label "Combat" is left out, so the header shows only "[m:ss]" between
            // the dashes.
            String name = c.toString();
            if (name.equals("Combat")) {
                name = "";
            }

            String s = "CLR\u2014" + name + "[" + c.getTimeString() + "]\u2014";

            try {
                String format = AdvancedSettings.getFormatString(formatID);
                // The format must start with a brace-enclosed number giving the maximum name
                // length, e.g. "{10}…" gives 10; the rest is the per-player template.
                int chars = Integer.parseInt(format.substring(1, format.indexOf('}')));
                format = format.substring(format.indexOf('}') + 1);
                // Splitting on quotes puts quoted text at odd indices; it goes into the header as
                // is and is removed from the template. Unquoted text is lowercased and copied to
                // the header without letters a to z or codes 127–149 and 152 and up, so
                // placeholders vanish from the header while spaces and punctuation stay.
                String[] splits = format.split("\"");
                if (splits.length > 1) {
                    for (int i = 0; i < splits.length; i++) {
                        if (i % 2 == 1) {
                            s += splits[i];
                        } else {
                            splits[i] = splits[i].toLowerCase();
                            char[] letters = splits[i].toCharArray();
                            for (int ch = 0; ch < letters.length; ch++) {
                                if (letters[ch] < 97 || letters[ch] >= 123 && letters[ch] <= 126 || letters[ch] == 150 || letters[ch] == 151) {
                                    s += letters[ch];
                                }
                            }
                        }
                        format = format.replace("\"" + splits[i] + "\"", "");
                    }

                    // The closing dash is added only when the format contained at least one quote.
                    s += "\u2014";
                }

                List<MiniMode.PlayerDamage> list = new LinkedList<MiniMode.PlayerDamage>();

                for (Entity e : c.getEntitiesInCombat()) {
                    if (e.isPlayer()) {
                        // Each player is ranked by hull plus shield damage; the order comes from
                        // PlayerDamage's natural ordering.
                        list.add(new MiniMode.PlayerDamage(e, e.getDamage() + e.getShieldDamage()));
                    }
                }

                Collections.sort(list);

                for (MiniMode.PlayerDamage d : list) {
                    Entity e = d.getPlayer();

                    name = e.getNameID();
                    // Names longer than the limit are cut, e.g. a limit of 4 turns "Alexander"
                    // into "Alex".
                    if (name.length() > chars) {
                        name = name.substring(0, chars);
                    }
                    String entityString = format;
                    // Order matters: longer tokens are replaced before the shorter ones they
                    // contain, such as "basedamage" and "indamage" before "damage", "baseencdps"
                    // and "encdps" before "dps", "encaps" before "aps", "enchps" before "hps" and
                    // "baseavg" before "avg". Reordering would let a short token consume part of a
                    // long one.
                    entityString = replaceEntityString(entityString, "basedamage", e.getTheoreticalDamage());
                    entityString = replaceEntityString(entityString, "indamage", e.getReceivedDamage() + e.getReceivedShieldDamage());
                    entityString = replaceEntityString(entityString, "inattacks", e.getReceivedHits());
                    entityString = replaceEntityString(entityString, "damage", e.getDamage() + e.getShieldDamage());
                    entityString = replaceEntityString(entityString, "baseencdps", e.getTheoreticalDamage() / c.getTime());
                    entityString = replaceEntityString(entityString, "basedps", e.getTheoreticalDamage() / e.getTime());
                    entityString = replaceEntityString(entityString, "indps", (e.getReceivedDamage() + e.getReceivedShieldDamage()) / e.getTime());
                    entityString = replaceEntityString(entityString, "inencdps", (e.getReceivedDamage() + e.getReceivedShieldDamage()) / c.getTime());
                    entityString = replaceEntityString(entityString, "inaps", (float) e.getReceivedHits() / c.getTime());
                    // These tokens use fixed formats and ignore the k, kk and m suffixes that
                    // replaceEntityString handles.
                    entityString = entityString.replace("max", String.format("%,.0f", e.getHighestDamage()));
                    entityString = replaceEntityString(entityString, "baseavg", e.getTheoreticalDamage() / e.getHits());
                    entityString = replaceEntityString(entityString, "avg", (e.getDamage() + e.getShieldDamage()) / e.getHits());
                    entityString = entityString.replace("attacks", String.format("%,.0f", (float) e.getHits()));
                    entityString = entityString.replace("encaps", String.format("%,.1f", (float) e.getHits() / c.getTime()));
                    entityString = entityString.replace("aps", String.format("%,.1f", (float) e.getHits() / e.getTime()));
                    entityString = replaceEntityString(entityString, "heal", e.getHeal() + e.getShieldHeal());
                    entityString = replaceEntityString(entityString, "enchps", (e.getHeal() + e.getShieldHeal()) / c.getTime());
                    entityString = replaceEntityString(entityString, "hps", (e.getHeal() + e.getShieldHeal()) / e.getTime());
                    entityString = entityString.replace("killed", String.format("%d", e.getKilled()));
                    entityString = entityString.replace("time", String.format("%d", e.getTime()));
                    entityString = entityString.replace("critical", String.format("%d", e.getCrits()));
                    entityString = entityString.replace("misses", String.format("%d", e.getMisses()));
                    // Crit rate in percent, e.g. 25 crits in 200 hits gives "12.5".
                    entityString = entityString.replace("crth", String.format("%.1f", (e.getCrits() / (float) e.getHits()) * 100));
                    // Accuracy in percent, e.g. 10 misses in 200 hits gives 100 × (1 − 0.05) =
                    // "95.0".
                    entityString = entityString.replace("acc", String.format("%.1f", 100f * (1f - (e.getMisses() / (float) e.getHits()))));
                    entityString = replaceEntityString(entityString, "encdps", (e.getDamage() + e.getShieldDamage()) / c.getTime());
                    entityString = replaceEntityString(entityString, "dps", (e.getDamage() + e.getShieldDamage()) / e.getTime());
                    // Each player adds the possibly truncated name directly followed by the filled
                    // template.
                    s += name + entityString;
                }

            } catch (Exception e) {
                // The format was wrong
                String failed = AdvancedSettings.getFormatString(formatID);
                // Any parse or formatting error resets this format slot. The retry runs only if
                // the reset changed the string, so a failing default format cannot loop.
                AdvancedSettings.resetFormatString(formatID);
                // Any parse or formatting error resets this format slot and runs the copy again
                // with the reset format, unless that was the format that failed.
                if (!failed.equals(AdvancedSettings.getFormatString(formatID)))
                    Combat.toClipboard(formatID);
                return;
            }
            // The whole text is placed on the system clipboard with no ownership listener.
            Clipboard systemClipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
            StringSelection data = new StringSelection(s);
            systemClipboard.setContents(data, null);
        }
    }

    /**
     * A token followed by "m" or "kk" asks for millions, "k" for thousands, and no suffix for a
     * whole number. Thresholds run from largest to smallest, so the first branch that applies wins
     * and later ones find nothing left to replace. Within each branch "m" and "kk" go before "k",
     * so "kk" is never half-consumed.
     */
    private static String replaceEntityString(String entityString, String part, float value) {
        if (value > 100000000l) {
            // Above 100,000,000 the scaled value has no decimals, e.g. 250,000,000 with "dpsm"
            // gives "250m".
            entityString = entityString.replace(part + "m", String.format("%,.0fm", value / 1000000));
            entityString = entityString.replace(part + "kk", String.format("%,.0fm", value / 1000000));
        }
        if (value > 1000000l) {
            // Above 1,000,000 one decimal is kept, e.g. 2,500,000 with "dpsm" gives "2.5m", while
            // "dpsk" is left for the next branch and gives "2,500k".
            entityString = entityString.replace(part + "m", String.format("%,.1fm", value / 1000000));
            entityString = entityString.replace(part + "kk", String.format("%,.1fm", value / 1000000));
        }
        if (value > 100000l) {
            // Between 100,000 and 1,000,000 even "m" and "kk" tokens are shown in thousands, e.g.
            // 250,000 gives "250k".
            entityString = entityString.replace(part + "m", String.format("%,.0fk", value / 1000));
            entityString = entityString.replace(part + "kk", String.format("%,.0fk", value / 1000));
            entityString = entityString.replace(part + "k", String.format("%,.0fk", value / 1000));
        }
        if (value > 1000) {
            entityString = entityString.replace(part + "m", String.format("%,.1fk", value / 1000));
            entityString = entityString.replace(part + "kk", String.format("%,.1fk", value / 1000));
            entityString = entityString.replace(part + "k", String.format("%,.1fk", value / 1000));
        }
        if (value > 100) {
            // Between 100 and 1,000 the suffixes drop away and the whole number is shown, e.g. 350
            // with "dpsk" gives "350".
            entityString = entityString.replace(part + "m", String.format("%,.0f", value));
            entityString = entityString.replace(part + "kk", String.format("%,.0f", value));
            entityString = entityString.replace(part + "k", String.format("%,.0f", value));
        }
        // At 100 or below, suffixed tokens get one decimal, e.g. 50 gives "50.0". A bare token is
        // replaced last and always shows a whole number with grouping.
        entityString = entityString.replace(part + "m", String.format("%,.1f", value));
        entityString = entityString.replace(part + "kk", String.format("%,.1f", value));
        entityString = entityString.replace(part + "k", String.format("%,.1f", value));
        entityString = entityString.replace(part, String.format("%,.0f", value));
        return entityString;
    }

    /**
     * Validates the combat
     * 
     * @return validation result
     * @throws IOException
     */
    public String validate() throws IOException {

        // The mission label, with spaces and apostrophes removed, is sent as the mission parameter
        // of an HTTP GET.
        String ident = this.identify();

        final URL url = new URL("http://requirements.example/files/league/requirements.php?mission=" + ident.replaceAll(" ", "").replaceAll("'", ""));
        final HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        final BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));

        List<ValidationRequirement> requirements = new ArrayList<ValidationRequirement>();

        boolean nospace = false;
        String line = reader.readLine();
        // The first response line is either "unknown", which ends the check, or the mission name
        // used in the result.
        if (line.equals("unknown")) {
            return "unknown";
        }
        final String mission = line;
        while ((line = reader.readLine()) != null) {
            if (line.equals("nospace")) {
                nospace = true;
            } else {
                // Each later line reads as type, minimum received damage, whether a kill is
                // required, required count and an optional fifth number that defaults to
                // Integer.MAX_VALUE. A "nospace" line instead sets the flag.
                String[] parts = line.split(" ");
                requirements.add(new ValidationRequirement(parts[0], Integer.parseInt(parts[1]), Boolean.parseBoolean(parts[2]), Integer.parseInt(parts[3]),
                        parts.length > 4 ? Integer.parseInt(parts[4]) : Integer.MAX_VALUE));
            }
        }

        reader.close();
        connection.disconnect();

        for (Entity e : this.entities.values()) {

            // Only non-player, non-artificial entities are checked, and pets are included.
            if (!(e.isPlayer() || e.isArtificial())) {

                // With "nospace" set, one entity whose type contains "Space_" or "Snowman_" makes
                // the result invalid at once.
                if (nospace && (e.getType().contains("Space_") || e.getType().contains("Snowman_"))) {
                    return "invalid " + mission;
                }

                for (ValidationRequirement requirement : requirements) {
                    // A type matches when either string contains the other, so a short requirement
                    // type can cover many entity types.
                    if (e.getType().contains(requirement.type) || requirement.type.contains(e.getType())) {
                        if (e.getReceivedDamage() >= requirement.damage) {
                            // An entity counts once per matching requirement when it received at
                            // least the required damage and, if a kill is required, was killed at
                            // least once.
                            if (!requirement.killed || e.getKilled() > 0) {
                                requirement.count++;
                            }
                        }
                    }
                }
            }
        }

        String result = "";
        for (ValidationRequirement requirement : requirements) {
            // A single requirement short of its count gives "invalid <mission>"; otherwise the
            // mission name is returned alone.
            if (requirement.count < requirement.number) {
                System.out.println(requirement.type + " " + requirement.count);
                result = "invalid ";
            }
        }
        return result + mission;
    }

    private class ValidationRequirement {

        private final String type;
        private final int damage;
        private final boolean killed;
        private final int number;
        private final int upperBound;
        /**
         * The counter starts at 0 for each validate call, because the requirement list is rebuilt
         * from the response every time.
         */
        private int count;

        public ValidationRequirement(String t, int d, boolean k, int n, int u) {
            this.type = t;
            this.damage = d;
            this.killed = k;
            this.number = n;
            this.count = 0;
            this.upperBound = u;
        }
    }
}
