// Stand-in for Fabric API's FabricDataGenerator: makes packs; a pack with no providers writes nothing.
package net.fabricmc.fabric.api.datagen.v1;

import java.util.ArrayList;
import java.util.List;

public class FabricDataGenerator {
    private final String modId;
    private final List<Pack> packs = new ArrayList<>();

    public FabricDataGenerator(String modId) { this.modId = modId; }

    public Pack createPack() {
        Pack pack = new Pack(modId + (packs.isEmpty() ? "" : "_" + packs.size()));
        packs.add(pack);
        return pack;
    }

    public List<Pack> getPacks() { return packs; }

    /**
     * This Pack has no addProvider, unlike Fabric's, so providers are reachable only through
     * getProviders.
     */
    public static final class Pack {
        private final String name;
        private final List<Object> providers = new ArrayList<>();

        Pack(String name) { this.name = name; }

        public String getName() { return name; }

        public List<Object> getProviders() { return providers; }
    }
}
