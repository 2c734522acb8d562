// Part of a small replacement for the TinCanJava xAPI library (rusticisoftware.tincan), which no registry serves:
// a JSON text handed to a constructor.
package rusticisoftware.tincan.json;

public class StringOfJSON {
    private final String source;

    public StringOfJSON(String source) {
        this.source = source;
    }

    @Override
    public String toString() {
        return source;
    }
}
