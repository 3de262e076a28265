/*
 * Defines the three player classes, each with a fixed number and a short label that the ability
 * enums use.
 */
package combatlog.constants;

public enum PlayerCharacterEnum {
    SCI(1, "SCI"),
    TAC(2, "TAC"),
    ENG(3, "ENG");

    /**
     * Numbered 1 to 3 in declaration order.
     */
    private final int mValue;
    private String mWord;

    private PlayerCharacterEnum(int value, String name) {
        mValue = value;
        mWord = name;
    }

    public int getValue() {
        return mValue;
    }

    public String getWord(){
        return mWord;
    }
}
