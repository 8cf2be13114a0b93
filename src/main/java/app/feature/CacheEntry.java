package app.feature;

/** A feature in the read cache with its hash kept for a fast first comparison */
class CacheEntry {
	final int hash;
	final Feature feature;

	CacheEntry(Feature feature) {
		this.feature = feature;
		// The hash is taken once. The feature must not change the fields its hashCode uses, or
		// this hash no longer matches it.
		this.hash = feature.hashCode();
	}
}
