/*
 * Immutable record of one resource's id, size and path, kept by ResourceHash.
 */
package ch.zaltetix.ndk;

class Resource {
    public final int id;
    public final int size;
    public final String path;
    public Resource(int _id, int _size, String _path) {
        id = _id;
        size = _size;
        path = _path;
    }
}
