// Part of a small replacement for the TinCanJava xAPI library (rusticisoftware.tincan), which no registry serves:
// the xAPI versions.
package rusticisoftware.tincan;

public enum TCAPIVersion {
    V101("1.0.1"),
    V100("1.0.0"),
    V095("0.95");

    private final String text;

    TCAPIVersion(String text) {
        this.text = text;
    }

    public static TCAPIVersion latest() {
        return V101;
    }

    @Override
    public String toString() {
        return text;
    }
}
