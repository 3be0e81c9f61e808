/*
 * A run of match offsets from one result, with a snippet and a cached score. Sorting puts higher
 * scores first, then lower document index, then earlier first position.
 */
package fts.search;

import java.util.ArrayList;
import java.util.HashSet;

public final class OffsetGroup extends ArrayList<MatchOffset> implements Comparable<OffsetGroup> {

    public String snippet;
    public MatchResult result;

    /**
     * The value -1 means not yet computed. The first getScore call fixes the score, so offsets
     * added afterwards do not change it.
     */
    public float score = -1;

    public int getPosition() {
        // An empty group reports -1, so it sorts before any real position when score and document
        // tie.
        if (this.size() == 0) {
            return -1;
        } else {
            return this.get(0).position;
        }
    }

    public float getScore() {
        if (score == -1) {
            int i = 0;
            HashSet<Integer> distinctTerms = new HashSet<>();
            for (MatchOffset offset : this) {
                i++;
                distinctTerms.add(offset.term);
            }
            // Adds ten per distinct term and one per offset. For example, terms 1, 1, 2 give
            // 10*2+3 = 23, so matching more different terms outweighs repeating one term.
            score = 10 * distinctTerms.size() + i;
        }

        return score;
    }

    @Override
    public int compareTo(OffsetGroup o) {
        // The arguments are swapped to get descending score. For ties, both groups need a non-null
        // result.
        int cmp = Float.compare(o.getScore(), getScore());

        if (cmp == 0) {
            cmp = Integer.compare(this.result.docIndex, o.result.docIndex);
            if (cmp == 0) {
                cmp = Integer.compare(this.getPosition(), o.getPosition());
            }
        }

        return cmp;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("groupedOffset{snippet{");
        sb.append(snippet);
        sb.append("}\nscore{");
        sb.append(getScore());
        sb.append("}\n");

        for (MatchOffset o : this) {
            sb.append(o.toString());
            sb.append("\n");
        }

        sb.append("}");
        return sb.toString();
    }

}
