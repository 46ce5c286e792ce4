/*
 * Indexes Resource records by name and maps each id back to its name; put fills both maps, and a
 * key that was never put gives null from either getter.
 */
package ch.zaltetix.ndk;

import java.util.HashMap;

class ResourceHash {
    private final HashMap<String, Resource> f_resourcesHash;
    private final HashMap<Integer, String> f_idNameHash;
    public ResourceHash() {
        f_resourcesHash = new HashMap<String, Resource>();
        f_idNameHash = new HashMap<Integer, String>();
    }
    public void put(String _name, int _id, int _size, String _path) {
        // A reused id maps to the name given last.
        f_idNameHash.put(_id, _name);
        f_resourcesHash.put(_name, new Resource(_id, _size, _path));
    }
    public Resource getResource(String _name) {
        return f_resourcesHash.get(_name);
    }

    public String getName(int _id) { return f_idNameHash.get(_id);}
}
