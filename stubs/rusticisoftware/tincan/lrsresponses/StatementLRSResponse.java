// Part of a small replacement for the TinCanJava xAPI library (rusticisoftware.tincan), which no registry serves:
// the answer to saving a statement.
package rusticisoftware.tincan.lrsresponses;

import rusticisoftware.tincan.Statement;

public class StatementLRSResponse extends LRSResponse {
    private Statement content;

    public Statement getContent() {
        return content;
    }

    public void setContent(Statement content) {
        this.content = content;
    }
}
