/*
 * Checks that SkinLoader's cache finds a PNG under skins/ by its path without the extension,
 * ignoring case and surrounding spaces and accepting an optional cobblebetternpc: prefix. A nested
 * skin is not found by its bare file name, and any other namespace finds nothing.
 */
package com.lantalin.cobblebetternpc.util;

import com.lantalin.cobblebetternpc.TestServer;
import org.junit.jupiter.api.Test;

import java.nio.file.Path;
import java.util.Optional;

import static com.lantalin.cobblebetternpc.TestServer.CONFIG;
import static org.junit.jupiter.api.Assertions.assertEquals;

class SkinLoaderTest {

    @Test
    void skinsAreFoundByTheirPathInAnyCaseWithOrWithoutTheModsNamespace() throws Exception {
        TestServer.wipe();
        // Empty files suffice, since only the found paths are compared.
        TestServer.write("skins/solo.png", "");
        TestServer.write("skins/Leaders/Brock.png", "");
        SkinLoader.reloadCache();

        Optional<Path> brock = Optional.of(CONFIG.resolve("skins/Leaders/Brock.png"));
        assertEquals(brock, SkinLoader.getSkinPath("leaders/brock"));
        assertEquals(brock, SkinLoader.getSkinPath(" COBBLEBETTERNPC:Leaders/Brock "));
        assertEquals(Optional.of(CONFIG.resolve("skins/solo.png")), SkinLoader.getSkinPath("solo"));
        assertEquals(Optional.empty(), SkinLoader.getSkinPath("brock"));
        assertEquals(Optional.empty(), SkinLoader.getSkinPath("other:leaders/brock"));
    }
}
