/*
 * Maps the names of pet or summon abilities to the owning player class, so that text naming a pet
 * can be resolved to its constant.
 */
package combatlog.constants;

import static combatlog.constants.PlayerCharacterEnum.*;

public enum PetAbilitiesEnum {
    PHOTONIC("Photonic", SCI),
    SECURITY_ESCORT("Security Escort", TAC),
    MORTAR("Mortar", ENG),
    SUPPORT_DRONE("Support Drone", ENG);

    private String mWord;
    private PlayerCharacterEnum mCharType;

    PetAbilitiesEnum(String name, PlayerCharacterEnum type) {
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
     * Uses a case-sensitive substring match. It returns null when no name appears, and a null
     * value throws NullPointerException.
     */
    public static PetAbilitiesEnum getByValue(String value) {
        for (PetAbilitiesEnum thisValue : values()) {
            if (value.contains(thisValue.getWord())) {
                return thisValue;
            }
        }
        return null;
    }
}
