/*
 * Holds one fixed language choice: its display name, its code and an int for its flag, all set at
 * construction and only read back through getters.
 */
package model;

/** A language the app can be shown in, with its code and flag. */
public class LanguageItem {
    private final String name;
    private final String code;
    private final int flagRes;

    public LanguageItem(String name, String code, int flagRes) {
        this.name = name;
        this.code = code;
        this.flagRes = flagRes;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public int getFlagRes() {
        return flagRes;
    }
}
