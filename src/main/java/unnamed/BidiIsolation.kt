// Stand-in (written for the build): the map-field step of the app's generated hashCode methods.
package unnamed

/** Folds [map]'s hash into [hash] and multiplies by [factor]. */
fun hashEntries(map: Map<*, *>, hash: Int, factor: Int): Int = (hash + map.hashCode()) * factor
