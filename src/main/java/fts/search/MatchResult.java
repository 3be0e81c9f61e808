/*
 * One result document with a title, an index and an ordered set of match offsets. parseOffsets
 * fills that set from a space-separated number list.
 */
package fts.search;

import java.util.LinkedHashSet;

public final class MatchResult {

    public String path;
    public String title;
    public int docIndex;

    public LinkedHashSet<MatchOffset> offsets;

    /**
     * Reads groups of four integers: column, term, byte position and size. For example, "0 1 12 5"
     * yields one offset at position 12 with size 5 and a null cfi. offsets must already be
     * non-null. A count that is not a multiple of four throws ArrayIndexOutOfBoundsException, and
     * a non-number throws NumberFormatException.
     */
    public void parseOffsets(String s) {
        String[] values = s.split(" ");

        for (int i = 0; i < values.length; i += 4) {
            MatchOffset offset = new MatchOffset();
            offset.column = Integer.valueOf(values[i]);
            offset.term = Integer.valueOf(values[i + 1]);
            offset.position = Integer.valueOf(values[i + 2]);
            offset.size = Integer.valueOf(values[i + 3]);
            this.offsets.add(offset);
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("result{\n\t\t");
        sb.append(this.title);
        sb.append(", ");
        for (MatchOffset offset : this.offsets) {
            sb.append(offset.toString());
        }
        sb.append("\n\t}");
        return sb.toString();
    }

}
