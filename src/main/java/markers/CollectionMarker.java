package markers;

/**
 * Marks a collection type; declares nothing.
 */
public interface CollectionMarker {}
