/*
 * An immutable hit copied from a scored OffsetGroup. It keeps the document index, snippet, score,
 * the caller's rank and each offset's cfi in iteration order.
 */
package fts.search;

import java.util.ArrayList;

public final class SearchHit implements Comparable<SearchHit> {
    public final String docId;
    public final int resultId;
    public final String snippet;
    public final ArrayList<String> cfis;
    public final float score;
    public final int rank;

    /**
     * hit is stored as rank, which compareTo uses only to break ties after score and result index.
     */
    public SearchHit(OffsetGroup og, int hit, String docId) {
        this.resultId = og.result.docIndex;
        this.docId = docId;
        this.snippet = og.snippet;
        this.score = og.getScore();
        this.rank = hit;
        this.cfis = new ArrayList<>();
        for (MatchOffset mo : og) {
            this.cfis.add(mo.cfi);
        }
    }

    @Override
    public String toString() {
        return "SQLiteFTSResult{"
                + "docId=" + docId
                + ", snippet=" + snippet
                + ", cfi=" + cfis
                + ", score=" + score
                + '}';
    }

    @Override
    public int compareTo(SearchHit o) {
        // Orders by descending score, then ascending result index, then ascending rank. For
        // example, hits scored 23 and 12 put the 23 first whatever their ranks.
        int compare = Float.compare(o.score, this.score);
        if (compare == 0) {
            compare = Integer.compare(this.resultId, o.resultId);
            if (compare == 0) {
                compare = Integer.compare(this.rank, o.rank);
            }
        }
        return compare;
    }

}
