/*
 * One match location inside a search result, holding four parsed integers plus a cfi string. Value
 * equality lets a LinkedHashSet drop repeated locations.
 */
package fts.search;

import java.util.Objects;

import common.FragmentTransactionHelper;

public final class MatchOffset {
    public int column;
    /**
     * Index of the matched query term, which OffsetGroup counts when scoring. It is left out of
     * equals and hashCode, so two offsets that differ only in term count as duplicates.
     */
    public int term;
    public int position;
    public int size;
    public String cfi;

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }

        if (MatchOffset.class != o.getClass()) {
            return false;
        }

        MatchOffset b = (MatchOffset) o;

        if (this.column != b.column) {
            return false;
        }

        if (this.position != b.position) {
            return false;
        }

        if (this.size != b.size) {
            return false;
        }

        if (!Objects.equals(this.cfi, b.cfi)) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Mixes exactly the four fields that equals compares, so equal offsets always get equal
        // hashes. For example, all zeros with a null cfi gives ((7*97*97*97)) = 6388711.
        int hash = 7;

        hash = 97 * hash + this.column;
        hash = 97 * hash + this.position;
        hash = 97 * hash + this.size;
        hash = 97 * hash + Objects.hashCode(this.cfi);

        return hash;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        return FragmentTransactionHelper.appendAndBuild(
                sb.append("offset{column=")
                        .append(this.column)
                        .append(", term=").append(this.term)
                        .append(", position(byte)=").append(this.position)
                        .append(", size=").append(this.size)
                        .append(", cfi="),
                this.cfi,
                "}"
        );
    }
}
