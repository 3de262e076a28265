/*
 * Maps the names of attack abilities to the player class (SCI, TAC or ENG) that owns them, so that
 * text naming an ability can be resolved to its constant and class.
 */
package combatlog.constants;

import static combatlog.constants.PlayerCharacterEnum.*;

public enum AttackAbilitiesEnum {
    GEOLOGIST("Geologist", SCI),
    EXOTHERMIC_INDUCTION_FIELD("Exothermic Induction Field", SCI),
    HYPERONIC_RADIATION("Hyperonic Radiation", SCI),
    TACHYON_HARMONIC("Tachyon Harmonic", SCI),
    LUNGE("Lunge", TAC),
    CHRONITON_MINE_BARRIER("Chroniton Mine Barrier", ENG),
    CHRONITONMINEN("Chronitonminen", ENG),
    ORBITALSCHLAG("Orbitalschlag", ENG),
    TRANSPHASENBOMBE("Transphasenbombe", ENG),
    ORBITAL_CHASING_BEAM("Orbital Chasing Beam", ENG),
    ORBITAL_STRIKE("Orbital Strike", ENG),
    TRASNPHASIC_BOMB("Transphasic Bomb", ENG);

    private String mWord;
    private PlayerCharacterEnum mCharType;

    AttackAbilitiesEnum(String name, PlayerCharacterEnum type) {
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
     * Checks the constants in declaration order and returns the first whose name occurs anywhere
     * in value (case-sensitive), e.g. "Orbital Strike hits for 120" gives ORBITAL_STRIKE; returns
     * null if none match.
     */
    public static AttackAbilitiesEnum getByValue(String value) {
        for (AttackAbilitiesEnum thisValue : values()) {
            if (value.contains(thisValue.getWord())) {
                return thisValue;
            }
        }
        return null;
    }
}
