/*
 * Maps the names of healing abilities to the player class that owns them, so that text naming a
 * heal can be resolved to its constant and class.
 */
package combatlog.constants;

import static combatlog.constants.PlayerCharacterEnum.*;

public enum HealAbilitiesEnum {
    SCIENTIFIC_APTITUDE("Scientific Aptitude", SCI),
    TRIAGE("Triage", SCI),
    MEDICAL_TRICORDER("Medical Tricorder", SCI),
    TACHYON_HARMONIC("Tachyon Harmonic", SCI),
    RALLY_CRY("Rally Cry", TAC),
    MICARLE_WORKER("Miracle Worker", ENG),
    WUNDERTAETER("Wundertäter", ENG),
    ROTATE_SHIELD("Rotate Shield", ENG),
    SCHILDFREQUENZ_WECHSELN("Schildfrequenz wechseln", ENG);

    private String mWord;
    private PlayerCharacterEnum mCharType;

    HealAbilitiesEnum(String name, PlayerCharacterEnum type) {
        mWord = name;
        mCharType = type;
    }

    public String getWord() {
        return mWord;
    }

    public PlayerCharacterEnum getCharType() {
        return mCharType;
    }

    /**
     * Matches the first name in declaration order that appears as a substring of value. "Tachyon
     * Harmonic" is also an attack name, so the same text resolves in both lookups.
     */
    public static HealAbilitiesEnum getByValue(String value) {
        for (HealAbilitiesEnum thisValue : values()) {
            if (value.contains(thisValue.getWord())) {
                return thisValue;
            }
        }
        return null;
    }
}
