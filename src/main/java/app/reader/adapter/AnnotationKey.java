package app.reader.adapter;

/**
 * Map key that identifies an annotation row by its item id and adapter position.
 */
public final class AnnotationKey {
    public final AnnotationViewHolder annotation;

    public AnnotationKey(AnnotationViewHolder annotation) {
        this.annotation = annotation;
    }

    @Override
    public final boolean equals(Object other) {
        if ((other instanceof AnnotationKey)) {
            AnnotationKey otherKey = (AnnotationKey) other;
            String itemId = this.annotation.itemId;
            boolean sameId = itemId == null
                    ? otherKey.annotation.itemId == null
                    : itemId.equals(otherKey.annotation.itemId);
            // Equal only when both the item id (null matches null) and the position agree.
            return sameId && this.annotation.getAdapterPosition() == otherKey.annotation.getAdapterPosition();
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Hashes only the high bits of the position, so equal keys always share a hash; positions
        // that differ only in their low 8 bits collide.
        return this.annotation.getAdapterPosition() >>> 8;
    }
}
